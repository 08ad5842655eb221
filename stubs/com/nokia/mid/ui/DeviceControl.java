// Stand-in for the Nokia UI class com.nokia.mid.ui.DeviceControl, for running in MicroEmulator.
// The backlight is a device the emulator does not have, so setting it does nothing.
package com.nokia.mid.ui;

public class DeviceControl {

    private DeviceControl() {
    }

    public static void setLights(int num, int level) {
    }
}
