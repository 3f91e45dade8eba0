/*
 * Swaps the fragment in flContent and records each swap on the back stack, so back undoes one swap
 * at a time.
 */
package com.callavia.android.activities;

import androidx.fragment.app.Fragment;

import com.callavia.android.R;

/** A screen whose content area (flContent) shows one fragment at a time. */
public class TabActivity extends BaseActivity {

    /** Shows the fragment in place of the current one; back returns to it. */
    public void setFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).addToBackStack(null).commit();
    }
}
