import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements PlayerListener, Runnable {
    protected MainCanvas canvas;
    protected Graphics graphics;
    protected int width;
    protected int height2;
    private final Object[] items=new Object[8];
    private boolean audioLoaded;
    private int stage = 1;
    private RefreshTask endTask;
    private final int[] keyTable = new int[482];
    protected final byte[] frameBuffer =new byte[17938];
    private static byte[][] imageData = new byte[2][];
    private static Font[] fonts = new Font[2];
    private long startTime;
    private long frameTime;
    private int counter2;
    private long elapsed;
    int dialogIndex = 0;
    protected Stopwatch engine=new Stopwatch(StageController.getTicker());
    int bonusCount;
    int cursor2;
    int currentLevel;
    private volatile int tick=0;
    boolean visible = true;
    String playerName;
    boolean dirty;
    protected Image background;
    private Image cachedImage = null;
    private Image[] frames = null;
    private int currentIndex;
    private boolean finished;
    private int count;
    // relations are stored once per pair, at [lower index][higher index]
    private int[][] grid = new int[7][7];
    int[][] schedule = new int[3][15];
    int lastEventIndex = -1;
    boolean canSelect;
    boolean empty = true;
    int[] values = new int[7];
    int[] levels2 = new int[6];
    int[] costs = new int[5];
    int bonus2;
    boolean[] flags2 = new boolean[10];
    int missCount;
    boolean dayChanged;
    private boolean dirtyGfx;
    public static int lastScore;
    int[] bets = new int[Main.capacity];
    int lastIndex2;
    private int currentId;
    private int index = 0;
    private boolean running2 = false;
    private static int buildId;
    private int[] amounts = new int[10];
    private int speed = 2;
    private boolean bossMode;
    private int delay;
    boolean enabled = false;
    int weight;
    final void drawList() {
        applyViewportOffset(1126088907948360L, 0, 16);
        drawPageHeader(cursor2, 0, 0);
        popViewport();
        if (cursor2 > 0) {
            drawPrevArrow(47288079556149256L, 0xffffff);
        }
        if (cursor2 < pageCount() - 1) {
            drawNextArrow(47288371613925384L, 0xffffff);
        }
        setViewport(4504338382717106L);
        int row = 0;
        for (int r = 0; r < 7; ++r) {
            // The selected party's own slot is skipped, so the remaining six rows stay packed 28
            // px apart.
            if (r == getSlotName(cursor2)) {
                continue;
            }
            applyViewportOffset(9007972367990812L, 0, row * 28);
            setViewport(9007972367990806L);
            drawText(0, getItemName(r), 38 - 32);
            popViewport();
            setViewport(68680676006428688L);
            drawRating(getRelation(getSlotName(cursor2), r));
            popViewport();
            popViewport();
            ++row;
        }
        popViewport();
    }
    /**
     * Five pip slots 14 px apart. Filled pips use frame 3 when negative and 4 otherwise, and empty
     * slots use frame 1.
     */
    private final void drawRating(int value) {
        int negative = value < 0 ? 1 : 0;
        int levels = levelOf(value);
        for (int i = 0; i < 5; ++i) {
            if (i < levels) {
                drawSpriteFrame(graphics, 0, i * 14, 0, negative != 0 ? 3 : 4);
                continue;
            }
            drawSpriteFrame(graphics, 0, i * 14, 0, 1);
        }
    }
    final void drawStats(boolean flag) {
        drawLabeledValue(7319002242088982L, getString(81), String.valueOf(values[0]));
        setViewport(7319105319206934L);
        drawBar(true, values[0], false);
        popViewport();
        setViewport(7319251350192150L);
        drawText(0, getString(82), 38 - 32);
        popViewport();
        setViewport(7319354427310102L);
        drawBar(false, getEnergy(), false);
        popViewport();
        setViewport(7319500458295318L);
        drawText(0, getString(83), 38 - 32);
        popViewport();
        setViewport(7319603535413270L);
        drawBar(false, bonus2, false);
        popViewport();
        setViewport(7319844053188630L);
        drawText(0, formatMoney(missCount), 38 - 32);
        popViewport();
        if (isFlagSet(0)) {
            setViewport(51229923240575006L);
            drawFrameBox(51229923240575006L, 1122850, 2258824, 0);
            setViewport(52918790279921686L);
            if (asMain().isFlagPending()) {
                drawText(0, getString(85), 3);
            } else {
                drawText(0, getString(84), 3);
            }
            popViewport();
            popViewport();
        }
    }
    final void drawPanel() {
        setViewport(1126088907948360L);
        fillBackground(1122850);
        drawBorder();
        popViewport();
    }
    final void drawOverlay() {
        if (hasSound()) {
            clearScreen();
            drawPanel();
            GameBase drawable = currentDrawable();
            setViewport(5066798709604652L);
            drawable.paint(graphics);
            popViewport();
            if (drawable.hasPrevious()) {
                drawPrevArrow(47288010836672520L, 2258824);
            }
            if (drawable.hasNext()) {
                drawNextArrow(47289333686599688L, 2258824);
            }
            drawFooter();
        }
    }
    final void drawTitle() {
        drawFrameBox(1126939311472784L, 1122850, 2258824, 0);
        GameBase drawable = currentDrawable();
        setViewport(4504724929773670L);
        drawable.paint(graphics);
        popViewport();
        if (drawable.hasNext()) {
            drawDownArrow(45600518186860550L, 2258824);
        }
    }

    /**
     * Draws two white outlines and a black one just inside, shrinking by 2 px each time, so the
     * width and height must be at least 5.
     */
    final void drawBorder() {
        graphics.setColor(0xffffff);
        graphics.drawRect(0, 0, width - 1, height2 - 1);
        graphics.drawRect(1, 1, width - 3, height2 - 3);
        graphics.setColor(0);
        graphics.drawRect(2, 2, width - 5, height2 - 5);
    }
    final void drawTransition(long from, long to, long wipe, int progress) {
        int bonusIndex = costs[getRelationIndex(asMain().lastRelation)];
        // Nothing is drawn when the relation index maps to no positive bonus.
        if (bonusIndex <= 0) {
            return;
        }
        // During the first 300 ms the panel widens from its centre. For example, width 120 at
        // progress 150 gives a width of 60, shifted right by 30.
        if (progress < 300) {
            long saved = from;
            int offset=(unpackWidth(from)*progress/300);
            from = packRect(
                    unpackX(from)+(unpackWidth(saved)-offset)/2,
                    unpackY(from),
                    offset,
                    unpackHeight(from));
        }
        setViewport(from);
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height2);
        if (progress < 500) {
            int stripe = width/6;
            // The white stripe, one sixth of the width, sweeps from fully off the left edge to
            // fully off the right edge over 500 ms.
            int stripeX = (width+stripe*2)*progress/500-stripe;
            graphics.setColor(0xffffff);
            graphics.fillRect(stripeX, 1, stripe, height2 - 2);
        }
        // The bonus picture and text appear only after the opening wipe finishes.
        if (progress > 300) {
            setViewport(to);
            drawSpriteAligned(graphics,3,0,0,width,height2,bonusIndex);
            popViewport();
            setViewport(wipe);
            StringBuffer buffour = new StringBuffer(getString(114));
            substituteParam(buffour,0,getItemName(bonusIndex));
            drawWrapped(graphics, width, height2,buffour.toString(),1,0,38-32);
            popViewport();
        }
        popViewport();
    }
    /**
     * Number of 500 ms animation steps an event needs. Kind 2 counts the pips crossed, including
     * across zero. Kinds 4, 5 and 6 count score tiers crossed, and kind 4 is at least 1. Kinds 1
     * and 18 always take one step, and any other kind takes none.
     */
    private final int effectValue(int i) {
        int result = 0;
        int base;
        switch (schedule[0][i]) {
            case 1:
            case 18: {
                return 1;
            }
            case 2: {
                int relation = getRelation(0, schedule[2][i]);
                int diff= relation-schedule[1][i];
                int levelDiff=levelOf(diff);
                int levelH=levelOf(relation);
                // If the old and new values share a sign, the pips crossed are the difference in
                // level. Otherwise the change runs through zero and the two levels add.
                if ((relation <= 0 && diff <= 0) || (relation >= 0 && diff >= 0)) {
                    return absValue(levelH - levelDiff);
                } else {
                    return levelDiff + levelH;
                }
            }
            case 4:
                base = values[0];
                break;
            case 5:
                base = bonus2;
                break;
            case 6:
                base = getEnergy();
                break;
            default:
                return 0;
        }
        int tierDiff = absValue(scoreTier(base) - scoreTier(base - schedule[1][i]));
        if (schedule[0][i] == 4) {
            return max(tierDiff, 1);
        }
        return tierDiff;
    }
    private final void drawBarAt(int i, int row, int yOff, boolean previous, boolean isFading, int fraction) {
        int value = valueAt(i, previous, isFading, fraction);
        graphics.translate(16, 56 * row + 292 - 268 - yOff);
        drawRating(value);
        graphics.translate(-16, -(56 * row + 292 - 268 - yOff));
    }
    private final void drawBarWithFlag(int i, int row, int yOff, boolean flag, boolean previous, boolean isFading, int fraction) {
        int value = valueAt(i, previous, isFading, fraction);
        graphics.translate(16, 56 * row + 292 - 268 - yOff);
        drawBar(flag, value, false);
        graphics.translate(-16, -(56 * row + 292 - 268 - yOff));
    }
    /**
     * previous gives the value before the change and isFading gives the final value. Otherwise the
     * value moves from old toward new over effectValue*500 ms and is capped at the final value.
     */
    private final int valueAt(int i, boolean previous, boolean isFading, int fraction) {
        int base = 0;
        if (schedule[0][i] == 4) {
            base = values[0];
        }
        if (schedule[0][i] == 6) {
            base = getEnergy();
        }
        if (schedule[0][i] == 5) {
            base = bonus2;
        }
        if (schedule[0][i] == 2) {
            base = getRelation(0, schedule[2][i]);
        }
        if (schedule[0][i] == 1) {
            base = missCount;
        }
        if (previous) {
            return base-schedule[1][i];
        } else if (isFading) {
            return base;
        } else {
            if (schedule[1][i]<0) {
                // Example: base 300, a change of +200 over 2 steps, fraction 500. That gives 100 +
                // 200*500/1000 = 200, halfway there.
                return max(base, base - schedule[1][i] + schedule[1][i] * fraction / (max(1, effectValue(i)) * 500));
            } else {
                return min(base, base - schedule[1][i] + schedule[1][i] * fraction / (max(1, effectValue(i)) * 500));
            }
        }
    }

    private final void drawEventLabel(int i, int row, int yOff, boolean previous, boolean isFading, int fraction) {
        if (schedule[0][i] != 4) {
            drawString(0, getEventName(i), 16, 56 * row + 268 - 268 + 11 - yOff, 6);
        } else {
            StringBuffer buffour = new StringBuffer(getString(81));
            buffour.append(" : ");
            buffour.append(valueAt(i, previous, isFading, fraction));
            drawString(0, buffour.toString(), 16, 56 * row + 268 - 268 + 11 - yOff, 6);
        }
        switch (schedule[0][i]) {
            case 0:
                drawString(0, buildMessage(getCurrentYear(), getCurrentMonth(), getDayIndex()), 16, 56 * row + 292 - 268 + 11 - yOff, 6);
                break;
            case 1: {
                drawString(0, formatMoney(valueAt(i, previous, isFading, fraction)), 16, 56 * row + 292 - 268 + 11 - yOff, 6);
                break;
            }
            case 2:
                drawBarAt(i, row, yOff, previous, isFading, fraction);
                break;
            case 4:
                drawBarWithFlag(i, row, yOff, true, previous, isFading, fraction);
                break;
            case 5:
                drawBarWithFlag(i, row, yOff, false, previous, isFading, fraction);
                break;
            case 6:
                drawBarWithFlag(i, row, yOff, false, previous, isFading, fraction);
                break;
            case 7:
                drawString(0, getLabel(schedule[2][i]), 16, 56 * row + 292 - 268 + 11 - yOff, 6);
                break;
            case 8:
                drawString(0, getFeatureName(schedule[2][i]), 16, 56 * row + 292 - 268 + 11 - yOff, 6);
                break;
            case 9:
                drawString(0, getItemName(schedule[2][i]), 16, 56 * row + 292 - 268 + 11 - yOff, 6);
                break;
            case 14:
                drawString(0, getTitleText(schedule[2][i]), 16, 56 * row + 292 - 268 + 11 - yOff, 6);
                break;
            case 15:
                drawString(0, getString(55 + schedule[2][i]), 16, 56 * row + 292 - 268 + 11 - yOff, 6);
                break;
            case 16:
                drawString(0, getString(95), 16, 56 * row + 292 - 268 + 11 - yOff, 6);
                break;
            default:
                break;
        }
    }
    private final void drawLevelPulse(int i, boolean up, boolean negative, int fraction) {
        if (negative) {
            // The colour fades from white, or from a red tint when negative, to the panel colour.
            // max keeps each channel at or above the panel colour.
            int r = max(getRed(1122850), 255 - (255 - getRed(1122850)) * fraction / 500);
            int g = max(getGreen(1122850), getGreen(1122850) * fraction / 500);
            int b = max(getBlue(1122850), getBlue(1122850) * fraction / 500);

            graphics.setColor(r,g,b);
        } else {
            int r = max(getRed(1122850), 255 - (255 - getRed(1122850)) * fraction / 500);
            int g = max(getGreen(1122850), 255 - (255 - getGreen(1122850)) * fraction / 500);
            int b = max(getBlue(1122850), 255 - (255 - getBlue(1122850)) * fraction / 500);

            graphics.setColor(r,g,b);
        }
        int size;
        if (up) {
            // A growing pip shrinks its circle to nothing over 500 ms, and a lost pip expands from
            // nothing.
            size = 56 * (500 - fraction) / 500;
        } else {
            size = 56 * fraction / 500;
        }
        int x = 61 - size / 2 + i * 14;
        // The circle is skipped once it would extend past the left edge of the pip row.
        if (x + 38 - size > 4) {
            graphics.fillArc(x, 303 - size / 2, size, size, 0, 360);
        }
    }
    private final void drawScorePulse(int i, boolean flag, int fraction) {
        if (flag) {
            int r = max(getRed(1122850), 255 - (255 - getRed(1122850)) * fraction / 500);
            int g = max(getGreen(1122850), 255 - (255 - getGreen(1122850)) * fraction / 500);
            int b = max(getBlue(1122850), getBlue(1122850) * fraction / 500);

            graphics.setColor(r,g,b);
        } else {
            int r = max(getRed(1122850), 255 - (255 - getRed(1122850)) * fraction / 500);
            int g = max(getGreen(1122850), 255 - (255 - getGreen(1122850)) * fraction / 500);
            int b = max(getBlue(1122850), 255 - (255 - getBlue(1122850)) * fraction / 500);

            graphics.setColor(r,g,b);
        }
        int size;
        if (schedule[1][currentIndex] < 0) {
            size = 42 * fraction / 500;
        } else {
            size = 42 - 42 * fraction / 500;
        }
        graphics.fillArc(61 - size / 2 + i * 14, 303 - size / 2, size, size, 0, 360);
    }
    final void requestRefresh() {
        finished = true;
    }
    /**
     * The first call only starts playback of event 0. Later calls advance one event after
     * 1000+500*effectValue ms.
     */
    final void updateEvents() {
        synchronized(this) {
            if (!canSelect) {
                canSelect = true;
                currentIndex = 0;
                count = getScore();
                clearKeys();
                clearTouch();
                return;
            }
            int elapsedTime = getScore() - count;
            // Skipping moves count back so the current event counts as fully played. On the last
            // event it also starts the stage transition.
            if (isKeyHeld(8) || finished) {
                finished = false;
                count = getScore() - (1500+effectValue(currentIndex)*500);
                if (eventCount() == 0 || currentIndex == eventCount()-1) {
                    StageController.applyTransition(60);
                }
            }
            clearKeys();
            clearTouch();
            if (getScore() - count >= 1000+effectValue(currentIndex)*500 && currentIndex < eventCount()-1) {
                ++currentIndex;
                count = getScore();
            }
            return;
        }
    }
    final void refresh() {
        drawSchedule();
    }
    /**
     * Three phases per event. First the new row slides in for 500 ms. Then it animates for
     * effectValue 500 ms steps. Then it shows its final value.
     */
    final void drawSchedule() {
        synchronized(this) {
            drawFrameBox(1126939311472784L, 1122850, 2258824, 0);
            if (!canSelect) {
                return;
            }
            int elapsedTime = getScore() - count;
            if (eventCount() == 0) {
                return;
            }
            if (elapsedTime < 500) {
                setViewport(10697200184328300L);
                // The row offset falls from 56 to 0 over the first 500 ms. At 250 ms it is 28.
                int yOff = 56 - 56 * elapsedTime / 500;
                drawEventLabel(currentIndex, 0, yOff, true, false, 0);
                if (currentIndex > 0) {
                    drawEventLabel(currentIndex - 1, 1, yOff, false, true, 0);
                }
                if (currentIndex > 1) {
                }
                popViewport();
            } else if (elapsedTime < 500 + 500*effectValue(currentIndex)) {
                int t = elapsedTime - 500;
                int kind = schedule[0][currentIndex];
                switch (kind) {
                    case 5:
                    case 6:
                    case 4: {
                        // A tier pulse is drawn only when the change crosses a score tier. A
                        // falling value marks the tier it left.
                        if (scoreTier(valueAt(currentIndex, true, false, t / 500 * 500)) != scoreTier(valueAt(currentIndex, false, true, 0))) {
                            int tier = scoreTier(valueAt(currentIndex, false, false, t / 500 * 500));
                            if (schedule[1][currentIndex] < 0) {
                                --tier;
                            }
                            drawScorePulse(tier, kind == 4, t % 500);
                        }
                        break;
                    }
                    case 2: {
                        // b1 and b2 are the values at the start and end of the current 500 ms
                        // step. Comparing their magnitudes tells whether a pip is gained or lost.
                        int b1 = valueAt(currentIndex, false, false, t - t % 500);
                        int b2 = valueAt(currentIndex, false,false, t - t % 500 + 500);
                        int level = levelOf(valueAt(currentIndex, false, false, (t - t % 500) / 500 * 500));
                        boolean up = absValue(b1) < absValue(b2);
                        if (!up) {
                            // When shrinking, the pulse sits on the pip being removed, one below
                            // the new level.
                            --level;
                        }
                        drawLevelPulse(level, up, up ? (b2 < 0) : (b1 < 0), t % 500);
                        break;
                    }
                }
                setViewport(10697200184328300L);
                drawEventLabel(currentIndex, 0, 0, false, false, t);
                if (currentIndex > 0) {
                    drawEventLabel(currentIndex-1, 1, 0, false, true, t);
                }
                if (currentIndex > 1) {
                }
                popViewport();
            } else {
                setViewport(10697200184328300L);
                drawEventLabel(currentIndex, 0, 0, false, true, 0);
                if (currentIndex > 0) {
                    drawEventLabel(currentIndex - 1, 1, 0, false, true, 0);
                }
                if (currentIndex > 1) {
                }
                popViewport();
            }
            return;
        }
    }
    final void drawIntro() {
        if (hasSound()) {
            clearScreen();
        }
        setViewport(1689683106332702L);
        fillBackground(0);
        drawScrollText();
        popViewport();
    }
    final void drawScrollText() {
        String s = getString(263);
        int dot = s.indexOf(46);
        // reveal the text after the dot bit by bit over a 1.5 s cycle
        int end = dot + (s.length() - dot)*(StageController.getElapsed() % 1500)/1500;
        // The text is centred using its full width, so the letters do not shift as more of them
        // are revealed.
        int x = width / 2 - measureText(0, (Object) s) / 2 + 2 * charWidth(0, ' ');
        drawSegment(0, graphics, s, 0, end, x, height2 / 2,38-32);
    }
    public final void drawProgressScreen(boolean fading) {
        int timer;
        if (fading) {
            timer = getTime();
            drawFadingTextFlag(true);
        } else {
            timer = 3000;
        }
        if (hasSpecial()) {
            drawProgress(timer);
        } else {
            drawTimer(timer);
        }
    }
    public final void drawProgress(int time) {
        int start = 0;
        int direction = -1;
        int unit;
        int cells;
        if (flags2[9]) {
            unit = 500;
            cells = 6;
        } else if (flags2[8]) {
            unit = 280;
            cells = 5;
        } else {
            unit = 278;
            cells = 4;
        }
        // The slide-in uses only the first 2000 ms. After that the offset stays at its final
        // value.
        int offset = waveOffset(90 * min(time, 2000) / 2000, unit) - unit;
        int y = 194;
        // The extra frame appears only once time reaches 3000. The non-fading path always passes
        // 3000.
        if (time >= 3000) {
            drawSpriteFrame(graphics, 8, (unit >> 1) - 68, y, 0);
        }
        drawSprite(graphics, cells, offset, y);
        drawBorder();
    }
    public final void drawTimer(int time) {
        // The sprite moves up to 86 px during the first second and then stays put.
        int width1 =  86*min(1000,time)/1000;
        drawSpriteFrame(graphics, 8, width1, 218,0);
        drawBorder();
    }
    final void drawFadingText(String s, int x, int y, int anchor, int phase, int total) {
        if (phase > total) return;
        int length = s.length();
        // The extra spacing between letters grows from 0 to 10 px as phase reaches total. The
        // start is shifted left by half the added width so the text stays centred.
        int step=10*phase/total;
        int pos = x - (measureText(1, (Object) s) + length*step)/2;
        for (int k = 0; k < length; ++k) {
            // Characters past the right edge are not drawn, but pos still advances.
            if (pos < width) {
                pos += drawSegment(1, graphics, s, k, 1, pos, y, 4 | anchor);
            }
            pos+=step;
        }
    }
    final void drawTitleBox(String s) {
        setViewport(687217836078L);
        fillBackground(0x330000);
        graphics.setColor(0);
        drawLine(graphics,0, 0, width, 0);
        drawLine(graphics,0, height2-1, width, height2-1);
        graphics.setColor(0xaa0000);
        drawLine(graphics,0, 1, width, 1);
        drawLine(graphics,0, height2-2, width, height2-2);
        graphics.setColor(0xffffff);
        drawRegion(1, graphics, s, width >> 1, height2 >> 1, 3);
        popViewport();
    }
    final void drawMoneyLabel() {
        StringBuffer buffour = new StringBuffer();
        buffour.append(playerName);
        buffour.append(": ");
        int v=values[0];
        if (v < 100) {
            buffour.append(getString(281));
        } else if (v < 300) {
            buffour.append(getString(282));
        } else if (v < 500) {
            buffour.append(getString(283));
        } else if (v < 700) {
            buffour.append(getString(284));
        } else if (v < 900) {
            buffour.append(getString(284));
        } else if (v > 900) {
            buffour.append(getString(285));
        }
        setViewport(7318478254375008L);
        drawWrapped(graphics, width, height2, buffour.toString(),1,0,3);
        popViewport();
    }
    /**
     * Digits are inserted after the leading "$", working from the lowest digit. 0 gives "$0", and
     * 1234567 gives "$1,234,567". A minus goes before the "$".
     */
    public String formatMoney(int amount) {
        StringBuffer buffour = new StringBuffer("$");
        int negative = signum(amount);
        int rest=absValue(amount);
        int groups = 0;
        while (true) {
            int digit=rest%10;
            rest /= 10;
            buffour.insert(1, (char) (digit + '0'));
            if (rest == 0) break;
            // thousands separator after every third digit
            if (groups++ % 3 == 2) {
                buffour.insert(1, ',');
            }
        }
        if (negative < 0) {
            buffour.insert(0, '-');
        }
        return buffour.toString();
    }

    final void drawFooter() {
        setViewport(1127574966632472L);
        fillBackground(0);
        setViewport(3379374779269144L);
        drawText(1, StageController.getLabel(0),38-32);
        drawText(1, StageController.getLabel(1),10);
        popViewport();
        popViewport();
    }

    //relations
    public final void randomizeRelations() {
        // Only the diagonal and upper triangle are written, matching the once-per-pair storage.
        // The diagonal is always 0.
        for (int i = 0; i < 7; ++i) {
            for (int j = i; j < 7; ++j) {
                if (i == j) {
                    grid[i][j] = 0;
                } else {
                    grid[i][j] = randomBelow(800) - 400;
                }
            }
        }
    }
    public final void decreaseRelation(int first, int second, int amount, boolean z, boolean z1) {
        changeRelation(first, second, -amount, z, z1);
    }
    public final void increaseRelation(int first, int second, int amount, boolean z, boolean z1) {
        changeRelation(first, second, amount, z, z1);
    }
    /**
     * Relations live only at [lower index][higher index], so both indices are ordered before
     * touching the grid. A party paired with itself is ignored and never raises an event.
     */
    private final void changeRelation(int first, int second, int amount, boolean z, boolean z1) {
        if (first == second) {
            return;
        }
        int d1 = min(first, second);
        int col = max(first, second);
        // The stored value is clamped to -1000..1000. The delta is what was actually applied. For
        // example, 950 plus 100 gives a delta of 50, so anything reported later matches the real
        // change.
        int delta=clamp(grid[d1][col]+amount,-1000,1000) - grid[d1][col];
        boolean warn = wouldCrossThreshold(d1, col, delta);
        // An event is raised only when the change moves the pair into another level or flips its
        // sign, even if the caller asked for one.
        if (!warn) z1 = false;
        grid[d1][col] += delta;
        // Both branches record the applied delta, whose sign already says whether the relation
        // rose or fell.
        if (z1 && delta != 0) {
            if (amount < 0) {
                addEvent(2, delta, second);
            } else {
                addEvent(2, delta, second);
            }
        }

        if (z) {
            // strong feelings towards the second party spill over onto the first
            for (int k = 0; k < 7; ++k) {
                if (k != second && k != first) {
                    int d2 = min(k, second);
                    int c2 = max(k, second);
                    int current = grid[d2][c2];
                    if (absValue(current) > 400) {
                        min(k, first);
                        min(k, first);
                        // The spill grows with how far the other relation is past 400. For
                        // example, an amount of 100 with a relation of 700 gives 100*300/600 = 50,
                        // and a relation of 1000 passes on the full amount.
                        int spill = absValue(amount)*(absValue(current)-400)/600;
                        // If the change and the existing relation differ in sign, the spill is
                        // negated.
                        if ((amount<0 && current>0) || (amount>0 && current<0)) {
                            spill=-spill;
                        }
                        if (spill!=0) {
                            // The recursive call passes z=false, so spillover goes only one level
                            // deep and cannot loop.
                            changeRelation(first, k, spill, false, z1);
                        }

                    }

                }
            }
        }
    }
    /**
     * An index of -1 means no party and reads as a neutral 0. Argument order does not matter.
     */
    public final int getRelation(int first, int second) {
        if (first==-1 || second==-1) return 0;
        int d1 = min(first, second);
        int col = max(first, second);
        return grid[d1][col];
    }
    /**
     * Each call lifts every pair below -600 by 100, without spillover. An event is possible only
     * for pairs involving party 0 that would change level or sign.
     */
    public final void applyThreshold() {
        for (int i = 0; i<7 ; ++i) {
            for (int j = i + 1; j < 7; ++j) {
                if (getRelation(i, j) < -600) {
                    boolean b=false;
                    if (i==0) {
                        if (wouldCrossThreshold(i, j, 100)) {
                            b=true;
                        }
                    }
                    increaseRelation(i, j, 100, false, b);
                }
            }
        }
    }
    /**
     * All 49 cells are written row by row, including the unused lower triangle. loadRelations must
     * read them in exactly this order.
     */
    void saveRelations(DataOutputStream stream) throws IOException {
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 7; ++j) {
                stream.writeInt(grid[i][j]);
            }
        }
    }
    /**
     * Reads back exactly the 7x7 layout written by saveRelations.
     */
    void loadRelations(DataInputStream stream) throws IOException {
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 7; ++j) {
                grid[i][j] = stream.readInt();
            }
        }
    }
    /**
     * Maps the magnitude of a relation to 0..5 pips. 0-99 gives 0, 100-299 gives 1, 300-499 gives
     * 2, 500-699 gives 3, 700-899 gives 4, and 900 or more gives 5. The sign is dropped.
     */
    final int levelOf(int value) {
        int v = absValue(value);
        for (int k = 0; k < 5; ++k) {
            if (v - k * 200 < 100) {
                return k;
            }
        }
        return 5;
    }
    /**
     * The indices go straight into the grid, so callers must pass the lower index first. Reports
     * true when adding delta changes the level or the sign.
     */
    public final boolean wouldCrossThreshold(int i, int j, int delta) {
        return levelOf(grid[i][j]) != levelOf(grid[i][j] + delta) || signum(grid[i][j] ) != signum(grid[i][j] + delta);
    }
    /**
     * schedule holds at most 15 events between calls to resetEvents. Row 0 holds the kind, row 1
     * the applied amount and row 2 the target.
     */
    final void addEvent(int kind, int amount, int target) {
        empty = false;
        ++lastEventIndex;
        schedule[0][lastEventIndex] = kind;
        schedule[1][lastEventIndex] = amount;
        schedule[2][lastEventIndex] = target;
    }
    /**
     * lastEventIndex is -1 when empty, so the count is the last index plus one.
     */
    final int eventCount() {
        if (lastEventIndex == -1) return 0;
        return lastEventIndex + 1;
    }
    /**
     * Clearing canSelect makes the next updateEvents restart playback from the first event.
     */
    final void resetEvents() {
        lastEventIndex= -1;
        canSelect = false;
    }
    final String getEventName(int i) {
        switch (schedule[0][i]) {
            case 0: return getString(96);
            case 1: return getString(86);
            case 2: return asMain().getItemName(schedule[2][i]);
            case 4: return getString(81);
            case 5: return getString(83);
            case 6: return getString(82);
            case 7: return getString(92);
            case 8: return getString(91);
            case 9: return getString(93);
            case 14: return getString(89);
            case 15: return getString(90);
            case 16: return getString(94);
            case 18: return getString(97);
            case 19: return getString(98);
        }
        return null;
    }
    final boolean hasEvents() {
        return eventCount()!=0;
    }
}
