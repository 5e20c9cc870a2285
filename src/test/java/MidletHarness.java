import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator without a window and drives its screens.
 */
public final class MidletHarness {
    public static BookReader start() throws InterruptedException {
        return start("--rms", "memory", "--appclassloader", "system", "BookReader");
    }

    public static BookReader start(String... args) throws InterruptedException {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(args);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet instanceof BookReader && midlet != before) {
                return (BookReader) midlet;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("BookReader did not start");
    }

    /** Starts the MIDlet and waits for the main menu that follows the intro. */
    public static MenuCanvas menu() throws Exception {
        return waitFor(start(), MenuCanvas.class, 8000);
    }

    /** Opens menu item 0, continue reading, and lays out the page. */
    public static ReaderCanvas openReader(MenuCanvas menu) throws Exception {
        menu.index = 0;
        pressAction(menu, Canvas.FIRE);
        ReaderCanvas reader = waitFor(menu.app.reader, ReaderCanvas.class);
        paint(reader);
        return reader;
    }

    public static Displayable current(MIDlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the screen shown is of the given class, and returns it. */
    public static <T> T waitFor(MIDlet midlet, Class<T> type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Displayable shown = current(midlet);
            if (type.isInstance(shown)) {
                return type.cast(shown);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("expected " + type.getName() + ", shown: " + current(midlet));
    }

    public static <T> T waitFor(MIDlet midlet, Class<T> type) throws InterruptedException {
        return waitFor(midlet, type, 5000);
    }

    /** A short press: the screens act on release. */
    public static void press(Canvas canvas, int keyCode) throws Exception {
        call(canvas, "keyPressed", keyCode);
        call(canvas, "keyReleased", keyCode);
    }

    public static void pressAction(Canvas canvas, int gameAction) throws Exception {
        press(canvas, canvas.getKeyCode(gameAction));
    }

    /** Calls one of the screen's own public key methods. */
    public static void call(Canvas canvas, String method, int keyCode) throws Exception {
        canvas.getClass().getMethod(method, int.class).invoke(canvas, keyCode);
    }

    public static Image paint(Canvas canvas) throws Exception {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, image.getGraphics());
        return image;
    }

    public static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
