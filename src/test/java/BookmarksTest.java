/*
 * Exercises the bookmark list of the running MIDlet through its screens. One reader is opened from
 * the menu for all tests, key 0 on that reader brings up the bookmark list, and choosing an entry
 * returns to the reader and paints it so its position can be checked. Titles shown in the list are
 * checked against midlet.entries at each index, and saved records are read back from recordStore
 * after each add, rename or delete. All tests share one MIDlet and one record store, so a test
 * that empties the list adds the removed entries back before it ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.rms.InvalidRecordIDException;

import org.junit.BeforeClass;
import org.junit.Test;

public class BookmarksTest {
    static BookReader midlet;
    static ReaderCanvas reader;

    @BeforeClass
    public static void startMidlet() throws Exception {
        reader = MidletHarness.openReader(MidletHarness.menu());
        midlet = reader.reader;
    }

    /**
     * The reader is made current and awaited before the key press, because key 0 must reach the
     * reader canvas to open the list.
     */
    static BookmarkList openList() throws Exception {
        Display.getDisplay(midlet).setCurrent(reader);
        MidletHarness.waitFor(midlet, ReaderCanvas.class);
        MidletHarness.press(reader, Canvas.KEY_NUM0);
        return MidletHarness.waitFor(midlet, BookmarkList.class);
    }

    /**
     * Selecting an index and then sending List.SELECT_COMMAND mirrors an implicit list's fire key;
     * painting afterwards lays out the chosen page so the MIDlet's position values can be
     * asserted.
     */
    static void choose(BookmarkList list, int index) throws Exception {
        list.setSelectedIndex(index, true);
        list.commandAction(List.SELECT_COMMAND, list);
        MidletHarness.waitFor(midlet, ReaderCanvas.class);
        MidletHarness.paint(reader);
    }

    /**
     * Each call also asserts that the list and midlet.entries hold the same titles in the same
     * order.
     */
    static String[] titles(List list) {
        String[] titles = new String[list.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = list.getString(i);
            assertEquals(titles[i], ((BookmarkItem) midlet.entries.elementAt(i)).title);
        }
        return titles;
    }

    /**
     * Builds a fresh item from the stored bytes under the entry's recordId, so assertions see what
     * was persisted and not the in-memory entry.
     */
    static BookmarkItem stored(int index) throws Exception {
        BookmarkItem item = (BookmarkItem) midlet.entries.elementAt(index);
        return new BookmarkItem(item.recordId, midlet.recordStore.getRecord(item.recordId));
    }

    @Test
    public void seededBookmarksOpenTheirPagesAndEndShowsTheEnd() throws Exception {
        BookmarkList list = openList();
        // Four entries: the fixed text14 and text15 entries at the ends, with the two seeded
        // chapters between them.
        assertEquals(String.join("|", TextResources.text14, "Chapter 1", "Chapter 2", TextResources.text15),
                String.join("|", titles(list)));
        choose(list, 2);
        assertEquals(22692, midlet.cursor);
        // two pages on, "End" still shows the end of the book
        MidletHarness.pressAction(reader, Canvas.DOWN);
        MidletHarness.paint(reader);
        MidletHarness.pressAction(reader, Canvas.DOWN);
        MidletHarness.paint(reader);
        // After paging away, the last entry still lands before bookSize, with a page that runs
        // past the end of the text.
        choose(openList(), 3);
        assertTrue(midlet.cursor < midlet.bookSize);
        // the page laid out reached the end of the text
        assertTrue(midlet.cursor + midlet.pageLength > midlet.bookSize);
        choose(openList(), 0);
        assertEquals(0, midlet.cursor);
    }

    @Test
    public void addRenameAndDeleteKeepListAndStoreAlike() throws Exception {
        // Bookmarking one page after Chapter 1 gives the new entry a page that none of the seeded
        // ones has.
        choose(openList(), 1);
        MidletHarness.pressAction(reader, Canvas.DOWN);
        MidletHarness.paint(reader);
        int page = midlet.cursor;

        BookmarkList list = openList();
        list.commandAction(BookReader.ADD_COMMAND, list);
        NewItemForm add = MidletHarness.waitFor(midlet, NewItemForm.class);
        add.nameField.setString(" Mark ");
        add.commandAction(BookReader.ADD_COMMAND, add);
        MidletHarness.waitFor(midlet, BookmarkList.class);
        String[] titles = titles(list);
        // The surrounding spaces of " Mark " are trimmed, and the new entry sits at index 2, just
        // after Chapter 1.
        assertEquals("Chapter 1|Mark|Chapter 2", titles[1] + "|" + titles[2] + "|" + titles[3]);
        assertEquals(page, stored(2).page);
        assertEquals("Mark", stored(2).title);

        list.setSelectedIndex(2, true);
        list.commandAction(BookReader.RENAME_COMMAND, list);
        RenameForm rename = MidletHarness.waitFor(midlet, RenameForm.class);
        rename.nameField.setString("Note");
        rename.commandAction(BookReader.RENAME_COMMAND, rename);
        MidletHarness.waitFor(midlet, BookmarkList.class);
        assertEquals("Note", list.getString(2));
        assertEquals("Note", stored(2).title);

        // The record id is read before the delete so the store can be checked for it afterwards.
        int recordId = ((BookmarkItem) midlet.entries.elementAt(2)).recordId;
        list.setSelectedIndex(2, true);
        list.commandAction(BookReader.DELETE_COMMAND, list);
        assertEquals("Chapter 1|Chapter 2", titles(list)[1] + "|" + titles(list)[2]);
        assertEquals(4, midlet.entries.size());
        try {
            midlet.recordStore.getRecord(recordId);
            fail("the deleted bookmark is still stored");
        } catch (InvalidRecordIDException expected) {
        }

        // with every bookmark deleted nothing is selected, and rename, delete and open do nothing
        Vector deleted = new Vector();
        // Always deletes index 0 until the list is empty, keeping each removed entry for restoring
        // at the end.
        while (list.size() > 0) {
            deleted.addElement(midlet.entries.elementAt(0));
            list.setSelectedIndex(0, true);
            list.commandAction(BookReader.DELETE_COMMAND, list);
        }
        assertEquals(0, midlet.entries.size());
        // With nothing selected, rename, delete and select must leave the list as the current
        // screen.
        list.commandAction(BookReader.RENAME_COMMAND, list);
        list.commandAction(BookReader.DELETE_COMMAND, list);
        list.commandAction(List.SELECT_COMMAND, list);
        assertEquals(list, MidletHarness.current(midlet));
        // Adds the removed entries back so tests run later against the shared MIDlet still find
        // the bookmarks.
        for (int i = 0; i < deleted.size(); i++) {
            midlet.addEntry((BookmarkItem) deleted.elementAt(i));
        }
    }

    @Test
    public void emptyOrBlankNamesAreRefused() throws Exception {
        BookmarkList list = openList();
        // The record count is taken first to show that the refused name writes nothing.
        int records = midlet.recordStore.getNumRecords();
        list.commandAction(BookReader.ADD_COMMAND, list);
        NewItemForm add = MidletHarness.waitFor(midlet, NewItemForm.class);
        add.nameField.setString("   ");
        add.commandAction(BookReader.ADD_COMMAND, add);
        assertEquals(TextResources.text05, MidletHarness.waitFor(midlet, Alert.class).getString());
        assertEquals(4, list.size());
        assertEquals(records, midlet.recordStore.getNumRecords());

        // An empty rename on Chapter 1 raises an alert and leaves both the list and the stored
        // title unchanged.
        list.setSelectedIndex(1, true);
        list.commandAction(BookReader.RENAME_COMMAND, list);
        RenameForm rename = MidletHarness.waitFor(midlet, RenameForm.class);
        rename.nameField.setString("");
        rename.commandAction(BookReader.RENAME_COMMAND, rename);
        MidletHarness.waitFor(midlet, Alert.class);
        assertEquals("Chapter 1", list.getString(1));
        assertEquals("Chapter 1", stored(1).title);
    }
}
