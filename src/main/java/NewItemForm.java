import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NewItemForm extends Form implements CommandListener {

  public ReaderCanvas app;
  public BookmarkList parentList;
  public TextField nameField;

	// Prepare the new-title form and move it to the foreground.
  public NewItemForm(ReaderCanvas app, BookmarkList parentList) {
    super(TextResources.text01);
    this.app       = app;
    this.parentList=parentList;
    addCommand(BookReader.ADD_COMMAND);
    addCommand(BookReader.BACK_COMMAND);
    // The field starts with app.currentWord and holds at most 16 characters.
    nameField = new TextField(TextResources.text04, app.currentWord, 16, TextField.ANY);
    append(nameField);
    setCommandListener(this);
    Display.getDisplay(app.reader).setCurrent(this);
  }
  // User pressed Add: create and save the entry.
	public void commandAction(Command c, Displayable s) {
    // Add acts as confirm here; any other command discards the input.
    if (c == BookReader.ADD_COMMAND) {
        String title = nameField.getString().trim();
        if (title.length() == 0) {
            app.reader.showError(TextResources.text05, this);
            return;
        }
        // The new entry is at the page shown in the reader.
        BookmarkItem item = new BookmarkItem(app.reader.shownPage, title);
        int slot = app.reader.addEntry(item);
        // The row goes in at the slot addEntry returned, so the list keeps the same order as the
        // stored entries.
        parentList.insert(slot, title ,null);
    }
    Display.getDisplay(app.reader).setCurrent(parentList);
  }

}
