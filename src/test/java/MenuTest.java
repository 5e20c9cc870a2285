/*
 * Drives the main menu with keys and checks where each item leads. LEFT and RIGHT step menu.index
 * around six items, wrapping at both ends, and FIRE opens the selected item's screen. Each test
 * ends by waiting for a MenuCanvas on screen and storing it in the shared static menu, so the next
 * test starts from a live menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest extends MenuStartedTest {

    /** Moves the menu to an item with the keys and opens it. */
    static void open(int item) throws Exception {
        // LEFT steps the index up and wraps from 5 to 0, so any item is reached within six
        // presses.
        while (menu.index != item) {
            MidletHarness.pressAction(menu, Canvas.LEFT);
        }
        MidletHarness.pressAction(menu, Canvas.FIRE);
    }

    @Test
    public void itemsWrapRightToLeftAndEachOpensItsScreen() throws Exception {
        menu.index = 0;
        MidletHarness.pressAction(menu, Canvas.RIGHT);
        // From 0, RIGHT wraps to 5 and LEFT wraps back to 0, while six LEFT presses make a full
        // circle.
        assertEquals(5, menu.index);
        MidletHarness.pressAction(menu, Canvas.LEFT);
        assertEquals(0, menu.index);
        for (int i = 0; i < 6; i++) {
            MidletHarness.pressAction(menu, Canvas.LEFT);
        }
        assertEquals(0, menu.index);
        // DOWN and digit 5 must not move the index.
        MidletHarness.pressAction(menu, Canvas.DOWN);
        MidletHarness.press(menu, Canvas.KEY_NUM5);
        assertEquals(0, menu.index);

        // Items 0 to 4 open these screens in order; opening one takes the menu off screen, so a
        // new menu is made current before the next item.
        Class[] screens = {ReaderCanvas.class, PageCanvas.class, HelpPageCanvas.class, ReaderSettingsForm.class, AboutCanvas.class};
        for (int item = 0; item < screens.length; item++) {
            open(item);
            MidletHarness.waitFor(midlet, screens[item]);
            menu = new MenuCanvas(menu.app, menu.app);
            javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(menu);
            MidletHarness.waitFor(midlet, MenuCanvas.class);
        }
    }

    @Test
    public void introductionPagesDownAndBack() throws Exception {
        open(1);
        PageCanvas intro = MidletHarness.waitFor(midlet, PageCanvas.class);
        MidletHarness.paint(intro);
        // The first page holds more than 300 characters; DOWN moves offset by exactly that length,
        // and UP returns it to 0.
        int firstPage = intro.pageLength;
        assertTrue(firstPage > 300);
        MidletHarness.pressAction(intro, Canvas.DOWN);
        MidletHarness.paint(intro);
        assertEquals(firstPage, intro.offset);
        MidletHarness.pressAction(intro, Canvas.UP);
        assertEquals(0, intro.offset);
        MidletHarness.pressAction(intro, Canvas.FIRE);
        menu = MidletHarness.waitFor(midlet, MenuCanvas.class);
    }

    @Test
    public void helpPagesDownAndBackWithItsImage() throws Exception {
        open(2);
        HelpPageCanvas help = MidletHarness.waitFor(midlet, HelpPageCanvas.class);
        Image page = MidletHarness.paint(help);
        // /themes/help/1.gif, embedded after the title line
        assertEquals(0x808080, MidletHarness.pixel(page, help.canvasWidth - 11 - 20, 2 * 27 + 15));
        int firstPage = help.lastPageLength;
        assertTrue(firstPage > 300);
        MidletHarness.pressAction(help, Canvas.DOWN);
        page = MidletHarness.paint(help);
        assertEquals(firstPage, help.offset);
        // The same pixel differs on the second page, so the image is drawn only on the page where
        // it is embedded.
        assertTrue(MidletHarness.pixel(page, help.canvasWidth - 11 - 20, 2 * 27 + 15) != 0x808080);
        MidletHarness.pressAction(help, Canvas.UP);
        assertEquals(0, help.offset);
        MidletHarness.pressAction(help, Canvas.FIRE);
        menu = MidletHarness.waitFor(midlet, MenuCanvas.class);
    }

    @Test
    public void aboutShowsItsImageAndReturnsOnFireOrDigit() throws Exception {
        open(4);
        AboutCanvas about = MidletHarness.waitFor(midlet, AboutCanvas.class);
        Image page = MidletHarness.paint(about);
        // paint centres About.jpg, so the canvas centre should match a pixel inside the image.
        int aboutColour = MidletHarness.pixel(Image.createImage("/themes/" + midlet.pageStyle + "/About.jpg"), 5, 5);
        assertEquals(aboutColour, MidletHarness.pixel(page, about.width / 2, about.height / 2));
        MidletHarness.pressAction(about, Canvas.FIRE);
        menu = MidletHarness.waitFor(midlet, MenuCanvas.class);
        open(4);
        about = MidletHarness.waitFor(midlet, AboutCanvas.class);
        // AboutCanvas returns to the menu on digit keys as well as on FIRE.
        MidletHarness.press(about, Canvas.KEY_NUM7);
        menu = MidletHarness.waitFor(midlet, MenuCanvas.class);
    }
}
