/*
 * Turns hardware key codes into actions on the single SpdService instance, mostly by launching a
 * fixed package and activity with one named int value. startSource is the entry point. Each case
 * either calls an SpdService helper directly or goes through the startActivity overloads, which
 * all end in startActivityByClass with a key and value, by default key index and value 0. The
 * 360-view keys branch on SETTING_AVM_ENABLE, which is read from the service for each check. The
 * only state is a static counter for the mode-cycling key, shared by all callers.
 */
package com.selrador.system.source;

import android.os.Build;

import com.selrador.system.service.SpdService;

public class SourceStarter {
    /**
     * Next index handed to modeClick. It stays within 0 to 5 and is held only in this field, never
     * saved.
     */
    private static int sourceIndex = 0;

    /**
     * Index 0 opens radio, 1 music, 2 video, 3 photo, 4 music with index value 4, and 5 the aux
     * screen. Any other index launches nothing.
     */
    private static void startActivity(int index) {
        switch (index) {
            case 5:
                startActivity("com.selrador.auxui", "com.selrador.auxui.AuxActivity");
                break;
            case 4:
                startActivity("com.selrador.spdmedia", "com.selrador.spdmedia.MusicActivity", 4);
                break;
            default:
                break;
            case 2:
                startActivity("com.selrador.spdmedia", "com.selrador.spdmedia.VideoActivity");
                break;
            case 1:
                startActivity("com.selrador.spdmedia", "com.selrador.spdmedia.MusicActivity");
                break;
            case 3:
                startActivity("com.selrador.spdmedia", "com.selrador.spdmedia.PhotoActivity");
                break;
            case 0:
                startActivity("com.selrador.spdradio", "com.selrador.spdradio.FullscreenActivity");
                break;
        }
    }

    /**
     * The two-name form sends key index with value 0, so every launch carries a key and value even
     * when the screen needs none.
     */
    private static void startActivity(String pkName, String clsName) {
        startActivity(pkName, clsName, 0);
    }

    private static void startActivity(String pkName, String clsName, int index) {
        startActivity(pkName, clsName, "index", index);
    }

    /**
     * All overloads end here, and the key and value go unchanged to startActivityByClass.
     */
    private static void startActivity(String pkName, String clsName, String key, int index) {
        SpdService.getInstance().startActivityByClass(pkName, clsName, key, index);
    }

    /**
     * Returns keyCode only in these cases: for 364 when the 360 app or dvr is already in front,
     * for 365 when RightActivity is already on top, and for keys 407 and 408. Every other code,
     * known or unknown, returns 0. For example, 373 opens settings and returns 0, while 407
     * returns 407.
     */
    public static int startSource(int keyCode) {
        switch (keyCode) {
            case 362:
            case 489:
                // While com.zjinnova.zlink is in front, the key goes to it as 1500 instead of
                // starting the voice app.
                if ("com.zjinnova.zlink".equals(SpdService.getInstance().getCurrentActivityName())) {
                    SpdService.getInstance().sendZjCarPlayKey(1500);
                    break;
                }

                SpdService.getInstance().startVoiceApp();
                break;
            case 361:
                startActivity("com.selrador.spdeq", "com.selrador.spdeq.EQActivity");
                break;
            case 364:
                // SETTING_AVM_ENABLE picks the 360 view. 1 uses the package from
                // get360packageName, 2 uses com.selrador.dvr, and 0 calls sendCarAvmCmd(-1). 3 opens
                // spddvr only on the two G2980_026 projects, and any other value does nothing.
                // Each check reads the config again.
                if (SpdService.getInstance().getConfigInfo("SETTING_AVM_ENABLE") == 1) {
                    // Returning keyCode here avoids relaunching the 360 screen that is already in
                    // front.
                    if (SpdService.getInstance().get360packageName().equals(SpdService.getInstance().getCurrentActivityName())) {
                        return keyCode;
                    }

                    // The atavm3d viewer is opened at its own MainActivity. Any other 360 package
                    // is launched at com.selrador.activity.FullscreenActivity.
                    if ("com.atelectronic.atavm3d".equals(SpdService.getInstance().get360packageName())) {
                        startActivity("com.atelectronic.atavm3d", "com.atelectronic.atavm3d.MainActivity");
                        break;
                    }
                    startActivity(SpdService.getInstance().get360packageName(), "com.selrador.activity.FullscreenActivity");
                    break;
                }
                if (SpdService.getInstance().getConfigInfo("SETTING_AVM_ENABLE") == 2) {
                    if ("com.selrador.dvr".equals(SpdService.getInstance().getCurrentActivityName())) {
                        return keyCode;
                    }

                    startActivity("com.selrador.dvr", "com.selrador.activity.External360Activity");
                    break;
                }
                if (SpdService.getInstance().getConfigInfo("SETTING_AVM_ENABLE") == 0) {
                    SpdService.getInstance().sendCarAvmCmd(-1);
                    break;
                }
                if (SpdService.getInstance().getConfigInfo("SETTING_AVM_ENABLE") != 3) {
                    break;
                }
                if ((Build.PRODUCT.equals("G2980_026")) || (Build.PRODUCT.equals("G2980_026_desktop"))) {
                    startActivity("com.selrador.spddvr", "com.selrador.spddvr.FullscreenActivity");
                    break;
                }
                break;
            case 368:
                // Keys 368, 367, 366 and 365 open the 360 view at angle 1, 0, 2 and 3, while
                // atavm3d gets no angle, only index 0. In modes other than 1 and 2, the first
                // three keys do nothing. Unlike 364, none of them checks whether the view is
                // already in front.
                if (SpdService.getInstance().getConfigInfo("SETTING_AVM_ENABLE") == 1) {
                    if ("com.atelectronic.atavm3d".equals(SpdService.getInstance().get360packageName())) {
                        startActivity("com.atelectronic.atavm3d", "com.atelectronic.atavm3d.MainActivity");
                        break;
                    }
                    startActivity(SpdService.getInstance().get360packageName(), "com.selrador.activity.FullscreenActivity", "angle", 1);
                    break;
                }
                if (SpdService.getInstance().getConfigInfo("SETTING_AVM_ENABLE") == 2) {
                    startActivity("com.selrador.dvr", "com.selrador.activity.External360Activity", "angle", 1);
                }
                break;
            case 365:
                if (SpdService.getInstance().getConfigInfo("SETTING_AVM_ENABLE") == 1) {
                    if ("com.atelectronic.atavm3d".equals(SpdService.getInstance().get360packageName())) {
                        startActivity("com.atelectronic.atavm3d", "com.atelectronic.atavm3d.MainActivity");
                        break;
                    }
                    startActivity(SpdService.getInstance().get360packageName(), "com.selrador.activity.FullscreenActivity", "angle", 3);
                    break;
                }
                if (SpdService.getInstance().getConfigInfo("SETTING_AVM_ENABLE") == 2) {
                    startActivity("com.selrador.dvr", "com.selrador.activity.External360Activity", "angle", 3);
                    break;
                }
                // Only 365 has a fallback. In any AVM mode other than 1 and 2, it opens
                // RightActivity unless that class is already on top, in which case keyCode is
                // returned.
                if (!"com.selrador.auxui.RightActivity".equals(SpdService.getInstance().getTopClassName())) {
                    startActivity("com.selrador.auxui", "com.selrador.auxui.RightActivity");
                    break;
                }
                return keyCode;
            case 367:
                if (SpdService.getInstance().getConfigInfo("SETTING_AVM_ENABLE") == 1) {
                    if ("com.atelectronic.atavm3d".equals(SpdService.getInstance().get360packageName())) {
                        startActivity("com.atelectronic.atavm3d", "com.atelectronic.atavm3d.MainActivity");
                        break;
                    }
                    startActivity(SpdService.getInstance().get360packageName(), "com.selrador.activity.FullscreenActivity", "angle", 0);
                    break;
                }
                if (SpdService.getInstance().getConfigInfo("SETTING_AVM_ENABLE") == 2) {
                    startActivity("com.selrador.dvr", "com.selrador.activity.External360Activity", "angle", 0);
                }
                break;
            case 366:
                if (SpdService.getInstance().getConfigInfo("SETTING_AVM_ENABLE") == 1) {
                    if ("com.atelectronic.atavm3d".equals(SpdService.getInstance().get360packageName())) {
                        startActivity("com.atelectronic.atavm3d", "com.atelectronic.atavm3d.MainActivity");
                        break;
                    }
                    startActivity(SpdService.getInstance().get360packageName(), "com.selrador.activity.FullscreenActivity", "angle", 2);
                    break;
                }
                if (SpdService.getInstance().getConfigInfo("SETTING_AVM_ENABLE") == 2) {
                    startActivity("com.selrador.dvr", "com.selrador.activity.External360Activity", "angle", 2);
                }
                break;
            case 373:
                startActivity("com.selrador.spdsettings", "com.selrador.spdsettings.FullscreenActivity");
                break;
            case 378:
                // Codes 378, 383, 384 and 379 open MusicActivity with deviceID 0, 1, 2 and 7.
                // Codes 385 and 376 open it with only index 0.
                startActivity("com.selrador.spdmedia", "com.selrador.spdmedia.MusicActivity", "deviceID", 0);
                break;
            case 372:
                startActivity("com.selrador.screen.saver", "com.selrador.screen.saver.FullscreenActivity");
                break;
            case 385:
                startActivity("com.selrador.spdmedia", "com.selrador.spdmedia.MusicActivity");
                break;
            case 376:
                startActivity("com.selrador.spdmedia", "com.selrador.spdmedia.MusicActivity");
                break;
            case 377:
                startActivity("com.selrador.spdradio", "com.selrador.spdradio.FullscreenActivity");
                break;
            case 410:
                // 410 and 411 choose radio band 0 and 1, while 377 opens radio with no band value.
                startActivity("com.selrador.spdradio", "com.selrador.spdradio.FullscreenActivity", "band", 0);
                break;
            case 411:
                startActivity("com.selrador.spdradio", "com.selrador.spdradio.FullscreenActivity", "band", 1);
                break;
            case 379:
                startActivity("com.selrador.spdmedia", "com.selrador.spdmedia.MusicActivity", "deviceID", 7);
                break;
            case 384:
                startActivity("com.selrador.spdmedia", "com.selrador.spdmedia.MusicActivity", "deviceID", 2);
                break;
            case 383:
                startActivity("com.selrador.spdmedia", "com.selrador.spdmedia.MusicActivity", "deviceID", 1);
                break;
            case 382:
                startActivity("com.selrador.auxui", "com.selrador.auxui.AuxActivity");
                break;
            case 421:
                // 420 and 421 open the phone screen with DIAL 0 and 1.
                startActivity("com.selrador.bt", "com.selrador.bt.FullscreenActivity", "DIAL", 1);
                break;
            case 420:
                startActivity("com.selrador.bt", "com.selrador.bt.FullscreenActivity", "DIAL", 0);
                break;
            case 481:
                startActivity("com.selrador.spddvr", "com.selrador.spddvr.FullscreenActivity");
                break;
            case 468:
                startActivity("com.android.sdvdplayer", "com.selrador.disc.LoadingActivity");
                break;
            case 387:
                startActivity("com.selrador.spdmedia", "com.selrador.spdmedia.PhotoActivity");
                break;
            case 498:
                // Launched by action rather than by class name.
                SpdService.getInstance().startActivityByAction("com.selrador.aircondition", "com.selrador.aircondition.ACTION_ACTIVITY");
                break;
            case 386:
                startActivity("com.selrador.spdmedia", "com.selrador.spdmedia.VideoActivity");
                break;
            case 407:
                return keyCode;
            case 408:
                return 408;
            case 463:
                startActivity("com.tencent.wecarflow", "com.tencent.wecarflow.MainActivity");
                break;
            case 369:
                // cycles through the six source modes
                SpdService.getInstance().modeClick(sourceIndex);
                sourceIndex += 1;
                if (sourceIndex != 6)
                    break;
                sourceIndex = 0;
                break;
            case 374:
                SpdService.getInstance().startNaviApp();
                break;
            case 375:
                // Settings is opened with value 6 under key index.
                startActivity("com.selrador.spdsettings", "com.selrador.spdsettings.FullscreenActivity", 6);
                break;
        }
        return 0;
    }
}
