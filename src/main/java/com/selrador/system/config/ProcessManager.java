/*
 * Static wrappers around the activity manager that query recent tasks and running processes,
 * force-stop a package and check whether a process name is running. Both queries return an empty
 * list on RemoteException, so callers iterate without a failure check.
 */
package com.selrador.system.config;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ProcessManager {
	/**
	 * Asks for up to the platform's maximum recent-task count for user 0, skipping unavailable
	 * tasks.
	 */
	static public List<RecentTaskInfo> getRecentTasks() {
		try {
			return ActivityManager.getService().getRecentTasks(ActivityManager.getMaxRecentTasksStatic(),
					ActivityManager.RECENT_IGNORE_UNAVAILABLE, 0).getList();
		} catch (RemoteException e) {
			Log.e("process", "Failed to get recent tasks", e);
		}
		return new ArrayList<ActivityManager.RecentTaskInfo>();
	}

	public static List<RunningAppProcessInfo> getRunningAppProcesses() {
		try {
			return ActivityManager.getService().getRunningAppProcesses();
		} catch (RemoteException e) {
			return new ArrayList<ActivityManager.RunningAppProcessInfo>();
		}
	};

	/**
	 * Stops every process of the package, not only one of them.
	 */
	public static void killProcess(String pkname, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.forceStopPackage(pkname);
	}

	public static boolean isProcessExist(String pgName) {
		List<RunningAppProcessInfo> lists = ProcessManager.getRunningAppProcesses();
		for (RunningAppProcessInfo processInfo : lists) {
			// Exact name match, so "com.a" does not match "com.a:remote".
			if (processInfo.processName.equals(pgName)) {
				return true;
			}
		}
		return false;
	}
}
