/*
 * Each setter stores its argument in a public field or map, keyed by channel, pin or tag, for
 * tests to read. WriteDataBuffer and WriteSpdCfgData merge bytes into a per-tag array at the given
 * offset and grow it when needed; writing 4 bytes at offset 6 to a 2-byte tag gives 10 bytes, with
 * zeros between. ReadDataBuffer copies the smallest of the requested size, the buffer length and
 * the bytes left after the offset. It gives -1 for an unknown tag or an offset past the end.
 */
package com.selrador.host;

import android.spd.ISpdAudioStateChangeCallBack;
import android.spd.ISpdHalService;
import android.spd.ISpdTransferCallBack;
import android.spd.ISpdTtsPlayStateChangeCallBack;
import android.spd.TouchAreaInfo;
import android.spd.TouchKeyInfo;
import android.spd.TouchOriginInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor HAL service "spd.Hal" (a device). It keeps what it is told and answers
 * reads from that state; the host registers it under "spd.Hal" before SpdService is built, as the
 * device's system does before this program runs. A GPIO pin nobody has set reads -1, which the
 * HAL gives for a failed read.
 */
public class SpdHalStandIn extends ISpdHalService.Stub {
    public final Map<Integer, Integer> gpio = new HashMap<Integer, Integer>();
    public int audioChannel = -1;
    public int audioMute = -1;
    public int beepVolume = -1;
    public int beepPlay = -1;
    public final Map<Integer, Integer> boostGain = new HashMap<Integer, Integer>();
    public final Map<Integer, Integer> mixerPercent = new HashMap<Integer, Integer>();
    public final Map<Integer, Integer> mixerEnable = new HashMap<Integer, Integer>();
    public int brightness = -1;
    public int fmSenderEnable = -1;
    public int fmSenderFreq = -1;
    public int usbOtgRole = -1;
    public int usbShareNetworkDefault = 0;
    public int extDeviceInits = 0;
    public final Map<Integer, String[]> naviPackages = new HashMap<Integer, String[]>();
    public TouchAreaInfo touchArea;
    public TouchOriginInfo touchOrigin;
    public TouchKeyInfo touchKeys;
    public int[] lastTouchPoint;
    public final Map<Integer, byte[]> dataBuffers = new HashMap<Integer, byte[]>();
    public final Map<Integer, byte[]> cfgData = new HashMap<Integer, byte[]>();
    public ISpdTransferCallBack transferCallBack;
    public ISpdAudioStateChangeCallBack audioStateCallBack;
    public ISpdTtsPlayStateChangeCallBack ttsCallBack;

    private static void put(Map<Integer, byte[]> store, int tag, byte[] data, int size, int offset) {
        byte[] old = store.get(tag);
        byte[] now = old == null ? new byte[offset + size] : old;
        if (now.length < offset + size) {
            now = Arrays.copyOf(old, offset + size);
        }
        System.arraycopy(data, 0, now, offset, size);
        store.put(tag, now);
    }

    @Override public synchronized void SetAudioChannel(int channel) { audioChannel = channel; }
    @Override public synchronized int getGpioValue(int pin) { Integer v = gpio.get(pin); return v == null ? -1 : v; }
    @Override public synchronized void setGpioValue(int pin, int value) { gpio.put(pin, value); }
    @Override public synchronized void SetAudioMixerPercent(int channel, int percent) { mixerPercent.put(channel, percent); }
    @Override public synchronized void SetAudioMixerEnable(int channel, int enable) { mixerEnable.put(channel, enable); }
    @Override public synchronized int SendTouchPoint(int type, int action, int x, int y) {
        lastTouchPoint = new int[]{type, action, x, y};
        return 0;
    }
    @Override public synchronized void SetTouchAreaInfo(TouchAreaInfo info) { touchArea = info; }
    @Override public synchronized void SetTouchOriginInfo(TouchOriginInfo info) { touchOrigin = info; }
    @Override public synchronized void SetTouchKeyInfo(TouchKeyInfo info) { touchKeys = info; }
    @Override public synchronized int ReadDataBuffer(int tag, byte[] buffer, int bufferSize, int offset) {
        byte[] stored = dataBuffers.get(tag);
        if (stored == null || offset >= stored.length) {
            return -1;
        }
        int n = Math.min(Math.min(bufferSize, buffer.length), stored.length - offset);
        System.arraycopy(stored, offset, buffer, 0, n);
        return n;
    }
    @Override public synchronized int WriteDataBuffer(int tag, byte[] buffer, int bufferSize, int offset) {
        put(dataBuffers, tag, buffer, bufferSize, offset);
        return bufferSize;
    }
    @Override public synchronized void WriteSpdCfgData(int tag, byte[] buffer, int bufferSize, int offset) {
        put(cfgData, tag, buffer, bufferSize, offset);
    }
    @Override public synchronized void SetUsbOtgRole(int role) { usbOtgRole = role; }
    @Override public synchronized void InitExtDevice() { extDeviceInits++; }
    @Override public synchronized void SetNaviPackageNames(int type, String[] pkgNames) { naviPackages.put(type, pkgNames); }
    @Override public synchronized void SetAudioBeepVolume(int volume) { beepVolume = volume; }
    @Override public synchronized void SetAudioBeepPlay(int playMode) { beepPlay = playMode; }
    @Override public synchronized void SetAudioMute(int muteAll) { audioMute = muteAll; }
    @Override public synchronized void SetAudioBoostCustGain(int gainType, int gain) { boostGain.put(gainType, gain); }
    @Override public synchronized void SetBackLightBrightness(int value) { brightness = value; }
    @Override public synchronized void SetFmSenderEnable(int enable) { fmSenderEnable = enable; }
    @Override public synchronized void SetFmSenderFreq(int freq) { fmSenderFreq = freq; }
    @Override public synchronized void SetTransferCallBack(ISpdTransferCallBack callBack) { transferCallBack = callBack; }
    @Override public synchronized void SetAudioStateChangeCallBack(ISpdAudioStateChangeCallBack callBack) { audioStateCallBack = callBack; }
    @Override public synchronized void SetTtsPlayStateChangeCallBack(ISpdTtsPlayStateChangeCallBack callBack) { ttsCallBack = callBack; }
    @Override public synchronized int GetUsbShareNetworkDefaultState() { return usbShareNetworkDefault; }
}
