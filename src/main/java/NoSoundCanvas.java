import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NoSoundCanvas extends Canvas {
    public TimerTask repeatTask;
    public Timer repeatTimer;
    public ReaderCanvas app;
    public Displayable returnTo;
    public boolean sizeKnown = false;
    public int canvasHeight;
    public int canvasWidth;
    // Store context for the "no sound" placeholder screen.
    public NoSoundCanvas(ReaderCanvas app, Displayable returnTo) {
        setFullScreenMode(true);
        this.app = app;
        this.returnTo = returnTo;
        this.repeatTimer = new Timer();
    }
    // Cache viewport bounds on first paint.
    private void updateSize() {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        sizeKnown = true;
    }
    private void drawBackground(Graphics g) {
        try {
            Image img = null;
            String folder = "/themes/" + app.reader.pageStyle + "/";
            img = Image.createImage(folder + "Page-Up-Mid.jpg");
            g.drawImage(
                    ImageScaler.scale(
                            img,
                            canvasWidth,
                            img.getHeight()),
                    0,
                    0,
                    Graphics.LEFT | Graphics.TOP);
            img = Image.createImage(folder + "Page-Up.jpg");
            Image img2 = ImageScaler.scale(
                    img,
                    (canvasWidth - 42 * 3) / 2,
                    img.getHeight());
            g.drawImage(
                    img2,
                    34,
                    0,
                    Graphics.LEFT | Graphics.TOP);
            g.drawImage(
                    img2,
                    canvasWidth - img2.getWidth() - 34,
                    0,
                    Graphics.LEFT | Graphics.TOP);
            img = Image.createImage(folder + "Page-Left.jpg");
            g.drawImage(
                    ImageScaler.scale(
                            img,
                            img.getWidth(),
                            canvasHeight),
                    0,
                    0,
                    Graphics.LEFT | Graphics.TOP);
            img = Image.createImage(folder + "Page-Right.jpg");
            img2 = ImageScaler.scale(
                    img,
                    img.getWidth(),
                    canvasHeight);
            g.drawImage(
                    img2,
                    canvasWidth - img2.getWidth(),
                    0,
                    Graphics.LEFT | Graphics.TOP);
            img = Image.createImage(folder + "Page-Down.jpg");
            img2 = ImageScaler.scale(
                    img,
                    canvasWidth,
                    img.getHeight());
            g.drawImage(
                    img2,
                    0,
                    canvasHeight - img2.getHeight(),
                    Graphics.LEFT | Graphics.TOP);
            img = Image.createImage(folder + "Left-Corner.jpg");
            g.drawImage(
                    img,
                    0,
                    0,
                    Graphics.LEFT | Graphics.TOP);
            img = Image.createImage(folder + "Right-Corner.jpg");
            g.drawImage(
                    img,
                    canvasWidth - img.getWidth(),
                    0,
                    Graphics.LEFT | Graphics.TOP);
            Image titleLeftImg = Image.createImage(folder + "Titleside-Left.jpg");
            g.drawImage(titleLeftImg, (canvasWidth / 2) - 30, 0, Graphics.LEFT | Graphics.TOP);
            Image titleRightImg = Image.createImage(folder + "Titleside-Right.jpg");
            g.drawImage(titleRightImg, (canvasWidth / 2) + 25, 0, Graphics.LEFT | Graphics.TOP);
            img = Image.createImage(folder + "4-1.jpg");
            g.drawImage(
                    img,
                    canvasWidth - img.getWidth(),
                    canvasHeight - img.getHeight(),
                    Graphics.LEFT | Graphics.TOP);
            img = Image.createImage(folder + "0-0.jpg");
            g.drawImage(
                    img,
                    0,
                    canvasHeight - img.getHeight(),
                    Graphics.LEFT | Graphics.TOP);
        } catch (java.io.IOException e) {
            e.getMessage();
        }
    }
    // Schedules a repeating TimerTask to dispatch key repeats. Delegates actual key handling 
    // using dispatchKey() and handleKey() keeps event logic centralized.
    public void keyPressed(int key) {
        try {
            
      if (repeatTask != null) {
        repeatTask.cancel();
      }
      repeatTask = new TimerTask() {
             private NoSoundCanvas owner = NoSoundCanvas.this;
                    public int keyCode = key;
                    public void run() {
                        NoSoundCanvas.dispatchKey(owner, keyCode);
                    }
      };
      repeatTimer.schedule(
        repeatTask, 1000, 100
      );
        }catch(NullPointerException ex){return;}
    }
    // Stop repeat timer on key release.
    // Cancel the repeat task to stop key-repeat messages when the user releases the key, 
    // Then perform the single-shot handleKey(key) action.
    public void keyReleased(int key) {
        if (repeatTask != null) {
            repeatTask.cancel();
            repeatTask = null;
        }
        handleKey(key);
    }
    // Process key presses.
    // Numeric keys are ignored; direction keys only repaint;
    // FIRE returns to the previous screen.
    private synchronized void handleKey(int key) {
        switch (key) {
            case Canvas.KEY_NUM0:
            case Canvas.KEY_STAR:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
            case Canvas.KEY_POUND:
                break;
            default:
                switch (getGameAction(key)) {
                    case LEFT:
                    case DOWN:
                    case RIGHT:
                    case UP:
                        repaint();
                        return;
                    case FIRE:
                        app.ready = false;
                        Display.getDisplay(app.reader).setCurrent(returnTo);
                        repaint();
                        return;
                    default:
                        return;
                }
               
        }
        repaint();
    }
    // Lets the repeat task reach the private key handler.
    public static void dispatchKey(NoSoundCanvas c, int key) {
        c.handleKey(key);
    }
    // Draw the "no sound" placeholder image and the title.
    public void paint(Graphics g) {
        if (!sizeKnown) {
            updateSize();
        }
        String folder = "/themes/" + app.reader.pageStyle + "/";
        Image img = null;
        g.setColor(app.reader.PAGE_COLORS[app.reader.pageStyle - 1]);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        drawBackground(g);
        
        try {
            img = Image.createImage(folder + "NoSound.png");
            g.drawImage(img, (canvasWidth-img.getWidth())/2, (canvasHeight-img.getHeight())/2, Graphics.LEFT | Graphics.TOP);
            Image imgTitle = null;
    if ((imgTitle = app.renderText("\\u0628\\u0627\\u0632\\u06af\\u0634\\u062a\\u000a", 50, 17)) != null) {
        g.drawImage(imgTitle, (canvasWidth - 50) / 2, 8, Graphics.LEFT | Graphics.TOP);
    }
        } catch (IOException ex) {
            ex.getMessage();
        }
    }
}
