/*
 * Shows the device's RAM use and a checkable list of running apps, and stops the checked ones when
 * the clean button is pressed. onCreate sets up the ads and the context, then initViews wires the
 * buttons and adapter and fills runningTasks: through ProcessLoadTask on Lollipop and later, or
 * from ActivityManager's running tasks before that. runningTasks is the one list shared by the
 * adapter, both loaders and cleanRunningTasks, and each change to it is followed by
 * notifyDataSetChanged and a new task count. Memory figures come from /proc/meminfo with
 * ActivityManager as fallback and are redrawn by refreshMemoryStats.
 */
package com.gardatix.booster.pro;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gardatix.booster.pro.listeners.ProcessListener;
import com.gardatix.booster.pro.common.AppContextHolder;
import com.gardatix.booster.pro.util.DpUtils;
import com.gardatix.booster.pro.loaders.ProcessLoadTask;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    private Picasso imageLoader;
    ImageButton shareButton;
    ImageButton settingsButton;
    TextView usedRamView;
    TextView runningTaskCountView;
    private Button cleanButton;
    private ListView taskListView;
    private TextView totalRamView;
    private TextView freeRamView;
    private ArcProgress ramProgress;
    TaskAdapter taskAdapter;
    /**
     * Assigned in onCreate. The adapter's inflater lookup and both routes into SettingsActivity
     * read it.
     */
    private Context context = null;
    /**
     * Apps shown in the list, in display order. The adapter reads rows from it by position.
     */
    private List<RunningAppInfo> runningTasks = new ArrayList<RunningAppInfo>();
    private String fillerText = "aaaa";
    private Handler uiHandler;
    private AdView bannerAd;

    /**
     * Shown from the settings button once loaded. Its close listener then opens SettingsActivity.
     */
    InterstitialAd interstitialAd;

    /**
     * getItem returns null and getItemId returns 0 for every row, so only getCount and getView
     * carry data.
     */
    private class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return runningTasks.size();
        }

        @Override
        public Object getItem(int i) {

            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses a recycled row through the ViewHolder in its tag, or inflates list_stub and
         * caches its three child views in a new holder.
         */
        @Override
        public View getView(final int position, View mView, ViewGroup parent) {
            ViewHolder mViewHolder;
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);

            if (mView == null) {

                mView = mInflater.inflate(R.layout.list_stub, null);
                mViewHolder = new ViewHolder();
                mViewHolder.iconView = (ImageView) mView.findViewById(R.id.imageViewLogo);
                mViewHolder.nameView = (TextView) mView.findViewById(R.id.textViewName);
                mViewHolder.checkBox = (CheckBox) mView.findViewById(R.id.checkBox1);
                mView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) mView.getTag();
            }

            mViewHolder.nameView.setText(runningTasks.get(position).getLabel());

            // Entries with isEnabled true show their stored Drawable. The rest load through the
            // Picasso singleton with a pname: URI, showing the default app icon until the image
            // arrives and fitting it inside 46dp.
            if (runningTasks.get(position).isEnabled()) {
                mViewHolder.iconView.setImageDrawable(runningTasks.get(position).getIcon());
            } else {
                try {
                    imageLoader.load(Uri.parse("pname:" + runningTasks.get(position).getPackageName()))
                            .placeholder(android.R.drawable.sym_def_app_icon)
                            .resize(DpUtils.dpToPx(MainActivity.this, 46.0F), DpUtils.dpToPx(MainActivity.this, 46.0F))
                            .centerInside()
                            .into(mViewHolder.iconView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The listener is attached before setChecked. A recycled row still carries the
            // listener for its old position, and checking the box first would write this row's
            // state into that other entry. With the new listener in place, setChecked only
            // rewrites the same value.
            mViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    runningTasks.get(position).setSelected(isChecked);
                }
            });

            mViewHolder.checkBox.setChecked(runningTasks.get(position).isSelected());

            return mView;
        }

        class ViewHolder {
            ImageView iconView;
            TextView nameView;
            CheckBox checkBox;

        }
    }

    /**
     * Keeps one entry per package name, in first-seen order but holding the last entry seen for
     * that name. Example: [A(first), B, A(second)] becomes [A(second), B].
     */
    private List<RunningAppInfo> dedupeTasks(List<RunningAppInfo> tasks) {
        Map<String, RunningAppInfo> uniq = new LinkedHashMap<String, RunningAppInfo>();
        for (int i = 0; i < tasks.size(); i++) {
            uniq.put(tasks.get(i).getPackageName(), tasks.get(i));
        }
        return new ArrayList<RunningAppInfo>(uniq.values());
    }

    /**
     * Runs after setContentView, the interstitial's creation and the context assignment, because
     * it looks up views and its handlers read interstitialAd and context.
     */
    private void initViews() {
        imageLoader = Picasso.with(this);


        shareButton = (ImageButton) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out RAM Cleaner App-https://play.google.com/store/apps/details?id=com.gardatix.booster.pro");
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, "Share application"));
            }
        });

        settingsButton = (ImageButton) findViewById(R.id.buttonSettings);
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If the interstitial has loaded, it is shown and settings open from its close
                // listener. Otherwise settings open at once. The ad is loaded only once, in
                // onCreate.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent i = new Intent(context, SettingsActivity.class);
                    startActivity(i);
                }

            }
        });

        runningTaskCountView = (TextView) findViewById(R.id.textViewRunningPro);
        usedRamView = (TextView) findViewById(R.id.textViewUsedRamSize);
        totalRamView = (TextView) findViewById(R.id.textViewRamSize);
        freeRamView = (TextView) findViewById(R.id.textViewRamSize1);
        cleanButton = (Button) findViewById(R.id.buttonCleanRam);
        taskListView = (ListView) findViewById(R.id.listView1);
        ramProgress = (ArcProgress) findViewById(R.id.progressBar1);

        taskListView.setCacheColorHint(0);
        taskAdapter = new TaskAdapter();
        taskListView.setAdapter(taskAdapter);
        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cleanRunningTasks();
            }
        });
        // Lollipop and later load through ProcessLoadTask. Older versions read ActivityManager's
        // running tasks directly, on this thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startTaskLoader();
        } else {
            loadRunningTasks();
        }
    }

    /**
     * The /proc read returns -1 on failure, which divides to 0 MB, so the ActivityManager total is
     * used instead.
     */
    private void refreshMemoryStats() {

        long totalRamMB = readTotalMemory() / 1048576L;
        if (totalRamMB < 1) {
            try {
                totalRamMB = getTotalRamMb();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Multiplying by 100 before dividing keeps integer division from cutting the share to 0.
        // Example: 2000 MB total and 500 MB free give 1500 * 100 / 2000 = 75. Each
        // getAvailableRamMb call queries again, so the labels can differ slightly from the gauge.
        int usedPercent = (int) (((totalRamMB - getAvailableRamMb()) * 100) / totalRamMB);
        ramProgress.setProgress(usedPercent);
        Log.e("log_tag", "Total RAM size Old : " + (totalRamMB / (1024 * 1024)));
        Log.e("log_tag", "available RAM size : " + getAvailableRamMb());
        totalRamView.setText("TOTAL RAM : " + totalRamMB + " MB");
        freeRamView.setText("FREE RAM : " + getAvailableRamMb() + " MB");
        usedRamView.setText("USED RAM : " + (int) (totalRamMB - getAvailableRamMb()) + " MB");
    }

    /**
     * Stops each checked app and drops it from the list, then refreshes the count, the list and
     * the memory figures. Unchecked entries stay.
     */
    private void cleanRunningTasks() {

        if (runningTasks.size() > 0) {

            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.getRunningTasks(1500);

            // Removing entry i and stepping i back lets the next pass see the element that slid
            // into slot i. Example: [A*, B, C*] with * checked removes A, returns to index 0,
            // keeps B, then removes C, leaving [B].
            for (int i = 0; i < runningTasks.size(); i++) {
                if (runningTasks.get(i).isSelected()) {


                    am.restartPackage(runningTasks.get(i).getPackageName());
                    am.killBackgroundProcesses(runningTasks.get(i).getPackageName());
                    runningTasks.remove(i);
                    i--;
                    try {
                        // Called from the clean button's click handler, so the UI thread waits 10
                        // ms for each stopped package.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        if (runningTasks.size() > 0) {

            runningTaskCountView.setText("Running Task : " + runningTasks.size());

        } else {
            runningTaskCountView.setText("Running Task : 0");

        }
        taskAdapter.notifyDataSetChanged();

        refreshMemoryStats();


    }

    /**
     * The NewApi suppression covers MemoryInfo.totalMem, which was added in API 16. The method
     * returns the total in MB, or -1 if anything throws.
     */
    @SuppressLint("NewApi")
    private long getTotalRamMb() {
        try {
            ActivityManager manager = (ActivityManager)
                    this.getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(memoryInfo);

            long totalRamMB = memoryInfo.totalMem / 1048576L;

            Log.e("log_tag", "Total RAM size: " + totalRamMB);

            return totalRamMB;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }


    }

    /**
     * Pre-Lollipop loader. Each entry starts checked and carries its icon and label. Packages the
     * PackageManager can't find, and this app's own package, are left out.
     */
    private void loadRunningTasks() {
        refreshMemoryStats();
        runningTasks.clear();

        PackageManager pm = getPackageManager();
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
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
                if (!appi.getPackageName().equalsIgnoreCase(getPackageName())) {
                    runningTasks.add(appi);
                }

            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        if (runningTasks.size() > 0) {
            runningTaskCountView.setText("Running Task : " + runningTasks.size());
        } else {
            runningTaskCountView.setText("Running Task : 0");
        }
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * Available RAM in whole MB, queried fresh on each call.
     */
    private long getAvailableRamMb() {
        ActivityManager manager = (ActivityManager)
                this.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem / 1048576L;
    }

    /**
     * Publishes the application context through AppContextHolder, then runs ProcessLoadTask. Start
     * and per-app events go to uiHandler, and only onLoadFinished changes the list.
     */
    public void startTaskLoader() {

        refreshMemoryStats();

        AppContextHolder.context = this.getApplicationContext();
        // Every message falls into the default branch and is dropped, so the start and per-app
        // events have no visible effect.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    default:
                        break;
                }
            }
        };

        ProcessLoadTask task = new ProcessLoadTask(new ProcessListener() {
            @Override
            public void onLoadStart() {
                // 4113: loading started
                Message.obtain(uiHandler, 4113).sendToTarget();
            }

            @Override
            public void onAppLoaded(final RunningAppInfo appInfo) {
                // 4114: a single app was loaded
                Message msg = Message.obtain(uiHandler, 4114);
                msg.obj = appInfo;
                msg.sendToTarget();
            }

            @Override
            public void onLoadFinished(final ArrayList<RunningAppInfo> all) {
                // The list is replaced with a deduplicated copy of the full result. The adapter
                // and count are then updated on the UI thread through runOnUiThread.
                runningTasks.clear();
                runningTasks.addAll(dedupeTasks(all));
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        taskAdapter.notifyDataSetChanged();
                        if (runningTasks.size() > 0) {
                            runningTaskCountView.setText("Running Task : " + runningTasks.size());
                        } else {
                            runningTaskCountView.setText("Running Task : 0");
                        }
                    }
                });
            }

        });
        task.execute();
    }


    /**
     * Same parsing as in CleaningService: the second whitespace token of the first /proc/meminfo
     * line, in kB, times 1024 for bytes, or -1 on IOException.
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
            return Integer.valueOf(value) * 1024L;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.add_init_id));
        bannerAd = (AdView) this.findViewById(R.id.adView);
        // One AdRequest serves both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                Intent i = new Intent(context, SettingsActivity.class);
                startActivity(i);
            }
        });
        Log.d("log_tag", "Refreshed token: " + FirebaseInstanceId.getInstance().getToken());
        this.context = this;

        initViews();
        // A start intent carrying AppLink or Package is forwarded to NotificationActivity with
        // that one extra. When both are present, only AppLink is copied.
        Bundle extras = getIntent().getExtras();
        if (extras != null && (extras.containsKey("AppLink") || extras.containsKey("Package"))) {
            Intent i = new Intent(this, NotificationActivity.class);
            if (extras.containsKey("AppLink")) {
                i.putExtra("AppLink", extras.getString("AppLink"));
            } else if (extras.containsKey("Package")) {
                i.putExtra("Package", extras.getString("Package"));
            }
            startActivity(i);
        }
    }

    @Override
    protected void onDestroy() {
        // The banner follows the activity's lifecycle: paused in onPause, resumed in onResume and
        // destroyed here.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }
}
