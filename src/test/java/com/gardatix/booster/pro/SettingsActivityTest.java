/*
 * Exercises the settings screen's actions against what Robolectric's package manager can resolve:
 * rating, emailing the developer, and the auto-clean switch. Nothing resolves until a test
 * registers a ResolveInfo, so each test stages the apps it needs before clicking. The switch ties
 * three effects together: a repeating alarm aimed at CleaningService, an immediate service start
 * or stop, and the "Service" flag in the "pref" preferences that restores the switch on the next
 * start.
 */
package com.gardatix.booster.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SettingsActivityTest extends DeviceTest {

    /**
     * Fills in only the package and class name, which is what intent resolution and component
     * targeting read.
     */
    private static ResolveInfo activity(String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }

    private SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void rateOpensStorePageOnlyWhenAnAppHandlesIt() {
        // With checkActivities on, Robolectric rejects starts that no registered activity
        // resolves. The rate click must therefore check for a handler first and start nothing.
        shadowOf(app).checkActivities(true);
        start().findViewById(R.id.rateApp).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once an app resolves this exact store URI, rating starts it.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.gardatix.booster.pro"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, activity("com.example.store", "com.example.store.Details"));
        start().findViewById(R.id.rateApp).performClick();
        assertEquals(market.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void emailIsAimedAtGmailWhenInstalled() {
        Intent mail = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Two apps handle plain-text ACTION_SEND, with Gmail's package registered second.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, activity("com.example.mail", "com.example.mail.Compose"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, activity("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"));

        start().findViewById(R.id.emailDevloper).performClick();

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Gmail's compose activity is chosen by package even though another handler was listed
        // first.
        assertEquals("com.google.android.gm.ComposeActivityGmail", sent.getComponent().getClassName());
        assertEquals("support@developer.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("RAM Booster Pro", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void autoCleanSwitchSchedulesAndCancelsTheService() {
        SwitchCompat autoClean = start().findViewById(R.id.switch1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // The first click turns the switch on.
        autoClean.performClick();
        assertEquals("Auto RAM Booster ON", ShadowToast.getTextOfLatestToast());
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // 60000 ms, so the service is scheduled to repeat every minute.
        assertEquals(60000, scheduled.get(0).getIntervalMs());
        assertEquals(CleaningService.class.getName(),
                shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
        // Besides the alarm, the service is also started right away.
        assertEquals(CleaningService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(app.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("Service", false));

        // The second click turns the switch off, which cancels the alarm, stops the service and
        // clears the flag.
        autoClean.performClick();
        assertEquals("Auto RAM Booster OFF", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(CleaningService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(app.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("Service", true));
    }

    @Test
    public void switchComesBackFromStoredStateWithoutRescheduling() {
        // commit() writes synchronously, so the flag is stored before the activity reads it.
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("Service", true).commit();

        SwitchCompat autoClean = start().findViewById(R.id.switch1);

        assertTrue(autoClean.isChecked());
        // Restoring the checked state must not run the switch-on path, so no alarm is scheduled.
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }
}
