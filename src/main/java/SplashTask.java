/*
 * A one-shot timer task that replaces the current screen with a new MenuCanvas, using the reader
 * canvas as return screen.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

public final class SplashTask extends TimerTask {
    public ReaderCanvas app;
    
    public SplashTask(ReaderCanvas app) {
        this.app = app;
    }
    
    public void run() {
        Display.getDisplay(app.reader).setCurrent(
           new MenuCanvas(app, app)
        );
        cancel();
    }
}
