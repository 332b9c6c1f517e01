/*
 * Holds the shared constants that label message codes, media devices, power and call states, audio
 * streams and command arguments across the program. Message codes are grouped by the bits above
 * the low 16: 0x1xxxx is key, 0x2xxxx source, 0x3xxxx power, 0x4xxxx audio, 0x5xxxx AI and 0x6xxxx
 * server, and internal notifications start at 0x200000. Smaller values reuse the same low numbers
 * across unrelated sets, such as device numbers, stream numbers, arg1 commands and arg2 reasons. A
 * bare number therefore only has meaning together with the constant set or message slot it travels
 * in.
 */
package com.selrador.system.utils;

/**
 * Every field of an interface is implicitly public, static and final, so the explicit modifiers
 * add nothing. Any class that implements UtilData can use these names without qualification.
 */
public interface UtilData {
    /**
     * Common
     */
    public final String RADIO_SERVICE_PACKAGE = "com.selrador.radio";
    public final String BLUETOOTH_SERVICE_PACKAGE = "com.selrador.bluetooth";
    public final String MEDIA_SERVICE_PACKAGE = "com.selrador.media";
    public final String AUXIN_SERVICE_PACKAGE = "com.selrador.dvr";
    /**
     * Only the AUXIN entry has both a package and an action string; every other service entry
     * gives a package alone.
     */
    public final String AUXIN_SERVICE_ACTION = "com.selrador.service.dvrservice";
    public final String CARINFO_SERVICE_PACKAGE = "com.selrador.carinfo";
    public final String CAR_LIFE_SERVICE_PACKAGE = "com.selrador.carlife";
    public final String SETTING_REGISTER_PACKAGE = "com.selrador.setting";

    public static final int MAX_START_SERVICE_COUNT = 3;

    /**
     * The two platform kinds are 0 and 1; the first name has a double underscore, and callers must
     * spell it exactly that way.
     */
    public static final int PLATFORM__GENERAL    = 0;
    public static final int PLATFORM_SELF_PRIMING  = 1;

    /**
     *  Message Type HANDLER for policy
     *   RESERVED  0x0000 ~ 0xFFFF
     */
    public static final int KEY_HANDLER_CMD                   = 0x10000;
    /**
     * Key codes run 0x10001 to 0x10003, skip 0x10004, continue at 0x10005 to 0x10007, then jump to
     * 0x10080 for the system key. A range test from 0x10001 to 0x10007 therefore leaves out
     * SYSTEM_KEY.
     */
    public static final int KEY_HANDLER_LEARN_MODE            = 0x10001;
    public static final int KEY_HANDLER_LEARN_VALUE           = 0x10002;
    public static final int KEY_HANDLER_LEARN_SAVE            = 0x10003;
    public static final int KEY_HANDLER_CUSTOM_KEYEVENT       = 0x10005;
    public static final int KEY_HANDLER_REQUEST_KEYVALUE      = 0x10006;
    public static final int KEY_HANDLER_PULL_CHANGE           = 0x10007;
    public static final int KEY_HANDLER_SYSTEM_KEY            = 0x10080;

    /**
     * The group base and ENTER_SOURCE share 0x20000. Java rejects duplicate case labels, so one
     * switch cannot list both, and a message with this value is both at once.
     */
    public static final int SOURCE_HANDLER_CMD                  = 0x20000;
    public static final int SOURCE_HANDLER_ENTER_SOURCE         = 0x20000;
    public static final int SOURCE_HANDLER_EXIT_SOURCE          = 0x20001;
    public static final int SOURCE_HANDLER_AUDIO_FOCUS_CHANGE   = 0x20002;
    public static final int SOURCE_HANDLER_CARINFO_LEARN        = 0x20003;

    public static final int POWER_HANDLER_CMD                   = 0x30000;
    /**
     * As with source, the power base and BKLIGHT_SWITCH share 0x30000, so only one of them can
     * appear as a case label in one switch.
     */
    public static final int POWER_HANDLER_BKLIGHT_SWITCH        = 0x30000;
    public static final int POWER_HANDLER_BKLIGHT_ON            = 0x30001;
    public static final int POWER_HANDLER_BKLIGHT_OFF           = 0x30002;
    public static final int POWER_HANDLER_POWER_SWITCH          = 0x30003;
    public static final int POWER_HANDLER_POWER_ON              = 0x30004;
    public static final int POWER_HANDLER_POWER_OFF             = 0x30005;
    public static final int POWER_HANDLER_POWER_MIX_KEY         = 0x30006;
    public static final int POWER_HANDLER_POWER_SLEEP_CHG       = 0x30007;
    public static final int POWER_HANDLER_BKLIGHT_CONTROL       = 0x30008;
    public static final int POWER_HANDLER_POWER_CONTROL         = 0x30009;
    public static final int POWER_HANDLER_SAVE_OR_RESTORE_BLUETOOTH_ENBALE         = 0x3000A;
    /**
     * Power codes fill 0x30000 through 0x3000B with no gaps, twelve values in all.
     */
    public static final int POWER_HANDLER_NET_SLEEP_CHG         = 0x3000B;



    public static final int AUDIO_HANDLER_CMD                   = 0x40000;
    /**
     * The audio base and REQUEST_FOCUS share 0x40000. The codes then run without gaps up to
     * VOLUME_IND at 0x4000D, fourteen values in all.
     */
    public static final int AUDIO_HANDLER_REQUEST_FOCUS         = 0x40000;
    public static final int AUDIO_HANDLER_RELEASE_FOCUS         = 0x40001;
    public static final int AUDIO_HANDLE_POLICY_CHANGE          = 0x40002;
    public static final int AUDIO_HANDLE_SET_MUTE_SWITCH        = 0x40003;
    public static final int AUDIO_HANDLE_SET_MUTE_ON            = 0x40004;
    public static final int AUDIO_HANDLE_SET_MUTE_OFF           = 0x40005;
    public static final int AUDIO_HANDLE_SET_VOLUME_PRECENT     = 0x40006;
    public static final int AUDIO_HANDLE_SET_KTV_MIX            = 0x40007;
    public static final int AUDIO_HANDLE_CHECK_AUDIO_VOLUME     = 0x40008;
    public static final int AUDIO_HANDLE_SET_AUDIO_CHANNEL      = 0x40009;
    public static final int AUDIO_HANDLE_SET_BEEP               = 0x4000A;
    public static final int AUDIO_HANDLE_BEEP_END               = 0x4000B;
    public static final int AUDIO_HANDEL_CHANNEL_RESEND         = 0x4000C;
    public static final int AUDIO_HANDLE_VOLUME_IND             = 0x4000D;

    /**
     * The AI group defines only its base value 0x50000 and no sub-codes.
     */
    public static final int AI_HANDLER_CMD                      = 0x50000;

    /**
     * SERVER HANDER
     */
    public final static int SERVER_HANDLER_CMD                  = 0x60000;
    /**
     * The server base and BOOT_COMPLETE share 0x60000, the same pattern as the source, power and
     * audio groups.
     */
    public final static int SERVER_HANDLER_BOOT_COMPLETE        = 0x60000;
    public final static int SERVER_HANDLER_AUDIO_RETRY          = 0x60001;
    public final static int SERVER_HANDLE_APPSERVICE_DAILED     = 0x60002;
    public final static int SERVER_HANDLE_BKLIGHT               = 0x60003;
    public final static int SERVER_HANDLE_CHECK_REVERSE_RUN     = 0x60004;//(车子是否处于倒车状态)
    public final static int SERVER_HANDLE_CHECK_SLEEP           = 0x60005;
    public final static int SERVER_HANDLE_RECORDER_CMD          = 0x60006;
    public final static int SERVER_HANDLE_TIME_RESEND           = 0x60007;
    public final static int SERVER_HANDLE_VOLUME_RESEND         = 0x60008;
    public final static int SERVER_HANDLE_VOLUME_GET            = 0x60009;
    public final static int SERVER_HANDLE_SCREEN_SEPARATE       = 0x6000A;
    public final static int SERVER_HANDLER_CHECK_SCREEN_OFF     = 0x6000B;
    /**
     * Server codes are consecutive up to 0x6000B, then jump to 0x60014 and 0x60015, so 0x6000C
     * through 0x60013 are unassigned.
     */
    public final static int SERVER_HANDLER_KEY_TEST             = 0x60014;
    public final static int SERVER_HANDLER_USB_STATE            = 0x60015;


    /**
     * INTERNAL NOTIFY HANDLER
     */
    public static final int HANDLE_INTERNAL_NOTIFY                 = 0x200000;

    /**
     * Notification codes sit above 0x200000, well clear of the 0x10000–0x6FFFF handler groups. Key
     * notifications use 0x200001–0x200003 and power ones use 0x200010–0x200012, so the
     * second-lowest hex digit tells the two apart.
     */
    public static final int KEY_HANDLE_NOTIFY_FINISHED             = 0x200001;
    public static final int KEY_HANDLE_NOTIFY_KEY_LEARN            = 0x200002;
    public static final int KEY_HANDLE_NOTIFY_KEY_ADCVALUE         = 0x200003;
    public static final int POWER_HANDLE_NOTIFY_BKLIGHT_STATUS     = 0x200010;
    public static final int POWER_HANDLE_NOTIFY_POWER_STATUS       = 0x200011;
    public static final int POWER_HANDLE_NOTIFY_SLEEP_STATUS       = 0x200012;

    /**
     * These boxed ids equal the matching *_CMD ints, for example SOURCE_HANDLER equals
     * SOURCE_HANDLER_CMD at 0x20000. Integer caching is only guaranteed for -128 to 127, and
     * 0x20000 is 131072, so two separately boxed values may be different objects. Compare them
     * with equals or unbox them, not with ==.
     */
    public static final Integer SOURCE_HANDLER   = 0x20000;
    public static final Integer KEY_HANDLER      = 0x10000;
    public static final Integer POWER_HANDLER    = 0x30000;
    public static final Integer AUDIO_HANDLER    = 0x40000;
    public static final Integer AI_HANDLER       = 0x50000;


    // MEDIA SERVICE
    public final static int MEDIA_DEVICE_NONE   = 0;
    public final static int MEDIA_DEVICE_USB0   = 1;
    public final static int MEDIA_DEVICE_USB1   = 2;
    public final static int MEDIA_DEVICE_FAVORITES   = 3;
    public final static int MEDIA_DEVICE_LOCAL  = 4;
    public final static int MEDIA_DEVICE_SD     = 5;
    public final static int MEDIA_DEVICE_DVD    = 6;
    public final static int MEDIA_DEVICE_BT_MUSIC    = 7;
    /**
     * COUNT is 8, one more than BT_MUSIC at 7, so an array of this length is indexed by NONE
     * through BT_MUSIC, 0 to 7.
     */
    public final static int MEDIA_DEVICE_COUNT  = 8;

    /**
     * TALKING reuses 8, the same value as MEDIA_DEVICE_COUNT. From here on every device code lies
     * past the end of a COUNT-sized array, and indexing an 8-element array with 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final static int MEDIA_DEVICE_TALKING    = 8;    // 通话 = 蓝牙通话，导航，倒车等
    public final static int MEDIA_DEVICE_RADIO      = 9;
    public final static int MEDIA_DEVICE_AUX_IN     = 10;
    public final static int MEDIA_DEVICE_CARLIFE    = 11;
    public final static int MEDIA_DEVICE_IPOD       = 12;
    public final static int MEDIA_DEVICE_CARPLAY    = 13;
    public final static int MEDIA_DEVICE_3THRDAPP   = 14;
    public final static int MEDIA_DEVICE_CAMERA     = 15;
    public final static int MEDIA_DEVICE_CAR_ORG    = 16;
    /**
     * USB2 is 17 rather than 3, so the three USB devices (1, 2, 17) do not form a contiguous
     * range.
     */
    public final static int MEDIA_DEVICE_USB2       = 17;


    /**
     * 0xFF is 255, outside every device code from 0 to 17, so it cannot be mistaken for a device.
     */
    public final static int SYSTEM_DEVICE_STATUS = 0xFF;

    // 状态定义
    public final static int MEDIA_PLAY_NONE     = 0;
    /**
     * The play states are 0 to 3, and NONE is 0.
     */
    public final static int MEDIA_PLAY_MUSIC    = 1;
    public final static int MEDIA_PLAY_VIDEO    = 2;
    public final static int MEDIA_PLAY_PHOTO    = 3;

    // MPU 数据
    public final static int MPU_POWER_STATUS_NORMAL           = 0x0000;
    public final static int MPU_POWER_STATUS_READY_POWER_OFF  = 0x0001;
    public final static int MPU_POWER_STATUS_UPGRADING        = 0x0002;
    public final static int MPU_POWER_STATUS_TOUCH_CALIBRATING= 0x0003;
    public final static int MPU_POWER_STATUS_SWC_SETTING      = 0x0004;
    public final static int MPU_POWER_STATUS_SOURCE_OFF       = 0x0005;
    public final static int MPU_POWER_STATUS_SLEEPING         = 0x0006;
    public final static int MPU_POWER_STATUS_SLEEPED          = 0x0007;
    public final static int MPU_POWER_STATUS_SCREEN_OFF       = 0x0008;
    public final static int MPU_POWER_STATUS_WAKING           = 0x0009;
    public final static int MPU_POWER_STATUS_SCREEN_SAVER     = 0x000A;
    /**
     * REPORT_MAX is 0x0006, the same value as SLEEPING, while SLEEPED through SCREEN_SAVER (7 to
     * 10) lie above it. A test status <= REPORT_MAX admits 0 to 6 and excludes those four.
     */
    public final static int MPU_POWER_STATUS_REPORT_MAX       = 0x0006;


    // CALL
    public final static int CALL_TYPE_BLUETOOTH = 0;
    /**
     * The call types and the call statuses below both number from 0 to 3, so each value must be
     * read with its own set.
     */
    public final static int CALL_TYPE_ON_START = 1;
    public final static int CALL_TYPE_FORD_SYNC = 2;
    public final static int CALL_TYPE_ZJ_CALL = 3;

    public final static int CALL_STATUS_IDLE = 0;
    public final static int CALL_STATUS_INCOMING = 1;
    public final static int CALL_STATUS_DAILING = 2;
    public final static int CALL_STATUS_TALKING = 3;

    // EXTERNEL ELCA
    public static final int DIRECTION_TURN_NONE           = 0;
    public static final int DIRECTION_TURN_LEFT           = 1;
    public static final int DIRECTION_TURN_RIGHT          = 2;

    // MCU key types
    public static final byte MCU_KEY_T_NONE               = 0;
    /**
     * These are typed byte so they fit a one-byte field; the values 0 to 11 are well inside byte's
     * range of -128 to 127.
     */
    public static final byte MCU_KEY_T_BEEP               = 1;
    public static final byte MCU_KEY_T_DEFAULT            = 2;
    public static final byte MCU_KEY_T_RESET              = 3;
    public static final byte MCU_KEY_T_POWERDOWN          = 4;
    public static final byte MCU_KEY_T_SOFT_RESET         = 5;
    public static final byte MCU_KEY_T_EJECT              = 6;
    public static final byte MCU_KEY_T_POWEROFF_ON        = 7;
    public static final byte MCU_KEY_T_DELAY_POWEROFF_ON  = 8;
    public static final byte MCU_KEY_T_PANEL_KEY          = 9;
    public static final byte MCU_KEY_T_VOLUME_REFRESH     = 10;
    public static final byte MCU_KEY_T_USB_MODE           = 11;


    // 音频混音管理
    public static final int AUDIO_MIX_NAVI          = 0;
    /**
     * The mix kinds are 0 to 3 and overlap the call and device numbers, so they must be read only
     * as mix kinds.
     */
    public static final int AUDIO_MIX_REVERSE       = 1;
    public static final int AUDIO_MIX_BT_TALKING    = 2;
    public static final int AUDIO_MIX_KTV           = 3;


    /** @hide Used to identify the volume of voice call-related sounds. */
    public static final int STREAM_VOICE_CALL = 0;
    /** @hide Used to identify the volume of system sounds. */
    public static final int STREAM_SYSTEM = 1;
    /** @hide Used to identify the volume of the phone ring. */
    public static final int STREAM_RING = 2;
    /** @hide Used to identify the volume of music playback. */
    public static final int STREAM_MUSIC = 3;
    /** @hide Used to identify the volume of an alarm. */
    public static final int STREAM_ALARM = 4;
    /** @hide Used to identify the volume of notification sounds. */
    public static final int STREAM_NOTIFICATION = 5;
    /** @hide Used to identify the volume of phone calls when connected to
     *  a bluetooth headset via SCO. */
    public static final int STREAM_BLUETOOTH_SCO = 6;
    /** @hide Used to identify the volume of system sounds enforced by the
     *  system. */
    public static final int STREAM_SYSTEM_ENFORCED = 7;
    /** @hide Used to identify the volume of DTMF Tones. */
    public static final int STREAM_DTMF = 8;
    /** @hide Used to identify the volume of text to speech utterances */
    public static final int STREAM_TTS = 9;
    /** @hide Used to identify the volume of portable accessibility */
    public static final int STREAM_ACCESSIBILITY = 10;
    /** @hide Used to identify the volume of Radio*/
    public static final int STREAM_RADIO = 11;
    /** @hide Used to identify the volume of AUX*/
    public static final int STREAM_AUX = 12;

    /**
     * KTV at 13 and BT_MUSIC at 14 continue the stream numbering after AUX at 12 with no gap, so
     * the streams form a single run from 0 to 14.
     */
    public static final int STREAM_KTV = 13;

    public static final int STREAM_BT_MUSIC = 14;

    public static final String ACTION_SPD_BATTERY_CHANGED = "spd.action.BATTERY_CHANGED";

    /**
     * The extra's key is the literal "status"; reading it under any other spelling gives nothing
     * back.
     */
    public static final String EXTRA_BATTERY_STATUS = "status";

    // Battery status
    public static final int BATTERY_STATUS_CHARGING = 1;
    public static final int BATTERY_STATUS_NOT_CHARGING = 0;

    // ============================================================================================
    /**
     * 控制命令集
     * MSG.arg1
     */
    public static final int SOURCE_SERVER_CMD_ENTER_SOURCE      = 0x01;
    /**
     * This arg1 set runs from 0x01 to 0x09 and overlaps SERVER_CMD_* (0x01 to 0x05) and the arg2
     * backlight reasons. The same number means different commands depending on the set its message
     * uses.
     */
    public static final int SOURCE_SERVER_CMD_EXIT_SOURCE       = 0x02;
    public static final int SOURCE_SERVER_CMD_VR_SWITCH         = 0x03;
    public static final int SOURCE_SERVER_CMD_SOURCE_INFO_CHG   = 0x04;
    public static final int SOURCE_SERVER_CMD_POWER_STATUS      = 0x05;
    /**
     * POWER_HANDEL_CMD_SCREEN_STATUS and POWER_HANDLE_CMD_POWER_STATUS belong to this arg1
     * numbering (6 and 7) despite their prefix, so they must not be mixed with the 0x3xxxx power
     * codes.
     */
    public static final int POWER_HANDEL_CMD_SCREEN_STATUS      = 0x06;
    public static final int POWER_HANDLE_CMD_POWER_STATUS       = 0x07;
    public static final int SOURCE_SERVER_CMD_SLEEP_STATUS      = 0x08;
    public static final int SOURCE_SERVER_CMD_SCREEN_SEPARATE   = 0x09;

    /**
     * 背光请求源
     * MSG.arg2
     */
    public static final int CMD_BKLIGHT_REASON_USER_OPERATOR    = 0x01;
    /**
     * Each reason is a distinct bit (1, 2, 4, 8 and 16), so several can be ORed into one arg2. For
     * example, USER_OPERATOR | REVERSE gives 0x09, and (0x09 & CMD_BKLIGHT_REASON_REVERSE) != 0
     * tests for one of them. All five together give 0x1F.
     */
    public static final int CMD_BKLIGHT_REASON_POWER            = 0x02;
    public static final int CMD_BKLIGHT_REASON_TALKING          = 0x04;
    public static final int CMD_BKLIGHT_REASON_REVERSE          = 0x08;
    public static final int CMD_BKLIGHT_REASON_SYSTEM           = 0x10;

    /**
     * remote service 控制命令
     */
    public final static int SERVER_CMD_BKLIGHT_CONTROL     = 0x01;
    /**
     * The remote-service commands are consecutive from 0x01 to 0x05 and share their low values
     * with the arg1 set above.
     */
    public final static int SERVER_CMD_POWER_STATUS        = 0x02;
    public final static int SERVER_CMD_SCREEOFF_STATUS     = 0x03;
    public final static int SERVER_CMD_REVERSE_STATUS      = 0x04;
    public final static int SERVER_CMD_SET_BRIGHTNESS      = 0x05;

}
