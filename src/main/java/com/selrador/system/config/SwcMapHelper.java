/*
 * Moves a key map between persistent integer settings and SpdHal. The map has up to 60 slots in
 * four groups of 15, each keyed by a group base OR the slot number. getSwcMapInfo fills the map
 * from the settings. outPutSwcMapInfo replaces the map, saves every slot to the settings and sends
 * all 60 converted key bytes to SpdHal in one write. outPutSWCADValue separately forwards a raw
 * byte buffer to SpdHal and spreads its values over numbered voltage settings.
 */
package com.selrador.system.config;

import android.content.Context;

import com.selrador.system.jni.SpdHal;
import com.selrador.system.source.SourceSave;
import com.selrador.system.utils.ConfigUtils;
import com.selrador.system.utils.LogUtil;

import java.util.HashMap;

public class SwcMapHelper {
	public static final String TAG = "SpdService-SwcMap";
    private Context mContext;
    private SwcMapInfo mSwcMapInfo;
    
    public SwcMapHelper(Context context) {
        mContext =  context;
        mSwcMapInfo = new SwcMapInfo();
    }
    
    /**
     * Merges the stored settings into the current map without clearing it, so a slot whose setting
     * is zero keeps whatever value the map already held.
     */
    public SwcMapInfo getSwcMapInfo() {
        getSwcMapInfoByContent();
        return mSwcMapInfo;
    }

    public void setSystemConfigInfo(SwcMapInfo swcInfo) {
        mSwcMapInfo = swcInfo;
    }

    /**
     * The map is replaced only when an info object exists; its ids must follow the scheme below
     * (e.g. 0x40003 for AD_KEY_1_3), or its entries are not saved or sent.
     */
    public void outPutSwcMapInfo(HashMap<Integer, Integer> swcMaps, int source_type) {
        if(null != mSwcMapInfo)
            mSwcMapInfo.mValueMaps = swcMaps;
        outPutSwcMapInfo2Content(source_type);
    }
    
    /**
     * With pos 3: PULL_UP_RESISTANCE = info[3], SWC_VOLTAGE_1_1..15 = info[4..18],
     * SWC_VOLTAGE_2_1..15 = info[19..33], and when info[0] is 63 or more, AD_VOLTAGE_1_1..15 =
     * info[34..48] and AD_VOLTAGE_2_1..15 = info[49..63].
     */
    public void outPutSWCADValue(byte[] info, int pos) {
        try{
            // The first write always sends bytes 3..33 (31 bytes); the second, only when info[0]
            // read unsigned is 63 or more, sends bytes 34..63 (30 bytes).
            byte[] buff = new byte[31];
            System.arraycopy(info, 3, buff, 0, buff.length);
            SpdHal.getSpdHalService().WriteSpdCfgData(0, buff, buff.length, 0x68);
        }catch(Exception e){
            LogUtil.DLOG(TAG, "WriteSpdCfgData swcvalue failed!");
        };
        if((info[0] & 0xff) >= 63) {
            try{
                byte[] buff = new byte[30];
                System.arraycopy(info, 34, buff, 0, buff.length);
                SpdHal.getSpdHalService().WriteSpdCfgData(0, buff, buff.length, 14);
            }catch(Exception e) {
                LogUtil.DLOG(TAG, "WriteSpdCfgData advalue failed!");
            }
        }

        // & 0xff saves each byte as 0..255, so a byte of -1 is stored as 255.
        SourceSave.setSettingIntValue(mContext,"PULL_UP_RESISTANCE", info[pos] & 0xff);
        pos += 1;
        for (int i = 0; i < 15; i++){
            SourceSave.setSettingIntValue(mContext,"SWC_VOLTAGE_1_" + (i + 1), info[pos]& 0xff);
            pos += 1;
        }
        for (int i = 0; i < 15; i++){
            SourceSave.setSettingIntValue(mContext,"SWC_VOLTAGE_2_" + (i + 1), info[pos]& 0xff);
            pos += 1;
        }
        if((info[0] & 0xff) >= 63) {
            for (int i = 0; i < 15; i++){
                SourceSave.setSettingIntValue(mContext,"AD_VOLTAGE_1_" + (i + 1), info[pos]& 0xff);
                pos += 1;
            }
            for (int i = 0; i < 15; i++){
                SourceSave.setSettingIntValue(mContext,"AD_VOLTAGE_2_" + (i + 1), info[pos]& 0xff);
                pos += 1;
            }
        }
    }
    
    private void outPutSwcMapInfo2Content(int source_type) {
        String key;
        HashMap<Integer, Integer> keymaps = mSwcMapInfo.mValueMaps;
        int key_id;
        int keycode;
        int key_pos = 0;

        // Byte layout: indexes 0-14 hold AD_KEY_1, 15-29 AD_KEY_2, 30-44 KEY_SWC_STUDY_1 and 45-59
        // KEY_SWC_STUDY_2, since key_pos keeps counting across all four loops.
        byte[] study_key = new byte[60];
        key = "AD_KEY_1_";
        // i runs from 1 to 15, giving ids 0x40001..0x4000F and settings AD_KEY_1_1..AD_KEY_1_15.
        for(int i = 0x01; i < 0x10; i++)
        {
            key_id = 0x40000| i;
            Integer object = keymaps.get(key_id);
            // Missing slots are saved and sent as 0, which overwrites any earlier setting.
            keycode = (null != object) ? object.intValue() : 0;
            SourceSave.setSettingIntValue(mContext, key + i ,keycode);
            study_key[key_pos] = ConfigUtils.keyToMcuKey(keycode);
            key_pos++;
        }
        key = "AD_KEY_2_";
        for(int i = 0x01; i<0x10; i++)
        {
            key_id = 0x50000|i;
            Integer object = keymaps.get(key_id);
            keycode = (null != object) ? object.intValue() : 0;
            SourceSave.setSettingIntValue(mContext, key + i ,keycode);
            study_key[key_pos] = ConfigUtils.keyToMcuKey(keycode);
            key_pos++;
        }
        key = "KEY_SWC_STUDY_1_";
        for(int i = 0x01; i<0x10; i++)
        {
            key_id = 0x20000|i;
            Integer object = keymaps.get(key_id);
            keycode = (null != object) ? object.intValue() : 0;
            SourceSave.setSettingIntValue(mContext, key + i ,keycode);
            study_key[key_pos] = ConfigUtils.keyToMcuKey(keycode);
            key_pos++;
        }
        key = "KEY_SWC_STUDY_2_";
        for(int i = 0x01; i<0x10; i++)
        {
            key_id = 0x30000|i;
            Integer object = keymaps.get(key_id);
            keycode = (null != object) ? object.intValue() : 0;
            SourceSave.setSettingIntValue(mContext, key + i ,keycode);
            study_key[key_pos] = ConfigUtils.keyToMcuKey(keycode);
            key_pos++;
        }

        // Sent in one write after every setting is saved; on failure source_type is logged, and it
        // is used only here.
        try {
            SpdHal.getSpdHalService().WriteSpdCfgData(0, study_key, study_key.length, 44);
        } catch (Exception e) {
            LogUtil.DLOG(TAG, "WriteSpdCfgData key failed :" + source_type);
        }
    }
    
    private boolean getSwcMapInfoByContent() {
        String key;
        HashMap<Integer, Integer> keymaps = mSwcMapInfo.mValueMaps;
        int key_id;
        int keycode;
        key = "AD_KEY_1_";
        for(int i = 0x01; i<0x10; i++)
        {
            keycode = SourceSave.getSettingIntValue(mContext, key + i , 0);
            // A stored zero means unset and is skipped, so a slot is never loaded with keycode 0.
            if(0 != keycode){
                key_id = 0x40000|i;
                keymaps.put(key_id, keycode);
            }
        }
        key = "AD_KEY_2_";
        for(int i = 0x01; i<0x10; i++)
        {
            keycode = SourceSave.getSettingIntValue(mContext, key + i , 0);
            if(0 != keycode){
                key_id = 0x50000|i;
                keymaps.put(key_id, keycode);
            }
        }
        key = "KEY_SWC_STUDY_1_";
        for(int i = 0x01; i<0x10; i++)
        {
            keycode = SourceSave.getSettingIntValue(mContext, key + i , 0);
            if(0 != keycode ){
                key_id = 0x20000|i;
                keymaps.put(key_id, keycode);
            }
        }
        key = "KEY_SWC_STUDY_2_";
        for(int i = 0x01; i<0x10; i++)
        {
            keycode = SourceSave.getSettingIntValue(mContext, key + i , 0);
            if(0 != keycode ){
                key_id = 0x30000|i;
                keymaps.put(key_id, keycode);
            }
        }
        // Tells whether any slot is mapped; getSwcMapInfo ignores the result.
        return keymaps.size() > 0;
    }
   
}
