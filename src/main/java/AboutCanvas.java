import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutCanvas extends Canvas {
    public ReaderCanvas app;
    public boolean sizeKnown = false;
    public int width;
    public int height;
    public Timer timer;
    public TimerTask repeatTask;    
    
    public AboutCanvas(ReaderCanvas app) {
        setFullScreenMode(true);
        this.app = app;
        this.timer = new Timer();
    }
    
    private void updateSize() {
        width = getWidth();
        height = getHeight();
        sizeKnown = true;
    }
    
    private void drawFrame(Graphics graphics) {
        try {         
            Image image = null;
            String path = "/themes/" + app.reader.pageStyle + "/";
            image = Image.createImage(path + "Page-Up-Mid.jpg");
            image = ImageScaler.scale(image, width, image.getHeight());
            graphics.drawImage(image, 0, 0, 0);
            image = Image.createImage(path + "Page-Up.jpg");
            image = ImageScaler.scale(image, (width - 126) / 2, image.getHeight());
            graphics.drawImage(image, 34, 0, 0);
            graphics.drawImage(image, width - image.getWidth() - 34, 0, 0);
            image = Image.createImage(path + "Page-Left.jpg");
            image = ImageScaler.scale(image, image.getWidth(), height);
            graphics.drawImage(image, 0, 0, 0);
            image = Image.createImage(path + "Page-Right.jpg");
            image = ImageScaler.scale(image, image.getWidth(), height);
            graphics.drawImage(image, width - image.getWidth(), 0, 0);
            image = Image.createImage(path + "Page-Down.jpg");
            image = ImageScaler.scale(image, width, image.getHeight());
            graphics.drawImage(image, 0, height - image.getHeight(), 0);
            image = Image.createImage(path + "Left-Corner.jpg");
            graphics.drawImage(image, 0, 0, 0);
            image = Image.createImage(path + "Right-Corner.jpg");
            graphics.drawImage(image, width - image.getWidth(), 0, 0);
            image = Image.createImage(path + "Titleside-Left.jpg");
            graphics.drawImage(image, (width / 2) - 30, 0, 0);
            image = Image.createImage(path + "Titleside-Right.jpg");
            graphics.drawImage(image, (width / 2) + 25, 0, 0);
            image = Image.createImage(path + "4-1.jpg");
            graphics.drawImage(image, width - image.getWidth(), height - image.getHeight(), 0);
            image = Image.createImage(path + "0-0.jpg");
            graphics.drawImage(image, 0, height - image.getHeight(), 0);
        } catch (IOException ioException) {
            ioException.getMessage();
        }
    }

    private synchronized void handleKey(int keyCode) {
        switch (keyCode) {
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
            Display.getDisplay(app.reader).setCurrent(new MenuCanvas(app, this));
            return;                  
        }
        
        switch (getGameAction(keyCode)) {
        case UP: case LEFT:
        case RIGHT: case DOWN:
            break;
        case FIRE:
            Display.getDisplay(app.reader).setCurrent(new MenuCanvas(app, this));
            break;
        default:
            return;
        }

        repaint();
    }

    public void paint(Graphics graphics) {
        if (!sizeKnown) {
            updateSize();
        }
        // root image path.
        String path = "/themes/" + app.reader.pageStyle + "/";

        Image image = null;
              
        graphics.setColor(app.reader.PAGE_COLORS[app.reader.pageStyle - 1]);
        graphics.fillRect(0, 0, width, height);
        drawFrame(graphics);
                
        try {
            image = Image.createImage(path + "About.jpg");
            graphics.drawImage(image, (width - image.getWidth()) / 2, (height - image.getHeight()) / 2, 0);
            
            image = app.renderText("\\u0628\\u0627\\u0632\\u06af\\u0634\\u062a\\u000a", 50, 17);
            if (image != null) {
                graphics.drawImage(image, (width - 50) / 2, 8, 0);
            }
            
        } catch (IOException ioException) {
            ioException.getMessage();
        }
    }

    private TimerTask createRepeatTask(final int keyCode) {
        return new TimerTask() {
            public int key = keyCode;

            public void run() {
                AboutCanvas.this.handleKey(key);
            }
        };
    }

    public void keyPressed(int keyCode) {
        try {
            if (repeatTask != null) {
                repeatTask.cancel();
            }

            repeatTask = createRepeatTask(keyCode);
            timer.schedule(repeatTask, 1000, 100);
        } catch (NullPointerException npe) {
        }
    }

    public void keyReleased(int keyCode) {
        if (repeatTask != null) {
            repeatTask.cancel();
            repeatTask = null;
        }

        handleKey(keyCode);
    }
}
