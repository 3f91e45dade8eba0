/*
 * Shows ArticleString images full screen in a ViewPager2, one page per item with its caption,
 * starting at a given index. show stores the list and the index on a new instance and displays it.
 * onCreateView then builds the pager and an inline adapter that reads those fields. The pager and
 * adapter exist only in code, while each page's views come from dialog_image_page.
 */
package com.callavia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.callavia.android.R;
import com.callavia.android.models.ArticleString;
import com.squareup.picasso.Picasso;

import java.util.List;

/** A collection's images full screen, one page each, opened at the one tapped. */
public class ImageCollectionDialog extends DialogFragment {
    /**
     * Plain fields set by show. getItemCount and onBindViewHolder need items to be non-null when
     * the pager lays out.
     */
    private List<ArticleString> items;
    private int start;

    public static void show(FragmentManager manager, List<ArticleString> items, int start) {
        ImageCollectionDialog dialog = new ImageCollectionDialog();
        dialog.items = items;
        dialog.start = start;
        dialog.show(manager, "ImageCollectionDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen, title-less black style must be set before the dialog is created, which
        // is why it is applied in onCreate.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager2 pager = new ViewPager2(requireContext());
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
                // inflated page.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.dialog_image_page, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Picasso loads asynchronously. When a recycled page's ImageView gets a new
                // request, the earlier request for it is replaced.
                Picasso.get().load(items.get(position).getImageUrl()).into((ImageView) holder.itemView.findViewById(R.id.ivImage));
                ((TextView) holder.itemView.findViewById(R.id.tvCaption)).setText(items.get(position).caption);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        // Jumps to the tapped image without animation; for example, start 2 opens the third page.
        pager.setCurrentItem(start, false);
        return pager;
    }
}
