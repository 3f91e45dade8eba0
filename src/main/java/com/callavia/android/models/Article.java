/*
 * Gson reads an asset from the site's JSON into this class, whose public fields are named as the
 * JSON keys. Its content field goes through ContentDeserializer, so it becomes a list of Content
 * rows when the JSON holds an array, a string when it holds a single value, and null otherwise.
 * getChildren never returns null. isImageCollection picks out collection assets by their type,
 * ignoring case.
 */
package com.callavia.android.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One asset as the site sends it. Its content is a list of Content rows for an article, or a plain
 * value, such as an html asset's markup, for other kinds.
 */
public class Article {
    public String id;
    public String type;
    public String title;
    public String url;
    public String source;
    public String byline;
    public String update_time;
    public Image preview_image;
    public Tags tags;
    public List<String> flags;
    public boolean hide_details;
    public boolean hide_headlines;
    public List<Child> children;
    @JsonAdapter(ContentDeserializer.class)
    public Object content;

    public List<Child> getChildren() {
        // A missing children key yields a fresh empty list, so callers can loop without a null
        // check. That empty list is not stored, so adding to it leaves the article unchanged.
        return children == null ? new ArrayList<>() : children;
    }

    public boolean isImageCollection() {
        return "collection".equalsIgnoreCase(type);
    }

    public static class Image {
        public String url;
    }

    public static class Tags {
        public List<String> keyword;
    }

    public static class Child {
        /**
         * This field is package-private, but Gson still fills it by reflection.
         */
        String id;

        public String getId() {
            return id;
        }
    }

    static class ContentDeserializer implements JsonDeserializer<Object> {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (json.isJsonArray()) {
                // The anonymous TypeToken keeps the element type, so each array entry becomes a
                // Content rather than a generic map.
                return context.deserialize(json, new TypeToken<ArrayList<Content>>() {}.getType());
            }
            // JSON objects and JSON null give null. A number or boolean becomes its text, for
            // example 12 becomes "12".
            return json.isJsonPrimitive() ? json.getAsString() : null;
        }
    }
}
