/*
 * Restores stored device settings at startup and reacts to later changes of some of them. initDef
 * reads values from Settings and pushes them to several targets: key beep, Bluetooth, Wi-Fi,
 * mobile data, hotspot and FM sender values go into SpdHal, the Bluetooth adapter and the Android
 * network managers, and the shutdown delay is reset. It then registers this observer for four
 * System keys. Later, onChange takes the changed key from the URI's last path segment and routes
 * it to SpdHal or SpdService. Telephony and connectivity managers are created on first use and
 * cached in fields, while the FM sender state is cached in static fields shared by all callers.
 */
package com.selrador.system.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.spd.TouchAreaInfo;
import android.spd.TouchOriginInfo;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selrador.system.jni.SpdHal;
import com.selrador.system.utils.ConfigUtils;

public class SettingObserver extends ContentObserver{
	private final static String TAG = "init";
    public final static String SETTING_KEY_SOUND = "SETTING_KEY_SOUND";
    public final static String SETTING_USB_DEBUG_ENABLE = "SETTING_USB_DEBUG_ENABLE";
    public final static String SETTING_BEEP_VOLUME = "SETTING_BEEP_VOLUME";
    public final static String SETTING_BLUETOOTH_NAME = "SETTING_BLUETOOTH_NAME";
    public final static String SETTING_BLUETOOTH_ENABLE = "SETTING_BLUETOOTH_ENABLE";
    public final static String SETTING_KTV_VOLUME = "SETTING_KTV_VOLUME";
    public final static String SETTING_DELAY_SHUT = "SETTING_DELAY_SHUT";
    public final static String SETTING_KEY_NAVI_APP = "SETTING_NAVI_APP";
    public final static String SETTING_RADIO_ANTENNA_RISE = "SETTING_RADIO_ANTENNA_RISE";
    public final static String SETTING_REVERSEMUTE_SCALE = "SETTING_REVERSEMUTE_SCALE";
    public final static String PULL_UP_RESISTANCE = "PULL_UP_RESISTANCE";

    private Context mContext;
	private BluetoothAdapter mBluetoothAdapter;
	private Handler mHandler;
    private WifiManager mWifiManager;
    private SubscriptionManager mSubscriptionManager;
    private TelephonyManager mTelephonyManager;
    public SubscriptionInfo mSubInfo;
    /**
     * One subscription id per phone slot, filled by initTelephonyManager; a slot with no
     * subscription keeps the array default 0.
     */
    private int[] mSubId;
    
    private static String KEY_MOBILE_DATA;
    
	/** Keeps applying the stored Bluetooth name until the adapter reports it. */
	private class SetNameRunnable implements Runnable{

		@Override
		public void run() {
			String defName = Settings.System.getString(mContext.getContentResolver(), SETTING_BLUETOOTH_NAME);
			String nowName = mBluetoothAdapter.getName();
			if(!defName.trim().equals(nowName)){
				mBluetoothAdapter.setName(defName.trim());
				// The stored name is applied and compared trimmed. The retry repeats every 1000 ms
				// on mHandler until the adapter reports the trimmed name.
				mHandler.postDelayed(this, 1000);
			}
		}
	}

    public SettingObserver(Context context, Handler handler) {
		// The same handler is given to ContentObserver and kept for the Bluetooth name retries, so
		// onChange and those retries run on one thread.
		super(handler);
		mContext = context;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		// Settings.System.getUriFor(key) ends in the key itself, so the last path segment selects
		// the case below.
		String lastPathSegment = uri.getLastPathSegment();
        Log.i(TAG, "onChange:" + lastPathSegment);
        switch (lastPathSegment) {
		// An antenna-rise change falls through and re-runs the key beep logic, the same as a key
		// sound change.
		case SETTING_RADIO_ANTENNA_RISE:
		case SETTING_KEY_SOUND:
			setKeyBeepEnable();
			break;
		case SETTING_KEY_NAVI_APP:
			SpdService.getInstance().setNaviPackName();
			break;
        case SETTING_REVERSEMUTE_SCALE:
            SpdService.getInstance().setReverseMuteScale();
            break;
	    case PULL_UP_RESISTANCE:
			// Reads the new value, 0 when unset, and passes it to SpdService as command 65543 with
			// 200 as the third argument, after calling removeCmd for that id.
			int pullUp = Settings.System.getInt(mContext.getContentResolver(),lastPathSegment,0);
	        SpdService.getInstance().removeCmd(65543);
	        SpdService.getInstance().sendCmd(65543, pullUp, 200);
	        break;
		default:
			break;
		}
	}

	/**
	 * Stored values are applied first and observers registered afterwards, so writes made by the
	 * setters, such as the SETTING_DELAY_SHUT reset, happen before observation starts.
	 */
	public void initDef(){
		//set keyBeep
		setKeyBeepEnable();
		//设置蓝牙名称
		setBluetoothName();
		//ktv音量
		setKtvVolume();
		//关机延时
		setDelayShutDown();
		//Wifi&wifiap;
		setWifiEnabled();
		// onChange acts only on keys that match one of its cases, so each key with a case is
		// registered here (SETTING_REVERSEMUTE_SCALE by SpdService on platform 1).
		register(Settings.System.getUriFor(SETTING_RADIO_ANTENNA_RISE));
		register(Settings.System.getUriFor(PULL_UP_RESISTANCE));
		register(Settings.System.getUriFor(SETTING_KEY_SOUND));
		register(Settings.System.getUriFor(SETTING_KEY_NAVI_APP));
		initFmSender(mContext);
	}
	
    /**
     * Missing keys read as 0. The origin is always sent. Any exception, including one from SpdHal,
     * is swallowed and also skips the area step.
     */
    public void initialScreenPoint() {
        try {
            TouchOriginInfo originInfo = new TouchOriginInfo();
            originInfo.dir = Settings.System.getInt(mContext.getContentResolver(), "SETTING_TOUCH_DIRECT", 0);
            originInfo.x_offset = Settings.System.getInt(mContext.getContentResolver(), "SETTING_TOUCH_X_OFFSET", 0);
            originInfo.y_offset = Settings.System.getInt(mContext.getContentResolver(), "SETTING_TOUCH_Y_OFFSET", 0);
            Log.i(TAG, "initialScreenPoint originInfo.dir:" + originInfo.dir + " originInfo.x_offset:" + originInfo.x_offset + " originInfo.y_offset:" + originInfo.y_offset);
            SpdHal.setTouchOriginInfo(originInfo);

            TouchAreaInfo info = new TouchAreaInfo();
            info.mTouchArea.start_x = Settings.System.getInt(mContext.getContentResolver(), "SETTING_TOUCH_START_X", 0);
            info.mTouchArea.start_y = Settings.System.getInt(mContext.getContentResolver(), "SETTING_TOUCH_START_Y", 0);
            info.mTouchArea.end_x = Settings.System.getInt(mContext.getContentResolver(), "SETTING_TOUCH_END_X", 0);
            info.mTouchArea.end_y = Settings.System.getInt(mContext.getContentResolver(), "SETTING_TOUCH_END_Y", 0);
            Log.i(TAG, "initialScreenPoint start_x" + info.mTouchArea.start_x + " start_y:" + info.mTouchArea.start_y + " end_x:" + info.mTouchArea.end_x
                    + " end_y:" + info.mTouchArea.end_y);

            // an all-zero area means no touch area is configured
            if (!(info.mTouchArea.start_x == 0 && info.mTouchArea.start_y == 0 && info.mTouchArea.end_x == 0 && info.mTouchArea.end_y == 0)) {
                SpdHal.setTouchAreaInfo(info);
            }

        } catch (Exception e) {

        }

    }
	
	private void setDelayShutDown() {
		// Writes 0 on every initDef, so a delay stored earlier does not survive startup.
		Settings.System.putInt(mContext.getContentResolver(), SETTING_DELAY_SHUT, 0);
	}
	
	public void setUsbOtg(int enable){
		SpdHal.setUsbOtg(enable);
	}
	
	/**
	 * SETTING_KEY_SOUND equal to 1 sends the stored beep volume (default -16). Any other value,
	 * including unset, sends -128.
	 */
	public void setKeyBeepEnable(){
		int enable = Settings.System.getInt(mContext.getContentResolver(), SETTING_KEY_SOUND, 0);
		if(enable == 1){
			int volume = Settings.System.getInt(mContext.getContentResolver(), SETTING_BEEP_VOLUME, -16);
			// enable2 is fixed at 0, so the else branch runs and the volume reaches the HAL
			// unchanged; for example, -16 stays -16 rather than becoming -32.
			int enable2 = 0;
			Log.i(TAG, "setKeyBeepEnable:"  + volume + " " + enable2);
			if(enable2 == 1){
				SpdHal.SetAudioBeepVolume(volume*2);
			}else{
				SpdHal.SetAudioBeepVolume(volume);
			}
		}else{
			SpdHal.SetAudioBeepVolume(-128);
		}
	}
	
	/**
	 * Acts only when SETTING_BLUETOOTH_ENABLE is 1; otherwise the adapter is left as it is.
	 */
	private void setBluetoothName(){
		String defName = Settings.System.getString(mContext.getContentResolver(), SETTING_BLUETOOTH_NAME);
		int enable = Settings.System.getInt(mContext.getContentResolver(), SETTING_BLUETOOTH_ENABLE, 0);
		if(enable == 1){
			boolean initResult = mBluetoothAdapter.enable();
			// The name retry starts only if enable() returned true and a non-empty name is stored.
			if(initResult&&defName!=null&&!"".equals(defName)) mHandler.post(new SetNameRunnable());
			Log.i(TAG, "setBluetoothName:"  + initResult + " " + defName);
		}
	}
	
	/**
	 * Only reads and logs SETTING_KTV_VOLUME (default -6); nothing is sent anywhere.
	 */
	private void setKtvVolume() {
		int volume = Settings.System.getInt(mContext.getContentResolver(), SETTING_KTV_VOLUME, -6);
		Log.i(TAG, "setKtvVolume:" + volume);
	}
	    
    private void setWifiEnabled() {
        // Skips all network setup until ConfigUtils reports its config as initialised.
        if (ConfigUtils.getInstance(mContext).isConfigInited() == false)
            return;
        int enabled = Settings.System.getInt(mContext.getContentResolver(), "SETTING_WIFI_ENABLE", 0);
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        // Wi-Fi is turned on only when the stored value is exactly 1; unset or any other value
        // turns it off.
        if (mWifiManager != null) {
            mWifiManager.setWifiEnabled((enabled == 1));
        }
        // Mobile data and hotspot state follow, then hotspot name and password. The name and
        // password steps each read the current hotspot config and write it back, so the password
        // step sees the name just written.
        int moblieNetEnabled = Settings.System.getInt(mContext.getContentResolver(), "SETTING_MOBLIE_NET_ENABLE", 0);
        setMoblieNetEnabled(moblieNetEnabled);
        int wifiApEnabled = Settings.System.getInt(mContext.getContentResolver(), "SETTING_WIFI_AP_ENABLE", 0);
        setWifiApEnabled(wifiApEnabled);
        String wifiApName = Settings.System.getString(mContext.getContentResolver(), "SETTING_WIFI_AP_NAME");
        setWifiApName(wifiApName);
        String wifiApPassword = Settings.System.getString(mContext.getContentResolver(), "SETTING_WIFI_AP_PASSWORD");
        setWifiApPassword(wifiApPassword);
    }

    private void setMoblieNetEnabled(int enabled) {
        initTelephonyManager();
        // The global mobile_data key is written first, then for each slot the data state and a
        // mobile_data<subId> key; for example, subIds {1, 0} give keys mobile_data1 and
        // mobile_data0.
        Settings.Global.putInt(mContext.getContentResolver(), "mobile_data", enabled);
        for (int i = 0; i < mSubId.length; i++) {
            mTelephonyManager.setDataEnabled(mSubId[i], enabled == 1);
            Settings.Global.putInt(mContext.getContentResolver(), "mobile_data" + mSubId[i], enabled);
        }
    }
    
    private int getAirPlaneEnabled() {
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
    }

    private void setWifiApEnabled(int enabled) {
        // While airplane mode is on, the hotspot is neither started nor stopped and the stored
        // value is ignored.
        if (getAirPlaneEnabled() != 1) {
            initConnectivityManager();
            if (enabled == 1) {
                startTether();
            } else {
                stopTether();
            }
        }
    }

    private void stopTether() {
        try {
            mConnectivityManager.stopTethering(ConnectivityManager.TETHERING_WIFI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results go to mOnStartTetheringCallback on the main looper. Here, as in stopTether,
     * exceptions are printed and ignored, so the remaining network steps still run.
     */
    private void startTether() {
        try {
            mConnectivityManager.startTethering(ConnectivityManager.TETHERING_WIFI, true, mOnStartTetheringCallback, new Handler(Looper.getMainLooper()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback passed to startTethering; a failure is only passed on to the base class.
     */
    final ConnectivityManager.OnStartTetheringCallback mOnStartTetheringCallback = new ConnectivityManager.OnStartTetheringCallback() {
        @Override
        public void onTetheringFailed() {
            super.onTetheringFailed();
        }
    };

    private ConnectivityManager mConnectivityManager;
    
    private void setWifiApName(String name) {
        initWifiManager();
        if (mWifiManager != null) {
            // Only the SSID changes; the other fields of the current hotspot config are written
            // back as read.
            WifiConfiguration configuration = mWifiManager.getWifiApConfiguration();
            configuration.SSID = name;
            mWifiManager.setWifiApConfiguration(configuration);
        }
    }
    
    private void setWifiApPassword(String name) {
        initWifiManager();
        if (mWifiManager != null) {
            WifiConfiguration configuration = mWifiManager.getWifiApConfiguration();
            configuration.preSharedKey = name;
            mWifiManager.setWifiApConfiguration(configuration);
        }
    }
    
    private void initWifiManager() {
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
    }
    
    /**
     * The body runs only on the first call, and later calls reuse the cached managers and slot
     * array. Each slot takes the first id from getSubId, and slots with a null result stay 0.
     */
    private void initTelephonyManager() {
        if (mTelephonyManager == null) {
            mSubscriptionManager = SubscriptionManager.from(mContext);
            mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            int numPhones = TelephonyManager.getDefault().getPhoneCount();
            mSubId = new int[numPhones];
            for (int i = 0; i < numPhones; i++) {
                int[] subId = SubscriptionManager.getSubId(i);
                if (subId != null) {
                    mSubId[i] = subId[0];
                }
            }
        }
    }
    
    private void initConnectivityManager() {
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }
    
	public void register(Uri uri){
		// true means changes to URIs below this one also reach onChange.
		mContext.getContentResolver().registerContentObserver(uri, true, this);
	}
	
	public void unregister(){
		// Removes this observer from every URI registered through register.
		mContext.getContentResolver().unregisterContentObserver(this);
	}
	
    /**
     * Static, so the cached FM sender state is shared by all instances and the static methods
     * below. It starts at 0 until initFmSender loads it.
     */
    private static int sFmSenderEnable;
    private static int sFmSenderFreq;

	/**
	 * Loads both values from Settings (defaults 0 and 8750) into the cache and sends both to the
	 * HAL without comparing.
	 */
	public static void initFmSender(Context ctx){
		sFmSenderEnable=getFmSenderEnable(ctx);
		sFmSenderFreq=getFmSenderFreq(ctx);
		SpdHal.SetFmSenderEnable(sFmSenderEnable);
		SpdHal.SetFmSenderFreq(sFmSenderFreq);
	}
	
    /**
     * Writes to Settings and the HAL only what differs from the cache, and a change of enable also
     * forces the frequency out. With cache (0, 8750), calling (1, 8750) sends enable 1 and then
     * frequency 8750; repeating that call sends nothing.
     */
    public static void setFmSender(Context ctx, int enable, int freq) {
        if (ctx == null) {
            Log.e("FMSENDER","setFmSender context is null!");
            return;
        }
        boolean isHalSet=false;
        Log.d("FMSENDER","setFmSender enable:" + enable + ",freq:" + freq +",sFmSenderEnable:" + sFmSenderEnable + ",sFmSenderFreq:" + sFmSenderFreq);
        if (sFmSenderEnable != enable) {
            sFmSenderEnable = enable;
            isHalSet=true;
            Settings.System.putInt(ctx.getContentResolver(), "SETTING_FM_SENDER_ENABLE", enable);
            SpdHal.SetFmSenderEnable(enable);
        }
        
        if (sFmSenderFreq != freq || isHalSet) {
            sFmSenderFreq = freq;
            Settings.System.putInt(ctx.getContentResolver(), "SETTING_FM_SENDER_FREQ", freq);
            SpdHal.SetFmSenderFreq(freq);
        }
    }

    /**
     * A null context returns 0, the same as an unset key.
     */
    public static int getFmSenderEnable(Context ctx) {
        if (ctx == null) {
            Log.e("FMSENDER","getFmSenderEnable context is null!");
            return 0;
        }
        return Settings.System.getInt(ctx.getContentResolver(), "SETTING_FM_SENDER_ENABLE", 0);
    }

    /**
     * A null context returns 8750, the same as an unset key.
     */
    public static int getFmSenderFreq(Context ctx) {
        if (ctx == null) {
            Log.e("FMSENDER","getFmSenderFreq context is null!");
            return 8750;
        }
        return Settings.System.getInt(ctx.getContentResolver(), "SETTING_FM_SENDER_FREQ", 8750);
    }
}
