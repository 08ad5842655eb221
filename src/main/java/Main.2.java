import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Main extends MIDlet implements PlayerListener, Runnable {
    protected Display display;
    protected Graphics graphics;
    private String label = "";
    private final Object[] items = new Object[8];
    private int focusIndex = -1;
    private final int[] keyTable = new int[482];
    private String caption;
    protected final byte[] frameBuffer = new byte[17938];
    private static final int chunkIDAT = fourCC("IDAT");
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
    private static int[][] colorTable;
    private static int[] indexTable;
    protected Stopwatch engine = new Stopwatch(StageController.getClockSource());
    private static final byte[] emptyBytes2 = toLatin1Bytes("");
    int bonusCount;
    int colIndex;
    boolean redrawNeeded;
    boolean finished3;
    protected Image background;
    private Image cachedImage = null;
    private Image cachedImage2 = null;
    private int menuIndex = 0;
    private int count;
    int frameIndex2;
    boolean active2;
    public static int globalCounter;
    int[] drawX = new int[Main.slotCount];
    int[] drawHeight = new int[Main.slotCount];
    String[] labels3 = new String[Main.slotCount];
    private boolean dirty2;
    private boolean finished2;
    private boolean drawPending;
    private int currentId;
    private int index = 0;
    private boolean running2 = false;
    private boolean canSkip = false;
    static final String[] labels;
    private int blinkStart;
    private int speed = 2;
    private int cursorPos = 0;
    private boolean bossMode;

    final int readBytes(DataInputStream stream, byte[] buffer, int offset, int length) throws IOException {
        stream.readFully(buffer, offset, length);
        return length;
    }

    final int loadResourceBytes(String name) {
        int length = 0;
        try {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(name));
            length = stream.read(this.frameBuffer);
            stream.close();
        } catch (IOException e) {
        }
        return length;
    }

    final void loadIntResource(String name, int[] values) {
        try {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(name));
            this.readIntTable(stream, values);
            stream.close();
        } catch (IOException e) {
        }
    }

    private final void readIntTable(DataInputStream stream, int[] values) throws IOException {
        stream.readUnsignedByte();
        stream.readUnsignedByte();
        stream.readUnsignedByte();
        Object[] objects = this.readObjects(stream, this.readByteArrays(stream), values);
        int imageCount = stream.readUnsignedShort();
        for (int i = 0; i < imageCount; i++) {
            this.readRecord(stream, objects);
        }
    }

    private final void readRecord(DataInputStream stream, Object[] pool) throws IOException {
        Object data;
        int rtype = stream.readUnsignedShort();
        int subtype = stream.readUnsignedShort();
        byte[] buffer = new byte[subtype];
        this.readBytes(stream, buffer, 0, subtype);
        int n0 = stream.readUnsignedByte();
        if (n0 == 1) {
            data = pool[stream.readUnsignedShort()];
        } else if (n0 > 0) {
            Object[] group = new Object[n0];
            for (int i = 0; i < n0; i++) {
                group[i] = pool[stream.readUnsignedShort()];
            }
            data = group;
        } else {
            data = null;
        }
        this.asMain().setSpriteData(rtype, data, buffer);
    }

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
        this.loadIntResource("outfits", progress);
    }

    final void loadTable(String resource) {
        this.loadIntResource(resource, (int[]) null);
    }

    final void clearRange(int from, int to) {
        int n = from;
        while (n <= to) {
            this.soundData[n] = null;
            this.pendingEvents[n] = null;
            ++n;
        }
    }

    final void setSpriteData(int id, Object data, byte[] buffer) {
        buffer[6] = (byte) frameCount(buffer, data);
        soundData[id] = buffer;
        pendingEvents[id] = data;
    }

    final void drawSprite(Graphics graphics, int id, int x, int y) {
        this.drawSpriteFrame(graphics, id, x, y, this.defaultFrame);
    }

    final void drawSpriteFrame(Graphics graphics, int id, int x, int y, int frame) {
        this.drawSpriteTransformed(graphics, id, this.soundData[id], this.pendingEvents[id], x, y, frame);
    }

    final void drawSpriteAligned(Graphics graphics, int id, int x, int y, int transform, int height, int frame) {
        byte alignment;
        if (((alignment = this.soundData[id][0]) & 8) > 0) {
            x += transform;
        } else if ((alignment & 1) > 0) {
            x += transform / 2;
        }
        if ((alignment & 32) > 0) {
            y += height;
        } else if ((alignment & 2) > 0) {
            y += height / 2;
        }
        this.drawSpriteTransformed(graphics, id, this.soundData[id], this.pendingEvents[id], x, y, frame);
    }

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
            if (transform % 2 == 1) {
                int n10 = width;
                width = height;
                height = n10;
            }
            Object element;
            if ((element = getElement(data, 0)) == null) {
                this.drawRegion(graphics, id, xPos, yPos, width, height, frame);
            } else {
                this.drawFrameRegion(graphics, xPos, yPos, width, height, element, nFrame, transform);
            }
        }
    }

    final int spriteWidth(int id) {
        int width = this.soundData[id][4] & 255;
        if (width == 0) {
            return getWidthOf(getSpriteFrame(id, 0));
        }
        return width;
    }

    final int spriteHeight(int id) {
        int height = this.soundData[id][5] & 255;
        if (height == 0) {
            return getHeightOf(getSpriteFrame(id, 0));
        }
        return height;
    }

    final Object getSpriteFrame(int id, int frame) {
        return getElement(this.pendingEvents[id], frame);
    }

    private final Object getElement(Object data, int index) {
        if (data != null && data instanceof Object[]) {
            return ((Object[]) data)[index];
        }
        return data;
    }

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

    protected final void initAssets() {
        this.loadFontData();
        this.loadFonts();
    }

    final Font createDefaultFont() {
        byte flags = 0;
        return makeFont(flags);
    }

    final int drawString(int id, String text, int x, int y, int anchor) {
        return this.drawText(id, this.graphics, text, x, y, anchor);
    }

    final int drawObject(int id, Graphics graphics, Object text, int offset, int length, int x, int y, int anchor) {
        if (this.fontType(id) == 1) {
            return this.drawTextInternal(id, graphics, text, offset, length, x, y, anchor);
        }
        return 0;
    }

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

    final int fontAdvance(int id) {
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

    private final int drawTextInternal(int id, Graphics graphics, Object text, int offset, int length, int x, int y, int anchor) {
        if (length == 0) {
            return 0;
        }
        byte[] charData = imageData[id];
        boolean isString = text instanceof String;
        int lineY = y + charData[2];
        byte fontImage = charData[6];
        byte fontImage2 = charData[8];
        boolean hasDrawShadow = charData[7] != 0;
        boolean isProportional = charData[9] != 0;
        int lineHeight = this.lineHeight(id);
        byte opacity = charData[1];
        byte shadowOpacity = charData[5];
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
            lineY -= lineHeight - charData[3];
        }
        int nLeft = x;
        int i = offset;
        while (i < offset + length) {
            char c = isString ? ((String) text).charAt(i) : ((char[]) text)[i];
            int charFrame = charGlyph(id, c);
            if (charFrame != -1) {
                this.drawSpriteFrame(graphics, fontImage, x, lineY, charFrame);
                if (hasDrawShadow) {
                    int shadowFrame = charIndex(id, c);
                    if (shadowFrame != -1) {
                        this.drawSpriteFrame(graphics, fontImage2, x, lineY + shadowOpacity, shadowFrame);
                    }
                }
                if (isProportional) {
                    x += charAdvance(charData, c);
                } else {
                    x += opacity;
                }
            } else {
                x += opacity;
            }
            ++i;
        }
        if (length == 0) {
            return 0;
        }
        return x - nLeft - (opacity - this.spriteWidth(fontImage));
    }

    private final int charAdvance(byte[] fontData, char ch) {
        if (ch >= '!' && ch <= '\u00ff') {
            return (fontData[456 + ch - 33]);
        }
        return fontData[1];
    }

    private final int charGlyph(int id, char ch) {
        if (ch >= '!' && ch <= '\u00ff') {
            return (imageData[id][10 + ch - 33]);
        }
        return -1;
    }

    private final int charIndex(int id, char ch) {
        if (ch >= '!' && ch <= '\u00ff') {
            return (imageData[id][233 + ch - 33]);
        }
        return -1;
    }

    private final int charAdvanceFor(int id, char ch) {
        byte[] charData = imageData[id];
        if (charData[9] != 0) {
            return (charAdvance(charData, ch));
        }
        return this.spriteWidth(charData[6]);
    }

    private final int measureText(int id, Object text, int offset, int length) {
        byte[] charData = imageData[id];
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

    private final int lineHeight(int id) {
        byte[] charData = imageData[id];
        return (this.spriteHeight(charData[6]) + charData[2] + charData[3]);
    }

    private final int baseline(int id) {
        byte[] charData = imageData[id];
        return (this.spriteHeight(charData[6]) + charData[2] + imageData[id][4]);
    }

    final int fontType(int id) {
        return imageData[id][0];
    }

    private final Font makeFont(int flags) {
        return Font.getFont(flags & 96, flags & 7, flags & 24);
    }

    private final void loadFontData() {
        this.loadResourceBytes("");
        int n = 3;
        byte fontCount = this.frameBuffer[n++];
        for (int i = 0; i < fontCount; i++) {
            int length = (this.frameBuffer[n++] & 0xFF) << 8 | this.frameBuffer[n++] & 0xFF;
            imageData[i] = new byte[length];
            System.arraycopy(this.frameBuffer, n, imageData[i], 0, length);
            n += length;
        }
    }

    private final void loadFonts() {
        int n = 0;
        while (n < 2) {
            if (this.fontType(n) == 0) {
                fonts[n] = this.makeFont(imageData[n][1]);
            }
            ++n;
        }
    }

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

    final boolean isKeyBitSet(int key) {
        if (key >= 0) {
            return (startTime2 & 1L << key) > 0L;
        }
        return (elapsedTime & 1L << -key) > 0L;
    }

    final boolean isKeyHeld(int pos) {
        if ((this.startTime & 1L << pos) > 0L) {
            return true;
        }
        return false;
    }

    final void clearKey(int index) {
        startTime &= ~(1L << index);
    }

    final void clearKeys() {
        startTime = 0L;
    }

    final void clearTouch() {
        startTime2 = 0L;
        elapsedTime = 0L;
    }

    final int getKeyCount() {
        return (counter2);
    }

    final long getLastPressTime() {
        return elapsed;
    }

    final long getLastReleaseTime() {
        return deltaTime;
    }

    final long resolveKey(long time, int threshold) {
        long now = StageController.getTime();
        long lastPress = this.getLastPressTime();
        long lastRelease = this.getLastReleaseTime();
        return (time == lastPress && (lastPress < lastRelease || now - lastPress < threshold)) ? (-lastPress) : lastPress;
    }

    final void releaseAllKeys() {
        startTime &= ~frameTime2;
        frameTime2 = 0L;
        startTime2 &= ~frameTime;
        frameTime = 0L;
        elapsedTime &= ~keysReleasedNegativePending;
        keysReleasedNegativePending = 0L;
    }

    final int wrapIndex(int current, int count, boolean scroll) {
        switch (this.readDirection()) {
            case 1:
                --current;
                if (current < 0) {
                    current = scroll ? (count - 1) : 0;
                }
                this.clearKeys();
                break;
            case 4:
                current = (current + 1);
                if (current > count - 1) {
                    current = (scroll ? 0 : (count - 1));
                }
                this.clearKeys();
                break;
            default:
                break;
        }
        return current;
    }

    final synchronized void onKeyPressed(int key) {
        if (key == 0) {
            return;
        }
        Main m = this.asMain();
        if (m.isReady()) {
            this.counter2 = key;
            this.elapsed = StageController.getTime();
            if (key >= 0 && key <= 63) {
                this.startTime2 |= 1L << key;
            } else if (key < 0 && key >= -63) {
                this.elapsedTime |= 1L << -key;
            }
        }
        if (this.handleKey(key)) {
            return;
        }
        if (!m.isLoaded() && m.isKeyPressed(key)) {
            return;
        }
        if (!m.isReady()) {
            return;
        }
        int keyIndex = this.keyToIndex(key);
        if (keyIndex != 0) {
            this.startTime |= (long) (1 << keyIndex);
        }
        this.handleDigit(key);
        if (this.handleNavigation(key)) {
            return;
        }
        if (keyIndex != 0 && StageController.handleAction(keyIndex)) {
            return;
        }
        StageController.applyTransition(39);
    }

    final synchronized void onKeyReleased(int key) {
        if (key == 0) {
            return;
        }
        this.deltaTime = StageController.getTime();
        if (key >= 0 && key <= 63) {
            this.frameTime |= 1L << key;
        } else if (key < 0 && key >= -63) {
            this.keysReleasedNegativePending |= 1L << -key;
        }
        int index;
        if ((index = this.keyToIndex(key)) != 0) {
            this.frameTime2 |= 1L << index;
        }
    }

    private final boolean handleNavigation(int key) {
        if (StageController.getQueueSize() == 0) {
            return false;
        }
        int current = StageController.getStateArg();
        int nIdx = this.wrapIndex(StageController.getStateArg(), StageController.getQueueSize(), true);
        if (nIdx != current) {
            StageController.setStateArg(nIdx);
            return true;
        }
        if (this.isKeyHeld(8)) {
            StageController.retryQueued();
            return true;
        }
        return false;
    }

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

    final void handleDigit(int key) {
        if (key == 42) {
            this.digitBuffer = 0;
        } else if (key == 35) {
            this.asMain().unlockCode(this.digitBuffer);
            this.digitBuffer = -1;
        } else if (key >= 48 && key <= 57) {
            this.digitBuffer <<= 4;
            this.digitBuffer |= key - 48;
        }
    }

    final void loadGameData() {
        this.loadRecord("gamedata");
    }

    final void loadRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            if (rs == null || rs.getNumRecords() == 0) {
                this.initRecord(name);
                return;
            }
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            this.loadStream(name, new DataInputStream(bais));
            rs.closeRecordStore();
        } catch (Exception e) {
            this.initRecord(name);
        }
    }

    final void saveGameData() {
        this.saveRecord("gamedata");
    }

    final void saveRecord(String rec) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            this.saveStream(rec, dos);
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

    static final int getColumnCount(int id) {
        return (colorTable[id].length / indexTable[id]);
    }

    static final int getTableValue(int id, int row, int col) {
        return (colorTable[id][indexTable[id] * row + col]);
    }

    final void loadTables() {
        this.loadResourceBytes("");
        int n = 3;
        byte tableCount = this.frameBuffer[n++];
        colorTable = new int[tableCount][];
        indexTable = new int[tableCount];
        for (int table = 0; table < tableCount; table++) {
            byte columns = this.frameBuffer[n++];
            byte[] array = new byte[columns];
            for (int col = 0; col < columns; col++) {
                array[col] = this.frameBuffer[n++];
            }
            int rows = (this.frameBuffer[n++] & 0xFF) << 8 | this.frameBuffer[n++] & 0xFF;
            int[] array2 = new int[rows * columns];
            int pos = 0;
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++) {
                    int value = 0;
                    // The first byte keeps its sign, the following ones are unsigned.
                    for (int b = 0; b < array[col]; b++) {
                        int shifted = value << 8;
                        int next = this.frameBuffer[n++];
                        if (b > 0) {
                            next &= 0xFF;
                        }
                        value = shifted | next;
                    }
                    array2[pos++] = value;
                }
            }
            colorTable[table] = array2;
            indexTable[table] = columns;
        }
    }

    final int getCounter() {
        return engine.getElapsed();
    }

    // Fixed-point helpers with 12 fractional bits.
    static int fixedToInt(int x) {
        return x >> 12;
    }

    static int intToFixed(int x) {
        return x << 12;
    }

    static int fixedMul(int a, int b) {
        return (int) ((long) a * b >> 12);
    }

    static int fixedDiv(int a, int b) {
        return (int) (((long) a << 12) / b);
    }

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
}
