/*
 * A flat row of the article screen, held in plain string fields. Its children list starts empty
 * rather than null, so rows without children can be iterated directly.
 */
package com.callavia.android.models;

import java.util.ArrayList;
import java.util.List;

/** One row of the article screen, built from a Content row, or an ad, footer or trailing block row. */
public class ArticleContents {
    public String content;
    public String assetType;
    public String title;
    public String type;
    public String byline;
    public String assetId;
    public String resourceUrl;
    public List<String> children = new ArrayList<>();
}
