/*
 * Detects HTML by searching for an opening tag: a '<' followed by a letter, then anything up to
 * '>'.
 */
package com.callavia.android.utilities;

import java.util.regex.Pattern;

public class HTMLHelper {
    private static final Pattern TAG = Pattern.compile("<[a-zA-Z][^>]*>");

    /** Whether the text holds an HTML tag. */
    public static boolean isHtml(String text) {
        // For example, "a <b>bold</b>" matches, but "3 < 4 > 2" does not, because a space follows
        // '<'. A null text throws.
        return TAG.matcher(text).find();
    }
}
