/**
 * Empty type; the text buffers cast their vector elements to it when appending.
 */
public final class Glyph {
}
