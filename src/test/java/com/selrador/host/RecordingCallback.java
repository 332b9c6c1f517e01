/*
 * Stands in for a client app's ISpdServiceCallback inside the same process, so the service calls
 * these methods directly. Each call becomes a string such as "onCallStatusChange(2,1)" in one list
 * guarded by the object's lock; tests check single calls with got() or take a copy with all().
 * keyCodeAnswer and lastKeyMap carry the two cases that pass more than a string.
 */
package com.selrador.host;

import com.selrador.system.aidl.ISpdServiceCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A client app's callback: writes down each call it receives, as "name(args)". */
public class RecordingCallback extends ISpdServiceCallback.Stub {
    /**
     * Public for direct reads, but add, got and all reach it only under the instance lock, because
     * calls may arrive on threads other than the one reading.
     */
    public final List<String> calls = new ArrayList<String>();
    /**
     * Replaced by each onKeyLearn with the map as received; tests set it to null to see whether a
     * new map arrives.
     */
    public Map lastKeyMap;
    /**
     * What sendKeyCode hands back to the service; -1 until a test sets it, as one does with 0.
     */
    public int keyCodeAnswer = -1;

    private synchronized void add(String call) {
        calls.add(call);
    }

    public synchronized boolean got(String call) {
        return calls.contains(call);
    }

    public synchronized List<String> all() {
        // A copy, so callers can iterate while new calls keep arriving.
        return new ArrayList<String>(calls);
    }

    @Override public void onServiceConnect(boolean connect) { add("onServiceConnect(" + connect + ")"); }
    @Override public void onParkingStatusChange(int status) { add("onParkingStatusChange(" + status + ")"); }
    @Override public void onPowerStatusChange(int status) { add("onPowerStatusChange(" + status + ")"); }
    @Override public void onBluetoothStatusChange(int status) { add("onBluetoothStatusChange(" + status + ")"); }
    @Override public void onCallStatusChange(int call, int status) { add("onCallStatusChange(" + call + "," + status + ")"); }
    @Override public void onUsbDeviceStatusChange(int usb, int status) { add("onUsbDeviceStatusChange(" + usb + "," + status + ")"); }
    @Override public void onLightStatusChange(int status) { add("onLightStatusChange(" + status + ")"); }
    @Override public void onReversingStatusChange(int status) { add("onReversingStatusChange(" + status + ")"); }
    @Override public void onTurnStatusChange(int status) { add("onTurnStatusChange(" + status + ")"); }
    @Override public void onAuthenticateStatusChange(int status) { add("onAuthenticateStatusChange(" + status + ")"); }
    @Override public void onAudioFocusChanage(int focus, int status) { add("onAudioFocusChanage(" + focus + "," + status + ")"); }
    /**
     * Synchronized as well, so the map and its "onKeyLearn" entry, which carries no arguments, are
     * recorded together.
     */
    @Override public synchronized void onKeyLearn(Map valueMap) { lastKeyMap = valueMap; add("onKeyLearn"); }
    @Override public void sendCommonToSouce(int cmd, int arg1, int arg2) { add("sendCommonToSouce(" + cmd + "," + arg1 + "," + arg2 + ")"); }
    @Override public int sendKeyCode(int keyCode, int repeatCount, int action) {
        // Recorded before answering, so the call shows up whatever keyCodeAnswer holds.
        add("sendKeyCode(" + keyCode + "," + repeatCount + "," + action + ")");
        return keyCodeAnswer;
    }
}
