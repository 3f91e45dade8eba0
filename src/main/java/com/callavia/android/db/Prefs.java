/*
 * Wraps one private SharedPreferences file named "prefs" behind static getters and setters,
 * fetched from the application context on every call. Writes use apply, so the next read sees the
 * new value at once while the disk write happens in the background. Login state is derived rather
 * than stored: isLoggedIn needs both a token and an unexpired expiry, and isEntitled builds on it.
 * The text-size setting is an index into FONT_SCALES, and only increaseFontSetting advances it,
 * wrapping around.
 */
package com.callavia.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;

import com.callavia.android.utilities.AppController;

import java.util.HashSet;
import java.util.Set;

/** What the app keeps on the device: the login, subscription, reading settings and counters. */
public class Prefs {
    /**
     * Indexed by the FONT_SETTING value. Stepping up from 0 gives scales 1, 1.15, 1.3, then 0.85
     * before wrapping to 1. At index 2 the default size 16 becomes 16 × 1.3 = 20.8.
     */
    private static final float[] FONT_SCALES = {1f, 1.15f, 1.3f, 0.85f};
    private static final String AUTH_TOKEN = "auth_token", AUTH_EXPIRES = "auth_expires", USER_NAME = "user_name",
            ENTITLED = "entitled", SUBSCRIPTION = "subscription", ONBOARDING_SHOWN = "onboarding_shown",
            ARTICLE_VIEW_COUNT = "article_view_count", FONT_SETTING = "font_setting", METERED = "metered_articles",
            ZIP_CODE = "zip_code", PUSH_TOKEN = "push_token", READING_EXPERIENCE = "reading_experience";

    /**
     * getSharedPreferences returns the same instance for the same name within a process, so each
     * call reaches one shared in-memory copy.
     */
    private static SharedPreferences prefs() {
        return AppController.getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /** Keeps a sign-in: the token and its expiry (epoch seconds), the user name and whether the user is entitled. */
    public static void login(String authToken, long expires, String userName, boolean entitled) {
        prefs().edit().putString(AUTH_TOKEN, authToken).putLong(AUTH_EXPIRES, expires)
                .putString(USER_NAME, userName).putBoolean(ENTITLED, entitled).apply();
    }

    public static void logout() {
        prefs().edit().remove(AUTH_TOKEN).remove(AUTH_EXPIRES).remove(USER_NAME).remove(ENTITLED).apply();
    }

    public static boolean isLoggedIn() {
        // The expiry is kept in epoch seconds, so the current milliseconds are divided by 1000
        // before comparing. A missing expiry reads as 0. A token past its expiry counts as logged
        // out even though logout has not removed it.
        return getAuthToken() != null && prefs().getLong(AUTH_EXPIRES, 0) > System.currentTimeMillis() / 1000;
    }

    public static String getAuthToken() {
        return prefs().getString(AUTH_TOKEN, null);
    }

    public static String getUserName() {
        return prefs().getString(USER_NAME, "");
    }

    public static boolean isEntitled() {
        // Entitlement lapses with the login: once the expiry passes, this returns false even while
        // ENTITLED is still stored as true.
        return isLoggedIn() && prefs().getBoolean(ENTITLED, false);
    }

    public static boolean isSubscribed() {
        // Any non-empty stored sku counts, whether or not anyone is logged in.
        return !getSubscription().isEmpty();
    }

    public static String getSubscription() {
        return prefs().getString(SUBSCRIPTION, "");
    }

    public static void setSubscription(String sku) {
        prefs().edit().putString(SUBSCRIPTION, sku).apply();
    }

    public static boolean isOnboardingShown() {
        return prefs().getBoolean(ONBOARDING_SHOWN, false);
    }

    public static void setOnboardingShown(boolean shown) {
        prefs().edit().putBoolean(ONBOARDING_SHOWN, shown).apply();
    }

    public static int getArticleViewCount() {
        return prefs().getInt(ARTICLE_VIEW_COUNT, 0);
    }

    public static void setArticleViewCount(int count) {
        prefs().edit().putInt(ARTICLE_VIEW_COUNT, count).apply();
    }

    /**
     * Always the sp unit, so a size from getFontValue passed with this unit also follows the
     * system font scale.
     */
    public static int getTypedValue() {
        return TypedValue.COMPLEX_UNIT_SP;
    }

    /** The base size scaled by the reader's text-size setting. */
    public static float getFontValue(float base) {
        // Reads the index on every call. A stored index outside 0..3 throws
        // ArrayIndexOutOfBoundsException; increaseFontSetting only writes values reduced modulo
        // the array length.
        return base * FONT_SCALES[prefs().getInt(FONT_SETTING, 0)];
    }

    public static float getFontValue() {
        return getFontValue(16);
    }

    /** Steps to the next text size, back to the first after the last. */
    public static void increaseFontSetting() {
        // Example: index 3 becomes (3 + 1) % 4 = 0, which is back to scale 1.
        prefs().edit().putInt(FONT_SETTING, (prefs().getInt(FONT_SETTING, 0) + 1) % FONT_SCALES.length).apply();
    }

    /** The premium articles the meter has counted. */
    public static Set<String> getMeteredArticles() {
        // The set that getStringSet returns must not be modified, so callers get a copy. They may
        // change it and hand it back to setMeteredArticles.
        return new HashSet<>(prefs().getStringSet(METERED, new HashSet<>()));
    }

    public static void setMeteredArticles(Set<String> ids) {
        prefs().edit().putStringSet(METERED, ids).apply();
    }

    public static String getZipCode() {
        return prefs().getString(ZIP_CODE, "");
    }

    public static void setZipCode(String zipCode) {
        prefs().edit().putString(ZIP_CODE, zipCode).apply();
    }

    public static String getPushToken() {
        // Null when no token is kept, unlike the empty-string defaults of the other strings.
        return prefs().getString(PUSH_TOKEN, null);
    }

    public static void setPushToken(String token) {
        prefs().edit().putString(PUSH_TOKEN, token).apply();
    }

    public static String getReadingExperience() {
        return prefs().getString(READING_EXPERIENCE, "");
    }

    public static void setReadingExperience(String experience) {
        prefs().edit().putString(READING_EXPERIENCE, experience).apply();
    }
}
