/*
 * Immutable snapshot of a feedback draft: its texts, attachments, chosen type and two flags.
 * FeedbackFormStore keeps one instance between screens, and ShakeActivity.restoreState copies the
 * summary, description and type back into the form.
 */
package com.syvinor.shake.presentation;

import com.syvinor.shake.internal.Attachment;
import com.syvinor.shake.internal.data.FeedbackType;

import java.util.List;

public class FeedbackFormState {

    private final boolean drawingLocked;
    private final String summary;
    private final String description;
    private final List<Attachment> attachments;
    private final FeedbackType feedbackType;
    private final boolean mediaRequested;

    public FeedbackFormState(boolean drawingLocked, String summary, String description,
                             List<Attachment> attachments, FeedbackType feedbackType, boolean mediaRequested) {
        this.drawingLocked = drawingLocked;
        this.summary = summary;
        this.description = description;
        // The list is kept as passed, not copied, so a caller that changes it afterwards also
        // changes this snapshot.
        this.attachments = attachments;
        this.feedbackType = feedbackType;
        this.mediaRequested = mediaRequested;
    }

    public boolean isDrawingLocked() {
        return drawingLocked;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Null means no type is selected.
     */
    public FeedbackType getFeedbackType() {
        return feedbackType;
    }
}
