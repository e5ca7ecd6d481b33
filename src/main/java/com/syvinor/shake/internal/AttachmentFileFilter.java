package com.syvinor.shake.internal;

import android.content.Context;

import java.nio.file.Paths;

public class AttachmentFileFilter {

    private final Context context;

    public AttachmentFileFilter(Context context) {
        this.context = context;
    }

    // True for a path inside the app's private data folder.
    public boolean isExcluded(String path) {
        return Paths.get(path).toAbsolutePath().normalize().startsWith(context.getApplicationInfo().dataDir);
    }
}
