/*
 * Opens and closes the more-options dialog on the form screen.
 */
package com.syvinor.shake.internal;

public interface Navigator {

    void openMoreOptions();

    void dismiss();
}
