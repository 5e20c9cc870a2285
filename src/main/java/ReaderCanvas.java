/*
 * Lays out and draws a book page on a full-screen canvas, shaping Arabic-script letters and
 * drawing each from a bitmap font strip. Text comes from fillArabicBuffer as 6-character tokens
 * ending in a 4-digit hex code unit; layoutPage and renderText turn tokens into (row, form) cells,
 * gather them per word in wordBuffer and move finished words into lineBuffer, which draws right to
 * left. The state field picks each letter's form and returns to 4 at every word break. paint lays
 * out the page at reader.cursor into backBuffer and adds the frame, tool title and scrollbar; key
 * handlers move the cursor and the selected tool.
 */
import java.io.IOException;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Reader page that draws hex-encoded Persian text with bitmap font images
public final class ReaderCanvas extends Canvas {
    /**
     * Owner of the book state this canvas reads and changes: cursor, page history, page length,
     * orientation, page style, font choice and the text buffer.
     */
    public BookReader reader;
    /**
     * Canvas size cached by loadImages; layoutPage, moveTool and drawBackground swap the two for
     * orientation 1, and insertPadding falls back to getWidth while width is still 0.
     */
    public int width;
    public int height;
    /**
     * Pixel height of one text line: the 27-pixel glyph cell plus three pixels per step of
     * reader.lineSpacing.
     */
    public int lineHeight;
    /**
     * Set by loadImages from the full canvas height, then replaced by layoutPage with the count
     * for the text area; previousPage multiplies by it to estimate how much text a page holds.
     */
    public int linesPerPage;
    /**
     * Index into lineTops; paint resets it to 0 and stores the previously shown position there.
     */
    public int itemIndex;
    /**
     * Sized linesPerPage + 1 by loadImages, so it exists only after the first paint.
     */
    public int[] lineTops;
    /**
     * Yields a fixed character width of 8 pixels.
     */
    public ValueSource charWidth;
    /**
     * Text of the active search; the star key searches for it again past the current match.
     */
    public String searchText;
    /**
     * Start of the last match; below 0 the star key does nothing.
     */
    public int searchPosition;
    public String currentWord;
    /**
     * False until loadImages finishes; the first paint uses it to load images, create buffers and
     * trigger the first layout.
     */
    public boolean ready;
    /**
     * Timer whose thread runs key repeats; handleKey is synchronized because of it.
     */
    public Timer timer;
    /**
     * At most one live repeat: keyPressed cancels the old task before scheduling a new one and
     * keyReleased cancels and clears it.
     */
    public KeyRepeatTask repeatTask;
    /**
     * While false, layoutPage still measures and breaks lines but draws none; the first paint sets
     * it to true.
     */
    public static boolean showText;
    /**
     * Font strip: glyph n sits in a cell starting at x = n * 20, 27 pixels high, and only
     * glyphWidths pixels of the cell are drawn.
     */
    public Image fontImage;
    public int[] matches;
    // letter shaping state; 4 after a word break
    public int state;
    /**
     * Glyphs that travel with wordBuffer; they are appended to lineChars when the word joins the
     * line and dropped when it does not.
     */
    public TextBuffer pendingChars;
    /**
     * Glyphs of the current line; cleared after each line along with the cell buffers.
     */
    public TextBuffer lineChars;
    /**
     * Cells of the word being read; its width is checked against the line before the word is moved
     * across.
     */
    public SpanBuffer wordBuffer;
    /**
     * Cells of the current line in reading order; draw puts the first cell at the right edge.
     */
    public SpanBuffer lineBuffer;
    // Per row the font strip index of the isolated, final, initial and medial form, then 'a' for a
    // letter that does not join the next. Rows 0-41 are U+0621-U+064A, 42-51 the digits, 52-59 the
    // harakat, 60-73 punctuation and the Persian letters of mapGlyph.
    public static char[][] glyphRows = {
            {0, 1, 0, 1, 'a'}, // U+0621
            {2, 3, 2, 3, 'a'}, // U+0622
            {4, 5, 4, 5, 'a'}, // U+0623
            {6, 7, 6, 7, 'a'}, // U+0624
            {8, 9, 8, 9, 'a'}, // U+0625
            {10, 11, 12, 13, ' '}, // U+0626
            {14, 15, 14, 15, 'a'}, // U+0627
            {16, 17, 18, 19, ' '}, // U+0628
            {20, 21, 20, 21, 'a'}, // U+0629
            {22, 23, 24, 25, ' '}, // U+062A
            {26, 27, 28, 29, ' '}, // U+062B
            {30, 31, 32, 33, ' '}, // U+062C
            {34, 35, 36, 37, ' '}, // U+062D
            {38, 39, 40, 41, ' '}, // U+062E
            {42, 43, 42, 43, 'a'}, // U+062F
            {44, 45, 44, 45, 'a'}, // U+0630
            {46, 47, 46, 47, 'a'}, // U+0631
            {48, 49, 48, 49, 'a'}, // U+0632
            {50, 51, 52, 53, ' '}, // U+0633
            {54, 55, 56, 57, ' '}, // U+0634
            {58, 59, 60, 61, ' '}, // U+0635
            {62, 63, 64, 65, ' '}, // U+0636
            {66, 67, 68, 69, ' '}, // U+0637
            {70, 71, 72, 73, ' '}, // U+0638
            {74, 75, 76, 77, ' '}, // U+0639
            {78, 79, 80, 81, ' '}, // U+063A
            {84, 84, 84, 84, ' '}, // U+063B
            {84, 84, 84, 84, ' '}, // U+063C
            {82, 82, 82, 82, ' '}, // )
            {83, 83, 83, 83, ' '}, // (
            {84, 84, 84, 84, ' '}, // space
            {85, 85, 85, 85, ' '}, // tatweel, justification padding
            {86, 87, 88, 89, ' '}, // U+0641
            {90, 91, 92, 93, ' '}, // U+0642
            {94, 95, 96, 97, ' '}, // U+0643
            {98, 99, 100, 101, ' '}, // U+0644
            {102, 103, 104, 105, ' '}, // U+0645
            {106, 107, 108, 109, ' '}, // U+0646
            {110, 111, 112, 113, ' '}, // U+0647
            {114, 115, 114, 115, 'a'}, // U+0648
            {116, 117, 118, 119, ' '}, // U+0649
            {120, 121, 122, 123, ' '}, // U+064A
            {124, 124, 124, 124, ' '}, // digit 0
            {125, 125, 125, 125, ' '}, // digit 1
            {126, 126, 126, 126, ' '}, // digit 2
            {127, 127, 127, 127, ' '}, // digit 3
            {128, 128, 128, 128, ' '}, // digit 4
            {129, 129, 129, 129, ' '}, // digit 5
            {130, 130, 130, 130, ' '}, // digit 6
            {131, 131, 131, 131, ' '}, // digit 7
            {132, 132, 132, 132, ' '}, // digit 8
            {133, 133, 133, 133, ' '}, // digit 9
            {134, 134, 134, 134, ' '}, // U+064B, no advance
            {135, 135, 135, 135, ' '}, // U+064C, no advance
            {136, 136, 136, 136, ' '}, // U+064D, no advance
            {137, 137, 137, 137, ' '}, // U+064E, no advance
            {138, 138, 138, 138, ' '}, // U+064F, no advance
            {139, 139, 139, 139, ' '}, // U+0650, no advance
            {140, 140, 140, 140, ' '}, // U+0651, no advance
            {141, 141, 141, 141, ' '}, // U+0652, no advance
            {149, 149, 149, 149, ' '}, // .
            {150, 150, 150, 150, ' '}, // , ;
            {151, 151, 151, 151, ' '}, // "
            {152, 152, 152, 152, ' '}, // '
            {153, 153, 153, 153, ' '}, // ? U+061F
            {154, 154, 154, 154, ' '}, // !
            {155, 155, 155, 155, ' '}, // <
            {156, 156, 156, 156, ' '}, // >
            {157, 157, 157, 157, ' '}, // U+00AB
            {158, 158, 158, 158, ' '}, // U+00BB
            {159, 159, 159, 159, ' '}, // U+067E
            {160, 160, 160, 160, ' '}, // U+0686
            {161, 161, 161, 161, 'a'}, // U+0698
            {162, 162, 162, 162, ' '} // U+06AF
    };
    // The width in pixels of each form in glyphRows.
    public static byte[][] glyphWidths = {
            {5, 5, 5, 5, 0},
            {3, 3, 3, 3, 0},
            {3, 3, 3, 3, 0},
            {5, 5, 5, 5, 0},
            {3, 3, 3, 3, 0},
            {6, 5, 3, 2, 0},
            {3, 3, 3, 3, 0},
            {6, 5, 3, 2, 0},
            {5, 5, 5, 5, 0},
            {6, 5, 3, 2, 0},
            {6, 5, 3, 2, 0},
            {6, 5, 3, 2, 0},
            {6, 5, 3, 2, 0},
            {6, 5, 3, 2, 0},
            {5, 5, 5, 5, 0},
            {5, 5, 5, 5, 0},
            {5, 5, 5, 5, 0},
            {5, 5, 5, 5, 0},
            {9, 8, 5, 4, 0},
            {9, 8, 5, 4, 0},
            {9, 8, 5, 4, 0},
            {9, 8, 5, 4, 0},
            {9, 8, 5, 4, 0},
            {9, 8, 5, 4, 0},
            {6, 5, 3, 2, 0},
            {6, 5, 3, 2, 0},
            {1, 1, 1, 1, 0},
            {1, 1, 1, 1, 0},
            {4, 4, 4, 4, 0},
            {4, 4, 4, 4, 0},
            {3, 3, 3, 3, 0},
            {4, 4, 4, 4, 0},
            {6, 5, 3, 2, 0},
            {6, 5, 3, 2, 0},
            {9, 8, 5, 4, 0},
            {6, 5, 3, 2, 0},
            {6, 5, 3, 2, 0},
            {6, 5, 3, 2, 0},
            {6, 5, 3, 2, 0},
            {5, 5, 5, 5, 0},
            {6, 5, 3, 2, 0},
            {6, 5, 3, 2, 0},
            {5, 5, 5, 5, 0},
            {5, 5, 5, 5, 0},
            {5, 5, 5, 5, 0},
            {5, 5, 5, 5, 0},
            {5, 5, 5, 5, 0},
            {5, 5, 5, 5, 0},
            {5, 5, 5, 5, 0},
            {5, 5, 5, 5, 0},
            {5, 5, 5, 5, 0},
            {5, 5, 5, 5, 0},
            {4, 4, 4, 4, 0},
            {4, 4, 4, 4, 0},
            {4, 4, 4, 4, 0},
            {4, 4, 4, 4, 0},
            {4, 4, 4, 4, 0},
            {4, 4, 4, 4, 0},
            {4, 4, 4, 4, 0},
            {4, 4, 4, 4, 0},
            {2, 2, 2, 2, 0},
            {2, 2, 2, 2, 0},
            {3, 3, 3, 3, 0},
            {2, 2, 2, 2, 0},
            {4, 4, 4, 4, 0},
            {2, 2, 2, 2, 0},
            {4, 4, 4, 4, 0},
            {4, 4, 4, 4, 0},
            {5, 5, 5, 5, 0},
            {5, 5, 5, 5, 0},
            {6, 5, 3, 2, 0},
            {6, 5, 3, 2, 0},
            {5, 5, 5, 5, 0},
            {9, 8, 5, 4, 0}
    };
    /**
     * Whole page as it goes on screen; layoutPage writes the text into it and paint copies it out
     * before the frame is added.
     */
    public Image backBuffer;
    /**
     * Page with swapped width and height for orientation 1, laid out upright and then copied into
     * backBuffer turned 90 degrees.
     */
    public Image rotatedBuffer;
    /**
     * Selected tool, 0 to 4; it picks the tool image, the title in toolTitles and what useTool
     * does.
     */
    public int toolIndex;
    /**
     * X position of the tool image; 0 except for tool 4, which sits 32 pixels from the far edge.
     */
    public int toolX;
    /**
     * When false, paint reuses backBuffer instead of laying the page out again; moveTool clears it
     * so changing tools does not redo the text layout.
     */
    public boolean layoutNeeded;
    /**
     * One title per tool, drawn by renderText; an empty title yields no image, so nothing is
     * shown.
     */
    public final String[] toolTitles;

    static {
        // Line drawing stays off until the first paint has loaded the font and created the
        // buffers.
        showText = false;
    }

    /**
     * Resets the reader's navigation state (history, page number, page length) and builds the four
     * buffers; the font strip is loaded here by name and again by index in loadImages on the first
     * paint.
     */
    public ReaderCanvas(BookReader reader) {
        // Start as if just after a word break, so the first letter takes its initial form.
        this.state = 4;
        this.toolTitles = new String[]{"", "", "", "", ""};
        this.setFullScreenMode(true);
        this.reader = reader;
        // No search has run yet, so the star key is ignored until searchPosition is set to 0 or
        // more.
        this.searchPosition = -1;
        this.ready = false;
        this.timer = new Timer();
        this.charWidth = new ValueSource() {
            public final int getValue() {
                return 8;
            }
        };
        reader.history = new Stack();
        reader.currentPage = 0;
        reader.pageLength = 0;
        this.matches = new int[50];
        // Both text buffers share one implementation: append copies every element of the given
        // buffer onto the end of this one, keeping order.
        this.pendingChars = new TextBuffer() {
            {
                this.glyphs = new Vector();
            }

            public final void append(final TextBuffer textBuffer) {
                for (int i = 0; i < textBuffer.size(); ++i) {
                    this.glyphs.addElement((Glyph) textBuffer.glyphs.elementAt(i));
                }
            }

            public final int size() {
                return this.glyphs.size();
            }

            public final void clear() {
                this.glyphs.removeAllElements();
            }
        };
        this.lineChars = new TextBuffer() {
            {
                this.glyphs = new Vector();
            }

            public final void append(final TextBuffer textBuffer) {
                for (int i = 0; i < textBuffer.size(); ++i) {
                    this.glyphs.addElement((Glyph) textBuffer.glyphs.elementAt(i));
                }
            }

            public final int size() {
                return this.glyphs.size();
            }

            public final void clear() {
                this.glyphs.removeAllElements();
            }
        };
        // Both span buffers share one implementation; width is kept as a running sum so the
        // line-fit test needs no rescan.
        this.wordBuffer = new SpanBuffer() {
            {
                this.width = 0;
                this.cells = new Vector();
            }

            // Stores a new cell and adds that form's width to the running total unless the row is
            // from 53 to 59.
            public final void add(final int row, final int col) {
                this.cells.addElement(new Cell(row, col));
                final int glyphWidth = ReaderCanvas.glyphWidths[row][col];
                if (row <= 52 || row >= 60) {
                    this.width += glyphWidth;
                }
            }

            // Appends the other buffer's Cell objects themselves, not copies, and grows width by
            // the same row rule as add.
            public final void addAll(final SpanBuffer spanBuffer) {
                for (int i = 0; i < spanBuffer.count(); ++i) {
                    final Cell cell = (Cell) spanBuffer.cells.elementAt(i);
                    final int glyphWidth = ReaderCanvas.glyphWidths[cell.row][cell.col];
                    this.cells.addElement(cell);
                    if (cell.row <= 52 || cell.row >= 60) {
                        this.width += glyphWidth;
                    }
                }
            }

            // Rebuilds width from scratch over rows below 52 and from 60 up, so no row from 52 to
            // 59 adds width; insertPadding relies on this fresh total.
            public final int computeWidth() {
                this.width = 0;
                for (int i = 0; i < this.cells.size(); ++i) {
                    final Cell cell;
                    if ((cell = (Cell) this.cells.elementAt(i)).row < 52 || cell.row >= 60) {
                        this.width += ReaderCanvas.glyphWidths[cell.row][cell.col];
                    }
                }
                return this.width;
            }

            public final int count() {
                return this.cells.size();
            }

            public final void clear() {
                this.cells.removeAllElements();
                this.width = 0;
            }

            // Draws cells right to left from x, each as the strip region at strip index * 20, 27
            // pixels high, anchored by its top-right corner; advance sums the widths drawn so far.
            // Example: a 6-pixel letter at x = 100 has its right edge at 100 and advance becomes
            // 6; a following mark (row 52 to 59) gets shift 6 and is drawn with right edge 100 - 6
            // + 6 = 100, over the letter.
            public final void draw(final Graphics graphics, final Image image, final int x, final int y) {
                int advance = 0;
                int glyphWidth = 0;
                int shift = 0;
                for (int i = 0; i < this.cells.size(); ++i) {
                    final Cell cell;
                    // Any row from 52 up takes the previous glyph's width as its shift; the check
                    // below removes it again for strip indices 149 to 162, so only the rows from
                    // 52 to 59 keep it.
                    if ((cell = (Cell) this.cells.elementAt(i)).row >= 52 || cell.row >= 60) {
                        shift = glyphWidth;
                    }
                    final char c = ReaderCanvas.glyphRows[cell.row][cell.col];
                    glyphWidth = ReaderCanvas.glyphWidths[cell.row][cell.col];
                    if (c >= 149 && c <= 162) {
                        shift = 0;
                    }
                    graphics.drawRegion(image, c * 20, 0, glyphWidth, 27, Sprite.TRANS_NONE, x - advance + shift, y, Graphics.TOP | Graphics.RIGHT);
                    // Rows 52 to 59 reset the shift and leave advance unchanged; every other cell
                    // moves the pen left by its own width.
                    if (cell.row >= 52 && cell.row < 60) {
                        shift = 0;
                    } else {
                        advance += glyphWidth;
                    }
                }
            }
        };
        // Same behaviour as wordBuffer; holds one whole line.
        this.lineBuffer = new SpanBuffer() {
            {
                this.width = 0;
                this.cells = new Vector();
            }

            public final void add(final int row, final int col) {
                this.cells.addElement(new Cell(row, col));
                final int glyphWidth = ReaderCanvas.glyphWidths[row][col];
                if (row <= 52 || row >= 60) {
                    this.width += glyphWidth;
                }
            }

            public final void addAll(final SpanBuffer spanBuffer) {
                for (int i = 0; i < spanBuffer.count(); ++i) {
                    final Cell cell = (Cell) spanBuffer.cells.elementAt(i);
                    final int glyphWidth = ReaderCanvas.glyphWidths[cell.row][cell.col];
                    this.cells.addElement(cell);
                    if (cell.row <= 52 || cell.row >= 60) {
                        this.width += glyphWidth;
                    }
                }
            }

            public final int computeWidth() {
                this.width = 0;
                for (int i = 0; i < this.cells.size(); ++i) {
                    final Cell cell;
                    if ((cell = (Cell) this.cells.elementAt(i)).row < 52 || cell.row >= 60) {
                        this.width += ReaderCanvas.glyphWidths[cell.row][cell.col];
                    }
                }
                return this.width;
            }

            public final int count() {
                return this.cells.size();
            }

            public final void clear() {
                this.cells.removeAllElements();
                this.width = 0;
            }

            public final void draw(final Graphics graphics, final Image image, final int x, final int y) {
                int advance = 0;
                int glyphWidth = 0;
                int shift = 0;
                for (int i = 0; i < this.cells.size(); ++i) {
                    final Cell cell;
                    if ((cell = (Cell) this.cells.elementAt(i)).row >= 52 || cell.row >= 60) {
                        shift = glyphWidth;
                    }
                    final char c = ReaderCanvas.glyphRows[cell.row][cell.col];
                    glyphWidth = ReaderCanvas.glyphWidths[cell.row][cell.col];
                    if (c >= 149 && c <= 162) {
                        shift = 0;
                    }
                    graphics.drawRegion(image, c * 20, 0, glyphWidth, 27, Sprite.TRANS_NONE, x - advance + shift, y, Graphics.TOP | Graphics.RIGHT);
                    if (cell.row >= 52 && cell.row < 60) {
                        shift = 0;
                    } else {
                        advance += glyphWidth;
                    }
                }
            }
        };
        this.toolIndex = 0;
        this.toolX = 0;
        this.layoutNeeded = true;
        try {
            // The strip is loaded by the name in reader.FONT_NAMES; a missing file is printed and
            // fontImage stays null until loadImages runs.
            this.fontImage = Image.createImage("/fonts/" + reader.FONT_NAMES[reader.fontIndex] + ".png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the font strip for reader.fontIndex (1 and 2 pick named fonts, any other value the
     * normal one), caches the canvas size, creates the drawing buffers, derives line metrics and
     * sets ready. Example: lineSpacing 1 on a 320-pixel canvas gives lineHeight 30 and
     * linesPerPage 10.
     */
    private void loadImages() throws IOException {
        switch (reader.fontIndex) {
            default: {
                this.fontImage = Image.createImage("/fonts/normal.png");
                break;
            }
            case 1: {
                this.fontImage = Image.createImage("/fonts/yaghoot.png");
                break;
            }
            case 2: {
                this.fontImage = Image.createImage("/fonts/yekan.png");
                break;
            }
        }
        this.lineHeight = 27 + reader.lineSpacing * 3;
        this.height = this.getHeight();
        this.width = this.getWidth();
        this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
        if (this.backBuffer == null) {
            this.backBuffer = Image.createImage(this.width, this.height);
        }
        // rotatedBuffer is created only once, while backBuffer is recreated on every call.
        if (this.rotatedBuffer == null) {
            this.rotatedBuffer = Image.createImage(this.height, this.width);
        }
        this.linesPerPage = this.height / this.lineHeight;
        this.lineTops = new int[this.linesPerPage + 1];
        this.ready = true;
    }

    /**
     * Parses the bytes as a hexadecimal short, so "0627" gives U+0627; text that is not hex, or a
     * value above 7FFF, throws NumberFormatException.
     */
    public static char parseHexChar(final byte[] array) {
        return (char) Short.parseShort(new String(array), 16);
    }

    /**
     * Sorts a code unit for word breaking: 1 for carriage return, line feed and the byte order
     * mark (no space cell), 2 for space, Arabic comma, Arabic semicolon and the Arabic-Indic
     * digits (a space cell is added), 3 for tatweel, and -1 for everything else, which is read as
     * part of a word.
     */
    public static int charClass(final char c) {
        if (c == '\n' || c == '\r' || c == '\ufeff') {
            return 1;
        }
        if (c == ' ' || c == '\u060c' || c == '\u061b') {
            return 2;
        }
        if (c >= '\u0660' && c <= '\u0669') {
            return 2;
        }
        if (c == '\u0640') {
            return 3;
        }
        return -1;
    }

    /**
     * Justifies lineBuffer by inserting tatweel cells (row 31, 4 pixels wide) right after the last
     * joining letter in initial or medial form, so that letter is stretched; returns how many were
     * requested. Example: canvas 176 wide, margins 11 and 11, line width 130 give (176 - 22 - 130)
     * / 4 = 6 tatweels, 24 pixels.
     */
    public final int insertPadding(final int left, final int right) {
        if (this.width == 0) {
            this.width = this.getWidth();
        }
        final int padding = (this.width - left - right - this.lineBuffer.computeWidth()) / 4;
        for (int i = this.lineBuffer.cells.size() - 1; i >= 0; --i) {
            final Cell cell;
            // Rows flagged 'a' do not join the next letter, yet a non-joining letter right after a
            // break still gets form 2, so the flag is tested as well as the column.
            if (((cell = (Cell) this.lineBuffer.cells.elementAt(i)).col == 2 || cell.col == 3) && glyphRows[cell.row][4] == ' ') {
                int at = i + 1;
                // Cells from row 42 up that follow the letter (digits, marks, punctuation, extra
                // letters) are passed over, so marks stay next to their letter.
                while (((Cell) this.lineBuffer.cells.elementAt(at)).row >= 42) {
                    ++at;
                }
                for (int j = 0; j < padding; ++j) {
                    this.lineBuffer.cells.insertElementAt(new Cell(31, 0), at);
                }
                // Searching from the end means only the last such letter in reading order, the
                // leftmost on screen, is stretched.
                break;
            }
        }
        return padding;
    }

    /**
     * Maps the four Persian letters outside U+0621 to U+064A to their rows 70 to 73, for example
     * 1662 (U+067E) to 70; every other code gives 0, which callers treat as no glyph, so that
     * character is dropped.
     */
    public static int mapGlyph(int c) {
        switch (c) {
            case 1662: {
                c = 70;
                break;
            }
            case 1670: {
                c = 71;
                break;
            }
            case 1688: {
                c = 72;
                break;
            }
            case 1711: {
                c = 73;
                break;
            }
            default: {
                c = 0;
                break;
            }
        }
        return c;
    }

    /**
     * Draws a 1-pixel line at x = width and a 3-pixel-wide thumb at the right edge. top scales the
     * cursor by height / 185028, and the thumb length scales the distance from the cursor to the
     * previously shown position the same way, never below 3 pixels. Example: height 320 and cursor
     * 92514 give top 320 * 92514 / 185028 = 160.
     */
    private void drawScrollbar(final Graphics graphics, final int shownPage) {
        // Nothing is drawn while the book size is 0.
        if (this.reader.bookSize == 0) {
            return;
        }
        int height = this.height * (shownPage - this.reader.cursor) / 185028;
        if (height < 3) {
            height = 3;
        }
        final int top = this.height * this.reader.cursor / 185028;
        graphics.setColor(5375488);
        graphics.drawLine(this.width, 0, this.width, this.height);
        graphics.setColor(16449330);
        graphics.fillRect(this.width - 3, top, 3, height);
    }

    /**
     * Shapes a token string into a single unwrapped line and returns it centred in a new width by
     * height image filled with the page colour. Returns null for an empty string, a length that is
     * not a multiple of 6, or any exception while shaping. It shares wordBuffer, lineBuffer and
     * state with layoutPage and clears the buffers before a normal return.
     */
    public final Image renderText(final String text, final int width, final int height) {
        if (text.length() != 0 && text.length() % 6 == 0) {
            int firstLetter = -1;
            final Image image = Image.createImage(width, height);
            final Graphics graphics;
            (graphics = image.getGraphics()).setColor(this.reader.PAGE_COLORS[this.reader.pageStyle - 1]);
            graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
            try {
                char c = '\0';
                int offset = 0;
                int wordBreak = 0;
                while (c != -1 && offset < text.length()) {
                    // Arguments are evaluated left to right, so from offset o this takes
                    // characters o+2 to o+5 and leaves offset at o+6, the start of the next token.
                    final String token = text.substring(offset += 2, offset += 4);
                    try {
                        // The parse result is discarded; for a bad token a value is printed here,
                        // then parseHexChar below throws and the whole call returns null.
                        Short.parseShort(token, 16);
                    } catch (NumberFormatException ex) {
                        System.out.println(wordBreak);
                    }
                    // Marks U+064B to U+0654 go straight into the word at rows from 52 up and
                    // leave the shaping state alone, so the letter before them still joins the
                    // letter after.
                    if ((c = parseHexChar(token.getBytes())) >= '\u064b' && c <= '\u0654') {
                        this.wordBuffer.add(c - '\u064b' + 52, 0);
                    } else {
                        wordBreak = 0;
                        final int charClass;
                        if ((charClass = charClass(c)) != -1) {
                            // At a break, a word whose last letter was initial becomes isolated
                            // and one that was medial becomes final.
                            if (this.state == 2) {
                                this.state = 0;
                            } else if (this.state == 3) {
                                this.state = 1;
                            }
                            // Class 3 sets the state to 3, so the last-letter fix-up below runs
                            // even when the word ended with a non-joining letter.
                            if (charClass == 3) {
                                this.state = 3;
                            }
                            // Walks back from the word's end to the last cell that is not a mark
                            // and has form 2 or 3, turns it into form 0 or 1 by subtracting 2, and
                            // corrects width by the difference. Example: row 7 in form 3 (width 2)
                            // becomes form 1 (width 5), so width grows by 3.
                            if (this.wordBuffer.count() > 0 && this.state != 4) {
                                for (int i = 1; i <= this.wordBuffer.count(); ++i) {
                                    final Cell cell;
                                    if (((cell = (Cell) this.wordBuffer.cells.elementAt(this.wordBuffer.count() - i)).row < 52 || cell.row >= 60) && cell.col >= 2) {
                                        this.wordBuffer.width -= ReaderCanvas.glyphWidths[cell.row][cell.col];
                                        cell.col -= 2;
                                        this.wordBuffer.width += ReaderCanvas.glyphWidths[cell.row][cell.col];
                                        this.wordBuffer.cells.setElementAt(cell, this.wordBuffer.count() - i);
                                        break;
                                    }
                                }
                            }
                            // Every break resets the state so the next letter starts in initial
                            // form.
                            this.state = 4;
                            // Classes 2 and 3 leave a space cell (row 30, 3 pixels); class 1 adds
                            // nothing.
                            if (charClass > 1) {
                                this.wordBuffer.add(30, 0);
                            }
                            // No wrapping here, so each finished word joins the line at once.
                            this.lineBuffer.addAll(this.wordBuffer);
                            this.wordBuffer.clear();
                            this.lineChars.append(this.pendingChars);
                            this.pendingChars.clear();
                        } else if (charClass == -1) {
                            if (this.state == 4) {
                                this.state = 2;
                            } else if (this.state == 2) {
                                this.state = 3;
                            }
                            // Letters U+0621 to U+064A use row c - 0x621 and the current state as
                            // their column; a non-joining letter sets state 4 so the next letter
                            // starts in initial form.
                            if (c <= '\u064a' && c >= '\u0621') {
                                this.wordBuffer.add(c - '\u0621', this.state);
                                if (firstLetter == -1) {
                                    firstLetter = this.wordBuffer.count() + this.lineBuffer.count();
                                }
                                if (ReaderCanvas.glyphRows[c - '\u0621'][4] == 'a') {
                                    this.state = 4;
                                }
                            } else {
                                // Punctuation and ASCII digits have one form and are added in
                                // column 0.
                                switch (c) {
                                    case 63:
                                    case 1567:
                                        this.wordBuffer.add(64, 0);
                                        break;
                                    case 34: {
                                        this.wordBuffer.add(62, 0);
                                        break;
                                    }
                                    case 39: {
                                        this.wordBuffer.add(63, 0);
                                        break;
                                    }
                                    case 46: {
                                        this.wordBuffer.add(60, 0);
                                        break;
                                    }
                                    case 44: {
                                        this.wordBuffer.add(61, 0);
                                        break;
                                    }
                                    case 40: {
                                        this.wordBuffer.add(29, 0);
                                        break;
                                    }
                                    case 41: {
                                        this.wordBuffer.add(28, 0);
                                        break;
                                    }
                                    case 33: {
                                        this.wordBuffer.add(65, 0);
                                        break;
                                    }
                                    case 60: {
                                        this.wordBuffer.add(66, 0);
                                        break;
                                    }
                                    case 62: {
                                        this.wordBuffer.add(67, 0);
                                        break;
                                    }
                                    case 171: {
                                        this.wordBuffer.add(68, 0);
                                        break;
                                    }
                                    case 187: {
                                        this.wordBuffer.add(69, 0);
                                        break;
                                    }
                                    default: {
                                        if (c >= '0' && c <= '9') {
                                            this.wordBuffer.add(c - '0' + 42, 0);
                                            break;
                                        }
                                        // A Persian letter from mapGlyph takes the current state
                                        // as its column, though every column of its row holds the
                                        // same glyph; an unmapped character adds nothing.
                                        final int glyph;
                                        if ((glyph = mapGlyph(c)) != 0) {
                                            this.wordBuffer.add(glyph, this.state);
                                            if (ReaderCanvas.glyphRows[glyph][4] == 'a') {
                                                this.state = 4;
                                                break;
                                            }
                                            break;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Text may end without a break, so any word still pending is moved to the line
                // here.
                if (this.wordBuffer.count() > 0) {
                    this.lineBuffer.addAll(this.wordBuffer);
                    this.wordBuffer.clear();
                }
                // Centres the line: its right edge goes at width - (image width - line width) / 2,
                // so a 30-pixel line in a 50-pixel image sits at 40 and spans 10 to 40; y = -5
                // lifts the 27-pixel cells inside the shorter image.
                this.lineBuffer.draw(graphics, this.fontImage, width - (image.getWidth() - this.lineBuffer.width) / 2, -5);
                this.lineBuffer.count();
                this.lineChars.size();
                // Emptying the shared buffers keeps this title out of the next page layout.
                this.pendingChars.clear();
                this.lineChars.clear();
                this.lineBuffer.clear();
                this.wordBuffer.clear();
                return image;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Lays out one page from buffer position start into backBuffer, or rotatedBuffer for
     * orientation 1, filling up to the computed line count with whole words between 11-pixel
     * margins and justifying each line that a wide word ends. Sets reader.pageLength to the buffer
     * characters used, which pushHistory adds to the cursor. Returns -1 if the buffer cannot be
     * filled or the text ends on this page, the end offset when the page fills, and start after an
     * exception.
     */
    private int layoutPage(final int start) {
        int firstLetter = -1;
        int width = this.width;
        int height = this.height;
        Graphics graphics;
        // For orientation 1 the page is laid out in portrait terms on the rotated buffer and
        // turned when copied.
        if (this.reader.orientation == 1) {
            width = this.height;
            height = this.width;
            graphics = this.rotatedBuffer.getGraphics();
        } else {
            graphics = this.backBuffer.getGraphics();
        }
        try {
            graphics.setColor(this.reader.PAGE_COLORS[this.reader.pageStyle - 1]);
            graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
            graphics.setColor(0, 0, 0);
            // -1 marks the end of the text
            int c = 0;
            // -1 here means no text could be read at start.
            if (!this.reader.fillArabicBuffer(start)) {
                return -1;
            }
            int offset = 0;
            final String text = new String(this.reader.arabicBuffer);
            // Lines fit in the height left after 33 and 30 pixels are set aside. Example: height
            // 300 and lineHeight 30 leave 237, which is 7 lines with 27 over; 27 beats 22.5, so 8
            // lines.
            int lines = (height - 33 - 30) / this.lineHeight;
            // a partial line of at least three quarters of the line height still counts
            if ((height - 33 - 30) % this.lineHeight > 0.75 * this.lineHeight) {
                ++lines;
            }
            this.linesPerPage = lines;
            int i = 0;
            int wordBreak = 0;
            // Outer loop: one pass per line. Inner loop: reads tokens until the line is full, a
            // carriage return ends it, or the text ends with c = -1.
            while (i < lines) {
                while (c != -1) {
                    // Skips the token's first two characters and reads its four hex digits,
                    // leaving offset at the next token.
                    offset += 2;
                    final String token = text.substring(offset, offset += 4);
                    short code = 0;
                    // A token that does not parse leaves code at 0 and is handled exactly like the
                    // end of the text.
                    try {
                        code = Short.parseShort(token, 16);
                    } catch (NumberFormatException ex) {
                        System.out.println(wordBreak);
                    }
                    if (code != 0) {
                        if ((c = parseHexChar(token.getBytes())) >= '\u064b' && c <= '\u0654') {
                            this.wordBuffer.add(c - '\u064b' + 52, 0);
                        } else {
                            wordBreak = 0;
                            final int charClass;
                            if ((charClass = charClass((char) c)) != -1) {
                                if (this.state == 2) {
                                    this.state = 0;
                                } else if (this.state == 3) {
                                    this.state = 1;
                                }
                                if (charClass == 3) {
                                    this.state = 3;
                                }
                                // Same last-letter fix-up as in renderText.
                                if (this.wordBuffer.count() > 0 && this.state != 4) {
                                    for (int j = 1; j <= this.wordBuffer.count(); ++j) {
                                        final Cell cell;
                                        if (((cell = (Cell) this.wordBuffer.cells.elementAt(this.wordBuffer.count() - j)).row < 52 || cell.row >= 60) && cell.col >= 2) {
                                            this.wordBuffer.width -= ReaderCanvas.glyphWidths[cell.row][cell.col];
                                            cell.col -= 2;
                                            this.wordBuffer.width += ReaderCanvas.glyphWidths[cell.row][cell.col];
                                            this.wordBuffer.cells.setElementAt(cell, this.wordBuffer.count() - j);
                                            break;
                                        }
                                    }
                                }
                                this.state = 4;
                                if (charClass > 1) {
                                    this.wordBuffer.add(30, 0);
                                }
                                // A word joins the line only if line plus word fits within width -
                                // 22, the space between the two 11-pixel margins.
                                if (this.wordBuffer.width + this.lineBuffer.width <= width - 11 - 11) {
                                    this.lineBuffer.addAll(this.wordBuffer);
                                    this.wordBuffer.clear();
                                    this.lineChars.append(this.pendingChars);
                                    this.pendingChars.clear();
                                }
                                // The word did not fit: justify the finished line, count it, and
                                // step offset back 6 characters per cell of the word so the word
                                // is read again to start the next line.
                                if (this.wordBuffer.width + this.lineBuffer.width > width - 11 - 11) {
                                    this.insertPadding(11, 11);
                                    ++i;
                                    offset -= this.wordBuffer.count() * 6;
                                    this.wordBuffer.clear();
                                    this.pendingChars.clear();
                                    break;
                                }
                                // A line feed does not end the line.
                                if (c == '\n') {
                                    this.wordBuffer.clear();
                                    this.pendingChars.clear();
                                }
                                // A carriage return ends the line early and leaves it unjustified.
                                if (c == '\r') {
                                    ++i;
                                    this.lineBuffer.addAll(this.wordBuffer);
                                    this.lineChars.append(this.pendingChars);
                                    this.wordBuffer.clear();
                                    this.pendingChars.clear();
                                    break;
                                }
                                if (charClass == 0) {
                                    wordBreak = 1;
                                }
                            }
                            // Break characters stop here and the next token is read, so they never
                            // reach the letter mapping below.
                            if (charClass != -1) {
                                if (wordBreak == 0) {
                                    continue;
                                }
                            }
                            // Advances the form: the first letter after a break is initial (2),
                            // later ones medial (3).
                            if (this.state == 4) {
                                this.state = 2;
                            } else if (this.state == 2) {
                                this.state = 3;
                            }
                            if (c <= '\u064a' && c >= '\u0621') {
                                this.wordBuffer.add(c - '\u0621', this.state);
                                if (firstLetter == -1) {
                                    firstLetter = this.wordBuffer.count() + this.lineBuffer.count();
                                }
                                if (ReaderCanvas.glyphRows[c - '\u0621'][4] == 'a') {
                                    this.state = 4;
                                }
                            } else {
                                // Punctuation and ASCII digits map to their single-form rows in
                                // column 0.
                                switch (c) {
                                    case 63:
                                    case 1567:
                                        this.wordBuffer.add(64, 0);
                                        break;
                                    case 34: {
                                        this.wordBuffer.add(62, 0);
                                        break;
                                    }
                                    case 39: {
                                        this.wordBuffer.add(63, 0);
                                        break;
                                    }
                                    case 46: {
                                        this.wordBuffer.add(60, 0);
                                        break;
                                    }
                                    case 44: {
                                        this.wordBuffer.add(61, 0);
                                        break;
                                    }
                                    case 40: {
                                        this.wordBuffer.add(29, 0);
                                        break;
                                    }
                                    case 41: {
                                        this.wordBuffer.add(28, 0);
                                        break;
                                    }
                                    case 33: {
                                        this.wordBuffer.add(65, 0);
                                        break;
                                    }
                                    case 60: {
                                        this.wordBuffer.add(66, 0);
                                        break;
                                    }
                                    case 62: {
                                        this.wordBuffer.add(67, 0);
                                        break;
                                    }
                                    case 171: {
                                        this.wordBuffer.add(69, 0);
                                        break;
                                    }
                                    case 187: {
                                        this.wordBuffer.add(68, 0);
                                        break;
                                    }
                                    default: {
                                        if (c >= '0' && c <= '9') {
                                            this.wordBuffer.add(c - '0' + 42, 0);
                                            break;
                                        }
                                        final int glyph;
                                        // A Persian letter from mapGlyph takes the current state
                                        // as its column; an unmapped character is dropped.
                                        if ((glyph = mapGlyph(c)) != 0) {
                                            this.wordBuffer.add(glyph, this.state);
                                            if (ReaderCanvas.glyphRows[glyph][4] == 'a') {
                                                this.state = 4;
                                            }
                                            break;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (this.wordBuffer.count() == 0) {
                        // Code 0 with no pending word ends the text; c = -1 stops the inner loop
                        // and then the outer one.
                        c = -1;
                    } else {
                        // The text ends mid-word: the state moves to its final or isolated value,
                        // and the word is placed on this line if it fits; otherwise this line is
                        // justified and offset rewound to the word's first token.
                        if (this.state == 2) {
                            this.state = 0;
                        } else if (this.state == 3) {
                            this.state = 1;
                        }
                        if (this.lineBuffer.width + this.wordBuffer.width <= width - 11 - 11) {
                            this.lineBuffer.addAll(this.wordBuffer);
                            this.wordBuffer.clear();
                            this.lineChars.append(this.pendingChars);
                            this.pendingChars.clear();
                            ++i;
                            c = -1;
                        } else if (this.lineBuffer.width + this.wordBuffer.width > width - 11 - 11) {
                            this.insertPadding(11, 11);
                            ++i;
                            offset -= this.wordBuffer.count() * 6;
                            this.wordBuffer.clear();
                            this.pendingChars.clear();
                            c = -1;
                        } else if ((i + 1) * this.lineHeight > height - 33 - 30) {
                            this.pendingChars.clear();
                            this.wordBuffer.clear();
                            c = -1;
                        } else {
                            this.lineChars.append(this.pendingChars);
                            this.pendingChars.clear();
                            ++i;
                            c = -1;
                        }
                    }
                }
                // Draws the finished line with its right edge 11 pixels in from the page edge and
                // its top at i * lineHeight; i already counts this line, so the first line's top
                // is at lineHeight.
                if (showText) {
                    this.lineBuffer.draw(graphics, this.fontImage, width - 11, i * this.lineHeight);
                }
                // The rotated page is copied into backBuffer, turned 90 degrees, after every line.
                if (this.reader.orientation == 1) {
                    final Graphics back = this.backBuffer.getGraphics();
                    back.drawRegion(this.rotatedBuffer, 0, 0, this.rotatedBuffer.getWidth(), this.rotatedBuffer.getHeight(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                this.lineBuffer.count();
                this.lineChars.size();
                // Buffers are emptied after each line so the next line starts with no cells.
                this.pendingChars.clear();
                this.lineChars.clear();
                this.lineBuffer.clear();
                this.wordBuffer.clear();
                if (i == 0) {
                    this.reader.pageLength = offset - start;
                }
                // More text remains, so layout goes on to the next line while lines are left;
                // otherwise it stops.
                if (c != -1) {
                    continue;
                }
                break;
            }
            // offset is where reading stopped inside the buffer, so it counts the characters this
            // page used.
            this.reader.pageLength = offset;
            if (c == -1) {
                return -1;
            }
            return offset;
        } catch (Exception ex) {
            // Any exception is printed and start is returned.
            ex.printStackTrace();
            return start;
        }
    }

    /**
     * Draws in layers: the laid-out text from backBuffer, the frame and tool image, the tool
     * title, then the scrollbar. On the first call it loads images and sets showText, and
     * handleKey(KEY_NUM1) marks the layout as needed and asks for a repaint; the layout itself
     * happens below in this same call.
     */
    public final synchronized void paint(final Graphics graphics) {
        if (!this.ready) {
            try {
                this.loadImages();
            } catch (IOException ex) {
                ex.getMessage();
            }
            showText = true;
            // handleKey is synchronized on this canvas too; the lock is reentrant, so calling it
            // while paint holds it works.
            this.handleKey(KEY_NUM1);
        }
        // Position shown by the previous paint, read before it is overwritten below; the scrollbar
        // measures from it to the cursor.
        final int shownPage = this.reader.shownPage;
        this.itemIndex = 0;
        this.currentWord = null;
        // Skipped after a tool change, which clears layoutNeeded, so backBuffer still holds the
        // page.
        if (this.layoutNeeded) {
            this.layoutPage(this.reader.cursor);
        }
        graphics.drawImage(this.backBuffer, 0, 0, 0);
        this.drawBackground(graphics);
        final Image title;
        // The title is drawn only when renderText returns an image; in orientation 1 it is turned
        // 90 degrees and placed near the right edge, centred vertically.
        if ((title = this.renderText(this.toolTitles[this.toolIndex], 50, 17)) != null) {
            if (this.reader.orientation == 1) {
                graphics.drawRegion(title, 0, 0, title.getWidth(), title.getHeight(), Sprite.TRANS_ROT90, this.width - title.getHeight() - 8, (this.height - 50) / 2, 0);
            } else {
                graphics.drawImage(title, (this.width - 50) / 2, 8, 0);
            }
        }
        // Records this page's start so the next paint can measure against it.
        this.reader.shownPage = this.reader.cursor;
        this.lineTops[this.itemIndex] = shownPage;
        this.drawScrollbar(graphics, shownPage);
    }

    /**
     * Moves reader.cursor back one page. With history it pops the length last pushed by
     * pushHistory and subtracts it, clamping at 0. Without history, from any position past 0, it
     * estimates a page length, jumps back that far and then forward to the next word break.
     */
    private void previousPage() {
        if (!this.reader.history.isEmpty()) {
            // History entries are page lengths stored as strings.
            final int length = Integer.parseInt(this.reader.history.pop().toString());
            --this.reader.currentPage;
            if (this.reader.cursor - length < 0) {
                this.reader.cursor = 0;
                return;
            }
            this.reader.cursor -= length;
        } else if (this.reader.history.isEmpty() && this.reader.cursor > 0) {
            int estimate;
            // Estimate: characters per line times lines times 6 per token. Example: width 176 and
            // 8 lines give 176 / 8 * 8 * 6 = 1056 for Persian; otherwise the factor 1.4 gives
            // 1478.4, truncated to 1478.
            if (!this.reader.persian) {
                estimate = (int) (this.width * 1.4 / 8.0 * this.linesPerPage * 6.0);
            } else {
                estimate = this.width / 8 * this.linesPerPage * 6;
            }
            // Rounding down to a multiple of 6 keeps the jump on a token boundary; 1478 becomes
            // 1476.
            final int aligned = estimate - estimate % 6;
            if (this.reader.cursor - aligned >= 0) {
                int skipped = 0;
                this.reader.fillArabicBuffer(this.reader.cursor - aligned);
                final String text = new String(this.reader.arabicBuffer);
                String token = text.substring(2, 6);
                // move forward to the next word break
                while (charClass(parseHexChar(token.getBytes())) == -1) {
                    token = text.substring(skipped + 2, skipped + 6);
                    skipped += 6;
                }
                // The loop first rereads token 0 with skipped at 0; when the first break is token
                // k of at least 1, skipped ends at 6 * (k + 1), just past that break, and when
                // token 0 is already a break the cursor lands on it.
                this.reader.cursor = this.reader.cursor - aligned + skipped;
                return;
            }
            // Too close to the start for a full estimated page, so go to the beginning.
            this.reader.cursor = 0;
        }
    }

    /**
     * Moves forward one page by reader.pageLength from the last layout and pushes the same length,
     * so previousPage returns exactly to this position.
     */
    private void pushHistory() {
        // Stays on the last page when no text follows it.
        if (!this.reader.endOfText && this.reader.fillArabicBuffer(this.reader.cursor + this.reader.pageLength)) {
            this.reader.cursor += this.reader.pageLength;
            this.reader.history.push(String.valueOf(this.reader.pageLength));
        }
    }

    /**
     * Cycles toolIndex through 0 to 4 by step, wrapping both ways, and places the tool image. It
     * clears layoutNeeded after handleKey has set it, so the next paint redraws the frame over the
     * existing page without a new layout.
     */
    private void moveTool(final int step) {
        this.layoutNeeded = false;
        this.toolIndex = (this.toolIndex + step) % 5;
        this.toolX = 0;
        // Java's % keeps the sign, so 0 - 1 gives -1, which wraps to 4 here.
        if (this.toolIndex < 0) {
            this.toolIndex = 4;
        }
        // Tool 4's image sits 32 pixels from the far edge of the page as laid out; in orientation
        // 1 that edge is at the canvas height.
        if (this.toolIndex == 4) {
            if (this.reader.orientation == 1) {
                this.toolX = this.height - 32;
            } else {
                this.toolX = this.width - 32;
            }
        }
    }

    /**
     * Draws the theme frame from /themes/<pageStyle>/ over the page: stretched top, side and
     * bottom strips, corners, pieces beside the title, bottom end images and the selected tool's
     * image. Names ending in -1 or -2 follow the language, 1 when reader.persian is set and 2
     * otherwise. One catch covers every load, so a missing image stops the rest of the frame.
     */
    private void drawBackground(final Graphics graphics) {
        int language = 2;
        if (this.reader.persian) {
            language = 1;
        }
        Image rotated = null;
        int width = this.width;
        int height = this.height;
        Graphics target = graphics;
        // For orientation 1 the frame is drawn in portrait coordinates: backBuffer is turned 270
        // degrees into a temporary image, the frame goes on top, and the result is turned 90
        // degrees back onto the screen.
        if (this.reader.orientation == 1) {
            width = this.height;
            height = this.width;
            rotated = Image.createImage(width, height);
            target = rotated.getGraphics();
            target.drawRegion(this.backBuffer, 0, 0, this.backBuffer.getWidth(), this.backBuffer.getHeight(), Sprite.TRANS_ROT270, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        try {
            final String path = "/themes/" + this.reader.pageStyle + "/";
            final Image upMid = Image.createImage(path + "Page-Up-Mid.jpg");
            target.drawImage(ImageScaler.scale(upMid, width, upMid.getHeight()), 0, 0, 0);
            final Image up = Image.createImage(path + "Page-Up.jpg");
            // The two top pieces are each (width - 126) / 2 wide and placed 34 pixels in from each
            // side; on a 176-pixel page that is 25 pixels each.
            final Image upScaled = ImageScaler.scale(up, (width - 126) / 2, up.getHeight());
            target.drawImage(upScaled, 34, 0, 0);
            target.drawImage(upScaled, width - upScaled.getWidth() - 34, 0, 0);
            final Image left = Image.createImage(path + "Page-Left.jpg");
            target.drawImage(ImageScaler.scale(left, left.getWidth(), height), 0, 0, 0);
            final Image right = Image.createImage(path + "Page-Right.jpg");
            final Image rightScaled = ImageScaler.scale(right, right.getWidth(), height);
            target.drawImage(rightScaled, width - rightScaled.getWidth(), 0, 0);
            final Image down = Image.createImage(path + "Page-Down.jpg");
            final Image downScaled = ImageScaler.scale(down, width, down.getHeight());
            target.drawImage(downScaled, 0, height - downScaled.getHeight(), 0);
            target.drawImage(Image.createImage(path + "Left-Corner.jpg"), 0, 0, 0);
            final Image rightCorner;
            target.drawImage(rightCorner = Image.createImage(path + "Right-Corner.jpg"), width - rightCorner.getWidth(), 0, 0);
            target.drawImage(Image.createImage(path + "Titleside-Left.jpg"), width / 2 - 30, 0, 0);
            target.drawImage(Image.createImage(path + "Titleside-Right.jpg"), width / 2 + 25, 0, 0);
            final Image leftEnd;
            target.drawImage(leftEnd = Image.createImage(path + "0-" + language + ".jpg"), 0, height - leftEnd.getHeight(), 0);
            final Image rightEnd;
            target.drawImage(rightEnd = Image.createImage(path + "04-1.jpg"), width - rightEnd.getWidth(), height - rightEnd.getHeight(), 0);
            final Image tool;
            // The tool image is chosen by toolIndex and language and placed at toolX on the bottom
            // edge.
            target.drawImage(tool = Image.createImage(path + this.toolIndex + "-" + language + ".jpg"), this.toolX, height - tool.getHeight(), 0);
        } catch (IOException ex) {
            ex.getMessage();
        }
        // The rotated image is drawn even after a failed load, with whatever had been drawn on it
        // before.
        if (this.reader.orientation == 1) {
            graphics.drawRegion(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Runs the selected tool: 0 does nothing, 1 constructs a SearchForm with this canvas, 2 makes
     * a NoSoundCanvas current, 3 switches reader.persian and reopens the reader's text streams,
     * and 4 makes a MenuCanvas current. handleKey repaints and saves the header afterwards in
     * every case.
     */
    private void useTool() {
        switch (this.toolIndex) {
            case 0: {
                return;
            }
            case 1: {
                new SearchForm(this, this);
                return;
            }
            case 2: {
                this.layoutNeeded = true;
                Display.getDisplay(this.reader).setCurrent(new NoSoundCanvas(this, this));
                return;
            }
            case 3: {
                this.reader.persian = !this.reader.persian;
                this.reader.openTextStreams(this.reader.persian);
                this.repaint();
                return;
            }
            case 4: {
                Display.getDisplay(this.reader).setCurrent(new MenuCanvas(this, this));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Moves the cursor to a position; Integer.MAX_VALUE means the end of the book, reached by
     * setting the cursor to bookSize and stepping back one page with previousPage.
     */
    public final void setPosition(final int cursor) {
        if (cursor == Integer.MAX_VALUE) {
            this.reader.cursor = this.reader.bookSize;
            this.previousPage();
            return;
        }
        this.reader.cursor = cursor;
    }

    /**
     * Starts repeating the key on the timer thread, first 1000 ms after the press and then every
     * 100 ms; the press itself does nothing else. Holding a key for 1.25 s acts at 1.0, 1.1 and
     * 1.2 s and once more on release, while a short press acts once, on release.
     */
    public final void keyPressed(final int keyCode) {
        try {
            if (this.repeatTask != null) {
                this.repeatTask.cancel();
            }
            this.repeatTask = new KeyRepeatTask(keyCode);
            this.timer.schedule(this.repeatTask, 1000L, 100L);
        } catch (NullPointerException ex) {
        }
    }

    /**
     * Stops any repeat and handles the key once.
     */
    public final void keyReleased(final int keyCode) {
        if (this.repeatTask != null) {
            this.repeatTask.cancel();
            this.repeatTask = null;
        }
        this.handleKey(keyCode);
    }

    /**
     * Maps a key to an action, then repaints and saves the reader header; keys with no action
     * return before that. It is synchronized, like paint, because repeats arrive on the timer
     * thread. Keys 1 to 9 only repaint, which the first paint relies on.
     */
    private synchronized void handleKey(final int keyCode) {
        // Set first so any action lays the page out again; moveTool clears it afterwards.
        this.layoutNeeded = true;
        // In orientation 0, up and down turn pages and left and right pick tools.
        if (this.reader.orientation == 0) {
            switch (keyCode) {
                case KEY_POUND: {
                    return;
                }
                case KEY_NUM0: {
                    new BookmarkList(this, this);
                    return;
                }
                case KEY_STAR: {
                    if (this.searchPosition >= 0) {
                        // The search resumes just past the current match; with no further match
                        // text24 is shown and the cursor stays where it was.
                        this.searchPosition = this.reader.findText(this.searchPosition + this.searchText.length(), this.searchText);
                        if (this.searchPosition >= 0) {
                            this.reader.cursor = this.searchPosition;
                            break;
                        }
                        this.reader.showError(TextResources.text24, this);
                        return;
                    } else {
                        return;
                    }
                }
                case KEY_NUM1:
                case KEY_NUM2:
                case KEY_NUM3:
                case KEY_NUM4:
                case KEY_NUM5:
                case KEY_NUM6:
                case KEY_NUM7:
                case KEY_NUM8:
                case KEY_NUM9:
                    break;
                default: {
                    switch (this.getGameAction(keyCode)) {
                        case UP: {
                            this.previousPage();
                            break;
                        }
                        case LEFT: {
                            this.moveTool(-1);
                            break;
                        }
                        case RIGHT: {
                            this.moveTool(1);
                            break;
                        }
                        case DOWN: {
                            this.pushHistory();
                            break;
                        }
                        case FIRE: {
                            this.useTool();
                            break;
                        }
                        default:
                            return;
                    }
                    break;
                }
            }
        } else {
            // Any other orientation turns the directions by 90 degrees: right goes back a page,
            // left goes forward, and up and down change the tool.
            switch (keyCode) {
                case KEY_POUND:
                    return;
                case KEY_NUM0:
                    new BookmarkList(this, this);
                    return;
                case KEY_STAR:
                    if (this.searchPosition >= 0) {
                        this.searchPosition = this.reader.findText(this.searchPosition + this.searchText.length(), this.searchText);
                        if (this.searchPosition >= 0) {
                            this.reader.cursor = this.searchPosition;
                            break;
                        }
                        this.reader.showError(TextResources.text24, this);
                        return;
                    } else {
                        return;
                    }
                case KEY_NUM1:
                case KEY_NUM2:
                case KEY_NUM3:
                case KEY_NUM4:
                case KEY_NUM5:
                case KEY_NUM6:
                case KEY_NUM7:
                case KEY_NUM8:
                case KEY_NUM9:
                    break;
                default: {
                    switch (this.getGameAction(keyCode)) {
                        case UP: {
                            this.moveTool(-1);
                            break;
                        }
                        case DOWN: {
                            this.moveTool(1);
                            break;
                        }
                        case RIGHT: {
                            this.previousPage();
                            break;
                        }
                        case LEFT: {
                            this.pushHistory();
                            break;
                        }
                        case FIRE: {
                            this.useTool();
                            break;
                        }
                        default:
                            return;
                    }
                    break;
                }
            }
        }
        // Reached only after an action, so the header is saved after every key that does
        // something.
        this.repaint();
        this.reader.saveHeader();
    }

    /**
     * Forwards a repeated key to the given canvas's handleKey.
     */
    public static void handleKeyRepeat(final ReaderCanvas readerCanvas, final int keyCode) {
        readerCanvas.handleKey(keyCode);
    }

    // repeats a held key until it is released
    public final class KeyRepeatTask extends TimerTask {
        public int key;

        public KeyRepeatTask(final int key) {
            this.key = key;
        }

        /**
         * Runs on the timer thread; handleKey's lock keeps it from overlapping paint or another
         * key.
         */
        public final void run() {
            handleKeyRepeat(ReaderCanvas.this, this.key);
        }
    }
}
