/*
 * Runs a binder service that owns the serial link to the MCU, one message queue on its own
 * HandlerThread, and a registry of ISpdServiceCallback clients keyed by package name. Binder
 * calls, broadcasts and HAL callbacks mostly become integer-coded messages posted through sendCmd.
 * ServiceHandler runs these one at a time, handling a few codes itself and passing the rest to
 * HandlerManager. Data from the MCU reaches HandlerManager through systemLingoCallback, and
 * outbound frames go through sendMcuData under the port's monitor. Status changes go to one named
 * client or to every registered client, and client processes whose binder dies are restarted from
 * the configured service list.
 */
package com.selrador.system.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.spd.ISpdTransferCallBack;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.selrador.system.aidl.IBluetoothInterface;
import com.selrador.system.aidl.IRadioInterface;
import com.selrador.system.aidl.ISpdMcuDataCallback;
import com.selrador.system.aidl.ISpdService;
import com.selrador.system.aidl.ISpdServiceCallback;
import com.selrador.system.config.ProcessManager;
import com.selrador.system.config.SystemConfigHelper;
import com.selrador.system.config.SystemConfigInfo;
import com.selrador.system.config.SystemConfigInfo.ServiceItem;
import com.selrador.system.config.TouchFileHelper;
import com.selrador.system.entity.aidl.DataWrapper;
import com.selrador.system.entity.aidl.DeviceStatusInfo;
import com.selrador.system.entity.aidl.SourceInfo;
import com.selrador.system.handler.HandlerManager;
import com.selrador.system.jni.SpdHal;
import com.selrador.system.jni.SystemCommunication;
import com.selrador.system.source.SourceSave;
import com.selrador.system.utils.ConfigUtils;
import com.selrador.system.utils.KeyInfo;
import com.selrador.system.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpdService extends ISpdService.Stub {
    private static final String   TAG = "SpdService";
    /**
     * Debug is a constant true, so the DLOG calls it guards in sendCommonToSouce and
     * sendCallStatus always run.
     */
    private static final Boolean  Debug = true;
    private int                   enterLearnSource = -1;
    /**
     * Holds one callback per package name, and a later registration under the same name replaces
     * the earlier one. Every read and write synchronizes on this map. The fan-out methods either
     * make their remote calls while holding the lock or work on a copy made by copyCallbacks.
     */
    private HashMap<String, ISpdServiceCallback>  callbacks = new HashMap<String, ISpdServiceCallback>();

    private HandlerManager        mHandlerManager;
    private BroadcastHandle       mBroadcastHandle;
    /**
     * Assigned once in the constructor, before anything can post to it; the null checks in sendCmd
     * and the related methods only matter if those are called earlier.
     */
    private volatile ServiceHandler     mServiceHandler;
    private Context               mContext;
    private SystemConfigHelper    mSystemConfigHelper;
    private SystemConfigInfo      mSystemConfigInfo;
    private SettingObserver       mSettingObserver;
    /**
     * Set as the first step of the constructor, so getInstance, which ServiceHandler uses for its
     * volume poll, returns this object from then on; constructing a second SpdService would
     * overwrite it.
     */
    private static SpdService     instance;
    private SystemCommunication   mMcuPort;
    /**
     * Maps package names to configured ServiceItem entries; it stays null when the configuration
     * could not be read, and every user checks for that. Each item's retryCount limits restarts
     * after binder death.
     */
    HashMap<String, ServiceItem> mServiceList;
    private SpdNative mSpdNative;
    /**
     * Package last restarted by a binder-death handler; registerSpdServiceCallback clears it when
     * that same package registers again and uses the match to decide whether to resume the media
     * audio source.
     */
    private String   mDiedService = null;
    /**
     * Stores String.hashCode values of the navigation package names, not the names themselves;
     * onAudioFocusListen hashes the caller's package prefix and looks it up here.
     */
    private ArrayList<Integer> mNaviAppList = new ArrayList<Integer>();
    private SystemInfoWindowManager mSystemWindow;
    /**
     * The package that was on top when handleNaviKey switched to the navigation app, so the next
     * key press can switch back to it.
     */
    private  String mLastApp;

    /**
     * The steps follow their dependencies. The HandlerThread starts before its Looper is fetched
     * for ServiceHandler. HandlerManager and SettingObserver both receive that handler.
     * initMcuPort reads mSystemConfigInfo, and systemReady uses mSettingObserver.
     * HandlerManager.initCompleted runs last, after the receiver is registered. A null
     * configuration is only logged, and the getters below then fall back to fixed defaults.
     */
    public SpdService(Context context) {
        instance = this;
        mContext = context;
        mSystemConfigHelper = new SystemConfigHelper(mContext);
        mSystemConfigInfo = mSystemConfigHelper.getSystemConfigInfo();
        // start must come before getLooper, which waits until the new thread has prepared its
        // Looper; ServiceHandler then runs every message on this thread.
        HandlerThread thread = new HandlerThread("spdservice");
        thread.start();
        Looper serviceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(serviceLooper);
        //先初始化.因为后面会用到
        initConfig();
        mHandlerManager = new HandlerManager(mContext,mServiceHandler);
        mSettingObserver = new SettingObserver(mContext,mServiceHandler);
        mSystemWindow = new SystemInfoWindowManager(mContext);
        if(mSystemConfigInfo != null) {
            LogUtil.Debug       = mSystemConfigInfo.isDebugEnable();
            mServiceList        = mSystemConfigInfo.getServiceList();
            LogUtil.DLOG(TAG, "Protocol type = "+mSystemConfigInfo.getProtocolType());
        } else {
            LogUtil.ELOG(TAG, "mSystemConfigInfo is null ");
        }
        initMcuPort();
        // The last action is a plain string answered in BroadcastHandle with the current
        // illumination status; the others are standard platform and USB actions.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(UsbManager.ACTION_USB_STATE);
        intentFilter.addAction("AUTONAVI_STANDARD_BROADCAST_SEND");
        mBroadcastHandle = new BroadcastHandle();
        context.registerReceiver(mBroadcastHandle,intentFilter);
        systemReady();
        mHandlerManager.initCompleted();
    }
    /**
     * Passes the single app stored under SETTING_NAVI_APP to the HAL with first argument 1, while
     * systemReady passes the whole list with 0; nothing is sent when the setting is unset.
     */
    public void setNaviPackName() {
        String NativPackageName = SourceSave.getSettingStringValue(mContext,
                "SETTING_NAVI_APP", null);
        if(NativPackageName != null) {
            String naviApps[] = new String[]{NativPackageName};
            SpdHal.SetNaviPackageNames(1, naviApps);
        }
    }

    /**
     * Called once from the constructor after mSettingObserver exists. It pushes stored settings
     * into the observer and the HAL, registers the HAL transfer callback, and syncs touch data.
     */
    public void systemReady() {
        mSpdNative = SpdNative.getInstance();
        int usbOtg = SourceSave.getSettingIntValue(mContext,
                "SETTING_USB_DEBUG_ENABLE", 0);
        // Only a stored value of 0 is pushed to the observer; any other value leaves the
        // observer's state as it is.
        if(usbOtg == 0) {
            mSettingObserver.setUsbOtg(usbOtg);
        }
        String naviApps = SourceSave.getSettingStringValue(mContext,
                "SETTING_NAVI_APP_LIST", null);
        if(naviApps != null) {
            // Example: a stored value "a,b,a" puts two hashes into mNaviAppList because repeats
            // are skipped, but the HAL still receives all three strings.
            String[] naviAppList = naviApps.split(",");
            if(naviAppList != null) {
                for(int i = 0;i < naviAppList.length;i++) {
                    Integer key = naviAppList[i].hashCode();
                    if(!mNaviAppList.contains(key)) {
                        mNaviAppList.add(key);
                    }
                }
                SpdHal.SetNaviPackageNames(0,naviAppList);
            }

        } else {
            LogUtil.ELOG(TAG,"navi list is empty");
        }
        setNaviPackName();
        // Lets the HAL push frames toward the MCU; they go through sendMcuData without
        // acknowledgement.
        SpdHal.SetTransferCallBack(mSpdTransferCallBack);
        mSettingObserver.initialScreenPoint();

        // Only platform ID 1 watches the mixer-scale setting; setReverseMuteScale returns early on
        // other platforms with the same test.
        if (getPlatFormID() == 1) {
            mSettingObserver.register(android.provider.Settings.System.getUriFor("SETTING_REVERSEMUTE_SCALE"));
        }
        TouchFileHelper.syncTouchData(mContext);
    }
    /**
     * Reads the scale setting, defaulting to 0, and sets the mixer percentage before enabling the
     * mixer for the same index 1. A RemoteException is only logged, so the enable call may be
     * skipped if the first call throws.
     */
    public void setReverseMuteScale() {
        if (getPlatFormID() != 1)  return;
        int scale = Settings.System.getInt(mContext.getContentResolver(),"SETTING_REVERSEMUTE_SCALE", 0);
        LogUtil.ELOG(TAG,"setReverseMuteScale: "+scale);
        try {
            SpdHal.setAudioMixerPercent(1, scale);
            SpdHal.setAudioMixerEnable(1, 1);
        } catch (RemoteException e) {
            LogUtil.ELOG(TAG,"setReverseMuteScale: RemoteException = "+e.getMessage());
        }
    }

    public static SpdService getInstance() {
        return instance;
    }

    public SourceInfo getSourceInfo(int source) {
        return mHandlerManager.getSourceInfo(source);
    }
    public SourceInfo getCurrentSourceInfo() {
        return mHandlerManager.getCurrentSourceInfo();
    }
    /**
     * Only 440 and 441 pass through. Any other value, including the 0 used when there is no
     * configuration, becomes 442.
     */
    public int getPowerKeyCodec() {
        int power = 0;
        if(mSystemConfigInfo != null){
            power = mSystemConfigInfo.getPowerKeyCodec();
        }
        if(power != 440 && power != 441)
            power = 442;
        return power;
    }

    @Override
    public int getMaxVolume() {
        // 20 is returned only when no configuration was loaded; otherwise the configured value is
        // returned as is.
        int vol = 20;
        if(mSystemConfigInfo != null) {
            vol = mSystemConfigInfo.getMaxVolume();
        }
        return vol;
    }
    public int getAutoMute() {
        if(mSystemConfigInfo != null) {
            return mSystemConfigInfo.getAutoMute();
        }
        return 0;
    }

    /**
     * Returns 0 without a configuration, so every branch guarded by platform ID 1 is skipped in
     * that case.
     */
    public int getPlatFormID() {
        if(mSystemConfigInfo != null) {
            return mSystemConfigInfo.getPlatformID();
        }
        return 0;
    }

    /**
     * Posts a message with what set to cmd, arg1 set to arg1 and arg2 set to 0; times is a delay
     * in milliseconds, and 0 posts at once. Example: sendCmd(393225, 0, 500) queues code 393225 to
     * run half a second later. With three ints the last one is always the delay, never arg2.
     */
    public void sendCmd(int cmd,int arg1,int times) {
        if(mServiceHandler != null) {
            if(times == 0)
                mServiceHandler.sendMessage(mServiceHandler.obtainMessage(cmd,arg1,0));
            else
                mServiceHandler.sendMessageDelayed(mServiceHandler.obtainMessage(cmd,arg1,0),times);
        } else {
            LogUtil.ELOG(TAG,"mServiceHandler is null");
        }

    }

    /**
     * Same as the three-int overload but also sets arg2; the fourth argument is the delay.
     */
    public void sendCmd(int cmd,int arg1,int arg2,int times) {
        if(mServiceHandler != null) {
            if(times == 0)
                mServiceHandler.sendMessage(mServiceHandler.obtainMessage(cmd,arg1,arg2));
            else
                mServiceHandler.sendMessageDelayed(mServiceHandler.obtainMessage(cmd,arg1,arg2),times);
        } else {
            LogUtil.ELOG(TAG,"mServiceHandler is null");
        }
    }

    /**
     * The Bundle travels as msg.obj and is always posted without delay; HandlerManager reads its
     * keys through the default branch of ServiceHandler.
     */
    public void sendCmd(int cmd,Bundle bundle) {
        if(mServiceHandler != null) {
            Message msg = mServiceHandler.obtainMessage(cmd,bundle);
            mServiceHandler.sendMessage(msg);
        } else {
            LogUtil.ELOG(TAG,"mServiceHandler is null");
        }
    }

    /**
     * Drops every pending message with this code. setSystemCmd calls it before reposting so that
     * only the newest request stays queued.
     */
    public void removeCmd(int msgCmd) {
        if(mServiceHandler != null) {
            mServiceHandler.removeMessages(msgCmd);
        }
    }

    public boolean hasMsgCmd(int msgCmd) {
        if(mServiceHandler != null) {
            return mServiceHandler.hasMessages(msgCmd);
        }
        return false;
    }

    public void modeClick(int type) {
        mSystemWindow.modeClick(type);
    }
    public void startNaviApp() {
        handleNaviKey();
    }
    /**
     * A setting naming either of the two listed packages is served by sending state 3 to the
     * adapter package's callback instead of launching anything. Otherwise an empty or missing
     * value falls back to one fixed package. If that package has no launch intent, setFlags throws
     * and the catch only logs.
     */
    public void startVoiceApp() {
        String pkName = Settings.System.getString(mContext.getContentResolver(), "SETTING_SPEECH_RECOGNITION");
        if(pkName != null)
            pkName = pkName.trim();
        try {
            if("com.tencent.wecarspeech".equals(pkName) || "com.txznet.txz".equals(pkName)) {
                sendCommonToSouce("com.selrador.tasAdapter", 3, -1, 0);
            } else {
                if(TextUtils.isEmpty(pkName))
                    pkName = "com.google.android.apps.googleassistant";

                PackageManager packageManager = mContext.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(pkName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }

        } catch (Exception e) {
            LogUtil.ELOG(TAG,"startVoiceApp failed: "+pkName);
        }
    }
    /**
     * Builds an implicit intent limited to one package; any failure, such as no activity matching
     * the action, is logged and swallowed.
     */
    public void  startActivityByAction(String packName,String action) {
        try{
            Intent intent = new Intent(action);
            intent.setPackage(packName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.ELOG(TAG,"startActivityByAction failed"+packName);
        }
    }

    /**
     * Uses "index" as the extra key and 0 as its value.
     */
    public void startActivityByClass(String classPath,String className) {
        startActivityByClass(classPath,className,0);
    }
    public void startActivityByClass(String classPath,String className,int index) {
        startActivityByClass(classPath,className,"index",index);
    }

    /**
     * Starts the exact component and puts a single int extra under extraTag; start failures are
     * only logged.
     */
    public void startActivityByClass(String classPath,String className,String extraTag,int index) {
        try{
            ComponentName cn = new ComponentName(classPath,className);
            Intent intent = new Intent();
            intent.setComponent(cn);
            intent.putExtra(extraTag,index);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.ELOG(TAG,"startActivityByClass failed"+classPath);
        }
    }


    /**
     * Force-stops the whole package through ActivityManager; exceptions, for example from a
     * missing permission, are logged and swallowed.
     */
    public void killActivityByPackage(String pkgName) {
        try{
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            if(am != null) {
                am.forceStopPackage(pkgName);
            }
        } catch (Exception e) {
            LogUtil.ELOG(TAG,"killActivityByPKG failed"+pkgName);
        }
    }

    /**
     * Returns false whenever the MCU port has been released, which happens while onSleepCheck
     * reports sleep.
     */
    public boolean reportSystemKey(byte keyType, int keyCode) {
        if(mMcuPort != null) {
            return mMcuPort.reportSystemKey(keyType,keyCode);
        }
        return false;
    }
    public void setKeyBeepEnable() {
        mSettingObserver.setKeyBeepEnable();
    }

    /**
     * Builds a frame whose first byte counts the bytes after it. Example: type 5 with a 3-byte buf
     * gives size 7 and an 8-byte frame: 7, SYSTEM_LINGO, SET_SETTINGS_REQ, 1, 5, then the three
     * payload bytes. It is sent without acknowledgement, and nothing is sent under
     * PROTOCOL_TAIWAN_HANGCHUANG. The size is kept in a byte, so buf.length + 4 above 127 wraps
     * negative, the allocation throws, and the catch only logs.
     */
    public void sendMcuConfigSettings(int type,byte[] buf){
        try{
            if(SystemCommunication.getProtocolType() != SystemCommunication.PROTOCOL_TAIWAN_HANGCHUANG) {
                byte size = (byte) (buf.length + 4);
                byte[] cmdBuf = new byte[size + 1];
                cmdBuf[0] = size;
                cmdBuf[1] = SystemCommunication.SYSTEM_LINGO;
                cmdBuf[2] = SystemCommunication.SET_SETTINGS_REQ;
                cmdBuf[3] = 1;
                cmdBuf[4] = (byte) type;
                System.arraycopy(buf, 0, cmdBuf, 5, buf.length);
                sendMcuData(cmdBuf, SystemCommunication.CMD_NOT_ACK);
            }
        } catch ( Exception e) {
            LogUtil.ELOG(TAG,"sendMcuConfigSettings error");
        }
    }

    /**
     * Toggles between the navigation app and whatever was on top before it. Example: with "x" on
     * top and navigation app "n", mLastApp becomes "x" and "n" is launched. A second press with
     * "n" on top relaunches "x", falling back to the home action if that fails.
     */
    private void handleNaviKey() {
        String naviApp = getNaviAppPackageName(mContext);
        String topApp = getTopAppPackageName(mContext);
        LogUtil.DLOG(TAG,"handleNaviKey:"+naviApp+",topApp:"+topApp);
        if(topApp != null){
            if(topApp.equals(naviApp)){
                // startApp returns false for a null mLastApp, which happens when no switch to
                // navigation has been recorded yet, so the home action runs instead.
                if(!startApp(mContext,mLastApp)) {
                    startHomeApp(mContext);
                }
            } else {
                mLastApp = topApp;
                // If the navigation package is unset or cannot be launched, the settings screen
                // opens so the user can choose one.
                if(!startApp(mContext,naviApp)) {
                    startSettingsApp(mContext);
                }
            }
        }else{
            if(!startApp(mContext,naviApp)) {
                startSettingsApp(mContext);
            }
        }
    }
    /**
     * Uses getRunningTasks(1) and takes the package of the top activity in the most recent task;
     * it returns null for a null context or an empty task list.
     */
    private String getTopAppPackageName(Context context) {
        if(context == null) {
            LogUtil.DLOG(TAG,"getTopApp context is null!");
            return null;
        }
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if(runningTasks != null && runningTasks.size() > 0) {
            return runningTasks.get(0).topActivity.getPackageName();
        }
        return null;
    }
    /**
     * Launches with NEW_TASK and RESET_TASK_IF_NEEDED. It returns false for a null context or
     * package name, and also for any exception, such as a package with no launch intent making
     * setFlags throw.
     */
    public boolean startApp(String pkgName){
        if(mContext == null || pkgName == null) {
            LogUtil.DLOG(TAG,"startApp failed! context:"+mContext+",packageName:"+pkgName);
            return false;
        }
        try{
            int launchFlag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
            PackageManager pm = mContext.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(pkgName)  ;
            intent.setFlags(launchFlag);
            mContext.startActivity(intent);
            return true;
        }catch (Exception e) {
        }
        return false;
    }

    /**
     * Unlike the public overload, it starts the launch intent exactly as the package manager
     * returns it, without adding any flags; any exception gives false.
     */
    private boolean startApp(Context context,String pkgName) {
        if(context == null || pkgName == null) {
            LogUtil.DLOG(TAG,"startApp failed! context:"+context+",packageName:"+pkgName);
            return false;
        }
        try{
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(pkgName)  ;
            context.startActivity(intent);
            return true;
        }catch (Exception e) {
        }
        return false;
    }

    private String getNaviAppPackageName(Context context) {
        if(context == null) {
            LogUtil.DLOG(TAG,"getNaviApp context is null!");
            return null;
        }
        return Settings.System.getString(context.getContentResolver(),
                "SETTING_NAVI_APP");
    }

    /**
     * Opens the settings action with index 10000 in the "index" extra; a start failure is silently
     * ignored.
     */
    private void startSettingsApp(Context context) {
        if(context == null) {
            LogUtil.DLOG(TAG,"startSettingsApp context is null!");
            return;
        }
        int launchFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;

        Intent intent = new Intent("com.selrador.action.settingui");
        intent.putExtra("index",10000);
        intent.setFlags(launchFlags);
        try{
            context.startActivity(intent);
        }catch(Exception e){
        }
    }

    /**
     * Starts the home action in a new task; if no activity handles it, the exception is silently
     * ignored.
     */
    private void startHomeApp(Context context){
        if(context == null) {
            LogUtil.DLOG(TAG,"startHomeApp context is null!");
            return;
        }
        int launchFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;


        Intent intent = new Intent("com.selrador.home");
        intent.setFlags(launchFlags);
        try{
            context.startActivity(intent);
        }catch (Exception e) {
        }
    }


    //广播方法用来注册各类事件.
    class BroadcastHandle extends BroadcastReceiver {
        /**
         * On boot it asks startReverseServer to start the DVR service at once, starts every
         * enabled configured service, and then queues 393216, which ServiceHandler handles. USB
         * state changes are turned into arg1 values 1 and 0. Time and date changes are sent to the
         * MCU directly on the receiver thread when the port is open.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                LogUtil.DLOG(TAG, "SERVER_HANDLER_BOOT_COMPLETE");
                startReverseServer(1);
                startSourceService();
                sendCmd(393216,0,0);
            }  else if(UsbManager.ACTION_USB_STATE.equals(action)) {
                boolean connected = intent.getBooleanExtra(UsbManager.USB_CONNECTED,false);
                sendCmd(393237,connected?1:0,0);
            } else if(Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
                if(mMcuPort != null)
                    mMcuPort.setDataTimeReq();
            } else if ("AUTONAVI_STANDARD_BROADCAST_SEND".equals(action)) {
                 Bundle data = intent.getExtras();
                 // Only a request with KEY_TYPE 10016 and EXTRA_TYPE 0 is answered, and absent
                 // keys read as 0. The reply goes out through sendAutoMapLightStatus with the
                 // value from getILLStatus.
                 int KEY_TYPE=data.getInt("KEY_TYPE", 0);
                 int EXTRA_TYPE=data.getInt("EXTRA_TYPE", 0);
                 if(KEY_TYPE == 10016 && EXTRA_TYPE == 0) {
                     LogUtil.DLOG(TAG, "AUTONAVI_STANDARD_BROADCAST_SEND: get iLLStatus");
                     sendAutoMapLightStatus(getILLStatus());
                 }
            }
        }
    };

    //消息处理引用.
    private class ServiceHandler extends Handler {
        /**
         * Bound to the looper of the spdservice thread, so every message the service posts runs
         * there in posting order.
         */
        public ServiceHandler(Looper looper) {
            super(looper);
        }
        /**
         * Codes listed here are handled inline and all other codes go to HandlerManager. Code
         * 393216 does both: it runs local setup first and then is also passed on.
         */
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 393216:
                    //消息处理的时候是单例的.这样也就不用考虑线程保护.均是在handler的主线程中执行.
                    mSettingObserver.initDef();
                    onBootComplete();
                    mHandlerManager.handleCmd(msg);
                    break;
                // Posted by onBootComplete two seconds after a failed audio restore. It is a
                // single retry, and another failure is only logged.
                case 393217:
                    if(mHandlerManager.startAudioSaveSource(false) == -1) {
                        LogUtil.ELOG(TAG, "SERVER_HANDLER_AUDIO_RETRY failed");
                    }
                    break;
                case 393221:
                    mHandlerManager.checkSleepByAcc();
                    break;
                case 393224:
                    if(mMcuPort != null) {
                        mMcuPort.setVolumeReq(mContext, msg.arg1, msg.arg2);
                    }
                    break;
                // Polls the MCU for volume and schedules itself again 500 ms later, so after the
                // first post it repeats for the life of the service. While the port is released
                // the MCU call is skipped but the chain keeps going.
                case 393225:
                    if(mMcuPort != null) {
                        mMcuPort.getVolumeReq(mContext);
                    }
                    SpdService.getInstance().sendCmd(393225, 0, 500);
                    break;
                case 393223:
                    if(mMcuPort != null) {
                        mMcuPort.setDataTimeReq();
                    }
                    break;
                case 393220:
                    startReverseServer(msg.arg1);
                    break;
                case 393219:
                    mHandlerManager.handlerBrightness(msg.arg1, msg.arg2);
                    break;
                // arg1 is only logged. Tethering is switched on for both connect and disconnect
                // events whenever the HAL reports it as on by default.
                case 393237:
                    LogUtil.DLOG(TAG, "SERVER_HANDLER_USB_STATE: UsbConnect="+msg.arg1);
                    if (SpdHal.IsUsbShareNetworkDefaultOn()) {
                        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                        cm.setUsbTethering(true);
                    }
                    break;
                // Every client first receives state 9 with arg2 as id. The port is then reopened
                // or released depending on onSleepCheck, and the follow-up messages run only when
                // it returns true.
                case 393226:
                    sendCommonToSouce(null, 9, msg.arg2, 0);
                    if(onSleepCheck(msg.arg1,msg.arg2)) {
                        sendCmd(262156,0,0);
                        //休眠后，唤醒需要重设时间与音量
                        sendCmd(393223,0,0);
                        sendCmd(393225,0,0);
                    }
                    break;
                // On every platform onSleepCheck opens or closes the port, but only platform ID 1
                // also resends the audio channel and restarts the volume poll after waking.
                case 2097170:
                    if(onSleepCheck(msg.arg1, msg.arg2)) {
                        if (getPlatFormID() == 1)
                        {
                            LogUtil.DLOG(TAG, "POWER_HANDLE_NOTIFY_SLEEP_STATUS: sendCmd AUDIO_HANDEL_CHANNEL_RESEND");
                            sendCmd(262156,0,0);
                            sendCmd(393225,0,0);
                        }
                    }
                    break;
                // msg.obj carries the learned key map with an unchecked cast; onKeyLearn passes it
                // on to every registered client.
                case 2097154:
                    onKeyLearn((Map<Integer, Integer>) msg.obj);
                    break;
                default:
                    mHandlerManager.handleCmd(msg);
                    break;
            }
        }
    }

    /**
     * Created for each registration; it ties a package name to the callback's binder so a death
     * notice can be traced back to the package and its restart settings.
     */
    private class CallbackDeathWrapper implements IBinder.DeathRecipient {
        private final String sourcePackageName;
        private final ISpdServiceCallback callback;
        public CallbackDeathWrapper(String pn,ISpdServiceCallback clbk){
            sourcePackageName = pn;
            callback = clbk;
        }
        /**
         * Registering on a binder that has already died throws RemoteException, which makes
         * registerSpdServiceCallback fail before anything is stored.
         */
        public void linkToDeath() throws RemoteException{
            callback.asBinder().linkToDeath(this,0);
        }
        public void unlinkToDeath() {
            callback.asBinder().unlinkToDeath(this,0);
        }

        @Override
        public void binderDied() {
            LogUtil.ELOG(TAG, "service died:"+sourcePackageName);
            unlinkToDeath();
            synchronized(callbacks){
                if(!ProcessManager.isProcessExist(sourcePackageName)) {
                    callbacks.remove(sourcePackageName);
                    LogUtil.ELOG(TAG, "callbacks remove:"+sourcePackageName);
                }

            }

            //非正常死亡需要进行重启操作
            if(mServiceList != null) {
                ServiceItem item = mServiceList.get(sourcePackageName);
                if(item != null && item.retryCount < 3) {
                    item.retryCount++;
                    // isdup true records the package in mDiedService so its next registration can
                    // restore the media audio source.
                    startService(sourcePackageName,item.actionName,true);
                } else {
                    LogUtil.ELOG(TAG,"max retry limint : "+sourcePackageName);
                }
            }
        }
    }

    /**
     * Must run before HandlerManager is constructed, as the constructor's own note says; the work
     * itself is delegated to ConfigUtils.
     */
    private void initConfig() {
        ConfigUtils.getInstance(mContext).initConfig();
    }

    /**
     * Does nothing when a port already exists. With a configuration, the UART path, baud rate and
     * protocol come from it; without one, a fixed device at 115200 baud with PROTOCOL_NEW_SPD is
     * used. The callback is attached under the port's monitor, so MCU data flows through
     * systemLingoCallback into HandlerManager.
     */
    private void initMcuPort() {
        if(mMcuPort == null) {
            if(mSystemConfigInfo != null) {
                mMcuPort = new SystemCommunication(mSystemConfigInfo.getUartPort(),mSystemConfigInfo.getBaudRate(),
                      mSystemConfigInfo != null?mSystemConfigInfo.getProtocolType():SystemCommunication.PROTOCOL_NEW_SPD);
            } else {
                mMcuPort = new SystemCommunication("/dev/ttyHSL2",115200,SystemCommunication.PROTOCOL_NEW_SPD);
            }
            synchronized (mMcuPort) {
                mMcuPort.setSystemCallback(systemLingoCallback);
            }
        }
    }

    /**
     * Releasing and clearing the field happen inside the port's monitor; sendMcuData takes the
     * same monitor, so no frame can be written to a port that is being released.
     */
    private void releaseMcuPort() {
        if(mMcuPort != null) {
            synchronized (mMcuPort) {
                mMcuPort.release();
                mMcuPort = null;
            }
        }
    }
    /**
     * Only sleep 0 together with sperate 0 reopens the port, restarts enabled services that are
     * not running, and returns true. Example: (0, 0) gives true, while (1, 0) or (0, 2) releases
     * the port and gives false.
     */
    private boolean onSleepCheck(int sleep,int sperate) {
        boolean isInitUart = false;
        LogUtil.DLOG(TAG,"onSleepCheck: sleep="+sleep+" sperate="+sperate);
        if(sleep == 0 && sperate == 0) {
            initMcuPort();
            checkKillService();
            isInitUart = true;
        } else {
            releaseMcuPort();
        }
        return isInitUart;
    }

    //开始启动所有的Service服务
    private void startSourceService() {
        // Started once at boot with isdup false, so these starts never set mDiedService; disabled
        // entries are only logged.
        if(mServiceList != null) {
            Iterator<Map.Entry<String,ServiceItem>> iter = mServiceList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String,ServiceItem> entry = iter.next();
                ServiceItem item = entry.getValue();
                if(item == null) continue;
                if(item.bEnable) {
                    startService(entry.getKey(),item.actionName,false);
                } else {
                    LogUtil.DLOG(TAG,"service disable :"+entry.getKey());
                }

            }
        }
    }

    //判断应用是否还存活.
    private void checkKillService() {
        // Runs after waking. Every enabled package that HandlerManager reports as not running is
        // started again, also with isdup false.
        if(mServiceList != null) {
            Iterator<Map.Entry<String,ServiceItem>> iter = mServiceList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String,ServiceItem> entry = iter.next();
                ServiceItem item = entry.getValue();
                if(item == null || !item.bEnable) continue;
                if(!mHandlerManager.isApkRunning(entry.getKey())) {
                    LogUtil.DLOG(TAG,"resume kill service:"+entry.getKey());
                    startService(entry.getKey(),item.actionName,false);
                }
            }
        }
    }

    /**
     * Does nothing while HandlerManager reports sleep, so death-triggered restarts during sleep
     * are dropped even though retryCount was already raised. It sends an implicit intent limited
     * to the package, and failures are logged.
     */
    private void startService(String packName,String action,boolean isdup) {
        try {
            if(mHandlerManager.isSleepState()){
                LogUtil.DLOG(TAG,"startService failed current is sleeping:"+packName);
                return;
            }
            LogUtil.DLOG(TAG, "startService:" + packName );
            if(isdup){
                mDiedService = packName;
            }
            Intent intent = new Intent();
            intent.setPackage(packName);
            intent.setAction(action);
            mContext.startService(intent);
        } catch (Exception e) {
            LogUtil.ELOG(TAG, "startService failed! :"+packName, e);
        }
    }

    @Override
    public void registerSpdServiceCallback(String sourcePackageName, ISpdServiceCallback sourceService) throws RemoteException {
        LogUtil.DLOG(TAG, "registerSpdServiceCallback start:" + sourcePackageName);
        final CallbackDeathWrapper wrapper = new CallbackDeathWrapper(sourcePackageName, sourceService);
        wrapper.linkToDeath();
        synchronized(callbacks) {
            if(callbacks.containsKey(sourcePackageName)) {
                callbacks.remove(sourcePackageName);
            }
            callbacks.put(sourcePackageName,sourceService);
        }
        if("com.selrador.setting".equals(sourcePackageName)){
            // Registration of the settings package triggers message 65542, which goes to
            // HandlerManager through the default branch.
            sendCmd(65542,0,0);
        }
        //针对服务的重启进行相关的Audio焦点的重设工作.
        if(mDiedService != null && mDiedService.equals(sourcePackageName)) {
            mDiedService = null;
            if(sourcePackageName.equals("com.selrador.media")) {
                String audioPackage = getCurrentSourceType(true);
                if(audioPackage != null && audioPackage.equals("com.selrador.media")) {
                    if(mHandlerManager.startAudioSaveSource(true) == -1) {
                        LogUtil.ELOG(TAG,"Resume Media Source error!");
                    }
                }
            }
        }
        if(mServiceList != null) {
            ServiceItem item = mServiceList.get(sourcePackageName);
            if(item != null) {
                item.retryCount = 0;
            }
        }
        LogUtil.DLOG(TAG, "registerSpdServiceCallback end:" + sourcePackageName);
    }

    @Override
    public void registerSourceInterface(String sourcePackageName, IBinder sourceInterface)
            throws RemoteException {
        if("com.selrador.radio".equals(sourcePackageName)) {
            IRadioInterface mRadioInterface = IRadioInterface.Stub.asInterface(sourceInterface);
            mRadioInterface.onRadioInfoChange();
        }
        if("com.selrador.bluetooth".equals(sourcePackageName)) {
            IBluetoothInterface mBluetoothInterface = IBluetoothInterface.Stub.asInterface(sourceInterface);
            mBluetoothInterface.onBluetoothInfoChange();
        }
    }

    @Override
    public void unRegisterSpdServiceCallback(String sourcepackageName) throws RemoteException {
        synchronized(callbacks) {
            if(callbacks.containsKey(sourcepackageName)) {
                LogUtil.DLOG(TAG,"unRegisterSpdServiceCallback:"+sourcepackageName);
                callbacks.remove(sourcepackageName);
            }
        }
    }

    @Override
    public void unRegisterSourceInterface(String sourcePackageName)
            throws RemoteException {
    }

    @Override
    public ISpdServiceCallback getSpdServcieCallback(String sourcePackageName) throws RemoteException {
        synchronized(callbacks){
            if(callbacks.containsKey(sourcePackageName)){
                return callbacks.get(sourcePackageName);
            }
            return null;
        }
    }

    @Override
    public IBinder getSourceInterface(String sourcePackageName) throws RemoteException {
        return null;
    }

    @Override
    public void syncSourceInfo(String packageName, DataWrapper info) throws RemoteException {
        mHandlerManager.syncSourceInfo(packageName,info);
    }

    @Override
    public String getCurrentSourceType(boolean isAudio) throws RemoteException {
        return mHandlerManager.getCurrentSourceType(isAudio);
    }

    @Override
    public DataWrapper getSourceInfo(String packageName) throws RemoteException {
        return (DataWrapper) mHandlerManager.getSourceInfo(packageName);
    }

    @Override
    public String getSerialNumber() throws RemoteException {
        return null;
    }

    @Override
    public int getPowerState() throws RemoteException {
        return mHandlerManager.isSleepState() ? 6 : 0;
    }

    @Override
    public int getBluetoothState() throws RemoteException {
        return ((DeviceStatusInfo) getSourceInfo(255)).blue_on;
    }

    @Override
    public boolean getCallState() throws RemoteException {
        return ((DeviceStatusInfo) getSourceInfo(255)).callStatus != 0;
    }
    @Override
    public boolean getCallStateByType(int type) throws RemoteException {
        DeviceStatusInfo info = (DeviceStatusInfo) getSourceInfo(255);
        return info.callStatus != 0 && info.callType == type;
    }
    @Override
    public int getUsbDeviceState() throws RemoteException {
        return 0;
    }

    @Override
    public int getUsbDeviceStateById(int deviceID) throws RemoteException {
        return 0;
    }

    @Override
    public boolean getAuthenticateState() throws RemoteException {
        return false;
    }

    @Override
    public String getSystemFileVersionInfo(int fileType) throws RemoteException {
        return null;
    }

    @Override
    public int getPackageDevice(String packageName) throws RemoteException {
        return mHandlerManager.getPackageDevice(packageName);
    }

    @Override
    public boolean getDebugEnable() {
        if(mSystemConfigInfo != null) {
            return mSystemConfigInfo.isDebugEnable();
        }
        return false;
    }
    @Override
    public void setDebugEnable(boolean enable) throws RemoteException {
        if(mSystemConfigInfo != null) {
            mSystemConfigInfo.setDebugEnable(enable);
        }
    }


    @Override
    public void enterSource(String packageName) throws RemoteException {
        Bundle b = new Bundle();
        b.putString("request_source",packageName);
        sendCmd(131072,b);
    }

    @Override
    public void exitSource(String packageName) throws RemoteException {
        Bundle b = new Bundle();
        b.putString("request_source",packageName);
        sendCmd(131073,b);
    }

    @Override
    public void requestAudioFocus(String packageName, int type, int position) throws RemoteException {
        Bundle b = new Bundle();
        b.putString("request_focus", packageName);
        b.putInt("request_type",type);
        b.putInt("request_device",position);
        sendCmd(262144,b);
    }
    @Override
    public void releaseAudioFocus(String packageName,int type) throws RemoteException {
        Bundle b = new Bundle();
        b.putString("request_focus",packageName);
        b.putInt("request_type",type);
        sendCmd(262145,b);
    }

	@Override
    public boolean handlerCustomKeyEvent(KeyEvent key) throws RemoteException {
        return mHandlerManager.handlerCustomKeyEvent(key);
    }

    @Override
    public void sendKeyEvent(int action, int code) throws RemoteException {
        KeyInfo.sendEvent(code, action);
    }

    @Override
    public void setSwcLearn(boolean enable, int keyCode) throws RemoteException {
        int open = 0;
        if(enable) open = 1;
        sendCmd(65537,open,keyCode,0);
    }

    @Override
    public void setLearnKeyVlaue(int key) throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putInt("learn_value",key);
        sendCmd(65538,bundle);
    }

    @Override
    public void saveLearnData(boolean isOk, int keyCode) throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putBoolean("learn_save",isOk);
        bundle.putInt("learn_source",keyCode);
        sendCmd(65539,bundle);
    }

    @Override
    public int registerMcuDataCallback(String packageName, int lingo,
            ISpdMcuDataCallback callback) throws RemoteException {
        if(mServiceList != null) {
            ServiceItem item = mServiceList.get(packageName);
            if(item != null) {
                item.retryCount = 0;
            }
        }
        return SystemCommunication.registerMcuDataCallback(packageName, lingo, callback);
    }

    @Override
    public int unRegisterMcuDataCallback(String packageName)
            throws RemoteException {
        return SystemCommunication.unRegisterMcuDataCallback(packageName);
    }

    @Override
    public int sendMcuData(byte[] cmdData, int mode) throws RemoteException {
        SystemCommunication port = mMcuPort;
        if(port != null) {
            synchronized (port) {
                // releaseMcuPort clears mMcuPort under this lock: a released port sends nothing.
                return port == mMcuPort ? port.sendMcuCmd(cmdData, mode) : -1;
            }
        } else {
            return -1;
        }
    }


    @Override
    public void onAudioFocusListen(String packName,int channel,int status) throws RemoteException {
        int idx = packName.indexOf('+');
        if(idx > 0) {
            String name = packName.substring(0,idx);
            Integer code = name.hashCode();
            if(mNaviAppList.contains(code)) {
                // navigation apps are only allowed to duck, never to lose focus
                if(status < 0 && status != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    LogUtil.ELOG(TAG,"navi lost gain error focus="+status+" packName ="+name);
                    status = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
                }
            }
        }
        mHandlerManager.onAudioFocusListen(packName,channel,status);
    }

    @Override
    public int setSystemCmd(int cmd, int param1, int param2) throws RemoteException {
        switch(cmd){
            // Any pending 196616 is dropped and replaced with the new parameters.
            case 1:
                removeCmd(196616);
                sendCmd(196616, param1,
                        param2, 0);
                break;
            case 2:
                if(param1 == 1){
                    removeCmd(196617);
                    sendCmd(196617, param1,
                            param2, 0);
                }
                break;
            // Only param1 0 does anything: it queues 196616 with arguments 1 and 1.
            case 3:
                if(0 == param1){
                    removeCmd(196616);
                    sendCmd(196616, 1,1, 0);
                }
                break;
            // Pending 196616 is always cleared. Then param1 0 posts 0 and 8 at once, param1 1
            // posts 1 and 8 after 500 ms, and any other value leaves nothing queued.
            case 4:
                removeCmd(196616);
                if(0 == param1){
                    sendCmd(196616, 0,8, 0);
                } else if(1 == param1){
                    sendCmd(196616, 1,8, 500);
                }
                break;
            // Goes through ServiceHandler's brightness case, which calls
            // HandlerManager.handlerBrightness with both parameters.
            case 5:
                sendCmd(393219,param1,param2,0);
                break;
            // Repackages the two parameters as "type" and "value" in a Bundle, because this code
            // is also handled as a Bundle message.
            case 131075:
                Bundle bundle = new Bundle();
                bundle.putInt("type", param1);
                bundle.putInt("value", param2);
                sendCmd(131075, bundle);
                break;
            // Pending messages with codes 262155 and 262154 are cleared before the new 262154 is
            // posted.
            case 262154:
                removeCmd(262155);
                removeCmd(262154);
                sendCmd(cmd, param1, param2, 0);
                break;
            default:
                sendCmd(cmd, param1, param2, 0);
                break;
        }
        return 0;
    }

    /**
     * Posts a brightness update with arg1 -1 and sends the two broadcasts before any client is
     * told. Client calls happen while the callbacks lock is held, so a slow client delays
     * registrations until it returns.
     */
    public void onLightStatusChange(String packName,int status) {
        sendCmd(393219,-1,0,0);//发送亮度更新信息
        sendZjCarPlayLightStatus(status);
        sendAutoMapLightStatus(status);
        synchronized(callbacks) {
            try{
                if(packName != null) {
                    ISpdServiceCallback callback = callbacks.get(packName);
                    if(callback != null) {
                        try{
                            callback.onLightStatusChange(status);
                        } catch (RemoteException e) {
                            LogUtil.ELOG(TAG, "onLightStatusChange failed " + packName);
                        }
                    }
                } else {
                    for (Map.Entry<String,ISpdServiceCallback> entry:
                            callbacks.entrySet()) {
                        ISpdServiceCallback item = entry.getValue();
                        if(item != null) {
                            try{
                                item.onLightStatusChange(status);
                            } catch (RemoteException e) {
                                LogUtil.ELOG(TAG, "onLightStatusChange failed " + entry.getKey());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.ELOG(TAG,"onLightStatusChange failed ",e);
            }
        }
    }

    /**
     * A single named client is looked up under the lock but called outside it. The broadcast case
     * iterates a snapshot from copyCallbacks, so register and unregister calls are not blocked
     * during the remote calls.
     */
    public void onReversingStatusChange(String packName,int status) {
        try{
            if(packName != null) {
                ISpdServiceCallback callback;
                synchronized(callbacks) {
                    callback = callbacks.get(packName);
                }
                if(callback != null) {
                    try{
                        callback.onReversingStatusChange(status);
                    } catch (RemoteException e) {
                        LogUtil.ELOG(TAG, "onReversingStatusChange failed :" + packName);
                    }
                }
            } else {
                HashMap<String, ISpdServiceCallback>  backCallList = copyCallbacks();
                for (Map.Entry<String,ISpdServiceCallback> entry:
                        backCallList.entrySet()) {
                    ISpdServiceCallback item = entry.getValue();
                    if(item != null) {
                        try{
                            item.onReversingStatusChange(status);
                        } catch (RemoteException e) {
                            LogUtil.ELOG(TAG, "onReversingStatusChange failed :" + entry.getKey());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.ELOG(TAG,"onReversingStatusChange failed ",e);
        }
    }

    /**
     * Same lookup and snapshot pattern as onReversingStatusChange, carrying the parking status.
     */
    public void onParkingStatusChange(String packName,int status) {
        try{
            if(packName != null) {
                ISpdServiceCallback callback ;
                synchronized(callbacks) {
                    callback = callbacks.get(packName);
                }
                if(callback != null) {
                    try{
                        callback.onParkingStatusChange(status);
                    } catch (RemoteException e) {
                        LogUtil.ELOG(TAG, "onParkingStatusChange failed " + packName);
                    }
                }
            } else {
                HashMap<String, ISpdServiceCallback>  backCallList = copyCallbacks();
                for (Map.Entry<String,ISpdServiceCallback> entry:
                        backCallList.entrySet()) {
                    ISpdServiceCallback item = entry.getValue();
                    if(item != null) {
                        try{
                            item.onParkingStatusChange(status);
                        } catch (RemoteException e) {
                            LogUtil.ELOG(TAG, "onParkingStatusChange failed " + entry.getKey());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.ELOG(TAG,"onParkingStatusChange failed ",e);
        }
    }
    /**
     * Same lookup and snapshot pattern as onReversingStatusChange, carrying the turn status.
     */
    public void onTurnStatusChange(String packName,int status) {
        try{
            if(packName != null) {
                ISpdServiceCallback callback ;
                synchronized(callbacks) {
                    callback = callbacks.get(packName);
                }
                if(callback != null) {
                    try{
                        callback.onTurnStatusChange(status);
                    } catch (RemoteException e) {
                        LogUtil.ELOG(TAG, "onTurnStatusChange failed " + packName);
                    }
                }
            } else {
                HashMap<String, ISpdServiceCallback>  backCallList = copyCallbacks();
                for (Map.Entry<String,ISpdServiceCallback> entry:
                        backCallList.entrySet()) {
                    ISpdServiceCallback item = entry.getValue();
                    if(item != null) {
                        try{
                            item.onTurnStatusChange(status);
                        } catch (RemoteException e) {
                            LogUtil.ELOG(TAG, "onTurnStatusChange failed " + entry.getKey());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.ELOG(TAG,"onTurnStatusChange failed ",e);
        }
    }

    /**
     * Unlike the reversing, parking and turn methods, this keeps the callbacks lock for the whole
     * fan-out, remote calls included.
     */
    public void onPowerStatusChange(String packName,int status) {
        synchronized(callbacks) {
            try{
                if(packName != null) {
                    ISpdServiceCallback callback = callbacks.get(packName);
                    if(callback != null) {
                        try{
                            callback.onPowerStatusChange(status);
                        } catch (RemoteException e) {
                            LogUtil.ELOG(TAG,"onPowerStatusChange failed "+packName);
                        }
                    }
                } else {
                    for (Map.Entry<String,ISpdServiceCallback> entry:
                            callbacks.entrySet()) {
                        ISpdServiceCallback item = entry.getValue();
                        if(item != null) {
                            try{
                                item.onPowerStatusChange(status);
                            } catch (RemoteException e) {
                                LogUtil.ELOG(TAG,"onPowerStatusChange failed "+entry.getKey());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.ELOG(TAG,"onPowerStatusChange failed ",e);
            }
        }
    }

    /**
     * Only stream and status reach the client; id is not forwarded. A missing registration is only
     * logged.
     */
    public void onAudioFocusChanage(String packName,int stream,int id,int status) {
        ISpdServiceCallback callback;
        synchronized(callbacks) {
            callback = callbacks.get(packName);
        }
        if(callback != null) {
            try{
                callback.onAudioFocusChanage(stream,status);
            } catch (RemoteException e){
                LogUtil.ELOG(TAG,"onAudioFocusChanage failed : "+packName,e);
            }
        } else {
            LogUtil.ELOG(TAG,"onAudioFocusChanage not found app service:"+packName);
        }
    }

    /**
     * State 8 with id 6 sends the exit broadcast and power status 0, and id 0 sends the enter
     * broadcast and status 1; other ids send nothing extra. It returns 0 when at least one target
     * callback was found, even if the remote call failed, and -1 otherwise. Example: "a,b" with
     * only "b" registered gives 0.
     */
    public int sendCommonToSouce(String sourcePackageName, int state, int id, int cases) {
        int ret = -1;
        if(Debug) {
            LogUtil.DLOG(TAG,"sendCommonToSouce cmd ="+state + " arg1 = "+id);
        }
        switch(state) {
            case 8:
                if(id == 6) {
                    sendZjCarPlayCommond(0);
                    sendPowerStatus(0);
                } else if(id == 0) {
                    sendZjCarPlayCommond(1);
                    sendPowerStatus(1);
                }
                break;
            default:
                break;
        }
        synchronized(callbacks) {
            try{
                if (sourcePackageName != null) {
                    // The name may be a comma-separated list; each entry must match a registered
                    // name exactly, because no spaces are trimmed.
                    String[] sourceNames = sourcePackageName.split(",");
                    for(int i = 0;i < sourceNames.length;i++) {
                        ISpdServiceCallback callback = callbacks.get(sourceNames[i]);
                        if(callback != null) {
                            try{
                                callback.sendCommonToSouce(state,id,cases);
                            } catch (RemoteException e) {
                                LogUtil.ELOG(TAG,"sendCommonToSouce failed "+sourceNames[i]);
                            }
                            ret = 0;
                        } else {
                            LogUtil.ELOG(TAG,"sendCommonToSouce:not found "+sourceNames[i]);
                        }
                    }
                } else {
                    for (Map.Entry<String,ISpdServiceCallback> entry:
                            callbacks.entrySet()) {
                        ISpdServiceCallback callback = entry.getValue();
                        if(callback != null) {
                            ret = 0;
                            try{
                                callback.sendCommonToSouce(state,id,cases);
                            } catch (RemoteException e) {
                                LogUtil.ELOG(TAG,"sendCommonToSouce failed "+entry.getKey());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.ELOG(TAG,"sendCommonToSouce failed ",e);
            }
        }
        return ret;
    }

    /**
     * Same targeting and return rule as sendCommonToSouce, without the state-8 side effects: 0 if
     * any target callback was found, otherwise -1.
     */
    public int sendCallStatus(String sourcePackageName, int type, int status) {
        int ret = -1;
        if(Debug) {
            LogUtil.DLOG(TAG,"sendCallStatus type ="+type + " callStatus = "+status);
        }
        synchronized(callbacks) {
            try{
                if (sourcePackageName != null) {
                    String[] sourceNames = sourcePackageName.split(",");
                    for(int i = 0;i < sourceNames.length;i++) {
                        ISpdServiceCallback callback = callbacks.get(sourceNames[i]);
                        if(callback != null) {
                            try{
                                callback.onCallStatusChange(type,status);
                            } catch (RemoteException e) {
                                LogUtil.ELOG(TAG,"onCallStatusChange failed "+sourceNames[i]);
                            }
                            ret = 0;
                        } else {
                            LogUtil.ELOG(TAG,"onCallStatusChange:not found "+sourceNames[i]);
                        }
                    }
                } else {
                    for (Map.Entry<String,ISpdServiceCallback> entry:
                            callbacks.entrySet()) {
                        ISpdServiceCallback callback = entry.getValue();
                        if(callback != null) {
                            ret = 0;
                            try{
                                callback.onCallStatusChange(type,status);
                            } catch (RemoteException e) {
                                LogUtil.ELOG(TAG,"onCallStatusChange failed "+entry.getKey());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.ELOG(TAG,"onCallStatusChange failed ",e);
            }
        }
        return ret;
    }
    /**
     * Returns the callback's result when it is not -1, and otherwise returns keyCode. Example:
     * with no callback registered for the package, sendKeyCode(name, 24, 0, 0) returns 24. A null
     * name also returns keyCode.
     */
    public int sendKeyCode(String sourcePackageName,int keyCode, int repeatCount, int action) {
        int ret = -1;
        try{
            if(sourcePackageName != null){
                ISpdServiceCallback callback;
                synchronized (callbacks){
                    callback = callbacks.get(sourcePackageName);
                }
                if(callback != null){
                    try{
                        ret = callback.sendKeyCode(keyCode,repeatCount,action);
                    } catch (RemoteException e) {
                        LogUtil.DLOG(TAG, "sendKeyCode fail:" + sourcePackageName);
                    }
                } else {
                    LogUtil.DLOG(TAG, "Service not register:" + sourcePackageName);
                }
            }
        } catch (Exception e)  {
            LogUtil.ELOG(TAG,"sendCommonToSouce failed ",e);
        }
        return ret == -1?keyCode:ret;
    }

    /**
     * Runs on the service thread after local boot setup. A failed audio restore is retried once
     * two seconds later, message 393221 is queued three seconds out, and the enter broadcast is
     * sent.
     */
    private void onBootComplete() {
         if(mHandlerManager.startAudioSaveSource(false) == -1) {
             LogUtil.ELOG(TAG, "Resume Audio Source error!");
             sendCmd(393217, 0, 2000);
         }
         sendCmd(393221, 0, 3000);
         sendZjCarPlayCommond(1);
    }

    /**
     * Makes a shallow copy under the lock so callers can make remote calls without holding it.
     */
    private HashMap<String, ISpdServiceCallback>  copyCallbacks() {
        HashMap<String, ISpdServiceCallback> backCallList = new HashMap<String, ISpdServiceCallback>();
        synchronized(callbacks){
            backCallList.putAll(callbacks);
        }
        return backCallList;
    }

    /**
     * Status 0 does not start anything now: it reposts 393220 with arg1 1 after 500 ms, and the
     * handler then calls back here with status 1. Any non-zero status requests the DVR service and
     * returns true, even when startService skips it because of sleep.
     */
    private boolean startReverseServer(int status) {
        boolean isCameraCanRun = true;
        boolean isSucessed = false;
        if (isCameraCanRun) {
            if (status == 0) {
                sendCmd(393220, 1, 0, 500);
             }else{
                startService("com.selrador.dvr","com.selrador.service.dvrservice",false);
                isSucessed = true;
             }
         }else{
        	sendCmd(393220, 1, 1000);
         }
        LogUtil.DLOG(TAG, "startReverseServer : " + isCameraCanRun + " isSucessed:"+isSucessed);
        return isSucessed;
    }
    /**
     * Sends the same map to every registered client; an exception from one client is logged and
     * the loop continues with the rest.
     */
    private void onKeyLearn(Map<Integer,Integer> map){
        if(callbacks.size() > 0){
            synchronized(callbacks) {
                Iterator<ISpdServiceCallback> entriesIterator = callbacks.values().iterator();
                while(entriesIterator.hasNext()){
                        ISpdServiceCallback callback = entriesIterator.next();
                        try{
                            callback.onKeyLearn(map);
                        } catch (Exception e) {
                            LogUtil.ELOG(TAG,"onKeyLearn: failed",e);
                        }
                    }
                }
            } else {
                LogUtil.ELOG(TAG,"onKeyLearn: no client");
            }
    }

    /**
     * Reads any Settings.System integer by key, returning 0 when it is absent.
     */
    public int getConfigInfo(String str)
    {
        return Settings.System.getInt(mContext.getContentResolver(), str, 0);
    }
    /**
     * Returns a single space instead of null when there is no running task.
     */
    public String getTopClassName() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        String top =" ";
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (!list.isEmpty()) {
           top = list.get(0).topActivity.getClassName();
        }
        return top;

    }
    /**
     * Sends an explicit broadcast to one fixed package, asking it to run the special function
     * whose code is type.
     */
    public void sendZjCarPlayKey(int type) {
        Intent intent=new Intent();
        intent.setAction("com.zjinnova.zlink");
        intent.setPackage("com.zjinnova.zlink");
        intent.putExtra("command", "REQ_SPEC_FUNC_CMD");
        intent.putExtra("specFuncCode", type);
        //发送给ZJINNOVAAPP
        mContext.sendBroadcast(intent);
    }
    /**
     * Sends a hang-up command to one fixed package as an explicit broadcast.
     */
    public void sendHicarHandup() {
        Intent intent=new Intent();
        intent.setAction("com.huawei.hicar");
        intent.setPackage("com.huawei.hicar");
        intent.putExtra("command", "PHONE_CALL_OFF");
        //发送给hicar
        mContext.sendBroadcast(intent);
    }
    /**
     * type 1 sends the enter command and every other value sends exit.
     * FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the package even while it is in the
     * stopped state.
     */
    public void sendZjCarPlayCommond(int type) {
        Intent intent=new Intent();
        intent.setAction("com.zjinnova.zlink");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage("com.zjinnova.zlink");
        if(type == 1)
            intent.putExtra("command", "ACTION_ENTER");
        else
            intent.putExtra("command", "ACTION_EXIT");
        //发送给ZJINNOVAAPP
        mContext.sendBroadcast(intent);
        LogUtil.DLOG(TAG,"sendCommonToSouce:"+type);
    }
    public void sendZjCarPlayLightStatus(int status) {
        // Does nothing at all on one specific Build.PRODUCT value. Otherwise status 1 selects the
        // start action and property value 1, and every other status selects stop and 0.
        if(Build.PRODUCT.equals("G2980_015")) return;
        String action = status == 1 ? "com.zjinnova.zlink.action.OUT_DARK_START"
                : "com.zjinnova.zlink.action.OUT_DARK_STOP";
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage("com.zjinnova.zlink");
        mContext.sendBroadcast(intent);
        try{
            SystemProperties.set("rw.out.dark","" + (status == 1?1:0));
        } catch (Exception e) {
            LogUtil.ELOG(TAG,"sendZjCarPlayLightStatus failed"+status);
        }
    }
    /**
     * Inverts the value: iLL 1 gives EXTRA_STATE 0 and any other value gives 1. It replies with
     * KEY_TYPE 10017 to the 10016 request handled in BroadcastHandle.
     */
    public void sendAutoMapLightStatus(int iLL) {
        Intent intent = new Intent();
        intent.setAction("AUTONAVI_STANDARD_BROADCAST_RECV");
        intent.putExtra("KEY_TYPE", 10017);
        intent.putExtra("EXTRA_TYPE", 0);
        intent.putExtra("EXTRA_STATE", iLL == 1?0:1);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.sendBroadcast(intent);
    }

    /**
     * sendCommonToSouce calls this with 1 or 0 for state 8; the broadcast names no package, so any
     * receiver for the action gets it.
     */
    public void sendPowerStatus(int status) {
        Intent intent = new Intent();
        intent.setAction("SPD_STANDARD_BROADCAST_SEND");
        intent.putExtra("EXTRA_POWER_STATE", status);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.sendBroadcast(intent);
    }

    /**
     * Reads this service's own package entry as a DeviceStatusInfo. A missing entry, a null info
     * or any exception leaves the result at 0.
     */
    private int getILLStatus() {
      int  p = 0;
      DataWrapper wrapper;
      DeviceStatusInfo info;
      try{
          wrapper = getSourceInfo(mContext.getPackageName());
          if(wrapper != null) {
              info = (DeviceStatusInfo)wrapper.getSourceInfo();
              if(info != null) {
                  p = info.iLLStatus;
                   LogUtil.DLOG(TAG,"getILLStatus: "+info.iLLStatus);
              }
          }
      } catch (Exception e) {
          LogUtil.ELOG(TAG,"getILLStatus failed: "+ e);
      }
      return p;
    }
    /**
     * Sends the command number under "cmd" only to the DVR package, including when that package is
     * stopped.
     */
    public void sendCarAvmCmd(int cmd){
        Intent intent=new Intent();
        intent.setAction("com.selrador.dvr.cmd.action");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage("com.selrador.dvr");
        intent.putExtra("cmd", cmd);
        mContext.sendBroadcast(intent);
    }
    //放大高德地图
    public void naviZoomIn(){
        // KEY_TYPE 10027 with EXTRA_OPERA 1 zooms in, and naviZoomOut sends 0; no package is set,
        // so every receiver for the action gets it.
        Intent mapintent = new Intent("AUTONAVI_STANDARD_BROADCAST_RECV");
        mapintent.putExtra("KEY_TYPE", 10027);
        mapintent.putExtra("EXTRA_TYPE", 1);
        mapintent.putExtra("EXTRA_OPERA", 1);//放大1，缩小0
        mContext.sendBroadcast(mapintent);
    }
    //缩小高德地图
    public void naviZoomOut(){
        Intent mapintent = new Intent("AUTONAVI_STANDARD_BROADCAST_RECV");
        mapintent.putExtra("KEY_TYPE", 10027);
        mapintent.putExtra("EXTRA_TYPE", 1);
        mapintent.putExtra("EXTRA_OPERA", 0);//放大1，缩小0
        mContext.sendBroadcast(mapintent);
    }
    //获取当前包名
    public String getCurrentActivityName() {
        // Returns the package of the top activity in the most recent running task.
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        return componentInfo.getPackageName();
    }

    //猜测360应用包名
    public String get360packageName() {
        // Checks two packages in order and returns the first one that is installed; if neither is
        // found it returns the DVR package name. Only NameNotFoundException is caught here.
        PackageInfo pi = null;
        PackageManager pm = mContext.getPackageManager();
        String name="com.selrador.dvr";
        try {
            pi = pm.getPackageInfo("com.selrador.avm", PackageManager.GET_ACTIVITIES);
            LogUtil.DLOG("360",pi.activities[0].toString());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.DLOG("360","NameNotFoundException");
            pi = null;
        }
        if(pi != null)
        {
            name="com.selrador.avm";
        } else {
            try {
                pi = pm.getPackageInfo("com.atelectronic.atavm3d", PackageManager.GET_ACTIVITIES);
                LogUtil.DLOG("360",pi.activities[0].toString());
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.DLOG("360","NameNotFoundException");
                pi = null;
            }
            if(pi != null)
            {
                name="com.atelectronic.atavm3d";
            }
        }
        return  name;
    }

    /**
     * Receives every MCU frame the port delivers and hands it to HandlerManager; initMcuPort
     * attaches it each time it creates a port.
     */
    private SystemCommunication.SystemLingoCallback systemLingoCallback = new SystemCommunication.SystemLingoCallback(){
        @Override
        public void onSystemLingoNotify(byte[] data){
            mHandlerManager.handlerData(data);
        }
    };

    /**
     * Registered with the HAL in systemReady. The length argument is not used, so the whole array
     * goes to sendMcuData without acknowledgement, and failures are logged.
     */
    public ISpdTransferCallBack mSpdTransferCallBack = new ISpdTransferCallBack.Stub() {
        @Override
        public void SendDataToMcu(byte[] cmd, int length) {
            try {
                sendMcuData(cmd, SystemCommunication.CMD_NOT_ACK);
            } catch (Exception e) {
                LogUtil.ELOG(TAG, "sendMcuData: failed", e);
            }
        }
    };

}
