/*
 * Keeps a map from task id to component, filled by a task stack listener registered with the
 * activity manager. When a broadcast carrying the custom removal action arrives, the entry for its
 * id is taken out and its package and class are passed to the TaskRemovedListener. The system's
 * own onTaskRemoved callback only logs, so entries leave the map only through that broadcast. Both
 * listener and receiver are registered in the constructor, and mTasks is locked on itself because
 * task events arrive on binder threads while broadcasts arrive on the main thread.
 */
package com.selrador.system.service;

import android.app.ActivityManager;
import android.app.TaskStackListener;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.util.Log;

import com.selrador.system.utils.LogUtil;

import java.util.HashMap;

public class TaskManager {
    private TaskStackChangedListener mListener;
    private boolean mRegistered;
    private TaskRemovedListener mRemovedListener;
    private Context mContext;
    private TaskRemoveReceiver mTaskReceiver;

    public interface TaskRemovedListener {
        void onTaskRemoved(String packageName, String className);
    }

    public TaskManager(Context context,TaskRemovedListener listener) {
        mContext = context;
        mRemovedListener = listener;
        mListener = new TaskStackChangedListener();
        addListener();

        IntentFilter filter = new IntentFilter();
        filter.addAction("remove.task.action");
        mTaskReceiver = new TaskRemoveReceiver();
        // Only a sender that may remove tasks can report a removed one.
        mContext.registerReceiver(mTaskReceiver, filter, "android.permission.REMOVE_TASKS", null);
    }

    private class TaskRemoveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("task", "onReceive:" + action);
            if ("remove.task.action".equals(action)) {
                intent.getIntExtra("index", 0);
                // A missing id extra falls back to 0, which matches only a task actually recorded
                // under id 0.
                int id = intent.getIntExtra("id", 0);
                synchronized (mTasks) {
                    // Checking and removing under one lock means a given id is reported to the
                    // listener at most once.
                    if (mTasks.containsKey(id)) {
                        ComponentName comName = mTasks.get(id);
                        mTasks.remove(id);
                        if (mRemovedListener != null) {
                            mRemovedListener.onTaskRemoved(comName.getPackageName(), comName.getClassName());
                        }
                    }
                }
            }
        }
    }

    /**
     * mRegistered prevents a second registration; if registration fails, the error is logged and
     * mRegistered stays false.
     */
    private void addListener() {
        if (!mRegistered) {
            try {
                ActivityManager.getService().registerTaskStackListener(mListener);
                mRegistered = true;
                Log.i("task", "addListener: true");
            } catch (Exception e) {
                Log.i("task", "addListener:" + e.getMessage());
            }
        }
    }

    /**
     * Guarded by synchronizing on the map itself; a new task created with an existing id
     * overwrites the old entry.
     */
    private HashMap<Integer, ComponentName> mTasks = new HashMap<Integer, ComponentName>();
    
    private class TaskStackChangedListener extends TaskStackListener {
        @Override
        public void onTaskCreated(int taskId, ComponentName componentName) throws RemoteException {
            super.onTaskCreated(taskId, componentName);
            LogUtil.DLOG("task", "taskId:" + taskId + " componentName:" + componentName);
            synchronized (mTasks) {
                mTasks.put(taskId, componentName);
            }
        }

        @Override
        public void onTaskRemoved(int taskId) throws RemoteException {
            super.onTaskRemoved(taskId);
            LogUtil.DLOG("task", "taskId:" + taskId);
        }
    }
}
