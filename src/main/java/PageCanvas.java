import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageCanvas extends Canvas {
    public InputStream pageStream;
    public ReaderCanvas app;
    public Image buffer;
    public TimerTask keyTask;
    public Timer keyTimer;
    public int screenWidth;
    public int screenHeight;
    public Stack history;     // byte lengths of the pages passed
    public int depth;         // history depth
    public int offset;        // start of current (top) page
    public int pageLength;     // byte length of the current page
    public int linesPerScreen;
    public boolean needsRedraw;
    public boolean initialized;
    public byte[] textBuf;
    public boolean endReached = false;

    public PageCanvas(ReaderCanvas ownerApp) {
        setFullScreenMode(true);
        app = ownerApp;
        history = new Stack();
        depth = 0;
        pageLength = 0;
        needsRedraw = true;
        initialized = false;
        textBuf = new byte[3072];
        keyTimer = new Timer();
        openText();
    }

    private void initLayout() throws IOException {
        app.lineHeight = 27 + app.reader.lineSpacing * 3;
        screenHeight = getHeight();
        screenWidth = getWidth();
        if (buffer == null) {
            buffer = Image.createImage(getWidth(), getHeight());
        }
        linesPerScreen = screenHeight / app.lineHeight;
        initialized = true;
    }

    private void drawFrame(Graphics g) {
        try {
            Image img;
            final String basePath = "/themes/" + app.reader.pageStyle + "/";

            // Top bar (full width background)
            img = Image.createImage(basePath + "Page-Up-Mid.jpg");
            g.drawImage(ImageScaler.scale(img, screenWidth, img.getHeight()),
                    0, 0, 0);

            // Top bar pieces on both sides of the title
            int halfWidth = (screenWidth - 126) / 2;
            img = Image.createImage(basePath + "Page-Up.jpg");
            Image leftScaled = ImageScaler.scale(img, halfWidth, img.getHeight());
            g.drawImage(leftScaled, 34, 0, 0);
            g.drawImage(leftScaled, screenWidth - leftScaled.getWidth() - 34, 0, 0);

            // Left edge, stretched to the screen height
            img = Image.createImage(basePath + "Page-Left.jpg");
            img = ImageScaler.scale(img, img.getWidth(), screenHeight);
            g.drawImage(img, 0, 0, 0);

            // Right edge, stretched to the screen height
            img = Image.createImage(basePath + "Page-Right.jpg");
            img = ImageScaler.scale(img, img.getWidth(), screenHeight);
            g.drawImage(img, screenWidth - img.getWidth(), 0, 0);

            // Bottom bar, stretched to the screen width
            img = Image.createImage(basePath + "Page-Down.jpg");
            img = ImageScaler.scale(img, screenWidth, img.getHeight());
            g.drawImage(img, 0, screenHeight - img.getHeight(), 0);

            // Top-left corner
            img = Image.createImage(basePath + "Left-Corner.jpg");
            g.drawImage(img, 0, 0, 0);

            // Top-right corner
            img = Image.createImage(basePath + "Right-Corner.jpg");
            g.drawImage(img, screenWidth - img.getWidth(), 0, 0);

            // Left side of the title
            img = Image.createImage(basePath + "Titleside-Left.jpg");
            g.drawImage(img, screenWidth / 2 - 30, 0, 0);

            // Right side of the title
            img = Image.createImage(basePath + "Titleside-Right.jpg");
            g.drawImage(img, screenWidth / 2 + 25, 0, 0);

            // 4-1 — bottom-right corner
            img = Image.createImage(basePath + "4-1.jpg");
            g.drawImage(img, screenWidth - img.getWidth(), screenHeight - img.getHeight(), 0);

            // 0-0 — bottom-left corner
            img = Image.createImage(basePath + "0-0.jpg");
            g.drawImage(img, 0, screenHeight - img.getHeight(), 0);
        } catch (IOException e) {
            e.getMessage();
        }
    }

    private void openText() {
        if (pageStream != null) {
            try {
                pageStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        pageStream = getClass().getResourceAsStream("/text/Moghadameh.txt");
    }

    private boolean fillBuffer(int position) {
        int bytesRead = 0;
        endReached = false;
        try {
            while (bytesRead < textBuf.length) {
                pageStream.close();
                pageStream = getClass().getResourceAsStream("/text/Moghadameh.txt");
                pageStream.skip(position + bytesRead);
                int chunk = pageStream.read(textBuf, bytesRead, textBuf.length - bytesRead);
                if (chunk <= 0) {
                    if (bytesRead > 0) {
                        break;
                    }
                    endReached = true;
                    return false;
                }
                if (bytesRead + chunk < textBuf.length) {
                    for (int i = bytesRead + chunk; i < bytesRead + chunk + 8 && i < textBuf.length; i++) {
                        textBuf[i] = 0;
                    }
                }
                bytesRead += chunk;
            }
        } catch (IOException e) {
            // keep what was read so far
        } catch (IndexOutOfBoundsException e) {
            // keep what was read so far
        }
        if (bytesRead >= 0 && bytesRead < textBuf.length) {
            textBuf[bytesRead] = 0;
        }
        return true;
    }

    private int renderPage(int startOffset) {
        int firstLetter = -1; // glyph count when the first letter was added
        boolean isWordBreak = false;
        final int RIGHT_MARGIN = 11; // Right margin for text
        final int LEFT_MARGIN = 11; // Left margin

        Graphics g = buffer.getGraphics();
        try {
            // Fill background
            g.setColor(app.reader.PAGE_COLORS[app.reader.pageStyle - 1]);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            // Set text color (black)
            g.setColor(0x000000);
            int c = 0;

            // Read text from file
            if (!fillBuffer(startOffset)) {
                return -1;
            }

            int position = 0; // current byte offset in textBuf (next 6-byte token start)
            String fullText = new String(textBuf);
            int lineCount = (screenHeight - 33 - 30) / app.lineHeight;
            if ((screenHeight - 33 - 30) % app.lineHeight > app.lineHeight * 0.75) {
                lineCount++; // Add line if remaining space is significant
            }
            linesPerScreen = lineCount;
            int lineIndex = 0;

            while (lineIndex < lineCount) {
                // Read tokens until the line is done; c == -1 ends the page
                while (c != -1) {
                    position += 2; // Move to next 6-char token
                    String token = fullText.substring(position, position + 4);
                    position += 4;
                    int code = 0;
                    try {
                        code = Short.parseShort(token, 16);
                    } catch (NumberFormatException ex) {
                        System.out.println(code);
                    }

                    if (code == 0) {
                        // End of text: place the remaining word
                        if (app.wordBuffer.count() == 0) { // Check if wordBuffer is empty
                            c = -1;
                        } else {
                            // Final shaping update
                            if (app.state == 2) {
                                app.state = 0;
                            } else if (app.state == 3) {
                                app.state = 1;
                            }

                            // Line packing logic
                            if (app.lineBuffer.width + app.wordBuffer.width <= screenWidth - RIGHT_MARGIN - LEFT_MARGIN) {
                                app.lineBuffer.addAll(app.wordBuffer);
                                app.wordBuffer.clear();
                                app.lineChars.append(app.pendingChars);
                                app.pendingChars.clear();
                                c = -1;
                                lineIndex++;
                            } else if (app.lineBuffer.width + app.wordBuffer.width > screenWidth - RIGHT_MARGIN - LEFT_MARGIN) {
                                // Line is full, finalize line
                                app.insertPadding(LEFT_MARGIN, RIGHT_MARGIN);
                                c = -1;
                                lineIndex++;
                                position -= app.wordBuffer.count() * 6; // Backtrack
                                app.wordBuffer.clear();
                                app.pendingChars.clear();
                            } else if ((lineIndex + 1) * app.lineHeight > screenHeight - 33 - 30) {
                                // Page is full, stop
                                app.pendingChars.clear();
                                app.wordBuffer.clear();
                                c = -1;
                            } else {
                                // Add line to page
                                app.lineChars.append(app.pendingChars);
                                app.pendingChars.clear();
                                c = -1;
                                lineIndex++;
                            }
                        }
                        break;
                    }

                    c = ReaderCanvas.parseHexChar(token.getBytes()); // Parse Unicode char

                    if (c >= 0x64B && c <= 0x654) { // Diacritic range
                        app.wordBuffer.add(c - 0x64B + 0x34, 0);
                        continue;
                    }

                    isWordBreak = false; // Word break flag
                    int charType;

                    // Check character type (word boundary)
                    charType = ReaderCanvas.charClass((char) c);
                    if (charType != -1) {
                        // Close the shaping state of the previous letter
                        if (app.state == 2) {
                            app.state = 0;
                        } else if (app.state == 3) {
                            app.state = 1;
                        }
                        if (charType == 3) {
                            app.state = 3;
                        }

                        // Step the word's last shaped letter back by two forms
                        if (app.wordBuffer.count() > 0 && app.state != 4) {
                            // Iterate buffer backwards
                            for (int j = 1; j <= app.wordBuffer.count(); j++) {
                                Cell cell = (Cell) app.wordBuffer.cells.elementAt(app.wordBuffer.count() - j);

                                // Skip diacritic glyphs
                                if (cell.row >= 0x34 && cell.row < 0x3C) {
                                    continue;
                                }
                                // Skip glyphs with no form to step back to
                                if (cell.col < 2) {
                                    continue;
                                }

                                app.wordBuffer.width -= ReaderCanvas.glyphWidths[cell.row][cell.col];
                                cell.col -= 2;
                                app.wordBuffer.width += ReaderCanvas.glyphWidths[cell.row][cell.col];
                                app.wordBuffer.cells.setElementAt(cell, app.wordBuffer.count() - j);
                                break;
                            }
                        }

                        app.state = 4; // Next letter starts a new word
                        if (charType > 1) { // Append a space glyph
                            app.wordBuffer.add(0x1E, 0);
                        }

                        // Line breaking
                        if (app.wordBuffer.width + app.lineBuffer.width <= screenWidth - RIGHT_MARGIN - LEFT_MARGIN) {
                            app.lineBuffer.addAll(app.wordBuffer);
                            app.wordBuffer.clear();
                            app.lineChars.append(app.pendingChars);
                            app.pendingChars.clear();
                        }

                        if (app.wordBuffer.width + app.lineBuffer.width > screenWidth - RIGHT_MARGIN - LEFT_MARGIN) {
                            // Line is full
                            app.insertPadding(LEFT_MARGIN, RIGHT_MARGIN);
                            lineIndex++;
                            position -= app.wordBuffer.count() * 6; // Backtrack
                            app.wordBuffer.clear();
                            app.pendingChars.clear();
                            break;
                        } else {
                            // Line is not full, continue adding
                            if (c == 10) { // Newline
                                app.wordBuffer.clear();
                                app.pendingChars.clear();
                            }

                            if (c == 13) { // Carriage return
                                lineIndex++;
                                app.lineBuffer.addAll(app.wordBuffer);
                                app.lineChars.append(app.pendingChars);
                                app.wordBuffer.clear();
                                app.pendingChars.clear();
                                break;
                            }

                            if (charType == 0) { // Word boundary set flag
                                isWordBreak = true;
                            }
                        }
                    }

                    // Add character to word buffer
                    if (charType == -1 || isWordBreak) {
                        // Update shaping state
                        if (app.state == 4) {
                            app.state = 2;
                        } else if (app.state == 2) {
                            app.state = 3;
                        }

                        // Handle Arabic letters (1569-1610)
                        if (c <= 0x64A && c >= 0x621) {
                            app.wordBuffer.add(c - 0x621, app.state);

                            if (firstLetter == -1) {
                                firstLetter = app.wordBuffer.count() + app.lineBuffer.count();
                            }

                            // Reset shaping if letter doesn't connect forward
                            if (ReaderCanvas.glyphRows[c - 0x621][4] == 'a') {
                                app.state = 4;
                            }
                        } else {
                            // Map punctuation and digits
                            switch (c) {
                                case 33: // !
                                    app.wordBuffer.add(0x41, 0);
                                    break;
                                case 34: // "
                                    app.wordBuffer.add(0x3E, 0);
                                    break;
                                case 39: // '
                                    app.wordBuffer.add(0x3F, 0);
                                    break;
                                case 40: // (
                                    app.wordBuffer.add(0x1D, 0);
                                    break;
                                case 41: // )
                                    app.wordBuffer.add(0x1C, 0);
                                    break;
                                case 46: // .
                                    app.wordBuffer.add(0x3C, 0);
                                    break;
                                case 59: // ;
                                    app.wordBuffer.add(0x3D, 0);
                                    break;
                                case 60: // <
                                    app.wordBuffer.add(0x42, 0);
                                    break;
                                case 62: // >
                                    app.wordBuffer.add(0x43, 0);
                                    break;
                                case 63: // ?
                                    app.wordBuffer.add(0x40, 0);
                                    break;
                                case 171: // «
                                    app.wordBuffer.add(0x45, 0);
                                    break;
                                case 187: // »
                                    app.wordBuffer.add(0x44, 0);
                                    break;
                                case 1567: // Arabic question mark
                                    app.wordBuffer.add(0x40, 0);
                                    break;
                                default:
                                    // Map digits
                                    if (c >= 0x30 && c <= 0x39) {
                                        app.wordBuffer.add(c - 0x30 + 0x2A, 0);
                                        break;
                                    }

                                    // Map other characters
                                    int glyph = ReaderCanvas.mapGlyph(c);
                                    if (glyph != 0) {
                                        app.wordBuffer.add(glyph, app.state);

                                        // Reset shaping if letter doesn't connect forward
                                        if (ReaderCanvas.glyphRows[glyph][4] == 'a') {
                                            app.state = 4;
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }

                // Render the line
                app.lineBuffer.draw(g, app.fontImage, screenWidth - RIGHT_MARGIN, lineIndex * app.lineHeight);
                app.lineBuffer.count();
                app.lineChars.size();
                app.pendingChars.clear();
                app.lineChars.clear();
                app.lineBuffer.clear();
                app.wordBuffer.clear();
                if (lineIndex == 0) {
                    pageLength = position - startOffset;
                }
                if (c == -1) {
                    break;
                } // Stop rendering
            }

            pageLength = position;
            if (c == -1) {
                return -1; // No next page
            }
            return position;

        } catch (Exception ex) { // Catch errors
            ex.printStackTrace();
            return startOffset;
        }
    }

    private void previousPage() {
        if (!history.isEmpty()) {
            int restoredPage = Integer.parseInt(history.pop().toString());
            depth--;
            if (offset - restoredPage < 0) {
                offset = 0;
                return;
            } else {
                offset -= restoredPage;
            }
        } else if (history.isEmpty() && offset > 0) {
            // Go back by an estimated amount, rounded down to whole 6-char tokens
            int textSpan = (screenWidth / app.charWidth.getValue() * linesPerScreen * linesPerScreen);
            int aligned = textSpan - (textSpan % 6);
            if (offset - aligned >= 0) {
                fillBuffer(offset - aligned);
                String text = new String(textBuf);

                int skipped = 0;
                String token = text.substring(2, 6);
                int code = ReaderCanvas.parseHexChar(token.getBytes());
                int glyph = ReaderCanvas.mapGlyph(code);

                // Skip tokens that have no glyph
                while (glyph == 0) {
                    skipped += 6;
                    token = text.substring(skipped + 2, skipped + 6);
                    glyph = ReaderCanvas.mapGlyph(ReaderCanvas.parseHexChar(token.getBytes()));
                }
                offset = (offset - aligned) + skipped;
                return;
            }
            offset = 0;
        }
    }

    private void nextPage() {
        // Stays on the last page when no text follows it.
        if (!endReached && fillBuffer(offset + pageLength)) {
            offset = offset + pageLength;
            history.push(String.valueOf(pageLength));
        }
    }

    public final void keyPressed(int keyCode) {
        try {
            if (keyTask != null) {
                keyTask.cancel();
            }
            keyTask = new TimerTask() {
                public int repeatKey = keyCode;

                public final void run() {
                    handleKey(repeatKey);
                }
            };
            keyTimer.schedule(keyTask, 1000L, 100L);
        } catch (NullPointerException e) {
            return;
        }
    }

    public final void keyReleased(int keyCode) {
        if (keyTask != null) {
            keyTask.cancel();
            keyTask = null;
        }
        handleKey(keyCode);
    }

    private synchronized void handleKey(int keyCode) {
        switch (keyCode) {
            case KEY_POUND:
            case KEY_STAR:
            case KEY_NUM0:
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

            default:
                switch (getGameAction(keyCode)) {
                    case UP:
                    case LEFT:
                    case RIGHT:
                        previousPage(); // Previous page
                        needsRedraw = true;
                        repaint();
                        return;

                    case DOWN:
                        nextPage(); // Next page
                        needsRedraw = true;
                        repaint();
                        return;

                    case FIRE: // Open the menu
                        Display.getDisplay(app.reader).setCurrent(new MenuCanvas(app, this));
                        repaint();
                        return;

                    default:
                        return;
                }
        }
        repaint();
    }

    public final synchronized void paint(Graphics g) {
        if (!initialized) {
            try {
                initLayout();
            } catch (IOException ex) {
                ex.getMessage();
            }
            handleKey(KEY_NUM1); // Trigger initial render
        }

        // Background in the theme colour
        g.setColor(app.reader.PAGE_COLORS[app.reader.pageStyle - 1]);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Render page if needed
        if (needsRedraw) {
            renderPage(offset);
        }
        needsRedraw = false;

        g.drawImage(buffer, 0, 0, 0);

        drawFrame(g);

        // Back label, centred at the top
        int buttonY = 8;
        String label = "\\u0628\\u0627\\u0632\\u06af\\u0634\\u062a\\u000a";
        Image labelImg = app.renderText(label, 50, 17);
        if (labelImg != null) {
            g.drawImage(labelImg, (screenWidth - 50) / 2, buttonY, 0);
        }
    }

    public static void dispatchKey(PageCanvas canvas, int i) {
        canvas.handleKey(i);
    }
}
