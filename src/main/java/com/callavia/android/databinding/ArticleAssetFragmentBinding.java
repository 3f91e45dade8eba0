/*
 * Gives typed access to the article_asset_fragment layout: a FrameLayout root and the frContainer
 * FrameLayout inside it. inflate always ends in bind, which casts the given view to FrameLayout,
 * so bind must be given a view whose root is a FrameLayout.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callavia.android.R;

/** View binding of layout article_asset_fragment, written in the generator's form. */
public final class ArticleAssetFragmentBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final FrameLayout frContainer;

    private ArticleAssetFragmentBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        frContainer = rootView.findViewById(R.id.frContainer);
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ArticleAssetFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ArticleAssetFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the layout's own root. With
        // attachToParent true, the root is added to parent afterwards.
        View root = inflater.inflate(R.layout.article_asset_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ArticleAssetFragmentBinding bind(@NonNull View rootView) {
        return new ArticleAssetFragmentBinding((FrameLayout) rootView);
    }
}
