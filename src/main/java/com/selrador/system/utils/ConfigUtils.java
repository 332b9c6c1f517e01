/*
 * Keeps a device-wide configuration in step between Android Settings (mostly Settings.System, plus
 * a few Global keys and live system services) and one ConfigBean that serialises to and from a
 * byte image. Reading goes Settings → initConfigBean → mConfigBean → toByteArray, for exportConfig
 * and getConfigBuffer. Writing goes bytes → isAvailableBuffer/toConfigBean → applyConfigBean →
 * Settings, for importConfig and for the first-boot read through SpdHal. initConfig runs once per
 * device: it checks the SETTING_CONFIG_VERSION marker, then either applies the stored image or
 * writes fixed defaults. Every path works on the same singleton and its one shared bean, so calls
 * overwrite each other's bean contents and are not isolated.
 */
package com.selrador.system.utils;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.android.internal.app.LocalePicker;
import com.selrador.system.jni.SpdHal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Every Settings key appears in three places: initConfigBean with a read default, applyConfigBean
 * as a write, and initDefaultConfig with a fixed value. A new ConfigBean field must be added to
 * all three, or export, import and reset drift apart.
 */
public class ConfigUtils {

    private static final String TAG = "ConfigUtils";
    /**
     * Created lazily by getInstance and kept for the life of the process; it holds an application
     * Context, not an Activity.
     */
    private static ConfigUtils mInstance;
    private Context mContext;
    private AudioManager mAudioManager;
    private DisplayManager mDisplayManager;
    private WifiManager mWifiManager;
    /**
     * The one bean that every serialise and parse path shares; initConfigBean overwrites its
     * fields from Settings, toConfigBean overwrites them from a buffer, and initDefaultConfig
     * reads its byte arrays as they stand.
     */
    private ConfigBean mConfigBean;
    private ConnectivityManager mConnectivityManager;
    private SubscriptionManager mSubscriptionManager;
    private TelephonyManager mTelephonyManager;
    public SubscriptionInfo mSubInfo;
    /**
     * One subscription id per phone slot, sized by the phone count; a slot whose lookup returns
     * null keeps the array's initial 0.
     */
    private int[] mSubId;
    private static String KEY_MOBILE_DATA;

    /**
     * Double-checked creation under the class lock, so concurrent first callers build one
     * instance; only the first caller's context is used, reduced to its application context.
     */
    public static ConfigUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ConfigUtils.class) {
                if (mInstance == null) {
                    mInstance = new ConfigUtils(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Looks up every system service once, up front. The lazy init helpers further down re-fetch a
     * service only when its field is null.
     */
    private ConfigUtils(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mDisplayManager = context.getSystemService(DisplayManager.class);
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mSubscriptionManager = SubscriptionManager.from(mContext);
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The subscription table is built once from the phone count at construction; SIMs inserted
        // later are not reflected unless mTelephonyManager is null and initTelephonyManager
        // rebuilds it.
        int numPhones = TelephonyManager.getDefault().getPhoneCount();
        mSubId = new int[numPhones];
        for (int i = 0; i < numPhones; i++){
            int[] subId = SubscriptionManager.getSubId(i);
            if (subId != null) {
                // Only the first subscription id reported for a slot is kept; any further ids for
                // that slot are ignored.
                mSubId[i] = subId[0];
            }
        }
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Starts with whatever ConfigBean's constructor sets; nothing here fills it until
        // initConfigBean or toConfigBean runs.
        mConfigBean = new ConfigBean();
    }

    // Android key codes, indexed by MCU key number
    public static final int[] mcuKeyTable = {0, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21, 22, 24,
            25, 26, 28, 66, 67, 82, 85, 81, 87, 88, 89, 90, 91, 126, 127, 164, 165, 168, 169, 268, 269, 270, 271, 361,
            362, 363, 364, 365, 366, 367, 368, 369, 370, 371, 372, 373, 374, 375, 376, 377, 378, 379, 380, 381, 382,
            383, 384, 385, 386, 387, 388, 389, 390, 391, 392, 393, 394, 395, 396, 397, 398, 399, 400, 401, 402, 403,
            404, 405, 406, 407, 408, 409, 410, 411, 412, 413, 414, 415, 416, 417, 418, 419, 420, 421, 422, 423, 424,
            425, 426, 427, 428, 429, 430, 431, 432, 433, 434, 435, 436, 437, 438, 439, 440, 441, 442, 443, 444, 445,
            446, 447, 460, 461, 462, 463, 464, 465, 466, 467, 468, 469, 470, 471, 480, 481, 482, 484, 485, 486, 487,
            488, 489, 490, 491, 492, 492, 493, 496, 497, 498, 499, 448};

    /**
     * Refreshes the bean from current Settings, serialises it and writes the bytes to path. I/O
     * errors are printed and swallowed, so the caller gets no signal that the file is missing or
     * partial.
     */
    public void exportConfig(String path) {
        try {
            initConfigBean();
            byte[] buffer = mConfigBean.toByteArray();
            File file = new File(path);
            // Any existing file is removed and recreated, so the stream writes the new image into
            // an empty file.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // try-with-resources closes the stream even when write or flush throws; the
            // IOException then reaches the outer catch.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(buffer);
                fos.flush();
            }
            Log.d(TAG, "exportConfig:" + mConfigBean);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * exportConfig and importConfig take their path as a parameter and do not read this constant
     * themselves.
     */
    public static final String PATH = "/sdcard/config.img";

    /**
     * Same snapshot as exportConfig but returned in memory; every call re-reads all Settings and
     * services, so two calls can differ if settings changed between them.
     */
    public byte[] getConfigBuffer() {
        initConfigBean();
        return mConfigBean.toByteArray();
    }

    /**
     * The marker counts as written when SETTING_CONFIG_VERSION is above 0. initDefaultConfig
     * stores 1 and applyConfigBean stores the bean's version, so an applied image whose version is
     * 0 leaves the marker unset and initConfig runs again on the next call.
     */
    private boolean isConfigWrited() {
        Log.d(TAG, "isConfigWrited");
        return (int) (getSettingsSystem("SETTING_CONFIG_VERSION", 0)) > 0;
    }

    /**
     * Two-step read from SpdHal area 1 at offset 0. First it reads a 4-byte header, which
     * isAvailabeHead turns into a length. Then it reads again from offset 0 with configLen + 8
     * bytes, so the buffer covers the header as well as the record; a header reporting 1024 gives
     * a 1032-byte read. It returns true only after the buffer passes isAvailableBuffer and has
     * been parsed into mConfigBean.
     */
    public boolean readSpdSettingsConfig() {
        try {
            byte[] head = new byte[4];
            SpdHal.ReadDataBuffer(1, head, head.length, 0);
            byte[] buffer = null;
            // A length of 0 or less means the header was rejected: buffer stays null and control
            // falls into the invalid-buffer log below.
            int configLen = mConfigBean.isAvailabeHead(head);
            if (configLen > 0) {
                buffer = new byte[configLen + 8];
                SpdHal.ReadDataBuffer(1, buffer, buffer.length, 0);
            }

            if (buffer != null && mConfigBean.isAvailableBuffer(buffer)) {
                mConfigBean.toConfigBean(buffer);
                Log.d(TAG, "readSpdSettingsConfig read ok!:" + mConfigBean);
                return true;
            } else {
                Log.d(TAG, "readSpdSettingsConfig invalid buffer :" + configLen);
            }
        } catch (Exception e) {
            Log.e(TAG, "readSpdSettingsConfig failed", e);
        }

        return false;
    }

    /**
     * First-boot setup. When the version marker is unset, it prefers the stored SpdHal image and
     * falls back to initDefaultConfig when that read fails. When the marker is already set,
     * nothing is written and the flag is cleared.
     */
    public void initConfig() {
        if (!isConfigWrited()) {
            if (readSpdSettingsConfig()) {
                applyConfigBean();
                Log.d(TAG, "apply Settings Config ok!:" + mConfigBean);
            } else {
                initDefaultConfig();
                Log.d(TAG, "apply defaultSetting Config ok!:" + mConfigBean);
            }
            // Set on both branches, so true means a first-boot setup ran in this call, whether
            // from the stored image or from defaults.
            mIsConfigInited = true;
        } else {
            mIsConfigInited = false;
        }
    }

    /**
     * Held in memory only and reset with the process; it reports what the latest initConfig call
     * did, not whether the device was ever set up.
     */
    private boolean mIsConfigInited = false;

    public boolean isConfigInited() {
        return mIsConfigInited;
    }

    /**
     * Reads the whole file, checks it with isAvailableBuffer, then parses it and pushes every
     * field into Settings. An invalid buffer leaves the bean and Settings untouched, though the
     * log line after still runs. I/O errors are printed and swallowed.
     */
    public void importConfig(String path) {
        try (FileInputStream fis = new FileInputStream(path)) {
            // The buffer is sized from available(), and a single read call is expected to fill it.
            int available = fis.available();
            byte[] buffer = new byte[available];
            fis.read(buffer);
            if (mConfigBean.isAvailableBuffer(buffer)) {
                Log.d(TAG, "apply config files  ok!");
                mConfigBean.toConfigBean(buffer);
                applyConfigBean();
            }
            Log.d(TAG, "inportConfig:" + mConfigBean);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full snapshot in mConfigBean. Most fields come from Settings.System; volumes,
     * brightness, locale, airplane, Wi-Fi and data state come from live services. Each fallback
     * default matches what initDefaultConfig would write, so a key that was never set exports the
     * same as a freshly defaulted device. getSettingsSystem returns the boxed type of its default,
     * so each cast must match that type: an int default with an (int) cast, a float literal with
     * (float), a long with (long). A mismatch throws ClassCastException.
     */
    private void initConfigBean() {
        mConfigBean.version = (int) getSettingsSystem("SETTING_CONFIG_VERSION", 0);
        // SETTING_FACTORY_CAR packs three fields into one int: bits 31–24 are canbox, 23–16
        // carmake and 15–0 carmodel. For example 0x0102000A gives canbox 1, carmake 2 and carmodel
        // 10. The masks also strip the sign bits that >> copies in when canbox is 0x80 or above.
        int value = (int) getSettingsSystem("SETTING_FACTORY_CAR", 0);
        mConfigBean.canbox = value >> 24 & 0xFF;
        mConfigBean.carmake = value >> 16 & 0xFF;
        mConfigBean.carmodel = value >> 0 & 0xFFFF;
        mConfigBean.avdd = (int) getSettingsSystem("SETTING_AVDD_VOLTAGE", 0);
        mConfigBean.vcom = (int) getSettingsSystem("SETTING_VCOM_VOLTAGE", 0);
        // Brightness comes from the standard SCREEN_BRIGHTNESS key through getBrightness, not from
        // a custom key, and defaults to 255.
        mConfigBean.screenBrightness = getBrightness();
        mConfigBean.screenBrightnessMin = (int) getSettingsSystem("SETTING_SCREEN_BRIGHTNESS_MIN", 140);
        mConfigBean.screenBrightnessMax = (int) getSettingsSystem("SETTING_SCREEN_BRIGHTNESS_MAX", 255);
        mConfigBean.screenBrightnessNightDecline = (int) getSettingsSystem("SETTING_SCREEN_BRIGHTNESS_NIGHT_DECLINE", 50);
        // key1/key2 and the swc voltage arrays hold raw numbers truncated to one byte each. Their
        // keys are suffixed 1..length, such as AD_VOLTAGE_1_1.
        byteArrayFormat2(mConfigBean.key1, "AD_VOLTAGE_1_");
        byteArrayFormat2(mConfigBean.key2, "AD_VOLTAGE_2_");
        // Key arrays are stored in the image as indexes into mcuKeyTable rather than as Android
        // key codes. An unset or unknown code becomes def, here 0.
        byteArrayFormatKey(mConfigBean.key3, "AD_KEY_1_", 0);
        byteArrayFormatKey(mConfigBean.key4, "AD_KEY_2_", 0);
        byteArrayFormatKey(mConfigBean.swc1, "KEY_SWC_STUDY_1_", 0);
        byteArrayFormatKey(mConfigBean.swc2, "KEY_SWC_STUDY_2_", 0);
        mConfigBean.pullUpResistance = (int) getSettingsSystem("PULL_UP_RESISTANCE", 0);
        byteArrayFormat2(mConfigBean.swc1Voltage, "SWC_VOLTAGE_1_");
        byteArrayFormat2(mConfigBean.swc2Voltage, "SWC_VOLTAGE_2_");
        mConfigBean.ledR = (int) getSettingsSystem("SETTING_LED_R", 0);
        mConfigBean.ledG = (int) getSettingsSystem("SETTING_LED_G", 0);
        mConfigBean.ledB = (int) getSettingsSystem("SETTING_LED_B", 0);
        mConfigBean.powerOffType = (int) getSettingsSystem("SETTING_POWER_OFF_TYPE", 100);
        mConfigBean.powerOnType = (int) getSettingsSystem("SETTING_POWER_ON_TYPE", 1);
        mConfigBean.powerOffDelay = (int) getSettingsSystem("SETTING_DELAY_SHUT", 0);
        mConfigBean.lowVoltageProtect = (int) getSettingsSystem("SETTING_LOW_VOL", 0);
        mConfigBean.radioRegion = (int) getSettingsSystem("SETTING_RADIO_REGION", 0);
        // Low 16 bits hold the local threshold and high 16 bits the distance threshold; the
        // default 0x70007 splits into 7 and 7. AM below uses the same layout.
        value = (int) getSettingsSystem("SETTING_FACTORY_FM", 0x70007);
        mConfigBean.fmThresholdLocal = value >> 0 & 0xFFFF;
        mConfigBean.fmThresholdDistance = value >> 16 & 0xFFFF;
        value = (int) getSettingsSystem("SETTING_FACTORY_AM", 0x70007);
        mConfigBean.amThresholdLocal = value >> 0 & 0xFFFF;
        mConfigBean.amThresholdDistance = value >> 16 & 0xFFFF;
        mConfigBean.radioSort = (int) getSettingsSystem("SETTING_RADIO_SORT", 0);
        mConfigBean.radioAntenna = (int) getSettingsSystem("SETTING_RADIO_ANTENNA_RISE", 0);
        // Volumes come live from AudioManager streams, not from the SETTING_*_DEFAULT_VALUE keys
        // that applyConfigBean and initDefaultConfig write.
        mConfigBean.mediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mConfigBean.callVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        mConfigBean.naviVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        mConfigBean.naviMixerPrecent = (int) getSettingsSystem("SETTING_MIXNAVI_SCALE", 60);
        mConfigBean.reverseMixerPrecent = (int) getSettingsSystem("SETTING_REVERSEMUTE_SCALE", 0);
        mConfigBean.radarBeep = (int) getSettingsSystem("SETTING_RADAR_BEEP", 0);
        mConfigBean.reverseRadarVolume = (int) getSettingsSystem("SETTING_RADAR_VOLUME", 0);
        mConfigBean.beepEnable = (int) getSettingsSystem("SETTING_KEY_SOUND", 0);
        mConfigBean.beepVolume = (int) getSettingsSystem("SETTING_BEEP_VOLUME", 0);
        mConfigBean.carbodyAlert = (int) getSettingsSystem("SETTING_FACTORY_DOOR_ALERT", 0);
        mConfigBean.carbodyAlertVolume = (int) getSettingsSystem("SETTING_ALARM_VOLUME", 0);
        mConfigBean.bluetoothAutoAnswer = (int) getSettingsSystem("SETTING_AUTO_ANSWER", 4);
        // Strings go through byteArrayFormat into fixed-size byte fields: longer values are cut at
        // the field length, shorter ones are padded with zeros.
        byteArrayFormat(mConfigBean.bluetoothName, (String) getSettingsSystem("SETTING_BLUETOOTH_NAME", "SPD-BT"));
        mConfigBean.bluetoothEnable = (int) getSettingsSystem("SETTING_BLUETOOTH_ENABLE", 1);
        mConfigBean.headlampCheck = (int) getSettingsSystem("SETTING_LIGHT_CHECK", 1);
        // AUTO_TIME lives in Settings.Global, not System, so it bypasses getSettingsSystem and
        // takes its default of 1 directly.
        mConfigBean.autoDateTime = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // Captured as the current default Locale's BCP 47 tag, for example "zh-Hans-CN", which
        // setLanguage later parses back.
        byteArrayFormat(mConfigBean.language, getLanguage());
        mConfigBean.hifi = (int) getSettingsSystem("SETTING_DTS_ON_OFF", 1);
        mConfigBean.eqChannel = (int) getSettingsSystem("SETTING_SPEAKER_CHANNEL", 2);
        mConfigBean.eqType = (int) getSettingsSystem("SETTING_EQ_TYPE", 1);
        mConfigBean.ktvVolume = (int) getSettingsSystem("SETTING_KTV_VOLUME", -6);
        mConfigBean.carAvm = (int) getSettingsSystem("SETTING_CAR_AVM", 0);
        mConfigBean.usbDevice = (int) getSettingsSystem("SETTING_USB_DEVICE", 0);
        mConfigBean.sdDevice = (int) getSettingsSystem("SETTING_SD_DEVICE", 0);
        mConfigBean.radioMode = (int) getSettingsSystem("SETTING_RADIO_MODE", 0);
        mConfigBean.micGain = (int) getSettingsSystem("SETTING_MIC_GAIN", 0);
        mConfigBean.singleCameraPower = (int) getSettingsSystem("SETTING_SINGLE_CAMERA_POWER", 0);
        mConfigBean.ampPower = (int) getSettingsSystem("SETTING_AMP_POWER", 0);
        mConfigBean.ampHighLevel = (int) getSettingsSystem("SETTING_AMP_HIGH_LEVEL", 0);
        mConfigBean.eqFade = (int) getSettingsSystem("EQ_FADE", 0);
        mConfigBean.eqBalance = (int) getSettingsSystem("EQ_BALANCE", 0);
        mConfigBean.soundMode = (int) getSettingsSystem("SETTING_FADE_BALANCE_MODE", 0);
        mConfigBean.dtsType = (int) getSettingsSystem("SETTING_DTS_MODE", 2);
        mConfigBean.virtualCenter = (int) getSettingsSystem("SETTING_PHANTOM_CERNTER_ON_OFF", 1);
        mConfigBean.frontRearMix = (int) getSettingsSystem("SETTING_FRONT_TO_REAR_MIX", 10);
        mConfigBean.centerRearMix = (int) getSettingsSystem("SETTING_CNETER_TO_REAR_MIX", 10);
        mConfigBean.flFrTrueBassSpeakerSize = (int) getSettingsSystem("SETTING_FRONT_TRUEBASS_SPEAKER_SIZE", 0);
        mConfigBean.flFrTrueBassLevel = (int) getSettingsSystem("SETTING_FRONT_TRUEBASS_LEVEL", 8);
        mConfigBean.rlRrTrueBassSpeakerSize = (int) getSettingsSystem("SETTING_REAR_TRUEBASS_SPEAKER_SIZE", 0);
        mConfigBean.rlRrTrueBassLevel = (int) getSettingsSystem("SETTING_REAR_TRUEBASS_LEVEL", 8);
        mConfigBean.subwooferTrueBassSpeakerSize = (int) getSettingsSystem("SETTING_SUBWOOFER_TRUEBASS_SPEAKER_SIZE", 0);
        mConfigBean.subwooferTrueBassLevel = (int) getSettingsSystem("SETTING_SUBWOOFER_TRUEBASS_LEVEL", 8);
        mConfigBean.flFrFocusLevel = (int) getSettingsSystem("SETTING_FRONT_FOCUS_LEVEL", 0);
        mConfigBean.rlRrFocusLevel = (int) getSettingsSystem("SETTING_REAR_FOCUS_LEVEL", 0);
        mConfigBean.centerFocusLevel = (int) getSettingsSystem("SETTING_CENTER_FOCUS_LEVEL", 0);
        mConfigBean.flDelay = (int) getSettingsSystem("SETTING_FRONT_LEFT_DELAY", 0);
        mConfigBean.frDelay = (int) getSettingsSystem("SETTING_FRONT_RIGHT_DELAY", 0);
        mConfigBean.centerDelay = (int) getSettingsSystem("SETTING_CENTER_DELAY", 0);
        mConfigBean.rlDelay = (int) getSettingsSystem("SETTING_REAR_LEFT_DELAY", 0);
        mConfigBean.rrDelay = (int) getSettingsSystem("SETTING_REAR_RIGHT_DELAY", 0);
        mConfigBean.subwooferDelay = (int) getSettingsSystem("SETTING_SUBWOOFER_DELAY", 0);
        mConfigBean.logToEmmc = (int) getSettingsSystem("LOG_OUTPUT_FILE_ENABLE", 0);
        mConfigBean.bootFailCount = (int) getSettingsSystem("BOOT_FAIL_COUNT", 0);
        mConfigBean.timeZone = (int) getSettingsSystem("SYSTEM_TIME_ZONE", 8);
        byteArrayFormat(mConfigBean.developerModePwd, (String) getSettingsSystem("PASSWORD_DEVELOPER_MODE", "201105"));
        byteArrayFormat(mConfigBean.factoryModePwd, (String) getSettingsSystem("PASSWORD_FACTORY_MODE", "8888"));
        mConfigBean.hwAvmSupport = (int) getSettingsSystem("HW_AVM_SURPPORT", 1);
        // customID keeps only the low 16 bits, little-endian: 0x12345 is stored as 0x45, 0x23 and
        // reads back in applyConfigBean as 0x2345.
        byteArrayFormat4(mConfigBean.customID, (int) getSettingsSystem("CUSTOM_ID", 0));
        mConfigBean.avmBoxSupport = (int) getSettingsSystem("HW_AVM_BOX_SURPPORT", 0);
        mConfigBean.keyConfig = (int) getSettingsSystem("SETTING_KEY_CONFIG", 0);
        mConfigBean.screenType = (int) getSettingsSystem("SETTING_DISPLAY_TYPE", 32);
        mConfigBean.usbDebug = (int) getSettingsSystem("SETTING_USB_DEBUG_ENABLE", 0);
        mConfigBean.usbInterface = (int) getSettingsSystem("SETTING_USB_INTERFACE_TYPE", 1);
        mConfigBean.touchDirect = (int) getSettingsSystem("SETTING_TOUCH_DIRECT", 0);
        mConfigBean.avmBootLookAround = (int) getSettingsSystem("SETTING_AVM_BOOT_LOOK_AROUND", 0);
        mConfigBean.avmReverseAuto = (int) getSettingsSystem("SETTING_AVM_REVERS_AUTO", 0);
        mConfigBean.avmLrAndReverseData = (int) getSettingsSystem("SETTING_AVM_LR_AND_REVERS_DATA", 0);
        mConfigBean.productUsedRegion = (int) getSettingsSystem("SETTING_SALE_AREA", 0);
        mConfigBean.developmentMode = (int) getSettingsSystem("SETTING_DEVELOPER_MODE", 0);
        mConfigBean.factoryMode = (int) getSettingsSystem("SETTING_FACTORY_MODE", 0);
        // These four states come from live services. On the way back, applyConfigBean writes
        // Wi-Fi, mobile data and hotspot state only as Settings.System values, while airplane mode
        // goes to Settings.Global with a broadcast.
        mConfigBean.wifiEnable = getWifiEnabled();
        mConfigBean.airPlaneEnable = getAirPlaneEnabled();
        mConfigBean.moblieNetEnable = getMobileNetEnabled();
        mConfigBean.wifiApEnable = getWifiApEnabled();
        // The hotspot name and password come from WifiManager's soft-AP configuration, with fixed
        // fallbacks when no configuration exists. On import they are stored as Settings.System
        // strings.
        byteArrayFormat(mConfigBean.wifiApName, getWifiApName());
        byteArrayFormat(mConfigBean.wifiApPassword, getWifiApPassword());
        mConfigBean.screenOffType = (int) getSettingsSystem("SETTING_WALLPAPER_INDEX", 0);
        mConfigBean.screenOffIndex = (int) getSettingsSystem("SETTING_SCREEN_SAVER_MODE", 0);
        mConfigBean.bootAutoStartNavi = (int) getSettingsSystem("SETTING_BOOT_AUTO_START_NAVI", 0);
        byteArrayFormat(mConfigBean.naviApp, (String) getSettingsSystem("SETTING_NAVI_APP", ""));
        mConfigBean.voiceFloat = (int) getSettingsSystem("SETTING_VOICE_FLOAT", 0);
        mConfigBean.voiceWakeup = (int) getSettingsSystem("SETTING_VOICE_WAKEUP", 1);
        mConfigBean.keyFloat = (int) getSettingsSystem("SETTING_SIMPLE_KEY_ENALBE", 0);
        mConfigBean.vehicleVideoStop = (int) getSettingsSystem("SETTING_VEHICLE_VIDEO", 1);
        mConfigBean.auxFormat = (int) getSettingsSystem("SETTING_AUX_FORMAT", 0);
        mConfigBean.avmEnable = (int) getSettingsSystem("SETTING_AVM_ENABLE", 1);
        mConfigBean.reverseStaticLine = (int) getSettingsSystem("SETTING_REVERSE_STATIC_LINE", 0);
        mConfigBean.reverseMirror = (int) getSettingsSystem("SETTING_REVERSE_MIRROR", 0);
        mConfigBean.reverseVideoFormat = (int) getSettingsSystem("SETTING_REVERSE_CAMERA_FORMAT", 2);
        // Each camera image value is a long whose eight bytes are stored little-endian in an
        // 8-byte field. The default repeats 128 in every byte, giving 0x8080808080808080, so every
        // byte reads back as 128.
        long l = (long) getSettingsSystem("SETTING_CAMERA_BRIGHTNESS", getImageDefaultValue(128));
        byteArrayFormat3(mConfigBean.imageChannelBrightness, l);
        l = (long) getSettingsSystem("SETTING_CAMERA_SATURATION", getImageDefaultValue(128));
        byteArrayFormat3(mConfigBean.imageChannelSaturation, l);
        l = (long) getSettingsSystem("SETTING_CAMERA_CONTRAST", getImageDefaultValue(128));
        byteArrayFormat3(mConfigBean.imageChannelContrast, l);
        l = (long) getSettingsSystem("SETTING_CAMERA_HUE", getImageDefaultValue(128));
        byteArrayFormat3(mConfigBean.imageChannelHue, l);
        mConfigBean.driverPosition = (int) getSettingsSystem("SETTING_DRIVER_POSITION", 0);
        mConfigBean.cardoorOpen = (int) getSettingsSystem("SETTING_FACTORY_DOOR", 1);
        mConfigBean.airFloat = (int) getSettingsSystem("SETTING_FACTORY_AIR", 1);
        mConfigBean.airButton = (int) getSettingsSystem("SETTING_AIRCONDITION_FLOAT", 0);
        mConfigBean.outTemperationShow = (int) getSettingsSystem("SETTING_OUT_TEMPERATURE_SHOW", 0);
        mConfigBean.reverseRadar = (int) getSettingsSystem("SETTING_REVERSE_RADAR", 0);
        mConfigBean.parkRadar = (int) getSettingsSystem("SETTING_PARKING_RADAR", 0);
        mConfigBean.reveserTrack = (int) getSettingsSystem("SETTING_REVERSE_TRACK", 0);
        mConfigBean.rightView = (int) getSettingsSystem("SETTING_RIGHT_VIEW", 0);
        mConfigBean.recordTime = (int) getSettingsSystem("SETTING_RECORDER_TIME", 1);
        mConfigBean.waterMark = (int) getSettingsSystem("SETTING_WATER_MASK", 1);
        mConfigBean.remoteMonitor = (int) getSettingsSystem("SETTING_REMOTE_MONITOR", 0);
        mConfigBean.recordBeep = (int) getSettingsSystem("SETTING_AUDIO_RECORD", 1);
        mConfigBean.gSensor = (int) getSettingsSystem("SETTING_G_SENSOR", 1);
        mConfigBean.recordSavePath = (int) getSettingsSystem("SETTING_USB_PATH", 1);
        mConfigBean.reverseModeDebug = (int) getSettingsSystem("SETTING_REVERSE_MODE_DEBUG", 0);
        // The float-literal defaults send getSettingsSystem down its getFloat branch. A plain int
        // default here would return Integer and make the (float) cast throw.
        mConfigBean.reverseTrackSideWidth = (float) getSettingsSystem("REVERSE_PARA_TRACK_SIDE_WIDTH", 22f);
        mConfigBean.reverseTrackWidth = (float) getSettingsSystem("REVERSE_PARA_TRACK_WIDTH", 572f);
        mConfigBean.reverseTrackHeight = (float) getSettingsSystem("REVERSE_PARA_TRACK_HEIGHT", 556f);
        mConfigBean.reverseTrackWindingZ = (float) getSettingsSystem("REVERSE_PARA_TRACK_WINDING_Z", -0.008869f);
        mConfigBean.reverseTrackAngleX = (float) getSettingsSystem("REVERSE_PARA_TRACK_ANGLE_X", 65.41f);
        mConfigBean.reverseTrackViewY = (float) getSettingsSystem("REVERSE_PARA_TRACK_VIEW_Y", 88.9757f);
        mConfigBean.reverseTrackPositionY = (float) getSettingsSystem("REVERSE_PARA_TRACK_POSITION_Y", 293.61f);
        mConfigBean.reverseTrackPositionZ = (float) getSettingsSystem("REVERSE_PARA_TRACK_POSITION_Z", 0f);
        mConfigBean.reverseTrackWindingY = (float) getSettingsSystem("REVERSE_PARA_TRACK_WINDING_Y", 0.0020f);
        mConfigBean.rulerSideWidth = (float) getSettingsSystem("REVERSE_PARA_RULER_SIDE_WIDTH", 12f);
        mConfigBean.rulerWidth = (float) getSettingsSystem("REVERSE_PARA_RULER_WIDTH", 512f);
        mConfigBean.rulerHeight = (float) getSettingsSystem("REVERSE_PARA_RULER_HEIGHT", 550f);
        mConfigBean.rulerWindingZ = (float) getSettingsSystem("REVERSE_PARA_RULER_WINDING_Z", -0.008869f);
        mConfigBean.rulerAngleX = (float) getSettingsSystem("REVERSE_PARA_RULER_ANGLE_X", 66.5973f);
        mConfigBean.rulerViewY = (float) getSettingsSystem("REVERSE_PARA_RULER_VIEW_Y", 88.9757f);
        mConfigBean.rulerPositionY = (float) getSettingsSystem("REVERSE_PARA_RULER_POSITION_Y", 300f);
        mConfigBean.rulerPositionZ = (float) getSettingsSystem("REVERSE_PARA_RULER_POSITION_Z", 0f);
        mConfigBean.rulerMarkHeight = (float) getSettingsSystem("REVERSE_PARA_RULER_MARK_HEIGHT", 714.43f);
        mConfigBean.radarScale = (float) getSettingsSystem("REVERSE_PARA_RADAR_SCALE", 0.80f);
        // A comma-separated list of package names stored in one fixed byte field; a list longer
        // than the field is cut at its length.
        byteArrayFormat(mConfigBean.naviNameList, (String) getSettingsSystem("SETTING_NAVI_APP_LIST", "com.tencent.wecarnavi,com.tencent.wecarnavi:tts,com.tencent.map,com.autonavi.amapauto,com.autonavi.minimap,cld.navi.mainframe,com.baidu.BaiduMap,title.navi,com.google.android.apps.maps"));
        byteArrayFormat(mConfigBean.inputName, (String) getSettingsSystem("SETTING_INPUT_METHOD", "com.google.android.inputmethod.pinyin"));
        byteArrayFormat(mConfigBean.speechName, (String) getSettingsSystem("SETTING_SPEECH_RECOGNITION", "com.tencent.wecarspeech"));
        mConfigBean.speechFeedBack = (int) getSettingsSystem("SETTING_SPEECH_FEEDBACK", 1);
        mConfigBean.avmAlarmLightAuto = (int) getSettingsSystem("SETTING_AVM_ALARM_LIGHT_AUTO", 1);
        mConfigBean.avmLRLightAuto = (int) getSettingsSystem("SETTING_AVM_LR_LIGHT_AUTO", 2);
        mConfigBean.avmReverseTimeOut = (int) getSettingsSystem("SETTING_AVM_REVERSE_TIMEOUT", 0);
        mConfigBean.avmLRLightSpeed = (int) getSettingsSystem("SETTING_AVM_LR_LIGHT_SPEED", 6);
        mConfigBean.reverseTrackMode = (int) getSettingsSystem("REVERSE_PARA_TRACK_MODE", 1);
        mConfigBean.avmCarModelShape = (int) getSettingsSystem("SETTING_AVM_CAR_MODEL_SHAPE", 0);
        mConfigBean.avmCarModelColor = (int) getSettingsSystem("SETTING_AVM_CAR_MODEL_COLOR", 0x4);
        // getBytes uses the platform charset, which is UTF-8 on Android, so the non-ASCII default
        // takes several bytes per character, and truncation to the field length can cut through a
        // character.
        byteArrayFormat(mConfigBean.avmCarPlateNumber, (String) getSettingsSystem("SETTING_AVM_CAR_PLATE_NUMBER", "粤B 88888"));
        mConfigBean.avmCarPlateFontColor = (int) getSettingsSystem("SETTING_AVM_CAR_PLATE_FONT_COLOR", 0);
        mConfigBean.avmCarPlateBgColor = (int) getSettingsSystem("SETTING_AVM_CAR_PLATE_BG_COLOR", 0);
        // The loop runs once per touchPos slot and passes a 1-based number, which getTouchPos uses
        // both as the key suffix and, minus one, as the array index.
        for (int i = 0; i < mConfigBean.touchPos.length; i++) {
            getTouchPos(i + 1);
        }
        mConfigBean.shortcutFloat = (int) getSettingsSystem("SETTINGS_SHORTCUT_FLOAT", 0);
        mConfigBean.rightDrive = (int) getSettingsSystem("SETTING_RIGHT_DRIVE", 0);
        mConfigBean.avmVi = (int) getSettingsSystem("SETTING_AVM_VI", 0);
        mConfigBean.touchXOffset = (int) getSettingsSystem("SETTING_TOUCH_X_OFFSET", 0);
        mConfigBean.touchYOffset = (int) getSettingsSystem("SETTING_TOUCH_Y_OFFSET", 0);
        mConfigBean.carAvmTouch = (int) getSettingsSystem("SETTING_CAR_AVM_TOUCH_ISSUED", 0);
        mConfigBean.airTempExchang = (int) getSettingsSystem("SETTING_TEMPERATURE_DISPLAY_EXCHANGE", 0);
        mConfigBean.carCameraRate = (int) getSettingsSystem("SETTING_CAR_CAMERA_RATE", 0);
        mConfigBean.reverseTrackPositionX = (float) getSettingsSystem("REVERSE_PARA_TRACK_POSITION_X", 0f);
        mConfigBean.rulerPositionX = (float) getSettingsSystem("REVERSE_PARA_RULER_POSITION_X", 0f);
        mConfigBean.lvdsInFormat = (int) getSettingsSystem("SETTING_LVDS_IN_FORMAT", 0);
        mConfigBean.frontRadarAutoShow = (int) getSettingsSystem("SETTING_FRONT_RADAR_AUTO_DISPLAY", 0);
        mConfigBean.audioNaviNtgGain = (int) getSettingsSystem("SETTING_AUDIO_NAVI_NTG_GAIN", 0);
        mConfigBean.lrcFloatWindowMode = (int) getSettingsSystem("SETTING_LRC_FLOAT_WINDOW_MODE", 0);
        mConfigBean.touchStartX = (int) getSettingsSystem("SETTING_TOUCH_START_X", 0);
        mConfigBean.touchStartY = (int) getSettingsSystem("SETTING_TOUCH_START_Y", 0);
        mConfigBean.touchEndX = (int) getSettingsSystem("SETTING_TOUCH_END_X", 0);
        mConfigBean.touchEndY = (int) getSettingsSystem("SETTING_TOUCH_END_Y", 0);
        mConfigBean.serialisationIc = (int) getSettingsSystem("SETTING_SERIALISATION_IC", 0);
        mConfigBean.displayDriverIc = (int) getSettingsSystem("SETTING_DISPLAY_DRIVER_IC", 0);
        mConfigBean.virtualScreenWidth = (int) getSettingsSystem("SETTING_VIRTUAL_SCREEN_WIDTH", 0);
        mConfigBean.virtualScreenHeight = (int) getSettingsSystem("SETTING_VIRTUAL_SCREEN_HEIGHT", 0);
        mConfigBean.displayDdrSizeOffset = (int) getSettingsSystem("SETTING_DISPLAY_DDR_SIZE_OFFSET", 0);
        // The sharpness default repeats 255 in every byte, giving 0xFFFFFFFFFFFFFFFF, which is -1
        // as a signed long.
        l = (long) getSettingsSystem("SETTING_CAMERA_SHARP", getImageDefaultValue(255));
        byteArrayFormat3(mConfigBean.imageChannelSharp, l);
    }

    /**
     * Reads one touch point for 1-based index, using keys such as TOUCH_POS_X1 and
     * TOUCH_POS_X1_OFFSET into touchPos[0]. Positions are cut to 16 bits; the offsets default to
     * 20.
     */
    private void getTouchPos(int index) {
        int pos = (int) getSettingsSystem("TOUCH_POS_X" + index, 0);
        byteArrayFormat4(mConfigBean.touchPos[index - 1].touchPosX, pos);
        mConfigBean.touchPos[index - 1].touchPosXOffset = (int) getSettingsSystem("TOUCH_POS_X" + index + "_OFFSET", 20);
        pos = (int) getSettingsSystem("TOUCH_POS_Y" + index, 0);
        byteArrayFormat4(mConfigBean.touchPos[index - 1].touchPosY, pos);
        mConfigBean.touchPos[index - 1].touchPosYOffset = (int) getSettingsSystem("TOUCH_POS_Y" + index + "_OFFSET", 20);
        mConfigBean.touchPos[index - 1].touchMapKey = (int) getSettingsSystem("TOUCH_MAP_KEY" + index, 0);
    }

    /**
     * Writes value little-endian into the first eight bytes of data, and data must hold at least
     * eight. For example 0x0102030405060708 puts 0x08 in data[0] and 0x01 in data[7];
     * byteArrayToLong reverses this.
     */
    private void byteArrayFormat3(byte[] data, long value) {
        data[0] = (byte) (value >> (0 * 8) & 0xFF);
        data[1] = (byte) (value >> (1 * 8) & 0xFF);
        data[2] = (byte) (value >> (2 * 8) & 0xFF);
        data[3] = (byte) (value >> (3 * 8) & 0xFF);
        data[4] = (byte) (value >> (4 * 8) & 0xFF);
        data[5] = (byte) (value >> (5 * 8) & 0xFF);
        data[6] = (byte) (value >> (6 * 8) & 0xFF);
        data[7] = (byte) (value >> (7 * 8) & 0xFF);
    }

    /**
     * Keeps only the low 16 bits, little-endian: 1000 (0x03E8) gives data[0]=0xE8 and
     * data[1]=0x03. Higher bits are dropped.
     */
    private void byteArrayFormat4(byte[] data, int value) {
        data[1] = (byte) (value >> (1 * 8) & 0xFF);
        data[0] = (byte) (value >> (0 * 8) & 0xFF);
    }


    /**
     * Linear search that returns the first index whose entry equals key. Unknown codes return 0,
     * the same as key 0. The table has more than 128 entries, so indexes from 128 up come out as
     * negative bytes; readers mask them back with 0xFF, as mcuKeyArrayToPut does.
     */
    public static byte keyToMcuKey(int key) {
        int length = mcuKeyTable.length;
        for (int i = 0; i < length; i++) {
            if (mcuKeyTable[i] == key) return (byte) i;
        }
        return 0;
    }

    /**
     * Index 0, negative values and anything at or past the table length map to 0. A raw byte must
     * be masked with 0xFF before it is passed in; otherwise an index such as 130, stored as the
     * byte -126, maps to 0.
     */
    public static int mcuKeyTokey(int mcuKey) {
        if (mcuKey > 0 && mcuKey < mcuKeyTable.length) return mcuKeyTable[mcuKey];
        else return 0;
    }

    /**
     * Reads key1..keyN, where N is the array length, as ints with default 0 and keeps the low byte
     * of each: 300 is stored as 44 and reads back as 44, because byteArrayToPut treats bytes as
     * unsigned.
     */
    private void byteArrayFormat2(byte[] data, String key) {
        for (int i = 0; i < data.length; i++) {
            int value = (int) getSettingsSystem(key + (i + 1), 0);
            data[i] = (byte) value;
        }
    }

    /**
     * Positive Android key codes are turned into table indexes. Zero or negative values become
     * def, so an unset key stays as index 0.
     */
    private void byteArrayFormatKey(byte[] data, String key, int def) {
        for (int i = 0; i < data.length; i++) {
            int value = (int) getSettingsSystem(key + (i + 1), 0);
            if (value > 0) data[i] = keyToMcuKey(value);
            else data[i] = (byte) def;
        }
    }

    /**
     * Copies the string's bytes, then zero-fills the rest of the field. The readers rebuild text
     * with new String(...).trim(), and trim drops the trailing NUL padding because it removes
     * every character at or below a space. A null value throws here.
     */
    private void byteArrayFormat(byte[] data, String value) {
        byte[] values = value.getBytes();
        int valuesLength = values.length;
        int dataLength = data.length;
        for (int i = 0; i < dataLength; i++) {
            if (i < valuesLength) {
                data[i] = values[i];
            } else {
                data[i] = 0;
            }
        }
    }

    /**
     * Writes a fixed factory state straight into Settings and the system services, without setting
     * mConfigBean's scalar fields. The key and voltage arrays are the exception: they are written
     * from whatever the bean's arrays hold when this runs, not from constants.
     */
    public void initDefaultConfig() {
        Log.d(TAG, "initDefaultConfig");
        // Storing version 1 sets the marker that isConfigWrited checks, so later initConfig calls
        // leave the device alone.
        putSettingsSystem("SETTING_CONFIG_VERSION", 1);
        putSettingsSystem("SETTING_FACTORY_CAR", 0);
        putSettingsSystem("SETTING_AVDD_VOLTAGE", 0);
        putSettingsSystem("SETTING_VCOM_VOLTAGE", 0);
        setBrightness(255);
        putSettingsSystem("SETTING_SCREEN_BRIGHTNESS_MIN", 140);
        putSettingsSystem("SETTING_SCREEN_BRIGHTNESS_MAX", 255);
        putSettingsSystem("SETTING_SCREEN_BRIGHTNESS_NIGHT_DECLINE", 50);
        byteArrayToPut(mConfigBean.key1, "AD_VOLTAGE_1_");
        byteArrayToPut(mConfigBean.key2, "AD_VOLTAGE_2_");
        mcuKeyArrayToPut(mConfigBean.key3, "AD_KEY_1_", 0);
        mcuKeyArrayToPut(mConfigBean.key4, "AD_KEY_2_", 0);
        mcuKeyArrayToPut(mConfigBean.swc1, "KEY_SWC_STUDY_1_", 0);
        mcuKeyArrayToPut(mConfigBean.swc2, "KEY_SWC_STUDY_2_", 0);
        putSettingsSystem("PULL_UP_RESISTANCE", 0);
        byteArrayToPut(mConfigBean.swc1Voltage, "SWC_VOLTAGE_1_");
        byteArrayToPut(mConfigBean.swc2Voltage, "SWC_VOLTAGE_2_");
        putSettingsSystem("SETTING_LED_R", 0);
        putSettingsSystem("SETTING_LED_G", 0);
        putSettingsSystem("SETTING_LED_B", 0);
        putSettingsSystem("SETTING_POWER_OFF_TYPE", 100);
        putSettingsSystem("SETTING_POWER_ON_TYPE", 1);
        putSettingsSystem("SETTING_DELAY_SHUT", 0);
        putSettingsSystem("SETTING_LOW_VOL", 0);
        putSettingsSystem("SETTING_RADIO_REGION", 0);
        putSettingsSystem("SETTING_FACTORY_FM", 0x70007);
        putSettingsSystem("SETTING_FACTORY_AM", 0x70007);
        putSettingsSystem("SETTING_RADIO_SORT", 0);
        putSettingsSystem("SETTING_RADIO_ANTENNA_RISE", 0);
        // Default volumes are stored under their own keys and also applied to the audio streams
        // below. The read side in initConfigBean takes the live stream levels instead.
        putSettingsSystem("SETTING_MEDIA_DEFAULT_VALUE", 12);
        putSettingsSystem("SETTING_CALL_DEFAULT_VALUE", 15);
        putSettingsSystem("SETTING_NAVI_DEFAULT_VALUE", 15);
        // Flag 0 sets the level without showing the volume UI or playing a sound.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 15, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 15, 0);
        putSettingsSystem("SETTING_MIXNAVI_SCALE", 60);
        putSettingsSystem("SETTING_REVERSEMUTE_SCALE", 0);
        putSettingsSystem("SETTING_RADAR_BEEP", 0);
        putSettingsSystem("SETTING_RADAR_VOLUME", 0);
        putSettingsSystem("SETTING_KEY_SOUND", 1);
        putSettingsSystem("SETTING_BEEP_VOLUME", 0);
        putSettingsSystem("SETTING_FACTORY_DOOR_ALERT", 0);
        putSettingsSystem("SETTING_ALARM_VOLUME", 0);
        putSettingsSystem("SETTING_AUTO_ANSWER", 4);
        putSettingsSystem("SETTING_BLUETOOTH_NAME", "SPD-BT");
        putSettingsSystem("SETTING_BLUETOOTH_ENABLE", 1);
        putSettingsSystem("SETTING_LIGHT_CHECK", 1);
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // The default language goes through the same locale path as an imported tag and changes
        // the device's locale.
        setLanguage("zh-Hans-CN");
        // The true argument also writes a KEY_DEFAULT copy of the value. Only the audio-tuning and
        // camera-image keys do this.
        putSettingsSystem("SETTING_DTS_ON_OFF", 1, true);
        putSettingsSystem("SETTING_SPEAKER_CHANNEL", 2, true);
        putSettingsSystem("SETTING_EQ_TYPE", 1, true);
        putSettingsSystem("SETTING_KTV_VOLUME", -6);
        putSettingsSystem("SETTING_CAR_AVM", 0);
        putSettingsSystem("SETTING_USB_DEVICE", 0);
        putSettingsSystem("SETTING_SD_DEVICE", 0);
        putSettingsSystem("SETTING_RADIO_MODE", 0);
        putSettingsSystem("SETTING_MIC_GAIN", 0);
        putSettingsSystem("SETTING_SINGLE_CAMERA_POWER", 0);
        putSettingsSystem("SETTING_AMP_POWER", 0);
        putSettingsSystem("SETTING_AMP_HIGH_LEVEL", 0);
        putSettingsSystem("EQ_FADE", 0);
        putSettingsSystem("EQ_BALANCE", 0);
        putSettingsSystem("SETTING_FADE_BALANCE_MODE", 0, true);
        putSettingsSystem("SETTING_DTS_MODE", 2, true);
        putSettingsSystem("SETTING_PHANTOM_CERNTER_ON_OFF", 1, true);
        putSettingsSystem("SETTING_FRONT_TO_REAR_MIX", 10, true);
        putSettingsSystem("SETTING_CNETER_TO_REAR_MIX", 10, true);
        putSettingsSystem("SETTING_FRONT_TRUEBASS_SPEAKER_SIZE", 0, true);
        putSettingsSystem("SETTING_FRONT_TRUEBASS_LEVEL", 8, true);
        putSettingsSystem("SETTING_REAR_TRUEBASS_SPEAKER_SIZE", 0, true);
        putSettingsSystem("SETTING_REAR_TRUEBASS_LEVEL", 8, true);
        putSettingsSystem("SETTING_SUBWOOFER_TRUEBASS_SPEAKER_SIZE", 0, true);
        putSettingsSystem("SETTING_SUBWOOFER_TRUEBASS_LEVEL", 8, true);
        putSettingsSystem("SETTING_FRONT_FOCUS_LEVEL", 0, true);
        putSettingsSystem("SETTING_REAR_FOCUS_LEVEL", 0, true);
        putSettingsSystem("SETTING_CENTER_FOCUS_LEVEL", 0, true);
        putSettingsSystem("SETTING_FRONT_LEFT_DELAY", 0, true);
        putSettingsSystem("SETTING_FRONT_RIGHT_DELAY", 0, true);
        putSettingsSystem("SETTING_CENTER_DELAY", 0, true);
        putSettingsSystem("SETTING_REAR_LEFT_DELAY", 0, true);
        putSettingsSystem("SETTING_REAR_RIGHT_DELAY", 0, true);
        putSettingsSystem("SETTING_SUBWOOFER_DELAY", 0, true);
        putSettingsSystem("LOG_OUTPUT_FILE_ENABLE", 0);
        putSettingsSystem("BOOT_FAIL_COUNT", 0);
        putSettingsSystem("SYSTEM_TIME_ZONE", 8);
        putSettingsSystem("PASSWORD_DEVELOPER_MODE", "201105");
        putSettingsSystem("PASSWORD_FACTORY_MODE", "8888");
        putSettingsSystem("HW_AVM_SURPPORT", 1);
        putSettingsSystem("CUSTOM_ID", 0);
        putSettingsSystem("HW_AVM_BOX_SURPPORT", 0);
        putSettingsSystem("SETTING_KEY_CONFIG", 0);
        putSettingsSystem("SETTING_DISPLAY_TYPE", 32);
        putSettingsSystem("SETTING_USB_DEBUG_ENABLE", 0);
        putSettingsSystem("SETTING_USB_INTERFACE_TYPE", 1);
        putSettingsSystem("SETTING_TOUCH_DIRECT", 0);
        putSettingsSystem("SETTING_AVM_BOOT_LOOK_AROUND", 0);
        putSettingsSystem("SETTING_AVM_REVERS_AUTO", 0);
        putSettingsSystem("SETTING_AVM_LR_AND_REVERS_DATA", 0);
        putSettingsSystem("SETTING_SALE_AREA", 0);
        putSettingsSystem("SETTING_DEVELOPER_MODE", 0);
        putSettingsSystem("SETTING_FACTORY_MODE", 0);
        // Wi-Fi default is recorded as a Settings.System value only; the radio itself is not
        // switched here.
        putSettingsSystem("SETTING_WIFI_ENABLE", 1);
        // Airplane off is written to Settings.Global and broadcast. Mobile data and hotspot
        // defaults below are stored only as Settings.System values.
        setAirPlaneEnabled(0);
        setMoblieNetEnabled(1);
        setWifiApEnabled(0);
        setWifiApName("SPD-HOT");
        setWifiApPassword("1234567890");
        putSettingsSystem("SETTING_WALLPAPER_INDEX", 0);
        putSettingsSystem("SETTING_SCREEN_SAVER_MODE", 0);
        putSettingsSystem("SETTING_BOOT_AUTO_START_NAVI", 0);
        putSettingsSystem("SETTING_NAVI_APP", "");
        putSettingsSystem("SETTING_VOICE_FLOAT", 0);
        putSettingsSystem("SETTING_VOICE_WAKEUP", 1);
        putSettingsSystem("SETTING_SIMPLE_KEY_ENALBE", 0);
        putSettingsSystem("SETTING_VEHICLE_VIDEO", 1);
        putSettingsSystem("SETTING_AUX_FORMAT", 0);
        putSettingsSystem("SETTING_AVM_ENABLE", 1);
        putSettingsSystem("SETTING_REVERSE_STATIC_LINE", 0);
        putSettingsSystem("SETTING_REVERSE_MIRROR", 0);
        putSettingsSystem("SETTING_REVERSE_CAMERA_FORMAT", 2);
        // getImageDefaultValue(128) returns 0x8080808080808080 as a Long, so putSettingsSystem
        // stores it with putLong, plus a _DEFAULT copy.
        putSettingsSystem("SETTING_CAMERA_BRIGHTNESS", getImageDefaultValue(128), true);
        putSettingsSystem("SETTING_CAMERA_SATURATION", getImageDefaultValue(128), true);
        putSettingsSystem("SETTING_CAMERA_CONTRAST", getImageDefaultValue(128), true);
        putSettingsSystem("SETTING_CAMERA_HUE", getImageDefaultValue(128), true);
        putSettingsSystem("SETTING_DRIVER_POSITION", 0);
        putSettingsSystem("SETTING_FACTORY_DOOR", 1);
        putSettingsSystem("SETTING_FACTORY_AIR", 1);
        putSettingsSystem("SETTING_AIRCONDITION_FLOAT", 0);
        putSettingsSystem("SETTING_OUT_TEMPERATURE_SHOW", 0);
        putSettingsSystem("SETTING_REVERSE_RADAR", 0);
        putSettingsSystem("SETTING_PARKING_RADAR", 0);
        putSettingsSystem("SETTING_REVERSE_TRACK", 0);
        putSettingsSystem("SETTING_RIGHT_VIEW", 0);
        putSettingsSystem("SETTING_RECORDER_TIME", 1);
        putSettingsSystem("SETTING_WATER_MASK", 1);
        putSettingsSystem("SETTING_REMOTE_MONITOR", 0);
        putSettingsSystem("SETTING_AUDIO_RECORD", 1);
        putSettingsSystem("SETTING_G_SENSOR", 1);
        putSettingsSystem("SETTING_USB_PATH", 1);
        putSettingsSystem("SETTING_REVERSE_MODE_DEBUG", 0);
        putSettingsSystem("REVERSE_PARA_TRACK_SIDE_WIDTH", 22f);
        putSettingsSystem("REVERSE_PARA_TRACK_WIDTH", 572f);
        putSettingsSystem("REVERSE_PARA_TRACK_HEIGHT", 556f);
        putSettingsSystem("REVERSE_PARA_TRACK_WINDING_Z", -0.008869f);
        putSettingsSystem("REVERSE_PARA_TRACK_ANGLE_X", 65.41f);
        putSettingsSystem("REVERSE_PARA_TRACK_VIEW_Y", 88.9757f);
        putSettingsSystem("REVERSE_PARA_TRACK_POSITION_Y", 293.61f);
        putSettingsSystem("REVERSE_PARA_TRACK_POSITION_Z", 0f);
        putSettingsSystem("REVERSE_PARA_TRACK_WINDING_Y", 0.002f);
        putSettingsSystem("REVERSE_PARA_RULER_SIDE_WIDTH", 12f);
        putSettingsSystem("REVERSE_PARA_RULER_WIDTH", 512f);
        putSettingsSystem("REVERSE_PARA_RULER_HEIGHT", 550f);
        putSettingsSystem("REVERSE_PARA_RULER_WINDING_Z", -0.008869f);
        putSettingsSystem("REVERSE_PARA_RULER_ANGLE_X", 66.5973f);
        putSettingsSystem("REVERSE_PARA_RULER_VIEW_Y", 88.9757f);
        putSettingsSystem("REVERSE_PARA_RULER_POSITION_Y", 300f);
        putSettingsSystem("REVERSE_PARA_RULER_POSITION_Z", 0f);
        putSettingsSystem("REVERSE_PARA_RULER_MARK_HEIGHT", 714.43f);
        putSettingsSystem("REVERSE_PARA_RADAR_SCALE", 0.80f);
        putSettingsSystem("SETTING_NAVI_APP_LIST", "com.tencent.wecarnavi,com.tencent.wecarnavi:tts,com.tencent.map,com.autonavi.amapauto,com.autonavi.minimap,cld.navi.mainframe,com.baidu.BaiduMap,title.navi,com.google.android.apps.maps");
        putSettingsSystem("SETTING_INPUT_METHOD", "com.google.android.inputmethod.pinyin");
        putSettingsSystem("SETTING_SPEECH_RECOGNITION", "com.tencent.wecarspeech");
        putSettingsSystem("SETTING_SPEECH_FEEDBACK", 1);
        putSettingsSystem("SETTING_AVM_ALARM_LIGHT_AUTO", 1);
        putSettingsSystem("SETTING_AVM_LR_LIGHT_AUTO", 2);
        putSettingsSystem("SETTING_AVM_REVERSE_TIMEOUT", 0);
        putSettingsSystem("SETTING_AVM_LR_LIGHT_SPEED", 0x6);
        putSettingsSystem("REVERSE_PARA_TRACK_MODE", 1);
        putSettingsSystem("SETTING_AVM_CAR_MODEL_SHAPE", 0);
        putSettingsSystem("SETTING_AVM_CAR_MODEL_COLOR", 0x4);
        putSettingsSystem("SETTING_AVM_CAR_PLATE_NUMBER", "粤B 88888");
        putSettingsSystem("SETTING_AVM_CAR_PLATE_FONT_COLOR", 0);
        putSettingsSystem("SETTING_AVM_CAR_PLATE_BG_COLOR", 0);
        // Writes default keys for each slot, TOUCH_*1 through TOUCH_*N, where N is
        // touchPos.length, matching the slots initConfigBean reads.
        for (int i = 0; i < mConfigBean.touchPos.length; i++) {
            putDefaultTouchPos(i + 1);
        }
        putSettingsSystem("SETTINGS_SHORTCUT_FLOAT", 0);
        putSettingsSystem("SETTING_RIGHT_DRIVE", 0);
        putSettingsSystem("SETTING_AVM_VI", 0);
        putSettingsSystem("SETTING_TOUCH_X_OFFSET", 0);
        putSettingsSystem("SETTING_TOUCH_Y_OFFSET", 0);
        putSettingsSystem("SETTING_CAR_AVM_TOUCH_ISSUED", 0);
        putSettingsSystem("SETTING_TEMPERATURE_DISPLAY_EXCHANGE", 0);
        putSettingsSystem("SETTING_CAR_CAMERA_RATE", 0);
        putSettingsSystem("REVERSE_PARA_TRACK_POSITION_X", 0f);
        putSettingsSystem("REVERSE_PARA_RULER_POSITION_X", 0f);
        putSettingsSystem("SETTING_LVDS_IN_FORMAT", 0);
        putSettingsSystem("SETTING_FRONT_RADAR_AUTO_DISPLAY", 0);
        putSettingsSystem("SETTING_AUDIO_NAVI_NTG_GAIN", 0);
        putSettingsSystem("SETTING_LRC_FLOAT_WINDOW_MODE", 0);
        putSettingsSystem("SETTING_TOUCH_START_X", 0);
        putSettingsSystem("SETTING_TOUCH_START_Y", 0);
        putSettingsSystem("SETTING_TOUCH_END_X", 0);
        putSettingsSystem("SETTING_TOUCH_END_Y", 0);
        putSettingsSystem("SETTING_SERIALISATION_IC", 0);
        putSettingsSystem("SETTING_DISPLAY_DRIVER_IC", 0);
        putSettingsSystem("SETTING_VIRTUAL_SCREEN_WIDTH", 0);
        putSettingsSystem("SETTING_VIRTUAL_SCREEN_HEIGHT", 0);
        putSettingsSystem("SETTING_DISPLAY_DDR_SIZE_OFFSET", 0);
        putSettingsSystem("SETTING_CAMERA_SHARP", getImageDefaultValue(255), true);
        putSettingsSystem("SETTING_REMOTE_MONITOR", 0);
    }

    /**
     * Resets one 1-based touch slot: position 0, both offsets 20 and map key 0, the same values
     * getTouchPos falls back to.
     */
    private void putDefaultTouchPos(int index) {
        putSettingsSystem("TOUCH_POS_X" + index, 0);
        putSettingsSystem("TOUCH_POS_X" + index + "_OFFSET", 20);
        putSettingsSystem("TOUCH_POS_Y" + index, 0);
        putSettingsSystem("TOUCH_POS_Y" + index + "_OFFSET", 20);
        putSettingsSystem("TOUCH_MAP_KEY" + index, 0);
    }

    // Repeats the low byte of def into all eight bytes of a long
    private long getImageDefaultValue(int def) {
        // Only the low byte of def is used: 128 gives 0x8080808080808080, and 0x1FF is masked to
        // 0xFF first.
        long defaultValue = (def & 0xFF);
        long value = 0;
        value |= ((defaultValue << 7 * 8) & (0xFFL << 7 * 8));
        value |= ((defaultValue << 6 * 8) & (0xFFL << 6 * 8));
        value |= ((defaultValue << 5 * 8) & (0xFFL << 5 * 8));
        value |= ((defaultValue << 4 * 8) & (0xFFL << 4 * 8));
        value |= ((defaultValue << 3 * 8) & (0xFFL << 3 * 8));
        value |= ((defaultValue << 2 * 8) & (0xFFL << 2 * 8));
        value |= ((defaultValue << 1 * 8) & (0xFFL << 1 * 8));
        value |= ((defaultValue << 0 * 8) & (0xFFL << 0 * 8));
        return value;
    }

    /**
     * Writes every bean field back to Settings and the services, mirroring initConfigBean key for
     * key. It also changes brightness, stream volumes, auto-time, the system locale and airplane
     * mode as side effects. Nothing is rolled back, so an exception partway through leaves the
     * earlier keys written and the later ones unchanged.
     */
    public void applyConfigBean() {
        putSettingsSystem("SETTING_CONFIG_VERSION", mConfigBean.version);
        // Rebuilds the packed car word, the inverse of initConfigBean's split: canbox 1, carmake 2
        // and carmodel 10 give 0x0102000A. Each mask keeps a field out of its neighbour's bits. A
        // canbox of 0x80 or more makes the int negative, and the split in initConfigBean still
        // recovers it.
        int value = (mConfigBean.canbox << 24 & (0xff << 24)) |
                (mConfigBean.carmake << 16 & (0xff << 16)) |
                (mConfigBean.carmodel << 0 & (0xffff << 0));
        putSettingsSystem("SETTING_FACTORY_CAR", value);
        putSettingsSystem("SETTING_AVDD_VOLTAGE", mConfigBean.avdd);
        putSettingsSystem("SETTING_VCOM_VOLTAGE", mConfigBean.vcom);
        putSettingsSystem("SETTING_SCREEN_BRIGHTNESS_MIN", mConfigBean.screenBrightnessMin);
        putSettingsSystem("SETTING_SCREEN_BRIGHTNESS_MAX", mConfigBean.screenBrightnessMax);
        putSettingsSystem("SETTING_SCREEN_BRIGHTNESS_NIGHT_DECLINE", mConfigBean.screenBrightnessNightDecline);
        // Brightness is applied after the min/max/decline keys are stored, and setBrightness also
        // rewrites SCREEN_BRIGHTNESS.
        setBrightness(mConfigBean.screenBrightness);
        byteArrayToPut(mConfigBean.key1, "AD_VOLTAGE_1_");
        byteArrayToPut(mConfigBean.key2, "AD_VOLTAGE_2_");
        // Key arrays hold table indexes in the image, and mcuKeyArrayToPut turns them back into
        // Android key codes before storing.
        mcuKeyArrayToPut(mConfigBean.key3, "AD_KEY_1_", 0);
        mcuKeyArrayToPut(mConfigBean.key4, "AD_KEY_2_", 0);
        mcuKeyArrayToPut(mConfigBean.swc1, "KEY_SWC_STUDY_1_", 0);
        mcuKeyArrayToPut(mConfigBean.swc2, "KEY_SWC_STUDY_2_", 0);
        putSettingsSystem("PULL_UP_RESISTANCE", mConfigBean.pullUpResistance);
        byteArrayToPut(mConfigBean.swc1Voltage, "SWC_VOLTAGE_1_");
        byteArrayToPut(mConfigBean.swc2Voltage, "SWC_VOLTAGE_2_");
        putSettingsSystem("SETTING_LED_R", mConfigBean.ledR);
        putSettingsSystem("SETTING_LED_G", mConfigBean.ledG);
        putSettingsSystem("SETTING_LED_B", mConfigBean.ledB);
        putSettingsSystem("SETTING_POWER_OFF_TYPE", mConfigBean.powerOffType);
        putSettingsSystem("SETTING_POWER_ON_TYPE", mConfigBean.powerOnType);
        putSettingsSystem("SETTING_DELAY_SHUT", mConfigBean.powerOffDelay);
        putSettingsSystem("SETTING_LOW_VOL", mConfigBean.lowVoltageProtect);
        putSettingsSystem("SETTING_RADIO_REGION", mConfigBean.radioRegion);
        // FM and AM thresholds are packed again as local in the low 16 bits and distance in the
        // high 16 bits, so 7 and 7 become 0x70007.
        value = (mConfigBean.fmThresholdLocal << 0 & (0xffff << 0)) |
                (mConfigBean.fmThresholdDistance << 16 & (0xffff << 16));
        putSettingsSystem("SETTING_FACTORY_FM", value);
        value = (mConfigBean.amThresholdLocal << 0 & (0xffff << 0)) |
                (mConfigBean.amThresholdDistance << 16 & (0xffff << 16));
        putSettingsSystem("SETTING_FACTORY_AM", value);
        putSettingsSystem("SETTING_RADIO_SORT", mConfigBean.radioSort);
        putSettingsSystem("SETTING_RADIO_ANTENNA_RISE", mConfigBean.radioAntenna);
        // Imported volumes are stored as the *_DEFAULT_VALUE keys and then applied live to the
        // music, call and notification streams.
        putSettingsSystem("SETTING_MEDIA_DEFAULT_VALUE", mConfigBean.mediaVolume);
        putSettingsSystem("SETTING_CALL_DEFAULT_VALUE", mConfigBean.callVolume);
        putSettingsSystem("SETTING_NAVI_DEFAULT_VALUE", mConfigBean.naviVolume);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mConfigBean.mediaVolume, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mConfigBean.callVolume, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mConfigBean.naviVolume, 0);
        putSettingsSystem("SETTING_MIXNAVI_SCALE", mConfigBean.naviMixerPrecent);
        putSettingsSystem("SETTING_REVERSEMUTE_SCALE", mConfigBean.reverseMixerPrecent);
        putSettingsSystem("SETTING_RADAR_BEEP", mConfigBean.radarBeep);
        putSettingsSystem("SETTING_RADAR_VOLUME", mConfigBean.reverseRadarVolume);
        putSettingsSystem("SETTING_KEY_SOUND", mConfigBean.beepEnable);
        putSettingsSystem("SETTING_BEEP_VOLUME", mConfigBean.beepVolume);
        putSettingsSystem("SETTING_FACTORY_DOOR_ALERT", mConfigBean.carbodyAlert);
        putSettingsSystem("SETTING_ALARM_VOLUME", mConfigBean.carbodyAlertVolume);
        putSettingsSystem("SETTING_AUTO_ANSWER", mConfigBean.bluetoothAutoAnswer);
        // Fixed byte fields turn back into strings; trim removes the zero padding that
        // byteArrayFormat added.
        putSettingsSystem("SETTING_BLUETOOTH_NAME", new String(mConfigBean.bluetoothName).trim());
        putSettingsSystem("SETTING_BLUETOOTH_ENABLE", mConfigBean.bluetoothEnable);
        putSettingsSystem("SETTING_LIGHT_CHECK", mConfigBean.headlampCheck);
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME, mConfigBean.autoDateTime);
        // A blank language field reaches setLanguage as an empty string and becomes en-US there.
        setLanguage(new String(mConfigBean.language).trim());
        putSettingsSystem("SETTING_DTS_ON_OFF", mConfigBean.hifi, true);
        putSettingsSystem("SETTING_SPEAKER_CHANNEL", mConfigBean.eqChannel, true);
        putSettingsSystem("SETTING_EQ_TYPE", mConfigBean.eqType, true);
        putSettingsSystem("SETTING_KTV_VOLUME", mConfigBean.ktvVolume);
        putSettingsSystem("SETTING_CAR_AVM", mConfigBean.carAvm);
        putSettingsSystem("SETTING_USB_DEVICE", mConfigBean.usbDevice);
        putSettingsSystem("SETTING_SD_DEVICE", mConfigBean.sdDevice);
        putSettingsSystem("SETTING_RADIO_MODE", mConfigBean.radioMode);
        putSettingsSystem("SETTING_MIC_GAIN", mConfigBean.micGain);
        putSettingsSystem("SETTING_SINGLE_CAMERA_POWER", mConfigBean.singleCameraPower);
        putSettingsSystem("SETTING_AMP_POWER", mConfigBean.ampPower);
        putSettingsSystem("SETTING_AMP_HIGH_LEVEL", mConfigBean.ampHighLevel);
        putSettingsSystem("EQ_FADE", mConfigBean.eqFade);
        putSettingsSystem("EQ_BALANCE", mConfigBean.eqBalance);
        putSettingsSystem("SETTING_FADE_BALANCE_MODE", mConfigBean.soundMode, true);
        putSettingsSystem("SETTING_DTS_MODE", mConfigBean.dtsType, true);
        putSettingsSystem("SETTING_PHANTOM_CERNTER_ON_OFF", mConfigBean.virtualCenter, true);
        putSettingsSystem("SETTING_FRONT_TO_REAR_MIX", mConfigBean.frontRearMix, true);
        putSettingsSystem("SETTING_CNETER_TO_REAR_MIX", mConfigBean.centerRearMix, true);
        putSettingsSystem("SETTING_FRONT_TRUEBASS_SPEAKER_SIZE", mConfigBean.flFrTrueBassSpeakerSize, true);
        putSettingsSystem("SETTING_FRONT_TRUEBASS_LEVEL", mConfigBean.flFrTrueBassLevel, true);
        putSettingsSystem("SETTING_REAR_TRUEBASS_SPEAKER_SIZE", mConfigBean.rlRrTrueBassSpeakerSize, true);
        putSettingsSystem("SETTING_REAR_TRUEBASS_LEVEL", mConfigBean.rlRrTrueBassLevel, true);
        putSettingsSystem("SETTING_SUBWOOFER_TRUEBASS_SPEAKER_SIZE", mConfigBean.subwooferTrueBassSpeakerSize, true);
        putSettingsSystem("SETTING_SUBWOOFER_TRUEBASS_LEVEL", mConfigBean.subwooferTrueBassLevel, true);
        putSettingsSystem("SETTING_FRONT_FOCUS_LEVEL", mConfigBean.flFrFocusLevel, true);
        putSettingsSystem("SETTING_REAR_FOCUS_LEVEL", mConfigBean.rlRrFocusLevel, true);
        putSettingsSystem("SETTING_CENTER_FOCUS_LEVEL", mConfigBean.centerFocusLevel, true);
        putSettingsSystem("SETTING_FRONT_LEFT_DELAY", mConfigBean.flDelay, true);
        putSettingsSystem("SETTING_FRONT_RIGHT_DELAY", mConfigBean.frDelay, true);
        putSettingsSystem("SETTING_CENTER_DELAY", mConfigBean.centerDelay, true);
        putSettingsSystem("SETTING_REAR_LEFT_DELAY", mConfigBean.rlDelay, true);
        putSettingsSystem("SETTING_REAR_RIGHT_DELAY", mConfigBean.rrDelay, true);
        putSettingsSystem("SETTING_SUBWOOFER_DELAY", mConfigBean.subwooferDelay, true);
        putSettingsSystem("LOG_OUTPUT_FILE_ENABLE", mConfigBean.logToEmmc);
        putSettingsSystem("BOOT_FAIL_COUNT", mConfigBean.bootFailCount);
        putSettingsSystem("SYSTEM_TIME_ZONE", mConfigBean.timeZone);
        putSettingsSystem("PASSWORD_DEVELOPER_MODE", new String(mConfigBean.developerModePwd).trim());
        putSettingsSystem("PASSWORD_FACTORY_MODE", new String(mConfigBean.factoryModePwd).trim());
        putSettingsSystem("HW_AVM_SURPPORT", mConfigBean.hwAvmSupport);
        // Rebuilds the 16-bit customID from its two little-endian bytes; the result always falls
        // between 0 and 65535.
        putSettingsSystem("CUSTOM_ID", byteArrayToInt(mConfigBean.customID));
        putSettingsSystem("HW_AVM_BOX_SURPPORT", mConfigBean.avmBoxSupport);
        putSettingsSystem("SETTING_KEY_CONFIG", mConfigBean.keyConfig);
        putSettingsSystem("SETTING_DISPLAY_TYPE", mConfigBean.screenType);
        putSettingsSystem("SETTING_USB_DEBUG_ENABLE", mConfigBean.usbDebug);
        putSettingsSystem("SETTING_USB_INTERFACE_TYPE", mConfigBean.usbInterface);
        putSettingsSystem("SETTING_TOUCH_DIRECT", mConfigBean.touchDirect);
        putSettingsSystem("SETTING_AVM_BOOT_LOOK_AROUND", mConfigBean.avmBootLookAround);
        putSettingsSystem("SETTING_AVM_REVERS_AUTO", mConfigBean.avmReverseAuto);
        putSettingsSystem("SETTING_AVM_LR_AND_REVERS_DATA", mConfigBean.avmLrAndReverseData);
        putSettingsSystem("SETTING_SALE_AREA", mConfigBean.productUsedRegion);
        putSettingsSystem("SETTING_DEVELOPER_MODE", mConfigBean.developmentMode);
        putSettingsSystem("SETTING_FACTORY_MODE", mConfigBean.factoryMode);
        // Wi-Fi enable is recorded in Settings.System without switching the radio, the same as in
        // initDefaultConfig.
        putSettingsSystem("SETTING_WIFI_ENABLE", mConfigBean.wifiEnable);
        // Airplane mode is the one network flag written to Settings.Global and broadcast; mobile
        // data and hotspot go only to Settings.System keys.
        setAirPlaneEnabled(mConfigBean.airPlaneEnable);
        setMoblieNetEnabled(mConfigBean.moblieNetEnable);
        setWifiApEnabled(mConfigBean.wifiApEnable);
        setWifiApName(new String(mConfigBean.wifiApName).trim());
        setWifiApPassword(new String(mConfigBean.wifiApPassword).trim());
        putSettingsSystem("SETTING_WALLPAPER_INDEX", mConfigBean.screenOffType);
        putSettingsSystem("SETTING_SCREEN_SAVER_MODE", mConfigBean.screenOffIndex);
        putSettingsSystem("SETTING_BOOT_AUTO_START_NAVI", mConfigBean.bootAutoStartNavi);
        putSettingsSystem("SETTING_NAVI_APP", new String(mConfigBean.naviApp).trim());
        putSettingsSystem("SETTING_VOICE_FLOAT", mConfigBean.voiceFloat);
        putSettingsSystem("SETTING_VOICE_WAKEUP", mConfigBean.voiceWakeup);
        putSettingsSystem("SETTING_SIMPLE_KEY_ENALBE", mConfigBean.keyFloat);
        putSettingsSystem("SETTING_VEHICLE_VIDEO", mConfigBean.vehicleVideoStop);
        putSettingsSystem("SETTING_AUX_FORMAT", mConfigBean.auxFormat);
        putSettingsSystem("SETTING_AVM_ENABLE", mConfigBean.avmEnable);
        putSettingsSystem("SETTING_REVERSE_STATIC_LINE", mConfigBean.reverseStaticLine);
        putSettingsSystem("SETTING_REVERSE_MIRROR", mConfigBean.reverseMirror);
        putSettingsSystem("SETTING_REVERSE_CAMERA_FORMAT", mConfigBean.reverseVideoFormat);
        // Each 8-byte image field decodes little-endian back to the long that initConfigBean
        // stored, and is written with a _DEFAULT copy.
        long l = byteArrayToLong(mConfigBean.imageChannelBrightness);
        putSettingsSystem("SETTING_CAMERA_BRIGHTNESS", l, true);
        l = byteArrayToLong(mConfigBean.imageChannelSaturation);
        putSettingsSystem("SETTING_CAMERA_SATURATION", l, true);
        l = byteArrayToLong(mConfigBean.imageChannelContrast);
        putSettingsSystem("SETTING_CAMERA_CONTRAST", l, true);
        l = byteArrayToLong(mConfigBean.imageChannelHue);
        putSettingsSystem("SETTING_CAMERA_HUE", l, true);
        putSettingsSystem("SETTING_DRIVER_POSITION", mConfigBean.driverPosition);
        putSettingsSystem("SETTING_FACTORY_DOOR", mConfigBean.cardoorOpen);
        putSettingsSystem("SETTING_FACTORY_AIR", mConfigBean.airFloat);
        putSettingsSystem("SETTING_AIRCONDITION_FLOAT", mConfigBean.airButton);
        putSettingsSystem("SETTING_OUT_TEMPERATURE_SHOW", mConfigBean.outTemperationShow);
        putSettingsSystem("SETTING_REVERSE_RADAR", mConfigBean.reverseRadar);
        putSettingsSystem("SETTING_PARKING_RADAR", mConfigBean.parkRadar);
        putSettingsSystem("SETTING_REVERSE_TRACK", mConfigBean.reveserTrack);
        putSettingsSystem("SETTING_RIGHT_VIEW", mConfigBean.rightView);
        putSettingsSystem("SETTING_RECORDER_TIME", mConfigBean.recordTime);
        putSettingsSystem("SETTING_WATER_MASK", mConfigBean.waterMark);
        putSettingsSystem("SETTING_REMOTE_MONITOR", mConfigBean.remoteMonitor);
        putSettingsSystem("SETTING_AUDIO_RECORD", mConfigBean.recordBeep);
        putSettingsSystem("SETTING_G_SENSOR", mConfigBean.gSensor);
        putSettingsSystem("SETTING_USB_PATH", mConfigBean.recordSavePath);
        putSettingsSystem("SETTING_REVERSE_MODE_DEBUG", mConfigBean.reverseModeDebug);
        putSettingsSystem("REVERSE_PARA_TRACK_SIDE_WIDTH", mConfigBean.reverseTrackSideWidth);
        putSettingsSystem("REVERSE_PARA_TRACK_WIDTH", mConfigBean.reverseTrackWidth);
        putSettingsSystem("REVERSE_PARA_TRACK_HEIGHT", mConfigBean.reverseTrackHeight);
        putSettingsSystem("REVERSE_PARA_TRACK_WINDING_Z", mConfigBean.reverseTrackWindingZ);
        putSettingsSystem("REVERSE_PARA_TRACK_ANGLE_X", mConfigBean.reverseTrackAngleX);
        putSettingsSystem("REVERSE_PARA_TRACK_VIEW_Y", mConfigBean.reverseTrackViewY);
        putSettingsSystem("REVERSE_PARA_TRACK_POSITION_Y", mConfigBean.reverseTrackPositionY);
        putSettingsSystem("REVERSE_PARA_TRACK_POSITION_Z", mConfigBean.reverseTrackPositionZ);
        putSettingsSystem("REVERSE_PARA_TRACK_WINDING_Y", mConfigBean.reverseTrackWindingY);
        putSettingsSystem("REVERSE_PARA_RULER_SIDE_WIDTH", mConfigBean.rulerSideWidth);
        putSettingsSystem("REVERSE_PARA_RULER_WIDTH", mConfigBean.rulerWidth);
        putSettingsSystem("REVERSE_PARA_RULER_HEIGHT", mConfigBean.rulerHeight);
        putSettingsSystem("REVERSE_PARA_RULER_WINDING_Z", mConfigBean.rulerWindingZ);
        putSettingsSystem("REVERSE_PARA_RULER_ANGLE_X", mConfigBean.rulerAngleX);
        putSettingsSystem("REVERSE_PARA_RULER_VIEW_Y", mConfigBean.rulerViewY);
        putSettingsSystem("REVERSE_PARA_RULER_POSITION_Y", mConfigBean.rulerPositionY);
        putSettingsSystem("REVERSE_PARA_RULER_POSITION_Z", mConfigBean.rulerPositionZ);
        putSettingsSystem("REVERSE_PARA_RULER_MARK_HEIGHT", mConfigBean.rulerMarkHeight);
        putSettingsSystem("REVERSE_PARA_RADAR_SCALE", mConfigBean.radarScale);
        putSettingsSystem("SETTING_NAVI_APP_LIST", new String(mConfigBean.naviNameList).trim());
        putSettingsSystem("SETTING_INPUT_METHOD", new String(mConfigBean.inputName).trim());
        putSettingsSystem("SETTING_SPEECH_RECOGNITION", new String(mConfigBean.speechName).trim());
        putSettingsSystem("SETTING_SPEECH_FEEDBACK", mConfigBean.speechFeedBack);
        putSettingsSystem("SETTING_AVM_ALARM_LIGHT_AUTO", mConfigBean.avmAlarmLightAuto);
        putSettingsSystem("SETTING_AVM_LR_LIGHT_AUTO", mConfigBean.avmLRLightAuto);
        putSettingsSystem("SETTING_AVM_REVERSE_TIMEOUT", mConfigBean.avmReverseTimeOut);
        putSettingsSystem("SETTING_AVM_LR_LIGHT_SPEED", mConfigBean.avmLRLightSpeed);
        putSettingsSystem("REVERSE_PARA_TRACK_MODE", mConfigBean.reverseTrackMode);
        putSettingsSystem("SETTING_AVM_CAR_MODEL_SHAPE", mConfigBean.avmCarModelShape);
        putSettingsSystem("SETTING_AVM_CAR_MODEL_COLOR", mConfigBean.avmCarModelColor);
        putSettingsSystem("SETTING_AVM_CAR_PLATE_NUMBER", new String(mConfigBean.avmCarPlateNumber).trim());
        putSettingsSystem("SETTING_AVM_CAR_PLATE_FONT_COLOR", mConfigBean.avmCarPlateFontColor);
        putSettingsSystem("SETTING_AVM_CAR_PLATE_BG_COLOR", mConfigBean.avmCarPlateBgColor);
        // Each 1-based touch slot is written back through putTouchPos, the inverse of getTouchPos.
        for (int i = 0; i < mConfigBean.touchPos.length; i++) {
            putTouchPos(i + 1);
        }
        putSettingsSystem("SETTINGS_SHORTCUT_FLOAT", mConfigBean.shortcutFloat);
        putSettingsSystem("SETTING_RIGHT_DRIVE", mConfigBean.rightDrive);
        putSettingsSystem("SETTING_AVM_VI", mConfigBean.avmVi);
        putSettingsSystem("SETTING_TOUCH_X_OFFSET", mConfigBean.touchXOffset);
        putSettingsSystem("SETTING_TOUCH_Y_OFFSET", mConfigBean.touchYOffset);
        putSettingsSystem("SETTING_CAR_AVM_TOUCH_ISSUED", mConfigBean.carAvmTouch);
        putSettingsSystem("SETTING_TEMPERATURE_DISPLAY_EXCHANGE", mConfigBean.airTempExchang);
        putSettingsSystem("SETTING_CAR_CAMERA_RATE", mConfigBean.carCameraRate);
        putSettingsSystem("REVERSE_PARA_TRACK_POSITION_X", mConfigBean.reverseTrackPositionX);
        putSettingsSystem("REVERSE_PARA_RULER_POSITION_X", mConfigBean.rulerPositionX);
        putSettingsSystem("SETTING_LVDS_IN_FORMAT", mConfigBean.lvdsInFormat);
        putSettingsSystem("SETTING_FRONT_RADAR_AUTO_DISPLAY", mConfigBean.frontRadarAutoShow);
        putSettingsSystem("SETTING_AUDIO_NAVI_NTG_GAIN", mConfigBean.audioNaviNtgGain);
        putSettingsSystem("SETTING_LRC_FLOAT_WINDOW_MODE", mConfigBean.lrcFloatWindowMode);
        putSettingsSystem("SETTING_TOUCH_START_X", mConfigBean.touchStartX);
        putSettingsSystem("SETTING_TOUCH_START_Y", mConfigBean.touchStartY);
        putSettingsSystem("SETTING_TOUCH_END_X", mConfigBean.touchEndX);
        putSettingsSystem("SETTING_TOUCH_END_Y", mConfigBean.touchEndY);
        putSettingsSystem("SETTING_SERIALISATION_IC", mConfigBean.serialisationIc);
        putSettingsSystem("SETTING_DISPLAY_DRIVER_IC", mConfigBean.displayDriverIc);
        putSettingsSystem("SETTING_VIRTUAL_SCREEN_WIDTH", mConfigBean.virtualScreenWidth);
        putSettingsSystem("SETTING_VIRTUAL_SCREEN_HEIGHT", mConfigBean.virtualScreenHeight);
        putSettingsSystem("SETTING_DISPLAY_DDR_SIZE_OFFSET", mConfigBean.displayDdrSizeOffset);
        l = byteArrayToLong(mConfigBean.imageChannelSharp);
        putSettingsSystem("SETTING_CAMERA_SHARP", l, true);
    }

    /**
     * Stores one touch slot. Positions are rebuilt from two bytes, so they range from 0 to 65535;
     * the offsets and map key are written as they stand.
     */
    private void putTouchPos(int index) {
        int pos = byteArrayToInt(mConfigBean.touchPos[index - 1].touchPosX);
        putSettingsSystem("TOUCH_POS_X" + index, pos);
        putSettingsSystem("TOUCH_POS_X" + index + "_OFFSET", mConfigBean.touchPos[index - 1].touchPosXOffset);
        pos = byteArrayToInt(mConfigBean.touchPos[index - 1].touchPosY);
        putSettingsSystem("TOUCH_POS_Y" + index, pos);
        putSettingsSystem("TOUCH_POS_Y" + index + "_OFFSET", mConfigBean.touchPos[index - 1].touchPosYOffset);
        putSettingsSystem("TOUCH_MAP_KEY" + index, mConfigBean.touchPos[index - 1].touchMapKey);
    }

    /**
     * data[1] is the high byte and data[0] the low byte. The masks undo sign extension from
     * negative bytes, so 0xE8, 0x03 gives 1000 rather than a negative number.
     */
    private int byteArrayToInt(byte[] data) {
        return (data[1] << 8 & 0x0000ff00) |
                (data[0] << 0 & 0x000000ff);
    }

    /**
     * Bytes are treated as unsigned, so the stored values range from 0 to 255, with keys suffixed
     * 1..length.
     */
    private void byteArrayToPut(byte[] data, String key) {
        for (int i = 0; i < data.length; i++) {
            int value = data[i] & 0xFF;
            putSettingsSystem(key + (i + 1), value);
        }
    }

    /**
     * Turns table indexes back into Android key codes. Masking with 0xFF recovers indexes above
     * 127. Index 0, or one at or past the table length, stores def.
     */
    private void mcuKeyArrayToPut(byte[] data, String key, int def) {
        for (int i = 0; i < data.length; i++) {
            int value = data[i] & 0xFF;
            if (value > 0 && value < mcuKeyTable.length) value = mcuKeyTable[value];
            else value = def;
            putSettingsSystem(key + (i + 1), value);
        }
    }

    /**
     * Little-endian inverse of byteArrayFormat3: data[0] is the lowest byte and data[7] the
     * highest. Each byte is widened before shifting so shifts past 31 bits work on a long.
     */
    private long byteArrayToLong(byte[] data) {
        return ((long) (data[7] & 0xFF) << 56) |
                ((long) (data[6] & 0xFF) << 48) |
                ((long) (data[5] & 0xFF) << 40) |
                ((long) (data[4] & 0xFF) << 32) |
                ((long) (data[3] & 0xFF) << 24) |
                ((long) (data[2] & 0xFF) << 16) |
                ((long) (data[1] & 0xFF) << 8) |
                ((long) (data[0] & 0xFF) << 0);
    }

    /**
     * Writes without the KEY_DEFAULT copy.
     */
    public void putSettingsSystem(String key, Object value) {
        putSettingsSystem(key, value, false);
    }

    /**
     * The value's runtime type picks the Settings accessor: Integer, Float, String and Long map to
     * the matching put, and Boolean is stored as 1 or 0. Any other type, such as Double or Short,
     * is ignored without error. With hasDefault, the same value is also written under key +
     * "_DEFAULT".
     */
    public void putSettingsSystem(String key, Object value, boolean hasDefault) {
        if (value instanceof Integer) {
            Settings.System.putInt(mContext.getContentResolver(), key, (int) value);
            if (hasDefault)
                Settings.System.putInt(mContext.getContentResolver(), key + "_DEFAULT", (int) value);
        } else if (value instanceof Boolean) {
            Settings.System.putInt(mContext.getContentResolver(), key, (boolean) value ? 1 : 0);
            if (hasDefault)
                Settings.System.putInt(mContext.getContentResolver(), key + "_DEFAULT", (boolean) value ? 1 : 0);
        } else if (value instanceof Float) {
            Settings.System.putFloat(mContext.getContentResolver(), key, (float) value);
            if (hasDefault)
                Settings.System.putFloat(mContext.getContentResolver(), key + "_DEFAULT", (float) value);
        } else if (value instanceof String) {
            Settings.System.putString(mContext.getContentResolver(), key, (String) value);
            if (hasDefault)
                Settings.System.putString(mContext.getContentResolver(), key + "_DEFAULT", (String) value);
        } else if (value instanceof Long) {
            Settings.System.putLong(mContext.getContentResolver(), key, (long) value);
            if (hasDefault)
                Settings.System.putLong(mContext.getContentResolver(), key + "_DEFAULT", (long) value);
        }
    }

    /**
     * The default's runtime type picks both the accessor and the type of the result, so callers
     * must cast to the default's type. A stored Boolean counts as true only when the int is
     * exactly 1, so 2 reads as false. For String a missing key returns the default, while an empty
     * stored string is returned as is. Any other default type is returned unchanged without
     * reading.
     */
    public Object getSettingsSystem(String key, Object def) {
        if (def instanceof Integer) {
            def = Settings.System.getInt(mContext.getContentResolver(), key, (int) def);
        } else if (def instanceof Boolean) {
            def = Settings.System.getInt(mContext.getContentResolver(), key, (boolean) def ? 1 : 0) == 1;
        } else if (def instanceof Float) {
            def = Settings.System.getFloat(mContext.getContentResolver(), key, (float) def);
        } else if (def instanceof String) {
            String value = Settings.System.getString(mContext.getContentResolver(), key);
            if (value != null) {
                def = value;
            }
        } else if (def instanceof Long) {
            def = Settings.System.getLong(mContext.getContentResolver(), key, (long) def);
        }
        return def;
    }

    /**
     * setTemporaryBrightness takes a float from 0 to 1, so the 0–255 value is divided by 255: 255
     * gives 1.0 and 128 about 0.502. The int value is then also saved to SCREEN_BRIGHTNESS.
     */
    private void setBrightness(int value) {
        mDisplayManager.setTemporaryBrightness(Display.DEFAULT_DISPLAY, value / 255f);
        putSettingsSystem(Settings.System.SCREEN_BRIGHTNESS, value);
    }

    /**
     * Falls back to full brightness, 255, when SCREEN_BRIGHTNESS has never been written.
     */
    private int getBrightness() {
        return (int) getSettingsSystem(Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Three orderings of the same three tags, each starting with a different language.
     */
    private static final String LANGUAGE_LIST = "zh-Hans-CN,en-US,zh-Hant-TW";
    private static final String LANGUAGE_LIST_EN_US = "en-US,zh-Hans-CN,zh-Hant-TW";
    private static final String LANGUAGE_LIST_ZH_TW = "zh-Hant-TW,en-US,zh-Hans-CN";

    private void setLanguage(String tag) {
        String[] languages = LANGUAGE_LIST.split(",");
        int index = 0;
        // index ends as the tag's position in LANGUAGE_LIST, or stays 0 when the tag is not in the
        // list.
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(tag)) {
                index = i;
                break;
            }
        }

        String languageList = LANGUAGE_LIST;
        if (index == 1) {
            languageList = LANGUAGE_LIST_EN_US;
        } else if (index == 2) {
            languageList = LANGUAGE_LIST_ZH_TW;
        } else if (index == languages.length) {
            languageList = tag + "," + LANGUAGE_LIST;
        }

        // A null or empty tag becomes en-US before the locale list is built.
        if (TextUtils.isEmpty(tag)) tag = "en-US";

        languageList = tag;

        Log.d("TAG", "setLanguage:" + tag + ",index:" + index);
        // The LocaleList is parsed from languageList, which at this point holds only the tag, so
        // it has a single entry.
        LocaleList localeList = LocaleList.forLanguageTags(languageList);
        // The first LocaleList call sets this process's default locale list.
        // LocalePicker.updateLocales then sends the same list to the framework, so the system-wide
        // locale changes too.
        LocaleList.setDefault(localeList, 0);
        LocalePicker.updateLocales(localeList);
    }

    /**
     * Returns the tag of the current default Locale, the value that setLanguage's parse produces
     * on a later read.
     */
    private String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * 1 turns Wi-Fi on; any other value turns it off.
     */
    private void setWifiEnabled(int enabled) {
        initWifiManager();
        mWifiManager.setWifiEnabled((enabled == 1));
    }

    /**
     * Only WIFI_STATE_ENABLED counts as on; enabling, disabling and unknown states all give 0.
     */
    private int getWifiEnabled() {
        initWifiManager();
        return mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED ? 1 : 0;
    }

    /**
     * Writes the Global flag first and then broadcasts ACTION_AIRPLANE_MODE_CHANGED to all users
     * with a boolean state extra, true only for 1. sendBroadcastAsUser needs system privileges.
     */
    private void setAirPlaneEnabled(int enabled) {
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, enabled);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", enabled == 1);
        mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
    }

    private int getAirPlaneEnabled() {
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
    }

    /**
     * Records the value in Settings.System only; TelephonyManager's data setting is not changed.
     */
    private void setMoblieNetEnabled(int enabled) {
        putSettingsSystem("SETTING_MOBLIE_NET_ENABLE", enabled);
    }

    /**
     * Returns 1 when data is enabled on any slot's subscription and 0 otherwise, including when
     * there are no slots. Slots without a subscription are queried with the id 0 left in mSubId.
     */
    private int getMobileNetEnabled() {
        initTelephonyManager();
        for (int i = 0; i < mSubId.length; i++) {
            if (mTelephonyManager.getDataEnabled(mSubId[i])) return 1;
        }
        return 0;
    }

    /**
     * Records the hotspot flag in Settings.System without starting or stopping tethering.
     */
    private void setWifiApEnabled(int enabled) {
        putSettingsSystem("SETTING_WIFI_AP_ENABLE", enabled);
    }

    /**
     * Stops Wi-Fi tethering through ConnectivityManager; any exception is printed and swallowed.
     */
    private void stopTether() {
        try {
            mConnectivityManager.stopTethering(ConnectivityManager.TETHERING_WIFI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts Wi-Fi tethering with the provisioning UI flag set and delivers callbacks on the main
     * looper; any exception is printed and swallowed.
     */
    private void startTether() {
        try {
            mConnectivityManager.startTethering(ConnectivityManager.TETHERING_WIFI, true, mOnStartTetheringCallback, new Handler(Looper.getMainLooper()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The failure callback only calls the superclass, so a failed tether start is not reported
     * anywhere else.
     */
    final ConnectivityManager.OnStartTetheringCallback mOnStartTetheringCallback = new ConnectivityManager.OnStartTetheringCallback() {
        @Override
        public void onTetheringFailed() {
            super.onTetheringFailed();
        }
    };

    /**
     * Reports the current hotspot state as 1 or 0.
     */
    private int getWifiApEnabled() {
        initWifiManager();
        return mWifiManager.isWifiApEnabled() ? 1 : 0;
    }

    private void setWifiApName(String name) {
        putSettingsSystem("SETTING_WIFI_AP_NAME", name);
    }

    /**
     * Returns the SSID from the soft-AP configuration as stored, or a fixed fallback name when
     * WifiManager has no configuration.
     */
    private String getWifiApName() {
        initWifiManager();
        String ssid = "QCOM-HOT";
        WifiConfiguration config = mWifiManager.getWifiApConfiguration();
        if (config != null) ssid = config.SSID;
        return ssid;
    }

    private void setWifiApPassword(String password) {
        putSettingsSystem("SETTING_WIFI_AP_PASSWORD", password);
    }

    /**
     * Keeps the fixed fallback when there is no configuration, or when the configuration is
     * WPA2-PSK with an empty key. Otherwise it returns the configured key, or "" when the key is
     * null; an open configuration with no key therefore exports an empty password.
     */
    private String getWifiApPassword() {
        initWifiManager();
        String password = "1234567890";
        WifiConfiguration config = mWifiManager.getWifiApConfiguration();
        if (config != null && (config.getAuthType() != WifiConfiguration.KeyMgmt.WPA2_PSK || !TextUtils.isEmpty(config.preSharedKey)))
            password = config.preSharedKey != null ? config.preSharedKey : "";
        return password;
    }

    /**
     * Fetches WifiManager only when the field is null; since the constructor already sets it, this
     * is normally a no-op.
     */
    private void initWifiManager() {
        if (mWifiManager == null)
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Rebuilds the telephony fields and the per-slot subscription table only when
     * mTelephonyManager is null, repeating the constructor's lookup step by step.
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

    /**
     * Fetches ConnectivityManager only when the field is null, the same lazy pattern as the other
     * init helpers.
     */
    private void initConnectivityManager() {
        if (mConnectivityManager == null)
            mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
