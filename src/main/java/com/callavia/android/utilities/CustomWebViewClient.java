/*
 * A WebViewClient subclass with one static helper, which opens a link in a Custom Tab using an
 * intent the caller built.
 */
package com.callavia.android.utilities;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;

/** Keeps the app's web pages in their web view, and opens outside links in a Custom Tab. */
public class CustomWebViewClient extends WebViewClient {

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri) {
        // Toolbar color and other tab options are set on the intent by the caller.
        customTabsIntent.launchUrl(activity, uri);
    }
}
