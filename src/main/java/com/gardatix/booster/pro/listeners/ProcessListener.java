/*
 * Callbacks from ProcessLoadTask: one at the start, one for each app as it is built, and one with
 * the full list at the end.
 */
package com.gardatix.booster.pro.listeners;

import com.gardatix.booster.pro.RunningAppInfo;

import java.util.ArrayList;

public interface ProcessListener {
	public void onLoadStart();

	public void onAppLoaded(RunningAppInfo appInfo);

	public void onLoadFinished(ArrayList<RunningAppInfo> apps);
}
