package com.selrador.host;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.Context;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * ActivityManager.getService() as Android answers it: the "activity" service from ServiceManager,
 * where the host registers its activity manager stand-in. Robolectric answers a proxy that does
 * nothing; everything else is Robolectric's ActivityManager shadow.
 */
@Implements(ActivityManager.class)
public class ShadowSystemServices extends ShadowActivityManager {
    @Implementation
    protected static IActivityManager getService() {
        return IActivityManager.Stub.asInterface(ServiceManager.getService(Context.ACTIVITY_SERVICE));
    }
}
