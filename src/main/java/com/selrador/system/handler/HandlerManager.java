/*
 * Coordinates device state for SpdService: it creates SourceManagerHandler, PowerHandler,
 * KeyHandler, AudioHandler and AiHandler, routes the commands it does not handle itself to them by
 * msg.what & 0xff0000, and shares one DeviceStatusInfo with them as both data and lock. A
 * device-check thread polls GPIO lines every 20 ms, reports status to the MCU each second, repeats
 * held keys and runs the ACC-off sleep countdown. MCU frames (handlerData) and CAN data
 * (syncSourceInfo) update per-source fields that the check methods OR into combined statuses,
 * notifying SpdService on change. initCompleted starts polling, checkSleepByAcc enables ACC
 * handling, and the boot-complete command starts reporting.
 */
package com.selrador.system.handler;

import android.app.ActivityManager;
import android.app.IActivityController;
import android.app.IActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;

import com.selrador.system.config.BlackListKill;
import com.selrador.system.entity.aidl.DataWrapper;
import com.selrador.system.entity.aidl.DeviceStatusInfo;
import com.selrador.system.entity.aidl.SourceInfo;
import com.selrador.system.jni.SpdHal;
import com.selrador.system.jni.SystemCommunication;
import com.selrador.system.service.SpdService;
import com.selrador.system.source.SourceSave;
import com.selrador.system.utils.KeyInfo;
import com.selrador.system.utils.LogUtil;
import com.selrador.system.utils.NetEasyConnFile;
import com.selrador.system.utils.UtilData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HandlerManager {

    private static final String TAG = "SpdService-HandlerManager";
    Context mContext = null;
    private SourceManagerHandler mSourceManager = null;
    private Handler mHandler = null;
    /**
     * Sub-handlers keyed by their own type value; getHandler, handleCmd and handlerData look
     * handlers up here, so a type with no entry yields null.
     */
    private Map<Integer, IHandlerInterface> mHandlers = new HashMap<Integer, IHandlerInterface>();
    /**
     * One listener is passed to every sub-handler, so their completion notifications all arrive in
     * HandlerListener.notifyHandlerFinished.
     */
    private HandlerListener mListener = new HandlerListener();
    private AudioHandleListener mAudioListener = new AudioHandleListener();
    /**
     * Debounce counters and last raw pin levels for each polled line, kept between polls by
     * onDeviceLineCheck.
     */
    private CheckParams mCheckParams = new CheckParams();
    /**
     * Output slot of CheckGpioStatus; callers copy its three fields before the next
     * CheckGpioStatus call overwrites them.
     */
    private GpioStatus mCheckStatus = new GpioStatus();
    /**
     * Obtained from the source manager in the constructor and also handed to AudioHandler and
     * PowerHandler, so all of them mutate one object; its monitor is the lock used around most
     * state changes here.
     */
    private DeviceStatusInfo mDeviceStatusInfo = null;
    private DeviceStatusHandler mDeviceStatusHandler = null;
    private KeyDispatch mKeyDispatch = null;
    /**
     * Uptime in ms when ACC-off handling started; 0 means no sleep countdown is pending, and
     * checkNeedSleep only proceeds while it is nonzero.
     */
    private long mPowerOffTime = 0;
    /**
     * Loaded on each ACC off; checkNeedSleep compares it with elapsed whole seconds, so it is in
     * seconds.
     */
    private long mSleepDelayTime = 0;
    /**
     * Threshold for mCurrentVoltage; a reading below it ends the sleep countdown at once.
     */
    private int mLowVoltage = 0;
    /**
     * Last voltage byte from an MCU status frame; 0xff until the first frame long enough to carry
     * that byte arrives.
     */
    private int mCurrentVoltage = 0xff;
    /**
     * ACC_CHECK_POWER_STATUS messages are ignored until checkSleepByAcc sets this.
     */
    private boolean mHandleAcc = false;
    /**
     * Set when any frame of the alternate protocol arrives or a SYSTEM_INIT_CFM is seen; until
     * then the power key is swallowed on platforms other than 1.
     */
    private boolean mIsCommicationInited = false;
    /**
     * Set when the power key passes through with screenoff 0; while set, platform 1 skips
     * screen-separate polling.
     */
    private boolean mScreenOffing = false;
    /**
     * Package of the first qualifying recent task seen while removing tasks for sleep; read and
     * cleared on the next ACC on.
     */
    private String mLastActivity;
    /**
     * Result of one CheckGpioStatus call: debounced level, updated counter and the raw level just
     * read.
     */
    private class GpioStatus {
        public int ioStatus;
        public int checkCnt;
        public int lastStatus;
    }
    /**
     * Per-line counter and previous raw level; onDeviceLineCheck passes them into CheckGpioStatus
     * and stores the returned values back.
     */
    private class CheckParams {
        public int accCnt;
        public int iLLCnt;
        public int reverseCnt;
        public int turnLeftCnt;
        public int turnRightCnt;
        public int parkingCnt;
        public int screenCnt;
        public int lastAcc;
        public int lastILL;
        public int lastReverse;
        public int lastTurnLeft;
        public int lastTurnRight;
        public int lastParking;
        public int lastScreen;
    }

    /**
     * Turns one physical press into a DOWN, a stream of synthetic repeat DOWNs every 50 ms and one
     * UP, all carrying the recorded key code, downTime and device id. Its state is guarded by the
     * KeyDispatch monitor because setKeyEvent runs on the caller's thread while keyEventLoop runs
     * on the device-check thread.
     */
    private class KeyDispatch {
        private int keyCodec;
        private int repeatCount;
        private long downTime;
        private int deviceID;
        private HandlerManager mHandlerManager;

        public KeyDispatch(HandlerManager handlerManager){
            mHandlerManager = handlerManager;
        }

        /**
         * Only keys whose DOWN was accepted by dispatchCustomKeyEvent are tracked; a rejected DOWN
         * clears keyCodec, so the later UP is not forwarded and returns false.
         */
        public boolean setKeyEvent(KeyEvent key) throws RemoteException{
            boolean hasHandle = false;
            LogUtil.DLOG(TAG, "setKeyEvent codec= "+key.getKeyCode()+" action = "+key.getAction()+" repeat="+repeatCount
                    +" inputDevice="+Integer.toHexString(key.getDeviceId())+" lastkeyCodec="+keyCodec);
            synchronized(this){
                switch(key.getAction()){
                case KeyEvent.ACTION_DOWN:
                    hasHandle = mHandlerManager.dispatchCustomKeyEvent(key);
                    if(hasHandle){
                        keyCodec = key.getKeyCode();
                        // Copying the incoming repeat count means a source repeat DOWN resets the
                        // synthetic count to the source's value.
                        repeatCount = key.getRepeatCount();
                        deviceID = key.getDeviceId();
                        downTime = key.getDownTime();
                        //repeat the key while it is held, in one loop however many DOWNs come
                        mHandlerManager.removeCmdMsg(KEY_HANDLE_LOOP);
                        // The first synthetic repeat comes 50 ms after the latest accepted DOWN.
                        mHandlerManager.sendCmdMsg(KEY_HANDLE_LOOP, 50);
                    }else{
                        keyCodec = 0;
                        // Cancelling here stops an earlier held key from repeating after a new key
                        // was rejected.
                        mHandlerManager.removeCmdMsg(KEY_HANDLE_LOOP);
                    }
                    break;
                case KeyEvent.ACTION_UP:
                    // The loop is cancelled before the UP is built, so no repeat DOWN can follow
                    // the UP.
                    mHandlerManager.removeCmdMsg(KEY_HANDLE_LOOP);
                    if(keyCodec != 0){
                        // The UP is rebuilt from recorded state, so it carries the tracked code
                        // and the last repeat count; for example a key held about 160 ms sees
                        // loops at roughly 50, 100 and 150 ms and ends with an UP whose repeat
                        // count is 3.
                        hasHandle = mHandlerManager.dispatchCustomKeyEvent(new KeyEvent(downTime,
                                SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCodec, repeatCount, 0, deviceID, 0));
                    }
                    // Reset even when nothing was tracked, so a stray UP leaves no state behind.
                    keyCodec = 0;
                    repeatCount = 0;
                    break;
                default:
                    break;
                }
            }
            return hasHandle;
        }

        /**
         * Runs on the device-check thread from KEY_HANDLE_LOOP; each pass raises repeatCount by
         * one, sends a DOWN with the original downTime and schedules the next pass, so repeats go
         * on until setKeyEvent cancels them. If dispatch throws, the next pass is not scheduled
         * and repeating stops.
         */
        public boolean keyEventLoop(){
            boolean hasHandle = false;
            synchronized(this){
                try{
                    if(keyCodec != 0){
                        repeatCount++;
                        hasHandle = mHandlerManager.dispatchCustomKeyEvent(new KeyEvent(downTime, SystemClock.uptimeMillis(),
                                KeyEvent.ACTION_DOWN, keyCodec, repeatCount, 0, deviceID, 0));
                        mHandlerManager.sendCmdMsg(KEY_HANDLE_LOOP, 50);
                    }
                }catch(Exception e){
                    LogUtil.ELOG(TAG, "keyEventLoop error: "+keyCodec);
                }
            }
            return hasHandle;
        }
    }

    /**
     * Binder proxy to the activity manager, fetched at the end of the constructor; used for
     * recent-task removal and process lookups.
     */
    private IActivityManager mActivityManager;
 
    private static final int ACC_OFF_POWER_OFF_DELAY = 2000;//2s
    /**
     * Period of the ACC-off sleep re-check, and the delay before gotoSleep once sleep has been
     * chosen.
     */
    private static final int ACC_OFF_CHECECK_SLEEP_TIMER = 2000;//2s
    private static final int SLEEPING_TO_SLEEP_DELAY = 2000;//2s
    /**
     * Debounce lengths counted in line-check polls: with a valid count of 10 a rising level is
     * reported on the eleventh consecutive high poll, and with an invalid count of 5 a falling
     * level is held for five more polls.
     */
    private static final int DETECT_HOLD_VALID_CNT = 10;
    private static final int DETECT_HOLD_INVALID_CNT = 5;
    /**
     * Not final because the constructor replaces it from a system property; being static, the new
     * value applies to every instance.
     */
    private static int DETECT_PARK_VALID_CNT = 75;
    //reverse and turn direction signal just single and various
    private static final int DETECT_DIRECTION_VALID_CNT = 0;
    /**
     * A direction line reports on at its first high poll and stays on through 25 low polls of at
     * least 20 ms each, so shorter gaps in a blinking signal are bridged.
     */
    private static final int DETECT_DIRECTION_INVALID_CNT = 25;

    /**
     * Last value applied by handlerBrightness; -1 before the first call, and a 0 here makes the
     * next nonzero value also be written to the hardware backlight.
     */
    private int mLastBrightnessLevel = -1;
    //handle line check
    private static final int DEVICE_CHECK_LINE = 1;
    private static final int DEVICE_REPORT_DEVICE_STATUS = 2;
    private static final int DEVICE_MCU_DEVICE_STATUS = 3;
    public static final int KEY_HANDLE_LOOP = 4;
    public static final int ACC_CHECK_POWER_STATUS = 5;
    public static final int ACC_OFF_CHECK_SLEEP_TIMER = 6;
    public static final int DEVICE_CAN_DEVICE_STATUS = 7;
    public static final int DEVICE_GET_MCU_SWC_REQ = 8;
    public static final int SCREEN_SEPARATE_CHANGE = 9;
    public static final int ACC_OFF_SLEEPED = 10;
    /**
     * Bits of the mask carried in arg1 of DEVICE_MCU_DEVICE_STATUS; the CAN mask from
     * syncSourceInfo uses 0x01, 0x02, 0x04 and 0x08 for parking, ILL, reverse and turn, which
     * match the parking, ILL, reverse and left-turn bits, so onMcuDeviceStatusChg handles both
     * masks.
     */
    private static final int MCU_DEVICE_PARKING_CHG = (1<<0);
    private static final int MCU_DEVICE_ILL_CHG = (1<<1);
    private static final int MCU_DEVICE_REVERSE_CHG = (1<<2);
    private static final int MCU_DEVICE_TURN_LEFT_CHG = (1<<3);
    private static final int MCU_DEVICE_TURN_RIGHT_CHG = (1<<4);
    private static final int MCU_DEVICE_ACC_CHG = (1<<5);
    private static final int MCU_DEVICE_POWER_CHG = (1<<6);

    /**
     * Runs queued device tasks one at a time on the device-check thread, so these cases never
     * overlap each other; state also touched from other threads is guarded by the DeviceStatusInfo
     * monitor.
     */
    private class DeviceStatusHandler extends Handler{
        public DeviceStatusHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case DEVICE_CHECK_LINE:{
                // Lines are read only with ACC on and not sleeping, but the 20 ms repost below
                // still happens, so polling resumes by itself.
                if(mDeviceStatusInfo != null){
                    synchronized(mDeviceStatusInfo) {
                        if(mDeviceStatusInfo.accStatus != 0 
                             && mDeviceStatusInfo.sleepStatus == 0){
                            onDeviceLineCheck();
                         }
                    }
                }
                // Only the post from initCompleted carries arg1 1; reposts through sendCmdMsg
                // carry 0, so command 393219 is sent once per start.
                if(msg.arg1 != 0){
                    SpdService.getInstance().sendCmd(393219,-1,0,0);
                }
                // Self-rescheduling poll; removing DEVICE_CHECK_LINE, as ACC off does, stops it
                // until ACC on posts it again.
                sendCmdMsg(DEVICE_CHECK_LINE, 20);
                break;
            }
            case DEVICE_REPORT_DEVICE_STATUS:
                onReportDeviceStatus();
                break;
            case DEVICE_MCU_DEVICE_STATUS:
                onMcuDeviceStatusChg(msg.arg1);
                break;
            case KEY_HANDLE_LOOP:
                // While sleeping the pass is skipped and not rescheduled, so a held key stops
                // repeating until it is pressed again.
                if(mDeviceStatusInfo.sleepStatus == 0){
                    mKeyDispatch.keyEventLoop();
                }
                break;
            case ACC_CHECK_POWER_STATUS:
                // ACC changes are queued even before checkSleepByAcc runs, but are acted on only
                // after it has.
                if(mHandleAcc){
                    handleAccOnOff();
                }
                break;
            case ACC_OFF_CHECK_SLEEP_TIMER:
                // arg1 1 is the follow-up posted by checkNeedSleep after it chose sleep; arg1 0 is
                // the periodic re-check.
                if(msg.arg1 != 0){
                    gotoSleep();
                } else {
                    checkNeedSleep();
                }
                break;
            case DEVICE_CAN_DEVICE_STATUS:
                onMcuDeviceStatusChg(msg.arg1);
                break;
            case DEVICE_GET_MCU_SWC_REQ:
                onGetMcuSwcReq();
                break;
            case SCREEN_SEPARATE_CHANGE:
                synchronized(mDeviceStatusInfo) {
                    onScreenSeparateChange();
                }
                break;
            case ACC_OFF_SLEEPED:
                synchronized(mDeviceStatusInfo) {
                    // Runs 100 ms after a sleep-status change; tasks are removed only if the
                    // status is still 7 by then.
                    if(mDeviceStatusInfo.sleepStatus == 7){
                        removeNoSPDTask(true, getCurrentSourceType(true));
                    }
                }
                break;
            default:
                break;
            }
        }
    }
    /**
     * Each callback logs and returns a fixed answer; activityStarting and activityResuming return
     * true, letting the activity proceed.
     */
    private IActivityController mActivityController = new IActivityController.Stub(){
        @Override
        public boolean activityStarting(Intent intent, String pkg) throws RemoteException {
            LogUtil.DLOG(TAG, "activityStarting ="+pkg+" intent = "+intent.toString());
            return true;
        }
        @Override
        public boolean activityResuming(String pkg) throws RemoteException {
            LogUtil.DLOG(TAG, "activityResuming ="+pkg);
            return true;
        }
        @Override
        public boolean appCrashed(String processName, int pid, String shortMsg, String longMsg,
                long timeMillis, String stackTrace) throws RemoteException {
            LogUtil.DLOG(TAG, "appCrashed ="+processName);
            return true;
        }
        @Override
        public int appEarlyNotResponding(String processName, int pid, String annotation) throws RemoteException {
            LogUtil.DLOG(TAG, "appEarlyNotResponding ="+processName);
            return 0;
        }
        @Override
        public int appNotResponding(String processName, int pid, String processStats) throws RemoteException {
            LogUtil.DLOG(TAG, "appNotResponding ="+processName);
            return 0;
        }
        @Override
        public int systemNotResponding(String msg) throws RemoteException {
            LogUtil.DLOG(TAG, "systemNotResponding ="+msg);
            return 1;
        }
    };
    /**
     * Proceeds only while a countdown is pending, willPowerOff is set, ACC is off and the unit is
     * awake. It then chooses sleep when the voltage is under the threshold, the delay has elapsed
     * or recorderState is 0, and otherwise re-posts itself in 2 s. Returns true when sleep was
     * chosen.
     */
    private boolean checkNeedSleep() {
        boolean needSleep = false;
        synchronized(mDeviceStatusInfo) {
            if(mPowerOffTime != 0 
                  && mDeviceStatusInfo.willPowerOff != 0
                  && mDeviceStatusInfo.accStatus == 0
                  && mDeviceStatusInfo.sleepStatus == 0) {
                // Whole seconds since ACC off; with a delay setting of 10 and checks every 2 s,
                // the check at about 10 s is the first where 10 >= 10 holds.
                long currentDelay = (SystemClock.uptimeMillis() - mPowerOffTime)/1000;
                if(!(mCurrentVoltage < mLowVoltage 
                        || currentDelay >= mSleepDelayTime
                        || mDeviceStatusInfo.recorderState == 0)) {
                    sendCmdMsgArg(ACC_OFF_CHECK_SLEEP_TIMER,0, 0,ACC_OFF_CHECECK_SLEEP_TIMER);
                }else{
                    LogUtil.DLOG(TAG, "need go to sleep mCurrentVoltage="+mCurrentVoltage+" currentDelay = "+currentDelay+" recorderState"+mDeviceStatusInfo.recorderState);
                    // Status 6 marks the finished countdown, and clearSleepInfo resets only this
                    // value; zeroing mPowerOffTime stops further checks.
                    mDeviceStatusInfo.sleepStatus = 6;
                    mPowerOffTime = 0;
                    // gotoSleep runs 2 s later and rechecks ACC; an ACC on in between removes this
                    // message through handleAccOnOff.
                    sendCmdMsgArg(ACC_OFF_CHECK_SLEEP_TIMER,1, 0,ACC_OFF_CHECECK_SLEEP_TIMER);
                    needSleep = true;
                }
            }else{
                LogUtil.ELOG(TAG, "exit check sleep mode sleepStatus = "+mDeviceStatusInfo.sleepStatus);
            }
        }
        // Sources are told the new sleep status after the lock is released.
        if(needSleep){
            SpdService.getInstance().sendCommonToSouce(null,8,
                    mDeviceStatusInfo.sleepStatus,0);
        }
        return needSleep;
    }
    /**
     * Stores and announces a new power status; returns true only when the value changed, which
     * callers use to decide whether to send a status report.
     */
    private boolean changePowerStatus(int powerStatus) {
        if(mDeviceStatusInfo.powerStatus != powerStatus){
            mDeviceStatusInfo.powerStatus = powerStatus;
            SpdService.getInstance().onPowerStatusChange(null,powerStatus);
            return true;
        }
        return false;
    }
    /**
     * Undoes the ACC-off countdown on ACC on: clears the start time, resets sleepStatus only if it
     * is 6 and sets power status 0.
     */
    private void clearSleepInfo(){
        mPowerOffTime = 0;
        boolean bChange = false;
        synchronized(mDeviceStatusInfo){
            if(mDeviceStatusInfo.sleepStatus == 6){
                mDeviceStatusInfo.sleepStatus = 0;
                bChange = true;
            }
            // Power status goes to 0 on each ACC on, even when no sleep had begun.
            changePowerStatus(0);
        }
        if(bChange){
            SpdService.getInstance().sendCommonToSouce(null,8,
                    mDeviceStatusInfo.sleepStatus,0);
        }
    }
    /**
     * Final sleep step, posted 2 s after checkNeedSleep chose sleep. It rechecks willPowerOff and
     * ACC under the lock, sets power status 1, sends one status report, then removes the pending
     * report so the 1 s report loop stops.
     */
    private void gotoSleep() {
        boolean isGotoSleep = false;
        synchronized(mDeviceStatusInfo){
            if(mDeviceStatusInfo.willPowerOff != 0 && 
                    mDeviceStatusInfo.accStatus == 0){
                changePowerStatus(1);
                isGotoSleep = true;
            }else{
                LogUtil.ELOG(TAG,"gotoSleep failed acc ="+mDeviceStatusInfo.accStatus);
            }
        }
        if(isGotoSleep){
            LogUtil.DLOG(TAG, "go to sleep now");
            onReportDeviceStatus();
            // On platform 1 a power key down and up are injected with device 8304, the same number
            // dispatchCustomKeyEvent excludes from its screen-key remap.
            if(mDeviceStatusInfo.platfromID == 1){
                KeyInfo.sendEventByDevice(KeyEvent.KEYCODE_POWER,0,8304);
                KeyInfo.sendEventByDevice(KeyEvent.KEYCODE_POWER,1,8304);
            }
            removeCmdMsg(DEVICE_REPORT_DEVICE_STATUS);
        }
    }
    /**
     * Runs under the shared lock from SCREEN_SEPARATE_CHANGE. When separated it forces the MCU
     * copies to reverse off, parking on and no turn, forces ACC on if it was off, and recomputes
     * the combined statuses; command 393226 reports sleep and separation state in either case.
     */
    private void onScreenSeparateChange(){
        LogUtil.DLOG(TAG,"onScreenSeparateChange:"+mDeviceStatusInfo.screenSeparate);
        if(mDeviceStatusInfo.screenSeparate != 0){
            mDeviceStatusInfo.reverseMcu = 0;
            mDeviceStatusInfo.parkingMcu = 1;
            mDeviceStatusInfo.turnLeftMcu = 0;
            mDeviceStatusInfo.turnRightMcu = 0;
            // Forcing ACC on and running the ACC check at once makes handleAccOnOff cancel any
            // sleep countdown.
            if(mDeviceStatusInfo.accStatus == 0){
                mDeviceStatusInfo.accStatus = 1;
                removeCmdMsg(ACC_CHECK_POWER_STATUS);
                sendCmdMsg(ACC_CHECK_POWER_STATUS, 0);
            }
            checkReverseStatus();
            checkParkingStatus();
            checkTurnDirectionStatus();
            SpdService.getInstance().sendCmd(196609, 0, 0);
        }
        SpdService.getInstance().sendCmd(393226,
                mDeviceStatusInfo.sleepStatus, mDeviceStatusInfo.screenSeparate,0);
    }
    /**
     * Removes recent tasks, up to 32 per fetch, and fetches again until a pass removes nothing.
     * Kept are tasks with no package, the listed location package, com.selrador.* packages, systemui,
     * activity-whitelisted packages, and in each pass the first task of the audio-focus package
     * when it is on the audio whitelist. The first task with a realActivity that is not the screen
     * saver is recorded in mLastActivity if nothing is recorded yet. With isSleep false the loop
     * body is skipped. Any exception ends the whole routine, including the network save-mode step.
     */
    private void removeNoSPDTask(boolean isSleep,String audioFocus){
        try{
            BlackListKill blackListKill = BlackListKill.getBlackListKillInstance(mContext);
            List<ActivityManager.RecentTaskInfo> tasks = null;
            boolean bRemove = false;
            boolean bkeeyAudioFocus = false;
            LogUtil.DLOG(TAG,"removeNoSPDTask AudioFocus:"+audioFocus);
            do{
                tasks = mActivityManager.getRecentTasks(32,0, mActivityManager.getCurrentUser().id).getList();
                bRemove = false;
                // bkeeyAudioFocus is reset on each pass, so only the last pass decides whether
                // killBlackList is told to spare the focus package.
                bkeeyAudioFocus = false;
                if(isSleep){
                    for(int i=0;i<tasks.size();i++){
                        String packageName = tasks.get(i).baseIntent.getComponent().getPackageName();
                        // These tasks are skipped before anything else, so they are neither
                        // recorded nor removed.
                        if(packageName == null || "com.qualcomm.location.XT".equals(packageName)){
                            continue;
                        }
                        // Recording happens before the keep checks, so the recorded package may be
                        // one that is kept.
                        if(mLastActivity == null && !packageName.equals("com.selrador.screen.saver") &&
                                tasks.get(i).realActivity != null){
                            mLastActivity = packageName;
                        }
                        if(packageName.startsWith("com.selrador.")
                                || packageName.equals("com.android.systemui")){
                            continue;
                        }
                        if(audioFocus != null && !bkeeyAudioFocus){
                            if(audioFocus.equals(packageName) && blackListKill.isAudioWhiteList(packageName)){
                                LogUtil.DLOG(TAG,"removeNoSPDTask is whitle audio:"+packageName);
                                bkeeyAudioFocus = true;
                                continue;
                            }
                        }
                        if(blackListKill.isActivityWhiteList(packageName)){
                            LogUtil.DLOG(TAG,"removeNoSPDTask is whitle activity : "+packageName+" taskid:"+tasks.get(i).persistentId);
                            continue;
                        }
                        LogUtil.DLOG(TAG, "removeNoSPDTask task : "+ packageName +" taskid:"+tasks.get(i).persistentId);
                        mActivityManager.removeTask(tasks.get(i).persistentId);
                        bRemove = true;
                    }
                }
            }while(tasks != null && bRemove);
            if(blackListKill != null){
                blackListKill.enableNetWorkSaveMode(isSleep);
                if(isSleep){
                    blackListKill.killBlackList(bkeeyAudioFocus ? audioFocus:null);
                }
            }
        }catch(Exception e){
            LogUtil.ELOG(TAG, "removeNoSPDTask : error",e);
        }
        LogUtil.DLOG(TAG,"removeNoSPDTask end call! mLastActivity="+mLastActivity);
    }
    private void handleAccOnOff() {
        int willPowerOff = 1;
        boolean powerChange = false;
        int deviceChange = 0; //0x01 reverse 0x02 turn can
        synchronized(mDeviceStatusInfo){
            // willPowerOff is the inverse of ACC; everything below runs only when that derived
            // value changes, so repeated reports of the same ACC level do nothing.
            willPowerOff = (mDeviceStatusInfo.accStatus == 0) ? 1 : 0;
            if(mDeviceStatusInfo.willPowerOff != willPowerOff){
                mDeviceStatusInfo.willPowerOff = willPowerOff;
                if(willPowerOff != 0){
                    // Reverse and CAN turn state are cleared on ACC off and announced after the
                    // lock is released, using the deviceChange bits.
                    if(mDeviceStatusInfo.reverseStatus != 0){
                        mDeviceStatusInfo.reverseStatus = 0;
                        deviceChange |= 0x01;
                    }
                    if(mDeviceStatusInfo.turnDirectCan != 0){
                        mDeviceStatusInfo.turnDirectCan = 0;
                        deviceChange |= 0x02;
                    }
                }else{
                    // With isSleep false no task is removed; only the network save mode is turned
                    // off.
                    removeNoSPDTask(false, getCurrentSourceType(true));
                    if(mLastActivity != null){
                        // Only the configured navigation app or one fixed package is relaunched;
                        // any other recorded package is just forgotten.
                        String naviPKName = SourceSave.getSettingStringValue(mContext, "SETTING_NAVI_APP", "").trim();
                        if(mLastActivity.equals(naviPKName)){
                            SpdService.getInstance().startNaviApp();
                        }else if(mLastActivity.equals("com.zjinnova.zlink")){
                            SpdService.getInstance().startApp("com.zjinnova.zlink");
                        }
                    }
                    mLastActivity = null;
                }
                powerChange = true;
                LogUtil.DLOG(TAG, "handAccOnOff willPowerOff= "+willPowerOff);
            }
        }
        if(deviceChange != 0){
            if((deviceChange & 0x01) != 0){
                SpdService.getInstance().onReversingStatusChange(null,0);
            }
            if((deviceChange & 0x02) != 0){
                SpdService.getInstance().onTurnStatusChange(null,0);
            }
        }
        if(powerChange){
            // Pending sleep steps from an earlier ACC off are dropped on each power change, so a
            // quick off-on never reaches gotoSleep.
            removeCmdMsg(ACC_OFF_SLEEPED);
            removeCmdMsg(ACC_OFF_CHECK_SLEEP_TIMER);
            SpdService.getInstance().sendCommonToSouce(null,5,willPowerOff,0);
            if(willPowerOff != 0){
                // ACC off stops line polling and queued MCU status work; the countdown starts now
                // with delay and low-voltage values read fresh from settings.
                removeCmdMsg(DEVICE_CHECK_LINE);
                removeCmdMsg(DEVICE_MCU_DEVICE_STATUS);
                mPowerOffTime = SystemClock.uptimeMillis();
                mSleepDelayTime = SourceSave.getSleepDelayTime(mContext);
                mLowVoltage = SourceSave.getLowVoltageProtocolValue(mContext);
                // The first check runs at once, so recorderState 0 or a low voltage leads to sleep
                // without waiting.
                checkNeedSleep();
                SpdService.getInstance().sendCmd(196613,0,0);
            }else{
                clearSleepInfo();
                SpdService.getInstance().sendCmd(196612,0,0);
                // ACC on restarts line polling after 200 ms and re-evaluates reverse after 500 ms
                // with a mask holding only the reverse bit.
                sendCmdMsg(DEVICE_CHECK_LINE, 200);
                sendCmdMsgArg(DEVICE_MCU_DEVICE_STATUS, MCU_DEVICE_REVERSE_CHG, 0, 500);
            }
            // An immediate report replaces the pending one, which also restarts the 1 s report
            // loop.
            removeCmdMsg(DEVICE_REPORT_DEVICE_STATUS);
            onReportDeviceStatus();
        }
    }
    /**
     * Receives completion notifications from every sub-handler and turns them into device-state
     * changes; unknown cmd values are ignored.
     */
    private class HandlerListener implements IHandlerInterface.IHandlerFinishedListener{

        @Override
        public void notifyHandlerFinished(int type,int cmd, Object obj) {
            LogUtil.DLOG(TAG, "notifyHandlerFinished cmd = "+Integer.toHexString(cmd));
            switch(cmd){
            // Forwarded unchanged to the service handler, with cmd as the message id and obj as
            // its payload.
            case 2097154:
                if(mHandler != null){
                    mHandler.sendMessage(mHandler.obtainMessage(cmd, obj));
                }
                break;
            case 2097155:
                sendCmdMsg(DEVICE_GET_MCU_SWC_REQ,0);
                break;
            // obj is the backlight state: power status becomes 8 when off and 0 when on, but
            // status 5 is left alone. The status is then reported and brightness re-applied with
            // isSave 2, which saves nothing.
            case 2097168:
                synchronized(mDeviceStatusInfo){
                    mDeviceStatusInfo.backligtOn = (Integer)obj;
                    if(mDeviceStatusInfo.backligtOn == 0 ){
                        if(mDeviceStatusInfo.powerStatus != 5){
                                changePowerStatus(8);
                        }
                    }else{
                        if(mDeviceStatusInfo.powerStatus != 5){
                                changePowerStatus(0);
                       }
                    }
                }
                sendReportDeviceStatus();
                handlerBrightness(-1, 2);
                LogUtil.DLOG(TAG, "POWER_HANDLE_NOTIFY_BKLIGHT_STATUS = "+mDeviceStatusInfo.powerStatus);
                break;
            case 2097169:
            {
                int powerState = (Integer)obj;
                boolean bReport = false;
                synchronized(mDeviceStatusInfo){
                    // powerState 0 moves to status 5 and a nonzero value leaves status 5 for 0; a
                    // report is sent only when changePowerStatus changed something.
                    if(powerState == 0){
                        if(mDeviceStatusInfo.powerStatus != 5){
                            bReport = changePowerStatus(5);
                        }
                    }else{
                        if(mDeviceStatusInfo.powerStatus == 5){
                            bReport = changePowerStatus(0);
                        }
                    }
                }
                if(bReport){
                    sendReportDeviceStatus();
                }
                LogUtil.DLOG(TAG, "POWER_HANDLE_NOTIFY_POWER_STATUS = "+mDeviceStatusInfo.powerStatus);
            }
                break;
            case 2097170:
            {
                boolean bReport = false;
                int sperate = 0;
                LogUtil.DLOG(TAG, "POWER_HANDLE_NOTIFY_SLEEP_STATUS sleepStatus="+mDeviceStatusInfo.sleepStatus+" cur : "+(Integer)obj);
                synchronized(mDeviceStatusInfo){
                    if(mDeviceStatusInfo.sleepStatus != (Integer)obj){
                        // Both the combined and the MCU ACC fields are set, so a later MCU frame
                        // reporting ACC on is not seen as a change; the queued ACC check then ends
                        // any power-off state.
                        if(mDeviceStatusInfo.sleepStatus == 7
                                && (Integer)obj == 0){
                            // woke from ACC-off sleep: treat ACC as on
                            mScreenOffing = false;
                            mDeviceStatusInfo.accStatus = 1;
                            mDeviceStatusInfo.accStatusMcu = 1;
                            removeCmdMsg(ACC_CHECK_POWER_STATUS);
                            sendCmdMsg(ACC_CHECK_POWER_STATUS, 0);
                        }
                        mDeviceStatusInfo.sleepStatus = (Integer)obj;
                        bReport = true;
                    }
                    sperate = mDeviceStatusInfo.screenSeparate;
                }
                if(bReport){
                    // Any change drops a pending ACC_OFF_SLEEPED, so only the latest status can
                    // trigger task removal.
                    removeCmdMsg(ACC_OFF_SLEEPED);
                    sendReportDeviceStatus();
                    SpdService.getInstance().sendCommonToSouce(null,8,
                            mDeviceStatusInfo.sleepStatus,0);
                    if((Integer)obj == 0){
                        SpdService.getInstance().sendCmd(262152,
                                mDeviceStatusInfo.sleepStatus,0);
                    }else{ //sleep now
                        // A nonzero status sends the sync power-off frame to the MCU, and task
                        // removal follows 100 ms later except on platform 1 with the screen
                        // separated.
                        powerOffDevice();
                        if(mDeviceStatusInfo.platfromID != 1
                                || mDeviceStatusInfo.screenSeparate == 0){
                            sendCmdMsg(ACC_OFF_SLEEPED, 100);
                        }
                    }
                }
                // On platform 1 the separated state is replayed through SCREEN_SEPARATE_CHANGE 2 s
                // after the unit is awake.
                if(sperate == 1 && mDeviceStatusInfo.platfromID == 1
                        && mDeviceStatusInfo.sleepStatus == 0){
                    //resend screen separate state
                    LogUtil.DLOG(TAG, "resend screenSeparate");
                    removeCmdMsg(SCREEN_SEPARATE_CHANGE);
                    sendCmdMsg(SCREEN_SEPARATE_CHANGE,2000);
                }
                // The notification is passed on with the new status and separation state after 50
                // ms, whether or not the status changed.
                SpdService.getInstance().sendCmd(cmd, (Integer)obj, sperate,50);
            }
                break;
            default:
                break;
            }
        }
    }
    /**
     * Debounces one GPIO pin and leaves the result in mCheckStatus. A high raw level becomes 1
     * only after validCnt earlier high polls; after a fall the old value is kept for invalidCnt
     * low polls. With both counts and checkCnt 0 the raw level is returned as read, which the turn
     * logic uses to force a fresh read.
     */
    private void CheckGpioStatus(int pin,boolean isReverse,int old_value,int last_io,
            int checkCnt,int validCnt,int invalidCnt) {
        int new_ioValue;
        int ioValue;
        if(isReverse){
            // For inverted lines the default passed to the pin read is inverted too and the result
            // is inverted back, so a low pin counts as active.
            new_ioValue = SpdHal.getGpioValue(pin, old_value != 0 ? 0 : 1);
            new_ioValue = new_ioValue != 0 ? 0 : 1;
        }else{
            new_ioValue = SpdHal.getGpioValue(pin, old_value);
        }
        ioValue = new_ioValue;
        if(ioValue != 0){
            if(last_io == 0){
                checkCnt = 0;
            }
            // With validCnt 10, the first high poll resets the count to 0 and keeps old_value; the
            // count reaches 10 on the eleventh consecutive high poll, which reports 1.
            ioValue = (checkCnt >= validCnt) ?  1 : old_value;
            checkCnt++;
        }else{
            if(last_io != 0){
                // With invalidCnt 5, the first low poll sets the count to 5 and decrements it, so
                // low polls one to five keep old_value and the sixth reports 0.
                checkCnt = invalidCnt;
            }
            if(checkCnt > 0){
                checkCnt--;
                ioValue = old_value;
            }else{
                checkCnt = 0;
            }
        }
        mCheckStatus.ioStatus = ioValue;
        mCheckStatus.checkCnt = checkCnt;
        // lastStatus is the raw level, so the next call can detect an edge.
        mCheckStatus.lastStatus = new_ioValue;
    }
    /**
     * One poll of the wired input lines. Platform 1 watches only the screen-separate line; other
     * platforms watch parking and, unless the setting routes them through CAN, reverse and both
     * turn lines. Changes are written to the line fields and pushed through the check methods;
     * exceptions are logged and the next poll still runs.
     */
    private void onDeviceLineCheck(){
        try{
            if(mDeviceStatusInfo.platfromID == 1){
                // Skipped while screenoff is nonzero or mScreenOffing is set; the counters then
                // keep their last values.
                if(mDeviceStatusInfo.screenoff == 0 && mScreenOffing == false){
                    CheckGpioStatus(25,false,mDeviceStatusInfo.screenSeparate,mCheckParams.lastScreen,
                            mCheckParams.screenCnt,10,5);
                    mCheckParams.lastScreen = mCheckStatus.lastStatus;
                    mCheckParams.screenCnt = mCheckStatus.checkCnt;
                    if(mDeviceStatusInfo.screenSeparate != mCheckStatus.ioStatus){
                        mDeviceStatusInfo.screenSeparate = mCheckStatus.ioStatus;
                        removeCmdMsg(SCREEN_SEPARATE_CHANGE);
                        // Becoming separated is applied at once and returning is applied after 2
                        // s; removing the pending message first means only the latest edge is
                        // applied.
                        sendCmdMsg(SCREEN_SEPARATE_CHANGE,mDeviceStatusInfo.screenSeparate != 0 ? 0 : 2000);
                    }
                }
            }else{
                // Parking uses the property-driven valid count of 0, 10 or 75 polls.
                CheckGpioStatus(98, false, mDeviceStatusInfo.parkingLine, mCheckParams.lastParking, 
                        mCheckParams.parkingCnt, DETECT_PARK_VALID_CNT, DETECT_HOLD_INVALID_CNT);
                mCheckParams.lastParking = mCheckStatus.lastStatus;
                mCheckParams.parkingCnt = mCheckStatus.checkCnt;
                if(mDeviceStatusInfo.parkingLine != mCheckStatus.ioStatus){
                    mDeviceStatusInfo.parkingLine = mCheckStatus.ioStatus;
                    checkParkingStatus();
                }
                // Setting value 1 moves reverse and turn input to the CAN fields merged in
                // syncSourceInfo.
                if(SourceSave.getSettingIntValue(mContext,"SETTING_AVM_LR_AND_REVERS_DATA",0) == 0){
                    CheckGpioStatus(44, true, mDeviceStatusInfo.reverseLine, mCheckParams.lastReverse, 
                            mCheckParams.reverseCnt, DETECT_HOLD_VALID_CNT, DETECT_HOLD_INVALID_CNT);
                    mCheckParams.lastReverse = mCheckStatus.lastStatus;
                    mCheckParams.reverseCnt = mCheckStatus.checkCnt;
                    if(mDeviceStatusInfo.reverseLine != mCheckStatus.ioStatus){
                        mDeviceStatusInfo.reverseLine = mCheckStatus.ioStatus;
                        checkReverseStatus();
                    }
                    CheckGpioStatus(85, true, mDeviceStatusInfo.turnLeftLine, mCheckParams.lastTurnLeft, 
                            mCheckParams.turnLeftCnt, DETECT_DIRECTION_VALID_CNT, DETECT_DIRECTION_INVALID_CNT);
                    mCheckParams.lastTurnLeft = mCheckStatus.lastStatus;
                    mCheckParams.turnLeftCnt = mCheckStatus.checkCnt;
                    int turnLeft = mCheckStatus.ioStatus;
                    CheckGpioStatus(86, true, mDeviceStatusInfo.turnRightLine, mCheckParams.lastTurnRight,
                            mCheckParams.turnRightCnt, DETECT_DIRECTION_VALID_CNT, DETECT_DIRECTION_INVALID_CNT);
                    mCheckParams.lastTurnRight = mCheckStatus.lastStatus;
                    mCheckParams.turnRightCnt = mCheckStatus.checkCnt;
                    int turnRight = mCheckStatus.ioStatus;
                    // When one side is already on and the other newly reads on, the new side is
                    // dropped while its count is under 5; after that the side already on is
                    // re-read raw. For example, right high while left is on: polls one to four
                    // report right off, and from poll five left is re-read.
                    if((mDeviceStatusInfo.turnLeftLine != turnLeft || mDeviceStatusInfo.turnRightLine != turnRight)){
                        if(turnLeft == 1 && mDeviceStatusInfo.turnLeftLine == turnLeft){
                            if(mDeviceStatusInfo.turnRightLine == 0 && turnRight == 1) {
                                if(mCheckParams.turnRightCnt < DETECT_DIRECTION_INVALID_CNT/5){
                                    turnRight = 0;
                                }else{
                                    CheckGpioStatus(85, true, mDeviceStatusInfo.turnLeftLine, mCheckParams.lastTurnLeft, 
                                            0, 0, 0);
                                    turnLeft = mCheckStatus.ioStatus;
                                    mCheckParams.lastTurnLeft = mCheckStatus.lastStatus;
                                    mCheckParams.turnLeftCnt = mCheckStatus.checkCnt;
                                    mDeviceStatusInfo.turnLeftLine = turnLeft;
                                }
                            }
                        }else if(turnRight == 1 && mDeviceStatusInfo.turnRightLine == 1){
                            if(mDeviceStatusInfo.turnLeftLine == 0 && turnLeft == 1){
                                if(mCheckParams.turnLeftCnt < DETECT_DIRECTION_INVALID_CNT/5){
                                    turnLeft = 0;
                                }else{
                                    CheckGpioStatus(86, true, mDeviceStatusInfo.turnRightLine, mCheckParams.lastTurnRight,
                                            0, 0, 0);
                                    turnRight = mCheckStatus.ioStatus;
                                    mCheckParams.lastTurnRight = mCheckStatus.lastStatus;
                                    mCheckParams.turnRightCnt = mCheckStatus.checkCnt;
                                    mDeviceStatusInfo.turnRightLine = turnLeft;
                                }
                            }
                        }
                        // Both lines are stored and combined even if only one changed.
                        mDeviceStatusInfo.turnLeftLine = turnLeft;
                        mDeviceStatusInfo.turnRightLine = turnRight;
                        checkTurnDirectionStatus();
                    }
                }
            }
        }catch(Exception e){
            LogUtil.ELOG(TAG, "onDeviceLineCheck error", e);
        }
    }
    /**
     * Runs the check methods named by the mask bits; nothing happens when the mask is 0, when ACC
     * is off, or on platform 1 while the screen is separated.
     */
    private void onMcuDeviceStatusChg(int mcuDeviceMask){
        if(mcuDeviceMask != 0  && mDeviceStatusInfo.accStatus != 0){
            synchronized(mDeviceStatusInfo) {
                if(mDeviceStatusInfo.platfromID != 1
                        || mDeviceStatusInfo.screenSeparate == 0){
                    if((mcuDeviceMask & MCU_DEVICE_PARKING_CHG) != 0){
                        checkParkingStatus();
                    }
                    if((mcuDeviceMask & MCU_DEVICE_REVERSE_CHG) != 0){
                        checkReverseStatus();
                    }
                    if((mcuDeviceMask & MCU_DEVICE_ILL_CHG) != 0){
                        checkILLStatus();
                    }
                    if((mcuDeviceMask & (MCU_DEVICE_TURN_LEFT_CHG|MCU_DEVICE_TURN_RIGHT_CHG)) != 0){
                        checkTurnDirectionStatus();
                    }
                    if((mcuDeviceMask & MCU_DEVICE_ACC_CHG) != 0){
                        checkAccStatus();
                    }
                }
            }
        }
    }
    /**
     * Builds and sends one status frame to the MCU, then schedules itself again in 1 s even after
     * an error, which keeps the periodic report running; sendReportDeviceStatus and gotoSleep
     * adjust that loop by removing the pending copy.
     */
    private void onReportDeviceStatus(){
        try{
            if (SystemCommunication.getProtocolType() == SystemCommunication.PROTOCOL_TAIWAN_HANGCHUANG) {
                // Under the alternate protocol, willPowerOff 1 with power status 5 sends one
                // car-mode request and moves willPowerOff to 2, after which neither branch sends
                // anything.
                if(mDeviceStatusInfo.willPowerOff == 1 &&
                        mDeviceStatusInfo.powerStatus == 5){
                    mDeviceStatusInfo.willPowerOff = 2;
                    byte[] sendBuffer = new byte[7];
                    sendBuffer[0] = 0x06;
                    sendBuffer[1] = SystemCommunication.HANGCHUANG_HOST_CAR_MODE_REQ;
                    sendBuffer[2] = 0x0e;
                    SpdService.getInstance().sendMcuData(sendBuffer, SystemCommunication.CMD_NOT_ACK);
                }else if(mDeviceStatusInfo.willPowerOff == 0){
                    byte[] sendBuffer = new byte[7];
                    sendBuffer[0] = 0x06;
                    sendBuffer[1] = SystemCommunication.HANGCHUANG_HOST_STATUS_REP;
                    synchronized(mDeviceStatusInfo){
                        // Byte 2 packs mute in bit 7 and media volume as a percent of maxVolume;
                        // volume 15 of 30 gives 50, or 0xB2 with mute on. maxVolume 0 gives 0.
                        sendBuffer[2] =  (byte) (mDeviceStatusInfo.mastMute != 0 ? 0x80 : 0);
                        sendBuffer[2] |= mDeviceStatusInfo.maxVolume != 0 ? 
                                (byte)(mDeviceStatusInfo.mediaVolume*100/mDeviceStatusInfo.maxVolume) : 0;
                        if(mDeviceStatusInfo.blue_on != 0){
                            // Byte 3 is 0x01 with this flag set, 0x11 when a call is also active,
                            // and 0 otherwise.
                            sendBuffer[3] = (byte)(mDeviceStatusInfo.callStatus != 0 ? 0x11 : 0x01);
                        }else{
                            sendBuffer[3] = 0x00;
                        }
                        sendBuffer[4] = 0x01;
                    }
                    // Byte 5 is 1 when a current source exists.
                    if(getCurrentSourceInfo() == null){
                        sendBuffer[5] = 0x00;  
                    }else{
                        sendBuffer[5] = 0x01;  
                    }
                    sendBuffer[6] = 0x00;
                    SpdService.getInstance().sendMcuData(sendBuffer, SystemCommunication.CMD_NOT_ACK);
                }
                
            }else{
                // Default protocol: byte 0 holds the length 12 of the bytes that follow; bytes 5
                // to 8 and 10 to 12 stay 0.
                byte cmdlen = 12;
                byte sendBuffer[] = new byte[cmdlen+1];
                sendBuffer[0] = cmdlen;
                sendBuffer[1] = SystemCommunication.SYSTEM_LINGO;
                sendBuffer[2] = SystemCommunication.REP_DEVICE_STATUS;
                sendBuffer[3] = (byte)(mDeviceStatusInfo.callStatus != 0 ? 0x2 : 0x0);
                // While any sleep status is set it decides byte 4, and sleep status 6 sends 5
                // until gotoSleep sets power status 1; power status is used only when awake.
                if(mDeviceStatusInfo.sleepStatus != 0 ){
                    switch(mDeviceStatusInfo.sleepStatus & 0xff){
                    case 6:
                        if(mDeviceStatusInfo.powerStatus != 1){
                            sendBuffer[4] = 5;
                        }else{
                            sendBuffer[4] = 1;
                        }
                        break;
                    case 7:
                        sendBuffer[4] = 1;
                        break;
                    case 9:
                        sendBuffer[4] = 1;
                        break;
                    default:
                        break;
                     }
                }else {
                    // Power statuses 0 to 5 pass through and higher ones are mapped; status 8 also
                    // sets bit 7 of byte 3 and sends 0.
                    switch(mDeviceStatusInfo.powerStatus & 0xff) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        sendBuffer[4] = (byte)mDeviceStatusInfo.powerStatus;
                        break;
                    case 6:
                        sendBuffer[4] = 5;
                        break;
                    case 7:
                        sendBuffer[4] = 1;
                        break;
                    case 8:
                        sendBuffer[3] |= 0x80;
                        sendBuffer[4] = 0;
                        break;
                    case 9:
                        sendBuffer[4] = 1;
                        break;
                    case 10:
                        sendBuffer[4] = 0;
                        break;
                    default:
                        break;
                    }
                }
                // Byte 9 has bit 1 for CAN reverse, ORed with the CAN ILL value.
                sendBuffer[9] = (byte)((mDeviceStatusInfo.reverseCan != 0 ? 2 : 0)
                    |mDeviceStatusInfo.iLLStatusCan);
                SpdService.getInstance().sendMcuData(sendBuffer, SystemCommunication.CMD_NOT_ACK);
            }
        }catch(Exception e){
            LogUtil.ELOG(TAG, "onReportDeviceStatus error");
        }
        sendCmdMsg(DEVICE_REPORT_DEVICE_STATUS, 1000);
    }
    /**
     * Sends the GET_SWC_REQ command with acknowledgement required; the GET_SWC_CFM reply is routed
     * to the key handler in handlerData.
     */
    private void onGetMcuSwcReq(){
        try{
            byte cmdlen = 2;
            byte cmdBuf[] = new byte[cmdlen+1];
            cmdBuf[0] = cmdlen;
            cmdBuf[1] = SystemCommunication.SYSTEM_LINGO;
            cmdBuf[2] = SystemCommunication.GET_SWC_REQ;
            SpdService.getInstance().sendMcuData(cmdBuf, SystemCommunication.CMD_NEED_ACK);
        }catch(Exception e){
            LogUtil.ELOG(TAG, "get SWC AD Cmd err");
        }
    }
    /**
     * Sends a synchronous REP_SYSTEM_KEY frame with value 4 to the MCU; nothing is sent under the
     * alternate protocol.
     */
    private void powerOffDevice(){
        try{
            if(SystemCommunication.getProtocolType() != SystemCommunication.PROTOCOL_TAIWAN_HANGCHUANG){
                byte cmdlen = 7;
                byte cmdBuf[] = new byte[cmdlen+1];
                cmdBuf[0] = cmdlen;
                cmdBuf[1] = SystemCommunication.SYSTEM_LINGO;
                cmdBuf[2] = SystemCommunication.REP_SYSTEM_KEY;
                cmdBuf[3] = 0x04;
                cmdBuf[4] = 0x0;
                cmdBuf[5] = 0x0;
                cmdBuf[6] = 0x0;
                cmdBuf[7] = 0x0;
                SpdService.getInstance().sendMcuData(cmdBuf, SystemCommunication.CMD_SEND_SYNC);
            }
        }catch(Exception e){
            LogUtil.ELOG(TAG, "powerOffDevice cmd failed!");
        }
    }
    /**
     * Combines the three ACC sources into accStatus without notifying anyone; ACC transitions are
     * acted on by ACC_CHECK_POWER_STATUS instead.
     */
    private void checkAccStatus(){
        int new_status = mDeviceStatusInfo.accStatusLine 
            | mDeviceStatusInfo.accStatusMcu
            | mDeviceStatusInfo.accStatusCan;
        if(new_status != mDeviceStatusInfo.accStatus){
            mDeviceStatusInfo.accStatus = new_status;
        }
    }
    /**
     * ILL is on if any source reports it; a change notifies the service and sends an immediate
     * status report.
     */
    private void checkILLStatus(){
        int new_status = mDeviceStatusInfo.iLLStatusLine 
        | mDeviceStatusInfo.iLLStatusMcu
        | mDeviceStatusInfo.iLLStatusCan;
        if(new_status != mDeviceStatusInfo.iLLStatus){
            mDeviceStatusInfo.iLLStatus = new_status;
            LogUtil.DLOG(TAG, "on iLLStatus "+new_status);
            SpdService.getInstance().onLightStatusChange(null,new_status);
            sendReportDeviceStatus();
        }
    }
    /**
     * Reverse is on if line, MCU or CAN reports it; a change notifies the service and sends
     * command 262146.
     */
    private void checkReverseStatus() {
        int new_status = mDeviceStatusInfo.reverseLine
            | mDeviceStatusInfo.reverseMcu
            | mDeviceStatusInfo.reverseCan;
        if(new_status != mDeviceStatusInfo.reverseStatus){
            mDeviceStatusInfo.reverseStatus = new_status;
            LogUtil.DLOG(TAG, "on reverseStatus "+new_status);
            SpdService.getInstance().onReversingStatusChange(null,new_status);
            SpdService.getInstance().sendCmd(262146,1,0);
        }
        
    }
    /**
     * Parking is on if any source reports it; only a change is announced.
     */
    private void checkParkingStatus() {
        int new_status = mDeviceStatusInfo.parkingLine 
            | mDeviceStatusInfo.parkingMcu
            | mDeviceStatusInfo.parkingCan;
        if(new_status != mDeviceStatusInfo.parkingStatus){
            LogUtil.DLOG(TAG, "on parkingStatus "+new_status);
            mDeviceStatusInfo.parkingStatus = new_status;
            SpdService.getInstance().onParkingStatusChange(null,new_status);
        }
    }
    private void checkTurnDirectionStatus() {
        int new_status = mDeviceStatusInfo.turnLeftLine
            |mDeviceStatusInfo.turnLeftMcu
            |((mDeviceStatusInfo.turnRightLine
                | mDeviceStatusInfo.turnRightMcu) != 0?2:0)
                | mDeviceStatusInfo.turnDirectCan;
        if(new_status != mDeviceStatusInfo.turnDirection){
            mDeviceStatusInfo.turnDirection = new_status;
            LogUtil.DLOG(TAG, "on turnDirection "+new_status);
            SpdService.getInstance().onTurnStatusChange(null,new_status);
        }
    }
    /**
     * Parses an MCU device-status frame. In byte 10, 0x80 is ACC, and only when it is set are
     * parking 0x01, reverse 0x02, ILL 0x04, left 0x08 and right 0x10 read, so those MCU values
     * freeze while ACC is off. Changes are gathered into a mask and handled later on the
     * device-check thread.
     */
    private void onSpdMcuDeviceStatusInd(byte[] datas) {
        int value;
        int mcuDeviceMask = 0;
        synchronized(mDeviceStatusInfo){
            if(mDeviceStatusInfo.platfromID != 1
                    || mDeviceStatusInfo.screenSeparate == 0){
                if((datas[10]&0x80) != 0){
                    value = (datas[10]&0x01) != 0 ? 1 : 0;
                    if(mDeviceStatusInfo.parkingMcu != value ){
                        mDeviceStatusInfo.parkingMcu = value;
                        mcuDeviceMask |= MCU_DEVICE_PARKING_CHG;
                    }
                    value = (datas[10]&0x02) != 0 ? 1 : 0;
                    if(mDeviceStatusInfo.reverseMcu != value ){
                        mDeviceStatusInfo.reverseMcu = value;
                        mcuDeviceMask |= MCU_DEVICE_REVERSE_CHG;
                    }
                    value = (datas[10]&0x04) != 0 ? 1 : 0;
                    if(mDeviceStatusInfo.iLLStatusMcu != value){
                        mDeviceStatusInfo.iLLStatusMcu = value;
                        mcuDeviceMask |= MCU_DEVICE_ILL_CHG;
                    }
                    value = (datas[10]&0x08) != 0 ? 1 : 0;
                    boolean isTurnChg = false;
                    if(mDeviceStatusInfo.turnLeftMcu != value){
                        mDeviceStatusInfo.turnLeftMcu = value;
                        mcuDeviceMask |= MCU_DEVICE_TURN_LEFT_CHG;
                    }
                    value = (datas[10]&0x10) != 0 ? 1 : 0;
                    if(mDeviceStatusInfo.turnRightMcu != value ){
                        mDeviceStatusInfo.turnRightMcu =value;
                        mcuDeviceMask |= MCU_DEVICE_TURN_RIGHT_CHG;
                    }
                }
                // ACC is also written straight into accStatus, overriding the line and CAN parts
                // until checkAccStatus runs.
                value = (datas[10]&0x80) != 0 ? 1 : 0;
                if(mDeviceStatusInfo.accStatusMcu != value){
                    mDeviceStatusInfo.accStatusMcu = value;
                    mDeviceStatusInfo.accStatus = value;
                    LogUtil.DLOG(TAG, "Acc status = "+value );
                    mcuDeviceMask |= MCU_DEVICE_ACC_CHG;
                    // ACC off is acted on after 2 s and ACC on at once; removing the pending check
                    // first means an off followed by on within 2 s is handled once with the final
                    // level, so handleAccOnOff sees no change.
                    removeCmdMsg(ACC_CHECK_POWER_STATUS);
                    if(value == 0){ // acc off
                        sendCmdMsg(ACC_CHECK_POWER_STATUS, 2000);
                    }else{
                        sendCmdMsg(ACC_CHECK_POWER_STATUS, 0);
                    }
                }
                // Byte 0 is the frame length, so byte 14 is read only when the frame reaches it.
                if(datas[0] >= 14){//voltage is at byte 14
                    value = datas[14]&0xff;
                    if(mCurrentVoltage != value){
                        mCurrentVoltage = value;
                        LogUtil.DLOG(TAG, "voltage="+mCurrentVoltage);
                    }
                }
            }
        }
        // The mask is handed to the device-check thread rather than processed under the lock here.
        if(mcuDeviceMask != 0){
            sendCmdMsgArg(DEVICE_MCU_DEVICE_STATUS, mcuDeviceMask, 0, 0);
        }
    }
    /**
     * Reads the MCU version from bytes 19 to 34, stopping at the first zero byte, so at most 16
     * bytes are kept; bytes V, 1, ., 2, 0 give length 4. The string uses the default charset and
     * is saved as a setting.
     */
    private void onSpdMcuVersionCfm(byte[] datas){
        int versionLen = 0;
        for(int i = 19; i < 35; i++){
            if(datas[i] == 0){
                break;
            }
            versionLen ++ ;
        }
        String mcuVersion = new String(datas,19,versionLen);
        SourceSave.setSettingStringValue(mContext, "SETTING_MCU_VERSION", mcuVersion); 
    }
    /**
     * Handles alternate-protocol frames, where byte 1 is the command and later bytes its payload.
     * Touch frames carry a status and big-endian 16-bit x and y, so bytes 0x01 0x40 give x = 320;
     * status 1 sends a press and 2 a release, other values nothing.
     */
    private void onHangChuangDataHandle(byte[] datas) {
    	switch(datas[1]&0xff){
    	case SystemCommunication.HANGCHUANG_ORG_TOUCH_IND:
    	{
    		int status = datas[2]&0xff;
    		int x = ((datas[3]&0xff)<<8)|(datas[4]&0xff);
    		int y = ((datas[5]&0xff)<<8)|(datas[6]&0xff);
			try{
    		if(status == 1){ //down
    			SpdHal.sendTouchPoint(1, x, y);
    		}else if(status == 2){ //up
    			SpdHal.sendTouchPoint(0, x, y);
    		}
			}catch(Exception e){
				LogUtil.ELOG(TAG, "send Touch error",e);
			};
    	}
    	break;
    	case SystemCommunication.HANGCHUANG_ORG_CMD_IND:
    		// Byte 2 selects the sub-command and byte 3 its value; key sub-commands map the value
    		// to a key code and send a down and up through the key handler, and unmapped values
    		// send nothing.
    		switch(datas[2]&0xff){
    		case 0://MEDIA_SWC_CFM
    		{
    			KeyHandler keyHandler = (KeyHandler)getHandler(UtilData.KEY_HANDLER);
    			if(keyHandler != null){
    				int keyCode = 0;
    				switch(datas[3]&0xff){
    				case 0x00:
    					keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
    					break;
    				case 0x01:
    					keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
    					break;
    				case 0x02:
    					keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
    					break;
    				case 0x03:
    					keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
    					break;
    				}
    				if(keyCode != 0){
    					keyHandler.sendSystemKey(keyCode,KeyEvent.ACTION_DOWN);
    					keyHandler.sendSystemKey(keyCode,KeyEvent.ACTION_UP);
    				}
    			}
    		}
    			break;
    		case 0x01://VOL_CONTROL_CFM
    		{
    			KeyHandler keyHandler = (KeyHandler)getHandler(UtilData.KEY_HANDLER);
    			if(keyHandler != null){
    				int keyCode = 0;
    				switch(datas[3]&0xff){
    				case 0x00:
    					keyCode = 6;
    					break;
    				case 0x01:
    					keyCode = 5;
    					break;
    				case 0x02:
    					keyCode = 420;
    					break;
    				case 0x03:
    					keyCode = 421;
    					break;
    				}
    				if(keyCode != 0){
    					keyHandler.sendSystemKey(keyCode,KeyEvent.ACTION_DOWN);
    					keyHandler.sendSystemKey(keyCode,KeyEvent.ACTION_UP);
    				}
    			}
    		}
    			break;
    		case 0x02: // MCU_MUTE_NOTIFY
    			SpdService.getInstance().sendCmd(262150, datas[3]&0xff, 1);
    			break;
    		case 0x03: //KEY_CFM
    		{
    			KeyHandler keyHandler = (KeyHandler)getHandler(UtilData.KEY_HANDLER);
    			if(keyHandler != null){
    				int keyCode = 0;
    				switch(datas[3]&0xff){
    				case 0:
    					keyCode = 374;
    					break;
    				case 1:
    					keyCode = 421;
    					break;
    				case 2:
    					keyCode = 377;
    					break;
    				case 3:
    					keyCode = 385;
    					break;
    				case 4:
    					keyCode = 386;
    					break;
    				case 5:
    					keyCode = 387;
    					break;
    				case 6:
    					keyCode = 362;
    					break;
    				case 7:
    					keyCode = 361;
    					break;
    				case 8:
    					keyCode = 438;
    					break;
    				case 9:
    					keyCode = 439;
    					break;
    				case 10:
    					keyCode = 373;
    					break;
    				case 11:
    					keyCode = KeyEvent.KEYCODE_HOME;
    					break;
    				case 12:
    					keyCode = KeyEvent.KEYCODE_BACK;
    					break;
    				case 13:
    					keyCode = 364;
    					break;
    				}
    				if(keyCode != 0){
    					keyHandler.sendSystemKey(keyCode,KeyEvent.ACTION_DOWN);
    					keyHandler.sendSystemKey(keyCode,KeyEvent.ACTION_UP);
    				}
    			}
    		}
    			break;
			case 0x04:
				SpdService.getInstance().sendCommonToSouce("com.selrador.tasAdapter", 3,datas[3]&0xff,0);
				break;
    		case 0x05: //call pow_off device
				if(mDeviceStatusInfo.willPowerOff == 0){
					mDeviceStatusInfo.willPowerOff = 1;
					SpdService.getInstance().sendCmd(196613,0,0);
				}
    			break;
    		}
    		break;
    	}
    }
    /**
     * Sends the antenna setting as MCU config 144, calls onBootComplete on each registered
     * handler, starts the 1 s status report loop and starts the file check.
     */
    private void onBootComplete(){
        int power_on = SourceSave.getSettingIntValue(mContext, "SETTING_RADIO_ANTENNA_RISE", 0);
        SpdService.getInstance().sendMcuConfigSettings(144, new byte[]{(byte)power_on});
        Iterator<Map.Entry<Integer,IHandlerInterface>> iterator = mHandlers.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Integer,IHandlerInterface> entry = iterator.next();
            IHandlerInterface handler = entry.getValue();
            if(handler != null){
                handler.onBootComplete();
            }
        }
        sendCmdMsg(DEVICE_REPORT_DEVICE_STATUS, 10);
        NetEasyConnFile.instance().startCheck();
    }
    /**
     * Builds the sub-handlers with the shared listener, registers them by type, takes the shared
     * DeviceStatusInfo from the source manager and starts the device-check thread. Nothing is
     * posted here; polling begins in initCompleted.
     */
    public HandlerManager(Context context,Handler handler){
        mContext = context;
        mHandler = handler;
        mSourceManager = new SourceManagerHandler(context, mListener, handler);
        PowerHandler power = new PowerHandler(mListener,context);
        KeyHandler keyHandler = new KeyHandler(context, mListener, mHandler);
        AudioHandler	audioHandler = new AudioHandler(mListener,context);
        audioHandler.setAudioListener(mAudioListener);
        //ai handler.
        AiHandler aiHandler = new AiHandler(mListener);
        mKeyDispatch = new KeyDispatch(this);
        // Property value 1 makes parking report at its first high poll, 2 after 10 polls, anything
        // else after 75.
        int function = SystemProperties.getInt("spd.parking.composite.function", 0);
        if(function == 1)
            DETECT_PARK_VALID_CNT = 0;
        else if(function == 2)
            DETECT_PARK_VALID_CNT = 10;
        else
            DETECT_PARK_VALID_CNT = 75;
        // A handler with the same type as an earlier one would replace it in the map.
        mHandlers.put(mSourceManager.type, mSourceManager);
        mHandlers.put(power.type, power);
        mHandlers.put(keyHandler.type, keyHandler);
        mHandlers.put(audioHandler.type, audioHandler);
        mHandlers.put(aiHandler.type, aiHandler);
        

        // Source id 255 holds the device status object; it and the platform id are set before any
        // message can run that locks it.
        mDeviceStatusInfo = (DeviceStatusInfo)mSourceManager.getSourceInfo(255);
        mDeviceStatusInfo.platfromID = SpdService.getInstance().getPlatFormID();
        keyHandler.LoadKeyMaps(mContext);
        audioHandler.setDeviceStatusInfo(mDeviceStatusInfo);
        power.setDeviceStatusInfo(mDeviceStatusInfo);
        //device checks run on their own thread
        HandlerThread handleThread = new HandlerThread("device-check");
        handleThread.start();
        Looper handleLooper = handleThread.getLooper();
        mDeviceStatusHandler = new DeviceStatusHandler(handleLooper);
        IBinder b = ServiceManager.getService(Context.ACTIVITY_SERVICE);
        mActivityManager = IActivityManager.Stub.asInterface(b);
    }
    /**
     * Starts polling after 10 ms with arg1 1, which makes the first pass send command 393219.
     */
    public void initCompleted(){
        sendCmdMsgArg(DEVICE_CHECK_LINE, 1, 0, 10);//start check device line status
    }
    /**
     * Keeps one pending report: drops the queued one and runs a report now, whose rescheduling
     * continues the 1 s loop.
     */
    private void sendReportDeviceStatus(){
        mDeviceStatusHandler.removeMessages(DEVICE_REPORT_DEVICE_STATUS);
        sendCmdMsg(DEVICE_REPORT_DEVICE_STATUS, 0);
    }
    /**
     * delay 0 queues the message at once; any other value is a delay in ms.
     */
    public void sendCmdMsg(int msgID,int delay){
        if(delay != 0){
            mDeviceStatusHandler.sendMessageDelayed(mDeviceStatusHandler.obtainMessage(msgID), delay);
        }else{
            mDeviceStatusHandler.sendMessage(mDeviceStatusHandler.obtainMessage(msgID));
        }
    }
    public void sendCmdMsgArg(int msgID,int arg1,int arg2,int delay){
        if(delay != 0){
            mDeviceStatusHandler.sendMessageDelayed(mDeviceStatusHandler.obtainMessage(msgID,arg1,arg2), delay);
        }else{
            mDeviceStatusHandler.sendMessage(mDeviceStatusHandler.obtainMessage(msgID,arg1,arg2));
        }
    }
    /**
     * Removes every pending message with that id, whatever its arguments.
     */
    public void removeCmdMsg(int msgID){
        mDeviceStatusHandler.removeMessages(msgID);
    }
    /**
     * Returns true when the key is consumed here. The power key has its own rules; other keys are
     * consumed while sleeping and otherwise offered to the source manager with the current power
     * status.
     */
    public boolean dispatchCustomKeyEvent(KeyEvent key) throws RemoteException{
        if(key.getKeyCode() == KeyEvent.KEYCODE_POWER){
        	int handle = 0;
        	synchronized(mDeviceStatusInfo){
	        	// handle 1: communication not ready on a platform other than 1, so the press is
	        	// swallowed. handle 2: platform 1, screen on, not separated, ACC on and not from
	        	// device 8304, so the press becomes key 444.
	        	if(mIsCommicationInited == false 
	        			&& mDeviceStatusInfo.platfromID != 1){
	        		LogUtil.DLOG(TAG, "error power key not init complete");
	        		handle = 1;
	        	}else{
		        	if(mDeviceStatusInfo.platfromID == 1
		        			&& mDeviceStatusInfo.screenoff == 0
		        			&& mDeviceStatusInfo.screenSeparate == 0
		        			&& key.getDeviceId() != 8304
		        			&& mDeviceStatusInfo.accStatus == 1){
		        		handle = 2;
		        	}
	        	}
        	}
        	// Both DOWN and UP are consumed for handle 2, but key 444 is sent once, on UP.
        	if(handle == 2 && key.getAction() == KeyEvent.ACTION_UP){
        		LogUtil.DLOG(TAG, "power key use as USER_KEYCODE_SCREEN");
				KeyHandler keyHandler =	(KeyHandler) getHandler(UtilData.KEY_HANDLER);
				keyHandler.sendSystemKey(444,KeyEvent.ACTION_DOWN);
				keyHandler.sendSystemKey(444,KeyEvent.ACTION_UP);
        	}else if(handle == 0){
				//check acc on power off set screen off
				synchronized(mDeviceStatusInfo){
					if(mDeviceStatusInfo.screenoff == 0){
						mScreenOffing = true;
					}else{
						mScreenOffing = false;
					}
				}
			}
        	return handle != 0;
        }
        if(mDeviceStatusInfo.sleepStatus != 0){ //sleep,don't handle other custom key
            return true;
        }
        return mSourceManager.handlerCustomKeyEvent(key, mDeviceStatusInfo.powerStatus);
    }
    public IHandlerInterface getHandler(Integer type){
        return mHandlers.get(type);
    }
    /**
     * Bridges AudioHandler callbacks into the shared device status and the service.
     */
    public class AudioHandleListener  implements AudioHandler.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChanage(String id, int stream,int device,int gain) {
            // The service is told first; the bundled command 131074 follows only when a service
            // handler was given.
            SpdService.getInstance().onAudioFocusChanage(id, stream,device,gain);
            if(mHandler != null){
                Bundle bundle = new Bundle();
                bundle.putString("request_source", id);
                bundle.putInt("request_device", device);
                bundle.putInt("audio_type",stream);
                bundle.putInt("audio_focus",gain);
                LogUtil.DLOG(TAG,"onAudioFocusChanage type="+id+" deviceID="+Integer.toHexString(device)
                        + " audioType="+stream+" focusChange="+gain);
                SpdService.getInstance().sendCmd(131074, bundle);
            }
        }
        @Override
        public boolean onVolumeChange(int streamType, int volume) {
            boolean isChange = false;
            synchronized(mDeviceStatusInfo){
                switch(streamType){
                case 0:
                    if(mDeviceStatusInfo.talkVolume != volume){
                        mDeviceStatusInfo.talkVolume = volume;
                        isChange = true; 
                    }
                    break;
                case 2:
                    if(mDeviceStatusInfo.ringVolume != volume){
                        mDeviceStatusInfo.ringVolume = volume;
                        isChange = true;
                    }
                    break;
                case 3:
                case 14:
                    if(mDeviceStatusInfo.mediaVolume != volume){
                        mDeviceStatusInfo.mediaVolume = volume;
                        isChange = true;
                    }
                    break;
                case 5:
                    if(mDeviceStatusInfo.naviVolume != volume){
                        mDeviceStatusInfo.naviVolume = volume;
                        isChange = true;
                    }
                    break;
                }
            }
            return isChange; 
        }
        @Override
        public boolean onMastMuteChange(boolean ismute) {
            boolean isChange = false;
            synchronized(mDeviceStatusInfo){
                int  mastMute = ismute ?  1 : 0;
                if(mDeviceStatusInfo.mastMute != mastMute){
                    mDeviceStatusInfo.mastMute = mastMute;
                    isChange = true;
                }
            }
            return isChange;
        }
        @Override
        public void onMaxVolumeChange(int streamType, int volume) {
            synchronized(mDeviceStatusInfo){
                mDeviceStatusInfo.maxVolume = volume;
            }
        }
    }
    /**
     * Handles the commands owned here and routes the rest to the handler whose type equals
     * msg.what & 0xff0000; 262150 is 0x40006 and goes to type 0x40000. A missing handler raises a
     * NullPointerException that the catch below logs.
     */
    public void handleCmd(Message msg){
        try{
            switch(msg.what){
            // 65537 is 0x10001: with ACC on, arg1 nonzero and arg2 zero set power status 4,
            // anything else 0; a change is reported except under the alternate protocol, and the
            // message then goes to handler type 0x10000.
            case 65537:
            {
                boolean isStatusChange = false;
                synchronized(mDeviceStatusInfo) {
                    if(mDeviceStatusInfo.accStatus != 0){
                        if(msg.arg1 != 0 && msg.arg2 == 0){
                            isStatusChange = changePowerStatus(4);
                        }else{
                            isStatusChange = changePowerStatus(0);
                        }
                    }
                }
                if(isStatusChange){
                    if(SystemCommunication.getProtocolType() != SystemCommunication.PROTOCOL_TAIWAN_HANGCHUANG){
                        sendReportDeviceStatus();//report power status
                    }
                }
                getHandler(msg.what&0xff0000).handlerCmd(msg);
            }
            break;
            
            case 393216:
                onBootComplete();
                break;
            case 393222:
                // recorderState 0 lets checkNeedSleep choose sleep without waiting for the delay.
                mDeviceStatusInfo.recorderState = msg.arg1;
                mDeviceStatusInfo.recorderPath = msg.arg2;
                break;
            case 393227:
            {
                // If the screen is off while ACC is on, and it is not the separated state on
                // platform 1, a power key down and up is injected.
                boolean isScreenOffError = false;
                synchronized(mDeviceStatusInfo){
                    if(mDeviceStatusInfo.screenoff == 1 
                    && mDeviceStatusInfo.accStatus == 1){
                        isScreenOffError = true;
                        if(mDeviceStatusInfo.platfromID == 1
                            && mDeviceStatusInfo.screenSeparate == 1){
                            isScreenOffError = false;
                        }
                    }
                }
                
                if(isScreenOffError){
                    LogUtil.ELOG(TAG, "Screen off but acc on screenSeparate:"+ mDeviceStatusInfo.screenSeparate);
                    KeyInfo.sendEventByDevice(KeyEvent.KEYCODE_POWER,0,8304);
                    KeyInfo.sendEventByDevice(KeyEvent.KEYCODE_POWER,1,8304);
                }
            }
                break;
            default:
                getHandler(msg.what&0xff0000).handlerCmd(msg);
                break;
            }
        }catch(Exception e){
            LogUtil.ELOG(TAG, "handCmd error = "+Integer.toHexString(msg.what),e);
        }
    }
    /**
     * Entry point for MCU frames. Under the alternate protocol each frame marks communication as
     * ready; otherwise byte 2 is the command id and frames are routed by it, with unknown ids
     * ignored.
     */
    public void handlerData(byte[] datas){
    		if(SystemCommunication.getProtocolType() == SystemCommunication.PROTOCOL_TAIWAN_HANGCHUANG){
                mIsCommicationInited = true;
    			onHangChuangDataHandle(datas);
    		}else{
            	switch(datas[2]&0xff){
                case SystemCommunication.GET_SWC_CFM:
                case SystemCommunication.KEY_STATUS_IND:
                    getHandler(UtilData.KEY_HANDLER).handlerData(datas);
                    break;
				case SystemCommunication.VOLUME_IND:
					// VOLUME_IND and GET_VOLUME_CFM are forwarded with the raw frame only on
					// platform 1; GET_VOLUME_CFM also cancels the pending command 393225.
					if(mDeviceStatusInfo.platfromID == 1){
						Bundle bundle = new Bundle();
						bundle.putInt("cmdId",SystemCommunication.VOLUME_IND);
						bundle.putByteArray("datas",datas);
						SpdService.getInstance().sendCmd(262157, bundle);
					}
					break;
				case SystemCommunication.GET_VOLUME_CFM:
					if(mDeviceStatusInfo.platfromID == 1){
						LogUtil.DLOG(TAG,"GET_VOLUME_CFM: removeCmd SERVER_HANDLE_VOLUME_GET");
						SpdService.getInstance().removeCmd(393225);
						Bundle bundle = new Bundle();
						bundle.putInt("cmdId",SystemCommunication.GET_VOLUME_CFM);
						bundle.putByteArray("datas",datas);
						SpdService.getInstance().sendCmd(262157, bundle);
					}
					break;
				case SystemCommunication.SET_AV_CHANNEL_CFM:
					if(mDeviceStatusInfo.platfromID == 1){
						// Byte 5 is the channel; the confirm also cancels the pending command
						// 262156.
						int audioChannel = datas[5];
						LogUtil.ELOG(TAG,"SET_AV_CHANNEL_CFM: audioChannel = "+audioChannel);
						LogUtil.DLOG(TAG,"SET_AV_CHANNEL_CFM: removeCmd AUDIO_HANDEL_CHANNEL_RESEND");
						SpdService.getInstance().removeCmd(262156);
						if(audioChannel == 9){ // not set channel error
							SpdService.getInstance().sendCmd(393224, 0xff, 0, 0);
						}
					}
					break;
                // Status indications and confirms are parsed the same way.
                case SystemCommunication.DEVICE_STATUS_IND:
                case SystemCommunication.DEVICE_STATUS_CFM:
                    onSpdMcuDeviceStatusInd(datas);
                    break;
                case SystemCommunication.SW_VERSION_CFM:
                    onSpdMcuVersionCfm(datas);
                    break;
                case SystemCommunication.SYSTEM_INIT_CFM:
				{
					// On platform 1 an init confirm also sends command 262156.
					mIsCommicationInited = true;
					if(mDeviceStatusInfo.platfromID == 1){
						LogUtil.DLOG(TAG,"SYSTEM_INIT_CFM: sendCmd AUDIO_HANDEL_CHANNEL_RESEND");
						SpdService.getInstance().sendCmd(262156,0,0);
					}
				}
                    break;		
                }
    		}
    }
    /**
     * Only data from com.selrador.carinfo is merged here, and changes are handled on the device-check
     * thread. iLLLevel is stored without triggering any check.
     */
    public void syncSourceInfo(String sourceType,Parcelable wrapper){
        if(sourceType.equals("com.selrador.carinfo")){
            LogUtil.DLOG(TAG, "sync can info");
            DeviceStatusInfo deviceStatusInfo = (DeviceStatusInfo)((DataWrapper)wrapper).getSourceInfo();
            int canDeviceMask = 0;
            if(deviceStatusInfo != null){
                // Mask bits are 0x01 parking, 0x02 ILL, 0x04 reverse and 0x08 turn, matching the
                // MCU_DEVICE_* bits checked in onMcuDeviceStatusChg, so one routine serves both
                // paths.
                if(mDeviceStatusInfo.parkingCan != deviceStatusInfo.parkingCan){
                    mDeviceStatusInfo.parkingCan = deviceStatusInfo.parkingCan;
                    canDeviceMask |= 0x01;
                }
                // Reverse and turn come from CAN only when this setting is 1, the same value that
                // stops GPIO polling of those lines.
                if(SourceSave.getSettingIntValue(mContext,"SETTING_AVM_LR_AND_REVERS_DATA",0) == 1){//l/r use can
                    if(mDeviceStatusInfo.reverseCan != deviceStatusInfo.reverseCan){
                        mDeviceStatusInfo.reverseCan = deviceStatusInfo.reverseCan;
                        canDeviceMask |= 0x04;
                    }
                    if(mDeviceStatusInfo.turnDirectCan != deviceStatusInfo.turnDirectCan){
                        mDeviceStatusInfo.turnDirectCan = deviceStatusInfo.turnDirectCan;
                        canDeviceMask |= 0x08;
                    }
                }
                if(mDeviceStatusInfo.iLLStatusCan != deviceStatusInfo.iLLStatusCan){
                    mDeviceStatusInfo.iLLStatusCan = deviceStatusInfo.iLLStatusCan;
                    canDeviceMask |= 0x02;
                }
                if(mDeviceStatusInfo.iLLLevel != deviceStatusInfo.iLLLevel){
                    mDeviceStatusInfo.iLLLevel = deviceStatusInfo.iLLLevel;
                }
            }
            if(canDeviceMask != 0){
                // Processed on the device-check thread, where ACC must be on for anything to
                // happen.
                sendCmdMsgArg(DEVICE_CAN_DEVICE_STATUS,canDeviceMask,0,0);
            }
        }else{
            mSourceManager.syncSourceInfo(sourceType, wrapper);
        }
    }
    /**
     * These pass straight through to the source manager.
     */
    public String getCurrentSourceType(boolean isAudio){
        return mSourceManager.getCurrentSourceType(isAudio);
    }
    public Parcelable getSourceInfo(String sourceType){
        return mSourceManager.getSourceInfo(sourceType);
    }
    public SourceInfo getSourceInfo(int deviceID){
        return mSourceManager.getSourceInfo(deviceID);
    }
    public SourceInfo getCurrentSourceInfo(){
        return mSourceManager.getCurrentSourceInfo();
    }
    public int getPackageDevice(String source){
        return mSourceManager.getPackageDevice(source);
    }
    public int startAudioSaveSource(boolean onBootcomplete){
        return mSourceManager.startAudioSaveSource(onBootcomplete);
    }
    public int startActivitySaveSource(){
        return mSourceManager.startActivitySaveSource();
    }
    /**
     * Key entry for outside callers; goes through KeyDispatch so held keys are repeated.
     */
    public boolean handlerCustomKeyEvent(KeyEvent key) throws RemoteException{
        return mKeyDispatch.setKeyEvent(key);
    }

    public void checkSleepByAcc(){
        // Enables ACC power handling and evaluates the current ACC level at once.
        mHandleAcc = true;
        removeCmdMsg(ACC_CHECK_POWER_STATUS);
        sendCmdMsg(ACC_CHECK_POWER_STATUS,0);
    }
    /**
     * Focus ids containing "com.selrador.system" anywhere are ignored; others are passed on with device
     * 0.
     */
    public void onAudioFocusListen(String id, int stream,int gain) {
    	LogUtil.DLOG(TAG, "onAudioFocusListen: id = "+ id+" stream = "+stream+" gain = "+gain);
        //filter self callback such as modle com.selrador.system volume adjust.
		if (id.lastIndexOf("com.selrador.system") < 0) {
			AudioHandler audioHandler = (AudioHandler) mHandlers.get(UtilData.AUDIO_HANDLER);
			if (audioHandler != null) {
				audioHandler.onAudioFocusChange(id, stream, 0, gain);
			} else {
				LogUtil.ELOG(TAG, "onAudioFocusListen: not found audioHandler");
			}
		} else {
			LogUtil.DLOG(TAG, "onAudioFocusListen is systemAudio");
		}
    }
    /*
    isSave 1 saves the brightness, 0 saves the ILL state
    */
    public void handlerBrightness(int brightness,int isSave) {
    	// brightness -1 re-applies the saved screen_brightness (default 255); a value from 0 to
    	// 255 is applied as given. When ILL is on and SETTING_LIGHT_CHECK is nonzero the value is
    	// scaled by the night percent, so 200 at 50 gives 100.
    	int value = -1;
        int mMinimumBacklight = 0;
        int mMaximumBacklight = 255;
        int nightPrecent = SourceSave.getSettingIntValue(mContext,
                "SETTING_SCREEN_BRIGHTNESS_NIGHT_DECLINE",50);
        int lightCheck = SourceSave.getSettingIntValue(mContext,
                "SETTING_LIGHT_CHECK",1);
        if(brightness == -1)
        {
            if(isSave == 0){
                SourceSave.setSettingIntValue(mContext,"SETTING_SCREEN_ILL",mDeviceStatusInfo.iLLStatus);
            }
            value = SourceSave.getSettingIntValue(mContext, "screen_brightness",
                    255);
            if(mDeviceStatusInfo.iLLStatus != 0 && lightCheck != 0){
                value = mMinimumBacklight + (value -mMinimumBacklight) * nightPrecent / 100;
            }
        }else if(brightness >= mMinimumBacklight && brightness <= mMaximumBacklight){
            if(mDeviceStatusInfo.iLLStatus != 0 && lightCheck != 0){
                value = mMinimumBacklight + (brightness-mMinimumBacklight) * nightPrecent /100;
            }else{
                value = brightness;
            }
        }
        // With the backlight off the value is forced to 0; with it on, any value at or below 0
        // becomes 1.
        synchronized(mDeviceStatusInfo){
        	if(mDeviceStatusInfo.backligtOn == 0){
        		value = 0;
        	}else if(value <= 0){
        		value = 1;
        	}
            LogUtil.DLOG(TAG, "handlerBrightness set brightness = "
                    +brightness+ " isSave = "+isSave+" value="+value+ " backligtOn="+mDeviceStatusInfo.backligtOn);
            if(value != -1){
                // 0 is written only to the hardware backlight; a nonzero value is written there
                // only when coming from 0, and is passed to the display manager as value/255, so
                // 100 gives about 0.39.
                if(value == 0){
                    SpdHal.SetBackLightBrightness(value);
                }else{
                    if(mLastBrightnessLevel == 0){
                        SpdHal.SetBackLightBrightness(value);
                    }
                    DisplayManager dm = mContext.getSystemService(DisplayManager.class);
                    if (dm != null) {
                        dm.setTemporaryBrightness(Display.DEFAULT_DISPLAY, value / 255f);
                    } 
                }
                mLastBrightnessLevel = value;
            }
        }
        // The unscaled requested value is stored and sent as MCU config 6, so night scaling is not
        // saved; isSave 2, used by the backlight notification, saves nothing.
        if(isSave == 1 && brightness != -1 ){
            SourceSave.setSettingIntValue(mContext,"screen_brightness",brightness);
            SpdService.getInstance().sendMcuConfigSettings(
                    6,new byte[]{(byte)brightness});
        }
    }
    /**
     * Any nonzero sleepStatus counts as sleeping.
     */
    public boolean isSleepState(){
        return mDeviceStatusInfo.sleepStatus != 0;
    }
    
    /**
     * Matches the process name exactly; any exception, such as a failed binder call, returns
     * false.
     */
    public boolean isApkRunning(String processname){
        try {
            List<ActivityManager.RunningAppProcessInfo> mRunningProcess = mActivityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo amProcess : mRunningProcess) {
                if (amProcess.processName.equals(processname)) {
                    return true;     
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
