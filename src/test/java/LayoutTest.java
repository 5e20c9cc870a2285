import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The layout's rules, seen through a font strip whose glyph i is painted in grey level i. */
public class LayoutTest {
    static ReaderCanvas reader;
    static int background;

    @BeforeClass
    public static void startMidlet() throws Exception {
        reader = MidletHarness.openReader(MidletHarness.menu());
        // the emulator no longer paints the reader behind the tests' backs
        Display.getDisplay(reader.reader).setCurrent(new Form(""));
        MidletHarness.waitFor(reader.reader, Form.class);
        Image font = Image.createImage(20 * 163, 27);
        Graphics g = font.getGraphics();
        for (int i = 0; i < 163; i++) {
            g.setColor(i, i, i);
            g.fillRect(20 * i, 0, 20, 27);
        }
        reader.fontImage = font;
        background = reader.reader.PAGE_COLORS[reader.reader.pageStyle - 1] | 0xFF000000;
    }

    /** The strip indices drawn along row y of the image, from right to left. */
    static Vector glyphsAt(Image image, int y, int x0, int x1) {
        int[] row = new int[image.getWidth()];
        image.getRGB(row, 0, row.length, 0, y, row.length, 1);
        Vector glyphs = new Vector();
        int last = -1;
        for (int x = x1 - 1; x >= x0; x--) {
            if (row[x] != background && row[x] != last) {
                glyphs.addElement(new Integer(row[x] & 0xFF));
            }
            last = row[x];
        }
        return glyphs;
    }

    static int[] forms(String letters, int[] cols) {
        int[] strip = new int[cols.length];
        for (int i = 0; i < cols.length; i++) {
            strip[i] = ReaderCanvas.glyphRows[letters.charAt(i) - 0x0621][cols[i]];
        }
        return strip;
    }

    static int[] render(String text) {
        String tokens = "";
        for (int i = 0; i < text.length(); i++) {
            tokens += "\\u" + Integer.toHexString(0x10000 | text.charAt(i)).substring(1);
        }
        Vector glyphs = glyphsAt(reader.renderText(tokens + "\\u000a", 50, 17), 5, 0, 50);
        int[] strip = new int[glyphs.size()];
        for (int i = 0; i < strip.length; i++) {
            strip[i] = ((Integer) glyphs.elementAt(i)).intValue();
        }
        return strip;
    }

    @Test
    public void formsFollowTheJoining() {
        // beh yeh teh: initial, medial, final
        assertArrayEquals(forms("\u0628\u064a\u062a", new int[] {2, 3, 1}), render("\u0628\u064a\u062a"));
        // beh alef beh: alef joins nothing after it, so the last beh stands alone
        assertArrayEquals(forms("\u0628\u0627\u0628", new int[] {2, 1, 0}), render("\u0628\u0627\u0628"));
        // dal alef reh: none joins the next
        assertArrayEquals(forms("\u062f\u0627\u0631", new int[] {0, 0, 0}), render("\u062f\u0627\u0631"));
    }

    @Test
    public void justifiedLineGetsTatweelAfterTheLastJoiningLetter() {
        reader.lineBuffer.clear();
        // seen (initial) meem (final), then alef and a space
        reader.lineBuffer.add(0x0633 - 0x0621, 2);
        reader.lineBuffer.add(0x0645 - 0x0621, 1);
        reader.lineBuffer.add(0x0627 - 0x0621, 0);
        reader.lineBuffer.add(30, 0);
        int free = reader.width - 22 - reader.lineBuffer.computeWidth();
        assertEquals(free / 4, reader.insertPadding(11, 11));
        assertEquals(4 + free / 4, reader.lineBuffer.count());
        for (int i = 1; i <= free / 4; i++) {
            assertEquals(31, ((Cell) reader.lineBuffer.cells.elementAt(i)).row);
        }
        assertEquals(0x0645 - 0x0621, ((Cell) reader.lineBuffer.cells.elementAt(free / 4 + 1)).row);
        reader.lineBuffer.clear();
    }

    @Test
    public void wordsThatDoNotFitMoveToTheNextLineAndFullLinesAreJustified() throws Exception {
        reader.reader.cursor = reader.reader.sectionOffsets[2];
        MidletHarness.paint(reader);
        Integer tatweel = new Integer(ReaderCanvas.glyphRows[31][0]);
        int justified = 0;
        for (int line = 1; line <= reader.linesPerPage; line++) {
            int y = line * reader.lineHeight + 13;
            Vector all = glyphsAt(reader.backBuffer, y, 0, reader.width);
            assertEquals("line " + line + " runs into the margin", all, glyphsAt(reader.backBuffer, y, 11, reader.width - 11));
            if (all.contains(tatweel)) {
                // padded to within one tatweel of the left margin
                assertTrue(glyphsAt(reader.backBuffer, y, 11, 15).size() > 0);
                justified++;
            }
        }
        assertTrue(justified > 0);
    }
}
