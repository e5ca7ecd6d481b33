/*
 * Path helpers that accept null where checked and ignore whether a delete succeeded.
 */
package com.syvinor.shake.internal.utils;

import java.io.File;

public final class FileUtils {

    public static void delete(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Drops only the last extension: "a.tar.gz" gives "a.tar" and ".hidden" gives an empty name.
     */
    public static String getName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
