/*
 * Checks the timing of the splash-to-main handoff and the request handler App installs in Picasso
 * for "pname:" icon URIs. The timing test straddles 5000 ms: nothing has started at 4900 ms, and
 * the main screen has started 100 ms later. Icons come from the Picasso singleton that DeviceTest
 * clears after each test.
 */
package com.gardatix.booster.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

public class AppStartTest extends DeviceTest {

    /** Picasso refuses get() on the main thread, so icons are fetched from another one. */
    private Bitmap fetchIcon(final String uri) throws Exception {
        // get() blocks the test thread until the load ends. A load failure comes back wrapped in
        // ExecutionException, which the second test unwraps.
        return Executors.newSingleThreadExecutor().submit(new Callable<Bitmap>() {
            public Bitmap call() throws Exception {
                return Picasso.with(app).load(Uri.parse(uri)).get();
            }
        }).get();
    }

    @Test
    public void splashOpensMainAfterFiveSecondsAndPicassoLoadsAppIcons() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SpalshActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<SpalshActivity> splash = Robolectric.buildActivity(SpalshActivity.class, launch).setup();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        // No start yet 100 ms before the delay ends proves the delay is not shorter than five
        // seconds.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen must close itself so it does not stay beneath the main screen.
        assertTrue(splash.get().isFinishing());

        // Only non-null is checked; an uninstalled package yields null, as the next test shows.
        assertNotNull(fetchIcon("pname:" + app.getPackageName()));
    }

    @Test
    public void appIconLoaderTakesOnlyPnameRequestsOfInstalledApps() throws Exception {
        // An unknown package is handled by returning no bitmap rather than failing.
        assertNull(fetchIcon("pname:com.example.not.installed"));
        try {
            fetchIcon("other:" + app.getPackageName());
            throw new AssertionError("a request that is not pname: was handled");
        } catch (ExecutionException e) {
            // No handler accepts the "other:" scheme, and the test requires the resulting failure
            // to be an IllegalStateException.
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
    }
}
