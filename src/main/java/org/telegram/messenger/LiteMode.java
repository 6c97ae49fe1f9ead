package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each flag turns one kind of animation on; flag 2 is looping animations. The value is kept under
 * "lite_mode6" in the "mainconfig" preferences, and a device's preset stands in until one is stored.
 */
public class LiteMode {

    public static final int PRESET_LOW = 1;
    public static final int PRESET_MEDIUM = 1 | 2;
    public static final int PRESET_HIGH = 1 | 2 | 4;

    public static void toggleFlag(int flag, boolean enabled) {
        SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
        int value = preferences.getInt("lite_mode6", getDefaultValue());
        preferences.edit().putInt("lite_mode6", enabled ? value | flag : value & ~flag).apply();
    }

    private static int getDefaultValue() {
        switch (SharedConfig.getDevicePerformanceClass()) {
            case SharedConfig.PERFORMANCE_CLASS_LOW:
                return PRESET_LOW;
            case SharedConfig.PERFORMANCE_CLASS_AVERAGE:
                return PRESET_MEDIUM;
            default:
                return PRESET_HIGH;
        }
    }
}
