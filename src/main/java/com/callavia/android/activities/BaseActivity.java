/*
 * Gives every screen a shared loading indicator and a one-shot interstitial ad helper. Showing and
 * hiding both go through the single CustomProgress instance, so a screen should pair each show
 * with a hide. The ad helper shows the ad from its own load callback, so nothing is shown if
 * loading fails.
 */
package com.callavia.android.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.callavia.android.R;
import com.callavia.android.utilities.CustomProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class BaseActivity extends AppCompatActivity {

    public void showProgressDialog() {
        CustomProgress.getInstance().showProgress(this, getString(R.string.loading), false);
    }

    public void hideProgressDialog() {
        CustomProgress.getInstance().hideProgress();
    }

    /** Loads a full-screen ad of that unit and shows it once it has loaded. */
    public void showInterstitalAd(String adUnit) {
        // A new ad object is made per call and not kept, so two quick calls load and show two
        // separate ads.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adUnit);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
