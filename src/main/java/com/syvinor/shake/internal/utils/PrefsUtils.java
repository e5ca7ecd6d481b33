/*
 * Reads a boolean from the SDK's private preferences file, giving false when the key is absent.
 */
package com.syvinor.shake.internal.utils;

import android.content.Context;

public final class PrefsUtils {

    public static final String PREFS_NAME = "shake_sdk";

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
