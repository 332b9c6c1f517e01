/*
 * Carries two integer fields, voideMode and videoSignal, on top of the SourceInfo base data so
 * they can cross process boundaries as a Parcelable; the Parcel constructor and writeToParcel must
 * handle the same fields in the same order.
 */
package com.selrador.system.entity.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class AuxInfo extends SourceInfo {

    public int voideMode;
    public int videoSignal;

    /**
     * New instances get device ID 10, and both int fields stay at 0.
     */
    public AuxInfo() {
        setDeviceID(10);
    }

    public AuxInfo(Parcel in) {
        super(in);
        voideMode = in.readInt();
        videoSignal = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(voideMode);
        dest.writeInt(videoSignal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AuxInfo> CREATOR = new Parcelable.Creator<AuxInfo>() {
        @Override
        public AuxInfo createFromParcel(Parcel in) {
            return new AuxInfo(in);
        }

        @Override
        public AuxInfo[] newArray(int size) {
            return new AuxInfo[size];
        }
    };
}
