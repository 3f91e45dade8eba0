/*
 * Steps through the first-launch pages one at a time with a single button, then records that
 * onboarding was shown and moves to the main screen. The pages list is fixed in onCreate. page
 * holds the index shown, and the button compares it against the last index to choose between
 * advancing and finishing.
 */
package com.callavia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.callavia.android.R;
import com.callavia.android.db.Prefs;
import com.callavia.android.fragments.onboarding.NotificationsListFragment;
import com.callavia.android.fragments.onboarding.ReadingExperienceFragment;
import com.callavia.android.utilities.Configuration;

import java.util.ArrayList;
import java.util.List;

/** The first launch's pages: notification topics, then the e-edition reading choice when the site has one. */
public class OnboardingActivity extends BaseActivity {
    private final List<Fragment> pages = new ArrayList<>();
    private int page;
    private Button bNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        pages.add(new NotificationsListFragment());
        if (Configuration.tabExists("eedition")) {
            pages.add(new ReadingExperienceFragment());
        }
        bNext = findViewById(R.id.bNext);
        bNext.setOnClickListener(v -> {
            // With two pages, a press on index 0 shows index 1 and a press on index 1 finishes.
            // With one page, the first press finishes.
            if (page < pages.size() - 1) {
                showPage(page + 1);
            } else {
                Prefs.setOnboardingShown(true);
                startActivity(new Intent(this, MainActivity.class));
                // finish means back from the main screen does not return here.
                finish();
            }
        });
        showPage(0);
    }

    private void showPage(int index) {
        page = index;
        getSupportFragmentManager().beginTransaction().replace(R.id.flOnboarding, pages.get(index)).commit();
        bNext.setText(index < pages.size() - 1 ? R.string.next : R.string.done);
    }
}
