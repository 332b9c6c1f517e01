/*
 * Reports phone projection state as a Parcelable tagged with device ID 11: connection status,
 * connection type and audio status, plus the now-playing title, artist, album, time, index and
 * playing flag. The Parcel constructor and writeToParcel share one order: superclass data, three
 * status ints, three strings, four ints, then the flag as 1 or 0.
 */
package com.selrador.system.entity.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class PhoneLinkInfo extends SourceInfo {

    public int connectStatus; // 连接状态 0:未连接  1:连接
    public int connectType;   // 连接类型 0:未知   1:carlife   2:carplay  3:hicar
    public int phoneStatus;   // 音频状态 0:无音频  1:导航音频   2:普通音频

    // 歌名
    public String playTitle;
    // 歌手
    public String playArtist;
    // 专辑
    public String playAlbum;

    //播放时间
    public int  playTime;
    //总时间
    public int  playTotalTime;

    //播放序号
    public int  playIndex;
    //播放文件总数
    public int  playTotalNumber;

    //是否在播放
    public boolean playState;

    /**
     * New instances start with connectStatus 0, which the field comment gives as not connected,
     * type and audio status 0, and null metadata.
     */
    public PhoneLinkInfo() {
        setDeviceID(11);
    }

    public PhoneLinkInfo(Parcel in) {
        super(in);
        // Status ints are read without checks, so a value outside the ranges in the field
        // comments, such as connectType 5, is kept as is.
        connectStatus = in.readInt();
        connectType = in.readInt();
        phoneStatus = in.readInt();
        playTitle = in.readString();
        playArtist = in.readString();
        playAlbum = in.readString();
        playTime = in.readInt();
        playTotalTime = in.readInt();
        playIndex = in.readInt();
        playTotalNumber = in.readInt();
        // Any stored int other than 1 gives false.
        playState = in.readInt()==1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(connectStatus);
        dest.writeInt(connectType);
        dest.writeInt(phoneStatus);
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

    public static final Parcelable.Creator<PhoneLinkInfo> CREATOR = new Parcelable.Creator<PhoneLinkInfo>() {
        @Override
        public PhoneLinkInfo createFromParcel(Parcel in) {
            return new PhoneLinkInfo(in);
        }

        @Override
        public PhoneLinkInfo[] newArray(int size) {
            return new PhoneLinkInfo[size];
        }
    };
}
