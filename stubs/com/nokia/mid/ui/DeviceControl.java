// Stand-in for the Nokia UI class com.nokia.mid.ui.DeviceControl, for running in MicroEmulator.
// The backlight is a device the emulator does not have, so setting it only counts the calls
// (lightsCalls), which is all a test can see of it.
package com.nokia.mid.ui;

/**
 * Nokia's vibrate and flashLights are not provided here.
 */
public class DeviceControl {

    static int lightsCalls;

    private DeviceControl() {
    }

    public static void setLights(int num, int level) {
        lightsCalls++;
    }
}
