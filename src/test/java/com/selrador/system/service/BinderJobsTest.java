package com.selrador.system.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;

import com.selrador.host.RecordingCallback;
import com.selrador.host.ShadowInputRecorder;
import com.selrador.host.ShadowSystemCommunication;
import com.selrador.host.SpdHost;
import com.selrador.system.aidl.ISpdMcuDataCallback;
import com.selrador.system.entity.aidl.DataWrapper;
import com.selrador.system.entity.aidl.DeviceStatusInfo;
import com.selrador.system.entity.aidl.MediaInfo;
import com.selrador.system.entity.aidl.PhoneCallInfo;
import com.selrador.system.entity.aidl.SourceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Each ISpdService job, driven as a client app drives it, on the started service. */
@RunWith(RobolectricTestRunner.class)
public class BinderJobsTest {
    private SpdHost host;
    private ContentResolver settings;

    @Before
    public void setUp() {
        host = SpdHost.start();
        host.boot();
        settings = host.app.getContentResolver();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static DataWrapper wrap(SourceInfo info) {
        DataWrapper wrapper = new DataWrapper();
        wrapper.setSourceInfo(info);
        return wrapper;
    }

    /**
     * Registers directly on SpdService rather than through SpdManager, then idles, so whatever the
     * service sends on registration, such as the onKeyLearn map, has arrived when this returns.
     */
    private RecordingCallback client(String pkg) throws Exception {
        RecordingCallback callback = new RecordingCallback();
        host.service.registerSpdServiceCallback(pkg, callback);
        host.idle();
        return callback;
    }

    @Test
    public void callbacksCarryDeviceStatusUntilUnregistered() throws Exception {
        RecordingCallback radio = new RecordingCallback();
        host.manager.registerSpdServiceCallback("com.selrador.radio", radio);
        // In one process the registry gives back the very object registered.
        assertSame(radio, host.manager.getSpdServcieCallback("com.selrador.radio"));

        // 0x80|0x01|0x04|0x08 is 0x8D; with those three low bits set, parking, light and turn are
        // each expected at 1.
        host.deviceStatus(0x80 | 0x01 | 0x04 | 0x08);
        assertTrue(radio.all().toString(), radio.got("onParkingStatusChange(1)"));
        assertTrue(radio.got("onLightStatusChange(1)"));
        assertTrue(radio.got("onTurnStatusChange(1)"));

        host.manager.unRegisterSpdServiceCallback("com.selrador.radio");
        // 0x80 alone clears those bits, yet the unregistered client must hear nothing.
        host.deviceStatus(0x80);
        assertFalse(radio.got("onParkingStatusChange(0)"));
        // The manager's unregister is seen on the service side as well.
        assertNull(host.service.getSpdServcieCallback("com.selrador.radio"));

        RecordingCallback setting = client("com.selrador.setting");
        // A settings-package client is sent the learned-key map as soon as it registers.
        assertTrue(setting.got("onKeyLearn"));
    }

    @Test
    public void sourceInfoIsKeptAndCarInfoAndCallsReachClients() throws Exception {
        RecordingCallback systemui = client("com.android.systemui");
        // The focus gain comes first so media is the current source when getSourceInfo(null) is
        // asked below.
        host.service.onAudioFocusListen("com.selrador.media", 3, AudioManager.AUDIOFOCUS_GAIN);
        host.idle();
        MediaInfo media = new MediaInfo();
        host.service.syncSourceInfo("com.selrador.media", wrap(media));
        host.idle();
        assertTrue(host.manager.getSourceInfo("com.selrador.media").getSourceInfo() instanceof MediaInfo);
        // assertSame: for the current source the service is expected to hand back the wrapped
        // object itself, not a copy.
        assertSame(media, host.service.getSourceInfo(null).getSourceInfo());

        DeviceStatusInfo can = new DeviceStatusInfo();
        can.parkingCan = 1;
        can.iLLStatusCan = 1;
        // CAN fields synced by the carinfo package raise the same parking and light callbacks as
        // an MCU status frame.
        host.service.syncSourceInfo("com.selrador.carinfo", wrap(can));
        host.idle();
        assertTrue(systemui.got("onParkingStatusChange(1)"));
        assertTrue(systemui.got("onLightStatusChange(1)"));

        PhoneCallInfo call = new PhoneCallInfo();
        call.callStatus = 1;
        call.callType = 2;
        host.service.syncSourceInfo("com.selrador.bluetooth", wrap(call));
        host.idle();
        // The call callback carries (type, status), so type 2 with status 1 gives
        // "onCallStatusChange(2,1)".
        assertTrue(systemui.all().toString(), systemui.got("onCallStatusChange(2,1)"));
        // Another kind of call with the same status is a call change too.
        PhoneCallInfo other = new PhoneCallInfo();
        other.callStatus = 1;
        other.callType = 3;
        host.service.syncSourceInfo("com.selrador.bluetooth", wrap(other));
        host.idle();
        assertTrue(systemui.all().toString(), systemui.got("onCallStatusChange(3,1)"));
    }

    @Test
    public void enterAndExitSource() throws Exception {
        host.manager.enterSource("com.selrador.spdradio|com.selrador.spdradio.MAIN");
        host.idle();
        // Entering stores the whole "package|activity" string both in Settings and as the current
        // source.
        assertEquals("com.selrador.spdradio|com.selrador.spdradio.MAIN",
                Settings.System.getString(settings, "activity_packageName"));
        assertEquals("com.selrador.spdradio|com.selrador.spdradio.MAIN", host.manager.getCurrentSourceType(false));

        host.manager.exitSource("com.selrador.spdradio|com.selrador.spdradio.MAIN");
        host.idle();
        // Exiting moves the current source away, while the Settings value keeps the last source
        // entered.
        assertFalse(host.manager.getCurrentSourceType(false).startsWith("com.selrador.spdradio"));
        assertEquals("com.selrador.spdradio|com.selrador.spdradio.MAIN",
                Settings.System.getString(settings, "activity_packageName"));
    }

    @Test
    public void audioFocusRoutesSavesReleasesAndResumes() throws Exception {
        AudioManager am = host.app.getSystemService(AudioManager.class);
        String[] packages = {"com.selrador.media", "com.selrador.radio", "com.selrador.aux", "com.selrador.bluetooth"};
        int[] types = {3, 11, 12, 3};
        int[] channels = {1, 2, 3, 6};
        // Requested from last to first: bluetooth type 3 gives channel 6, aux 12 gives 3, radio 11
        // gives 2 and media 3 gives 1; each request on its own must switch the HAL channel.
        for (int i = packages.length - 1; i >= 0; i--) {
            host.manager.requestAudioFocus(packages[i], types[i], 0x10002);
            host.idle();
            assertEquals(packages[i], channels[i], host.hal.audioChannel);
        }
        // A focus change from a package outside that list is expected to route channel 4.
        host.service.onAudioFocusListen("com.aske.carktv.xz+1", 3, AudioManager.AUDIOFOCUS_GAIN);
        host.idle();
        assertEquals(4, host.hal.audioChannel);

        RecordingCallback media = client("com.selrador.media");
        // The audio service answers the last request (media) with a gain.
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.idle();
        assertTrue(media.got("onAudioFocusChanage(3,1)"));
        // The saved value is package|device with the device in decimal: 0x10002 is 65538.
        assertEquals("com.selrador.media|65538", Settings.System.getString(settings, "audio_packageName"));
        assertEquals("com.selrador.media", host.manager.getCurrentSourceType(true));

        RecordingCallback dvr = client("com.selrador.dvr");
        host.manager.requestAudioFocus("com.selrador.dvr", 4, 0);
        // Requested and released before the loopers run; the client still hears a loss, -1, for
        // type 4.
        host.manager.releaseAudioFocus("com.selrador.dvr", 4);
        host.idle();
        assertTrue(dvr.got("onAudioFocusChanage(4,-1)"));

        // Settings survive the restart, so the new start finds the saved media source.
        host = host.restart();
        // Registered before boot(), so the resume command sent on boot reaches it:
        // sendCommonToSouce(1,65538,0) carries the saved device 0x10002.
        RecordingCallback resumed = client("com.selrador.media");
        host.boot();
        assertTrue(resumed.all().toString(), resumed.got("sendCommonToSouce(1,65538,0)"));
    }

    @Test
    public void navigationFocusSetsTheMixerAndDucksOnLoss() throws Exception {
        // Settings are written while the service is stopped and a fresh host then starts with them
        // in place; the field is reassigned so tearDown stops the new one.
        host.stop();
        Settings.System.putString(settings, "SETTING_NAVI_APP_LIST", "com.autonavi.amapauto,com.baidu.navi");
        Settings.System.putInt(settings, "SETTING_MIXNAVI_SCALE", 30);
        host = SpdHost.start();
        host.boot();

        host.service.onAudioFocusListen("com.autonavi.amapauto+42", 3, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        host.idle();
        // A ducking gain from a listed navigation package sets the mixer percent to the saved
        // scale, 30, and turns mixing on.
        assertEquals(Integer.valueOf(30), host.hal.mixerPercent.get(0));
        assertEquals(Integer.valueOf(1), host.hal.mixerEnable.get(0));

        host.service.onAudioFocusListen("com.autonavi.amapauto+42", 3, AudioManager.AUDIOFOCUS_LOSS);
        host.idle();
        // Losing focus turns mixing off again.
        assertEquals(Integer.valueOf(0), host.hal.mixerEnable.get(0));
    }

    @Test
    public void frameworkKeysGoToTheAudioSourceAndAreEatenAsleep() throws Exception {
        RecordingCallback media = client("com.selrador.media");
        // The media client answers every sendKeyCode call with 0.
        media.keyCodeAnswer = 0;
        host.service.onAudioFocusListen("com.selrador.media", 3, AudioManager.AUDIOFOCUS_GAIN);
        host.idle();

        // MEDIA_NEXT is keycode 87, so the first DOWN reaches the audio source as
        // sendKeyCode(87,0,0).
        assertTrue(host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        // A second DOWN before the UP keeps one repeat every 50 ms.
        host.manager.handlerCustomKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 1));
        // 100 ms of held key, taken as ten 10 ms steps.
        host.advance(100);
        assertTrue(host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertTrue(media.got("sendKeyCode(87,0,0)"));
        // The last call is the UP, action 1, with the repeat count the hold reached, 3.
        assertEquals(media.all().toString(), "sendKeyCode(87,3,1)", media.all().get(media.all().size() - 1));
        // A key the service does not route is left to the framework while awake.
        assertFalse(host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

        host.advance(3000);
        // Status 0x00 turns every bit off, 0x80 included; 2100 ms later the power state is
        // expected at 6.
        host.deviceStatus(0x00);
        host.advance(2100);
        assertEquals(6, host.manager.getPowerState());
        // In that state even an unrouted key is consumed.
        assertTrue(host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void steeringWheelKeyLearning() throws Exception {
        RecordingCallback setting = client("com.selrador.setting");
        // Learning starts for source 0 with VOLUME_UP as the key to bind; the next two frames are
        // a button press (3 at index 6) and its release.
        host.manager.setSwcLearn(true, 0);
        host.manager.setLearnKeyVlaue(KeyEvent.KEYCODE_VOLUME_UP);
        host.idle();
        host.mcu(9, 1, 0xF3, 0, 0, 0, 3, 0, 0, 0);
        host.mcu(9, 1, 0xF3, 0, 0, 0, 0, 0, 0, 0);
        // The learned map then binds entry 0x20003 to VOLUME_UP.
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, setting.lastKeyMap.get(0x20003));

        host.manager.saveLearnData(true, 0);
        host.idle();
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, Settings.System.getInt(settings, "KEY_SWC_STUDY_1_3", 0));
        // The HAL gets 104 bytes, 44 + 60, and byte 76 (44 + 32) is expected to be non-zero after
        // the save.
        assertEquals(44 + 60, host.hal.cfgData.get(0).length);
        assertTrue(host.hal.cfgData.get(0)[44 + 32] != 0);

        // Clearing the panel keys (source 1) clears those of the third panel source too.
        host.manager.setLearnKeyVlaue(KeyEvent.KEYCODE_VOLUME_DOWN);
        host.idle();
        // This press carries 3 at index 5 instead of 6, a different button from the first.
        host.mcu(9, 1, 0xF3, 0, 0, 3, 0, 0, 0, 0);
        host.mcu(9, 1, 0xF3, 0, 0, 0, 0, 0, 0, 0);
        host.manager.saveLearnData(false, 1);
        host.manager.setSwcLearn(true, 0);
        host.idle();
        // After source 1 is cleared and learning starts again, that button's entry 0x60003 is gone
        // while 0x20003 stays.
        assertFalse(setting.lastKeyMap.toString(), setting.lastKeyMap.containsKey(0x60003));
        assertTrue(setting.lastKeyMap.containsKey(0x20003));
    }

    @Test
    public void mcuPassthroughForARegisteredLingo() throws Exception {
        final List<String> frames = new ArrayList<String>();
        ISpdMcuDataCallback can = new ISpdMcuDataCallback.Stub() {
            // Records lingo and command of each frame as data[1]:data[2].
            @Override public void onMcuDataNotify(byte[] data) { frames.add(data[1] + ":" + data[2]); }
            @Override public void onServiceConnect(boolean connect) { }
        };
        host.manager.registerMcuDataCallback("com.selrador.carinfo", 5, can);
        // Lingo 5 matches the registration and 0x21 is recorded as 33, giving "5:33"; the lingo 1
        // frame that follows is not passed on.
        host.mcu(3, 5, 0x21, 7);
        host.mcu(3, 1, 0x21, 7);
        assertEquals("[5:33]", frames.toString());

        host.manager.sendMcuData(new byte[]{3, 5, 0x11, 1}, 0);
        // The frame goes to the MCU byte for byte.
        assertTrue(ShadowSystemCommunication.wasWritten(3, 5, 0x11, 1));

        host.manager.unRegisterMcuDataCallback("com.selrador.carinfo");
        host.mcu(3, 5, 0x22, 7);
        // After unregistering, lingo 5 frames no longer arrive.
        assertEquals(1, frames.size());
    }

    @Test
    public void systemCommands() throws Exception {
        RecordingCallback setting = client("com.selrador.setting");
        // Command 5 with value 120 returns 0, sets screen_brightness to 120 and writes
        // 5,1,6,1,6,120 to the MCU.
        assertEquals(0, host.manager.setSystemCmd(5, 120, 1));
        host.idle();
        assertEquals(120, Settings.System.getInt(settings, "screen_brightness", 0));
        assertTrue(ShadowSystemCommunication.wasWritten(5, 1, 6, 1, 6, 120));

        // The service writes this file further on; listing it lets stop() remove it.
        host.removeAtStop("/spdstorage/carkey_config.xml");
        // 131075 is 0x20003; argument 0, then 1 with MEDIA_NEXT, prepare the binding, and argument
        // 2 saves it further on.
        host.manager.setSystemCmd(131075, 0, 1);
        host.manager.setSystemCmd(131075, 1, KeyEvent.KEYCODE_MEDIA_NEXT);
        host.idle();
        setting.lastKeyMap = null;
        // The eight-argument KeyEvent constructor puts 500 as keycode and 0x2040 as device id; the
        // learned map is then expected to bind MEDIA_NEXT to 500.
        host.manager.handlerCustomKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, 500, 0, 0, 0x2040, 0));
        host.idle();
        assertEquals(500, setting.lastKeyMap.get(KeyEvent.KEYCODE_MEDIA_NEXT));
        host.manager.setSystemCmd(131075, 2, 1);
        host.idle();
        // Argument 2 writes the bindings to /spdstorage/carkey_config.xml.
        assertTrue(new File("/spdstorage/carkey_config.xml").exists());

        setting.lastKeyMap = null;
        // 65542 (0x10006) with zero arguments is expected to send a fresh key map.
        host.manager.setSystemCmd(65542, 0, 0);
        host.idle();
        assertTrue(setting.lastKeyMap != null);
    }

    @Test
    public void callAndBluetoothStateFollowTheSyncedCall() throws Exception {
        PhoneCallInfo call = new PhoneCallInfo();
        call.callStatus = 1;
        call.callType = 2;
        // blueOn 1 drives getBluetoothState to 1 along with the call state of type 2.
        call.blueOn = 1;
        host.manager.syncSourceInfo("com.selrador.bluetooth", wrap(call));
        host.idle();
        assertTrue(host.manager.getCallState());
        assertTrue(host.manager.getCallStateByType(2));
        assertFalse(host.manager.getCallStateByType(1));
        assertEquals(1, host.manager.getBluetoothState());

        PhoneCallInfo ended = new PhoneCallInfo();
        ended.callType = 2;
        // A new PhoneCallInfo with only callType set ends the call and brings the Bluetooth state
        // back to 0.
        host.manager.syncSourceInfo("com.selrador.bluetooth", wrap(ended));
        host.idle();
        assertFalse(host.manager.getCallState());
        assertFalse(host.manager.getCallStateByType(2));
        assertEquals(0, host.manager.getBluetoothState());
    }

    @Test
    public void keysAClientSendsAreInjected() throws Exception {
        host.manager.getSpdService().sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        host.manager.getSpdService().sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // BACK is keycode 4; each call injects exactly one event.
        assertEquals("[DOWN 4, UP 4]", ShadowInputRecorder.keys().toString());

        ShadowInputRecorder.injected.clear();
        // 65664 is 0x10080; with HOME (3) it injects a DOWN and an UP.
        host.manager.setSystemCmd(65664, KeyEvent.KEYCODE_HOME, 0);
        host.idle();
        assertEquals("[DOWN 3, UP 3]", ShadowInputRecorder.keys().toString());
    }

    @Test
    public void getters() throws Exception {
        // Without a config file the maximum volume is 20, the power state 0 and debug off.
        assertEquals(20, host.manager.getMaxVolume());
        assertEquals(0, host.manager.getPowerState());
        assertFalse(host.manager.getDebugEnable());
        host.manager.requestAudioFocus("com.selrador.media", 3, 0x10003);
        host.idle();
        shadowOf(host.app.getSystemService(AudioManager.class)).getLastAudioFocusRequest()
                .listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.idle();
        // Once focus is gained, the device from the request, 0x10003, is recorded for the package.
        assertEquals(0x10003, host.service.getPackageDevice("com.selrador.media"));

        // config() with no arguments puts the sample config in place unchanged before the restart,
        // which raises the maximum volume to 30 and turns debug on.
        host = host.config().restart();
        assertEquals(30, host.manager.getMaxVolume());
        assertTrue(host.manager.getDebugEnable());
        host.manager.setDebugEnable(false);
        // setDebugEnable takes effect at once, without idling.
        assertFalse(host.manager.getDebugEnable());
    }

    @Test
    public void sourceInterfacesAreToldOfTheirInfo() throws Exception {
        final List<String> told = new ArrayList<String>();
        host.service.registerSourceInterface("com.selrador.radio", new com.selrador.system.aidl.IRadioInterface.Stub() {
            @Override public void onRadioInfoChange() { told.add("radio"); }
        });
        host.service.registerSourceInterface("com.selrador.bluetooth", new com.selrador.system.aidl.IBluetoothInterface.Stub() {
            @Override public void onBluetoothInfoChange() { told.add("bluetooth"); }
        });
        // Each registration calls the interface's info-change method before returning, in
        // registration order.
        assertEquals("[radio, bluetooth]", told.toString());
    }
}
