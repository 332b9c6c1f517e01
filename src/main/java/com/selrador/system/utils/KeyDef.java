/*
 * Collects int constants for key handling: input device ids, key source ids, key action codes,
 * keycodes whose values match Android's KeyEvent keycodes, and a block of USER_ codes laid out as
 * fixed offsets from KEY_BASE. Nothing here runs; other code reads these names, and
 * KeyInfo.sendKeyAction compares its action against ACTION_DOWN. Because the values are
 * compile-time constants, referencing code gets the numbers inlined, so a changed value only takes
 * effect in code compiled against the new one.
 */
package com.selrador.system.utils;

/**
 * Fields of an interface are implicitly public, static and final, so the modifiers below add
 * nothing, and any class that implements KeyDef can use these names without qualification.
 */
public interface KeyDef
{

    /**
     * Device ids share the 0x2000 prefix; the next hex digit changes per name group (PAN 0x201x,
     * SWC 0x202x, TUNE 0x203x) and the last digit counts within the group, e.g. PAN1 to PAN3 are
     * 0x2010, 0x2011, 0x2012. All exceed 0x1FF, so none overlaps an action or keycode value below.
     */
    static final public int INPUT_DEVICE_SPD_SCREEN = 0x00002000;
    static final public int INPUT_DEVICE_SPD_PAN1 = 0x00002010;
    static final public int INPUT_DEVICE_SPD_PAN2 = 0x00002011;
    static final public int INPUT_DEVICE_SPD_PAN3 = 0x00002012;
    static final public int INPUT_DEVICE_SPD_SWC1 = 0x00002020;
    static final public int INPUT_DEVICE_SPD_SWC2 = 0x00002021;
    static final public int INPUT_DEVICE_SPD_TUNE1 = 0x00002030;
    static final public int INPUT_DEVICE_SPD_TUNE2 = 0x00002031;
    static final public int INPUT_DEVICE_SPD_TUNE3 = 0x00002032;
    /**
     * The CAN groups continue the same pattern at 0x204x, 0x205x and 0x206x.
     */
    static final public int INPUT_DEVICE_SPD_CAN_PANEL1 = 0x00002040;
    static final public int INPUT_DEVICE_SPD_CAN_PANEL2 = 0x00002041;
    static final public int INPUT_DEVICE_SPD_CAN_SWC1 = 0x00002050;
    static final public int INPUT_DEVICE_SPD_CAN_SWC2 = 0x00002051;
    static final public int INPUT_DEVICE_SPD_CAN_TUN1 = 0x00002060;
    static final public int INPUT_DEVICE_SPD_CAN_TUN2 = 0x00002061;
    /**
     * SPEECH_ADAPTER is the only id in the 0x207x group.
     */
    static final public int INPUT_DEVICE_SPD_SPEECH_ADAPTER = 0x00002070;

    /**
     * Source ids step by 0x10000, so each sets only bits 16 to 18 and leaves the low 16 bits zero;
     * every keycode in this interface (largest 0x1F4) fits below them without overlap.
     */
    static final public int KEY_SOURCE_SCREEN = 0x00010000;
    static final public int KEY_SOURCE_SWC1 = 0x00020000;
    static final public int KEY_SOURCE_SWC2 = 0x00030000;
    static final public int KEY_SOURCE_PANEL1 = 0x00040000;
    static final public int KEY_SOURCE_PANEL2 = 0x00050000;
    static final public int KEY_SOURCE_PANEL3 = 0x00060000;

    /**
     * DOWN (0) and UP (1) equal Android's KeyEvent.ACTION_DOWN and ACTION_UP.
     * KeyInfo.sendKeyAction treats ACTION_DOWN as a press and every other value here, including
     * REPEAT, KNOB and UNKNOW, as a release.
     */
    static final public int ACTION_DOWN = 0x00000000;
    static final public int ACTION_UP = 0x00000001;
    static final public int ACTION_REPEAT = 0x00000003;
    static final public int ACTION_KNOB = 0x00000004;
    /**
     * 0xFF sits well above the other action codes, which run 0 to 4 with 2 unused.
     */
    static final public int ACTION_UNKNOW = 0x000000FF;
    /**
     * KEYCODE_ values use Android's KeyEvent numbering, so they can be passed straight into a
     * KeyEvent as KeyInfo does with its key value; UNKNOWN is 0 as in Android and is the same int
     * as ACTION_DOWN, so action and keycode fields must not be mixed up.
     */
    static final public int KEYCODE_UNKNOWN = 0x00000000;
    static final public int KEYCODE_HOME = 0x00000003;
    static final public int KEYCODE_BACK = 0x00000004;
    static final public int KEYCODE_CALL = 0x00000005;
    static final public int KEYCODE_ENDCALL = 0x00000006;
    /**
     * Digit keys are consecutive: KEYCODE_n equals 7 + n, so KEYCODE_0 is 7 and KEYCODE_9 is 0x10
     * (16).
     */
    static final public int KEYCODE_0 = 0x00000007;
    static final public int KEYCODE_1 = 0x00000008;
    static final public int KEYCODE_2 = 0x00000009;
    static final public int KEYCODE_3 = 0x0000000a;
    static final public int KEYCODE_4 = 0x0000000b;
    static final public int KEYCODE_5 = 0x0000000c;
    static final public int KEYCODE_6 = 0x0000000d;
    static final public int KEYCODE_7 = 0x0000000e;
    static final public int KEYCODE_8 = 0x0000000f;
    static final public int KEYCODE_9 = 0x00000010;
    static final public int KEYCODE_STAR = 0x00000011;
    /**
     * The four arrow keys are 0x13 to 0x16 (19 to 22), ordered up, down, left, right.
     */
    static final public int KEYCODE_DPAD_UP = 0x00000013;
    static final public int KEYCODE_DPAD_DOWN = 0x00000014;
    static final public int KEYCODE_DPAD_LEFT = 0x00000015;
    static final public int KEYCODE_DPAD_RIGHT = 0x00000016;
    static final public int KEYCODE_VOLUME_UP = 0x00000018;
    static final public int KEYCODE_VOLUME_DOWN = 0x00000019;
    static final public int KEYCODE_POWER = 0x0000001a;
    static final public int KEYCODE_CLEAR = 0x0000001c;
    static final public int KEYCODE_ENTER = 0x00000042;
    static final public int KEYCODE_DEL = 0x00000043;
    /**
     * MENU (0x52) is listed before PLUS (0x51); the list is not kept in numeric order, so scan the
     * whole interface before reusing a value.
     */
    static final public int KEYCODE_MENU = 0x00000052;
    static final public int KEYCODE_PLUS = 0x00000051;
    /**
     * Media keys take 0x55 and 0x57 to 0x5B; 0x56 is not defined here, and PLAY and PAUSE follow
     * later at 0x7E and 0x7F.
     */
    static final public int KEYCODE_MEDIA_PLAY_PAUSE = 0x00000055;
    static final public int KEYCODE_MEDIA_NEXT = 0x00000057;
    static final public int KEYCODE_MEDIA_PREVIOUS = 0x00000058;
    static final public int KEYCODE_MEDIA_REWIND = 0x00000059;
    static final public int KEYCODE_MEDIA_FAST_FORWARD = 0x0000005A;
    static final public int KEYCODE_MUTE = 0x0000005B;
    static final public int KEYCODE_MEDIA_PLAY = 0x0000007E;
    static final public int KEYCODE_MEDIA_PAUSE = 0x0000007F;
    /**
     * VOLUME_MUTE (0xA4, 164) is a separate code from MUTE (0x5B, 91) above.
     */
    static final public int KEYCODE_VOLUME_MUTE = 0x000000A4;
    static final public int KEYCODE_INFO = 0x000000A5;
    static final public int KEYCODE_ZOOM_IN = 0x000000A8;
    static final public int KEYCODE_ZOOM_OUT = 0x000000A9;

    /**
     * Diagonal arrow keys continue Android's numbering at 0x10C to 0x10F (268 to 271), the highest
     * KEYCODE_ values here.
     */
    static final public int KEYCODE_DPAD_UP_LEFT = 0x0000010C;
    static final public int KEYCODE_DPAD_DOWN_LEFT = 0x0000010D;
    static final public int KEYCODE_DPAD_UP_RIGHT = 0x0000010E;
    static final public int KEYCODE_DPAD_DOWN_RIGHT = 0x0000010F;

    /**
     * KEY_BASE is 0x168 (360), above every KEYCODE_ constant in this interface, so the USER_ codes
     * built on it cannot collide with them.
     */
    static final public int KEY_BASE = 0x168;

    /**
     * Each USER_ code is KEY_BASE plus a small offset, e.g. USER_KEYCODE_EQ = 0x168 + 0x01 = 0x169
     * (361); moving KEY_BASE shifts the whole block together.
     */
    static final public int USER_KEYCODE_EQ = KEY_BASE + 0x01;
    static final public int USER_KEYCODE_VOICE = KEY_BASE + 0x02;
    static final public int USER_KEYCODE_DIM = KEY_BASE + 0x03;
    static final public int USER_KEYCODE_AVM = KEY_BASE + 0x04;
    static final public int USER_KEYCODE_AVM_RIGHT = KEY_BASE + 0x05;
    static final public int USER_KEYCODE_AVM_LEFT = KEY_BASE + 0x06;
    static final public int USER_KEYCODE_AVM_FRONT = KEY_BASE + 0x07;
    static final public int USER_KEYCODE_REAR = KEY_BASE + 0x08;
    static final public int USER_KEYCODE_MODE = KEY_BASE + 0x09;
    /**
     * USER_MIXKEY_ names are interleaved with USER_KEYCODE_ names in the same offset sequence, so
     * both kinds share one number space.
     */
    static final public int USER_MIXKEY_MENU_MODE = KEY_BASE + 0x0a;
    static final public int USER_MIXKEY_MODE_VOICE = KEY_BASE + 0x0b;

    static final public int USER_KEYCODE_CLOCK = KEY_BASE + 0x0c;
    static final public int USER_KEYCODE_SETTINGS = KEY_BASE + 0x0d;
    static final public int USER_KEYCODE_NAVI = KEY_BASE + 0x0e;
    static final public int USER_KEYCODE_VERSION = KEY_BASE + 0x0f;
    static final public int USER_KEYCODE_MEDIA = KEY_BASE + 0x10;

    /**
     * Offsets 0x11 to 0x1b run without gaps, from RADIO at 0x179 (377) to PHOTO at 0x183 (387).
     */
    static final public int USER_KEYCODE_RADIO = KEY_BASE + 0x11;
    static final public int USER_KEYCODE_USB0 = KEY_BASE + 0x12;
    static final public int USER_KEYCODE_BT_MUSIC = KEY_BASE + 0x13;
    static final public int USER_KEYCODE_IPOD = KEY_BASE + 0x14;
    static final public int USER_KEYCODE_TV = KEY_BASE + 0x15;
    static final public int USER_KEYCODE_AUX = KEY_BASE + 0x16;
    static final public int USER_KEYCODE_USB1 = KEY_BASE + 0x17;
    static final public int USER_KEYCODE_USB2 = KEY_BASE + 0x18;
    static final public int USER_KEYCODE_MUSIC = KEY_BASE + 0x19;
    static final public int USER_KEYCODE_VIDEO = KEY_BASE + 0x1a;
    static final public int USER_KEYCODE_PHOTO = KEY_BASE + 0x1b;

    static final public int USER_KEYCODE_SOS = KEY_BASE + 0x1c;
    static final public int USER_KEYCODE_CAR_SRC = KEY_BASE + 0x1d;
    static final public int USER_KEYCODE_ONSTAR_ON = KEY_BASE + 0x1e;
    static final public int USER_KEYCODE_ONSTAR_OFF = KEY_BASE + 0x1f;

    /**
     * ENCODER codes take offsets 0x20 to 0x23, giving 0x188 to 0x18B (392 to 395).
     */
    static final public int USER_KEYCODE_ENCODER_LEFT = KEY_BASE + 0x20;
    static final public int USER_KEYCODE_ENCODER_RIGTH = KEY_BASE + 0x21;
    static final public int USER_KEYCODE_ENCODER2_LEFT = KEY_BASE + 0x22;
    static final public int USER_KEYCODE_ENCODER2_RIGHT = KEY_BASE + 0x23;
    static final public int USER_KEYCODE_NUMBER = KEY_BASE + 0x24;
    static final public int USER_KEYCODE_PLUS = KEY_BASE + 0x25;
    static final public int USER_KEYCODE_SHUFFLE = KEY_BASE + 0x26;
    static final public int USER_KEYCODE_REPEAT = KEY_BASE + 0x27;
    static final public int USER_KEYCODE_SCAN = KEY_BASE + 0x28;
    static final public int USER_KEYCODE_GOTO = KEY_BASE + 0x29;
    static final public int USER_KEYCODE_AUDIO = KEY_BASE + 0x2a;
    static final public int USER_KEYCODE_SUBTITLE = KEY_BASE + 0x2b;
    static final public int USER_KEYCODE_DVDMENU = KEY_BASE + 0x2c;
    static final public int USER_KEYCODE_ANGLE = KEY_BASE + 0x2d;
    static final public int USER_KEYCODE_ZOOM = KEY_BASE + 0x2e;
    static final public int USER_KEYCODE_EJECT = KEY_BASE + 0x2f;
    static final public int USER_KEYCODE_BAND = KEY_BASE + 0x30;
    static final public int USER_KEYCODE_RADIO_BAND = KEY_BASE + 0x31;
    static final public int USER_KEYCODE_FM = KEY_BASE + 0x32;
    static final public int USER_KEYCODE_AM = KEY_BASE + 0x33;
    static final public int USER_KEYCODE_AS = KEY_BASE + 0x34;
    static final public int USER_KEYCODE_PTY = KEY_BASE + 0x35;
    static final public int USER_KEYCODE_TA = KEY_BASE + 0x36;
    static final public int USER_KEYCODE_AF = KEY_BASE + 0x37;
    static final public int USER_KEYCODE_SEEK_DOWN = KEY_BASE + 0x38;
    static final public int USER_KEYCODE_SEEK_UP = KEY_BASE + 0x39;
    static final public int USER_KEYCODE_RECENT_TASK = KEY_BASE + 0x3a;
    static final public int USER_KEYCODE_APP = KEY_BASE + 0x3b;

    /**
     * The phone group runs from offset 0x3c through 0x47, with USER_KEYCODE_ and USER_MIXKEY_
     * names mixed within it.
     */
    static final public int USER_KEYCODE_PHONE_BOOK = KEY_BASE + 0x3c;
    static final public int USER_KEYCODE_PHONE_DAIL= KEY_BASE + 0x3d;
    static final public int USER_MIXKEY_PHONE_DAIL_PHONE_ON = KEY_BASE + 0x3e;
    static final public int USER_MIXKEY_PHONE_DAIL_PHONE_SW = KEY_BASE + 0x3f;

    static final public int USER_KEYCODE_PHONE_ON = KEY_BASE + 0x40;
    static final public int USER_KEYCODE_PHONE_OFF = KEY_BASE + 0x41;
    static final public int USER_MIXKEY_PHONE_ON_PREV = KEY_BASE + 0x42;
    static final public int USER_MIXKEY_PHONE_OFF_NEXT = KEY_BASE + 0x43;

    static final public int USER_MIXKEY_PHONECALL_END = KEY_BASE + 0x44;
    static final public int USER_MIXKEY_PHONEEND_MUTE = KEY_BASE + 0x45;
    static final public int USER_MIXKEY_PHONECALL_SELECTLEFT = KEY_BASE + 0x46;
    static final public int USER_MIXKEY_PHONEEND_SELECTRIGHT = KEY_BASE + 0x47;

    static final public int USER_KEYCODE_MIC = KEY_BASE + 0x48;
    static final public int USER_KEYCODE_MIC_ON = KEY_BASE + 0x49;
    static final public int USER_KEYCODE_MIC_OFF = KEY_BASE + 0x4a;
    static final public int USER_KEYCODE_TRANSFER = KEY_BASE + 0x4b;
    static final public int USER_KEYCODE_HANDFREE = KEY_BASE + 0x4c;
    static final public int USER_KEYCODE_PRIVATE = KEY_BASE + 0x4d;
    static final public int USER_KEYCODE_WEATHER = KEY_BASE + 0x4e;
    static final public int USER_KEYCODE_NETFLIX = KEY_BASE + 0x4f;
	
    static final public int USER_MIXKEY_MUTE_POWER = KEY_BASE + 0x50;
    static final public int USER_MIXKEY_SCREEN_POWER = KEY_BASE + 0x51;
    static final public int USER_KEYCODE_SOURCE_OFF = KEY_BASE + 0x52;

    static final public int USER_KEYCODE_POWER = KEY_BASE + 0x53;
    static final public int USER_KEYCODE_SCREEN = KEY_BASE + 0x54;
    static final public int USER_KEYCODE_TONE_UP = KEY_BASE + 0x55;
    static final public int USER_KEYCODE_TONE_DOWN = KEY_BASE + 0x56;
    static final public int USER_KEYCODE_MUTE = KEY_BASE + 0x57;
    static final public int USER_KEYCODE_LOUD = KEY_BASE + 0x58;
    static final public int USER_KEYCODE_VOICE_ON = KEY_BASE + 0x58;
    static final public int USER_KEYCODE_VOICE_OFF = KEY_BASE + 0x59;
    /**
     * Offsets stop at 0x5a here and resume at 0x64 below, so 0x5b to 0x63 (values 0x1C3 to 0x1CB)
     * are unassigned.
     */
    static final public int USER_MIXKEY_HOME_POWER = KEY_BASE + 0x5a;

    static final public int USER_KEYCODE_PHONE_LINK = KEY_BASE + 0x64;
    static final public int USER_MIXKEY_AVM_EJECT = KEY_BASE + 0x65;
    static final public int USER_MIXKEY_MENU_SOURCE = KEY_BASE + 0x66;
    static final public int USER_KEYCODE_WECHAT = KEY_BASE + 0x67;

    static final public int USER_KEYCODE_APS = KEY_BASE + 0x68;

    static final public int USER_MIXKEY_CALLEND_VOICE = KEY_BASE + 0x69;
    static final public int USER_MIXKEY_CALL_VOICE = KEY_BASE + 0x6a;
    static final public int USER_KEYCODE_FAV = KEY_BASE + 0x6b;

    static final public int USER_KEYCODE_CD= KEY_BASE + 0x6c;
    static final public int USER_MIXKEY_CD_AUX = KEY_BASE + 0x6d;
    static final public int USER_KEYCODE_LOAD = KEY_BASE + 0x6e;
    /**
     * After DCC at 0x6f the next offset used is 0x78, leaving 0x70 to 0x77 free.
     */
    static final public int USER_KEYCODE_DCC = KEY_BASE + 0x6f;

    static final public int USER_KEYCODE_DEST = KEY_BASE + 0x78;
    static final public int USER_KEYCODE_RECORD = KEY_BASE + 0x79;
    static final public int USER_KEYCODE_RPT_NAV = KEY_BASE + 0x7a;
    /**
     * Offset 0x7b is skipped between RPT_NAV (0x7a) and PROG (0x7c).
     */
    static final public int USER_KEYCODE_PROG = KEY_BASE + 0x7c;
    static final public int USER_MIXKEY_VOICE_MIC = KEY_BASE + 0x7d;
    static final public int USER_KEYCODE_SUPER_TRACK_PACK = KEY_BASE + 0x7e;
    static final public int USER_MIXKEY_SEEK_UP_CALL_END = KEY_BASE + 0x7f;
    static final public int USER_MIXKEY_SEEK_DOWN_CALL = KEY_BASE + 0x80;
    static final public int USER_KEYCODE_VOICE_EXIT = KEY_BASE + 0x81;
    static final public int USER_MIXKEY_MODE_CALL = KEY_BASE + 0x82;
    static final public int USER_MIXKEY_MUTE_CALL = KEY_BASE + 0x83;
    static final public int USER_KEYCODE_CLOUD_LIFE = KEY_BASE + 0x84;
    static final public int USER_KEYCODE_BRIGHTNESS_UP = KEY_BASE + 0x84;
    static final public int USER_KEYCODE_BRIGHTNESS_DOWN = KEY_BASE + 0x85;
    /**
     * CAR_PC jumps to offset 0x88, leaving 0x86 and 0x87 unassigned.
     */
    static final public int USER_KEYCODE_CAR_PC = KEY_BASE + 0x88;
    static final public int USER_KEYCODE_RADIO_TA = KEY_BASE + 0x89;

    static final public int USER_KEYCODE_AIR= KEY_BASE + 0x8a;

    static final public int USER_MIXKEY_MODE_MUTE= KEY_BASE + 0x8b;
    /**
     * CALLEND_BACK is the largest value in the USER_ block: 0x168 + 0x8c = 0x1F4 (500).
     */
    static final public int USER_MIXKEY_CALLEND_BACK= KEY_BASE + 0x8c;

}
