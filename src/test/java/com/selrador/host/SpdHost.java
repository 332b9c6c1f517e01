package com.selrador.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.spd.ISpdHalService;


import com.quectel.modemtool.ModemTool;
import com.selrador.system.jni.SystemCommunication;
import com.selrador.system.service.SpdManager;
import com.selrador.system.service.SpdService;
import com.selrador.system.service.SpdTestService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;

/**
 * The host's part, as the device and its system would do it: the HAL registered, SpdTestService
 * created and bound, SpdManager reaching it through its bind fallback, frames from the MCU, the
 * clock moving on. Robolectric keeps the project's static fields between tests, so each start
 * begins from a clean slate and stop() ends the service's threads.
 */
public class SpdHost {
    public static final String ACTION = "com.selrador.test.spdtestservice";

    public final Application app = RuntimeEnvironment.getApplication();
    public final SpdHalStandIn hal = new SpdHalStandIn();
    public ServiceController<SpdTestService> controller;
    public SpdService service;
    public SpdManager manager;

    /** Registers the HAL, creates and binds SpdTestService, and connects SpdManager. */
    public static SpdHost start() {
        SpdHost host = new SpdHost();
        host.run();
        return host;
    }

    /** Clears the state left by an earlier start and registers the HAL. */
    public SpdHost prepare() {
        if (Boolean.getBoolean("spd.log")) {
            ShadowLog.stream = System.out;
        }
        clearStatics();
        ShadowSystemCommunication.clear();
        ShadowServiceManager.addBinderService("spd.Hal", ISpdHalService.class, hal);
        // The device has a hotspot configuration; Robolectric starts with none.
        app.getSystemService(WifiManager.class).setWifiApConfiguration(new WifiConfiguration());
        return this;
    }

    public SpdHost run() {
        if (service == null && controller == null) {
            prepare();
        }
        Intent intent = new Intent(ACTION).setPackage(app.getPackageName());
        controller = Robolectric.buildService(SpdTestService.class, intent).create();
        service = (SpdService) controller.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SpdTestService.class), service);
        manager = SpdManager.getInstance(app);
        idle();
        return this;
    }

    public void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
    }

    /** A frame from the MCU, as the native reader hands it on. */
    public void mcu(int... bytes) {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        SystemCommunication.onNotifyDataCallback(frame);
        idle();
    }

    /** A device-status frame (lingo 1, 0xFA) with the given status byte at index 10. */
    public void deviceStatus(int status) {
        mcu(13, 1, 0xFA, 0, 0, 0, 0, 0, 0, 0, status, 0, 0, 0);
    }

    /** Runs every message that is due on every looper, until none is left. */
    public void idle() {
        for (int round = 0; round < 3; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    /** Moves the clock on in 10 ms steps, running what falls due on the way. */
    public void advance(long millis) {
        for (long done = 0; done < millis; done += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            idle();
        }
    }

    /** Ends the service's threads and clears what this start left in static fields. */
    public void stop() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                looper.quitSafely();
            }
        }
        clearStatics();
    }

    private static void clearStatics() {
        reset("com.selrador.system.jni.SpdHal");
        reset("com.selrador.system.jni.SystemCommunication");
        reset("com.selrador.system.service.SpdManager", "mServiceConnection");
        reset("com.selrador.system.service.SpdService");
        reset("com.selrador.system.service.SpdNative");
        reset("com.selrador.system.service.SettingObserver");
        reset("com.selrador.system.config.BlackListKill");
        reset("com.selrador.system.source.SourceStarter");
        reset("com.selrador.system.source.SourceSave");
        reset("com.selrador.system.policy.KeyPolicy");
        reset("com.selrador.system.policy.CarInfoKeyPolicy");
        reset("com.selrador.system.handler.KeyHandler");
        reset("com.selrador.system.handler.SourceManagerHandler", "mServiceUIMap");
        reset("com.selrador.system.power.BlackWindow");
        reset("com.selrador.system.utils.NetEasyConnFile");
        reset("com.selrador.system.utils.ConfigUtils");
        reset("android.util.PipBoundsUtils");
        com.selrador.system.utils.LogUtil.Debug = true;
        synchronized (ModemTool.sentCommands) {
            ModemTool.sentCommands.clear();
        }
    }

    /** Static fields back to their first state: collections emptied, the rest cleared. */
    private static void reset(String className, String... keep) {
        try {
            for (Field f : Class.forName(className).getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || java.util.Arrays.asList(keep).contains(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                Object value = f.get(null);
                if (value instanceof Map && !f.getName().equals("mKeyCodeMaps")) {
                    ((Map<?, ?>) value).clear();
                } else if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (!f.getType().isPrimitive()) {
                    f.set(null, null);
                } else if (f.getType() == boolean.class) {
                    f.setBoolean(null, false);
                } else if (f.getType() == int.class) {
                    f.setInt(null, 0);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
