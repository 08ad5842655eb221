import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements PlayerListener, Runnable {
	/**
	 * The MIDP display.
	 */
	protected Display display;
	/**
	 * Graphics context the screens are drawn into.
	 */
	protected Graphics graphics;
	/**
	 * Screen width.
	 */
	protected int width;
	/**
	 * Screen height.
	 */
	protected int height2;
	private int lastSelection;

	private boolean musicEnabled = true;
	private boolean active = true;
	private final byte[] buffer = new byte[0x8];

	private final Object[] items = new Object[0x8];
	private final int[] trackIds = new int[0x8];
	private int lastPicked = -1;
	private Object current;
	private int focusIndex = -1;
	private boolean locked;
	protected int soundLevel = 1;
	private RefreshTask endTask;

	private final int[] gfxTable = new int[0x1E2];
	private static boolean globalFlag = false;
	protected final byte[] record = new byte[17938];
	private static final int iendChunkType = fourCC("IEND");
	private static final int extraChunkType = fourCC("");
	private static byte[][] pixels = new byte[0x2][];
	private static Font[] fonts = new Font[0x2];
	private long frameTime2;
	private long frameTime;
	private int counter2;
	private long elapsed;
	private long deltaTime;
	protected Stopwatch engine = new Stopwatch(StageController.getTicker());

	private short[] lineWidths = new short[20];
	private Vector events;
	private static final byte[] iccTagBytes = toLatin1Bytes("");
	private static final byte[] endMarker = toLatin1Bytes("IEND");
	private static final byte[] audioData = toLatin1Bytes("");
	private static final byte[] audioBuffer = new byte[782];
	private static int activeTrack = 0;
	int bonusCount;
	int cursor2;
	int frameIndex;
	int currentLevel;
	private Image[] images;
	private volatile boolean stopRequested = false;
	private volatile int tick = 0;
	String playerName;
	boolean redrawNeeded;
	boolean dirty;
	boolean confirmed;
	boolean finished3;
	boolean exiting = false;
	private boolean hasSaved;
	private boolean focused;
	private boolean dirty3;
	public boolean showHelp;
	public boolean showMenu;
	protected Image background;
	protected Image backgroundImage;
	protected boolean ready;
	private Image cachedImage2 = null;
	private boolean animating = false;
	private int mapOffsetX = 0;
	private int mapOffsetY = 0;
	private int mapShiftX = 0;
	private int mapShiftY = 0;
	private int lastCount;
	private long baseTime;
	private boolean finished;
	int[][] schedule = new int[3][0xF];
	boolean canSelect;
	boolean empty = true;

	int[] values = new int[7];
	boolean[] unlocked = new boolean[6];
	int[] levels2 = new int[0x6];
	int currentIndex2;
	int frameIndex2;

	int[] costs = new int[0x5];
	int bonus2;
	boolean[] flags2 = new boolean[10];
	int missCount;
	int days;
	boolean dayChanged;
	boolean[] collected = new boolean[7];
	boolean[] bonuses = new boolean[3];
	private boolean[] achievements = new boolean[5];
	private boolean dirtyGfx;

	boolean active2;
	public static int capacity;
	public static int invalidId;
	public static int highScore;
	public static int lastScore;
	int[] drawX = new int[Main.capacity];
	int[] itemValues = new int[Main.capacity];
	int[] drawY = new int[Main.capacity];
	int[] itemCosts = new int[Main.capacity];
	int[] bets = new int[Main.capacity];
	int[] laneSpeedsX = new int[Main.capacity];
	int[] ages = new int[Main.capacity];
	int[] drawHeight = new int[Main.capacity];
	String[] labels3 = new String[Main.capacity];
	private int[] laneTimes = new int[Main.capacity];
	public int callCount = 0;
	int energy = 0;

	private int currentKind = 0;
	private int[] options;
	private int currentId;
	private String message;
	private String detail;
	private int retryCount;
	private int carryOver = 0;

	private int index = 0;
	private boolean awaitingInput = false;
	private boolean running2 = false;

	boolean[] cheered = new boolean[7];
	private int maxLevel;
	String input = "";
	private int blinkStart;
	private int counter = 0;
	private int totalPoints;

	private int[] codes = new int[5];
	private int[] hiScores = new int[10];
	private int[] amounts = new int[10];
	private int choice = 2;
	private int speed = 2;
	private int menuPage = 0;
	private int cursorPos = 0;
	private int gameMode;
	private int delay;
	private String hitMessage;
	boolean enabled = false;
	private int flagCount;

	/**
	 * Applies the effect bound to the given numeric code.
	 */
	public final void applyCode(int code) {
		switch (code) {
			case 4626:
				this.energy = this.min(this.energy + 100, 1000);
				this.resetEvents();
				break;
			case 4662:
				this.missCount += 100000;
				break;
			case 9827:
				for (int i = 0; i < 5; i++) {
					this.grantAchievement(i);
				}
				this.resetEvents();
				for (int i = 0; i < 3; i++) {
					this.grantBonus(i);
				}
				this.resetEvents();
				break;
			case 13398:
				this.addProgress(4);
				this.exiting = true;
				this.resetEvents();
				break;
			case 13923:
				for (int i = 0; i < 7; i++) {
					this.grantCollectible(i);
				}
				this.resetEvents();
				for (int i = 0; i < 6; i++) {
					this.unlock(i);
				}
				this.resetEvents();
				for (int i = 0; i < 7; i++) {
					this.grantCheer(i);
				}
				this.resetEvents();
				break;
			case 14152:
				this.confirmed = true;
				this.asMain().weight = 6;
				break;
			case 14721:
				for (int from = 0; from < 7; from++) {
					for (int to = from; to < 7; to++) {
						this.changeMutualRelation(from, to, 200, false, false);
					}
				}
				break;
			case 16696:
				for (int i = 1; i < 7; i++) {
					this.changeRelation(0, i, 200, false, false);
				}
				break;
			case 25377:
				this.unlockExtras();
				this.resetEvents();
				break;
			case 25650:
				for (int i = 0; i < 10; i++) {
					if (!this.flags2[i]) {
						this.unlockItem(i);
						this.resetEvents();
						return;
					}
				}
				return;
			case 27030:
				this.adjustStat(0, 100, false);
				this.resetEvents();
				break;
			case 29298:
				this.redrawNeeded = true;
				break;
			case 29798:
				for (int i = 0; i < 5; i++) {
					if (this.costs[i] != -1) {
						this.dirty = true;
						switch (i) {
							case 0:
								this.currentIndex2 = 2;
								break;
							case 1:
								this.currentIndex2 = 3;
								break;
							case 2:
								this.currentIndex2 = 4;
								break;
							case 3:
								this.currentIndex2 = 5;
								break;
							case 4:
								this.currentIndex2 = 6;
								break;
							default:
								break;
						}
						this.frameIndex2 = this.getScore();
						return;
					}
				}
				return;
			case 39321:
				this.finished3 = true;
				break;
			default:
				break;
		}
	}

	public final boolean isSoundOff() {
		return !this.isSoundEnabled();
	}

	public final void toggleSound() {
		this.setSoundEnabled(this.isSoundOff());
		this.resetBets();
	}

	public final boolean canContinue() {
		return this.isFocused() && !this.empty;
	}

	public final boolean isFocused() {
		return focused;
	}

	public final boolean hasSave() {
		return this.hasSaved;
	}

	public final void loadData(String key, DataInputStream dis) throws IOException {
		if (key.equals("gamedata")) {
			setSoundEnabled(dis.readBoolean());
			hasSaved = dis.readBoolean();

		} else if (key.equals("")) {
			this.playerName = dis.readUTF();
			this.days = dis.readInt();
			this.readStats(dis);

			this.readFlags(dis);
			this.readBonuses(dis);
			this.readPanels(dis);
			this.loadSlots(dis);
			this.loadFlags(dis);
			this.energy = dis.readInt();
			this.readFeatures(dis);
			this.readAchievements(dis);
			this.missCount = dis.readInt();
			this.loadState(dis);
			this.loadRelations(dis);
			this.readImage(dis);
			this.focused = true;

			this.showHelp = dis.readBoolean();
			this.showMenu = dis.readBoolean();

			this.resetEvents();

			if (StageController.getElapsed() < 1000) {

				try {
					Thread.sleep(1000 - StageController.getElapsed());

				} catch (InterruptedException ignored) {
				}
			}

			StageController.applyTransition(60);
		}
	}

	public final void saveData(String key, DataOutputStream dos) throws IOException {
		if (key.equals("gamedata")) {
			dos.writeBoolean(this.isSoundEnabled());
			dos.writeBoolean(this.hasSaved);

		} else if (key.equals("")) {
			dos.writeUTF(this.playerName);
			dos.writeInt(this.days);
			this.saveRelations(dos);

			this.writeFlags(dos);
			this.writeStats(dos);
			this.writePanels(dos);
			this.saveFlags(dos);
			this.saveSlots(dos);
			dos.writeInt(this.energy);
			this.writeSlots(dos);
			this.writeAchievements(dos);
			dos.writeInt(this.missCount);
			this.saveState(dos);
			this.writeFeatures(dos);
			this.writeRecords(dos);

			this.hasSaved = true;
			this.empty = true;

			dos.writeBoolean(this.showHelp);
			dos.writeBoolean(this.showMenu);

			if (StageController.getElapsed() < 1000) {

				try {
					Thread.sleep(1000 - StageController.getElapsed());

				} catch (InterruptedException ignored) {
				}
			}

			StageController.applyTransition(60);
		}
	}

	public final void saveRecords() {
		this.saveRecord("");
		this.saveRecord("gamedata");
	}

	public final void loadRecords() {
		this.loadRecord("");
	}

	public final void startWorkerDefault() {
		this.startWorker(0);
	}

	public final void startWorkerAlt() {
		this.startWorker(4);
	}

	public final void restore(String key) {
		if (key.equals("gamedata")) {
			setSoundEnabled(true);
			this.hasSaved = false;
		} else if (key.equals("")) {
			this.newGame();
		}
	}

	public final boolean updatePrompt() {
		if (this.getType(asMain().currentIndex2) != 0 && !this.dirty3) {
			for (int target = 0x1; target < 0x7; ++target) {
				int relation = this.getRelation(0, target);
				if (!this.isFlagSet(target) && relation < -500) {
					int roll = this.randomBelow(0x64);
					int chance = this.absValue(relation * 100 / 1000) - 70;
					if (chance > 0 && roll < chance) {
						asMain().weight = target;
						this.dirty3 = true;
						break;
					}
				}
			}
		} else {
			this.dirty3 = false;
		}

		return this.dirty3;
	}

	public final boolean hasEnergy() {
		return this.getEnergy() >= 450;
	}

	public final void newGame() {
		asMain().clearCachedImages();

		this.playerName = this.input;

		this.resetProgress();
		this.initStats();
		this.resetEnergy();
		this.resetMoney();
		this.initRandomValues();
		this.loadAchievements();
		this.loadPanels();
		this.readUnlocks();
		this.reset();
		this.startGame2();

		this.randomizeRelations();
		this.resetFlags();
		this.resetFlags2();

		this.clearSaved();
		this.resetEvents();

		this.showHelp = false;
		this.showMenu = false;

		this.focused = true;
	}

	public final void resetEventsNow() {
		this.resetEvents();
	}

	public final void clearAndReset() {
		this.clearChanged();
		this.resetEvents();
	}

	public final void payRent() {
		this.addProgress(1);
		this.changeEnergy(100);
		this.adjustStat(0, -(5 * this.values[0] * this.getEnergy() / 100000 + 1), true);
	}

	public final void maybeUnlock() {
		if (!this.unlocked[5] && this.randomBelow(5) == 0)
			this.unlock(5);
	}

	public final void loadInput() {
		this.input = this.getString(270);
	}

	public final void chooseItem7() {
		this.playTrack(7);
	}

	public final void chooseItem6() {
		this.playTrack(6);
	}

	public final void chooseItem5() {
		this.playTrack(5);
	}

	public final void chooseItem0() {
		this.playTrack(0);
	}

	public final void chooseItem3() {
		this.playTrack(3);
	}

	public final void chooseItem1() {
		this.playTrack(1);
	}

	public final void chooseAuto() {
		if (this.getHash(0) == 0) {
			this.playTrack(4);
		} else {
			this.playTrack(0);
		}
	}

	public final void updateAll() {
		this.updateValues();
		this.applyThreshold();
		this.rankEntries();
		this.refreshSlots();

		if (this.isFinished() && this.hasEmptySlot()) {
			this.addEvent(18, 0, 0);
		}

		this.tallyPayout();
		this.assignSlots();
		this.decayFlags();
	}

	public final void tallyPayout() {
		if (this.isFinished()) {
			int total = 0;
			boolean isFirst = false;

			for (int rank = 0x0; rank < capacity; ++rank) {
				int slot = this.slotIndex(rank);

				if (this.drawX[slot] == 0) {
					total += this.drawHeight[slot];
					if (rank == 0) {
						this.unlock(4);
						isFirst = true;
					}
				}
			}

			if (total > 0) {
				this.addMoney(total * 9 / 100, 1);

				total /= 30000;

				if (isFirst)
					total <<= 1;

				this.adjustStat(0, total, true);
			}
		}
	}

	public final String buildStatus() {
		StringBuffer text = new StringBuffer();

		int own = this.slotIndex(0);

		text.append(this.asMain().getString(469));
		substituteParam(text, 0, this.asMain().labels3[own]);
		substituteParam(text, 1, this.getItemName(this.drawX[own]));

		for (int rank = 0x0; rank < capacity; ++rank) {
			int other = this.slotIndex(rank);

			if (this.getAge(other) < 3 && other != own) {
				text.append(" ");

				if (this.itemValues[other] != invalidId) {
					text.append(this.getString(470));
					substituteParam(text, 0, this.getItemName(this.drawX[other]));
					substituteParam(text, 1, this.labels3[other]);
					substituteParam(text, 2, this.getItemName(this.itemValues[other]));
				} else {
					text.append(this.getString(471));
					substituteParam(text, 0, this.getItemName(this.drawX[other]));
					substituteParam(text, 1, this.labels3[other]);
				}
			}
		}

		if (this.isFirstFlagSet()) {
			text.append(" ");
			text.append(this.getString(472));
			substituteParam(text, 0, this.playerName);
		}

		return text.toString();
	}

	public final String buildPayoutText() {
		int hash = this.getHash(0);
		if (hash == 0) {
			return this.getString(474);
		} else {
			StringBuffer text = new StringBuffer(this.getString(473));

			for (int i = 0x0; i < 7; ++i) {
				if (this.getHash(i) == 0) {
					substituteParam(text, 0, this.getString(475 + i));
					break;
				}
			}

			substituteParam(text, 1, this.getItemName(hash));

			return text.toString();
		}
	}

	public final String getStatusLabel() {
		return !this.empty && this.isFocused() ? this.getString(137) : this.getString(136);
	}

	public final String getVersionText() {
		StringBuffer text = new StringBuffer(this.getString(122));

		substituteParam(text, 0, "1.0.20");

		return text.toString();
	}

	public final void chooseAutoReset() {
		this.chooseAuto();
		this.clearFocus();
	}

	/**
	 * Sets {@link #focused} to false.
	 */
	public final void clearFocus() {
		this.focused = false;
	}

	public final void chooseAutoReset2() {
		this.chooseAuto();
		this.clearFocus();
	}

	public final void commitChoice() {
		this.setNumberForType(this.wrapIndex(this.getNumberForType(), this.getValueForType(), true));
		this.resetBets();
		StageController.markDirty(false);
	}

	public final void maybeUnlockTwo() {
		if (this.randomBelow(10) < 5)
			this.unlock(2);
	}

	public final void onTick() {
	}

	public final void onStateChange() {
		if (StageController.getState() == 11 && !this.animating) {
			this.animating = true;
		}

		switch (StageController.getState()) {
			case 1:
			case 40:
			case 66:
			case 84:
				this.stopPlayback();
				break;

			default:
				break;
		}

		this.startWorker(3);
	}

	public final void clearCachedImages() {
		this.background = null;
		this.backgroundImage = null;
	}

	public final void clearBackgroundImage() {
		this.backgroundImage = null;
	}

	public final void reloadImages() {
		this.loadStateImages();
	}

	/**
	 * Loads the images and table needed by the current state, then starts
	 * the transition into it.
	 */
	public final void loadStateImages() {
		try {
			int foregroundId = -1;
			int backgroundId = -1;
			String table = null;
			int type = this.getType(asMain().currentIndex2);

			synchronized (this) {
				switch (StageController.getState()) {
					case 1:
						table = "/Shooting";
						this.backgroundImage = null;
						this.background = null;
						foregroundId = 0x11 + this.costs[this.getParam(asMain().currentIndex2)];
						break;

					case 11:
						this.backgroundImage = null;
						this.background = null;
						foregroundId = 2;
						backgroundId = 1;
						break;

					case 27:
						this.backgroundImage = null;
						foregroundId = this.sceneImageId();
						break;

					case 36:
					case 41:
						this.backgroundImage = null;
						foregroundId = 17;
						break;

					case 40:
						this.backgroundImage = null;
						this.background = null;
						backgroundId = 8 + this.getParam(asMain().currentIndex2);
						break;

					case 62:
						this.backgroundImage = null;
						this.background = null;
						backgroundId = 0;
						break;

					case 66:
						this.backgroundImage = null;
						this.background = null;
						table = "/Rapbattle";
						break;

					case 72:
					case 76:
						this.backgroundImage = null;
						this.background = null;
						foregroundId = 0x11 + this.costs[this.getParam(asMain().currentIndex2)];
						break;

					case 80:
						this.backgroundImage = null;
						this.background = null;
						foregroundId = 29;
						break;

					case 84:
					case 86:
					case 88:
						this.background = null;
						this.backgroundImage = null;
						foregroundId = 0x11 + this.asMain().weight;
						break;

					case 85:
						this.backgroundImage = null;
						this.background = null;
						table = "/Shooting";
						break;

					case 90:
						this.backgroundImage = null;
						this.background = null;
						backgroundId = 28;
						break;

					case 93:
						this.backgroundImage = null;
						this.background = null;
						backgroundId = 27;
						break;

					case 96:
						this.backgroundImage = null;
						this.background = null;

						if (type == 2)
							backgroundId = 3 + this.getParam(asMain().currentIndex2);
						if (type == 0)
							backgroundId = 16;
						if (type == 3)
							backgroundId = 13 + this.getParam(asMain().currentIndex2);
						break;

					case 97:
						this.backgroundImage = null;
						this.background = null;
						foregroundId = 26;
						break;

					case 100:
						this.backgroundImage = null;
						this.background = null;
						if (!this.isToggled())
							foregroundId = 25;
						if (this.isToggled())
							foregroundId = 24;
						break;

					case 103:
					case 105:
					case 107:
						this.backgroundImage = null;
						this.background = null;
						foregroundId = 2;
						break;

					case 109:
					case 115:
						this.backgroundImage = null;
						foregroundId = 2;
						break;

					default:
						break;
				}
			}

			this.loadStateTable(table);

			int spare = 0;

			if (foregroundId != -1) {
				this.backgroundImage = null;
				System.gc();
				this.ready = true;

				this.backgroundImage = this.loadIcon(foregroundId);
			}

			if (backgroundId != -1) {
				this.background = null;
				System.gc();
				this.background = this.loadIcon(backgroundId);
			}

			if (StageController.getElapsed() < 1000) {
				try {
					Thread.sleep(1000 - StageController.getElapsed());
				} catch (Exception ignored) {
				}
			}

			synchronized (this) {
				int transition = 60;
				if (StageController.getState() == 96) {
					if (type == 2)
						transition = 46;
					if (type == 0)
						transition = 44;
					if (type == 1)
						transition = 45;
					if (type == 3)
						transition = 47;
				}

				StageController.applyTransition(transition);
			}
		} catch (Throwable ignored) {
		}

	}

	public final Image loadIcon(int id) {
		return this.loadImage(new StringBuffer().append("/img").append(id).toString());
	}

	private final void loadStateTable(String table) {
		this.clearRange(9, 22);
		System.gc();
		if (table != null) {
			this.loadTable(table);
		}
	}

	public final void onIdle() {
	}

	public final void showIntro() {
		this.drawIntro();
	}

	public final void drawStartScreen() {
		if (this.hasSound()) {
			this.clearScreen();
			this.drawBorder();
			this.drawLogo();
			this.drawBanner();
			this.drawFooter();
		}

		this.drawDetailPanel();
	}

	public final void drawHudScene() {
		if (this.hasSound()) {
			this.clearScreen();
			this.drawBorder();
			this.drawLogo();
			this.drawBanner();
			this.drawFooter();
			this.drawBox(1126939311472784L, 1122850, 2258824, 1);

			this.setViewport(5630564706549816L);
			this.drawLabel(0, this.getString(269), 3);
			this.popViewport();
		}

		this.renderHud(5630822404587562L, 7882665166897174L);
	}

	public final void showIntroAgain() {
		this.drawIntro();
	}

	public final void drawPanelScene() {
		if (this.hasSound()) {
			this.clearScreen();
			this.drawBackdrop();
			this.drawFooter();
		}

	}

	public final void drawOverlayOnly() {
		this.drawOverlay();
	}

	public final void drawOverlayOnly2() {
		this.drawOverlay();
	}

	public final void drawPanelScene2() {
		if (this.hasSound()) {
			this.clearScreen();
			this.drawBackdrop();
			this.drawFooter();
		}

	}

	public final void drawOverlayOnly3() {
		this.drawOverlay();
	}

	public final void drawFrameAllNow() {
		this.drawFrameAll();

	}

	public final void drawFrameAllNow2() {
		this.drawFrameAll();

	}

	public final void drawFrameAllNow3() {
		this.drawFrameAll();
	}

	public final void showTitleScene() {
		if (this.hasSound()) {
			this.drawScene();
		}

		this.drawHeading(this.getString(273));

		this.drawTitle();
		this.drawFooter();
	}

	public final void showResultScene() {
		if (this.hasSound()) {
			this.showResult();
		}

		this.drawHeading(this.getString(273));

		this.drawTitle();
		this.drawFooter();
	}

	public final void showTitleScene2() {
		if (this.hasSound()) {
			this.drawScene();
		}

		this.drawHeading(this.getString(273));

		this.drawTitle();
		this.drawFooter();
	}

	public final void showSetupScene() {
		if (this.hasSound()) {
			this.clearScreen();
			this.drawBorder();
			this.drawLogo();
			this.drawBanner();
			this.drawFooter();
		}

		this.setViewport(5630564706549816L);
		this.drawLabel(0, this.getString(271), 3);
		this.popViewport();
	}

	public final void drawItemScene() {
		if (this.hasSound()) {
			this.clearScreen();
			this.drawBorder();
			this.drawLogo();
			this.drawBanner();
			this.drawItemPanel();
			this.drawFooter();
		}

	}

	public final void onEmpty() {
	}

	public final void showIntroAgain2() {
		this.drawIntro();
	}

	/**
	 * Draws the map with its selectable spots, the caption of the selected
	 * spot and, for some spot types, a transition effect.
	 */
	public final void drawMainScene() {
		if (this.hasSound()) {
			this.clearScreen();
			this.drawPanel();
			this.drawFooter();
		}

		this.setViewport(2252005994135890L);

		int centerX = this.getTableValue(5, this.currentIndex2, 6) * this.width / 168;
		int centerY = this.getTableValue(5, this.currentIndex2, 7) * this.height2 / 169;
		this.mapShiftX = -(centerX - 168) / 6;
		this.mapShiftY = -(centerY - 169) / 6;
		this.mapOffsetX = (this.mapOffsetX + this.mapShiftX) / 2;
		this.mapOffsetY = (this.mapOffsetY + this.mapShiftY) / 2;

		this.fillBackground(0);
		if (this.background != null)
			this.graphics.drawImage(this.background, this.mapOffsetX + 168, this.mapOffsetY + 169, 3);

		this.graphics.setColor(0);

		int ticks = this.getScore() - this.frameIndex2;

		for (int spot = 0x0; spot < 0xA; ++spot) {
			int x = this.mapOffsetX + this.getTableValue(5, spot, 6) * this.width / 168;
			int y = this.mapOffsetY + this.getTableValue(5, spot, 7) * this.height2 / 169;

			int half = 8;
			if (spot == this.currentIndex2) {
				half += 10 * this.min(200, ticks) / 200;
			}

			if (this.isAvailable(spot)) {
				this.graphics.setColor(0xFFFFFF);
			} else {
				this.graphics.setColor(0x999999);
			}

			this.graphics.fillRect(x - half, y - half, half * 2, half * 2);
			this.graphics.setColor(0);
			this.graphics.drawRect(x - half, y - half, half * 2 - 1, half * 2 - 1);
			this.graphics.drawRect(x - half + 1, y - half + 1, half * 2 - 3, half * 2 - 3);
		}

		String label = this.getLabelText(this.currentIndex2);
		int length = label.length();
		int shown = this.min(length, length * ticks / (length * 50));
		int textWidth = this.measureString(0, label, 0, shown);

		int textX = this.clamp(centerX - textWidth / 2, 4, this.width - textWidth - 4);
		int textY = centerY + 36 + 3;
		int lineHeight = this.fontHeight(0);
		this.graphics.setColor(0);
		this.graphics.fillRect(this.mapOffsetX + textX - 3, this.mapOffsetY + textY - lineHeight, textWidth + 5, lineHeight);
		this.drawObject(0, this.graphics, label, 0, shown, this.mapOffsetX + textX, this.mapOffsetY + textY, 36);

		if (this.getType(this.currentIndex2) == 2) {
			if (centerY < this.height2 / 2) {
				this.drawTransition(3097612039880764L, 6756829667786792L, 19704661431025712L, ticks);
			} else {
				this.drawTransition(3096443808776252L, 7318611390103592L, 19140534656565296L, ticks);
			}
		}

		this.drawMapFrame();

		this.popViewport();
	}

	public final void drawMainScene2() {
		if (this.hasSound()) {
			this.drawMainScene();
		}

		this.drawMainBorder();
	}

	public final void drawMainScene3() {
		if (this.hasSound()) {
			this.drawMainScene();
		}

		this.drawMainBorder();
	}

	public final boolean hasFlagType() {
		int type = this.getType(this.currentIndex2);
		if (type != 0 && type != 1) {
			return true;
		}

		return false;
	}

	public final String getSubtitle() {
		int type = this.getType(this.currentIndex2);
		int param = this.getParam(this.currentIndex2);

		if (type == 2) {
			return this.getString(106 + param);
		}
		if (type == 3) {
			return this.getString(111 + param);
		}
		return null;
	}

	public final void showIntroRepeat() {
		this.drawIntro();

	}

	public final void drawBlinkScene() {
		if (this.hasSound()) {
			this.clearScreen();
			this.drawPanel();
			this.drawFooter();
		}

		if (StageController.getElapsed() % 500 > 250) {
			this.setViewport(1689683106332702L);
			this.drawLabel(0, this.getString(263), 3);
			this.popViewport();
		}

	}

	public final void drawStatusScene() {
		if (this.hasSound()) {
			this.clearScreen();
			this.drawPanel();
			this.drawTitle();
			this.drawFrame();
			this.drawFooter();
		}

	}

	public final void showInfoDefault() {
		this.showInfoText((String) null);
	}

	public final void showNoticeDefault() {
		this.showNoticeText((String) null);
	}

	public final void showNoticeDefault2() {
		this.showNoticeText((String) null);
	}

	public final void drawTextScene() {
		if (this.hasSound()) {
			this.clearScreen();
			this.drawPanel();
			this.drawFrame();
			this.drawFooter();
		}

		this.setViewport(1126939311472784L);
		this.drawScrollText();
		this.popViewport();
	}

	public final void showNoticeDefault3() {
		this.showNoticeText((String) null);
	}

	public final void showInfoDefault2() {
		this.showInfoText((String) null);
	}

	public final void showInfoDefault3() {
		this.showInfoText((String) null);
	}

	public final void drawHudScene2() {
		if (this.hasSound()) {
			this.clearScreen();
			this.drawPanel();
			this.drawFrame();
			this.drawFooter();
		}

	}

	public final void showPopup() {
		this.drawPopup();
	}

	public final void showInfoDefault4() {
		this.showInfoText((String) null);
	}

	public final void drawTextScene2() {
		if (this.hasSound()) {
			this.clearScreen();
			this.drawPanel();
			this.drawFrame();
			this.drawFooter();
		}

		this.setViewport(1126939311472784L);
		this.drawScrollText();
		this.popViewport();
	}

	public final void showPromptDefault() {
		this.showPromptText((String) null);
	}

	public final void showPopup2() {
		this.drawPopup();
	}

	public final void showInfoDefault5() {
		this.showInfoText((String) null);
	}

	public final void showNoticeDefault6() {
		this.showNoticeText((String) null);
	}

	public final void drawItemSceneOnly() {
		if (this.hasSound()) {
			this.clearScreen();
			this.drawFooter();
		}

		this.drawItemList();
	}

	public final void drawTitleScene() {
		if (this.hasSound()) {
			this.drawTitle();
			this.drawFooter();
		}
	}

	public final void refreshScene() {
		if (StageController.canDraw()) {
			this.drawFooter();
		}

		this.refresh();
	}

	public final void showScrollList() {
		this.drawScrollList(true);
	}

	public final void drawListScene() {
		this.clearScreen();
		this.drawPanel();

		this.drawBackdrop();
		this.drawList();

		this.drawPanel();
		this.drawFooter();
	}

	public final void hideScrollList() {
		this.drawScrollList(false);
	}

	public final void drawDetailScene() {
		this.clearScreen();
		this.drawBackdrop();

		this.drawDetailView();

		this.drawFooter();
		this.drawPanel();
	}

	public final void showPromptDefault2() {
		this.showPromptText((String) null);
	}

	public final void showPromptDefault3() {
		this.showPromptText((String) null);
	}

	public final void showInfoDefault6() {
		this.showInfoText((String) null);
	}

	public final void showNoticeDefault7() {
		this.showNoticeText((String) null);
	}

	public final void drawCaptionScene() {
		if (this.hasSound()) {
			this.clearScreen();
			this.drawBorder();
			this.drawCaption(this.playerName);
			this.drawBanner();
			this.drawStats(false);
			this.drawFooter();
		}

	}

	public final void showIntroAgain3() {
		this.drawIntro();
	}

	public final void showIntroAgain4() {
		this.drawIntro();
	}
}
