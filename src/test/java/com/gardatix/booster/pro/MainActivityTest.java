/*
 * Drives the main screen, and the settings and notification screens it leads to, to pin what the
 * user sees and what each control starts. It covers RAM figures, the running-app list and count,
 * cleaning, sharing, settings, notification forwarding, banner lifecycle and the push-token log.
 * Tests that need a fixed list stage three tasks and run setup as KitKat, where the list is built
 * from running tasks. Ads and Firebase come from the stub classes, so banner calls are read back
 * from the "Ads" log and the token is whatever the stub returns.
 */
package com.gardatix.booster.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class MainActivityTest extends DeviceTest {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static ListView rows(MainActivity main) {
        return main.findViewById(R.id.listView1);
    }

    /** Before Lollipop the list comes from the running tasks: two apps and this one here. */
    private MainActivity startBeforeLollipop() {
        runTwoAppsAndThisOne();
        // The real SDK level is saved so the finally block can restore it even if setup throws.
        int sdk = Build.VERSION.SDK_INT;
        // Only setup runs as KitKat. Later clicks in a test run under the real SDK level, so
        // anything they reach is not forced down the pre-Lollipop path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            return Robolectric.buildActivity(MainActivity.class).setup().get();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void ramFiguresComeFromMeminfoAndMemoryInfo() throws Exception {
        // 1000 MB available, against the host's real MemTotal for the total.
        setAvailableMemory(1000L * 1048576L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        long total = totalMemory() / 1048576L;
        assertEquals("TOTAL RAM : " + total + " MB", text(main, R.id.textViewRamSize));
        assertEquals("FREE RAM : 1000 MB", text(main, R.id.textViewRamSize1));
        assertEquals("USED RAM : " + (total - 1000) + " MB", text(main, R.id.textViewUsedRamSize));
        // Integer math truncates: with 16000 MB total, 15000 MB is used, and 15000 * 100 / 16000
        // gives 93.
        assertEquals((int) ((total - 1000) * 100 / total), ((ArcProgress) main.findViewById(R.id.progressBar1)).getProgress());

        // When /proc/meminfo can't be read, TOTAL RAM comes from MemoryInfo.totalMem.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4000L * 1048576L;
        info.availMem = 1000L * 1048576L;
        shadowOf(activityManager()).setMemoryInfo(info);
        // This subclass reports -1 for the meminfo total, so the screen must fall back to
        // MemoryInfo.totalMem.
        main = Robolectric.buildActivity(UnreadableMeminfo.class).setup().get();
        assertEquals("TOTAL RAM : 4000 MB", text(main, R.id.textViewRamSize));
        // 4000 MB total and 1000 MB free leave 3000 MB used, and 3000 * 100 / 4000 gives 75.
        assertEquals(75, ((ArcProgress) main.findViewById(R.id.progressBar1)).getProgress());
    }

    public static class UnreadableMeminfo extends MainActivity {
        @Override
        public long readTotalMemory() {
            return -1;
        }
    }

    @Test
    public void processLoaderResultReachesListAndCount() {
        // AsyncTasks now run inline on the calling thread, so the loader's result is in the list
        // before setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Only the agreement between count and adapter is checked, since without staged tasks the
        // process list depends on the host.
        assertEquals("Running Task : " + rows(main).getAdapter().getCount(), text(main, R.id.textViewRunningPro));
    }

    @Test
    public void cleanKillsEveryCheckedAppAndUpdatesFigures() {
        MainActivity main = startBeforeLollipop();
        // Three tasks are staged, but this app's own is left out, giving 2.
        assertEquals("Running Task : 2", text(main, R.id.textViewRunningPro));
        // Set after start, so the FREE RAM checked below can only come from a refresh done by the
        // clean.
        setAvailableMemory(1234L * 1048576L);

        // The click handler runs on the test thread, so its kills and view updates are done when
        // performClick returns.
        main.findViewById(R.id.buttonCleanRam).performClick();

        assertEquals(new HashSet<>(Arrays.asList("com.example.first", "com.example.second")), killed());
        // Killed apps are removed from the list as well as killed.
        assertEquals(0, rows(main).getAdapter().getCount());
        assertEquals("Running Task : 0", text(main, R.id.textViewRunningPro));
        assertEquals("FREE RAM : 1234 MB", text(main, R.id.textViewRamSize1));
    }

    @Test
    public void uncheckedRowIsLeftOutOfTheClean() {
        MainActivity main = startBeforeLollipop();
        ListView list = rows(main);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox1)).setChecked(false);

        main.findViewById(R.id.buttonCleanRam).performClick();

        // Row 0 is com.example.first, so only the second app is killed.
        assertEquals(Collections.singleton("com.example.second"), killed());
        assertEquals(1, list.getAdapter().getCount());
        // The unchecked app stays as the only row.
        assertEquals("com.example.first", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewName)).getText().toString());
        assertEquals("Running Task : 1", text(main, R.id.textViewRunningPro));
    }

    @Test
    public void shareButtonsAndRowOpenChooserWithAppLink() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Three share entry points across two screens must all produce the same chooser.
        for (View share : Arrays.<View>asList(main.findViewById(R.id.buttonShare),
                settings.findViewById(R.id.buttonShare), settings.findViewById(R.id.shareApp))) {
            share.performClick();

            // The application's shadow records starts made from either activity.
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            // Only the suffix is pinned: the shared text ends with this package's store path.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.gardatix.booster.pro"));
        }
    }

    @Test
    public void settingsButtonOpensSettingsWhenNoAdIsLoaded() {
        // The InterstitialAd stub never reports a loaded ad, so the button takes its direct path
        // to the settings screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonSettings).performClick();

        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationExtrasOpenNotificationActivityAppLinkFirst() {
        // Both extras are set to show which one wins.
        Intent start = new Intent(app, MainActivity.class)
                .putExtra("AppLink", "https://example.com/news").putExtra("Package", "com.example.first");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // The main screen forwards notification extras to NotificationActivity as soon as it is
        // created.
        Intent forwarded = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("https://example.com/news", forwarded.getStringExtra("AppLink"));
        // Package is dropped when AppLink is forwarded, so NotificationActivity cannot fall
        // through to the store.
        assertFalse(forwarded.hasExtra("Package"));

        // The forwarded intent is replayed into a real NotificationActivity to check the URI it
        // finally opens.
        NotificationActivity opened = Robolectric.buildActivity(NotificationActivity.class, forwarded).setup().get();
        assertEquals("https://example.com/news", shadowOf(opened).getNextStartedActivity().getDataString());
        assertTrue(opened.isFinishing());

        Intent byPackage = new Intent(app, NotificationActivity.class).putExtra("Package", "com.example.first");
        opened = Robolectric.buildActivity(NotificationActivity.class, byPackage).setup().get();
        Intent store = shadowOf(opened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.first", store.getDataString());
    }

    @Test
    public void bannersLoadAndFollowTheirScreens() {
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, SettingsActivity.class)) {
            // Clears the log so each screen's "Ads" entries start empty.
            ShadowLog.reset();
            // stop() leaves no ad call, so a full lifecycle gives exactly four entries, in
            // lifecycle order.
            Robolectric.buildActivity(screen).setup().pause().stop().destroy();

            List<String> adCalls = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
                adCalls.add(item.msg);
            }
            assertEquals(Arrays.asList("loadAd", "resume", "pause", "destroy"), adCalls);
        }
    }

    @Test
    public void pushTokenIsLogged() {
        Robolectric.buildActivity(MainActivity.class).setup();

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("log_tag")) {
            // The stub's token is null, and string concatenation turns it into "Refreshed token:
            // null".
            logged |= item.msg.equals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken());
        }
        assertTrue(logged);
    }
}
