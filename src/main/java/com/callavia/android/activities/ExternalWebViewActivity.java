/*
 * Shows one web page full-screen in a WebView built in code, with JavaScript on and
 * CustomWebViewClient set as its client. create puts the address in the launch intent under the
 * url key, and onCreate reads it back through getUrl. Subclasses override getUrl to load a fixed
 * page instead of the intent's address.
 */
package com.callavia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.callavia.android.utilities.CustomWebViewClient;

/** A web page in the app. */
public class ExternalWebViewActivity extends BaseActivity {
    private static final String URL = "url";

    public static void create(Context context, String url) {
        context.startActivity(new Intent(context, ExternalWebViewActivity.class).putExtra(URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient());
        setContentView(webView);
        webView.loadUrl(getUrl());
    }

    protected String getUrl() {
        return getIntent().getStringExtra(URL);
    }
}
