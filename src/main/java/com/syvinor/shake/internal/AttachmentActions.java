/*
 * Callbacks for showing and closing the per-attachment dialog, which ShakeActivity implements.
 */
package com.syvinor.shake.internal;

public interface AttachmentActions {

    void show(String name);

    void hide();
}
