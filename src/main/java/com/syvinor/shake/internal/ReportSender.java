/*
 * Uploads a finished report in the background. Each attachment file is posted under a new random
 * report folder on the server, and then the text fields are posted as report.json. Because
 * report.json goes last and the first failed post stops the loop, its presence means every
 * attachment arrived. post is shared with LogUploadTask.
 */
package com.syvinor.shake.internal;

import android.net.Uri;

import com.syvinor.shake.internal.data.*;
import com.syvinor.shake.internal.utils.Logger;

import org.json.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

public class ReportSender {

    private final String serverUrl;

    public ReportSender(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void send(String summary, String description, FeedbackType type, List<Attachment> attachments,
                     ShakeReport report) {
        String url = serverUrl + "/reports/" + UUID.randomUUID() + "/";
        // Copied before the thread starts, so later changes to the caller's list do not change
        // what is uploaded.
        List<Attachment> files = new ArrayList<>(attachments);
        new Thread(() -> {
            try {
                for (Attachment attachment : files) {
                    File file = new File(attachment.getPath());
                    post(url + Uri.encode(file.getName()), Files.readAllBytes(file.toPath()));
                }
                JSONObject fields = new JSONObject().put("summary", summary).put("description", description)
                        .put("type", type == null ? null : type.getValue()).put("screen", report.getActivityName());
                post(url + "report.json", fields.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                Logger.info("Report not sent: " + e);
            }
        }).start();
    }

    static void post(String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        int status = connection.getResponseCode();
        connection.disconnect();
        // Any 3xx, 4xx or 5xx answer is turned into an IOException after the connection is closed.
        if (status >= 300) {
            throw new IOException("Server answered " + status);
        }
    }
}
