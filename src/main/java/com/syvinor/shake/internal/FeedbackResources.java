/*
 * Reads the SDK's user-facing strings through the given context, so each one is resolved in the
 * locale in effect at the time of the call.
 */
package com.syvinor.shake.internal;

import android.content.Context;

import com.syvinor.shake.R;

public class FeedbackResources {

    private final Context context;

    public FeedbackResources(Context context) {
        this.context = context;
    }

    public String getEmptyDescriptionError() {
        return context.getString(R.string.shake_sdk_empty_description);
    }

    public String getSuggestToolTitle() {
        return context.getString(R.string.shake_sdk_suggest_tool_title);
    }

    public String getSuggestToolMessage() {
        return context.getString(R.string.shake_sdk_suggest_tool_message);
    }

    /**
     * The link and the MIME filter come from resources too, so each is a single string value
     * rather than a constant in code.
     */
    public String getReadMoreUrl() {
        return context.getString(R.string.shake_sdk_read_more_url);
    }

    public String getAttachmentPickerError() {
        return context.getString(R.string.shake_sdk_picker_error);
    }

    public String getBrowseMimeType() {
        return context.getString(R.string.shake_sdk_browse_mime_type);
    }

    public String getUnsupportedFileMessage() {
        return context.getString(R.string.shake_sdk_unsupported_file);
    }
}
