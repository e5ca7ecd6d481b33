package com.syvinor.shake;

import static com.syvinor.shake.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.*;

import com.syvinor.shake.internal.FeedbackPresenter;
import com.syvinor.shake.internal.data.*;
import com.syvinor.shake.internal.utils.Logger;
import com.syvinor.shake.presentation.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    public static class Host extends Activity {
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private Process server;
    private File dir;
    private ActivityController<Host> host;
    private ActivityController<ShakeActivity> controller;
    private ShakeActivity form;

    @Before
    public void start() throws Exception {
        dir = Files.createTempDirectory("server").toFile();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ReportServer.java", "0", dir.getPath()).start();
        Shake.getFormStore().reset();
        Shake.setWrapUpMode(false);
        Shake.start(app, "http://127.0.0.1:" + new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
        host = Robolectric.buildActivity(Host.class).setup();
    }

    @After
    public void stop() {
        server.destroy();
    }

    private void open() {
        Shake.show();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ShakeActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ShakeActivity.class, intent).setup();
        form = controller.get();
    }

    private void reopen() {
        controller.pause().stop().destroy();
        host.pause().resume();
        assertFalse(Shake.getTracker().isShakeActivityShown());
        open();
    }

    private TextView view(int id) {
        return form.findViewById(id);
    }

    private String status() {
        return view(shake_sdk_status).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(int button, int item) {
        click(button);
        shadowOf(dialog()).clickOnItem(item);
    }

    private Intent request() {
        return shadowOf(form).getNextStartedActivityForResult().intent;
    }

    private Object row(int position) {
        ListView list = form.findViewById(shake_sdk_attachments);
        return position < list.getCount() ? list.getItemAtPosition(position) : list.getCount();
    }

    private File file(String name, long size) throws IOException {
        File file = new File(Files.createTempDirectory("files").toFile(), name);
        new RandomAccessFile(file, "rw").setLength(size);
        return file;
    }

    private File result(Intent request, File file) {
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, file == null ? new Intent() : new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private File[] files(String folder) {
        File[] files = new File(dir, folder).listFiles();
        return files == null ? new File[0] : files;
    }

    private boolean logged(String line) {
        return Logger.getLines().endsWith(line + "\n");
    }

    @Test
    public void opensFormOverHost() {
        open();
        assertEquals("Host", Shake.getTracker().getActivityName());
        assertTrue(Shake.getTracker().isShakeActivityShown());
        Shake.show();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void fillsForm() {
        Shake.setWrapUpMode(true);
        Shake.setBranding(new LocalBranding("Acme"));
        open();
        Shake.setBranding(null);
        assertEquals("Acme", form.getTitle());
        assertEquals("Screen: Host", status());
        view(shake_sdk_summary).setText("Crash");
        assertTrue(view(shake_sdk_send).isEnabled());
        view(shake_sdk_summary).setText("  ");
        assertFalse(view(shake_sdk_send).isEnabled());
        view(shake_sdk_description).setError("error");
        view(shake_sdk_description).setText("text");
        assertNull(view(shake_sdk_description).getError());
        click(shake_sdk_suggestion);
        assertEquals("What could be better?", view(shake_sdk_description).getHint());
        Shake.setWrapUpMode(false);
        reopen();
        click(shake_sdk_question);
        assertEquals("Tell us more", view(shake_sdk_description).getHint());
        assertEquals("", status());
    }

    @Test
    public void wrapUpHintFollowsType() {
        FeedbackPresenter presenter = new FeedbackPresenter(app, new FeedbackFormStore(), null, null, null, null, null, null, null, true, null);
        String[] hints = {"What went wrong?", "What could be better?", "What do you want to know?", "What went wrong?", ""};
        FeedbackType[] types = {FeedbackType.BUG, FeedbackType.SUGGESTION, FeedbackType.QUESTION, null, new FeedbackType("other")};
        for (int i = 0; i < types.length; i++) {
            presenter.setFeedbackType(types[i]);
            assertEquals(hints[i], presenter.getWrapUpDescription());
        }
    }

    @Test
    public void savesDraftAndRestoresIt() {
        app.getSharedPreferences("shake_sdk", 0).edit().putBoolean("is_drawing_prompt_shown", true).commit();
        open();
        assertEquals("Draw on the screenshot", status());
        view(shake_sdk_summary).setText("Crash");
        view(shake_sdk_description).setText("On start");
        click(shake_sdk_bug);
        choose(shake_sdk_add, 0);
        click(shake_sdk_save);
        assertEquals("Draft saved", status());
        reopen();
        assertEquals("Crash", view(shake_sdk_summary).getText().toString());
        assertEquals("On start", view(shake_sdk_description).getText().toString());
        assertTrue(((RadioButton) view(shake_sdk_bug)).isChecked());
        assertTrue(row(0).toString().startsWith("Image: screenshot_"));
        assertEquals("", status());
    }

    @Test
    public void sendsReport() throws Exception {
        open();
        view(shake_sdk_summary).setText("Crash");
        view(shake_sdk_description).setText(" ");
        click(shake_sdk_send);
        assertEquals("Add a description", view(shake_sdk_description).getError());
        assertTrue(view(shake_sdk_summary).isEnabled());
        view(shake_sdk_description).setText("On start");
        click(shake_sdk_question);
        choose(shake_sdk_add, 2);
        result(request(), file("log.txt", 5));
        click(shake_sdk_send);
        assertTrue(form.isFinishing());
        assertFalse(view(shake_sdk_summary).isEnabled());
        await(() -> files("reports").length > 0 && new File(files("reports")[0], "report.json").exists());
        assertEquals(5, new File(files("reports")[0], "log.txt").length());
        assertEquals("{\"summary\":\"Crash\",\"description\":\"On start\",\"type\":\"question\",\"screen\":\"Host\"}",
                new String(Files.readAllBytes(new File(files("reports")[0], "report.json").toPath())));
        assertEquals(1, files("reports").length);
        assertEquals("", Shake.getFormStore().getState().getSummary());
    }

    @Test
    public void addsPickedFiles() throws Exception {
        open();
        click(shake_sdk_add);
        dialog().cancel();
        idle();
        assertTrue(logged("Add attachment canceled"));
        choose(shake_sdk_add, 2);
        Intent browse = request();
        assertEquals("*/*", browse.getType());
        result(browse, new File(form.getFilesDir(), "a.txt"));
        assertEquals("Unsupported file", status());
        result(browse, file("big.bin", 10241 * 1024));
        assertEquals("Too large: 10241 KB", status());
        result(browse, file(".nomedia", 1));
        result(browse, file("max.bin", 10240 * 1024));
        File image = file("wide.png", 0);
        Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
        result(browse, image);
        assertEquals(320, BitmapFactory.decodeFile(image.getPath()).getWidth());
        shadowOf(form).receiveResult(browse, Activity.RESULT_CANCELED, null);
        assertTrue(logged("Attachment picker canceled"));
        result(browse, null);
        assertEquals("Picking failed", status());
        assertEquals("File: max", row(0));
        assertEquals("Image: wide", row(1));
        assertEquals(2, row(2));
    }

    @Test
    public void capturesOpensAndDeletesMedia() throws Exception {
        open();
        choose(shake_sdk_add, 1);
        Intent capture = request();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        File video = result(capture, file("clip.mp4", 1));
        choose(shake_sdk_add, 3);
        Intent pick = request();
        assertEquals("video/*", pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[1]);
        result(pick, file("notes", 1));
        choose(shake_sdk_add, 4);
        Intent draw = request();
        assertTrue(new File(draw.getData().getPath()).length() > 0);
        result(draw, file("drawn.jpeg", 1));
        choose(shake_sdk_add, 0);
        assertEquals("Video: clip", row(0));
        assertEquals("File: notes", row(1));
        assertEquals("Image: drawn", row(2));
        assertTrue(row(3).toString().startsWith("Image: screenshot_"));
        ListView list = form.findViewById(shake_sdk_attachments);
        list.performItemClick(null, 0, 0);
        assertEquals(Uri.fromFile(video), shadowOf(form).getNextStartedActivity().getData());
        list.performItemClick(null, 2, 0);
        assertEquals("image/*", shadowOf(form).getNextStartedActivity().getType());
        list.getOnItemLongClickListener().onItemLongClick(null, null, 1, 0);
        assertEquals("notes", shadowOf(dialog()).getTitle());
        list.getOnItemLongClickListener().onItemLongClick(null, null, 0, 0);
        assertEquals("clip.mp4", shadowOf(dialog()).getTitle());
        dialog().cancel();
        idle();
        assertTrue(logged("Delete attachment canceled"));
        list.getOnItemLongClickListener().onItemLongClick(null, null, 0, 0);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(video.exists());
        assertEquals(3, row(3));
        for (int i = 0; i < 7; i++) {
            choose(shake_sdk_add, 0);
        }
        click(shake_sdk_add);
        assertEquals("10 attachments at most", status());
    }

    @Test
    public void runsMoreOptions() throws Exception {
        open();
        choose(shake_sdk_more, 0);
        assertEquals("Suggest a tool", shadowOf(dialog()).getTitle());
        choose(shake_sdk_more, 1);
        assertEquals("https://syvinor.com/shake", shadowOf(form).getNextStartedActivity().getDataString());
        choose(shake_sdk_more, 3);
        assertEquals("No notification", status());
        click(shake_sdk_more);
        dialog().cancel();
        idle();
        assertTrue(logged("More options canceled"));
        choose(shake_sdk_more, 2);
        assertFalse(dialog().isShowing());
        await(() -> status().equals("Log uploaded"));
        assertEquals("Log uploaded", status());
        assertTrue(new String(Files.readAllBytes(files("logs")[0].toPath())).contains("'Upload log' pressed"));
    }

    @Test
    public void retriesAndResets() throws Exception {
        open();
        view(shake_sdk_description).setText("On start");
        click(shake_sdk_bug);
        click(shake_sdk_reset);
        assertEquals("Ready to send", status());
        assertFalse(((RadioButton) view(shake_sdk_bug)).isChecked());
        click(shake_sdk_retry);
        assertFalse(form.isFinishing());
        view(shake_sdk_summary).setText("Crash");
        click(shake_sdk_save);
        click(shake_sdk_retry);
        assertTrue(form.isFinishing());
        await(() -> files("reports").length > 0);
        assertEquals("Crash", Shake.getFormStore().getState().getSummary());
    }
}
