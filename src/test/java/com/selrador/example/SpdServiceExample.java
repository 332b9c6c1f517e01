package com.selrador.example;

import com.selrador.host.RecordingCallback;
import com.selrador.host.ShadowSystemCommunication;
import com.selrador.host.SpdHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts SpdService the host's way, delivers BOOT_COMPLETED, registers
 * a client through SpdManager, passes the MCU frames given as hex in -Dframes (comma-separated;
 * default a device-status frame with ACC and reverse on), lets three seconds pass and prints what
 * the client received, the frames written to the MCU and the HAL's audio channel.
 */
@RunWith(RobolectricTestRunner.class)
public class SpdServiceExample {

    @Test
    public void run() {
        SpdHost host = SpdHost.start();
        try {
            host.boot();
            RecordingCallback client = new RecordingCallback();
            host.manager.registerSpdServiceCallback("com.selrador.example", client);
            // The default's fourteen bytes carry 0x82 at index 10, the same frame
            // host.deviceStatus(0x82) would send.
            String frames = System.getProperty("frames", "0D01FA0000000000000082000000");
            for (String hex : frames.split("[,\\s]+")) {
                // A leading comma or space makes split return an empty first element, which is
                // skipped here.
                if (hex.isEmpty()) {
                    continue;
                }
                // Two hex digits per byte, so an odd-length string loses its last digit; e.g.
                // "030521" gives {3, 5, 0x21}.
                int[] frame = new int[hex.length() / 2];
                for (int i = 0; i < frame.length; i++) {
                    // A pair that is not hex makes Integer.parseInt throw NumberFormatException,
                    // which ends the run through the finally block.
                    frame[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                System.out.println("MCU -> service: " + hex.toUpperCase());
                host.mcu(frame);
            }
            // 3000 ms taken in 10 ms steps, each draining the loopers, so timers the frames
            // started can fire.
            host.advance(3000);

            System.out.println("Client received:");
            for (String call : client.all()) {
                System.out.println("  " + call);
            }
            System.out.println("Frames written to the MCU:");
            for (byte[] frame : ShadowSystemCommunication.frames()) {
                StringBuilder line = new StringBuilder("  ");
                for (byte b : frame) {
                    // Masking with 0xff prints each byte unsigned, e.g. -6 as FA.
                    line.append(String.format("%02X", b & 0xff));
                }
                System.out.println(line);
            }
            System.out.println("HAL audio channel: " + host.hal.audioChannel);
        } finally {
            host.stop();
        }
    }
}
