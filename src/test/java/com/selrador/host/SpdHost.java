package com.selrador.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.INetworkManagementService;
import android.os.Looper;
import android.spd.ISpdHalService;
import android.telephony.TelephonyManager;

import com.quectel.modemtool.ModemTool;
import com.selrador.system.jni.SystemCommunication;
import com.selrador.system.service.SpdManager;
import com.selrador.system.service.SpdService;
import com.selrador.system.service.SpdTestService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The host's part, as the device and its system would do it: the HAL registered, SpdTestService
 * created and bound, SpdManager reaching it through its bind fallback, frames from the MCU, the
 * clock moving on. Robolectric keeps the project's static fields between tests, so each start
 * begins from a clean slate and stop() ends the service's threads.
 */
public class SpdHost {
    /**
     * Action of the intent that both builds SpdTestService and keys the shadow's bind mapping in
     * run(); a bindService with an equal intent gets the SpdService binder.
     */
    public static final String ACTION = "com.selrador.test.spdtestservice";

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Registered under "spd.Hal" by prepare(); tests read back what the service set on it, such as
     * audioChannel, mixerPercent, mixerEnable and cfgData.
     */
    public final SpdHalStandIn hal = new SpdHalStandIn();
    public final ActivityManagerStandIn activityManager = new ActivityManagerStandIn();
    public final NetworkManagementStandIn networkManagement = new NetworkManagementStandIn();
    public ServiceController<SpdTestService> controller;
    /** Device files put in place or made during this start, removed again by stop(). */
    private final List<File> deviceFiles = new ArrayList<File>();
    /**
     * The binder SpdTestService.onBind returns, for tests that call the service without going
     * through SpdManager.
     */
    public SpdService service;
    public SpdManager manager;

    /** Registers the HAL, creates and binds SpdTestService, and connects SpdManager. */
    public static SpdHost start() {
        SpdHost host = new SpdHost();
        host.run();
        return host;
    }

    /** Clears the state left by an earlier start and registers the HAL. */
    private void prepare() {
        // Run with -Dspd.log=true to see the log output; Boolean.getBoolean is true only for that
        // text, in any letter case.
        if (Boolean.getBoolean("spd.log")) {
            ShadowLog.stream = System.out;
        }
        // Static state is cleared first, before anything of this start is made, so the previous
        // test's singletons and maps cannot leak in.
        clearStatics();
        // The recording shadows (frames written, disc ejects, tethered interfaces, injected input)
        // are emptied, so assertions see only this start's effects.
        ShadowSystemCommunication.clear();
        ShadowDiscEject.ejects = 0;
        synchronized (ShadowTethering.tethered) {
            ShadowTethering.tethered.clear();
        }
        synchronized (ShadowInputRecorder.injected) {
            ShadowInputRecorder.injected.clear();
        }
        ShadowServiceManager.addBinderService("spd.Hal", ISpdHalService.class, hal);
        ShadowServiceManager.addBinderService(Context.ACTIVITY_SERVICE, IActivityManager.class, activityManager);
        ShadowServiceManager.addBinderService("network_management", INetworkManagementService.class, networkManagement);
        // The device has a hotspot configuration; Robolectric starts with none.
        app.getSystemService(WifiManager.class).setWifiApConfiguration(new WifiConfiguration());
        // The device has no SIM card, so the modem watchdog never takes its network check, which
        // pings a host on the internet.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
    }

    /** Creates and binds SpdTestService, with whatever device files and settings are in place. */
    public SpdHost run() {
        prepare();
        // setPackage makes the intent explicit to this app, and the same object later keys the
        // bind mapping.
        Intent intent = new Intent(ACTION).setPackage(app.getPackageName());
        // create() runs onCreate, which builds the SpdService.
        controller = Robolectric.buildService(SpdTestService.class, intent).create();
        // The cast holds because SpdTestService returns its SpdService from onBind.
        service = (SpdService) controller.get().onBind(intent);
        // From here on the shadow application answers bindService for an equal intent with this
        // component and binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SpdTestService.class), service);
        // Only after the bind mapping exists, so SpdManager's fallback bind has something to
        // connect to.
        manager = SpdManager.getInstance(app);
        // Drains the connection callback and whatever the service posted while starting, before
        // start() returns.
        idle();
        return this;
    }

    /** The app on top, as the device's activity manager reports it. */
    public void topApp(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".MainActivity");
        // Replaces the whole task list, so the given package is the only running task.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(java.util.Collections.singletonList(task));
    }

    /** An app installed on the device, with a launcher activity. */
    public void installApp(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity plus a MAIN/LAUNCHER filter, so package-manager queries for launchable apps
        // find it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    public void boot() {
        // Goes to every receiver registered with the application; idle() then runs what they
        // posted.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
    }

    /** A frame from the MCU, as the native reader hands it on. */
    public void mcu(int... bytes) {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low eight bits, so callers can write unsigned values: 0xFA
            // becomes -6.
            frame[i] = (byte) bytes[i];
        }
        // Handed in on the test thread as the native reader would; idle() afterwards lets the
        // service's loopers process it before mcu() returns.
        SystemCommunication.onNotifyDataCallback(frame);
        idle();
    }

    /** A device-status frame (lingo 1, 0xFA) with the given status byte at index 10. */
    public void deviceStatus(int status) {
        // Fourteen bytes with the status at index 10, e.g. deviceStatus(0x82) sends 0D 01 FA 00 00
        // 00 00 00 00 00 82 00 00 00.
        mcu(13, 1, 0xFA, 0, 0, 0, 0, 0, 0, 0, status, 0, 0, 0);
    }

    /** Runs every message that is due on every looper, until none is left. */
    public void idle() {
        // Three rounds let work that one looper hands to another, or back to the main looper, run
        // within the same call; a longer chain stays queued until the next idle().
        for (int round = 0; round < 3; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Robolectric lists a new thread's looper before it has its control service: the next round takes it.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()
                        && ReflectionHelpers.getField(shadowOf(looper), "looperControlService") != null) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    /** Moves the clock on in 10 ms steps, running what falls due on the way. */
    public void advance(long millis) {
        // A partial step counts as a whole one: advance(15) moves the clock twice, 20 ms in all,
        // and advance(0) does nothing.
        for (long done = 0; done < millis; done += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            idle();
        }
    }

    /**
     * Puts the sample /spd/config/systemconfig.xml that ships with the main code at its device
     * path, each pair of arguments replacing a text in it first, e.g. ("id=\"0\"", "id=\"1\"").
     */
    public SpdHost config(String... replace) {
        // With no arguments the sample is copied unchanged.
        return sample("/spd/config/systemconfig.xml", replace);
    }

    /**
     * Puts a sample that ships with the main code (src/main/...) at its device path, each pair of
     * arguments replacing a text in it first.
     */
    public SpdHost sample(String devicePath, String... replace) {
        try {
            // The path is relative to the working directory, e.g.
            // src/main/spd/config/systemconfig.xml, so tests must run from the module's root; an
            // unreadable sample surfaces as IllegalStateException.
            String text = new String(Files.readAllBytes(Paths.get("src/main" + devicePath)), "UTF-8");
            // Arguments go in (old, new) pairs applied in order, each to the previous result, and
            // replace() changes every occurrence; an odd last argument is ignored.
            for (int i = 0; i + 1 < replace.length; i += 2) {
                text = text.replace(replace[i], replace[i + 1]);
            }
            // Written at the absolute device path on the machine that runs the tests.
            return deviceFile(devicePath, text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts a file at a device path; stop() removes it, and the folders made for it, again. */
    public SpdHost deviceFile(String path, String text) {
        try {
            File file = new File(path);
            // Listed before mkdirs, so the walk in removeAtStop still sees which parent folders
            // are missing and records them for removal.
            removeAtStop(path);
            file.getParentFile().mkdirs();
            // Creates the file or overwrites one already there.
            Files.write(file.toPath(), text.getBytes("UTF-8"));
            return this;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A device folder, made now and removed again by stop(). */
    public SpdHost deviceDir(String path) {
        // Listed before the folders exist, for the same reason as in deviceFile.
        removeAtStop(path);
        new File(path).mkdirs();
        return this;
    }

    /** A device file that the service writes during the test, removed again by stop(). */
    public void removeAtStop(String path) {
        deviceFiles.add(new File(path));
        // A .bak beside each path is listed too; File.delete on a missing file just returns false,
        // so it costs nothing when none is made.
        deviceFiles.add(new File(path + ".bak"));
        // Records only the parents missing now, e.g. for /spdstorage/carkey_config.xml with no
        // /spdstorage it records /spdstorage and stops at /, so folders that already existed are
        // never removed.
        for (File dir = new File(path).getParentFile(); dir != null && !dir.exists(); dir = dir.getParentFile()) {
            deviceFiles.add(dir);
        }
    }

    /** A new start of the program, as after a reboot: Settings and device files stay. */
    public SpdHost restart() {
        SpdHost next = new SpdHost();
        // The file list moves to the next host before stop(), so the device files outlive this
        // start and are removed when the next one stops.
        next.deviceFiles.addAll(deviceFiles);
        deviceFiles.clear();
        // Settings values survive because stop() clears only observers and receivers, and the next
        // host uses the same application.
        stop();
        return next.run();
    }

    /** Ends the service's threads and clears what this start left in static fields. */
    public void stop() {
        // Deepest first, so that each folder is empty when its turn comes.
        deviceFiles.sort((a, b) -> b.getPath().length() - a.getPath().length());
        // E.g. /spdstorage/carkey_config.xml (29 characters) is deleted before /spdstorage (11);
        // File.delete on a folder that still holds something returns false, so such a folder
        // stays.
        for (File f : deviceFiles) {
            f.delete();
        }
        deviceFiles.clear();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                // The main looper is skipped; quitSafely lets each background thread end after its
                // due messages, and idle() passes over loopers whose thread has died.
                looper.quitSafely();
            }
        }
        // The stopped service's receivers and Settings observers go with it.
        shadowOf(app).clearRegisteredReceivers();
        ((List<?>) ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers")).clear();
        // prepare() clears these again at the next start, so leftovers from a start that never
        // reached stop() are wiped too.
        clearStatics();
    }

    /**
     * Each class is loaded with Class.forName, so a class renamed or removed in the project makes
     * every start fail with IllegalStateException. mServiceConnection and mServiceUIMap are left
     * as they are, LogUtil.Debug is set to true rather than cleared, and ModemTool's command log
     * is emptied under its own lock.
     */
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
                // Final fields are skipped before any other check, so a static final collection
                // keeps its contents; names listed in keep are skipped too.
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || java.util.Arrays.asList(keep).contains(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                Object value = f.get(null);
                // Maps and collections are emptied in place, so any object holding the same
                // instance sees it empty.
                if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (!f.getType().isPrimitive()) {
                    // Any other reference becomes null.
                    f.set(null, null);
                } else if (f.getType() == boolean.class) {
                    // Only boolean and int primitives are reset; long, float and other primitive
                    // statics keep their value.
                    f.setBoolean(null, false);
                } else if (f.getType() == int.class) {
                    f.setInt(null, 0);
                }
            }
        } catch (ReflectiveOperationException e) {
            // Lookup and access failures end the start with the cause wrapped.
            throw new IllegalStateException(e);
        }
    }
}
