/*
 * View holder for a banner row inside an article's list, so an adapter can load or replace the ad
 * in its container.
 */
package com.callavia.android.view_holders;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.R;

/** An ad row of the article: card_banner_ads' ad container. */
public class BannerViewHolder extends RecyclerView.ViewHolder {
    public final FrameLayout adContainer;

    public BannerViewHolder(View itemView) {
        super(itemView);
        // The lookup runs once when the holder is made, so every later bind reuses the same
        // container.
        adContainer = itemView.findViewById(R.id.flAdContainer);
    }
}
