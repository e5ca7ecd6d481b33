/*
 * Unlike TextHelper.isEmpty, whitespace-only text such as "  " counts as blank.
 */
package com.syvinor.shake.internal.utils;

public final class StringUtils {

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
