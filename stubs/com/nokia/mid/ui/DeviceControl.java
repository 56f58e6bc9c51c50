// Stand-in for the phone's Nokia UI library (com.nokia.mid.ui): the vibrator is a device, so
// vibration is accepted and does nothing here.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
    }

    public static void stopVibra() {
    }
}
