/*
 * A wrapper for a list response. Because items starts empty, a response without that key gives an
 * empty list instead of null.
 */
package com.callavia.android.models;

import java.util.ArrayList;
import java.util.List;

/** A list of assets: search results, related content or a section feed. */
public class Search {
    public List<SearchItem> items = new ArrayList<>();
}
