package com.selrador.host;

import android.net.TetheringManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Stand-in for the device's tethering service, which Robolectric lacks (its TetheringManager
 * waits for that service for ever). It keeps which tethering types are on.
 */
@Implements(value = TetheringManager.class, isInAndroidSdk = false)
public class ShadowTethering {
    public static final Set<Integer> tethered = new HashSet<Integer>();

    @Implementation
    protected int setUsbTethering(boolean enable) {
        synchronized (tethered) {
            if (enable) {
                tethered.add(TetheringManager.TETHERING_USB);
            } else {
                tethered.remove(TetheringManager.TETHERING_USB);
            }
        }
        return TetheringManager.TETHER_ERROR_NO_ERROR;
    }

    @Implementation
    protected void startTethering(TetheringManager.TetheringRequest request, Executor executor,
            TetheringManager.StartTetheringCallback callback) {
        synchronized (tethered) {
            tethered.add(request.getTetheringType());
        }
        // Always reports started; Android's TetheringManager can instead call onTetheringFailed
        // when the tethering service refuses.
        executor.execute(callback::onTetheringStarted);
    }

    @Implementation
    protected void stopTethering(int type) {
        synchronized (tethered) {
            tethered.remove(type);
        }
    }
}
