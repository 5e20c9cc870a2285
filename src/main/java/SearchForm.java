/*
 * Builds the reader's search form and handles its commands. The constructor adds a two-option mode
 * choice, a prefilled query field, a hint, and numeric chapter and section fields, then shows the
 * form. On the search command, a filled section field wins over the chapter field, and either one
 * jumps the reader to a stored offset. With both empty, the query is encoded for findAllText and
 * the matches are listed by chapter and section in a SearchResultList. Any other command goes back
 * to the screen that opened the form.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class SearchForm extends Form implements CommandListener {
    public ReaderCanvas app;
    public Displayable returnScreen;
    public TextField searchField;
    public TextField chapterField;
    public TextField sectionField;
    public ChoiceGroup modeChoice;
    /**
     * The array order fixes the mode indices: the text39 option is index 1, which makes the search
     * restart at position 0.
     */
    public static String[] modeLabels = {TextResources.text40, TextResources.text39};

    public SearchForm(ReaderCanvas app, Displayable returnScreen) {
        super(TextResources.text26);
        this.app = app;
        this.returnScreen = returnScreen;
        // These commands are static objects on BookReader, so commandAction tells them apart by
        // identity.
        addCommand(BookReader.SEARCH_COMMAND);
        addCommand(BookReader.CANCEL_COMMAND);

        // The choice is EXCLUSIVE, so exactly one mode is selected. Index 1 is tested in
        // commandAction.
        modeChoice = new ChoiceGroup("", Choice.EXCLUSIVE, modeLabels, null);
        append(modeChoice);

        int[] initialChars = new int[]{1606, 1575, 1587, 1618};
        app.searchText = "" + (char) initialChars[0] + (char) initialChars[1] + (char) initialChars[2];

        // The field holds at most 64 characters and starts with the three characters just stored
        // in searchText.
        searchField = new TextField(TextResources.text27, app.searchText, 64, TextField.ANY);
        // The name is a Unicode character-block input mode; MIDP treats it only as a hint, and
        // devices without it keep their default mode.
        searchField.setInitialInputMode("UCB_ARABIC");
        append(searchField);

        StringItem wildcardHint = new StringItem("", TextResources.text30);
        wildcardHint.setPreferredSize(100, 20);
        append(wildcardHint);

        // Two digits here and three for sections, so chapter numbers stop at 99 and section
        // numbers at 999.
        chapterField = new TextField(TextResources.text31, "", 2, TextField.DECIMAL);
        append(chapterField);

        sectionField = new TextField(TextResources.text32, "", 3, TextField.DECIMAL);
        append(sectionField);

        setCommandListener(this);
        Display.getDisplay(app.reader).setCurrent(this);
    }

    // A DECIMAL field also takes a fraction or a lone sign; such text counts as 0, which is out of
    // range.
    private static int number(TextField field) {
        try {
            return Integer.parseInt(field.getString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        // ready is cleared for every command, including cancel and rejected numbers.
        app.ready = false;
        if (cmd == BookReader.SEARCH_COMMAND) {
            if (sectionField.size() > 0) {
                if (number(sectionField) <= app.reader.sectionOffsets.length && number(sectionField) >= 1) {
                    // The number entered is 1-based, so entering 1 reads sectionOffsets[0].
                    int offset = app.reader.sectionOffsets[number(sectionField) - 1];
                    // Both the reader position and searchPosition move to the offset, so a later
                    // search that continues starts from there.
                    app.setPosition(offset);
                    app.searchPosition = offset;
                    Display.getDisplay(app.reader).setCurrent(app);
                    return;
                }
                app.reader.showError(TextResources.text33, this);
            } else if (chapterField.size() > 0) {
                if (number(chapterField) <= app.reader.chapterOffsets.length && number(chapterField) >= 1) {
                    // Entering 3 reads chapterOffsets[2]; 0 or a number past the array's length
                    // shows the chapter error instead.
                    int offset = app.reader.chapterOffsets[number(chapterField) - 1];
                    app.setPosition(offset);
                    app.searchPosition = offset;
                    Display.getDisplay(app.reader).setCurrent(app);
                    return;
                }
                app.reader.showError(TextResources.text34, this);
            } else {
                setTitle(TextResources.text28);
                // Trimming turns a query of only spaces into an empty string, so it stops at the
                // empty check below while the form stays shown under its new title.
                String search = searchField.getString().trim();
                char[] searchChars = search.toCharArray();
                app.searchText = "";
                for (int i = 0; i < searchChars.length; i++) {
                    app.searchText += "\\u0" + Integer.toHexString(searchChars[i]);
                }
                if (app.searchText.length() == 0) {
                    return;
                }
                // Mode 1 searches from position 0; otherwise the search continues from
                // searchPosition, or starts at 0 when there is no position yet.
                if (modeChoice.getSelectedIndex() == 1 || app.searchPosition < 0) {
                    app.searchPosition = 0;
                }
                app.matches = app.reader.findAllText(app.searchPosition, app.searchText);
                // matchCount on reader, not the length of matches, sizes both result arrays.
                if (app.reader.matchCount <= 0) {
                    app.reader.showError(TextResources.text24, this);
                    app.searchPosition = 0;
                    return;
                }
                int chapter = 0;
                int section = 0;
                String[] offsets = new String[app.reader.matchCount];
                String[] rows = new String[app.reader.matchCount];
                // The loop stops at the first negative position, so later slots of both arrays stay
                // null. A match at the start of the book is at 0.
                for (int i = 0; i < app.reader.matchCount && app.matches[i] >= 0; i++) {
                    offsets[i] = String.valueOf(app.matches[i]);
                    // The counters carry over between matches and never decrease. A match at 500
                    // with chapterOffsets {0, 400, 900} passes 0 and 400 and stops at 900, giving
                    // chapter 2. A match exactly at 400 gives 1, because the test is strict.
                    while (chapter < app.reader.chapterOffsets.length && app.reader.chapterOffsets[chapter] < app.matches[i]) {
                        chapter++;
                    }
                    while (section < app.reader.sectionOffsets.length && app.reader.sectionOffsets[section] < app.matches[i]) {
                        section++;
                    }
                    rows[i] = TextResources.text31 + " " + chapter + " -- " + TextResources.text32 + " " + section;
                }
                app.searchPosition = app.matches[15];
                // offsets and rows are parallel: entry i holds the position of match i as a string
                // and its label.
                Display.getDisplay(app.reader).setCurrent(new SearchResultList(app, offsets, rows));
                return;
            }
        } else {
            // Any command other than SEARCH_COMMAND returns to the screen that opened this form.
            Display.getDisplay(app.reader).setCurrent(returnScreen);
            return;
        }
    }
}
