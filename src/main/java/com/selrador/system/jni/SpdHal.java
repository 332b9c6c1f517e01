/*
 * Wraps a binder service registered under the name "spd.Hal" in static helpers for audio routing,
 * GPIO, touch, data buffers, beep, backlight, FM sender and callback registration. Every helper
 * reaches the service through getSpdHalService, which connects on first use and stores the
 * interface in one shared volatile field. A death link set up during connection clears that field
 * and reconnects when the service process dies. Most helpers turn a RemoteException into a log
 * entry plus a return code (0 or -1, a caller default, or false); the mixer and touch-point
 * helpers pass it on to the caller.
 */
package com.selrador.system.jni;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.spd.ISpdAudioStateChangeCallBack;
import android.spd.ISpdHalService;
import android.spd.ISpdTransferCallBack;
import android.spd.ISpdTtsPlayStateChangeCallBack;
import android.spd.TouchAreaInfo;
import android.spd.TouchOriginInfo;
import android.util.Log;

import com.selrador.system.utils.LogUtil;

public class SpdHal {
    private static final String TAG = "SpdService-Hal";
    /**
     * Shared by all helpers and written from the death notification's thread, hence volatile; null
     * means not connected, and getSpdHalService retries the connection whenever it reads null.
     */
    private static volatile ISpdHalService mSpdHalService;
    public static final int AUDIO_CHANNEL_NONE = 0;
    public static final int AUDIO_CHANNEL_I2S = 1;
    public static final int AUDIO_CHANNEL_RADIO = 2;
    public static final int AUDIO_CHANNEL_AUXIN = 3;
    public static final int AUDIO_CHANNEL_KTV = 4;
    public static final int AUDIO_CHANNEL_BT_TALKING = 5;
    public static final int AUDIO_CHANNEL_BT_MUSIC = 6;
    public static final int AUDIO_CHANNEL_TV = 7;
    public static final int AUDIO_CHANNEL_RADRA_WARNING = 8;
    public static final int AUDIO_GAIN_MEDIA = 0;
    public static final int AUDIO_GAIN_NAVI = 1;
    public static final int AUDIO_GAIN_TALKING = 2;
    /**
     * Links the death recipient before storing the interface: if linkToDeath throws because the
     * service is already gone, b is nulled and the field keeps its previous value. If the name
     * lookup returns null, nothing is stored and the next getSpdHalService call tries again.
     */
    private static void ConnectService() {
        IBinder b = ServiceManager.getService("spd.Hal");
        Log.i(TAG, "************ConnectHalService************");
        try {    
            if (b != null) {
                 // reconnect when the HAL service dies
                 b.linkToDeath(new IBinder.DeathRecipient() {
                     @Override
                     public void binderDied() {
                    	 // Cleared before reconnecting so that, if the reconnect finds no service,
                    	 // callers see null and retry later instead of using the dead proxy.
                    	 mSpdHalService = null;
                    	 ConnectService();
                     }  
                 }, 0); 
            }
        } catch (RemoteException e) {
        	b = null;
        }
        if(b != null) {
        	 mSpdHalService = ISpdHalService.Stub.asInterface(b);
        	 Log.i(TAG, "**************ISpdHalService.Stub.asInterface***********");
        }
    }
    /**
     * Can still return null when no service is registered under the name. Concurrent callers that
     * all see null each run ConnectService, and the last assignment wins.
     */
    public static ISpdHalService getSpdHalService() {
        if (mSpdHalService == null) {
            ConnectService();
        }
        return mSpdHalService;
    }
    
    /**
     * Catches every Exception, so a NullPointerException from a missing service is logged at debug
     * level as well; the caller gets no result either way.
     */
    public static void setAudioChannel(int channel) {
    	try {
			getSpdHalService().SetAudioChannel(channel);
		} catch (Exception e) {
			Log.d(TAG,"SetAudioChannel = " + channel, e);
		}
    }
    
    /**
     * Negative service results are treated as failure. For example, a service result of -1 is
     * logged and def is returned, while 0 or 1 is returned unchanged. A RemoteException also
     * yields def.
     */
    public static int getGpioValue(int gpio, int def) {
    	try {
    		int ret = getSpdHalService().getGpioValue(gpio);
    		if(ret < 0) {
    			LogUtil.ELOG(TAG, "getGpioValue Failed pin:" + gpio);
    		}
    		return (ret < 0 ? def : ret);
    	} catch (RemoteException e) {
    		LogUtil.ELOG(TAG, "getGpioValue Failed pin:" + gpio);
    	}
    	return def;
    }

    /**
     * Returns 0 once the call reaches the service; the service's own outcome is not examined.
     * Returns -1 on a RemoteException.
     */
    public static int setGpioValue(int gpio, int value) {
    	try {
			getSpdHalService().setGpioValue(gpio, value);
			return 0;
    	} catch (RemoteException e) {
    		LogUtil.ELOG(TAG, "getGpioValue Failed pin:" + gpio);
    	}
    	return -1;
    }

	/**
	 * Unlike most helpers here, declares RemoteException and lets it propagate.
	 */
	public static void setAudioMixerPercent(int channel, int percent) throws RemoteException {
		getSpdHalService().SetAudioMixerPercent(channel, percent);
	}
	
	public static void setAudioMixerEnable(int channel, int enable) throws RemoteException {
		getSpdHalService().SetAudioMixerEnable(channel, enable);
	}
	
	/**
	 * The first argument passed to the service is always 0; the service's return value is handed
	 * back unchanged.
	 */
	public static int sendTouchPoint(int action, int x, int y) throws RemoteException {
		return getSpdHalService().SendTouchPoint(0, action, x, y);
	}
	
	public static void setTouchAreaInfo(TouchAreaInfo info) {
		try {
			getSpdHalService().SetTouchAreaInfo(info);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void setTouchOriginInfo(TouchOriginInfo  info) {
		try {
			getSpdHalService().SetTouchOriginInfo(info);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the service's result, or -1 on a RemoteException, so a caller cannot tell a
	 * transport failure from a service result of -1.
	 */
	public static int ReadDataBuffer(int tag, byte[] data, int bufferSize, int offset) {
		try {
			return getSpdHalService().ReadDataBuffer(tag, data, bufferSize, offset);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Same result convention as ReadDataBuffer: the service's value, or -1 when the remote call
	 * fails.
	 */
	public static int WriteDataBuffer(int tag, byte[] data, int bufferSize, int offset) {
		try {
			return getSpdHalService().WriteDataBuffer(tag, data, bufferSize, offset);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static void setUsbOtg(int enable) {
		try {
			getSpdHalService().SetUsbOtgRole(enable);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This and the following setters share one convention: 0 when the remote call completes, -1
	 * after logging a RemoteException.
	 */
	public static int InitExtDevice() {
		try {
			getSpdHalService().InitExtDevice();
			return 0;
		} catch (RemoteException e) {
			LogUtil.ELOG(TAG, "InitExtDevice failed !");
			return -1;
		}
	}
	
	public static int SetNaviPackageNames(int type,String[] pkgNames) {
		try {
			getSpdHalService().SetNaviPackageNames(type, pkgNames);
			return 0;
		} catch (RemoteException e) {
			LogUtil.ELOG(TAG, "SetNaviPackageNames failed !");
			return -1;
		}
	}
	
	public static int SetAudioBeepVolume(int volume) {
		try {
			getSpdHalService().SetAudioBeepVolume(volume);
			return 0;
		} catch (RemoteException e) {
			LogUtil.ELOG(TAG, "SetAudioBeepVolume failed !");
			return -1;
		}
	}
	
	public static void SetAudioBeepPlay(int playMode) {
		try {
			getSpdHalService().SetAudioBeepPlay(playMode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Failures are only printed; the caller receives no status.
	 */
	public static void SetTransferCallBack(ISpdTransferCallBack callbackInterface) {
		try {
			getSpdHalService().SetTransferCallBack(callbackInterface);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static int SetAudioStateChangeCallBack(ISpdAudioStateChangeCallBack callBackInterface) {
		try {
			getSpdHalService().SetAudioStateChangeCallBack(callBackInterface);
			return 0;
		} catch (RemoteException e) {
			LogUtil.ELOG(TAG, "SetAudioStateChangeCallBack failed !");
			return -1;
		}
	}
	
	public static int SetTtsPlayStateChangeCallBack(ISpdTtsPlayStateChangeCallBack callBackInterface) {
		try {
			getSpdHalService().SetTtsPlayStateChangeCallBack(callBackInterface);
			return 0;
		} catch (RemoteException e) {
			LogUtil.ELOG(TAG, "SetAudioStateChangeCallBack failed !");
			return -1;
		}
	}

	public static int setAudioMute(int muteAll) {
		try {
			getSpdHalService().SetAudioMute(muteAll);
			return 0;
		} catch (RemoteException e) {
			LogUtil.ELOG(TAG, "setAudioMute failed !");
			return -1;
		}
	}
	
	public static int SetAudioBoostCustGain(int gain_type,int gain) {
		try {
			getSpdHalService().SetAudioBoostCustGain(gain_type,gain);
			return 0;
		} catch (RemoteException e) {
			LogUtil.ELOG(TAG, "SetAudioBoostCustGain failed !gain_type="+gain_type+" gain="+gain);
			return -1;
		}
	}
	
	public static int SetBackLightBrightness(int brightness) {
		try {
			getSpdHalService().SetBackLightBrightness(brightness);
			return 0;
		} catch (RemoteException e) {
			LogUtil.ELOG(TAG, "SetBackLightBrightness failed !value="+brightness);
			return -1;
		}
	}
	
	public static int SetFmSenderEnable(int enable) {
		try {
			getSpdHalService().SetFmSenderEnable(enable);
			return 0;
		} catch (RemoteException e) {
			LogUtil.ELOG(TAG, "SetFmSenderEnable failed !enable="+enable);
			return -1;
		}
	}
	
	public static int SetFmSenderFreq(int freq) {
		try {
			getSpdHalService().SetFmSenderFreq(freq);
			return 0;
		} catch (RemoteException e) {
			LogUtil.ELOG(TAG, "SetFmSenderFreq failed !freq="+freq);
			return -1;
		}
	}
	
	/**
	 * True only when the service reports exactly 1; any other value, or a remote failure, gives
	 * false.
	 */
	public static boolean IsUsbShareNetworkDefaultOn() {
		try {
			return getSpdHalService().GetUsbShareNetworkDefaultState() == 1;
		} catch (RemoteException e) {
			LogUtil.ELOG(TAG, "getUsbShareNetworkDefaultState failed !");
			return false;
		}
	}
}
