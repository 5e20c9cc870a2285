import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The glyph cells of a word or a line and their width in pixels; ReaderCanvas fills in the
 * methods.
 */
public abstract class SpanBuffer {
    public int width;
    public Vector cells;

    public abstract void add(int row, int col);

    public abstract void addAll(SpanBuffer spanBuffer);

    public abstract int computeWidth();

    public abstract int count();

    public abstract void clear();

    public abstract void draw(Graphics graphics, Image image, int x, int y);
}
