/*
 * Tests the reader settings form opened from menu item 3. Cancel must leave both the fields and
 * settings record 1 unchanged. Save writes each choice into fixed bytes of that record, and the
 * reader then lays out, colours and handles keys by the new settings.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SettingsTest extends MenuStartedTest {

    /**
     * The shared menu must be current, so each test that leaves the form stores the menu it
     * returns to.
     */
    static ReaderSettingsForm openSettings() throws Exception {
        menu.index = 3;
        MidletHarness.pressAction(menu, Canvas.FIRE);
        return MidletHarness.waitFor(midlet, ReaderSettingsForm.class);
    }

    @Test
    public void cancelChangesNothing() throws Exception {
        byte[] before = midlet.recordStore.getRecord(1);
        int orientation = midlet.orientation, lineSpacing = midlet.lineSpacing, fontIndex = midlet.fontIndex, pageStyle = midlet.pageStyle;
        ReaderSettingsForm form = openSettings();
        // 1 - orientation always picks the other of the two orientations, so cancel is tested
        // against a real change.
        form.orientationChoice.setSelectedIndex(1 - orientation, true);
        form.spacingGauge.setValue(4);
        form.fontChoice.setSelectedIndex(1, true);
        form.templateChoice.setSelectedIndex(1, true);
        form.commandAction(BookReader.CANCEL_COMMAND, form);
        menu = MidletHarness.waitFor(midlet, MenuCanvas.class);
        assertEquals(orientation, midlet.orientation);
        assertEquals(lineSpacing, midlet.lineSpacing);
        assertEquals(fontIndex, midlet.fontIndex);
        assertEquals(pageStyle, midlet.pageStyle);
        // Comparing the raw record bytes catches a write that the field checks would miss.
        assertEquals(new String(before), new String(midlet.recordStore.getRecord(1)));
    }

    @Test
    public void saveTurnsThePageAndTheKeysAndLaysOutWithTheNewSettings() throws Exception {
        ReaderSettingsForm form = openSettings();
        form.orientationChoice.setSelectedIndex(1, true);
        form.spacingGauge.setValue(3);
        form.fontChoice.setSelectedIndex(2, true);
        form.templateChoice.setSelectedIndex(2, true);
        form.repeatGauge.setValue(4);
        form.commandAction(BookReader.SAVE_COMMAND, form);
        menu = MidletHarness.waitFor(midlet, MenuCanvas.class);
        byte[] record = midlet.recordStore.getRecord(1);
        // Record bytes 5 to 9 hold font, spacing, repeat, template and orientation. Template and
        // repeat are stored one higher than the form's values: template index 2 becomes 3 and
        // repeat 4 becomes 5.
        assertEquals(1, record[9]);
        assertEquals(3, record[6]);
        assertEquals(2, record[5]);
        assertEquals(3, record[8]);
        assertEquals(5, record[7]);

        ReaderCanvas reader = MidletHarness.openReader(menu);
        Image page = MidletHarness.paint(reader);
        // Line spacing adds 3 pixels per step to a base of 27, so spacing 3 gives 36.
        assertEquals(27 + 3 * 3, reader.lineHeight);
        // landscape: the page is laid out across the screen's height
        assertEquals((reader.width - 33 - 30) / reader.lineHeight, reader.linesPerPage);
        // template 3 paints its page colour, and the top bar now runs down the right side
        assertEquals(midlet.PAGE_COLORS[2] & 0xFFFFFF, MidletHarness.pixel(page, reader.width / 2, reader.height / 2));
        // Pixel (1, 1) of the template's top-frame image is compared with a pixel near the right
        // edge. This shows the bar is painted down the right side in landscape.
        int frame = MidletHarness.pixel(Image.createImage("/themes/3/Page-Up-Mid.jpg"), 1, 1);
        assertEquals(frame, MidletHarness.pixel(page, reader.width - 20, reader.height / 2 - 50));
        assertEquals(midlet.PAGE_COLORS[2] & 0xFFFFFF, MidletHarness.pixel(page, reader.width / 2, reader.height - 15));

        int pageLength = midlet.pageLength;
        // In landscape LEFT turns to the next page and RIGHT comes back to 0, while DOWN moves the
        // toolbar from tool 0 to 1.
        MidletHarness.pressAction(reader, Canvas.LEFT);
        assertEquals(pageLength, midlet.cursor);
        MidletHarness.pressAction(reader, Canvas.RIGHT);
        assertEquals(0, midlet.cursor);
        MidletHarness.pressAction(reader, Canvas.DOWN);
        assertEquals(1, reader.toolIndex);
    }
}
