/*
 * Process-wide settings in static fields, a numeric version comparison, and a device performance
 * class that LiteMode uses to choose its default animation preset. The performance class is
 * computed on first request and then cached.
 */
package org.telegram.messenger;

import android.app.ActivityManager;
import android.content.Context;

public class SharedConfig {

    public static final int PERFORMANCE_CLASS_LOW = 0;
    public static final int PERFORMANCE_CLASS_AVERAGE = 1;
    public static final int PERFORMANCE_CLASS_HIGH = 2;

    public static int bubbleRadius = HsAppearanceSettings.DEFAULT_BUBBLE_RADIUS;
    public static int suggestStickers;
    public static boolean suggestAnimatedEmoji = true;
    public static boolean allowBigEmoji = true;

    /**
     * -1 means the class has not been computed yet.
     */
    private static int devicePerformanceClass = -1;

    /**
     * Compares the dot-separated numeric parts from the left; a missing part counts as 0.
     */
    public static boolean versionBiggerOrEqual(String version, String other) {
        // Parts are parsed with Integer.parseInt, so a non-numeric or empty part throws
        // NumberFormatException.
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
            if (part != otherPart) {
                return part > otherPart;
            }
        }
        // Equal versions return true: "1.2" against "1.2.0" matches at every index, padding with
        // 0. "1.2.10" against "1.2.9" is decided at the third part, 10 > 9.
        return true;
    }

    /**
     * Worked out once, from the number of cores and the memory class of the device.
     */
    public static int getDevicePerformanceClass() {
        if (devicePerformanceClass == -1) {
            int cpuCount = Runtime.getRuntime().availableProcessors();
            int memoryClass = ((ActivityManager) ApplicationLoader.applicationContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            // Either small value makes the device LOW: 8 cores with memory class 96 is LOW, 8
            // cores with 128 is AVERAGE, and 8 cores with 256 is HIGH.
            if (cpuCount <= 2 || memoryClass <= 100) {
                devicePerformanceClass = PERFORMANCE_CLASS_LOW;
            } else if (cpuCount <= 4 || memoryClass <= 160) {
                devicePerformanceClass = PERFORMANCE_CLASS_AVERAGE;
            } else {
                devicePerformanceClass = PERFORMANCE_CLASS_HIGH;
            }
        }
        return devicePerformanceClass;
    }
}
