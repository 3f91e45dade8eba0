// Stand-in for the Chartbeat SDK, which no registry here serves: it keeps what the app hands it,
// so the app's calls run and can be checked.
package com.chartbeat.androidsdk;

import android.content.Context;

public final class Tracker {
    public static String accountId, domain, userStatus;

    /**
     * Keeps the ids and ignores the context, whereas the Chartbeat SDK starts tracking here.
     */
    public static void setupTracker(String accountId, String domain, Context context) {
        Tracker.accountId = accountId;
        Tracker.domain = domain;
    }

    public static void setUserPaid() {
        userStatus = "paid";
    }

    public static void setUserLoggedIn() {
        userStatus = "logged_in";
    }

    public static void setUserAnonymous() {
        userStatus = "anonymous";
    }
}
