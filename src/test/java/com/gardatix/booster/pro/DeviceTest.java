package com.gardatix.booster.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The device the app runs on: installed apps, running tasks and memory through Robolectric's
 * shadows, and every package killed through ActivityManager recorded in order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTest.KillRecordingActivityManager.class)
public abstract class DeviceTest {

    @Implements(ActivityManager.class)
    public static class KillRecordingActivityManager extends ShadowActivityManager {
        static final Set<String> killed = new LinkedHashSet<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }

        @Resetter
        public static void resetKilled() {
            killed.clear();
        }
    }

    protected final Application app = RuntimeEnvironment.getApplication();

    /** App.onCreate sets Picasso's single instance once per process; each test has a new App. */
    @After
    public void clearPicassoSingleton() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Packages killed so far; restartPackage kills through killBackgroundProcesses too. */
    protected Set<String> killed() {
        return KillRecordingActivityManager.killed;
    }

    protected void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
    }

    /** One running task for each package, its top activity in that package. */
    protected void runTasks(String... packageNames) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        for (String packageName : packageNames) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(packageName, packageName + ".Main");
            tasks.add(task);
        }
        shadowOf(activityManager()).setTasks(tasks);
    }

    protected void setAvailableMemory(long bytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = bytes;
        shadowOf(activityManager()).setMemoryInfo(info);
    }

    protected ActivityManager activityManager() {
        return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** MemTotal of this machine in bytes, from the first line of /proc/meminfo. */
    protected static long totalMemory() throws IOException {
        try (BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"))) {
            return Long.parseLong(in.readLine().split("\\s+")[1]) * 1024L;
        }
    }
}
