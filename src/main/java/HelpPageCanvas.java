import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpPageCanvas extends Canvas {
    public ReaderCanvas app;
    public int canvasHeight;
    public int canvasWidth;
    public int linesPerPage;
    public Timer        repeatTimer;
    public TimerTask    repeatTask;
  // Offset of current page in the help file.
    public int          offset;
  // Flag to repaint page.
    public boolean      needsRedraw;
  // Flag to track initial layout.
    public boolean      layoutDone;
  // Page length stack for reverse paging.
    public java.util.Stack history;
    public int          historyDepth;
    public int          lastPageLength;
  // Offscreen image buffer.
    public Image buffer;
  // Bytes of the current chunk of help text.
    public byte[]       pageBytes;
  // Help text stream.
    public InputStream  helpStream;
    public boolean endOfText=false;
    // Constructor.
    // Prepare state and open help stream
    public HelpPageCanvas(ReaderCanvas app) {
        setFullScreenMode(true);
        this.app        = app;
        this.history = new Stack();
        this.historyDepth    = 0;
        this.lastPageLength  = 0;
        this.needsRedraw = true;
        this.layoutDone  = false;
        this.pageBytes   = new byte[3072];
        this.repeatTimer = new Timer();
        openHelpStream();
    }
    // Compute derived dimensions.
    // Calculates line height, dimensions, page line count
    // Prepares buffer image for off-screen rendering
    private void updateLayout() throws IOException {
            app.lineHeight= 27+ (app.reader.lineSpacing*3);
            canvasHeight  = getHeight();
            canvasWidth  = getWidth() ;
            if (buffer == null) {
                buffer = Image.createImage(getWidth(), getHeight());
            }
            linesPerPage     = canvasHeight/app.lineHeight;
      layoutDone   = true;
    }
    // Draw the themed decorative frame around the page
    // Scales the border images of the current theme to the canvas size
    // Draws the corners and the title sides
    private void drawFrame(Graphics g) {
        try {
            Image img = null;
            String folder = "/themes/" + app.reader.pageStyle + "/";
            img = Image.createImage(folder + "Page-Up-Mid.jpg");
            g.drawImage(
              ImageScaler.scale(
                img,
                canvasWidth,
                img.getHeight()
              ),
              0,
              0,
              Graphics.LEFT | Graphics.TOP
            );
            img = Image.createImage(folder + "Page-Up.jpg");
            Image img2 = ImageScaler.scale(
                img,
                (canvasWidth - 42 * 3) / 2,
                img.getHeight()
              );
            g.drawImage(
              img2,
              34,
              0,
              Graphics.LEFT | Graphics.TOP
            );g.drawImage(
              img2,
              canvasWidth - img2.getWidth()-34,
              0,
              Graphics.LEFT | Graphics.TOP
            );
            img = Image.createImage(folder + "Page-Left.jpg");
            g.drawImage(
              ImageScaler.scale(
                img,
                img.getWidth(),
                canvasHeight
              ),
              0,
              0,
              Graphics.LEFT | Graphics.TOP
            );
            img = Image.createImage(folder + "Page-Right.jpg");
            img2=ImageScaler.scale(
                img,
                img.getWidth(),
                canvasHeight
              );
            g.drawImage(
              img2,
              canvasWidth-img2.getWidth(),
              0,
              Graphics.LEFT | Graphics.TOP
            );
            img = Image.createImage(folder + "Page-Down.jpg");
            img2=ImageScaler.scale(
                img,
                canvasWidth,
                img.getHeight()
              );
            g.drawImage(
              img2,
              0,
              canvasHeight-img2.getHeight(),
              Graphics.LEFT | Graphics.TOP
            );
            // top leftcorner
            img = Image.createImage(folder + "Left-Corner.jpg");
            g.drawImage(
              img,
              0,
              0,
              Graphics.LEFT | Graphics.TOP
            );
            // top right corner
            img = Image.createImage(folder + "Right-Corner.jpg");
            g.drawImage(
              img,
              canvasWidth-img.getWidth(),
              0,
              Graphics.LEFT | Graphics.TOP
            );
            // draw title
            Image titleLeftImg = Image.createImage(folder + "Titleside-Left.jpg");
            g.drawImage(titleLeftImg, (canvasWidth / 2) - 30, 0, Graphics.LEFT | Graphics.TOP);
            Image titleRightImg = Image.createImage(folder + "Titleside-Right.jpg");
            g.drawImage(titleRightImg, (canvasWidth / 2)+25, 0, Graphics.LEFT | Graphics.TOP);
            // draw playerbar
            img = Image.createImage(folder + "4-1.jpg");
            g.drawImage(img,canvasWidth-img.getWidth(), canvasHeight-img.getHeight(), Graphics.LEFT | Graphics.TOP);
            img = Image.createImage(folder + "0-0.jpg");g.drawImage(img,0, canvasHeight-img.getHeight(), Graphics.LEFT | Graphics.TOP);
          } catch (java.io.IOException e) {
            e.getMessage();
          }
    }
    // Open a stream for the help text.
    // closes any existing stream
    // Opens input stream to /text/help.txt
    private void openHelpStream() {
        if (helpStream != null) {
            try {
                helpStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        helpStream   = this.getClass().getResourceAsStream("/text/help.txt");
    }
    // Read a chunk of the help file into pageBytes
    // reopens the help stream and skips to the given offset plus what is already read
    // returns false when nothing is left at the offset
    // Null-terminates content for rendering functions
    private boolean readChunk(int offset) {
        int got=0, r;
        endOfText=false;
        try {
        while (got<pageBytes.length) {
            helpStream.close();
            helpStream = this.getClass().getResourceAsStream("/text/help.txt");
            helpStream.skip(offset+got);
            r=helpStream.read(pageBytes, got, pageBytes.length-got);
            if(r<=0) {if(got>0)break;endOfText=true;return false;}
            if(got+r<pageBytes.length)for(int i=got+r;i<got+r+8 && i<pageBytes.length;i++)pageBytes[i]=0;
            got += r;
            
        }
    } catch (IOException|IndexOutOfBoundsException ex) {
        // a failed read ends the chunk
    }
    if(got>=0 && got<3072)pageBytes[got]=0;
        return true;
    }
    // Render current page into the buffer image.
    // The text is stored as 6-byte entries holding a 4-digit hex character code
    // Characters accumulate into the word buffer, words into the line buffer
    // A word that does not fit is pushed back to the next line
    // Each finished line is drawn right-aligned
    // Returns the end offset of the page, or -1 when the text ended
    private int  renderPage(int start) {
        int firstGlyph = -1;
        Graphics g = buffer.getGraphics();try{
        g.setColor(app.reader.PAGE_COLORS[app.reader.pageStyle-1]);
        g.fillRect(0,0,g.getClipWidth(), g.getClipHeight()); // clear page
        g.setColor(0,0,0);          // black ink
        int c = 0;
        if(!readChunk(start))return -1;
        int position = 0;
        String text=new String(pageBytes);
        String token;
        short code;
        int lines=(canvasHeight-33-30)/app.lineHeight;
        if((canvasHeight-33-30)%app.lineHeight>app.lineHeight*0.75)lines++;
        linesPerPage=lines;
        int line = 0;
        pageLoop:
        while (line < lines) {
            while (true) {
                lineDone: {
                    if (c != -1) {
                        position+=2;
                        token=text.substring(position,position+4);position+=4;
                        code=0;
                        if (token.equals("0023")) {
                            // embedded help image
                            position+=2;
                            char imageName = text.substring(position + 3, position + 4).charAt(0);
                            position+=10;
                            Image image = Image.createImage("/themes/help/" + imageName + ".gif");
                            g.drawImage(
                                image,
                                canvasWidth - 11 - image.getWidth(),
                                (line + 1) * app.fontImage.getHeight(),
                                Graphics.LEFT | Graphics.TOP
                            );
                            continue;
                        }
                        try{
                        code=Short.parseShort(token, 16);
                        }catch(NumberFormatException ex){System.out.println(code);}
                        if(code!=0){
                            c=ReaderCanvas.parseHexChar(token.getBytes());
                            if(c>=0x064B && c<=0x0654){app.wordBuffer.add(c-0x064B+52,0);continue;} // append arabic diacritic
                            boolean isSpace=false;
                            int kind;if((kind=ReaderCanvas.charClass((char)c))!=-1){ // separator character
                                if(app.state==2){app.state=0;}else if(app.state==3){app.state=1;}
                                if(kind==3) app.state = 3;
                                if(app.wordBuffer.count()>0 && app.state!=4){
                                    // switch the last joinable glyph to its final form
                                    for(int i=1;i<=app.wordBuffer.count();i++){
                                        Cell cell=(Cell)app.wordBuffer.cells.elementAt(app.wordBuffer.count()-i);
                                        if(((cell.row>=52 && cell.row<60)) || cell.col<2)continue;
                                        app.wordBuffer.width-=ReaderCanvas.glyphWidths[cell.row][cell.col];
                                        cell.col-=2;
                                        app.wordBuffer.width+=ReaderCanvas.glyphWidths[cell.row][cell.col];
                                        app.wordBuffer.cells.setElementAt(cell, app.wordBuffer.count()-i);
                                        break;
                                    }
                                }
                                app.state=4;
                                if(kind>1)app.wordBuffer.add(30,0);
                                
                                if(app.wordBuffer.width+app.lineBuffer.width<=canvasWidth-11-11){
                                    app.lineBuffer.addAll(app.wordBuffer);
                                    app.wordBuffer.clear();
                                    app.lineChars.append(app.pendingChars);
                                    app.pendingChars.clear();
                                }
                                if(app.wordBuffer.width+app.lineBuffer.width>canvasWidth-11-11){// if word in next line 
                                    app.insertPadding(11,11);line++;
                                    position -= app.wordBuffer.count() * 6;
                                    app.wordBuffer.clear();
                                    app.pendingChars.clear();
                                    break lineDone;
                                }
                                if (c == '\n') { // if newline
                                    app.wordBuffer.clear();
                                    app.pendingChars.clear();
                                }
                                if (c == '\r') {
                                    line++;
                                    app.lineBuffer.addAll(app.wordBuffer);
                                    app.lineChars.append(app.pendingChars);
                                    app.wordBuffer.clear();
                                    app.pendingChars.clear();
                                    break lineDone;
                                }
                                if(kind==0){isSpace=true;} // character is a space
                            }
                            if (kind != -1 && !isSpace) {
                                continue;
                            }
                            if (app.state == 4) {
                                app.state = 2;
                            } else if (app.state == 2) {
                                app.state = 3;
                            }
                            if ((c <= 0x064a && c >= 0x0621)) {// arabic letter
                                app.wordBuffer.add(c - 0x0621, app.state);
                                if (firstGlyph == -1) {
                                    firstGlyph = app.wordBuffer.count() + app.lineBuffer.count();
                                }
                                if (ReaderCanvas.glyphRows[c - 0x0621][4] == 'a') {
                                    app.state = 4;
                                }
                                continue;
                            }
                            switch(c){
                                case 0x0021:
                                    app.wordBuffer.add(65,0);continue;
                                case 0x0022:
                                    app.wordBuffer.add(62,0);continue;
                                case 0x0027:
                                    app.wordBuffer.add(63,0);continue;
                                case 0x0028:
                                    app.wordBuffer.add(29,0);continue;
                                case 0x0029:
                                    app.wordBuffer.add(28,0);continue;
                                case 0x002e:
                                    app.wordBuffer.add(60,0);continue;
                                case 0x003b:
                                    app.wordBuffer.add(61,0);continue;
                                case 0x003c:
                                    app.wordBuffer.add(66,0);continue;
                                case 0x003e:
                                    app.wordBuffer.add(67,0);continue;
                                case 0x003f:
                                    app.wordBuffer.add(64,0);continue;
                                case 0x00ab:
                                    app.wordBuffer.add(69,0);continue;
                                case 0x00bb:
                                    app.wordBuffer.add(68,0);continue;
                                case 0x061f:
                                    app.wordBuffer.add(64,0);continue;
                                default: {
                                    if(c>=0x0030 && c<=0x0039){app.wordBuffer.add(c-0x0030+42,0);continue;}
                                    int glyph;
                                    if((glyph=ReaderCanvas.mapGlyph(c))!=0){
                                        app.wordBuffer.add(glyph,app.state);
                                        if (ReaderCanvas.glyphRows[glyph][4] == 'a') {
                                            app.state = 4;
                                        }
                                    }
                                    continue;
                                }
                            }
                        }
                        // end of text
                        if(app.wordBuffer.count()==0){c=-1;}
                        else{
                            if(app.state==2){app.state=0;}else if(app.state==3){app.state=1;}
                            if(app.lineBuffer.width+app.wordBuffer.width<=canvasWidth-11-11){
                                app.lineBuffer.addAll(app.wordBuffer);
                                app.wordBuffer.clear();
                                app.lineChars.append(app.pendingChars);
                                app.pendingChars.clear();
                                c=-1;line++;
                            }else if(app.lineBuffer.width+app.wordBuffer.width>canvasWidth-11-11){ // this word in next line 
                                app.insertPadding(11,11);c=-1;line++;position-=app.wordBuffer.count()*6;
                                app.wordBuffer.clear();
                                app.pendingChars.clear();
                            }else if((line+1) * app.lineHeight > canvasHeight - 33 - 30) {// dont draw, leave word to next page
                                app.pendingChars.clear();
                                app.wordBuffer.clear();
                                c = -1;
                            }else{
                                app.lineChars.append(app.pendingChars);app.pendingChars.clear();
                                c=-1;line++;
                            }
                        }
                    }
                }
                app.lineBuffer.draw(g, app.fontImage,canvasWidth-11, line * app.lineHeight);
                app.lineBuffer.count();
                app.lineChars.size();
                app.pendingChars.clear();
                app.lineChars.clear();
                app.lineBuffer.clear();
                app.wordBuffer.clear();
                if(line==0)lastPageLength=position-start;
                if (c == -1) {
                    break;
                }
                continue pageLoop;
            }
            break;
        }
        lastPageLength=position;
        if(c==-1){
                return -1;
        }
        return position;
        }catch(Exception ex){ex.printStackTrace();return start;}
        }
    // Go back in the document
    // pop the last page length from the history and subtract it
    // without history, estimate a page length and search for a glyph start
    private void goBack() {
        if (!history.isEmpty()) {
            int back = Integer.parseInt(history.pop().toString());
              historyDepth--;
            if ((offset - back) < 0) {
                offset = 0;
                return;
            }
            offset = offset - back;
        } else {
        if(history.isEmpty() && offset>0){
          int step = (int)
              ((canvasWidth / app.charWidth.getValue())
              * (linesPerPage * linesPerPage));
          step -= step % 6;
          if (offset - step >= 0) {
                readChunk(offset - step);
                String text = new String(pageBytes);
                int skipped = 0;
                String token = (text.substring(2, 6));
                while (ReaderCanvas.mapGlyph(ReaderCanvas.parseHexChar(token.getBytes())) == 0) {
                    skipped += 6;
                    token = text.substring(skipped + 2, skipped + 6);
                }
                offset = offset - step + skipped;
            } else {
              offset = 0;
            }
          }
        }
    }
  // Go forward in the document
  // guard against eof: stay on the last page when no text follows it
  private void goForward() {
    if(!endOfText && readChunk(offset+lastPageLength)){
      offset+=lastPageLength;
      history.push(String.valueOf(lastPageLength));
    }
  }

  public void keyPressed(int key) {
      try{
    if (repeatTask!=null) {
      repeatTask.cancel();
    }
    repeatTask = new TimerTask() {
      private HelpPageCanvas owner=HelpPageCanvas.this;
      public int keyCode=key;
      public void run() {
        dispatchKey(owner, keyCode);
      }
    };
    repeatTimer.schedule(
      repeatTask,
      1000,
      100
    );
      }catch(NullPointerException ex) {return;}
  }
  public void keyReleased(int key) {
    if (repeatTask!=null) {
      repeatTask.cancel();
      repeatTask=null;
    }
    handleKey(key);
  }
  // Lets the repeat task reach the private key handler.
  public static void dispatchKey(HelpPageCanvas c, int key) {
    c.handleKey(key);
  }
  private synchronized void handleKey(int key) {
    switch (key) {
      case Canvas.KEY_NUM0:
      case Canvas.KEY_STAR:
      case Canvas.KEY_NUM1:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM8:
      case Canvas.KEY_NUM9:
      case Canvas.KEY_POUND:
        break;
      default:
        switch (getGameAction(key)) {
          case LEFT:
	        case UP:
          case RIGHT:
		        goBack();
            needsRedraw = true;
            repaint();
            return;
    	    case DOWN:
            goForward();
            needsRedraw = true;
            repaint();
            return;
          case FIRE:
            Display.getDisplay(app.reader).setCurrent(
              new MenuCanvas(app, this)
            );
            repaint();
            return;
          default:
            return;
        }
    }
    repaint();
  }
  // Draw the visible portion of the help file.
  // Renders the page into the buffer when needed, then draws the frame
  // and the title rendered by app.renderText
  public synchronized void paint(Graphics g) {
    if(!layoutDone) {try{updateLayout();} catch(IOException ex) {ex.getMessage();}handleKey(Canvas.KEY_NUM1);}//once
    String folder="/themes/"+app.reader.pageStyle+"/";
    g.setColor(app.reader.PAGE_COLORS[app.reader.pageStyle-1]);
    g.fillRect(0,0,canvasWidth,canvasHeight); // clear page
  
    if(needsRedraw){renderPage(offset);}needsRedraw = false;
    // Bring up the buffered image.
    g.drawImage(buffer, 0, 0, 0);
    drawFrame(g);
    Image imgTitle = null;
    if ((imgTitle = app.renderText("\\u0628\\u0627\\u0632\\u06af\\u0634\\u062a\\u000a", 50, 17)) != null) {
        g.drawImage(imgTitle, (canvasWidth - 50) / 2, 8, Graphics.LEFT | Graphics.TOP);
    }
  }
}
