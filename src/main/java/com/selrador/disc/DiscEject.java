/*
 * Exposes two native commands from the AtapiEject library, which is loaded when the class
 * initializes.
 */
package com.selrador.disc;

public class DiscEject {
    public static native int ejectcmd();
    public static native int inquirycmd();
    static {
        System.loadLibrary("AtapiEject");
    }
}
