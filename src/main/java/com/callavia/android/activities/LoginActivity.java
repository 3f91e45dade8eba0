/*
 * Opens the login page in the web view screen, taking its address from Configuration rather than
 * from the intent. newInstance first logs a Login screen event tagged with where the call came
 * from, then starts the screen with no extras.
 */
package com.callavia.android.activities;

import android.content.Context;
import android.content.Intent;

import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;

/** The site's login page; the sign-in ends through the link the site emails. */
public class LoginActivity extends ExternalWebViewActivity {

    public static void newInstance(Context context, String from) {
        AnalyticsCollector.sendScreenEvent("Login", from);
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected String getUrl() {
        return Configuration.getLoginUrl();
    }
}
