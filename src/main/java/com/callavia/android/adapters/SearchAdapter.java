/*
 * Shows search results and narrows them by a type label through Android's Filter. searchItems is
 * the full set and resultSearchItems holds the rows shown. The caller fills both directly, and
 * filtering rebuilds the shown list from the full one, so searchItems must be set before a filter
 * runs. Each row shows a title, a date and, when present, a thumbnail.
 */
package com.callavia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.R;
import com.callavia.android.models.SearchItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/** Rows of assets (title, date, thumbnail), filtered by the All / Article / Video labels against their type. */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> implements Filterable {
    private final Context context;
    /**
     * This is the full set, filled by the caller. The filter reads it but never changes it.
     */
    public List<SearchItem> searchItems = new ArrayList<>();
    /**
     * This is the only list that is bound and counted. It stays empty until the caller sets it or
     * a filter publishes.
     */
    public List<SearchItem> resultSearchItems = new ArrayList<>();
    public SearchClickListener listener;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SearchItem item = resultSearchItems.get(position);
        holder.tvTitle.setText(item.title);
        holder.tvDate.setText(item.getTimeStamp());
        // A null or empty preview_url hides the image, so the row shows text only. Both branches
        // set visibility because rows are recycled.
        if (item.preview_url != null && !item.preview_url.isEmpty()) {
            holder.ivThumb.setVisibility(View.VISIBLE);
            Picasso.get().load(item.preview_url).into(holder.ivThumb);
        } else {
            holder.ivThumb.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            // listener may be unset, in which case taps do nothing.
            if (listener != null) {
                listener.searchItemClicked(item, holder.getAbsoluteAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return resultSearchItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence label) {
                List<SearchItem> shown = new ArrayList<>();
                for (SearchItem item : searchItems) {
                    // The label that matches the all string, ignoring case, keeps every item. Any
                    // other label keeps items whose type equals it, ignoring case. For example,
                    // the label "video" keeps items of type "Video" and drops items of type
                    // "article".
                    if (label.toString().equalsIgnoreCase(context.getString(R.string.all)) || label.toString().equalsIgnoreCase(item.type)) {
                        shown.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = shown;
                results.count = shown.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence label, FilterResults results) {
                // Filter calls this on the UI thread. It swaps in the new list and redraws every
                // row.
                resultSearchItems = (List<SearchItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface SearchClickListener {
        void searchItemClicked(SearchItem item, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle, tvDate;
        final ImageView ivThumb;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDate = itemView.findViewById(R.id.tvDate);
            ivThumb = itemView.findViewById(R.id.ivThumb);
        }
    }
}
