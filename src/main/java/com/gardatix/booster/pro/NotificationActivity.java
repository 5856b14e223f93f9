/*
 * A screen with no layout that turns notification extras into a single ACTION_VIEW start and
 * closes within the same onCreate. AppLink takes priority over Package when both are present.
 */
package com.gardatix.booster.pro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the link in extra "AppLink", or else the store page of the package in extra "Package",
 * then finishes.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        try {
            if (extras != null && extras.containsKey("AppLink")) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(extras.getString("AppLink"))));
            } else if (extras != null && extras.containsKey("Package")) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + extras.getString("Package"))));
            }
        } catch (Exception e) {
            // When no installed app can handle the URI, startActivity throws
            // ActivityNotFoundException. It is caught here, so the activity still reaches
            // finish().
            e.printStackTrace();
        }
        // This runs on every path, including no matching extra and a failed start, so the screen
        // never stays open.
        finish();
    }
}
