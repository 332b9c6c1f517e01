/*
 * Drives the device's power, sleep and backlight state from numbered command messages, hardware
 * key events and screen and battery broadcasts. Commands arrive through handlerCmd, which gates
 * most actions on mPowerOn and mSleep, and results go back through mFinishedListener as a result
 * code plus value. A sleep change (command 196615, posted by the screen receiver) updates the
 * modem, GPIOs, power-save mode and backlight, then queues 196619 two seconds later. That later
 * command switches radios, location and sensor privacy through onNetWorkSleepChange. Radio states
 * turned off for sleep are backed up in fields and settings so wake, or the next boot in
 * onBootComplete, can restore them.
 */
package com.selrador.system.handler;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.hardware.SensorPrivacyManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.selrador.system.entity.aidl.DeviceStatusInfo;
import com.selrador.system.entity.aidl.PhoneCallInfo;
import com.selrador.system.jni.SpdHal;
import com.selrador.system.modem.ModemResetManager;
import com.selrador.system.power.BkLightControl;
import com.selrador.system.power.PowerStateControl;
import com.selrador.system.service.SpdService;
import com.selrador.system.source.SourceSave;
import com.selrador.system.utils.KeyInfo;
import com.selrador.system.utils.LogUtil;
import com.selrador.system.utils.UtilData;

import java.util.List;

public class PowerHandler extends BaseHandler {
    private final static String TAG = "SpdService-PowerHandler";

    /**
     * Last charging state seen from spd.action.BATTERY_CHANGED; only a change of this value is
     * acted on.
     */
    private boolean isCharging = false;

    /**
     * Backlight state as 1 on or 0 off, mirrored by BkLightStatusListener; the short-press key
     * paths use it to choose between waking the backlight and their normal action.
     */
    private int mBkLightOn = 1;
    /**
     * Logical power state, 1 on and 0 off; assigned only in setPowerOnOff, which does nothing when
     * the value is unchanged.
     */
    private int mPowerOn = 1;
    /**
     * Sleep state from the last onSleepChange; any nonzero value means asleep and blocks the
     * backlight and power commands in handlerCmd.
     */
    private int mSleep = 0;
    /**
     * Sleep value last applied to the radios, so a repeated 196619 with the same mSleep does
     * nothing.
     */
    private int mNetSleep = 0;

    /**
     * Set once a long press or a wake press has been acted on, so repeats of the same held key are
     * ignored; cleared on any key up at the end of case 196614.
     */
    private boolean mFinishedKey = false;

    /**
     * Remote monitoring flag, read on entering sleep; when true Wi-Fi stays on and airplane mode
     * depends on m_isNetAllow.
     */
    private boolean mIpcMonitor = false;

    private Context mContext;

    private PowerStateControl mPowerActivity;
    private ModemResetManager mModemResetManager;

    // backup of the original values
    private int mBkAirPlaneMode = 0;
    /**
     * States captured when Wi-Fi and Bluetooth were turned off for network sleep, used on wake to
     * decide whether to turn them back on.
     */
    private boolean mWifiEnableBk = false;
    private boolean mBTEnableBk = false;

    private SensorManager mSensorManager;

    /**
     * Set from outside; the receiver reads accStatus and platfromID and writes screenoff under the
     * object's lock.
     */
    private DeviceStatusInfo mDeviceStatusInfo;

    /**
     * System property set to 1 at boot and on wake and to 0 on entering sleep.
     */
    private static final String ZJ_ACC_STAT = "zj.zsender.acc.state";

    // used for power save mode
    private PowerManager mPowerManager;

    /**
     * Receives backlight changes from BkLightControl, mirrors them in mBkLightOn and reports them
     * with code 2097168.
     */
    public class BkLightStatusListener implements BkLightControl.OnBkLightStatusListener {

        @Override
        public void onBkLightStatusChange(boolean on) {
            LogUtil.DLOG(TAG, "BkLight status = " + on);
            mBkLightOn = on ? 1 : 0;
            if (mFinishedListener != null)
                mFinishedListener.notifyHandlerFinished(UtilData.POWER_HANDLER, 2097168, mBkLightOn);
        }
    }

    private BkLightControl mBkLightCtrl;
    private BkLightStatusListener mBkLightListen;

    /**
     * Creates the backlight, power-state and modem helpers and registers mPowerReceiver;
     * power-save mode is switched off if already on, since onSleepChange turns it on only when
     * entering sleep.
     */
    public PowerHandler(IHandlerInterface.IHandlerFinishedListener listener, Context context) {
        super();
        mContext = context;
        mFinishedListener = listener;
        type = UtilData.POWER_HANDLER;
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        mBkLightListen = new BkLightStatusListener();
        mBkLightCtrl = new BkLightControl(context, mBkLightListen);
        mPowerActivity = new PowerStateControl();
        mModemResetManager = new ModemResetManager(mContext);

        // Screen on and off drive the sleep state; the custom battery action feeds the charging
        // check in the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("spd.action.BATTERY_CHANGED");

        context.registerReceiver(mPowerReceiver, filter);
        if (mPowerManager.isPowerSaveMode()) {
            // exit powersave if enter powersave mode
            mPowerManager.setPowerSaveModeEnabled(false);
        }
    }

    /**
     * Must be set before the first screen broadcast, since the receiver reads this object
     * directly.
     */
    public void setDeviceStatusInfo(DeviceStatusInfo info) {
        mDeviceStatusInfo = info;
    }

    @Override
    public void handlerCmd(Message msg) {
        Bundle data = null;
        if (msg.obj != null) {
            data = (Bundle) msg.obj;
        }
        switch (msg.what) {
            // The toggle, on and off backlight commands all pass 1 as the second argument to
            // BkLightControl.
            case 196608:
                if (mPowerOn != 0 && mSleep == 0)
                    mBkLightCtrl.setBkLightSwitch(1);
                break;
            case 196609:
                if (mPowerOn != 0 && mSleep == 0)
                    mBkLightCtrl.setBkLightOnOff(true, 1);
                break;
            case 196610:
                if (mPowerOn != 0 && mSleep == 0)
                    mBkLightCtrl.setBkLightOnOff(false, 1);
                break;
            // Power toggle: switching off is immediate, switching on is deferred through a 196617
            // command two seconds later.
            case 196611:
                if (mSleep == 0)
                    setPowerSwitchOnDelay();
                break;
            case 196612:
                if (mSleep == 0)
                    setPowerOnOffOnDelay(1);
                break;
            case 196613:
                if (mSleep == 0)
                    setPowerOnOffOnDelay(0);
                break;
            case 196614:
                // Low byte of arg2 is the press state and the bits above it a hold count; for
                // example arg2 0x0A00 gives status 0 and contInv 10, the long-press point, while
                // 0x0301 is a release at count 3.
                int status = msg.arg2 & 0xFF;// 0 -down; 1-up
                int contInv = msg.arg2 >> 8;
                switch (msg.arg1) {
                    // Key 440: while off, the first press down powers on; while on, a release
                    // before count 10 wakes the backlight or sends command 262147, and reaching
                    // count 10 while held powers off unless a call is active.
                    case 440:
                        if (mPowerOn == 0) {
                            // The latch stops a held key from powering on again on each repeat.
                            if (status == 0 && !mFinishedKey) {
                                setPowerOnOffOnDelay(1);
                                mFinishedKey = true;
                            }
                        } else {
                            if (status == 1) {
                                if (contInv < 10 && !mFinishedKey) {
                                    if (mBkLightOn == 0)
                                        mBkLightCtrl.setBkLightOnOff(true, 1);
                                    else
                                        SpdService.getInstance().sendCmd(262147, 0, 1, 0);
                                }
                            } else {
                                if (contInv == 10 && !mFinishedKey) {
                                    // Source 8 is read as call info; a null result or callStatus 0
                                    // counts as no call, and only then does the long press power
                                    // off. The latch is set either way, so the later release is
                                    // not taken as a short press.
                                    PhoneCallInfo info = (PhoneCallInfo) SpdService.getInstance().getSourceInfo(8);
                                    if (info == null || info.callStatus == 0)
                                        setPowerOnOffOnDelay(0);
                                    mFinishedKey = true;
                                }
                            }
                        }
                        break;
                    // Key 450 follows the 440 pattern, except a short release with the backlight
                    // on injects a Home key down and up with 8304 as the third argument.
                    case 450:
                        if (mPowerOn == 0) {
                            if (status == 0 && !mFinishedKey) {
                                setPowerOnOffOnDelay(1);
                                mFinishedKey = true;
                            }
                        } else {
                            if (status == 1) {
                                if (contInv < 10 && !mFinishedKey) {
                                    if (mBkLightOn == 0)
                                        mBkLightCtrl.setBkLightOnOff(true, 1);
                                    else {// send key code for apm
                                        KeyInfo.sendEventByDevice(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN, 8304);
                                        KeyInfo.sendEventByDevice(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_UP, 8304);
                                    }
                                }
                            } else {
                                if (contInv == 10 && !mFinishedKey) {
                                    PhoneCallInfo info = (PhoneCallInfo) SpdService.getInstance().getSourceInfo(8);
                                    if (info == null || info.callStatus == 0)
                                        setPowerOnOffOnDelay(0);
                                    mFinishedKey = true;
                                }
                            }
                        }
                        break;
                    case 441:
                        // Key 441 is ignored entirely during an active call; otherwise a short
                        // release only turns the backlight on and a long press powers off without
                        // another call check.
                        PhoneCallInfo info = (PhoneCallInfo) SpdService.getInstance().getSourceInfo(8);
                        if (info != null && info.callStatus != 0) {
                            break;
                        }
                        if (mPowerOn == 0) {
                            if (status == 0 && !mFinishedKey) {
                                setPowerOnOffOnDelay(1);
                                mFinishedKey = true;
                            }
                        } else {
                            if (status == 1) {
                                if (contInv < 10 && !mFinishedKey) {
                                    mBkLightCtrl.setBkLightOnOff(true, 1);
                                }
                            } else {
                                if (contInv == 10 && !mFinishedKey) {
                                    setPowerOnOffOnDelay(0);
                                    mFinishedKey = true;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Any release clears the latch so the next press of a key is handled fresh.
                if (status == 1)
                    mFinishedKey = false;
                break;
            case 196615:
                onSleepChange(msg.arg1);
                break;
            case 196616:
                // arg1 -1 toggles, 0 turns off and 1 or more turns on, with arg2 passed through;
                // arg2 above 1 is accepted even while powered off, so arg1 2 and arg2 4 when off
                // and awake turns the backlight on.
                if (mSleep == 0 && (mPowerOn != 0 || msg.arg2 > 1)) {
                    if (msg.arg1 == -1)
                        mBkLightCtrl.setBkLightSwitch(msg.arg2);
                    else if (msg.arg1 == 0)
                        mBkLightCtrl.setBkLightOnOff(false, msg.arg2);
                    else if (msg.arg1 >= 1)
                        mBkLightCtrl.setBkLightOnOff(true, msg.arg2);
                }
                break;
            case 196617:
                // Target of the delayed power-on posts; arg1 -1 toggles and 0 or 1 sets the state,
                // all with mcu_cmd 0 so the listener is notified and the backlight follows.
                if (mSleep == 0) {
                    if (msg.arg1 == -1)
                        setPowerSwitch();
                    else if (msg.arg1 == 0)
                        setPowerOnOff(0, 0);// 0 - off; 1 - on;
                    else if (msg.arg1 == 1)
                        setPowerOnOff(1, 0);// 0 - off; 1 - on;
                }
                break;
            case 196618:
                // arg1 1 saves the Bluetooth state and turns it off; any other value restores it.
                if (mPowerOn != 0 && mSleep == 0) {
                    saveOrRestoreBluetoothEnable((msg.arg1 == 1));
                }
                break;
            case 196619:
                // Posted by onSleepChange two seconds after a sleep change; it applies the current
                // mSleep, not the message arguments.
                onNetWorkSleepChange(mSleep);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBootComplete() {
        SystemProperties.set(ZJ_ACC_STAT, "1");
        // init airplane mode and other value
        mBkAirPlaneMode = SourceSave.getSettingIntValue(mContext, "airplane_mode_on_bk", -1);
        int bkWifiEnable = SourceSave.getSettingIntValue(mContext, "wifi_enable_bk", -1);
        int bkBlueToothEnable = SourceSave.getSettingIntValue(mContext, "bluetooth_enable_bk", -1);

        LogUtil.DLOG(TAG, "mBkAirPlaneMode =" + mBkAirPlaneMode + " wifiEnable= " + bkWifiEnable + " btEnable = " + bkBlueToothEnable);
        // setAirPlaneMode(0) also resets its backup to -1, as the enable calls below do for their
        // own keys.
        if (mBkAirPlaneMode == 0)
            setAirPlaneMode(mBkAirPlaneMode);
        if (bkWifiEnable == 1)
            setWifiEnable(true);
        if (bkBlueToothEnable == 1)
            setBlueEnable(true);
        setLocationEnable(true);

        // Nothing reads this manager: setSensorEnable goes through SensorPrivacyManager, which
        // needs no boot step.
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

        mModemResetManager.UpdateSleepStatus(false);
    }

    /**
     * When on, cancels any queued power-on and powers off now; when off, queues a single power-on
     * 2000 ms later and passes false to PowerStateControl. Returns mPowerOn as it stands after
     * these steps.
     */
    private int setPowerSwitchOnDelay() {
        if (mPowerOn != 0) {
            SpdService.getInstance().removeCmd(196617);
            setPowerOnOff(0, 0);
        } else {
            // The hasMsgCmd check keeps repeated requests from stacking several power-on commands.
            if (!SpdService.getInstance().hasMsgCmd(196617)) {
                SpdService.getInstance().sendCmd(196617, 1, 0, 2000);
            }
            mPowerActivity.changePowerActivity(false);
        }
        return mPowerOn;
    }

    /**
     * Immediate toggle with no delay, going straight through setPowerOnOff with mcu_cmd 0.
     */
    private int setPowerSwitch() {
        return setPowerOnOff(mPowerOn == 0 ? 1 : 0, 0);
    }

    /**
     * Delayed variant with the target given: nonzero queues a power-on after 2000 ms, zero cancels
     * it and powers off at once.
     */
    private int setPowerOnOffOnDelay(int p) {
        if (p != 0) {
            if (!SpdService.getInstance().hasMsgCmd(196617)) {
                SpdService.getInstance().sendCmd(196617, 1, 0, 2000);
            }
            mPowerActivity.changePowerActivity(false);
        } else {
            SpdService.getInstance().removeCmd(196617);
            setPowerOnOff(0, 0);
        }
        return mPowerOn;
    }

    /**
     * Applies a power state only when it differs. mcu_cmd 0 notifies the listener with code
     * 2097169 and makes the backlight follow with argument 2; a nonzero mcu_cmd, as used when
     * entering sleep, skips both and only updates PowerStateControl.
     */
    private int setPowerOnOff(int p, int mcu_cmd) {
        if (mPowerOn != p) {
            mPowerOn = p;
            if (mcu_cmd == 0) {
                if (mFinishedListener != null)
                    mFinishedListener.notifyHandlerFinished(UtilData.POWER_HANDLER, 2097169, p);
                mBkLightCtrl.setBkLightOnOff(mPowerOn != 0, 2);
            }
            mPowerActivity.updatePowerStatus(mPowerOn, mcu_cmd);
        }
        return mPowerOn;
    }

    /**
     * Sets global airplane mode and broadcasts only when it changes. Turning it on records the
     * previous value in mBkAirPlaneMode and, only if it was off, stores 0 in the backup key;
     * turning it off resets that key to -1. So entering sleep with airplane off stores 0, and a
     * boot that finds 0 turns it off again.
     */
    private void setAirPlaneMode(int mode) {
        int planeMode = SourceSave.getGlobalSettingIntValue(mContext, "airplane_mode_on", 0);
        if (mode != 0) {
            mBkAirPlaneMode = planeMode;
            if (planeMode == 0) {
                SourceSave.setSettingIntValue(mContext, "airplane_mode_on_bk", mBkAirPlaneMode);
            }
        } else {
            // reset backup value
            SourceSave.setSettingIntValue(mContext, "airplane_mode_on_bk", -1);
        }
        if (planeMode != mode) {
            LogUtil.DLOG(TAG, "setAirPlaneMode : " + mode);
            SourceSave.setGlobalSettingIntValue(mContext, "airplane_mode_on", mode);
            // Post the intent.
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            // Receivers get the new state from the boolean extra named state.
            intent.putExtra("state", mode != 0);
            mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
        }
    }

    /**
     * Writes a list such as +gps to location_providers_allowed, or -gps when disabling, built from
     * every provider except passive, network and fused; providers passive, gps and network give
     * just +gps.
     */
    private void setLocationEnable(boolean enable) {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            String flag = enable ? "+" : "-";
            StringBuilder providers = new StringBuilder();

            final List<String> providerNames = lm.getAllProviders();
            if (providerNames != null && providerNames.size() != 0) {
                for (String provider : providerNames) {
                    // passive, network and fused providers are left unchanged
                    if (!provider.equals(LocationManager.PASSIVE_PROVIDER) && !provider.equals(LocationManager.NETWORK_PROVIDER)
                            && !provider.equals(LocationManager.FUSED_PROVIDER)) {
                        providers.append(flag);
                        providers.append(provider);
                        providers.append(",");
                    }
                }
            }
            // The trailing comma is dropped; with no matching provider nothing is written.
            if (providers.length() > 0) {
                providers.setLength(providers.length() - 1);
                SourceSave.setSecureSettingStringValue(mContext, "location_providers_allowed", providers.toString());
            }
        }
    }

    private void setSensorEnable(boolean enable) {
        // Privacy is the inverse of enable, so false blocks all sensors.
        mContext.getSystemService(SensorPrivacyManager.class).setAllSensorPrivacy(!enable);
    }

    /**
     * Disabling records the current Wi-Fi state in mWifiEnableBk and, if it was on, stores 1 in
     * wifi_enable_bk for onBootComplete; enabling resets the key to -1. The manager is called only
     * when the state actually changes.
     */
    private void setWifiEnable(boolean enable) {
        WifiManager wifiManager = mContext.getSystemService(WifiManager.class);
        if (wifiManager != null) {
            boolean wifiEnabled = wifiManager.isWifiEnabled();
            if (!enable) {
                mWifiEnableBk = wifiEnabled;
                if (wifiEnabled) {
                    SourceSave.setSettingIntValue(mContext, "wifi_enable_bk", 1);
                }
            } else {
                // reset backup value
                SourceSave.setSettingIntValue(mContext, "wifi_enable_bk", -1);
            }
            if (wifiEnabled != enable) {
                LogUtil.DLOG(TAG, "setWifiEnable : " + enable);
                wifiManager.setWifiEnabled(enable);
            }
        }
    }

    /**
     * Bluetooth counterpart of setWifiEnable using bluetooth_enable_bk and mBTEnableBk; with no
     * default adapter it does nothing.
     */
    private void setBlueEnable(boolean enable) {
        BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
        if (blueAdapter != null) {
            boolean blueEnabled = blueAdapter.isEnabled();
            if (!enable) {
                mBTEnableBk = blueEnabled;
                if (blueEnabled) {
                    SourceSave.setSettingIntValue(mContext, "bluetooth_enable_bk", 1);
                }
            } else {
                // reset backup value
                SourceSave.setSettingIntValue(mContext, "bluetooth_enable_bk", -1);
            }
            if (blueEnabled != enable) {
                LogUtil.DLOG(TAG, "setBlueEnable : " + enable);
                if (enable)
                    blueAdapter.enable();
                else
                    blueAdapter.disable();
            }
        }
    }

    /**
     * With save true, stores the current state as 1 or 0 in bluetooth_hicar_enable and turns
     * Bluetooth off. With save false, turns it on if the stored value is 1 and off otherwise, so
     * an unset key (default 0) leaves it off.
     */
    private void saveOrRestoreBluetoothEnable(boolean save) {
        BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean nowEnabled = blueAdapter.isEnabled();
        int originEnable = 0;
        if (!save) {
            originEnable = SourceSave.getSettingIntValue(mContext, "bluetooth_hicar_enable", 0);
            if (originEnable == 1) {
                if (!nowEnabled)
                    blueAdapter.enable();
            } else {
                if (nowEnabled)
                    blueAdapter.disable();
            }
        } else {
            originEnable = nowEnabled ? 1 : 0;
            SourceSave.setSettingIntValue(mContext, "bluetooth_hicar_enable", originEnable);
            if (nowEnabled)
                blueAdapter.disable();
        }
        LogUtil.DLOG(TAG, "saveOrRestoreBluetoothEnable:" + save + ",nowEnabled:" + nowEnabled + ",originEnable:" + originEnable);
    }

    /**
     * Runs only when the sleep value changes. The signal check runs first so m_isNetAllow is
     * current on entering sleep; on wake each radio returns only if it was on before, and airplane
     * mode is lifted only if it was off before sleep.
     */
    private void onNetWorkSleepChange(int sleep) {
        if (mNetSleep != sleep) {
            mNetSleep = sleep;
            check4GSignal(sleep);
            if (sleep == 0) {// filter for remote monitoring and signal
                // m_isNetAllow still holds the value from sleep entry, since check4GSignal does
                // nothing when sleep is 0; monitoring with a usable signal left airplane mode
                // untouched, so nothing is undone then.
                if (mBkAirPlaneMode == 0 && (mIpcMonitor == false || m_isNetAllow == false))
                    setAirPlaneMode(0);
                if (mWifiEnableBk && mIpcMonitor == false)
                    setWifiEnable(true);
                if (mBTEnableBk)
                    setBlueEnable(true);
                setLocationEnable(true);
                setSensorEnable(true);
            } else {
                // Remote monitoring keeps Wi-Fi on through sleep.
                if (mIpcMonitor == false)
                    setWifiEnable(false);
                setBlueEnable(false);
                setLocationEnable(false);
                setSensorEnable(false);
                if (mIpcMonitor == false || m_isNetAllow == false)
                    setAirPlaneMode(1);// 4G stays on while remote monitoring has a usable signal
            }
        }
    }

    /**
     * Applies a new sleep state once per change: cancels any queued 196619, forces power off with
     * mcu_cmd 1 when sleeping, and updates the modem, GPIOs 97 and 19, the ACC property and
     * power-save mode. It then informs PowerStateControl, the backlight (argument 16) and the
     * listener (code 2097170), and queues 196619 for 2000 ms later so the radios follow.
     */
    private void onSleepChange(int sleep) {
        if (mSleep != sleep) {

            mSleep = sleep;
            // Dropping the queued network change means fast sleep and wake flips apply only the
            // latest state.
            SpdService.getInstance().removeCmd(196619);
            if (mSleep != 0)
                setPowerOnOff(0, 1);
            mModemResetManager.UpdateSleepStatus(mSleep != 0);

            if (0 == mSleep) {
                LogUtil.DLOG(TAG, "Init audio device");
                SpdHal.InitExtDevice();
                SpdService.getInstance().setKeyBeepEnable();
                LogUtil.DLOG(TAG, "setKeyBeepEnable end");

                // quit power save if init finished
                mPowerManager.setPowerSaveModeEnabled(false);

                // Waking leaves the device powered on, with listener and backlight notified
                // through mcu_cmd 0.
                if (mPowerOn == 0)
                    setPowerOnOff(1, 0);

                SpdHal.setGpioValue(97, 0);
                SpdHal.setGpioValue(19, 1);

                SystemProperties.set(ZJ_ACC_STAT, "1");
                LogUtil.DLOG(TAG, "other setting end");
            } else {
                SystemProperties.set(ZJ_ACC_STAT, "0");
                // Monitoring counts only when both the property is nonzero and
                // SETTING_REMOTE_MONITOR is 1; otherwise the radios are handled as unmonitored.
                mIpcMonitor = SystemProperties.getInt("spd.remote.monitoring.client", 0) != 0;
                if (mIpcMonitor && SourceSave.getSettingIntValue(mContext, "SETTING_REMOTE_MONITOR", 0) != 1)
                    mIpcMonitor = false;
                SpdHal.setGpioValue(97, 1);
                SpdHal.setGpioValue(19, 0);

                // enter power save mode
                mPowerManager.setPowerSaveModeEnabled(true);
            }

            LogUtil.DLOG(TAG, "notify status start sleepState=" + sleep + " mIpcMonitor=" + mIpcMonitor);

            mPowerActivity.updateSleepStatus(sleep);
            mBkLightCtrl.setBkLightOnOff(sleep == 0, 16);

            if (mFinishedListener != null)
                mFinishedListener.notifyHandlerFinished(UtilData.POWER_HANDLER, 2097170, sleep);
            LogUtil.DLOG(TAG, "notify status end");
            SpdService.getInstance().sendCmd(196619, mSleep, 2000);
        }
    }

    /**
     * Screen on posts sleep 0; screen off posts sleep 7 when accStatus is 0 or platfromID is 1,
     * and only logs otherwise. Both first cancel a queued 393227, and screen off queues a new one
     * for 3000 ms later.
     */
    public BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            LogUtil.DLOG(TAG, "onPowerReceive = " + intent.toString() + " active = " + mPowerManager.isInteractive());
            switch (action) {
                case (Intent.ACTION_SCREEN_ON):
                    SpdService.getInstance().removeCmd(393227);
                    if (mDeviceStatusInfo.platfromID == 1) {
                        SpdHal.setGpioValue(95, 1);
                    }
                    synchronized (mDeviceStatusInfo) {
                        mDeviceStatusInfo.screenoff = 0;
                    }
                    mBkLightCtrl.updateScreenState(true);
                    SpdService.getInstance().sendCmd(196615, 0, 0);
                    break;
                case (Intent.ACTION_SCREEN_OFF):
                    SpdService.getInstance().removeCmd(393227);
                    if (mDeviceStatusInfo.platfromID == 1) {
                        SpdHal.setGpioValue(95, 0);
                    }
                    synchronized (mDeviceStatusInfo) {
                        mDeviceStatusInfo.screenoff = 1;
                    }
                    mBkLightCtrl.updateScreenState(false);
                    SpdService.getInstance().sendCmd(393227, 0, 3000);
                    if (mDeviceStatusInfo.accStatus == 0 || mDeviceStatusInfo.platfromID == 1) {
                        SpdService.getInstance().sendCmd(196615, 7, 0);
                    } else {
                        LogUtil.DLOG(TAG, "ACTION_SCREEN_OFF error ACC ON");
                    }
                    break;
                case ("spd.action.BATTERY_CHANGED"): {
                    // Status 1 counts as charging; any other value, including a missing extra
                    // (-1), as not charging. Only the change into charging sends command 262156.
                    int current = intent.getIntExtra("status", -1);
                    boolean nowCharging = current == 1;

                    if (isCharging != nowCharging) {
                        isCharging = nowCharging;
                        String msg = "ACTION_SPD_BATTERY_CHANGED: isCharging = " + isCharging + " (" + current + ")";
                        LogUtil.DLOG(TAG, msg);
                        if (isCharging) {
                            LogUtil.DLOG(TAG, "ACTION_SPD_BATTERY_CHANGED: sendCmd AUDIO_HANDEL_CHANNEL_RESEND");
                            SpdService.getInstance().sendCmd(262156, 0, 0);
                        }
                    }
                    break; }
            }
        }
    };

    /**
     * Result of the last signal check: false if any present SIM lacks an LTE RSRP reading, is
     * below -106, or has voice not in service, or if the check threw.
     */
    private boolean m_isNetAllow = true;
    /**
     * Runs only when entering sleep. It walks each phone slot, skips slots with no valid
     * subscription or no SIM, and judges the signal of the rest; one SIM at -110 gives false, one
     * at -100 in service gives true, and zero slots leave true.
     */
    private void check4GSignal(int sleep) {
        if (sleep != 0) {

            try {
                SubscriptionManager.from(mContext);
                int subMainID = SubscriptionManager.getDefaultDataSubscriptionId();
                // read simcard invalid status
                int num = TelephonyManager.getDefault().getPhoneCount();

                int subIds[] = new int[num];
                int mainIndex = -1;
                int temIndex = -1;
                m_isNetAllow = true;
                for (int i = 0; i < num; i++) {

                    int temp[] = SubscriptionManager.getSubId(i);
                    int RSRP = Integer.MAX_VALUE;
                    // A slot counts only if its first subscription id is positive.
                    if (temp != null && temp[0] > 0) {
                        TelephonyManager telePhony = new TelephonyManager(mContext, temp[0]);

                        // check sim card state
                        if (telePhony.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                            subIds[i] = temp[0];
                            if (temp[0] == subMainID) {
                                mainIndex = i;
                            } else {
                                temIndex = i;
                            }

                            ServiceState serviceState = telePhony.getServiceState();
                            RSRP = telePhony.getSignalStrength().getLteRsrp();

                            LogUtil.DLOG(TAG,
                                    " id = " + temp[0] + " simstate = " + telePhony.getSimState() + " subMainID=" + subMainID);
                            LogUtil.DLOG(TAG, " getLteRsrp =" + RSRP + " voicestate = " + serviceState.getVoiceRegState()
                                    + " datastate = " + serviceState.getDataRegState());
                            // Integer.MAX_VALUE means no LTE reading was available, so such a slot
                            // also blocks network use.
                            if (RSRP == Integer.MAX_VALUE || RSRP < -106 || serviceState.getVoiceRegState() != ServiceState.STATE_IN_SERVICE) {
                                m_isNetAllow = false;
                            }
                        } else {
                            LogUtil.DLOG(TAG, "no sim card slot " + i);
                        }

                    }
                }
            } catch (Exception ex) {
                m_isNetAllow = false;
                LogUtil.ELOG(TAG, "check4G error", ex);
            }
            LogUtil.DLOG(TAG, " m_isNetAllow = " + m_isNetAllow);

        }
    }

}
