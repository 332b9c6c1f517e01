/*
 * Holds the one value every source's state shares, a device id that stays 0 until set, and carries
 * it through a Parcel as a single int; describeContents reports no file descriptors.
 */
package com.selrador.system.entity.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every source's state. The device id is the first value in the Parcel; the subclasses
 * write their own fields after it and read them after super(in).
 */
public class SourceInfo implements Parcelable {

    private int deviceID;

    public SourceInfo() {
    }

    public SourceInfo(Parcel in) {
        deviceID = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }
}
