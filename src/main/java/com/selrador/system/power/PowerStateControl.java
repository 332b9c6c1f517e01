/*
 * Tracks the reported power and sleep status and reacts to power changes. Status 0 requests audio
 * focus and brings up the screen-saver activity; any other value releases focus and closes it.
 * Both update methods act only when the value actually changes.
 */
package com.selrador.system.power;

import android.media.AudioManager;

import com.selrador.system.service.SpdService;
import com.selrador.system.utils.LogUtil;

public class PowerStateControl {
    /**
     * Starts at -1 so the first update, whatever its value, counts as a change.
     */
    private int mPowerStatus = -1;
    private int mSleepStatus = 0;
    private boolean mActivityShow = false;
    private static final String TAG = "SpdService-Power";

    public void updatePowerStatus(int powerStatus, int sleepstatus) {
        if (mPowerStatus != powerStatus) {

            try {
                // power status 0: powered off, hold audio focus and show the power activity
                if (powerStatus == 0)
                    SpdService.getInstance().requestAudioFocus("com.selrador.power", AudioManager.STREAM_MUSIC, 0);
                else
                    SpdService.getInstance().releaseAudioFocus("com.selrador.power", AudioManager.STREAM_MUSIC);

                // Set only after the audio call returns; if that call throws, the status stays
                // unchanged and the next identical update retries.
                mPowerStatus = powerStatus;
                changePowerActivity(mPowerStatus == 0);
            } catch (Exception e) {

            }
        }
    }

    public void updateSleepStatus(int sleepStatus) {
        if (mSleepStatus != sleepStatus) {
            mSleepStatus = sleepStatus;
            LogUtil.DLOG(TAG, "need show logo:" + sleepStatus);
        }
    }

    public void changePowerActivity(boolean bShow) {
        if (mActivityShow != bShow) {
            mActivityShow = bShow;
            LogUtil.DLOG(TAG, "need show power activity " + mActivityShow);
            int ret = SpdService.getInstance().sendCommonToSouce("com.selrador.screen.saver", 7,
                    bShow ? 0 : 1, 0);
            // Shows by starting FullscreenActivity; hides by killing the package only when the
            // command returned -1.
            if (bShow)
                SpdService.getInstance().startActivityByClass("com.selrador.screen.saver", "com.selrador.screen.saver.FullscreenActivity");
            else if (ret == -1)
                SpdService.getInstance().killActivityByPackage("com.selrador.screen.saver");
        }

    }

}
