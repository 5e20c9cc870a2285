import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class RenameForm extends Form implements CommandListener {
    public BookmarkList parentList;
  // Currently displayed entry.
    public BookmarkItem item;
  // Index within parent list.
    public int index;
    public ReaderCanvas app;
    public TextField nameField;
    // Build the edit-title screen with the current title preloaded and move it to the foreground.
    public RenameForm(ReaderCanvas app, BookmarkList parentList, int index) {
        super(TextResources.text02);
        this.app=app;
        this.parentList=parentList;
        this.index = index;
        addCommand(BookReader.RENAME_COMMAND);
        addCommand(BookReader.BACK_COMMAND);
        // The index must be valid in both the entries and the parent list, because the same index
        // is later used to update the list row.
        item   = (BookmarkItem) app.reader.entries.elementAt(this.index);
        // The field holds at most 16 characters and starts with the current title.
        nameField = new TextField(TextResources.text04, item.title, 16, TextField.ANY);
        append(nameField);
        setCommandListener(this);
        Display.getDisplay(app.reader).setCurrent(this);
    }
    // User pressed Rename: read the field, validate, rename.
    public void commandAction(Command c, Displayable s) {
        if (c == BookReader.RENAME_COMMAND) {
            String newName = nameField.getString().trim();
            // A title of only whitespace counts as empty, and nothing is changed.
            if (newName.length() == 0) {
                app.reader.showError(TextResources.text05, this);
                return;
            }
            // The title is set on the entry, then the entry is persisted, then the visible list
            // row is updated.
            item.title = newName;
            app.reader.updateEntry(item);
            parentList.set(index, newName, null);
        }
        // Any command other than Rename also lands here, so it discards edits.
        Display.getDisplay(app.reader).setCurrent(parentList);
    }
}
