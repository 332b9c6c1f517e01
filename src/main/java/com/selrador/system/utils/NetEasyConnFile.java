/*
 * Polls on a dedicated background thread to keep one license file present in two directories,
 * copying it from whichever side has it to the side that lacks it. startCheck posts the first
 * check after 2 seconds and each run reposts itself every 10 seconds. Polling ends when stopCheck
 * is called, when the apk or rc file is missing, or once both copies exist. The singleton owns the
 * thread, so every scheduled check runs on it one at a time.
 */
package com.selrador.system.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class NetEasyConnFile {
    private static final String TAG = "NetEasyConnFile";
    private static NetEasyConnFile sInstance = null;
    private Handler mFileCheckHandler = null;

    /**
     * Starts the "check" HandlerThread once per singleton; its looper runs every posted check.
     */
    private NetEasyConnFile() {
        HandlerThread checkThread = new HandlerThread("check");
        checkThread.start();
        mFileCheckHandler = new Handler(checkThread.getLooper());
    }

    public static NetEasyConnFile instance() {
        if (sInstance == null) {
            synchronized (NetEasyConnFile.class) {
                if (sInstance == null) {
                    sInstance = new NetEasyConnFile();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each call adds another pending post; stopCheck's removeCallbacks drops all pending posts of
     * mCheckRunnable at once.
     */
    public void startCheck() {
        Log.d(TAG, "startCheck:");
        mFileCheckHandler.postDelayed(mCheckRunnable, 2000);
    }

    public void stopCheck() {
        Log.d(TAG, "stopCheck:");
        mFileCheckHandler.removeCallbacks(mCheckRunnable);
    }

    private Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting before the check lets checkLicenseFile cancel polling with
            // removeCallbacks; reposting afterwards would undo that cancel.
            mFileCheckHandler.postDelayed(mCheckRunnable, 10000);
            checkLicenseFile();
        }
    };

    private static final String APP_PATH = "/data/data/net.easyconn";
    private static final String APP_LICENSE_PATH = "/data/data/net.easyconn/files/";
    private static final String SPD_LICENSE_PATH = "/spdstorage/NetEasyConn/";
    private static final String LICENSE_NAME = "carbit_license";
    private static final String NET_EASY_CONN_APK_PATH = "/spd/third_apps/EasyConnect_Overseas.apk";
    private static final String NET_EASY_CONN_RC_PATH = "/system/etc/init/netEasyConn.rc";

    private boolean hasFile(String path) {
        File f = new File(path);
        boolean exists = f.exists();
        Log.d(TAG, "hasFile:" + path + ",exists:" + exists);
        return exists;
    }

    /**
     * Returns true when the directory already exists; permissions for all users are set only on a
     * directory it just created.
     */
    private boolean createDir(String path) {
        boolean result = true;
        File dir = new File(path);
        if (!dir.exists()) {
            result = dir.mkdirs();
            dir.setWritable(true, false);
            dir.setReadable(true, false);
            dir.setExecutable(true, false);
        }
        Log.d(TAG, "createDir:" + path + ",result:" + result);
        return result;
    }

    /**
     * Any existing file is deleted first, so copy writes into a fresh file; an IOException is only
     * printed.
     */
    private void createFile(String path) {
        Log.d(TAG, "createFile:" + path);
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        try {
            f.createNewFile();
            setLicensePermissions(f);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setFileWRX(String path) {
        Log.d(TAG, "setFileWRX:" + path);
        File f = new File(path);
        if (!f.exists()) {
            return;
        }
        setLicensePermissions(f);
    }

    /**
     * Clearing write for everyone and then granting it to the owner leaves owner read-write,
     * everyone read, and no execute bit.
     */
    private void setLicensePermissions(File f) {
        f.setWritable(false, false);
        f.setWritable(true, true);
        f.setReadable(true, false);
        f.setExecutable(false, false);
    }

    // Keeps the license in storage and in the app's data directory in sync.
    private void checkLicenseFile() {
        if (!hasFile(NET_EASY_CONN_APK_PATH) || !hasFile(NET_EASY_CONN_RC_PATH)) {
            Log.d(TAG, "NetEasyConn Apk not exist!");
            mFileCheckHandler.removeCallbacks(mCheckRunnable);
            return;
        }
        // Unlike the missing-apk case, this return keeps polling, so the copy waits until the
        // app's data directory appears.
        if (!hasFile(APP_PATH)) {
            Log.d(TAG, "NetEasyConn App data path not exist!");
            return;
        }
        // Set on every pass that gets past both path checks, even when no copy is needed.
        SystemProperties.set("sys.neteasyconn.service.start", "1");
        String src = SPD_LICENSE_PATH + LICENSE_NAME;
        String dst = APP_LICENSE_PATH + LICENSE_NAME;
        boolean hasSrc = hasFile(src);
        boolean hasDst = hasFile(dst);
        // Source is the storage copy and destination the app copy: one present copies to the
        // other, both present stops polling, neither present keeps polling.
        if (hasSrc && !hasDst) {
            copy(src, dst);
        } else if (!hasSrc && hasDst) {
            copy(dst, src);
        } else if (hasSrc && hasDst) {
            mFileCheckHandler.removeCallbacks(mCheckRunnable);
        }
        Log.d(TAG, "checkLicenseFile hasAppLicense:" + hasDst + ",hasSpdLicense:" + hasSrc);
    }

    /**
     * Returns the number of bytes copied, 0 if the source could not be opened; both license
     * directories are created whichever way the copy goes.
     */
    public long copy(String src, String dst) {
        Log.d(TAG, "copy src:" + src + ",dst:" + dst);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        long fileSize = 0;
        setFileWRX(src);
        createDir(SPD_LICENSE_PATH);
        createDir(APP_LICENSE_PATH);
        createFile(dst);
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dst);
            int ret = 0;
            byte[] buf = new byte[1024];
            while ((ret = fis.read(buf)) != -1) {
                fos.write(buf, 0, ret);
                fileSize += ret;
            }
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "copyByArray:" + src + ",dst:" + dst, e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "copyByArray:" + src + ",dst:" + dst, e);
        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileSize;
    }
}
