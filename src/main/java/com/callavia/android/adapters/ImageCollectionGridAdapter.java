/*
 * Shows a collection's images as fixed-height grid cells and reports taps by adapter position.
 * Each cell is a bare ImageView built in code, so the view holder is an anonymous subclass with no
 * fields. The position matches the index in the list the adapter was given.
 */
package com.callavia.android.adapters;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.models.ArticleString;
import com.callavia.android.utilities.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

/** A collection's images as square-ish grid cells. */
public class ImageCollectionGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ArticleString> items;
    private final PositionClickListener listener;

    public ImageCollectionGridAdapter(List<ArticleString> items, PositionClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView cell = new ImageView(parent.getContext());
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Cells fill the column width and are 120 dp tall, which is 240 px at a density of 2.
        // CENTER_CROP fills the cell and trims any overflow.
        cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utility.dpToPx(120, parent.getContext())));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Picasso.get().load(items.get(position).getImageUrl()).into((ImageView) holder.itemView);
        // The position is read at tap time, so it reflects where the row is now rather than where
        // it was when bound.
        holder.itemView.setOnClickListener(v -> listener.positionClicked(holder.getAbsoluteAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface PositionClickListener {
        void positionClicked(int position);
    }
}
