/*
 * Tests the reader screen of a started MIDlet: page turning, stepping back without history, the
 * toolbar, and held-key repetition on several screens. Each test first calls reader(), which opens
 * the reader from the shared menu and resets the tool, language, text streams, history and
 * position, so that no test depends on the order in which they run. A test that leaves the reader
 * stores the screen it ends on back into menu, because later tests open the reader from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ReaderTest extends MenuStartedTest {

    /**
     * The reset is needed because the midlet and menu are shared across tests. Reopening the
     * streams with false and clearing the history make the first UP press find no history to pop,
     * and the final paint lays out page 0 so that pageLength holds its length.
     */
    static ReaderCanvas reader() throws Exception {
        ReaderCanvas reader = MidletHarness.openReader(menu);
        reader.toolIndex = 0;
        midlet.persian = false;
        midlet.openTextStreams(false);
        midlet.history.removeAllElements();
        reader.setPosition(0);
        MidletHarness.paint(reader);
        return reader;
    }

    @Test
    public void nextPageMovesByThePageLaidOutAndPreviousComesBack() throws Exception {
        ReaderCanvas reader = reader();
        int pageLength = midlet.pageLength;
        // A page over 300 characters shows that a real layout has taken place; otherwise the
        // cursor checks below could pass on a tiny step.
        assertTrue(pageLength > 300);
        MidletHarness.pressAction(reader, Canvas.DOWN);
        assertEquals(pageLength, midlet.cursor);
        // The second page is painted before its length is read, because pageLength describes
        // whatever was painted last.
        MidletHarness.paint(reader);
        int secondLength = midlet.pageLength;
        MidletHarness.pressAction(reader, Canvas.DOWN);
        assertEquals(pageLength + secondLength, midlet.cursor);
        // Two UP presses come back to 0 through the history pushed by the two DOWN presses.
        MidletHarness.pressAction(reader, Canvas.UP);
        MidletHarness.pressAction(reader, Canvas.UP);
        assertEquals(0, midlet.cursor);
    }

    @Test
    public void previousPageWithoutHistoryGoesBackToAWordBreak() throws Exception {
        ReaderCanvas reader = reader();
        // 600 characters into the fourth section, with the history cleared, UP has no stored page
        // to return to and must estimate a start.
        int start = midlet.sectionOffsets[3] + 600;
        reader.setPosition(start);
        MidletHarness.pressAction(reader, Canvas.UP);
        int cursor = midlet.cursor;
        // The step back is bounded by an estimate of one page of six-character tokens: width times
        // 1.4 over 8 characters per line, times the lines per page, times 6. For a width of 240
        // and 10 lines that is 42 times 10 times 6, or 2520.
        assertTrue(cursor < start && start - cursor <= (int) (reader.width * 1.4 / 8.0 * reader.linesPerPage * 6.0));
        // Positions move in whole six-character tokens, so any valid start is a multiple of 6.
        assertEquals(0, cursor % 6);
        // Filling the shared buffer is done under the reader's lock, so painting cannot overwrite
        // it while the test reads it.
        synchronized (reader) {
            midlet.fillArabicBuffer(cursor - 6);
            // Characters 2 to 5 of the token just before the new start are its hex digits. A
            // character class other than -1 shows that the step back stopped at a recognised
            // break.
            assertTrue(ReaderCanvas.charClass(ReaderCanvas.parseHexChar(new String(midlet.arabicBuffer, 2, 4).getBytes())) != -1);
        }
    }

    @Test
    public void toolbarOpensNoSoundSwitchesLanguageAndGoesToMenu() throws Exception {
        ReaderCanvas reader = reader();
        reader.setPosition(midlet.sectionOffsets[1]);
        // Two RIGHT presses from tool 0 select tool 2, which opens the no-sound screen.
        MidletHarness.pressAction(reader, Canvas.RIGHT);
        MidletHarness.pressAction(reader, Canvas.RIGHT);
        assertEquals(2, reader.toolIndex);
        MidletHarness.pressAction(reader, Canvas.FIRE);
        NoSoundCanvas noSound = MidletHarness.waitFor(midlet, NoSoundCanvas.class);
        MidletHarness.paint(noSound);
        MidletHarness.pressAction(noSound, Canvas.FIRE);
        // Leaving the no-sound screen clears ready, so the reader lays out its page again before
        // it is used.
        assertFalse(reader.ready);
        MidletHarness.waitFor(midlet, ReaderCanvas.class);

        MidletHarness.pressAction(reader, Canvas.RIGHT);
        // RIGHT moves from tool 2 to tool 3, the language switch. The switch keeps the cursor at
        // the start of the section, as the next assertions check.
        MidletHarness.pressAction(reader, Canvas.FIRE);
        assertTrue(midlet.persian);
        MidletHarness.paint(reader);
        assertEquals(midlet.sectionOffsets[1], midlet.cursor);
        // the Persian section heading stands at the same offset
        assertEquals("\\u0628\\u062e\\u0634\\u0020\\u0032", new String(midlet.arabicBuffer, 0, 30));
        // A second FIRE on the same tool switches back.
        MidletHarness.pressAction(reader, Canvas.FIRE);
        assertFalse(midlet.persian);

        MidletHarness.pressAction(reader, Canvas.LEFT);
        MidletHarness.pressAction(reader, Canvas.LEFT);
        MidletHarness.pressAction(reader, Canvas.LEFT);
        MidletHarness.pressAction(reader, Canvas.LEFT);
        // LEFT moves backwards and wraps, so four steps from tool 3 end on tool 4, which returns
        // to the menu.
        assertEquals(4, reader.toolIndex);
        MidletHarness.pressAction(reader, Canvas.FIRE);
        menu = MidletHarness.waitFor(midlet, MenuCanvas.class);
    }

    @Test
    public void heldKeyRepeatsOnEveryScreen() throws Exception {
        ReaderCanvas reader = reader();
        holdUntil(reader, Canvas.DOWN, new Check() {
            public boolean done() {
                return midlet.history.size() >= 2;
            }
        });
        // A new menu is built over the reader and stored in the shared field, so later tests open
        // the reader from a live menu.
        menu = new MenuCanvas(reader, reader);
        final MenuCanvas held = menu;
        holdUntil(held, Canvas.LEFT, new Check() {
            public boolean done() {
                // Holding LEFT on a menu at index 0 only changes the index if the press repeats.
                return held.index != 0;
            }
        });
        final PageCanvas intro = new PageCanvas(reader);
        MidletHarness.paint(intro);
        holdUntil(intro, Canvas.DOWN, new Check() {
            public boolean done() {
                return !intro.history.isEmpty();
            }
        });
        final HelpPageCanvas help = new HelpPageCanvas(reader);
        MidletHarness.paint(help);
        holdUntil(help, Canvas.DOWN, new Check() {
            public boolean done() {
                return !help.history.isEmpty();
            }
        });
        AboutCanvas about = new AboutCanvas(reader);
        midlet.history.removeAllElements();
        javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(about);
        MidletHarness.waitFor(midlet, AboutCanvas.class);
        // On the about screen, holding FIRE counts as repetition once the display has moved on to
        // a menu, which is then stored back into the shared field.
        holdUntil(about, Canvas.FIRE, new Check() {
            public boolean done() {
                return MidletHarness.current(midlet) instanceof MenuCanvas;
            }
        });
        menu = (MenuCanvas) MidletHarness.current(midlet);
    }

    interface Check {
        boolean done();
    }

    /** Holds a key down until the screen has acted on it by repetition, then lets it go. */
    static void holdUntil(Canvas canvas, int gameAction, Check check) throws Exception {
        int keyCode = canvas.getKeyCode(gameAction);
        // Only keyPressed is sent, so any movement beyond the first step comes from the screen's
        // own repetition.
        MidletHarness.call(canvas, "keyPressed", keyCode);
        long end = System.currentTimeMillis() + 3000;
        // The loop polls for up to three seconds, because repetition runs on the screen's own
        // timing rather than on this thread.
        while (!check.done() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The result is taken before the release, and the key is released even on failure, so no
        // screen is left with a held key.
        boolean repeated = check.done();
        MidletHarness.call(canvas, "keyReleased", keyCode);
        assertTrue(canvas.getClass().getName() + " did not repeat the held key", repeated);
    }
}
