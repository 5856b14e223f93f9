/*
 * Home-screen widget whose button sends a boost broadcast back to this same provider; onUpdate
 * attaches the button and onReceive handles the broadcast. On a boost it collects the package
 * names of other apps, first from the top activities of running tasks and, from Lollipop on, also
 * from running app processes. It then asks the ActivityManager to stop each one and posts a
 * notification showing available memory. The apps field is cleared at the start of each boost and
 * after the stop loop, so it works as scratch space for one broadcast. Deletion broadcasts are
 * turned into an onDeleted call for the single widget id they carry.
 */
package com.gardatix.booster.pro;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

public class RamCleanerWidget extends AppWidgetProvider {
    /**
     * Action string shared by the click intent built in onUpdate and the check in onReceive; the
     * two must match for a tap to start a boost.
     */
    public static String boostAction = "BOOST RAM";

    /**
     * Picks the notification small icon: the drawable resource from Lollipop on, and the launcher
     * mipmap on older releases.
     */
    private int getNotificationIcon() {
        boolean whiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return whiteIcon ? R.drawable.notification_icn : R.mipmap.ic_launcher;
    }

    private List<RunningAppInfo> apps = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A deletion broadcast carries one widget id in its extras; an invalid id is ignored
        // rather than passed to onDeleted.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            int mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[]{mAppWidgetId});
            }
        } else {
            Log.e("tag", "Cleaning styart");
            if (intent.getAction().equals(boostAction)) {

                apps.clear();

                PackageManager pm = context.getPackageManager();

                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                // Each task's top-activity package is resolved through PackageManager to get its
                // icon and label. A package that cannot be found is printed and skipped, and this
                // app's own package is left out.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1500);
                for (int i = 0; i < runningTaskInfos.size(); i++) {
                    RunningAppInfo runningAppInfo = new RunningAppInfo();

                    ApplicationInfo ai;
                    try {
                        ai = pm.getApplicationInfo(runningTaskInfos.get(i).topActivity.getPackageName(), 0);
                        runningAppInfo.setPackageName(runningTaskInfos.get(i).topActivity.getPackageName());
                        runningAppInfo.setIcon(pm.getApplicationIcon(ai));
                        runningAppInfo.setLabel("" + pm.getApplicationLabel(ai));
                        runningAppInfo.setSelected(true);
                        if (!runningAppInfo.getPackageName().equalsIgnoreCase(context.getPackageName())) {
                            apps.add(runningAppInfo);
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // From Lollipop on, getRunningTasks returns only this app's own tasks, so the other
                // apps are taken from the running app processes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Entries built from processes carry only a package name, with no icon or
                    // label. A package already found among the tasks is added again, so it gets
                    // the stop calls twice.
                    for (AndroidAppProcess process : AndroidProcesses.getRunningAppProcesses()) {
                        RunningAppInfo runningAppInfo = new RunningAppInfo();
                        runningAppInfo.setPackageName(process.getPackageName());
                        runningAppInfo.setSelected(true);
                        if (!runningAppInfo.getPackageName().equalsIgnoreCase(context.getPackageName())) {
                            apps.add(runningAppInfo);
                        }
                    }
                }

                if (apps.size() > 0) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                    am.getRunningTasks(1500);
                    for (int i = 0; i < apps.size(); i++) {
                        Log.e("tag", "-0---" + apps.get(i).getPackageName());
                        // Each collected package gets restartPackage and then
                        // killBackgroundProcesses in turn, and the list is emptied once all of
                        // them have been handled.
                        am.restartPackage(apps.get(i).getPackageName());
                        am.killBackgroundProcesses(apps.get(i).getPackageName());
                    }
                    apps.clear();
                }

                ActivityManager am = (ActivityManager) context.getSystemService(Context
                        .ACTIVITY_SERVICE);

                // MemoryInfo is read after the stop calls, so the figure reflects memory once
                // those calls have been made.
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);

                // availMem in bytes is divided by 1048576 (2^20) to get whole megabytes; for
                // example, 1610612736 bytes shows as "1536MB Available Memory".
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(mi.availMem / 1048576L + "MB Available Memory");

                // Tapping the notification opens MainActivity. Because the notify id is always 1,
                // each boost replaces the previous notification instead of adding another.
                notificationBuilder.setContentIntent(PendingIntent.getActivity(
                        context, 0, new Intent(context, MainActivity.class), 0));
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                notificationManager.notify(1, notificationBuilder.build());
            }

        }
        // Every broadcast, including the boost, is still passed to the superclass so it can route
        // the standard widget actions to their callbacks.
        super.onReceive(context, intent);
    }

    @SuppressLint("NewApi")
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One RemoteViews, with the click intent set on btnClean, is applied to every widget id
        // passed in.
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.main);

        // The explicit intent targets this provider class, so a tap comes back to onReceive
        // carrying boostAction.
        Intent btn = new Intent(context, RamCleanerWidget.class);
        btn.setAction(boostAction);
        view.setOnClickPendingIntent(R.id.btnClean, PendingIntent.getBroadcast
                (context, 0, btn, 0));

        appWidgetManager.updateAppWidget(appWidgetIds, view);


    }
}
