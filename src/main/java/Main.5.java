import java.util.Timer;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements PlayerListener, Runnable {

    protected Graphics graphics;
    protected int width;
    protected int height2;

    private int[] slotIds = new int[72];

    private long[] savedViewports = new long[10];
    private String label = "";

    private Object current;
    private int focusIndex = -1;

    protected int soundLevel = 1;

    private int stage = 1;

    private RefreshTask endTask;
    private Timer timer;

    protected final byte[] frameBuffer = new byte[17938];

    // chunk types
    private static final int chunkIDAT = fourCC("IDAT");
    private static final int chunkIEND = fourCC("IEND");

    private byte[][] soundData = new byte[34][];
    private static byte[][] imageData = new byte[2][];
    private static Font[] fonts = new Font[2];

    private int digitBuffer = -1;

    private long startTime;
    private long elapsedTime;
    private long elapsed;

    int track = 0;

    private static int[][] lookupTables;

    protected Stopwatch engine = new Stopwatch(StageController.getTicker());

    private static final byte[] emptyBytes = toLatin1Bytes("");
    private static final byte[] emptyBytes2 = toLatin1Bytes("");

    int activeSlot;
    int bonusCount;
    int colIndex;
    int cursor2;
    int frameIndex;
    int currentLevel;
    private Thread[] workers = new Thread[6];
    private volatile int tick = 0;

    String playerName;
    boolean dirty;
    boolean confirmed;
    public boolean showHelp;
    public boolean showMenu;
    protected Image background;
    protected Image backgroundImage;

    protected boolean ready;

    private Image[] frames = null;
    private boolean animating = false;
    private int scrollOffset;
    private int lastCount;
    private long baseTime;
    private int currentIndex;
    private boolean finished;

    int[] values = new int[7];
    boolean[] unlocked = new boolean[6];
    private int[] levels = new int[6];
    private int[] order = new int[6];
    int[] costs = new int[5];
    boolean[] flags2 = new boolean[10];
    private int hitCount = 0;
    boolean[] collected = new boolean[7];

    private boolean dirtyGfx;
    boolean active2;

    public static int capacity;
    public static int invalidId;
    public static int lastScore;
    public static int globalCounter;
    int[] drawX = new int[Main.capacity];
    int[] itemValues = new int[Main.capacity];
    int[] drawY = new int[Main.capacity];
    int[] itemCosts = new int[Main.capacity];
    int[] drawHeight = new int[Main.capacity];

    public int callCount = 0;
    private int currentId;
    private int index = 0;
    private boolean running2 = false;

    private int highScore3;
    private int counter = 0;
    private int chipCount = 0;
    private int[] counts = new int[10];
    private int speed = 2;
    private int gameMode;

    private int delay;
    boolean enabled = false;
    int weight;
    boolean dirtyFlag;

    public final void refreshView() { drawIntro(); }
    public final void showNotice() { showNoticeText((String) null); }
    public final void showPrompt() { showPromptText((String) null); }
    public final void showInfo() { showPromptText((String) null); }
    public final void showWarning() { showPromptText((String) null); }
    public final void showSaveChoice() {
        boolean header = true;
        if (activeSlot > 0) {
            header = asMain().cheered[activeSlot];
        }
        showChoiceBox(getString(115), header, (String) null);
        drawRowMenu(0);
    }
    public final void showLoadChoice() {
        showPromptText((String) null);
        drawRowMenu(0);
    }
    public final void showPlayChoice() {
        showChoiceBox(getString(116), unlocked[bonusCount], (String) null);
        drawRowMenu(1);
    }
    public final void showOptionsChoice() {
        showPromptText((String) null);
        drawRowMenu(1);
    }
    public final void showScoreChoice() {
        int bidAmt = evaluateHand();
        showChoiceBox(getString(117), collected[colIndex], formatMoney(bidAmt));
        drawRowMenu(2);
    }
    public final void showHelpChoice() {
        showPromptText((String) null);
        drawRowMenu(2);
    }
    public final void showSettingsChoice() {
        if (hasSound()) {
            drawTextScreen(getString(118));
        }
        drawStatus();
        drawRowMenu(4);
    }
    public final void showCreditsChoice() {
        if (hasSound()) {
            drawTextScreen(getString(119));
        }
        renderHud(5630822404587562L, 7882665166897174L);
        drawRowMenu(4);
    }
    public final void showQuitPrompt() { showPromptText((String) null); }
    public final void showAbout() { showPromptText((String) null); }
    public final void showError() { showPromptText((String) null); }
    public final void showConfirm() { showPromptText((String) null); }
    public final void showMenuNotice() { showInfoText((String) null); }
    public final void redrawMenu() { drawIntro(); }
    public final void showHelpText() { showPromptText((String) null); }
    public final void showTutorial() { showInfoText((String) null); }
    public final void redrawIntro() { drawIntro(); }
    public final void showRecords() { showPromptText((String) null); }
    public final void showInfoNotice() { showInfoText((String) null); }
    public final void drawFrameWithStatus() {
        if (hasSound()) {
            clearScreen();

            // 1. Draw top row
            drawHeaderRow();
            // 2. Draw the main info panel
            drawMainPanel();
            // 3. Draw bottom row
            drawFooter();
        }
        drawTitle();
    }
    public final void drawPopupView() { drawPopup(); }
    public final void showWarningNotice() { showInfoText((String) null); }
    public final void drawStatusFrame() {
        if (hasSound()) {
            clearScreen();
            // 1. Draw top row
            drawHeaderRow();
            // 2. Draw the main info panel
            drawMainPanel();
            // 3. Draw bottom row
            drawFooter();
        }
        drawTitle();
    }
    public final void drawPopupShort() { drawPopup(); }
    public final void showFinal() { showInfoText((String) null); }
    public final void showSplash() { showInfoText((String) null); }
    public final void redrawNotice() { drawIntro(); }
    public final void showLevelNotice() { showInfoText((String) null); }
    public final void redrawResults() { drawIntro(); }
    public final void showMapNotice() { showInfoText((String) null); }
    public final void showHintNotice() { showInfoText((String) null); }
    public final void drawHud() {
        if (StageController.canDraw()) {
            clearScreen();
            drawMainPanel();
            drawHeaderRow();
            drawFooter();
        }
        refresh();
    }
    public final void drawPanel2() {
        if (hasSound()) {
            clearScreen();
            drawHeaderRow();
            drawMainPanel();
            drawFooter();
        }
        drawMainScreen();
    }
    public final void redrawStatus() { drawIntro(); }
    public final void redrawPanel() { drawIntro(); }
    public final void drawHudFull() {
        if (StageController.canDraw()) {
            clearScreen();
            drawMainPanel();
            drawHeaderRow();
            drawFooter();
        }
        refresh();
    }
    public final void drawStatusPanel() {
        if (hasSound()) {
            clearScreen();
            drawHeaderRow();
            drawMainPanel();
            drawFooter();
        }
        drawTitle();
    }
    public final void redrawScores() { drawIntro(); }
    public final void showHelpPrompt() { showPromptText(getString(265)); }
    public final void showMapView() { showPromptText((String) null); }
    public final void redrawBoard() { drawIntro(); }
    public final void redrawView() { redrawTitle(); }
    public final void redrawTitle() { drawIntro(); }
    public final void redrawTitleBar() { drawIntro(); }
    public final void redrawOverlay() { drawIntro(); }
    public final void showHelpLine() { showPromptText(getString(265)); }
    public final void drawSummaryPanel() {
        if (hasSound()) {
            clearScreen();

            // 1. Draw top row
            drawFrameBorder();
            drawMoneyLabel();
            // 2. Draw the main info panel
            drawStats(dirtyFlag);
            // 3. Draw bottom row
            drawFooter();
        }
    }
    public final void drawSummaryPanelFull() {
        if (hasSound()) {
            clearScreen();

            // 1. Draw top row
            drawFrameBorder();
            drawMoneyLabel();

            // 2. Draw the main logo
            drawBanner();

            // 3. Draw the main info panel
            drawStats(dirtyFlag);

            // 4. Draw bottom row
            drawFooter();
        }
    }
    public final void drawStatusBar() {
        if (hasSound()) {
            clearScreen();
            drawHeaderRow();
            drawMainPanel();
            drawFooter();
        }
        drawTitle();
    }
    public final void resetOverlay() { drawIntro(); }
    public final void updateSelection() { drawOverlay(); }
    public final void updateFocus() { drawOverlay(); }
    public final void updateCursor() { drawOverlay(); }
    public final int getBonus2(int index) { return 0; }

    final boolean hasMoreItems() {
        return !currentDrawable().isDone();
    }

    final boolean isEmpty() {
        return currentDrawable().isDone();
    }

    final void playChime5() {
        if (hasMoreItems()) {
            StageController.applyTransition(5);
        }
        StageController.applyTransition(14);
    }

    final void playChime8() {
        if (hasMoreItems()) {
            StageController.applyTransition(8);
        }
        StageController.applyTransition(14);
    }

    final void playChime6() {
        if (hasMoreItems()) {
            StageController.applyTransition(6);
        }
        StageController.applyTransition(14);
    }

    final void playChime4() {
        if (hasMoreItems()) {
            StageController.applyTransition(4);
        }
        StageController.applyTransition(14);
    }

    final void playChime12() {
        if (hasMoreItems()) {
            StageController.applyTransition(12);
        }
        StageController.applyTransition(14);
    }

    final void resetPanel() {
        currentDrawable().reset();
    }

    // ---- drawing: background and borders ----

    final void drawFrameBorder() {
        setViewport(103102283884L);
        fillBackground(0xaa0000);
        graphics.setColor(0x770000);
        graphics.fillRect(0, 0, 3, height2);
        graphics.fillRect(width - 3, 0, 3, height2);
        graphics.setColor(0x770000);
        drawLine(graphics, 0, 1, width, 1);
        drawLine(graphics, 0, height2 - 2, width, height2 - 2);
        popViewport();
    }
    final void drawLogo() {
        if (background != null) {
            setViewport(6192595527663706L);
            graphics.drawImage(background, width / 2, height2 / 2, Graphics.HCENTER | Graphics.VCENTER);
            popViewport();
        }
    }
    final void drawBanner() {
        setViewport(57420903849132416L);
        graphics.drawImage(backgroundImage, width / 2, height2 / 2, Graphics.HCENTER | Graphics.VCENTER);
        popViewport();

    }

    final void initDisplay() {
        drawBox(1126939311472784L, 0x112222, 0x227788, 1);
        GameBase ld = currentDrawable();
        setViewport(4504724929773670L);
        ld.draw(graphics);
        popViewport();
        if (ld.isDone()) {
            fillStripes(45600518186860550L, 0x227788);
        }
    }
    final void drawDetailPanel() {
        setViewport(2252375353327848L);
        fillBackground(0x000000);
        popViewport();
        drawBox(2252435482869962L, 0x112222, 0x227788, 0);

        int rows = 6;
        drawPagedRows(2252435482869962L, 2815394025963550L, 4504261065310230L, rows);

        if (scrollOffset != 0) {
            wipeUp(29273977399934987L, 0x227788);
        }
        if (scrollOffset < getValueForType() - rows) {
            wipeDown(29274909407838219L, 0x227788);
        }
    }
    final void drawBox(long frame, int fill, int border, int outset) {
        setViewport(frame);
        if (outset > 0) {
            for (int i = 0; i < outset; i++) {
                drawBevel(0x000000, i);
            }
        }
        graphics.setColor(fill);
        graphics.fillRect(1 + outset, 1 + outset, width - 2 - outset, height2 - 2 - outset);
        drawBevel(border, outset);
        popViewport();
    }

    final void drawBevel(int color, int outset) {
        graphics.setColor(color);
        drawLine(graphics, 0 + outset, 1 + outset, 0 + outset, height2 - 2 - outset);
        drawLine(graphics, width - 1 - outset, 1 + outset, width - 1 - outset, height2 - 2 - outset);
        drawLine(graphics, 1 + outset, 0 + outset, width - 2 - outset, 0 + outset);
        drawLine(graphics, 1 + outset, height2 - 1 - outset, width - 2 - outset, height2 - 1 - outset);
        drawLine(graphics, 1 + outset, 1 + outset, 1 + outset, 1 + outset);
        drawLine(graphics, width - 2 - outset, 1 + outset, width - 1 - outset, 1 + outset);
        drawLine(graphics, 1 + outset, height2 - 2 - outset, 1 + outset, height2 - 2 - outset);
        drawLine(graphics, width - 2 - outset, height2 - 2 - outset, width - 2 - outset, height2 - 2 - outset);
    }


    final void drawFrameAll() {
        if (hasSound()) {
            clearScreen();

            drawFrameBorder();
            drawLogo();
            drawBanner();
            initDisplay();
            drawFooter();
        }
    }

    // ---- drawing: choice screen ----

    final void showPromptText(String message) {
        if (hasSound()) {
            clearScreen();
            drawHeaderRow();
            drawMainPanel();
            if (message != null) {
                drawTitleText(message);
            }
            drawTitle();
            drawFooter();
        }
    }

    final void showChoiceBox(String prompt, boolean gotReward, String cheeredMsg) {
        if (hasSound()) {
            drawTextScreen(prompt);
        }

        setViewport(5630796634783826L);
        fillBackground(0x000000);
        int selIdx = getNumberForType();

        setViewport(5630839584456766L);
        graphics.setColor(0x112222);
        graphics.fillRect(2, 2, width - 4, height2 - 4);
        drawBevel(0x227788, 1);
        drawBevel(0x000000, 0);

        graphics.setColor(0xffffff);
        setViewport(5630547526680632L);
        drawWrapped(graphics, width, height2, prompt, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
        popViewport();

        // Selected option
        setViewport(7319723803672598L);
        drawText(1, getStringAt(selIdx), Graphics.HCENTER | Graphics.VCENTER);
        popViewport();

        if (!gotReward) {
            setViewport(7319826882887702L);
            drawText(0, getString(266), Graphics.HCENTER | Graphics.VCENTER);
            popViewport();
        } else if (cheeredMsg != null) {
            setViewport(7319826882887702L);
            drawText(0, cheeredMsg, Graphics.HCENTER | Graphics.VCENTER);
            popViewport();
        }
        popViewport();

        if (selIdx > 0) {
            wipeUp(48414997370241031L, 0xFFFFFF);
        }
        if (selIdx < getValueForType() - 1) {
            wipeDown(48415310902853639L, 0xFFFFFF);
        }
        popViewport();
    }

    final void drawTextScreen(String text) {
        clearScreen();
        drawHeaderRow();
        drawMainPanel();

        setViewport(5630547526680632L);
        drawWrapped(graphics, width, height2, text, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
        popViewport();
        drawFooter();
    }

    // ---- drawing: info screen ----

    final void showNoticeText(String prompt) {
        if (hasSound()) {
            clearScreen();

            drawHeaderRow();
            drawMainPanel();
            if (prompt != null) {
                drawTitleText(prompt);
            }
            drawFooter();
        }
        drawPagedList();
    }

    final void showInfoText(String message) {
        if (StageController.canDraw()) {
            clearScreen();

            drawHeaderRow();
            drawMainPanel();
            if (message != null) {
                drawTitleText(message);
            }
        }
        refresh();
        drawFooter();
    }

    final void clearScreen() {
        setViewport(23069088L);
        fillBackground(0x000000);
        popViewport();
    }

    final void beginFrame() {
    }

    final void drawPopup() {
        if (hasSound()) {
            clearScreen();
            drawHeaderRow();
            drawMainPanel();
            drawFooter();
        }
        if (getTime() < 500) {

            setSound(true);

        } else {

            drawMainScreen();
        }
    }

    final void drawMainScreen() {
        if (hasSound()) {
            setViewport(7319216997662880L);
            fillBackground(0x666666);
            graphics.setColor(0x000000);
            graphics.drawRect(0, 0, width - 1, height2 - 1);
            graphics.drawRect(1, 1, width - 3, height2 - 3);
            setViewport(10134026875699226L);
            drawSpriteAligned(graphics, 1, 0, 0, width, height2, 0);
            popViewport();
            popViewport();
        }

        // Draw the current page
        GameBase ld = currentDrawable();
        ld.draw(graphics);
        if (ld.isDone()) {
            fillStripes(46726315014488070L, 0x000000);
        }
    }

    final void drawMainBorder() {
        if (hasSound()) {

            setViewport(7319216997662880L);
            fillBackground(0x666666);
            graphics.setColor(0x000000);
            graphics.drawRect(0, 0, width - 1, height2 - 1);
            graphics.drawRect(1, 1, width - 3, height2 - 3);
            setViewport(10134026875699226L);
            drawSpriteAligned(graphics, 7, 0, 0, width, height2, 0);
            popViewport();
            popViewport();
        }

        // Draw the current page
        GameBase ld = currentDrawable();
        ld.draw(graphics);
        if (ld.isDone()) {
            fillStripes(46726315014488070L, 0x000000);
        }
    }

    final void drawRowMenu(int rows) {
        if (rows < 1) {
            return;
        }
        setViewport(3377931661869234L);

        int yy = 0;
        int rowH = fontHeight(0);
        int totalH = rows * rowH + 9 * 2;
        graphics.setColor(0x666666);
        graphics.fillRect(0, 0, width, totalH);
        graphics.setColor(0x000000);
        graphics.drawRect(0, 0, width - 1, totalH - 1);
        graphics.drawRect(1, 1, width - 3, totalH - 3);

        setViewport(6192724377338016L);
        int midX = width / 2;

        if (rows >= 1) {
            drawText(0, graphics, getSlotName(activeSlot), midX, yy, Graphics.HCENTER | Graphics.TOP);
            yy += rowH;
        }
        if (rows >= 2) {
            drawText(0, graphics, getLabel(bonusCount), midX, yy, Graphics.HCENTER | Graphics.TOP);
            yy += rowH;
        }
        if (rows >= 3) {
            drawText(0, graphics, getFeatureName(colIndex), midX, yy, Graphics.HCENTER | Graphics.TOP);
            yy += rowH;
        }
        if (rows >= 4) {
            int bidAmt = evaluateHand();
            drawText(0, graphics, formatMoney(bidAmt), midX, yy, Graphics.HCENTER | Graphics.TOP);
            yy += rowH;
        }
        popViewport();
        popViewport();
    }

    final void fillStripes(long frame, int color) {
        setViewport(frame);
        graphics.setColor(color);
        for (int i = 0; i <= width - height2; i += height2 + 1) {
            graphics.fillRect(i, 0, height2, height2);
        }
        popViewport();
    }

    // ---- drawing: paged option list ----

    final void drawItemList() {
        drawPanel();
        drawHeaderRow();

        setViewport(3377948850127148L);
        int selIdx = getNumberForType();
        int rowH = unpackHeight(60L);
        int startY = (unpackHeight(3377948850127148L) - 5 * rowH) / 2;

        if (selIdx < scrollOffset) {
            scrollOffset = selIdx;
        }
        if (selIdx >= scrollOffset + 5) {
            scrollOffset = selIdx - 5 + 1;
        }

        int visible = min(5, getValueForType());

        for (int i = 0; i < visible; i++) {
            drawItemRow(i + scrollOffset, i, startY);
        }
        popViewport();

        // Scroll arrows
        drawScrollUpArrow(47288010836672520L);
        drawScrollDownArrow(47289333686599688L, 5);
    }
    private final void drawItemRow(int idx, int visIdx, int startY) {
        int rowY = startY + visIdx * 60;
        applyViewportOffset(3377948850126908L, 0, rowY);

        // Draw cursor highlight
        drawCursorRow(idx);

        setViewport(21392381712793622L);
        drawText(0, getStringAt(idx), Graphics.VCENTER | Graphics.LEFT);
        popViewport();

        // Price and status
        setViewport(21392484793712662L);
        int price = getCost(idx);

        if (!flags2[idx]) {
            drawText(0, formatMoney(price), Graphics.VCENTER | Graphics.RIGHT);
        }

        if (flags2[idx]) {
            drawText(0, getString(268), Graphics.VCENTER | Graphics.LEFT);
        } else if (isLocked(idx)) {
            drawText(0, getString(266), Graphics.VCENTER | Graphics.LEFT);
        } else if (!canAfford(price)) {
            drawText(0, getString(267), Graphics.VCENTER | Graphics.LEFT);
        }

        popViewport();
        popViewport();
    }
    final void drawScrollList(boolean showScore) {
        if (hasSound()) {
            clearScreen();
            drawFooter();
            drawHeaderRow();
        }

        drawPanel();

        setViewport(3377948850127148L);
        int selIdx = getNumberForType();
        int startY = 0;

        // Keep scroll window in range
        if (selIdx < scrollOffset) {
            scrollOffset = selIdx;
        }
        if (selIdx >= scrollOffset + 5) {
            scrollOffset = selIdx - 5 + 1;
        }

        int visible = min(5, getValueForType());

        for (int i = 0; i < visible; i++) {
            if (showScore) {
                drawScoreRow(i + scrollOffset, i, startY);
            } else {
                drawSaveRow(i + scrollOffset, i, startY);
            }
        }
        popViewport();

        // Scroll arrows
        drawScrollUpArrow(47288010836672520L);
        drawScrollDownArrow(47289333686599688L, 5);
    }
    private final void drawSaveRow(int idx, int visIdx, int startY) {
        if (baseTime == 0L) {
            baseTime = getScore();
        }

        int rowY = startY + visIdx * 60;
        applyViewportOffset(3377948850126908L, 0, rowY);

        drawCursorRow(idx);

        setViewport(6755691501453352L);
        drawSpriteAligned(graphics, 2, 0, 0, 40, 40, getValueAt(idx));

        // Index label
        drawText(0, String.valueOf(idx + 1), Graphics.HCENTER | Graphics.VCENTER);
        popViewport();

        setViewport(21392381712793622L);
        drawText(0, getStringAt(idx), Graphics.VCENTER | Graphics.LEFT);
        popViewport();

        setViewport(21392484793712662L);
        String status = getString(105);
        StringBuffer bufSt = new StringBuffer(status);
        substituteParam(bufSt, 0, getItemName(drawX[slotIndex(idx)]));
        status = bufSt.toString();
        drawText(0, status, Graphics.VCENTER | Graphics.LEFT);
        popViewport();

        popViewport();

        if (lastCount != getNumberForType()) {
            lastCount = getNumberForType();
            baseTime = getScore();
        }
    }
    private final void drawScoreRow(int idx, int visIdx, int startY) {
        int rowY = startY + visIdx * 60;
        applyViewportOffset(3377948850126908L, 0, rowY);
        drawCursorRow(idx);
        setViewport(6755691501453352L);
        drawSpriteAligned(graphics, 3, 0, 0, width, height2, getValueAt(idx));
        popViewport();

        setViewport(21392381712793622L);
        drawText(0, getStringAt(idx), Graphics.VCENTER | Graphics.LEFT);
        popViewport();

        setViewport(21392484793712662L);
        drawText(0, String.valueOf(values[getHash(idx)]), Graphics.VCENTER | Graphics.RIGHT);
        drawStars(true, values[getHash(idx)], false);
        popViewport();
        popViewport();
    }
    public final int scoreTier(int score) {
        for (int tier = 0; tier < 10; tier++) {
            int threshold = tier * 100;
            int delta = score - threshold;
            if (delta < 50) {
                return tier;
            }
        }
        return 10;
    }

    final void drawStars(boolean small, int starCount, boolean centered) {
        int xBase = 0;
        if (centered) {
            xBase = width / 2 - 70;
        }
        int score = scoreTier(starCount);
        for (int i = 0; i < 10; i++) {
            if (i < score) {
                int frame = small ? 0 : 2;
                drawSpriteFrame(graphics, 0, xBase + i * 14, 0, frame);
            } else {
                drawSpriteFrame(graphics, 0, xBase + i * 14, 0, 1);
            }
        }
    }
    private final void drawCursorRow(int idx) {
        if (idx != getNumberForType()) {
            return;
        }
        drawBox(3377948850126908L, 0x225555, 0x227788, 1);
    }

    // ---- drawing: paged list ----

    final void drawPagedList() {
        beginFrame();

        setViewport(1126939311472784L);
        fillBackground(0x000000);
        drawBox(1126939311472784L, 0x112222, 0x227788, 0);

        int rows = 4;
        drawPagedRows(7319440335831160L, 7319440335831070L, 9571257328336918L, rows);
        if (scrollOffset > 0) {
            wipeUp(48414752557105160L, 0xFFFFFF);
        }

        if (scrollOffset < getValueForType() - rows) {
            wipeDown(48415302312919048L, 0xFFFFFF);
        }
        popViewport();
    }
    private final void drawPagedRows(long frame, long rowLayout, long cellLayout, int rows) {
        setViewport(frame);
        int startY = (unpackHeight(frame) - rows * unpackHeight(rowLayout)) / 2 - 1;
        if (startY < 0) {
            startY = 0;
        }

        int selIdx = getNumberForType();

        if (selIdx < scrollOffset) {
            scrollOffset = selIdx;
        }
        if (selIdx >= scrollOffset + rows) {
            scrollOffset = selIdx - rows + 1;
        }
        if (scrollOffset + rows > getValueForType()) {
            scrollOffset = max(0, getValueForType() - rows);
        }

        int visible = min(rows, getValueForType());

        // Draw visible items
        for (int i = 0; i < visible; i++) {
            drawPagedRow(rowLayout, cellLayout, i + scrollOffset, i, startY);
        }
        popViewport();
    }
    private final void drawPagedRow(long layout, long textLayout, int idx, int visIdx, int startY) {
        int rowY = startY + visIdx * unpackHeight(layout);
        applyViewportOffset(layout, 0, rowY);
        drawSelectionHighlight(idx);
        drawRowLabel(textLayout, idx);
        popViewport();
    }
    private final void drawRowLabel(long layout, int idx) {
        setViewport(layout);
        drawText(0, getStringAt(idx), Graphics.HCENTER | Graphics.VCENTER);
        popViewport();
    }
    public final void drawSelectionHighlight(int rowIdx) {
        if (rowIdx != getNumberForType()) {
            return;
        }
        // Cursor border and fill around the row
        drawBevel(0, 0);
        graphics.setColor(0x227788);
        graphics.fillRect(2, 1, width - 4, height2 - 2);
        drawLine(graphics, 1, 2, 1, height2 - 3);
        drawLine(graphics, width - 2, 2, width - 2, height2 - 3);

        graphics.setColor(0x225555);
        graphics.fillRect(2, height2 - 6, width - 4, 3);
        drawLine(graphics, 3, height2 - 3, width - 4, height2 - 3);
    }

    // ---- drawing: scroll arrows ----

    private final void drawScrollUpArrow(long layout) {
        if (scrollOffset == 0) {
            return;
        }
        wipeUp(layout, 0xFFFFFF);
    }

    private final void drawScrollDownArrow(long layout, int rows) {
        if (scrollOffset >= getValueForType() - rows) {
            return;
        }
        wipeDown(layout, 0xFFFFFF);
    }
    // Triangle pointing up: rows narrow from the bottom edge to the top
    private final void wipeUp(long frame, int color) {
        setViewport(frame);
        int left = 0;

        graphics.setColor(color);
        for (int n = height2 - 1; n >= 0; n--) {
            drawLine(graphics, left, n, width - left - 1, n);
            left++;
        }
        popViewport();
    }
    // Triangle pointing down: rows narrow from the top edge to the bottom
    private final void wipeDown(long frame, int color) {
        setViewport(frame);
        int left = 0;

        graphics.setColor(color);
        for (int r = 0; r < height2; r++) {
            drawLine(graphics, left, r, width - left - 1, r);
            left++;
        }
        popViewport();
    }

    final void wipeLeft(long frame, int color) {
        setViewport(frame);
        int top = 0;

        graphics.setColor(color);
        for (int c = width - 1; c >= 0; c--) {
            drawLine(graphics, c, top, c, height2 - top - 1);
            top++;
        }
        popViewport();
    }

    final void wipeRight(long frame, int color) {
        setViewport(frame);
        int top = 0;

        graphics.setColor(color);
        for (int c = 0; c < width; c++) {
            drawLine(graphics, c, top, c, height2 - top - 1);
            top++;
        }
        popViewport();
    }

    private final void beginLayout() {
        setViewport(1125908519321638L);
        fillBackground(0x000000);
        popViewport();
    }
    final void drawHeaderRow() {
        beginLayout();
        drawInfoLine();
    }
    private final void drawValueLine(int year, int month, int day) {
        setViewport(5629551094267928L);
        drawText(0, buildMessage(year, month, day), Graphics.VCENTER | Graphics.LEFT);
        popViewport();
    }

    private final void drawInfoLine() {
        drawValueLine(getCurrentYear(), getCurrentMonth(), getDayIndex());
    }

    final void drawTitleText(String scoreText) {
        setViewport(37717870231552062L);
        drawWrapped(graphics, width, height2, scoreText, 1, 0, Graphics.HCENTER | Graphics.VCENTER);
        popViewport();
    }

    final void drawCaption(String caption) {
        setViewport(6192569757859938L);
        drawText(0, caption, Graphics.VCENTER | Graphics.LEFT);
        popViewport();
    }

    final void drawMainPanel() {
        setViewport(1126097497882818L);
        fillBackground(0x000000);
        if (background != null) {
            graphics.drawImage(background, width / 2, height2 / 2, Graphics.HCENTER | Graphics.VCENTER);

        }
        if (active2) {
            showPanel(getState2() == 33);
        }
        if (backgroundImage != null) {
            int x = 0;
            if (ready) {
                // Slide the image in from the left over the first 300 ticks
                int elapsedTicks = StageController.getElapsed();
                int totalTicks = 300;
                int slideDuration = 90;

                if (elapsedTicks > totalTicks) {
                    elapsedTicks = totalTicks;
                }
                int transitionAngle = (slideDuration * elapsedTicks) / totalTicks;

                int imageWidth = backgroundImage.getWidth();

                x = -imageWidth + cosScaled(transitionAngle, imageWidth);

                setSound(true);
            }

            graphics.drawImage(backgroundImage, x, 0, Graphics.TOP | Graphics.LEFT);
        }
        drawBorder();
        popViewport();
        if (StageController.getElapsed() >= 300) {
            ready = false;
        }
    }

    private final void drawTwoColumnLine(long layout, String labelLeft, String valueLeft) {
        setViewport(layout);
        int cx = 0;
        int x2 = unpackHeight(layout) / 2;
        cx += drawString(0, labelLeft, cx, x2, Graphics.VCENTER | Graphics.LEFT);
        cx += drawString(0, "", cx, x2, Graphics.VCENTER | Graphics.LEFT);
        drawString(0, valueLeft, cx, x2, Graphics.VCENTER | Graphics.LEFT);
        popViewport();
    }

    final void drawDetailView() {
        int idx = slotIndex(frameIndex);
        applyViewportOffset(1126088907948360L, 0, 16);

        drawSaveRow(frameIndex, 0, 0);
        popViewport();
        if (frameIndex > 0) {
            wipeUp(47288079556149256L, 0xFFFFFF);
        }
        if (frameIndex < getBestScore() - 1) {
            wipeDown(47288371613925384L, 0xFFFFFF);
        }

        String labelFmt = getString(99);
        drawTwoColumnLine(9008049677795350L, labelFmt, getLabel(drawY[idx]));

        String valueFmt = getString(100);
        drawTwoColumnLine(9008169936879638L, valueFmt, getFeatureName(itemCosts[idx]));

        String rewardFmt = getString(101);
        String rewardVal = itemValues[idx] != invalidId
        ? getItemName(itemValues[idx])
        : getString(277);
        drawTwoColumnLine(9008290195963926L, rewardFmt, rewardVal);

        setViewport(9008487764459542L);
        int days = getAge(idx);
        int week = days / 4;

        if (week == 0) {
            drawText(0, getString(102), Graphics.VCENTER | Graphics.LEFT);
        } else if (week == 1) {
            drawText(0, getString(103), Graphics.VCENTER | Graphics.LEFT);
        } else {
            String s = getString(104);
            StringBuffer buf = new StringBuffer(s);
            substituteParam(buf, 0, String.valueOf(week));
            drawText(0, buf.toString(), Graphics.VCENTER | Graphics.LEFT);
        }
        popViewport();
    }

}
