package com.syvinor.shake.internal;

import android.net.Uri;

import com.syvinor.shake.internal.data.FeedbackType;
import com.syvinor.shake.internal.data.ShakeReport;
import com.syvinor.shake.internal.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ReportSender {

    private final String serverUrl;

    public ReportSender(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    // Off the main thread: each attachment file, then report.json, under a new id.
    public void send(String summary, String description, FeedbackType type, List<Attachment> attachments,
                     ShakeReport report) {
        String url = serverUrl + "/reports/" + UUID.randomUUID() + "/";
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
        if (status >= 300) {
            throw new IOException("Server answered " + status);
        }
    }
}
