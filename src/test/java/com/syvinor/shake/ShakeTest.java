/*
 * End-to-end Robolectric check of the form against a separate stub server process, started with
 * port 0 and a storage directory; its first output line is read as the port. A send with only a
 * summary must leave the form open. After a file attachment and a description are added, a second
 * send must finish the form, and the stored report.json is polled for and compared.
 */
package com.syvinor.shake;

import static com.syvinor.shake.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.syvinor.shake.presentation.ShakeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;
import java.nio.file.*;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    /**
     * Resumed before Shake.show so the form has a screen to capture; the expected "screen" value
     * is this class's name.
     */
    public static class Host extends Activity {
    }

    @Test
    public void opensFillsAndSendsForm() throws Exception {
        Path dir = Files.createTempDirectory("server");
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ReportServer.java", "0", dir.toString()).start();
        try {
            Shake.start(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
            Robolectric.buildActivity(Host.class).setup();
            Shake.show();
            ShakeActivity form = Robolectric.buildActivity(ShakeActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            ((TextView) form.findViewById(shake_sdk_summary)).setText("Crash");
            form.findViewById(shake_sdk_send).performClick();
            assertFalse(form.isFinishing());
            form.showFileBrowser("*/*");
            // receiveResult answers the browser intent, so the result arrives under that request
            // code and becomes a file attachment.
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("bad", ".png"))));
            ((TextView) form.findViewById(shake_sdk_description)).setText("On start");
            form.findViewById(shake_sdk_send).performClick();
            assertTrue(form.isFinishing());
            File reports = dir.resolve("reports").toFile();
            // Polls up to 200 times at 50 ms each, about 10 seconds, for the upload thread to
            // write report.json.
            for (int i = 0; i < 200 && (reports.list() == null || !new File(reports.listFiles()[0], "report.json").exists()); i++) {
                Thread.sleep(50);
            }
            // No "type" key is expected because no type was chosen and a null value is left out of
            // the JSON.
            assertEquals("{\"summary\":\"Crash\",\"description\":\"On start\",\"screen\":\"Host\"}",
                    new String(Files.readAllBytes(new File(reports.listFiles()[0], "report.json").toPath())));
        } finally {
            server.destroy();
        }
    }
}
