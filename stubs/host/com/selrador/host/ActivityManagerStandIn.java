package com.selrador.host;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.pm.ParceledListSlice;
import android.content.pm.UserInfo;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the operating system's activity manager service ("activity"), which Robolectric
 * lacks. It keeps the recent tasks and running processes that the host gives it, as the device's
 * would hold them, and records the tasks that are removed.
 */
public class ActivityManagerStandIn extends IActivityManager.Default {
    public final List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
    public final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
    public final List<Integer> removedTasks = new ArrayList<Integer>();
    private final Binder binder = new Binder();

    public ActivityManagerStandIn() {
        binder.attachInterface(this, "android.app.IActivityManager");
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public synchronized ParceledListSlice getRecentTasks(int maxNum, int flags, int userId) {
        return new ParceledListSlice<ActivityManager.RecentTaskInfo>(new ArrayList<ActivityManager.RecentTaskInfo>(tasks));
    }

    @Override
    public UserInfo getCurrentUser() {
        return new UserInfo(0, "owner", 0);
    }

    @Override
    public synchronized boolean removeTask(int taskId) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).persistentId == taskId) {
                tasks.remove(i);
                removedTasks.add(taskId);
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        return new ArrayList<ActivityManager.RunningAppProcessInfo>(processes);
    }
}
