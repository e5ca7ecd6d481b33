/*
 * Immutable description of one file attached to a report, with its path, type and display details;
 * size and URL are computed from the file on each call rather than stored.
 */
package com.syvinor.shake.internal;

import android.net.Uri;

import java.io.File;

public class Attachment {

    private final String path;
    private final String mimeType;
    private final String name;
    private final String extension;
    private final String thumbnailPath;
    private final boolean screenshot;
    private final boolean local;

    public Attachment(String path, String mimeType, String name, String extension, String thumbnailPath,
                      boolean screenshot, boolean local) {
        this.path = path;
        this.mimeType = mimeType;
        this.name = name;
        this.extension = extension;
        this.thumbnailPath = thumbnailPath;
        this.screenshot = screenshot;
        this.local = local;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public boolean isScreenshot() {
        return screenshot;
    }

    public boolean isLocal() {
        return local;
    }

    /**
     * Size in whole kilobytes, truncated: a 1536-byte file gives 1, and a file under 1024 bytes or
     * a missing one (length 0) gives 0.
     */
    public int getSize() {
        return (int) (new File(path).length() / 1024);
    }

    /**
     * A file: URI built from the local path, not a remote address.
     */
    public String getUrl() {
        return Uri.fromFile(new File(path)).toString();
    }
}
