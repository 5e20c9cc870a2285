/*
 * Builds a settings form whose choice groups and gauges start from the reader's stored
 * orientation, line spacing, font, page style and repeat count. On save, commandAction copies
 * every control back into app.reader, derives orientationFlags from the orientation choice,
 * reloads the font image, clears app.ready and calls saveHeader. Save and cancel both reset the
 * tool position and show a new MenuCanvas.
 */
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
    public ChoiceGroup orientationChoice;
    public ChoiceGroup templateChoice;
    public ChoiceGroup fontChoice;
    public Gauge repeatGauge;
    public Gauge spacingGauge;
    public ReaderCanvas app;
    
    public static String[] orientationLabels = {
        TextResources.text23,
        TextResources.text22
    };

    public static String[] templateNames = {
        "Brickly", "Green", "Blue"
    };

    public static String[] fontNames = {
        "Normal", "Yaghoot", "Yekan"
    };

    public ReaderSettingsForm(ReaderCanvas app, Displayable backScreen) {
        super(TextResources.text18);
        
        this.app = app;

        orientationChoice = new ChoiceGroup(TextResources.text21, Choice.EXCLUSIVE, orientationLabels, null);
        // Stored values must fall in range or setSelectedIndex throws: orientation 0..1, fontIndex
        // 0..2, pageStyle 1..3.
        orientationChoice.setSelectedIndex(app.reader.orientation, true);
        fontChoice = new ChoiceGroup(TextResources.text20, Choice.EXCLUSIVE, fontNames, null);
        fontChoice.setSelectedIndex(app.reader.fontIndex, true);
        templateChoice = new ChoiceGroup(TextResources.text36, Choice.EXCLUSIVE, templateNames, null);
        templateChoice.setSelectedIndex(app.reader.pageStyle - 1, true);

        // The gauge runs 0..5 and shows repeatCount - 1, so repeatCount is 1..6.
        repeatGauge = new Gauge(TextResources.text37, true, 5, app.reader.repeatCount - 1);
        // Line spacing is shown and saved without an offset, in the gauge's 0..5 range, unlike
        // repeatCount.
        spacingGauge = new Gauge(TextResources.text35, true, 5, app.reader.lineSpacing);
        
        append(orientationChoice);
        append(spacingGauge);
        append(fontChoice);
        append(templateChoice);
        append(repeatGauge);

        addCommand(BookReader.SAVE_COMMAND);
        addCommand(BookReader.CANCEL_COMMAND);
        setCommandListener(this);
    }
    
    public void commandAction(Command command, Displayable screen) {
        if (command == BookReader.SAVE_COMMAND) {
            app.reader.lineSpacing = spacingGauge.getValue();
            
            app.reader.orientationFlags = 0;
            // orientationChoice is EXCLUSIVE, so only one flag is set and orientationFlags ends up
            // as 2 for the first option or 1 for the second.
            boolean[] booleans = new boolean[orientationLabels.length];
            orientationChoice.getSelectedFlags(booleans);
            if (booleans[0]) {
                app.reader.orientationFlags |= 2;
            }
            if (booleans[1]) {
                app.reader.orientationFlags |= 1;
            }

            // orientation keeps the plain index, 0 or 1, alongside the flag form set above.
            app.reader.orientation = orientationChoice.getSelectedIndex();
            app.reader.fontIndex = fontChoice.getSelectedIndex();
            // Both +1 offsets undo the -1 used in the constructor, so template index 2 is stored
            // as pageStyle 3 and gauge value 0 as repeatCount 1.
            app.reader.pageStyle = templateChoice.getSelectedIndex() + 1;
            app.reader.repeatCount = repeatGauge.getValue() + 1;
            
            try {
                // The old image reference is cleared before the new one is loaded, and a failed
                // load leaves fontImage null because the IOException is ignored.
                app.fontImage = null;
                app.fontImage = Image.createImage(
                    "/fonts/" + app.reader.FONT_NAMES[app.reader.fontIndex] + ".png"
                );
                System.gc();
            } catch (IOException ioException) { }

            // ready is cleared only on save, just before saveHeader is called.
            app.ready = false;            
            app.reader.saveHeader();
        }
        
        // These resets run after both save and cancel, putting toolIndex and toolX back to 0.
        app.toolIndex = 0;
        app.toolX = 0;
        
        // The new menu is given this form as its return screen.
        Display.getDisplay(app.reader).setCurrent(
                new MenuCanvas(app, this)
        );
    }
}
