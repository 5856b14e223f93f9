/*
 * Base for every device-level test. It supplies the app, helpers that stage running tasks and
 * memory figures in Robolectric's ActivityManager shadow, and a shadow that records kills instead
 * of acting on them. The staged values take effect the next time the code under test queries
 * ActivityManager. After each test, the recorded kills and Picasso's singleton are cleared because
 * both are static and would leak into the next test in the same process.
 */
package com.gardatix.booster.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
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

    /**
     * Extends the stock shadow so that tasks and memory info keep working, and replaces only
     * killBackgroundProcesses.
     */
    @Implements(ActivityManager.class)
    public static class KillRecordingActivityManager extends ShadowActivityManager {
        /**
         * Static because Robolectric creates the shadow instances itself. The LinkedHashSet keeps
         * kill order and stores a package killed twice only once.
         */
        static final Set<String> killed = new LinkedHashSet<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    /**
     * The field initialiser runs for each test instance, so every test holds the application
     * created for that test.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    /**
     * Static state outlives a test: App.onCreate sets Picasso's single instance once per process,
     * and each test has a new App.
     */
    @After
    public void clearStaticState() throws Exception {
        KillRecordingActivityManager.killed.clear();
        // Picasso's setSingletonInstance throws once an instance exists. Nulling the private
        // static field lets the next test's App install its own.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Packages killed so far; restartPackage kills through killBackgroundProcesses too. */
    protected Set<String> killed() {
        return KillRecordingActivityManager.killed;
    }

    /** Installs com.example.first and com.example.second, each running a task around this app's. */
    protected void runTwoAppsAndThisOne() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        // This app's task sits between the two others, so the code must skip it by package rather
        // than by position.
        for (String packageName : Arrays.asList("com.example.first", app.getPackageName(), "com.example.second")) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            // This app's package is already known to the package manager, so only the two others
            // are installed.
            if (!packageName.equals(app.getPackageName())) {
                shadowOf(app.getPackageManager()).installPackage(info);
            }
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // The task's package is carried by topActivity's package name.
            task.topActivity = new ComponentName(packageName, packageName + ".Main");
            tasks.add(task);
        }
        shadowOf(activityManager()).setTasks(tasks);
    }

    protected void setAvailableMemory(long bytes) {
        // Only availMem is set and totalMem stays 0, so total memory has to come from elsewhere
        // unless a test sets it.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = bytes;
        shadowOf(activityManager()).setMemoryInfo(info);
    }

    protected ActivityManager activityManager() {
        return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** MemTotal of this machine in bytes, from the first line of /proc/meminfo. */
    protected static long totalMemory() throws IOException {
        // Assumes MemTotal is the first line of /proc/meminfo, in kB, so "MemTotal: 16384000 kB"
        // gives 16777216000 bytes.
        return Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1]) * 1024L;
    }
}
