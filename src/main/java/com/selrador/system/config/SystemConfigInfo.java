/*
 * Plain settings bean holding the UART port, baud rate, protocol type, powerKeyCodec, volume
 * limit, auto mute, platform ID and debug flag, plus a map of named service entries. Fields
 * without an explicit default start at the Java defaults (zero, false or null) until the parser or
 * a caller sets them.
 */
package com.selrador.system.config;

import java.util.HashMap;

public class SystemConfigInfo {
    /**
     * Defaults used when the config leaves these unset: debug on, maximum volume 20, autoMute 0
     * and platformID 0.
     */
    private boolean debugEnable = true;
    private int protocolType;
    private String uartPort;
    private int baudRate;
    private int powerKeyCodec;
    private int maxVolume = 20;
    private int autoMute = 0;
    private int platformID = 0;

    /**
     * One service entry. Only bEnable and actionName have explicit defaults (false and null);
     * resumePlay, retryCount, tagName and deviceID start as false, 0, null and 0.
     */
    public static class ServiceItem {
        public boolean bEnable = false;
        public String actionName = null;
        public boolean resumePlay;
        public int retryCount;
        public String tagName;
        public int deviceID;
    }

    /**
     * Stays null until the first getServiceList call, and is keyed by whatever string the caller
     * chooses.
     */
    private HashMap<String, ServiceItem> serviceList;
    /**
     * @return the debugEnable
     */
    public boolean isDebugEnable() {
        return debugEnable;
    }

    /**
     * @param debugEnable
     *            the debugEnable to set
     */
    public void setDebugEnable(boolean debugEnable) {
        this.debugEnable = debugEnable;
    }

    /**
     * @return the protocolType
     */
    public int getProtocolType() {
        return protocolType;
    }

    /**
     * @param protocolType
     *            the protocolType to set
     */
    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    /**
     * @return the uartPort
     */
    public String getUartPort() {
        return uartPort;
    }

    /**
     * @param uartPort
     *            the uartPort to set
     */
    public void setUartPort(String uartPort) {
        this.uartPort = uartPort;
    }

    /**
     * @return the baudRate
     */
    public int getBaudRate() {
        return baudRate;
    }

    /**
     * @param baudRate
     *            the baudRate to set
     */
    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    /**
     * @return the powerKeyCodec
     */
    public int getPowerKeyCodec() {
        return powerKeyCodec;
    }

    /**
     * @param powerKeyCodec
     *            the powerKeyCodec to set
     */
    public void setPowerKeyCodec(int powerKeyCodec) {
        this.powerKeyCodec = powerKeyCodec;
    }

    /**
     * @param maxVolume
     *            the maxVolume to set
     */
    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public int getMaxVolume() {
        return maxVolume;
    }
    
    public void setAutoMute(int autoMute){
        this.autoMute = autoMute;
    }
    
    public void setPlatformID(int platformID){
        this.platformID = platformID;
    }
    
    public int getPlatformID(){
        return this.platformID;
    }
    
    public int getAutoMute(){
        return autoMute;
    }

    /**
     * Returns the live map and creates it empty on first use, so it never returns null and callers
     * add or change entries in place.
     */
    public HashMap<String, ServiceItem> getServiceList(){
        if(null == serviceList){
            serviceList = new HashMap<String, ServiceItem>();
        }
        return serviceList;

    }
}
