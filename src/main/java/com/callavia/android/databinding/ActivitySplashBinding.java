/*
 * Gives typed access to the splash layout: its FrameLayout root and two ImageViews, ivSplash and
 * ivSplashAd. Both inflate overloads inflate without attaching and then attach by hand when asked.
 * Every path ends in bind, which casts the root to FrameLayout and looks up the views once.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callavia.android.R;

/** View binding of layout activity_splash, written in the generator's form. */
public final class ActivitySplashBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ImageView ivSplash;
    @NonNull
    public final ImageView ivSplashAd;

    private ActivitySplashBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        ivSplash = rootView.findViewById(R.id.ivSplash);
        ivSplashAd = rootView.findViewById(R.id.ivSplashAd);
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the returned view is the layout's own root. It is added to
        // parent only when attachToParent is set, and the one-argument overload never attaches.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySplashBinding bind(@NonNull View rootView) {
        return new ActivitySplashBinding((FrameLayout) rootView);
    }
}
