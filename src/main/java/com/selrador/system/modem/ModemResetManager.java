/*
 * Watches the mobile data link on a background looper thread and asks the modem to reset through
 * ModemTool AT commands when the link looks dead. UpdateSleepStatus drives it. On wake it posts
 * runnable, which runs checkSimStatus, and each check reposts runnable with a delay, so polling
 * runs as a chain of delayed posts on one handler. On sleep runRemove cancels the pending check
 * and clears mErrorCnt and mCheckCnt. Those counters are shared between the check and runRemove.
 * Both run on the same handler thread, so they never overlap.
 */
package com.selrador.system.modem;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quectel.modemtool.ModemTool;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ModemResetManager {
    private static final String TAG = "SpdService-ModemResetManager";
    private Context mContext;
    private TelephonyManager telephonyManager = null;
    ModemTool mModemTool;
    private int mCheckCnt = 0;
    private int mErrorCnt = 0;
    /**
     * Starts true, so the first call with false counts as a change and starts polling.
     */
    private boolean mIsSleep = true;
    private boolean mFirstReset = false;
    private boolean mFirstDisableBdsLowPower = true;

    /**
     * The handler must be built here before any UpdateSleepStatus call, because every check and
     * every cancel is posted to it; the thread is started but never quit by this class.
     */
    public ModemResetManager(Context context) {
        this.mContext = context;
        mModemTool = new ModemTool();
        telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        HandlerThread handlerThread = new HandlerThread("modemreset");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Only a change of state is acted on. The first switch to awake runs checkBds once per
     * instance; every wake starts the polling and every sleep stops it.
     */
    public void UpdateSleepStatus(boolean isSleep) {
        if (mIsSleep != isSleep) {
            mIsSleep = isSleep;
            if (mIsSleep == false && mFirstDisableBdsLowPower) {
                mFirstDisableBdsLowPower = false;
                checkBds();
            }
            // Posting the cancel to the same single-thread handler queues it behind any check
            // already running, so the counters are never cleared in the middle of a check.
            handler.post(mIsSleep ? runRemove : runnable);
        }
    }

    /**
     * Writes two modem NV items on ModemTool channel 0; the replies are not read.
     */
    private void checkBds () {
        mModemTool.sendAtCommand(0, "at+qnvw=5596,0,\"00\"");
        mModemTool.sendAtCommand(0, "at+qnvw=1920,0,\"07030000\"");
    }

    /**
     * Runs one poll step and schedules the next. With the SIM ready, a connected Wi-Fi counts as
     * healthy and skips the ping; otherwise a ping decides. With the SIM not ready, a reset is
     * sent on each step until the cap.
     */
    private void checkSimStatus() {
        int simState = telephonyManager.getSimState();
        String request;
        if (simState == TelephonyManager.SIM_STATE_READY) {
            boolean wifiEnable = isWifiConnect();
            if (wifiEnable) {
                Log.d(TAG, "isWifiConnect  true");
                mErrorCnt = 0;
                handler.postDelayed(runnable, 1000 * 15);
            } else {
                try {
                    boolean flag = isNetworkOnline("www.baidu.com");
                    Log.d(TAG, "isNetworkOnline  flag : " + flag + " mCheckCnt = " + mCheckCnt);
                    // Worked tally: the first failed ping retries in 5 s with no reset, the second
                    // and later failures (mErrorCnt 2 to 9) each send a reset and wait 60 s, and
                    // at 10 nothing is posted, so polling stops until runRemove clears the count.
                    if (!flag) {
                        mErrorCnt++;
                        if (mErrorCnt >= 2) {
                            if (mErrorCnt < MAX_RESET_MODEM_LIMIT) {
                                Log.d(TAG, "rebootModem start mErrorCnt:" + mErrorCnt);
                                request = mModemTool.sendAtCommand(0, "At+qcfg=\"reset\"");
                                Log.e(TAG, "rebootModem ==" + request);
                                handler.postDelayed(runnable, 1000 * 60);
                            } else {
                                Log.e(TAG, "rebootModem max cnt limit:" + mErrorCnt);
                            }
                        } else {
                            handler.postDelayed(runnable, 1000 * 5);
                        }
                    } else {
                        mErrorCnt = 0;
                        handler.postDelayed(runnable, 1000 * 15);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception:", e);
                }
            }
            // mCheckCnt is only read by the log above; the SIM branch zeroes it.
            mCheckCnt++;
        } else {
            // SIM failures share mErrorCnt with ping failures, so both count toward
            // MAX_RESET_MODEM_LIMIT. Every SIM failure resets at once, with no grace retry.
            mErrorCnt++;
            mCheckCnt = 0;
            if (mErrorCnt < MAX_RESET_MODEM_LIMIT) {
                request = mModemTool.sendAtCommand(0, "At+qcfg=\"reset\"");
                Log.e(TAG, "sim status :" + simState + " rebootModemThird==" + request);
                handler.postDelayed(runnable, 1000 * 30);
            } else {
                Log.e(TAG, "sim status :" + simState + " max cnt limit==" + mErrorCnt);
            }
        }
    }

    /**
     * mErrorCnt 9 is the last value that still sends a reset; once it reaches 10 the step posts no
     * further check.
     */
    private static final int MAX_RESET_MODEM_LIMIT = 10;
    private Handler handler;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            checkSimStatus();
        }
    };
    /**
     * removeCallbacks drops only a check still waiting in the queue. Clearing the counters gives
     * the next wake a fresh reset budget.
     */
    private Runnable runRemove = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(runnable);
            mErrorCnt = 0;
            mCheckCnt = 0;
        }
    };

    /**
     * Runs the system ping with 5 probes and a 1 s deadline, and blocks the calling thread until
     * it ends. Exit code 0 means online. Any other exit still counts as online if there was output
     * and it lacks the text "100% packet loss", e.g. 2 of 5 replies before the deadline. Any
     * exception, including a failed exec, leaves the result false.
     */
    public boolean isNetworkOnline(String host) {
        boolean result = false;
        Process process = null;
        String command = "ping -c 5 -w 1 "+ host;
        Runtime runtime = Runtime.getRuntime();

        try {
            process = runtime.exec(command);

            InputStream input = process.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";

            // Output is drained before waitFor so the child process cannot stall on a full pipe.
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }

            int exitValue = process.waitFor();
            Log.d(TAG, "exitValue = " + exitValue+ " result : = " + stringBuffer);
            if (exitValue == 0) {
                result = true;
            } else {
                if(stringBuffer.length()!=0&&stringBuffer.indexOf("100% packet loss") == -1) {
                    result = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isNetworkOnline error !" + e);
        }finally {
            if (process != null) {
                process.destroy();
            }
            runtime.gc();
        }
        return result;
    }

    /**
     * Returns true only when Wi-Fi is enabled and the Wi-Fi NetworkInfo reports connected; a
     * missing WifiManager or a disabled radio gives false.
     */
    private boolean isWifiConnect() {
        WifiManager wifiManager = mContext.getSystemService(WifiManager.class);
        if (wifiManager != null) {
            int state = wifiManager.getWifiState();
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                                                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                return mWifiInfo.isConnected();
            }
        }
        return false;
    }
}
