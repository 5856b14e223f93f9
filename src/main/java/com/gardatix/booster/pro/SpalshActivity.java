/*
 * Splash screen that loads an interstitial ad and, after a fixed delay, either shows the ad or
 * goes straight to MainActivity. When a shown ad is closed, the ad listener starts MainActivity
 * and finishes the splash, so both paths end in the same place. Any pending delayed callback is
 * removed in onDestroy.
 */
package com.gardatix.booster.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SpalshActivity extends Activity {

    InterstitialAd interstitialAd;
    private final Handler handler = new Handler();

    private void openMainAfterDelay() {
        // The delay is 5 * 1000 ms, five seconds. If the ad has not loaded by then, it is skipped
        // rather than waited for.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent mainActivity = new Intent(SpalshActivity.this, MainActivity.class);
                    startActivity(mainActivity);
                    finish();
                }
            }
        }, 5 * 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.add_init_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // The listener is attached after loadAd, but it only acts on onAdClosed, which can happen
        // only after the delayed callback shows the ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                Intent mainActivity = new Intent(SpalshActivity.this, MainActivity.class);
                startActivity(mainActivity);
                finish();
            }
        });
        openMainAfterDelay();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends cancels the pending move to MainActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
