// Stand-in for the Nokia UI class com.nokia.mid.ui.DirectGraphics, for running in MicroEmulator.
// Draws 4444 ARGB short pixels and flipped/rotated images through MIDP 2.0 Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    /**
     * Private here; Nokia's DirectGraphics is an interface declaring these as public constants.
     */
    private static final int FLIP_HORIZONTAL = 0x2000;
    private static final int FLIP_VERTICAL = 0x4000;
    private static final int ROTATE_90 = 90;
    private static final int ROTATE_180 = 180;
    private static final int ROTATE_270 = 270;
    private static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** Draws width x height 4444 ARGB pixels, turned by manipulation, with the top-left corner at x, y. */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
            int x, int y, int width, int height, int manipulation, int format) {
        // Only 4444 ARGB is drawn; Nokia's API also defines other formats, such as 565 RGB.
        if (format != TYPE_USHORT_4444_ARGB) {
            throw new IllegalArgumentException("format " + format);
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col];
                int a = transparency ? (p >> 12) & 0xF : 0xF;
                int r = (p >> 8) & 0xF;
                int gr = (p >> 4) & 0xF;
                int b = p & 0xF;
                rgb[row * width + col] = (a * 17) << 24 | (r * 17) << 16 | (gr * 17) << 8 | (b * 17);
            }
        }
        // Not g.drawRGB: MicroEmulator's drawRGB copies the pixels in without blending,
        // translation or clip, while drawRegion of an RGB image honours all three.
        Image img = Image.createRGBImage(rgb, width, height, transparency);
        g.drawRegion(img, 0, 0, width, height, toSpriteTransform(manipulation), x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    /** Draws img turned by manipulation; anchor applies to the turned image. */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), toSpriteTransform(manipulation),
                x, y, anchor);
    }

    /**
     * Maps Nokia manipulation bits to a Sprite transform. The flips are applied first, then the
     * rotation, which is counter-clockwise (Sprite rotations are clockwise).
     */
    static int toSpriteTransform(int manipulation) {
        boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
        boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
        int ccw = manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL);
        if (ccw != 0 && ccw != ROTATE_90 && ccw != ROTATE_180 && ccw != ROTATE_270) {
            throw new IllegalArgumentException("manipulation " + manipulation);
        }
        // A vertical flip is a horizontal mirror followed by a half turn.
        boolean mirror = flipH != flipV;
        int cw = ((flipV ? 180 : 0) + 360 - ccw) % 360;
        switch (cw) {
            case 90:
                return mirror ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
            case 180:
                return mirror ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
            case 270:
                return mirror ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
            default:
                return mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        }
    }
}
