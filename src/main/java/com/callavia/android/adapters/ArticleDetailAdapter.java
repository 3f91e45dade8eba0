/*
 * Shows an article as a RecyclerView list in which each ArticleContents entry becomes one row,
 * with a layout chosen from its asset type: text and paragraphs, images, boxed links and embedded
 * HTML, bulleted or numbered lists, related boxes, banner ads, media fragments and nested
 * collections. getItemViewType maps each entry to an integer, onCreateViewHolder inflates the
 * holder for that integer, and onBindViewHolder fills the holder from the same entry, taking font
 * size from Prefs and colours from Configuration. After the article loads, setRelatedContent
 * appends continue-reading, related and recently published items to the same list and records
 * where they start, and every row from that index on is drawn as a related-content card. Cards and
 * HTML boxes fetch missing article data through APIService, and links inside text open in a Custom
 * Tab. Depending on the row, the context is cast to ArticleDetailActivity, BaseActivity,
 * AppCompatActivity or Activity, so the host must be all of these.
 */
package com.callavia.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.activities.ArticleDetailActivity;
import com.callavia.android.activities.BaseActivity;
import com.callavia.android.components.ArticleSliderComponent;
import com.callavia.android.components.ArticleSliderElement;
import com.callavia.android.databinding.ArticleAssetFragmentBinding;
import com.callavia.android.databinding.ArticleCollectionHolderBinding;
import com.callavia.android.databinding.ItemRelatedContentBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.ArticleContents;
import com.callavia.android.models.SearchItem;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.CustomWebViewClient;
import com.callavia.android.utilities.DbUtil;
import com.callavia.android.utilities.HTMLHelper;
import com.callavia.android.utilities.Utility;
import com.callavia.android.view_holders.BannerViewHolder;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values of ArticleContents.type for rows appended by setRelatedContent. They tell
     * onBindViewHolder which source list to search for the item and tell bindItem which header to
     * show.
     */
    private static final String TYPE_CONTINUE = "continue";
    private static final String TYPE_RECENT = "recent";
    private static final String TYPE_RELATED = "related";
    Context context;
    /**
     * Receives the SearchItem of a tapped related-content card. It may stay null, and then taps on
     * cards do nothing.
     */
    public RelatedContentClickListener listener;
    /**
     * Holds the list the caller passed in by reference. Rows appended by setRelatedContent
     * therefore also appear in the caller's list, and that list must accept add.
     */
    List<ArticleContents> contentList;
    /**
     * Set only by setRelatedContent and null until then. onBindViewHolder and bindItem read them
     * for rows of the related section.
     */
    List<SearchItem> relatedContent, nextItems;
    /**
     * Position of the first appended related row, or -1 while no related section exists. Every
     * position at or past it is bound as a related card, whatever its asset type.
     */
    int relatedContentIndex = -1, widthPixels = 0;
    private final LayoutInflater inflator;
    /**
     * Makes getMainTextColor choose the collection body colour over the article text colour.
     */
    private boolean isCollection = false;

    /**
     * Builds an adapter for an ordinary article, so body text uses the article colour.
     */
    public ArticleDetailAdapter(Context context, List<ArticleContents> article) {
        inflator = LayoutInflater.from(context);
        this.context = context;
        contentList = article;
    }

    /**
     * Builds an adapter whose body text uses the collection colour when isCollection is true.
     */
    public ArticleDetailAdapter(Context context, List<ArticleContents> article, boolean isCollection) {
        inflator = LayoutInflater.from(context);
        this.context = context;
        contentList = article;
        this.isCollection = isCollection;
    }

    /**
     * Inflates the holder for the integer returned by getItemViewType, so the integers here and
     * there must stay in step. Any value not listed, including 3, 5 and -1, gets the plain text
     * layout and a TextViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            view = inflator.inflate(R.layout.row_article, parent, false);
            viewHolder = new ArticleViewHolder(view);
        } else if (viewType == 1) {
            ItemRelatedContentBinding binding = ItemRelatedContentBinding.inflate(inflator, parent, false);
            viewHolder = new RelatedContentViewHolder(binding);
        } else if (viewType == 4) {
            view = inflator.inflate(R.layout.article_asset_image, parent, false);
            viewHolder = new ImageViewHolder(view);
        } else if (viewType == 6) {
            view = inflator.inflate(R.layout.article_asset_box_view, parent, false);
            viewHolder = new AssetBoxViewHolder(view);
        } else if (viewType == 7) {
            view = inflator.inflate(R.layout.article_list_item, parent, false);
            viewHolder = new ListViewHolder(view);
        } else if (viewType == 8) {
            view = inflator.inflate(R.layout.article_asset_related, parent, false);
            viewHolder = new RelatedViewHolder(view);
        } else if (viewType == 9) {
            view = inflator.inflate(R.layout.card_banner_ads, parent, false);
            viewHolder = new BannerViewHolder(view);
        } else if (viewType == 10) {
            ArticleAssetFragmentBinding binding = ArticleAssetFragmentBinding.inflate(inflator, parent, false);
            viewHolder = new FragmentViewHolder(binding);
        } else if (viewType == 11) {
            ArticleCollectionHolderBinding binding = ArticleCollectionHolderBinding.inflate(inflator, parent, false);
            viewHolder = new CollectionViewHolder(binding);
        } else {
            view = inflator.inflate(R.layout.article_asset_text, parent, false);
            viewHolder = new TextViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Binds one row. Related rows are detected first by position and all others by view type. Each
     * branch sets sizes and colours again because holders are reused between rows of the same
     * type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Reads the entry at the holder's absolute adapter position rather than the position
        // argument.
        ArticleContents content = contentList.get(viewHolder.getAbsoluteAdapterPosition());
        // Uses the same position test as getItemViewType, so the cast to RelatedContentViewHolder
        // matches the holder created for type 1.
        if (relatedContentIndex != -1 && viewHolder.getAbsoluteAdapterPosition() >= relatedContentIndex) {
            RelatedContentViewHolder holder = (RelatedContentViewHolder) viewHolder;
            holder.binding.tvTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            holder.binding.tvListHeader.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(18));
            holder.binding.tvTitle.setTextColor(Configuration.getEmbeddedTextColor());

            holder.binding.tvListHeader.setTextColor(Configuration.getBlockTitleColor());
            holder.binding.tvDate.setTextColor(getMainTextColor());
            holder.binding.ibSave.setColorFilter(getMainTextColor());
            holder.binding.ibShare.setColorFilter(getMainTextColor());

            // Looks the entry's assetId up in the source list of its kind. The index found tells
            // bindItem whether this card is the first of its group and so carries the header. If
            // several items share the id, each match is bound and the last one stays.
            if (content.type.equals(TYPE_CONTINUE)) {
                for (int i = 0; i < nextItems.size(); i++) {
                    SearchItem nextItem = nextItems.get(i);
                    if (nextItem.id.equals(content.assetId)) {
                        holder.bindItem(nextItem, TYPE_CONTINUE, i == 0);
                    }
                }
            } else if (content.type.equals(TYPE_RELATED)) {
                for (int i = 0; i < relatedContent.size(); i++) {
                    SearchItem nextItem = relatedContent.get(i);
                    if (nextItem.id.equals(content.assetId)) {
                        holder.bindItem(nextItem, TYPE_RELATED, i == 0);
                    }
                }
            } else {
                // Recent rows are matched against Configuration.getRecentlyPublished, which is
                // read again on each pass of the loop.
                for (int i = 0; i < Configuration.getRecentlyPublished().size(); i++) {
                    SearchItem nextItem = Configuration.getRecentlyPublished().get(i);
                    if (nextItem.id.equals(content.assetId)) {
                        holder.bindItem(nextItem, TYPE_RECENT, i == 0);
                    }
                }
            }

        } else if (viewHolder.getItemViewType() == 3) {
            // Type 3: an entry with a title shows it in the bold view; otherwise the byline shows
            // in the plain label. The other view is hidden.
            TextViewHolder holder = (TextViewHolder) viewHolder;
            holder.textViewTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            holder.textViewLabel.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            holder.textViewTitle.setTextColor(getMainTextColor());
            holder.textViewLabel.setLinkTextColor(Configuration.getArticleLinkColor());
            holder.textViewLabel.setTextColor(getMainTextColor());
            if (content.title == null) {
                holder.textViewLabel.setVisibility(View.VISIBLE);
                holder.textViewTitle.setVisibility(View.GONE);
                holder.textViewLabel.setText(content.byline);
            } else {
                holder.textViewLabel.setVisibility(View.GONE);
                holder.textViewTitle.setVisibility(View.VISIBLE);
                holder.textViewTitle.setText(content.title);
            }

        } else if (viewHolder.getItemViewType() == 4) {
            // Type 4: an image with an optional caption and byline, drawn in the embedded colours.
            ImageViewHolder holder = (ImageViewHolder) viewHolder;
            holder.textViewContent.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            holder.itemView.setBackgroundColor(Configuration.getEmbeddedBgColor());
            holder.textViewContent.setTextColor(Configuration.getEmbeddedTextColor());
            holder.textViewContent.setLinkTextColor(Configuration.getArticleLinkColor());

            // Picasso loads the image into the view asynchronously; a null URL skips the request.
            if (content.resourceUrl != null) {
                Picasso.get()
                        .load(content.resourceUrl)
                        .into(holder.imageArticle);
            }

            if (content.content != null) {
                holder.textViewContent.setVisibility(View.VISIBLE);
                // The byline view is hidden when the byline is null, but its text is still set
                // after passing through removeNewLineFromString.
                holder.textViewByLine.setVisibility(content.byline != null ? View.VISIBLE : View.GONE);
                holder.textViewByLine.setText(Utility.removeNewLineFromString(content.byline));
                // Caption HTML is converted and then flattened with toString, so tags are dropped
                // and links in a caption are plain text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.textViewContent.setText(Html.fromHtml(content.content, Html.FROM_HTML_MODE_COMPACT).toString());
                } else {
                    holder.textViewContent.setText(Html.fromHtml(content.content).toString());
                }
                // A tap on a captioned image asks the host ArticleDetailActivity for the article
                // view of a non-empty assetId.
                holder.itemView.setOnClickListener(v -> {
                    if (content.assetId != null && !content.assetId.equals("")) {
                        ((ArticleDetailActivity) context).getArticleView(content.assetId);
                    }
                });
            } else {
                holder.textViewContent.setVisibility(View.GONE);
                holder.textViewByLine.setVisibility(View.GONE);
            }

        } else if (viewHolder.getItemViewType() == 5) {
            // Type 5: paragraph text. HTML content keeps its spans so that setLinkOnText can
            // reroute its links. Anything else is shown as plain text after fromHtml decodes its
            // entities.
            TextViewHolder holder = (TextViewHolder) viewHolder;
            holder.textViewTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            holder.textViewLabel.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            holder.textViewLabel.setLinkTextColor(Configuration.getArticleLinkColor());
            holder.textViewLabel.setTextColor(getMainTextColor());
            holder.textViewTitle.setTextColor(getMainTextColor());
            if (content.content != null && HTMLHelper.isHtml(content.content)) {
                holder.webView.setVisibility(View.GONE);
                holder.textViewLabel.setVisibility(View.VISIBLE);
                holder.textViewLabel.setLinksClickable(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.textViewLabel.setText(Html.fromHtml(content.content, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    holder.textViewLabel.setText(Html.fromHtml(content.content));
                }
                // Must run after setText, because it reads the spans back out of the label.
                setLinkOnText(holder.textViewLabel);

            } else {
                holder.webView.setVisibility(View.GONE);
                holder.textViewLabel.setVisibility(View.VISIBLE);
                // A paragraph without content shows an empty label.
                String text = content.content != null ? content.content : "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.textViewLabel.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT).toString());
                } else {
                    holder.textViewLabel.setText(Html.fromHtml(text).toString());
                }
            }

        } else if (viewHolder.getItemViewType() == 6) {
            // Type 6: one layout shared by footers, embedded HTML and boxed links to articles,
            // polls, tables and links. Each branch picks which of the label, the content text, the
            // icon box and the WebView are shown.
            AssetBoxViewHolder holder = (AssetBoxViewHolder) viewHolder;
            holder.textViewLabel.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            holder.textViewContent.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            holder.linearLayout.setBackgroundColor(Configuration.getEmbeddedBgColor());
            holder.textViewLabel.setTextColor(Configuration.getEmbeddedTextColor());
            holder.textViewContent.setTextColor(Configuration.getEmbeddedTextColor());
            holder.textViewContent.setLinkTextColor(Configuration.getArticleLinkColor());
            holder.imageView.setColorFilter(Configuration.getEmbeddedTextColor());
            // Holders are recycled across asset kinds, so each branch below sets the visibility of
            // every child it depends on, starting from a visible label, and the click handlers of
            // an earlier row are dropped.
            holder.textViewLabel.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(null);
            holder.textViewLabel.setOnClickListener(null);
            holder.textViewLabel.setClickable(false);

            // The footer ignores the entry's own content. It loads the configured article footer
            // into the WebView with JavaScript on, widened by applyHtmlFullWidth.
            if (content.assetType.equals("footer")) {
                holder.textViewLabel.setVisibility(View.GONE);
                holder.textViewContent.setVisibility(View.GONE);
                holder.linearLayout.setVisibility(View.GONE);
                holder.webView.setVisibility(View.VISIBLE);
                holder.webView.getSettings().setJavaScriptEnabled(true);
                holder.webView.getSettings().setLoadWithOverviewMode(true);
                holder.webView.getSettings().setUseWideViewPort(true);
                holder.webView.loadData(Utility.applyHtmlFullWidth(Configuration.getArticleFooterContent()), "text/html", "UTF-8");
            } else if (content.assetType.contains("html")) {
                // For HTML assets, inline content is used when it parses as HTML. Otherwise the
                // flag from Configuration decides between fetching the asset into a WebView and
                // showing a tappable label.
                if (content.content != null && HTMLHelper.isHtml(content.content)) {
                    holder.textViewLabel.setVisibility(View.GONE);
                    holder.linearLayout.setVisibility(View.GONE);
                    holder.textViewContent.setVisibility(View.VISIBLE);

                    // Only content that starts and ends exactly with the table tags goes to the
                    // WebView, for instance "<table><tr><td>1</td></tr></table>". Leading
                    // whitespace or attributes on the opening tag send it to the TextView instead.
                    if (content.content.startsWith("<table>") && content.content.endsWith("</table>")) {
                        holder.textViewContent.setVisibility(View.GONE);
                        holder.webView.setVisibility(View.VISIBLE);

                        // Wraps the table in a page with bordered, padded cells, since a TextView
                        // cannot draw tables.
                        String tableHeadStart = "<!DOCTYPE html>" +
                                "<html><style>table, th, td {" +
                                "border: 1px solid black;" +
                                "border-collapse: collapse;" +
                                "}" +
                                "td,th{" +
                                "padding: 10px;" +
                                "}" +
                                "</style></head>" +
                                "<body>";
                        String data = tableHeadStart + content.content + "</body></html>";
                        holder.webView.loadData(data, "text/html", "UTF-8");
                    } else {

                        holder.webView.setVisibility(View.GONE);
                        holder.textViewContent.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            holder.textViewContent.setText(Html.fromHtml(content.content, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            holder.textViewContent.setText(Html.fromHtml(content.content));
                        }
                    }
                } else if (Configuration.getSiteExpModel().showNativeHtml()) {
                    // Content is fetched by assetId from APIService. With no assetId, the WebView
                    // is shown but nothing is loaded into it.
                    holder.textViewLabel.setVisibility(View.GONE);
                    holder.textViewContent.setVisibility(View.GONE);
                    holder.linearLayout.setVisibility(View.GONE);
                    holder.webView.setVisibility(View.VISIBLE);
                    holder.webView.getSettings().setJavaScriptEnabled(true);
                    holder.webView.getSettings().setLoadWithOverviewMode(true);
                    holder.webView.getSettings().setUseWideViewPort(true);
                    if (content.assetId != null && !content.assetId.equals("")) {
                        loadHtmlData(content.assetId, holder.webView);
                    }
                } else {
                    // Fallback: a link icon and an "HTML: " label carrying the title, or the
                    // content when there is no title. Tapping the label opens the asset through
                    // the host activity.
                    holder.textViewLabel.setVisibility(View.VISIBLE);
                    holder.textViewContent.setVisibility(View.GONE);
                    holder.linearLayout.setVisibility(View.VISIBLE);
                    holder.webView.setVisibility(View.GONE);
                    holder.imageView.setImageResource(R.drawable.link24dp);
                    String label = "";
                    if (content.title != null) {
                        label = content.title;
                    } else {
                        label = content.content;
                    }
                    holder.textViewLabel.setText("HTML: " + label);
                    holder.textViewLabel.setOnClickListener(v -> {
                        if (content.assetId != null && !content.assetId.equals("")) {
                            ((ArticleDetailActivity) context).getArticleView(content.assetId);
                        }
                    });
                }

            } else {

                // Boxed link to another asset. The icon and the label prefix follow the asset
                // type, matched by substring and case-sensitively, in the order article, poll,
                // table, link.
                holder.textViewLabel.setVisibility(View.VISIBLE);
                holder.linearLayout.setVisibility(View.VISIBLE);
                holder.textViewContent.setVisibility(View.GONE);
                holder.webView.setVisibility(View.GONE);

                String label = "";
                if (content.assetType.contains("article")) {
                    holder.imageView.setImageResource(R.drawable.doument24dp);
                    if (content.title != null) {
                        label = content.title;
                    } else {
                        label = content.content;
                    }
                    holder.textViewLabel.setText("Article: " + label);
                } else if (content.assetType.contains("poll")) {
                    holder.imageView.setImageResource(R.drawable.ic_poll24dp);
                    if (content.title != null) {
                        label = content.title;
                    } else {
                        label = content.content;
                    }
                    holder.textViewLabel.setText("Poll: " + label);
                } else if (content.assetType.contains("table")) {
                    holder.imageView.setImageResource(R.drawable.ic_table24dp);
                    if (content.title != null) {
                        label = content.title;
                    } else {
                        label = content.content;
                    }
                    holder.textViewLabel.setText("Table: " + label);
                } else if (content.assetType.contains("link")) {
                    holder.imageView.setImageResource(R.drawable.link24dp);
                    if (content.title != null) {
                        label = content.title;
                    } else {
                        label = content.content;
                    }
                    holder.textViewLabel.setText("Link: " + label);
                }
                // The whole row is tappable. An assetType of exactly "article" starts a new
                // ArticleDetailActivity with source "embedded"; any other type is opened in place
                // through getArticleView.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (content.assetId != null && !content.assetId.equals("")) {
                            if (content.assetType.equals("article")) {
                                Intent intent = ArticleDetailActivity.createOpenArticleIntent(context, content.assetId, "embedded");
                                context.startActivity(intent);
                            } else {
                                ((ArticleDetailActivity) context).getArticleView(content.assetId);
                            }
                        }
                    }
                });

            }

        } else if (viewHolder.getItemViewType() == 7) {
            // Type 7: rebuilds a ul or ol fragment as lines prefixed by numbers or bullets, so the
            // TextView shows list markers.
            ListViewHolder holder = (ListViewHolder) viewHolder;
            holder.textViewContent.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            if (content.content != null) {
                // Example: "<ul><li>A</li><li>B</li></ul>" splits into "<ul>", ">A</li>" and
                // ">B</li></ul>". Piece 0 is whatever comes before the first item and is skipped.
                // Each later piece loses everything up to its first ">", giving "A</li>" and
                // "B</li></ul>". For an ordered list the result is "1. A</li><br>2.
                // B</li></ul><br>", and fromHtml drops the stray closing tags. Content without
                // "<li" gives empty text.
                String[] listString = content.content.split("<li");
                StringBuilder builder = new StringBuilder();
                for (int i = 1; i < listString.length; i++) {
                    String data = listString[i];
                    int startIndex = data.indexOf(">");
                    String substring = data.substring(startIndex + 1).replace("<ul>", "");
                    // Numbering uses the loop index, so it starts at 1 and counts items in source
                    // order. Items of a nested list are split out too and join the same numbering.
                    if (content.assetType.equalsIgnoreCase("ordered")) {
                        builder.append(i);
                        builder.append(". " + substring);
                        builder.append("<br>");
                    } else {
                        builder.append("\u2022");
                        builder.append(" " + substring);
                        builder.append("<br>");
                    }
                }
                holder.textViewContent.setText(Html.fromHtml(builder.toString()));
                holder.textViewContent.setTextColor(getMainTextColor());
                holder.textViewContent.setLinkTextColor(Configuration.getArticleLinkColor());
                // Replaces the list's URL spans so its links open in a Custom Tab.
                setLinkOnText(holder.textViewContent);
            }

        } else if (viewHolder.getItemViewType() == 8) {
            // Type 8: a related box with a title and an HTML body in the embedded colours. The
            // body keeps its spans, but unlike types 5 and 7 it does not pass through
            // setLinkOnText.
            RelatedViewHolder holder = (RelatedViewHolder) viewHolder;
            holder.textViewContent.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            holder.textViewTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            holder.textViewTitle.setTextColor(Configuration.getEmbeddedTextColor());
            holder.itemView.setBackgroundColor(Configuration.getEmbeddedBgColor());
            holder.textViewContent.setTextColor(Configuration.getEmbeddedTextColor());
            holder.textViewContent.setLinkTextColor(Configuration.getArticleLinkColor());
            if (content.content != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.textViewContent.setText(Html.fromHtml(content.content, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    holder.textViewContent.setText(Html.fromHtml(content.content));
                }
            }
            holder.textViewTitle.setText(content.title);

        } else if (viewHolder.getItemViewType() == 9) {
            // Type 9: requests a banner ad on every bind and marks the holder non-recyclable.
            // RecyclerView then discards the holder instead of reusing it for another row with the
            // ad still attached.
            BannerViewHolder holder = (BannerViewHolder) viewHolder;
            Utility.getInstance().loadBannerAd(context, Configuration.getArticleAdUnit(), holder);
            holder.setIsRecyclable(false);
        } else if (viewHolder.getItemViewType() == 10) {
            FragmentViewHolder holder = (FragmentViewHolder) viewHolder;
            // Gives the container a unique id, once per holder, so the FragmentManager can target
            // this specific row's container and a later bind replaces the fragment it holds. The
            // layout's own id would be shared by every row of this type.
            if (holder.binding.frContainer.getId() == R.id.frContainer) {
                holder.binding.frContainer.setId(View.generateViewId());
            }
            int viewId = holder.binding.frContainer.getId();
            // Each bind creates a new slider element for the entry's assetId. replace removes any
            // fragment already in this container, so a rebind or a reused holder shows only the
            // current asset.
            ArticleSliderElement sliderElement = ArticleSliderElement.newInstance(content.assetId);
            FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.replace(viewId, sliderElement);
            // commit is asynchronous, so the fragment attaches after this method returns.
            transaction.commit();
        } else if (viewHolder.getItemViewType() == 11) {
            // Type 11: a titled collection whose children are shown by an ArticleSliderComponent
            // fragment tagged with the entry's assetId.
            CollectionViewHolder holder = (CollectionViewHolder) viewHolder;
            holder.binding.tvTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(18));
            holder.binding.tvTitle.setText(content.title);
            holder.binding.tvTitle.setTextColor(getMainTextColor());
            // An empty child list hides the container and adds no fragment. children must not be
            // null.
            if (content.children.isEmpty()) {
                holder.binding.fcCollection.setVisibility(View.GONE);
            } else {
                // Same once-per-holder id swap as for type 10, so each holder has its own
                // container id.
                if (holder.binding.fcCollection.getId() == R.id.fcCollection) {
                    holder.binding.fcCollection.setId(View.generateViewId());
                }
                holder.binding.fcCollection.setVisibility(View.VISIBLE);
                FragmentManager manager = ((AppCompatActivity) context).getSupportFragmentManager();
                // A fragment left under the same tag, possibly in another container, is removed in
                // a transaction committed before the new one is added.
                Fragment fragment = manager.findFragmentByTag(content.assetId);
                if (fragment != null) {
                    manager.beginTransaction().remove(fragment).commit();
                }
                FragmentTransaction transaction = manager.beginTransaction();
                ArticleSliderComponent sliderComponent = ArticleSliderComponent.newInstance(content.children);
                // Uses the holder's own id, so the fragment goes into this holder's container and
                // replaces one left there from an earlier bind.
                transaction.replace(holder.binding.fcCollection.getId(), sliderComponent, content.assetId);
                transaction.commit();
            }
        }
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getItemCount() {
        if (contentList != null) {
            return contentList.size();
        }
        return 0;
    }

    /**
     * Maps an entry to a row type. Positions in the related section give 1; otherwise assetType is
     * matched ignoring case. Example: "Poll" gives 6, "ordered" gives 7, and an unknown or null
     * type gives -1.
     */
    @Override
    public int getItemViewType(int position) {
        ArticleContents content = contentList.get(position);
        String viewType = content.assetType;
        if (relatedContentIndex != -1 && position >= relatedContentIndex) {
            return 1;
        } else if (viewType != null) {
            if (viewType.equalsIgnoreCase("text")) {
                return 3;
            } else if (viewType.equalsIgnoreCase("image")) {
                return 4;
            } else if (viewType.equalsIgnoreCase("para")) {
                return 5;
            } else if (viewType.equalsIgnoreCase("Ads")) {
                return 9;
            } else if (viewType.equalsIgnoreCase("related")) {
                return 8;
            } else if (viewType.equalsIgnoreCase("html")
                    || viewType.equalsIgnoreCase("article")
                    || viewType.equalsIgnoreCase("poll")
                    || viewType.equalsIgnoreCase("table")
                    || viewType.equalsIgnoreCase("link")
                    || viewType.equalsIgnoreCase("footer")) {
                return 6;
            } else if (viewType.equalsIgnoreCase("ordered") || viewType.equalsIgnoreCase("unordered")) {
                return 7;
            } else if (viewType.equalsIgnoreCase("video") || viewType.equalsIgnoreCase("audio")) {
                return 10;
            } else if (viewType.equalsIgnoreCase("collection")) {
                return 11;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Body text colour for article and collection rows; embedded boxes use their own colour
     * instead.
     */
    private int getMainTextColor() {
        return isCollection ? Configuration.getCollectionBodyTextColor() : Configuration.getArticleTextColor();
    }

    /**
     * Holder for types 3 and 5 and for unmatched types. The bindings only ever hide its WebView.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textViewLabel;
        TextView textViewTitle;
        WebView webView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textViewLabel = itemView.findViewById(R.id.text_label);
            textViewTitle = itemView.findViewById(R.id.text_label_bold);
            webView = itemView.findViewById(R.id.webView);
        }
    }

    /**
     * Holder for type 4 image rows.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView textViewContent, textViewByLine;
        ImageView imageArticle;

        public ImageViewHolder(View itemView) {
            super(itemView);
            textViewContent = itemView.findViewById(R.id.text_content);
            textViewByLine = itemView.findViewById(R.id.text_byline);
            imageArticle = itemView.findViewById(R.id.image_article);
        }
    }

    /**
     * Holder for type 7; the list text goes into the view with id text_label.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        TextView textViewContent;

        public ListViewHolder(View itemView) {
            super(itemView);
            textViewContent = itemView.findViewById(R.id.text_label);
        }
    }

    /**
     * Holder for type 8 related boxes.
     */
    public class RelatedViewHolder extends RecyclerView.ViewHolder {
        TextView textViewContent, textViewTitle;

        public RelatedViewHolder(View itemView) {
            super(itemView);
            textViewContent = itemView.findViewById(R.id.text_content);
            textViewTitle = itemView.findViewById(R.id.text_title);
        }
    }

    /**
     * Holder for type 6; linearLayout wraps the icon and label of a boxed link.
     */
    public class AssetBoxViewHolder extends RecyclerView.ViewHolder {
        TextView textViewLabel;
        TextView textViewContent;
        ImageView imageView;
        WebView webView;
        LinearLayout linearLayout;

        public AssetBoxViewHolder(View itemView) {
            super(itemView);
            textViewLabel = itemView.findViewById(R.id.text_label);
            textViewContent = itemView.findViewById(R.id.text_content);
            imageView = itemView.findViewById(R.id.image_left_drawable);
            webView = itemView.findViewById(R.id.webView);
            linearLayout = itemView.findViewById(R.id.linear_parent);

        }
    }

    /**
     * Holder created by onCreateViewHolder for view type 0.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        ImageView contentImageView;
        WebView contentWebView;

        ArticleViewHolder(View view) {
            super(view);
            contentImageView = view.findViewById(R.id.contentImageView);
            contentWebView = view.findViewById(R.id.contentTextView);
        }
    }

    /**
     * Card for one continue-reading, related or recent item, with share and bookmark buttons and
     * an optional group header.
     */
    public class RelatedContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ItemRelatedContentBinding binding;
        SearchItem content;

        RelatedContentViewHolder(ItemRelatedContentBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The row click listener is attached once here; onClick reads whichever item bindItem
            // stored last.
            itemView.setOnClickListener(this);
        }

        /**
         * Fills the card from item. type and isFirst decide the header, which only the first card
         * of a group shows.
         */
        public void bindItem(SearchItem item, String type, boolean isFirst) {
            content = item;
            binding.tvTitle.setText(content.title);
            binding.tvDate.setText(content.getTimeStamp());
            // The thumbnail is hidden when there is no preview URL, so a reused card does not keep
            // an earlier image visible.
            if (item.preview_url != null && !item.preview_url.isEmpty()) {
                binding.ivThumb.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(item.preview_url)
                        .into(binding.ivThumb);
            } else {
                binding.ivThumb.setVisibility(View.GONE);
            }
            // Sharing needs the item's URL. Without one, the URL is fetched first and the share
            // happens in the callback.
            binding.ibShare.setOnClickListener(v -> {
                if (item.url != null && !item.url.isEmpty()) {
                    Utility.getInstance().shareArticle(item, context);
                } else {
                    loadRelatedContentUrl(item, true, binding.ibShare);
                }
            });
            // The icon reflects the stored bookmark state at bind time.
            binding.ibSave.setImageResource(DbUtil.isBookmarked(item.id) ? R.drawable.bookmark_fill : R.drawable.bookmark);
            binding.ibSave.setOnClickListener(v -> {
                // Removing a bookmark, or adding one for an item that has a URL, toggles at once.
                // Adding one without a URL fetches it first. Example: an unbookmarked item with an
                // empty url goes to loadRelatedContentUrl, which sets the url and then toggles.
                if (DbUtil.isBookmarked(item.id) || (item.url != null && !item.url.isEmpty())) {
                    DbUtil.toggleBookmark(item);
                    binding.ibSave.setImageResource(DbUtil.isBookmarked(item.id) ? R.drawable.bookmark_fill : R.drawable.bookmark);
                } else {
                    loadRelatedContentUrl(item, false, binding.ibSave);
                }
            });
            if (isFirst) {
                binding.tvListHeader.setVisibility(View.VISIBLE);
                switch (type) {
                    case TYPE_CONTINUE:
                        binding.tvListHeader.setText(R.string.continue_reading);
                        break;
                    case TYPE_RECENT:
                        // Recent items stand in for "continue reading" when there is nothing to continue
                        binding.tvListHeader.setText(!nextItems.isEmpty() ? R.string.recently_published : R.string.continue_reading);
                        break;
                    case TYPE_RELATED:
                        binding.tvListHeader.setText(R.string.related_content);
                        break;
                }
                // The accent bar beside the header follows the configured visibility and colour.
                binding.vAccent.setVisibility(Configuration.getAccentBarVisibility());
                binding.vAccent.setBackgroundColor(Configuration.getBlockAccentColor());
            } else {
                binding.tvListHeader.setVisibility(View.GONE);
            }
        }

        /**
         * Forwards the last bound item to the listener, if one is set.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.contentClicked(content);
            }
        }
    }

    /**
     * Appends the trailing section after the article body and records its start. The order is next
     * articles (or recently published items when there are none), then related articles, then
     * recently published items when there were next articles. Example: a body of 10 rows with 2
     * next, 3 related and 4 recent items sets the index to 10 and fills rows 10-11, 12-14 and
     * 15-18, notifying 9 inserted rows.
     */
    public void setRelatedContent(List<SearchItem> nextArticles, List<SearchItem> relatedArticles) {
        relatedContent = relatedArticles;
        nextItems = nextArticles;
        // Taken before any add, so it points at the first appended row. Both argument lists must
        // be non-null.
        relatedContentIndex = contentList.size();
        // With no next articles, recent items take their place directly after the body, and
        // bindItem then titles them as continue reading.
        if (nextArticles.isEmpty()) {
            for (SearchItem item : Configuration.getRecentlyPublished()) {
                ArticleContents contentItem = new ArticleContents();
                contentItem.title = item.title;
                contentItem.assetId = item.id;
                contentItem.type = TYPE_RECENT;
                contentItem.assetType = "article";
                contentList.add(contentItem);
            }
        } else {
            for (SearchItem item : nextArticles) {
                ArticleContents contentItem = new ArticleContents();
                contentItem.title = item.title;
                contentItem.assetId = item.id;
                contentItem.type = TYPE_CONTINUE;
                contentItem.assetType = "article";
                contentList.add(contentItem);
            }
        }
        for (SearchItem item : relatedArticles) {
            ArticleContents contentItem = new ArticleContents();
            contentItem.title = item.title;
            contentItem.assetId = item.id;
            contentItem.type = TYPE_RELATED;
            contentItem.assetType = "article";
            contentList.add(contentItem);
        }
        // With next articles present, recent items come last instead, so either way recent items
        // are appended once.
        if (!nextArticles.isEmpty()) {
            for (SearchItem item : Configuration.getRecentlyPublished()) {
                ArticleContents contentItem = new ArticleContents();
                contentItem.title = item.title;
                contentItem.assetId = item.id;
                contentItem.type = TYPE_RECENT;
                contentItem.assetType = "article";
                contentList.add(contentItem);
            }
        }
        // The count is the number of rows just appended.
        notifyItemRangeInserted(relatedContentIndex, contentList.size() - relatedContentIndex);
    }

    /**
     * Callback for taps on related-content cards, set through the public listener field.
     */
    public interface RelatedContentClickListener {
        void contentClicked(SearchItem content);
    }

    /**
     * Holder for type 10 rows, whose container hosts an ArticleSliderElement fragment.
     */
    public class FragmentViewHolder extends RecyclerView.ViewHolder {
        ArticleAssetFragmentBinding binding;

        public FragmentViewHolder(ArticleAssetFragmentBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Holder for type 11 rows, whose container hosts an ArticleSliderComponent fragment.
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        ArticleCollectionHolderBinding binding;

        public CollectionViewHolder(ArticleCollectionHolderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Fetches the full article for item to learn its URL, showing a progress dialog while the
     * request runs, then either shares or bookmarks the item. The context must be a BaseActivity.
     */
    private void loadRelatedContentUrl(SearchItem item, boolean share, ImageButton ibAction) {
        ((BaseActivity) context).showProgressDialog();
        APIService.getArticle(item.id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ((BaseActivity) context).hideProgressDialog();
                Log.d("TAG", "onSuccess: " + response);
                try {
                    // Stores the URL on the item itself, so later taps on the same card take the
                    // direct path. A response without "url" throws, which is caught and leaves the
                    // item unchanged.
                    item.url = response.getString("url");
                    if (share) {
                        Utility.getInstance().shareArticle(item, context);
                    } else {
                        // Only reached when the item was not bookmarked, so the filled icon
                        // matches the toggle that adds it.
                        ibAction.setImageResource(R.drawable.bookmark_fill);
                        DbUtil.toggleBookmark(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Every failure hides the progress dialog, so the screen is not left blocked.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                ((BaseActivity) context).hideProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A body that is not JSON, such as a server error page, fails the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Swaps every URLSpan in the view's text for a ClickableSpan that opens a Custom Tab. It then
     * sets LinkMovementMethod so touches reach the spans. Must be called after the text is set.
     */
    protected void setLinkOnText(TextView tv) {
        CharSequence text = tv.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        URLSpan[] links = builder.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : links) {
            detectLinkClick(builder, span);
        }
        tv.setText(builder);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Puts the new span over the same range and with the same flags as the URL span, then removes
     * the URL span so a tap triggers only the Custom Tab.
     */
    private void detectLinkClick(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan myActivityLauncher = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String url = span.getURL();
                // The Custom Tab uses the navigation bar colour, shows the page title and hides
                // the share action. The context must be an Activity.
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Configuration.getNavBarColor());
                builder.setShowTitle(true);
                builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
                CustomTabsIntent customTabsIntent = builder.build();
                CustomWebViewClient.openCustomTab((Activity) context, customTabsIntent, Uri.parse(url));
            }
        };
        strBuilder.setSpan(myActivityLauncher, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Fetches an asset's "content" field and, when the response arrives, loads it into the given
     * WebView, widened by applyHtmlFullWidth.
     */
    private void loadHtmlData(String id, WebView webView) {
        APIService.getArticle(id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("TAG", "onSuccess: " + response);
                try {
                    String htmlString = response.getString("content");
                    webView.loadData(Utility.applyHtmlFullWidth(htmlString), "text/html", "UTF-8");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures with a JSON body are only logged, and the WebView is left as it is.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d("TAG", String.valueOf(errorResponse));
            }
        });
    }
}
