/*
 * Clears notifications through NotificationManagerCompat. cancelAll removes every notification
 * this app has posted, not just one kind.
 */
package com.callavia.android.utilities;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class CreateNotification {
    /** Takes the app's notifications off the screen. */
    public static void dismissNotification(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }
}
