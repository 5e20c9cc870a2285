/*
 * Shows a full-screen intro splash. Each paint loads the intro image from the jar resource path,
 * fills the screen with a dark background colour and draws the image centred on top.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroCanvas extends Canvas {
    public String imagePath;

    public IntroCanvas() {
        imagePath = "/themes/Intro/Intro.jpg";
    }

    public final void paint(Graphics g) {
        this.setFullScreenMode(true);
        try {
            // Loading comes first, so if the resource is missing, both the fill and the draw are
            // skipped and that frame stays unpainted.
            Image img = Image.createImage(imagePath);

            // Fill the screen with the intro background colour
            g.setColor(0x1B0601);
            g.fillRect(0, 0, getWidth(), getHeight());

            // Draw the intro image centered on screen
            g.drawImage(img,
                    (getWidth() - img.getWidth()) / 2,
                    (getHeight() - img.getHeight()) / 2,
                    0);
        } catch (IOException ex) {
            ex.getMessage();
        }
    }
}
