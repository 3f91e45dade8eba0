/*
 * Binds a list of ArticleString items to item_image_collection rows: an image loaded by Picasso
 * plus a title and a caption. A row tap hands the item back through ElementClickListener. The list
 * is held as passed in, not copied, so changes to it appear only after the caller notifies the
 * adapter.
 */
package com.callavia.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.R;
import com.callavia.android.models.ArticleString;
import com.squareup.picasso.Picasso;

import java.util.List;

/** A collection's images as a list, each with its title and caption unless the collection hides them. */
public class ImageCollectionAdapter extends RecyclerView.Adapter<ImageCollectionAdapter.ViewHolder> {
    private final List<ArticleString> items;
    private final ElementClickListener listener;

    public ImageCollectionAdapter(List<ArticleString> items, ElementClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ArticleString item = items.get(position);
        Picasso.get().load(item.getImageUrl()).into(holder.ivImage);
        holder.tvTitle.setText(item.title);
        // GONE is used rather than INVISIBLE, so a hidden title takes no space. Visibility is set
        // both ways because recycled rows would otherwise keep the previous item's state.
        holder.tvTitle.setVisibility(item.hide_headlines ? View.GONE : View.VISIBLE);
        holder.tvCaption.setText(item.caption);
        holder.tvCaption.setVisibility(item.hide_details ? View.GONE : View.VISIBLE);
        // Each bind sets a fresh listener that captures this row's item, so the listener receives
        // the object itself rather than a position.
        holder.itemView.setOnClickListener(v -> listener.elementClicked(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ElementClickListener {
        void elementClicked(ArticleString element);
    }

    /**
     * Looks up the three views once per row so that binding does not search the view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final TextView tvTitle, tvCaption;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvCaption = itemView.findViewById(R.id.tvCaption);
        }
    }
}
