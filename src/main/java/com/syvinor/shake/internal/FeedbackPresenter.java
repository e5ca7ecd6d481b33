/*
 * Drives the feedback form: it holds the summary, description, feedback type and attachment list
 * entered through the view, checks and adds attachments, and passes the finished report to
 * ReportSender and then MediaCapture.finish. The form is written to FeedbackFormStore on send or
 * save-draft and read back on restore or refresh. The constructor reads the store once as
 * initialData, which bindRouters later uses to seed the attachments and feedback type. bindRouters
 * must run before anything that uses the navigator or attachment actions, because both start null.
 * View calls are guarded by a null check, so actions still update presenter state while no view is
 * attached.
 */
package com.syvinor.shake.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.syvinor.shake.R;
import com.syvinor.shake.internal.data.FeedbackType;
import com.syvinor.shake.internal.data.LocalBranding;
import com.syvinor.shake.internal.data.ShakeReport;
import com.syvinor.shake.internal.utils.FileUtils;
import com.syvinor.shake.internal.utils.ImageUtils;
import com.syvinor.shake.internal.utils.Logger;
import com.syvinor.shake.internal.utils.PrefsUtils;
import com.syvinor.shake.internal.utils.ReportUtils;
import com.syvinor.shake.internal.utils.StringUtils;
import com.syvinor.shake.internal.utils.TextHelper;
import com.syvinor.shake.presentation.FeedbackFormState;
import com.syvinor.shake.presentation.FeedbackFormStore;

import java.util.ArrayList;
import java.util.List;

public class FeedbackPresenter extends BasePresenter<FeedbackView> implements Presenter<FeedbackView> {

    private Context context;
    private final FeedbackResources resources;
    private final AttachmentFileFilter fileFilter;
    private final MediaCapture mediaCapture;
    private final AttachmentFactory attachmentFactory;
    private final ReportSender reportSender;
    private final NotificationHelper notificationHelper;
    private final FeedbackFormStore formStore;
    /**
     * Read once in the constructor, before any save, so it reflects what was stored when the
     * presenter was built.
     */
    private final FeedbackFormState initialData;

    private Navigator navigator;
    private String description = "";
    private String summary = "";
    /**
     * True only when the summary has a non-whitespace character; it gates the send button and
     * retrySubmitIfReady.
     */
    private boolean hasSummary = false;

    private List<Attachment> attachments = new ArrayList<>();
    private FeedbackType feedbackType;
    private AttachmentActions attachmentActions;
    /**
     * Set when a screenshot or video is requested and carried into every saved form state.
     */
    private boolean mediaRequested;
    /**
     * Set by a long press and consumed by onDeleteAttachmentPressed, which clears it again.
     */
    private Attachment selectedAttachment;
    private ShakeReport report;
    private LocalBranding branding;
    private boolean wrapUpMode;

    public FeedbackPresenter(Context context, FeedbackFormStore formStore, FeedbackResources resources,
                             AttachmentFileFilter fileFilter, AttachmentFactory attachmentFactory, MediaCapture mediaCapture,
                             ReportSender reportSender, NotificationHelper notificationHelper,
                             LocalBranding branding, boolean wrapUpMode, ShakeReport report) {
        this.formStore = formStore;
        this.initialData = formStore.getState();
        this.resources = resources;
        this.fileFilter = fileFilter;
        this.attachmentFactory = attachmentFactory;
        this.mediaCapture = mediaCapture;
        this.reportSender = reportSender;
        this.notificationHelper = notificationHelper;
        this.context = context;
        this.branding = branding;
        this.wrapUpMode = wrapUpMode;
        this.report = report;
    }

    /**
     * Builds a form state from the current fields and hands it to the store; both send and
     * save-draft call this.
     */
    private void saveState() {
        FeedbackFormState formState = new FeedbackFormState(
                true, summary, description,
                attachments, feedbackType, mediaRequested
        );

        formStore.save(formState);
    }

    private void loadAttachments() {
        // An empty stored list is ignored, so the presenter keeps its own list in that case.
        if (!initialData.getAttachments().isEmpty()) {
            attachments = initialData.getAttachments();
        }
    }

    private void renderAttachments() {
        if (view != null) {
            view.clearAttachments();
            // Classification goes by MIME prefix: an empty type or one starting with "image" shows
            // as an image, a "video" prefix as a video, and anything else as a file; for example
            // "application/pdf" becomes a file entry.
            for (Attachment attachment : attachments) {
                if (!attachment.getMimeType().startsWith("image")
                        && !attachment.getMimeType().isEmpty()) {
                    if (attachment.getMimeType().startsWith("video")) {
                        view.showVideoAttachment(attachment);
                    } else {
                        view.showFileAttachment(attachment);
                    }
                } else {
                    view.showImageAttachment(attachment);
                }
            }
            view.refreshAttachments();
        }
    }

    private void showDrawingPromptIfNeeded(FeedbackFormState formState) {
        // The prompt appears at most once while the preference flag stays set, and only when
        // drawing is not locked. The flag is written only after the prompt is actually shown, so a
        // detached view postpones it rather than losing it.
        if (!formState.isDrawingLocked()) {
            if (!PrefsUtils.getBoolean(context, "is_drawing_prompt_shown")) {
                if (view != null) {
                    view.showDrawingPrompt();
                    context.getSharedPreferences(PrefsUtils.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("is_drawing_prompt_shown", true).apply();
                }
            }
        }
    }

    private String getAttachmentDisplayName(Attachment attachment) {
        // For example, name "log" with extension "txt" gives "log.txt", while the extension "FILE"
        // leaves the bare name.
        String name = attachment.getName();
        if (!attachment.getExtension().equals("FILE")) {
            name += "." + attachment.getExtension();
        }
        return name;
    }

    private boolean isSupportedFile(Attachment attachment) {
        return attachment != null && !attachment.getExtension().equals("nomedia");
    }

    private boolean isSizeAllowed(Attachment attachment) {
        // The bound is inclusive: a size of 10240 passes and 10241 is rejected.
        return attachment != null && attachment.getSize() <= 10240;
    }

    private boolean isImage(Attachment attachment) {
        return attachment != null && attachment.getMimeType().contains("image");
    }

    private boolean isAttachmentLimitReached() {
        // onAddAttachmentPressed checks this before offering the add options, so the list is
        // capped at ten from that entry point.
        return attachments.size() >= 10;
    }

    /**
     * Decodes the whole file to read its dimensions and compares them with the display metrics.
     * For example, on a 1080x1920 screen a 1200x800 image fails on width. A file that cannot be
     * decoded counts as fitting, so it is never resized.
     */
    private boolean isImageWithinScreen(Attachment attachment) {
        if (attachment != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap image = BitmapFactory.decodeFile(attachment.getPath(), options);
            return image == null || image.getWidth() <= metrics.widthPixels && image.getHeight() <= metrics.heightPixels;
        }
        return true;
    }

    /**
     * Resubmits with saveReport set to true, but only when a non-blank summary has been entered.
     */
    public void retrySubmitIfReady() {
        if (hasSummary) {
            submitReport(true);
        }
    }

    public void refreshFormState() {
        // The view gets the stored state, while the attachment rows are redrawn from the
        // presenter's own list.
        FeedbackFormState formState = formStore.getState();
        if (view != null) {
            view.restoreState(formState);
        }
        showDrawingPromptIfNeeded(formState);
        renderAttachments();
    }

    public void restoreFormState() {
        FeedbackFormState formState = formStore.getState();
        if (view != null) {
            view.restoreState(formState);
        }
        showDrawingPromptIfNeeded(formState);
        renderAttachments();
    }

    public void setSending(boolean isSending) {
        if (view != null) {
            if (isSending) {
                view.setInputEnabled(false);
                view.setLoadingVisible(true);
            } else {
                view.setInputEnabled(true);
                view.setLoadingVisible(false);
            }
        }
    }

    public void submitReport(boolean saveReport) {
        // Both an empty and a whitespace-only description, such as "   ", stop here with an error
        // and send nothing; the summary is not checked.
        if (TextHelper.isEmpty(description) || StringUtils.isBlank(description)) {
            if (view != null) {
                view.showDescriptionError(resources.getEmptyDescriptionError());
            }
            return;
        }

        reportSender.send(summary, description, feedbackType, attachments, report);

        // Runs only after the send call has been made, passing on the caller's save flag.
        mediaCapture.finish(saveReport);
    }

    @Override
    public void onDeleteAttachmentPressed() {
        Logger.debug("Delete attachment pressed");

        // Relies on a preceding long press; the thumbnail and the file are deleted from disk
        // before the entry leaves the list.
        String thumbPath = selectedAttachment.getThumbnailPath();
        String path = selectedAttachment.getPath();

        FileUtils.delete(thumbPath);
        FileUtils.delete(path);

        attachmentActions.hide();
        attachments.remove(selectedAttachment);
        selectedAttachment = null;

        renderAttachments();
    }

    @Override
    public void onDeleteAttachmentCanceled() {
        Logger.debug("Delete attachment canceled");
    }

    @Override
    public void onSuggestToolPressed() {
        Logger.debug("'Suggest tool' pressed");
        String title = resources.getSuggestToolTitle();
        String message = resources.getSuggestToolMessage();
        if (view != null) {
            view.showSuggestTool(title, message);
        }
        navigator.dismiss();
    }

    @Override
    public void onReadMorePressed() {
        Logger.debug("'Read more' pressed");
        String url = resources.getReadMoreUrl();
        if (view != null) {
            view.showReadMore(url);
        }
        navigator.dismiss();
    }

    @Override
    public void onUploadLogPressed() {
        Logger.debug("'Upload log' pressed");
        // The callback runs when the upload finishes, so it checks the view again at that point.
        LogUploadManager.getInstance().uploadLogs(new LogUploadTask.Callback() {
            @Override
            public void onUploaded() {
                if (view != null) {
                    view.showLogUploaded();
                }
            }
        });
        navigator.dismiss();
    }

    public void onAddAttachmentPressed() {
        Logger.debug("Add attachment dialog pressed");

        // At the limit the options are not shown at all.
        if (isAttachmentLimitReached()) {
            if (view != null) {
                view.showAttachmentLimitReached();
            }
            return;
        }
        if (view != null) {
            view.showAddAttachmentOptions();
        }
    }

    public void onAttachmentPickerCanceled() {
        Logger.debug("Attachment picker canceled");
    }

    public void onAttachmentPickerFailed() {
        Logger.debug("Attachment picker failed");
        if (view != null) {
            view.showError(resources.getAttachmentPickerError());
        }
    }

    public void onAddAttachmentCanceled() {
        Logger.debug("Add attachment canceled");
    }

    public void onRecordVideoPressed() {
        Logger.info("Record video pressed");
        // The flag is set before capture starts so the next saved state records the request.
        mediaRequested = true;
        mediaCapture.recordVideo();
    }

    public void onBrowseFilePressed() {
        Logger.info("Browse file pressed");
        String mimeType = resources.getBrowseMimeType();
        if (view != null) {
            view.showFileBrowser(mimeType);
        }
    }

    public void onScreenshotPressed() {
        Logger.info("Grab screenshot pressed");
        mediaRequested = true;
        mediaCapture.captureScreenshot();
    }

    public void onMediaPickerRequested() {
        mediaCapture.pickMedia();
    }

    public void onDrawPressed() {
        mediaCapture.openDrawing(report);
    }

    public void onAttachmentPressed(int position) {
        Logger.debug("Attachment pressed");

        Attachment attachment = attachments.get(position);
        // A local attachment counts as a video whatever its MIME type, and the video branch wins,
        // so an attachment that is both local and a screenshot opens as a video. One that is
        // neither video nor image does nothing.
        boolean isVideo = attachment.isLocal() || attachment.getMimeType().startsWith("video");
        boolean isImage = attachment.isScreenshot() || attachment.getMimeType().startsWith("image");
        Logger.debug("isVideo: " + isVideo);
        Logger.debug("isImage: " + isImage);

        if (isVideo) {
            if (view != null) {
                view.showVideo(attachment.getPath(), attachment.getName(), attachment.getExtension());
            }
        } else if (isImage) {
            mediaCapture.openImage(attachment.getUrl());
        }
    }

    public void onAttachmentLongPressed(int position) {
        Logger.debug("Attachment long pressed");

        // Kept for the delete confirmation that the attachment actions may trigger.
        selectedAttachment = attachments.get(position);

        String attachmentName = getAttachmentDisplayName(selectedAttachment);
        attachmentActions.show(attachmentName);
    }

    public void onSendPressed() {
        // Saves the form and resets the submitting state on the view; it does not call
        // submitReport itself.
        saveState();

        if (view != null) {
            view.setSubmitting(false);
        }
    }

    public void onMoreOptionsPressed() {
        Logger.debug("More options pressed");
        navigator.openMoreOptions();
    }

    @Override
    public void onMoreOptionsCanceled() {
        Logger.debug("More options canceled");
    }

    @Override
    public void onTogglePendingNotification() {
        Logger.debug("Toggle pending notification");
        if (view != null) {
            // Asks the helper on each toggle rather than keeping a cached value.
            view.setNotificationPending(notificationHelper.isPending(context));
        }
    }

    public String getWrapUpDescription() {
        // Outside wrap-up mode the generic feedback hint is always returned, whatever the type.
        if (!wrapUpMode) {
            return context.getResources().getString(R.string.shake_sdk_wrap_up_feedback_desciption);
        }

        // In wrap-up mode a bug maps to the bug text, a suggestion to the improvement text and a
        // question to the question text. No type falls back to the bug text, and any other type
        // yields no hint.
        if (feedbackType != null) {
            if (feedbackType.getValue().equals(FeedbackType.BUG.getValue())) {
                return context.getResources().getString(R.string.shake_sdk_wrap_up_bug_desciption);
            } else if (feedbackType.getValue().equals(FeedbackType.SUGGESTION.getValue())) {
                return context.getResources().getString(R.string.shake_sdk_wrap_up_improvement_desciption);
            } else if (feedbackType.getValue().equals(FeedbackType.QUESTION.getValue())) {
                return context.getResources().getString(R.string.shake_sdk_wrap_up_question_desciption);
            } else {
                return "";
            }
        } else {
            return context.getResources().getString(R.string.shake_sdk_wrap_up_bug_desciption);
        }
    }

    public boolean isWrapUpAvailable() {
        // Requires both wrap-up mode and a report that ReportUtils does not consider empty.
        return wrapUpMode && !ReportUtils.isEmpty(report);
    }

    /**
     * Must run before any delete, long press or menu action. It also replaces any feedback type
     * set earlier with the stored one.
     */
    public void bindRouters(AttachmentActions attachmentActions, Navigator navigator) {
        this.attachmentActions = attachmentActions;
        this.navigator = navigator;

        loadAttachments();
        feedbackType = initialData.getFeedbackType();

        if (view != null) {
            view.setDescriptionHint(getWrapUpDescription());
            view.setBranding(branding);
        }
    }

    public void setFeedbackType(FeedbackType feedbackType) {
        this.feedbackType = feedbackType;

        if (view != null) {
            view.setDescriptionHint(getWrapUpDescription());
        }
    }

    public void setSummary(String summary) {
        this.summary = summary;

        // Trimming makes a whitespace-only summary such as "  " count as absent, which disables
        // send.
        hasSummary = summary.trim().length() > 0;
        if (view != null) {
            if (hasSummary) {
                view.enableSend();
            } else {
                view.disableSend();
            }
        }
    }

    public void setDescription(String description) {
        this.description = description;
        if (view != null) {
            // Any description error is cleared as soon as the text changes.
            view.clearDescriptionError();
        }
    }

    /**
     * Checks run in order: a null or excluded path, then size, then the "nomedia" extension, then
     * image dimensions. The "nomedia" case returns silently without showing a message. The list is
     * not redrawn here.
     */
    public void addAttachment(String path) {
        Logger.debug("Add attachment: " + path);

        if (path == null || fileFilter.isExcluded(path)) {
            if (view != null) {
                view.showError(resources.getUnsupportedFileMessage());
            }
            return;
        }

        Attachment attachment = attachmentFactory.create(path);

        if (!isSizeAllowed(attachment)) {
            int size = attachment.getSize();
            Logger.debug("Attachment too large! " + size);
            if (view != null) {
                view.showAttachmentTooLarge(size);
            }
            return;
        }

        if (!isSupportedFile(attachment)) {
            return;
        }

        // Images larger than the screen are scaled down to the display size
        if (isImage(attachment) && !isImageWithinScreen(attachment)) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            ImageUtils.resize(context, attachment, metrics.widthPixels, metrics.heightPixels);
        }

        attachments.add(attachment);
    }

    public void addVideoAttachment(String path) {
        // A path that does not exist is ignored without any message, and no size, type or limit
        // check is applied.
        if (FileUtils.exists(path)) {
            String name = FileUtils.getName(path);
            Attachment attachment = new Attachment(path, "video", name, "mp4", null, false, true);
            attachments.add(attachment);
        }
    }

    public void addImageAttachment(String path) {
        if (FileUtils.exists(path)) {
            String name = FileUtils.getName(path);
            Attachment attachment = new Attachment(path, "", name, "jpeg", null, true, false);
            attachments.add(attachment);
        }
    }

    public void onOptionsReset() {
        // Resets the option controls and puts the view into the submitting state.
        if (view != null) {
            view.resetOptions();
            view.setSubmitting(true);
        }
    }

    public void onSaveDraftPressed() {
        // Follows the same steps as onSendPressed: save the form, then reset the submitting state.
        saveState();

        if (view != null) {
            view.setSubmitting(false);
        }
    }

}
