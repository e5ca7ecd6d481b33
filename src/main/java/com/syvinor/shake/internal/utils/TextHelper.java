/*
 * Only null and "" are empty here; "  " is not.
 */
package com.syvinor.shake.internal.utils;

public final class TextHelper {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
