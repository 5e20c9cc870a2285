import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SizeList extends List implements CommandListener {
    public String[] sizeValues;
    public ReaderCanvas app;
    
    public SizeList(ReaderCanvas app, String[] sizeValues, String[] sizeNames) {
        // sizeNames labels the rows and sizeValues holds the number for each row at the same
        // index, so both arrays must be the same length.
        super(TextResources.text17, List.IMPLICIT, sizeNames, null);
        this.sizeValues = sizeValues;
        this.app = app;
        
        addCommand(BookReader.OPEN_COMMAND);
        addCommand(BookReader.NEXT_COMMAND);
        setCommandListener(this);
        
        Display.getDisplay(app.reader).setCurrent(this);
    }
    
    public void commandAction(Command command, Displayable screen) {
        // OPEN_COMMAND goes back to the settings form; any other command, including the implicit
        // select, applies the chosen size.
        if (command == BookReader.OPEN_COMMAND) {
            Display.getDisplay(app.reader).setCurrent(
                new SettingsForm(app, app)
             );
        } else {
            int index = getSelectedIndex();
            // A non-numeric entry throws NumberFormatException.
            int position = Integer.valueOf(sizeValues[index]);
            app.setPosition(position);
            app.selectedIndex = position;

            app.ready = false;

            Display.getDisplay(app.reader).setCurrent(app);        
        }
    }
}
