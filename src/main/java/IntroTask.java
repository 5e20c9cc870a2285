/*
 * A one-shot timer task that switches the splash to the second intro picture, repaints it and
 * schedules SplashTask to run 2.5 seconds later.
 */
import java.util.Timer;
import java.util.TimerTask;

public final class IntroTask extends TimerTask {
    public ReaderCanvas app;
    public IntroCanvas splash;

    public IntroTask(ReaderCanvas app, IntroCanvas splash) {
        this.app = app;
        this.splash = splash;
    }

    public void run() {
        splash.imagePath = "/themes/Intro/Intro2.jpg";
        splash.repaint();
        Timer timer = new Timer();
        timer.schedule(new SplashTask(app), 2500);
        cancel();

    }
}
