/*
 * A report counts as empty when it is null or has neither a screen name nor a screenshot path.
 */
package com.syvinor.shake.internal.utils;

import com.syvinor.shake.internal.data.ShakeReport;

public final class ReportUtils {

    public static boolean isEmpty(ShakeReport report) {
        return report == null || (TextHelper.isEmpty(report.getActivityName()) && report.getScreenshotPath() == null);
    }
}
