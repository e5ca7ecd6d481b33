/*
 * Writes to Android's log under one tag and also keeps every message in memory so LogUploadTask
 * can send the whole history; appending and reading are synchronized so a background upload sees
 * complete lines.
 */
package com.syvinor.shake.internal.utils;

import android.util.Log;

public final class Logger {

    private static final String TAG = "Shake";
    private static final StringBuilder LINES = new StringBuilder();

    public static void debug(String message) {
        Log.d(TAG, message);
        record(message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
        record(message);
    }

    private static synchronized void record(String message) {
        LINES.append(message).append('\n');
    }

    public static synchronized String getLines() {
        return LINES.toString();
    }
}
