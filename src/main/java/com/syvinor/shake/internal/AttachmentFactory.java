/*
 * Builds a plain file Attachment from a path, inferring extension and MIME type from the name
 * alone.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.internal.utils.FileUtils;

import java.net.URLConnection;

public class AttachmentFactory {

    public Attachment create(String path) {
        int dot = path.lastIndexOf('.');
        // A dot counts only after the last slash: "/a.b/c" gives "FILE", "/tmp/x.png" gives "png".
        String extension = dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "FILE";
        String mimeType = URLConnection.guessContentTypeFromName(path);
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return new Attachment(path, mimeType, FileUtils.getName(path), extension, null, false, false);
    }
}
