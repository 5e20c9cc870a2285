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
    public TextField pageField;
    public TextField lineField;
    public ChoiceGroup modeChoice;
    public static String[] modeLabels = {TextResources.text40, TextResources.text39};

    public SearchForm(ReaderCanvas app, Displayable returnScreen) {
        super(TextResources.text26);
        this.app = app;
        this.returnScreen = returnScreen;
        addCommand(BookReader.SEARCH_COMMAND);
        addCommand(BookReader.CANCEL_COMMAND);

        // Choice type 1 is EXCLUSIVE, so exactly one mode is selected. Index 1 is tested in
        // commandAction.
        modeChoice = new ChoiceGroup("", 1, modeLabels, null);
        append(modeChoice);

        int[] bismillChars = new int[]{1606, 1575, 1587, 1618};
        app.searchText = "" + (char) bismillChars[0] + (char) bismillChars[1] + (char) bismillChars[2];

        searchField = new TextField(TextResources.text27, app.searchText, 64, TextField.ANY);
        searchField.setInitialInputMode("UCB_ARABIC");
        append(searchField);

        StringItem wildcardHint = new StringItem("", TextResources.text30);
        wildcardHint.setPreferredSize(100, 20);
        append(wildcardHint);

        // Two digits allow chapter numbers 1 to 99; the line field below allows three digits.
        pageField = new TextField(TextResources.text31, "", 2, TextField.DECIMAL);
        append(pageField);

        lineField = new TextField(TextResources.text32, "", 3, TextField.DECIMAL);
        append(lineField);

        Display.getDisplay(app.reader);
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
        app.ready = false;
        // The line field wins over the chapter field, and the search runs only when both are
        // empty.
        if (cmd == BookReader.SEARCH_COMMAND) {
            if (lineField.size() > 0) {
                if (number(lineField) <= app.reader.pageOffsets.length && number(lineField) >= 1) {
                    // The number entered is 1-based, so entering 1 reads pageOffsets[0].
                    int targetPage = app.reader.pageOffsets[number(lineField) - 1];
                    app.setPosition(targetPage);
                    app.searchPosition = targetPage;
                    Display.getDisplay(app.reader).setCurrent(app);
                    return;
                }
                app.reader.showError(TextResources.text33, this);
            } else if (pageField.size() > 0) {
                if (number(pageField) <= app.reader.chapterOffsets.length && number(pageField) >= 1) {
                    int v = app.reader.chapterOffsets[number(pageField) - 1];
                    app.setPosition(v);
                    app.searchPosition = v;
                    Display.getDisplay(app.reader).setCurrent(app);
                    return;
                }
                app.reader.showError(TextResources.text34, this);
            } else {
                setTitle(TextResources.text28);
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
                if (app.reader.matchCount <= 0) {
                    app.reader.showError(TextResources.text24, this);
                    app.searchPosition = 0;
                    return;
                }
                int currentPage = 0;
                int currentLine = 0;
                String[] foundOffsets = new String[app.reader.matchCount];
                String[] positionDescriptions = new String[app.reader.matchCount];
                // The loop stops at the first negative position, so later slots of both arrays stay
                // null. A match at the start of the book is at 0.
                for (int ri = 0; ri < app.reader.matchCount && app.matches[ri] >= 0; ri++) {
                    foundOffsets[ri] = String.valueOf(app.matches[ri]);
                    // Both counters only move forward, so they assume match positions arrive in
                    // ascending order. They count the offsets lying below each match.
                    while (currentPage < app.reader.chapterOffsets.length && app.reader.chapterOffsets[currentPage] < app.matches[ri]) {
                        currentPage++;
                    }
                    while (currentLine < app.reader.pageOffsets.length && app.reader.pageOffsets[currentLine] < app.matches[ri]) {
                        currentLine++;
                    }
                    positionDescriptions[ri] = TextResources.text31 + " " + currentPage + " -- " + TextResources.text32 + " " + currentLine;
                }
                app.searchPosition = app.matches[15];
                Display.getDisplay(app.reader).setCurrent(new SearchResultList(app, foundOffsets, positionDescriptions));
                return;
            }
        } else {
            // Any command other than SEARCH_COMMAND returns to the screen that opened this form.
            Display.getDisplay(app.reader).setCurrent(returnScreen);
            return;
        }
    }
}
