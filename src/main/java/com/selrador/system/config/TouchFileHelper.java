/*
 * Supplies touch key data to the SpdHal service and manages a saved screen key file. syncTouchData
 * reads ten touch slots from Settings.System into the static mTouchPos array and turns each stored
 * key index into a key code. It then packs the usable slots into a TouchKeyInfo and sends it to
 * the HAL. readSaved parses screen_config.xml in a given directory into TouchKey objects keyed by
 * screen id, and cleanData deletes that file. mTouchPos is overwritten in full by each read, so it
 * holds only the latest Settings values.
 */
package com.selrador.system.config;

import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;
import android.spd.TouchKey;
import android.spd.TouchKeyInfo;
import android.util.AtomicFile;
import android.util.Log;

import com.selrador.system.jni.SpdHal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TouchFileHelper {
    public static final String SCREEN_CONFIG_FILE = "screen_config.xml";
 
	/**
	 * The map is keyed by slot position 0 to 9. A slot is dropped when either coordinate is 0 or
	 * its key code is 0; for example, a slot with x 120 and y 0 is skipped even if it has a code.
	 */
	private static Map<Integer, TouchKey> readSavedData(Context context) {
		Map<Integer, TouchKey> keyMaps = new HashMap<Integer, TouchKey>();
		initCenterPoint(context);	
        
		for (int i = 0; i < mTouchPos.length; i++) {
        	
        	if (mTouchPos[i] == null ||
        		mTouchPos[i].x == 0 || mTouchPos[i].y == 0)
        	{
        		continue;
        	}
        	
            TouchKey touchKey = new TouchKey();
            touchKey.code = mTouchPos[i].code;
            touchKey.x = mTouchPos[i].x;
            touchKey.y = mTouchPos[i].y;
            touchKey.x_offset = mTouchPos[i].xOffset;
            touchKey.y_offset = mTouchPos[i].yOffset;
            if (touchKey.code != 0) {
                keyMaps.put(mTouchPos[i].position, touchKey);
            }
        }
        
        return keyMaps;
	}
    
    /**
     * Ten slots, matching the setting suffixes 1 to 10 that initCenterPoint reads.
     */
    private static TouchPos[] mTouchPos = new TouchPos[10];
    
    private static class TouchPos  {
        public int x;
        public int y;
        public int xOffset;
        public int yOffset;
        public int code;
        public int position;
    }
    // key codes, matched by position with TOUCH_INDEX
    private static final int[] TOUCH_MAP = {
        443,
        374,
        369,
        165,
        163,
        172,
        158,
        115,
        114,
        113,
        362,
        363,
        164,
        424,
        425,
        408,
        364,
        373,
        385,
        386,
        365,
        0,
    };
    // stored key indexes, matched by position with TOUCH_MAP
    private static final int[] TOUCH_INDEX = {
        22,
        57,
        52,
        30,
        29,
        1,
        2,
        20,
        21,
        33,
        45,
        46,
        27,
        107,
        108,
        91,
        47,
        56,
        68,
        69,
        48,
        0,
    };
    /**
     * Both tables must stay the same length and order. For example, stored index 22 is at position
     * 0 and gives code 443. The Settings default of 0, like any index not in the table, takes the
     * last pair and gives code 0, which readSavedData drops.
     */
    private static int indexToCode(int index) {
        // code holds a table position, not a key code, until TOUCH_MAP converts it at the return.
        int code = TOUCH_INDEX.length - 1;
        for (int i = 0; i < TOUCH_INDEX.length; i++) {
            if (index == TOUCH_INDEX[i]) {
                code = i;
                break;
            }
        }
        return TOUCH_MAP[code];
    }
	
    private static void initCenterPoint(Context context) { 
        // Slot i reads settings numbered i+1. Slot 0 uses TOUCH_POS_X1, TOUCH_POS_Y1, their
        // _OFFSET keys and TOUCH_MAP_KEY1, and any missing setting reads as 0.
        for (int i = 0; i < mTouchPos.length; i++) {
            TouchPos touchPos = new TouchPos();
            int index = i+1;
            touchPos.position = i;
            touchPos.x = getSettingsSystem(context, "TOUCH_POS_X" + index, 0);
            touchPos.xOffset = getSettingsSystem(context, "TOUCH_POS_X" + index + "_OFFSET", 0);
            touchPos.y = getSettingsSystem(context, "TOUCH_POS_Y" + index, 0);
            touchPos.yOffset = getSettingsSystem(context, "TOUCH_POS_Y" + index + "_OFFSET", 0);
            int keyIndex = getSettingsSystem(context, "TOUCH_MAP_KEY" + index, 0);
            touchPos.code = indexToCode(keyIndex);
            mTouchPos[i] = touchPos;
        }
    }

	private static int getSettingsSystem(Context context, String key, int def)
    {
        // Settings.System.getInt returns def when the key is absent or when its stored value is
        // not an integer.
        return android.provider.Settings.System.getInt(context.getContentResolver(),
                key,
                def
                );
    }
    
	public static void syncTouchData(Context context) {
    	try {
    		
    		Map<Integer, TouchKey> mKeyMaps = readSavedData(context);
    		
	    	TouchKeyInfo mLearnInfo = new TouchKeyInfo();
	        Map.Entry<Integer, TouchKey> entry;
	        TouchKey key;
	        int cnt = 0;
	
	        // Values are copied in the map's iteration order into consecutive TouchKeyInfo slots
	        // starting at 0. The slot position used as the map key is not sent.
	        Iterator<Map.Entry<Integer, TouchKey>> iter = mKeyMaps.entrySet().iterator();
	        while (iter.hasNext()) {
	            entry = iter.next();
	            key = entry.getValue();
	            mLearnInfo.mTouchKey[cnt++] = key;
	        }
	
	        if (mLearnInfo != null) {
	            // The HAL is called only when at least one key survived filtering. With none,
	            // nothing is sent, and a RemoteException from the call is printed rather than
	            // rethrown.
	            mLearnInfo.mTouchKeyNum = mKeyMaps.size();
	            Log.i("key","mLearnInfo is not null:"+mLearnInfo.mTouchKeyNum);
				try {
					//写入
					if (mLearnInfo.mTouchKeyNum > 0) {
					    SpdHal.getSpdHalService().SetTouchKeyInfo(mLearnInfo);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else {
				Log.i("key","mLearnInfo is null");
			}
    	} catch (Exception ex) {
    	}
	}
	
	/**
	 * Returns an empty map when the file is missing or unreadable. If parsing fails partway, the
	 * entries read before the failure stay in the map.
	 */
	public static Map<Integer, TouchKey> readSaved(String path) {
        Map<Integer, TouchKey> keyMaps = new HashMap<Integer, TouchKey>();
        AtomicFile configFile = new AtomicFile(new File(path, SCREEN_CONFIG_FILE));
        if (configFile != null) {
            parserSaveFile(configFile, keyMaps);
        }
        return keyMaps;
    }
	

	private static void parserSaveFile(AtomicFile configFile, Map<Integer, TouchKey> keyMaps){
    	FileInputStream fis = null;
    	try {
            StringBuffer xmlStringBuffer = new StringBuffer();
			// openRead throws FileNotFoundException when no file exists; the catch logs it and
			// leaves keyMaps unchanged.
			fis = configFile.openRead();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
			XmlPullParser xPP = factory.newPullParser();
            xPP.setInput(fis, StandardCharsets.UTF_8.name());

            xParseXml(xPP, keyMaps);
        } catch (Exception ee) {
        	Log.i("key", ee.getMessage(), ee);
        }finally{
        	try {
				if (fis != null) {
					fis.close();
                }
            } catch (IOException e) {
            	 
            }
        }
    }
	
	private static void xParseXml(XmlPullParser xPP, Map<Integer, TouchKey> keyMaps)
            throws XmlPullParserException, IOException {
        while (xPP.getEventType() != XmlPullParser.END_DOCUMENT) {
            switch (xPP.getEventType()) {
                case XmlPullParser.START_TAG:
                    String tagName = xPP.getName();
                    // This uses the same depth counting as the services parser: every start tag
                    // under screen_maps is a key entry. Each entry must carry all five attributes,
                    // because Integer.parseInt throws on a missing or non-numeric value, which
                    // ends the whole parse.
                    if ("screen_maps".equals(tagName)) {
                        int nTag = 1;
                        int tagType = 0;
                        do {
                            xPP.next();
                            tagType = xPP.getEventType();
                            switch (tagType) {
                                case XmlPullParser.START_TAG:
                                    nTag++;
                                    String screenId = xPP.getAttributeValue(null, "screen_id");
                                    String screenCode = xPP.getAttributeValue(null, "screen_code");
                                    String screenX = xPP.getAttributeValue(null, "screen_x");
                                    String screenY = xPP.getAttributeValue(null, "screen_y");
                                    String screenRang = xPP.getAttributeValue(null, "screen_rang");
                                    
                                    TouchKey touchKey = new TouchKey();
                                    touchKey.code = Integer.parseInt(screenCode);
                                    touchKey.x = Integer.parseInt(screenX);
                                    touchKey.y = Integer.parseInt(screenY);
                                    // screen_rang serves as both offsets; for example,
                                    // screen_rang="15" sets x_offset and y_offset to 15.
                                    touchKey.x_offset = Integer.parseInt(screenRang);
                                    touchKey.y_offset = Integer.parseInt(screenRang);
                                    
                                    // The map is keyed by screen_id, so a repeated id replaces the
                                    // earlier entry.
                                    keyMaps.put(Integer.parseInt(screenId), touchKey);
                                    Log.i("key", "xParseXml:" +  keyMaps.toString());
                                    break;

                                case XmlPullParser.END_TAG:
                                    nTag--;
                                    break;
                            }
                        } while (nTag != 0 && tagType != XmlPullParser.END_DOCUMENT);
                        // This steps past the closing screen_maps tag, and the while loop then
                        // examines the following event directly.
                        if (tagType != XmlPullParser.END_DOCUMENT) {
                            xPP.next();
                        }
                    } else {
                        xPP.next();
                    }
                    break;
                default:
                    xPP.next();
                    break;
            }
        }
    }
    
	public static void cleanData(String path) {
        File file = new File(path, SCREEN_CONFIG_FILE);
        // A file that does not exist is skipped.
        if (file.exists()) {
        	file.delete();
        }
    }
}
