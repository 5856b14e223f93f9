/*
 * Pins when the cleaning service acts: starting it kills the other running apps and posts one
 * notification only when total memory divided by available memory exceeds 15. With 16000 MB total,
 * 1000 MB available gives a ratio of 16 and cleans, while 1066 MB gives about 15 and does nothing.
 */
package com.gardatix.booster.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class CleaningServiceTest extends DeviceTest {

    private long totalMb;

    @Before
    public void setUp() throws Exception {
        runTwoAppsAndThisOne();
        // Whole megabytes of the host's MemTotal, which the thresholds below are fractions of.
        totalMb = totalMemory() / 1048576L;
    }

    private List<Notification> startWithAvailableMb(long availableMb) {
        setAvailableMemory(availableMb * 1048576L);
        // The controller calls onStartCommand directly, so kills and notifications are already
        // recorded when it returns.
        Robolectric.buildService(CleaningService.class).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aboveFifteenKillsOtherAppsAndPostsAvailableMemory() {
        List<Notification> posted = startWithAvailableMb(totalMb / 16);

        // This app's own task is left out, so only the two installed packages are killed.
        assertEquals(new HashSet<>(Arrays.asList("com.example.first", "com.example.second")), killed());
        assertEquals(1, posted.size());
        assertEquals(totalMb / 16 + "MB Available Memory", shadowOf(posted.get(0)).getContentText().toString());
    }

    @Test
    public void atFifteenNothingIsKilledOrPosted() {
        List<Notification> posted = startWithAvailableMb(totalMb / 15);

        assertTrue(killed().isEmpty());
        assertTrue(posted.isEmpty());
    }
}
