/*
 * Robolectric tests that drive the started service from the MCU with host.mcu frames, from the HAL
 * through its registered callbacks, and from broadcasts, Settings and manager calls. They then
 * check the frames the service writes to the serial shadow, HAL fields, stream volumes, injected
 * key events, started services and client callbacks. last() finds the most recent frame written,
 * matching index 1 as lingo and index 2 as command. Each test builds its own host, which tearDown
 * stops.
 */
package com.selrador.system.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.TetheringManager;
import android.provider.Settings;
import android.view.KeyEvent;

import com.selrador.host.RecordingCallback;
import com.selrador.host.ShadowInputRecorder;
import com.selrador.host.ShadowSystemCommunication;
import com.selrador.host.ShadowTethering;
import com.selrador.host.SpdHost;
import com.selrador.system.aidl.ISpdMcuDataCallback;
import com.selrador.system.entity.aidl.DataWrapper;
import com.selrador.system.entity.aidl.PhoneCallInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs driven by the MCU, the HAL and the system, on the started service. */
@RunWith(RobolectricTestRunner.class)
public class McuLinkTest {
    /**
     * Assigned at the start of every test; tearDown and settings() use it.
     */
    private SpdHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private ContentResolver settings() {
        return host.app.getContentResolver();
    }

    /**
     * Scans every frame written so far and keeps the last match, or returns null if none matches.
     * The command byte is masked with 0xff because Java bytes are signed, so a command such as
     * 0xFD (read as -3) still matches 253.
     */
    private byte[] last(int lingo, int cmd) {
        byte[] found = null;
        for (byte[] frame : ShadowSystemCommunication.frames()) {
            if (frame[1] == lingo && (frame[2] & 0xff) == cmd) {
                found = frame;
            }
        }
        return found;
    }

    @Test
    public void handshakeMarksTheLinkUpAndStoresTheMcuVersion() throws Exception {
        host = SpdHost.start();
        host.boot();
        KeyEvent power = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER);
        // Until the MCU confirms the link, a power key is held back.
        assertTrue(host.manager.handlerCustomKeyEvent(power));
        // Once this frame from the MCU arrives, the same power key passes through and the call
        // returns false.
        host.mcu(2, 1, 0xFE);
        assertFalse(host.manager.handlerCustomKeyEvent(power));

        // Forty ints with lingo 1 and command 0xFD at indices 1 and 2, and the version text placed
        // from index 19.
        int[] version = new int[40];
        version[0] = 39;
        version[1] = 1;
        version[2] = 0xFD;
        byte[] text = "MCU-V1.2".getBytes();
        for (int i = 0; i < text.length; i++) {
            version[19 + i] = text[i];
        }
        host.mcu(version);
        // The text from index 19 is stored as the MCU version setting.
        assertEquals("MCU-V1.2", Settings.System.getString(settings(), "SETTING_MCU_VERSION"));
    }

    @Test
    public void timeChangeSendsTheClockToTheMcu() {
        host = SpdHost.start();
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        host.idle();
        // The time change makes the service send a lingo 1, command 6 frame within one idle().
        byte[] frame = last(1, 6);
        assertNotNull(frame);
        Calendar now = Calendar.getInstance();
        assertEquals(10, frame[0]);
        // The year is split over two bytes, low at index 4 and high at index 5; it is rebuilt here
        // by shifting the high byte 8 bits left.
        assertEquals(now.get(Calendar.YEAR), (frame[4] & 0xff) | (frame[5] & 0xff) << 8);
        // Calendar months start at 0, so the frame holds the month plus 1.
        assertEquals(now.get(Calendar.MONTH) + 1, frame[6]);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), frame[7]);
    }

    @Test
    public void volumeRequestsAndTheMcuVolumeFrames() throws Exception {
        host = new SpdHost().config("id=\"0\"", "id=\"1\"").run();
        host.boot();
        AudioManager am = host.app.getSystemService(AudioManager.class);
        // This request sends a lingo 1, command 10 frame, with the music volume 9 at index 5 and
        // the current voice-call volume at index 7.
        host.manager.setSystemCmd(393224, AudioManager.STREAM_MUSIC, 9);
        host.idle();
        byte[] set = last(1, 10);
        assertEquals(9, set[5]);
        assertEquals(am.getStreamVolume(AudioManager.STREAM_VOICE_CALL), set[7]);

        host.manager.setSystemCmd(393225, 0, 0);
        host.advance(600);
        // Within 600 ms this request has sent two matching frames.
        assertEquals(2, ShadowSystemCommunication.count(2, 1, 9));
        // The reply carries 7, 5 and 4 at indices 5, 7 and 9. After it, the count stays at 2, so
        // the service stops asking once answered.
        host.mcu(9, 1, 0xF6, 0, 15, 7, 15, 5, 15, 4);
        host.advance(1000);
        assertEquals(2, ShadowSystemCommunication.count(2, 1, 9));
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

        // A 0xF4 frame sets music to 3 at once, with no idle() needed.
        host.mcu(9, 1, 0xF4, 0, 15, 3, 15, 5, 15, 4);
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void statusReportCarriesCallAndPowerState() throws Exception {
        host = SpdHost.start();
        host.boot();
        host.advance(1000);
        // With no call, byte 3 of the lingo 1, command 5 report is 0.
        assertEquals(0, last(1, 5)[3]);
        PhoneCallInfo call = new PhoneCallInfo();
        call.callStatus = 1;
        call.callType = 2;
        DataWrapper wrapper = new DataWrapper();
        wrapper.setSourceInfo(call);
        host.manager.syncSourceInfo("com.selrador.bluetooth", wrapper);
        host.advance(1000);
        // After the sync, the next report has 12 at index 0 and 2 at index 3, the callType set
        // above.
        assertEquals(12, last(1, 5)[0]);
        assertEquals(2, last(1, 5)[3]);

        // After this command, the next report carries 5 at index 4.
        host.manager.setSystemCmd(196613, 0, 0);
        host.advance(1000);
        assertEquals(5, last(1, 5)[4]);
    }

    @Test
    public void accOffSleepsAndAccOnWakes() throws Exception {
        host = SpdHost.start();
        RecordingCallback client = new RecordingCallback();
        // Registered before boot, so the client sees every power callback that follows.
        host.manager.registerSpdServiceCallback("com.selrador.media", client);
        host.boot();
        host.advance(3000);
        host.deviceStatus(0x00);
        host.advance(2000);
        // 2 s after status 0x00, the client gets sendCommonToSouce(5,1,0). 2 s later it gets
        // onPowerStatusChange(1).
        assertTrue(client.all().toString(), client.got("sendCommonToSouce(5,1,0)"));
        host.advance(2000);
        assertTrue(client.got("onPowerStatusChange(1)"));
        // The system, told power is going, turns the screen off.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.advance(100);
        // About 100 ms after the screen goes off, the service writes this frame and its power
        // state reads 6.
        assertTrue(ShadowSystemCommunication.wasWritten(7, 1, 0x0C, 4, 0, 0, 0, 0));
        assertEquals(6, host.manager.getPowerState());

        // Only the callbacks received after the wake are checked.
        int before = client.all().size();
        host.deviceStatus(0x80);
        host.advance(100);
        List<String> woke = client.all().subList(before, client.all().size());
        assertTrue(woke.toString(), woke.contains("onPowerStatusChange(0)"));
    }

    @Test
    public void mcuKeysBecomeInjectedKeyEvents() {
        host = new SpdHost();
        Settings.System.putInt(settings(), "SETTING_CONFIG_VERSION", 1);
        // Version 1 keeps these settings as they stand; AD_KEY_1_2 maps that key to HOME.
        Settings.System.putInt(settings(), "AD_KEY_1_2", KeyEvent.KEYCODE_HOME);
        host.run().boot();
        host.mcu(9, 1, 0xF3, 2, 0, 0, 0, 0, 0, 0);
        host.mcu(9, 1, 0xF3, 0, 0, 0, 0, 0, 0, 0);
        // Value 2 at index 3, then all zeros, gives a down and an up of HOME (code 3).
        assertEquals("[DOWN 3, UP 3]", ShadowInputRecorder.keys().toString());

        ShadowInputRecorder.injected.clear();
        // The two frames together give a down and an up of key 24 and of key 88.
        host.mcu(9, 1, 0xF3, 0, 0, 0, 0, 0, 0x01, 0);
        host.mcu(9, 1, 0xF3, 0, 0, 0, 0, 0, 0, 0x81);
        assertEquals("[DOWN 24, UP 24, DOWN 88, UP 88]", ShadowInputRecorder.keys().toString());
    }

    @Test
    public void bootStartsTheConfiguredServicesAndTheDvr() {
        host = new SpdHost().config().run();
        host.boot();
        List<String> started = new ArrayList<String>();
        Intent intent;
        // Drains every service start recorded since boot.
        while ((intent = shadowOf(host.app).getNextStartedService()) != null) {
            started.add(intent.getPackage() + "/" + intent.getAction());
        }
        assertTrue(started.toString(), started.contains("com.selrador.radio/com.selrador.radio.service"));
        assertTrue(started.contains("com.selrador.media/com.selrador.media.service"));
        assertTrue(started.contains("com.selrador.dvr/com.selrador.service.dvrservice"));
        // The carinfo package is never among the started services in this configuration.
        assertFalse(started.toString().contains("com.selrador.carinfo"));
    }

    @Test
    public void settingsChangesReachTheMcuAndTheMixer() {
        host = new SpdHost().config("id=\"0\"", "id=\"1\"").run();
        host.boot();
        Settings.System.putInt(settings(), "PULL_UP_RESISTANCE", 3);
        host.advance(300);
        // 300 ms after PULL_UP_RESISTANCE changes to 3, its value reaches the MCU as the last byte
        // of this frame.
        assertTrue(ShadowSystemCommunication.wasWritten(5, 1, 6, 1, 100, 3));

        Settings.System.putInt(settings(), "SETTING_REVERSEMUTE_SCALE", 40);
        host.idle();
        // The reverse-mute scale sets mixer 1 to 40 percent and turns that mixer on.
        assertEquals(Integer.valueOf(40), host.hal.mixerPercent.get(1));
        assertEquals(Integer.valueOf(1), host.hal.mixerEnable.get(1));
    }

    @Test
    public void keySoundAndNaviAppChangesReachTheHal() {
        host = SpdHost.start();
        host.boot();
        Settings.System.putString(settings(), "SETTING_NAVI_APP", "com.baidu.navi");
        host.idle();
        // The chosen navi app replaces HAL list 1.
        assertArrayEquals(new String[]{"com.baidu.navi"}, host.hal.naviPackages.get(1));

        // Key sound is on by default; switched off, the beep is silenced (-128).
        Settings.System.putInt(settings(), "SETTING_KEY_SOUND", 0);
        host.idle();
        assertEquals(-128, host.hal.beepVolume);
    }

    @Test
    public void removingTheAudioSourcesUiTaskGivesFocusAway() throws Exception {
        host = SpdHost.start();
        host.boot();
        // The radio requests and gains focus of type 11, which puts the HAL on channel 2.
        host.manager.requestAudioFocus("com.selrador.radio", 11, 0);
        host.service.onAudioFocusListen("com.selrador.radio", 11, AudioManager.AUDIOFOCUS_GAIN);
        host.idle();
        assertEquals(2, host.hal.audioChannel);
        host.activityManager.createTask(7, new ComponentName("com.selrador.spdradio", "com.selrador.spdradio.MainActivity"));

        // Only a sender that may remove tasks is heard.
        host.app.sendBroadcast(new Intent("remove.task.action").putExtra("id", 7));
        // Without REMOVE_TASKS the broadcast is ignored and the channel stays 2.
        host.idle();
        assertEquals(2, host.hal.audioChannel);
        shadowOf(host.app).grantPermissions("android.permission.REMOVE_TASKS");
        // With the permission, an id that matches no task still leaves the channel at 2.
        host.app.sendBroadcast(new Intent("remove.task.action").putExtra("id", 8));
        host.idle();
        assertEquals(2, host.hal.audioChannel);
        host.app.sendBroadcast(new Intent("remove.task.action").putExtra("id", 7));
        host.idle();
        // com.selrador.null asks for media focus (type 3), which takes channel 1.
        assertEquals(1, host.hal.audioChannel);
    }

    @Test
    public void halCallbacksReachTheMcuTheMuteAndTheNaviGain() throws Exception {
        host = new SpdHost().config();
        Settings.System.putInt(settings(), "SETTING_CONFIG_VERSION", 1);
        Settings.System.putInt(settings(), "SETTING_FOCUS_SMALL_SPEAKER", 1);
        Settings.System.putInt(settings(), "SETTING_AUDIO_NAVI_NTG_GAIN", 6);
        host.run().boot();
        // Bytes the HAL passes to SendDataToMcu are written to the link unchanged.
        host.hal.transferCallBack.SendDataToMcu(new byte[]{3, 7, 1, 2}, 4);
        host.idle();
        assertTrue(ShadowSystemCommunication.wasWritten(3, 7, 1, 2));

        // With the small-speaker focus setting, state 1 drives GPIO 66 low and unmutes, while
        // state 0 drives it high and mutes.
        host.hal.audioStateCallBack.onAudioStateChange(1);
        assertEquals(Integer.valueOf(0), host.hal.gpio.get(66));
        assertEquals(0, host.hal.audioMute);
        host.hal.audioStateCallBack.onAudioStateChange(0);
        assertEquals(Integer.valueOf(1), host.hal.gpio.get(66));
        assertEquals(1, host.hal.audioMute);

        // Speech starting sets boost gain 1 to the stored NTG gain of 6 and turns mixer 0 on.
        host.hal.ttsCallBack.onTtsPlayStateChange(1);
        assertEquals(Integer.valueOf(6), host.hal.boostGain.get(1));
        assertEquals(Integer.valueOf(1), host.hal.mixerEnable.get(0));
    }

    @Test
    public void broadcastsGetTheirAnswers() throws Exception {
        host = new SpdHost().config("id=\"0\"", "id=\"1\"").run();
        host.boot();
        RecordingCallback systemui = new RecordingCallback();
        host.service.registerSpdServiceCallback("com.android.systemui", systemui);
        host.deviceStatus(0x80 | 0x04);
        // Clears earlier broadcasts, so only the answer to this request is found.
        shadowOf(host.app).clearBroadcastIntents();
        host.app.sendBroadcast(new Intent("AUTONAVI_STANDARD_BROADCAST_SEND").putExtra("KEY_TYPE", 10016));
        host.idle();
        Intent answer = null;
        for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
            if ("AUTONAVI_STANDARD_BROADCAST_RECV".equals(sent.getAction())) {
                answer = sent;
            }
        }
        // Request 10016 is answered with KEY_TYPE 10017 and EXTRA_STATE 0.
        assertEquals(10017, answer.getIntExtra("KEY_TYPE", 0));
        assertEquals(0, answer.getIntExtra("EXTRA_STATE", -1));

        host.app.sendBroadcast(new Intent("com.zjinnova.zlink").putExtra("status", "PHONE_CALL_ON"));
        host.idle();
        // The zlink call-on status reaches the systemui client as onCallStatusChange(3,3).
        assertTrue(systemui.got("onCallStatusChange(3,3)"));
        host.app.sendBroadcast(new Intent("com.zjinnova.zlink").putExtra("status", "ACTION_ZJ_PHONEFOUND")
                .putExtra("phoneMode", "carplay_wired"));
        host.idle();
        // A wired CarPlay phone switches the HAL's USB OTG role to 1.
        assertEquals(1, host.hal.usbOtgRole);

        // With this HAL default set to 1, a USB connection starts USB tethering.
        host.hal.usbShareNetworkDefault = 1;
        host.app.sendBroadcast(new Intent(UsbManager.ACTION_USB_STATE).putExtra(UsbManager.USB_CONNECTED, true));
        host.idle();
        assertTrue(ShadowTethering.tethered.contains(TetheringManager.TETHERING_USB));
    }

    @Test
    public void protocolTwoTouchAndPassthrough() throws Exception {
        host = new SpdHost().config("type=\"1\"", "type=\"2\"").run();
        host.boot();
        // In this configuration the service writes no frames during boot.
        assertEquals(0, ShadowSystemCommunication.frames().size());
        // The touch coordinates are two big-endian bytes each: 0x01·256+0x2C = 300 and
        // 0x00·256+0x64 = 100.
        host.mcu(6, 2, 1, 0x01, 0x2C, 0x00, 0x64);
        assertEquals("[0, 1, 300, 100]", Arrays.toString(host.hal.lastTouchPoint));

        final List<String> got = new ArrayList<String>();
        host.manager.registerMcuDataCallback("com.selrador.hc", 255, new ISpdMcuDataCallback.Stub() {
            @Override public void onMcuDataNotify(byte[] data) { got.add("lingo" + data[1]); }
            @Override public void onServiceConnect(boolean connect) { }
        });
        // A frame with lingo 4 is passed to the registered callback, which records data[1] as 4.
        host.mcu(3, 4, 1, 0);
        assertEquals("[lingo4]", got.toString());
    }
}
