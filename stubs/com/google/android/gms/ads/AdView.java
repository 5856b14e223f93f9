// Stand-in for the ads SDK's banner view: ad services are not rebuilt here. It shows nothing and
// only logs the calls the app makes on it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * A blank View that, unlike the SDK's banner, never fetches or shows an ad. Each lifecycle call
 * only logs its name under the tag "Ads", and tests read that back to check call order.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "loadAd");
    }

    public void pause() {
        Log.i("Ads", "pause");
    }

    public void resume() {
        Log.i("Ads", "resume");
    }

    public void destroy() {
        Log.i("Ads", "destroy");
    }
}
