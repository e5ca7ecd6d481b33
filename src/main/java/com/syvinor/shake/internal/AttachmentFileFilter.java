/*
 * Tells whether a path lies inside the app's own data directory, comparing whole path components
 * after making it absolute and removing ".." segments.
 */
package com.syvinor.shake.internal;

import android.content.Context;

import java.nio.file.Paths;

public class AttachmentFileFilter {

    private final Context context;

    public AttachmentFileFilter(Context context) {
        this.context = context;
    }

    public boolean isExcluded(String path) {
        return Paths.get(path).toAbsolutePath().normalize().startsWith(context.getApplicationInfo().dataDir);
    }
}
