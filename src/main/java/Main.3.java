import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements PlayerListener, Runnable {


   protected MainCanvas canvas;
   protected Display display;
   protected Graphics graphics;
   private int originX;
   private int originY;
   private boolean musicEnabled = true;
   private boolean active = true;
   private Object current;
   private Object lastEvent = null;
   private RefreshTask endTask;
   private static boolean initialized = false;

   protected final byte[] frameBuffer = new byte[17938];

   private static final int chunkIDAT = fourCC("IDAT");
   private static final int chunkTypeA = fourCC("");
   private static final int chunkPLTE = fourCC("PLTE");
   private static final int chunkTypeB = fourCC("");
   
   private static byte[][] imageData = new byte[2][];
   private static Font[] fonts = new Font[2];
   private long startTime2;
   private int counter2;
   private long elapsed;
   
   int[] lengths = new int[(5) + 1];
   protected Stopwatch engine = new Stopwatch(stageController.getTicker());

   private final GameBase[] dialogs = new GameBase[]{
      null, null, null
   };
   private short[] lineWidths = new short[20];
   private Vector events;

   private static final byte[] emptyBytes = toLatin1Bytes("");
   private static final byte[] endMarker = toLatin1Bytes("IEND");

   private static final byte[] audioBuffer = new byte[782];

   int cursor;
   int scrollX;
   int activeSlot;
   int bonusCount;
   int colIndex;
   int cursor2;
   int frameIndex;
   int currentLevel;

   private Thread[] workers = new Thread[(5) + 1];
   private Image[] images;
   private int baseValue;
   private int loadProgress;
   private volatile boolean running;
   private int[] channelIds = new int[2];
   private volatile int tick = 0;
   boolean visible = true;
   boolean redrawNeeded;
   
   boolean dirty;
   boolean exiting;
   public boolean showMenu;
   protected Image background;
   private Image cachedImage = null;
   
   private int delayTicks = 0;
   private int scrollOffset;
   private int currentIndex;
   private boolean finished;
   private int[] baseValues = new int[6+1];
   private boolean[] rising = new boolean[6];
   int currentIndex2;
   
   boolean[] flags2 = new boolean[10];

   public static int capacity;
   public static int highScore;
   public static int highScore2;

   public static int globalCounter;
   int[] drawX = new int[Main.capacity];
   int[] drawY = new int[Main.capacity];
   int[] bets = new int[Main.capacity];
   int[] drawHeight = new int[Main.capacity];
   String[] labels3 = new String[Main.capacity];

   private boolean dirty2;
   private int[] options;
   private int currentId;
   private String detail;
   private int index = 0;
   static final String[] texts;
   private int position;
   private int limit = 3;
   private int waitTicks = 0;
   private int pendingCount = 0;
   private int menuIndex = 0;
   private int[] slotValues = new int[5];
   private int[] history = new int[10];
   private int speed = 2;
   private boolean blocked;
   int counter;

   final Image loadImage(final String name) {
	   try {
		   return Image.createImage(name);
	   } catch (IOException e) {	   /* return null on failure */	   }
	   return null;
   }
   
   static final Image createImage(byte[] bytes, int length) {
		return Image.createImage(bytes, 0, length);
	}

   // Draws frame 'col' of a sprite sheet, rotated/flipped by the low bits of 'flags'.
   static final void drawRegion(Graphics g, int x, int y, int w, int h, Object img, int col, int flags) {
      int saveClipX = g.getClipX();
      int saveClipY = g.getClipY();
      int saveClipW = g.getClipWidth();
      int saveClipH = g.getClipHeight();
      int imgW = getWidthOf(img);
      int imgH = getHeightOf(img);
      int cols = imgW / w;
      int srcX = col % cols * w;
      int srcY = col / cols * h;
      int left = max(x, saveClipX);
      int top = max(y, saveClipY);
      int right = min(x + w, saveClipX + saveClipW);
      int bottom = min(y + h, saveClipY + saveClipH);
      g.setClip(left, top, right - left, bottom - top);
      boolean swapWH = false;
      switch (flags & 3){
      case 1: {
         swapWH = true;
         int tmp = srcY;
         srcY = imgW - srcX - w;
         srcX = tmp;
         break;
      }
      case 2:
         srcX = imgW - srcX - w;
         srcY = imgH - srcY - h;
         break;
      case 3: {
         swapWH = true;
         int tmp = imgH - srcY - h;
         srcY = srcX;
         srcX = tmp;
         break;
      }
      default:
      }
      int groupID = flags & 0xc;
      int drawX; int drawY;
      switch (groupID){
      case 4:
         drawX = x - (swapWH?imgH - (srcX + h):imgW - (srcX + w));
         drawY = y - srcY;
         break;
      case 8:
         drawX = x - srcX;
         drawY = y - (swapWH?imgW - (srcY + w):imgH - (srcY + h));
         break;
      case 12:
         drawX = x - (swapWH?imgH - (srcX + h):imgW - (srcX + w));
         drawY = y - (swapWH?imgW - (srcY + w):imgH - (srcY + h));
         break;
      default:
         drawX = x - srcX;
         drawY = y - srcY;
      }

      drawImageRotated(g, img, drawX, drawY, 20, flags);
      g.setClip(saveClipX, saveClipY, saveClipW, saveClipH);
   }

	public final void runLoop() {
		try {
			while (!isThreadStale(1)) {
				long start = System.currentTimeMillis();
				asMain().tick2();
				int elapsed = (int) (System.currentTimeMillis() - start);
				try {
					Thread.sleep(max(10, 60 - elapsed));
				} catch (InterruptedException e) {
					// ignore
				}
			}
		} catch (Exception e) {
			// suppress loop termination
		}
	}

	public final void onShow() {
	}

	public final void startThread() {
		startWorker(1);
	}

	public final void stopThread2() {
		clearThread(1);
	}

	public final void stopThread() {
		clearThread(1);
	}

	public final void paintFrame(Graphics g, int w, int h) {
		g.setClip(0, 0, w, h);
		stageController.render(g);
	}

	public final void updateScreen() {
		synchronized (this) {
			stageController.stepFrame();
			stageController.updateStage();
			releaseAllKeys();
		}
		canvas.refresh();
	}

	public final void onHide() {
	}

	public final boolean handleKey(int key) {
		Main m = asMain();
		if (m.isRunning()) {
			if (key == -6) { // left soft key
				m.resumeGame();
				return true;
			}
			return true;
		}
		if (m.isPaused()) {
		    if (key == -6) { m.onResumeKey(); return true; }
		    return false;
		}
		if (!m.isReady()) return false;
		if (key == -6) stageController.activateSlot(0);
		else if (key == -7) stageController.activateSlot(1);
		else if (key == 0) stageController.activateSlot(3);
		else return false;
		return true;
   }

   public final boolean isKeyPressed(int key) { return false; }

   public boolean isPaused() { return false; }
   public void onResumeKey() { /* no-op for base class */ }

   public final void onEnter() {
	}

	public final void onExit() {
	}

	public final void onStart() {		
	}

	public final void onInit() {
	}

	public final void onFinish() {
	}
   
   public final void paintBackground(Graphics g, int w, int h) {
		paintBlank(g, w, h);
	}
   
   public final String getTitle() {
	   return "";
   }

   public final int getPauseHeight() {
	   return 0;
   }
   public final void onPrepare() {
	}

   public final void paintBlank(Graphics g, int w, int h) {
		g.setClip(0, 0, w, h);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
	}
   
   final void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
      g.drawLine(x1, y1, x2, y2);}
	
   public final synchronized GameBase takeDrawable() {
	   GameBase drawable = currentDrawable();
	   drawable.setText(currentText());
	   return drawable;
   }

   final GameBase currentDrawable() {
	   if (getTableValue(0, stageController.getState(), 5) != 1) {
	            return null;
	   }
	   return dialogs[getTableValue(0, stageController.getState(), 9)];
	}

	private final String currentText() {
		int textType = getTableValue(0, stageController.getState(), 10);
		return textType == 0 ? getStringForType()
				: getString(121 + textType - 1);
	}

	final void setDrawable(GameBase drawable, int slot, long data, int param, int param2) {
		setDrawableValue(drawable, data, param, param2);
		dialogs[slot] = drawable;
	}

	final void setDrawableValue(GameBase drawable, long data, int param, int param2) {
		drawable.setValue(data, param, param2);
	}

	// Returns how many characters of 'text' from 'start' fit on one line.
	final int measureText(int font, int INP_viewportW, String text, int start) {
		int len = text.length();
		if (len < 1 || start >= len) {
			return 0;
		}
		int best = -1; // break opportunity
		boolean done = false;
		int i = start;
		int width = 0;
		while (!done && width < INP_viewportW && i < text.length()) {
			char c = text.charAt(i);
			width += asMain().charWidth(font, c);
			if (c == ' ' || c == '\t') {
				if (i < len - 1) {
					char next = text.charAt(i + 1);
					if (Character.isDigit(next)) {
						if (i > 0 && !Character.isDigit(text.charAt(i - 1))) {
							best = i;
						}
					} else if (next != ':' && next != '?' && next != '!') {
						best = i;
					}
				} else {
					best = i;
				}
				++i;
				continue;
			}
			if (c == '-' && width < INP_viewportW) {
				best = i;
				++i;
				continue;
			}
			if (c == '_' && width < INP_viewportW) {
				best = i;
				rememberString(text);
				++i;
				width -= asMain().charWidth(font, c);
				continue;
			}
			if (c == '|') {
				done = true;
				++i;
				continue;
			}
			if (width < INP_viewportW) {
				++i;
			}
		}
		if (!done && i < text.length()) {
			char c = text.charAt(i);
			if (c == ' ' || c == '\t') {
				while (c == ' ' || c == '\t') {
					if (i >= text.length()) {
						break;
					}
					c = text.charAt(i);
					++i;
				}
				return i - start;
			}
			if (best > -1) {
				i = best + 1;
			}
		}
		return i - start;
	}

	final void drawLines(Graphics graphicsP, String text, int x, int y,
			short[] textLength, int phrase, int lines, int font, int clipW,
			int align) {
		int currentY = y;
		int currentX = x;
		int prevFont = -1;
		for (int i = 0; i < lines; ++i) {
			short s = textLength[phrase + i];
			prevFont = charWidthAt(prevFont, text, currentX, font, clipW);
			long viewport = peekViewport();
			int INP_viewportW = unpackWidth(viewport);
			drawSegment(graphicsP, prevFont, text, currentX, s, currentY,
					align, isRemembered(text, currentX, s), INP_viewportW);
			currentY += asMain().fontHeight(prevFont) + 1;
			currentX += s;
		}
	}

	// Draws at most 20 wrapped lines; the rest is cut off.
	final void drawWrapped(Graphics graphicsP, int font, int boxW, String text, int boxH,
			int startY, int align) {
		int totalHeight = fitLine(font, boxW, text, boxH, startY);
		int currentY = 0;
		int textPos = 0;
		int prevFont = -1;
		for (int i = 0; i < 20; ++i) {
			short s = lineWidths[i];
			if (s < 0) {
				break;
			}
			prevFont = asMain().charWidthAt(prevFont, text, textPos, boxH, startY);
			int INP_viewportW = asMain().fontHeight(prevFont) + 1;
			if (i == 0) {
				if ((align & 2) != 0) {
					currentY = boxW / 2 - totalHeight / 2 + (INP_viewportW / 2);
				} else if ((align & 32) != 0) {
					currentY = boxW - totalHeight + INP_viewportW;
				}
			}
			drawSegment(graphicsP, prevFont, text, textPos, s, currentY, align,
					isRemembered(text, textPos, s), font);
			currentY += INP_viewportW;
			textPos += s;
		}
	}

	// A line starting with '§' uses the first font, other lines the second.
	final int charWidthAt(int prevFont, String s, int textPos, int boxW, int startY) {
		if (prevFont < 0) {
			for (int search = textPos; search >= 0; --search) {
				char c = s.charAt(search);
				if (c == '§')
					return boxW;
				if (c == '|')
					return startY;
			}
			return startY;
		}
		if (textPos > 0 && s.charAt(textPos - 1) != '|')
			return prevFont;
		return (s.charAt(textPos) == '§') ? boxW : startY;
	}

	private int fitLine(int font, int boxW, String text, int boxH,
			int startY) {
		int totalHeight = 0;
		int textPos = 0;
		int i = 0;
		int prevFont = -1;
		for (; i < 20 && textPos < text.length() && totalHeight < boxW; ++i) {
			prevFont = charWidthAt(prevFont, text, textPos, boxH, startY);
			int height = asMain().fontHeight(prevFont) + 1;
			lineWidths[i] = (short) asMain().measureText(prevFont, font, text, textPos);
			totalHeight += height;
			textPos += lineWidths[i];
		}
		for (; i < 20; ++i)
			lineWidths[i] = -1;
		return totalHeight;
	}

	private void rememberString(String unit) {
		if (events == null) {
			events = new Vector();
		}
		if (!events.contains(unit)) {
			events.addElement(unit);
		}
	}

	private boolean isRemembered(String s, int start, int length) {
		return events != null && events.contains(s)
				&& s.indexOf('_', start) < start + length;
	}

	private void drawSegment(Graphics graphicsP, int font, String text, int start,
			int length, int currentX, int align, boolean underline,
			int INP_viewportW) {
		if (text.charAt(start) == '§') {
			++start;
			--length;
		}
		int x2 = 0;
		if ((align & Graphics.HCENTER) != 0) {
			x2 = INP_viewportW / 2;
		} else if ((align & Graphics.RIGHT) != 0) {
			x2 = INP_viewportW;
		}
		while (length > 0) {
			char c = text.charAt(start + length - 1);
			if (c == ' ' || c == '\t' || c == '|')
				--length;
			else
				break;
		}
		if (underline) {
			StringBuffer sb = new StringBuffer();
			char c;
			for (int i = 0; i < length; ++i) {
				c = text.charAt(start + i);
				if (c == '_') {
					if (i == length - 1)
						sb.append('-');
				} else
					sb.append(c);
			}
			asMain().drawText(font, graphicsP, sb.toString(), x2, currentX, align);
		} else {
			asMain().drawObject(font, graphicsP, text, start, length, x2,
					currentX, align);
		}
	}
	
	public final GameBase newTextDrawable() {return new TextDrawable(asMain());}
	public final GameBase newLabelDrawable() {TextDrawable td = new TextDrawable(asMain());td.setLabel(true);return td;}
	public final GameBase newImageDrawable() {return new TurnController(asMain());}
	
	final void createDrawables() {
		Main m = asMain();
		m.setDrawable(m.newLabelDrawable(), 0, 4504724929773670L, 0, 1);
		m.setDrawable(m.newTextDrawable(), 1, 5066798709604652L, 0, 1);
		m.setDrawable(m.newImageDrawable(), 2, 16889426332614784L, 0, 0);
	}
	  
	public final String getStringForType() {
		int type = stageController.getState();
		switch (type) {
		case 3:
			return formatCount();
		case 6:
			return formatBet();
		case 8:
			return formatStake();
		case 23:
			return infoText();
		case 25:
			return noticeText();
		case 28:
			return getMessageForDisplay();
		case 29:
			return getMessageForSave();
		case 33:
			return getRankName();
		case 38:
			return buildCostText();
		case 57:
			return buildStatus();
		case 60:
			return getStatusText();
		case 65:
			return labelText();
		case 74:
			return randomNameB();
		case 78:
			return randomNameA();
		case 98:
			return footerText();
		case 106:
			return amountText();
		case 123:
			return buildSummary();
		default:
			return null;
		}
	}

	public final int getNumberForType() {
		int type = stageController.getState();
		switch (type) {
		case 26:
			return cursor;
		case 30:
			return scrollX;
		case 47:
			return activeSlot;
		case 49:
			return bonusCount;
		case 51:
			return colIndex;
		case 118:
			return cursor2;
		case 119:
			return cursor2;
		case 120:
			return frameIndex;
		case 121:
			return frameIndex;
		case 122:
			return currentLevel;
		default:
			return stageController.getStateArg();
		}
	}

	public final void setNumberForType(int value) {
		getNumberForType();
		int type = stageController.getState();
		switch (type) {
		case 26:
			cursor = value;
			return;
		case 30:
			scrollX = value;
			return;
		case 47:
			activeSlot = value;
			return;
		case 49:
			bonusCount = value;
			return;
		case 51:
			colIndex = value;
			return;
		case 118:
			cursor2 = value;
			return;
		case 119:
			cursor2 = value;
			return;
		case 120:
			frameIndex = value;
			return;
		case 121:
			frameIndex = value;
			return;
		case 122:
			currentLevel = value;
			return;
		default:
			stageController.setStateArg(value);
		}
	}

	public final int getValueForType() {
		int type = stageController.getState();
		switch (type) {
		case 26:
			return cursorCount();
		case 30:
			return scrollCount();
		case 47:
			return slotCount();
		case 49:
			return bonusLimit();
		case 51:
			return columnCount();
		case 118:
			return cursorCount2();
		case 119:
			return cursorCount2();
		case 120:
			return frameCount();
		case 121:
			return frameCount();
		case 122:
			return levelCount();
		default:
			return stageController.getQueueSize();
		}
	}

	final int getValueAt(int index) {
		int type = stageController.getState();
		switch (type) {
		case 26:
			return getBonus2Alt(index);
		case 30:
			return getSlotWidth(index);
		case 47:
			return getCost2(index);
		case 49:
			return getBonus(index);
		case 51:
			return getFeatureCost(index);
		case 118:
			return getHashValue(index);
		case 119:
			return getHashValue(index);
		case 120:
			return getSlotStatus(index);
		case 121:
			return getSlotStatus(index);
		case 122:
			return getExtra(index);
		default:
			return getBonus2(index);
		}
	}

	final String getStringAt(int index) {
		int type = stageController.getState();
		switch (type) {
		case 26:
			return getSlotText(index);
		case 30:
			return getText(index);
		case 47:
			return getSlotName(index);
		case 49:
			return getDescription(index);
		case 51:
			return getFeatureLabel(index);
		case 118:
			return getName(index);
		case 119:
			return getName(index);
		case 120:
			return getSlotName2(index);
		case 121:
			return getSlotName2(index);
		case 122:
			return getItemName2(index);
		default:
			return stageController.getQueuedText(index);
		}
	}

   // Body of the worker thread stored in slot P_taskType.
   final void runTask(int P_taskType){
       switch(P_taskType){
          case 0: runBackground();break;
          case 1: runLoop();break;
          case 2: loadSplash();break;
          case 3: runService();break;
          case 4: runMonitor();break;
          case 5: onDestroy();break;
       }
   }
   
   public final void run(){
      int i;
      synchronized(workers){
         i = currentThreadIndex();
         if(i == -1){   return;   }
      }
      try{
         runTask(i);
      }
      catch(Exception x){}
      synchronized(workers){
         if(!isThreadStale(i)){   clearThread(i);}
      }
   }

	final boolean isThreadStale(int index) {
		synchronized (workers) {
			return workers[index] != Thread.currentThread();
		}
	}

	final void clearThread(int index) {
		synchronized (workers) {
			workers[index] = null;
		}
	}

	final void startWorker(int index) {
		startWorker(index, 1);
	}

	final void startWorker(int index, int priority) {
		final Thread t = new Thread(this);
		t.setPriority(priority);
		synchronized (workers) {
			workers[index] = t;
		}
		t.start();
	}
	
	private final int currentThreadIndex() {
		final Thread t = Thread.currentThread();
		for (int i = 0; i < workers.length; ++i) {
			if (workers[i] == t) {
				return i;
			}
		}
		return -1;
	}
	

   public final void startLoader(){	startWorker(2);}
   public final void paintSplash(){
      if(!running){ asMain().paintBackground(graphics, 352, 416);   return;}
      updateSplash();
      notifyAll();
   }

   /**
    * Loads the game while the splash screens show; the whole boot takes at
    * least 12 seconds.
    */
   public final void loadSplash() {
      try {
         try {Thread.sleep(500);} catch(InterruptedException x){}
         Main m = asMain();
         onPrepare();
         running = true;
         int t = stageController.getElapsed();
         initAssets(); loadOutfits(channelIds); createDrawables(); m.prepareStage();
         initAudio(); enableSound();
         loadGameData(); loadStringTable(null);
         m.onStart();
         long remaining = 12000 - stageController.getElapsed() + t;
         if(remaining >= 100){ try { Thread.sleep(remaining); } catch(InterruptedException x){} }
         synchronized (this) { stageController.applyTransition(40); }
      } catch(Exception x){}
   }
	
	final void prepareSplash() {
		images = new Image[3];
		images[0] = loadImage("/splash");
		for (int i = 1; i < images.length; ++i) {
			images[i] = loadImage("/splash" + (i + 1));
		}
		stageController.init(asMain(),
				canvas);
	}

	final boolean isReady() {
		return true;
	}

	final boolean isLoaded() {
		return running;
	}
	   
	private final void updateSplash() {
		if (baseValue < images.length) {
			int t = stageController.getElapsed();
			if (images[baseValue] != null) {
				clearScreen2();
				graphics.drawImage(images[baseValue], 176, 208,
						Graphics.VCENTER | Graphics.HCENTER);
				images[baseValue] = null;

				loadProgress = t;
			} else {
				if (stageController.canDraw()) {
					clearScreen2();
				}

				// each splash stays for 4 seconds
				if (t - loadProgress > 4000) {
					++baseValue;
				}
			}
		} else
			clearScreen2();
	}

   
   private final void clearScreen2() {
		graphics.setClip(0, 0, 352, 416);
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, 352, 416);
	}

   protected void destroyApp(boolean unconditional) {
   	stageController.stopTicker();
      stopThread();
      if (stageController.getState() == 44) return;
      saveGameData();
      stopPlayback();
	}

	protected void startApp() {
		if (tick == 0) {
			tick = 2;
			resume();
			display.setCurrent(canvas);
		}
	}
	
	protected void pauseApp() {
		pause();
	}

   final void tick2() {
		updateScreen();
		asMain().onExit();
	}

	public void onDestroy() {
	}

   final synchronized void onPause(){}
   
   final synchronized void pauseGame(){ pause(); }
	
	final boolean isRunning() { return tick == 2; }
	
	final void resumeGame(){	resume();	}

	private final void resume() {
		clearKeys();
		clearTouch();
		if (tick == 2) {
			tick = 1;
			stageController.startTicker();
			startThread();
			onStart2();
			onInit();
			stageController.markDirty(true);
			canvas.refresh();
		}
	}

	private final void pause() {
		if (tick == 1) {
			tick = 2;
			clearKeys();
			clearTouch();
			onFinish();
			releaseAllKeys2();
			stageController.markDirty(true);
			canvas.refresh();
			stageController.updateTicker();
			stopThread2();
			onEnter();
		}
	}
	
   final synchronized void paint(Graphics g, int w, int h){
		paintFrame(g, w, h);
		if (isRunning()) {
			paintPaused(g);
		}
	}
		
	final void paintPaused(Graphics g) {
		int h = max(44, 138);
		g.setColor(0x000000);
		g.fillRect(0, 416 - h, 352, h);
		g.setColor(0xCCCCCC);
		drawLine(g, 1, 416 - h + 2,
				350, 416 - h + 2);
      g.setFont(createDefaultFont());
		g.drawString(splitField("Paused", getPauseHeight(), ','), 176, 416 - h + 6, Graphics.HCENTER|Graphics.TOP);
		g.drawString(splitField("Resume", getPauseHeight(), ','),
				2, 414, Graphics.BOTTOM|Graphics.LEFT);
	}

   final int getScore(){ return stageController.getTime();   }
   final int getState2(){ return stageController.getState(); }
   final int getTime(){ return stageController.getElapsed();   }
   final void setDelay(int paramstate){   stageController.applyTransition(paramstate);}
   final void reset2(){ stageController.reset();   }
   final void setSound(boolean on){ stageController.markDirty(on);   }
   final boolean hasSound(){ return stageController.canDraw(); }

   public void onStop(){   }
}
