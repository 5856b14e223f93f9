/*
 * Background task that lists running app processes and reports each one to a ProcessListener as a
 * RunningAppInfo. It requires AppContextHolder.context to be set and uses it to read each
 * package's label. Processes whose stat cannot be read, or whose package is not found, are
 * skipped. Every kept entry is marked selected and not enabled, sent through onAppLoaded, and then
 * collected for onLoadFinished. All listener calls run on the background thread started by
 * doInBackground.
 */
package com.gardatix.booster.pro.loaders;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.gardatix.booster.pro.RunningAppInfo;
import com.gardatix.booster.pro.common.AppContextHolder;
import com.gardatix.booster.pro.listeners.ProcessListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessLoadTask extends AsyncTask<Void, Void, Void> {
	private ProcessListener listener;

	public ProcessLoadTask(ProcessListener listener) {
		this.listener = listener;
	}

	protected Void loadRunningApps(Void... voids) {
		listener.onLoadStart();
		List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
		ArrayList<RunningAppInfo> apps = new ArrayList<RunningAppInfo>();
		for (AndroidAppProcess process : processes) {
			RunningAppInfo appInfo = new RunningAppInfo();
			appInfo.setPackageName(process.getPackageName());
			// skip processes whose data can't be read
			try {
				// stat() is called only to check that the process data can be read; its return
				// value is not used.
				process.stat();
			} catch (IOException ioException) {
				ioException.printStackTrace();
				continue;
			}
			try {
				PackageManager packageManager = AppContextHolder.context
						.getPackageManager();
				PackageInfo packageInfo = process.getPackageInfo(
						AppContextHolder.context, 0);
				CharSequence label = packageInfo.applicationInfo
						.loadLabel(packageManager);
				appInfo.setLabel(label.toString());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				continue;
			}
			appInfo.setSelected(true);
			appInfo.setEnabled(false);
			listener.onAppLoaded(appInfo);
			apps.add(appInfo);
		}
		listener.onLoadFinished(apps);
		return null;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		return this.loadRunningApps(arg0);
	}
}
