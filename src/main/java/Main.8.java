import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements PlayerListener, Runnable {
    protected MainCanvas canvas;
    protected Graphics graphics;
    private final byte[] buffer = new byte[8];
    private Object current;
    private boolean locked;
    private RefreshTask endTask;
    private Timer timer;
    private final String[] labels2 = new String[482];
    private final int[] keyTable = new int[482];
    private String caption;
    protected final byte[] frameBuffer = new byte[17938];
    private int defaultFrame;
    private static byte[][] imageData = new byte[2][];
    private static Font[] fonts = new Font[2];
    private long startTime2;
    private long elapsedTime;
    private long frameTime;
    private int counter2;
    private long elapsed;
    int[] slots = new int[6];
    protected Stopwatch engine = new Stopwatch(StageController.getInstance());
    private Vector events;
    private static final byte[] emptyBytes = toLatin1Bytes("");
    int cursor;
    int activeSlot;
    int bonusCount;
    int colIndex;
    private Thread[] workers = new Thread[6];
    private volatile int tick = 0;
    boolean paused = false;
    boolean confirmed;
    boolean exiting;
    private boolean dirty3;
    protected Image background;
    private int menuIndex = 0;
    private int[][] grid = new int[7][7];
    int selectedIndex = -1;
    int[] values = new int[7];
    private int[] counters = new int[6];
    int[] opponents = new int[5];
    int bonus2;
    int days;
    boolean toggled;
    boolean[] bonuses = new boolean[3];
    private boolean ready;
    boolean active2;
    public static int capacity;
    public static int bestScore;
    public static int invalidId;
    public static int highScore;
    public static int highScore2;
    public static int lastScore;
    public static int globalCounter;
    int[] drawX = new int[Main.capacity];
    int[] itemValues = new int[Main.capacity];
    int[] drawY = new int[Main.capacity];
    int[] itemCosts = new int[Main.capacity];
    int[] bets = new int[Main.capacity];
    int[] laneSpeedsX = new int[Main.capacity];
    int[] ages = new int[Main.capacity];
    int[] drawHeight = new int[Main.capacity];
    String[] labels3 = new String[Main.capacity];
    private boolean dirty2;
    private int[] laneTimes = new int[Main.capacity];
    private int[] laneCounts = new int[Main.capacity];
    private boolean finished2;
    private boolean drawPending;
    int lastIndex2;
    public int callCount = 0;
    int energy = 0;
    private int[] colorBuffer = new int[3];
    private int currentKind = 0;
    private int[] options;
    private int[] keyMap = new int[22];
    private int carryOver = 0;
    private int index = 0;
    private int lives = 3;
    private boolean awaitingInput = false;
    private boolean blocked = false;
    private boolean running2 = false;
    private boolean skipped = false;
    private int level;
    String input = "";
    private boolean flashing;
    private int offset = 0;
    private int[] history = new int[10];
    private int mode;
    private int speed = 2;
    private int state;
    private int subState;
    private int timerCount;
    int waitTicks;

    public final void rankEntries() {
        int[] saved = new int[capacity];
        ensureOrder();
        System.arraycopy(laneTimes, 0, saved, 0, capacity);
        for (int i = 0; i < capacity; i++) {
            this.laneCounts[i] = lastScore;
        }
        int last = capacity - 1;
        for (int rank = 1; rank < 7; rank++) {
            if (!this.isFlagSet(rank)) {
                boolean free = true;
                for (int j = 0; j < capacity; j++) {
                    int slot = this.slotIndex(j);
                    if (drawX[slot] == rank) {
                        if (j < 3 || this.getAge(slot) < 12) {
                            free = false;
                            break;
                        }
                    }
                }
                if (free && this.randomBelow(5) >= 3) {
                    int slot = this.slotIndex(last);
                    int kind = drawX[slot];
                    while (kind == 0 && this.getAge(slot) <= 4) {
                        slot = this.slotIndex(--last);
                        kind = drawX[slot];
                    }
                    assignPlayer(rank, this.slotIndex(last--));
                }
            }
        }
        for (int i = 0; i < capacity; i++) {
            drawHeight[i] = this.computeScore(i);
        }
        dirty2 = false;
        ensureOrder();
        for (int i = 0; i < capacity; i++) {
            int lane = saved[i];
            if (laneCounts[lane] == globalCounter) {
                continue;
            }
            if ((days - ages[lane]) / 4 == 0) {
                laneCounts[lane] = globalCounter;
            } else {
                for (int j = 0; j < capacity; j++) {
                    int other = laneTimes[j];
                    if (other == lane) {
                        if (i == j) {
                            laneCounts[other] = lastScore;
                        } else if (i > j) {
                            laneCounts[other] = highScore2;
                        } else {
                            laneCounts[other] = highScore;
                        }
                    }
                }
            }
        }
    }

    public final void finish() {
        this.finished2 = true;
        this.addEvent(16, 0, 0);
    }

    public final boolean isFinished() {
        return this.finished2;
    }

    public final boolean isEnergyHigh() {
        return this.getEnergy() >= 250;
    }

    public final boolean hasEmptySlot() {
        for (int i = 0; i < capacity; i++) {
            int slot = this.slotIndex(i);
            if (drawX[slot] == 0) {
                return true;
            }
        }
        return false;
    }

    public final void resetStake() {
        this.lastIndex2 = this.getEnergy() > 300 ? 300 : this.getEnergy();
        activeSlot = 0;
    }

    public final void updateLabel() {
        this.input = makeUniqueName(bonusCount);
    }

    public final void settleRound() {
        this.addProgress(4);
        this.changeEnergy(-this.lastIndex2);
        this.addMoney(-this.evaluateHand(), 1);
        if (this.finished2) {
            this.ensureOrder();
            int top = this.laneTimes[0];
            if (this.activeSlot != invalidId) {
                this.decreaseRelation(0, this.activeSlot, 600, true, true);
            }
            int score = this.computeRating(
                    this.values[0],
                    this.getParam(this.asMain().currentIndex2),
                    this.colIndex,
                    this.bonusCount,
                    this.lastIndex2,
                    this.getRelation(0, this.activeSlot),
                    this.days);
            if (score > this.drawHeight[top]) {
                this.labels3[top] = this.input;
                this.itemValues[top] = this.activeSlot;
                this.drawY[top] = this.bonusCount;
                this.itemCosts[top] = this.colIndex;
                this.bets[top] = this.lastIndex2;
                this.laneSpeedsX[top] = this.getParam(this.asMain().currentIndex2);
                this.drawX[top] = 0;
                this.ages[top] = this.days - this.getDayIndex();
                this.drawPending = true;
            } else {
                this.drawPending = false;
            }
        } else {
            this.callCount++;
            int score = 33
                    + (100
                    * this.computeRating(this.values[0],
                    this.getParam(this.asMain().currentIndex2),
                    this.colIndex, this.bonusCount, this.lastIndex2,
                    this.getRelation(0, this.activeSlot), this.days))
                    / 1000000;
            if (this.callCount <= 3) {
                this.adjustStat(0, score, true);
            }
            if (this.activeSlot != invalidId) {
                this.decreaseRelation(0, this.activeSlot, 600, true, true);
            }
        }
    }

    public final int evaluateHand() {
        int total = this.getTableValue(9,
                this.getParam(this.asMain().currentIndex2), 1)
                + this.getTableValue(8, this.colIndex, 1);
        if (!this.finished2) {
            return total / 3;
        }
        return total;
    }

    public final void adjustMoney() {
        if (this.isKeyHeld(2)) {
            this.lastIndex2 -= 100;
        } else if (this.isKeyHeld(5)) {
            this.lastIndex2 += 100;
        }
        this.lastIndex2 = this.clamp(this.lastIndex2, 250, this.getEnergy());
        if (this.lastIndex2 + 100 > this.getEnergy()) {
            this.lastIndex2 = this.getEnergy();
        }
        this.clearKeys();
    }

    public final void drawStatus() {
        this.setViewport(5630822404587562L);
        this.asMain().drawBox(5630822404587562L, 1122850, 2258824, 0);
        this.setViewport(7882665166897174L);
        this.asMain().drawStars(false, this.lastIndex2, true);
        this.graphics.setColor(16777215);
        if (this.lastIndex2 >= 350) {
            this.asMain().wipeLeft(8164140124930070L, 16777215);
        }
        if (this.lastIndex2 <= this.getEnergy() - 50) {
            this.asMain().wipeRight(87821558534045718L, 16777215);
        }
        this.popViewport();
        this.popViewport();
    }

    public final int getBestScore() {
        return bestScore;
    }

    public final int getSlotStatus(int age) {
        return laneCounts[this.slotIndex(age)];
    }

    public final String getSlotName2(int rank) {
        this.ensureOrder();
        return labels3[this.slotIndex(rank)];
    }

    // Rebuilds the rank order of the slots only when it was invalidated.
    private final void ensureOrder() {
        if (!dirty2) {
            sortIndices(drawHeight, laneTimes);
            dirty2 = true;
        }
    }

    public final boolean isLastWon() {
        return drawPending;
    }

    public final int slotIndex(int rank) {
        ensureOrder();
        return laneTimes[capacity - 1 - rank];
    }

    public final void saveSlots(DataOutputStream out) throws IOException {
        for (int i = 0; i < capacity; i++) {
            out.writeUTF(labels3[i]);
            out.writeInt(drawX[i]);
            out.writeInt(itemValues[i]);
            out.writeInt(drawY[i]);
            out.writeInt(itemCosts[i]);
            out.writeInt(bets[i]);
            out.writeInt(laneSpeedsX[i]);
            out.writeInt(ages[i]);
        }
        out.writeBoolean(finished2);
    }

    public final void loadSlots(DataInputStream in) throws IOException {
        for (int i = 0; i < capacity; i++) {
            labels3[i] = in.readUTF();
            drawX[i] = in.readInt();
            itemValues[i] = in.readInt();
            drawY[i] = in.readInt();
            itemCosts[i] = in.readInt();
            bets[i] = in.readInt();
            laneSpeedsX[i] = in.readInt();
            ages[i] = in.readInt();
            drawHeight[i] = this.computeScore(i);
        }
        finished2 = in.readBoolean();
        dirty2 = false;
    }

    static void sortIndices(int[] keys, int[] indices) {
        int[] sortKeys = new int[keys.length];
        System.arraycopy(keys, 0, sortKeys, 0, keys.length);
        for (int i = 0; i < keys.length; i++) {
            indices[i] = i;
        }
        quickSort(sortKeys, indices, 0, keys.length - 1);
    }

    private static void quickSort(int[] keys, int[] indices, int left, int right) {
        int i = left;
        int j = right;
        if (right > left) {
            int pivot = keys[(left + right) / 2];
            while (i <= j) {
                while (i < right && keys[i] < pivot) {
                    i++;
                }
                while (j > left && keys[j] > pivot) {
                    j--;
                }
                if (i <= j) {
                    swapValues(keys, i, j);
                    swapValues(indices, i, j);
                    i++;
                    j--;
                }
            }
            if (left < j) {
                quickSort(keys, indices, left, j);
            }
            if (i < right) {
                quickSort(keys, indices, i, right);
            }
        }
    }

    private static void swapValues(int[] values, int a, int b) {
        int tmp = values[a];
        values[a] = values[b];
        values[b] = tmp;
    }

    public final void resetEnergy() {
        this.energy = 0;
    }

    public final void changeEnergy(int delta) {
        int before = this.energy;
        this.energy = this.clamp(this.energy + delta, 0, 1000);
        int diff = this.energy - before;
        if (diff == 0) {
            return;
        }
        if (this.asMain().scoreTier(before) == this.asMain().scoreTier(this.energy)) {
            return;
        }
        this.addEvent(6, diff, 0);
    }

    public final int getEnergy() {
        return this.energy;
    }

    public final void dealHands() {
        this.index = 0;
        this.currentKind = 0;
        this.awaitingInput = false;
        this.blocked = false;
        this.running2 = false;
        for (int i = 0; i < 2; i++) {
            this.colorBuffer[i] = this.pickTile();
            while (this.hasDuplicate(i)) {
                this.colorBuffer[i] = this.pickTile();
            }
            if (this.colorBuffer[i] == 22) {
                this.colorBuffer[i] = -1;
            }
        }
        for (int i = 0; i < 2; i++) {
            if (this.colorBuffer[i] == -1 || this.colorBuffer[i] == 22) {
                this.colorBuffer[i] = 22;
                this.lives = i + 1;
                return;
            }
        }
        this.colorBuffer[this.colorBuffer.length - 1] = 22;
        this.lives = 3;
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
        }
        asMain().showHands();
    }

    public final void redealHands() {
        int slot;
        this.cursor = 0;
        this.active2 = false;
        for (slot = 0; slot < 2; slot++) {
            if (this.colorBuffer[slot] != this.getCurrentKind()
                    || this.getCurrentKind() == 0) {
                continue;
            }
            this.colorBuffer[slot] = this.pickTile();
            while (this.colorBuffer[slot] != 22 && this.hasDuplicate(slot)) {
                this.colorBuffer[slot] = this.pickTile();
            }
            if (this.colorBuffer[slot] == 22) {
                this.colorBuffer[slot] = -1;
            }
            break;
        }
        slot = 0;
        while (slot < 2) {
            if (this.colorBuffer[slot] == -1
                    || this.colorBuffer[slot] == 22) {
                // Shift the remaining entries down over the empty one.
                for (int i = slot + 1; i < 2; i++) {
                    if (this.colorBuffer[i] == 22
                            || this.colorBuffer[i] == -1) {
                        continue;
                    }
                    this.colorBuffer[i - 1] = this.colorBuffer[i];
                    slot = i;
                }
                this.colorBuffer[slot] = 22;
                this.lives = slot + 1;
                return;
            }
            ++slot;
        }
        this.colorBuffer[this.colorBuffer.length - 1] = 22;
        this.lives = 3;
    }

    private final boolean hasDuplicate(int n) {
        for (int i = 0; i < 2; i++) {
            if (n == i || this.getSlotText(i) == null
                    || this.getSlotText(n) == null
                    || !this.getSlotText(i).equals(this.getSlotText(n))) {
                continue;
            }
            return true;
        }
        return false;
    }

    // Picks an entry at random, weighted by the values built in keyMap.
    private final int pickTile() {
        int n;
        int n2 = 0;
        int n3 = 0;
        this.buildWeights();
        n2 = randomBelow(this.carryOver + 1);
        int n4 = this.keyMap[0];
        while (n4 < n2 || n4 == 0) {
            n4 += this.keyMap[++n3];
        }
        switch (this.getCurrentKind()) {
            case 100: {
                n = 1000 + n3;
                break;
            }
            case 101: {
                n = 1010 + n3;
                break;
            }
            case 102: {
                n = 1020 + n3;
                break;
            }
            case 1600: {
                n = 16000 + n3;
                break;
            }
            case 1601: {
                n = 16010 + n3;
                break;
            }
            case 1700: {
                n = 17000 + n3;
                break;
            }
            case 1701: {
                n = 17010 + n3;
                break;
            }
            default: {
                n = n3 + 1;
            }
        }
        return n;
    }

    private final void buildWeights() {
        this.carryOver = 0;
        for (int i = 0; i < this.keyMap.length; ++i) {
            this.keyMap[i] = 0;
        }
        switch (this.getCurrentKind()) {
            case 1600: {
                this.keyMap[0] = this.baseFifty();
                this.keyMap[1] = this.baseTwentyFive();
                this.keyMap[2] = this.baseTwentyFiveB();
                this.carryOver += this.keyMap[0];
                this.carryOver += this.keyMap[1];
                this.carryOver += this.keyMap[2];
                break;
            }
            case 1601: {
                this.keyMap[0] = this.bonusUnder25();
                this.keyMap[1] = this.bonusUnder50();
                this.keyMap[2] = this.bonusBetween();
                this.keyMap[3] = this.bonusOver50();
                this.carryOver += this.keyMap[0];
                this.carryOver += this.keyMap[1];
                this.carryOver += this.keyMap[2];
                this.carryOver += this.keyMap[3];
                break;
            }
            case 1700: {
                this.keyMap[0] = this.constantThirtyFive();
                this.keyMap[1] = this.constantThirtyFiveB();
                this.keyMap[2] = this.constantFiftyC();
                this.carryOver += this.keyMap[0];
                this.carryOver += this.keyMap[1];
                this.carryOver += this.keyMap[2];
                break;
            }
            case 1701: {
                this.keyMap[0] = this.bonusUnder66();
                this.keyMap[1] = this.bonusAtLeast66();
                this.carryOver += this.keyMap[0];
                this.carryOver += this.keyMap[1];
                break;
            }
            case 100: {
                this.keyMap[0] = this.bonusSafe();
                this.keyMap[1] = this.bonusEdge();
                this.keyMap[2] = this.bonusThirty();
                this.keyMap[3] = this.bonusHalf();
                this.keyMap[4] = this.constantA();
                this.keyMap[5] = this.constantB();
                this.keyMap[6] = this.bonusLow();
                this.carryOver += this.keyMap[0];
                this.carryOver += this.keyMap[1];
                this.carryOver += this.keyMap[2];
                this.carryOver += this.keyMap[3];
                this.carryOver += this.keyMap[4];
                this.carryOver += this.keyMap[5];
                this.carryOver += this.keyMap[6];
                break;
            }
            case 101: {
                this.keyMap[0] = this.penaltyMid();
                this.keyMap[1] = this.constantC();
                this.keyMap[2] = this.constantD();
                this.carryOver += this.keyMap[0];
                this.carryOver += this.keyMap[1];
                this.carryOver += this.keyMap[2];
                break;
            }
            case 102: {
                this.keyMap[0] = this.bonusLowPair();
                this.keyMap[1] = this.bonusHighPair();
                this.keyMap[2] = this.bonusLeading();
                this.carryOver += this.keyMap[0];
                this.carryOver += this.keyMap[1];
                this.carryOver += this.keyMap[2];
                break;
            }
            default: {
                this.keyMap[0] = this.bonusIfOpen();
                this.keyMap[1] = this.penaltyLow();
                this.keyMap[2] = this.bonusEarly();
                this.keyMap[3] = this.baseWeight();
                this.keyMap[4] = this.stressFree();
                this.keyMap[5] = this.slotFree();
                this.keyMap[6] = this.constantFifty();
                this.keyMap[7] = this.stressScaled();
                this.keyMap[8] = this.stressSquared();
                this.keyMap[9] = this.constantThirty();
                this.keyMap[10] = this.bonusBlocked();
                this.keyMap[11] = this.bonusStressed();
                this.keyMap[12] = this.bonusHardFifty();
                this.keyMap[13] = this.bonusHardRound();
                this.keyMap[14] = this.stressBonus();
                this.keyMap[15] = this.constantHundred();
                this.keyMap[16] = this.slotsFreeBonus();
                this.keyMap[17] = this.bonusMid();
                this.keyMap[18] = this.bonusLate();
                this.keyMap[19] = this.bonusDangerous();
                this.keyMap[20] = this.bonusHard();
                this.keyMap[21] = this.scaledStress();
                this.carryOver += this.keyMap[0];
                this.carryOver += this.keyMap[1];
                this.carryOver += this.keyMap[2];
                this.carryOver += this.keyMap[3];
                this.carryOver += this.keyMap[4];
                this.carryOver += this.keyMap[5];
                this.carryOver += this.keyMap[6];
                this.carryOver += this.keyMap[7];
                this.carryOver += this.keyMap[8];
                this.carryOver += this.keyMap[9];
                this.carryOver += this.keyMap[10];
                this.carryOver += this.keyMap[11];
                this.carryOver += this.keyMap[12];
                this.carryOver += this.keyMap[13];
                this.carryOver += this.keyMap[14];
                this.carryOver += this.keyMap[15];
                this.carryOver += this.keyMap[16];
                this.carryOver += this.keyMap[17];
                this.carryOver += this.keyMap[18];
                this.carryOver += this.keyMap[19];
                this.carryOver += this.keyMap[20];
                this.carryOver += this.keyMap[21];
            }
        }
    }

    private final int bonusIfOpen() {
        int time_left = this.opponents[this.getParam(this.asMain().currentIndex2)];
        if (!this.awaitingInput && time_left > 0) {
            return 200;
        }
        return 0;
    }

    private final int penaltyLow() {
        int time_left = this.opponents[this.getParam(this.asMain().currentIndex2)];
        if (time_left > 0) {
            int toll = this.getRelation(0, time_left);
            if (toll * 100 / 1000 < -60) {
                return this.absValue(toll / 10 * this.getDifficultyFactor());
            }
        }
        return 0;
    }

    private final int bonusEarly() {
        int t = this.values[0];
        if (this.getParam(this.asMain().currentIndex2) != 1) {
            return 0;
        }
        if (t * 100 / 1000 < 20 && this.callCount < 3 && !this.isFinished() && !this.running2) {
            return 100;
        }
        return 0;
    }

    private final int baseWeight() {
        int base = 10;
        if (this.getParam(this.asMain().currentIndex2) == 3) {
            base <<= 1;
        }
        return base;
    }

    private final int stressFree() {
        int remaining = 100 - this.index * 20;
        if (remaining > 0) {
            return remaining;
        }
        return 0;
    }

    private final int slotFree() {
        int remaining = 100 - this.index * 10;
        if (remaining > 0) {
            return remaining;
        }
        return 0;
    }

    private final int constantFifty() {
        return 50;
    }

    private final int stressScaled() {
        return (20 + this.index * 5) * this.getDifficultyFactor();
    }

    private final int stressSquared() {
        return this.index * 10 * this.getDifficultyFactor() * this.getDifficultyFactor();
    }

    private final int constantThirty() {
        return 30;
    }

    private final int bonusBlocked() {
        if (this.hasUnlockable()) {
            return 15;
        }
        return 0;
    }

    private final int bonusStressed() {
        if (this.hasUnlocked()) {
            return this.index * 10;
        }
        return 0;
    }

    private final int baseFifty() {
        return 50;
    }

    private final int baseTwentyFive() {
        return 25;
    }

    private final int baseTwentyFiveB() {
        return 25;
    }

    private final int bonusUnder25() {
        if (this.bonus2 * 100 / 1000 < 25) {
            return 50;
        }
        return 0;
    }

    private final int bonusUnder50() {
        if (this.bonus2 * 100 / 1000 < 50) {
            return 50;
        }
        return 0;
    }

    private final int bonusBetween() {
        int pct = this.bonus2 * 100 / 1000;
        if (pct < 75 && pct > 25) {
            return 50;
        }
        return 0;
    }

    private final int bonusOver50() {
        if (this.bonus2 * 100 / 1000 > 50) {
            return 50;
        }
        return 0;
    }

    private final int bonusMid() {
        int time = this.opponents[this.getParam(this.asMain().currentIndex2)];
        if (time > 0) {
            int toll = this.getRelation(0, time);
            if (toll * 100 / 1000 > -50 && !this.isFinished() && this.values[time] < 300) {
                return 25 + this.absValue(toll / 10);
            }
        }
        return 0;
    }

    private final int bonusDangerous() {
        for (int i = 0; i < 5; ++i) {
            if (this.isAchievement(i) || this.values[0] << 1 < this.getTableValue(10, i, 1)) {
                continue;
            }
            return this.values[0] * 100 / 1000;
        }
        return 0;
    }

    private final int constantThirtyFive() {
        return 35;
    }

    private final int constantThirtyFiveB() {
        return 35;
    }

    private final int constantFiftyC() {
        return 50;
    }

    private final int bonusUnder66() {
        if (this.values[0] * 100 / 1000 < 66) {
            return 50;
        }
        return 0;
    }

    private final int bonusAtLeast66() {
        if (this.values[0] * 100 / 1000 >= 66) {
            return 50;
        }
        return 0;
    }

    private final int bonusLate() {
        int t = this.values[0];
        if (this.getParam(this.asMain().currentIndex2) != 1) {
            return 0;
        }
        if ((t * 100 / 1000 >= 20 || this.callCount >= 3) && !this.isFinished()) {
            return 150;
        }
        return 0;
    }

    private final int bonusHard() {
        if (this.getParam(this.asMain().currentIndex2) == 3 && !this.blocked) {
            return 100;
        }
        return 0;
    }

    private final int bonusHardFifty() {
        if (this.getParam(this.asMain().currentIndex2) == 3) {
            return 50;
        }
        return 0;
    }

    private final int bonusHardRound() {
        if (this.getParam(this.asMain().currentIndex2) == 3) {
            return 50;
        }
        return 0;
    }

    private final int stressBonus() {
        int t = this.values[0];
        int bonus = this.index * 20 - t * 100 / 2000;
        if (bonus > 0) {
            return bonus;
        }
        return 0;
    }

    private final int constantHundred() {
        return 100;
    }

    private final int slotsFreeBonus() {
        int remaining = 100 - this.index * 10;
        if (remaining > 0) {
            return remaining;
        }
        return 0;
    }

    private final int bonusSafe() {
        int time_left = this.opponents[this.getParam(this.asMain().currentIndex2)];
        if (time_left > 0 && this.getRelation(0, time_left) * 100 / 1000 > 50) {
            for (int i = 0; i < 3; ++i) {
                if (!this.bonuses[i]) {
                    return 50;
                }
            }
        }
        return 0;
    }

    private final int bonusEdge() {
        int time_left = this.opponents[this.getParam(this.asMain().currentIndex2)];
        if (time_left > 0) {
            int toll = this.getRelation(0, time_left);
            int freeIndex = this.getFirstFreeIndex();
            if (toll * 100 / 1000 > 50 && freeIndex != -1) {
                return 50;
            }
        }
        return 0;
    }

    private final int bonusThirty() {
        int time_left = this.opponents[this.getParam(this.asMain().currentIndex2)];
        if (time_left > 0 && this.getRelation(0, time_left) * 100 / 1000 > 30) {
            return 50;
        }
        return 0;
    }

    private final int bonusHalf() {
        int time_left = this.opponents[this.getParam(this.asMain().currentIndex2)];
        if (time_left > 0 && this.getRelation(0, time_left) * 100 / 1000 > 50) {
            return 50;
        }
        return 0;
    }

    private final int constantA() {
        return 50;
    }

    private final int constantB() {
        return 50;
    }

    private final int bonusLow() {
        int time_left = this.opponents[this.getParam(this.asMain().currentIndex2)];
        if (time_left > 0) {
            int toll = this.getRelation(0, time_left);
            if (toll * 100 / 1000 < -60) {
                return this.absValue(toll / 20 * this.getDifficultyFactor());
            }
        }
        return 0;
    }

    private final int penaltyMid() {
        int t = this.opponents[this.getParam(this.asMain().currentIndex2)];
        if (t > 0) {
            int toll = this.getRelation(0, t);
            if (toll * 100 / 1000 < -50) {
                return this.absValue(toll / 10 * this.getDifficultyFactor());
            }
        }
        return 0;
    }

    private final int constantC() {
        return 50;
    }

    private final int constantD() {
        return 50;
    }

    private final int bonusLowPair() {
        int time = this.opponents[this.getParam(this.asMain().currentIndex2)];
        if (time > 0 && this.values[time] <= 300 && this.values[0] <= 300) {
            return 50;
        }
        return 0;
    }

    private final int bonusHighPair() {
        int time = this.opponents[this.getParam(this.asMain().currentIndex2)];
        if (time > 0 && this.values[time] >= 300 && this.values[time] >= this.values[0]) {
            return 50;
        }
        return 0;
    }

    private final int bonusLeading() {
        int time = this.opponents[this.getParam(this.asMain().currentIndex2)];
        if (time > 0 && this.values[0] >= 300 && this.values[time] <= this.values[0]) {
            return 50;
        }
        return 0;
    }

    public final int scaledStress() {
        return this.index * 250;
    }

    public final int getPending() {
        return this.lives;
    }

    public final String getSlotText(int slot) {
        int textId;
        switch (this.colorBuffer[slot]) {
            case 1:
            case 100:
            case 101:
            case 102:
            case 1000:
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1010:
            case 1011:
            case 1012: {
                textId = 176;
                break;
            }
            case 2:
            case 18: {
                textId = 178;
                break;
            }
            case 3:
            case 4:
            case 19: {
                textId = 179;
                break;
            }
            case 5:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 15: {
                textId = 184;
                break;
            }
            case 6:
            case 10:
            case 20: {
                textId = 183;
                break;
            }
            case 13:
            case 14: {
                textId = 182;
                break;
            }
            case 16: {
                textId = 180;
                break;
            }
            case 17: {
                textId = 181;
                break;
            }
            case 21: {
                textId = 185;
                break;
            }
            case 22: {
                textId = 177;
                break;
            }
            default: {
                return null;
            }
        }
        return this.buildMessage(textId);
    }

    public final int getNone(int slot) {
        return 0;
    }

    public final void selectHand() {
        this.currentKind = this.colorBuffer[this.getNumberForType()];
        if (this.currentKind == 22) {
            StageController.applyTransition(41);
        } else {
            StageController.applyTransition(49);
        }
    }

    public final int getCurrentKind() {
        return this.currentKind;
    }

    public void initOptions() {
        this.cursor = 0;
        int count = this.optionCount();
        if (count > 0) {
            this.options = new int[count];
            switch (this.getCurrentKind()) {
                case 1: {
                    this.options[0] = 186;
                    this.options[1] = 187;
                    this.options[2] = 188;
                    break;
                }
                case 16:
                case 17: {
                    this.options[0] = 186;
                    this.options[1] = 189;
                    break;
                }
                default:
                    break;
            }
        }
    }

    public final boolean hasOptionList() {
        return this.optionCount() > 0;
    }

    public final int optionCount() {
        switch (this.getCurrentKind()) {
            case 1: {
                return 3;
            }
            case 16:
            case 17: {
                return 2;
            }
        }
        return 0;
    }
}
