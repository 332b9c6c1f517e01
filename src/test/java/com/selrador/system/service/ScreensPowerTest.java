package com.selrador.system.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.app.WindowConfiguration;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.PipBoundsUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrador.host.RecordingCallback;
import com.selrador.host.ShadowDiscEject;
import com.selrador.host.ShadowInputRecorder;
import com.selrador.host.SpdHost;
import com.selrador.system2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Keys that start screens, the overlay windows, power, backlight and sleep. */
@RunWith(RobolectricTestRunner.class)
public class ScreensPowerTest {
    /**
     * Replaced by restart and by the charging test's configured host, so tearDown stops whichever
     * host is current, not always the one setUp made.
     */
    private SpdHost host;

    @Before
    public void setUp() {
        host = SpdHost.start();
        host.boot();
        // Every test starts with the launcher as the top app; the navi key test counts on it,
        // since its first press is expected to open the navi app.
        host.topApp("com.android.launcher3");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private ContentResolver settings() {
        return host.app.getContentResolver();
    }

    /**
     * Down and up go in back to back with no time passing, so this is always a short press; held
     * keys are sent by hand with advance between. idle runs what the press posted, so results can
     * be checked at once.
     */
    private void press(int code) throws Exception {
        host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        host.idle();
    }

    /**
     * Robolectric removes each intent it hands back and gives null once none are left, so every
     * press is followed by exactly one read to keep the queue in step.
     */
    private Intent nextActivity() {
        return shadowOf(host.app).getNextStartedActivity();
    }

    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(host.app.getSystemService(WindowManager.class));
        return wm.getViews();
    }

    @Test
    public void keysStartTheirScreens() throws Exception {
        press(421);
        Intent dial = nextActivity();
        assertEquals("com.selrador.bt.FullscreenActivity", dial.getComponent().getClassName());
        assertEquals(1, dial.getIntExtra("DIAL", -1));

        press(379);
        assertEquals(7, nextActivity().getIntExtra("deviceID", -1));

        press(498);
        Intent air = nextActivity();
        assertEquals("com.selrador.aircondition.ACTION_ACTIVITY", air.getAction());
        assertEquals("com.selrador.aircondition", air.getPackage());
        host.service.startActivityByAction("com.selrador.spdradio", "com.selrador.spdradio.MAIN");
        Intent byAction = nextActivity();
        assertEquals("com.selrador.spdradio.MAIN", byAction.getAction());
        assertEquals("com.selrador.spdradio", byAction.getPackage());

        press(365);
        Intent avm = nextActivity();
        assertEquals("com.selrador.dvr", avm.getComponent().getPackageName());
        assertEquals(3, avm.getIntExtra("angle", -1));

        // With AVM turned off in settings, key 364 must start no activity and instead send the cmd
        // broadcast with cmd -1.
        Settings.System.putInt(settings(), "SETTING_AVM_ENABLE", 0);
        // Earlier presses may have broadcast too, so the list is cleared and get(0) can only be
        // what key 364 sends.
        shadowOf(host.app).clearBroadcastIntents();
        press(364);
        assertNull(nextActivity());
        Intent cmd = shadowOf(host.app).getBroadcastIntents().get(0);
        assertEquals("com.selrador.dvr.cmd.action", cmd.getAction());
        assertEquals(-1, cmd.getIntExtra("cmd", 0));
    }

    @Test
    public void modeKeyShowsTheOverlayThenStartsThatMode() throws Exception {
        press(369);
        assertEquals(1, windows().size());
        ImageView icon = (ImageView) ((FrameLayout) windows().get(0)).getChildAt(0);
        assertEquals(R.drawable.src_fm, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Nothing starts until the overlay's delay runs out; 2000 ms covers it, after which the
        // overlay is gone and the radio screen with band 0 has started.
        host.advance(2000);
        assertEquals(0, windows().size());
        Intent radio = nextActivity();
        assertEquals("com.selrador.spdradio.FullscreenActivity", radio.getComponent().getClassName());
        assertEquals(0, radio.getIntExtra("band", -1));

        press(369);
        icon = (ImageView) ((FrameLayout) windows().get(0)).getChildAt(0);
        assertEquals(R.drawable.src_am, shadowOf(icon.getDrawable()).getCreatedFromResId());
        host.advance(2000);
        assertEquals(1, nextActivity().getIntExtra("band", -1));
    }

    @Test
    public void heldLongOrShortKeyGivesOnlyItsLongCode() throws Exception {
        host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 370));
        // Half a second of hold is enough for the long press to act, shown by the overlay window
        // it opens.
        host.advance(500);
        assertEquals(1, windows().size());
        // The system's own auto-repeat comes in late, with a low count; then the key is let go.
        host.manager.handlerCustomKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, 370, 1));
        host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 370));
        host.idle();
        // Fails if an UP of KEYCODE_MENU was injected at any point; the message lists every
        // injected key, so a failure shows what went out instead.
        assertFalse(ShadowInputRecorder.keys().toString(), ShadowInputRecorder.keys().contains("UP " + KeyEvent.KEYCODE_MENU));
    }

    @Test
    public void naviKeyTogglesAndVoiceKeysStartSpeech() throws Exception {
        host.installApp("com.autonavi.amapauto");
        host.installApp("com.android.launcher3");
        host.installApp("com.iflytek.speech");
        Settings.System.putString(settings(), "SETTING_NAVI_APP", "com.autonavi.amapauto");
        press(374);
        assertEquals("com.autonavi.amapauto", nextActivity().getComponent().getPackageName());
        // With the navi app now on top, the same key goes back to the launcher instead of opening
        // it again.
        host.topApp("com.autonavi.amapauto");
        press(374);
        assertEquals("com.android.launcher3", nextActivity().getComponent().getPackageName());

        Settings.System.putString(settings(), "SETTING_SPEECH_RECOGNITION", "com.iflytek.speech");
        press(362);
        assertEquals("com.iflytek.speech", nextActivity().getComponent().getPackageName());

        // When the speech setting names com.txznet.txz, key 489 starts nothing and instead reaches
        // the client registered as com.selrador.tasAdapter, recorded as the call string checked
        // below.
        RecordingCallback tas = new RecordingCallback();
        host.service.registerSpdServiceCallback("com.selrador.tasAdapter", tas);
        Settings.System.putString(settings(), "SETTING_SPEECH_RECOGNITION", "com.txznet.txz");
        press(489);
        assertTrue(tas.got("sendCommonToSouce(3,-1,0)"));
    }

    @Test
    public void naviAppStartsPinnedInTheGivenBounds() {
        host.installApp("com.autonavi.amapauto");
        Settings.System.putString(settings(), "SETTING_NAVI_APP", "com.autonavi.amapauto");
        Rect rect = new Rect(0, 0, 800, 480);
        assertTrue(PipBoundsUtils.startNaviApp(host.app, rect));
        // Read through getNextStartedActivityForResult because that record carries the launch
        // options bundle as well as the intent.
        ShadowActivity.IntentForResult started = shadowOf(host.app).getNextStartedActivityForResult();
        assertEquals(new ComponentName("com.autonavi.amapauto", "com.autonavi.amapauto.MainActivity"),
                started.intent.getComponent());
        assertEquals(270536704, started.intent.getFlags());
        ActivityOptions options = ActivityOptions.fromBundle(started.options);
        assertEquals(WindowConfiguration.WINDOWING_MODE_PINNED, options.getLaunchWindowingMode());
        assertEquals(rect, options.getLaunchBounds());
    }

    @Test
    public void softPowerOffAndOn() throws Exception {
        RecordingCallback client = new RecordingCallback();
        host.manager.registerSpdServiceCallback("com.selrador.media", client);
        host.hal.brightness = 200;
        host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 440));
        // 600 ms of hold makes this a long press of 440, which must power off; the callbacks are
        // checked only after the key is let go.
        host.advance(600);
        host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 440));
        host.idle();
        assertTrue(client.all().toString(), client.got("onPowerStatusChange(5)"));
        assertEquals("com.selrador.screen.saver", nextActivity().getComponent().getPackageName());
        assertEquals(0, host.hal.brightness);
        // Only com.selrador.power asks for exclusive focus.
        AudioManager am = host.app.getSystemService(AudioManager.class);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE, shadowOf(am).getLastAudioFocusRequest().durationHint);

        host.manager.setSystemCmd(2, 1, 0);
        host.idle();
        assertTrue(client.got("onPowerStatusChange(0)"));

        host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 441));
        host.advance(600);
        host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 441));
        // Marks where the second power-off was reported, so the search below only counts a status
        // 0 reported after it; the 0 from the earlier setSystemCmd would otherwise pass.
        int off = client.all().lastIndexOf("onPowerStatusChange(5)");
        host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 441));
        host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 441));
        host.advance(2100);
        assertTrue(client.all().subList(off, client.all().size()).contains("onPowerStatusChange(0)"));
    }

    @Test
    public void backlightByReasonBlackWindowAndNightLevel() throws Exception {
        Settings.System.putInt(settings(), "screen_brightness", 200);
        Settings.System.putInt(settings(), "SETTING_SCREEN_BRIGHTNESS_NIGHT_DECLINE", 50);
        host.manager.setSystemCmd(1, 0, 1);
        host.idle();
        assertEquals(0, host.hal.brightness);
        assertEquals(1, windows().size());
        // A tap on the black window lights the screen again at the stored level of 200 and closes
        // the window.
        windows().get(0).performClick();
        host.idle();
        assertEquals(200, host.hal.brightness);
        assertEquals(0, windows().size());

        // At night the level is scaled; the camera (reason 8) lights a screen the user turned off.
        host.deviceStatus(0x80 | 0x04);
        host.manager.setSystemCmd(1, 0, 1);
        host.idle();
        assertEquals(0, host.hal.brightness);
        // Worked number: brightness 200 with a night decline of 50 must come out as 100 within 600
        // ms, with the black window removed while the screen is lit.
        host.manager.setSystemCmd(4, 1, 0);
        host.advance(600);
        assertEquals(100, host.hal.brightness);
        assertEquals(0, windows().size());
        host.manager.setSystemCmd(4, 0, 0);
        host.idle();
        assertEquals(0, host.hal.brightness);
        assertEquals(1, windows().size());
    }

    @Test
    public void sleepSavesAndSwitchesOffRadiosAndWakeRestoresThem() throws Exception {
        WifiManager wifi = host.app.getSystemService(WifiManager.class);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        wifi.setWifiEnabled(true);
        bt.enable();
        host.deviceStatus(0x00);
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.idle();
        // The two GPIO writes happen as soon as the broadcast is handled; the radio changes only
        // show after 2100 ms.
        assertEquals(Integer.valueOf(1), host.hal.gpio.get(97));
        assertEquals(Integer.valueOf(0), host.hal.gpio.get(19));
        host.advance(2100);
        // The _bk settings keep the radio states from before sleep (wifi on, Bluetooth on,
        // airplane mode off) for the wake to restore.
        assertEquals(1, Settings.System.getInt(settings(), "wifi_enable_bk", -1));
        assertEquals(1, Settings.System.getInt(settings(), "bluetooth_enable_bk", -1));
        assertEquals(0, Settings.System.getInt(settings(), "airplane_mode_on_bk", -1));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(bt.isEnabled());
        assertEquals(1, Settings.Global.getInt(settings(), Settings.Global.AIRPLANE_MODE_ON, 0));

        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.advance(2100);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bt.isEnabled());
        assertEquals(0, Settings.Global.getInt(settings(), Settings.Global.AIRPLANE_MODE_ON, 1));

        // Power lost while asleep: the next start restores what was saved. The Bluetooth setting
        // is off, so that only the restore switches it on.
        Settings.System.putInt(settings(), "SETTING_BLUETOOTH_ENABLE", 0);
        host.deviceStatus(0x00);
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.advance(2100);
        assertFalse(wifi.isWifiEnabled());
        assertFalse(bt.isEnabled());
        // The service is rebuilt, but wifi and bt are the same objects taken above, so the checks
        // below see the radios it switches back on.
        host = host.restart();
        host.boot();
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bt.isEnabled());
        assertEquals(0, Settings.Global.getInt(settings(), Settings.Global.AIRPLANE_MODE_ON, 1));
    }

    @Test
    public void ejectKeyReachesTheDiscDrive() throws Exception {
        press(407);
        assertEquals(1, ShadowDiscEject.ejects);
    }

    @Test
    public void hicarSavesSwitchesOffAndRestoresBluetooth() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        bt.enable();
        host.app.sendBroadcast(new Intent("com.huawei.hicar").putExtra("status", "CONNECTED"));
        host.advance(300);
        // On CONNECTED the Bluetooth state is saved as 1 and the adapter is switched off within
        // 300 ms; DISCONNECT switches it back on.
        assertEquals(1, Settings.System.getInt(settings(), "bluetooth_hicar_enable", -1));
        assertFalse(bt.isEnabled());
        host.app.sendBroadcast(new Intent("com.huawei.hicar").putExtra("status", "DISCONNECT"));
        host.advance(300);
        assertTrue(bt.isEnabled());
    }

    @Test
    public void chargingResendsTheAudioChannelUntilTheMcuConfirms() throws Exception {
        host.stop();
        host = new SpdHost().config("id=\"0\"", "id=\"1\"").run();
        host.boot();
        host.manager.requestAudioFocus("com.selrador.radio", 11, 0);
        host.idle();
        host.app.sendBroadcast(new Intent("spd.action.BATTERY_CHANGED").putExtra("status", 1));
        host.idle();
        // Clearing the HAL's channel to -1 means the 2 below can only come from a fresh write
        // during the 600 ms, not from the earlier focus request.
        host.hal.audioChannel = -1;
        host.advance(600);
        assertEquals(2, host.hal.audioChannel);
        // The frame from the MCU is taken as its confirmation; after it the channel is cleared
        // again and 1000 ms pass with no write, so the resending has stopped.
        host.mcu(5, 1, 0xF7, 0, 0, 2);
        host.hal.audioChannel = -1;
        host.advance(1000);
        assertEquals(-1, host.hal.audioChannel);
    }
}
