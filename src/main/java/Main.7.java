import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements PlayerListener, Runnable {
	protected View view;
	private int frameCount;
	private boolean musicEnabled = true;
	private boolean soundEnabled = true;
	private final byte[] header = new byte[8];
	private final Object[] players = new Object[8];
	private Object lock;
	private int currentTrack = -1;
	private boolean looping;
	private Object currentPlayer = null;
	private int volume = 1;
	private Loader loader;
	private Timer timer;
	protected final byte[] dataBuffer = new byte[17938];
	private static final int IEND_CHUNK = chunkId("IEND");
	private Object[] resources = new Object[34];
	private static byte[][] cachedData = new byte[2][];
	private static Font[] fonts = new Font[2];
	private long lastFrameTime;
	private int frameDelay;
	private long startTime;
	int[] counters = new int[6];
	private static int[] palette;
	protected RandomGenerator rng = new RandomGenerator(Engine.getSeed());
	private static int loadProgress;
	int selectedContact;
	int selectedTrend;
	int selectedStage;
	int menuIndex;
	int menuOffset;
	int selectedEquipment;
	private Thread[] threads = new Thread[6];
	private int threadCount;
	private volatile boolean paused;
	private volatile int threadState = 0;
	boolean firstRun = true;
	boolean pendingCall;
	private boolean loaded;
	private boolean visible;
	protected Image backBuffer;
	protected boolean repaintNeeded;
	private int scrollX = 0;
	private int scrollY = 0;
	private int selection;
	private boolean confirmed;
	int selectedSlot = -1;
	boolean busy;
	private int[] basePopularity = new int[7];
	int[] popularity = new int[7];
	private int[] popularityRanking = new int[7];
	boolean[] trendUnlocked = new boolean[6];
	int[] trendLevel = new int[6];
	private boolean[] trendRising = new boolean[6];
	private int[] trendRange = new int[6];
	private int[] trendCenter = new int[6];
	private int[] trendRanking = new int[6];
	int currentLocation;
	int arrivalTick;
	int[] rivalAtSlot = new int[5];
	int equipmentBonus;
	boolean[] equipmentOwned = new boolean[10];
	private int topUpgrade = 0;
	int money;
	int time;
	boolean monthChanged;
	boolean[] stageUnlocked = new boolean[7];
	boolean[] passUnlocked = new boolean[3];
	private boolean[] clubUnlocked = new boolean[5];
	private boolean entryPaid;
	boolean performed;
	public static int chartSize;
	public static int noArtist;
	public static int listSize;
	public static int listStart;
	public static int songDuration;
	int[] songArtist = new int[Main.chartSize];
	int[] songPartner = new int[Main.chartSize];
	int[] songTrend = new int[Main.chartSize];
	int[] songStyle = new int[Main.chartSize];
	int[] songSkill = new int[Main.chartSize];
	int[] songQuality = new int[Main.chartSize];
	int[] songRelease = new int[Main.chartSize];
	int[] songScore = new int[Main.chartSize];
	String[] songTitle = new String[Main.chartSize];
	private boolean chartSorted;
	private int[] songPeak = new int[Main.chartSize];
	private int[] songTimer = new int[Main.chartSize];
	private boolean chartViewed;
	public int chartRound = 0;
	int chartPage = 0;
	private int[] scores;
	private int tick = 0;
	private boolean exitRequested = false;
	private boolean menuOpen = false;
	boolean[] contactAvailable = new boolean[7];
	private int rivalCount;
	private int messageOffset = 0;
	private int messageTimer = 0;
	private int language = 2;
	private String message;
	boolean tutorialShown = false;
	int selectedItem;

	public final void initPopularity() {
		basePopularity[0] = 30;
		popularity[0] = 30;
		for (int i = 1; i < 7; i++) {
			int base = getData(4, i, 0);
			int spread = getData(4, i, 1);
			int value = base + (random(spread * 2) - spread);
			basePopularity[i] = value;
			popularity[i] = value;
		}
		sortPopularity();
	}

	public final void changePopularity(int index, int delta, boolean log) {
		int old = popularity[index];
		// the player's gains shrink once near the top
		if (index == 0 && old >= 875 && delta > 0) {
			delta >>= 2;
			if (delta < 1) {
				delta = 1;
			}
		}
		// Popularity is always kept within 0..1000. The real change is measured after clamping, so
		// a push against either limit logs nothing and skips the re-sort.
		popularity[index] = clamp(old + delta, 0, 1000);
		int change = popularity[index] - old;
		if (change == 0) {
			return;
		}
		if (log) {
			logEvent(4, change, 0);
		}
		sortPopularity();
	}

	public final void updateRivalPopularity() {
		for (int artist = 1; artist < 7; artist++) {
			int song = -1;
			int i = 0;
			// This finds the artist's first entry in chart order, which is the best-placed song.
			// It stays -1 when the artist has no song in the chart.
			while (true) {
				getGame();
				if (i >= chartSize) {
					break;
				}
				int slot = getGame().getChartSlot(i);
				if (getGame().songArtist[slot] == artist) {
					song = slot;
					break;
				}
				i++;
			}
			// A charted artist below 925 gains songScore / 50000. An uncharted artist always loses
			// 0..24, and a charted artist at 925 or above loses only on a coin flip.
			if (song > -1 && popularity[artist] < 925) {
				getGame();
				changePopularity(artist, getGame().songScore[song] / 50000, false);
			} else if (song == -1 || random(2) == 1) {
				changePopularity(artist, -random(25), false);
			}
		}
		sortPopularity();
	}

	private final void sortPopularity() {
		sortRanking(popularity, popularityRanking);
	}

	public final int getRankedArtist(int rank) {
		// The ranking is sorted ascending, so rank 0 reads the last entry, which is the most
		// popular artist.
		return popularityRanking[6 - rank];
	}

	public final int getPopularityCount() {
		return 7;
	}

	public final int getPopularityEntry(int rank) {
		return getRankedArtist(rank);
	}

	public final String getPopularityName(int rank) {
		int artist = getRankedArtist(rank);
		if (artist == 0) {
			return getGame().playerName;
		}
		return getArtistName(artist);
	}

	public final void savePopularity(DataOutputStream stream) throws IOException {
		for (int i = 0; i < 7; i++) {
			stream.writeInt(popularity[i]);
			stream.writeInt(basePopularity[i]);
		}
	}

	public final void loadPopularity(DataInputStream stream) throws IOException {
		for (int i = 0; i < 7; i++) {
			popularity[i] = stream.readInt();
			basePopularity[i] = stream.readInt();
		}
		sortPopularity();
	}

	public final void initTrends() {
		for (int i = 0; i < 6; i++) {
			trendUnlocked[i] = getData(6, i, 0) == 1;
			trendRanking[i] = i;
			// The level and its band are random: the band centre is 300..699 and the half-width is
			// 100..299, so the band may extend past 0..1000.
			trendLevel[i] = random(1000);
			boolean rising = random(2) == 0;
			trendRising[i] = rising;
			trendRange[i] = random(200) + 100;
			trendCenter[i] = random(400) + 300;
		}
		sortRanking(trendLevel, trendRanking);
	}

	public final void unlockTrend(int trend) {
		if (!trendUnlocked[trend]) {
			trendUnlocked[trend] = true;
			logEvent(7, 0, trend);
		}
	}

	public final void updateTrends() {
		for (int i = 0; i < 6; i++) {
			int start = 0;
			int step;
			if (trendRising[i]) {
				// Each step moves the level 0..199 points in the current direction.
				step = start + random(200);
			} else {
				step = start - random(200);
			}
			int level = trendLevel[i] + step;
			// An overshoot is pinned to the limit it crossed rather than rejected. The checks
			// below then reverse the direction at 0 and at 1000.
			if (level >= 0 && level <= 1000) {
				trendLevel[i] = level;
			} else if (trendRising[i]) {
				trendLevel[i] = 1000;
			} else {
				trendLevel[i] = 0;
			}
			// turn around at the limits, now and then at random, or when leaving the trend's band
			if (trendLevel[i] == 1000) {
				trendRising[i] = false;
			} else if (trendLevel[i] == 0) {
				trendRising[i] = true;
			} else if (random(3) == 2) {
				trendRising[i] = random(2) == 0;
			} else if (trendCenter[i] + trendRange[i] < trendLevel[i]) {
				trendRising[i] = false;
			} else if (trendCenter[i] - trendRange[i] > trendLevel[i]) {
				trendRising[i] = true;
			}
		}
		sortRanking(trendLevel, trendRanking);
	}

	public final int getRankedTrend(int rank) {
		// The ranking is ascending, so rank 0 is the trend with the highest level.
		return trendRanking[5 - rank];
	}

	public final int getTrendCount() {
		return 6;
	}

	public final int getTrendIcon(int trend) {
		return 0;
	}

	public final String getTrendName(int trend) {
		return getText(68 + trend);
	}

	public final String getTrendLabel(int trend) {
		return getText(68 + trend);
	}

	public final void saveTrends(DataOutputStream stream) throws IOException {
		for (int i = 0; i < 6; i++) {
			stream.writeBoolean(trendUnlocked[i]);
			stream.writeInt(trendLevel[i]);
			stream.writeInt(trendCenter[i]);
			stream.writeBoolean(trendRising[i]);
			stream.writeInt(trendRange[i]);
		}
	}

	/**
	 * Load reads the same field order that saveTrends writes: unlocked, level, centre, rising,
	 * range. Both methods must change together.
	 */
	public final void loadTrends(DataInputStream stream) throws IOException {
		for (int i = 0; i < 6; i++) {
			trendUnlocked[i] = stream.readBoolean();
			trendLevel[i] = stream.readInt();
			trendCenter[i] = stream.readInt();
			trendRising[i] = stream.readBoolean();
			trendRange[i] = stream.readInt();
		}
		sortRanking(trendLevel, trendRanking);
	}

	public final void resetLocation() {
		currentLocation = 0;
		placeRivals();
	}

	public final void placeRivals() {
		for (int i = 0; i < rivalAtSlot.length; i++) {
			rivalAtSlot[i] = -1;
		}
		// The index is rival - 1 for rivals 1..6. Artist 0 is the player and is never placed.
		boolean[] placed = new boolean[6];
		for (int i = 0; i < 6; i++) {
			placed[i] = false;
		}
		// first try each rival's preferred slot
		for (int i = 1; i < 7; i++) {
			int chance = random(10);
			int preferred = getData(4, i, 4);
			// A rival takes its preferred slot with 70% chance if that slot is still free. Earlier
			// rivals win conflicts for the same slot.
			if (chance < 7 && rivalAtSlot[preferred] == -1 && !isUnavailable(i)) {
				rivalAtSlot[preferred] = i;
				placed[i - 1] = true;
			}
		}
		// then put some of the rest into any free slot
		for (int i = 1; i < 7; i++) {
			if (random(10) < 6 && !placed[i - 1] && !isUnavailable(i)) {
				// This scans forward from a random slot, wrapping at 5, and stops after a full
				// circle. If every slot is taken, the rival stays unplaced.
				int start = random(5);
				int slot = start;
				while (rivalAtSlot[slot] != -1) {
					if (++slot >= 5) {
						slot = 0;
					}
					if (slot == start) {
						break;
					}
				}
				if (rivalAtSlot[slot] == -1) {
					rivalAtSlot[slot] = i;
					placed[i - 1] = true;
				}
			}
		}
		// If slot 0 is still empty, it gets the first unplaced rival, even one that isUnavailable.
		if (rivalAtSlot[0] == -1) {
			for (int i = 1; i < 7; i++) {
				if (!placed[i - 1]) {
					rivalAtSlot[0] = i;
					return;
				}
			}
			return;
		}
	}

	public final int getLocationType(int location) {
		return getData(5, location, 0);
	}

	public final boolean isCurrentLocationOpen() {
		return isLocationOpen(currentLocation);
	}

	public final int getLocationParam(int location) {
		return getData(5, location, 1);
	}

	public final boolean isLocationOpen(int location) {
		int param = getLocationParam(location);
		int type = getLocationType(location);
		if (type == 2) {
			return isClubUnlocked(param);
		}
		if (type == 3) {
			return passUnlocked[param];
		}
		return true;
	}

	public final String getLocationName(int location) {
		int param = getLocationParam(location);
		switch (getLocationType(location)) {
			case 0:
				return getText(48);
			case 1:
				return getText(49);
			case 2:
				return getClubName(param);
			case 3:
				return getText(55 + param);
			default:
				return null;
		}
	}

	public final void clearRivalSlot(int slot) {
		rivalAtSlot[slot] = -1;
	}

	public final void handleMapInput() {
		int direction = toDirection(getInput());
		if (direction != -1) {
			int previous = this.currentLocation;
			// The location table's columns 2..5 hold the neighbour reached in each direction.
			// arrivalTick is reset only when the move actually changed location.
			this.currentLocation = getData(5, this.currentLocation, 2 + direction);
			if (previous != this.currentLocation) {
				arrivalTick = getTick();
			}
			enterLocation();
		}
		refreshMap();
		// At most one pending screen opens per call, in this priority order. Any remaining flags
		// are handled on later calls.
		if (getGame().pendingNews) {
			getGame().pendingNews = false;
			Engine.showScreen(55);
		} else if (getGame().pendingOffer) {
			getGame().pendingOffer = false;
			Engine.showScreen(56);
		} else if (getGame().pendingCall) {
			getGame().pendingCall = false;
			Engine.showScreen(57);
		} else if (getGame().pendingInvite) {
			getGame().pendingInvite = false;
			Engine.showScreen(66);
		} else if (getGame().pendingMessage) {
			getGame().pendingMessage = false;
			Engine.showScreen(67);
		}
	}

	final void saveRivalSlots(DataOutputStream stream) throws IOException {
		for (int i = 0; i < 5; i++) {
			stream.writeInt(rivalAtSlot[i]);
		}
	}

	final void loadRivalSlots(DataInputStream stream) throws IOException {
		for (int i = 0; i < 5; i++) {
			rivalAtSlot[i] = stream.readInt();
		}
	}

	public final boolean isAtHome() {
		return currentLocation == 0;
	}

	public final void resetEquipment() {
		for (int i = 0; i < 10; i++) {
			equipmentOwned[i] = false;
		}
		equipmentBonus = 0;
		topUpgrade = 0;
	}

	private final void addEquipmentBonus(int bonus) {
		if (bonus == 0) {
			return;
		}
		equipmentBonus += bonus;
		logEvent(5, bonus, 0);
	}

	public final void saveEquipment(DataOutputStream stream) throws IOException {
		stream.writeInt(equipmentBonus);
		stream.writeInt(topUpgrade);
		for (int i = 0; i < 10; i++) {
			stream.writeBoolean(equipmentOwned[i]);
		}
	}

	public final void loadEquipment(DataInputStream stream) throws IOException {
		equipmentBonus = stream.readInt();
		topUpgrade = stream.readInt();
		for (int i = 0; i < 10; i++) {
			equipmentOwned[i] = stream.readBoolean();
		}
	}

	public final int getEquipmentCount() {
		return 10;
	}

	public final int getEquipmentPrice(int item) {
		return getData(7, item, 1);
	}

	public final int getEquipmentIcon(int item) {
		return 0;
	}

	public final String getEquipmentName(int item) {
		return getText(58 + item);
	}

	// upgrades (index 7 and above) below the best one bought are no longer on offer
	public final boolean isUpgradeSuperseded(int item) {
		if (item < 7) {
			return false;
		}
		if (item < topUpgrade) {
			return true;
		}
		return false;
	}

	public final boolean canBuyEquipment() {
		return !equipmentOwned[selectedEquipment] && !isUpgradeSuperseded(selectedEquipment) && canAfford(getEquipmentPrice(selectedEquipment));
	}

	private final int getEquipmentBonus(int item) {
		return getData(7, item, 0);
	}

	public final void buyEquipment() {
		int bonus = 0;
		// a new upgrade replaces the bonus of the previous one
		if (selectedEquipment > 7 && topUpgrade > 0) {
			bonus = -getEquipmentBonus(topUpgrade);
		}
		int total = bonus + getEquipmentBonus(selectedEquipment);
		equipmentOwned[selectedEquipment] = true;
		// Upgrades must update topUpgrade before the next purchase, because isUpgradeSuperseded
		// depends on it.
		if (selectedEquipment >= 7) {
			topUpgrade = selectedEquipment;
			addFame(100);
		}
		advanceTime(1);
		changeMoney(-getEquipmentPrice(selectedEquipment), 1);
		addEquipmentBonus(total);
	}

	public final String getBuyEquipmentText() {
		StringBuffer buffer = new StringBuffer(getText(276));
		replaceArg(buffer, 2, getGame().formatMoney(money));
		StringBuffer question = new StringBuffer(getText(144));
		replaceArg(question, 0, getEquipmentName(selectedEquipment));
		replaceArg(question, 1, getGame().formatMoney(getEquipmentPrice(selectedEquipment)));
		buffer.append((Object) question);
		return buffer.toString();
	}

	public final boolean hasMissingEquipment() {
		for (int i = 0; i < 7; i++) {
			if (!equipmentOwned[i]) {
				return true;
			}
		}
		return false;
	}

	public final boolean hasAnyEquipment() {
		for (int i = 0; i < 7; i++) {
			if (equipmentOwned[i]) {
				return true;
			}
		}
		return false;
	}

	public final void grantEquipment(int item) {
		addEquipmentBonus(getData(7, item, 0));
		equipmentOwned[item] = true;
	}

	public final void removeEquipment(int item) {
		addEquipmentBonus(-getData(7, item, 0));
		equipmentOwned[item] = false;
	}

	public final boolean hasUpgrade() {
		if (!equipmentOwned[7] && !equipmentOwned[8] && !equipmentOwned[9]) {
			return false;
		}
		return true;
	}

	public final void resetMoney() {
		money = 25000;
	}

	public final void changeMoney(int amount, int reason) {
		if (amount == 0) {
			return;
		}
		money += amount;
		logEvent(reason, amount, 0);
	}

	public final boolean canAfford(int amount) {
		return money >= amount;
	}

	public final boolean isBroke() {
		return money < 0;
	}

	public final void resetTime() {
		time = 0;
	}

	public final void advanceTime(int weeks) {
		int month = getMonth();
		time += weeks;
		// monthChanged stays set until clearNewMonth is called. A step that crosses a year
		// boundary wraps the month index and is not flagged.
		if (getMonth() > month) {
			monthChanged = true;
		}
		logEvent(0, weeks, 0);
	}

	// time counts weeks: 4 to a month, 48 to a year
	public final int getYearOf(int weeks) {
		// Week 0 is year 1, month 0. With 144 weeks as the end (isTimeUp), a game lasts three
		// years.
		return 1 + (weeks + 0) / 48;
	}

	public final int getYear() {
		return getYearOf(time);
	}

	public final int getMonthOf(int weeks) {
		return (weeks + 0) % 48 / 4;
	}

	public final int getMonth() {
		return getMonthOf(time);
	}

	public final int getWeek() {
		return time % 4;
	}

	public final boolean isNewMonth() {
		return monthChanged;
	}

	public final void clearNewMonth() {
		monthChanged = false;
	}

	public final boolean isTimeUp() {
		return time >= 144;
	}

	public final String formatDate(int year, int month, int week) {
		StringBuffer buffer = new StringBuffer(getText(163));
		replaceArg(buffer, 0, getText(164 + month));
		replaceArg(buffer, 1, String.valueOf(year));
		replaceArg(buffer, 2, String.valueOf(week + 1));
		replaceArg(buffer, 3, String.valueOf(4));
		return buffer.toString();
	}

	public final int toMonths(int weeks) {
		return weeks / 4;
	}

	public final void initStages() {
		for (int i = 0; i < 7; i++) {
			stageUnlocked[i] = getData(8, i, 0) == 1;
		}
	}

	public final void unlockStage(int stage) {
		stageUnlocked[stage] = true;
		logEvent(8, 0, stage);
	}

	public final int getStageCount() {
		return 7;
	}

	public final String getStageName(int stage) {
		return getText(74 + stage);
	}

	public final String getStageLabel(int stage) {
		return getText(74 + stage);
	}

	public final int getStageIcon(int stage) {
		return 0;
	}

	final void saveStages(DataOutputStream stream) throws IOException {
		for (int i = 0; i < 7; i++) {
			stream.writeBoolean(stageUnlocked[i]);
		}
	}

	final void loadStages(DataInputStream stream) throws IOException {
		for (int i = 0; i < 7; i++) {
			stageUnlocked[i] = stream.readBoolean();
		}
	}

	public final void initPasses() {
		for (int i = 0; i < 3; i++) {
			passUnlocked[i] = getData(9, i, 0) == 1;
		}
	}

	public final void unlockPass(int pass) {
		if (passUnlocked[pass]) {
			return;
		}
		passUnlocked[pass] = true;
		logEvent(15, 0, pass);
	}

	public final String getStagePriceText() {
		StringBuffer buffer = new StringBuffer(getText(276));
		replaceArg(buffer, 2, getGame().formatMoney(money));
		buffer.append(" ");
		StringBuffer price = new StringBuffer(getText(130));
		replaceArg(price, 0, getGame().formatMoney(getGame().getStagePrice()));
		buffer.append((Object) price);
		return buffer.toString();
	}

	public final String getStatusText() {
		// This is the player's popularity as a percentage. The first text shows only while it is
		// below 20% and the chart round is below 3.
		if (popularity[0] * 100 / 1000 < 20) {
			int round = getGame().chartRound;
			getGame();
			if (round < 3) {
				return getText(275);
			}
		}
		return getText(274);
	}

	public final void savePasses(DataOutputStream stream) throws IOException {
		for (int i = 0; i < 3; i++) {
			stream.writeBoolean(passUnlocked[i]);
		}
	}

	public final void loadPasses(DataInputStream stream) throws IOException {
		for (int i = 0; i < 3; i++) {
			passUnlocked[i] = stream.readBoolean();
		}
	}

	public final void initClubs() {
		for (int i = 0; i < 5; i++) {
			clubUnlocked[i] = getData(10, i, 0) == 1;
		}
	}

	public final void unlockClub(int club) {
		if (clubUnlocked[club]) {
			return;
		}
		clubUnlocked[club] = true;
		logEvent(14, 0, club);
	}

	public final boolean isClubUnlocked(int club) {
		return clubUnlocked[club];
	}

	public final String getClubName(int club) {
		return getText(50 + club);
	}

	// the fee grows with the gap to the club's required popularity
	public final int getEntryFee() {
		// The fee is 200 plus 10 per point below the club's requirement. For example, requirement
		// 400 and popularity 350 give 200 + 500 = 700. At or above the requirement the fee is a
		// flat 200.
		int gap = getData(10, getGame().getLocationParam(getGame().currentLocation), 1) - popularity[0];
		if (gap <= 0) {
			return 200;
		}
		return 200 + 10 * gap;
	}

	public final int getFirstLockedClub() {
		for (int i = 0; i < 5; i++) {
			if (!clubUnlocked[i]) {
				return i;
			}
		}
		return -1;
	}

	public final boolean isPopularEnough() {
		return popularity[0] >= getData(10, getGame().getLocationParam(getGame().currentLocation), 2);
	}

	public final void payEntry() {
		entryPaid = true;
		changeMoney(-getEntryFee(), 1);
		// A player already meeting the requirement who pays anyway gains 1 popularity.
		if (popularity[0] >= getData(10, getGame().getLocationParam(getGame().currentLocation), 1)) {
			changePopularity(0, 1, true);
		}
	}

	public final boolean canPerform() {
		return entryPaid || popularity[0] >= getData(10, getGame().getLocationParam(getGame().currentLocation), 1);
	}

	public final void perform() {
		advanceTime(1);
		int required = getData(10, getGame().getLocationParam(getGame().currentLocation), 1);
		// The gain is 10% of the gap between the requirement (raised by the equipment bonus in
		// tenths of a percent) and the player's popularity. For example, requirement 500, bonus
		// 100 and popularity 400 give (500 + 50 - 400) * 10 / 100 = 15. Once the player outgrows
		// the club, nothing is gained.
		int gain = (required + required * equipmentBonus / 1000 - popularity[0]) * 10 / 100;
		if (gain > 0) {
			changePopularity(0, gain, true);
		}
		entryPaid = false;
		performed = true;
	}

	public final void clearPerformed() {
		performed = false;
	}

	public final void failPerformance() {
		// A failed performance costs 10% of the player's current popularity.
		changePopularity(0, -popularity[0] * 10 / 100, true);
	}

	public final String getEntryFeeText() {
		StringBuffer buffer = new StringBuffer(getText(125));
		replaceArg(buffer, 0, getGame().formatMoney(getEntryFee()));
		return buffer.toString();
	}

	public final void saveClubs(DataOutputStream stream) throws IOException {
		for (int i = 0; i < 5; i++) {
			stream.writeBoolean(clubUnlocked[i]);
		}
	}

	public final void loadClubs(DataInputStream stream) throws IOException {
		for (int i = 0; i < 5; i++) {
			clubUnlocked[i] = stream.readBoolean();
		}
	}

	public final String getClubDescription() {
		return getText(158 + getGame().getLocationParam(getGame().currentLocation));
	}

	public final void initChart() {
		chartRound = 0;
		chartViewed = false;
		chartSorted = false;
		for (int i = 0; i < chartSize; i++) {
			songArtist[i] = -1;
			// These placeholder scores make the first sort keep slot order. Each slot is then
			// filled by createSong.
			songScore[i] = chartSize - i;
		}
		songPeak[0] = 0;
		for (int i = 0; i < chartSize; i++) {
			// Initial songs cycle through rivals 6 down to 1. The release week is then pushed back
			// 0..12 weeks, which overrides the time set in createSong.
			createSong(6 - i % 6, i);
			songRelease[i] = -random(13);
		}
		sortChart();
	}

	public final int getSongAge(int slot) {
		return time - songRelease[slot];
	}

	private final void createSong(int artist, int slot) {
		songArtist[slot] = artist;
		songQuality[slot] = getData(4, artist, 2);
		int partner = random(7);
		int tries = 3;
		// look for a partner of similar popularity
		while (abs(popularity[partner] - popularity[artist]) > 300 || partner == artist) {
			partner = random(7);
			if (tries < 1) {
				break;
			}
			tries--;
		}
		// A partner is kept only if found with at least two retries left. A later match is
		// discarded and the song is left without a partner.
		if (tries > 1) {
			songPartner[slot] = partner;
		} else {
			songPartner[slot] = noArtist;
		}
		songTrend[slot] = getRankedTrend(random(6));
		// popular artists tend to follow the leading trends
		for (int rank = 0; rank < 6; rank++) {
			// Walking from the top trend, each rank is taken with chance popularity / 2 per mille.
			// Rank 5 always ends the walk, so a trend is always picked.
			if (rank == 5 || random(1000) < popularity[artist] / 2) {
				songTrend[slot] = getRankedTrend(rank);
				break;
			}
		}
		songStyle[slot] = random(7);
		songSkill[slot] = getData(4, artist, 3);
		songTitle[slot] = createUniqueTitle(songTrend[slot]);
		songRelease[slot] = time;
		chartSorted = false;
		songTimer[slot] = songDuration;
		if (songPartner[slot] != noArtist) {
			changeRelation(artist, songPartner[slot], 600, true, false);
		}
	}

	private final String createUniqueTitle(int trend) {
		String title = createTitle(trend);
		boolean unique = false;
		// Titles are redrawn until none in the chart matches. This loop never ends if every
		// possible title for the trend is already in use.
		while (!unique) {
			for (int i = 0; i < chartSize; i++) {
				int slot = getChartSlot(i);
				String other = songTitle[slot];
				if (other != null && other.equals(title)) {
					title = createTitle(trend);
					break;
				}
				if (i == chartSize - 1) {
					unique = true;
				}
			}
		}
		return title;
	}

	private final String createTitle(int trend) {
		StringBuffer buffer = new StringBuffer();
		if (random(5) < 3) {
			// Each trend owns a block of 25 texts starting at 319 + trend * 25. Only the first 24
			// of each block are picked here.
			buffer.append(getText(319 + random(24) + trend * 25));
		} else {
			buffer.append(getText(272));
			buffer.append(" ");
			if (random(4) != 0) {
				buffer.append(getText(286 + random(26)));
				buffer.append(" ");
			}
			if (trend == 5) {
				if (random(2) == 1) {
					buffer.append(getText(317));
				} else {
					buffer.append(getText(318));
				}
			} else {
				buffer.append(getText(312 + trend));
			}
		}
		return buffer.toString();
	}

	public final void selectContact() {
		if (selectedContact > 0 && !contactAvailable[selectedContact]) {
			Engine.showScreen(51);
		} else {
			// A non-positive selection means no contact, stored as noArtist.
			if (selectedContact <= 0) {
				selectedContact = noArtist;
			}
			Engine.showScreen(50);
		}
	}

	public final void selectTrend() {
		if (trendUnlocked[selectedTrend]) {
			Engine.showScreen(50);
		} else {
			Engine.showScreen(51);
		}
	}

	public final void selectStage() {
		if (!stageUnlocked[selectedStage]) {
			Engine.showScreen(51);
		} else if (!canAfford(getStagePrice())) {
			if (canTakeLoan()) {
				Engine.showScreen(65);
			} else {
				Engine.showScreen(62);
			}
		} else {
			Engine.showScreen(50);
		}
	}

	public final void selectDefault() {
		Engine.showScreen(50);
	}

	public final int getSongSales(int slot) {
		if (songArtist[slot] == -1) {
			return 0;
		}
		int relation = 0;
		if (songPartner[slot] != noArtist) {
			relation = getRelation(songArtist[slot], songPartner[slot]);
		}
		return computeSales(popularity[songArtist[slot]], songQuality[slot], songStyle[slot], songTrend[slot], songSkill[slot], relation, songRelease[slot]);
	}

	// sales fade out over the months after release and stop after nine
	public final int computeSales(int artistPopularity, int quality, int style, int trend, int skill, int relation, int release) {
		// Sales are zero from month 10 on. Up to then the final share is (9 - months) * 90 / 9
		// percent of the total: month 1 keeps 80%, month 5 keeps 40%, month 9 keeps 0%. Month 0
		// uses 45 instead of 90, so a fresh release gets 45%, half of what month 1 gets.
		int months = toMonths(time - release);
		if (months > 9) {
			return 0;
		}
		int sales = 0;
		int extra = 0;
		int popularityPct = artistPopularity * 100 / 1000;
		int styleFit = getData(9, quality, 2 + style);
		int trendPct = trendLevel[trend] * 100 / 1000;
		int skillPct = skill * 100 / 1000;
		// The base total is popularity, trend level and skill, each scaled to 0..100 percent, plus
		// the style fit. For example, popularity 500 and trend level 1000 give 25000 + 100000
		// before skill and style are added.
		int total = sales + popularityPct * 50000 / 100 + trendPct * 100000 / 100 + skillPct * 50000 / 100 + 50000 * styleFit / 100;
		// The trend-driven part is built from 750000 scaled by 90% of the popularity percent, then
		// by style fit, then by trend percent. Popularity 1000 gives 90% of 750000, which is
		// 675000, before style and trend cut it down.
		int trendSales = trendPct * (percentOf(popularityPct * 90 / 100, 750000) * styleFit / 100) / 100;
		int bonus = percentOf(skillPct * 90 / 100, trendSales);
		// A negative relation with the partner raises the bonus by up to 90% of itself: relation
		// -1000 gives +90%. Positive values leave the bonus unchanged.
		if (relation < 0) {
			bonus += percentOf(abs(relation) * 90 / 1000, bonus);
		}
		return percentOf((9 - months) * (months < 1 ? 45 : 90) / 9, total + bonus);
	}
}
