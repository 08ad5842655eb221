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

public class Main extends MIDlet implements PlayerListener, Runnable
{
  protected MainCanvas canvas;
  protected Display display;
  protected Graphics graphics;
  protected int width;
  protected int height2;
  private int[] slotIds = new int[72];
  private int lastSelection;
  private int originX;
  private int originY;
  private long[] timeMarks = new long[10];
  private String inputText = "";
  private boolean musicEnabled = true;
  private boolean active = true;
  private final byte[] buffer = new byte[8];
  private final Object[] items = new Object[8];
  private final int[] keyCounts = new int[8];
  private int lastPicked = -1;
  private Object current;
  private int focusIndex = -1;
  private boolean audioLoaded;
  private boolean locked;
  private int pendingIndex = -1;
  private Object pendingObject = null;
  protected int soundLevel = 1;
  private int stage = 1;
  private RefreshTask endTask;
  private Timer timer;
  private final String[] labels2 = new String[482];
  private final int[] keyTable = new int[482];
  private String caption;
  private static boolean initialized = false;
  protected static final int[] sinTable = {};
  protected final byte[] frameBuffer = new byte[17938];
  private static final int chunkIDAT = fourCC("IDAT");
  private static final int chunkIEND = fourCC("IEND");
  private static final int chunkMarker = fourCC("");
  private static final int chunkPLTE = fourCC("PLTE");
  private static final int chunkExtra = fourCC("");
  private byte[] pixelData;
  private byte[][] soundData = new byte[34][];
  private Object[] pendingEvents = new Object[34];
  private int defaultFrame;
  private static byte[][] imageData = new byte[2][];
  private static Font[] fonts = new Font[2];
  private int digitBuffer = -1;
  private long startTime;
  private long frameTime2;
  private long startTime2;
  private long elapsedTime;
  private long frameTime;
  private long keysReleasedNegativePending;
  private int counter2;
  private long elapsed;
  private long deltaTime;
  int[] slots = new int[6];
  int[] lengths = new int[6];
  int dialogIndex = 0;
  private static int[][] sharedTable;
  private static int[] sharedValues;
  protected Stopwatch engine = new Stopwatch(StageController.getTicker());
  private static final int[] emptyInts = {};
  private final Element[] elements = new Element[3];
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
  private Thread[] workers = new Thread[6];
  private Image[] frames;
  private int frameIndex;
  private int frameCount;
  private volatile boolean running;
  private int[] pointer = new int[2];
  private volatile int pendingKeys = 0;
  boolean paused = false;
  boolean visible = true;
  private int tickCount = 0;
  String statusText;
  boolean dirty;
  boolean ready;
  boolean started;
  boolean finished;
  boolean loaded;
  private boolean busy;
  private boolean waiting;
  private boolean shown;
  public boolean focused;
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
  private int delay;
  private boolean repeat;
  private int repeatCount;
  private int[][] grid = new int[7][7];
  int[][] rows = new int[3][15];
  int activeRow = -1;
  boolean rowChanged;
  boolean rowsVisible = true;
  private int[] columnValues = new int[7];
  int[] columnTargets = new int[7];
  private int[] columnSteps = new int[7];
  boolean[] enabled = new boolean[6];
  int[] levels = new int[6];
  private boolean[] unlocked = new boolean[6];
  private int[] scores = new int[6];
  private int[] bonuses = new int[6];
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
  private boolean[] achievements = new boolean[5];
  private boolean achieved;
  boolean done;
  public static int capacity;
  public static int slotCount;
  public static int stateNone;
  public static int statePause;
  public static int stateEnd;
  public static int stateRun;
  public static int stateStart;
  int[] drawX = new int[Main.capacity];
  int[] drawY = new int[Main.capacity];
  int[] drawWidth = new int[Main.capacity];
  int[] drawHeight = new int[Main.capacity];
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
  private int lives = 3;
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
  private int bonusCount = 0;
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
    capacity = 6;
    slotCount = 6;
    stateNone = -1;
    statePause = 2;
    stateEnd = 3;
    stateRun = 1;
    stateStart = 0;
    messages = new String[]{"", "", "",
        "", "", "",
        "", "", "",
        ""};
    checksum = combine(combine(valueAt(344), valueAt(6)), valueAt(827));
    registered = false;
    validated = false;
  }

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
    asMain().destroyApp(true);
    notifyDestroyed();
  }

  final void initDisplay()
  {
    Main main = asMain();
    display = Display.getDisplay(this);
    canvas = new MainCanvas(main);
  }

  final Main asMain()
  {
    return this;
  }

  public final void setGraphics(Graphics a_graph)
  {
    graphics = a_graph;
    resetViewport();
  }

  public final void clearGraphics()
  {
    graphics = null;
  }

  final long peekViewport()
  {
    return lastSelection < 6
        ? packRect(0, 0, 352, 416)
        : packRect(slotIds[lastSelection - 6], slotIds[lastSelection - 5],
        slotIds[lastSelection - 2], slotIds[lastSelection - 1]);
  }

  final void setViewport(long a_view)
  {
    applyViewportOffset(a_view, 0, 0);
  }

  final void applyViewportOffset(long a_view, int a_addX, int a_addY)
  {
    int height = (int) a_view & 65535;
    int width = (int) (a_view >> 16) & 65535;
    int top = ((int) (a_view >> 32) & 65535) - originY;
    int left = ((int) (a_view >> 48) & 65535) - originX;

    pushViewport(left + a_addX, top + a_addY, width, height, left, top);
  }

  final void popViewport()
  {
    lastSelection -= 2; // abandon old info

    // copy restored data

    int deltaY = slotIds[--lastSelection];
    int deltaX = slotIds[--lastSelection];

    int top = slotIds[--lastSelection];

    int left = slotIds[--lastSelection];

    int height = slotIds[lastSelection - 1];
    height2 = height;
    int width = slotIds[lastSelection - 2];
    this.width = width;

    graphics.translate(-left, -top);
    graphics.setClip(0, 0, width, height);

    originX -= deltaX;
    originY -= deltaY;
  }

  final void fillBackground(int a_inRGB)
  {
    graphics.setColor(a_inRGB);
    graphics.fillRect(0, 0, width, height2);
  }

  // Offsets relative alignments/anchors
  final int drawText(int a_textId, String a_str, int a_flags)
  {
    if (a_str == null)
    {
      return 0;
    }
    int x = 0;
    int y = 0;
    Main main = asMain();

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
      y += height2;
    }
    else if ((a_flags & 2) != 0)
    {
      y += height2 / 2;
    }
    else if ((a_flags & 0x40) != 0)
    {
      y += main.fontAdvance(a_textId);
    }
    return main.drawString(a_textId, a_str, x, y, a_flags);
  }

  private final void pushViewport(int a_x, int a_y, int a_width, int a_height, int a_adjustX, int a_adjustY)
  {
    slotIds[lastSelection++] = a_x;
    slotIds[lastSelection++] = a_y;
    slotIds[lastSelection++] = a_adjustX;
    slotIds[lastSelection++] = a_adjustY;
    slotIds[lastSelection++] = a_width;
    width = a_width;
    slotIds[lastSelection++] = a_height;
    height2 = a_height;

    graphics.translate(a_x, a_y);
    graphics.setClip(0, 0, a_width, a_height);

    originX += a_adjustX;
    originY += a_adjustY;
  }

  // Packs x, y, width and height into four 16-bit fields
  static final long packRect(int a_x, int a_y, int a_width, int a_height)
  {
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

  private final void resetViewport()
  {
    lastSelection = 0;
    originX = originY = 0; // always start from this point
    slotIds[lastSelection++] = width = 352;
    slotIds[lastSelection++] = height2 = 416;
  }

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
      int soundCidCid = 3;
      is.skipBytes(soundCidCid);
      int count = is.readUnsignedByte();
      for (int i = 0; i < count; i++)
      {
        if (is.readBoolean())
        {
          boolean loop = is.readBoolean();
          int resourceType = is.readUnsignedByte();
          buffer[i] = (byte) (resourceType | (loop ? 2 : 0));
          byte refId = is.readByte();
          if (refId == -1)
          {
            int midiLength = is.readUnsignedShort();
            if (null == items[i])
            {
              items[i] = loadMidi(i, is, midiLength);
            }
            else
            {
              is.skipBytes(midiLength);
            }
          }
          else
          {
            items[i] = items[refId];
          }
        }
      }
      is.close();
    }
    catch (Throwable e)
    {
    }
    audioLoaded = true;
  }

  public final void commitPlayback()
  {
    if (!audioLoaded && lastPicked == -1)
    {
      locked = true;
      return;
    }
    int saveRingId = lastPicked;
    Object saveRing = current;
    stopPlayback();
    closePlayer(saveRingId, saveRing);
    if (saveRingId != -1 && isTrackRepeating(saveRingId))
    { // resume this looping track later
      focusIndex = saveRingId;
    }
    locked = true; // always lock
  }

  public final void resumePlayback()
  {
    if (!audioLoaded)
    {
      locked = false;
      return;
    }
    if (!locked)
    {
      commitPlayback();
    }
    reloadAudio();
    locked = false;
    if (focusIndex != -1)
    {
      playTrack(focusIndex);
    }
    focusIndex = -1;
  }

  public final void refreshPlayback()
  {
    if (lastPicked == -1)
    {
      return;
    }
    if (shouldPlayTrack(lastPicked))
    {
      if (isTrackRepeating(lastPicked))
      {
        int ring = lastPicked;
        stopPlayback();
        playTrack(ring);
      }
    }
    else if (current != null)
    { // playback disabled for this track
      stopPlayer(current);
      releasePlayer(current);
      current = null;
    }
  }

  public final void stopPlayback()
  {
    if (current != null)
    {
      stopPlayer(current);
      releasePlayer(current);
      current = null;
    }
    focusIndex = -1;
    lastPicked = -1;
  }

  public final void playTrack(int track)
  {
    Object mediax = getTrackObject(track);
    if (mediax == null)
    {
      return;
    }
    if (isTrackActive(track))
    {
      if (isTrackPlaying(track))
      {
        return;
      }
      if (lastPicked != -1 && items[track] == items[lastPicked] && isTrackPlaying(lastPicked) && isTrackActive(lastPicked))
      {
        lastPicked = track;
        return;
      }
    }
    // start new
    stopPlayback();
    if (locked)
    {
      if (isTrackRepeating(track))
      {
        focusIndex = track;
      }
      return;
    }
    lastPicked = track;
    if (!shouldPlayTrack(track))
    {
      return;
    }
    current = startTrack(track);
  }

  private final boolean isTrackPlaying(int id)
  {
    if (lastPicked != id || current == null)
    {
      return false;
    }
    if (isTrackRepeating(id) || isPlayerStarted(current))
    {
      return true;
    }
    return false;
  }

  final Object getTrackObject(int track)
  {
    return items[track];
  }

  final boolean isTrackActive(int track)
  {
    return (buffer[track] & 1) == 1;
  }

  final boolean isTrackRepeating(int track)
  {
    return (buffer[track] & 2) != 0;
  }

  final void clearTrack(int track)
  {
    items[track] = null;
  }

  final int getCurrentTrack()
  {
    return lastPicked;
  }

  boolean shouldPlayTrack(int track)
  {
    if (!isSoundEnabled())
    {
      return false;
    }
    if (isTrackActive(track))
    {
      return musicEnabled;
    }
    else
    {
      return active;
    }
  }

  final void setSoundEnabled(boolean enable)
  {
    if (enable != isSoundEnabled())
    {
      if (enable)
      {
        soundLevel = stage;
      }
      else
      {
        stage = soundLevel;
        soundLevel = 0;
      }
      refreshPlayback();
    }
  }

  final boolean isSoundEnabled()
  {
    return soundLevel > 0;
  }

  public final void initAudio()
  {
    timer = new Timer();
    loadAudioResources();
  }

  public final Object loadMidi(int trackId, DataInputStream is, int length)
  {
    try
    {
      byte[] buf = new byte[length];
      readBytes(is, buf, 0, length);
      Player player = Manager.createPlayer(new ByteArrayInputStream(buf), "audio/midi");

      boolean repeating = isTrackRepeating(trackId);
      prefetchPlayer(player, repeating);
      return player;
    }
    catch (Throwable e)
    {
    }
    return null;
  }

  public final Object startTrack(int track)
  {
    Player player = prepareTrack(track);
    if (player != null)
    {
      try
      {
        player.start();
        long durationMs = player.getDuration() / 1000L; // usec -> msec
        endTask = new RefreshTask(asMain());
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

  public final void releasePlayer(Object objectPlayer)
  {
    Player player = (Player) objectPlayer;

    player.removePlayerListener(this);
    endTask.cancel();
    endTask = null;
  }

  public final void closePlayer(int a_ring, Object a_media)
  {
    if (a_ring != -1)
    {
      clearTrack(a_ring);
    }
    if (a_media != null)
    {
      try
      {
        Player p = (Player) a_media;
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
    Player player = (Player) objectPlayer;

    return player.getState() == Player.STARTED;
  }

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

  final void restartCurrentTrack()
  {
    int track = getCurrentTrack();
    if (track >= 0)
    {
      stopPlayback();
      playTrack(track);
    }
  }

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
    asMain().setSoundEnabled(true);
  }

  final String getString(int id)
  {
    String result = labels2[id];

    if (result == null)
    {
      if (keyTable[id] != 0)
      {
        result = readStringAt(id);
      }
    }
    return result;
  }

  final String getNamedString(int id)
  {
    return labels2[4 + id];
  }

  final void loadStringTable(int[] a_data)
  {
    caption = new StringBuffer().append('/').append(getTitle()).toString();
    readStringTable(a_data);
  }

  private final void readStringTable(int[] a_data)
  {
    try
    {
      int offset = 0;
      DataInputStream dis = new DataInputStream(asMain().getClass().getResourceAsStream(caption));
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
        if (relativeOffset <= 32)
        {
          labels2[strId] = dis.readUTF();
        }
        else
        {
          keyTable[strId] = offset;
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

  private final String readStringAt(int id)
  {
    String result = null;
    try
    {
      DataInputStream dis = new DataInputStream(asMain().getClass().getResourceAsStream(caption));
      dis.skipBytes(keyTable[id]);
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

  static final int randomBelow(int num)
  {
    return absValue(Stopwatch.nextRandom()) % num;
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

  static final String splitField(String a_str, int a_i, char a_delim)
  {
    int len = a_str.length();
    for (int offset = 0; offset < len - 1; )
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

  static final int keyToDeltaX(int key)
  {
    return (((key & 2) == 0) ? 0 : 1) + (((key & 8) == 0) ? 0 : -1);
  }

  static final int keyToDeltaY(int key)
  {
    return (((key & 4) == 0) ? 0 : 1) + (((key & 1) == 0) ? 0 : -1);
  }

  final Image readImage(DataInputStream a_stream) throws IOException
  {
    int bufLen = a_stream.readUnsignedShort();
    asMain().readBytes(a_stream, frameBuffer, 0, bufLen);
    return createImage(frameBuffer, bufLen);
  }

  private static final int fourCC(String a_str)
  {
    int code = 0;
    for (int i = 0; i < a_str.length(); i++)
    {
      code = (code << 8) | a_str.charAt(i);
    }
    return code;
  }
}
