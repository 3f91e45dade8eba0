/*
 * Describes the site's main config as read by Gson, with each nested section as its own class.
 * Field names mostly match the JSON keys as they stand, while SiteExp maps its keys to camelCase
 * properties and exposes some of them only through functions. Defaults are empty strings, false,
 * zero or empty lists. The exceptions are the nullable sections and interstitial_ad_interval,
 * which defaults to 5.
 */
package com.callavia.android.config.model

import com.google.gson.annotations.SerializedName

/** The site's main config; a field the site leaves out keeps its default here. */
class MainConfig(
    val customization: Customization = Customization(),
    val site_exp: SiteExp = SiteExp(),
    val navigation: Navigation? = null,
    val ads: Ads = Ads(),
    val related_content: Boolean = false,
    val recently_published_url: String = "",
    val subscribe_products: List<String> = emptyList(),
    val notification_topics: List<NotificationTopic> = emptyList(),
    val prompts: List<Prompt> = emptyList(),
    val upgrade_prompt: Prompt? = null,
    val access: Access = Access()
)

/**
 * Holds look-and-feel switches and the site's page addresses. showNativeNewsletter simply returns
 * native_newsletter.
 */
class Customization(
    val analytics_settings: AnalyticsSettings = AnalyticsSettings(),
    val colors: Colors = Colors(),
    val serif_font: Boolean = false,
    val dark_status_bar: Boolean = false,
    val accent_bar: Boolean = false,
    val native_newsletter: Boolean = false,
    val article_footer_content: String = "",
    val about_url: String = "",
    val terms_url: String = "",
    val privacy_url: String = "",
    val login_url: String = "",
    val account_url: String = ""
) {
    fun showNativeNewsletter() = native_newsletter
}

class AnalyticsSettings(
    val chartbeat_analytics_id: String = "",
    val chartbeat_analytics_domain: String = "",
    val customer_io_site_id: String = "",
    val customer_io_api_key: String = ""
)

/** Colours as "#RRGGBB"; a missing one falls back to colors.xml. */
class Colors(
    val nav_bar: String? = null,
    val nav_bar_text: String? = null,
    val article_text: String? = null,
    val article_link: String? = null,
    val embedded_bg: String? = null,
    val embedded_text: String? = null,
    val block_title: String? = null,
    val block_accent: String? = null,
    val collection_bg: String? = null,
    val collection_body_text: String? = null,
    val collection_grid_button_icon: String? = null,
    val collection_grid_button_fill: String? = null,
    val section_background: String? = null,
    val section_text: String? = null,
    val section_header: String? = null,
    val cell_background: String? = null,
    val indicator: String? = null,
    val button: String? = null,
    val button_text: String? = null
)

class SiteExp(
    @SerializedName("launch_default_customer_io") private val launchDefaultCustomerIo: Boolean = false,
    @SerializedName("article_home_button") private val articleHomeButton: Boolean = false,
    @SerializedName("native_article_shopping_cart_event") val nativeArticleShoppingCartEvent: Boolean = false,
    @SerializedName("native_html") private val nativeHtml: Boolean = false,
    @SerializedName("native_login") val nativeLogin: Boolean? = null
) {
    fun launchDefaultCustomerIO() = launchDefaultCustomerIo
    fun showArticleHomeButton() = articleHomeButton
    fun showNativeHtml() = nativeHtml
}

class Navigation(val general: General? = null, val tabs: List<Tab> = emptyList())

class General(val on_boarding: Int = 0)

class Tab(val id: String = "", val title: String = "")

/**
 * interstitial_ad_interval defaults to 5 while article_ad_interval defaults to 0. The ad unit ids
 * default to empty strings.
 */
class Ads(
    val banner_ad_unit: String = "",
    val article_ad_unit: String = "",
    val interstitial_ad_unit: String = "",
    val interstitial_ad_interval: Int = 5,
    val article_paragraph_ads: Boolean = false,
    val article_ad_interval: Int = 0,
    val splash_ad: String = ""
)

class Prompt(val action: Int = 0, val title: String = "", val message: String = "")

/**
 * meter_limit is 0 when the site sends none.
 */
class Access(
    val meter_limit: Int = 0,
    val paywall_title: String = "",
    val paywall_message: String = "",
    val meter_message: String = ""
)
