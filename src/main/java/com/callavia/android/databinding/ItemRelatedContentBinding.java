/*
 * Gives typed access to the views of one item_related_content row. inflate creates the row from
 * its layout and passes the root to bind. bind casts it to LinearLayout and lets the constructor
 * find the seven views once by id. Holding the binding per row lets a caller set the title,
 * header, date and thumbnail, or hook the save and share buttons, without searching the tree
 * again.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callavia.android.R;

/** View binding of layout item_related_content, written in the generator's form. */
public final class ItemRelatedContentBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvListHeader;
    @NonNull
    public final TextView tvDate;
    @NonNull
    public final ImageButton ibSave;
    @NonNull
    public final ImageButton ibShare;
    @NonNull
    public final ImageView ivThumb;
    @NonNull
    public final View vAccent;

    /**
     * Lookups happen once. A missing id leaves its field null despite the annotation, so the
     * layout must carry all seven ids.
     */
    private ItemRelatedContentBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        tvTitle = rootView.findViewById(R.id.tvTitle);
        tvListHeader = rootView.findViewById(R.id.tvListHeader);
        tvDate = rootView.findViewById(R.id.tvDate);
        ibSave = rootView.findViewById(R.id.ibSave);
        ibShare = rootView.findViewById(R.id.ibShare);
        ivThumb = rootView.findViewById(R.id.ivThumb);
        vAccent = rootView.findViewById(R.id.vAccent);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRelatedContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRelatedContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached; it is added to parent only on request, and a request with a null
        // parent throws.
        View root = inflater.inflate(R.layout.item_related_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRelatedContentBinding bind(@NonNull View rootView) {
        // Throws ClassCastException unless the row's root is a LinearLayout.
        return new ItemRelatedContentBinding((LinearLayout) rootView);
    }
}
