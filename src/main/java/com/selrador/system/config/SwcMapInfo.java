/*
 * Mutable holder for the key map that SwcMapHelper loads and writes.
 */
package com.selrador.system.config;

import java.util.HashMap;

public class SwcMapInfo {
    public HashMap<Integer, Integer> mValueMaps;
    
    public SwcMapInfo() {
        mValueMaps = new HashMap<Integer, Integer>();
    }
}
