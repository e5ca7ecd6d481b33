/*
 * Actions that leave the form to capture or pick media, or close it; ShakeActivity implements
 * them.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.internal.data.ShakeReport;

public interface MediaCapture {

    void recordVideo();

    void captureScreenshot();

    void pickMedia();

    void openDrawing(ShakeReport report);

    void openImage(String url);

    void finish(boolean saveReport);
}
