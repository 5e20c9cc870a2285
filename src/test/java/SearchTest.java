import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class SearchTest {
    static final String WORD = "\u0627\u0644\u0646\u0627\u0633";
    static BookReader midlet;
    static ReaderCanvas reader;
    static String book;
    static Vector occurrences;

    @BeforeClass
    public static void startMidlet() throws Exception {
        reader = MidletHarness.openReader(MidletHarness.menu());
        midlet = reader.reader;
        InputStream in = SearchTest.class.getResourceAsStream("/text/tmp_khatabeh_ar.txt");
        // The copy is read until exactly bookSize bytes arrive, because one read may return fewer
        // bytes than asked.
        byte[] bytes = new byte[midlet.bookSize];
        int read = 0;
        while (read < bytes.length) {
            read += in.read(bytes, read, bytes.length - read);
        }
        book = new String(bytes);
        occurrences = positions("\\u0627\\u0644\\u0646\\u0627\\u0633");
        // the first fifteen lie across several 3 KB search windows
        assertTrue(occurrences.size() > 30 && occurrence(14) > 3 * 3072);
    }

    /** Where the search copy holds the given \\uXXXX tokens. */
    static Vector positions(String tokens) {
        Vector found = new Vector();
        // Each search restarts one character after the previous match, so overlapping matches are
        // also counted.
        for (int i = book.indexOf(tokens); i >= 0; i = book.indexOf(tokens, i + 1)) {
            found.addElement(new Integer(i));
        }
        return found;
    }

    static int occurrence(int i) {
        return ((Integer) occurrences.elementAt(i)).intValue();
    }

    /** Opens the search / go-to form with the reader's first tool. */
    static SearchForm openForm() throws Exception {
        // The reader is made current before its keys are pressed, since a previous test may have
        // left another screen shown. The tool is reset to 0 so that one RIGHT reaches the form's
        // tool.
        Display.getDisplay(midlet).setCurrent(reader);
        MidletHarness.waitFor(midlet, ReaderCanvas.class);
        reader.toolIndex = 0;
        MidletHarness.pressAction(reader, Canvas.RIGHT);
        MidletHarness.pressAction(reader, Canvas.FIRE);
        return MidletHarness.waitFor(midlet, SearchForm.class);
    }

    static void goTo(SearchForm form, String chapter, String section) throws Exception {
        form.chapterField.setString(chapter);
        form.sectionField.setString(section);
        form.commandAction(BookReader.SEARCH_COMMAND, form);
    }

    @Test
    public void goesToChaptersAndSectionsByNumber() throws Exception {
        // The first two cases use chapter numbers and the last two section numbers. Section 10 is
        // sectionOffsets[9], because the array counts from 0.
        int[] expected = {246, 22692, 294, midlet.sectionOffsets[9]};
        String[][] numbers = {{"1", ""}, {"2", ""}, {"", "1"}, {"", "10"}};
        for (int i = 0; i < expected.length; i++) {
            goTo(openForm(), numbers[i][0], numbers[i][1]);
            MidletHarness.waitFor(midlet, ReaderCanvas.class);
            assertEquals(expected[i], midlet.cursor);
        }
        // a DECIMAL field also takes a fraction or a lone sign, which is no number either
        String[][] wrong = {{"12", ""}, {"", "0"}, {"", "112"}, {"-", ""}, {"", "1.5"}};
        // Each wrong entry is checked from the position left by the last valid jump, section 10.
        // An alert must appear and the cursor must not move: 12 is past the two chapters, 0 and
        // 112 are outside the sections, and the lone sign and the fraction are not numbers.
        for (int i = 0; i < wrong.length; i++) {
            SearchForm form = openForm();
            goTo(form, wrong[i][0], wrong[i][1]);
            MidletHarness.waitFor(midlet, Alert.class);
            assertEquals(expected[3], midlet.cursor);
        }
    }

    static List search(int mode, String word) throws Exception {
        SearchForm form = openForm();
        form.modeChoice.setSelectedIndex(mode, true);
        form.searchField.setString(word);
        form.commandAction(BookReader.SEARCH_COMMAND, form);
        return MidletHarness.waitFor(midlet, SearchResultList.class);
    }

    static void assertListed(List list, Vector found, int first, int count) {
        assertEquals(count, list.size());
        for (int i = 0; i < count; i++) {
            // The list keeps each match's offset as a string, in the same order as the positions
            // found in the copy.
            assertEquals(String.valueOf(found.elementAt(first + i)), ((SearchResultList) list).offsets[i]);
        }
    }

    @Test
    public void searchListsFifteenInOrderOpensThemAndContinues() throws Exception {
        // Setting searchPosition to -1 makes mode 0, continue, start from the top, so the first
        // list holds matches 0 to 14.
        reader.searchPosition = -1;
        List list = search(0, WORD);
        assertListed(list, occurrences, 0, 15);
        // the first occurrence lies in chapter 1, section 1
        assertEquals(TextResources.text31 + " 1 -- " + TextResources.text32 + " 1", list.getString(0));
        // the fifteenth, at 9996, lies after five section starts
        assertEquals(TextResources.text31 + " 1 -- " + TextResources.text32 + " 5", list.getString(14));

        // "continue" picks up after the last match listed
        ((SearchResultList) list).commandAction(BookReader.BACK_COMMAND, list);
        SearchForm form = MidletHarness.waitFor(midlet, SearchForm.class);
        form.searchField.setString(WORD);
        form.commandAction(BookReader.SEARCH_COMMAND, form);
        list = MidletHarness.waitFor(midlet, SearchResultList.class);
        // The second continue search picks up after match 14 and lists matches 15 to 29.
        assertListed(list, occurrences, 15, 15);

        list.setSelectedIndex(9, true);
        ((SearchResultList) list).commandAction(List.SELECT_COMMAND, list);
        MidletHarness.waitFor(midlet, ReaderCanvas.class);
        // Item 9 of the second list is match 15 + 9 = 24. The star key then moves on to the next
        // match, 25.
        assertEquals(occurrence(24), midlet.cursor);
        MidletHarness.press(reader, Canvas.KEY_STAR);
        assertEquals(occurrence(25), midlet.cursor);

        // "from the beginning"
        assertListed(search(1, WORD), occurrences, 0, 15);
    }

    @Test
    public void searchReachesBothEndsOfTheBook() throws Exception {
        // the book's first word, at offset 0, is listed before any chapter
        List title = search(1, "\u0643\u062a\u0627\u0628");
        // A match before the first chapter is labelled chapter 0, section 0.
        assertEquals("0", ((SearchResultList) title).offsets[0]);
        assertEquals(TextResources.text31 + " 0 -- " + TextResources.text32 + " 0", title.getString(0));

        String word = "\u0643\u0627\u0646";
        Vector found = positions("\\u0643\\u0627\\u0646");
        int last = ((Integer) found.lastElement()).intValue();
        // the last one lies in the text's last 3 KB, after a short read
        assertTrue(found.size() < 15 && last > midlet.bookSize - 3072);
        SearchResultList list = (SearchResultList) search(1, word);
        // Fewer than fifteen matches exist, so a single list holds all of them, including the one
        // found in the short final read.
        assertListed(list, found, 0, found.size());

        // "continue" after the last one finds nothing more
        list.commandAction(BookReader.BACK_COMMAND, list);
        SearchForm form = MidletHarness.waitFor(midlet, SearchForm.class);
        form.searchField.setString(word);
        form.commandAction(BookReader.SEARCH_COMMAND, form);
        // Continuing after the last match finds nothing and shows the text24 alert instead of a
        // list.
        assertEquals(TextResources.text24, MidletHarness.waitFor(midlet, Alert.class).getString());

        // '*' from the last one shows the alert and stays
        list = (SearchResultList) search(1, word);
        list.setSelectedIndex(found.size() - 1, true);
        list.commandAction(List.SELECT_COMMAND, list);
        MidletHarness.waitFor(midlet, ReaderCanvas.class);
        MidletHarness.press(reader, Canvas.KEY_STAR);
        assertEquals(TextResources.text24, MidletHarness.waitFor(midlet, Alert.class).getString());
        // The star key past the last match shows the same alert and leaves the cursor on that
        // match.
        assertEquals(last, midlet.cursor);
    }

    @Test
    public void wordNotInTheTextShowsAnAlert() throws Exception {
        SearchForm form = openForm();
        form.modeChoice.setSelectedIndex(1, true);
        // Mode 1 searches the whole book, so the alert confirms the characters occur nowhere in
        // it.
        form.searchField.setString("\u0698\u0698\u0698");
        form.commandAction(BookReader.SEARCH_COMMAND, form);
        assertEquals(TextResources.text24, MidletHarness.waitFor(midlet, Alert.class).getString());
    }
}
