/*
 * Checks that exiting from the menu saves settings, the shown page and bookmarks to a file record
 * store, and that a second start on the same store reads them back. Settings are changed directly
 * on the MIDlet, a page is turned in landscape, and menu item 5 exits. A new start then compares
 * each value and the ordered bookmark titles.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Exit from the menu, then a new start on the same file record store. */
public class RestartTest {
    /**
     * The file record store, unlike the memory store used by other tests, keeps records between
     * the two starts.
     */
    static final String[] FILE_STORE = {"--rms", "file", "--appclassloader", "system", "BookReader"};

    @Test
    public void exitSavesAndANewStartReadsSettingsAndBookmarksBack() throws Exception {
        // user.home is pointed at a fresh temporary directory before the first start, so the file
        // store begins empty and both starts use the same files.
        File home = Files.createTempDirectory("bookreader").toFile();
        System.setProperty("user.home", home.getPath());
        BookReader midlet = MidletHarness.start(FILE_STORE);
        MenuCanvas menu = MidletHarness.waitFor(midlet, MenuCanvas.class, 8000);
        ReaderCanvas reader = menu.app;
        midlet.addEntry(new BookmarkItem(600, "Kept"));
        midlet.lineSpacing = 4;
        midlet.pageStyle = 2;
        midlet.fontIndex = 1;
        // With orientation 1 set before the reader opens, the reader lays out in landscape, where
        // LEFT turns to the next page.
        midlet.orientation = 1;
        MidletHarness.openReader(menu);
        MidletHarness.pressAction(reader, Canvas.LEFT);
        MidletHarness.paint(reader);
        int page = midlet.cursor;

        // The exit goes through a fresh menu built over the reader. Index 5 is the exit item, and
        // a null record store afterwards shows the store was closed.
        menu = new MenuCanvas(reader, reader);
        menu.index = 5;
        MidletHarness.pressAction(menu, Canvas.FIRE);
        assertNull(midlet.recordStore);

        BookReader again = MidletHarness.start(FILE_STORE);
        assertEquals(4, again.lineSpacing);
        assertEquals(2, again.pageStyle);
        assertEquals(1, again.fontIndex);
        assertEquals(1, again.orientation);
        assertEquals(page, again.shownPage);
        String titles = "";
        for (int i = 0; i < again.entries.size(); i++) {
            BookmarkItem item = (BookmarkItem) again.entries.elementAt(i);
            titles += item.title + "@" + item.page + " ";
        }
        // Entries come back sorted by page: the beginning marker at 0, the added bookmark at 600
        // between the two chapters, and the end marker at Integer.MAX_VALUE.
        assertEquals(TextResources.text14 + "@0 Chapter 1@246 Kept@600 Chapter 2@22692 " + TextResources.text15 + "@"
                + Integer.MAX_VALUE + " ", titles);
    }
}
