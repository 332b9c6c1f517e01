/*
 * Robolectric tests that start the service through SpdHost, seeded with config strings, a HAL data
 * buffer, sample files or Settings values, and then check what reaches the serial link, the HAL
 * shadow, Settings, the audio, Wi‑Fi and Bluetooth managers, the modem and the file system. Each
 * test builds its own host, and a few stop it and start another to see what survives a restart.
 * tearDown stops whichever host is left in the field, so a test that restarts must store the new
 * host there.
 */
package com.selrador.system.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.TetheringManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.SystemProperties;
import android.provider.Settings;
import android.spd.TouchAreaInfo;
import android.util.AtomicFile;
import android.view.KeyEvent;

import com.quectel.modemtool.ModemTool;
import com.selrador.host.RecordingCallback;
import com.selrador.host.ShadowSystemCommunication;
import com.selrador.host.ShadowTethering;
import com.selrador.host.SpdHost;
import com.selrador.system.config.SystemConfigInfo;
import com.selrador.system.config.SystemConfigParser;
import com.selrador.system.config.SystemConfigUpdate;
import com.selrador.system.utils.ConfigBean;
import com.selrador.system.utils.ConfigUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Configuration, device files and the other devices, on the started service. */
@RunWith(RobolectricTestRunner.class)
public class ConfigDevicesTest {
    /**
     * Assigned at the start of every test and replaced on restart; settings() and tearDown always
     * use the current value.
     */
    private SpdHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Reads host on each call, so after host.restart() it returns the new application's resolver,
     * not the stopped one's.
     */
    private ContentResolver settings() {
        return host.app.getContentResolver();
    }

    @Test
    public void systemConfigReachesTheLinkTheGettersAndTheHandlers() throws Exception {
        // Against the values checked after the restart below, these config strings move the link
        // to ttyHSL1 at 57600 baud instead of ttyHSL2 at 115200, raise the max volume from 20 to
        // 30, and make the service register an audio state callback with the HAL.
        host = new SpdHost().config("115200", "57600", "id=\"0\"", "id=\"1\"").run();
        host.boot();
        assertEquals("/dev/ttyHSL1", ShadowSystemCommunication.openedPort);
        assertEquals(57600, ShadowSystemCommunication.openedBaudRate);
        assertEquals(1, ShadowSystemCommunication.openedProtocol);
        assertEquals(30, host.manager.getMaxVolume());
        assertNotNull(host.hal.audioStateCallBack);
        // powerkey codec 440: a short press of the power key (443) is no power-off.
        RecordingCallback client = new RecordingCallback();
        host.manager.registerSpdServiceCallback("com.selrador.media", client);
        // A down and up of key 443 in this configuration send no onPowerStatusChange(5). The same
        // pair after the restart does, at the end of the test.
        host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 443));
        host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 443));
        // idle() runs the queued key handling before the callback history is checked.
        host.idle();
        assertFalse(client.got("onPowerStatusChange(5)"));
        // platform 1 takes HOME as its own key
        assertTrue(host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        // Written back, the config reads the same.
        File saved = File.createTempFile("systemconfig", ".xml");
        // Parses the config file at its device path, writes it to a temp file and parses that
        // again. The baud rate surviving the round trip shows that the writer and the parser agree
        // on that field.
        SystemConfigInfo info = new SystemConfigParser().parserSystemConfigFile(new AtomicFile(new File("/spd/config/systemconfig.xml")));
        assertTrue(new SystemConfigUpdate().updateSystemConfig(new AtomicFile(saved), info));
        assertEquals(57600, new SystemConfigParser().parserSystemConfigFile(new AtomicFile(saved)).getBaudRate());
        saved.delete();

        // The first host must be stopped before another starts. The host from SpdHost.start() has
        // no config(...) strings, so it shows the values this config replaces.
        host.stop();
        host = SpdHost.start();
        host.boot();
        assertEquals("/dev/ttyHSL2", ShadowSystemCommunication.openedPort);
        assertEquals(115200, ShadowSystemCommunication.openedBaudRate);
        assertEquals(1, ShadowSystemCommunication.openedProtocol);
        assertEquals(20, host.manager.getMaxVolume());
        assertNull(host.hal.audioStateCallBack);
        // Without the platform setting, HOME is not taken by the service and the call returns
        // false.
        assertFalse(host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        client = new RecordingCallback();
        host.manager.registerSpdServiceCallback("com.selrador.media", client);
        host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 443));
        host.manager.handlerCustomKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 443));
        host.idle();
        assertTrue(client.got("onPowerStatusChange(5)"));
    }

    /**
     * The byte image the HAL holds for the service; the tests place it with WriteDataBuffer before
     * run().
     */
    private static byte[] image(ConfigBean bean) {
        return bean.toByteArray();
    }

    @Test
    public void factoryConfigFromTheHalOnTheFirstStartOnly() {
        ConfigBean bean = new ConfigBean();
        bean.version = 3;
        bean.naviMixerPrecent = 45;
        bean.mediaVolume = 9;
        bean.screenBrightness = 180;
        byte[] img = image(bean);
        host = new SpdHost();
        // The buffer is filled before run(), so it is already there when the service starts with
        // no SETTING_CONFIG_VERSION stored.
        host.hal.WriteDataBuffer(1, img, img.length, 0);
        host.run();
        // Each value is traced from a bean field: version 3, navi mix 45, brightness 180, and
        // music volume 9 applied through AudioManager.
        assertEquals(3, Settings.System.getInt(settings(), "SETTING_CONFIG_VERSION", 0));
        assertEquals(45, Settings.System.getInt(settings(), "SETTING_MIXNAVI_SCALE", 0));
        assertEquals(180, Settings.System.getInt(settings(), "screen_brightness", 0));
        assertEquals(9, host.app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));

        Settings.System.putInt(settings(), "SETTING_MIXNAVI_SCALE", 20);
        // After the restart, the 20 written by hand stays, because the image is applied only on a
        // start that finds no config version.
        host = host.restart();
        assertEquals(20, Settings.System.getInt(settings(), "SETTING_MIXNAVI_SCALE", 0));

        // An image that fails its checksum counts as none: the defaults are written.
        Settings.System.putInt(settings(), "SETTING_CONFIG_VERSION", 0);
        // Adding one to the last byte is enough to fail the check. Clearing the version on the
        // line above makes the next start a first one again.
        img[img.length - 1]++;
        host.stop();
        // A fresh SpdHost is needed so the altered image sits in the new HAL before run().
        host = new SpdHost();
        host.hal.WriteDataBuffer(1, img, img.length, 0);
        host.run();
        // The defaults are version 1 and navi mix 60, not the image's 3 and 45.
        assertEquals(1, Settings.System.getInt(settings(), "SETTING_CONFIG_VERSION", 0));
        assertEquals(60, Settings.System.getInt(settings(), "SETTING_MIXNAVI_SCALE", 0));
    }

    @Test
    public void touchSettingsReachTheHal() {
        host = new SpdHost();
        // Version 1 stands for settings from an earlier start, so the touch values below are read
        // as they stand.
        Settings.System.putInt(settings(), "SETTING_CONFIG_VERSION", 1);
        Settings.System.putInt(settings(), "TOUCH_POS_X1", 100);
        Settings.System.putInt(settings(), "TOUCH_POS_Y1", 50);
        Settings.System.putInt(settings(), "TOUCH_POS_X1_OFFSET", 12);
        Settings.System.putInt(settings(), "TOUCH_MAP_KEY1", 57);
        Settings.System.putInt(settings(), "SETTING_TOUCH_DIRECT", 2);
        Settings.System.putInt(settings(), "SETTING_TOUCH_START_X", 10);
        Settings.System.putInt(settings(), "SETTING_TOUCH_END_X", 800);
        host.run();
        // Only key slot 1 is set, so the count is 1. The 57 stored in TOUCH_MAP_KEY1 reaches the
        // HAL as code 374, so the stored value is translated, not passed through.
        assertEquals(1, host.hal.touchKeys.mTouchKeyNum);
        assertEquals(374, host.hal.touchKeys.mTouchKey[0].code);
        assertEquals(100, host.hal.touchKeys.mTouchKey[0].x);
        assertEquals(12, host.hal.touchKeys.mTouchKey[0].x_offset);
        // The direction 2 and the area end 800 come straight from SETTING_TOUCH_DIRECT and
        // SETTING_TOUCH_END_X.
        assertEquals(2, host.hal.touchOrigin.dir);
        assertEquals(800, host.hal.touchArea.mTouchArea.end_x);

        // On the device the area crosses to the HAL in a Parcel.
        Parcel parcel = Parcel.obtain();
        host.hal.touchArea.writeToParcel(parcel, 0);
        // Writing leaves the parcel position at the end; it is reset to 0 so createFromParcel
        // reads from the first field.
        parcel.setDataPosition(0);
        TouchAreaInfo back = TouchAreaInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Both ends of the area survive the parcel round trip, so writeToParcel and CREATOR read
        // and write the same order.
        assertEquals(10, back.mTouchArea.start_x);
        assertEquals(800, back.mTouchArea.end_x);
    }

    @Test
    public void learnedCarInfoKeysAreReadBackAtStart() throws Exception {
        // The sample learned-key file is placed before run(), so the service can read it during
        // start.
        host = new SpdHost().sample("/spdstorage/carkey_config.xml").run();
        host.boot();
        RecordingCallback media = new RecordingCallback();
        media.keyCodeAnswer = 0;
        host.service.registerSpdServiceCallback("com.selrador.media", media);
        // The media client gains focus, so key codes from the service are sent to it.
        host.service.onAudioFocusListen("com.selrador.media", 3, AudioManager.AUDIOFOCUS_GAIN);
        host.idle();
        // Key 500 with meta state 0x2040 is taken by the service (true). On release, the focused
        // media client receives sendKeyCode(87,0,0).
        assertTrue(host.manager.handlerCustomKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, 500, 0, 0, 0x2040, 0)));
        host.manager.handlerCustomKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, 500, 0, 0, 0x2040, 0));
        host.idle();
        // The failure message lists every call the client received.
        assertTrue(media.all().toString(), media.got("sendKeyCode(87,0,0)"));
    }

    /**
     * Builds a recent task whose base intent and realActivity both name pkg/pkg.MainActivity, with
     * the given persistentId.
     */
    private static ActivityManager.RecentTaskInfo task(int id, String pkg) {
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.persistentId = id;
        task.baseIntent = new Intent().setComponent(new ComponentName(pkg, pkg + ".MainActivity"));
        task.realActivity = task.baseIntent.getComponent();
        return task;
    }

    /**
     * Installs the package in the Robolectric package manager with INTERNET granted, the given uid
     * and the system flag set or not. It also lists the package as a running process, so the
     * service sees it as running.
     */
    private void install(String pkg, int uid, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.requestedPermissions = new String[]{"android.permission.INTERNET"};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(host.app.getPackageManager()).installPackage(info);
        host.activityManager.processes.add(new ActivityManager.RunningAppProcessInfo(pkg, uid, new String[]{pkg}));
    }

    @Test
    public void goingToSleepCleansUpTasksProcessesAndNetwork() {
        host = new SpdHost().sample("/spd/config/processInfo.xml").run();
        host.boot();
        host.activityManager.tasks.addAll(Arrays.asList(task(1, "com.selrador.spdradio"),
                task(2, "com.autonavi.amapauto"), task(3, "com.other.game"), task(4, "com.android.systemui")));
        install("com.other.game", 10050, false);
        install("com.tencent.wecarnavi", 10051, false);
        install("com.android.phone", 1001, true);

        // Status 0x00 followed by SCREEN_OFF starts the sleep cleanup, and 200 ms lets its delayed
        // work run.
        host.deviceStatus(0x00);
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.advance(200);
        // Of the four tasks (radio, amap, game, systemui), only task 3, com.other.game, is
        // removed.
        assertEquals("[3]", host.activityManager.removedTasks.toString());
        ActivityManager am = host.app.getSystemService(ActivityManager.class);
        // Only the non-system game is force-stopped. wecarnavi, also non-system, is kept running,
        // and the system phone app is left alone.
        assertTrue(shadowOf(am).isPackageForceStopped("com.other.game"));
        assertFalse(shadowOf(am).isPackageForceStopped("com.tencent.wecarnavi"));
        assertFalse(shadowOf(am).isPackageForceStopped("com.android.phone"));
        // Both non-system uids, 10050 and 10051, go on the metered denylist, but the system uid
        // 1001 does not.
        assertEquals(new java.util.HashSet<Integer>(Arrays.asList(10050, 10051)), host.networkManagement.meteredDenylist);
    }

    @Test
    public void accOnRestartsTheAppLeftAtSleep() {
        host = new SpdHost();
        // Settings from an earlier start, where no navigation app was ever chosen.
        Settings.System.putInt(settings(), "SETTING_CONFIG_VERSION", 1);
        host.run();
        host.boot();
        // Waits 3 s after boot before zlink is installed and given a task, so the service has
        // settled before it goes to sleep.
        host.advance(3000);
        host.installApp("com.zjinnova.zlink");
        host.activityManager.tasks.add(task(1, "com.zjinnova.zlink"));
        host.deviceStatus(0x00);
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // 2100 ms lets the sleep sequence record which app was in front.
        host.advance(2100);
        // Clears the activity starts from earlier, so the next start seen is the one caused by
        // waking.
        shadowOf(host.app).clearNextStartedActivities();
        // Status 0x80 wakes the service, and it starts the zlink app left at sleep again.
        host.deviceStatus(0x80);
        assertEquals("com.zjinnova.zlink", shadowOf(host.app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void configExportsWithAnOpenHotspotAndRefusesATruncatedImport() throws Exception {
        host = SpdHost.start();
        WifiConfiguration open = new WifiConfiguration();
        open.SSID = "CAR-HOT";
        open.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        // The hotspot has no key management and no password, and export must still produce an
        // image.
        host.app.getSystemService(WifiManager.class).setWifiApConfiguration(open);
        File img = File.createTempFile("config", ".img");
        ConfigUtils.getInstance(host.app).exportConfig(img.getPath());
        byte[] data = Files.readAllBytes(img.toPath());
        // isAvailableBuffer accepts the exported bytes, so the export writes a complete, valid
        // image.
        assertTrue(new ConfigBean().isAvailableBuffer(data));

        // Set after the export, so a successful import would overwrite this 20 with the exported
        // value.
        Settings.System.putInt(settings(), "SETTING_MIXNAVI_SCALE", 20);
        // Keeps only the first half of the image, for example 1000 of 2000 bytes.
        Files.write(img.toPath(), Arrays.copyOf(data, data.length / 2));
        ConfigUtils.getInstance(host.app).importConfig(img.getPath());
        img.delete();
        // The 20 is still there, so the truncated image was refused and no setting was written.
        assertEquals(20, Settings.System.getInt(settings(), "SETTING_MIXNAVI_SCALE", 0));
    }

    @Test
    public void wakesSendTheModemItsAtCommandsAndRunTheWatchdog() {
        host = SpdHost.start();
        host.boot();
        // No SIM: the watchdog resets the modem at once, then every 30 s while awake.
        String reset = "0:At+qcfg=\"reset\"";
        // On the first wake the two at+qnvw writes are sent before the reset.
        assertEquals("[0:at+qnvw=5596,0,\"00\", 0:at+qnvw=1920,0,\"07030000\", " + reset + "]",
                ModemTool.sentCommands.toString());
        host.advance(30000);
        // 30 s later the watchdog has sent one more reset, making four commands.
        assertEquals(4, ModemTool.sentCommands.size());

        host.deviceStatus(0x00);
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.advance(30000);
        // After going to sleep, another 30 s adds nothing: the watchdog is not running.
        assertEquals(4, ModemTool.sentCommands.size());
        // Only the first wake sends the NV writes.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.idle();
        // This wake adds only the reset, as the fifth command.
        assertEquals(5, ModemTool.sentCommands.size());
        assertEquals(reset, ModemTool.sentCommands.get(4));
    }

    @Test
    public void netEasyConnLicenseIsCopiedWhereItIsMissing() throws Exception {
        String app = "/data/data/net.easyconn/files/carbit_license";
        String spd = "/spdstorage/NetEasyConn/carbit_license";
        host = new SpdHost()
                .deviceFile("/spd/third_apps/EasyConnect_Overseas.apk", "apk")
                .deviceFile("/system/etc/init/netEasyConn.rc", "service")
                .deviceDir("/data/data/net.easyconn")
                .deviceFile(spd, "LICENSE-1");
        // The license copied into the app's data directory is deleted when the host stops.
        host.removeAtStop(app);
        host.run().boot();
        // The copy and the property are set within 2100 ms of boot.
        host.advance(2100);
        assertEquals("LICENSE-1", new String(Files.readAllBytes(new File(app).toPath())));
        // The service start property is set to "1" once the license is in place.
        assertEquals("1", SystemProperties.get("sys.neteasyconn.service.start"));

        // With the spdstorage copy gone and the app copy left, the next start copies in the other
        // direction.
        new File(spd).delete();
        host = host.restart();
        host.boot();
        host.advance(2100);
        // The spdstorage copy now holds the app's license, so the copy goes to whichever side is
        // missing.
        assertEquals("LICENSE-1", new String(Files.readAllBytes(new File(spd).toPath())));
    }

    @Test
    public void startupSettingsReachTheHalAndTheManagers() throws Exception {
        ConfigBean bean = new ConfigBean();
        bean.version = 2;
        bean.wifiEnable = 1;
        bean.moblieNetEnable = 1;
        bean.wifiApEnable = 1;
        // Each name and password is padded with zero bytes to the field width: 32 here, or the
        // field's own length below.
        bean.wifiApName = Arrays.copyOf("CAR-HOT".getBytes(), 32);
        bean.wifiApPassword = Arrays.copyOf("secret123".getBytes(), 32);
        bean.bluetoothEnable = 1;
        bean.bluetoothName = Arrays.copyOf("CAR-BT".getBytes(), bean.bluetoothName.length);
        bean.beepEnable = 1;
        bean.beepVolume = 5;
        bean.naviNameList = Arrays.copyOf("com.autonavi.amapauto,com.baidu.navi".getBytes(), bean.naviNameList.length);
        bean.naviApp = Arrays.copyOf("com.autonavi.amapauto".getBytes(), bean.naviApp.length);
        byte[] img = bean.toByteArray();
        host = new SpdHost();
        host.hal.WriteDataBuffer(1, img, img.length, 0);
        // The FM sender values come from Settings, not from the image, and are still passed to the
        // HAL.
        Settings.System.putInt(settings(), "SETTING_FM_SENDER_ENABLE", 1);
        Settings.System.putInt(settings(), "SETTING_FM_SENDER_FREQ", 9010);
        host.run();
        host.boot();
        // The 1000 ms lets the delayed startup steps apply the radio and hotspot settings.
        host.advance(1000);

        assertEquals(0, host.hal.usbOtgRole);
        // naviNameList is split on commas into HAL list 0, and naviApp alone goes to list 1.
        assertArrayEquals(new String[]{"com.autonavi.amapauto", "com.baidu.navi"}, host.hal.naviPackages.get(0));
        assertArrayEquals(new String[]{"com.autonavi.amapauto"}, host.hal.naviPackages.get(1));
        assertEquals(5, host.hal.beepVolume);
        assertEquals(1, host.hal.fmSenderEnable);
        assertEquals(9010, host.hal.fmSenderFreq);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("CAR-BT", BluetoothAdapter.getDefaultAdapter().getName());
        WifiManager wifi = host.app.getSystemService(WifiManager.class);
        assertTrue(wifi.isWifiEnabled());
        // mobile_data is written in Settings.Global, not Settings.System.
        assertEquals(1, Settings.Global.getInt(settings(), "mobile_data", 0));
        assertTrue(ShadowTethering.tethered.contains(TetheringManager.TETHERING_WIFI));
        // The SSID and password match the 32-byte fields with their zero padding trimmed.
        assertEquals("CAR-HOT", wifi.getWifiApConfiguration().SSID);
        assertEquals("secret123", wifi.getWifiApConfiguration().preSharedKey);
    }
}
