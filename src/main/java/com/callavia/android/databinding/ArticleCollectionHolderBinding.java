/*
 * Gives typed access to the views of the article_collection_holder layout. inflate builds the view
 * tree and hands its root to bind. bind casts that root to LinearLayout, and the private
 * constructor then finds tvTitle and fcCollection once by id. The binding only keeps references,
 * so callers work through the public fields and attach getRoot() themselves.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callavia.android.R;

/** View binding of layout article_collection_holder, written in the generator's form. */
public final class ArticleCollectionHolderBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final FrameLayout fcCollection;

    private ArticleCollectionHolderBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        tvTitle = rootView.findViewById(R.id.tvTitle);
        fcCollection = rootView.findViewById(R.id.fcCollection);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ArticleCollectionHolderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ArticleCollectionHolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only lends its layout params here. The root is added by hand below, and only
        // when attachToParent is true; a null parent then throws at addView.
        View root = inflater.inflate(R.layout.article_collection_holder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ArticleCollectionHolderBinding bind(@NonNull View rootView) {
        // Throws ClassCastException unless the layout's root is a LinearLayout.
        return new ArticleCollectionHolderBinding((LinearLayout) rootView);
    }
}
