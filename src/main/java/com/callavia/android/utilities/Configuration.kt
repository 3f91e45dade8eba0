/*
 * Holds the parsed main configuration in one process-wide object. load replaces it with a Gson
 * parse of the JSON. Every accessor reads the current config at call time, so values change as
 * soon as load runs, and before load they return MainConfig's defaults. Colors are parsed from the
 * config's strings and fall back to the app's own color resources when a value is missing or
 * invalid. The Chartbeat and Customer.io checks turn on only when both of their settings are
 * non-empty.
 */
package com.callavia.android.utilities

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.callavia.android.R
import com.callavia.android.config.model.MainConfig
import com.callavia.android.models.SearchItem
import com.google.gson.Gson

/** The site's configuration as loaded at launch; defaults until then. */
object Configuration {
    /**
     * load replaces this whole and never merges into it, so nothing from an earlier config
     * survives a reload.
     */
    private var config = MainConfig()

    /** The profile's min_app_version. */
    var minAppVersion = 0

    /** The items of recently_published_url, loaded at launch. */
    @JvmStatic
    var recentlyPublished: List<SearchItem> = emptyList()

    fun load(json: String) {
        // Malformed JSON throws from Gson before the assignment, leaving the previous config in
        // place.
        config = Gson().fromJson(json, MainConfig::class.java)
    }

    @JvmStatic val customization get() = config.customization
    @JvmStatic val siteExpModel get() = config.site_exp
    @JvmStatic val navigation get() = config.navigation
    /**
     * A missing navigation block gives an empty list, so tabExists returns false.
     */
    @JvmStatic val tabs get() = config.navigation?.tabs.orEmpty()
    @JvmStatic val subscribeProducts get() = config.subscribe_products
    @JvmStatic val notificationTopics get() = config.notification_topics
    @JvmStatic val access get() = config.access
    val ads get() = config.ads
    val prompts get() = config.prompts
    val upgradePrompt get() = config.upgrade_prompt
    val recentlyPublishedUrl get() = config.recently_published_url

    @JvmStatic fun tabExists(id: String) = tabs.any { it.id == id }
    @JvmStatic fun showRelatedContent() = config.related_content
    /**
     * Both settings are needed; for example, an id with an empty domain leaves Chartbeat off.
     */
    @JvmStatic fun enableChartBeatAnalytics() = customization.analytics_settings.let {
        it.chartbeat_analytics_id.isNotEmpty() && it.chartbeat_analytics_domain.isNotEmpty()
    }
    @JvmStatic fun enableCustomerIO() = customization.analytics_settings.let {
        it.customer_io_site_id.isNotEmpty() && it.customer_io_api_key.isNotEmpty()
    }
    @JvmStatic fun isSerifFont() = customization.serif_font
    @JvmStatic fun showDarkStatusBar() = customization.dark_status_bar
    /**
     * Returns a View visibility constant, ready to pass to setVisibility.
     */
    @JvmStatic fun getAccentBarVisibility() = if (customization.accent_bar) View.VISIBLE else View.GONE
    @JvmStatic fun getArticleFooterContent() = customization.article_footer_content
    @JvmStatic fun getAboutUrl() = customization.about_url
    @JvmStatic fun getTermsUrl() = customization.terms_url
    @JvmStatic fun getPrivacyUrl() = customization.privacy_url
    @JvmStatic fun getLoginUrl() = customization.login_url
    @JvmStatic fun getAccountUrl() = customization.account_url
    @JvmStatic fun getBannerAdUnit() = ads.banner_ad_unit
    @JvmStatic fun getArticleAdUnit() = ads.article_ad_unit
    @JvmStatic fun getInterstitialAdUnit() = ads.interstitial_ad_unit
    @JvmStatic fun getInterstitialAdInterval() = ads.interstitial_ad_interval
    @JvmStatic fun isArticleParagraphAds() = ads.article_paragraph_ads
    @JvmStatic fun getArticleAdInterval() = ads.article_ad_interval

    /**
     * Read on each call, so colors follow the last load.
     */
    private val colors get() = customization.colors

    /**
     * Any parse failure falls back to the resource color, including a null value or an invalid
     * name such as "blue-ish".
     */
    private fun color(value: String?, fallback: Int) = try {
        Color.parseColor(value)
    } catch (e: Exception) {
        // Needs the application to exist, since the fallback color resolves through
        // AppController.getInstance.
        ContextCompat.getColor(AppController.getInstance(), fallback)
    }

    /**
     * For example, nav_bar "#112233" gives that color, while a missing value gives
     * R.color.nav_bar.
     */
    @JvmStatic fun getNavBarColor() = color(colors.nav_bar, R.color.nav_bar)
    @JvmStatic fun getNavBarTextColor() = color(colors.nav_bar_text, R.color.nav_bar_text)
    @JvmStatic fun getArticleTextColor() = color(colors.article_text, R.color.article_text)
    @JvmStatic fun getArticleLinkColor() = color(colors.article_link, R.color.article_link)
    @JvmStatic fun getEmbeddedBgColor() = color(colors.embedded_bg, R.color.embedded_bg)
    @JvmStatic fun getEmbeddedTextColor() = color(colors.embedded_text, R.color.embedded_text)
    @JvmStatic fun getBlockTitleColor() = color(colors.block_title, R.color.block_title)
    @JvmStatic fun getBlockAccentColor() = color(colors.block_accent, R.color.block_accent)
    @JvmStatic fun getCollectionBgColor() = color(colors.collection_bg, R.color.collection_bg)
    @JvmStatic fun getCollectionBodyTextColor() = color(colors.collection_body_text, R.color.collection_body_text)
    @JvmStatic fun getCollectionGridButtonIconColor() = color(colors.collection_grid_button_icon, R.color.collection_grid_button_icon)
    @JvmStatic fun getCollectionGridButtonFillColor() = color(colors.collection_grid_button_fill, R.color.collection_grid_button_fill)
    @JvmStatic fun getSectionBackgroundColor() = color(colors.section_background, R.color.section_background)
    @JvmStatic fun getSectionTextColor() = color(colors.section_text, R.color.section_text)
    @JvmStatic fun getSectionHeaderColor() = color(colors.section_header, R.color.section_header)
    @JvmStatic fun getCellBackgroundColor() = color(colors.cell_background, R.color.cell_background)
    @JvmStatic fun getIndicatorColor() = color(colors.indicator, R.color.indicator)
    @JvmStatic fun getButtonColor() = color(colors.button, R.color.button)
    @JvmStatic fun getButtonTextColor() = color(colors.button_text, R.color.button_text)
}
