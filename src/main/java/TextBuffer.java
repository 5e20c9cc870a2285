import java.util.Vector;

/**
 * The characters of a word or a line while the text is laid out; ReaderCanvas fills in the
 * methods.
 */
public abstract class TextBuffer {
    public Vector glyphs;

    public abstract void append(TextBuffer textBuffer);

    public abstract int size();

    public abstract void clear();
}
