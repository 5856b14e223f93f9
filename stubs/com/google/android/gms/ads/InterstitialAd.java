// Stand-in for the ads SDK's interstitial: ad services are not rebuilt here. No ad server exists,
// so it never reports loaded and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Every method ignores its arguments and isLoaded always returns false, unlike the SDK, where a
 * completed load makes it true. The listener is never called and show() does nothing.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
