package com.selrador.host;

import com.selrador.system.jni.SystemCommunication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the vendor library libSystemComm, the UART to the MCU: SystemCommunication's four
 * natives. Opening a port gives a descriptor, as a stand-in MCU on that port would; every frame
 * written to the MCU is kept, so the host can read it back. Frames from the MCU come in through
 * SystemCommunication.onNotifyDataCallback, as the library's reader thread calls it.
 */
@Implements(SystemCommunication.class)
public class ShadowSystemCommunication {
    /** Frames written to the MCU, oldest first. */
    public static final List<byte[]> written = new ArrayList<byte[]>();
    public static String openedPort;
    public static int openedBaudRate;
    public static int openedProtocol;
    private static int nextFd = 3;

    public static synchronized List<byte[]> frames() {
        return new ArrayList<byte[]>(written);
    }

    /** How many frames written start with these bytes. */
    public static synchronized int count(int... start) {
        int n = 0;
        for (byte[] frame : written) {
            boolean same = frame.length >= start.length;
            for (int i = 0; i < start.length && same; i++) {
                same = (frame[i] & 0xff) == (start[i] & 0xff);
            }
            n += same ? 1 : 0;
        }
        return n;
    }

    /** True when a frame that starts with these bytes was written. */
    public static boolean wasWritten(int... start) {
        return count(start) > 0;
    }

    public static synchronized void clear() {
        written.clear();
        openedPort = null;
    }

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected int initUartPort(String path, int baudrate, int type) {
        synchronized (ShadowSystemCommunication.class) {
            openedPort = path;
            openedBaudRate = baudrate;
            openedProtocol = type;
            return nextFd++;
        }
    }

    @Implementation
    protected void native_finalize() {
    }

    @Implementation
    public int sendMcuCmd(byte[] cmdBuf, int isAckCmd) {
        synchronized (ShadowSystemCommunication.class) {
            written.add(Arrays.copyOf(cmdBuf, cmdBuf.length));
        }
        return cmdBuf.length;
    }
}
