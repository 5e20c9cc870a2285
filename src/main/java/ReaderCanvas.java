import java.io.IOException;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Reader page that draws hex-encoded Persian text with bitmap font images
public final class ReaderCanvas extends Canvas {
    public BookReader reader;
    public int width;
    public int height;
    public int lineHeight;
    public int linesPerPage;
    public int itemIndex;
    public int[] lineTops;
    public ValueSource pageState;
    public String searchText;
    public int searchPosition;
    public String currentWord;
    public boolean ready;
    public Timer timer;
    public KeyRepeatTask repeatTask;
    public static boolean showScrollbar;
    public Image fontImage;
    public int[] matches;
    // letter shaping state; 4 after a word break
    public int state;
    public TextBuffer pendingChars;
    public TextBuffer lineChars;
    public SpanBuffer wordBuffer;
    public SpanBuffer lineBuffer;
    public char[][] letterFlags = glyphRows;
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
    public Image backBuffer;
    public Image rotatedBuffer;
    public int themeIndex;
    public int scrollPosition;
    public boolean repaintNeeded;
    public final String[] labelTexts;

    static {
        showScrollbar = false;
    }

    public ReaderCanvas(BookReader reader) {
        this.state = 4;
        final char[][] presentationForms = new char[][]{{0xFB56, 0xFB57, 0xFB58, 0xFB59}, {0xFB7A, 0xFB7B, 0xFB7C, 0xFB7D}, {0xFB8A, 0xFB8B, 0xFB8C, 0xFB8D}, {0xFB92, 0xFB93, 0xFB94, 0xFB95}};
        this.labelTexts = new String[]{"", "", "", "", ""};
        this.setFullScreenMode(true);
        this.reader = reader;
        this.searchPosition = -1;
        this.ready = false;
        this.timer = new Timer();
        this.pageState = new ValueSource() {
            public final int getValue() {
                return 8;
            }
        };
        Font.getFont(0, 1, 16);
        reader.history = new Stack();
        reader.currentPage = 0;
        reader.pageLength = 0;
        this.matches = new int[50];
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
        this.wordBuffer = new SpanBuffer() {
            {
                this.width = 0;
                this.cells = new Vector();
            }

            public final void add(final int n, final int n2) {
                this.cells.addElement(new Cell(n, n2));
                final int n3 = ReaderCanvas.glyphWidths[n][n2];
                byte b = 1;
                Label_0073:
                {
                    if (n > 52) {
                        if (n < 60) {
                            b = 0;
                            break Label_0073;
                        }
                    }
                    b = 1;
                }
                if (b != 0) {
                    this.width += n3;
                }
            }

            public final void addAll(final SpanBuffer spanBuffer) {
                for (int i = 0; i < spanBuffer.count(); ++i) {
                    final Cell cell = (Cell) spanBuffer.cells.elementAt(i);
                    final int n = ReaderCanvas.glyphWidths[cell.row][cell.col];
                    this.cells.addElement(cell);
                    byte b = 1;
                    Label_0094:
                    {
                        if (cell.row > 52) {
                            if (cell.row < 60) {
                                b = 0;
                                break Label_0094;
                            }
                        }
                        b = 1;
                    }
                    if (b != 0) {
                        this.width += n;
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

            public final void draw(final Graphics graphics, final Image image, final int n, final int n2) {
                int n3 = 0;
                int n4 = 0;
                int n5 = 0;
                for (int i = 0; i < this.cells.size(); ++i) {
                    final Cell cell;
                    if ((cell = (Cell) this.cells.elementAt(i)).row >= 52 || cell.row >= 60) {
                        n5 = n4;
                    }
                    final char c = ReaderCanvas.glyphRows[cell.row][cell.col];
                    n4 = ReaderCanvas.glyphWidths[cell.row][cell.col];
                    if (c >= '\u0095' && c <= '\u00a2') {
                        n5 = 0;
                    }
                    graphics.drawRegion(image, c * '\u0014', 0, n4, 27, 0, n - n3 + n5, n2, 24);
                    if (cell.row >= 52 && cell.row < 60) {
                        n5 = 0;
                    } else {
                        n3 += n4;
                    }
                }
            }
        };
        this.lineBuffer = new SpanBuffer() {
            {
                this.width = 0;
                this.cells = new Vector();
            }

            public final void add(final int n, final int n2) {
                this.cells.addElement(new Cell(n, n2));
                final int n3 = ReaderCanvas.glyphWidths[n][n2];
                byte b = 1;
                Label_0073:
                {
                    if (n > 52) {
                        if (n < 60) {
                            b = 0;
                            break Label_0073;
                        }
                    }
                    b = 1;
                }
                if (b != 0) {
                    this.width += n3;
                }
            }

            public final void addAll(final SpanBuffer spanBuffer) {
                for (int i = 0; i < spanBuffer.count(); ++i) {
                    final Cell cell = (Cell) spanBuffer.cells.elementAt(i);
                    final int n = ReaderCanvas.glyphWidths[cell.row][cell.col];
                    this.cells.addElement(cell);
                    byte b = 1;
                    Label_0094:
                    {
                        if (cell.row > 52) {
                            if (cell.row < 60) {
                                b = 0;
                                break Label_0094;
                            }
                        }
                        b = 1;
                    }
                    if (b != 0) {
                        this.width += n;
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

            public final void draw(final Graphics graphics, final Image image, final int n, final int n2) {
                int n3 = 0;
                int n4 = 0;
                int n5 = 0;
                for (int i = 0; i < this.cells.size(); ++i) {
                    final Cell cell;
                    if ((cell = (Cell) this.cells.elementAt(i)).row >= 52 || cell.row >= 60) {
                        n5 = n4;
                    }
                    final char c = ReaderCanvas.glyphRows[cell.row][cell.col];
                    n4 = ReaderCanvas.glyphWidths[cell.row][cell.col];
                    if (c >= '\u0095' && c <= '\u00a2') {
                        n5 = 0;
                    }
                    graphics.drawRegion(image, c * '\u0014', 0, n4, 27, 0, n - n3 + n5, n2, 24);
                    if (cell.row >= 52 && cell.row < 60) {
                        n5 = 0;
                    } else {
                        n3 += n4;
                    }
                }
            }
        };
        this.themeIndex = 0;
        this.scrollPosition = 0;
        this.repaintNeeded = true;
        try {
            this.fontImage = Image.createImage("/fonts/" + reader.FONT_NAMES[reader.fontIndex] + ".png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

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
        if (this.rotatedBuffer == null) {
            this.rotatedBuffer = Image.createImage(this.height, this.width);
        }
        this.linesPerPage = this.height / this.lineHeight;
        this.lineTops = new int[this.linesPerPage + 1];
        this.ready = true;
    }

    public static char parseHexChar(final byte[] array) {
        return (char) Short.parseShort(new String(array), 16);
    }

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

    public final int insertPadding(final int n, final int n2) {
        if (this.width == 0) {
            this.width = this.getWidth();
        }
        final int n3 = (this.width - n - n2 - this.lineBuffer.computeWidth()) / 4;
        for (int i = this.lineBuffer.cells.size() - 1; i >= 0; --i) {
            final Cell cell;
            if (((cell = (Cell) this.lineBuffer.cells.elementAt(i)).col == 2 || cell.col == 3) && glyphRows[cell.row][4] == ' ') {
                int n4 = i + 1;
                while (((Cell) this.lineBuffer.cells.elementAt(n4)).row >= 42) {
                    ++n4;
                }
                for (int j = 0; j < n3; ++j) {
                    this.lineBuffer.cells.insertElementAt(new Cell(31, 0), n4);
                }
                break;
            }
        }
        return n3;
    }

    public static int mapGlyph(int n) {
        switch (n) {
            case 1662: {
                n = 70;
                break;
            }
            case 1670: {
                n = 71;
                break;
            }
            case 1688: {
                n = 72;
                break;
            }
            case 1711: {
                n = 73;
                break;
            }
            default: {
                n = 0;
                break;
            }
        }
        if (n != 0) {
            return n;
        }
        return 0;
    }

    private void drawScrollbar(final Graphics graphics, final int n) {
        if (this.reader.bookSize == 0) {
            return;
        }
        int height = this.height * (n - this.reader.cursor) / 185028;
        if (height < 3) {
            height = 3;
        }
        final int height2 = this.height;
        final BookReader reader = this.reader;
        final int height3 = height2 * reader.cursor / 185028;
        graphics.setColor(5375488);
        graphics.drawLine(this.width, 0, this.width, this.height);
        graphics.setColor(16449330);
        graphics.fillRect(this.width - 3, height3, 3, height);
    }

    public final Image renderText(final String s, final int n, final int n2) {
        if (s.length() != 0 && s.length() % 6 == 0) {
            int n3 = -1;
            final Image image = Image.createImage(n, n2);
            final Graphics graphics;
            (graphics = image.getGraphics()).setColor(this.reader.PAGE_COLORS[this.reader.pageStyle - 1]);
            graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
            try {
                char char1 = '\0';
                int offset = 0;
                int n4 = 0;
                while (char1 != -1 && offset < s.length()) {
                    final String substring = s.substring(offset += 2, offset += 4);
                    try {
                        Short.parseShort(substring, 16);
                    } catch (NumberFormatException ex2) {
                        System.out.println(n4);
                    }
                    if ((char1 = parseHexChar(substring.getBytes())) >= '\u064b' && char1 <= '\u0654') {
                        this.wordBuffer.add(char1 - '\u064b' + 52, 0);
                    } else {
                        n4 = 0;
                        final int charClass;
                        if ((charClass = charClass(char1)) != -1) {
                            if (this.state == 2) {
                                this.state = 0;
                            } else if (this.state == 3) {
                                this.state = 1;
                            }
                            if (charClass == 3) {
                                this.state = 3;
                            }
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
                            this.state = 4;
                            if (charClass > 1) {
                                this.wordBuffer.add(30, 0);
                            }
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
                            if (char1 <= '\u064a' && char1 >= '\u0621') {
                                this.wordBuffer.add(char1 - '\u0621', this.state);
                                if (n3 == -1) {
                                    n3 = this.wordBuffer.count() + this.lineBuffer.count();
                                }
                                if (this.letterFlags[char1 - '\u0621'][4] == 'a') {
                                    this.state = 4;
                                }
                            } else {
                                switch (char1) {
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
                                        if (char1 >= '0' && char1 <= '9') {
                                            this.wordBuffer.add(char1 - '0' + 42, 0);
                                            break;
                                        }
                                        final int glyph;
                                        if ((glyph = mapGlyph(char1)) != 0) {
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
                if (this.wordBuffer.count() > 0) {
                    this.lineBuffer.addAll(this.wordBuffer);
                    this.wordBuffer.clear();
                }
                this.lineBuffer.draw(graphics, this.fontImage, n - (image.getWidth() - this.lineBuffer.width) / 2, -5);
                this.lineBuffer.count();
                this.lineChars.size();
                this.pendingChars.clear();
                this.lineChars.clear();
                this.lineBuffer.clear();
                this.wordBuffer.clear();
                return image;
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }
        }
        return null;
    }

    private int layoutPage(final int n) {
        int n2 = -1;
        int width = this.width;
        int height = this.height;
        Graphics graphics;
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
            int char1 = 0;
            if (!this.reader.fillArabicBuffer(n)) {
                return -1;
            }
            int offset = 0;
            final String s = new String(this.reader.arabicBuffer);
            int lines = (height - 33 - 30) / this.lineHeight;
            // a partial line of at least three quarters of the line height still counts
            if ((height - 33 - 30) % this.lineHeight > 0.75 * this.lineHeight) {
                ++lines;
            }
            this.linesPerPage = lines;
            int i = 0;
            int n3 = 0;
            while (i < lines) {
                while (char1 != -1) {
                    offset += 2;
                    final String substring = s.substring(offset, offset += 4);
                    short parseShort = 0;
                    try {
                        parseShort = Short.parseShort(substring, 16);
                    } catch (NumberFormatException ex2) {
                        System.out.println(n3);
                    }
                    if (parseShort != 0) {
                        if ((char1 = parseHexChar(substring.getBytes())) >= '\u064b' && char1 <= '\u0654') {
                            this.wordBuffer.add(char1 - '\u064b' + 52, 0);
                        } else {
                            n3 = 0;
                            final int charClass;
                            if ((charClass = charClass((char) char1)) != -1) {
                                if (this.state == 2) {
                                    this.state = 0;
                                } else if (this.state == 3) {
                                    this.state = 1;
                                }
                                if (charClass == 3) {
                                    this.state = 3;
                                }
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
                                if (this.wordBuffer.width + this.lineBuffer.width <= width - 11 - 11) {
                                    this.lineBuffer.addAll(this.wordBuffer);
                                    this.wordBuffer.clear();
                                    this.lineChars.append(this.pendingChars);
                                    this.pendingChars.clear();
                                }
                                if (this.wordBuffer.width + this.lineBuffer.width > width - 11 - 11) {
                                    this.insertPadding(11, 11);
                                    ++i;
                                    offset -= this.wordBuffer.count() * 6;
                                    this.wordBuffer.clear();
                                    this.pendingChars.clear();
                                    break;
                                }
                                if ((char) char1 == '\n') {
                                    this.wordBuffer.clear();
                                    this.pendingChars.clear();
                                }
                                if ((char) char1 == '\r') {
                                    ++i;
                                    this.lineBuffer.addAll(this.wordBuffer);
                                    this.lineChars.append(this.pendingChars);
                                    this.wordBuffer.clear();
                                    this.pendingChars.clear();
                                    break;
                                }
                                if (charClass == 0) {
                                    n3 = 1;
                                }
                            }
                            if (charClass != -1) {
                                if (n3 == 0) {
                                    continue;
                                }
                            }
                            if (this.state == 4) {
                                this.state = 2;
                            } else if (this.state == 2) {
                                this.state = 3;
                            }
                            if (char1 <= '\u064a' && char1 >= '\u0621') {
                                this.wordBuffer.add(char1 - '\u0621', this.state);
                                if (n2 == -1) {
                                    n2 = this.wordBuffer.count() + this.lineBuffer.count();
                                }
                                if (this.letterFlags[char1 - '\u0621'][4] == 'a') {
                                    this.state = 4;
                                }
                            } else {
                                switch (char1) {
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
                                        if (char1 >= '0' && char1 <= '9') {
                                            this.wordBuffer.add(char1 - '0' + 42, 0);
                                            break;
                                        }
                                        final int glyph;
                                        if ((glyph = mapGlyph(char1)) != 0) {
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
                        char1 = -1;
                    } else {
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
                            char1 = -1;
                        } else if (this.lineBuffer.width + this.wordBuffer.width > width - 11 - 11) {
                            this.insertPadding(11, 11);
                            ++i;
                            offset -= this.wordBuffer.count() * 6;
                            this.wordBuffer.clear();
                            this.pendingChars.clear();
                            char1 = -1;
                        } else if ((i + 1) * this.lineHeight > height - 33 - 30) {
                            this.pendingChars.clear();
                            this.wordBuffer.clear();
                            char1 = -1;
                        } else {
                            this.lineChars.append(this.pendingChars);
                            this.pendingChars.clear();
                            ++i;
                            char1 = -1;
                        }
                    }
                }
                if (showScrollbar) {
                    this.lineBuffer.draw(graphics, this.fontImage, width - 11, i * this.lineHeight);
                }
                if (this.reader.orientation == 1) {
                    final Graphics graphics2 = this.backBuffer.getGraphics();
                    graphics2.drawRegion(this.rotatedBuffer, 0, 0, this.rotatedBuffer.getWidth(), this.rotatedBuffer.getHeight(), 5, 0, 0, 20);
                }
                this.lineBuffer.count();
                this.lineChars.size();
                this.pendingChars.clear();
                this.lineChars.clear();
                this.lineBuffer.clear();
                this.wordBuffer.clear();
                if (i == 0) {
                    this.reader.pageLength = offset - n;
                }
                if (char1 != -1) {
                    continue;
                }
                break;
            }
            this.reader.pageLength = offset;
            if (char1 == -1) {
                return -1;
            }
            return offset;
        } catch (Exception ex3) {
            ex3.printStackTrace();
            return n;
        }
    }

    public final synchronized void paint(final Graphics graphics) {
        if (!this.ready) {
            try {
                this.loadImages();
            } catch (IOException ex) {
                ex.getMessage();
            }
            showScrollbar = true;
            this.handleKey(49);
        }
        final int shownPage = this.reader.shownPage;
        this.itemIndex = 0;
        this.currentWord = null;
        if (this.repaintNeeded) {
            this.layoutPage(this.reader.cursor);
        }
        graphics.drawImage(this.backBuffer, 0, 0, 0);
        this.drawBackground(graphics);
        final Image renderText;
        if ((renderText = this.renderText(this.labelTexts[this.themeIndex], 50, 17)) != null) {
            if (this.reader.orientation == 1) {
                graphics.drawRegion(renderText, 0, 0, renderText.getWidth(), renderText.getHeight(), 5, this.width - renderText.getHeight() - 8, (this.height - 50) / 2, 0);
            } else {
                graphics.drawImage(renderText, (this.width - 50) / 2, 8, 0);
            }
        }
        this.reader.shownPage = this.reader.cursor;
        this.lineTops[this.itemIndex] = shownPage;
        this.drawScrollbar(graphics, shownPage);
    }

    private void previousPage() {
        if (!this.reader.history.isEmpty()) {
            final int int1 = Integer.parseInt(this.reader.history.pop().toString());
            --this.reader.currentPage;
            if (this.reader.cursor - int1 < 0) {
                this.reader.cursor = 0;
                return;
            }
            this.reader.cursor -= int1;
        } else if (this.reader.history.isEmpty() && this.reader.cursor > 0) {
            int n;
            if (!this.reader.persian) {
                n = (int) (this.width * 1.4 / 8.0 * this.linesPerPage * 6.0);
            } else {
                n = this.width / 8 * this.linesPerPage * 6;
            }
            final int n2 = n - n % 6;
            if (this.reader.cursor - n2 >= 0) {
                int n3 = 0;
                this.reader.fillArabicBuffer(this.reader.cursor - n2);
                final String s2 = new String(this.reader.arabicBuffer);
                String substring = s2.substring(2, 6);
                // move forward to the next word break
                while (charClass(parseHexChar(substring.getBytes())) == -1) {
                    substring = s2.substring(n3 + 2, n3 + 6);
                    n3 += 6;
                }
                this.reader.cursor = this.reader.cursor - n2 + n3;
                return;
            }
            this.reader.cursor = 0;
        }
    }

    private void pushHistory() {
        // Stays on the last page when no text follows it.
        if (!this.reader.endOfText && this.reader.fillArabicBuffer(this.reader.cursor + this.reader.pageLength)) {
            final BookReader reader = this.reader;
            reader.cursor += this.reader.pageLength;
            this.reader.history.push(String.valueOf(this.reader.pageLength));
        }
    }

    private void cycleTheme(final int n) {
        this.repaintNeeded = false;
        this.themeIndex = (this.themeIndex + n) % 5;
        this.scrollPosition = 0;
        if (this.themeIndex < 0) {
            this.themeIndex = 4;
        }
        if (this.themeIndex == 4) {
            if (this.reader.orientation == 1) {
                this.scrollPosition = this.height - 32;
            } else {
                this.scrollPosition = this.width - 32;
            }
        }
    }

    private void drawBackground(final Graphics graphics) {
        int n = 2;
        if (this.reader.persian) {
            n = 1;
        }
        Image image = null;
        int width = this.width;
        int height = this.height;
        Graphics graphics2 = graphics;
        if (this.reader.orientation == 1) {
            width = this.height;
            height = this.width;
            image = Image.createImage(width, height);
            graphics2 = image.getGraphics();
            graphics2.drawRegion(this.backBuffer, 0, 0, this.backBuffer.getWidth(), this.backBuffer.getHeight(), 6, 0, 0, 20);
        }
        try {
            final String string = "/themes/" + this.reader.pageStyle + "/";
            final Image upMid = Image.createImage(new StringBuffer().append(string).append("Page-Up-Mid.jpg").toString());
            graphics2.drawImage(ImageScaler.scale(upMid, width, upMid.getHeight()), 0, 0, 0);
            final Image up = Image.createImage(new StringBuffer().append(string).append("Page-Up.jpg").toString());
            final Image upScaled = ImageScaler.scale(up, (width - 126) / 2, up.getHeight());
            graphics2.drawImage(upScaled, 34, 0, 0);
            graphics2.drawImage(upScaled, width - upScaled.getWidth() - 34, 0, 0);
            final Image left = Image.createImage(new StringBuffer().append(string).append("Page-Left.jpg").toString());
            graphics2.drawImage(ImageScaler.scale(left, left.getWidth(), height), 0, 0, 0);
            final Image right = Image.createImage(new StringBuffer().append(string).append("Page-Right.jpg").toString());
            final Image rightScaled = ImageScaler.scale(right, right.getWidth(), height);
            graphics2.drawImage(rightScaled, width - rightScaled.getWidth(), 0, 0);
            final Image down = Image.createImage(new StringBuffer().append(string).append("Page-Down.jpg").toString());
            final Image downScaled = ImageScaler.scale(down, width, down.getHeight());
            graphics2.drawImage(downScaled, 0, height - downScaled.getHeight(), 0);
            graphics2.drawImage(Image.createImage(new StringBuffer().append(string).append("Left-Corner.jpg").toString()), 0, 0, 0);
            final Image image4;
            graphics2.drawImage(image4 = Image.createImage(new StringBuffer().append(string).append("Right-Corner.jpg").toString()), width - image4.getWidth(), 0, 0);
            graphics2.drawImage(Image.createImage(new StringBuffer().append(string).append("Titleside-Left.jpg").toString()), width / 2 - 30, 0, 0);
            graphics2.drawImage(Image.createImage(new StringBuffer().append(string).append("Titleside-Right.jpg").toString()), width / 2 + 25, 0, 0);
            final Image image5;
            graphics2.drawImage(image5 = Image.createImage(new StringBuffer().append(string).append("0-").append(n).append(".jpg").toString()), 0, height - image5.getHeight(), 0);
            final Image image6;
            graphics2.drawImage(image6 = Image.createImage(new StringBuffer().append(string).append("04-1.jpg").toString()), width - image6.getWidth(), height - image6.getHeight(), 0);
            final Image image7;
            graphics2.drawImage(image7 = Image.createImage(new StringBuffer().append(string).append(this.themeIndex).append("-").append(n).append(".jpg").toString()), this.scrollPosition, height - image7.getHeight(), 0);
        } catch (IOException ex) {
            ex.getMessage();
        }
        if (this.reader.orientation == 1) {
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 5, 0, 0, 20);
        }
    }

    private void activateMenu() {
        switch (this.themeIndex) {
            case 0: {
                return;
            }
            case 1: {
                new SearchForm(this, this);
                return;
            }
            case 2: {
                this.repaintNeeded = true;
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

    public final void setPosition(final int cursor) {
        if (cursor == Integer.MAX_VALUE) {
            this.reader.cursor = this.reader.bookSize;
            this.previousPage();
            return;
        }
        this.reader.cursor = cursor;
    }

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

    public final void keyReleased(final int n) {
        if (this.repeatTask != null) {
            this.repeatTask.cancel();
            this.repeatTask = null;
        }
        this.handleKey(n);
    }

    private synchronized void handleKey(final int n) {
        this.repaintNeeded = true;
        if (this.reader.orientation == 0) {
            switch (n) {
                case 35: {
                    return;
                }
                case 48: {
                    new BookmarkList(this, this);
                    return;
                }
                case 42: {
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
                }
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    break;
                default: {
                    switch (this.getGameAction(n)) {
                        case 1: {
                            this.previousPage();
                            break;
                        }
                        case 2: {
                            this.cycleTheme(-1);
                            break;
                        }
                        case 5: {
                            this.cycleTheme(1);
                            break;
                        }
                        case 6: {
                            this.pushHistory();
                            break;
                        }
                        case 8: {
                            this.activateMenu();
                            break;
                        }
                        default:
                            return;
                    }
                    break;
                }
            }
        } else {
            switch (n) {
                case 35:
                    return;
                case 48:
                    new BookmarkList(this, this);
                    return;
                case 42:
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
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    break;
                default: {
                    switch (this.getGameAction(n)) {
                        case 1: {
                            this.cycleTheme(-1);
                            break;
                        }
                        case 6: {
                            this.cycleTheme(1);
                            break;
                        }
                        case 5: {
                            this.previousPage();
                            break;
                        }
                        case 2: {
                            this.pushHistory();
                            break;
                        }
                        case 8: {
                            this.activateMenu();
                            break;
                        }
                        default:
                            return;
                    }
                    break;
                }
            }
        }
        this.repaint();
        this.reader.saveHeader();
    }

    public static void handleKeyRepeat(final ReaderCanvas readerCanvas, final int n) {
        readerCanvas.handleKey(n);
    }

    // repeats a held key until it is released
    public final class KeyRepeatTask extends TimerTask {
        public int k;

        public KeyRepeatTask(final int k) {
            this.k = k;
        }

        public final void run() {
            handleKeyRepeat(ReaderCanvas.this, this.k);
        }
    }
}
