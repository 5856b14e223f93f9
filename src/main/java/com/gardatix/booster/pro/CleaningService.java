/*
 * Runs a one-shot memory check each time the service is started and, when free RAM is low, stops
 * other apps' packages and posts a notification. onStartCommand compares total RAM from
 * readTotalMemory with the available RAM from ActivityManager. Past the threshold it fills
 * killQueue from running tasks and, on Lollipop and later, from running app processes, then
 * empties the queue one package at a time. It never binds.
 */
package com.gardatix.booster.pro;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CleaningService extends Service {

    /**
     * Packages waiting to be stopped. It is cleared at the start of each low-memory pass and
     * emptied again as entries are handled, so it holds nothing between starts.
     */
    private List<RunningAppInfo> killQueue = new ArrayList<>();

    /**
     * Returns total RAM in bytes from the first line of /proc/meminfo, or -1 if the file can't be
     * read. Example: "MemTotal:  2048000 kB" splits into MemTotal:, 2048000 and kB, and 2048000 *
     * 1024 gives 2097152000 bytes.
     */
    public long readTotalMemory() {
        try {
            FileReader fstream = new FileReader("/proc/meminfo");
            BufferedReader in = new BufferedReader(fstream, 8192);
            String load = in.readLine();

            // First line is "MemTotal: <kB> kB"; the value is the second token
            String[] parts = load.split("\\s+");
            for (String item : parts) {
                Log.i(load, item + "\t");
            }
            String value = parts[1];
            in.close();
            // Multiplying by 1024L makes the product a long, so totals above Integer.MAX_VALUE
            // bytes don't wrap.
            return Integer.valueOf(value) * 1024L;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e("Service1", "Destroy service");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);

            long totalRamMB = readTotalMemory() / 1048576;
            long availableRamMB = info.availMem / 1048576;
            Log.e("Service", totalRamMB + "  Difference   " + (totalRamMB / availableRamMB));
            Log.e("Service", availableRamMB + "  Difference   ");
            // Cleaning runs only when the integer ratio exceeds 15, meaning available memory is at
            // most about a sixteenth of total. Example: 3000 MB total with 150 MB free gives 20
            // and cleans. With 199 MB free it gives 15, so nothing is stopped and no notification
            // is posted.
            if ((totalRamMB / availableRamMB) > 15) {
                killQueue.clear();
                PackageManager pm = getApplicationContext().getPackageManager();
                ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(getApplicationContext().ACTIVITY_SERVICE);
                // Up to 1500 tasks are read, each named by its top activity's package. Packages
                // the PackageManager doesn't know are skipped through the NameNotFoundException
                // branch.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1500);
                for (int i = 0; i < runningTaskInfos.size(); i++) {
                    RunningAppInfo appi = new RunningAppInfo();
                    try {
                        ApplicationInfo ai;
                        ai = pm.getApplicationInfo(runningTaskInfos.get(i).topActivity.getPackageName(), 0);
                        appi.setPackageName(runningTaskInfos.get(i).topActivity.getPackageName());
                        appi.setIcon(pm.getApplicationIcon(ai));
                        appi.setLabel(pm.getApplicationLabel(ai) + "");


                        appi.setSelected(true);
                        // This app's own package is left out of the queue in both loops, so the
                        // service doesn't stop itself.
                        if (!appi.getPackageName().equalsIgnoreCase(getApplicationContext().getPackageName())) {
                            killQueue.add(appi);

                        }
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }
                // From Lollipop on, getRunningTasks returns only this app's own tasks, so the other
                // apps are taken from the running app processes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // These entries carry only a package name and the selected flag, with no icon
                    // or label. A package seen in both sources is queued twice.
                    for (AndroidAppProcess process : AndroidProcesses.getRunningAppProcesses()) {
                        RunningAppInfo appi = new RunningAppInfo();
                        appi.setPackageName(process.getPackageName());
                        appi.setSelected(true);
                        if (!appi.getPackageName().equalsIgnoreCase(getApplicationContext().getPackageName())) {
                            killQueue.add(appi);
                        }
                    }
                }
                if (killQueue.size() > 0) {
                    am = (ActivityManager) getApplicationContext().getSystemService(getApplicationContext().ACTIVITY_SERVICE);
                    am.getRunningTasks(1500);

                    // Removing entry i and then stepping i back keeps the loop on index 0, so each
                    // entry is handled once and the queue ends empty.
                    for (int i = 0; i < killQueue.size(); i++) {

                        Log.e("tag", "-0---" + killQueue.get(i).getPackageName());
                        am.restartPackage(killQueue.get(i).getPackageName());
                        am.killBackgroundProcesses(killQueue.get(i).getPackageName());
                        killQueue.remove(i);
                        i--;
                    }

                }
                // Memory is read again after the kills, so the notification shows the figure after
                // cleaning.
                manager.getMemoryInfo(info);
                NotificationCompat.Builder mBuilder =

                        new NotificationCompat.Builder(
                                getApplicationContext())
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
                                .setContentText(info.availMem / 1048576L + "MB Available Memory");

                PendingIntent pendingIntent = PendingIntent.getActivity(
                        getApplicationContext(),

                        0 /* no requestCode */,
                        new Intent(getApplicationContext(), MainActivity.class),
                        0);
                // Tapping opens MainActivity. Notification id 1 is fixed, so a later pass replaces
                // the earlier notification rather than adding another.
                mBuilder.setContentIntent(pendingIntent);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, mBuilder.build());
            }
        } catch (Exception e) {

            // Any failure in the pass, from a memory query to the notification, ends up here and
            // is only printed.
            e.printStackTrace();
        }

        // If the system stops the service, it isn't recreated until something starts it again.
        return START_NOT_STICKY;

    }

}
