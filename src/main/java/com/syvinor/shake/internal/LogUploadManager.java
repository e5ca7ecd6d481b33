/*
 * Shared instance that starts one background upload of the collected log text per call, to a
 * random file name under the logs path of the URL set by Shake.start.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.Shake;

import java.util.UUID;

public class LogUploadManager {

    private static final LogUploadManager INSTANCE = new LogUploadManager();

    public static LogUploadManager getInstance() {
        return INSTANCE;
    }

    public void uploadLogs(LogUploadTask.Callback callback) {
        new Thread(new LogUploadTask(Shake.getServerUrl() + "/logs/" + UUID.randomUUID() + ".txt", callback)).start();
    }
}
