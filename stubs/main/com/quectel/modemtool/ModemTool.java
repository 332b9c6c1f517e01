package com.quectel.modemtool;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the modem maker's AT command library (a device; no registry serves it). It keeps
 * every command it is sent, by modem, so the host side can read them back, and answers "OK" as a
 * modem that took the command would.
 */
public class ModemTool {
    public static final List<String> sentCommands = new ArrayList<String>();

    public ModemTool() {
    }

    public String sendAtCommand(int modem, String command) {
        synchronized (sentCommands) {
            sentCommands.add(modem + ":" + command);
        }
        return "OK";
    }
}
