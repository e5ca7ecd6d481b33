/*
 * User actions from the form's dialogs; ShakeActivity wires the more-options items and the delete
 * dialog to these methods.
 */
package com.syvinor.shake.internal;

public interface Presenter<V> {

    void onDeleteAttachmentPressed();

    void onDeleteAttachmentCanceled();

    void onSuggestToolPressed();

    void onReadMorePressed();

    void onUploadLogPressed();

    void onMoreOptionsCanceled();

    void onTogglePendingNotification();
}
