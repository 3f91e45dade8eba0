/*
 * A content row parsed by Gson. Because content and items are typed as Object, Gson leaves strings
 * as String, arrays as lists, objects as maps and numbers as Double, so callers must check the
 * type before use.
 */
package com.callavia.android.models;

import java.util.List;

/** One row of an article's content; content and items hold a string or a list as the site sends them. */
public class Content {
    public String type;
    public Object content;
    public String title;
    public Object items;
    public String format;
    public Properties properties;
    public Relationships relationships;

    public static class Relationships {
        public List<String> child;
    }
}
