// Stand-in for the Nokia UI class com.nokia.mid.ui.FullCanvas, for running in MicroEmulator.
// A plain MIDP 2.0 Canvas that covers the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, addCommand is not refused here.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
