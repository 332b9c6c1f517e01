/*
 * Holds one key's keycode, device id and meta state and injects it into Android's input system as
 * a KeyEvent. sendKeyAction goes through the instance sendEvent, which records the press time so
 * the matching release carries the same down time and is only sent after a press. The static
 * sendEvent variants send one-off events whose down and event times are both the current uptime,
 * and every path ends in the private sendEvent that builds and injects the event.
 */
package com.selrador.system.utils;

import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

public class KeyInfo {

    private int keyId;
    /**
     * Defaults to -1 from the two-argument constructor but 0 from the no-argument one; on a
     * release, -1 makes the repeat count 0 and any other value makes it -1.
     */
    private int deviceID;

    /**
     * Uptime of the last press sent by this object, or 0 when no press is pending; a release while
     * it is 0 is dropped.
     */
    private long downTime;

    private int action;
    private int keyValue;
    private int metaState;

    public KeyInfo() {
        metaState = 0;
    }

    public KeyInfo(int keyId, int keyValue) {
        this.keyId = keyId;
        this.keyValue = keyValue;
        this.deviceID = -1;
        metaState = 0;
    }

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public int getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(int keyValue) {
        this.keyValue = keyValue;
    }

    public void setMetaState(int metaState) {
        this.metaState = metaState;
    }

    public int getMetaState() {
        return metaState;
    }

    public void sendKeyAction(int action) {
        this.action = action;
        if (action == KeyDef.ACTION_DOWN) {
            sendEvent(this.keyValue, 0, KeyEvent.ACTION_DOWN);
        } else {
            sendEvent(this.keyValue, -1, KeyEvent.ACTION_UP);
        }
    }

    /**
     * Example: a press at uptime 1000 stores downTime 1000; a release at 1080 sends downTime 1000
     * and eventTime 1080, then clears it, so a second release sends nothing.
     */
    public void sendEvent(int code, int repeatCount, int action) {
        long eventTime = SystemClock.uptimeMillis();

        if (action == KeyEvent.ACTION_DOWN) {
            downTime = eventTime;
            sendEvent(code, 0, action, downTime, eventTime, deviceID, metaState);
        } else if (downTime != 0) {
            sendEvent(code, deviceID != -1 ? -1 : 0, action, downTime, eventTime, deviceID, metaState);
            downTime = 0;
        }
    }

    public static void sendEvent(int code, int action) {
        long time = SystemClock.uptimeMillis();
        sendEvent(code, 0, action, time, time, -1, 0);
    }

    public static void sendEventByDevice(int code, int action, int deviceID) {
        long time = SystemClock.uptimeMillis();
        sendEvent(code, 0, action, time, time, deviceID, 0);
    }

    public static void sendEventByMetaState(int code, int action, int metaState) {
        long time = SystemClock.uptimeMillis();
        sendEvent(code, 0, action, time, time, -1, metaState);
    }

    static private void sendEvent(int code, int repeatCount, int action, long downTime, long eventTime, int deviceID, int metaState) {

        KeyEvent ev = new KeyEvent(downTime, eventTime, action, code, repeatCount, metaState, deviceID, 0, KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_VIRTUAL_HARD_KEY,
                InputDevice.SOURCE_KEYBOARD);
        // ASYNC mode returns without waiting for the event to be dispatched.
        InputManager.getInstance().injectInputEvent(ev, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
    }

    @Override
    public String toString() {
        return "KeyInfo{" +
                "keyId=" + keyId +
                ", deviceID=" + deviceID +
                ", action=" + action +
                ", keyValue=" + keyValue +
                ", metaState=" + metaState +
                '}';
    }
}
