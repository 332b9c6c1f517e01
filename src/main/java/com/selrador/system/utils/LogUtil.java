/*
 * Thin wrappers over android.util.Log: info messages are gated by Debug, error messages always
 * log.
 */
package com.selrador.system.utils;

import android.util.Log;

public class LogUtil {
    /**
     * Public and mutable, so any caller can switch info logging off at runtime.
     */
    public static boolean Debug = true;

    public static void DLOG(String TAG, String msg) {
        if (Debug) {
            Log.i(TAG, msg);
        }
    }

    public static void ELOG(String TAG, String msg) {
        Log.e(TAG, msg);
    }

    public static void ELOG(String TAG, Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }

    public static void ELOG(String TAG, String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
