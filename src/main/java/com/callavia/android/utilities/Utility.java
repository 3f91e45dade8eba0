/*
 * Shared helpers for screens and adapters: sharing an item through the system chooser, adding
 * AdMob banners, reformatting ISO timestamps, converting dp, button colours, tablet detection,
 * wrapping HTML for a WebView, flattening line breaks and hiding the keyboard. The instance
 * methods and the static methods both keep no state of their own. The asset position, button
 * colours and tablet check read values from Configuration at the moment of the call. Both banner
 * paths build their AdView through newBanner, and both share overloads build their intent through
 * share.
 */
package com.callavia.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.callavia.android.R;
import com.callavia.android.models.Article;
import com.callavia.android.models.SearchItem;
import com.callavia.android.view_holders.BannerViewHolder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The instance is created eagerly when the class loads and holds no fields, so every caller of
 * getInstance gets the same object and no setup step is needed.
 */
public class Utility {
    private static final Utility instance = new Utility();

    public static Utility getInstance() {
        return instance;
    }

    /** The asset's place among the recently published items, or -1. */
    public int getAsssetPosition(String assetId) {
        // The scan returns the first matching index: with ids [a, b, c], the id "b" gives 1 and
        // any id not in the list gives -1.
        List<SearchItem> items = Configuration.getRecentlyPublished();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id.equals(assetId)) {
                return i;
            }
        }
        return -1;
    }

    public void shareArticle(Article article, Context context) {
        // A null article starts nothing, so a share tap on a screen with no loaded article opens
        // no chooser.
        if (article == null) return;
        share(context, article.title, article.url);
    }

    public void shareArticle(SearchItem item, Context context) {
        share(context, item.title, item.url);
    }

    private void share(Context context, String title, String url) {
        // The subject carries the title alone, and the body carries the title and the url on two
        // lines, as ArticleTest reads back.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
        // The started activity is the chooser, which holds the send intent under
        // Intent.EXTRA_INTENT.
        context.startActivity(Intent.createChooser(send, context.getString(R.string.share)));
    }

    /** A banner along the bottom of the screen's content. */
    public void implementBottomBannerAds(Activity activity, ViewGroup content, String adUnit) {
        // The gravity in these FrameLayout params puts the banner at the bottom centre when
        // content lays out its children as a FrameLayout does.
        content.addView(newBanner(activity, adUnit), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void loadBannerAd(Context context, String adUnit, BannerViewHolder holder) {
        // Clearing the container first means a recycled holder never ends up with two banners,
        // since each bind adds a new AdView.
        holder.adContainer.removeAllViews();
        holder.adContainer.addView(newBanner(context, adUnit));
    }

    private AdView newBanner(Context context, String adUnit) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnit);
        // Loading starts as soon as the view is created, before it is attached.
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /** "2026-12-10T14:30:00Z" as "Dec 10, 2026"; a date it can't read is returned as it is. */
    public String convertDate(String date) {
        try {
            // A pattern of X accepts "Z" or a numeric offset, but not fractional seconds, so
            // "2026-12-10T14:30:00.000Z" fails and is returned unchanged.
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US);
            // The new formatter uses the default time zone, so the day printed is the local day of
            // the parsed instant.
            return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(iso.parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    public static float dpToPx(float dp, Context context) {
        // The value is scaled by the display density: at a density of 2, 16dp gives 32f pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void setSelectedButtonColors(Button button) {
        button.setBackgroundTintList(ColorStateList.valueOf(Configuration.getButtonColor()));
        button.setTextColor(Configuration.getButtonTextColor());
    }

    public static boolean isTablet(Context context) {
        // The smallest width stays the same on rotation, so a device of 600dp or more counts as a
        // tablet in both orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** A page around the HTML that fits the screen's width. */
    public static String applyHtmlFullWidth(String html) {
        // The viewport lays the page out at the device width, and the style shrinks wide images
        // and iframes instead of leaving them to scroll sideways. The HTML is inserted without
        // escaping.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img,iframe{max-width:100%;height:auto}</style></head><body>" + html + "</body></html>";
    }

    public static String removeNewLineFromString(String text) {
        // Each run of CR and LF becomes one space before trimming, so "a\r\n\nb\n" gives "a b".
        return text == null ? null : text.replaceAll("[\\r\\n]+", " ").trim();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token closes the keyboard whichever view in the window holds focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
