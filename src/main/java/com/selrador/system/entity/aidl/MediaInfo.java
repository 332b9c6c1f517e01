/*
 * Carries local media playback state as a Parcelable tagged with device ID 1: file name, title,
 * artist, album, two USB states, media type, list position, elapsed and total time, and a playing
 * flag. The Parcel constructor and writeToParcel walk the same sequence: superclass data, four
 * strings, seven ints, then the boolean coded as 1 or 0. Any change must be made to both.
 */
package com.selrador.system.entity.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaInfo extends SourceInfo {

    // 播放文件名称
    public String playFileName;
    // 歌名
    public String playTitle;
    // 歌手
    public String playArtist;
    // 专辑
    public String playAlbum;

    //USB 1连接状态
    public int  usb1State;
    //USB2连接状态
    public int  usb2State;


    //0:Video，1:Music，2:Picture
    public int playType;
    //播放序号
    public int  playIndex;
    //播放文件总数
    public int  playTotalNumber;

    //播放时间
    public int  playTime;
    //总时间
    public int  playTotalTime;

    //是否在播放
    public boolean playState;

    public MediaInfo() {
        setDeviceID(1);
    }

    public MediaInfo(Parcel in) {
        super(in);
        playFileName = in.readString();
        playTitle = in.readString();
        playArtist = in.readString();
        playAlbum = in.readString();
        usb1State = in.readInt();
        usb2State = in.readInt();
        playType = in.readInt();
        playIndex = in.readInt();
        playTotalNumber = in.readInt();
        playTime = in.readInt();
        playTotalTime = in.readInt();
        // A stored 1 reads back as true; any other value, such as 0 or 2, reads as false.
        playState = in.readInt()==1;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(playFileName);
        dest.writeString(playTitle);
        dest.writeString(playArtist);
        dest.writeString(playAlbum);
        dest.writeInt(usb1State);
        dest.writeInt(usb2State);
        // playType is written unchecked; the field comment gives 0 for video, 1 for music and 2
        // for picture, but any int passes through.
        dest.writeInt(playType);
        dest.writeInt(playIndex);
        dest.writeInt(playTotalNumber);
        dest.writeInt(playTime);
        dest.writeInt(playTotalTime);
        dest.writeInt(playState?1:0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
