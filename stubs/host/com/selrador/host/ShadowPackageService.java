package com.selrador.host;

import android.app.ActivityThread;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityThread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * The package service that ActivityThread.getPackageManager() hands out, with getPackageInfo
 * answered from the packages installed on the host, as the device's package service answers it.
 * Robolectric's own service object lacks that call; every other call goes to it.
 */
@Implements(value = ActivityThread.class, isInAndroidSdk = false)
public class ShadowPackageService extends ShadowActivityThread {
    @Implementation
    public static Object getPackageManager() {
        final Object robolectric = ShadowActivityThread.getPackageManager();
        ClassLoader loader = ShadowPackageService.class.getClassLoader();
        return Proxy.newProxyInstance(loader, robolectric.getClass().getInterfaces(), (proxy, method, args) -> {
            if ("getPackageInfo".equals(method.getName())) {
                try {
                    // The user id argument is ignored and the host's packages answer for every
                    // user, unlike Android's package service, which answers per user.
                    return RuntimeEnvironment.getApplication().getPackageManager()
                            .getPackageInfo((String) args[0], ((Number) args[1]).intValue());
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }
            try {
                return method.invoke(robolectric, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }
}
