package com.gardatix.booster.pro;

import android.app.Application;

import com.a.a.t;
import com.gardatix.booster.pro.loaders.AppIconLoader;

public class App extends Application {

    @Override
    public void onCreate() {
        // Runs once per process, before any activity or service is created.
        super.onCreate();
        t.a(new t.a(this).a(new AppIconLoader(this)).a());
    }
}
