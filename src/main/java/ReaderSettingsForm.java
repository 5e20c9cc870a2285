import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;

public final class ReaderSettingsForm extends Form implements CommandListener {
    public ChoiceGroup optionChoice;
    public ChoiceGroup colorChoice;
    public ChoiceGroup fontChoice;
    public Gauge sizeGauge;
    public Gauge spacingGauge;
    public ReaderCanvas app;
    
    public static String[] optionLabels = {
        TextResources.text23,
        TextResources.text22
    };

    public static String[] colorNames = {
        "Brickly", "Green", "Blue"
    };

    public static String[] fontNames = {
        "Normal", "Yaghoot", "Yekan"
    };

    public ReaderSettingsForm(ReaderCanvas app, Displayable backScreen) {
        super(TextResources.text18);
        
        this.app = app;

        optionChoice = new ChoiceGroup(TextResources.text21, Choice.EXCLUSIVE, optionLabels, null);
        // Stored values must fall in range or setSelectedIndex throws: colorMode 0..1, theme 0..2,
        // pageStyle 1..3.
        optionChoice.setSelectedIndex(app.reader.colorMode, true);
        fontChoice = new ChoiceGroup(TextResources.text20, Choice.EXCLUSIVE, fontNames, null);
        fontChoice.setSelectedIndex(app.reader.theme, true);
        colorChoice = new ChoiceGroup(TextResources.text36, Choice.EXCLUSIVE, colorNames, null);
        // pageStyle counts from 1 and the choice from 0.
        colorChoice.setSelectedIndex(app.reader.pageStyle - 1, true);

        // The gauge runs 0..5 and shows fontStyle - 1, so fontStyle is 1..6.
        sizeGauge = new Gauge(TextResources.text37, true, 5, app.reader.fontStyle - 1);
        spacingGauge = new Gauge(TextResources.text35, true, 5, app.reader.lineSpacing);
        
        append(optionChoice);
        append(spacingGauge);
        append(fontChoice);
        append(colorChoice);
        append(sizeGauge);

        addCommand(BookReader.SAVE_COMMAND);
        addCommand(BookReader.CANCEL_COMMAND);
        setCommandListener(this);
    }
    
    public void commandAction(Command command, Displayable screen) {
        if (command == BookReader.SAVE_COMMAND) {
            app.reader.lineSpacing = spacingGauge.getValue();
            
            app.reader.fontSize = 0;
            // optionChoice is EXCLUSIVE, so only one flag is set and fontSize ends up as 2 for the
            // first option or 1 for the second.
            boolean[] booleans = new boolean[optionLabels.length];
            optionChoice.getSelectedFlags(booleans);
            if (booleans[0]) {
                app.reader.fontSize |= 2;
            }
            if (booleans[1]) {
                app.reader.fontSize |= 1;
            }

            app.reader.colorMode = optionChoice.getSelectedIndex();
            app.reader.theme = fontChoice.getSelectedIndex();
            app.reader.pageStyle = colorChoice.getSelectedIndex() + 1;
            app.reader.fontStyle = sizeGauge.getValue() + 1;
            
            try {
                // Dropping the old font image first lets it be collected before the new one is
                // loaded. If the load fails, fontImage stays null.
                app.fontImage = null;
                app.fontImage = Image.createImage(
                    "/fonts/" + app.reader.FONT_NAMES[app.reader.theme] + ".png"
                );
                System.gc();
            } catch (IOException ioException) { }

            app.ready = false;            
            app.reader.saveHeader();
        }
        
        // These resets apply on every command, whether or not settings were saved.
        app.themeIndex = 0;
        app.scrollPosition = 0;
        
        Display.getDisplay(app.reader).setCurrent(
                new MenuCanvas(app, this)
        );
    }
}
