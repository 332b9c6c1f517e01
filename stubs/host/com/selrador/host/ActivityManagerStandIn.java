package com.selrador.host;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.app.ITaskStackListener;
import android.content.ComponentName;
import android.content.pm.ParceledListSlice;
import android.content.pm.UserInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the operating system's activity manager service ("activity"), which Robolectric
 * lacks. It keeps the recent tasks and running processes that the host gives it, as the device's
 * would hold them, records the tasks that are removed and keeps the registered task-stack
 * listeners, which the host tells of the tasks it creates.
 */
public class ActivityManagerStandIn extends IActivityManager.Default {
    public final List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
    public final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
    public final List<Integer> removedTasks = new ArrayList<Integer>();
    public final List<ITaskStackListener> taskStackListeners = new ArrayList<ITaskStackListener>();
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
        // maxNum, flags and userId are ignored and every kept task is returned; Android's activity
        // manager returns at most maxNum tasks, filtered by flags and user.
        return new ParceledListSlice<ActivityManager.RecentTaskInfo>(new ArrayList<ActivityManager.RecentTaskInfo>(tasks));
    }

    @Override
    public synchronized void registerTaskStackListener(ITaskStackListener listener) {
        taskStackListeners.add(listener);
    }

    /** A task created on the device, as the activity manager tells its listeners. */
    public synchronized void createTask(int taskId, ComponentName component) throws RemoteException {
        for (ITaskStackListener listener : taskStackListeners) {
            listener.onTaskCreated(taskId, component);
        }
    }

    @Override
    public UserInfo getCurrentUser() {
        // Always user 0; Android returns the user currently in the foreground.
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
