// Stand-in for the Nokia UI class com.nokia.mid.ui.DirectUtils, for running in MicroEmulator.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Nokia's createImage methods are not provided here.
 */
public class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
