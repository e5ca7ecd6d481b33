/*
 * Reports whether this app currently has any notification showing, by asking the notification
 * service for its active notifications.
 */
package com.syvinor.shake.internal;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {

    public boolean isPending(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.getActiveNotifications().length > 0;
    }
}
