/*
 * A collection image read by Gson. Its title and caption are parsed from HTML into styled text by
 * sContentSerializer, once that deserializer is registered for Spanned.
 */
package com.callavia.android.models;

import android.text.Html;
import android.text.Spanned;

import com.google.gson.JsonDeserializer;

/** An image of a collection, with its title and caption read as styled text. */
public class ArticleString {
    /** Reads an HTML string as styled text; register it for Spanned. */
    public static final JsonDeserializer<Spanned> sContentSerializer =
            (json, typeOfT, context) -> Html.fromHtml(json.getAsString(), Html.FROM_HTML_MODE_COMPACT);

    public String id;
    public Spanned title;
    public Spanned caption;
    public Article.Image preview_image;
    public boolean hide_details;
    public boolean hide_headlines;

    public String getImageUrl() {
        // Returns null when there is no preview_image, so callers must handle a missing url.
        return preview_image == null ? null : preview_image.url;
    }
}
