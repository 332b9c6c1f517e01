/*
 * Decides whether the backlight is on from requests tagged with a single-bit reason code (1, 2, 4,
 * 8 or 16), using two bitmasks: m_bkOnMask holds reasons keeping the light on and m_bkOffMask
 * holds reasons keeping it off. setBkLightOnOff does the work, and the switch and delay variants
 * route through it. In those variants, turning on is deferred as a 2-second command queued on
 * SpdService, while turning off runs at once and cancels that command. Real changes go through
 * changeBkLight, which flips mBkLightOn and notifies the listener, and changeScreenoffUI, which
 * shows or hides the BlackWindow overlay.
 */
package com.selrador.system.power;

import android.content.Context;

import com.selrador.system.service.SpdService;
import com.selrador.system.source.SourceSave;
import com.selrador.system.utils.LogUtil;

public class BkLightControl {
    /**
     * Starts true, so the first off request takes the state-changing branch of setBkLightOnOff.
     */
    private boolean mBkLightOn = true;
    private OnBkLightStatusListener mListen;
    private BlackWindow mBkWindow;
    Context mContext;
    private static final String TAG = "SpdService-BKLight";
    /**
     * Mirrors whether the BlackWindow overlay is shown, so changeScreenoffUI calls showWindow or
     * hideWindow only on a real change.
     */
    private boolean mWindowsShow = false;
    /**
     * Written under the object lock by updateScreenState and read under it by changeBkLight, where
     * it only affects logging.
     */
    private boolean mActive = true;

    private int m_bkOffMask = 0; // mask for bklight off
    private int m_bkOnMask = 1;// mask for open bklight
    private int m_bPowerOffMode = 0;// non-zero: turn bklight off on power off

    public BkLightControl(Context context, OnBkLightStatusListener listener) {
        mContext = context;
        mListen = listener;
        mBkWindow = new BlackWindow(mContext);
    }

    /**
     * Toggles with uneven timing: when on, it cancels any pending delayed command and turns off at
     * once; when off, it queues one delayed command instead, so the value returned right after an
     * on request is still false.
     */
    public boolean setBkLightSwitchDelay(int reason) {
        if (mBkLightOn) {
            SpdService.getInstance().removeCmd(196616);
            setBkLightOnOff(false, reason);
        } else {
            /* queue the delayed (2s) request only once */
            if (!SpdService.getInstance().hasMsgCmd(196616))
                SpdService.getInstance().sendCmd(196616, 1, reason, 2000);
            // Hides the overlay immediately while the queued light-on command waits.
            changeScreenoffUI(false);
        }
        return mBkLightOn;
    }


    /**
     * Same timing as setBkLightSwitchDelay but with an explicit target, so an on request while
     * already on still queues the delayed command.
     */
    public boolean setBkLightOnOffDelay(boolean isOn, int reason) {
        if (isOn) {
            if (!SpdService.getInstance().hasMsgCmd(196616))
                SpdService.getInstance().sendCmd(196616, 1, reason, 2000);
            changeScreenoffUI(false);
        } else {
            SpdService.getInstance().removeCmd(196616);
            setBkLightOnOff(false, reason);
        }
        return mBkLightOn;
    }

    public void updateScreenState(boolean isActive) {
        synchronized (this) {
            mActive = isActive;
        }
    }

    /**
     * Toggles immediately by requesting the opposite of the current state.
     */
    public boolean setBkLightSwitch(int reason) {
        return setBkLightOnOff(!mBkLightOn, reason);
    }


    public boolean setBkLightOnOff(boolean isOn, int reason) {
        LogUtil.DLOG(TAG, "req:isOn = " + isOn + " reason =0x" + Integer.toHexString(reason));
        LogUtil.DLOG(TAG, "start:mBkLightOn= " + mBkLightOn + " m_bkOnMask = 0x" + Integer.toHexString(m_bkOnMask) + " m_bkOffMask =0x" + Integer.toHexString(m_bkOffMask));
        // A different target may change the light; the same target only updates the masks, so
        // later requests see the recorded reasons.
        if (isOn != mBkLightOn) {
            if (isOn) {
                // a request may only turn the light on if no higher off bit is set
                if (reason >= (m_bkOffMask & (~reason))) {
                    boolean isControl = true;
                    switch (reason) {
                        case 1:
                            m_bkOnMask |= reason;
                            m_bkOffMask = 0;
                            break;
                        // Reasons 2 and 16 clear every recorded off reason and leave only bit 1
                        // held on.
                        case 2:
                        case 16:
                            m_bkOnMask = 1;
                            m_bkOffMask = 0;
                            break;
                        // Reasons 4 and 8 add their bit to the on mask and leave the off bits, so
                        // a later off with the same reason can release it.
                        case 4:
                        case 8:
                            m_bkOnMask |= reason;
                            break;
                        default:
                            isControl = false;
                            LogUtil.ELOG(TAG, "on:bad request = " + Integer.toHexString(reason));
                            break;
                    }
                    if (isControl) {
                        changeScreenoffUI(false);
                        changeBkLight(isOn, true, reason);
                    }
                } else {
                    LogUtil.DLOG(TAG, "low priority open bk : 0x" + Integer.toHexString(reason));
                }
            } else {
                switch (reason) {
                    // Reason 1 clears bit 1 from the on mask, records bit 1 as off, and shows the
                    // overlay after the light goes off.
                    case 1:
                        m_bkOnMask &= (~reason);
                        m_bkOffMask |= 1;
                        changeBkLight(isOn, true, reason);
                        changeScreenoffUI(true);
                        break;
                    // Reason 2 turns the light off only when getPowerOffMode returns non-zero;
                    // otherwise only the overlay is hidden and the light stays on.
                    case 2:
                        m_bPowerOffMode = getPowerOffMode();
                        LogUtil.DLOG(TAG, "power off screen mode = " + m_bPowerOffMode);
                        if (m_bPowerOffMode != 0) {
                            m_bkOnMask &= ~1;
                            m_bkOffMask |= reason;
                            changeBkLight(isOn, true, reason);
                        }
                        changeScreenoffUI(false);
                        break;
                    case 4:
                    case 8:
                        // Reasons 4 and 8 act as holds, and the light goes off only when the last
                        // on bit is released. For example, on mask 0x5 with reason 4 becomes 0x1
                        // and the light stays on. A reason whose bit isn't held is ignored.
                        if ((m_bkOnMask & reason) != 0) {
                            m_bkOnMask &= (~reason);
                            if (m_bkOnMask == 0) {
                                changeBkLight(isOn, true, reason);
                                // The overlay comes back only when reason 1 is the sole off
                                // reason.
                                if (m_bkOffMask == 1 && !mWindowsShow)
                                    changeScreenoffUI(true);
                            }
                        }
                        break;
                    case 16:
                        m_bkOnMask &= ~1;
                        m_bkOffMask |= reason;
                        changeBkLight(isOn, true, reason);
                        changeScreenoffUI(false);
                        break;
                    default:
                        LogUtil.ELOG(TAG, "off:bad request = " + Integer.toHexString(reason));
                        break;
                }
            }
        } else {
            if (mBkLightOn) {
                switch (reason) {
                    case 1:
                        // Reason 1 resets the masks only if it was the sole off reason, so an off
                        // bit from 2 or 16 survives.
                        if (m_bkOffMask == 1) {
                            m_bkOnMask = 1;
                            m_bkOffMask = 0;
                        }
                        break;
                    case 2:
                    case 16:
                        m_bkOnMask = 1;
                        m_bkOffMask = 0;
                        break;
                    case 4:
                    case 8:
                        m_bkOnMask |= reason;
                        break;
                    default:
                        // Unrecognised reasons clear their own bits from the off mask.
                        m_bkOffMask &= (~reason);//remove bit
                        break;
                }
            } else {
                switch (reason) {
                    case 1:
                        m_bkOnMask &= (~reason);
                        m_bkOffMask |= 1;
                        break;
                    case 2:
                        // Re-reads the setting, so reason 2 records its off bit only when the
                        // setting allows it.
                        m_bPowerOffMode = getPowerOffMode();
                        if (m_bPowerOffMode != 0) {
                            m_bkOnMask &= ~1;
                            m_bkOffMask |= reason;
                        }
                        changeScreenoffUI(false);
                        break;
                    case 4:
                    case 8:
                        m_bkOnMask &= (~reason);
                        break;
                    case 16:
                        m_bkOnMask &= ~1;
                        m_bkOffMask |= reason;
                        changeScreenoffUI(false);
                        break;
                    default:
                        LogUtil.ELOG(TAG, "same:bad request = " + Integer.toHexString(reason));
                        break;
                }
            }
        }
        LogUtil.DLOG(TAG, "end:mBkLightOn = " + mBkLightOn + " m_bkOnMask = 0x" + Integer.toHexString(m_bkOnMask) + " m_bkOffMask =0x" + Integer.toHexString(m_bkOffMask));
        return mBkLightOn;
    }

    /**
     * isNormal is true at every call here, and neither it nor mActive stops the change; they only
     * add a log line. The listener is told only on a real transition.
     */
    private void changeBkLight(boolean isOn, boolean isNormal, int reason) {
        synchronized (this) {
            if (mBkLightOn != isOn) {
                if (!isNormal || !mActive) {
                    LogUtil.DLOG(TAG, "sleepMode don't control bklight or mActive:" + mActive);
                }
                mBkLightOn = isOn;
                if (mListen != null) {
                    mListen.onBkLightStatusChange(mBkLightOn);
                }
            }
        }
    }

    /**
     * Runs without the object lock; mWindowsShow makes repeated calls no-ops.
     */
    private void changeScreenoffUI(boolean bshow) {
        if (mWindowsShow != bshow) {
            mWindowsShow = bshow;
            LogUtil.DLOG(TAG, "need show screen window" + mWindowsShow);
            if (bshow) mBkWindow.showWindow();
            else
                mBkWindow.hideWindow();
        }
    }

    public interface OnBkLightStatusListener {
        public void onBkLightStatusChange(boolean isOn);
    }

    /**
     * Looked up on each reason-2 request, so a changed setting applies from the next such request.
     */
    private int getPowerOffMode() {
        return SourceSave.getSettingIntValue(mContext, "system.shutdown.screen.off", 1);
    }
}
