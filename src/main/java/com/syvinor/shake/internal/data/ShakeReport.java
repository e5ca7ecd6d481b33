/*
 * Snapshot taken when the form opens: the name of the screen it was opened over and the screenshot
 * file path, which is null if the capture failed.
 */
package com.syvinor.shake.internal.data;

public class ShakeReport {

    private final String activityName;
    private final String screenshotPath;

    public ShakeReport(String activityName, String screenshotPath) {
        this.activityName = activityName;
        this.screenshotPath = screenshotPath;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getScreenshotPath() {
        return screenshotPath;
    }
}
