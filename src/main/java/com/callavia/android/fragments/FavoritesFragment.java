/*
 * Lists the bookmarks from DbUtil through a SearchAdapter and opens a tapped item in
 * ArticleDetailActivity. The adapter is rebuilt in onResume rather than once. As a result,
 * bookmarks added or removed while another screen was open appear on return.
 */
package com.callavia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.activities.ArticleDetailActivity;
import com.callavia.android.adapters.SearchAdapter;
import com.callavia.android.models.SearchItem;
import com.callavia.android.utilities.DbUtil;

/** The reader's bookmarks; a tap opens the article. */
public class FavoritesFragment extends BaseFragment implements SearchAdapter.SearchClickListener {
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with no layout file; the RecyclerView itself is the fragment's whole view.
        recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter on every resume reads the bookmarks again.
        SearchAdapter adapter = new SearchAdapter(requireContext());
        adapter.searchItems = DbUtil.getBookmarks();
        // Both fields refer to the same list object.
        adapter.resultSearchItems = adapter.searchItems;
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void searchItemClicked(SearchItem item, int position) {
        // Passes the item's id, the source "favorites" and the row position, with null as the last
        // argument.
        startActivity(ArticleDetailActivity.createOpenArticleIntent(requireActivity(), item.id, "favorites", position, null));
    }
}
