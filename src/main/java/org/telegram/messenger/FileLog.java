/*
 * Sends a throwable's stack trace to the Android error log, with an empty message.
 */
package org.telegram.messenger;

import android.util.Log;

public class FileLog {

    private static final String TAG = "FileLog";

    public static void e(Throwable e) {
        Log.e(TAG, "", e);
    }
}
