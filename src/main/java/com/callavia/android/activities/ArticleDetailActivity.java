/*
 * Shows one article fetched by id and builds it into a scrolling screen with a header, content
 * rows, ad and footer placeholders, and optional child media. onCreate reads the intent extras,
 * styles the header views and starts loadArticleDetails, whose success callback sends analytics
 * and hands the parsed article to createArticle. createArticle checks access, fills
 * contentMainList and tempArray through buildMainContents and addBannerAds, and places child media
 * in a single fragment, a slider or an image collection. It also requests related content and
 * attaches a scroll listener for reading milestones. The shared lists, accessResult and the
 * milestone flags are fields that the callbacks, onStart and the header buttons all read, and the
 * EventBus registration made in onCreate is released in onDestroy.
 */
package com.callavia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.segment.analytics.kotlin.core.compat.Builders;
import com.callavia.android.R;
import com.callavia.android.adapters.ArticleDetailAdapter;
import com.callavia.android.adapters.ImageCollectionAdapter;
import com.callavia.android.adapters.ImageCollectionGridAdapter;
import com.callavia.android.components.ArticleSliderComponent;
import com.callavia.android.components.ArticleSliderElement;
import com.callavia.android.db.Prefs;
import com.callavia.android.fragments.ImageCollectionDialog;
import com.callavia.android.fragments.WebkitBottomDialog;
import com.callavia.android.models.Article;
import com.callavia.android.models.ArticleContents;
import com.callavia.android.models.ArticleString;
import com.callavia.android.models.Content;
import com.callavia.android.models.Properties;
import com.callavia.android.models.Search;
import com.callavia.android.models.SearchItem;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AccessControl;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.AppController;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.CreateNotification;
import com.callavia.android.utilities.CustomProgress;
import com.callavia.android.utilities.DbUtil;
import com.callavia.android.utilities.Event;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlinx.serialization.json.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's related-content listener, so taps on related items in the article list
 * arrive at contentClicked.
 */
public class ArticleDetailActivity extends BaseActivity implements ArticleDetailAdapter.RelatedContentClickListener {

    /**
     * Extra keys written by createOpenArticleIntent and read back in onCreate.
     */
    public static final String ARTICLE_ID = "articleId";
    public static final String WHERE_FROM = "whereFrom";
    public static final String POSITION = "position";
    public static final String NEXT_ITEMS = "next_items";
    /**
     * contentMainList holds one entry per parsed content block, while tempArray is that list plus
     * inserted ad and footer placeholders and is the list the adapter displays.
     */
    List<ArticleContents> contentMainList = new ArrayList<>();
    List<ArticleContents> tempArray = new ArrayList<>();
    /**
     * relatedContent holds at most four items after getRelatedContent trims the response, and
     * nextItems is the list passed in by the launching screen and passed on by contentClicked.
     */
    List<SearchItem> relatedContent = new ArrayList<>();
    List<SearchItem> nextItems = new ArrayList<>();

    String articleId = "";
    int asssetPosition;
    TextView textViewTitle;
    TextView textViewDate;
    ImageView imageViewBookmark;
    RecyclerView recyclerView;
    ArticleDetailAdapter adapter;
    FragmentContainerView fcSlider;
    Article article;
    TextView tvSection, tvByline;
    View include_article;
    RecyclerView rvImageCollection;
    ImageView backTopImageView;
    ImageView ivGrid;
    NestedScrollView nestedScrollView;
    /**
     * Each milestone flag makes its scroll event fire at most once for this activity instance, and
     * has51Completed also decides whether leaving sends a removal event.
     */
    private boolean has15Completed;
    private boolean has51Completed;
    private int scrollPercentage;
    /**
     * Only assigned when a non-collection article has several children, so changeTextSize checks
     * it for null.
     */
    private ArticleSliderComponent slider;
    private FrameLayout fl_container;
    private View layoutRestricted;
    boolean isRelatedContent = false;
    /**
     * children collects the child articles of an image collection in response order and is
     * re-sorted into the parent's child order after each add, and loadingCount counts child
     * requests still pending.
     */
    private List<ArticleString> children = new ArrayList<>();
    private int loadingCount = 0;
    /**
     * False means the collection shows as a single-column list, and the grid button flips it on
     * each tap.
     */
    private boolean isShowingGrid = false;
    /**
     * Taken from the intent, or 0 when absent, and sent as the position field of the product
     * analytics payloads.
     */
    private int position;


    /**
     * Starts as granted until createArticle replaces it with the verifyArticle result, and
     * changeTextSize, onStart and the overlay setup all read it.
     */
    private AccessControl.Result accessResult = new AccessControl.Result(true);


    /**
     * Builds the launch intent, and the list extra is added only when non-null, so onCreate's
     * containsKey check then leaves nextItems as an empty list.
     */
    public static Intent createOpenArticleIntent(Context context, String assetId, String whereFrom, int position, ArrayList<SearchItem> list) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra(ARTICLE_ID, assetId);
        intent.putExtra(WHERE_FROM, whereFrom);
        intent.putExtra(POSITION, position);
        if (list != null) {
            intent.putExtra(NEXT_ITEMS, list);
        }
        return intent;
    }


    /**
     * Shortcut with position 0 and no follow-on items.
     */
    public static Intent createOpenArticleIntent(Context context, String assetId, String whereFrom) {
        return createOpenArticleIntent(context, assetId, whereFrom, 0, null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout inflates with the serif or
        // regular article style.
        setTheme(Configuration.isSerifFont() ? R.style.Theme_ArticleThemeSerif : R.style.Theme_ArticleTheme);
        setContentView(R.layout.activity_article_detail_2);
        recyclerView = findViewById(R.id.recyclerView);
        include_article = findViewById(R.id.include_article);
        // The included article section stays hidden in this layout.
        include_article.setVisibility(View.GONE);
        fcSlider = findViewById(R.id.fcSlider);
        fl_container = findViewById(R.id.fl_container);
        nestedScrollView = findViewById(R.id.nested_scroll);
        textViewTitle = findViewById(R.id.title);
        textViewDate = findViewById(R.id.dateText);
        layoutRestricted = findViewById(R.id.clRestricted);
        tvSection = findViewById(R.id.tvSection);
        tvByline = findViewById(R.id.tvByline);
        rvImageCollection = findViewById(R.id.rvImageCollection);
        ivGrid = findViewById(R.id.ivGrid);

        textViewTitle.setTextColor(Configuration.getArticleTextColor());
        textViewDate.setTextColor(Configuration.getArticleTextColor());
        tvSection.setTextColor(Configuration.getArticleTextColor());
        tvByline.setTextColor(Configuration.getArticleTextColor());
        // Runs on every creation of the activity, so each opened article counts toward the
        // interstitial interval.
        updateViewCount();
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            articleId = extra.getString(ARTICLE_ID);
            if (extra.containsKey(POSITION)) {
                position = extra.getInt(POSITION);
            }
            if (extra.containsKey(NEXT_ITEMS)) {
                nextItems = extra.getParcelableArrayList(NEXT_ITEMS);
            }
        }

        // Looked up from Utility for the article id once the extras are read, so an absent id uses
        // the empty default.
        asssetPosition = Utility.getInstance().getAsssetPosition(articleId);

        // Only starts the request, so the content is built later in the success callback, after
        // setupConfiguration has already run.
        loadArticleDetails(articleId);
        setupConfiguration();
        // backTopImageView is assigned inside setupConfiguration, so this listener must stay after
        // that call.
        backTopImageView.setOnClickListener((v) -> onBackPressed());
        CreateNotification.dismissNotification(this);
        // Registration is paired with the unregister in onDestroy and lets onMessageEvent receive
        // the close-all event.
        EventBus.getDefault().register(this);
    }

    /**
     * Replaces the action bar title with a custom header holding back, share, bookmark, text size
     * and optional home controls, all tinted with the nav bar text color.
     */
    public void setupConfiguration() {

        ActionBar actionbar = getSupportActionBar();
        actionbar.setBackgroundDrawable(new ColorDrawable(Configuration.getNavBarColor()));
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setCustomView(R.layout.actionbar_article);
        // The bitwise OR keeps the existing display options and only adds the custom-view flag.
        actionbar.setDisplayOptions(actionbar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);

        View header = actionbar.getCustomView();
        backTopImageView = header.findViewById(R.id.ivBackImgTop);
        ImageView ivShare = header.findViewById(R.id.ivShare);
        ivShare.setOnClickListener(v -> Utility.getInstance().shareArticle(article, this));
        imageViewBookmark = header.findViewById(R.id.ivBookmark);
        TextView tvTextSize = header.findViewById(R.id.tvTextSize);

        tvTextSize.setOnClickListener(v -> {
            fontChangeSize();
            changeTextSize();
        });

        backTopImageView.setColorFilter(Configuration.getNavBarTextColor());
        imageViewBookmark.setColorFilter(Configuration.getNavBarTextColor());
        ivShare.setColorFilter(Configuration.getNavBarTextColor());
        tvTextSize.setTextColor(Configuration.getNavBarTextColor());
        // Bookmarking does nothing until the article has loaded, and updateBookmark then swaps the
        // icon to match the stored state.
        imageViewBookmark.setOnClickListener(v -> {
            if (article != null) {
                DbUtil.toggleBookmark(article);
                updateBookmark();
            }
        });
        // When enabled, the logo is hidden and the home button posts an event that makes every
        // open article screen finish through onMessageEvent.
        if (Configuration.getSiteExpModel().showArticleHomeButton()) {
            header.findViewById(R.id.ivLogo).setVisibility(View.INVISIBLE);
            ImageView ivHome = header.findViewById(R.id.ivHome);
            ivHome.setColorFilter(Configuration.getNavBarTextColor());
            ivHome.setVisibility(View.VISIBLE);
            ivHome.setOnClickListener(v -> Event.sendSimpleEvent("close_all_articles"));
        }
        getWindow().setStatusBarColor(Configuration.getNavBarColor());
    }


    /**
     * Applies the stored font preference to the header texts, using base sizes of 24 for the
     * title, 16 for date and byline and 14 for the section, then refreshes the slider and the
     * rows.
     */
    private void changeTextSize() {

        textViewTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(24));
        textViewDate.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(16));
        if (slider != null) {
            slider.updateTextSize();
        }

        if (tvSection != null) {
            tvSection.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(14));
        }

        if (tvByline != null) {
            tvByline.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(16));
        }

        // Rows are rebound only when access is granted, so the text size of a restricted article
        // is not refreshed through the adapter.
        if (accessResult.getAccess()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }

    }


    /**
     * Chooses the filled or outline icon from the bookmark database for the current article.
     */
    private void updateBookmark() {
        if (article == null) {
            return;
        }
        imageViewBookmark.setImageResource(DbUtil.isBookmarked(article.id) ? R.drawable.bookmark_fill : R.drawable.bookmark);
    }


    /**
     * Fetches the article, stores it in the article field, reports several analytics events and
     * then builds the screen with createArticle.
     */
    public void loadArticleDetails(String articleId) {
        showProgressDialog();
        APIService.getArticle(articleId, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hideProgressDialog();
                Gson gson = new GsonBuilder().create();
                Log.d("TAG", "onSuccess: " + response);
                // Assigns the shared article field that the header buttons, trackViewing and
                // onStart read later.
                article = gson.fromJson(String.valueOf(response), Article.class);

                // Product-style payload with fixed quantity 0, category editorial and price 0.01,
                // sent as a product view only when the site flag below is on.
                JsonObject productImpressionObject = Builders.buildJsonObject(builder -> {
                    builder.put("product_id", articleId)
                            .put("name", article.title)
                            .put("url", article.url)
                            .put("position", position)
                            .put("image_url", article.preview_image == null ? "" : article.preview_image.url)
                            .put("quantity", 0)
                            .put("category", "editorial")
                            .put("price", 0.01)
                            .put("brand", article.source)
                            .put("currency", "");
                });
                if (Configuration.getSiteExpModel().getNativeArticleShoppingCartEvent()) {
                    AnalyticsCollector.sendSegmentEvent("Product Viewed", productImpressionObject);
                }

                AnalyticsCollector.sendScreenEvent("Article: " + article.title, getIntent().getStringExtra(WHERE_FROM));

                Bundle bundle = new Bundle();
                bundle.putString("AnalyticsParameterScreenName", article.title);
                bundle.putString("AnalyticsParameterScreenClass", ArticleDetailActivity.this.getClass().getName());
                bundle.putString("asset_guid", article.id);
                bundle.putString("content", getIntent().getStringExtra(WHERE_FROM));

                // Joins keywords with commas and trims the trailing one, so the tags a and b give
                // "a,b,", which becomes "a,b", while no tags leave an empty string.
                StringBuilder asset_keywords = new StringBuilder();

                for (String tag : article.tags.keyword) {
                    asset_keywords.append(tag);
                    asset_keywords.append(",");
                }

                if (asset_keywords.toString().endsWith(",")) {
                    asset_keywords.deleteCharAt(asset_keywords.toString().length() - 1);
                }
                bundle.putString("asset_keywords", asset_keywords.toString());
                StringBuilder asset_flags = new StringBuilder();

                for (String tag : article.flags) {
                    asset_flags.append(tag);
                    asset_flags.append(",");
                }

                if (asset_flags.toString().endsWith(",")) {
                    asset_flags.deleteCharAt(asset_flags.toString().length() - 1);
                }
                bundle.putString("asset_flags", asset_flags.toString());
                String section = "";
                // The section is the URL path, so a URL ending in /news/local/story gives
                // "/news/local/story", and a URL that cannot be parsed leaves the section empty.
                try {
                    URI uri = new URI(article.url);
                    section = uri.getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bundle.putString("asset_section_path", section);
                AnalyticsCollector.sendFirebaseEvent("AnalyticsEventScreenView", bundle);
                AnalyticsCollector.sendSegmentScreenEvent("Content: " + article.type);
                createArticle(article);

            }

            // A failed load only hides the progress dialog, so the screen keeps its empty header
            // and no content is built.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hideProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A body that is not JSON, such as a server error page, fails the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start the article is still loading, so this only re-checks an article that
        // was denied before, such as after the paywall's login or subscribe screens. The lists
        // are cleared first because buildMainContents and loadChild append to them.
        if (article != null && !accessResult.getAccess()) {
            tempArray.clear();
            contentMainList.clear();
            children.clear();
            createArticle(article);
        }
    }

    /**
     * Requests related items for the article and hands the first four, together with nextItems, to
     * the adapter.
     */
    public void getRelatedContent(Article article) {
        showProgressDialog();
        APIService.getRelatedContent(article, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hideProgressDialog();
                Gson gson = new GsonBuilder().create();
                Search result = gson.fromJson(String.valueOf(response), Search.class);
                // A response with seven items keeps items 0 to 3, while four or fewer are kept
                // whole.
                relatedContent = result.items.size() > 4 ? result.items.subList(0, 4) : result.items;
                // The adapter is created later in createArticle, but this callback runs after the
                // request returns, by which time the field has been assigned.
                adapter.setRelatedContent(nextItems, relatedContent);
                isRelatedContent = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hideProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A body that is not JSON, such as a server error page, fails the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    public void createArticle(Article article) {

        // The access verdict is stored first because buildMainContents calls changeTextSize and
        // the overlay branch below both read it.
        accessResult = AccessControl.verifyArticle(article);
        DbUtil.saveArticleHistory(article);
        // Fills contentMainList and tempArray before the adapter is created with tempArray further
        // down.
        buildMainContents(article);
        updateBookmark();
        if (!accessResult.getAccess()) {
            setRestricted();
        } else {
            layoutRestricted.setVisibility(View.GONE);

            // Granted access may still carry a meter message, shown as a dismissible banner when
            // its first part is not empty.
            if (accessResult.getMessage() != null && !accessResult.getMessage().first.isEmpty()) {
                setMeterMessage();
            }

            try {

                // The banner ad is attached to the window's root content view, and any exception
                // while doing so is only logged.
                ViewGroup viewGroup = findViewById(android.R.id.content);
                Utility.getInstance().implementBottomBannerAds(this, viewGroup, Configuration.getBannerAdUnit());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (!article.isImageCollection() && Configuration.showRelatedContent()) {
            getRelatedContent(article);
        }

        // The number of child ids decides the layout: none hides the slider, one goes into the
        // inline container, and several make either an image collection or a slider.
        List<String> childIds = new ArrayList<>();
        for (Article.Child child : article.getChildren()) {
            childIds.add(child.getId());
        }

        if (childIds.size() == 0) {
            fcSlider.setVisibility(View.GONE);
        } else if (childIds.size() == 1) {
            //if only one child exists, show in the article content
            fcSlider.setVisibility(View.GONE);
            replaceFragment(ArticleSliderElement.newInstance(childIds.get(0)));
            fl_container.setVisibility(View.VISIBLE);
        } else {
            //if several children exist, load them as an image collection or show them in the slider component at the top
            if (article.isImageCollection()) {
                // Each child is fetched separately, and showImageCollection waits until
                // loadingCount falls back to zero.
                for (String id : childIds) {
                    loadChild(id, childIds);
                }
            } else {
                fcSlider.setVisibility(View.VISIBLE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction trans = fragmentManager.beginTransaction();
                slider = ArticleSliderComponent.newInstance(childIds);
                trans.replace(fcSlider.getId(), slider);
                trans.commit();
            }
        }

        // Video and image articles show their own asset inline, and because this replace runs
        // after the single-child one, the later fragment takes the container.
        if (article.type.equalsIgnoreCase("video") || article.type.equalsIgnoreCase("image")) {
            replaceFragment(ArticleSliderElement.newInstance(article.id));
            fl_container.setVisibility(View.VISIBLE);
        }


        // The adapter holds tempArray itself, so onStart clears that list before createArticle
        // rebuilds it and a new adapter is created.
        recyclerView.setLayoutManager(new LinearLayoutManager(ArticleDetailActivity.this));
        adapter = new ArticleDetailAdapter(ArticleDetailActivity.this, tempArray, article.isImageCollection());
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        // Percent read is scrollY over the scrollable range, so content ending at 3000 px in a
        // 1000 px view gives a range of 2000, and scrollY 300 yields 15.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {

            int bottom = nestedScrollView.getChildAt(0).getBottom();
            int height = nestedScrollView.getHeight();
            double maxScroll = bottom - height;
            double currentScroll = nestedScrollView.getScrollY();
            scrollPercentage = (int) ((currentScroll / maxScroll) * 100);
            // The checks use equality, so a milestone counts only when a scroll change produces
            // exactly that integer percentage.
            if (scrollPercentage == 15) {
                if (!has15Completed) {
                    trackViewing("Product Added");
                    has15Completed = true;
                }
            }

            if (scrollPercentage == 51) {
                if (!has51Completed) {
                    trackViewing("Order Completed");
                    has51Completed = true;
                }
            }
        });
    }

    /**
     * Sends the given event with the product payload plus the session id as cart id, only when the
     * site flag is on and the article has loaded.
     */
    private void trackViewing(String event) {
        if (Configuration.getSiteExpModel().getNativeArticleShoppingCartEvent()) {
            if (article == null) {
                return;
            }
            JsonObject addToCartObject = Builders.buildJsonObject(builder -> {
                builder.put("product_id", article.id)
                        .put("name", article.title)
                        .put("url", article.url)
                        .put("position", position)
                        .put("image_url", article.preview_image == null ? "" : article.preview_image.url)
                        .put("quantity", 0)
                        .put("category", "editorial")
                        .put("price", 0.01)
                        .put("brand", article.source)
                        .put("currency", "")
                        .put("cart_id:", AppController.getSessionId());
            });
            AnalyticsCollector.sendSegmentEvent(event, addToCartObject);
        }
    }

    /**
     * True when the content would overflow the window once 120 dp is added, so a 2000 px window
     * with 1800 px content at density 2 gives 2000 < 2040, which is true.
     */
    private boolean canScroll() {
        View child = nestedScrollView.getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            return getWindowHeight() < childHeight + Utility.dpToPx(120.0f, this);
        }

        return false;
    }


    /**
     * Returns the full display height in pixels, not the height of this view.
     */
    private int getWindowHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Swaps the fragment in the inline container and adds the change to the back stack under the
     * fragment's string form, and a commit that throws, such as one after state is saved, is only
     * logged.
     */
    private void replaceFragment(Fragment fragment) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fl_container, fragment);
            fragmentTransaction.addToBackStack(fragment.toString());
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the paywall overlay with shade and no close button, fills its texts from the access
     * message, and reports the paywall to analytics each time it is shown.
     */
    private void setRestricted() {
        layoutRestricted.setVisibility(View.VISIBLE);
        TextView tvLogin = findViewById(R.id.tvLogin);
        Button bSubscribe = findViewById(R.id.bSubscribe);
        TextView tvRestrictedTitle = findViewById(R.id.tvRestrictedTitle);
        TextView tvRestrictedDescription = findViewById(R.id.tvRestrictedDescription);
        findViewById(R.id.vShade).setVisibility(View.VISIBLE);
        findViewById(R.id.ivClose).setVisibility(View.GONE);
        // The subscribe button only appears when subscription products are configured.
        bSubscribe.setVisibility(Configuration.getSubscribeProducts().isEmpty() ? View.GONE : View.VISIBLE);
        Utility.setSelectedButtonColors(bSubscribe);

        // The message's first part becomes the description and its second part the title, and an
        // empty part keeps the text from the layout.
        if (accessResult.getMessage() != null) {
            if (!accessResult.getMessage().first.isEmpty()) {
                tvRestrictedDescription.setText(Html.fromHtml(accessResult.getMessage().first));
            }
            if (!accessResult.getMessage().second.isEmpty()) {
                tvRestrictedTitle.setText(Html.fromHtml(accessResult.getMessage().second));
            }
        }

        bSubscribe.setOnClickListener(v -> SubscribeActivity.launchSubscribeFlow(this, "paywall"));
        // The login link is shown only to signed-out users, and both login and subscribe open
        // their flows with the paywall source.
        if (Prefs.isLoggedIn()) {
            tvLogin.setVisibility(View.GONE);
        } else {
            tvLogin.setVisibility(View.VISIBLE);
            tvLogin.setOnClickListener(v -> LoginActivity.newInstance(this, "paywall"));
        }

        AnalyticsCollector.sendGoogleEvent("user_action", "paywall", Prefs.isLoggedIn() ? "signed_in" : "anonymous");
        Map<String, Object> params = new HashMap<>();
        params.put("logged_in", Prefs.isLoggedIn());
        params.put("asset_uuid", article.id);
        AnalyticsCollector.sendAppsFlyerEvent(this, "paywall_appear", params);

    }

    /**
     * Reuses the paywall layout as a dismissible meter banner without shade or title, and is only
     * called when the message's first part is non-empty.
     */
    private void setMeterMessage() {
        layoutRestricted.setVisibility(View.VISIBLE);
        TextView tvLogin = findViewById(R.id.tvLogin);
        Button bSubscribe = findViewById(R.id.bSubscribe);
        ImageView ivClose = findViewById(R.id.ivClose);
        findViewById(R.id.vShade).setVisibility(View.GONE);
        Utility.setSelectedButtonColors(bSubscribe);

        bSubscribe.setVisibility(Configuration.getSubscribeProducts().isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.tvRestrictedTitle).setVisibility(View.GONE);
        TextView tvRestrictedDescription = findViewById(R.id.tvRestrictedDescription);
        tvRestrictedDescription.setText(Html.fromHtml(accessResult.getMessage().first));
        bSubscribe.setOnClickListener(v -> SubscribeActivity.launchSubscribeFlow(this, "paywall"));
        if (Prefs.isLoggedIn()) {
            tvLogin.setVisibility(View.GONE);
        } else {
            tvLogin.setVisibility(View.VISIBLE);
            tvLogin.setOnClickListener(v -> LoginActivity.newInstance(this, "paywall"));
        }
        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(v -> layoutRestricted.setVisibility(View.GONE));
    }

    /**
     * Fills the header views and turns each content block into one ArticleContents, then copies
     * them into tempArray and adds ads and the footer.
     */
    private void buildMainContents(Article article) {
        textViewTitle.setText(Html.fromHtml(article.title));
        String date = Utility.getInstance().convertDate(article.update_time);
        textViewDate.setText(date);
        if (tvByline != null) {
            if (article.byline == null || article.byline.isEmpty()) {
                tvByline.setVisibility(View.GONE);
            } else {
                tvByline.setText(article.byline);
                tvByline.setVisibility(View.VISIBLE);

            }
        }
        if (tvSection != null) {
            if (article.source == null || article.source.isEmpty()) {
                tvSection.setVisibility(View.GONE);
            } else {
                tvSection.setText(article.source);
                tvSection.setVisibility(View.VISIBLE);
            }
        }

        // Applies the stored font sizes now that the header texts are set.
        changeTextSize();

        // Only a content list is processed, so any other content shape leaves both lists empty and
        // adds no ads or footer.
        if (article.content instanceof ArrayList) {
            ArrayList<Content> contentArrayList = (ArrayList<Content>) article.content;
            if (contentArrayList != null && contentArrayList.size() > 0) {
                for (int i = 0; i < contentArrayList.size(); i++) {
                    ArticleContents contents = new ArticleContents();
                    if (contentArrayList.get(i).content != null) {
                        if (contentArrayList.get(i).content instanceof String) {
                            // String content gets "<li>" appended, and html or para blocks are
                            // tagged para, which the length-based ad placement counts by text
                            // length.
                            contents.content = contentArrayList.get(i).content + "<li>";
                            if (contentArrayList.get(i).type.equalsIgnoreCase("html") || contentArrayList.get(i).type.equalsIgnoreCase("para")) {
                                contents.assetType = "para";
                            }
                        } else if (contentArrayList.get(i).content instanceof ArrayList) {
                            // Each map's content value overwrites the previous one, so with three
                            // entries the third wins, and an entry that is not a map or lacks the
                            // key is logged and leaves the content set so far.
                            List listCont = (List) contentArrayList.get(i).content;
                            try {
                                if (listCont.size() > 0) {
                                    for (int k = 0; k < listCont.size(); k++) {
                                        LinkedTreeMap contObj = (LinkedTreeMap) listCont.get(k);
                                        contents.content = contObj.get("content").toString();
                                    }
                                }
                            } catch (Exception err) {
                                err.printStackTrace();
                            }

                        }
                    }

                    if (contentArrayList.get(i).type != null) {

                        // Related blocks are joined with no separator, so the parts a and b become
                        // "ab", and they also take the block's title.
                        if (contentArrayList.get(i).type.equalsIgnoreCase("related")) {
                            if ((ArrayList<String>) contentArrayList.get(i).content != null && ((ArrayList<String>) contentArrayList.get(i).content).size() > 0) {
                                contents.assetType = contentArrayList.get(i).type;
                                StringBuilder responseStr = new StringBuilder();
                                for (int k = 0; k < ((ArrayList<String>) contentArrayList.get(i).content).size(); k++) {
                                    responseStr.append(((ArrayList<String>) contentArrayList.get(i).content).get(k));
                                }
                                contents.content = responseStr.toString();
                                contents.title = contentArrayList.get(i).title;
                            }
                        }
                    }

                    // The format becomes the asset type, and ordered or unordered items become
                    // HTML lists, so ordered items x and y give "<ol><li> x</li><li> y</li></ol>",
                    // while other formats leave the content unchanged.
                    if (contentArrayList.get(i).items instanceof ArrayList) {
                        contents.assetType = contentArrayList.get(i).format;
                        if (contentArrayList.get(i).items != null && ((ArrayList<String>) contentArrayList.get(i).items).size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            if (contentArrayList.get(i).format.equalsIgnoreCase("ordered")) {
                                sb.append("<ol>");
                                for (int j = 0; j < ((ArrayList<String>) contentArrayList.get(i).items).size(); j++) {
                                    String listItem = ((ArrayList<String>) contentArrayList.get(i).items).get(j);
                                    sb.append("<li>");
                                    sb.append(" " + listItem);
                                    sb.append("</li>");
                                }
                                sb.append("</ol>");
                                contents.content = sb.toString();
                            } else if (contentArrayList.get(i).format.equalsIgnoreCase("unordered")) {
                                sb.append("<ul>");
                                for (int j = 0; j < ((ArrayList<String>) contentArrayList.get(i).items).size(); j++) {
                                    String listItem = ((ArrayList<String>) contentArrayList.get(i).items).get(j);
                                    sb.append("<li>");
                                    sb.append(" " + listItem);
                                    sb.append("</li>");
                                }
                                sb.append("</ul>");
                                contents.content = sb.toString();

                            }
                        }

                    }

                    contents.type = contentArrayList.get(i).type;
                    contents.byline = article.byline;

                    if (contentArrayList.get(i).title != null) {
                        contents.title = contentArrayList.get(i).title;
                    } else {
                        contents.title = null;
                    }
                    // Runs after the type-based tagging above, so a properties asset type
                    // overrides it, with the block type as fallback when the property is null.
                    if (contentArrayList.get(i).properties != null) {
                        Properties properties = contentArrayList.get(i).properties;
                        contents.assetType = properties.asset_type == null ? contentArrayList.get(i).type : properties.asset_type;
                        contents.assetId = properties.asset_id;
                        if (properties.resource_url != null) {
                            contents.resourceUrl = properties.resource_url;
                        }
                    }
                    if (contentArrayList.get(i).relationships != null) {
                        if (contentArrayList.get(i).relationships.child != null) {
                            contents.children = contentArrayList.get(i).relationships.child;
                        }
                    }
                    contentMainList.add(contents);

                }
            }
            // Ads are inserted only into tempArray, so contentMainList keeps the count of real
            // blocks that addBannerAds uses.
            tempArray.addAll(contentMainList);
            addBannerAds();

            // The footer placeholder is appended after the ads so it is always the last row, and
            // image collections show their footer in a WebView instead.
            if (!Configuration.getArticleFooterContent().isEmpty() && !article.isImageCollection()) {
                ArticleContents adsArticle = new ArticleContents();
                adsArticle.assetType = "footer";
                tempArray.add(adsArticle);
            }
            Log.d("TAG_SIZE", tempArray.size() + "");
        }
    }

    /**
     * Places ad placeholders in tempArray either at a fixed paragraph interval or by accumulated
     * text length, depending on the site setting.
     */
    private void addBannerAds() {
        if (Configuration.isArticleParagraphAds()) {
            // A zero interval skips paragraph ads entirely, which also keeps the loop step and the
            // modulo below from using zero.
            if (Configuration.getArticleAdInterval() > 0) {
                if (tempArray.size() > 0) {
                    // With interval 3 and seven items, ads land at index 3 and, after the shift,
                    // index 7, giving three items, an ad, three items, an ad and the last item,
                    // and i++ steps past each inserted ad.
                    for (int i = 0; i < tempArray.size(); i += Configuration.getArticleAdInterval()) {
                        if (i > 0) {
                            ArticleContents adsArticle = new ArticleContents();
                            adsArticle.assetType = "Ads";
                            tempArray.add(i, adsArticle);
                            i++;
                        }
                    }
                }
                // When the block count is an exact multiple of the interval, the last group also
                // gets a trailing ad, so six blocks end with an ad.
                if (contentMainList.size() % Configuration.getArticleAdInterval() == 0 && !article.isImageCollection()) {
                    ArticleContents adsArticle = new ArticleContents();
                    adsArticle.assetType = "Ads";
                    tempArray.add(adsArticle);
                }
            }
        } else {
            if (tempArray.size() > 0) {
                // place ads by accumulated text length; the loop covers only the original items
                int size = tempArray.size();
                int adType = 0;
                int loopLen = 0;
                for (int idx = 0; idx < size; idx++) {
                    // Adding adType skips the ads already inserted, so the index still points at
                    // the original item for this step.
                    ArticleContents articleContent = tempArray.get(idx + adType);
                    // Para blocks add their text length, other typed blocks add 250, and blocks
                    // with no asset type add nothing.
                    if (articleContent.assetType != null) {
                        if (articleContent.assetType.equals("para") && articleContent.content != null) {
                            loopLen += articleContent.content.length();
                        } else {
                            loopLen += 250;
                        }
                    }
                    // The first ad goes right after the item where the total reaches 580, so
                    // paragraphs of 300 and 300 put an ad after the second one.
                    if (adType == 0 && loopLen >= 580) {
                        ArticleContents adsArticle = new ArticleContents();
                        adsArticle.assetType = "Ads";
                        tempArray.add(idx + 1, adsArticle);
                        adType++;
                    }
                    int divAdj = 776;
                    if (Utility.isTablet(ArticleDetailActivity.this)) {
                        divAdj = 1164;
                    }
                    // Later ads need 776 more characters each, or 1164 on tablets, so after the
                    // first ad a third paragraph of 900 raises the total to 1500, which passes
                    // 1356 and adds an ad after it, and each item adds at most one ad here.
                    if (adType > 0 && loopLen > (divAdj * adType + 580)) {
                        ArticleContents adsArticle = new ArticleContents();
                        adsArticle.assetType = "Ads";
                        tempArray.add(idx + adType + 1, adsArticle);
                        adType++;
                    }

                }

            }

        }
    }

    /**
     * Opens the tapped related item in a new article screen on top of this one, passing along the
     * follow-on list without the tapped item, so the items A, B and C with B tapped pass A and C.
     */
    @Override
    public void contentClicked(SearchItem item) {
        List<SearchItem> items = new ArrayList<>(nextItems);
        if (nextItems.contains(item)) {
            items.remove(item);
        }
        startActivity(createOpenArticleIntent(this, item.id, "related_content", 0, new ArrayList<>(items)));
    }

    /**
     * Fetches an asset only to read its url and open that page in a bottom WebView dialog, and a
     * response without a url is logged.
     */
    public void getArticleView(String assetId) {
        CustomProgress.getInstance().showProgress(this, "Please wait", false);
        APIService.getArticle(assetId, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                CustomProgress.getInstance().hideProgress();
                Log.d("TAG", "onSuccess: " + response);

                try {
                    WebkitBottomDialog.create(response.getString("url"), getSupportFragmentManager());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d("TAG", String.valueOf(errorResponse));
                CustomProgress.getInstance().hideProgress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A body that is not JSON, such as a server error page, fails the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Fetches one child of an image collection and adds it to children, keeping the pending count
     * so that showImageCollection runs its setup once all requests have finished.
     */
    public void loadChild(String id, List<String> childIds) {
        // createArticle issues every request in one loop on the main thread before any callback
        // runs there, so the count reaches its full value before the first decrement.
        loadingCount++;

        APIService.getArticle(id, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loadingCount--;
                showImageCollection();

                try {
                    Gson gson = new GsonBuilder().registerTypeAdapter(Spanned.class, ArticleString.sContentSerializer).create();
                    ArticleString mArticle = gson.fromJson(String.valueOf(response), ArticleString.class);
                    // Children take the parent's hide flags, so the collection hides details and
                    // headlines the same way the parent does.
                    mArticle.hide_details = article.hide_details;
                    mArticle.hide_headlines = article.hide_headlines;
                    children.add(mArticle);
                    // Sorting by position in childIds restores the parent's order, so with ids x,
                    // y and z and responses z then x, the list becomes x, z.
                    Collections.sort(children, (o1, o2) -> childIds.indexOf(o1.id) - childIds.indexOf(o2.id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failures also decrement the count, so the collection still appears with the
                // children that did load.
                loadingCount--;
                showImageCollection();
                throwable.printStackTrace();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A body that is not JSON, such as a server error page, fails the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }


    /**
     * Once no child requests are pending, restyles the screen with the collection colors, loads
     * the footer HTML into a WebView and shows children as a list, with a button that switches
     * between list and grid.
     */
    private void showImageCollection() {
        if (loadingCount > 0) {
            return;
        }
        nestedScrollView.setBackgroundColor(Configuration.getCollectionBgColor());
        tvByline.setTextColor(Configuration.getCollectionBodyTextColor());
        textViewTitle.setTextColor(Configuration.getCollectionBodyTextColor());
        textViewDate.setTextColor(Configuration.getCollectionBodyTextColor());
        tvSection.setTextColor(Configuration.getCollectionBodyTextColor());

        ivGrid.setColorFilter(Configuration.getCollectionGridButtonIconColor());
        ivGrid.setBackgroundTintList(ColorStateList.valueOf(Configuration.getCollectionGridButtonFillColor()));
        WebView webViewFooter = findViewById(R.id.webViewFooter);
        webViewFooter.setVisibility(View.VISIBLE);
        webViewFooter.getSettings().setJavaScriptEnabled(true);
        webViewFooter.getSettings().setLoadWithOverviewMode(true);
        webViewFooter.getSettings().setUseWideViewPort(true);
        String data = Utility.applyHtmlFullWidth(Configuration.getArticleFooterContent());
        webViewFooter.loadData(data, "text/html", "UTF-8");

        rvImageCollection.setVisibility(View.VISIBLE);
        rvImageCollection.setLayoutManager(new LinearLayoutManager(ArticleDetailActivity.this));
        // In list mode a tap opens the viewer at the element's index in children, while the grid
        // adapter passes its position directly.
        rvImageCollection.setAdapter(new ImageCollectionAdapter(children, element -> {
            ImageCollectionDialog.show(ArticleDetailActivity.this.getSupportFragmentManager(), children, children.indexOf(element));
        }));


        ivGrid.setVisibility(View.VISIBLE);

        ivGrid.setOnClickListener(v -> {
            // Starting from false, the first tap switches to a three-column grid and the next tap
            // back to the list.
            if (isShowingGrid) {
                rvImageCollection.setLayoutManager(new LinearLayoutManager(ArticleDetailActivity.this));
                rvImageCollection.setAdapter(new ImageCollectionAdapter(children, element -> {
                    ImageCollectionDialog.show(ArticleDetailActivity.this.getSupportFragmentManager(), children, children.indexOf(element));
                }));
            } else {
                rvImageCollection.setLayoutManager(new GridLayoutManager(ArticleDetailActivity.this, 3));
                rvImageCollection.setAdapter(new ImageCollectionGridAdapter(children, position -> {
                    ImageCollectionDialog.show(ArticleDetailActivity.this.getSupportFragmentManager(), children, position);
                }));
            }
            isShowingGrid = !isShowingGrid;
        });
    }

    /**
     * Increments a stored counter and shows an interstitial on every multiple of the interval, so
     * an interval of 5 fires on views 5, 10 and 15, and the interval must be non-zero for the
     * modulo.
     */
    private void updateViewCount() {
        int viewCount = Prefs.getArticleViewCount();
        viewCount++;
        Prefs.setArticleViewCount(viewCount);
        if (viewCount % Configuration.getInterstitialAdInterval() == 0) {
            showInterstitalAd(Configuration.getInterstitialAdUnit());
        }
    }

    /**
     * Steps the stored font setting, then reapplies sizes to every text view.
     */
    private void fontChangeSize() {
        Prefs.increaseFontSetting();
        changeTextSize();
    }


    /**
     * Reports a removal when the 51 percent milestone was never reached, then finishes without
     * calling super, so fragments added to the back stack are not popped one at a time.
     */
    @Override
    public void onBackPressed() {

        if (!has51Completed) {
            trackViewing("Product Removed");
        }
        finish();
    }

    /**
     * Unregisters before the activity is torn down, matching the register in onCreate.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread, so every open article screen finishes when the home button posts
     * the close-all event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if ("close_all_articles".equals(event.getType())) {
            finish();
        }
    }
}
