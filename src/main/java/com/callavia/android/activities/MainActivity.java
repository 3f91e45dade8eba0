/*
 * Builds the main tab bar from the configured tabs, shows the first tab's screen, swaps screens as
 * tabs are picked, and forwards any launch extras to the screen they point at. screenFor does two
 * jobs: it filters the tabs, since a tab whose id maps to no fragment is left out, and it builds a
 * fresh fragment each time a tab is shown.
 */
package com.callavia.android.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.callavia.android.R;
import com.callavia.android.config.model.Tab;
import com.callavia.android.fragments.ProfileFragment;
import com.callavia.android.fragments.SearchFragment;
import com.callavia.android.utilities.Configuration;
import com.google.android.material.tabs.TabLayout;

/** The main screen: the site's tabs that have a screen here, and what the launch handed on. */
public class MainActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        for (Tab tab : Configuration.getTabs()) {
            if (screenFor(tab.getId()) != null) {
                tabLayout.addTab(tabLayout.newTab().setText(tab.getTitle()).setTag(tab.getId()));
            }
        }
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the shown fragment itself. The first screen gets no back-stack entry, so pressing back
        // there leaves the activity instead of emptying flContent.
        if (savedInstanceState == null && tabLayout.getTabCount() > 0) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flContent, screenFor((String) tabLayout.getTabAt(0).getTag())).commit();
        }
        // The listener is added after the tabs, so adding them never calls setFragment. Later
        // picks go through setFragment and so onto the back stack.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setFragment(screenFor((String) tab.getTag()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        handOn(getIntent().getExtras());
    }

    /**
     * For example, "settings" and "profile" both give a ProfileFragment, and an unknown id gives
     * null, which onCreate uses to drop that tab.
     */
    private Fragment screenFor(String tabId) {
        switch (tabId) {
            case "search":
                return new SearchFragment();
            case "profile":
            case "settings":
                return new ProfileFragment();
            default:
                return null;
        }
    }

    /** Opens the asset, page or link that a notification or link launched the app with. */
    private void handOn(Bundle extras) {
        if (extras == null) {
            return;
        }
        // The keys are checked in this order, so asset_id wins over url and url wins over
        // link_data. At most one screen is opened.
        if (extras.containsKey("asset_id")) {
            startActivity(ArticleDetailActivity.createOpenArticleIntent(this, extras.getString("asset_id"), "notification"));
        } else if (extras.containsKey("url")) {
            ExternalWebViewActivity.create(this, extras.getString("url"));
        } else if (extras.containsKey("link_data")) {
            ExternalWebViewActivity.create(this, extras.getString("link_data"));
        }
    }
}
