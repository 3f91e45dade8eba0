/*
 * Pages through a list of asset ids, one ArticleSliderElement per id, in a ViewPager2 built in
 * code. The ids travel in the fragment arguments, so they survive recreation. newInstance copies
 * them into an ArrayList because that is the list type a Bundle stores. updateTextSize reaches
 * only the pages currently held as child fragments.
 */
package com.callavia.android.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

/** A horizontal slider with one ArticleSliderElement page per asset. */
public class ArticleSliderComponent extends Fragment {
    private static final String ASSET_IDS = "asset_ids";

    public static ArticleSliderComponent newInstance(List<String> assetIds) {
        ArticleSliderComponent component = new ArticleSliderComponent();
        Bundle args = new Bundle();
        args.putStringArrayList(ASSET_IDS, new ArrayList<>(assetIds));
        component.setArguments(args);
        return component;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> assetIds = requireArguments().getStringArrayList(ASSET_IDS);
        ViewPager2 pager = new ViewPager2(requireContext());
        // The adapter is tied to this fragment, so its pages live in the child fragment manager,
        // which is where updateTextSize looks for them.
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Each page receives only its id and loads its own asset.
                return ArticleSliderElement.newInstance(assetIds.get(position));
            }

            @Override
            public int getItemCount() {
                return assetIds.size();
            }
        });
        return pager;
    }

    /** Applies the reader's text size to the pages' captions. */
    public void updateTextSize() {
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof ArticleSliderElement) {
                ((ArticleSliderElement) page).updateTextSize();
            }
        }
    }
}
