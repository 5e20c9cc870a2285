/*
 * Shows the reader's bookmark entries as a selectable list and turns its commands into bookmark
 * actions. The constructor appends one row per BookmarkItem in app.reader.entries, in the same
 * order, so a row index is also an entry index, and then makes itself the current screen.
 * commandAction uses that shared index to add, rename, delete or jump to a bookmark.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class BookmarkList extends List implements CommandListener {
    public ReaderCanvas app;
    public Displayable backScreen;

    public void commandAction(Command command, Displayable screen) {
        // This is -1 on an empty list, which has nothing to rename, delete or jump to.
        int index = getSelectedIndex();

        if (command == BookReader.BACK_COMMAND) {
            Display.getDisplay(app.reader).setCurrent(backScreen);            
            
        } else if (command == BookReader.ADD_COMMAND) {
            new NewItemForm(app, this);
            
        } else if (index < 0) {
            return;
            
        } else if (command == BookReader.RENAME_COMMAND) {
            new RenameForm(app, this, index);
            
        } else if (command == BookReader.DELETE_COMMAND) {
            // The entry and the row are removed at the same index so the two sequences stay
            // aligned; removing only one would shift every later row onto the wrong bookmark.
            app.reader.removeEntry(index);
            delete(index);
            
        } else {
            // Any other command, including SELECT_COMMAND and the implicit select of an IMPLICIT
            // list, moves the reader to the stored page and shows the reader canvas.
            app.setPosition(((BookmarkItem)app.reader.
                    entries.elementAt(index)).page);
            Display.getDisplay(app.reader).setCurrent(app);
        }
    }

    public BookmarkList(ReaderCanvas app, Displayable backScreen) {
        super(TextResources.text03, List.IMPLICIT);
        this.app = app;
        this.backScreen = backScreen;

        addCommand(BookReader.ADD_COMMAND);
        addCommand(BookReader.RENAME_COMMAND);
        addCommand(BookReader.DELETE_COMMAND);
        addCommand(BookReader.SELECT_COMMAND);
        addCommand(BookReader.BACK_COMMAND);

        Vector entries = app.reader.entries;
        int capacity = entries.size();

        for (int i = 0; i < capacity; i++) {
            BookmarkItem item =
                    (BookmarkItem)entries.elementAt(i);

            append(item.title, null);
        }

        setCommandListener(this);
        Display.getDisplay(app.reader).setCurrent(this);
    }
}
