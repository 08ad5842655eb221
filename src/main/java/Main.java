/*
 * Runs a career game about songs, a sales chart and six rivals as a single MIDlet. At start it
 * loads data tables, fonts, sprite packs, strings and audio on worker threads, then runs a frame
 * loop that passes stepping and painting to StageController. Panels are drawn through a stack of
 * viewports, each given as a packed x/y/width/height long, so every panel paints in local
 * coordinates and is popped afterwards. StageController calls the game actions, which change
 * popularity, relations, trends, money and the chart and log each change for animated playback.
 * Two minigames run on a round clock, and the game state is saved to RecordStore and read back in
 * the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import com.nokia.mid.ui.DirectUtils;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

/**
 * PlayerListener delivers the media device events to playerUpdate, and Runnable is the body every
 * worker thread runs through run and runTask.
 */
public class Main extends MIDlet implements PlayerListener, Runnable
{
  protected MainCanvas canvas;
  protected Display display;
  protected Graphics graphics;
  protected int width;
  protected int viewHeight;
  /**
   * Each push stores six ints above a two-int base that holds the full screen size: x and y
   * translation, the origin adjustment pair, width and height. So 72 entries allow eleven nested
   * viewports, since 2 + 11 * 6 = 68 and a twelfth would need 74.
   */
  private int[] viewportStack = new int[72];
  /**
   * Index of the next free stack entry. It is 2 after resetViewport, and peekViewport reads any
   * value below 6 as no viewport pushed.
   */
  private int viewportTop;
  /**
   * Absolute screen position of the current viewport's frame. applyViewportOffset subtracts it, so
   * frames can be given in screen coordinates at any nesting depth.
   */
  private int originX;
  private int originY;
  private long[] timeMarks = new long[10];
  private String inputText = "";
  private boolean musicEnabled = true;
  private boolean effectsEnabled = true;
  /**
   * One byte per track: bit 0 marks a music track, as isMusicTrack tests it, and bit 1 a repeating
   * one. loadAudioResources fills these.
   */
  private final byte[] trackFlags = new byte[8];
  /**
   * Player for each track slot. Several slots may hold the same Player when the audio resource
   * refers back to an earlier entry, and a slot left null is created again on the next
   * loadAudioResources call.
   */
  private final Object[] trackPlayers = new Object[8];
  private final int[] keyCounts = new int[8];
  /**
   * Track last asked to play, or -1 for none. It stays set while sound is off, so refreshPlayback
   * can start that track again later.
   */
  private int currentTrackId = -1;
  private Object activePlayer;
  /**
   * Repeating track that resumeAudio starts again, or -1 for none. stopPlayback clears it.
   */
  private int trackToResume = -1;
  private boolean audioLoaded;
  private boolean audioSuspended;
  private int pendingIndex = -1;
  private Object pendingObject = null;
  /**
   * Sound is on while this is above zero. setSoundEnabled swaps it with savedSoundLevel.
   */
  protected int soundLevel = 1;
  private int savedSoundLevel = 1;
  private RefreshTask endTask;
  private Timer timer;
  /**
   * Texts indexed by id. Short entries are read at load time. Long ones stay null here and are
   * read from the resource on each getString call, at the offset kept in stringOffsets.
   */
  private final String[] stringCache = new String[482];
  /**
   * Byte offset of a long entry's UTF data in the string resource, with 0 meaning no such entry.
   * That works because the first entry's data cannot start before byte 9.
   */
  private final int[] stringOffsets = new int[482];
  private String stringResource;
  private static boolean initialized = false;
  /**
   * 91 values rising from 0 to 65536, one per whole degree from 0 to 90. cosScaled folds any angle
   * onto this range.
   */
  protected static final int[] sinTable = {0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121, 10252, 11380, 12505, 13626, 14742, 15855, 16962, 18064, 19161, 20252, 21336, 22415, 23486, 24550, 25607, 26656, 27697, 28729, 29753, 30767, 31772, 32768, 33754, 34729, 35693, 36647, 37590, 38521, 39441, 40348, 41243, 42126, 42995, 43852, 44695, 45525, 46341, 47143, 47930, 48703, 49461, 50203, 50931, 51643, 52339, 53020, 53684, 54332, 54963, 55578, 56175, 56756, 57319, 57865, 58393, 58903, 59396, 59870, 60326, 60764, 61183, 61584, 61966, 62328, 62672, 62997, 63303, 63589, 63856, 64104, 64332, 64540, 64729, 64898, 65048, 65177, 65287, 65376, 65446, 65496, 65526, 65536};
  /**
   * Shared scratch for whole-resource reads and for images embedded in sprite packs. readImage
   * fails with an exception when an image is longer than these 17938 bytes.
   */
  protected final byte[] resourceBuffer = new byte[17938];
  private static final int chunkIDAT = fourCC("IDAT");
  private static final int chunkIEND = fourCC("IEND");
  private static final int chunkMarker = fourCC("");
  private static final int chunkPLTE = fourCC("PLTE");
  private static final int chunkExtra = fourCC("");
  private byte[] pixelData;
  /**
   * Header bytes per sprite id 0..33, laid out as drawSpriteTransformed reads them. spriteFrames
   * holds the matching image, pixel array or array of frames.
   */
  private byte[][] spriteHeaders = new byte[34][];
  private Object[] spriteFrames = new Object[34];
  private int defaultFrame;
  /**
   * The two font records copied out of the font resource. drawTextInternal and its helpers read
   * their byte layout.
   */
  private static byte[][] fontRecords = new byte[2][];
  private static Font[] fonts = new Font[2];
  /**
   * Digits typed after '*' collect here as 4-bit nibbles. -1 means no code entry is open.
   */
  private int enteredCode = -1;
  /**
   * One bit per logical key index from keyToIndex. A press sets the bit. The frame end clears it
   * through heldKeysReleasedPending, or clearKey and clearKeys clear it at once.
   */
  private long heldKeys;
  private long heldKeysReleasedPending;
  /**
   * Raw key codes 0..63 that are down, one bit each. keysDownNegative holds codes -1..-63 by their
   * magnitude.
   */
  private long keysDownPositive;
  private long keysDownNegative;
  /**
   * Releases wait here until applyKeyReleases applies them at the end of a frame.
   */
  private long keysReleasedPositivePending;
  private long keysReleasedNegativePending;
  private int lastKeyCode;
  private long lastPressTime;
  private long lastReleaseTime;
  int[] slots = new int[6];
  int[] lengths = new int[6];
  int dialogIndex = 0;
  private static int[][] sharedTable;
  private static int[] sharedValues;
  /**
   * Clock for the minigame rounds, built on StageController's ticker. getRoundTime reads it, and
   * every round timeline below is measured against it.
   */
  protected Stopwatch roundClock = new Stopwatch(StageController.getTicker());
  private static final int[] emptyInts = {};
  /**
   * Character count of each wrapped line from the last wrapLines call, with -1 after the last
   * line. It holds at most 20 lines.
   */
  private short[] lineWidths = new short[20];
  private Vector queue;
  private static final byte[] emptyBytes = toLatin1Bytes("");
  private static final byte[] emptyBytes2 = toLatin1Bytes("");
  private static final byte[] markerBytes = toLatin1Bytes("");
  private static final byte[] endMarker = toLatin1Bytes("IEND");
  private static final byte[] extraBytes = toLatin1Bytes("");
  private static final byte[] paletteChunk = new byte[782];
  private static int chunkIndex;
  int rectX;
  int rectY;
  int rectWidth;
  int rectHeight;
  int areaX;
  int areaY;
  int areaWidth;
  int areaHeight;
  /**
   * Thread per task slot 0..5, as runTask numbers them. A running thread checks its slot to learn
   * whether it still owns it and should go on.
   */
  private Thread[] workers = new Thread[6];
  private Image[] frames;
  private int selectedChartEntry;
  private int frameCount;
  /**
   * Set by the loader thread once the splash may be drawn. It is read outside that thread by
   * paintSplash and isLoaded.
   */
  private volatile boolean loadingStarted;
  private int[] pointer = new int[2];
  private volatile int pendingKeys = 0;
  boolean paused = false;
  boolean visible = true;
  private int tickCount = 0;
  String statusText;
  boolean dirty;
  boolean slidingIn;
  boolean started;
  boolean skipRequested;
  boolean loaded;
  private boolean busy;
  private boolean waiting;
  private boolean shown;
  public boolean gameInProgress;
  public boolean confirmed;
  protected Image offscreen;
  protected Image overlay;
  protected boolean overlayVisible;
  private Image splashImage = null;
  private Image logoImage = null;
  private Image[] icons = null;
  private boolean iconsLoaded = false;
  private int menuX = 0;
  private int menuY = 0;
  private int menuWidth = 0;
  private int menuHeight = 0;
  private int menuSelection = -1;
  private int menuTop;
  private int menuCount;
  private long lastTick;
  private int lastShotTime;
  private boolean repeat;
  private int repeatCount;
  /**
   * Relation between parties 0..6, where 0 is the player, in the range -1000..1000. Only the upper
   * triangle [lower][higher] is used, and getRelation and changeRelation put each pair in that
   * order.
   */
  private int[][] relationGrid = new int[7][7];
  int[][] rows = new int[3][15];
  int activeRow = -1;
  boolean rowChanged;
  boolean rowsVisible = true;
  private int[] columnValues = new int[7];
  int[] columnTargets = new int[7];
  private int[] columnSteps = new int[7];
	boolean enabled = false;
  int[] levels = new int[6];
  private boolean[] trendUnlocked = new boolean[6];
  private int[] scores = new int[6];
	boolean[] passUnlocked = new boolean[3];
  private int[] times = new int[6];
  int sum;
  int base;
  int[] results = new int[5];
  int resultCount;
  boolean[] marks = new boolean[10];
  private int markCount = 0;
  int limit;
  int step;
  boolean limited;
  boolean[] columnFlags = new boolean[7];
  boolean[] rowFlags = new boolean[3];
  private boolean[] clubUnlocked = new boolean[5];
  private boolean achieved;
  boolean done;
  /**
   * Set in the static block: six chart slots. The instance arrays below are sized from it, which
   * works because the static block has run before any instance is built.
   */
  public static int capacity;
  public static int slotCount;
  public static int stateNone;
  /**
   * stateStart is the state before the first startApp, stateRun the state while running and
   * statePause the state while paused. lifecycleState moves between them.
   */
  public static int statePause;
  public static int stateEnd;
  public static int stateRun;
  public static int stateStart;
  /**
   * Artist of each chart slot, 0..6 with 0 the player. The song arrays are parallel and indexed by
   * slot, not by rank; slotIndex turns a rank into a slot.
   */
  int[] songArtist = new int[Main.capacity];
  int[] songTrend = new int[Main.capacity];
  int[] drawWidth = new int[Main.capacity];
  /**
   * Sales figure of each slot's song. Every updateChart recomputes it, and the chart ranks slots
   * by it.
   */
  int[] songSales = new int[Main.capacity];
  int[] drawColor = new int[Main.capacity];
  int[] drawFrame = new int[Main.capacity];
  int[] drawSpeed = new int[Main.capacity];
  int[] drawState = new int[Main.capacity];
  String[] drawLabels = new String[Main.capacity];
  private boolean drawDirty;
  private int[] drawTargetX = new int[Main.capacity];
  private int[] drawTargetY = new int[Main.capacity];
  private boolean blink;
  private boolean blinkOn;
  int drawCount;
  public int counter = 0;
  int tally = 0;
  private int[] counts = new int[3];
  private int countIndex = 0;
  private int[] sequence;
  private int sequenceIndex;
  private String title;
  private String subtitle;
  private int titleWidth;
  private int[] properties = new int[22];
  private int propertyIndex = 0;
  private int propertyCount = 0;
  private int choiceCount = 3;
  private boolean gameOver = false;
  private boolean won = false;
  private boolean lost = false;
  private boolean quit = false;
  boolean[] columnDone = new boolean[7];
  static final String[] messages;
  private int messageIndex;
  private int messageTimer;
  private int messageY;
  String messageText = "";
  private int messageWidth;
  private boolean messageShown;
  private int messageLines;
  private static final int checksum;
  private static boolean registered;
  private static boolean validated;
  private int attempts = 3;
  private int bonusTime = 0;
  private int selectedTrend = 0;
  private int comboCount = 0;
  private int comboTimer = 0;
  private int comboLevel = 0;
  private int[] combos = new int[5];
  private int comboIndex;
  private int[] comboTargets = new int[5];
  private int[] particleX = new int[10];
  private int[] particleY = new int[10];
  private int[] particleDx = new int[10];
  private int[] particleDy = new int[10];
  private int particleCount;
  private int speedX = 2;
  private int speedY = 2;
  private int accelX = 0;
  private int accelY = 0;
  private int[] history = new int[5];
  private int[] queueValues = new int[10];
  private int queueHead;
  private boolean queueFull;
  private int targetX;
  private int targetY;
  private int targetWidth;
  private int targetHeight;
  private String targetName;
  boolean targetReached = false;
  int targetIndex;
  private boolean[] targetFlags = new boolean[7];
  private int targetCount;
  boolean targetHit;

  static
  {
    paletteChunk[0] = 80;
    paletteChunk[1] = 76;
    paletteChunk[2] = 84;
    paletteChunk[3] = 69;
    chunkIndex = 1;
    // The song arrays are sized from capacity whenever an instance is built, so it must be set
    // here, before any constructor runs.
    capacity = 6;
    slotCount = 6;
    stateNone = -1;
    statePause = 2;
    stateEnd = 3;
    stateRun = 1;
    stateStart = 0;
    // invalidId marks a song without partner or a turn without contact. getRelation treats -1 as
    // no party and returns 0 for it.
    invalidId = -1;
    chartLength = capacity;
    // Values that updateChart stores in chartMovement for each slot.
    movementSame = 0;
    movementNew = 1;
    movementDown = 2;
    movementUp = 3;
    messages = new String[]{"", "", "",
        "", "", "",
        "", "", "",
        ""};
    checksum = combine(combine(valueAt(344), valueAt(6)), valueAt(827));
    registered = false;
    validated = false;
  }

  /**
   * The steps run in this order: display and canvas first, then the data tables, then the splash
   * images and StageController. Default settings follow, and last the loader thread, which does
   * the slow loading while the splash shows. Loading reads the stored settings over the defaults.
   */
  public Main()
  {
    initDisplay();
    setupResources();
    setupState();
    setupGame();
    setupSettings();
    setupThreads();
  }

  final void exitApp()
  {
    destroyApp(true);
    notifyDestroyed();
  }

  final void initDisplay()
  {
    display = Display.getDisplay(this);
    canvas = new MainCanvas(this);
  }

  /**
   * A new Graphics always starts from a fresh viewport stack of 352x416, so nothing pushed on an
   * earlier Graphics carries over.
   */
  public final void setGraphics(Graphics a_graph)
  {
    graphics = a_graph;
    resetViewport();
  }

  public final void clearGraphics()
  {
    graphics = null;
  }

  /**
   * Returns the top viewport's translation and size, packed like packRect, or the full 352x416
   * screen when nothing is pushed. x and y come back relative to the parent viewport, not as
   * screen positions.
   */
  final long peekViewport()
  {
    return viewportTop < 6
        ? packRect(0, 0, 352, 416)
        : packRect(viewportStack[viewportTop - 6], viewportStack[viewportTop - 5],
        viewportStack[viewportTop - 2], viewportStack[viewportTop - 1]);
  }

  final void setViewport(long a_view)
  {
    applyViewportOffset(a_view, 0, 0);
  }

  /**
   * Unpacks a screen-coordinate frame and turns it into the parent's local space by subtracting
   * the current origin. It then pushes the frame moved by an extra offset. The origin advances by
   * the frame position only, so viewports nested inside shift by the same offset; drawItemRow uses
   * this to reuse one set of row frames at each row's y.
   */
  final void applyViewportOffset(long a_view, int a_addX, int a_addY)
  {
    int height = (int) a_view & 65535;
    int width = (int) (a_view >> 16) & 65535;
    int top = ((int) (a_view >> 32) & 65535) - originY;
    int left = ((int) (a_view >> 48) & 65535) - originX;

    // Example: with origin (10, 20), frame at (30, 50) and offset (0, 60), the graphics are
    // translated by (20, 90) and the origin becomes (30, 50).
    pushViewport(left + a_addX, top + a_addY, width, height, left, top);
  }

  /**
   * Undoes the last push. It skips the size pair, reads back the origin adjustment and the
   * translation, and restores width and viewHeight from the entry below. It then translates back
   * and resets the clip to the parent's full rectangle, so a narrower clip set inside the parent
   * is not kept. Every call must pair with a push.
   */
  final void popViewport()
  {
    viewportTop -= 2; // abandon old info

    // copy restored data

    int deltaY = viewportStack[--viewportTop];
    int deltaX = viewportStack[--viewportTop];

    int top = viewportStack[--viewportTop];

    int left = viewportStack[--viewportTop];

    // These two entries belong to the viewport now on top, or to the base pair, so they become the
    // current size.
    int height = viewportStack[viewportTop - 1];
    viewHeight = height;
    int width = viewportStack[viewportTop - 2];
    this.width = width;

    graphics.translate(-left, -top);
    graphics.setClip(0, 0, width, height);

    originX -= deltaX;
    originY -= deltaY;
  }

  final void fillBackground(int a_inRGB)
  {
    graphics.setColor(a_inRGB);
    graphics.fillRect(0, 0, width, viewHeight);
  }

  // Offsets relative alignments/anchors
  final int drawText(int a_fontId, String a_str, int a_flags)
  {
    if (a_str == null)
    {
      return 0;
    }
    int x = 0;
    int y = 0;

    // The flags are MIDP Graphics anchors. RIGHT (8) or HCENTER (1) move x to the view's right
    // edge or middle. BOTTOM (32) or VCENTER (2) move y the same way, and BASELINE (64) moves y
    // down by the font's baseline. drawString then aligns the text to that point using the same
    // flags.
    if ((a_flags & 8) != 0)
    {
      x += width;
    }
    else if ((a_flags & 1) != 0)
    {
      x += width / 2;
    }

    if ((a_flags & 0x20) != 0)
    {
      y += viewHeight;
    }
    else if ((a_flags & 2) != 0)
    {
      y += viewHeight / 2;
    }
    else if ((a_flags & 0x40) != 0)
    {
      y += fontBaseline(a_fontId);
    }
    return drawString(a_fontId, a_str, x, y, a_flags);
  }

  /**
   * The clip is set to the new view alone and is not intersected with the parent's clip. width and
   * viewHeight always describe the top view, and the drawing helpers read them.
   */
  private final void pushViewport(int a_x, int a_y, int a_width, int a_height, int a_adjustX, int a_adjustY)
  {
    viewportStack[viewportTop++] = a_x;
    viewportStack[viewportTop++] = a_y;
    viewportStack[viewportTop++] = a_adjustX;
    viewportStack[viewportTop++] = a_adjustY;
    viewportStack[viewportTop++] = a_width;
    width = a_width;
    viewportStack[viewportTop++] = a_height;
    viewHeight = a_height;

    graphics.translate(a_x, a_y);
    graphics.setClip(0, 0, a_width, a_height);

    originX += a_adjustX;
    originY += a_adjustY;
  }

  // Packs x, y, width and height into four 16-bit fields
  static final long packRect(int a_x, int a_y, int a_width, int a_height)
  {
    // Example: packRect(10, 20, 100, 50) puts x in bits 48..63, y in 32..47, width in 16..31 and
    // height in 0..15, and unpackX gives 10 back. Each field must fit 0..65535, and width is
    // shifted as an int, so keep it below 32768.
    return ((long) a_x << 48) | ((long) a_y << 32) | (a_width << 16) | a_height;
  }

  static final int unpackX(long a_packed)
  {
    return (int) (a_packed >> 48) & 65535;
  }

  static final int unpackY(long a_packed)
  {
    return (int) (a_packed >> 32) & 65535;
  }

  static final int unpackWidth(long a_packed)
  {
    return (int) (a_packed >> 16) & 65535;
  }

  static final int unpackHeight(long a_packed)
  {
    return (int) a_packed & 65535;
  }

  /**
   * Pushes only the base size pair. popViewport reads it back when the first real viewport is
   * popped.
   */
  private final void resetViewport()
  {
    viewportTop = 0;
    originX = originY = 0; // always start from this point
    viewportStack[viewportTop++] = width = 352;
    viewportStack[viewportTop++] = viewHeight = 416;
  }

  /**
   * Reads the audio resource: three skipped header bytes and a track count, then for each track a
   * presence flag, a loop flag, a type byte and a reference byte. A reference of -1 is followed by
   * a length and MIDI data. Any other value shares the Player of that earlier track. A slot that
   * still holds a Player skips its data, so a second call only recreates cleared players.
   */
  public final void loadAudioResources()
  {
    try
    {
      String resource_name = "/audio";
      InputStream in = getClass()
          .getResourceAsStream(resource_name);
      if (null == in)
      {
        return;
      }
      DataInputStream is = new DataInputStream(in);
      is.skipBytes(3);
      int count = is.readUnsignedByte();
      for (int i = 0; i < count; i++)
      {
        if (is.readBoolean())
        {
          boolean loop = is.readBoolean();
          int resourceType = is.readUnsignedByte();
          // The type byte's bit 0 is kept as the music bit, and the loop flag adds bit 1.
          trackFlags[i] = (byte) (resourceType | (loop ? 2 : 0));
          byte refId = is.readByte();
          if (refId == -1)
          {
            int midiLength = is.readUnsignedShort();
            if (null == trackPlayers[i])
            {
              trackPlayers[i] = loadMidi(i, is, midiLength);
            }
            else
            {
              is.skipBytes(midiLength);
            }
          }
          else
          {
            trackPlayers[i] = trackPlayers[refId];
          }
        }
      }
      is.close();
    }
    catch (Throwable e)
    {
    }
    // audioLoaded is set even when the resource is missing or a read fails, so later calls treat
    // audio as loaded.
    audioLoaded = true;
  }

  /**
   * Stops and closes the current Player and clears its slot, so the device releases it, and
   * remembers a repeating track for resumeAudio. Before any audio is loaded with no track set, it
   * only raises the suspended flag.
   */
  public final void suspendAudio()
  {
    if (!audioLoaded && currentTrackId == -1)
    {
      audioSuspended = true;
      return;
    }
    int savedTrack = currentTrackId;
    Object savedPlayer = activePlayer;
    // stopPlayback clears trackToResume and currentTrackId, so both are copied into locals before
    // it runs.
    stopPlayback();
    closePlayer(savedTrack, savedPlayer);
    if (savedTrack != -1 && isTrackRepeating(savedTrack))
    { // resume this looping track later
      trackToResume = savedTrack;
    }
    audioSuspended = true; // always lock
  }

  /**
   * Suspends first when needed, so it always starts from closed players. It then reloads the
   * cleared slots and plays the remembered repeating track.
   */
  public final void resumeAudio()
  {
    if (!audioLoaded)
    {
      audioSuspended = false;
      return;
    }
    if (!audioSuspended)
    {
      suspendAudio();
    }
    reloadAudio();
    audioSuspended = false;
    if (trackToResume != -1)
    {
      playTrack(trackToResume);
    }
    trackToResume = -1;
  }

  /**
   * Re-applies the sound settings to the current track. A repeating track that may play restarts
   * from the start. A track that may not play is stopped and released, but currentTrackId stays,
   * so a later call can start it again. A non-repeating track that may play is left alone.
   */
  public final void refreshPlayback()
  {
    if (currentTrackId == -1)
    {
      return;
    }
    if (shouldPlayTrack(currentTrackId))
    {
      if (isTrackRepeating(currentTrackId))
      {
        int ring = currentTrackId;
        stopPlayback();
        playTrack(ring);
      }
    }
    else if (activePlayer != null)
    { // playback disabled for this track
      stopPlayer(activePlayer);
      releasePlayer(activePlayer);
      activePlayer = null;
    }
  }

  public final void stopPlayback()
  {
    if (activePlayer != null)
    {
      stopPlayer(activePlayer);
      releasePlayer(activePlayer);
      activePlayer = null;
    }
    trackToResume = -1;
    currentTrackId = -1;
  }

  public final void playTrack(int track)
  {
    if (getTrackObject(track) == null)
    {
      return;
    }
    // A music track already playing is not restarted. Neither is a track that shares the Player of
    // the music now playing; in that case only the current id changes.
    if (isMusicTrack(track))
    {
      if (isTrackPlaying(track))
      {
        return;
      }
      if (currentTrackId != -1 && trackPlayers[track] == trackPlayers[currentTrackId] && isTrackPlaying(currentTrackId) && isMusicTrack(currentTrackId))
      {
        currentTrackId = track;
        return;
      }
    }
    // start new
    stopPlayback();
    // While audio is suspended nothing starts, and a repeating track is kept for resumeAudio.
    if (audioSuspended)
    {
      if (isTrackRepeating(track))
      {
        trackToResume = track;
      }
      return;
    }
    // The id is stored before the sound check, so refreshPlayback can start a muted track once
    // sound comes back on.
    currentTrackId = track;
    if (!shouldPlayTrack(track))
    {
      return;
    }
    activePlayer = startTrack(track);
  }

  /**
   * A repeating track counts as playing whenever its Player is the active one. Other tracks count
   * only while their Player is in STARTED state.
   */
  private final boolean isTrackPlaying(int id)
  {
    if (currentTrackId != id || activePlayer == null)
    {
      return false;
    }
    if (isTrackRepeating(id) || isPlayerStarted(activePlayer))
    {
      return true;
    }
    return false;
  }

  final Object getTrackObject(int track)
  {
    return trackPlayers[track];
  }

  final boolean isMusicTrack(int track)
  {
    return (trackFlags[track] & 1) == 1;
  }

  final boolean isTrackRepeating(int track)
  {
    return (trackFlags[track] & 2) != 0;
  }

  final void clearTrack(int track)
  {
    trackPlayers[track] = null;
  }

  final int getCurrentTrack()
  {
    return currentTrackId;
  }

  /**
   * The master level is checked first. Music tracks then follow musicEnabled and all others follow
   * effectsEnabled.
   */
  boolean shouldPlayTrack(int track)
  {
    if (!isSoundEnabled())
    {
      return false;
    }
    if (isMusicTrack(track))
    {
      return musicEnabled;
    }
    else
    {
      return effectsEnabled;
    }
  }

  /**
   * Turning sound off keeps the current level in savedSoundLevel and sets 0, and turning it on
   * restores that level. Only a real change calls refreshPlayback.
   */
  final void setSoundEnabled(boolean enable)
  {
    if (enable != isSoundEnabled())
    {
      if (enable)
      {
        soundLevel = savedSoundLevel;
      }
      else
      {
        savedSoundLevel = soundLevel;
        soundLevel = 0;
      }
      refreshPlayback();
    }
  }

  final boolean isSoundEnabled()
  {
    return soundLevel > 0;
  }

  /**
   * The Timer must exist before startTrack schedules its end task, so it is created before
   * loading.
   */
  public final void initAudio()
  {
    timer = new Timer();
    loadAudioResources();
  }

  /**
   * Reads the MIDI bytes, then creates and prefetches a Player. Any failure returns null, which
   * leaves the slot empty, and playTrack then ignores that track.
   */
  public final Object loadMidi(int trackId, DataInputStream is, int length)
  {
    try
    {
      byte[] buf = new byte[length];
      readBytes(is, buf, 0, length);
      Player player = Manager.createPlayer(new ByteArrayInputStream(buf), "audio/midi");

      prefetchPlayer(player, isTrackRepeating(trackId));
      return player;
    }
    catch (Throwable e)
    {
    }
    return null;
  }

  /**
   * Starts the prepared Player and schedules a RefreshTask for this object to run once the track's
   * duration has passed.
   */
  public final Object startTrack(int track)
  {
    Player player = prepareTrack(track);
    if (player != null)
    {
      try
      {
        player.start();
        // getDuration reports microseconds, so for example 95,000,000 becomes a delay of 95,000
        // ms.
        long durationMs = player.getDuration() / 1000L; // usec -> msec
        endTask = new RefreshTask(this);
        timer.schedule(endTask, durationMs);
      }
      catch (Throwable e)
      {
      }
    }
    return player;
  }

  public final void stopPlayer(Object objectPlayer)
  {
    Player player = (Player) objectPlayer;
    try
    {
      player.stop();
    }
    catch (Throwable e)
    {
    }
  }

  /**
   * Detaches this listener and cancels the pending end task. The Player itself stays open;
   * closePlayer closes it.
   */
  public final void releasePlayer(Object objectPlayer)
  {
    ((Player) objectPlayer).removePlayerListener(this);
    if (endTask != null)
    {
      endTask.cancel();
    }
    endTask = null;
  }

  /**
   * Clears the track's slot as well as closing the Player, so the next loadAudioResources call
   * builds a new one.
   */
  public final void closePlayer(int a_track, Object a_player)
  {
    if (a_track != -1)
    {
      clearTrack(a_track);
    }
    if (a_player != null)
    {
      try
      {
        Player p = (Player) a_player;
        p.close();
      }
      catch (Exception e)
      {
      }
    }
  }

  public final void reloadAudio()
  {
    loadAudioResources();
  }

  public final boolean isPlayerStarted(Object objectPlayer)
  {
    return ((Player) objectPlayer).getState() == Player.STARTED;
  }

  /**
   * On DEVICE_UNAVAILABLE it waits two seconds on the calling thread before refreshing.
   */
  public final void playerUpdate(Player player, String event, Object eventData)
  {
    if (PlayerListener.DEVICE_AVAILABLE.equals(event))
    {
      refreshPlayback();
    }
    else if (PlayerListener.DEVICE_UNAVAILABLE.equals(event))
    {
      try
      {
        Thread.sleep(2000L);
      }
      catch (Exception e)
      {
      }
      refreshPlayback();
    }
  }

  /**
   * Restarts only a repeating track; a one-shot track is left to finish.
   */
  final void restartCurrentTrack()
  {
    int track = getCurrentTrack();
    if (track >= 0 && isTrackRepeating(track))
    {
      stopPlayback();
      playTrack(track);
    }
  }

  /**
   * Registers this listener, rewinds the Player to the start and sets volume 50 when a
   * VolumeControl exists. Failures are ignored, and the Player, or null, is returned as it is.
   */
  private final Player prepareTrack(int track)
  {
    Player player = null;
    try
    {
      player = (Player) getTrackObject(track);
      player.addPlayerListener(this);
      player.setMediaTime(0L);

      VolumeControl vc = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
      if (null != vc)
      {
        vc.setLevel(50);
      }
    }
    catch (Throwable e)
    {
    }
    return player;
  }

  private final void prefetchPlayer(Player player, boolean loop)
  {
    try
    {
      player.prefetch();
    }
    catch (Throwable e)
    {
    }
  }

  void enableSound()
  {
    setSoundEnabled(true);
  }

  /**
   * Returns the cached text, or for a long entry reads it from the resource on every call. Unknown
   * ids give null.
   */
  final String getString(int id)
  {
    String result = stringCache[id];

    if (result == null)
    {
      if (stringOffsets[id] != 0)
      {
        result = readStringAt(id);
      }
    }
    return result;
  }

  /**
   * Reads only the cache, at id plus 4, so long entries come back null here.
   */
  final String getNamedString(int id)
  {
    return stringCache[4 + id];
  }

  final void loadStringTable(int[] a_data)
  {
    stringResource = new StringBuffer().append('/').append(getTitle()).toString();
    readStringTable(a_data);
  }

  /**
   * Layout: three header bytes and an entry count, then for each entry an id, a byte length and
   * the entry's data. The data is a readUTF string, its two-byte length included. Entries up to 32
   * bytes are read now; longer ones record where their data starts and are skipped. offset counts
   * the bytes read so far, so the first entry's data sits at 3 + 2 + 2 + 2 = 9.
   */
  private final void readStringTable(int[] a_data)
  {
    try
    {
      int offset = 0;
      DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(stringResource));
      dis.readUnsignedByte();
      dis.readUnsignedByte();
      dis.readUnsignedByte();
      offset += 3;
      int length = dis.readUnsignedShort();
      offset += 2;
      for (int i = 0; i < length; i++)
      {
        // read entry;
        int strId = dis.readUnsignedShort();
        offset += 2;
        int relativeOffset = dis.readUnsignedShort();
        offset += 2;
        // The stored length must equal what readUTF consumes, or offset drifts away from the real
        // stream position.
        if (relativeOffset <= 32)
        {
          stringCache[strId] = dis.readUTF();
        }
        else
        {
          stringOffsets[strId] = offset;
          dis.skipBytes(relativeOffset);
        }
        offset += relativeOffset;
      }
      dis.close();
    }
    catch (IOException e)
    {
    }
  }

  /**
   * Opens a fresh stream for each call and skips straight to the entry's data.
   */
  private final String readStringAt(int id)
  {
    String result = null;
    try
    {
      DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(stringResource));
      dis.skipBytes(stringOffsets[id]);
      result = dis.readUTF();
      dis.close();
    }
    catch (IOException e)
    {
    }
    return result;
  }

  // Math
  static final int signum(int num)
  {
    if (num == 0)
    {
      return 0;
    }
    else
    {
      return (num < 0 ? -1 : 1);
    }
  }

  static final int absValue(int num)
  {
    // Integer.MIN_VALUE stays negative here, because its negation overflows.
    return num < 0 ? -num : num;
  }

  static final int max(int a_x1, int a_x2)
  {
    return a_x1 > a_x2 ? a_x1 : a_x2;
  }

  static final int min(int a_x1, int a_x2)
  {
    return a_x1 < a_x2 ? a_x1 : a_x2;
  }

  /**
   * a_min is tested first, so when a_min is above a_max any input below a_min gives a_min.
   */
  static final int clamp(int a_x, int a_min, int a_max)
  {
    if (a_x < a_min)
    {
      return a_min;
    }
    else if (a_x > a_max)
    {
      return a_max;
    }
    return a_x;
  }

  /**
   * Reduces the angle to 0..359 and mirrors it into the table's 0..90 range per quadrant, negating
   * it for 180..359. The result is the table value times sc, divided by 65536. Examples with sc
   * 100: 90 gives 100, 30 gives 50, 0 gives 0, 270 gives -100, and -90 folds to 270.
   */
  static final int cosScaled(int num, int sc)
  {
    num %= 360;
    long x = 0;
    if (num < 0)
    {
      num = 360 + num;
    }
    switch (num / 90)
    {
      case 0:
        x = sinTable[num];
        break;
      case 1:
        x = sinTable[180 - num];
        break;
      case 2:
        x = -1 * sinTable[num - 180];
        break;
      case 3:
        x = -1 * sinTable[360 - num];
        break;
    }
    return (int) ((x * sc) >> 16);
  }

  // An empty range gives 0: prepareTokens(12) asks for one when the last crowd was 9 or 1.
  static final int randomBelow(int num)
  {
    return num == 0 ? 0 : absValue(Stopwatch.nextRandom()) % num;
  }

  static final int getRed(int a_rgb)
  {
    return a_rgb >> 16 & 255;
  }

  static final int getGreen(int a_rgb)
  {
    return a_rgb >> 8 & 255;
  }

  static final int getBlue(int a_rgb)
  {
    return a_rgb & 255;
  }

  // Misc.
  static final byte[] toLatin1Bytes(String a_str)
  {
    byte[] ret = new byte[a_str.length()];
    for (int i = 0; i < a_str.length(); i++)
    {
      ret[i] = (byte) (a_str.charAt(i) & 255);
    }
    return ret;
  }

  /**
   * Replaces every "$n" marker whose character matches a_param, with 0..9 as digits and 10..15 as
   * A..F. Scanning resumes after the inserted text, so a '$' inside a_with is never read as a
   * marker. Example: "$0 by $1" with param 1 and "X" becomes "$0 by X".
   */
  static final void substituteParam(StringBuffer a_str, int a_param, String a_with)
  {
    for (int i = 0; i < a_str.length() - 1; i++)
    {
      char c = a_str.charAt(i);
      if (c == '$')
      { // parameter marker
        c = a_str.charAt(i + 1);
        if ((c >= '0' && c <= '9' && c == (48 + a_param)) || (c >= 'A' && c <= 'F' && c == ('A' + a_param - 10)))
        {
          a_str.delete(i, i + 2);
          a_str.insert(i, a_with);
          i += a_with.length();
        }
      }
    }
  }

  /**
   * Returns field a_i of delimited text, or null when there are fewer fields. For "a,,b", field 1
   * is "". A text without the delimiter has only field 0.
   */
  static final String splitField(String a_str, int a_i, char a_delim)
  {
    int len = a_str.length();
    for (int offset = 0; offset < len; )
    {
      int to = a_str.indexOf(a_delim, offset);
      if (to == -1)
      {
        to = len;
      }
      if (a_i == 0)
      {
        return a_str.substring(offset, to);
      }
      a_i--;
      offset = to + 1;
    }
    return null;
  }

  /**
   * Turns a single direction bit from readDirection into 0..3. Zero or several bits give -1.
   */
  static final int bitIndex(int value)
  {
    switch (value)
    {
      case 1:
        return 0;
      case 2:
        return 1;
      case 4:
        return 2;
      case 8:
        return 3;
      default:
        return -1;
    }
  }

  /**
   * Bit 2 is a step right and bit 8 a step left. keyToDeltaY reads bit 4 as down and bit 1 as up,
   * matching readDirection.
   */
  static final int keyToDeltaX(int key)
  {
    return (((key & 2) == 0) ? 0 : 1) + (((key & 8) == 0) ? 0 : -1);
  }

  static final int keyToDeltaY(int key)
  {
    return (((key & 4) == 0) ? 0 : 1) + (((key & 1) == 0) ? 0 : -1);
  }

  /**
   * Each embedded image is a 16-bit length followed by the image bytes, staged in resourceBuffer.
   */
  final Image readImage(DataInputStream a_stream) throws IOException
  {
    int bufLen = a_stream.readUnsignedShort();
    readBytes(a_stream, resourceBuffer, 0, bufLen);
    return createImage(resourceBuffer, bufLen);
  }

  /**
   * Packs the characters big-endian, one byte each, so four characters fill the int.
   */
  private static final int fourCC(String a_str)
  {
    int code = 0;
    for (int i = 0; i < a_str.length(); i++)
    {
      code = (code << 8) | a_str.charAt(i);
    }
    return code;
  }
    private String label = "";
    private static int[][] tableValues;
    private static int[] tableColumns;
    int selectedStage;
    boolean redrawNeeded;
    boolean finished3;
    protected Image background;
    private Image cachedImage = null;
    private Image cachedImage2 = null;
    private int menuIndex = 0;
    private int eventStartTime;
    int locationEnteredAt;
    boolean active2;
    public static int movementNew;
    String[] songTitle = new String[Main.slotCount];
    private boolean chartSorted;
    private boolean recordDeal;
    private boolean lastSongCharted;
    private int currentId;
    private int index = 0;
    private boolean running2 = false;
    private boolean canSkip = false;
    private int blinkStart;
    private int speed = 2;
    private int cursorPos = 0;
    private boolean roundTimedOut;

    /**
     * readFully throws EOFException when the stream ends before length bytes.
     */
    final int readBytes(DataInputStream stream, byte[] buffer, int offset, int length) throws IOException {
        stream.readFully(buffer, offset, length);
        return length;
    }

    /**
     * Reads the resource into resourceBuffer with a single read call and returns that call's
     * count. loadFontData and loadTables then parse the buffer from byte 3.
     */
    final int loadResourceBytes(String name) {
        int length = 0;
        try {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(name));
            length = stream.read(this.resourceBuffer);
            stream.close();
        } catch (IOException e) {
        }
        return length;
    }

    final void loadSpritePack(String name, int[] values) {
        try {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(name));
            this.readSpritePack(stream, values);
            stream.close();
        } catch (IOException e) {
        }
    }

    /**
     * Layout: three header bytes, a list of byte tables, the object pool of pixel arrays and
     * images, then a count of sprite records that refer into the pool by index.
     */
    private final void readSpritePack(DataInputStream stream, int[] values) throws IOException {
        stream.readUnsignedByte();
        stream.readUnsignedByte();
        stream.readUnsignedByte();
        Object[] objects = this.readObjects(stream, this.readByteArrays(stream), values);
        int imageCount = stream.readUnsignedShort();
        for (int i = 0; i < imageCount; i++) {
            this.readRecord(stream, objects);
        }
    }

    /**
     * Each record holds a sprite id, a header length and header bytes, then a count of pool
     * references. One reference gives that object, more give an Object[] of frames, and zero gives
     * null.
     */
    private final void readRecord(DataInputStream stream, Object[] pool) throws IOException {
        Object data;
        int spriteId = stream.readUnsignedShort();
        int headerLength = stream.readUnsignedShort();
        byte[] buffer = new byte[headerLength];
        this.readBytes(stream, buffer, 0, headerLength);
        int frameRefCount = stream.readUnsignedByte();
        if (frameRefCount == 1) {
            data = pool[stream.readUnsignedShort()];
        } else if (frameRefCount > 0) {
            Object[] group = new Object[frameRefCount];
            for (int i = 0; i < frameRefCount; i++) {
                group[i] = pool[stream.readUnsignedShort()];
            }
            data = group;
        } else {
            data = null;
        }
        this.setSpriteData(spriteId, data, buffer);
    }

    /**
     * Each table is stored as an entry count followed by count * 3 bytes.
     */
    private byte[][] readByteArrays(DataInputStream stream) throws IOException {
        byte[][] arrays = new byte[stream.readUnsignedShort()][];
        int i = 0;
        while (i < arrays.length) {
            int length = stream.readUnsignedShort();
            byte[] array = new byte[length * 3];
            this.readBytes(stream, array, 0, length * 3);
            arrays[i] = array;
            ++i;
        }
        return arrays;
    }

    /**
     * When size is given it gets the object count in [0] and the number read so far in [1], so a
     * caller can follow loading progress.
     */
    private Object[] readObjects(DataInputStream stream, byte[][] tables, int[] size) throws IOException {
        int count = stream.readUnsignedShort();
        if (size != null) {
            size[0] = count;
            size[1] = 0;
        }
        Object[] objects = new Object[count];
        for (int i = 0; i < objects.length; ++i) {
            int type = stream.readUnsignedByte();
            Object obj = null;
            switch (type) {
                case 1:
                    obj = this.readShortArray(stream);
                    break;
            }
            // Only type 1 is a pixel array. For any other type one more byte is skipped and a
            // length-prefixed image follows.
            if (obj == null) {
                stream.readUnsignedByte();
                obj = this.readImage(stream);
            }
            objects[i] = obj;
            if (size != null) {
                ++size[1];
            }
        }
        this.pixelData = null;
        return objects;
    }

    /**
     * Reads width * height 16-bit pixels; drawImageRotated draws such arrays through
     * DirectGraphics in format 4444.
     */
    private final short[] readShortArray(DataInputStream stream) throws IOException {
        short width = (short) stream.readUnsignedShort();
        short height = (short) stream.readUnsignedShort();
        short[] pixels = new short[width * height + 2];
        int i = 0;
        while (i < width * height) {
            pixels[i] = stream.readShort();
            ++i;
        }
        // The last two entries hold the width and height of the pixel block.
        pixels[i++] = width;
        pixels[i++] = height;
        return pixels;
    }

    /**
     * Pixel arrays carry their size in the last two entries; images are asked directly.
     */
    static final int getWidthOf(Object o) {
        if (o instanceof short[]) {
            short[] data = (short[]) o;
            return data[data.length - 2];
        }
        return ((Image) o).getWidth();
    }

    static final int getHeightOf(Object o) {
        if (o instanceof short[]) {
            short[] data = (short[]) o;
            return data[data.length - 1];
        }
        return ((Image) o).getHeight();
    }

    public final void drawRegion(Graphics graphics, int id, int x, int y, int width, int height, int frame) {
    }

    final void loadOutfits(int[] progress) {
        this.loadSpritePack("outfits", progress);
    }

    final void loadSprites(String resource) {
        this.loadSpritePack(resource, null);
    }

    /**
     * Both ends of the range are cleared.
     */
    final void clearSprites(int from, int to) {
        int n = from;
        while (n <= to) {
            this.spriteHeaders[n] = null;
            this.spriteFrames[n] = null;
            ++n;
        }
    }

    /**
     * Writes the frame count into header byte 6, so every header must be at least 7 bytes long.
     */
    final void setSpriteData(int id, Object data, byte[] buffer) {
        buffer[6] = (byte) frameCount(buffer, data);
        spriteHeaders[id] = buffer;
        spriteFrames[id] = data;
    }

    /**
     * Draws frame defaultFrame, which nothing in this class changes from 0.
     */
    final void drawSprite(Graphics graphics, int id, int x, int y) {
        this.drawSpriteFrame(graphics, id, x, y, this.defaultFrame);
    }

    final void drawSpriteFrame(Graphics graphics, int id, int x, int y, int frame) {
        this.drawSpriteTransformed(graphics, id, this.spriteHeaders[id], this.spriteFrames[id], x, y, frame);
    }

    /**
     * Moves the point inside a box by the sprite's own anchor flags in byte 0: a right-anchored
     * sprite goes to the box's right edge, a centred one to its middle. drawSpriteTransformed then
     * subtracts the cell size by the same flags, so the sprite sits flush at that edge or centre.
     */
    final void drawSpriteAligned(Graphics graphics, int id, int x, int y, int boxWidth, int boxHeight, int frame) {
        byte alignment;
        if (((alignment = this.spriteHeaders[id][0]) & 8) > 0) {
            x += boxWidth;
        } else if ((alignment & 1) > 0) {
            x += boxWidth / 2;
        }
        if ((alignment & 32) > 0) {
            y += boxHeight;
        } else if ((alignment & 2) > 0) {
            y += boxHeight / 2;
        }
        this.drawSpriteTransformed(graphics, id, this.spriteHeaders[id], this.spriteFrames[id], x, y, frame);
    }

    /**
     * Header bytes: 0 anchor flags, 1 frame delay, 2 and 3 signed x and y offsets, 4 and 5 cell
     * width and height, 6 frame count, then optional four-byte frame entries. The frame shown is
     * frame / delay % count.
     */
    private final void drawSpriteTransformed(Graphics graphics, int id, byte[] buffer, Object data, int x, int y, int frame) {
        int xPos = x + buffer[2];
        int yPos = y + buffer[3];
        int width = buffer[4] & 255;
        int height = buffer[5] & 255;
        byte alignment = buffer[0];
        int nFrames = buffer[6] & 255;
        byte temp = buffer[1];
        int nSpeed;
        // The high bit scales the frame delay by ten.
        if ((temp & 128) != 0) {
            nSpeed = (temp & 127) * 10;
        } else {
            nSpeed = temp & 127;
        }
        // Example: delay byte 0x83 means 3 * 10 = 30, so with 4 frames a counter of 95 picks 95 /
        // 30 % 4 = 3. A delay of 0 always shows frame 0.
        int nFrame = (nSpeed > 0) ? (frame / nSpeed % nFrames) : 0;
        byte transform = 0;
        if (buffer.length != 7) {
            // Per-frame entries of four bytes: frame, transform, x offset, y offset.
            int entry = 7 + nFrame * 4;
            transform = buffer[1 + entry];
            xPos += buffer[2 + entry];
            yPos += buffer[3 + entry];
            nFrame = buffer[0 + entry];
        }
        // A cell width of 0 means each frame is a whole image or pixel array. Otherwise frames are
        // cells of one sheet, the first pool object, cut out by drawRegion.
        if (width == 0) {
            drawImageRotated(graphics, getElement(data, nFrame), xPos, yPos, alignment, transform);
        } else {
            if ((alignment & 8) > 0) {
                xPos -= width;
            } else if ((alignment & 1) > 0) {
                xPos -= width / 2;
            }
            if ((alignment & 32) > 0) {
                yPos -= height;
            } else if ((alignment & 2) > 0) {
                yPos -= height / 2;
            }
            // Transforms 1 and 3 are quarter turns, so the drawn cell trades width and height.
            if (transform % 2 == 1) {
                int n10 = width;
                width = height;
                height = n10;
            }
            Object element;
            if ((element = getElement(data, 0)) == null) {
                this.drawRegion(graphics, id, xPos, yPos, width, height, frame);
            } else {
                this.drawRegion(graphics, xPos, yPos, width, height, element, nFrame, transform);
            }
        }
    }

    /**
     * A header width of 0 means the first frame's own width.
     */
    final int spriteWidth(int id) {
        int width = this.spriteHeaders[id][4] & 255;
        if (width == 0) {
            return getWidthOf(getSpriteFrame(id, 0));
        }
        return width;
    }

    final int spriteHeight(int id) {
        int height = this.spriteHeaders[id][5] & 255;
        if (height == 0) {
            return getHeightOf(getSpriteFrame(id, 0));
        }
        return height;
    }

    final Object getSpriteFrame(int id, int frame) {
        return getElement(this.spriteFrames[id], frame);
    }

    /**
     * An object that is not an array is returned for any index.
     */
    private final Object getElement(Object data, int index) {
        if (data != null && data instanceof Object[]) {
            return ((Object[]) data)[index];
        }
        return data;
    }

    /**
     * Counts the frames: the number of four-byte entries when present, else the group length, else
     * 1 for whole images, else the cells of the sheet. Example: a 64x32 sheet with 16x16 cells has
     * 4 * 2 = 8 frames.
     */
    private final int frameCount(byte[] buffer, Object data) {
        int count = buffer.length;
        if (count != 7) {
            return (count - 7) / 4;
        }
        if (data == null) {
            return 1;
        }
        if (data instanceof Object[]) {
            return ((Object[]) data).length;
        }
        int width = buffer[4] & 255;
        int height = buffer[5] & 255;
        if (width == 0) {
            return 1;
        }
        Object frame = getElement(data, 0);
        return getWidthOf(frame) / width * (getHeightOf(frame) / height);
    }

    /**
     * The records must be loaded before loadFonts reads their type and flag bytes.
     */
    protected final void initFonts() {
        this.loadFontData();
        this.loadFonts();
    }

    /**
     * Flags 0 are the system face, plain style and medium size.
     */
    final Font createDefaultFont() {
        return makeFont(0);
    }

    final int drawString(int id, String text, int x, int y, int anchor) {
        return this.drawText(id, this.graphics, text, x, y, anchor);
    }

    /**
     * Only fonts of type 1, drawn from sprites, draw and measure. Other types draw nothing and
     * report width 0.
     */
    final int drawObject(int id, Graphics graphics, Object text, int offset, int length, int x, int y, int anchor) {
        if (this.fontType(id) == 1) {
            return this.drawTextInternal(id, graphics, text, offset, length, x, y, anchor);
        }
        return 0;
    }

    /**
     * Draws the whole string at (x, y) with the anchor and returns the width drawn.
     */
    final int drawText(int id, Graphics graphics, String text, int x, int y, int anchor) {
        return this.drawObject(id, graphics, text, 0, text.length(), x, y, anchor);
    }

    final int charWidth(int id, char ch) {
        if (this.fontType(id) == 1) {
            return this.charAdvanceFor(id, ch);
        }
        return 0;
    }

    final int textWidth(int id, Object text) {
        if (!(text instanceof String)) {
            return this.measureObject(id, text, 0, ((char[]) text).length);
        }
        return this.measureObject(id, text, 0, ((String) text).length());
    }

    final int measureObject(int id, Object text, int offset, int length) {
        if (this.fontType(id) == 1) {
            return this.measureText(id, text, offset, length);
        }
        return 0;
    }

    final int fontBaseline(int id) {
        if (this.fontType(id) == 1) {
            return this.baseline(id);
        }
        return 0;
    }

    final int fontHeight(int id) {
        if (this.fontType(id) == 1) {
            return this.lineHeight(id);
        }
        return 0;
    }

    /**
     * Font record bytes: 0 type, 1 fixed advance, 2 top padding, 3 extra line height, 4 baseline
     * extra, 5 shadow y offset, 6 glyph sprite id, 7 shadow flag, 8 shadow sprite id, 9
     * proportional flag. Then come glyph frames at 10, shadow frames at 233 and advances at 456,
     * each 223 bytes long for characters 33..255.
     */
    private final int drawTextInternal(int id, Graphics graphics, Object text, int offset, int length, int x, int y, int anchor) {
        if (length == 0) {
            return 0;
        }
        byte[] charData = fontRecords[id];
        boolean isString = text instanceof String;
        int lineY = y + charData[2];
        byte fontImage = charData[6];
        byte fontImage2 = charData[8];
        boolean hasDrawShadow = charData[7] != 0;
        boolean isProportional = charData[9] != 0;
        int lineHeight = this.lineHeight(id);
        byte fixedAdvance = charData[1];
        byte shadowOffsetY = charData[5];
        // The anchor is applied by measuring first: RIGHT subtracts the full width and HCENTER
        // half of it.
        if ((anchor & 8) > 0) {
            x -= this.measureText(id, text, offset, length);
        } else if ((anchor & 1) > 0) {
            x -= this.measureText(id, text, offset, length) / 2;
        }
        if ((anchor & 32) > 0) {
            lineY -= lineHeight;
        } else if ((anchor & 2) > 0) {
            lineY -= lineHeight / 2;
        } else if ((anchor & 64) > 0) {
            // BASELINE leaves the extra line height below the text.
            lineY -= lineHeight - charData[3];
        }
        int nLeft = x;
        int i = offset;
        while (i < offset + length) {
            char c = isString ? ((String) text).charAt(i) : ((char[]) text)[i];
            int charFrame = charGlyph(id, c);
            // Characters without a glyph, such as space, control characters or anything above 255,
            // still advance by the fixed amount.
            if (charFrame != -1) {
                this.drawSpriteFrame(graphics, fontImage, x, lineY, charFrame);
                if (hasDrawShadow) {
                    int shadowFrame = charIndex(id, c);
                    if (shadowFrame != -1) {
                        this.drawSpriteFrame(graphics, fontImage2, x, lineY + shadowOffsetY, shadowFrame);
                    }
                }
                if (isProportional) {
                    x += charAdvance(charData, c);
                } else {
                    x += fixedAdvance;
                }
            } else {
                x += fixedAdvance;
            }
            ++i;
        }
        if (length == 0) {
            return 0;
        }
        // Returns the drawn width with the last advance replaced by the glyph sprite's width.
        // Example: three glyphs with advance 8 and sprite width 7 give 24 - (8 - 7) = 23, the same
        // as measureText for a fixed font.
        return x - nLeft - (fixedAdvance - this.spriteWidth(fontImage));
    }

    /**
     * Outside 33..255 the fixed advance from byte 1 is used.
     */
    private final int charAdvance(byte[] fontData, char ch) {
        if (ch >= '!' && ch <= '\u00ff') {
            return (fontData[456 + ch - 33]);
        }
        return fontData[1];
    }

    private final int charGlyph(int id, char ch) {
        if (ch >= '!' && ch <= '\u00ff') {
            return (fontRecords[id][10 + ch - 33]);
        }
        return -1;
    }

    /**
     * Frame of the character's shadow glyph, or -1 outside 33..255.
     */
    private final int charIndex(int id, char ch) {
        if (ch >= '!' && ch <= '\u00ff') {
            return (fontRecords[id][233 + ch - 33]);
        }
        return -1;
    }

    private final int charAdvanceFor(int id, char ch) {
        byte[] charData = fontRecords[id];
        if (charData[9] != 0) {
            return (charAdvance(charData, ch));
        }
        return this.spriteWidth(charData[6]);
    }

    /**
     * Proportional fonts add up the advances. Fixed fonts count (length - 1) advances plus one
     * glyph width.
     */
    private final int measureText(int id, Object text, int offset, int length) {
        byte[] charData = fontRecords[id];
        if (length == 0) {
            return 0;
        }
        if (charData[9] != 0) {
            int rem = 0;
            if (text instanceof String) {
                String s = (String) text;
                for (int i = length - 1; i >= 0; i--) {
                    rem += charAdvance(charData, s.charAt(offset + i));
                }
            } else {
                char[] s = (char[]) text;
                for (int i = length - 1; i >= 0; i--) {
                    rem += charAdvance(charData, s[offset + i]);
                }
            }
            return rem;
        }
        return (length - 1) * charData[1] + this.spriteWidth(charData[6]);
    }

    /**
     * Glyph sprite height plus top padding plus extra height; drawWrapped adds one pixel between
     * lines.
     */
    private final int lineHeight(int id) {
        byte[] charData = fontRecords[id];
        return (this.spriteHeight(charData[6]) + charData[2] + charData[3]);
    }

    private final int baseline(int id) {
        byte[] charData = fontRecords[id];
        return (this.spriteHeight(charData[6]) + charData[2] + fontRecords[id][4]);
    }

    final int fontType(int id) {
        return fontRecords[id][0];
    }

    /**
     * The masks pick MIDP Font fields out of one byte: face (0, 32 or 64), style bits (bold 1,
     * italic 2, underlined 4) and size (small 8, large 16).
     */
    private final Font makeFont(int flags) {
        return Font.getFont(flags & 96, flags & 7, flags & 24);
    }

    /**
     * Parses the font resource held in resourceBuffer: a count at byte 3, then for each font a
     * big-endian length and that many bytes. The bytes are copied out so the buffer can be reused.
     */
    private final void loadFontData() {
        this.loadResourceBytes("");
        int n = 3;
        byte fontCount = this.resourceBuffer[n++];
        for (int i = 0; i < fontCount; i++) {
            int length = (this.resourceBuffer[n++] & 0xFF) << 8 | this.resourceBuffer[n++] & 0xFF;
            fontRecords[i] = new byte[length];
            System.arraycopy(this.resourceBuffer, n, fontRecords[i], 0, length);
            n += length;
        }
    }

    /**
     * Only type 0 records get a system Font, built from the flags in their byte 1.
     */
    private final void loadFonts() {
        int n = 0;
        while (n < 2) {
            if (this.fontType(n) == 0) {
                fonts[n] = this.makeFont(fontRecords[n][1]);
            }
            ++n;
        }
    }

    /**
     * Turns the held key indices into one direction bit, first match first: index 1 gives 1 (up),
     * 6 gives 4 (down), 2 gives 8 (left) and 5 gives 2 (right), as keyToDeltaX and keyToDeltaY
     * read them.
     */
    final int readDirection() {
        byte dir = 0;
        if (this.isKeyHeld(1)) {
            dir = 1;
        } else if (this.isKeyHeld(6)) {
            dir = 4;
        } else if (this.isKeyHeld(2)) {
            dir = 8;
        } else if (this.isKeyHeld(5)) {
            dir = 2;
        }
        return dir;
    }

    /**
     * Negative codes are looked up by their magnitude in the second mask.
     */
    final boolean isKeyCodeDown(int key) {
        if (key >= 0) {
            return (keysDownPositive & 1L << key) > 0L;
        }
        return (keysDownNegative & 1L << -key) > 0L;
    }

    final boolean isKeyHeld(int pos) {
        if ((this.heldKeys & 1L << pos) > 0L) {
            return true;
        }
        return false;
    }

    final void clearKey(int index) {
        heldKeys &= ~(1L << index);
    }

    final void clearKeys() {
        heldKeys = 0L;
    }

    final void clearKeyCodes() {
        keysDownPositive = 0L;
        keysDownNegative = 0L;
    }

    final int getLastKeyCode() {
        return (lastKeyCode);
    }

    final long getLastPressTime() {
        return lastPressTime;
    }

    final long getLastReleaseTime() {
        return lastReleaseTime;
    }

    /**
     * Returns the last press time, negated when time is that press and the key was released since
     * or the press is younger than threshold ms.
     */
    final long resolveKey(long time, int threshold) {
        long now = StageController.getTime();
        long lastPress = this.getLastPressTime();
        long lastRelease = this.getLastReleaseTime();
        return (time == lastPress && (lastPress < lastRelease || now - lastPress < threshold)) ? (-lastPress) : lastPress;
    }

    /**
     * Releases take effect here, at the end of updateScreen, rather than in onKeyReleased. A key
     * pressed and released between two frames is therefore still seen by one frame.
     */
    final synchronized void applyKeyReleases() {
        heldKeys &= ~heldKeysReleasedPending;
        heldKeysReleasedPending = 0L;
        keysDownPositive &= ~keysReleasedPositivePending;
        keysReleasedPositivePending = 0L;
        keysDownNegative &= ~keysReleasedNegativePending;
        keysReleasedNegativePending = 0L;
    }

    /**
     * Moves a selection by one for up (1) or down (4) and clears the held keys, so one press moves
     * once. Example with count 5: up from 0 gives 4 with wrap and 0 without; down from 4 gives 0
     * with wrap and 4 without.
     */
    final int wrapIndex(int current, int count, boolean wrapAround) {
        switch (this.readDirection()) {
            case 1:
                --current;
                if (current < 0) {
                    current = wrapAround ? (count - 1) : 0;
                }
                this.clearKeys();
                break;
            case 4:
                current = (current + 1);
                if (current > count - 1) {
                    current = (wrapAround ? 0 : (count - 1));
                }
                this.clearKeys();
                break;
            default:
                break;
        }
        return current;
    }

    /**
     * Synchronized with applyKeyReleases and updateScreen. The raw code is recorded first. Then
     * the key goes in turn to handleKey for soft keys, the logical held bit, code entry, list
     * navigation and StageController. A key none of them takes applies transition 39.
     */
    final synchronized void onKeyPressed(int key) {
        if (key == 0) {
            return;
        }
        if (isReady()) {
            this.lastKeyCode = key;
            this.lastPressTime = StageController.getTime();
            // Only codes within ±63 fit the two 64-bit masks; others are recorded as lastKeyCode
            // only.
            if (key >= 0 && key <= 63) {
                this.keysDownPositive |= 1L << key;
            } else if (key < 0 && key >= -63) {
                this.keysDownNegative |= 1L << -key;
            }
        }
        if (this.handleKey(key)) {
            return;
        }
        if (!isLoaded() && isKeyPressed(key)) {
            return;
        }
        if (!isReady()) {
            return;
        }
        int keyIndex = this.keyToIndex(key);
        if (keyIndex != 0) {
            this.heldKeys |= (long) (1 << keyIndex);
        }
        this.handleDigit(key);
        if (this.handleNavigation(key)) {
            return;
        }
        if (keyIndex != 0 && StageController.handleKey(keyIndex)) {
            return;
        }
        StageController.applyTransition(39);
    }

    /**
     * Only marks the release; applyKeyReleases clears the bits at the end of the frame.
     */
    final synchronized void onKeyReleased(int key) {
        if (key == 0) {
            return;
        }
        this.lastReleaseTime = StageController.getTime();
        if (key >= 0 && key <= 63) {
            this.keysReleasedPositivePending |= 1L << key;
        } else if (key < 0 && key >= -63) {
            this.keysReleasedNegativePending |= 1L << -key;
        }
        int index;
        if ((index = this.keyToIndex(key)) != 0) {
            this.heldKeysReleasedPending |= 1L << index;
        }
    }

    /**
     * Works only while StageController has queued list entries. Up or down moves the selection
     * with wrap, and the key with index 8 runs the selected entry.
     */
    private final boolean handleNavigation(int key) {
        if (StageController.getQueueSize() == 0) {
            return false;
        }
        int current = StageController.getListSelection();
        int nIdx = this.wrapIndex(StageController.getListSelection(), StageController.getQueueSize(), true);
        if (nIdx != current) {
            StageController.setListSelection(nIdx);
            return true;
        }
        if (this.isKeyHeld(8)) {
            StageController.runSelectedEntry();
            return true;
        }
        return false;
    }

    /**
     * Maps raw codes to held-key bit positions, where 0 means no logical key. -6 and -7 map to 0,
     * so soft keys set no held bit and reach only handleKey. The digit keys 7, 9, 1 and 3 get
     * indices 9..12.
     */
    final int keyToIndex(int key) {
        int index = 0;
        if (key == 0) {
            index = 8;
        } else if (key == -6) {
            index = 0;
        } else if (key == -7) {
            index = 0;
        } else if (key == 55) {
            index = 9;
        } else if (key == 57) {
            index = 10;
        } else if (key == 49) {
            index = 11;
        } else if (key == 51) {
            index = 12;
        } else if (key == -5) {
            index = 8;
        } else if (key == -1) {
            index = 1;
        } else if (key == -2) {
            index = 6;
        } else if (key == -3) {
            index = 2;
        } else if (key == -4) {
            index = 5;
        }
        return index;
    }

    /**
     * '*' (42) opens a code at 0. Each digit shifts it left four bits and adds its value, and '#'
     * (35) passes it to applyCode and closes it. Example: *, 4, 7, # applies 0x47 = 71. Digits
     * typed while no code is open only build a negative value.
     */
    final void handleDigit(int key) {
        if (key == 42) {
            this.enteredCode = 0;
        } else if (key == 35) {
            this.applyCode(this.enteredCode);
            this.enteredCode = -1;
        } else if (key >= 48 && key <= 57) {
            this.enteredCode <<= 4;
            this.enteredCode |= key - 48;
        }
    }

    final void loadGameData() {
        this.loadRecord("gamedata");
    }

    /**
     * A missing store makes the open throw. That, an empty store or any read error falls back to
     * restore, which sets defaults for that name.
     */
    final void loadRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            if (rs == null || rs.getNumRecords() == 0) {
                if (rs != null) {
                    rs.closeRecordStore();
                }
                this.restore(name);
                return;
            }
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            this.loadData(name, new DataInputStream(new ByteArrayInputStream(data)));
        } catch (Exception e) {
            this.restore(name);
        }
    }

    final void saveGameData() {
        this.saveRecord("gamedata");
    }

    /**
     * The data always lives in record 1, and the store is created on the first save. Failures are
     * dropped silently.
     */
    final void saveRecord(String rec) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            this.saveData(rec, dos);
            dos.flush();
            byte[] data = bos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(rec, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Cells are stored row-major, so the row count is the cell count over the column count.
     */
    static final int getRowCount(int id) {
        return (tableValues[id].length / tableColumns[id]);
    }

    static final int getTableValue(int id, int row, int col) {
        return (tableValues[id][tableColumns[id] * row + col]);
    }

    /**
     * After a count at byte 3, each table has a column count, one byte width per column, a
     * big-endian row count, then rows * columns values, each stored big-endian in its column's
     * byte width.
     */
    final void loadTables() {
        this.loadResourceBytes("");
        int n = 3;
        byte tableCount = this.resourceBuffer[n++];
        tableValues = new int[tableCount][];
        tableColumns = new int[tableCount];
        for (int table = 0; table < tableCount; table++) {
            byte columns = this.resourceBuffer[n++];
            byte[] columnBytes = new byte[columns];
            for (int col = 0; col < columns; col++) {
                columnBytes[col] = this.resourceBuffer[n++];
            }
            int rows = (this.resourceBuffer[n++] & 0xFF) << 8 | this.resourceBuffer[n++] & 0xFF;
            int[] tableCells = new int[rows * columns];
            int pos = 0;
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++) {
                    int value = 0;
                    // The first byte keeps its sign, the following ones are unsigned.
                    for (int b = 0; b < columnBytes[col]; b++) {
                        int shifted = value << 8;
                        int next = this.resourceBuffer[n++];
                        if (b > 0) {
                            next &= 0xFF;
                        }
                        value = shifted | next;
                    }
                    // Example: widths 1 and 2 with bytes FF, 01, 02 give -1 and 258.
                    tableCells[pos++] = value;
                }
            }
            tableValues[table] = tableCells;
            tableColumns[table] = columns;
        }
    }

    final int getRoundTime() {
        return roundClock.getElapsed();
    }

    // Fixed-point helpers with 12 fractional bits.
    static int fixedToInt(int x) {
        return x >> 12;
    }

    static int intToFixed(int x) {
        return x << 12;
    }

    static int fixedMul(int a, int b) {
        // Example: 1.5 is 6144 and 2.0 is 8192, and fixedMul gives 12288, which is 3.0. The
        // product is taken in long, so it cannot overflow before the shift.
        return (int) ((long) a * b >> 12);
    }

    /**
     * A b of 0 throws ArithmeticException.
     */
    static int fixedDiv(int a, int b) {
        return (int) (((long) a << 12) / b);
    }

    /**
     * transform bits 0..1 count quarter turns and become 0, 90, 180 or 270 degrees. Bits 2 and 3
     * move up to bits 13 and 14, the DirectGraphics flip flags. Pixel arrays are aligned by hand
     * and drawn with drawPixels. Images with no transform use plain drawImage.
     */
    static final void drawImageRotated(Graphics graphics, Object data, int x, int y, int anchor, int transform) {
        int angle = (transform & 3) * 90 | (transform & 12) << 11;
        if (data instanceof short[]) {
            short[] pixels = (short[]) data;
            short width = pixels[pixels.length - 2];
            short height = pixels[pixels.length - 1];
            if (anchor != 0) {
                if ((anchor & 8) > 0) {
                    x -= width;
                } else if ((anchor & 1) > 0) {
                    x -= width / 2;
                }
                if ((anchor & 32) > 0) {
                    y -= height;
                } else if ((anchor & 2) > 0) {
                    y -= height / 2;
                }
            }
            DirectUtils.getDirectGraphics(graphics).drawPixels(pixels, true, 0, width, x, y, width, height, angle, 4444);
            return;
        }
        Image img = (Image) data;
        if (angle == 0) {
            graphics.drawImage(img, x, y, anchor);
        } else {
            DirectUtils.getDirectGraphics(graphics).drawImage(img, x, y, anchor, angle);
        }
    }
   private Object lastEvent = null;
   private static final int chunkTypeA = fourCC("");
   private static final int chunkTypeB = fourCC("");

   /**
    * Text panels by slot, filled by createDrawables. Column 9 of table 0 picks one per state.
    */
   private final GameBase[] dialogs = new GameBase[]{
      null, null, null
   };
   /**
    * Texts in which countFittingChars met a '_' break. drawSegment rewrites '_' only in texts
    * listed here.
    */
   private Vector softHyphenTexts;

   private static final byte[] audioBuffer = new byte[782];

   int cursor;
   int selectedEquipment;
   int selectedContact;
   int selectedRank;
   int selectedOption;
   private Image[] splashImages;
   private int splashIndex;
   private int splashShownAt;
   private int[] channelIds = new int[2];
   /**
    * Holds stateStart, stateRun or statePause. startApp, pause and resume write it, and handleKey
    * and paint read it.
    */
   private volatile int lifecycleState = 0;
   boolean exiting;
   public boolean showMenu;
   
   private int delayTicks = 0;
   /**
    * First visible row of the list being drawn. The list drawers adjust it so the selection stays
    * in view, and all lists share it.
    */
   private int scrollOffset;
   private int currentEvent;
   private int[] baseValues = new int[6+1];
   private boolean[] rising = new boolean[6];
   int currentLocation;
   
   boolean[] equipmentOwned = new boolean[10];
   public static int movementUp;
   public static int movementDown;
   int[] songEnergy = new int[Main.capacity];
   private int[] options;
   private String detail;
   private int position;
   private int waitTicks = 0;
   private int pendingCount = 0;
   private int[] slotValues = new int[5];
   private boolean blocked;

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
      // The sheet is read row by row: a 64-wide sheet with w 16 has 4 columns, so col 5 sits at
      // (16, h).
      int cols = imgW / w;
      int srcX = col % cols * w;
      int srcY = col / cols * h;
      // The new clip is the destination cell cut by the current clip. The old clip is restored at
      // the end.
      int left = max(x, saveClipX);
      int top = max(y, saveClipY);
      int right = min(x + w, saveClipX + saveClipW);
      int bottom = min(y + h, saveClipY + saveClipH);
      g.setClip(left, top, right - left, bottom - top);
      boolean swapWH = false;
      // For a rotated draw, the cell's source corner is moved to where the turn puts it in the
      // rotated sheet. For quarter turns the sheet's width and height trade places.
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
      // Flip flags mirror the sheet, so the offset is measured from the opposite edge.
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

      // 20 is TOP | LEFT. The sheet is placed so the chosen cell lands at (x, y).
      drawImageRotated(g, img, drawX, drawY, 20, flags);
      g.setClip(saveClipX, saveClipY, saveClipW, saveClipH);
   }

	/**
	 * Frame loop of worker slot 1. It runs while the slot still holds this thread and aims at 60
	 * ms per frame, sleeping at least 10 ms. Example: a 25 ms frame sleeps 35 ms and a 55 ms frame
	 * sleeps 10 ms. An exception from a frame ends the loop.
	 */
	public final void runLoop() {
		try {
			while (!isThreadStale(1)) {
				long start = System.currentTimeMillis();
				runFrame();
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

	/**
	 * A new thread replaces slot 1, and an older loop still running sees its slot taken and stops.
	 */
	public final void startThread() {
		startWorker(1);
	}

	/**
	 * Clearing slot 1 makes runLoop stop at its next check.
	 */
	public final void stopThread2() {
		clearThread(1);
	}

	public final void stopThread() {
		clearThread(1);
	}

	public final void paintFrame(Graphics g, int w, int h) {
		g.setClip(0, 0, w, h);
		StageController.render(g);
	}

	/**
	 * Stepping, the stage update and key releases run under this object's lock, the same lock the
	 * key handlers hold, so input cannot change partway through a step. The repaint request is
	 * made after leaving the lock.
	 */
	public final void updateScreen() {
		synchronized (this) {
			StageController.stepFrame();
			StageController.updateStage();
			applyKeyReleases();
		}
		canvas.refresh();
	}

	public final void onHide() {
	}

	/**
	 * While paused every key is swallowed, and only the left soft key (-6) resumes. Otherwise -6,
	 * -7 and 0 go to StageController slots 0, 1 and 3, and any other key returns false for the
	 * usual handling.
	 */
	public final boolean handleKey(int key) {
		if (lifecycleState == statePause) {
			if (key == -6) { // left soft key
				resumeGame();
				return true;
			}
			return true;
		}
		if (isPaused()) {
		    if (key == -6) { onResumeKey(); return true; }
		    return false;
		}
		if (!isReady()) return false;
		if (key == -6) StageController.activateSlot(0);
		else if (key == -7) StageController.activateSlot(1);
		else if (key == 0) StageController.activateSlot(3);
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
	
   /**
    * Hands out the current state's panel with its text already set.
    */
   public final synchronized GameBase takeDrawable() {
	   GameBase drawable = currentDrawable();
	   drawable.setText(currentText());
	   return drawable;
   }

   /**
    * Reads table 0, one row per stage state. Column 5 equal to 1 means the state has a text panel,
    * and column 9 picks its slot. Other states give null, so callers that draw the panel need a
    * state that has one.
    */
   final GameBase currentDrawable() {
	   if (getTableValue(0, StageController.getState(), 5) != 1) {
	            return null;
	   }
	   return dialogs[getTableValue(0, StageController.getState(), 9)];
	}

	/**
	 * Column 10 of table 0: 0 asks getStringForType for built text, and n > 0 selects string 121 +
	 * n - 1, so 1 is string 121.
	 */
	private final String currentText() {
		int textType = getTableValue(0, StageController.getState(), 10);
		return textType == 0 ? getStringForType()
				: getString(121 + textType - 1);
	}

	final void setDrawable(GameBase drawable, int slot, long boxRect, int textFont, int sectionFont) {
		setDrawableValue(drawable, boxRect, textFont, sectionFont);
		dialogs[slot] = drawable;
	}

	final void setDrawableValue(GameBase drawable, long boxRect, int textFont, int sectionFont) {
		drawable.setBox(boxRect, textFont, sectionFont);
	}

	// Returns how many characters of 'text' from 'start' fit on one line.
	final int countFittingChars(int font, int maxWidth, String text, int start) {
		int len = text.length();
		if (len < 1 || start >= len) {
			return 0;
		}
		// best is the last place the line may end: after a space or tab, after '-', or at a '_'
		// soft hyphen.
		int best = -1; // break opportunity
		boolean done = false;
		int i = start;
		int width = 0;
		while (!done && width < maxWidth && i < text.length()) {
			char c = text.charAt(i);
			width += charWidth(font, c);
			if (c == ' ' || c == '\t') {
				if (i < len - 1) {
					char next = text.charAt(i + 1);
					// A space before a digit is a break only when the character before the space
					// is not a digit, so digit groups like "10 000" stay together. No break comes
					// before ':', '?' or '!'.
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
			if (c == '-' && width < maxWidth) {
				best = i;
				++i;
				continue;
			}
			// '_' is an invisible break point. Its width is taken back, and the text is marked so
			// drawSegment can drop it or show '-'.
			if (c == '_' && width < maxWidth) {
				best = i;
				markHyphenated(text);
				++i;
				width -= charWidth(font, c);
				continue;
			}
			// '|' forces the line to end and is counted into this line.
			if (c == '|') {
				done = true;
				++i;
				continue;
			}
			// A character that makes the width reach maxWidth is not counted, which ends the loop.
			if (width < maxWidth) {
				++i;
			}
		}
		// Whitespace at the cut is swallowed into this line. Otherwise the line ends after the
		// last break point, or mid-word when there is none. Example with 6 px glyphs and maxWidth
		// 40: "hello world" stops at 'w' (width 42), so the line is "hello " with 6 characters.
		if (!done && i < text.length()) {
			char c = text.charAt(i);
			if (c == ' ' || c == '\t') {
				while (c == ' ' || c == '\t') {
					++i;
					if (i >= text.length()) {
						break;
					}
					c = text.charAt(i);
				}
				return i - start;
			}
			if (best > -1) {
				i = best + 1;
			}
		}
		return i - start;
	}

	/**
	 * Draws a run of precomputed line lengths from firstLine on. Each line moves down by its
	 * font's height plus one pixel, and alignment uses the current viewport's width.
	 */
	final void drawLines(Graphics graphicsP, String text, int textStart, int y,
			short[] lineLengths, int firstLine, int lines, int sectionFont, int textFont,
			int align) {
		int currentY = y;
		int charPos = textStart;
		int prevFont = -1;
		for (int i = 0; i < lines; ++i) {
			short s = lineLengths[firstLine + i];
			prevFont = fontForLine(prevFont, text, charPos, sectionFont, textFont);
			int boxWidth = unpackWidth(peekViewport());
			drawSegment(graphicsP, prevFont, text, charPos, s, currentY,
					align, hasSoftHyphen(text, charPos, s), boxWidth);
			currentY += fontHeight(prevFont) + 1;
			charPos += s;
		}
	}

	// Draws at most 20 wrapped lines; the rest is cut off.
	final void drawWrapped(Graphics graphicsP, int boxWidth, int boxHeight, String text, int sectionFont,
			int textFont, int align) {
		int totalHeight = wrapLines(boxWidth, boxHeight, text, sectionFont, textFont);
		int currentY = 0;
		int textPos = 0;
		int prevFont = -1;
		for (int i = 0; i < 20; ++i) {
			short s = lineWidths[i];
			if (s < 0) {
				break;
			}
			prevFont = fontForLine(prevFont, text, textPos, sectionFont, textFont);
			int rowHeight = fontHeight(prevFont) + 1;
			if (i == 0) {
				// VCENTER centres the block. Example: box height 100 with three 12 px rows (total
				// 36) puts the first row at 50 - 18 + 6 = 38, then 50 and 62. BOTTOM gives 76, 88
				// and 100, ending at the box's bottom.
				if ((align & 2) != 0) {
					currentY = boxHeight / 2 - totalHeight / 2 + (rowHeight / 2);
				} else if ((align & 32) != 0) {
					currentY = boxHeight - totalHeight + rowHeight;
				}
			}
			drawSegment(graphicsP, prevFont, text, textPos, s, currentY, align,
					hasSoftHyphen(text, textPos, s), boxWidth);
			currentY += rowHeight;
			textPos += s;
		}
	}

	// A line starting with '§' uses the first font, other lines the second.
	final int fontForLine(int prevFont, String s, int textPos, int sectionFont, int textFont) {
		// For the first line it searches back from textPos to the nearest '§' or '|'. Later lines
		// keep the previous font unless a '|' ended the line before, so a wrapped paragraph keeps
		// its font.
		if (prevFont < 0) {
			for (int search = textPos; search >= 0; --search) {
				char c = s.charAt(search);
				if (c == '§')
					return sectionFont;
				if (c == '|')
					return textFont;
			}
			return textFont;
		}
		if (textPos > 0 && s.charAt(textPos - 1) != '|')
			return prevFont;
		return (s.charAt(textPos) == '§') ? sectionFont : textFont;
	}

	/**
	 * Fills lineWidths and returns the block height. It stops after 20 lines, at the end of the
	 * text, or once the height reaches boxHeight, counting the line that crosses it. Entries past
	 * the last line become -1, where drawWrapped stops.
	 */
	private int wrapLines(int boxWidth, int boxHeight, String text, int sectionFont,
			int textFont) {
		int totalHeight = 0;
		int textPos = 0;
		int i = 0;
		int prevFont = -1;
		for (; i < 20 && textPos < text.length() && totalHeight < boxHeight; ++i) {
			prevFont = fontForLine(prevFont, text, textPos, sectionFont, textFont);
			int height = fontHeight(prevFont) + 1;
			lineWidths[i] = (short) countFittingChars(prevFont, boxWidth, text, textPos);
			totalHeight += height;
			textPos += lineWidths[i];
		}
		for (; i < 20; ++i)
			lineWidths[i] = -1;
		return totalHeight;
	}

	private void markHyphenated(String unit) {
		if (softHyphenTexts == null) {
			softHyphenTexts = new Vector();
		}
		if (!softHyphenTexts.contains(unit)) {
			softHyphenTexts.addElement(unit);
		}
	}

	/**
	 * True only for a marked text that has a '_' inside [start, start + length).
	 */
	private boolean hasSoftHyphen(String s, int start, int length) {
		return softHyphenTexts != null && softHyphenTexts.contains(s)
				&& s.indexOf('_', start) >= 0 && s.indexOf('_', start) < start + length;
	}

	/**
	 * Drops a leading '§', places x by HCENTER or RIGHT within boxWidth, and trims trailing
	 * spaces, tabs and '|'. With stripHyphens every '_' is removed except one at the end of the
	 * line, which shows as '-': "co_op" draws "coop", and a line ending "re_" draws "re-".
	 */
	private void drawSegment(Graphics graphicsP, int font, String text, int start,
			int length, int segmentY, int align, boolean stripHyphens,
			int boxWidth) {
		if (text.charAt(start) == '§') {
			++start;
			--length;
		}
		int x2 = 0;
		if ((align & Graphics.HCENTER) != 0) {
			x2 = boxWidth / 2;
		} else if ((align & Graphics.RIGHT) != 0) {
			x2 = boxWidth;
		}
		while (length > 0) {
			char c = text.charAt(start + length - 1);
			if (c == ' ' || c == '\t' || c == '|')
				--length;
			else
				break;
		}
		if (stripHyphens) {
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
			drawText(font, graphicsP, sb.toString(), x2, segmentY, align);
		} else {
			drawObject(font, graphicsP, text, start, length, x2,
					segmentY, align);
		}
	}
	
	public final GameBase newTextDrawable() {return new TextDrawable(this);}
	public final GameBase newLabelDrawable() {TextDrawable td = new TextDrawable(this);td.setCentered(true);return td;}
	public final GameBase newImageDrawable() {return new TurnController(this);}
	
	/**
	 * Slot 0 is a centred label, slot 1 plain text and slot 2 a TurnController. The long values
	 * are frames packed as packRect packs them.
	 */
	final void createDrawables() {
		setDrawable(newLabelDrawable(), 0, 4504724929773670L, 0, 1);
		setDrawable(newTextDrawable(), 1, 5066798709604652L, 0, 1);
		setDrawable(newImageDrawable(), 2, 16889426332614784L, 0, 0);
	}
	  
	/**
	 * Builds the text for states whose table 0 column 10 is 0. Other states give null.
	 */
	public final String getStringForType() {
		switch (StageController.getState()) {
		case 3:
			return formatCount();
		case 6:
			return formatBet();
		case 8:
			return formatStake();
		case 23:
			return getStatusLabel();
		case 25:
			return getBuyEquipmentText();
		case 28:
			return getSubtitle();
		case 29:
			return getClubDescription();
		case 33:
			return buildRankText();
		case 38:
			return getEntryFeeText();
		case 57:
			return buildStatus();
		case 60:
			return getStatusText();
		case 65:
			return getStagePriceText();
		case 74:
			return randomNameB();
		case 78:
			return randomNameA();
		case 98:
			return footerText();
		case 106:
			return getVersionText();
		case 123:
			return getChosenOptionText();
		default:
			return null;
		}
	}

	/**
	 * getNumberForType, setNumberForType, getValueForType, getValueAt and getStringAt together
	 * describe the current state's list: its selection, length, and icon and label per row. States
	 * without a case fall back to StageController's queued list.
	 */
	public final int getNumberForType() {
		switch (StageController.getState()) {
		case 26:
			return cursor;
		case 30:
			return selectedEquipment;
		case 47:
			return selectedContact;
		case 49:
			return selectedTrend;
		case 51:
			return selectedStage;
		case 118:
			return selectedRank;
		case 119:
			return selectedRank;
		case 120:
			return selectedChartEntry;
		case 121:
			return selectedChartEntry;
		case 122:
			return selectedOption;
		default:
			return StageController.getListSelection();
		}
	}

	/**
	 * Writes the selection back to the same field getNumberForType reads for this state.
	 */
	public final void setNumberForType(int value) {
		getNumberForType();
		int type = StageController.getState();
		switch (type) {
		case 26:
			cursor = value;
			return;
		case 30:
			selectedEquipment = value;
			return;
		case 47:
			selectedContact = value;
			return;
		case 49:
			selectedTrend = value;
			return;
		case 51:
			selectedStage = value;
			return;
		case 118:
			selectedRank = value;
			return;
		case 119:
			selectedRank = value;
			return;
		case 120:
			selectedChartEntry = value;
			return;
		case 121:
			selectedChartEntry = value;
			return;
		case 122:
			selectedOption = value;
			return;
		default:
			StageController.setListSelection(value);
		}
	}

	public final int getValueForType() {
		switch (StageController.getState()) {
		case 26:
			return getChoiceCount();
		case 30:
			return getEquipmentCount();
		case 47:
			return getContactCount();
		case 49:
			return getTrendCount();
		case 51:
			return getStageCount();
		case 118:
			return getPopularityCount();
		case 119:
			return getPopularityCount();
		case 120:
			return getChartLength();
		case 121:
			return getChartLength();
		case 122:
			return optionCount();
		default:
			return StageController.getQueueSize();
		}
	}

	/**
	 * Icon or sprite frame per row. Most lists give 0, chart lists give each song's movement and
	 * ranking lists give the artist.
	 */
	final int getValueAt(int index) {
		switch (StageController.getState()) {
		case 26:
			return getNone(index);
		case 30:
			return getEquipmentIcon(index);
		case 47:
			return getContactIcon(index);
		case 49:
			return getTrendIcon(index);
		case 51:
			return getStageIcon(index);
		case 118:
			return getPopularityRowValue(index);
		case 119:
			return getPopularityRowValue(index);
		case 120:
			return getChartMovement(index);
		case 121:
			return getChartMovement(index);
		case 122:
			return getNone(index);
		default:
			return getDefaultIcon(index);
		}
	}

	final String getStringAt(int index) {
		switch (StageController.getState()) {
		case 26:
			return getChoiceText(index);
		case 30:
			return getEquipmentName(index);
		case 47:
			return getContactName(index);
		case 49:
			return getTrendLabel(index);
		case 51:
			return getStageLabel(index);
		case 118:
			return getRankedArtistName(index);
		case 119:
			return getRankedArtistName(index);
		case 120:
			return getChartTitle(index);
		case 121:
			return getChartTitle(index);
		case 122:
			return getOptionText(index);
		default:
			return StageController.getQueuedText(index);
		}
	}

   // Body of the worker thread stored in slot P_taskType.
   final void runTask(int taskId){
       switch(taskId){
          case 0: saveRecords();break;
          case 1: runLoop();break;
          case 2: loadSplash();break;
          case 3: loadStateImages();break;
          case 4: loadRecords();break;
          case 5: onDestroy();break;
       }
   }
   
   /**
    * Every worker runs this. It finds its slot and runs that task, then clears the slot only if no
    * newer thread took it in the meantime.
    */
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

	/**
	 * The new thread goes into its slot before it starts, so run can find its index. A thread
	 * already in the slot loses ownership, which ends runLoop. Priority 1 is Thread.MIN_PRIORITY.
	 */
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
   /**
    * Before loading starts only the background is painted.
    */
   public final void paintSplash(){
      if(!loadingStarted){ paintBackground(graphics, 352, 416);   return;}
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
         onPrepare();
         loadingStarted = true;
         int t = StageController.getElapsed();
         // Fonts come before createDrawables and the sprite pack, and the stored settings and the
         // strings load last.
         initFonts(); loadOutfits(channelIds); createDrawables(); prepareStage();
         initAudio(); enableSound();
         loadGameData(); loadStringTable(null);
         onStart();
         // Example: when loading took 3000 ms of stage time it sleeps 9000 ms more. Under 100 ms
         // left, it goes on at once.
         long remaining = 12000 - StageController.getElapsed() + t;
         if(remaining >= 100){ try { Thread.sleep(remaining); } catch(InterruptedException x){} }
         // The transition runs under this object's lock, like the frame step.
         synchronized (this) { StageController.applyTransition(40); }
      } catch(Exception x){}
   }
	
	/**
	 * Loads the three splash images up front, then hands the MIDlet and canvas to StageController.
	 */
	final void prepareSplash() {
		splashImages = new Image[3];
		splashImages[0] = loadImage("/splash");
		for (int i = 1; i < splashImages.length; ++i) {
			splashImages[i] = loadImage("/splash" + (i + 1));
		}
		StageController.init(this,
				canvas);
	}

	final boolean isReady() {
		return true;
	}

	final boolean isLoaded() {
		return loadingStarted;
	}
	   
	/**
	 * Each image is drawn once, and its reference is dropped at once to free memory. Later frames
	 * repaint white only on full redraws until 4 s have passed, and then the next image shows.
	 */
	private final void updateSplash() {
		if (splashIndex < splashImages.length) {
			int t = StageController.getElapsed();
			if (splashImages[splashIndex] != null) {
				fillScreenWhite();
				graphics.drawImage(splashImages[splashIndex], 176, 208,
						Graphics.VCENTER | Graphics.HCENTER);
				splashImages[splashIndex] = null;

				splashShownAt = t;
			} else {
				if (StageController.isFullRedraw()) {
					fillScreenWhite();
				}

				// each splash stays for 4 seconds
				if (t - splashShownAt > 4000) {
					++splashIndex;
				}
			}
		} else
			fillScreenWhite();
	}

   
   private final void fillScreenWhite() {
		graphics.setClip(0, 0, 352, 416);
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, 352, 416);
	}

   /**
    * In state 44 it returns before saving the settings and stopping playback.
    */
   protected void destroyApp(boolean unconditional) {
   	StageController.resetTicker();
      stopThread();
      if (StageController.getState() == 44) return;
      saveGameData();
      stopPlayback();
	}

	/**
	 * Acts only on the first call: from stateStart it moves to pause, resumes at once and shows
	 * the canvas. Later calls after pauseApp change nothing, so the game stays paused until the
	 * left soft key resumes it in handleKey.
	 */
	protected void startApp() {
		if (lifecycleState == stateStart) {
			lifecycleState = statePause;
			resume();
			display.setCurrent(canvas);
		}
	}
	
	protected void pauseApp() {
		pause();
	}

   final void runFrame() {
		updateScreen();
		onExit();
	}

	public void onDestroy() {
	}

   final synchronized void onPause(){}
   
   final synchronized void pauseGame(){ pause(); }
	
	final boolean isStarted() { return lifecycleState != stateStart; }
	
	final void resumeGame(){	resume();	}

	/**
	 * Works only from pause. It starts the ticker and the frame thread and forces a full redraw.
	 * Keys are cleared first, so a key held across the pause is not replayed.
	 */
	private final void resume() {
		clearKeys();
		clearKeyCodes();
		if (lifecycleState == statePause) {
			lifecycleState = stateRun;
			StageController.startTicker();
			startThread();
			onStart2();
			onInit();
			StageController.markDirty(true);
			canvas.refresh();
		}
	}

	/**
	 * Works only while running. It clears keys, applies pending releases and requests one more
	 * paint so the paused overlay shows, then stops the ticker and the frame thread.
	 */
	private final void pause() {
		if (lifecycleState == stateRun) {
			lifecycleState = statePause;
			clearKeys();
			clearKeyCodes();
			onFinish();
			applyKeyReleases();
			StageController.markDirty(true);
			canvas.refresh();
			StageController.pauseTicker();
			stopThread2();
			onEnter();
		}
	}
	
   /**
    * The paused overlay is painted over the frame while paused.
    */
   final synchronized void paint(Graphics g, int w, int h){
		paintFrame(g, w, h);
		if (lifecycleState == statePause) {
			paintPaused(g);
		}
	}
		
	/**
	 * Draws a 138 px black band across the bottom, "Paused" centred in it and "Resume" at the
	 * bottom left. splitField with getPauseHeight picks field 0, which is the whole word.
	 */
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

   final int getTickerTime(){ return StageController.getTime();   }
   final int getStage(){ return StageController.getState(); }
   final int getStageTime(){ return StageController.getElapsed();   }
   final void startTransition(int paramstate){   StageController.applyTransition(paramstate);}
   final void refreshTransitions(){ StageController.reset();   }
   final void requestRedraw(boolean on){ StageController.markDirty(on);   }
   final boolean isFullRedraw(){ return StageController.isFullRedraw(); }

   public void onStop(){   }
	private final int[] trackIds = new int[0x8];

	private final int[] gfxTable = new int[0x1E2];
	private static boolean globalFlag = false;
	protected final byte[] record = new byte[17938];
	private static final int iendChunkType = fourCC("IEND");
	private static final int extraChunkType = fourCC("");
	private static byte[][] pixels = new byte[0x2][];
	private static final byte[] iccTagBytes = toLatin1Bytes("");
	private static final byte[] audioData = toLatin1Bytes("");
	private static int activeTrack = 0;
	private volatile boolean stopRequested = false;
	String playerName;
	private boolean hasSaved;
	private boolean rivalEncountered;
	public boolean showHelp;
	protected Image backgroundImage;
	private boolean animating = false;
	private int mapOffsetX = 0;
	private int mapOffsetY = 0;
	private int mapShiftX = 0;
	private int mapShiftY = 0;
	private int lastCount;
	private long baseTime;
	int[][] eventLog = new int[3][0xF];
	boolean eventPlaybackStarted;
	boolean unchangedSinceSave = true;

	int[] popularity = new int[7];
	int[] levels2 = new int[0x6];

	int[] clubRivals = new int[0x5];
	int equipmentBonus;
	int money;
	int elapsedWeeks;
	boolean dayChanged;
	boolean[] stageUnlocked = new boolean[7];
	private boolean dirtyGfx;
	public static int invalidId;
	public static int movementSame;
	int[] songPartner = new int[Main.capacity];
	int[] songStage = new int[Main.capacity];
	int[] songStudio = new int[Main.capacity];
	int[] songReleaseWeek = new int[Main.capacity];
	private int[] chartRanking = new int[Main.capacity];
	public int demoCount = 0;
	int energy = 0;

	private int currentKind = 0;
	private String message;
	private int retryCount;
	private int totalWeight = 0;
	private boolean awaitingInput = false;

	boolean[] contactMet = new boolean[7];
	private int maxLevel;
	String input = "";
	private int totalPoints;

	private int[] codes = new int[5];
	private int[] hiScores = new int[10];
	private int[] amounts = new int[10];
	private int choice = 2;
	private int menuPage = 0;
	private int gameMode;
	private String hitMessage;
	private int flagCount;

	/**
	 * Applies the effect bound to the given numeric code.
	 */
	public final void applyCode(int code) {
		// Each case is a code from handleDigit. Most end with resetEvents, so the changes they log
		// are not played back.
		switch (code) {
			case 4626:
				this.energy = this.min(this.energy + 100, 1000);
				this.resetEvents();
				break;
			case 4662:
				this.money += 100000;
				break;
			case 9827:
				for (int i = 0; i < 5; i++) {
					this.unlockClub(i);
				}
				this.resetEvents();
				for (int i = 0; i < 3; i++) {
					this.unlockPass(i);
				}
				this.resetEvents();
				break;
			case 13398:
				this.advanceWeeks(4);
				this.exiting = true;
				this.resetEvents();
				break;
			case 13923:
				for (int i = 0; i < 7; i++) {
					this.unlockStage(i);
				}
				this.resetEvents();
				for (int i = 0; i < 6; i++) {
					this.unlockTrend(i);
				}
				this.resetEvents();
				for (int i = 0; i < 7; i++) {
					this.grantCheer(i);
				}
				this.resetEvents();
				break;
			case 14152:
				this.confirmed = true;
				this.challenger = 6;
				break;
			case 14721:
				for (int from = 0; from < 7; from++) {
					for (int to = from; to < 7; to++) {
						this.increaseRelation(from, to, 200, false, false);
					}
				}
				break;
			case 16696:
				for (int i = 1; i < 7; i++) {
					this.changeRelation(0, i, 200, false, false);
				}
				break;
			case 25377:
				this.signRecordDeal();
				this.resetEvents();
				break;
			case 25650:
				for (int i = 0; i < 10; i++) {
					if (!this.equipmentOwned[i]) {
						this.grantEquipment(i);
						this.resetEvents();
						return;
					}
				}
				return;
			case 27030:
				this.changePopularity(0, 100, false);
				this.resetEvents();
				break;
			case 29298:
				this.redrawNeeded = true;
				break;
			case 29798:
				// Moves the map to the first club slot that has a rival; slots 0..4 lead to
				// locations 2..6.
				for (int i = 0; i < 5; i++) {
					if (this.clubRivals[i] != -1) {
						this.dirty = true;
						switch (i) {
							case 0:
								this.currentLocation = 2;
								break;
							case 1:
								this.currentLocation = 3;
								break;
							case 2:
								this.currentLocation = 4;
								break;
							case 3:
								this.currentLocation = 5;
								break;
							case 4:
								this.currentLocation = 6;
								break;
							default:
								break;
						}
						this.locationEnteredAt = this.getTickerTime();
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

	/**
	 * The sound flag is flipped, then refreshTransitions resets StageController.
	 */
	public final void toggleSound() {
		this.setSoundEnabled(this.isSoundOff());
		this.refreshTransitions();
	}

	public final boolean canContinue() {
		return this.isGameInProgress() && !this.unchangedSinceSave;
	}

	public final boolean isGameInProgress() {
		return gameInProgress;
	}

	public final boolean hasSave() {
		return this.hasSaved;
	}

	/**
	 * The settings record holds only the sound flag and hasSaved. The other record must be read in
	 * exactly the order saveData writes it. After it loads, the method waits until the stage has
	 * run at least a second and then applies transition 60.
	 */
	public final void loadData(String key, DataInputStream dis) throws IOException {
		if (key.equals("gamedata")) {
			setSoundEnabled(dis.readBoolean());
			hasSaved = dis.readBoolean();

		} else if (key.equals("")) {
			this.playerName = dis.readUTF();
			this.elapsedWeeks = dis.readInt();
			this.loadRelations(dis);

			this.loadEquipment(dis);
			this.loadPopularity(dis);
			this.loadTrends(dis);
			this.loadFlags(dis);
			this.loadSlots(dis);
			this.energy = dis.readInt();
			this.loadPasses(dis);
			this.loadClubs(dis);
			this.money = dis.readInt();
			this.loadState(dis);
			this.loadStages(dis);
			this.loadContacts(dis);
			this.gameInProgress = true;

			this.showHelp = dis.readBoolean();
			this.showMenu = dis.readBoolean();

			this.resetEvents();

			// Example: at 300 ms of stage time it sleeps 700 ms.
			if (StageController.getElapsed() < 1000) {

				try {
					Thread.sleep(1000 - StageController.getElapsed());

				} catch (InterruptedException ignored) {
				}
			}

			StageController.applyTransition(60);
		}
	}

	/**
	 * The write order must match loadData field for field.
	 */
	public final void saveData(String key, DataOutputStream dos) throws IOException {
		if (key.equals("gamedata")) {
			dos.writeBoolean(this.isSoundEnabled());
			dos.writeBoolean(this.hasSaved);

		} else if (key.equals("")) {
			dos.writeUTF(this.playerName);
			dos.writeInt(this.elapsedWeeks);
			this.saveRelations(dos);

			this.saveEquipment(dos);
			this.savePopularity(dos);
			this.saveTrends(dos);
			this.saveFlags(dos);
			this.saveSlots(dos);
			dos.writeInt(this.energy);
			this.savePasses(dos);
			this.saveClubs(dos);
			dos.writeInt(this.money);
			this.saveState(dos);
			this.saveStages(dos);
			this.saveContacts(dos);

			this.hasSaved = true;
			this.unchangedSinceSave = true;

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

	public final void startSaveWorker() {
		this.startWorker(0);
	}

	public final void startLoadWorker() {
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

	public final boolean rollRivalEncounter() {
		if (this.getLocationType(currentLocation) != 0 && !this.rivalEncountered) {
			for (int target = 0x1; target < 0x7; ++target) {
				int relation = this.getRelation(0, target);
				if (!this.isFlagSet(target) && relation < -500) {
					int roll = this.randomBelow(0x64);
					int chance = this.absValue(relation * 100 / 1000) - 70;
					if (chance > 0 && roll < chance) {
						challenger = target;
						this.rivalEncountered = true;
						break;
					}
				}
			}
		} else {
			this.rivalEncountered = false;
		}

		return this.rivalEncountered;
	}

	public final boolean hasEnergy() {
		return this.getEnergy() >= 450;
	}

	public final void newGame() {
		clearCachedImages();

		this.playerName = this.input;

		this.resetTime();
		this.initPopularity();
		this.resetEnergy();
		this.resetMoney();
		this.initTrends();
		this.initClubs();
		this.initPasses();
		this.initStages();
		this.resetLocation();
		this.initChart();

		this.randomizeRelations();
		this.resetFlags();
		this.resetEquipment();

		this.clearGameFlags();
		this.resetEvents();

		this.showHelp = false;
		this.showMenu = false;

		this.gameInProgress = true;
	}

	public final void resetEventsNow() {
		this.resetEvents();
	}

	public final void clearAndReset() {
		this.clearNewMonth();
		this.resetEvents();
	}

	public final void passWeek() {
		this.advanceWeeks(1);
		this.changeEnergy(100);
		this.changePopularity(0, -(5 * this.popularity[0] * this.getEnergy() / 100000 + 1), true);
	}

	public final void maybeUnlock() {
		if (!this.trendUnlocked[5] && this.randomBelow(5) == 0)
			this.unlockTrend(5);
	}

	public final void loadInput() {
		this.input = this.getString(270);
	}

	public final void playTrack7() {
		this.playTrack(7);
	}

	public final void playTrack6() {
		this.playTrack(6);
	}

	public final void playTrack5() {
		this.playTrack(5);
	}

	public final void playTrack0() {
		this.playTrack(0);
	}

	public final void playTrack3() {
		this.playTrack(3);
	}

	public final void playTrack1() {
		this.playTrack(1);
	}

	public final void playRankTrack() {
		if (this.getRankedArtist(0) == 0) {
			this.playTrack(4);
		} else {
			this.playTrack(0);
		}
	}

	public final void updateAll() {
		this.updateTrends();
		this.easeHostileRelations();
		this.updateChart();
		this.updateRivalPopularity();

		if (this.hasRecordDeal() && this.hasPlayerSongInChart()) {
			this.logEvent(18, 0, 0);
		}

		this.tallyPayout();
		this.placeRivals();
		this.decayFlags();
	}

	public final void tallyPayout() {
		if (this.hasRecordDeal()) {
			int total = 0;
			boolean isFirst = false;

			for (int rank = 0x0; rank < capacity; ++rank) {
				int slot = this.slotIndex(rank);

				if (this.songArtist[slot] == 0) {
					total += this.songSales[slot];
					if (rank == 0) {
						this.unlockTrend(4);
						isFirst = true;
					}
				}
			}

			if (total > 0) {
				this.changeMoney(total * 9 / 100, 1);

				total /= 30000;

				if (isFirst)
					total <<= 1;

				this.changePopularity(0, total, true);
			}
		}
	}

	public final String buildStatus() {
		StringBuffer text = new StringBuffer();

		int own = this.slotIndex(0);

		text.append(this.getString(469));
		substituteParam(text, 0, this.songTitle[own]);
		substituteParam(text, 1, this.getArtistOrPlayerName(this.songArtist[own]));

		for (int rank = 0x0; rank < capacity; ++rank) {
			int other = this.slotIndex(rank);

			if (this.getAge(other) < 3 && other != own) {
				text.append(" ");

				if (this.songPartner[other] != invalidId) {
					text.append(this.getString(470));
					substituteParam(text, 0, this.getArtistOrPlayerName(this.songArtist[other]));
					substituteParam(text, 1, this.songTitle[other]);
					substituteParam(text, 2, this.getArtistOrPlayerName(this.songPartner[other]));
				} else {
					text.append(this.getString(471));
					substituteParam(text, 0, this.getArtistOrPlayerName(this.songArtist[other]));
					substituteParam(text, 1, this.songTitle[other]);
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

	public final String buildRankText() {
		int topArtist = this.getRankedArtist(0);
		if (topArtist == 0) {
			return this.getString(474);
		} else {
			StringBuffer text = new StringBuffer(this.getString(473));

			for (int i = 0x0; i < 7; ++i) {
				if (this.getRankedArtist(i) == 0) {
					substituteParam(text, 0, this.getString(475 + i));
					break;
				}
			}

			substituteParam(text, 1, this.getArtistOrPlayerName(topArtist));

			return text.toString();
		}
	}

	public final String getStatusLabel() {
		return !this.unchangedSinceSave && this.isGameInProgress() ? this.getString(137) : this.getString(136);
	}

	public final String getVersionText() {
		StringBuffer text = new StringBuffer(this.getString(122));

		substituteParam(text, 0, "1.0.20");

		return text.toString();
	}

	public final void endGame() {
		this.playRankTrack();
		this.clearGameInProgress();
	}

	/**
	 * Sets {@link #gameInProgress} to false.
	 */
	public final void clearGameInProgress() {
		this.gameInProgress = false;
	}

	public final void endGame2() {
		this.playRankTrack();
		this.clearGameInProgress();
	}

	public final void moveSelection() {
		this.setNumberForType(this.wrapIndex(this.getNumberForType(), this.getValueForType(), true));
		this.refreshTransitions();
		StageController.markDirty(false);
	}

	public final void maybeUnlockTwo() {
		if (this.randomBelow(10) < 5)
			this.unlockTrend(2);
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
			int type = this.getLocationType(currentLocation);

			synchronized (this) {
				switch (StageController.getState()) {
					case 1:
						table = "/Shooting";
						this.backgroundImage = null;
						this.background = null;
						foregroundId = 0x11 + this.clubRivals[this.getLocationParam(currentLocation)];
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
						backgroundId = 8 + this.getLocationParam(currentLocation);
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
						foregroundId = 0x11 + this.clubRivals[this.getLocationParam(currentLocation)];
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
						foregroundId = 0x11 + this.challenger;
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
							backgroundId = 3 + this.getLocationParam(currentLocation);
						if (type == 0)
							backgroundId = 16;
						if (type == 3)
							backgroundId = 13 + this.getLocationParam(currentLocation);
						break;

					case 97:
						this.backgroundImage = null;
						this.background = null;
						foregroundId = 26;
						break;

					case 100:
						this.backgroundImage = null;
						this.background = null;
						if (!this.isMonthChanged())
							foregroundId = 25;
						if (this.isMonthChanged())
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
				this.slidingIn = true;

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
		this.clearSprites(9, 22);
		System.gc();
		if (table != null) {
			this.loadSprites(table);
		}
	}

	public final void onIdle() {
	}

	public final void showIntro() {
		this.drawIntro();
	}

	public final void drawStartScreen() {
		if (this.isFullRedraw()) {
			this.clearScreen();
			this.drawBorder();
			this.drawLogo();
			this.drawBanner();
			this.drawFooter();
		}

		this.drawMenuPanel();
	}

	public final void drawHudScene() {
		if (this.isFullRedraw()) {
			this.clearScreen();
			this.drawBorder();
			this.drawLogo();
			this.drawBanner();
			this.drawFooter();
			this.drawBox(1126939311472784L, 1122850, 2258824, 1);

			this.setViewport(5630564706549816L);
			this.drawText(0, this.getString(269), 3);
			this.popViewport();
		}

		this.drawStakeBar();
	}

	public final void showIntroAgain() {
		this.drawIntro();
	}

	public final void drawPanelScene() {
		if (this.isFullRedraw()) {
			this.clearScreen();
			this.drawPanel();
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
		if (this.isFullRedraw()) {
			this.clearScreen();
			this.drawPanel();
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
		if (this.isFullRedraw()) {
			this.drawShootingScene();
		}

		this.drawHeading(this.getString(273));

		this.drawTextBox();
		this.drawFooter();
	}

	public final void showResultScene() {
		if (this.isFullRedraw()) {
			this.drawBattleScene();
		}

		this.drawHeading(this.getString(273));

		this.drawTextBox();
		this.drawFooter();
	}

	public final void showTitleScene2() {
		if (this.isFullRedraw()) {
			this.drawShootingScene();
		}

		this.drawHeading(this.getString(273));

		this.drawTextBox();
		this.drawFooter();
	}

	public final void showSetupScene() {
		if (this.isFullRedraw()) {
			this.clearScreen();
			this.drawBorder();
			this.drawLogo();
			this.drawBanner();
			this.drawFooter();
		}

		this.setViewport(5630564706549816L);
		this.drawText(0, this.getString(271), 3);
		this.popViewport();
	}

	public final void drawItemScene() {
		if (this.isFullRedraw()) {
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
	public final void drawMapScene() {
		if (this.isFullRedraw()) {
			this.clearScreen();
			this.drawHeaderRow();
			this.drawFooter();
		}

		this.setViewport(2252005994135890L);

		int centerX = this.getTableValue(5, this.currentLocation, 6) * this.width / 168;
		int centerY = this.getTableValue(5, this.currentLocation, 7) * this.viewHeight / 169;
		this.mapShiftX = -(centerX - 168) / 6;
		this.mapShiftY = -(centerY - 169) / 6;
		this.mapOffsetX = (this.mapOffsetX + this.mapShiftX) / 2;
		this.mapOffsetY = (this.mapOffsetY + this.mapShiftY) / 2;

		this.fillBackground(0);
		if (this.background != null)
			this.graphics.drawImage(this.background, this.mapOffsetX + 168, this.mapOffsetY + 169, 3);

		this.graphics.setColor(0);

		int ticks = this.getTickerTime() - this.locationEnteredAt;

		for (int spot = 0x0; spot < 0xA; ++spot) {
			int x = this.mapOffsetX + this.getTableValue(5, spot, 6) * this.width / 168;
			int y = this.mapOffsetY + this.getTableValue(5, spot, 7) * this.viewHeight / 169;

			int half = 8;
			if (spot == this.currentLocation) {
				half += 10 * this.min(200, ticks) / 200;
			}

			if (this.isLocationOpen(spot)) {
				this.graphics.setColor(0xFFFFFF);
			} else {
				this.graphics.setColor(0x999999);
			}

			this.graphics.fillRect(x - half, y - half, half * 2, half * 2);
			this.graphics.setColor(0);
			this.graphics.drawRect(x - half, y - half, half * 2 - 1, half * 2 - 1);
			this.graphics.drawRect(x - half + 1, y - half + 1, half * 2 - 3, half * 2 - 3);
		}

		String label = this.getLocationName(this.currentLocation);
		int length = label.length();
		int shown = this.min(length, length * ticks / (length * 50));
		int textWidth = this.measureObject(0, label, 0, shown);

		int textX = this.clamp(centerX - textWidth / 2, 4, this.width - textWidth - 4);
		int textY = centerY + 36 + 3;
		int lineHeight = this.fontHeight(0);
		this.graphics.setColor(0);
		this.graphics.fillRect(this.mapOffsetX + textX - 3, this.mapOffsetY + textY - lineHeight, textWidth + 5, lineHeight);
		this.drawObject(0, this.graphics, label, 0, shown, this.mapOffsetX + textX, this.mapOffsetY + textY, 36);

		if (this.getLocationType(this.currentLocation) == 2) {
			if (centerY < this.viewHeight / 2) {
				this.drawRivalPanel(3097612039880764L, 6756829667786792L, 19704661431025712L, ticks);
			} else {
				this.drawRivalPanel(3096443808776252L, 7318611390103592L, 19140534656565296L, ticks);
			}
		}

		this.drawBorder();

		this.popViewport();
	}

	public final void drawMapScene2() {
		if (this.isFullRedraw()) {
			this.drawMapScene();
		}

		this.drawMainBorder();
	}

	public final void drawMapScene3() {
		if (this.isFullRedraw()) {
			this.drawMapScene();
		}

		this.drawMainBorder();
	}

	public final boolean hasFlagType() {
		int type = this.getLocationType(this.currentLocation);
		if (type != 0 && type != 1) {
			return true;
		}

		return false;
	}

	public final String getSubtitle() {
		int type = this.getLocationType(this.currentLocation);
		int param = this.getLocationParam(this.currentLocation);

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
		if (this.isFullRedraw()) {
			this.clearScreen();
			this.drawHeaderRow();
			this.drawFooter();
		}

		if (StageController.getElapsed() % 500 > 250) {
			this.setViewport(1689683106332702L);
			this.drawText(0, this.getString(263), 3);
			this.popViewport();
		}

	}

	public final void drawStatusScene() {
		if (this.isFullRedraw()) {
			this.clearScreen();
			this.drawHeaderRow();
			this.drawTextBox();
			this.drawMainPanel();
			this.drawFooter();
		}

	}

	public final void showInfoDefault() {
		this.showInfoText(null);
	}

	public final void showNoticeDefault() {
		this.showNoticeText(null);
	}

	public final void showNoticeDefault2() {
		this.showNoticeText(null);
	}

	public final void drawTextScene() {
		if (this.isFullRedraw()) {
			this.clearScreen();
			this.drawHeaderRow();
			this.drawMainPanel();
			this.drawFooter();
		}

		this.setViewport(1126939311472784L);
		this.drawScrollText();
		this.popViewport();
	}

	public final void showNoticeDefault3() {
		this.showNoticeText(null);
	}

	public final void showInfoDefault2() {
		this.showInfoText(null);
	}

	public final void showInfoDefault3() {
		this.showInfoText(null);
	}

	public final void drawHudScene2() {
		if (this.isFullRedraw()) {
			this.clearScreen();
			this.drawHeaderRow();
			this.drawMainPanel();
			this.drawFooter();
		}

	}

	public final void showPopup() {
		this.drawPopup();
	}

	public final void showInfoDefault4() {
		this.showInfoText(null);
	}

	public final void drawTextScene2() {
		if (this.isFullRedraw()) {
			this.clearScreen();
			this.drawHeaderRow();
			this.drawMainPanel();
			this.drawFooter();
		}

		this.setViewport(1126939311472784L);
		this.drawScrollText();
		this.popViewport();
	}

	public final void showPromptDefault() {
		this.showPromptText(null);
	}

	public final void showPopup2() {
		this.drawPopup();
	}

	public final void showInfoDefault5() {
		this.showInfoText(null);
	}

	public final void showNoticeDefault6() {
		this.showNoticeText(null);
	}

	public final void drawItemSceneOnly() {
		if (this.isFullRedraw()) {
			this.clearScreen();
			this.drawFooter();
		}

		this.drawItemList();
	}

	public final void drawTitleScene() {
		if (this.isFullRedraw()) {
			this.drawTextBox();
			this.drawFooter();
		}
	}

	public final void refreshScene() {
		if (StageController.isFullRedraw()) {
			this.drawFooter();
		}

		this.drawEvents();
	}

	public final void showArtistList() {
		this.drawScrollList(true);
	}

	public final void drawListScene() {
		this.clearScreen();
		this.drawHeaderRow();

		this.drawPanel();
		this.drawArtistDetail();

		this.drawHeaderRow();
		this.drawFooter();
	}

	public final void showSongList() {
		this.drawScrollList(false);
	}

	public final void drawDetailScene() {
		this.clearScreen();
		this.drawPanel();

		this.drawSongDetail();

		this.drawFooter();
		this.drawHeaderRow();
	}

	public final void showPromptDefault2() {
		this.showPromptText(null);
	}

	public final void showPromptDefault3() {
		this.showPromptText(null);
	}

	public final void showInfoDefault6() {
		this.showInfoText(null);
	}

	public final void showNoticeDefault7() {
		this.showNoticeText(null);
	}

	public final void drawCaptionScene() {
		if (this.isFullRedraw()) {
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

    private long[] savedViewports = new long[10];

    int track = 0;

    private static int[][] lookupTables;
    private int[] order = new int[6];
    private int hitCount = 0;

    private int highScore3;
    private int chipCount = 0;
    int challenger;
    boolean dirtyFlag;

    public final void refreshView() { drawIntro(); }
    public final void showNotice() { showNoticeText(null); }
    public final void showPrompt() { showPromptText(null); }
    public final void showInfo() { showPromptText(null); }
    public final void showWarning() { showPromptText(null); }
    public final void showContactChoice() {
        boolean contactAvailable = true;
        if (selectedContact > 0) {
            contactAvailable = contactMet[selectedContact];
        }
        showChoiceBox(getString(115), contactAvailable, null);
        drawChoiceSummary(0);
    }
    public final void showContactPrompt() {
        showPromptText(null);
        drawChoiceSummary(0);
    }
    public final void showTrendChoice() {
        showChoiceBox(getString(116), trendUnlocked[selectedTrend], null);
        drawChoiceSummary(1);
    }
    public final void showTrendPrompt() {
        showPromptText(null);
        drawChoiceSummary(1);
    }
    public final void showStageChoice() {
        int recordingCost = getRecordingPrice();
        showChoiceBox(getString(117), stageUnlocked[selectedStage], formatMoney(recordingCost));
        drawChoiceSummary(2);
    }
    public final void showStagePrompt() {
        showPromptText(null);
        drawChoiceSummary(2);
    }
    public final void showStakeChoice() {
        if (isFullRedraw()) {
            drawTextScreen(getString(118));
        }
        drawStakeBar();
        drawChoiceSummary(4);
    }
    public final void showStakeChoice2() {
        if (isFullRedraw()) {
            drawTextScreen(getString(119));
        }
        drawStakeBar();
        drawChoiceSummary(4);
    }
    public final void showQuitPrompt() { showPromptText(null); }
    public final void showAbout() { showPromptText(null); }
    public final void showError() { showPromptText(null); }
    public final void showConfirm() { showPromptText(null); }
    public final void showMenuNotice() { showInfoText(null); }
    public final void redrawMenu() { drawIntro(); }
    public final void showHelpText() { showPromptText(null); }
    public final void showTutorial() { showInfoText(null); }
    public final void redrawIntro() { drawIntro(); }
    public final void showRecords() { showPromptText(null); }
    public final void showInfoNotice() { showInfoText(null); }
    public final void drawFrameWithStatus() {
        if (isFullRedraw()) {
            clearScreen();

            // 1. Draw top row
            drawHeaderRow();
            // 2. Draw the main info panel
            drawMainPanel();
            // 3. Draw bottom row
            drawFooter();
        }
        drawTextBox();
    }
    public final void drawPopupView() { drawPopup(); }
    public final void showWarningNotice() { showInfoText(null); }
    public final void drawStatusFrame() {
        if (isFullRedraw()) {
            clearScreen();
            // 1. Draw top row
            drawHeaderRow();
            // 2. Draw the main info panel
            drawMainPanel();
            // 3. Draw bottom row
            drawFooter();
        }
        drawTextBox();
    }
    public final void drawPopupShort() { drawPopup(); }
    public final void showFinal() { showInfoText(null); }
    public final void showSplash() { showInfoText(null); }
    public final void redrawNotice() { drawIntro(); }
    public final void showLevelNotice() { showInfoText(null); }
    public final void redrawResults() { drawIntro(); }
    public final void showMapNotice() { showInfoText(null); }
    public final void showHintNotice() { showInfoText(null); }
    public final void drawHud() {
        if (StageController.isFullRedraw()) {
            clearScreen();
            drawMainPanel();
            drawHeaderRow();
            drawFooter();
        }
        drawEvents();
    }
    public final void drawPanel2() {
        if (isFullRedraw()) {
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
        if (StageController.isFullRedraw()) {
            clearScreen();
            drawMainPanel();
            drawHeaderRow();
            drawFooter();
        }
        drawEvents();
    }
    public final void drawStatusPanel() {
        if (isFullRedraw()) {
            clearScreen();
            drawHeaderRow();
            drawMainPanel();
            drawFooter();
        }
        drawTextBox();
    }
    public final void redrawScores() { drawIntro(); }
    public final void showHelpPrompt() { showPromptText(getString(265)); }
    public final void showMapView() { showPromptText(null); }
    public final void redrawBoard() { drawIntro(); }
    public final void redrawView() { redrawTitle(); }
    public final void redrawTitle() { drawIntro(); }
    public final void redrawTitleBar() { drawIntro(); }
    public final void redrawOverlay() { drawIntro(); }
    public final void showHelpLine() { showPromptText(getString(265)); }
    public final void drawSummaryPanel() {
        if (isFullRedraw()) {
            clearScreen();

            // 1. Draw top row
            drawFrameBorder();
            drawPopularityLabel();
            // 2. Draw the main info panel
            drawStats(dirtyFlag);
            // 3. Draw bottom row
            drawFooter();
        }
    }
    public final void drawSummaryPanelFull() {
        if (isFullRedraw()) {
            clearScreen();

            // 1. Draw top row
            drawFrameBorder();
            drawPopularityLabel();

            // 2. Draw the main logo
            drawBanner();

            // 3. Draw the main info panel
            drawStats(dirtyFlag);

            // 4. Draw bottom row
            drawFooter();
        }
    }
    public final void drawStatusBar() {
        if (isFullRedraw()) {
            clearScreen();
            drawHeaderRow();
            drawMainPanel();
            drawFooter();
        }
        drawTextBox();
    }
    public final void resetOverlay() { drawIntro(); }
    public final void updateSelection() { drawOverlay(); }
    public final void updateFocus() { drawOverlay(); }
    public final void updateCursor() { drawOverlay(); }
    public final int getDefaultIcon(int index) { return 0; }

    final boolean hasMoreText() {
        return !currentDrawable().isDone();
    }

    final boolean isTextDone() {
        return currentDrawable().isDone();
    }

    final void continueText5() {
        if (hasMoreText()) {
            StageController.applyTransition(5);
        }
        StageController.applyTransition(14);
    }

    final void continueText8() {
        if (hasMoreText()) {
            StageController.applyTransition(8);
        }
        StageController.applyTransition(14);
    }

    final void continueText6() {
        if (hasMoreText()) {
            StageController.applyTransition(6);
        }
        StageController.applyTransition(14);
    }

    final void continueText4() {
        if (hasMoreText()) {
            StageController.applyTransition(4);
        }
        StageController.applyTransition(14);
    }

    final void continueText12() {
        if (hasMoreText()) {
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
        graphics.fillRect(0, 0, 3, viewHeight);
        graphics.fillRect(width - 3, 0, 3, viewHeight);
        graphics.setColor(0x770000);
        drawLine(graphics, 0, 1, width, 1);
        drawLine(graphics, 0, viewHeight - 2, width, viewHeight - 2);
        popViewport();
    }
    final void drawLogo() {
        if (background != null) {
            setViewport(6192595527663706L);
            graphics.drawImage(background, width / 2, viewHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            popViewport();
        }
    }
    final void drawBanner() {
        if (backgroundImage != null) {
            setViewport(57420903849132416L);
            graphics.drawImage(backgroundImage, width / 2, viewHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            popViewport();
        }

    }

    final void drawItemPanel() {
        drawBox(1126939311472784L, 0x112222, 0x227788, 1);
        GameBase ld = currentDrawable();
        setViewport(4504724929773670L);
        ld.draw(graphics);
        popViewport();
        if (ld.isDone()) {
            fillStripes(45600518186860550L, 0x227788);
        }
    }
    final void drawMenuPanel() {
        setViewport(2252375353327848L);
        fillBackground(0x000000);
        popViewport();
        drawBox(2252435482869962L, 0x112222, 0x227788, 0);

        int rows = 6;
        drawPagedRows(2252435482869962L, 2815394025963550L, 4504261065310230L, rows);

        if (scrollOffset != 0) {
            drawUpArrow(29273977399934987L, 0x227788);
        }
        if (scrollOffset < getValueForType() - rows) {
            drawDownArrow(29274909407838219L, 0x227788);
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
        graphics.fillRect(1 + outset, 1 + outset, width - 2 - outset, viewHeight - 2 - outset);
        drawBevel(border, outset);
        popViewport();
    }

    final void drawBevel(int color, int outset) {
        graphics.setColor(color);
        drawLine(graphics, 0 + outset, 1 + outset, 0 + outset, viewHeight - 2 - outset);
        drawLine(graphics, width - 1 - outset, 1 + outset, width - 1 - outset, viewHeight - 2 - outset);
        drawLine(graphics, 1 + outset, 0 + outset, width - 2 - outset, 0 + outset);
        drawLine(graphics, 1 + outset, viewHeight - 1 - outset, width - 2 - outset, viewHeight - 1 - outset);
        drawLine(graphics, 1 + outset, 1 + outset, 1 + outset, 1 + outset);
        drawLine(graphics, width - 2 - outset, 1 + outset, width - 1 - outset, 1 + outset);
        drawLine(graphics, 1 + outset, viewHeight - 2 - outset, 1 + outset, viewHeight - 2 - outset);
        drawLine(graphics, width - 2 - outset, viewHeight - 2 - outset, width - 2 - outset, viewHeight - 2 - outset);
    }


    final void drawFrameAll() {
        if (isFullRedraw()) {
            clearScreen();

            drawFrameBorder();
            drawLogo();
            drawBanner();
            drawItemPanel();
            drawFooter();
        }
    }

    // ---- drawing: choice screen ----

    final void showPromptText(String message) {
        if (isFullRedraw()) {
            clearScreen();
            drawHeaderRow();
            drawMainPanel();
            if (message != null) {
                drawTitleText(message);
            }
            drawTextBox();
            drawFooter();
        }
    }

    final void showChoiceBox(String prompt, boolean choiceAvailable, String detailText) {
        if (isFullRedraw()) {
            drawTextScreen(prompt);
        }

        setViewport(5630796634783826L);
        fillBackground(0x000000);
        int selIdx = getNumberForType();

        setViewport(5630839584456766L);
        graphics.setColor(0x112222);
        graphics.fillRect(2, 2, width - 4, viewHeight - 4);
        drawBevel(0x227788, 1);
        drawBevel(0x000000, 0);

        graphics.setColor(0xffffff);
        setViewport(5630547526680632L);
        drawWrapped(graphics, width, viewHeight, prompt, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
        popViewport();

        // Selected option
        setViewport(7319723803672598L);
        drawText(1, getStringAt(selIdx), Graphics.HCENTER | Graphics.VCENTER);
        popViewport();

        if (!choiceAvailable) {
            setViewport(7319826882887702L);
            drawText(0, getString(266), Graphics.HCENTER | Graphics.VCENTER);
            popViewport();
        } else if (detailText != null) {
            setViewport(7319826882887702L);
            drawText(0, detailText, Graphics.HCENTER | Graphics.VCENTER);
            popViewport();
        }
        popViewport();

        if (selIdx > 0) {
            drawUpArrow(48414997370241031L, 0xFFFFFF);
        }
        if (selIdx < getValueForType() - 1) {
            drawDownArrow(48415310902853639L, 0xFFFFFF);
        }
        popViewport();
    }

    final void drawTextScreen(String text) {
        clearScreen();
        drawHeaderRow();
        drawMainPanel();

        setViewport(5630547526680632L);
        drawWrapped(graphics, width, viewHeight, text, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
        popViewport();
        drawFooter();
    }

    // ---- drawing: info screen ----

    final void showNoticeText(String prompt) {
        if (isFullRedraw()) {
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
        if (StageController.isFullRedraw()) {
            clearScreen();

            drawHeaderRow();
            drawMainPanel();
            if (message != null) {
                drawTitleText(message);
            }
        }
        drawEvents();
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
        if (isFullRedraw()) {
            clearScreen();
            drawHeaderRow();
            drawMainPanel();
            drawFooter();
        }
        if (getStageTime() < 500) {

            requestRedraw(true);

        } else {

            drawMainScreen();
        }
    }

    final void drawMainScreen() {
        if (isFullRedraw()) {
            setViewport(7319216997662880L);
            fillBackground(0x666666);
            graphics.setColor(0x000000);
            graphics.drawRect(0, 0, width - 1, viewHeight - 1);
            graphics.drawRect(1, 1, width - 3, viewHeight - 3);
            setViewport(10134026875699226L);
            drawSpriteAligned(graphics, 1, 0, 0, width, viewHeight, 0);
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
        if (isFullRedraw()) {

            setViewport(7319216997662880L);
            fillBackground(0x666666);
            graphics.setColor(0x000000);
            graphics.drawRect(0, 0, width - 1, viewHeight - 1);
            graphics.drawRect(1, 1, width - 3, viewHeight - 3);
            setViewport(10134026875699226L);
            drawSpriteAligned(graphics, 7, 0, 0, width, viewHeight, 0);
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

    final void drawChoiceSummary(int rows) {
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
            drawText(0, graphics, getContactName(selectedContact), midX, yy, Graphics.HCENTER | Graphics.TOP);
            yy += rowH;
        }
        if (rows >= 2) {
            drawText(0, graphics, getTrendName(selectedTrend), midX, yy, Graphics.HCENTER | Graphics.TOP);
            yy += rowH;
        }
        if (rows >= 3) {
            drawText(0, graphics, getStageName(selectedStage), midX, yy, Graphics.HCENTER | Graphics.TOP);
            yy += rowH;
        }
        if (rows >= 4) {
            int recordingCost = getRecordingPrice();
            drawText(0, graphics, formatMoney(recordingCost), midX, yy, Graphics.HCENTER | Graphics.TOP);
            yy += rowH;
        }
        popViewport();
        popViewport();
    }

    final void fillStripes(long frame, int color) {
        setViewport(frame);
        graphics.setColor(color);
        for (int i = 0; i <= width - viewHeight; i += viewHeight + 1) {
            graphics.fillRect(i, 0, viewHeight, viewHeight);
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
        int price = getEquipmentPrice(idx);

        if (!equipmentOwned[idx]) {
            drawText(0, formatMoney(price), Graphics.VCENTER | Graphics.RIGHT);
        }

        if (equipmentOwned[idx]) {
            drawText(0, getString(268), Graphics.VCENTER | Graphics.LEFT);
        } else if (isUpgradeSuperseded(idx)) {
            drawText(0, getString(266), Graphics.VCENTER | Graphics.LEFT);
        } else if (!canAfford(price)) {
            drawText(0, getString(267), Graphics.VCENTER | Graphics.LEFT);
        }

        popViewport();
        popViewport();
    }
    final void drawScrollList(boolean showArtists) {
        if (isFullRedraw()) {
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
            if (showArtists) {
                drawArtistRow(i + scrollOffset, i, startY);
            } else {
                drawSongRow(i + scrollOffset, i, startY);
            }
        }
        popViewport();

        // Scroll arrows
        drawScrollUpArrow(47288010836672520L);
        drawScrollDownArrow(47289333686599688L, 5);
    }
    private final void drawSongRow(int idx, int visIdx, int startY) {
        if (baseTime == 0L) {
            baseTime = getTickerTime();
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
        substituteParam(bufSt, 0, getArtistOrPlayerName(songArtist[slotIndex(idx)]));
        status = bufSt.toString();
        drawText(0, status, Graphics.VCENTER | Graphics.LEFT);
        popViewport();

        popViewport();

        if (lastCount != getNumberForType()) {
            lastCount = getNumberForType();
            baseTime = getTickerTime();
        }
    }
    private final void drawArtistRow(int idx, int visIdx, int startY) {
        int rowY = startY + visIdx * 60;
        applyViewportOffset(3377948850126908L, 0, rowY);
        drawCursorRow(idx);
        setViewport(6755691501453352L);
        drawSpriteAligned(graphics, 3, 0, 0, width, viewHeight, getValueAt(idx));
        popViewport();

        setViewport(21392381712793622L);
        drawText(0, getStringAt(idx), Graphics.VCENTER | Graphics.LEFT);
        popViewport();

        setViewport(21392484793712662L);
        drawText(0, String.valueOf(popularity[getRankedArtist(idx)]), Graphics.VCENTER | Graphics.RIGHT);
        drawStars(true, popularity[getRankedArtist(idx)], false);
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

    final void drawStars(boolean small, int rawValue, boolean centered) {
        int xBase = 0;
        if (centered) {
            xBase = width / 2 - 70;
        }
        int filledStars = scoreTier(rawValue);
        for (int i = 0; i < 10; i++) {
            if (i < filledStars) {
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
            drawUpArrow(48414752557105160L, 0xFFFFFF);
        }

        if (scrollOffset < getValueForType() - rows) {
            drawDownArrow(48415302312919048L, 0xFFFFFF);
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
        graphics.fillRect(2, 1, width - 4, viewHeight - 2);
        drawLine(graphics, 1, 2, 1, viewHeight - 3);
        drawLine(graphics, width - 2, 2, width - 2, viewHeight - 3);

        graphics.setColor(0x225555);
        graphics.fillRect(2, viewHeight - 6, width - 4, 3);
        drawLine(graphics, 3, viewHeight - 3, width - 4, viewHeight - 3);
    }

    // ---- drawing: scroll arrows ----

    private final void drawScrollUpArrow(long layout) {
        if (scrollOffset == 0) {
            return;
        }
        drawUpArrow(layout, 0xFFFFFF);
    }

    private final void drawScrollDownArrow(long layout, int rows) {
        if (scrollOffset >= getValueForType() - rows) {
            return;
        }
        drawDownArrow(layout, 0xFFFFFF);
    }
    // Triangle pointing up: rows narrow from the bottom edge to the top
    private final void drawUpArrow(long frame, int color) {
        setViewport(frame);
        int left = 0;

        graphics.setColor(color);
        for (int n = viewHeight - 1; n >= 0; n--) {
            drawLine(graphics, left, n, width - left - 1, n);
            left++;
        }
        popViewport();
    }
    // Triangle pointing down: rows narrow from the top edge to the bottom
    private final void drawDownArrow(long frame, int color) {
        setViewport(frame);
        int left = 0;

        graphics.setColor(color);
        for (int r = 0; r < viewHeight; r++) {
            drawLine(graphics, left, r, width - left - 1, r);
            left++;
        }
        popViewport();
    }

    final void drawLeftArrow(long frame, int color) {
        setViewport(frame);
        int top = 0;

        graphics.setColor(color);
        for (int c = width - 1; c >= 0; c--) {
            drawLine(graphics, c, top, c, viewHeight - top - 1);
            top++;
        }
        popViewport();
    }

    final void drawRightArrow(long frame, int color) {
        setViewport(frame);
        int top = 0;

        graphics.setColor(color);
        for (int c = 0; c < width; c++) {
            drawLine(graphics, c, top, c, viewHeight - top - 1);
            top++;
        }
        popViewport();
    }

    private final void clearHeaderRow() {
        setViewport(1125908519321638L);
        fillBackground(0x000000);
        popViewport();
    }
    final void drawHeaderRow() {
        clearHeaderRow();
        drawCurrentDate();
    }
    private final void drawDateLine(int year, int month, int day) {
        setViewport(5629551094267928L);
        drawText(0, formatDate(year, month, day), Graphics.VCENTER | Graphics.LEFT);
        popViewport();
    }

    private final void drawCurrentDate() {
        drawDateLine(getCurrentYear(), getMonth(), getWeekOfMonth());
    }

    final void drawTitleText(String headingText) {
        setViewport(37717870231552062L);
        drawWrapped(graphics, width, viewHeight, headingText, 1, 0, Graphics.HCENTER | Graphics.VCENTER);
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
            graphics.drawImage(background, width / 2, viewHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

        }
        if (active2) {
            drawProgressScreen(getStage() == 33);
        }
        if (backgroundImage != null) {
            int x = 0;
            if (slidingIn) {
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

                requestRedraw(true);
            }

            graphics.drawImage(backgroundImage, x, 0, Graphics.TOP | Graphics.LEFT);
        }
        drawBorder();
        popViewport();
        if (StageController.getElapsed() >= 300) {
            slidingIn = false;
        }
    }

    private final void drawTwoColumnLine(long layout, String labelLeft, String valueLeft) {
        setViewport(layout);
        int cx = 0;
        int midY = unpackHeight(layout) / 2;
        cx += drawString(0, labelLeft, cx, midY, Graphics.VCENTER | Graphics.LEFT);
        cx += drawString(0, "", cx, midY, Graphics.VCENTER | Graphics.LEFT);
        drawString(0, valueLeft, cx, midY, Graphics.VCENTER | Graphics.LEFT);
        popViewport();
    }

    final void drawSongDetail() {
        int idx = slotIndex(selectedChartEntry);
        applyViewportOffset(1126088907948360L, 0, 16);

        drawSongRow(selectedChartEntry, 0, 0);
        popViewport();
        if (selectedChartEntry > 0) {
            drawUpArrow(47288079556149256L, 0xFFFFFF);
        }
        if (selectedChartEntry < getChartLength() - 1) {
            drawDownArrow(47288371613925384L, 0xFFFFFF);
        }

        drawTwoColumnLine(9008049677795350L, getString(99), getTrendName(songTrend[idx]));

        drawTwoColumnLine(9008169936879638L, getString(100), getStageName(songStage[idx]));

        String partnerCaption = getString(101);
        String partnerName = songPartner[idx] != invalidId
        ? getArtistOrPlayerName(songPartner[idx])
        : getString(277);
        drawTwoColumnLine(9008290195963926L, partnerCaption, partnerName);

        setViewport(9008487764459542L);
        int days = getAge(idx);
        int week = days / 4;

        if (week == 0) {
            drawText(0, getString(102), Graphics.VCENTER | Graphics.LEFT);
        } else if (week == 1) {
            drawText(0, getString(103), Graphics.VCENTER | Graphics.LEFT);
        } else {
            StringBuffer buf = new StringBuffer(getString(104));
            substituteParam(buf, 0, String.valueOf(week));
            drawText(0, buf.toString(), Graphics.VCENTER | Graphics.LEFT);
        }
        popViewport();
    }
    int lastEventIndex = -1;
    int energyStake;
    private static int buildId;
    final void drawArtistDetail() {
        applyViewportOffset(1126088907948360L, 0, 16);
        drawArtistRow(selectedRank, 0, 0);
        popViewport();
        if (selectedRank > 0) {
            drawUpArrow(47288079556149256L, 0xffffff);
        }
        if (selectedRank < getPopularityCount() - 1) {
            drawDownArrow(47288371613925384L, 0xffffff);
        }
        setViewport(4504338382717106L);
        int row = 0;
        for (int r = 0; r < 7; ++r) {
            if (r == getRankedArtist(selectedRank)) {
                continue;
            }
            applyViewportOffset(9007972367990812L, 0, row * 28);
            setViewport(9007972367990806L);
            drawText(0, getArtistOrPlayerName(r), 38 - 32);
            popViewport();
            setViewport(68680676006428688L);
            drawRating(getRelation(getRankedArtist(selectedRank), r));
            popViewport();
            popViewport();
            ++row;
        }
        popViewport();
    }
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
        drawTwoColumnLine(7319002242088982L, getString(81), String.valueOf(popularity[0]));
        setViewport(7319105319206934L);
        drawStars(true, popularity[0], false);
        popViewport();
        setViewport(7319251350192150L);
        drawText(0, getString(82), 38 - 32);
        popViewport();
        setViewport(7319354427310102L);
        drawStars(false, getEnergy(), false);
        popViewport();
        setViewport(7319500458295318L);
        drawText(0, getString(83), 38 - 32);
        popViewport();
        setViewport(7319603535413270L);
        drawStars(false, equipmentBonus, false);
        popViewport();
        setViewport(7319844053188630L);
        drawText(0, formatMoney(money), 38 - 32);
        popViewport();
        if (isFlagSet(0)) {
            setViewport(51229923240575006L);
            drawBox(51229923240575006L, 1122850, 2258824, 0);
            setViewport(52918790279921686L);
            if (isFlagRepeated()) {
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
        if (isFullRedraw()) {
            clearScreen();
            drawPanel();
            GameBase drawable = currentDrawable();
            setViewport(5066798709604652L);
            drawable.paint(graphics);
            popViewport();
            if (drawable.hasPrevious()) {
                drawUpArrow(47288010836672520L, 2258824);
            }
            if (drawable.hasNext()) {
                drawDownArrow(47289333686599688L, 2258824);
            }
            drawFooter();
        }
    }
    final void drawTextBox() {
        drawBox(1126939311472784L, 1122850, 2258824, 0);
        GameBase drawable = currentDrawable();
        setViewport(4504724929773670L);
        drawable.paint(graphics);
        popViewport();
        if (drawable.hasNext()) {
            drawDownArrow(45600518186860550L, 2258824);
        }
    }

    final void drawBorder() {
        graphics.setColor(0xffffff);
        graphics.drawRect(0, 0, width - 1, viewHeight - 1);
        graphics.drawRect(1, 1, width - 3, viewHeight - 3);
        graphics.setColor(0);
        graphics.drawRect(2, 2, width - 5, viewHeight - 5);
    }
    final void drawRivalPanel(long panelFrame, long portraitFrame, long captionFrame, int progress) {
        int rivalIndex = clubRivals[getLocationParam(currentLocation)];
        // Nothing is drawn when no rival is at this club.
        if (rivalIndex <= 0) {
            return;
        }
        if (progress < 300) {
            long saved = panelFrame;
            int shownWidth=(unpackWidth(panelFrame)*progress/300);
            panelFrame = packRect(
                    unpackX(panelFrame)+(unpackWidth(saved)-shownWidth)/2,
                    unpackY(panelFrame),
                    shownWidth,
                    unpackHeight(panelFrame));
        }
        setViewport(panelFrame);
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, viewHeight);
        if (progress < 500) {
            int stripe = width/6;
            int stripeX = (width+stripe*2)*progress/500-stripe;
            graphics.setColor(0xffffff);
            graphics.fillRect(stripeX, 1, stripe, viewHeight - 2);
        }
        // The rival's portrait and text appear only after the opening wipe finishes.
        if (progress > 300) {
            setViewport(portraitFrame);
            drawSpriteAligned(graphics,3,0,0,width,viewHeight,rivalIndex);
            popViewport();
            setViewport(captionFrame);
            StringBuffer captionBuf = new StringBuffer(getString(114));
            substituteParam(captionBuf,0,getArtistOrPlayerName(rivalIndex));
            drawWrapped(graphics, width, viewHeight,captionBuf.toString(),1,0,38-32);
            popViewport();
        }
        popViewport();
    }
    private final int eventSteps(int i) {
        int result = 0;
        int base;
        switch (eventLog[0][i]) {
            case 1:
            case 18: {
                return 1;
            }
            case 2: {
                int relation = getRelation(0, eventLog[2][i]);
                int diff= relation-eventLog[1][i];
                int levelDiff=levelOf(diff);
                int levelH=levelOf(relation);
                if ((relation <= 0 && diff <= 0) || (relation >= 0 && diff >= 0)) {
                    return absValue(levelH - levelDiff);
                } else {
                    return levelDiff + levelH;
                }
            }
            case 4:
                base = popularity[0];
                break;
            case 5:
                base = equipmentBonus;
                break;
            case 6:
                base = getEnergy();
                break;
            default:
                return 0;
        }
        int tierDiff = absValue(scoreTier(base) - scoreTier(base - eventLog[1][i]));
        if (eventLog[0][i] == 4) {
            return max(tierDiff, 1);
        }
        return tierDiff;
    }
    private final void drawEventPips(int i, int row, int yOff, boolean previous, boolean isFading, int fraction) {
        int value = valueAt(i, previous, isFading, fraction);
        graphics.translate(16, 56 * row + 292 - 268 - yOff);
        drawRating(value);
        graphics.translate(-16, -(56 * row + 292 - 268 - yOff));
    }
    private final void drawEventStars(int i, int row, int yOff, boolean flag, boolean previous, boolean isFading, int fraction) {
        int value = valueAt(i, previous, isFading, fraction);
        graphics.translate(16, 56 * row + 292 - 268 - yOff);
        drawStars(flag, value, false);
        graphics.translate(-16, -(56 * row + 292 - 268 - yOff));
    }
    /**
     * previous gives the value before the change and isFading gives the final value. Otherwise the
     * value moves from old toward new over eventSteps*500 ms and is capped at the final value.
     */
    private final int valueAt(int i, boolean previous, boolean isFading, int fraction) {
        int base = 0;
        if (eventLog[0][i] == 4) {
            base = popularity[0];
        }
        if (eventLog[0][i] == 6) {
            base = getEnergy();
        }
        if (eventLog[0][i] == 5) {
            base = equipmentBonus;
        }
        if (eventLog[0][i] == 2) {
            base = getRelation(0, eventLog[2][i]);
        }
        if (eventLog[0][i] == 1) {
            base = money;
        }
        if (previous) {
            return base-eventLog[1][i];
        } else if (isFading) {
            return base;
        } else {
            if (eventLog[1][i]<0) {
                return max(base, base - eventLog[1][i] + eventLog[1][i] * fraction / (max(1, eventSteps(i)) * 500));
            } else {
                return min(base, base - eventLog[1][i] + eventLog[1][i] * fraction / (max(1, eventSteps(i)) * 500));
            }
        }
    }

    private final void drawEventLabel(int i, int row, int yOff, boolean previous, boolean isFading, int fraction) {
        if (eventLog[0][i] != 4) {
            drawString(0, getEventName(i), 16, 56 * row + 268 - 268 + 11 - yOff, 6);
        } else {
            StringBuffer buffour = new StringBuffer(getString(81));
            buffour.append(" : ");
            buffour.append(valueAt(i, previous, isFading, fraction));
            drawString(0, buffour.toString(), 16, 56 * row + 268 - 268 + 11 - yOff, 6);
        }
        switch (eventLog[0][i]) {
            case 0:
                drawString(0, formatDate(getCurrentYear(), getMonth(), getWeekOfMonth()), 16, 56 * row + 292 - 268 + 11 - yOff, 6);
                break;
            case 1: {
                drawString(0, formatMoney(valueAt(i, previous, isFading, fraction)), 16, 56 * row + 292 - 268 + 11 - yOff, 6);
                break;
            }
            case 2:
                drawEventPips(i, row, yOff, previous, isFading, fraction);
                break;
            case 4:
                drawEventStars(i, row, yOff, true, previous, isFading, fraction);
                break;
            case 5:
                drawEventStars(i, row, yOff, false, previous, isFading, fraction);
                break;
            case 6:
                drawEventStars(i, row, yOff, false, previous, isFading, fraction);
                break;
            case 7:
                drawString(0, getTrendName(eventLog[2][i]), 16, 56 * row + 292 - 268 + 11 - yOff, 6);
                break;
            case 8:
                drawString(0, getStageName(eventLog[2][i]), 16, 56 * row + 292 - 268 + 11 - yOff, 6);
                break;
            case 9:
                drawString(0, getArtistOrPlayerName(eventLog[2][i]), 16, 56 * row + 292 - 268 + 11 - yOff, 6);
                break;
            case 14:
                drawString(0, getClubName(eventLog[2][i]), 16, 56 * row + 292 - 268 + 11 - yOff, 6);
                break;
            case 15:
                drawString(0, getString(55 + eventLog[2][i]), 16, 56 * row + 292 - 268 + 11 - yOff, 6);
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
            size = 56 * (500 - fraction) / 500;
        } else {
            size = 56 * fraction / 500;
        }
        int x = 61 - size / 2 + i * 14;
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
        if (eventLog[1][currentEvent] < 0) {
            size = 42 * fraction / 500;
        } else {
            size = 42 - 42 * fraction / 500;
        }
        graphics.fillArc(61 - size / 2 + i * 14, 303 - size / 2, size, size, 0, 360);
    }
    final void requestSkip() {
        skipRequested = true;
    }
    /**
     * The first call only starts playback of event 0. Later calls advance one event after
     * 1000+500*eventSteps ms.
     */
    final void updateEvents() {
        synchronized(this) {
            if (!eventPlaybackStarted) {
                eventPlaybackStarted = true;
                currentEvent = 0;
                eventStartTime = getTickerTime();
                clearKeys();
                clearKeyCodes();
                return;
            }
            // Skipping moves eventStartTime back so the current event counts as fully played. On the
            // last event it also starts the stage transition.
            if (isKeyHeld(8) || skipRequested) {
                skipRequested = false;
                eventStartTime = getTickerTime() - (1500+eventSteps(currentEvent)*500);
                if (eventCount() == 0 || currentEvent == eventCount()-1) {
                    StageController.applyTransition(60);
                }
            }
            clearKeys();
            clearKeyCodes();
            if (getTickerTime() - eventStartTime >= 1000+eventSteps(currentEvent)*500 && currentEvent < eventCount()-1) {
                ++currentEvent;
                eventStartTime = getTickerTime();
            }
            return;
        }
    }
    final void drawEvents() {
        drawEventPlayback();
    }
    /**
     * Three phases per event. First the new row slides in for 500 ms. Then it animates for
     * eventSteps 500 ms steps. Then it shows its final value.
     */
    final void drawEventPlayback() {
        synchronized(this) {
            drawBox(1126939311472784L, 1122850, 2258824, 0);
            if (!eventPlaybackStarted) {
                return;
            }
            int elapsedTime = getTickerTime() - eventStartTime;
            if (eventCount() == 0) {
                return;
            }
            if (elapsedTime < 500) {
                setViewport(10697200184328300L);
                int yOff = 56 - 56 * elapsedTime / 500;
                drawEventLabel(currentEvent, 0, yOff, true, false, 0);
                if (currentEvent > 0) {
                    drawEventLabel(currentEvent - 1, 1, yOff, false, true, 0);
                }
                if (currentEvent > 1) {
                }
                popViewport();
            } else if (elapsedTime < 500 + 500*eventSteps(currentEvent)) {
                int t = elapsedTime - 500;
                int kind = eventLog[0][currentEvent];
                switch (kind) {
                    case 5:
                    case 6:
                    case 4: {
                        if (scoreTier(valueAt(currentEvent, true, false, t / 500 * 500)) != scoreTier(valueAt(currentEvent, false, true, 0))) {
                            int tier = scoreTier(valueAt(currentEvent, false, false, t / 500 * 500));
                            if (eventLog[1][currentEvent] < 0) {
                                --tier;
                            }
                            drawScorePulse(tier, kind == 4, t % 500);
                        }
                        break;
                    }
                    case 2: {
                        int b1 = valueAt(currentEvent, false, false, t - t % 500);
                        int b2 = valueAt(currentEvent, false,false, t - t % 500 + 500);
                        int level = levelOf(valueAt(currentEvent, false, false, (t - t % 500) / 500 * 500));
                        boolean up = absValue(b1) < absValue(b2);
                        if (!up) {
                            --level;
                        }
                        drawLevelPulse(level, up, up ? (b2 < 0) : (b1 < 0), t % 500);
                        break;
                    }
                }
                setViewport(10697200184328300L);
                drawEventLabel(currentEvent, 0, 0, false, false, t);
                if (currentEvent > 0) {
                    drawEventLabel(currentEvent-1, 1, 0, false, true, t);
                }
                if (currentEvent > 1) {
                }
                popViewport();
            } else {
                setViewport(10697200184328300L);
                drawEventLabel(currentEvent, 0, 0, false, true, 0);
                if (currentEvent > 0) {
                    drawEventLabel(currentEvent - 1, 1, 0, false, true, 0);
                }
                if (currentEvent > 1) {
                }
                popViewport();
            }
            return;
        }
    }
    final void drawIntro() {
        if (isFullRedraw()) {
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
        int x = width / 2 - textWidth(0, s) / 2 + 2 * charWidth(0, ' ');
        drawObject(0, graphics, s, 0, end, x, viewHeight / 2,38-32);
    }
    public final void drawProgressScreen(boolean animated) {
        int timer;
        if (animated) {
            timer = getStageTime();
            requestRedraw(true);
        } else {
            timer = 3000;
        }
        if (hasUpgrade()) {
            drawProgress(timer);
        } else {
            drawTimer(timer);
        }
    }
    public final void drawProgress(int time) {
        int unit;
        int spriteId;
        if (equipmentOwned[9]) {
            unit = 500;
            spriteId = 6;
        } else if (equipmentOwned[8]) {
            unit = 280;
            spriteId = 5;
        } else {
            unit = 278;
            spriteId = 4;
        }
        int offset = cosScaled(90 * min(time, 2000) / 2000, unit) - unit;
        int y = 194;
        if (time >= 3000) {
            drawSpriteFrame(graphics, 8, (unit >> 1) - 68, y, 0);
        }
        drawSprite(graphics, spriteId, offset, y);
        drawBorder();
    }
    public final void drawTimer(int time) {
        int width1 =  86*min(1000,time)/1000;
        drawSpriteFrame(graphics, 8, width1, 218,0);
        drawBorder();
    }
    final void drawSpreadingText(String s, int x, int y, int anchor, int phase, int total) {
        if (phase > total) return;
        int length = s.length();
        int step=10*phase/total;
        int pos = x - (textWidth(1, s) + length*step)/2;
        for (int k = 0; k < length; ++k) {
            if (pos < width) {
                pos += drawObject(1, graphics, s, k, 1, pos, y, 4 | anchor);
            }
            pos+=step;
        }
    }
    final void drawHeading(String s) {
        setViewport(687217836078L);
        fillBackground(0x330000);
        graphics.setColor(0);
        drawLine(graphics,0, 0, width, 0);
        drawLine(graphics,0, viewHeight-1, width, viewHeight-1);
        graphics.setColor(0xaa0000);
        drawLine(graphics,0, 1, width, 1);
        drawLine(graphics,0, viewHeight-2, width, viewHeight-2);
        graphics.setColor(0xffffff);
        drawText(1, graphics, s, width >> 1, viewHeight >> 1, 3);
        popViewport();
    }
    final void drawPopularityLabel() {
        StringBuffer buffour = new StringBuffer();
        buffour.append(playerName);
        buffour.append(": ");
        int v=popularity[0];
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
        } else {
            buffour.append(getString(285));
        }
        setViewport(7318478254375008L);
        drawWrapped(graphics, width, viewHeight, buffour.toString(),1,0,3);
        popViewport();
    }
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
        for (int i = 0; i < 7; ++i) {
            for (int j = i; j < 7; ++j) {
                if (i == j) {
                    relationGrid[i][j] = 0;
                } else {
                    relationGrid[i][j] = randomBelow(800) - 400;
                }
            }
        }
    }
    public final void decreaseRelation(int first, int second, int amount, boolean spillOver, boolean logChange) {
        changeRelation(first, second, -amount, spillOver, logChange);
    }
    public final void increaseRelation(int first, int second, int amount, boolean spillOver, boolean logChange) {
        changeRelation(first, second, amount, spillOver, logChange);
    }
    private final void changeRelation(int first, int second, int amount, boolean spillOver, boolean logChange) {
        if (first == second) {
            return;
        }
        int lowerParty = min(first, second);
        int higherParty = max(first, second);
        int delta=clamp(relationGrid[lowerParty][higherParty]+amount,-1000,1000) - relationGrid[lowerParty][higherParty];
        boolean warn = wouldCrossThreshold(lowerParty, higherParty, delta);
        if (!warn) logChange = false;
        relationGrid[lowerParty][higherParty] += delta;
        if (logChange && delta != 0) {
            if (amount < 0) {
                logEvent(2, delta, second);
            } else {
                logEvent(2, delta, second);
            }
        }

        if (spillOver) {
            // strong feelings towards the second party spill over onto the first
            for (int k = 0; k < 7; ++k) {
                if (k != second && k != first) {
                    int d2 = min(k, second);
                    int c2 = max(k, second);
                    int current = relationGrid[d2][c2];
                    if (absValue(current) > 400) {
                        int spill = absValue(amount)*(absValue(current)-400)/600;
                        if ((amount<0 && current>0) || (amount>0 && current<0)) {
                            spill=-spill;
                        }
                        if (spill!=0) {
                            changeRelation(first, k, spill, false, logChange);
                        }

                    }

                }
            }
        }
    }
    public final int getRelation(int first, int second) {
        if (first==-1 || second==-1) return 0;
        int lowerParty = min(first, second);
        int higherParty = max(first, second);
        return relationGrid[lowerParty][higherParty];
    }
    public final void easeHostileRelations() {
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
    void saveRelations(DataOutputStream stream) throws IOException {
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 7; ++j) {
                stream.writeInt(relationGrid[i][j]);
            }
        }
    }
    void loadRelations(DataInputStream stream) throws IOException {
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 7; ++j) {
                relationGrid[i][j] = stream.readInt();
            }
        }
    }
    final int levelOf(int value) {
        int v = absValue(value);
        for (int k = 0; k < 5; ++k) {
            if (v - k * 200 < 100) {
                return k;
            }
        }
        return 5;
    }
    public final boolean wouldCrossThreshold(int i, int j, int delta) {
        return levelOf(relationGrid[i][j]) != levelOf(relationGrid[i][j] + delta) || signum(relationGrid[i][j] ) != signum(relationGrid[i][j] + delta);
    }
    final void logEvent(int kind, int amount, int target) {
        unchangedSinceSave = false;
        ++lastEventIndex;
        eventLog[0][lastEventIndex] = kind;
        eventLog[1][lastEventIndex] = amount;
        eventLog[2][lastEventIndex] = target;
    }
    final int eventCount() {
        if (lastEventIndex == -1) return 0;
        return lastEventIndex + 1;
    }
    /**
     * Clearing eventPlaybackStarted makes the next updateEvents restart playback from the first event.
     */
    final void resetEvents() {
        lastEventIndex= -1;
        eventPlaybackStarted = false;
    }
    final String getEventName(int i) {
        switch (eventLog[0][i]) {
            case 0: return getString(96);
            case 1: return getString(86);
            case 2: return getArtistOrPlayerName(eventLog[2][i]);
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
	private boolean soundEnabled = true;
	private final byte[] header = new byte[8];
	private final Object[] players = new Object[8];
	private Object lock;
	private int currentTrack = -1;
	private boolean looping;
	private Object currentPlayer = null;
	private int volume = 1;
	protected final byte[] dataBuffer = new byte[17938];
	private static final int IEND_CHUNK = fourCC("IEND");
	private Object[] resources = new Object[34];
	private static byte[][] cachedData = new byte[2][];
	private long lastFrameTime;
	private int frameDelay;
	int[] counters = new int[6];
	private static int[] palette;
	int menuOffset;
	private Thread[] threads = new Thread[6];
	private int threadCount;
	private volatile int threadState = 0;
	boolean firstRun = true;
	boolean pendingCall;
	protected Image backBuffer;
	protected boolean repaintNeeded;
	private int scrollY = 0;
	private int selection;
	private int[] basePopularity = new int[7];
	private int[] popularityRanking = new int[7];
	int[] trendLevel = new int[6];
	private boolean[] trendRising = new boolean[6];
	private int[] trendRange = new int[6];
	private int[] trendCenter = new int[6];
	private int[] trendRanking = new int[6];
	private int topUpgrade = 0;
	boolean monthChanged;
	private boolean entryPaid;
	boolean performed;
	public static int listSize;
	public static int listStart;
	public static int songDuration;
	private int[] songPeak = new int[Main.capacity];
	private int[] songTimer = new int[Main.capacity];
	private boolean chartViewed;
	int chartPage = 0;
	private boolean exitRequested = false;
	private boolean menuOpen = false;
	private int rivalCount;
	private int messageOffset = 0;
	private int language = 2;
	boolean tutorialShown = false;
	int selectedItem;

	public final void initPopularity() {
		basePopularity[0] = 30;
		popularity[0] = 30;
		for (int i = 1; i < 7; i++) {
			int base = getTableValue(4, i, 0);
			int spread = getTableValue(4, i, 1);
			int value = base + (randomBelow(spread * 2) - spread);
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
			while (true) {
				if (i >= capacity) {
					break;
				}
				int slot = slotIndex(i);
				if (songArtist[slot] == artist) {
					song = slot;
					break;
				}
				i++;
			}
			// A charted artist below 925 gains songSales / 50000. An uncharted artist always loses
			// 0..24, and a charted artist at 925 or above loses only on a coin flip.
			if (song > -1 && popularity[artist] < 925) {
				changePopularity(artist, songSales[song] / 50000, false);
			} else if (song == -1 || randomBelow(2) == 1) {
				changePopularity(artist, -randomBelow(25), false);
			}
		}
		sortPopularity();
	}

	private final void sortPopularity() {
		sortRanking(popularity, popularityRanking);
	}

	public final int getRankedArtist(int rank) {
		return popularityRanking[6 - rank];
	}

	public final int getPopularityCount() {
		return 7;
	}

	public final int getPopularityRowValue(int rank) {
		return getRankedArtist(rank);
	}

	public final String getRankedArtistName(int rank) {
		int artist = getRankedArtist(rank);
		if (artist == 0) {
			return playerName;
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
			trendUnlocked[i] = getTableValue(6, i, 0) == 1;
			trendRanking[i] = i;
			trendLevel[i] = randomBelow(1000);
			trendRising[i] = randomBelow(2) == 0;
			trendRange[i] = randomBelow(200) + 100;
			trendCenter[i] = randomBelow(400) + 300;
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
				step = start + randomBelow(200);
			} else {
				step = start - randomBelow(200);
			}
			int level = trendLevel[i] + step;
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
			} else if (randomBelow(3) == 2) {
				trendRising[i] = randomBelow(2) == 0;
			} else if (trendCenter[i] + trendRange[i] < trendLevel[i]) {
				trendRising[i] = false;
			} else if (trendCenter[i] - trendRange[i] > trendLevel[i]) {
				trendRising[i] = true;
			}
		}
		sortRanking(trendLevel, trendRanking);
	}

	public final int getRankedTrend(int rank) {
		return trendRanking[5 - rank];
	}

	public final int getTrendCount() {
		return 6;
	}

	public final int getTrendIcon(int trend) {
		return 0;
	}

	public final String getTrendName(int trend) {
		return getString(68 + trend);
	}

	public final String getTrendLabel(int trend) {
		return getString(68 + trend);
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
		for (int i = 0; i < clubRivals.length; i++) {
			clubRivals[i] = -1;
		}
		boolean[] placed = new boolean[6];
		for (int i = 0; i < 6; i++) {
			placed[i] = false;
		}
		// first try each rival's preferred slot
		for (int i = 1; i < 7; i++) {
			int chance = randomBelow(10);
			int preferred = getTableValue(4, i, 4);
			if (chance < 7 && clubRivals[preferred] == -1 && !isFlagSet(i)) {
				clubRivals[preferred] = i;
				placed[i - 1] = true;
			}
		}
		// then put some of the rest into any free slot
		for (int i = 1; i < 7; i++) {
			if (randomBelow(10) < 6 && !placed[i - 1] && !isFlagSet(i)) {
				int start = randomBelow(5);
				int slot = start;
				while (clubRivals[slot] != -1) {
					if (++slot >= 5) {
						slot = 0;
					}
					if (slot == start) {
						break;
					}
				}
				if (clubRivals[slot] == -1) {
					clubRivals[slot] = i;
					placed[i - 1] = true;
				}
			}
		}
		if (clubRivals[0] == -1) {
			for (int i = 1; i < 7; i++) {
				if (!placed[i - 1]) {
					clubRivals[0] = i;
					return;
				}
			}
			return;
		}
	}

	public final int getLocationType(int location) {
		return getTableValue(5, location, 0);
	}

	public final boolean isCurrentLocationOpen() {
		return isLocationOpen(currentLocation);
	}

	public final int getLocationParam(int location) {
		return getTableValue(5, location, 1);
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
				return getString(48);
			case 1:
				return getString(49);
			case 2:
				return getClubName(param);
			case 3:
				return getString(55 + param);
			default:
				return null;
		}
	}

	public final void clearClubRival(int slot) {
		clubRivals[slot] = -1;
	}

	public final void handleMapInput() {
		int direction = bitIndex(readDirection());
		if (direction != -1) {
			int previous = this.currentLocation;
			// The location table's columns 2..5 hold the neighbour reached in each direction.
			// locationEnteredAt is reset only when the move actually changed location.
			this.currentLocation = getTableValue(5, this.currentLocation, 2 + direction);
			if (previous != this.currentLocation) {
				locationEnteredAt = getTickerTime();
			}
			StageController.reset();
		}
		StageController.markDirty(false);
		if (pendingNews) {
			pendingNews = false;
			StageController.applyTransition(55);
		} else if (pendingOffer) {
			pendingOffer = false;
			StageController.applyTransition(56);
		} else if (pendingCall) {
			pendingCall = false;
			StageController.applyTransition(57);
		} else if (pendingInvite) {
			pendingInvite = false;
			StageController.applyTransition(66);
		} else if (pendingMessage) {
			pendingMessage = false;
			StageController.applyTransition(67);
		}
	}

	final void saveRivalSlots(DataOutputStream stream) throws IOException {
		for (int i = 0; i < 5; i++) {
			stream.writeInt(clubRivals[i]);
		}
	}

	final void loadRivalSlots(DataInputStream stream) throws IOException {
		for (int i = 0; i < 5; i++) {
			clubRivals[i] = stream.readInt();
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
		return getTableValue(7, item, 1);
	}

	public final int getEquipmentIcon(int item) {
		return 0;
	}

	public final String getEquipmentName(int item) {
		return getString(58 + item);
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
		return getTableValue(7, item, 0);
	}

	public final void buyEquipment() {
		int bonus = 0;
		// a new upgrade replaces the bonus of the previous one
		if (selectedEquipment > 7 && topUpgrade > 0) {
			bonus = -getEquipmentBonus(topUpgrade);
		}
		int total = bonus + getEquipmentBonus(selectedEquipment);
		equipmentOwned[selectedEquipment] = true;
		if (selectedEquipment >= 7) {
			topUpgrade = selectedEquipment;
			changeEnergy(100);
		}
		advanceWeeks(1);
		changeMoney(-getEquipmentPrice(selectedEquipment), 1);
		addEquipmentBonus(total);
	}

	public final String getBuyEquipmentText() {
		StringBuffer buffer = new StringBuffer(getString(276));
		substituteParam(buffer, 2, formatMoney(money));
		StringBuffer question = new StringBuffer(getString(144));
		substituteParam(question, 0, getEquipmentName(selectedEquipment));
		substituteParam(question, 1, formatMoney(getEquipmentPrice(selectedEquipment)));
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
		addEquipmentBonus(getTableValue(7, item, 0));
		equipmentOwned[item] = true;
	}

	public final void removeEquipment(int item) {
		addEquipmentBonus(-getTableValue(7, item, 0));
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
		elapsedWeeks = 0;
	}

	public final void advanceWeeks(int weeks) {
		int month = getMonth();
		elapsedWeeks += weeks;
		if (getMonth() > month) {
			monthChanged = true;
		}
		logEvent(0, weeks, 0);
	}

	// elapsedWeeks counts weeks: 4 to a month, 48 to a year
	public final int getYearOf(int weeks) {
		return 1 + (weeks + 0) / 48;
	}

	public final int getCurrentYear() {
		return getYearOf(elapsedWeeks);
	}

	public final int getMonthOf(int weeks) {
		return (weeks + 0) % 48 / 4;
	}

	public final int getMonth() {
		return getMonthOf(elapsedWeeks);
	}

	public final int getWeekOfMonth() {
		return elapsedWeeks % 4;
	}

	public final boolean isNewMonth() {
		return monthChanged;
	}

	public final void clearNewMonth() {
		monthChanged = false;
	}

	public final boolean isTimeUp() {
		return elapsedWeeks >= 144;
	}

	public final String formatDate(int year, int month, int week) {
		StringBuffer buffer = new StringBuffer(getString(163));
		substituteParam(buffer, 0, getString(164 + month));
		substituteParam(buffer, 1, String.valueOf(year));
		substituteParam(buffer, 2, String.valueOf(week + 1));
		substituteParam(buffer, 3, String.valueOf(4));
		return buffer.toString();
	}

	public final int toMonths(int weeks) {
		return weeks / 4;
	}

	public final void initStages() {
		for (int i = 0; i < 7; i++) {
			stageUnlocked[i] = getTableValue(8, i, 0) == 1;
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
		return getString(74 + stage);
	}

	public final String getStageLabel(int stage) {
		return getString(74 + stage);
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
			passUnlocked[i] = getTableValue(9, i, 0) == 1;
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
		StringBuffer buffer = new StringBuffer(getString(276));
		substituteParam(buffer, 2, formatMoney(money));
		buffer.append(" ");
		StringBuffer price = new StringBuffer(getString(130));
		substituteParam(price, 0, formatMoney(getRecordingPrice()));
		buffer.append((Object) price);
		return buffer.toString();
	}

	public final String getStatusText() {
		if (popularity[0] * 100 / 1000 < 20) {
			if (demoCount < 3) {
				return getString(275);
			}
		}
		return getString(274);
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
			clubUnlocked[i] = getTableValue(10, i, 0) == 1;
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
		return getString(50 + club);
	}

	// the fee grows with the gap to the club's required popularity
	public final int getEntryFee() {
		int gap = getTableValue(10, getLocationParam(currentLocation), 1) - popularity[0];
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
		return popularity[0] >= getTableValue(10, getLocationParam(currentLocation), 2);
	}

	public final void payEntry() {
		entryPaid = true;
		changeMoney(-getEntryFee(), 1);
		if (popularity[0] >= getTableValue(10, getLocationParam(currentLocation), 1)) {
			changePopularity(0, 1, true);
		}
	}

	public final boolean canPerform() {
		return entryPaid || popularity[0] >= getTableValue(10, getLocationParam(currentLocation), 1);
	}

	public final void perform() {
		advanceWeeks(1);
		int required = getTableValue(10, getLocationParam(currentLocation), 1);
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
		changePopularity(0, -popularity[0] * 10 / 100, true);
	}

	public final String getEntryFeeText() {
		StringBuffer buffer = new StringBuffer(getString(125));
		substituteParam(buffer, 0, formatMoney(getEntryFee()));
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
		return getString(158 + getLocationParam(currentLocation));
	}

	public final void initChart() {
		demoCount = 0;
		chartViewed = false;
		chartSorted = false;
		for (int i = 0; i < capacity; i++) {
			songArtist[i] = -1;
			songSales[i] = capacity - i;
		}
		songPeak[0] = 0;
		for (int i = 0; i < capacity; i++) {
			// Initial songs cycle through rivals 6 down to 1. The release week is then pushed back
			// 0..12 weeks, which overrides the week set in createSong.
			createSong(6 - i % 6, i);
			songReleaseWeek[i] = -randomBelow(13);
		}
		ensureOrder();
	}

	public final int getAge(int slot) {
		return elapsedWeeks - songReleaseWeek[slot];
	}

	private final void createSong(int artist, int slot) {
		songArtist[slot] = artist;
		songStudio[slot] = getTableValue(4, artist, 2);
		int partner = randomBelow(7);
		int tries = 3;
		// look for a partner of similar popularity
		while (absValue(popularity[partner] - popularity[artist]) > 300 || partner == artist) {
			partner = randomBelow(7);
			if (tries < 1) {
				break;
			}
			tries--;
		}
		if (tries > 1) {
			songPartner[slot] = partner;
		} else {
			songPartner[slot] = invalidId;
		}
		songTrend[slot] = getRankedTrend(randomBelow(6));
		// popular artists tend to follow the leading trends
		for (int rank = 0; rank < 6; rank++) {
			if (rank == 5 || randomBelow(1000) < popularity[artist] / 2) {
				songTrend[slot] = getRankedTrend(rank);
				break;
			}
		}
		songStage[slot] = randomBelow(7);
		songEnergy[slot] = getTableValue(4, artist, 3);
		songTitle[slot] = createUniqueTitle(songTrend[slot]);
		songReleaseWeek[slot] = elapsedWeeks;
		chartSorted = false;
		songTimer[slot] = songDuration;
		if (songPartner[slot] != invalidId) {
			changeRelation(artist, songPartner[slot], 600, true, false);
		}
	}

	private final String createUniqueTitle(int trend) {
		String title = createTitle(trend);
		boolean unique = false;
		while (!unique) {
			for (int i = 0; i < capacity; i++) {
				int slot = slotIndex(i);
				String other = songTitle[slot];
				if (other != null && other.equals(title)) {
					title = createTitle(trend);
					break;
				}
				if (i == capacity - 1) {
					unique = true;
				}
			}
		}
		return title;
	}

	private final String createTitle(int trend) {
		StringBuffer buffer = new StringBuffer();
		if (randomBelow(5) < 3) {
			buffer.append(getString(319 + randomBelow(24) + trend * 25));
		} else {
			buffer.append(getString(272));
			buffer.append(" ");
			if (randomBelow(4) != 0) {
				buffer.append(getString(286 + randomBelow(26)));
				buffer.append(" ");
			}
			if (trend == 5) {
				if (randomBelow(2) == 1) {
					buffer.append(getString(317));
				} else {
					buffer.append(getString(318));
				}
			} else {
				buffer.append(getString(312 + trend));
			}
		}
		return buffer.toString();
	}

	public final void selectContact() {
		if (selectedContact > 0 && !contactMet[selectedContact]) {
			StageController.applyTransition(51);
		} else {
			// A non-positive selection means no contact, stored as invalidId.
			if (selectedContact <= 0) {
				selectedContact = invalidId;
			}
			StageController.applyTransition(50);
		}
	}

	public final void selectTrend() {
		if (trendUnlocked[selectedTrend]) {
			StageController.applyTransition(50);
		} else {
			StageController.applyTransition(51);
		}
	}

	public final void selectStage() {
		if (!stageUnlocked[selectedStage]) {
			StageController.applyTransition(51);
		} else if (!canAfford(getRecordingPrice())) {
			if (canTakeLoan()) {
				StageController.applyTransition(65);
			} else {
				StageController.applyTransition(62);
			}
		} else {
			StageController.applyTransition(50);
		}
	}

	public final void selectDefault() {
		StageController.applyTransition(50);
	}

	public final int computeSongSales(int slot) {
		if (songArtist[slot] == -1) {
			return 0;
		}
		int relation = 0;
		if (songPartner[slot] != invalidId) {
			relation = getRelation(songArtist[slot], songPartner[slot]);
		}
		return computeSales(popularity[songArtist[slot]], songStudio[slot], songStage[slot], songTrend[slot], songEnergy[slot], relation, songReleaseWeek[slot]);
	}

	// sales fade out over the months after release and stop after nine
	public final int computeSales(int artistPopularity, int studioIndex, int stageIndex, int trend, int energySpent, int relation, int release) {
		int months = toMonths(elapsedWeeks - release);
		if (months > 9) {
			return 0;
		}
		int sales = 0;
		int popularityPct = artistPopularity * 100 / 1000;
		int styleFit = getTableValue(9, studioIndex, 2 + stageIndex);
		int trendPct = trendLevel[trend] * 100 / 1000;
		int skillPct = energySpent * 100 / 1000;
		int total = sales + popularityPct * 50000 / 100 + trendPct * 100000 / 100 + skillPct * 50000 / 100 + 50000 * styleFit / 100;
		int trendSales = trendPct * (percentOf(popularityPct * 90 / 100, 750000) * styleFit / 100) / 100;
		int bonus = percentOf(skillPct * 90 / 100, trendSales);
		if (relation < 0) {
			bonus += percentOf(absValue(relation) * 90 / 1000, bonus);
		}
		return percentOf((9 - months) * (months < 1 ? 45 : 90) / 9, total + bonus);
	}
    int selectedIndex = -1;
    boolean toggled;
    public static int chartLength;
    private int[] chartMovement = new int[Main.capacity];
    private int[] choiceIds = new int[3];
    private int[] choiceWeights = new int[22];
    private boolean skipped = false;
    private int level;
    private boolean flashing;
    private int offset = 0;
    private int mode;
    private int state;
    private int subState;
    private int timerCount;

    public final void updateChart() {
        int[] oldRanking = new int[capacity];
        ensureOrder();
        System.arraycopy(chartRanking, 0, oldRanking, 0, capacity);
        for (int i = 0; i < capacity; i++) {
            this.chartMovement[i] = movementSame;
        }
        int last = capacity - 1;
        for (int rank = 1; rank < 7; rank++) {
            if (!this.isFlagSet(rank)) {
                boolean free = true;
                for (int j = 0; j < capacity; j++) {
                    int slot = this.slotIndex(j);
                    if (songArtist[slot] == rank) {
                        if (j < 3 || this.getAge(slot) < 12) {
                            free = false;
                            break;
                        }
                    }
                }
                if (free && this.randomBelow(5) >= 3) {
                    int slot = this.slotIndex(last);
                    int slotArtist = songArtist[slot];
                    while (slotArtist == 0 && this.getAge(slot) <= 4) {
                        slot = this.slotIndex(--last);
                        slotArtist = songArtist[slot];
                    }
                    createSong(rank, this.slotIndex(last--));
                }
            }
        }
        for (int i = 0; i < capacity; i++) {
            songSales[i] = this.computeSongSales(i);
        }
        chartSorted = false;
        ensureOrder();
        for (int i = 0; i < capacity; i++) {
            int lane = oldRanking[i];
            if (chartMovement[lane] == movementNew) {
                continue;
            }
            if ((elapsedWeeks - songReleaseWeek[lane]) / 4 == 0) {
                chartMovement[lane] = movementNew;
            } else {
                for (int j = 0; j < capacity; j++) {
                    int other = chartRanking[j];
                    if (other == lane) {
                        if (i == j) {
                            chartMovement[other] = movementSame;
                        } else if (i > j) {
                            chartMovement[other] = movementDown;
                        } else {
                            chartMovement[other] = movementUp;
                        }
                    }
                }
            }
        }
    }

    public final void signRecordDeal() {
        this.recordDeal = true;
        this.logEvent(16, 0, 0);
    }

    public final boolean hasRecordDeal() {
        return this.recordDeal;
    }

    public final boolean isEnergyHigh() {
        return this.getEnergy() >= 250;
    }

    public final boolean hasPlayerSongInChart() {
        for (int i = 0; i < capacity; i++) {
            int slot = this.slotIndex(i);
            if (songArtist[slot] == 0) {
                return true;
            }
        }
        return false;
    }

    public final void resetStake() {
        this.energyStake = this.getEnergy() > 300 ? 300 : this.getEnergy();
        selectedContact = 0;
    }

    public final void prepareSongTitle() {
        this.input = createUniqueTitle(selectedTrend);
    }

    public final void recordSong() {
        this.advanceWeeks(4);
        this.changeEnergy(-this.energyStake);
        this.changeMoney(-this.getRecordingPrice(), 1);
        if (this.recordDeal) {
            this.ensureOrder();
            int top = this.chartRanking[0];
            if (this.selectedContact != invalidId) {
                this.decreaseRelation(0, this.selectedContact, 600, true, true);
            }
            int score = this.computeSales(
                    this.popularity[0],
                    this.getLocationParam(this.currentLocation),
                    this.selectedStage,
                    this.selectedTrend,
                    this.energyStake,
                    this.getRelation(0, this.selectedContact),
                    this.elapsedWeeks);
            if (score > this.songSales[top]) {
                this.songTitle[top] = this.input;
                this.songPartner[top] = this.selectedContact;
                this.songTrend[top] = this.selectedTrend;
                this.songStage[top] = this.selectedStage;
                this.songEnergy[top] = this.energyStake;
                this.songStudio[top] = this.getLocationParam(this.currentLocation);
                this.songArtist[top] = 0;
                this.songReleaseWeek[top] = this.elapsedWeeks - this.getWeekOfMonth();
                this.lastSongCharted = true;
            } else {
                this.lastSongCharted = false;
            }
        } else {
            this.demoCount++;
            int score = 33
                    + (100
                    * this.computeSales(this.popularity[0],
                    this.getLocationParam(this.currentLocation),
                    this.selectedStage, this.selectedTrend, this.energyStake,
                    this.getRelation(0, this.selectedContact), this.elapsedWeeks))
                    / 1000000;
            if (this.demoCount <= 3) {
                this.changePopularity(0, score, true);
            }
            if (this.selectedContact != invalidId) {
                this.decreaseRelation(0, this.selectedContact, 600, true, true);
            }
        }
    }

    public final int getRecordingPrice() {
        int total = this.getTableValue(9,
                this.getLocationParam(this.currentLocation), 1)
                + this.getTableValue(8, this.selectedStage, 1);
        if (!this.recordDeal) {
            return total / 3;
        }
        return total;
    }

    public final void adjustStake() {
        if (this.isKeyHeld(2)) {
            this.energyStake -= 100;
        } else if (this.isKeyHeld(5)) {
            this.energyStake += 100;
        }
        this.energyStake = this.clamp(this.energyStake, 250, this.getEnergy());
        if (this.energyStake + 100 > this.getEnergy()) {
            this.energyStake = this.getEnergy();
        }
        this.clearKeys();
    }

    public final void drawStakeBar() {
        this.setViewport(5630822404587562L);
        this.drawBox(5630822404587562L, 1122850, 2258824, 0);
        this.setViewport(7882665166897174L);
        this.drawStars(false, this.energyStake, true);
        this.graphics.setColor(16777215);
        if (this.energyStake >= 350) {
            this.drawLeftArrow(8164140124930070L, 16777215);
        }
        if (this.energyStake <= this.getEnergy() - 50) {
            this.drawRightArrow(87821558534045718L, 16777215);
        }
        this.popViewport();
        this.popViewport();
    }

    public final int getChartLength() {
        return chartLength;
    }

    public final int getChartMovement(int chartRank) {
        return chartMovement[this.slotIndex(chartRank)];
    }

    public final String getChartTitle(int rank) {
        this.ensureOrder();
        return songTitle[this.slotIndex(rank)];
    }

    // Rebuilds the rank order of the slots only when it was invalidated.
    private final void ensureOrder() {
        if (!chartSorted) {
            sortRanking(songSales, chartRanking);
            chartSorted = true;
        }
    }

    public final boolean isLastSongCharted() {
        return lastSongCharted;
    }

    public final int slotIndex(int rank) {
        ensureOrder();
        return chartRanking[capacity - 1 - rank];
    }

    public final void saveSlots(DataOutputStream out) throws IOException {
        for (int i = 0; i < capacity; i++) {
            out.writeUTF(songTitle[i]);
            out.writeInt(songArtist[i]);
            out.writeInt(songPartner[i]);
            out.writeInt(songTrend[i]);
            out.writeInt(songStage[i]);
            out.writeInt(songEnergy[i]);
            out.writeInt(songStudio[i]);
            out.writeInt(songReleaseWeek[i]);
        }
        out.writeBoolean(recordDeal);
    }

    public final void loadSlots(DataInputStream in) throws IOException {
        for (int i = 0; i < capacity; i++) {
            songTitle[i] = in.readUTF();
            songArtist[i] = in.readInt();
            songPartner[i] = in.readInt();
            songTrend[i] = in.readInt();
            songStage[i] = in.readInt();
            songEnergy[i] = in.readInt();
            songStudio[i] = in.readInt();
            songReleaseWeek[i] = in.readInt();
            songSales[i] = this.computeSongSales(i);
        }
        recordDeal = in.readBoolean();
        chartSorted = false;
    }

    static void sortRanking(int[] keys, int[] indices) {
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
        if (this.scoreTier(before) == this.scoreTier(this.energy)) {
            return;
        }
        this.logEvent(6, diff, 0);
    }

    public final int getEnergy() {
        return this.energy;
    }

    public final void dealChoices() {
        this.index = 0;
        this.currentKind = 0;
        this.awaitingInput = false;
        this.blocked = false;
        this.running2 = false;
        for (int i = 0; i < 2; i++) {
            this.choiceIds[i] = this.pickChoice();
            while (this.hasDuplicate(i)) {
                this.choiceIds[i] = this.pickChoice();
            }
            if (this.choiceIds[i] == 22) {
                this.choiceIds[i] = -1;
            }
        }
        for (int i = 0; i < 2; i++) {
            if (this.choiceIds[i] == -1 || this.choiceIds[i] == 22) {
                this.choiceIds[i] = 22;
                this.choiceCount = i + 1;
                return;
            }
        }
        this.choiceIds[this.choiceIds.length - 1] = 22;
        this.choiceCount = 3;
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
        }
        StageController.markDirty(true);
    }

    public final void redealChoices() {
        int slot;
        this.cursor = 0;
        this.active2 = false;
        for (slot = 0; slot < 2; slot++) {
            if (this.choiceIds[slot] != this.getCurrentKind()
                    || this.getCurrentKind() == 0) {
                continue;
            }
            this.choiceIds[slot] = this.pickChoice();
            while (this.choiceIds[slot] != 22 && this.hasDuplicate(slot)) {
                this.choiceIds[slot] = this.pickChoice();
            }
            if (this.choiceIds[slot] == 22) {
                this.choiceIds[slot] = -1;
            }
            break;
        }
        slot = 0;
        while (slot < 2) {
            if (this.choiceIds[slot] == -1
                    || this.choiceIds[slot] == 22) {
                // Shift the remaining entries down over the empty one.
                for (int i = slot + 1; i < 2; i++) {
                    if (this.choiceIds[i] == 22
                            || this.choiceIds[i] == -1) {
                        continue;
                    }
                    this.choiceIds[i - 1] = this.choiceIds[i];
                    slot = i;
                }
                this.choiceIds[slot] = 22;
                this.choiceCount = slot + 1;
                return;
            }
            ++slot;
        }
        this.choiceIds[this.choiceIds.length - 1] = 22;
        this.choiceCount = 3;
    }

    private final boolean hasDuplicate(int n) {
        for (int i = 0; i < 2; i++) {
            if (n == i || this.getChoiceText(i) == null
                    || this.getChoiceText(n) == null
                    || !this.getChoiceText(i).equals(this.getChoiceText(n))) {
                continue;
            }
            return true;
        }
        return false;
    }

    // Picks an entry at random, weighted by the weights built in choiceWeights.
    private final int pickChoice() {
        int drawnChoice;
        int weightRoll = 0;
        int pickIndex = 0;
        this.buildWeights();
        weightRoll = randomBelow(this.totalWeight + 1);
        int weightSum = this.choiceWeights[0];
        while (weightSum < weightRoll || weightSum == 0) {
            weightSum += this.choiceWeights[++pickIndex];
        }
        switch (this.getCurrentKind()) {
            case 100: {
                drawnChoice = 1000 + pickIndex;
                break;
            }
            case 101: {
                drawnChoice = 1010 + pickIndex;
                break;
            }
            case 102: {
                drawnChoice = 1020 + pickIndex;
                break;
            }
            case 1600: {
                drawnChoice = 16000 + pickIndex;
                break;
            }
            case 1601: {
                drawnChoice = 16010 + pickIndex;
                break;
            }
            case 1700: {
                drawnChoice = 17000 + pickIndex;
                break;
            }
            case 1701: {
                drawnChoice = 17010 + pickIndex;
                break;
            }
            default: {
                drawnChoice = pickIndex + 1;
            }
        }
        return drawnChoice;
    }

    private final void buildWeights() {
        this.totalWeight = 0;
        for (int i = 0; i < this.choiceWeights.length; ++i) {
            this.choiceWeights[i] = 0;
        }
        switch (this.getCurrentKind()) {
            case 1600: {
                this.choiceWeights[0] = this.baseFifty();
                this.choiceWeights[1] = this.baseTwentyFive();
                this.choiceWeights[2] = this.baseTwentyFiveB();
                this.totalWeight += this.choiceWeights[0];
                this.totalWeight += this.choiceWeights[1];
                this.totalWeight += this.choiceWeights[2];
                break;
            }
            case 1601: {
                this.choiceWeights[0] = this.bonusUnder25();
                this.choiceWeights[1] = this.bonusUnder50();
                this.choiceWeights[2] = this.bonusBetween();
                this.choiceWeights[3] = this.bonusOver50();
                this.totalWeight += this.choiceWeights[0];
                this.totalWeight += this.choiceWeights[1];
                this.totalWeight += this.choiceWeights[2];
                this.totalWeight += this.choiceWeights[3];
                break;
            }
            case 1700: {
                this.choiceWeights[0] = this.constantThirtyFive();
                this.choiceWeights[1] = this.constantThirtyFiveB();
                this.choiceWeights[2] = this.constantFiftyC();
                this.totalWeight += this.choiceWeights[0];
                this.totalWeight += this.choiceWeights[1];
                this.totalWeight += this.choiceWeights[2];
                break;
            }
            case 1701: {
                this.choiceWeights[0] = this.bonusUnder66();
                this.choiceWeights[1] = this.bonusAtLeast66();
                this.totalWeight += this.choiceWeights[0];
                this.totalWeight += this.choiceWeights[1];
                break;
            }
            case 100: {
                this.choiceWeights[0] = this.bonusSafe();
                this.choiceWeights[1] = this.bonusEdge();
                this.choiceWeights[2] = this.bonusThirty();
                this.choiceWeights[3] = this.bonusHalf();
                this.choiceWeights[4] = this.constantA();
                this.choiceWeights[5] = this.constantB();
                this.choiceWeights[6] = this.bonusLow();
                this.totalWeight += this.choiceWeights[0];
                this.totalWeight += this.choiceWeights[1];
                this.totalWeight += this.choiceWeights[2];
                this.totalWeight += this.choiceWeights[3];
                this.totalWeight += this.choiceWeights[4];
                this.totalWeight += this.choiceWeights[5];
                this.totalWeight += this.choiceWeights[6];
                break;
            }
            case 101: {
                this.choiceWeights[0] = this.penaltyMid();
                this.choiceWeights[1] = this.constantC();
                this.choiceWeights[2] = this.constantD();
                this.totalWeight += this.choiceWeights[0];
                this.totalWeight += this.choiceWeights[1];
                this.totalWeight += this.choiceWeights[2];
                break;
            }
            case 102: {
                this.choiceWeights[0] = this.bonusLowPair();
                this.choiceWeights[1] = this.bonusHighPair();
                this.choiceWeights[2] = this.bonusLeading();
                this.totalWeight += this.choiceWeights[0];
                this.totalWeight += this.choiceWeights[1];
                this.totalWeight += this.choiceWeights[2];
                break;
            }
            default: {
                this.choiceWeights[0] = this.bonusIfOpen();
                this.choiceWeights[1] = this.penaltyLow();
                this.choiceWeights[2] = this.bonusEarly();
                this.choiceWeights[3] = this.baseWeight();
                this.choiceWeights[4] = this.stressFree();
                this.choiceWeights[5] = this.slotFree();
                this.choiceWeights[6] = this.constantFifty();
                this.choiceWeights[7] = this.stressScaled();
                this.choiceWeights[8] = this.stressSquared();
                this.choiceWeights[9] = this.constantThirty();
                this.choiceWeights[10] = this.bonusMissingEquipment();
                this.choiceWeights[11] = this.bonusHasEquipment();
                this.choiceWeights[12] = this.bonusHardFifty();
                this.choiceWeights[13] = this.bonusHardRound();
                this.choiceWeights[14] = this.stressBonus();
                this.choiceWeights[15] = this.constantHundred();
                this.choiceWeights[16] = this.slotsFreeBonus();
                this.choiceWeights[17] = this.bonusMid();
                this.choiceWeights[18] = this.bonusLate();
                this.choiceWeights[19] = this.bonusClubInReach();
                this.choiceWeights[20] = this.bonusHard();
                this.choiceWeights[21] = this.scaledStress();
                this.totalWeight += this.choiceWeights[0];
                this.totalWeight += this.choiceWeights[1];
                this.totalWeight += this.choiceWeights[2];
                this.totalWeight += this.choiceWeights[3];
                this.totalWeight += this.choiceWeights[4];
                this.totalWeight += this.choiceWeights[5];
                this.totalWeight += this.choiceWeights[6];
                this.totalWeight += this.choiceWeights[7];
                this.totalWeight += this.choiceWeights[8];
                this.totalWeight += this.choiceWeights[9];
                this.totalWeight += this.choiceWeights[10];
                this.totalWeight += this.choiceWeights[11];
                this.totalWeight += this.choiceWeights[12];
                this.totalWeight += this.choiceWeights[13];
                this.totalWeight += this.choiceWeights[14];
                this.totalWeight += this.choiceWeights[15];
                this.totalWeight += this.choiceWeights[16];
                this.totalWeight += this.choiceWeights[17];
                this.totalWeight += this.choiceWeights[18];
                this.totalWeight += this.choiceWeights[19];
                this.totalWeight += this.choiceWeights[20];
                this.totalWeight += this.choiceWeights[21];
            }
        }
    }

    private final int bonusIfOpen() {
        int clubRival = this.clubRivals[this.getLocationParam(this.currentLocation)];
        if (!this.awaitingInput && clubRival > 0) {
            return 200;
        }
        return 0;
    }

    private final int penaltyLow() {
        int clubRival = this.clubRivals[this.getLocationParam(this.currentLocation)];
        if (clubRival > 0) {
            int rivalRelation = this.getRelation(0, clubRival);
            if (rivalRelation * 100 / 1000 < -60) {
                return this.absValue(rivalRelation / 10 * this.getDifficultyFactor());
            }
        }
        return 0;
    }

    private final int bonusEarly() {
        int playerPopularity = this.popularity[0];
        if (this.getLocationParam(this.currentLocation) != 1) {
            return 0;
        }
        if (playerPopularity * 100 / 1000 < 20 && this.demoCount < 3 && !this.hasRecordDeal() && !this.running2) {
            return 100;
        }
        return 0;
    }

    private final int baseWeight() {
        int base = 10;
        if (this.getLocationParam(this.currentLocation) == 3) {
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

    private final int bonusMissingEquipment() {
        if (this.hasMissingEquipment()) {
            return 15;
        }
        return 0;
    }

    private final int bonusHasEquipment() {
        if (this.hasAnyEquipment()) {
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
        if (this.equipmentBonus * 100 / 1000 < 25) {
            return 50;
        }
        return 0;
    }

    private final int bonusUnder50() {
        if (this.equipmentBonus * 100 / 1000 < 50) {
            return 50;
        }
        return 0;
    }

    private final int bonusBetween() {
        int pct = this.equipmentBonus * 100 / 1000;
        if (pct < 75 && pct > 25) {
            return 50;
        }
        return 0;
    }

    private final int bonusOver50() {
        if (this.equipmentBonus * 100 / 1000 > 50) {
            return 50;
        }
        return 0;
    }

    private final int bonusMid() {
        int clubRival = this.clubRivals[this.getLocationParam(this.currentLocation)];
        if (clubRival > 0) {
            int rivalRelation = this.getRelation(0, clubRival);
            if (rivalRelation * 100 / 1000 > -50 && !this.hasRecordDeal() && this.popularity[clubRival] < 300) {
                return 25 + this.absValue(rivalRelation / 10);
            }
        }
        return 0;
    }

    private final int bonusClubInReach() {
        for (int i = 0; i < 5; ++i) {
            if (this.isClubUnlocked(i) || this.popularity[0] << 1 < this.getTableValue(10, i, 1)) {
                continue;
            }
            return this.popularity[0] * 100 / 1000;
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
        if (this.popularity[0] * 100 / 1000 < 66) {
            return 50;
        }
        return 0;
    }

    private final int bonusAtLeast66() {
        if (this.popularity[0] * 100 / 1000 >= 66) {
            return 50;
        }
        return 0;
    }

    private final int bonusLate() {
        int playerPopularity = this.popularity[0];
        if (this.getLocationParam(this.currentLocation) != 1) {
            return 0;
        }
        if ((playerPopularity * 100 / 1000 >= 20 || this.demoCount >= 3) && !this.hasRecordDeal()) {
            return 150;
        }
        return 0;
    }

    private final int bonusHard() {
        if (this.getLocationParam(this.currentLocation) == 3 && !this.blocked) {
            return 100;
        }
        return 0;
    }

    private final int bonusHardFifty() {
        if (this.getLocationParam(this.currentLocation) == 3) {
            return 50;
        }
        return 0;
    }

    private final int bonusHardRound() {
        if (this.getLocationParam(this.currentLocation) == 3) {
            return 50;
        }
        return 0;
    }

    private final int stressBonus() {
        int playerPopularity = this.popularity[0];
        int bonus = this.index * 20 - playerPopularity * 100 / 2000;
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
        int clubRival = this.clubRivals[this.getLocationParam(this.currentLocation)];
        if (clubRival > 0 && this.getRelation(0, clubRival) * 100 / 1000 > 50) {
            for (int i = 0; i < 3; ++i) {
                if (!this.passUnlocked[i]) {
                    return 50;
                }
            }
        }
        return 0;
    }

    private final int bonusEdge() {
        int clubRival = this.clubRivals[this.getLocationParam(this.currentLocation)];
        if (clubRival > 0) {
            int rivalRelation = this.getRelation(0, clubRival);
            int lockedClub = this.getFirstLockedClub();
            if (rivalRelation * 100 / 1000 > 50 && lockedClub != -1) {
                return 50;
            }
        }
        return 0;
    }

    private final int bonusThirty() {
        int clubRival = this.clubRivals[this.getLocationParam(this.currentLocation)];
        if (clubRival > 0 && this.getRelation(0, clubRival) * 100 / 1000 > 30) {
            return 50;
        }
        return 0;
    }

    private final int bonusHalf() {
        int clubRival = this.clubRivals[this.getLocationParam(this.currentLocation)];
        if (clubRival > 0 && this.getRelation(0, clubRival) * 100 / 1000 > 50) {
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
        int clubRival = this.clubRivals[this.getLocationParam(this.currentLocation)];
        if (clubRival > 0) {
            int rivalRelation = this.getRelation(0, clubRival);
            if (rivalRelation * 100 / 1000 < -60) {
                return this.absValue(rivalRelation / 20 * this.getDifficultyFactor());
            }
        }
        return 0;
    }

    private final int penaltyMid() {
        int clubRival = this.clubRivals[this.getLocationParam(this.currentLocation)];
        if (clubRival > 0) {
            int rivalRelation = this.getRelation(0, clubRival);
            if (rivalRelation * 100 / 1000 < -50) {
                return this.absValue(rivalRelation / 10 * this.getDifficultyFactor());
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
        int clubRival = this.clubRivals[this.getLocationParam(this.currentLocation)];
        if (clubRival > 0 && this.popularity[clubRival] <= 300 && this.popularity[0] <= 300) {
            return 50;
        }
        return 0;
    }

    private final int bonusHighPair() {
        int clubRival = this.clubRivals[this.getLocationParam(this.currentLocation)];
        if (clubRival > 0 && this.popularity[clubRival] >= 300 && this.popularity[clubRival] >= this.popularity[0]) {
            return 50;
        }
        return 0;
    }

    private final int bonusLeading() {
        int clubRival = this.clubRivals[this.getLocationParam(this.currentLocation)];
        if (clubRival > 0 && this.popularity[0] >= 300 && this.popularity[clubRival] <= this.popularity[0]) {
            return 50;
        }
        return 0;
    }

    public final int scaledStress() {
        return this.index * 250;
    }

    public final int getChoiceCount() {
        return this.choiceCount;
    }

    public final String getChoiceText(int slot) {
        int textId;
        switch (this.choiceIds[slot]) {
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
        return this.getString(textId);
    }

    public final int getNone(int slot) {
        return 0;
    }

    public final void selectChoice() {
        this.currentKind = this.choiceIds[this.getNumberForType()];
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
   private int lastIndex = -1;
   private RefreshTask refreshTask;
   private static final int tagCode = fourCC("");
   private long frameCounter;
   private static final byte[] latinBytes = toLatin1Bytes("");
   private static final byte[] scratch = new byte[782];
   private static int sharedCounter;
   int score;
   int turn;
   int turns;
   int premium;
   private int pendingState = 0;
   protected boolean synced;
   private int syncAttempts = 0;
   public static int option;
   private int keyCount = 0;
   private int retries = 3;
   private int itemCount;
   private int itemIndex;
   private static boolean initDone;
   private static boolean showBackdrop;
   private int roundCount = 3;
   private int phase = 0;
   private int hits = 0;
   private int lastHitTime = 0;
   private int misses = 0;
   private int[] cardScores = new int[5];
   private int battleScore;
   private int[] tokenX = new int[10];
   private int[] tokenY = new int[10];
   private int[] tokenKind = new int[10];
   private int[] tokenTime = new int[10];
   private int tokenCount;
   private int playerPose = 2;
   private int revealHeight = 0;
   private int cursorX = 0;
   private int[] cardY = new int[5];
   private int[] streaks = new int[10];
   private int hitAt;
   private int aimX;
   private int aimY;
   private int aimScale;
   private boolean[] flags = new boolean[7];
   private int flagTimer;
   boolean flagRepeated;

   private final void prepareTokens(int type) {
      int count = 0;
      int crowdSize = randomBelow(10);
      switch (type) {
         case 1:
            crowdSize = 5 + randomBelow(5);
            count = 5;
            break;
         case 2:
         case 3:
         case 5:
         case 6:
         case 8:
         case 9:
         case 11:
         default:
            break;
         case 4:
            count = 1;
            break;
         case 7:
            for(int i = 0; i < 5; ++i) {
               if (this.cardScores[i] > 0) {
                  ++count;
               }
            }

            crowdSize = count + randomBelow(5);
            break;
         case 10:
            count = 4;
            crowdSize = randomBelow(9);
            if (crowdSize < 3) {
               crowdSize += 3;
            }
            break;
         case 12:
            count = 4;
            if (this.isBattleWon()) {
               if (this.tokenCount > crowdSize) {
                  int room = 10 - (this.tokenCount + 1);
                  crowdSize = this.tokenCount + 1 + randomBelow(room);
               }
            } else if (this.tokenCount < crowdSize) {
               crowdSize = this.tokenCount - 1 - randomBelow(this.tokenCount - 1);
            }
      }

      this.tokenCount = crowdSize;
      int consecutive = 0;

      for(int i = 0; i < crowdSize; ++i) {
         this.tokenX[i] = 50 + randomBelow(252);
         this.tokenY[i] = 39 + randomBelow(134);
         this.tokenTime[i] = this.getRoundTime() + randomBelow(500);
         if (consecutive >= 2 && count != 5 || count == 0) {
            this.tokenKind[i] = 1;
            consecutive = 0;
         } else {
            this.tokenKind[i] = 0;
            ++consecutive;
         }
      }

   }

   private final void drawTokens() {
      int now = this.getRoundTime();
      this.setViewport(1126260706640066L);

      for(int i = 0; i < this.tokenCount; ++i) {
         int spawn = this.tokenTime[i];
         if (spawn != 0 && spawn <= now) {
            if (now > spawn + 500) {
               this.tokenTime[i] = 0;
            } else {
               int x = this.tokenX[i];
               int y = this.tokenY[i] - cosScaled(90 * (now - spawn) / 5 / 500, this.viewHeight / 2);
               if (this.tokenKind[i] == 0) {
                  this.drawSprite(this.graphics, 18, x, y);
               } else {
                  this.drawSprite(this.graphics, 19, x, y);
               }
            }
         }
      }

      this.popViewport();
   }

   private final void cyclePlayerPose() {
      if (this.playerPose == 0) {
         this.playerPose = 2;
      } else if (this.playerPose == 1) {
         this.playerPose = 2;
      } else {
         this.playerPose = randomBelow(2);
      }

   }

   private final boolean isBattleWon() {
      return this.battleScore > 3 * this.roundCount * 5;
   }

   public final boolean isDigitHeld(int digit) {
      switch (digit) {
         case 0:
            return this.isKeyCodeDown(48);
         case 1:
            return this.isKeyCodeDown(49);
         case 2:
            return this.isKeyCodeDown(50);
         case 3:
            return this.isKeyCodeDown(51);
         case 4:
            return this.isKeyCodeDown(52);
         case 5:
            return this.isKeyCodeDown(53);
         case 6:
            return this.isKeyCodeDown(54);
         case 7:
            return this.isKeyCodeDown(55);
         case 8:
            return this.isKeyCodeDown(56);
         case 9:
            return this.isKeyCodeDown(57);
         default:
            return false;
      }
   }

   public final boolean anyDigitHeld() {
      return this.isKeyCodeDown(48) || this.isKeyCodeDown(49) || this.isKeyCodeDown(50) || this.isKeyCodeDown(51) || this.isKeyCodeDown(52) || this.isKeyCodeDown(53) || this.isKeyCodeDown(54) || this.isKeyCodeDown(55) || this.isKeyCodeDown(56) || this.isKeyCodeDown(57);
   }

   private final void drawRappers() {
      this.setViewport(1126260706640066L);
      int clipHeight = this.graphics.getClipHeight();
      int clipY = this.graphics.getClipY();
      if (this.revealHeight < 194) {
         this.graphics.setClip(this.graphics.getClipX(), 97 - (this.revealHeight >> 1), this.graphics.getClipWidth(), this.revealHeight);
      }

      this.drawSpriteFrame(this.graphics, 16, 0, 194, this.playerPose);
      this.drawSpriteFrame(this.graphics, 17, 256, 194, this.speed);
      if (this.revealHeight < 194) {
         this.graphics.setClip(this.graphics.getClipX(), clipY, this.graphics.getClipWidth(), clipHeight);
      }

      this.popViewport();
   }

   private final void drawCardSlots() {
      this.setViewport(1127102520229960L);
      this.fillBackground(this.roundClock.getElapsed() / 827 % 2 == 0 ? 0 : 16777215);
      this.graphics.getColor();
      this.drawSprite(this.graphics, 21, this.cursorX, 36);
      if (this.phase == 3) {
         for(int i = 0; i < 5; ++i) {
            int x = (i + 1) * 57;
            if (x <= this.cursorX) {
               int color = this.graphics.getColor();
               this.graphics.setColor(47991);
               this.graphics.fillRect(x + 1, this.cardY[i] - 20 + 1, 38, 38);
               this.drawSprite(this.graphics, 22, x, this.cardY[i]);
               this.drawString(0, String.valueOf(this.codes[i]), x + 20, this.cardY[i], 3);
               this.graphics.setColor(color);
            }
         }
      } else {
         for(int i = 0; i < 5; ++i) {
            if (this.cardY[i] < 72) {
               int color = this.graphics.getColor();
               if (this.cardScores[i] == 7) {
                  this.graphics.setColor(47991);
               } else if (this.cardScores[i] == 2) {
                  this.graphics.setColor(13421568);
               } else if (this.cardScores[i] == -2) {
                  this.graphics.setColor(16711680);
               } else {
                  this.graphics.setColor(7829367);
               }

               int y = this.cardY[i] - 20 + 1;
               int h = 38;
               if (y + 38 > 72) {
                  h = 72 - y;
               }

               this.graphics.fillRect((i + 1) * 57 + 1, y, 38, h);
               this.drawSprite(this.graphics, 22, (i + 1) * 57, this.cardY[i]);
               if (this.cardScores[i] > 0) {
                  this.drawString(0, String.valueOf(this.codes[i]), (i + 1) * 57 + 20, this.cardY[i], 3);
               } else {
                  this.drawString(0, "", (i + 1) * 57 + 20, this.cardY[i], 3);
               }

               this.graphics.setColor(color);
            }
         }
      }

      this.popViewport();
   }

   public final void drawBattleBackdrop() {
      this.showMessage("");
   }

   public final void showMessage(String text) {
      if (this.isFullRedraw()) {
         this.clearScreen();
      } else {
         this.setViewport(1127102520229960L);
         this.fillBackground(0);
         this.popViewport();
      }

      showBackdrop = true;
      if (showBackdrop) {
         this.setViewport(1126260706640066L);
         this.fillBackground(0);
         int clipHeight = this.graphics.getClipHeight();
         int clipY = this.graphics.getClipY();
         if (this.revealHeight < 194) {
            this.graphics.setClip(this.graphics.getClipX(), 97 - (this.revealHeight >> 1), this.graphics.getClipWidth(), this.revealHeight);
         }

         this.drawSprite(this.graphics, 20, 0, 194);
         if (this.revealHeight < 194) {
            this.graphics.setClip(this.graphics.getClipX(), clipY, this.graphics.getClipWidth(), clipHeight);
         }

         this.graphics.setColor(0);
         this.graphics.drawRect(0, 0, this.width - 1, this.viewHeight - 1);
         this.graphics.drawRect(1, 1, this.width - 3, this.viewHeight - 3);
         this.popViewport();
      }

      this.setViewport(1126020188471348L);
      this.drawWrapped(this.graphics, this.width, this.viewHeight, text, 1, 0, Graphics.HCENTER | Graphics.VCENTER);
      this.popViewport();
      this.drawFooter();
   }

   public final void renderText(String text) {
      this.setViewport(1126020188471348L);
      this.fillBackground(0);
      this.drawWrapped(this.graphics, this.width, this.viewHeight, text, 1, 0, Graphics.HCENTER | Graphics.VCENTER);
      this.popViewport();
   }

   private final void updateCardInput() {
      for(int i = 1; i <= 5; ++i) {
         int x = i * 57;
         if (this.cursorX >= x - 1 && this.cursorX <= x + 40 + 1) {
            if (this.isDigitHeld(this.codes[i - 1]) && this.cardScores[i - 1] == 0) {
               if (this.cursorX >= x + 8 && this.cursorX <= x + 40 - 8) {
                  this.cardScores[i - 1] = 7;
               } else {
                  this.cardScores[i - 1] = 2;
               }

               this.speed = 0;
               this.lastHitTime = this.roundClock.getElapsed();
               break;
            }

            if (this.anyDigitHeld() && this.cardScores[i - 1] == 0) {
               this.cardScores[i - 1] = -2;
            }

            if (this.cardScores[i - 1] < 0) {
               this.cardY[i - 1] += 2;
            }
         } else if (this.cursorX > i * 57 && this.cardScores[i - 1] <= 0) {
            this.cardY[i - 1] += 2;
         }
      }

      this.clearKeyCodes();
   }

   public final String randomNameA() {
      return this.getString(257 + randomBelow(6));
   }

   public final String randomNameB() {
      return this.getString(251 + randomBelow(6));
   }

   public final String formatText(int key, String paramStr) {
      StringBuffer sb = new StringBuffer(this.getString(key));
      if (paramStr != null) {
         this.substituteParam(sb, 0, paramStr);
      }

      return sb.toString();
   }

   public final void resetBattle() {
      this.clearBoard();
      this.dealCodes();
   }

   public final void applyWin() {
      this.changePopularity(0, 55, true);
      this.decreaseRelation(0, this.clubRivals[getLocationParam(this.currentLocation)], 200, true, true);
      this.changeEnergy(200);
      this.changeMoney(2000, 1);
   }

   public final void applyLoss() {
      this.changePopularity(0, -20, true);
      this.changeEnergy(100);
   }

   final void suspendPlayback() {
      this.roundClock.pause();
      this.suspendAudio();
   }

   final void resumePlayback() {
      this.roundClock.start();
      this.resumeAudio();
   }

   final void resetRoundClock() {
      this.roundClock.reset();
   }

   final void tickShooting() {
      this.roundClock.update();
      this.updateShooting();
   }

   public final void awardSmall() {
      this.resetRoundClock();
      this.changePopularity(0, 8, true);
      this.increaseRelation(0, this.clubRivals[getLocationParam(this.currentLocation)], 200, false, true);
      this.setFlag(0);
   }

   public final void awardLarge() {
      this.resetRoundClock();
      this.changePopularity(0, 25, true);
      int value = this.clubRivals[getLocationParam(this.currentLocation)];
      this.increaseRelation(0, value, -600, false, true);
      this.setFlag(value);
      this.clearClubRival(getLocationParam(this.currentLocation));
   }

   public final void awardBase() {
      this.resetRoundClock();
      this.changePopularity(0, 8, true);
      this.increaseRelation(0, this.challenger, 200, false, true);
      this.setFlag(0);
   }

   public final void awardReset() {
      this.resetRoundClock();
      this.changePopularity(0, 25, true);
   }

   public final boolean tryRandomEvent() {
      if (randomBelow(100) < 30) {
         this.advanceWeeks(1 + randomBelow(2));
         return true;
      } else {
         return false;
      }
   }

   public final void clearBattle() {
      this.clearBoard();
      this.dealCodes();
   }

   public final void startNewRound() {
      this.roundClock.start();
      this.enabled = true;
      this.hitAt = 0;
      this.lastShotTime = 0;
      this.roundTimedOut = false;
      this.aimX = 500;
      this.aimY = 500;
      this.aimScale = 500;
      if (this.enabled) {
         for(int i = 0; i < 5; ++i) {
            this.streaks[i * 2] = randomBelow(344);
            this.streaks[i * 2 + 1] = randomBelow(194);
         }
      }

   }

   public final void restartRound() {
      this.roundClock.start();
      this.enabled = false;
      this.hitAt = 0;
      this.lastShotTime = 0;
      this.roundTimedOut = false;
      this.aimX = 500;
      this.aimY = 500;
      this.aimScale = 500;
      if (this.enabled) {
         for(int i = 0; i < 5; ++i) {
            this.streaks[i * 2] = randomBelow(344);
            this.streaks[i * 2 + 1] = randomBelow(194);
         }
      }

   }

   public final void suspendPlayback2() {
      this.suspendPlayback();
   }

   public final void showShootingScene() {
      this.drawShootingScene();
   }

   public final void showTitle() {
      if (this.isFullRedraw()) {
         this.drawShootingScene();
      }

      this.renderText(this.getString(264));
      this.drawFooter();
   }

   public final void showEmptyPrompt() {
      this.clearScreen();
      this.showPromptText(null);
   }

   public final void drawShootingScene() {
      if (this.isFullRedraw()) {
         this.clearScreen();
         this.drawFooter();
      }

      this.setViewport(1126260706640066L);
      this.fillBackground(16777215);
      randomBelow(2);
      randomBelow(2);
      this.drawBackground();
      this.drawShooter();
      if (this.enabled) {
         this.drawStreaks();
         this.drawHero();
      } else {
         this.drawHunter();
      }

      this.drawTarget();
      this.drawFloatText();
      this.drawEndWipe();
      this.drawOverlay();
      this.popViewport();
   }

   final void updateShooting() {
      int now = this.getRoundTime();
      if (this.roundTimedOut) {
         if (now > 22000) {
            this.startTransition(52);
         }
      } else if (this.hitAt != 0) {
         if (now - this.hitAt > 3000) {
            this.startTransition(53);
         }
      } else {
         if (now > 5000 && now < 12500) {
            int dir = this.readDirection();
            this.aimX = clamp(this.aimX + this.keyToDeltaX(dir) * 40, 0, 1000);
            this.aimY = clamp(this.aimY + this.keyToDeltaY(dir) * 40, 0, 1000);
            if (dir == 0) {
               this.aimScale = max(300, this.aimScale - 100);
            } else {
               this.aimScale = min(1000, this.aimScale + 100);
            }
         }

         if (now > 5000 && (this.isKeyCodeDown(53) || this.isKeyHeld(8))) {
            this.lastShotTime = now;
            if (this.isHit()) {
               this.hitAt = now;
               this.hitMessage = this.getString(245);
            } else {
               this.hitMessage = this.getString(246);
               this.aimY = clamp(this.aimY - 200, 0, 1000);
               this.aimScale = 1000;
            }

            this.clearKeyCodes();
            this.clearKey(8);
         }

         if (now > 12500) {
            this.roundTimedOut = true;
         }
      }

   }

   // One frame of the rap battle, the twin of updateShooting. The backdrop opens, then each of the
   // roundCount rounds has two passes of the cursor over the five cards: in phase 3 it shows their
   // codes, in phase 4 the player presses them. The battle ends with 53 when isBattleWon, else 52.
   final void tickBattle() {
      this.roundClock.update();
      if (this.revealHeight < 194) {
         if (this.revealHeight == 0) {
            this.roundClock.start();
            this.battleScore = 0;
            this.hits = 0;
            this.misses = 0;
            this.phase = 3;
            this.prepareTokens(1);
         }

         this.revealHeight = min(194, this.revealHeight + 4);
         return;
      }

      if (this.speed == 0 && this.getRoundTime() - this.lastHitTime > 500) {
         this.speed = 2;
      }

      this.cursorX += 4;
      if (this.phase == 4) {
         if (this.anyDigitHeld()) {
            this.cyclePlayerPose();
         }

         this.updateCardInput();
      }

      if (this.cursorX <= 352) {
         return;
      }

      this.cursorX = 0;
      if (this.phase == 3) {
         this.phase = 4;
         return;
      }

      for(int i = 0; i < 5; ++i) {
         this.battleScore += this.cardScores[i];
         if (this.cardScores[i] > 0) {
            ++this.hits;
         } else {
            ++this.misses;
         }
      }

      this.prepareTokens(7);
      if (this.hits + this.misses < 5 * this.roundCount) {
         for(int i = 0; i < 5; ++i) {
            this.cardScores[i] = 0;
            this.cardY[i] = 36;
         }

         this.dealCodes();
         this.phase = 3;
      } else {
         this.prepareTokens(12);
         this.startTransition(this.isBattleWon() ? 53 : 52);
      }
   }

   public final void showIntro2() {
      if (this.isFullRedraw()) {
         this.drawShootingScene();
      }

      this.renderText(this.getString(264));
      this.drawFooter();
   }

   private final boolean isHit() {
      int radius = this.targetRadius();
      int x = this.targetX() + randomBelow(radius * 2) - radius;
      int y = this.targetY() + randomBelow(radius * 2) - radius;
      int hx;
      int hy;
      if (this.enabled) {
         hx = this.heroX() + 104;
         hy = this.heroY() - 62;
      } else {
         hx = this.bearX() + 27;
         hy = this.bearY() - 78;
      }

      int dx = absValue(x - hx);
      int dy = absValue(y - hy);
      return dx * dx + dy * dy < 1024;
   }

   private final void drawStreaks() {
      int now = this.getRoundTime();
      this.graphics.setColor(0);
      int k = 0;

      for(int i = 0; i < 5; ++i) {
         int x = this.streaks[k];
         x %= 430;
         int y = this.streaks[k + 1];
         this.graphics.setColor(6067348);
         this.graphics.fillRect(x, y, 4, 4);
         this.graphics.setColor(3231823);
         this.graphics.fillRect(x + 4, y, 4, 4);
         this.graphics.setColor(2241846);
         this.graphics.fillRect(x + 8, y, 4, 4);
         if (!this.roundTimedOut || now < 12500) {
            x -= 8 + i * 4 * 2;
            if (x < -86) {
               x = 344;
            }

            this.streaks[k] = x;
         }

         k += 2;
      }

   }

   private final void drawBackground() {
      int now = this.enabled ? this.getRoundTime() : 0;
      if (this.roundTimedOut) {
         now = min(now, 12500);
      }

      int backdropX = -352 * (now / 10 % 1000) / 1000;
      this.drawSprite(this.graphics, 14, backdropX, 194);
      this.drawSprite(this.graphics, 14, backdropX + 352, 194);
   }

   private final void drawFloatText() {
      int now = this.getRoundTime();
      if (this.lastShotTime == 0) {
         return;
      } else if (now - this.lastShotTime > 600) {
         return;
      } else {
         int t = now - this.lastShotTime;
         int x = this.targetX();
         int y = this.targetY() - this.fontHeight(1) - this.viewHeight / 5 * t / 600;
         this.drawSpreadingText(this.hitMessage, x, y, 32, t, 600);
      }
   }

   private final void drawTarget() {
      int now = this.getRoundTime();
      if (this.roundTimedOut) {
         return;
      }

      if (this.hitAt != 0) {
         return;
      }

      if (now >= 5000 && now <= 12500) {
         int x = this.targetX();
         int y = this.targetY();
         int r = this.targetRadius();
         int d = 2 * r;
         this.graphics.setColor(16711680);
         this.graphics.drawArc(x - r, y - r, d, d, 0, 360);
         this.graphics.drawLine(x, y - r - 3, x, y - r + 3);
         this.graphics.drawLine(x, y + r - 3, x, y + r + 3);
         this.graphics.drawLine(x - r - 3, y, x - r + 3, y);
         this.graphics.drawLine(x + r - 3, y, x + r + 3, y);
         this.graphics.drawLine(x - 1, y - r - 3, x - 1, y - r + 3);
         this.graphics.drawLine(x - 1, y + r - 3, x - 1, y + r + 3);
         this.graphics.drawLine(x - r - 3, y + 1, x - r + 3, y + 1);
         this.graphics.drawLine(x + r - 3, y + 1, x + r + 3, y + 1);
      }

   }

   private final int targetX() {
      return 344 * (this.aimX + cosScaled(this.getRoundTime() / 25, 40)) / 1000;
   }

   private final int targetY() {
      return 194 * (this.aimY + cosScaled(this.getRoundTime() / 6, 70)) / 1000;
   }

   private final int targetRadius() {
      return 34 * this.aimScale / 1000;
   }

   private final void drawShooter() {
      int now = this.getRoundTime();
      int shooterX = 276 - 352 * ((this.enabled ? min(now, 12500) : 6250) / 80 % 1000) / 1000;
      int y = 194;
      if (now < 2500) {
         this.drawSpriteFrame(this.graphics, 8, shooterX, y, this.enabled ? 0 : 4);
      } else if (this.roundTimedOut) {
         this.drawSpriteFrame(this.graphics, 8, shooterX, y, 7);
      } else {
         this.drawSpriteFrame(this.graphics, 8, shooterX, y, 6);
         if (this.lastShotTime != 0 && now - this.lastShotTime < 300) {
            this.drawSprite(this.graphics, 10, shooterX, y);
         }
      }

   }

   private final void drawEndWipe() {
      int now = this.getRoundTime();
      if (!this.roundTimedOut) {
         return;
      }
      if (now < 15000) {
         return;
      }

      int t = now - 15000;
      this.graphics.setColor(0);
      int step = this.width / 15;
      int k = 0;

      for(int x = 0; x < this.width; x += step) {
         int y = -this.viewHeight / 4 + (this.viewHeight + this.viewHeight / 2) * (t * (1 + absValue(cosScaled(k * 80, 4)))) / 7000 + cosScaled(k * 25, this.viewHeight / 4);
         this.graphics.fillRect(x - 1, 0, step + 2, y);
         this.graphics.fillArc(x - 1, y - step / 2, step + 2, step + 2, 0, 360);
         ++k;
      }

   }

   private final void drawHunter() {
      int now = this.getRoundTime();
      int bx = this.bearX();
      int by = this.bearY();
      if (this.hitAt == 0) {
         if (now < 2500) {
            this.drawSpriteFrame(this.graphics, 13, bx, by, 0);
         } else {
            int animation;
            if (now >= 9500) {
               animation = 2;
            } else if (now - this.lastShotTime < 500) {
               animation = 1;
            } else if (now > 5000 && now < 9500 && now % 1500 < 300) {
               animation = 0;
            } else {
               animation = 2;
            }

            this.drawSpriteFrame(this.graphics, 13, bx, by, animation);
            if (now > 12500) {
               this.drawSprite(this.graphics, 11, bx, by);
            } else if (now > 5000) {
               this.drawMarker(bx + 27, by - 78);
            }
         }
      } else {
         this.drawSpriteFrame(this.graphics, 13, bx, by, 3);
      }

   }

   private final void drawMarker(int x, int y) {
      int now = this.getRoundTime();
      int r = 16;
      this.graphics.setColor(8912896);
      this.graphics.drawArc(x - r, y - r, 2 * r, 2 * r, now / 2, 120);
      this.graphics.drawArc(x - r, y - r, 2 * r, 2 * r, now / 2 + 180, 120);
   }

   private final void drawHero() {
      int now = this.getRoundTime();
      int hx = this.heroX();
      int hy = this.heroY();
      this.drawSprite(this.graphics, 15, hx, hy);
      if (this.hitAt == 0) {
         if (now > 12500) {
            this.drawSprite(this.graphics, 12, hx + 256, hy);
         } else if (now > 5000 && now < 12500) {
            this.drawMarker(hx + 104, hy - 62);
         }
      } else {
         this.drawSprite(this.graphics, 9, hx, hy);
      }

   }

   private final int heroX() {
      int x = -276;
      int now = this.getRoundTime();
      if (now >= 1000) {
         if (now < 3000) {
            x += cosScaled(90 * (now - 1000) / 2000, 276);
         } else if (now < 5000) {
            x = 0;
         } else {
            int t;
            if (now < 12000) {
               t = (now - 5000) / 10;
            } else {
               t = 700;
            }

            x = -cosScaled(-90 + t, 69) - 69;
         }
      }

      return x;
   }

   private final int heroY() {
      return this.hitAt == 0 ? 194 : 194 + 94 * (this.getRoundTime() - this.hitAt) / 2000;
   }

   private final int bearX() {
      int x = -68;
      int now = this.hitAt == 0 ? this.getRoundTime() : this.hitAt;
      if (now >= 1000) {
         if (now < 3000) {
            x += cosScaled(90 * (now - 1000) / 2000, 136);
         } else if (now < 5000) {
            x = 68;
         } else if (now < 9500) {
            x = 68 + ((now / 1500 + 1) % 3 - 1) * 344 / 24;
         } else {
            x = 68;
         }
      }

      return x;
   }

   private final int bearY() {
      int y = 194;
      int now = this.hitAt == 0 ? this.getRoundTime() : this.hitAt;
      if (now > 5000 && now < 9500) {
         y += (now / 1500 % 3 - 1) * 194 / 8;
      }

      return y;
   }

   public final String formatBet() {
      return this.formatText(243, this.getArtistOrPlayerName(this.challenger));
   }

   public final String formatStake() {
      return this.formatText(278, this.getArtistOrPlayerName(this.challenger));
   }

   public final String formatCount() {
      return this.formatText(280, this.getArtistOrPlayerName(this.clubRivals[getLocationParam(this.currentLocation)]));
   }

   final void resetFlags() {
      for(int i = 0; i < 7; ++i) {
         this.flags[i] = false;
      }

      this.flagRepeated = false;
      this.flagTimer = 0;
   }

   final boolean isFlagSet(int ordinal) {
      return this.flags[ordinal];
   }

   final boolean isFirstFlagSet() {
      return this.flags[0];
   }

   final void setFlag(int ordinal) {
      if (ordinal == 0) {
         this.flagTimer = 2;
         if (this.flags[0]) {
            this.flagRepeated = true;
         }
      }

      this.flags[ordinal] = true;
   }

   final void saveFlags(DataOutputStream out) throws IOException {
      for(int i = 0; i < 7; ++i) {
         out.writeBoolean(this.flags[i]);
      }

      out.writeInt(this.flagTimer);
   }

   final void loadFlags(DataInputStream in) throws IOException {
      for(int i = 0; i < 7; ++i) {
         this.flags[i] = in.readBoolean();
      }

      this.flagTimer = in.readInt();
   }

   final void decayFlags() {
      if (this.flagTimer > 1) {
         --this.flagTimer;
      } else {
         this.flags[0] = false;
      }

      for(int i = 1; i < 7; ++i) {
         this.flags[i] = false;
      }

   }

   public final boolean isFlagRepeated() {
      return this.flagRepeated;
   }

   public final void playBonus() {
      this.unlockTrend(5);
      this.advanceWeeks(3 + randomBelow(4));
      this.changePopularity(0, 8, true);
   }

  static final int valueAt(int num)
  {
    return cosScaled(num, 65536);
  }

  static final int combine(int a_x1, int a_x2)
  {
    return a_x1 * 31 + a_x2;
  }

  final void setupResources()
  {
    loadTables();
  }

  final void setupState()
  {
    prepareSplash();
  }

  final void setupGame()
  {
    // a game is set up by newGame or by a loaded save, once the loader has read the texts
  }

  final void setupSettings()
  {
    restore("gamedata");
  }

  final void setupThreads()
  {
    startLoader();
  }

	public final void prepareStage() {
	}

	public final void onStart2() {
	}
	/**
	 * Writes the rival at each slot, the current location and the early-game demo count.
	 * loadState reads them back in the same order.
	 */
	public final void saveState(DataOutputStream dos) throws IOException {
		this.saveRivalSlots(dos);
		dos.writeInt(this.currentLocation);
		dos.writeInt(this.demoCount);
	}

	public final void loadState(DataInputStream dis) throws IOException {
		this.loadRivalSlots(dis);
		this.currentLocation = dis.readInt();
		this.demoCount = dis.readInt();
	}

	// which contacts are available; loadContacts reads the same 7 flags
	public final void saveContacts(DataOutputStream dos) throws IOException {
		for (int i = 0; i < 7; i++) {
			dos.writeBoolean(this.contactMet[i]);
		}
	}

	public final void loadContacts(DataInputStream dis) throws IOException {
		for (int i = 0; i < 7; i++) {
			this.contactMet[i] = dis.readBoolean();
		}
	}
	// Rival names follow the transition names (ids 4..41, see getNamedString) and precede the
	// location names starting at 48.
	public final String getArtistName(int artist) {
		return getString(41 + artist);
	}

	// artist 0 is the player
	public final String getArtistOrPlayerName(int artist) {
		if (artist == 0) {
			return playerName;
		}
		return getArtistName(artist);
	}

	// contact list (state 47): row 0 is no contact, rows 1..6 are the rivals
	public final int getContactCount() {
		return 7;
	}

	public final int getContactIcon(int row) {
		return row;
	}

	public final String getContactName(int row) {
		// same text the song details show for a song without partner
		if (row <= 0 || row == invalidId) {
			return getString(277);
		}
		return getArtistOrPlayerName(row);
	}

	// option list (state 122), ids set by initOptions
	public final String getOptionText(int row) {
		return getString(options[row]);
	}

	// state 98
	public final String footerText() {
		return getLocationName(currentLocation);
	}

	// state 123 follows the option list: the option chosen there
	public final String getChosenOptionText() {
		if (selectedOption >= optionCount()) {
			return null;
		}
		return getOptionText(selectedOption);
	}

	// state 27: the rival at the current club, drawn over the location background
	public final int sceneImageId() {
		if (getLocationType(currentLocation) == 2) {
			int rival = clubRivals[getLocationParam(currentLocation)];
			if (rival > 0) {
				return 0x11 + rival;
			}
		}
		return -1;
	}

	// state 100: whether a new month has begun
	public final boolean isMonthChanged() {
		return isNewMonth();
	}
	// screens handleMapInput opens on a later map frame, like pendingCall
	boolean pendingNews;
	boolean pendingOffer;
	boolean pendingInvite;
	boolean pendingMessage;

	// pct percent of value, e.g. percentOf(90, 750000) = 675000; the product is taken in long
	public static final int percentOf(int pct, int value) {
		return (int) ((long) value * pct / 100);
	}

	// Recording past the cash at hand is offered only while the player is not already in debt.
	public final boolean canTakeLoan() {
		return !isBroke();
	}

	public final void grantCheer(int contact) {
		if (contactMet[contact]) {
			return;
		}
		contactMet[contact] = true;
		logEvent(9, 0, contact);
	}

	/**
	 * Clears the per-game flags that none of the other newGame steps resets: contacts, the
	 * record deal, the last chart result, the pending map screens and the monthly and club
	 * performance flags.
	 */
	public final void clearGameFlags() {
		for (int i = 0; i < 7; i++) {
			this.contactMet[i] = false;
		}

		this.recordDeal = false;
		this.lastSongCharted = false;

		this.pendingNews = false;
		this.pendingOffer = false;
		this.pendingCall = false;
		this.pendingInvite = false;
		this.pendingMessage = false;

		this.clearNewMonth();
		this.entryPaid = false;
		this.clearPerformed();
	}

    // Rises with the game year (1..3), so hostile and stress outcomes weigh more later on.
    private final int getDifficultyFactor() {
        return this.getCurrentYear();
    }

   // Puts the cards back in their row (y 36, the cursor line), unplayed and without codes, and
   // clears the cursor, phase, reveal, crowd tokens and both poses.
   private final void clearBoard() {
      for(int i = 0; i < 5; ++i) {
         this.cardScores[i] = 0;
         this.cardY[i] = 36;
         this.codes[i] = 0;
      }

      this.tokenCount = 0;
      this.cursorX = 0;
      this.phase = 0;
      this.revealHeight = 0;
      this.playerPose = 2;
      this.speed = 2;
   }

   // Deals a new digit 0..9 to each card; isDigitHeld matches the key pressed against it.
   private final void dealCodes() {
      for(int i = 0; i < 5; ++i) {
         this.codes[i] = randomBelow(10);
      }

   }

   // Rap battle scene, the twin of drawShootingScene: drawBattleBackdrop's backdrop, both rappers, the crowd tokens
   // and the row of cards under the cursor.
   public final void drawBattleScene() {
      this.drawBattleBackdrop();
      this.drawRappers();
      this.drawTokens();
      this.drawCardSlots();
   }
}
