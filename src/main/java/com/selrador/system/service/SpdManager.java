/*
 * Gives callers a local proxy to a remote ISpdService: connectService first looks up the binder
 * registered under the "spd" key and, if none is found or a death link cannot be set, binds to a
 * fallback service named by an intent instead. Every public call forwards to mService; when no
 * service is held or the remote call throws, it logs and returns a fixed default (null, 0, false
 * or -1). The service-callback and MCU-callback registrations are cached in fields, and
 * setSpdService replays them whenever a new binder is installed. On binder death the proxy is
 * cleared, clients are told they are disconnected, and connectService runs again. The static
 * ServiceConnection reaches this object through the static mSpdManager, so an instance must exist
 * before the fallback binding completes.
 */
package com.selrador.system.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.selrador.system.aidl.ISpdMcuDataCallback;
import com.selrador.system.aidl.ISpdService;
import com.selrador.system.aidl.ISpdServiceCallback;
import com.selrador.system.entity.aidl.DataWrapper;
import com.selrador.system.utils.LogUtil;

public class SpdManager {
    private static final String TAG = "SpdManager";
    private static final String SERVICE_KEY = "spd";
    /**
     * Volatile because it is replaced from binder death and ServiceConnection callbacks on other
     * threads, while the public methods read it from callers' threads.
     */
    private volatile ISpdService mService;
    private Context mContext;

    /**
     * Cached so setSpdService can register the service callback again (mask bit 0x01) each time a
     * new binder is installed.
     */
    private String registServicePackage;
    private ISpdServiceCallback registServiceCallback;

    /**
     * MCU registration cached for replay by setSpdService under mask bit 0x02;
     * unRegisterMcuDataCallback resets mculingo to 0.
     */
    private String mcuPackageName;
    private int mculingo;
    private ISpdMcuDataCallback mcuClient;

    /**
     * Each call makes a remote getDebugEnable round trip; while disconnected that call logs an
     * error itself and returns false, so the message is dropped.
     */
    private void DLOG(String pMsg) {
        if (getDebugEnable()) {
            Log.i(TAG, pMsg);
        }
    }

    private static SpdManager mSpdManager;

    /**
     * Lazily creates the shared instance; the context is used only on the first call, and later
     * calls ignore their argument.
     */
    public static SpdManager getInstance(Context context) {
        if (mSpdManager == null) {
            mSpdManager = new SpdManager(context);
        }
        return mSpdManager;
    }

    /**
     * The first instance built, whether through getInstance or directly, becomes mSpdManager, the
     * one the static connection callbacks act on; connectService runs synchronously here.
     */
    public SpdManager(Context context) {
        if (mSpdManager == null) {
            mSpdManager = this;
        }
        mContext = context;
        connectService();
    }

    /**
     * Caches the registration first, so a call made while disconnected still takes effect later,
     * when connectService installs a binder with both mask bits.
     */
    public void registerSpdServiceCallback(String packageName, ISpdServiceCallback callback) {
        registServicePackage = packageName;
        registServiceCallback = callback;
        if (mService != null) {
            setSpdService(mService, 0x01);
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }
    }

    /**
     * The cache is cleared before the remote call, so a later reconnect does not register this
     * callback again, even if the remote unregister fails.
     */
    public void unRegisterSpdServiceCallback(String packageName) {
        registServicePackage = null;
        registServiceCallback = null;
        if (mService != null) {
            try {
                mService.unRegisterSpdServiceCallback(packageName);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }
    }

    public ISpdServiceCallback getSpdServcieCallback(String packageName) {
        if (mService != null) {
            try {
                return mService.getSpdServcieCallback(packageName);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }

        return null;
    }

    public void syncSourceInfo(String source, DataWrapper dw) {
        if (mService != null) {
            try {
                mService.syncSourceInfo(source, dw);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }
    }

    public String getCurrentSourceType(boolean audio) {
        if (mService != null) {
            try {
                return mService.getCurrentSourceType(audio);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }

        return null;
    }

    public DataWrapper getSourceInfo(String source) {
        if (mService != null) {
            try {
                return mService.getSourceInfo(source);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }

        return null;
    }

    public String getSerialNumber() {
        if (mService != null) {
            try {
                return mService.getSerialNumber();
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }

        return null;
    }

    /**
     * Returns 0 both when disconnected and when the call fails, so a caller cannot tell either
     * from a real state of 0; the other int getters below follow the same rule.
     */
    public int getPowerState() {
        if (mService != null) {
            try {
                return mService.getPowerState();
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }

        return 0;
    }

    public int getBluetoothState() {
        if (mService != null) {
            try {
                return mService.getBluetoothState();
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }

        return 0;
    }

    public boolean getCallState() {
        if (mService != null) {
            try {
                return mService.getCallState();
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }

        return false;
    }

    public boolean getCallStateByType(int type) {
        if (mService != null) {
            try {
                return mService.getCallStateByType(type);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }

        return false;
    }

    public int getUsbDeviceState() {
        if (mService != null) {
            try {
                return mService.getUsbDeviceState();
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }

        return 0;
    }

    public int getUsbDeviceStateById(int id) {
        if (mService != null) {
            try {
                return mService.getUsbDeviceStateById(id);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }

        return 0;
    }

    public boolean getAuthenticateState() {
        if (mService != null) {
            try {
                return mService.getAuthenticateState();
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }

        return false;
    }

    public String getSystemFileVersionInfo(int id) {
        if (mService != null) {
            try {
                return mService.getSystemFileVersionInfo(id);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }

        return null;
    }

    /**
     * Declares RemoteException but catches it from the remote call, so failures surface only as a
     * 0 result.
     */
    int getPackageDevice(String appName) throws RemoteException {
	    if (mService != null) {
        try {
            return mService.getPackageDevice(appName);
        } catch (RemoteException e) {
            ELOG(e);
        }
	 } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }
	
        return 0;
    }

    public boolean getDebugEnable() {
        if (mService != null) {
            try {
                return mService.getDebugEnable();
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }

        return false;
    }

    public void setDebugEnable(boolean flag) {
        if (mService != null) {
            try {
                mService.setDebugEnable(flag);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }
    }

    public void enterSource(String source) {
        if (mService != null) {
            try {
                mService.enterSource(source);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }
    }

    public void exitSource(String source) {
        if (mService != null) {
            try {
                mService.exitSource(source);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }
    }

    public void requestAudioFocus(String source, int streamType,
                                  int durationHint) {
        if (mService != null) {
            try {
                mService.requestAudioFocus(source, streamType, durationHint);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }
    }

    public void releaseAudioFocus(String source, int streamType) {
        if (mService != null) {
            try {
                mService.releaseAudioFocus(source, streamType);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }
    }

    /**
     * A disconnected service or failed call yields false, the same value as a service answer of
     * false.
     */
    public boolean handlerCustomKeyEvent(KeyEvent keyEvent) {
        if (mService != null) {
            try {
                return mService.handlerCustomKeyEvent(keyEvent);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }
        return false;
    }

    /**
     * Always returns 0: the remote registration runs inside setSpdService with mask 0x02, and its
     * result is not passed back.
     */
    public int registerMcuDataCallback(String name, int lingo,
                                                   ISpdMcuDataCallback ipc) {
        mcuPackageName = name;
        mculingo = lingo;
        mcuClient = ipc;

        if (mService != null) {
            setSpdService(mService, 0x02);
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }

        return 0;
    }


    /**
     * Clears the cached MCU client before unregistering, so reconnects stop replaying it; unlike
     * most methods, a remote failure here is only printed, not logged under TAG.
     */
    public int unRegisterMcuDataCallback(String name) {
        mcuPackageName = null;
        mculingo = 0;
        mcuClient = null;

        if (mService != null) {
            try {
                return mService.unRegisterMcuDataCallback(name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }
        return 0;
    }

    /**
     * Returns -1 when no service is held or the call fails; otherwise it returns whatever the
     * service reports.
     */
    public int sendMcuData(byte[] buffer, int len) {
        if (mService != null) {
            try {
                return mService.sendMcuData(buffer, len);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }

        return -1;
    }

    public void setSwcLearn(boolean lock, int mode) {
        if (mService != null) {
            try {
                mService.setSwcLearn(lock, mode);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }
    }

    /**
     * Unlike the other forwarders, this logs nothing when no service is held.
     */
    public void setLearnKeyVlaue(int pos) {
        if (mService != null) {
            try {
                mService.setLearnKeyVlaue(pos);
            } catch (RemoteException e) {
                ELOG(e);
            }
        }
    }

    public void saveLearnData(boolean isLongPressed, int pos) {
        if (mService != null) {
            try {
                mService.saveLearnData(isLongPressed, pos);
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }
    }
    public void onAudioFocusListen(String pkgName,int state,int result) {
        if (mService != null) {
            try {
                mService.onAudioFocusListen(pkgName,state,result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }
    }

    /**
     * Returns -1 on failure or when disconnected, and logs the disconnected case with Log.e rather
     * than LogUtil.
     */
    public int setSystemCmd(int msgId, int subID, int id) {
        if (mService != null) {
            try {
                return mService.setSystemCmd(msgId, subID, id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "mService is empty");
        }
        return -1;
    }

    public int getMaxVolume() {
        if (mService != null) {
            try {
                return mService.getMaxVolume();
            } catch (RemoteException e) {
                ELOG(e);
            }
        } else {
            LogUtil.ELOG(TAG, "spd Service empty");
        }

        return 0;
    }

    /**
     * Runs both at construction and from death recipients, so a dead system service leads to a
     * fresh lookup, which may fall back to binding the intent-named service.
     */
    private void connectService() {
        IBinder service = ServiceManager.getService(SERVICE_KEY);
        if (service != null) {
            try {
                // The recipient first clears the proxy, which sends onServiceConnect(false) to the
                // cached clients, and then looks the service up again.
                service.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        Log.e(TAG, "spdSystemSevice is dailed");
                        setSpdService(null, 0);
                        connectService();
                    }
                }, 0);
            } catch (RemoteException e) {
                LogUtil.ELOG(TAG, "spdSystemService linkToDeath failed");
                // A binder whose death cannot be watched is treated as absent, so the fallback
                // path below is taken.
                service = null;
            }
        }

        if (service != null) {
            ISpdService ss = ISpdService.Stub.asInterface(service);
            if (ss == null) {
                LogUtil.ELOG(TAG, "spdSystemSevice is empty");
            } else {
                LogUtil.DLOG(TAG, "**************ISpdHalService.Stub.asInterface***********");
                // Both mask bits are set, so every cached registration is replayed and its client
                // is told it is connected.
                setSpdService(ss, 0x01 | 0x02);
            }
        } else {
            // No system service registered: fall back to the test service
            bindSpdTestService();
        }
    }

    /**
     * Starts the service as well as binding it; with BIND_AUTO_CREATE, onServiceConnected on
     * mServiceConnection arrives asynchronously on the main thread.
     */
    private void bindSpdTestService() {
        LogUtil.DLOG(TAG, " bindSpdTestService --- ");
        Intent it = new Intent("com.selrador.test.spdtestservice");
        it.setPackage("com.selrador.system2");
        mContext.startService(it);
        mContext.bindService(it, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds only while a proxy is held, and clears mService directly without notifying the
     * cached clients.
     */
    private void unBindSpdTestService() {
        LogUtil.DLOG(TAG, " unBindSpdTestService --- ");
        if (mService != null) {
            mContext.unbindService(mServiceConnection);
            mService = null;
        }
    }

    /**
     * Static, so it holds no reference to any instance and always acts on the static mSpdManager.
     */
    private static ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.DLOG(TAG, "SpdTestService onServiceConnected");
            final ISpdService isp = ISpdService.Stub.asInterface(service);
            if (isp != null) {
                try {
                    // The proxy is installed and clients notified before the death link is made;
                    // if linkToDeath then fails, the proxy stays installed.
                    mSpdManager.setSpdService(isp, 0x01 | 0x02);
                    service.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            mSpdManager.setSpdService(null, 0);
                            Log.e(TAG, "SpdTestService is dailed");
                            mSpdManager.connectService();
                        }
                    }, 0);
                } catch (RemoteException e) {
                    LogUtil.ELOG(TAG, "SpdTestService linkToDeath failed");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the proxy and sends onServiceConnect(false) to the cached clients.
            mSpdManager.setSpdService(null, 0);
            LogUtil.DLOG(TAG, "SpdTestService onServiceDisconnected");
        }
    };

    public ISpdService getSpdService() {
        return mService;
    }

    /**
     * Installs a proxy, or null on disconnect, and tells the cached clients. With a proxy, the
     * registrations selected by mask are made first and the connect notifications follow, so a
     * client is registered before it hears true. One RemoteException ends the whole sequence. For
     * example, mask 0x01 from registerSpdServiceCallback re-registers and notifies only the
     * service callback, leaving the MCU client alone. With null, the mask is ignored and both
     * cached clients get false.
     */
    public void setSpdService(ISpdService ser, int mask) {
        mService = ser;
        if (mService != null) {
            try {
                if (registServiceCallback != null && (mask & 0x01) != 0) {
                    mService.registerSpdServiceCallback(registServicePackage, registServiceCallback);
                }

                if (mcuClient != null && (mask & 0x02) != 0) {
                    mService.registerMcuDataCallback(mcuPackageName, mculingo, mcuClient);
                }

                if (registServiceCallback != null && (mask & 0x01) != 0) {
                    registServiceCallback.onServiceConnect(true);
                }

                if (mcuClient != null && (mask & 0x02) != 0) {
                    mcuClient.onServiceConnect(true);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "notify disconnect failed");
            }
        } else {
            try {
                if (mcuClient != null) {
                    mcuClient.onServiceConnect(false);
                }
                if (registServiceCallback != null) {
                    registServiceCallback.onServiceConnect(false);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "notify connect failed");
            }
        }
    }

    /**
     * Logs under TAG, using the exception's message as the text.
     */
    private void ELOG(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
