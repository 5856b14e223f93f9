/*
 * Checks the home-screen widget. Its boost button cleans as the service does, killing the two
 * staged apps and posting available memory, while a delete broadcast leaves everything alone.
 * createWidget lets the provider build its views from R.layout.main, so the button and whatever it
 * triggers come from the app's own code.
 */
package com.gardatix.booster.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class RamCleanerWidgetTest extends DeviceTest {

    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        runTwoAppsAndThisOne();
        // 777 MB makes the notification text easy to match exactly.
        setAvailableMemory(777L * 1048576L);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void boostButtonKillsOtherAppsAndPostsAvailableMemory() {
        int id = widgets.createWidget(RamCleanerWidget.class, R.layout.main);

        widgets.getViewFor(id).findViewById(R.id.btnClean).performClick();
        // Drains whatever the click posted to the main looper before the kills and notifications
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new HashSet<>(Arrays.asList("com.example.first", "com.example.second")), killed());
        // One clean posts exactly one notification.
        assertEquals(1, posted().size());
        assertEquals("777MB Available Memory", shadowOf(posted().get(0)).getContentText().toString());
    }

    @Test
    public void deletedWidgetBroadcastDoesNotClean() {
        int id = widgets.createWidget(RamCleanerWidget.class, R.layout.main);

        // The delete broadcast goes straight to this widget's provider with its id, as the system
        // would send it.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));

        assertTrue(killed().isEmpty());
        assertTrue(posted().isEmpty());
    }
}
