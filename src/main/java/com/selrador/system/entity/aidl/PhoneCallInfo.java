/*
 * Carries phone call data as a Parcelable tagged with device ID 8: blueOn, call status and type,
 * talk time, number and name. The four ints come before the two strings in both read and write.
 */
package com.selrador.system.entity.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class PhoneCallInfo extends SourceInfo {

    public int blueOn;
    public int callStatus;
    public int callType;
    public int talkTime;
    public String number;
    public String name;

    /**
     * New instances have device ID 8, zero ints and null strings.
     */
    public PhoneCallInfo() {
        setDeviceID(8);
    }

    public PhoneCallInfo(Parcel in) {
        super(in);
        blueOn = in.readInt();
        callStatus = in.readInt();
        callType = in.readInt();
        talkTime = in.readInt();
        // number and name may be null, since writeString and readString carry null through
        // unchanged.
        number = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(blueOn);
        dest.writeInt(callStatus);
        dest.writeInt(callType);
        dest.writeInt(talkTime);
        dest.writeString(number);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PhoneCallInfo> CREATOR = new Parcelable.Creator<PhoneCallInfo>() {
        @Override
        public PhoneCallInfo createFromParcel(Parcel in) {
            return new PhoneCallInfo(in);
        }

        @Override
        public PhoneCallInfo[] newArray(int size) {
            return new PhoneCallInfo[size];
        }
    };
}
