/*
 * Wraps a single SourceInfo so it can cross a binder call as a Parcelable. writeToParcel and the
 * Parcel constructor must stay mirror images, writing and reading the same one field in the same
 * order.
 */
package com.selrador.system.entity.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one SourceInfo, or none, through the binder. The concrete class travels with it, so a
 * DeviceStatusInfo comes back as a DeviceStatusInfo.
 */
public class DataWrapper implements Parcelable {

    private SourceInfo mSourceInfo;

    public DataWrapper() {
    }

    protected DataWrapper(Parcel in) {
        // The SourceInfo class loader resolves the concrete class name that writeParcelable
        // recorded, and yields null when null was written.
        mSourceInfo = in.readParcelable(SourceInfo.class.getClassLoader());
    }

    public SourceInfo getSourceInfo() {
        return mSourceInfo;
    }

    public void setSourceInfo(SourceInfo sourceInfo) {
        mSourceInfo = sourceInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes the caller's flags on unchanged to the nested write.
        dest.writeParcelable(mSourceInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DataWrapper> CREATOR = new Parcelable.Creator<DataWrapper>() {
        @Override
        public DataWrapper createFromParcel(Parcel in) {
            return new DataWrapper(in);
        }

        @Override
        public DataWrapper[] newArray(int size) {
            return new DataWrapper[size];
        }
    };
}
