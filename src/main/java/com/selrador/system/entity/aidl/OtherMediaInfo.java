/*
 * Describes playback from another app, identified by packageName, with title, artist, album, time,
 * index and a playing flag, as a Parcelable tagged with device ID 14. Reading and writing follow
 * one order: superclass data first, then four strings, four ints and the flag.
 */
package com.selrador.system.entity.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class OtherMediaInfo extends SourceInfo {
    // 播放程序包名
    public String packageName;
    // 歌名
    public String playTitle;
    // 歌手
    public String playArtist;
    // 专辑
    public String playAlbum;

    /**
     * No units or base are given for the time, index and count fields; they are copied as raw
     * ints, with no checks that playTime stays within playTotalTime.
     */
    public int  playTime;

    public int  playTotalTime;

    public int  playIndex;

    public int  playTotalNumber;

    public boolean playState;

    public OtherMediaInfo() {
        setDeviceID(14);
    }

    public OtherMediaInfo(Parcel in) {
        super(in);
        packageName = in.readString();
        playTitle = in.readString();
        playArtist = in.readString();
        playAlbum = in.readString();
        playTime = in.readInt();
        playTotalTime = in.readInt();
        playIndex = in.readInt();
        playTotalNumber = in.readInt();
        // Only a stored 1 yields true; writeToParcel stores true as 1 and false as 0.
        playState = in.readInt()==1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(packageName);
        dest.writeString(playTitle);
        dest.writeString(playArtist);
        dest.writeString(playAlbum);
        dest.writeInt(playTime);
        dest.writeInt(playTotalTime);
        dest.writeInt(playIndex);
        dest.writeInt(playTotalNumber);
        dest.writeInt(playState?1:0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<OtherMediaInfo> CREATOR = new Parcelable.Creator<OtherMediaInfo>() {
        @Override
        public OtherMediaInfo createFromParcel(Parcel in) {
            return new OtherMediaInfo(in);
        }

        @Override
        public OtherMediaInfo[] newArray(int size) {
            return new OtherMediaInfo[size];
        }
    };
}
