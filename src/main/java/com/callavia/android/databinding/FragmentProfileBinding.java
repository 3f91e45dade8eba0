/*
 * Gives typed access to every view in the fragment_profile layout, whose root is a ScrollView.
 * inflate builds the tree, adds it to a parent if asked, and passes the root to bind. bind casts
 * the root, and the private constructor fills each public field with one findViewById over the
 * whole tree. The fields are final and set only there, so they keep the views found at bind time
 * even if the hierarchy changes later. Callers read the fields directly instead of searching the
 * tree again.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callavia.android.R;

/** View binding of layout fragment_profile, written in the generator's form. */
public final class FragmentProfileBinding {
    /**
     * Kept so that getRoot returns the exact view bind received, for the caller to place in a
     * window or parent.
     */
    @NonNull
    private final ScrollView rootView;
    /**
     * Not looked up by id: it aliases the root, so svMain and getRoot() return one and the same
     * ScrollView.
     */
    @NonNull
    public final ScrollView svMain;
    @NonNull
    public final LinearLayout llLogin;
    @NonNull
    public final LinearLayout llLogout;
    @NonNull
    public final LinearLayout llSubscribe;
    @NonNull
    public final LinearLayout llNotification;
    @NonNull
    public final LinearLayout llNewsletter;
    @NonNull
    public final LinearLayout llTextSettings;
    @NonNull
    public final LinearLayout llReadingExperience;
    @NonNull
    public final LinearLayout llFavorites;
    @NonNull
    public final LinearLayout llWeather;
    @NonNull
    public final LinearLayout llPolicy;
    @NonNull
    public final LinearLayout llInfo;
    @NonNull
    public final LinearLayout llContact;
    /**
     * TextViews found by matching ids. The binding sets no text, so each label shows what the
     * layout gives it until a caller changes it.
     */
    @NonNull
    public final TextView tvAccount;
    @NonNull
    public final TextView tvUserName;
    @NonNull
    public final TextView tvLogin;
    @NonNull
    public final TextView tvLogout;
    @NonNull
    public final TextView tvSubscribe;
    @NonNull
    public final TextView tvNotifications;
    @NonNull
    public final TextView tvNotificationSettings;
    @NonNull
    public final TextView tvNewsletter;
    @NonNull
    public final TextView tvAppSetting;
    @NonNull
    public final TextView tvArticleContent;
    @NonNull
    public final TextView tvReadingExperience;
    @NonNull
    public final TextView tvFavorites;
    @NonNull
    public final TextView tvWeather;
    @NonNull
    public final TextView tvAbout;
    @NonNull
    public final TextView tvPolicy;
    @NonNull
    public final TextView tvInformation;
    @NonNull
    public final TextView tvContact;
    /**
     * ImageViews found by id; the binding loads no image into them.
     */
    @NonNull
    public final ImageView ivLoginIcon;
    @NonNull
    public final ImageView ivSubscribeIcon;
    /**
     * Each ind* field is the ImageView with the matching id. A view of another class under that id
     * fails with ClassCastException at its assignment in the constructor.
     */
    @NonNull
    public final ImageView indLogin;
    @NonNull
    public final ImageView indLogout;
    @NonNull
    public final ImageView indSubscribe;
    @NonNull
    public final ImageView indNotification;
    @NonNull
    public final ImageView indNewsletter;
    @NonNull
    public final ImageView indArticleContent;
    @NonNull
    public final ImageView indReadingExperience;
    @NonNull
    public final ImageView indFavorites;
    @NonNull
    public final ImageView indWeather;
    @NonNull
    public final ImageView indPolicy;
    @NonNull
    public final ImageView indInformation;
    @NonNull
    public final ImageView indContact;
    /**
     * The line* fields are typed as plain View, so any widget class carrying those ids is accepted
     * without a cast failure.
     */
    @NonNull
    public final View lineLogin;
    @NonNull
    public final View lineLogout;
    @NonNull
    public final View lineSubscribe;
    @NonNull
    public final View lineNewsletter;
    @NonNull
    public final View lineReadingExperience;

    /**
     * Every lookup walks the tree under the root. If an id appears twice, findViewById returns the
     * first match its search reaches.
     */
    private FragmentProfileBinding(@NonNull ScrollView rootView) {
        this.rootView = rootView;
        svMain = rootView;
        llLogin = rootView.findViewById(R.id.llLogin);
        llLogout = rootView.findViewById(R.id.llLogout);
        llSubscribe = rootView.findViewById(R.id.llSubscribe);
        llNotification = rootView.findViewById(R.id.llNotification);
        llNewsletter = rootView.findViewById(R.id.llNewsletter);
        llTextSettings = rootView.findViewById(R.id.llTextSettings);
        llReadingExperience = rootView.findViewById(R.id.llReadingExperience);
        llFavorites = rootView.findViewById(R.id.llFavorites);
        llWeather = rootView.findViewById(R.id.llWeather);
        llPolicy = rootView.findViewById(R.id.llPolicy);
        llInfo = rootView.findViewById(R.id.llInfo);
        llContact = rootView.findViewById(R.id.llContact);
        tvAccount = rootView.findViewById(R.id.tvAccount);
        tvUserName = rootView.findViewById(R.id.tvUserName);
        tvLogin = rootView.findViewById(R.id.tvLogin);
        tvLogout = rootView.findViewById(R.id.tvLogout);
        tvSubscribe = rootView.findViewById(R.id.tvSubscribe);
        tvNotifications = rootView.findViewById(R.id.tvNotifications);
        tvNotificationSettings = rootView.findViewById(R.id.tvNotificationSettings);
        tvNewsletter = rootView.findViewById(R.id.tvNewsletter);
        tvAppSetting = rootView.findViewById(R.id.tvAppSetting);
        tvArticleContent = rootView.findViewById(R.id.tvArticleContent);
        tvReadingExperience = rootView.findViewById(R.id.tvReadingExperience);
        tvFavorites = rootView.findViewById(R.id.tvFavorites);
        tvWeather = rootView.findViewById(R.id.tvWeather);
        tvAbout = rootView.findViewById(R.id.tvAbout);
        tvPolicy = rootView.findViewById(R.id.tvPolicy);
        tvInformation = rootView.findViewById(R.id.tvInformation);
        tvContact = rootView.findViewById(R.id.tvContact);
        ivLoginIcon = rootView.findViewById(R.id.ivLoginIcon);
        ivSubscribeIcon = rootView.findViewById(R.id.ivSubscribeIcon);
        indLogin = rootView.findViewById(R.id.indLogin);
        indLogout = rootView.findViewById(R.id.indLogout);
        indSubscribe = rootView.findViewById(R.id.indSubscribe);
        indNotification = rootView.findViewById(R.id.indNotification);
        indNewsletter = rootView.findViewById(R.id.indNewsletter);
        indArticleContent = rootView.findViewById(R.id.indArticleContent);
        indReadingExperience = rootView.findViewById(R.id.indReadingExperience);
        indFavorites = rootView.findViewById(R.id.indFavorites);
        indWeather = rootView.findViewById(R.id.indWeather);
        indPolicy = rootView.findViewById(R.id.indPolicy);
        indInformation = rootView.findViewById(R.id.indInformation);
        indContact = rootView.findViewById(R.id.indContact);
        lineLogin = rootView.findViewById(R.id.lineLogin);
        lineLogout = rootView.findViewById(R.id.lineLogout);
        lineSubscribe = rootView.findViewById(R.id.lineSubscribe);
        lineNewsletter = rootView.findViewById(R.id.lineNewsletter);
        lineReadingExperience = rootView.findViewById(R.id.lineReadingExperience);
    }

    /**
     * Typed as ScrollView, so callers need no cast.
     */
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from one.
     */
    @NonNull
    public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params to the inflated root; attaching happens
        // separately below.
        View root = inflater.inflate(R.layout.fragment_profile, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true; a null parent then throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentProfileBinding bind(@NonNull View rootView) {
        // The cast lets bind accept any View at compile time, but it throws ClassCastException
        // unless the root is a ScrollView.
        return new FragmentProfileBinding((ScrollView) rootView);
    }
}
