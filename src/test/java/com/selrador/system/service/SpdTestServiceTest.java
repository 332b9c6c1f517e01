package com.selrador.system.service;

import static org.junit.Assert.assertTrue;

import com.selrador.host.RecordingCallback;
import com.selrador.host.ShadowSystemCommunication;
import com.selrador.host.SpdHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpdTestServiceTest {
    private SpdHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startsAndReportsReverseToAClient() {
        host = SpdHost.start();
        assertTrue(ShadowSystemCommunication.wasWritten(4, 1, 1, 0, 0));
        // the device status (4, with the device id) and version (2) requests
        assertTrue(ShadowSystemCommunication.wasWritten(3, 1, 4, 0));
        assertTrue(ShadowSystemCommunication.wasWritten(2, 1, 2));

        host.boot();
        RecordingCallback client = new RecordingCallback();
        host.manager.registerSpdServiceCallback("com.selrador.dvr", client);
        // With bit 0x02 set (0x82), the client expects reversing status 1; the next call sends
        // 0x80 alone, which clears that bit, and expects 0.
        host.deviceStatus(0x80 | 0x02);
        // The message lists every call the client received, so a failure shows what arrived
        // instead.
        assertTrue(client.all().toString(), client.got("onReversingStatusChange(1)"));
        host.deviceStatus(0x80);
        assertTrue(client.all().toString(), client.got("onReversingStatusChange(0)"));
    }
}
