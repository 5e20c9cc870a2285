import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SearchResultList extends List implements CommandListener {
    public String[] offsets;
    public ReaderCanvas app;
    
    public SearchResultList(ReaderCanvas app, String[] offsets, String[] rows) {
        // rows labels the matches and offsets holds the offset of each match at the same index,
        // so both arrays must be the same length.
        super(TextResources.text17, List.IMPLICIT, rows, null);
        this.offsets = offsets;
        this.app = app;
        
        addCommand(BookReader.BACK_COMMAND);
        addCommand(BookReader.SELECT_COMMAND);
        setCommandListener(this);
        
        Display.getDisplay(app.reader).setCurrent(this);
    }
    
    public void commandAction(Command command, Displayable screen) {
        // BACK_COMMAND goes back to the search form; any other command, including the implicit
        // select, opens the reader at the chosen match.
        if (command == BookReader.BACK_COMMAND) {
            Display.getDisplay(app.reader).setCurrent(
                new SearchForm(app, app)
             );
        } else {
            int index = getSelectedIndex();
            // A non-numeric entry throws NumberFormatException.
            int position = Integer.valueOf(offsets[index]);
            app.setPosition(position);
            app.searchPosition = position;

            app.ready = false;

            Display.getDisplay(app.reader).setCurrent(app);        
        }
    }
}
