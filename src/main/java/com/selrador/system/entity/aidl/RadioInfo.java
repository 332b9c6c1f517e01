/*
 * Holds radio tuner state as a Parcelable tagged with device ID 9: band, frequency, preset slot,
 * playing flag and three text fields. Only frequency, band and play state have getters and
 * setters. The parcel order differs from the declaration order, because currentFreq goes before
 * currentBand in both the constructor and writeToParcel, so both sides must change together.
 */
package com.selrador.system.entity.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioInfo extends SourceInfo {

    //当前波段
    public int currentBand;
    //当前频率
    public int currentFreq;
    //当前所在电台位置
    public int currentPreset;

    //是否在播放
    public boolean playState;

    /**
     * currentPS, currentPty and currentRT are parceled as strings after the play flag and may be
     * null.
     */
    public String currentPS;
    public String currentPty;
    public String currentRT;

    public RadioInfo() {
        setDeviceID(9);
    }

    public RadioInfo(Parcel in) {
        super(in);
        currentFreq = in.readInt();
        currentBand = in.readInt();
        currentPreset = in.readInt();
        // A stored 1 gives true, and writeToParcel emits only 1 or 0.
        playState = in.readInt() == 1;
        currentPS = in.readString();
        currentPty = in.readString();
        currentRT = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(currentFreq);
        dest.writeInt(currentBand);
        dest.writeInt(currentPreset);
        dest.writeInt(playState ? 1 : 0);
        dest.writeString(currentPS);
        dest.writeString(currentPty);
        dest.writeString(currentRT);
    }

    /**
     * Public static creator that Android looks up to unparcel RadioInfo; it simply calls the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<RadioInfo> CREATOR = new Parcelable.Creator<RadioInfo>() {
        @Override
        public RadioInfo createFromParcel(Parcel in) {
            return new RadioInfo(in);
        }

        @Override
        public RadioInfo[] newArray(int size) {
            return new RadioInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCurrentFreq() {
        return currentFreq;
    }

    public void setCurrentFreq(int currentFreq) {
        this.currentFreq = currentFreq;
    }

    public int getCurrentBand() {
        return currentBand;
    }

    public void setCurrentBand(int currentBand) {
        this.currentBand = currentBand;
    }

    public boolean isPlayState() {
        return playState;
    }

    public void setPlayState(boolean playState) {
        this.playState = playState;
    }
}
