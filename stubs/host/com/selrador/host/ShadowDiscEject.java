package com.selrador.host;

import com.selrador.disc.DiscEject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the disc drive library libAtapiEject (a device): it counts the eject commands it is
 * given and answers 0, as a drive that took them.
 */
@Implements(DiscEject.class)
public class ShadowDiscEject {
    public static int ejects;

    @Implementation
    protected static int ejectcmd() {
        ejects++;
        return 0;
    }

    @Implementation
    protected static int inquirycmd() {
        return 0;
    }
}
