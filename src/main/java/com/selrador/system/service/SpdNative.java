/*
 * Holds a lazily created shared instance and a single listener slot, whose interface declares no
 * methods; each set replaces the earlier listener.
 */
package com.selrador.system.service;

public class SpdNative {
    public interface NativeListener {
    }

    private static SpdNative instance = null;
    private NativeListener mListener = null;

    public static SpdNative getInstance(){
        if(instance==null)
            instance = new SpdNative();
        return instance;
    }

    public void setNativeListener(NativeListener listener){
        mListener = listener;
    }
}
