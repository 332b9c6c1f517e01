/*
 * Keeps source and audio-device state in Android's Settings provider, mostly the System table,
 * with small Global and Secure helpers beside it. The save methods write ints or pipe-joined
 * strings under fixed keys, and the matching getters read them back, split them or map them to
 * codes, so writer and reader must agree on key names and the pipe format. Every method goes
 * through one ContentResolver that is cached on first use.
 */
package com.selrador.system.source;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.selrador.system.utils.LogUtil;

public class SourceSave
{
    private static final String SOURCE_ACTIVITY_KEY = "activity_packageName";
    private static final String SOURCE_AUDIO_KEY = "audio_packageName";
    private static final String TAG = "SpdService-SourceSave";
    /**
     * Set from the first context passed in and then reused by every static call, so later contexts
     * are ignored.
     */
    private static ContentResolver mResolver;

    private static ContentResolver getContentResolver(Context context)
    {
        if (mResolver == null)
            mResolver = context.getContentResolver();
        return mResolver;
    }

    /**
     * Returns 0 when nothing is stored, and a null packName throws NullPointerException. Example:
     * "com.selrador.radio" reads the key "com.selrador.radio_key".
     */
    public static int getPackageDevice(Context context, String packName)
    {
        String key;
        // media and bluetooth share one stored device entry
        if ((packName.equals("com.selrador.media")) || (packName.equals("com.selrador.bluetooth")))
            key = "com.selrador.media_key";
        else
            key = packName + "_key";
        return getSettingIntValue(context, key, 0);
    }

    /**
     * Uses the same key rule as getPackageDevice, so a device saved for com.selrador.bluetooth is
     * read back by a lookup for com.selrador.media, and the reverse.
     */
    public static void savePackageDevice(Context context, String packName, int device)
    {
        String key;
        if ((packName.equals("com.selrador.media")) || (packName.equals("com.selrador.bluetooth")))
            key = "com.selrador.media_key";
        else
            key = packName + "_key";
        setSettingIntValue(context, key, device);
    }

    public static void saveSourceAudioPackageName(Context context, String packageName, int device)
    {
        // Stored as "package|device" with the device in decimal, e.g. "com.selrador.media|65538".
        // getSourceAudioPackageName splits it back on the pipe.
        setSettingStringValue(context, "audio_packageName", packageName + "|" + device);
        // Only devices whose upper 16 bits equal 1 are also kept per package: 65538 >> 16 is 1 and
        // is saved, 2 >> 16 is 0 and is not, and a negative device shifts to a negative value and
        // is skipped.
        if (device >> 16 == 1)
            savePackageDevice(context, packageName, device);
    }

    /**
     * The string is written as given, so getSourcePackageName returns a one-element array unless
     * the caller already joined fields with a pipe.
     */
    public static void saveSourcePackageName(Context context, String sourceType)
    {
        setSettingStringValue(context, "activity_packageName", sourceType);
    }

    /**
     * Stored index 0 gives 110, and each step adds 2 up to index 4, which gives 118. Any other
     * value gives 0. A missing setting reads as 0 and so yields 110, not 0.
     */
    public static int getLowVoltageProtocolValue(Context context)
    {
        try
        {
            switch (getSettingIntValue(context, "SETTING_LOW_VOL", 0))
            {
                default:
                    return 0;
                case 0:
                    return 110;
                case 1:
                    return 112;
                case 2:
                    return 114;
                case 3:
                    return 116;
                case 4:
                    return 118;
            }
        }
        catch (Exception e)
        {
            LogUtil.ELOG(TAG, "getLowVoltageProtocolValue:error");
        }
        return 0;
    }

    /**
     * Index 1 to 4 maps to 300, 3600, 21600 and 43200. Index 0, a missing setting, any other value
     * and a read error all give 0.
     */
    public static long getSleepDelayTime(Context context)
    {
        try
        {
            switch (getSettingIntValue(context, "SETTING_DELAY_SHUT", 0))
            {
                default:
                    return 0L;
                case 0:
                    return 0L;
                case 1:
                    return 300L;
                case 2:
                    return 3600L;
                case 3:
                    return 21600L;
                case 4:
                    return 43200L;
            }
        }
        catch (Exception e)
        {
            LogUtil.ELOG(TAG, "getSleepDelayTime:error");
        }
        return 0L;
    }

    /**
     * Returns null when the key is unset or the read throws, and otherwise the stored text split
     * on every pipe.
     */
    public static String[] getSourcePackageName(Context context)
    {
        try
        {
            String sourceType = getSettingStringValue(context, "activity_packageName", null);
            if (sourceType == null)
                return null;
            return sourceType.split("\\|");
        }
        catch (Exception e)
        {
            LogUtil.ELOG(TAG, "getSourcePackageName:error");
        }
        return null;
    }

    /**
     * Splitting "com.selrador.media|65538" gives the package and the device as decimal text, which
     * the caller must parse.
     */
    public static String[] getSourceAudioPackageName(Context context)
    {
        try
        {
            String sourceType = getSettingStringValue(context, "audio_packageName", null);
            if (sourceType == null)
                return null;
            return sourceType.split("\\|");
        }
        catch (Exception e)
        {
            LogUtil.ELOG(TAG, "getSourceAudioPackageName:error");
        }
        return null;
    }

    public static int getGlobalSettingIntValue(Context context, String key, int defaultValue)
    {
        return Settings.Global.getInt(getContentResolver(context), key, defaultValue);
    }

    public static boolean setGlobalSettingIntValue(Context context, String key, int value)
    {
        return Settings.Global.putInt(getContentResolver(context), key, value);
    }

    public static String getSecureSettingStringValue(Context context, String key, String defaultValue)
    {
        String result = Settings.Secure.getString(getContentResolver(context), key);
        if (result != null)
            defaultValue = result;
        return defaultValue;
    }

    public static boolean setSecureSettingStringValue(Context context, String key, String value)
    {
        return Settings.Secure.putString(getContentResolver(context), key, value);
    }

    /**
     * Settings.System.getInt returns defaultValue when the key is missing or its text does not
     * parse as an int.
     */
    public static int getSettingIntValue(Context context, String key, int defaultValue)
    {
        return Settings.System.getInt(getContentResolver(context), key, defaultValue);
    }

    public static boolean setSettingIntValue(Context context, String key, int value)
    {
        return Settings.System.putInt(getContentResolver(context), key, value);
    }

    public static String getSettingStringValue(Context context, String key, String defaultValue)
    {
        String result = Settings.System.getString(getContentResolver(context), key);
        if (result != null)
            defaultValue = result;
        return defaultValue;
    }

    public static void setSettingStringValue(Context context, String key, String value)
    {
        Settings.System.putString(getContentResolver(context), key, value);
    }
}
