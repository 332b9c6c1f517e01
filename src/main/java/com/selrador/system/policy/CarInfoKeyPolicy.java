/*
 * Holds one process-wide mapping from select keys to car-info key codes and lets it be learned at
 * runtime. handlerCmd dispatches on a Bundle "type": 0 toggles learn mode, 1 sets the select key
 * to learn, 2 saves the map (or clears it first) through CarInfoKeyHelper, and 3 reports the map
 * to the listener. getKeyValue then either records an incoming code against the pending select key
 * or translates a code back to its select key.
 */
package com.selrador.system.policy;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.selrador.system.handler.IHandlerInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CarInfoKeyPolicy {

    public class Key{
        public int selectKey;
        public int carInfoKey;
    }

    private static CarInfoKeyPolicy mInstance;

    private boolean isLearnMode = false;
    /**
     * Pending learn target: created or updated by type 1 and consumed by the next getKeyValue call
     * made in learn mode.
     */
    private Key mLearnKey;

    private Map<Integer,Integer> mKeyCodeMaps;

    private IHandlerInterface.IHandlerFinishedListener mListener;

    private CarInfoKeyPolicy(){
        mKeyCodeMaps = new HashMap<Integer,Integer>();
    }

    public static synchronized CarInfoKeyPolicy getInstance(){
        if(mInstance == null) {
            mInstance = new CarInfoKeyPolicy();
        }

        return mInstance;
    }

    public void setListener(IHandlerInterface.IHandlerFinishedListener listener){
        this.mListener = listener;
    }

    /**
     * A null from the parser becomes an empty map, so later lookups never see null.
     */
    public void loadKeyMaps(){
        mKeyCodeMaps = CarInfoKeyHelper.parserCarInfoFile();
        if(mKeyCodeMaps == null){
            mKeyCodeMaps = new HashMap<Integer,Integer>();
        }
    }

    public void handlerCmd(Message msg){
        Bundle bundle = (Bundle)msg.obj;
        if(bundle != null){
            int type=  bundle.getInt("type");
            int value = bundle.getInt("value");
            Log.i("carKey","handlerCmd type:"+type +" value:"+value);
            switch (type){
                case 0:
                    setLearnMode(value == 1);
                    break;
                case 1:
                    setLearnKeyValue(value);
                    break;
                case 2:
                    saveLearnData(value == 1);
                    break;
                case 3:
                    returnKeyMaps();
                    break;
            }
        }
    }

    /**
     * In learn mode it stores the code under the pending select key, clears the target, reports
     * the map and returns 0, with or without a pending target. Otherwise it does a reverse lookup
     * by value: map {3=7} turns 7 into 3, and a code that is no value comes back unchanged. If two
     * select keys share a value, whichever the HashMap iterates first wins.
     */
    public int getKeyValue(int carInfoKey){
        if(isLearnMode){
            if(mLearnKey != null ){
                mLearnKey.carInfoKey = carInfoKey;
                mKeyCodeMaps.put(mLearnKey.selectKey,mLearnKey.carInfoKey);

                mLearnKey = null;
                returnKeyMaps();
            }
        }else{
            if(mKeyCodeMaps.containsValue(carInfoKey)){
                Iterator<Map.Entry<Integer,Integer>> it = mKeyCodeMaps.entrySet().iterator();
                while (it.hasNext()){
                    Map.Entry<Integer,Integer> entry = it.next();
                    int key = entry.getValue();

                    if(carInfoKey == key){
                        return entry.getKey();
                    }
                }
            }

            return carInfoKey;
        }

        return 0;
    }

    private void setLearnMode(boolean flag){
        isLearnMode = flag;
        Log.i("carKey","carKey setLearnMode:"+isLearnMode);
    }

    private void setLearnKeyValue(int value){
        if(mLearnKey == null){
            mLearnKey = new Key();
        }

        mLearnKey.selectKey = value;
    }

    /**
     * With save false, the map is emptied in memory first, so the file is rewritten with an empty
     * key_maps root.
     */
    private void saveLearnData(boolean save){
        if(save == false){
            mKeyCodeMaps.clear();
        }

        CarInfoKeyHelper.saveKey2Xml(mKeyCodeMaps);
    }

    private void returnKeyMaps(){
        if(mListener != null){
            // The two numbers are passed through as given, along with the live map object rather
            // than a copy.
            mListener.notifyHandlerFinished(2097152,
                    2097154,mKeyCodeMaps);

            Log.i("carKey","mKeyCodeMaps:"+mKeyCodeMaps.size());
        }
    }
}
