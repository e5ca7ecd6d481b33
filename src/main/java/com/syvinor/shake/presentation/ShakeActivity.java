/*
 * Feedback form screen. onCreate captures the screen the form was opened over and builds a
 * FeedbackPresenter from the shared Shake state. It then forwards clicks, text edits, type choices
 * and activity results to the presenter. The presenter answers through this class's view, capture,
 * navigation and attachment-dialog methods, which update the list, the status line and dialogs or
 * start external activities. The draft lives in Shake's form store, so finishing with saveReport
 * true lets the next opening restore it.
 */
package com.syvinor.shake.presentation;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.*;
import android.view.*;
import android.widget.*;

import com.syvinor.shake.*;
import com.syvinor.shake.internal.*;
import com.syvinor.shake.internal.data.*;
import com.syvinor.shake.internal.utils.Logger;

import java.io.*;
import java.util.Arrays;

public class ShakeActivity extends Activity implements FeedbackView, MediaCapture, Navigator, AttachmentActions,
        TextWatcher {

    /**
     * Request codes for startActivityForResult; REQUEST_FILE serves both the file browser and the
     * media picker, so both results go through addAttachment.
     */
    private static final int REQUEST_VIDEO = 1;
    private static final int REQUEST_FILE = 2;
    private static final int REQUEST_IMAGE = 3;
    /**
     * Order must match the radio buttons' child order, because a checked child's index selects the
     * type and a type's index selects the child.
     */
    private static final FeedbackType[] TYPES = {FeedbackType.BUG, FeedbackType.SUGGESTION, FeedbackType.QUESTION};

    private FeedbackPresenter presenter;
    private ArrayAdapter<String> adapter;
    private EditText summary;
    private EditText description;
    private RadioGroup types;
    private TextView status;
    private Button send;
    private AlertDialog dialog;
    /**
     * Set by the first restoreState so that later calls do not overwrite text typed since.
     */
    private boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_sdk_form);
        summary = findViewById(R.id.shake_sdk_summary);
        description = findViewById(R.id.shake_sdk_description);
        types = findViewById(R.id.shake_sdk_types);
        status = findViewById(R.id.shake_sdk_status);
        send = findViewById(R.id.shake_sdk_send);
        ListView list = findViewById(R.id.shake_sdk_attachments);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);

        // Built in onCreate, before this screen's own resume reaches the tracker, so the capture
        // shows the screen the form was opened over.
        ShakeReport report = new ShakeReport(Shake.getTracker().getActivityName(), screenshot());
        presenter = new FeedbackPresenter(this, Shake.getFormStore(), new FeedbackResources(this), new AttachmentFileFilter(this),
                new AttachmentFactory(), this, new ReportSender(Shake.getServerUrl()), new NotificationHelper(),
                Shake.getBranding(), Shake.isWrapUpMode(), report);
        presenter.attachView(this);
        presenter.bindRouters(this, this);

        summary.addTextChangedListener(this);
        description.addTextChangedListener(this);
        // Clearing the group reports id -1; findViewById(-1) gives null, indexOfChild(null) gives
        // -1, and the type becomes null.
        types.setOnCheckedChangeListener((group, id) -> {
            int index = group.indexOfChild(group.findViewById(id));
            presenter.setFeedbackType(index < 0 ? null : TYPES[index]);
        });
        list.setOnItemClickListener((parent, view, position, id) -> presenter.onAttachmentPressed(position));
        // Returning true consumes the long press so no ordinary click follows it.
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            presenter.onAttachmentLongPressed(position);
            return true;
        });
        findViewById(R.id.shake_sdk_add).setOnClickListener(v -> presenter.onAddAttachmentPressed());
        findViewById(R.id.shake_sdk_more).setOnClickListener(v -> presenter.onMoreOptionsPressed());
        findViewById(R.id.shake_sdk_save).setOnClickListener(v -> presenter.onSaveDraftPressed());
        findViewById(R.id.shake_sdk_retry).setOnClickListener(v -> presenter.retrySubmitIfReady());
        findViewById(R.id.shake_sdk_reset).setOnClickListener(v -> presenter.onOptionsReset());
        // The presenter calls run in this order on every click; if submitReport left the activity
        // open, the sending flag is turned off again so a later click can retry.
        send.setOnClickListener(v -> {
            presenter.onSendPressed();
            presenter.setSending(true);
            presenter.submitReport(false);
            if (!isFinishing()) {
                presenter.setSending(false);
            }
        });

        // Runs after the text watchers are installed, so any draft text written into the fields
        // from here on also reaches the presenter through afterTextChanged.
        presenter.restoreFormState();
        if (presenter.isWrapUpAvailable()) {
            status.setText(getString(R.string.shake_sdk_screen, report.getActivityName()));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the camera, a picker or a viewer restarts this activity, so the form is
        // redrawn from the presenter's state.
        presenter.refreshFormState();
    }

    @Override
    protected void onDestroy() {
        // Detached first so the presenter holds no view reference to a destroyed activity.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result means cancel, a missing URI means failure, and otherwise the request
        // code picks the attachment kind; getPath takes the path part of the returned URI. The
        // form is refreshed after every outcome, cancel included.
        if (resultCode != RESULT_OK) {
            presenter.onAttachmentPickerCanceled();
        } else if (data == null || data.getData() == null) {
            presenter.onAttachmentPickerFailed();
        } else if (requestCode == REQUEST_VIDEO) {
            presenter.addVideoAttachment(data.getData().getPath());
        } else if (requestCode == REQUEST_IMAGE) {
            presenter.addImageAttachment(data.getData().getPath());
        } else {
            presenter.addAttachment(data.getData().getPath());
        }
        presenter.refreshFormState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The editable passed in is the field's own text buffer, so identity tells the summary
        // apart; any other source is treated as the description.
        if (s == summary.getText()) {
            presenter.setSummary(s.toString());
        } else {
            presenter.setDescription(s.toString());
        }
    }

    /**
     * Draws the tracked activity's window into a bitmap of the same size and writes it as a JPEG
     * at quality 90 to a new temp file in the cache directory; returns that path, or null if
     * writing fails.
     */
    private String screenshot() {
        View window = Shake.getTracker().getActivity().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try {
            File file = File.createTempFile("screenshot_", ".jpeg", getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getPath();
        } catch (IOException e) {
            Logger.info("Screenshot failed: " + e);
            return null;
        }
    }

    /**
     * Item i of the string array runs actions[i], so the number and order of actions must match
     * the array; back or an outside tap runs canceled.
     */
    private AlertDialog choose(int items, Runnable canceled, Runnable... actions) {
        return new AlertDialog.Builder(this)
                .setItems(items, (dialog, which) -> actions[which].run())
                .setOnCancelListener(dialog -> canceled.run())
                .show();
    }

    private void addRow(int format, Attachment attachment) {
        adapter.add(getString(format, attachment.getName()));
    }

    @Override
    public void recordVideo() {
        startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
    }

    @Override
    public void captureScreenshot() {
        // Takes a new capture of whatever activity the tracker reports now, not the one captured
        // in onCreate, and adds it as an image.
        presenter.addImageAttachment(screenshot());
        presenter.refreshFormState();
    }

    @Override
    public void pickMedia() {
        // Accepts any type but narrows the chooser to images and videos through EXTRA_MIME_TYPES;
        // the result uses REQUEST_FILE and is added as a plain file attachment.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"}), REQUEST_FILE);
    }

    @Override
    public void openDrawing(ShakeReport report) {
        // Hands the report's screenshot to an external editor, so a non-null screenshot path is
        // required; the result comes back under REQUEST_IMAGE and is added as an image.
        startActivityForResult(new Intent(Intent.ACTION_EDIT)
                .setDataAndType(Uri.fromFile(new File(report.getScreenshotPath())), "image/*"), REQUEST_IMAGE);
    }

    @Override
    public void openImage(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "image/*"));
    }

    @Override
    public void finish(boolean saveReport) {
        // Without saveReport the shared draft is cleared before closing; with it the store keeps
        // the draft for the next time the form opens.
        if (!saveReport) {
            Shake.getFormStore().reset();
        }
        finish();
    }

    @Override
    public void openMoreOptions() {
        // Kept in the dialog field so dismiss can close it; the four actions follow the order of
        // the more-options array.
        dialog = choose(R.array.shake_sdk_more_options, presenter::onMoreOptionsCanceled, presenter::onSuggestToolPressed,
                presenter::onReadMorePressed, presenter::onUploadLogPressed, presenter::onTogglePendingNotification);
    }

    @Override
    public void dismiss() {
        // Closes whichever dialog was stored last, since openMoreOptions and show share the field.
        dialog.dismiss();
    }

    @Override
    public void show(String name) {
        // The negative button cancels rather than dismisses, so it runs the cancel listener and
        // reaches onDeleteAttachmentCanceled the same way back does; the positive button does not.
        dialog = new AlertDialog.Builder(this).setTitle(name)
                .setPositiveButton(R.string.shake_sdk_delete, (dialog, which) -> presenter.onDeleteAttachmentPressed())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> presenter.onDeleteAttachmentCanceled())
                .show();
    }

    @Override
    public void hide() {
        dialog.dismiss();
    }

    @Override
    public void clearAttachments() {
        adapter.clear();
    }

    @Override
    public void showImageAttachment(Attachment attachment) {
        addRow(R.string.shake_sdk_image_row, attachment);
    }

    @Override
    public void showVideoAttachment(Attachment attachment) {
        addRow(R.string.shake_sdk_video_row, attachment);
    }

    @Override
    public void showFileAttachment(Attachment attachment) {
        addRow(R.string.shake_sdk_file_row, attachment);
    }

    @Override
    public void refreshAttachments() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDrawingPrompt() {
        status.setText(R.string.shake_sdk_drawing_prompt);
    }

    @Override
    public void restoreState(FeedbackFormState formState) {
        if (!restored) {
            restored = true;
            summary.setText(formState.getSummary());
            description.setText(formState.getDescription());
            // indexOf relies on identity, so only the shared FeedbackType constants match; null or
            // any other instance gives -1, and check(-1) clears the selection, which the listener
            // turns into a null type.
            int index = Arrays.asList(TYPES).indexOf(formState.getFeedbackType());
            types.check(index < 0 ? -1 : types.getChildAt(index).getId());
        }
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        // Only the direct children of the summary's parent change state; views nested deeper keep
        // theirs.
        ViewGroup form = (ViewGroup) summary.getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            form.getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        findViewById(R.id.shake_sdk_loading).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDescriptionError(String error) {
        description.setError(error);
    }

    @Override
    public void clearDescriptionError() {
        description.setError(null);
    }

    @Override
    public void showSuggestTool(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).show();
    }

    @Override
    public void showReadMore(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void showLogUploaded() {
        status.setText(R.string.shake_sdk_log_uploaded);
    }

    @Override
    public void showAttachmentLimitReached() {
        status.setText(R.string.shake_sdk_limit_reached);
    }

    @Override
    public void showAddAttachmentOptions() {
        // Actions follow the add-options array: screenshot, video, file browser, media picker,
        // drawing. This dialog is not stored, so dismiss and hide cannot close it.
        choose(R.array.shake_sdk_add_options, presenter::onAddAttachmentCanceled, presenter::onScreenshotPressed,
                presenter::onRecordVideoPressed, presenter::onBrowseFilePressed, presenter::onMediaPickerRequested,
                presenter::onDrawPressed);
    }

    @Override
    public void showError(String message) {
        status.setText(message);
    }

    @Override
    public void showAttachmentTooLarge(int size) {
        status.setText(getString(R.string.shake_sdk_too_large, size));
    }

    @Override
    public void showFileBrowser(String mimeType) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType), REQUEST_FILE);
    }

    @Override
    public void showVideo(String path, String name, String extension) {
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "video/*"));
    }

    @Override
    public void setSubmitting(boolean submitting) {
        // Both states write the shared status line: true shows the ready text, false the
        // draft-saved text.
        status.setText(submitting ? R.string.shake_sdk_ready : R.string.shake_sdk_draft_saved);
    }

    @Override
    public void setNotificationPending(boolean pending) {
        status.setText(pending ? R.string.shake_sdk_notification_pending : R.string.shake_sdk_no_notification);
    }

    @Override
    public void setDescriptionHint(String hint) {
        description.setHint(hint);
    }

    @Override
    public void setBranding(LocalBranding branding) {
        // A null branding keeps the default title.
        if (branding != null) {
            setTitle(branding.getTitle());
        }
    }

    @Override
    public void enableSend() {
        send.setEnabled(true);
    }

    @Override
    public void disableSend() {
        send.setEnabled(false);
    }

    @Override
    public void resetOptions() {
        // Clearing fires the type listener with -1, which sets the presenter's type to null.
        types.clearCheck();
    }
}
