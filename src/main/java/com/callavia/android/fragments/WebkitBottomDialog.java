/*
 * Opens a URL in a WebView inside a material bottom sheet. create puts the URL in the fragment
 * arguments and shows the sheet. onCreateView then reads the URL back and loads it.
 */
package com.callavia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.callavia.android.utilities.CustomWebViewClient;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** A web page in a bottom sheet over the article. */
public class WebkitBottomDialog extends BottomSheetDialogFragment {
    private static final String URL = "url";

    public static void create(String url, FragmentManager manager) {
        WebkitBottomDialog dialog = new WebkitBottomDialog();
        Bundle args = new Bundle();
        // The system restores arguments when it recreates the fragment, so the URL survives that.
        args.putString(URL, url);
        dialog.setArguments(args);
        dialog.show(manager, "WebkitBottomDialog");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        // JavaScript is on, and page navigation goes through CustomWebViewClient.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient());
        // requireArguments throws IllegalStateException if the dialog was not made through create.
        webView.loadUrl(requireArguments().getString(URL));
        return webView;
    }
}
