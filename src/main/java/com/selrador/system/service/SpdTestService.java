/*
 * A bound service that makes one SpdService when the system creates it and returns that same
 * binder to every bind, whatever the intent.
 */
package com.selrador.system.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The program's start: creates SpdService and hands it to clients that bind, as SpdManager does
 * when no "spd" system service is registered.
 */
public class SpdTestService extends Service {
    private SpdService mSpdService;

    @Override
    public void onCreate() {
        super.onCreate();
        mSpdService = new SpdService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets this one instance, so whatever state it keeps is shared by all
        // bindings.
        return mSpdService;
    }
}
