/*
 * This MIDlet pages through a book held as bundled text resources, reading them in 3072-byte
 * windows, and keeps bookmarks and display settings in the BOOK_READER record store. The
 * constructor reads the book size, opens the text streams and then calls loadState. loadState
 * reads the settings header from record 1 and the bookmarks from record 2 upward. On a fresh store
 * it writes default settings and seeds bookmarks from the /content resource instead. Bookmarks
 * live in entries, kept in ascending page order by insertSorted, and the add, update and remove
 * methods keep that list and the store in step. The settings are written back to record 1 on pause
 * and on destroy.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class BookReader extends MIDlet {
    public static final Command BACK_COMMAND;
    public static final Command CANCEL_COMMAND;
    public static final Command SELECT_COMMAND;
    public static final Command ADD_COMMAND;
    public static final Command RENAME_COMMAND;
    public static final Command DELETE_COMMAND;
    public static final Command SEARCH_COMMAND;
    public static final Command SAVE_COMMAND;
    public InputStream arabicStream;
    public InputStream tempStream;
    /**
     * BookmarkItem objects in ascending page order; insertSorted relies on this order to place
     * each new item.
     */
    public Vector entries;
    public RecordStore recordStore;
    /**
     * Persisted in header bytes 0 to 3 by saveHeader and read back by loadState.
     */
    public int shownPage;
    public int bookSize;
    public int orientationFlags;
    public byte[] arabicBuffer;
    public byte[] tempBuffer;
    public int orientation;
    public int lineSpacing;
    public int repeatCount;
    public int fontIndex;
    public int pageStyle;
    public String[] FONT_NAMES;
    public int[] PAGE_COLORS;
    public int cursor;
    public Stack history;
    public int currentPage;
    public int pageLength;
    public int matchCount;
    /**
     * Set by fillArabicBuffer; true only after a fill found no bytes at the requested offset.
     */
    public boolean endOfText;
    /**
     * Chooses which text resource fillArabicBuffer reopens on every pass.
     */
    public boolean persian;
    public final int[] chapterOffsets;
    public final int[] sectionOffsets;

    /**
     * Binary search for the first entry whose page is not below the new page, so the new item goes
     * before any equal pages. Example: the pages are [3, 7, 7, 10] and 7 is inserted. mid=2 gives
     * high=2, mid=1 gives high=1, and mid=0 gives low=1, so the item goes in at index 1. Returns
     * that index.
     */
    private int insertSorted(final BookmarkItem bookmarkItem) {
        int low = 0;
        int high = this.entries.size();
        final int page = bookmarkItem.page;
        while (low < high) {
            // + binds tighter than >>, so this is (low + high) halved.
            final int mid = low + high >> 1;
            if (page > ((BookmarkItem) this.entries.elementAt(mid)).page) {
                low = mid + 1;
            }
            else {
                high = mid;
            }
        }
        this.entries.insertElementAt(bookmarkItem, high);
        return high;
    }

    /**
     * Returns the absolute offset of the first match at or after offset, or -1 once the text runs
     * out. Each window starts searchText.length() + 6 bytes before the end of the last one, so a
     * match split across two windows is still found. With a 3072-character window and a
     * 4-character search, the window moves on by 3062.
     */
    public final int findText(final int offset, final String searchText) {
        System.gc();
        this.fillTempBuffer(offset);
        int position = offset;
        while (true) {
            final String text = new String(this.tempBuffer);
            final int index;
            if ((index = text.indexOf(searchText, 0)) >= 0) {
                return position + index;
            }
            final int next = position + (text.length() - searchText.length() - 6);
            if (index < 0 && !this.fillTempBuffer(next)) {
                return -1;
            }
            position = next;
        }
    }

    /**
     * Returns a 16-slot array holding up to 15 absolute match offsets in order; each search
     * resumes just past the end of the previous match, so matches never overlap.
     */
    public final int[] findAllText(int from, final String searchText) {
        System.gc();
        // matchCount stays -1 while searching. Afterwards it holds how many of slots 0 to 14 are
        // filled. from stays an absolute offset; lastIndex is where the current window starts.
        this.matchCount = -1;
        this.fillTempBuffer(from);
        String text = new String(this.tempBuffer);
        int lastIndex = from;
        final int[] matches = new int[16];
        int count = 0;
        while (count < 15) {
            final int index;
            // from - lastIndex turns the absolute resume offset into an index within the current
            // window.
            if ((index = text.indexOf(searchText, from - lastIndex)) >= 0) {
                matches[count] = index + lastIndex;
                from = matches[count] + searchText.length();
                ++count;
            }
            else {
                // The window moves on with the same overlap that findText uses.
                lastIndex += text.length() - searchText.length() - 6;
                if (!this.fillTempBuffer(lastIndex)) {
                    break;
                }
                text = new String(this.tempBuffer);
            }
        }
        this.matchCount = count;
        // the last slot keeps the offset where a continued search resumes
        matches[15] = from;
        return matches;
    }

    /**
     * Stores the item as a new record, then places it in page order and returns its index in
     * entries.
     */
    public final int addEntry(final BookmarkItem bookmarkItem) {
        final byte[] bytes = bookmarkItem.toBytes();
        try {
            // The record ID is kept in recordId so updateEntry and removeEntry can find the record.
            // If the store write fails, the item is still listed in memory with its old recordId.
            bookmarkItem.recordId = this.recordStore.addRecord(bytes, 0, bytes.length);
            return this.insertSorted(bookmarkItem);
        }
        catch (Exception ex) {
            return this.insertSorted(bookmarkItem);
        }
    }

    /**
     * Only the stored record is rewritten; the item's place in entries is left as it is, and store
     * errors are ignored.
     */
    public final void updateEntry(final BookmarkItem bookmarkItem) {
        final byte[] bytes = bookmarkItem.toBytes();
        try {
            this.recordStore.setRecord(bookmarkItem.recordId, bytes, 0, bytes.length);
        }
        catch (Exception ex) {}
    }

    /**
     * The list always loses the item, even when deleting the record fails. An invalid index is
     * caught on the store side but then throws from removeElementAt.
     */
    public final void removeEntry(final int index) {
        try {
            this.recordStore.deleteRecord(((BookmarkItem) this.entries.elementAt(index)).recordId);
        }
        catch (Exception ex) {
        }
        this.entries.removeElementAt(index);
    }

    /**
     * Layout: bytes 0 to 3 hold shownPage, and bytes 4 to 9 hold orientationFlags, fontIndex,
     * lineSpacing, repeatCount, pageStyle and orientation. Bytes 10 to 19 stay zero. Each setting
     * is cut to one byte and read back signed, so only values from -128 to 127 survive a reload.
     */
    public final void saveHeader() {
        // the settings are kept in record 1
        final byte[] header = new byte[20];
        header[4] = (byte) this.orientationFlags;
        header[6] = (byte) this.lineSpacing;
        header[5] = (byte) this.fontIndex;
        header[7] = (byte) this.repeatCount;
        header[8] = (byte) this.pageStyle;
        header[9] = (byte) this.orientation;
        ByteCodec.writeInt(header, 0, this.shownPage);
        try {
            this.recordStore.setRecord(1, header, 0, header.length);
        }
        catch (Exception ex) {}
    }

    /**
     * A store whose next record ID is above 1 has had at least one record added, so record 1 is
     * taken as the header.
     */
    private void loadState() {
        try {
            this.recordStore = RecordStore.openRecordStore("BOOK_READER", true);
            final int nextRecordID = this.recordStore.getNextRecordID();
            if (nextRecordID > 1) {
                final byte[] record = this.recordStore.getRecord(1);
                this.orientationFlags = record[4];
                this.fontIndex = record[5];
                this.lineSpacing = record[6];
                this.repeatCount = record[7];
                this.pageStyle = record[8];
                this.orientation = record[9];
                this.shownPage = ByteCodec.readInt(record, 0);
                // Record IDs of deleted bookmarks throw and are skipped. insertSorted rebuilds the
                // page order whatever order the IDs are in.
                for (int i = 2; i < nextRecordID; ++i) {
                    try {
                        this.insertSorted(new BookmarkItem(i, this.recordStore.getRecord(i)));
                    }
                    catch (InvalidRecordIDException ex) {}
                }
            }
            else {
                // repeatCount and pageStyle keep the values the constructor set before calling
                // loadState, so the fresh header stores 1 for both.
                final byte[] header = new byte[20];
                this.orientationFlags = 6;
                this.lineSpacing = 1;
                this.fontIndex = 0;
                this.orientation = 0;
                header[4] = (byte) this.orientationFlags;
                header[6] = (byte) this.lineSpacing;
                header[5] = (byte) this.fontIndex;
                header[7] = (byte) this.repeatCount;
                header[8] = (byte) this.pageStyle;
                header[9] = (byte) this.orientation;
                // On a fresh store this becomes record 1, which saveHeader overwrites later. The
                // shownPage bytes 0 to 3 stay zero here.
                this.recordStore.addRecord(header, 0, header.length);
                this.addEntry(new BookmarkItem(0, TextResources.text14));
                DataInputStream in = null;
                try {
                    in = new DataInputStream(this.getClass().getResourceAsStream("/content"));
                    while (true) {
                        final int page = in.readInt();
                        // & 0xFF reads the length unsigned, so a byte of -1 gives 255.
                        final byte[] encoded = new byte[in.readByte() & 0xFF];
                        in.readFully(encoded);
                        final char[] chars = new char[encoded.length];
                        for (int j = 0; j < chars.length; ++j) {
                            chars[j] = TextResources.toChar(encoded[j]);
                        }
                        this.addEntry(new BookmarkItem(page, new String(chars)));
                    }
                }
                catch (Exception ex) {
                    try {
                        in.close();
                    }
                    catch (Exception closeEx) {}
                    if (this.bookSize != 0) {
                        this.addEntry(new BookmarkItem(Integer.MAX_VALUE, TextResources.text15));
                    }
                }
            }
        }
        catch (Exception ex) {
            // After any failure the fields keep whatever values had been read or set up to that
            // point.
            ex.printStackTrace();
        }
    }

    /**
     * recordStore is set to null only when the close succeeds.
     */
    private void closeStore() {
        if (this.recordStore != null) {
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
            }
            catch (Exception ex) {}
        }
    }

    /**
     * The order of steps matters here. bookSize must be known before loadState decides whether to
     * add the closing bookmark, and entries must exist before loadState inserts into it.
     */
    public BookReader() {
        this.FONT_NAMES = new String[]{"normal", "yaghoot", "yekan"};
        this.PAGE_COLORS = new int[]{12003328, 46871, 2490577};
        this.endOfText = false;
        this.chapterOffsets = new int[]{246, 22692, 41076, 72864, 81426, 93846, 114852, 136086, 142986, 146628, 165024};
        this.sectionOffsets = new int[]{294, 2370, 5052, 7392, 8880, 10176, 12222, 13368, 15024, 17418, 20520, 22734, 27300, 32556, 34926, 39288, 41118, 44520, 47064, 48756, 50742, 52170, 53586, 54474, 55074, 57324, 60282, 61686, 64914, 66138, 69024, 70992, 72078, 72906, 74430, 76116, 77100, 78558, 81048, 81468, 83794, 86502, 88542, 90408, 92436, 93210, 93888, 96600, 99072, 100704, 101394, 102708, 103452, 103860, 104814, 105330, 107340, 108870, 110040, 111162, 112932, 114894, 119214, 120066, 123162, 124380, 124806, 125970, 126522, 126894, 127602, 129324, 131730, 132414, 132876, 133650, 134112, 134544, 134946, 136128, 137736, 138384, 139824, 140826, 141336, 141990, 143028, 143676, 144510, 146676, 147960, 148902, 150684, 151530, 154086, 156822, 159102, 160980, 162636, 163530, 165072, 167124, 173640, 175176, 177420, 179418, 180798, 181662, 182682, 183714};
        // The application property takes precedence over the /config resource; if reading /config
        // throws IOException, bookSize stays 0.
        final String appProperty = this.getAppProperty("book.size");
        if (appProperty != null) {
            this.bookSize = Integer.parseInt(appProperty);
        }
        else {
            try {
                final DataInputStream config = new DataInputStream(this.getClass().getResourceAsStream("/config"));
                this.bookSize = config.readInt();
                config.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // The fill methods compare against a literal 3072, so these sizes must stay in step with
        // them.
        this.arabicBuffer = new byte[3072];
        this.tempBuffer = new byte[3072];
        this.persian = false;
        this.pageStyle = 1;
        this.repeatCount = 1;
        this.openTextStreams(this.persian);
        this.entries = new Vector();
        this.loadState();
    }

    /**
     * Fills arabicBuffer from the given byte offset in the text resource chosen by persian.
     * Example: at offset 10000 the first read returns 2048 bytes, so bytes 2048 to 2055 are
     * zeroed. The stream is then reopened and skipped to 12048, where the read returns -1. Since
     * filled > 0 the loop breaks, byte 2048 is set to 0, and the method returns true.
     */
    public final boolean fillArabicBuffer(final int offset) {
        int filled = 0;
        this.endOfText = false;
        try {
            int read;
            // The stream is reopened and skipped to offset plus what is already read on every pass,
            // since resource streams are read forward only.
            for (; filled < this.arabicBuffer.length; filled += read) {
                this.arabicStream.close();
                if (!this.persian) {
                    this.arabicStream = this.getClass().getResourceAsStream("/text/Khatabeh_ar.txt");
                }
                else {
                    this.arabicStream = this.getClass().getResourceAsStream("/text/Khatabeh_fa.txt");
                }
                this.arabicStream.skip(offset + filled);
                // Nothing read at offset means it is at or past the end of the text. Only this case
                // returns false; the end of the text after a short read ends the fill.
                if ((read = this.arabicStream.read(this.arabicBuffer, filled, this.arabicBuffer.length - filled)) <= 0) {
                    if (filled > 0) {
                        break;
                    }
                    this.endOfText = true;
                    return false;
                }
                // After a short read, up to 8 bytes past the data are zeroed so bytes left from an
                // earlier fill are not decoded as text.
                if (filled + read < this.arabicBuffer.length) {
                    for (int i = filled + read; i < filled + read + 8 && i < this.arabicBuffer.length; ++i) {
                        this.arabicBuffer[i] = 0;
                    }
                }
            }
        }
        catch (IOException ex) {}
        catch (IndexOutOfBoundsException ex) {}
        // A full buffer has filled equal to 3072 and gets no terminator; a shorter fill is ended
        // by a zero byte.
        if (filled >= 0 && filled < 3072) {
            this.arabicBuffer[filled] = 0;
        }
        return true;
    }

    /**
     * Works the same way as fillArabicBuffer, but always on the temp resource and without touching
     * endOfText.
     */
    public final boolean fillTempBuffer(final int offset) {
        int filled = 0;
        try {
            int read;
            for (; filled < this.tempBuffer.length; filled += read) {
                this.tempStream.close();
                this.tempStream = this.getClass().getResourceAsStream("/text/tmp_khatabeh_ar.txt");
                this.tempStream.skip(offset + filled);
                if ((read = this.tempStream.read(this.tempBuffer, filled, this.tempBuffer.length - filled)) <= 0) {
                    if (filled > 0) {
                        break;
                    }
                    return false;
                }
                // After a short read, the rest of the buffer is zeroed, so the search finds no
                // text left from an earlier fill.
                if (filled + read < this.tempBuffer.length) {
                    for (int i = filled + read; i < this.tempBuffer.length; ++i) {
                        this.tempBuffer[i] = 0;
                    }
                }
            }
        }
        catch (IOException ex) {}
        catch (IndexOutOfBoundsException ex) {}
        if (filled >= 0 && filled < 3072) {
            this.tempBuffer[filled] = 0;
        }
        return true;
    }

    /**
     * Both streams are closed together since they are always opened together. The persian field is
     * not changed here, and later fills pick the resource from that field.
     */
    public final void openTextStreams(final boolean usePersian) {
        if (this.arabicStream != null) {
            try {
                this.arabicStream.close();
                this.tempStream.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (!usePersian) {
            this.arabicStream = this.getClass().getResourceAsStream("/text/Khatabeh_ar.txt");
        }
        else {
            this.arabicStream = this.getClass().getResourceAsStream("/text/Khatabeh_fa.txt");
        }
        this.tempStream = this.getClass().getResourceAsStream("/text/tmp_khatabeh_ar.txt");
    }

    /**
     * The alert stays until the user dismisses it, and then the display moves to nextDisplayable.
     */
    public final void showError(final String message, final Displayable nextDisplayable) {
        final Alert alert = new Alert(TextResources.text16, message, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(alert, nextDisplayable);
    }

    /**
     * The header must be saved before closeStore sets recordStore to null; the other way round,
     * the save would fail silently.
     */
    public void destroyApp(final boolean unconditional) {
        this.saveHeader();
        this.closeStore();
    }

    /**
     * Saving on pause keeps the settings if the application is ended while paused.
     */
    public void pauseApp() {
        this.saveHeader();
    }

    /**
     * The reader canvas is built first so both paths can use it. The intro stays on screen until
     * the task scheduled 2.5 seconds later runs, and any exception while showing it falls back to
     * a MenuCanvas.
     */
    public void startApp() {
        final ReaderCanvas readerCanvas = new ReaderCanvas(this);
        try {
            final IntroCanvas intro = new IntroCanvas();
            Display.getDisplay(this).setCurrent(intro);
            new Timer().schedule(new IntroTask(readerCanvas, intro), 2500L);
        }
        catch (Exception ex) {
            Display.getDisplay(this).setCurrent(new MenuCanvas(readerCanvas, readerCanvas));
        }
    }

    /**
     * After notifyDestroyed the platform does not call destroyApp, so the save has to happen here
     * first.
     */
    public final void exitApp() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }

    static {
        // The last argument is the priority.
        BACK_COMMAND = new Command(TextResources.text06, Command.BACK, 1);
        CANCEL_COMMAND = new Command(TextResources.text38, Command.BACK, 1);
        SELECT_COMMAND = new Command(TextResources.text08, Command.SCREEN, 1);
        // A lower number means higher priority, so ADD and SEARCH rank below the priority-1
        // commands and DELETE ranks lowest.
        ADD_COMMAND = new Command(TextResources.text09, Command.SCREEN, 2);
        RENAME_COMMAND = new Command(TextResources.text10, Command.SCREEN, 1);
        DELETE_COMMAND = new Command(TextResources.text11, Command.SCREEN, 3);
        SEARCH_COMMAND = new Command(TextResources.text12, Command.SCREEN, 2);
        SAVE_COMMAND = new Command(TextResources.text19, Command.SCREEN, 1);
    }
}
