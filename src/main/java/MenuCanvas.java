/*
 * Draws a full-screen six-entry menu and sends the chosen entry to another screen. The current
 * entry is index, kept in 0..5 by move; paint shows the picture for that index centred on a
 * two-tone background and stretches side images across the space on either side. Key input reaches
 * handleKey from two threads: keyReleased calls it once, and while a key is held a Timer task
 * calls it repeatedly, so handleKey is synchronized. FIRE runs select, which replaces the current
 * screen.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas implements CommandListener {
    public Displayable returnScreen;
    public ReaderCanvas app;
    public int index;
    public Timer timer;
    public TimerTask repeatTask;

    private void move(int delta) {
        // Java's % keeps the sign of the dividend, so stepping from 5 by +1 gives 0, while
        // stepping from 0 by -1 gives -1, which is then mapped to 5; for deltas of plus or minus
        // one this wraps both ways.
        index = (index + delta) % 6;
        if (index < 0) {
            index = 5;
        }
    }
    
    private void select() {
        switch (index) {
        case 0:
            // Entry 0 returns to the reader canvas with ready cleared, as the settings form also
            // does after a save.
            app.ready = false;
            Display.getDisplay(app.reader).setCurrent(app);
            break;
        case 1:
            Display.getDisplay(app.reader).setCurrent(
                    new PageCanvas(app)
            );
            break;
        case 2:
            Display.getDisplay(app.reader).setCurrent(
                    new HelpPageCanvas(app)
            );
            break;
        case 3:
            // Only the settings entry passes returnScreen on; the form's commands end by showing a
            // new MenuCanvas.
            Display.getDisplay(app.reader).setCurrent(
                    new ReaderSettingsForm(app, returnScreen)
            );
            break;
        case 4:
            Display.getDisplay(app.reader).setCurrent(
                    new AboutCanvas(app)
            );
            break;
        case 5:
            app.reader.exitApp();
            break;
        }
    }

    public void paint(Graphics graphics) {
        int width = getWidth();
        int height = getHeight();
        Image image = null;
        
        try {
            graphics.setColor(0x621D00);
            graphics.fillRect(0, 0, getWidth(), getHeight() / 2);
            graphics.setColor(0x1D0600);
            graphics.fillRect(0, getHeight() / 2, getWidth(), getHeight() / 2);

            image = Image.createImage("/themes/index/" + index + ".jpg");
            graphics.drawImage(
                image,
                (getWidth() - image.getWidth()) / 2,
                (getHeight() - image.getHeight()) / 2,
                0
            ); 
            
            // length is the margin beside the centred picture; each side image is stretched to
            // that width so the pair reaches both screen edges. On a 240-wide screen with a
            // 180-wide picture, each side is 30 wide.
            int length = (getWidth() - image.getWidth()) / 2;
            
            image = Image.createImage("/themes/index/Left-Side.jpg");
            image = ImageScaler.scale(image, length, image.getHeight());
            graphics.drawImage(image, 0, (getHeight() - image.getHeight()) / 2, 0);
            
            image = Image.createImage("/themes/index/Right-Side.jpg");
            image = ImageScaler.scale(image, length, image.getHeight());
            int x = getWidth() - length;
            int y = (getHeight() - image.getHeight()) / 2;
            graphics.drawImage(image, x, y, 0);
            
        } catch (IOException ioException) {
            ioException.getMessage();
        }
    }

    private synchronized void handleKey(int code) {
        switch (code) {
        case KEY_STAR:
        case KEY_POUND:
        case KEY_NUM0:
        case KEY_NUM1:
        case KEY_NUM2:
        case KEY_NUM3:
        case KEY_NUM4:
        case KEY_NUM5:
        case KEY_NUM6:
        case KEY_NUM7:
        case KEY_NUM8:
        case KEY_NUM9:
            // Number, star and pound keys are ignored here, with no repaint.
            return;
        }
        
        switch (getGameAction(code)) {
        // UP and DOWN change nothing but still lead to a repaint.
        case UP: case DOWN:
            break;
        // the menu runs right to left
        case LEFT:
            move(1);
            break;
        case RIGHT:
            move(-1);
            break;
        case FIRE:
            select();
            break;
        default:
            return;
        }

        repaint();
    }

    private TimerTask createRepeatTask(final int keyCode) {
        return new TimerTask() {
            public int key = keyCode;

            public void run() {
                MenuCanvas.this.handleKey(key);
            }
        };
    }

    public void commandAction(Command command, Displayable screen) {
    }

    public MenuCanvas(ReaderCanvas app, Displayable returnScreen) {
        setFullScreenMode(true);
        this.index = 0;
        this.app = app;
        this.returnScreen = returnScreen;
        this.timer = new Timer();
    }
   
    public void keyPressed(int keyCode) {
        try {
            if (repeatTask != null) {
                repeatTask.cancel();
            }

            repeatTask = createRepeatTask(keyCode);
            // Holding a key repeats it: the task first runs after 1000 ms and then every 100 ms
            // until keyReleased cancels it. Cancelling any earlier task first keeps at most one
            // repeat running.
            timer.schedule(repeatTask, 1000, 100);
        } catch (NullPointerException npe) {
        }
    }

    public void keyReleased(int keyCode) {
        if (repeatTask != null) {
            repeatTask.cancel();
            repeatTask = null;
        }

        // The release itself always counts as one press, so a quick tap acts once and a held key
        // acts once more when let go.
        handleKey(keyCode);
    }
    
}
