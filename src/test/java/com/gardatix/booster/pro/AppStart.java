/*
 * Follows the launch path end to end and prints what the main screen shows instead of asserting on
 * it. The launcher activity is started and the main looper is advanced so the splash screen's
 * delayed start fires. That start is then rebuilt as a real activity, and the test waits for the
 * running-process count before dumping the figures and rows. Available memory is copied from the
 * host, so the output differs between machines.
 */
package com.gardatix.booster.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts the app as a launcher would, in Robolectric as its host, and prints the main screen:
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The device's available memory is this machine's MemAvailable. */
    private static void giveAvailableMemory() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // On a host without /proc/meminfo, readAllLines throws and the test fails before any
        // activity starts.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemAvailable:")) {
                // The second whitespace-separated field is in kB, so "MemAvailable: 8000000 kB"
                // becomes 8192000000 bytes.
                info.availMem = Long.parseLong(line.split("\\s+")[1]) * 1024L;
            }
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This is set before any activity exists, so the main screen's first read of MemoryInfo
        // already sees it.
        giveAvailableMemory();
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Five seconds of simulated time is enough for the splash screen's delayed start;
        // AppStartTest shows it fires at exactly 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // This is null when the splash screen started nothing, and the next line would then throw
        // a NullPointerException.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        TextView count = main.findViewById(R.id.textViewRunningPro);
        // Polls up to 200 times at 50 ms, about ten seconds of real time. The sleep lets
        // background loading run, and idle() applies whatever it posted back. If the count never
        // fills, the test still prints with an empty count.
        for (int i = 0; i < 200 && count.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(((TextView) main.findViewById(R.id.textViewRamSize)).getText());
        System.out.println(((TextView) main.findViewById(R.id.textViewRamSize1)).getText());
        System.out.println(((TextView) main.findViewById(R.id.textViewUsedRamSize)).getText());
        System.out.println("Arc : " + ((ArcProgress) main.findViewById(R.id.progressBar1)).getProgress() + "%");
        System.out.println(count.getText());
        ListView rows = main.findViewById(R.id.listView1);
        // Each getView call with a null convertView inflates a fresh row just to read its name.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView name = rows.getAdapter().getView(i, null, rows).findViewById(R.id.textViewName);
            System.out.println("  " + name.getText());
        }
    }
}
