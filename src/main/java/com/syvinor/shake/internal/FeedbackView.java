/*
 * Display operations the presenter drives on the form screen; ShakeActivity implements them. There
 * the show*Attachment methods append list rows and clearAttachments empties the list, so redrawing
 * means clear first, then add each attachment. Several methods, such as showError,
 * showAttachmentLimitReached and setSubmitting, write the same status line, so the latest call
 * replaces the earlier message.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.internal.data.LocalBranding;
import com.syvinor.shake.presentation.FeedbackFormState;

public interface FeedbackView {

    void clearAttachments();

    void showImageAttachment(Attachment attachment);

    void showVideoAttachment(Attachment attachment);

    void showFileAttachment(Attachment attachment);

    void refreshAttachments();

    void showDrawingPrompt();

    void restoreState(FeedbackFormState formState);

    void setInputEnabled(boolean enabled);

    void setLoadingVisible(boolean visible);

    void showDescriptionError(String error);

    void clearDescriptionError();

    void showSuggestTool(String title, String message);

    void showReadMore(String url);

    void showLogUploaded();

    void showAttachmentLimitReached();

    void showAddAttachmentOptions();

    void showError(String message);

    void showAttachmentTooLarge(int size);

    void showFileBrowser(String mimeType);

    void showVideo(String path, String name, String extension);

    void setSubmitting(boolean submitting);

    void setNotificationPending(boolean pending);

    void setDescriptionHint(String hint);

    void setBranding(LocalBranding branding);

    void enableSend();

    void disableSend();

    void resetOptions();
}
