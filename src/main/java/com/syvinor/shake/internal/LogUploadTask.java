/*
 * Background job that sends everything Logger has recorded as one UTF-8 body and reports success
 * on the main thread.
 */
package com.syvinor.shake.internal;

import android.os.*;

import com.syvinor.shake.internal.utils.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class LogUploadTask implements Runnable {

    public interface Callback {
        void onUploaded();
    }

    private final String url;
    private final Callback callback;

    public LogUploadTask(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            ReportSender.post(url, Logger.getLines().getBytes(StandardCharsets.UTF_8));
            // The callback runs on the main looper so it can touch views; on failure it is never
            // called and only a log line is added.
            new Handler(Looper.getMainLooper()).post(callback::onUploaded);
        } catch (IOException e) {
            Logger.info("Log not uploaded: " + e);
        }
    }
}
