/*
 * Builds the app-wide Picasso singleton at startup with an added AppIconLoader request handler, so
 * Picasso.with elsewhere returns this configured instance.
 */
package com.gardatix.booster.pro;

import android.app.Application;

import com.squareup.picasso.Picasso;
import com.gardatix.booster.pro.loaders.AppIconLoader;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Picasso.setSingletonInstance(new Picasso.Builder(this).addRequestHandler(new AppIconLoader(this)).build());
    }
}
