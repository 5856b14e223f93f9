/*
 * Settings screen with share, rate and contact entries, a banner ad, and a switch that turns an
 * automatic cleaning service on or off. onCreate must load the "pref" SharedPreferences before
 * calling setupViews, because setupViews reads the stored "Service" flag to set the switch's
 * starting state. Switching on schedules CleaningService with a repeating wakeup alarm and also
 * starts it at once; switching off cancels that alarm and stops the service. The new state is
 * written back to preferences after each change, and the banner ad is paused, resumed and
 * destroyed along with the activity.
 */
package com.gardatix.booster.pro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    Context context;
    RelativeLayout rateAppLayout,emailLayout;
    SwitchCompat serviceSwitch;
    private AdView adView;

    private void setupViews() {
        // The share button and the shareApp row build the same plain-text ACTION_SEND intent and
        // show a chooser so the user picks the target app.
        ImageButton shareButton = (ImageButton) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT,
                        "Check out RAM BOOSTER pro App-https://play.google.com/store/apps/details?id=com.gardatix.booster.pro");
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, "Share application"));
            }
        });

        //Share Button
        RelativeLayout shareAppLayout = (RelativeLayout) findViewById(R.id.shareApp);
        shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT,
                        "Check out RAM BOOSTER pro App-https://play.google.com/store/apps/details?id=com.gardatix.booster.pro");
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, "Share application"));
            }
        });
        //Init Components
        rateAppLayout = (RelativeLayout) findViewById(R.id.rateApp);
        emailLayout = (RelativeLayout) findViewById(R.id.emailDevloper);

        //Switch Button OnClick
        serviceSwitch = (SwitchCompat) findViewById(R.id.switch1);
        // setChecked runs before the listener is attached, so restoring the saved state does not
        // trigger enableService or disableService.
        serviceSwitch.setChecked(preferences.getBoolean("Service", false));
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) enableService();
                else disableService();
                // commit writes synchronously, so the flag is stored before this callback returns.
                preferences.edit().putBoolean("Service", checked).commit();
            }

            private void enableService() {
                Toast.makeText(getApplicationContext(), "Auto RAM Booster ON", Toast.LENGTH_SHORT).show();
                Calendar calendar = Calendar.getInstance();
                Intent intent = new Intent(SettingsActivity.this, CleaningService.class);
                // enableService and disableService build equal intents with the same
                // alarmRequestCode, which lets cancel find the PendingIntent created here.
                PendingIntent pendingIntent = PendingIntent.getService(SettingsActivity.this, alarmRequestCode, intent, 0);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // The first trigger is the current time and the interval is 60000 ms, one minute,
                // with RTC_WAKEUP waking the device. startService also runs the service straight
                // away instead of waiting for the first alarm.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 60000, pendingIntent);
                startService(new Intent(getBaseContext(), CleaningService.class));
            }

            private void disableService() {
                Toast.makeText(getApplicationContext(), "Auto RAM Booster OFF", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SettingsActivity.this, CleaningService.class);
                PendingIntent pendingIntent = PendingIntent.getService(SettingsActivity.this, alarmRequestCode, intent, 0);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // Cancelling the alarm stops future starts, and stopService ends the instance that
                // is already running.
                alarmManager.cancel(pendingIntent);
                stopService(new Intent(getBaseContext(), CleaningService.class));
            }
        });
        //Rate App
        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the app's store page through a market: URI; if no activity can handle
                    // it, the exception is caught and only printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.gardatix.booster.pro"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@developer.example"});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "RAM Booster Pro");
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    PackageManager pm = getPackageManager();
                    // Among the activities that accept this send intent, the last one whose
                    // package name ends in ".gm" or whose class name contains "gmail" is pinned as
                    // the target. If none match, the intent is sent unpinned and the system
                    // resolves it.
                    List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
                    ResolveInfo best = null;
                    for (final ResolveInfo info : matches)
                        if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                            best = info;
                    if (best != null)
                        emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                    // Any failure here, including having no app that can handle the intent, is
                    // swallowed without telling the user.
                    startActivity(emailIntent);
                } catch (Exception ee) {
                }

            }
        });


    }

    /**
     * Request code shared by the PendingIntents in enableService and disableService; both must use
     * the same value.
     */
    int alarmRequestCode = 5023;
    SharedPreferences preferences;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        // The banner ad request is built and loaded before the preferences and views are set up.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
//      Initialize context
        this.context = this;
        preferences = getSharedPreferences("pref", MODE_PRIVATE);
        //Init views
        this.setupViews();
    }
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onPause(){
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    @Override
    protected void onResume(){
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

}
