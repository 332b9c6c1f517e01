/*
 * Turns raw key frames into Android key events and keeps a learnable map from hardware key ids to
 * key values. handleKeyData edge-detects five key bytes per frame, looks each id up in the static
 * mKeyMap and sends down or up through KeyInfo. Two knob bytes become volume, media, tab or zoom
 * actions posted to the supplied Handler. Commands through handlerCmd drive learning: enter learn
 * mode, set a pending value, press a key to bind it, then save or clear by source, which rebuilds
 * mKeyMap from the static mKeyCodeMaps and persists it. A settings observer also cycles LED
 * entries to the MCU.
 */
package com.selrador.system.handler;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.selrador.system.config.SwcMapHelper;
import com.selrador.system.config.SwcMapInfo;
import com.selrador.system.jni.SystemCommunication;
import com.selrador.system.service.SpdService;
import com.selrador.system.source.SourceSave;
import com.selrador.system.utils.KeyInfo;
import com.selrador.system.utils.LogUtil;
import com.selrador.system.utils.UtilData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KeyHandler extends BaseHandler {
    private static final String TAG = "SpdService-KeyHandler";

    /**
     * Each flag is 1 while its key byte is nonzero, so a held key gives one down event, and one
     * release when the byte returns to 0.
     */
    private int KEY_SOURCE_PANEL_DOWN_MASK = 0;
    private int KEY_SOURCE_PANEL1_DOWN_MASK = 0;
    private int KEY_SOURCE_PANEL2_DOWN_MASK = 0;
    private int KEY_SOURCE_SCREEN_DOWN_MASK = 0;
    private int KEY_SOURCE_SWC_DOWN_MASK = 0;
    private int KEY_SOURCE_SWC1_DOWN_MASK = 0;

    /**
     * currentKeyId is the last pressed id that had a mapping, and releaseKeyEvent always releases
     * that one whichever byte went to zero; prevKeyId keeps the id before it.
     */
    private int prevKeyId = 0;
    private int currentKeyId = 0;
    /**
     * Static, so every KeyHandler shares it: maps key id to the KeyInfo used for live presses, and
     * useSwcMaps rebuilds it from mKeyCodeMaps.
     */
    private static HashMap<Integer, KeyInfo> mKeyMap = new HashMap<Integer, KeyInfo>();
    /**
     * Static map from key id to key value; null until LoadKeyMaps runs, so learn commands need
     * LoadKeyMaps first. This map is what gets persisted.
     */
    private static HashMap<Integer, Integer> mKeyCodeMaps;

    /**
     * Pending value from command 65538, waiting for the next hardware press in learn mode to give
     * it a key id; null means nothing is pending.
     */
    private KeyInfo mLearnKeyInfo;
    private boolean isLearnMode = false;

    /**
     * Set when a save or clear changed the stored map, so leaving learn mode reports what 2097155;
     * setLearnMode resets it.
     */
    private boolean isNeedSaveADC = false;

    private Context mContext;
    private SwcMapHelper mSwcHelper;

    private Handler mHandler;

    /**
     * Pull-up value loaded from saved settings and updated by MCU replies; command 65543 forwards
     * it only when it changes.
     */
    private int mPullUpSettings;

    public KeyHandler(Context context, IHandlerFinishedListener listener, Handler handler) {
        mContext = context;
        mFinishedListener = listener;
        // mHandler must be assigned before getSettingLedLoop below, which posts to it.
        mHandler = handler;
        type = UtilData.KEY_HANDLER;

        // Registering first lets later setting changes start or stop the LED loop; the immediate
        // read starts the loop if the setting is already on.
        registerSettingLedLoopObserver(mContext);
        getSettingLedLoop(mContext);
    }

    public void LoadKeyMaps(Context context) {
        // Only the first call builds the helper and the map; later calls just reload the pull-up
        // value.
        mPullUpSettings = SourceSave.getSettingIntValue(context, "PULL_UP_RESISTANCE", 0);
        if (mSwcHelper == null) {
            mSwcHelper = new SwcMapHelper(context);
            SwcMapInfo swcMapInfo = mSwcHelper.getSwcMapInfo();
            if (swcMapInfo != null)
                mKeyCodeMaps = swcMapInfo.mValueMaps;
            // With a stored map, useSwcMaps turns it into live entries; without one, an empty map
            // is created so learn commands have something to fill.
            if (mKeyCodeMaps == null)
                mKeyCodeMaps = new HashMap<Integer, Integer>();
            else {
                useSwcMaps();
                LogUtil.DLOG(TAG, "LoadKeyMaps size=" + mKeyCodeMaps.size());
            }
        }
    }

    public void sendSystemKey(int keyCode, int action) {
        KeyInfo.sendEvent(keyCode, action);
    }

    public void sendSystemKey(int keyCode, int action, int metaState) {
        KeyInfo.sendEventByMetaState(keyCode, action, metaState);
    }
    
	@Override
	public void handlerData(byte[] value) {
		handleKeyData(value);
	}
	
	@Override
	public void handlerCmd(Message msg) {
		// Commands 65538 and 65539 need msg.obj to hold a Bundle; 65664 falls back to arg1 when
		// there is none.
		Bundle bundle = null;
		if(msg.obj != null)
			 bundle = (Bundle) msg.obj;

		switch (msg.what) {
		case 65537:
			setLearnMode(msg.arg1 != 0);			
			break;
		case 65538:
			setLearnKeyValue(bundle.getInt("learn_value"));			
			break;
		case 65539:
			saveData(bundle.getBoolean("learn_save"),bundle.getInt("learn_source"));			
			break;
		case 65542:
			returnKeyMap();
			break;
		case 65664:
			{
				// A key code of 0 sends nothing; any other code is injected as a full press, down
				// then up.
				int syskey = bundle != null ? bundle.getInt("key_code",0) : msg.arg1;
				if (syskey != 0) {
                    LogUtil.DLOG(TAG, "system key" + syskey);
                    sendSystemKey(syskey,KeyEvent.ACTION_DOWN);
                    sendSystemKey(syskey,KeyEvent.ACTION_UP);
                }
			}
				
			break;

		case 65543:
			// The value goes to the MCU as a single byte under config id 100, so arg1 300 would be
			// sent as 44.
			if(mPullUpSettings != msg.arg1){
                mPullUpSettings = msg.arg1;
                byte[] send = new byte[1];
                send[0] = (byte) mPullUpSettings;
                SpdService.getInstance().sendMcuConfigSettings(100, send);
            }
			break;
		default:
			break;
		}
	}

    private void handleKeyData(byte[] data) {
         // Byte 2 is the command; for KEY_STATUS_IND the key bytes sit at indexes 3 to 7 and the
         // knob bytes at 8 and 9.
         int recCmd = data[2] & 0XFF;
        if (recCmd == SystemCommunication.KEY_STATUS_IND) {
            if (LogUtil.Debug) {
                StringBuilder str = new StringBuilder();
                for (int i = 0; i < data.length; i++) {
                    str.append(Integer.toHexString(data[i] & 0xFF) + " ");
                }
                LogUtil.DLOG(TAG, str.toString());
            }

            // While the panel byte at index 3 is nonzero, every other byte and both knobs are
            // skipped for that frame.
            if ((data[3] & 0xff) > 0) {

                if (KEY_SOURCE_PANEL_DOWN_MASK == 0) {
                    KEY_SOURCE_PANEL_DOWN_MASK = 1;
                    // The key id is source | index, so 0x40000 with index 0x07 gives 0x40007; the
                    // first argument becomes the KeyInfo device id.
                    buildKeyEvent(8208, 0x40000, data[3] & 0xff);
                }

            } else {
                if (KEY_SOURCE_PANEL_DOWN_MASK == 1) {
                    KEY_SOURCE_PANEL_DOWN_MASK = 0;
                    // Releases currentKeyId, the most recent mapped press, which is not
                    // necessarily the panel key.
                    releaseKeyEvent();
                }

                if ((data[4] & 0xff) > 0) {

                    if (KEY_SOURCE_PANEL1_DOWN_MASK == 0) {
                        KEY_SOURCE_PANEL1_DOWN_MASK = 1;
                        buildKeyEvent(8209, 0x50000, data[4] & 0xff);
                    }

                } else {
                    if (KEY_SOURCE_PANEL1_DOWN_MASK == 1) {
                        KEY_SOURCE_PANEL1_DOWN_MASK = 0;
                        releaseKeyEvent();
                    }
                }

                if ((data[5] & 0xff) > 0) {

                    if (KEY_SOURCE_PANEL2_DOWN_MASK == 0) {
                        KEY_SOURCE_PANEL2_DOWN_MASK = 1;
                        buildKeyEvent(8210, 0x60000, data[5] & 0xff);
                    }

                } else {
                    if (KEY_SOURCE_PANEL2_DOWN_MASK == 1) {
                        KEY_SOURCE_PANEL2_DOWN_MASK = 0;
                        releaseKeyEvent();
                    }
                }

                if ((data[6] & 0xff) > 0) {

                    if (KEY_SOURCE_SWC_DOWN_MASK == 0) {
                        KEY_SOURCE_SWC_DOWN_MASK = 1;
                        buildKeyEvent(8224, 0x20000, data[6] & 0xff);
                    }

                } else {
                    if (KEY_SOURCE_SWC_DOWN_MASK == 1) {
                        KEY_SOURCE_SWC_DOWN_MASK = 0;
                        releaseKeyEvent();
                    }
                }

                if ((data[7] & 0xff) > 0) {
                    if (KEY_SOURCE_SWC1_DOWN_MASK == 0) {
                        KEY_SOURCE_SWC1_DOWN_MASK = 1;
                        buildKeyEvent(8225, 0x30000, data[7] & 0xff);
                    }

                } else {
                    if (KEY_SOURCE_SWC1_DOWN_MASK == 1) {
                        KEY_SOURCE_SWC1_DOWN_MASK = 0;
                        releaseKeyEvent();
                    }
                }

                int keyCode = 0;
                int turnKeyEvent = 0;
                int leftKnobValue = 0;
                int rightKnobValue = 0;
                // The knob configuration is read again on every frame, so a change takes effect on
                // the next turn.
                int keyConfig = SpdService.getInstance().getConfigInfo("SETTING_KEY_CONFIG");
                leftKnobValue = (data[8] & 0xff);
                rightKnobValue = (data[9] & 0xff);

                // config bits: 1 reverse left knob, 2 reverse right knob, 4 swap knobs, 8 right knob sends TAB
                boolean leftKnobReverse = (keyConfig & 0x01) == 0x01;
                boolean rightKnobReverse = (keyConfig & 0x02) == 0x02;
                boolean leftRightSwitch = (keyConfig & 0x04) == 0x04;
                boolean isTabKnob = (keyConfig & 0x08) == 0x08;

                LogUtil.DLOG(TAG, "knob key:" + keyConfig + ",leftKnobReverse:" + leftKnobReverse + ",rightKnobReverse:" + rightKnobReverse
                        + ",leftRightSwitch:" + leftRightSwitch + ",isTabKnob:" + isTabKnob
                        + ",leftKnobValue:" + leftKnobValue + ",rightKnobValue:" + rightKnobValue);

                // The swap happens after the log line, so the log shows the unswapped bytes.
                if (leftRightSwitch) {
                    leftKnobValue = data[9] & 0xff;
                    rightKnobValue = data[8] & 0xff;
                }

                // A left turn lowers the volume unless reversed; 0xFE counts as a left turn, 0x02
                // as a right turn, and 0x00 or 0x80 as no turn.
                if (isTurnLeft(leftKnobValue)) {
                    if (leftKnobReverse)
                        keyCode = KeyEvent.KEYCODE_VOLUME_UP;
                    else
                        keyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
                } else if (isTurnRight(leftKnobValue)) {
                    if (leftKnobReverse) {
                        keyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
                    } else
                        keyCode = KeyEvent.KEYCODE_VOLUME_UP;
                }

                if (keyCode != 0) {
                    // Removing before posting keeps at most one pending posting of the single
                    // shared runnable.
                    mHandler.removeCallbacks(mKeyRunnable);
                    mHandler.post(getKeyRunnable(keyCode));
                }

                keyCode = 0;
                int metaKeyStatus = 0;

                // Whichever direction ends up as MEDIA_PREVIOUS, or as TAB in that same direction,
                // carries META_SHIFT_ON. handleTabKey reads that flag as the reverse direction.
                if (isTurnLeft(rightKnobValue)) {
                    if (rightKnobReverse) {
                        if (isTabKnob)
                            keyCode = KeyEvent.KEYCODE_TAB;
                        else
                            keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
                    } else {
                        if (isTabKnob)
                            keyCode = KeyEvent.KEYCODE_TAB;
                        else
                            keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                        metaKeyStatus = KeyEvent.META_SHIFT_ON;
                    }
                } else if (isTurnRight(rightKnobValue)) {
                    if (rightKnobReverse) {
                        if (isTabKnob)
                            keyCode = KeyEvent.KEYCODE_TAB;
                        else
                            keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                        metaKeyStatus = KeyEvent.META_SHIFT_ON;
                    } else {
                        if (isTabKnob)
                            keyCode = KeyEvent.KEYCODE_TAB;
                        else
                            keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
                    }
                }

                // handleTabKey may rewrite TAB or swallow it by returning 0; any code other than
                // TAB passes through unchanged.
                turnKeyEvent = handleTabKey(keyCode, metaKeyStatus);
                if (turnKeyEvent != 0) {
                    mHandler.removeCallbacks(mKeyRunnable);
                    mHandler.post(getKeyRunnable(turnKeyEvent, metaKeyStatus));
                }
            }


        } else if (recCmd == SystemCommunication.GET_SWC_CFM) {
            // Byte 3 of this reply is the pull-up value; the helper gets the whole frame together
            // with offset 3.
            mPullUpSettings = data[3] & 0xff;
            if (mSwcHelper != null) {
                mSwcHelper.outPutSWCADValue(data, 3);
            }
        }
    }

    /**
     * Values 0x01 to 0x7F count as right turns; 0 and 0x80 are neither.
     */
    private boolean isTurnRight(int rightKnobValue) {
        return rightKnobValue >= 0x01 && rightKnobValue < 0x80;
    }

    /**
     * Any value from 0x81 to 0xFF counts as a left turn.
     */
    private boolean isTurnLeft(int rightKnobValue) {
        return rightKnobValue >= 0x81;
    }

    /**
     * Acts only on TAB and picks the action by foreground activity name. In the first listed app,
     * shift zooms in and no shift zooms out, returning 0 so no key is sent. In the two others,
     * shift becomes DPAD_LEFT and no shift DPAD_RIGHT; anywhere else TAB is kept.
     */
    private int handleTabKey(int keyCode, int metaKeyStatus) {

        if (keyCode != KeyEvent.KEYCODE_TAB)
            return keyCode;

        String topName = SpdService.getInstance().getCurrentActivityName();
        LogUtil.DLOG(TAG, "handleTurnKey:" + topName);

        if ("com.autonavi.amapauto".equals(topName)) {
            if (metaKeyStatus == KeyEvent.META_SHIFT_ON) {
                SpdService.getInstance().naviZoomIn();
            } else {
                SpdService.getInstance().naviZoomOut();
            }
            return 0;
        } else if ("com.zjinnova.zlink".equals(topName) || "com.huawei.hicar".equals(topName)) {
            if (metaKeyStatus == KeyEvent.META_SHIFT_ON)
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
            else
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }

        return keyCode;
    }

    /**
     * Sends down then up with the stored meta state; the one instance is reused, and each
     * getKeyRunnable call overwrites its fields.
     */
    class KeyRunnable implements Runnable {
        private int keyCode;
        private int metaState;

        @Override
        public void run() {
            sendSystemKey(keyCode, KeyEvent.ACTION_DOWN, metaState);
            sendSystemKey(keyCode, KeyEvent.ACTION_UP, metaState);
        }

        public void setKeyCode(int keyCode) {
            setKeyCode(keyCode, 0);
        }

        public void setKeyCode(int keyCode, int metaState) {
            LogUtil.DLOG(TAG, "setKeyCode:" + keyCode + " metaState = " + metaState);
            this.keyCode = keyCode;
            this.metaState = metaState;
        }
    }

    private KeyRunnable mKeyRunnable;

    /**
     * Creates the shared runnable on first use and sets meta state 0.
     */
    private KeyRunnable getKeyRunnable(int keyCode) {
        if (mKeyRunnable == null) {
            mKeyRunnable = new KeyRunnable();
        }
        mKeyRunnable.setKeyCode(keyCode);
        return mKeyRunnable;
    }

    private KeyRunnable getKeyRunnable(int keyCode, int metaState) {
        if (mKeyRunnable == null) {
            mKeyRunnable = new KeyRunnable();
        }
        mKeyRunnable.setKeyCode(keyCode, metaState);
        return mKeyRunnable;
    }

    /**
     * In learn mode with a pending value, binds this id to that value in mKeyCodeMaps, clears the
     * pending value and reports the map with what 2097154; a press with nothing pending is
     * ignored. Outside learn mode, a mapped id sends ACTION_DOWN and reports its KeyInfo with what
     * 2097153; an unmapped id does nothing.
     */
    private void buildKeyEvent(int deviceID, int source, int index) {
        int keyId = source | index;
        LogUtil.DLOG(TAG, "isLearnMode:" + isLearnMode + " index = " + index);
        if (isLearnMode) {
            if (mLearnKeyInfo != null) {
                mLearnKeyInfo.setKeyId(keyId);
                mKeyCodeMaps.put(keyId, mLearnKeyInfo.getKeyValue());
                mLearnKeyInfo = null;
                if (mFinishedListener != null)
                    mFinishedListener.notifyHandlerFinished(2097152,
                            2097154,
                            mKeyCodeMaps);
            }
        } else {
            KeyInfo keyInfo = mKeyMap.get(keyId);
            if (keyInfo != null) {
                // prevKeyId changes only when a different id is pressed, so repeated presses of
                // one key keep the earlier id.
                if (currentKeyId != keyId) {
                    prevKeyId = currentKeyId;
                    currentKeyId = keyId;
                }
                keyInfo.setDeviceID(deviceID);
                keyInfo.sendKeyAction(KeyEvent.ACTION_DOWN);
                if (mFinishedListener != null)
                    mFinishedListener.notifyHandlerFinished(2097152,
                            2097153,
                            keyInfo);
            }
        }
    }

    private void releaseKeyEvent() {
        KeyInfo keyInfo = mKeyMap.get(currentKeyId);
        if (keyInfo != null) {
            // An up event is sent only when getAction() returns 0, the value of
            // KeyEvent.ACTION_DOWN.
            if (keyInfo.getAction() == 0) {
                keyInfo.sendKeyAction(KeyEvent.ACTION_UP);
                if (mFinishedListener != null)
                    mFinishedListener.notifyHandlerFinished(2097152,
                            2097153,
                            keyInfo);
            }
        }
    }

    /**
     * Copies each live KeyInfo's value into mKeyCodeMaps, overwriting matching ids, then reports
     * the map with what 2097154.
     */
    private void returnKeyMap() {
        Iterator<Map.Entry<Integer, KeyInfo>> iterator = mKeyMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, KeyInfo> entry = iterator.next();
            int keyId = entry.getKey();
            KeyInfo keyInfo = entry.getValue();
            mKeyCodeMaps.put(keyId, keyInfo.getKeyValue());
        }

        if (mFinishedListener != null)
            mFinishedListener.notifyHandlerFinished(2097152,
                    2097154,
                    mKeyCodeMaps);
    }

    /**
     * Entering and leaving both clear mKeyCodeMaps. Entering refills it from mKeyMap and reports
     * it; leaving reports what 2097155 only if a save or clear happened since. isNeedSaveADC is
     * reset in both cases.
     */
    private void setLearnMode(boolean flag) {
        isLearnMode = flag;
        LogUtil.DLOG(TAG, "setLearnMode = " + flag);
        mKeyCodeMaps.clear();
        if (isLearnMode) {
            returnKeyMap();

        } else {
            if (isNeedSaveADC)
                if (mFinishedListener != null)
                    mFinishedListener.notifyHandlerFinished(2097152,
                            2097155,
                            0);
        }

        isNeedSaveADC = false;

    }

    /**
     * Reuses the pending KeyInfo if there is one, so a second value sent before any press replaces
     * the first.
     */
    private void setLearnKeyValue(int value) {
        if (mLearnKeyInfo == null)
            mLearnKeyInfo = new KeyInfo();
        mLearnKeyInfo.setKeyValue(value);
    }

    /**
     * Rebuilds mKeyMap entirely from mKeyCodeMaps, dropping any live entry whose id is no longer
     * mapped.
     */
    private void useSwcMaps() {
        Iterator<Map.Entry<Integer, Integer>> iterator = mKeyCodeMaps.entrySet().iterator();
        mKeyMap.clear();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> entry = iterator.next();
            int keyId = entry.getKey();
            int keyValue = entry.getValue();
            KeyInfo keyInfo = new KeyInfo(keyId, keyValue);
            mKeyMap.put(keyId, keyInfo);
        }
    }

    /**
     * save false clears the given source. save true makes the learned map live, persists it when a
     * helper exists, and flags a save only if the map is nonempty.
     */
    private void saveData(boolean save, int source) {
        if (!save) {
            isNeedSaveADC = true;
            cleanBySource(source);
        } else {
            useSwcMaps();
            if (mSwcHelper != null)
                mSwcHelper.outPutSwcMapInfo(mKeyCodeMaps, source);

            if (mKeyCodeMaps.size() > 0) {
                isNeedSaveADC = true;
            }
        }

    }

    /**
     * Clears mKeyMap, then removes ids whose upper 16 bits match the source: 0x20005 masks to
     * 0x20000 and is removed for source 0. Any other source removes nothing but still rebuilds and
     * persists.
     */
    private void cleanBySource(int source) {
        mKeyMap.clear();
        Iterator<Map.Entry<Integer, Integer>> iterator = mKeyCodeMaps.entrySet().iterator();
        LogUtil.DLOG(TAG, "cleanBySource=" + mKeyCodeMaps.size() + " source:" + source);
        while (iterator.hasNext()) {
            int keyId = iterator.next().getKey();
            int type = keyId & 0xFFFF0000;
            // source 0 clears steering wheel keys, source 1 clears panel keys
            if (source == 0) {
                if (type == 0x20000 || type == 0x30000)
                    iterator.remove();
            } else if (source == 1) {
                if (type == 0x40000 || type == 0x50000 || type == 0x60000)
                    iterator.remove();

            }
        }

        // Tells the service which source was cleared: 4 for source 0, 5 for source 1.
        if (source == 0)
            SpdService.getInstance().reportSystemKey((byte) 2, 4);
        else if (source == 1)
            SpdService.getInstance().reportSystemKey((byte) 2, 5);

        useSwcMaps();
        if (mSwcHelper != null)
            mSwcHelper.outPutSwcMapInfo(mKeyCodeMaps, source);

    }

    private final String SETTING_LED_LOOP = "SETTING_LED_LOOP";

    /**
     * Seven three-byte entries that loopSetLedColor sends in turn to the MCU under config id 131.
     */
    private final byte[][] ledColorArray = {
            {(byte) 0xff, (byte) 0x00, (byte) 0xff},
            {(byte) 0xff, (byte) 0xff, (byte) 0x00},
            {(byte) 0x00, (byte) 0xff, (byte) 0xff},
            {(byte) 0xff, (byte) 0x00, (byte) 0x00},
            {(byte) 0x00, (byte) 0x00, (byte) 0xff},
            {(byte) 0x00, (byte) 0xff, (byte) 0x00},
            {(byte) 0xff, (byte) 0xff, (byte) 0xff}
    };

    /**
     * Watches the setting's URI and its descendants; does nothing without a context.
     */
    private void registerSettingLedLoopObserver(Context context) {
        if (context == null) return;
        context.getContentResolver()
                .registerContentObserver(Settings.System.getUriFor(SETTING_LED_LOOP), true,
                        spdSettingLedLoopObserver);
    }

    /**
     * Built with a null Handler; each change re-reads the setting and restarts or stops the loop.
     */
    private ContentObserver spdSettingLedLoopObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            getSettingLedLoop(mContext);
        }
    };

    /**
     * Pending runs are removed first, so only one loop runs however often the setting changes. A
     * value of 0 stops the loop; any other value restarts it from the current index.
     */
    private void getSettingLedLoop(Context context) {
        if (context == null) return;
        int value = Settings.System.getInt(context.getContentResolver(), SETTING_LED_LOOP, 0);
        Log.d(TAG, "SETTING_LED_LOOP: " + value);

        mHandler.removeCallbacks(loopSetLedColorRunnable);
        if (value != 0) {
            mHandler.post(loopSetLedColorRunnable);
        }
    }

    /**
     * Sends one entry, then reposts itself after 2000 ms, so it keeps running until its callbacks
     * are removed.
     */
    private Runnable loopSetLedColorRunnable = new Runnable() {
        @Override
        public void run() {
            loopSetLedColor();
            mHandler.postDelayed(loopSetLedColorRunnable, 2 * 1000);
        }
    };

    private int ledColorIndex = 0;
    private void loopSetLedColor() {
        // Wraps the index back to 0 after the last entry, so the call after entry 6 sends entry 0.
        if (ledColorIndex >= ledColorArray.length || ledColorIndex <= 0) ledColorIndex = 0;
        byte[] color = ledColorArray[ledColorIndex];
        byte[] data = new byte[3];
        data[0] = color[0];
        data[1] = color[1];
        data[2] = color[2];
        // Sends a fresh three-byte copy of the entry, not the table row itself.
        SpdService.getInstance().sendMcuConfigSettings(131, data);
        ledColorIndex++;
    }
}
