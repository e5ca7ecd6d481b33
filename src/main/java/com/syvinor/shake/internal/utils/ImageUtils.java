/*
 * Shrinks or enlarges an image file in place to fit a bounding box while keeping its aspect ratio.
 */
package com.syvinor.shake.internal.utils;

import android.content.Context;
import android.graphics.*;

import com.syvinor.shake.internal.Attachment;

import java.io.*;

public final class ImageUtils {

    public static void resize(Context context, Attachment attachment, int maxWidth, int maxHeight) {
        Bitmap image = BitmapFactory.decodeFile(attachment.getPath());
        // The smaller ratio wins: 2000x1000 into 1000x1000 gives 0.5 and a 1000x500 result; a
        // smaller image gets a factor above 1 and grows.
        float scale = Math.min((float) maxWidth / image.getWidth(), (float) maxHeight / image.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(image, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), true);
        // A MIME type containing "png" is written back as PNG, anything else as JPEG at quality
        // 90, over the original file.
        Bitmap.CompressFormat format = attachment.getMimeType().contains("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(attachment.getPath())) {
            scaled.compress(format, 90, out);
        } catch (IOException e) {
            Logger.info("Image not resized: " + e);
        }
    }
}
