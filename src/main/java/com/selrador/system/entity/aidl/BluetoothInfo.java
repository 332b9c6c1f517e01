/*
 * Holds local and remote Bluetooth state, call and A2DP play status and current song metadata, and
 * flattens it into an Android Parcel for transfer. Each field has a plain getter and setter. The
 * Parcel constructor and writeToParcel share one fixed sequence: superclass data first, then the
 * fields from bluetoothEnable through songAlbum. Booleans travel as ints and strings as Parcel
 * strings, so the reader must pull the same types in the same order or every later field shifts.
 */
package com.selrador.system.entity.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class BluetoothInfo extends SourceInfo {

    //是否打开
    public boolean bluetoothEnable;
    //本机蓝牙名称
    public String bluetoothLocalName;
    //本机蓝牙MAC地址
    public String bluetoothLocalAddress;
    //本机配对码
    public String bluetoothLocalPairCode;

    /**
     * Remote counterparts of the local name and address fields; the no-arg constructor leaves them
     * null until they are set.
     */
    public String bluetoothRemoteName;
    public String bluetoothRemoteAddress;

    //是否自动连接
    public boolean bluetoothAutoConnect;
    //是否自动应答
    public boolean bluetoothAutoAck;

    /**
     * Parceled as 1 or 0, like the other boolean flags in this class.
     */
    public boolean bluetoothConnectState;

    //0为无电话，1为通话中
    public int   bluetoothCallState;

    //音乐播放状态
    public int   bluetoothA2dbPlayState;

    // 歌名
    public String songTitle;
    // 歌手
    public String songArtist;
    // 专辑
    public String songAlbum;

    public boolean isBluetoothEnable() {
        return bluetoothEnable;
    }

    public void setBluetoothEnable(boolean bluetoothEnable) {
        this.bluetoothEnable = bluetoothEnable;
    }

    public String getBluetoothLocalName() {
        return bluetoothLocalName;
    }

    public void setBluetoothLocalName(String bluetoothLocalName) {
        this.bluetoothLocalName = bluetoothLocalName;
    }

    public String getBluetoothLocalAddress() {
        return bluetoothLocalAddress;
    }

    public void setBluetoothLocalAddress(String bluetoothLocalAddress) {
        this.bluetoothLocalAddress = bluetoothLocalAddress;
    }

    public String getBluetoothLocalPairCode() {
        return bluetoothLocalPairCode;
    }

    public void setBluetoothLocalPairCode(String bluetoothLocalPairCode) {
        this.bluetoothLocalPairCode = bluetoothLocalPairCode;
    }

    public String getBluetoothRemoteName() {
        return bluetoothRemoteName;
    }

    public void setBluetoothRemoteName(String bluetoothRemoteName) {
        this.bluetoothRemoteName = bluetoothRemoteName;
    }

    public String getBluetoothRemoteAddress() {
        return bluetoothRemoteAddress;
    }

    public void setBluetoothRemoteAddress(String bluetoothRemoteAddress) {
        this.bluetoothRemoteAddress = bluetoothRemoteAddress;
    }

    public boolean isBluetoothAutoConnect() {
        return bluetoothAutoConnect;
    }

    public void setBluetoothAutoConnect(boolean bluetoothAutoConnect) {
        this.bluetoothAutoConnect = bluetoothAutoConnect;
    }

    public boolean isBluetoothAutoAck() {
        return bluetoothAutoAck;
    }

    public void setBluetoothAutoAck(boolean bluetoothAutoAck) {
        this.bluetoothAutoAck = bluetoothAutoAck;
    }

    public boolean isBluetoothConnectState() {
        return bluetoothConnectState;
    }

    public void setBluetoothConnectState(boolean bluetoothConnectState) {
        this.bluetoothConnectState = bluetoothConnectState;
    }

    public int getBluetoothCallState() {
        return bluetoothCallState;
    }

    public void setBluetoothCallState(int bluetoothCallState) {
        this.bluetoothCallState = bluetoothCallState;
    }

    public int getBluetoothA2dbPlayState() {
        return bluetoothA2dbPlayState;
    }

    public void setBluetoothA2dbPlayState(int bluetoothA2dbPlayState) {
        this.bluetoothA2dbPlayState = bluetoothA2dbPlayState;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public void setSongArtist(String songArtist) {
        this.songArtist = songArtist;
    }

    public String getSongAlbum() {
        return songAlbum;
    }

    public void setSongAlbum(String songAlbum) {
        this.songAlbum = songAlbum;
    }

    /**
     * New instances are tagged with device ID 7; all other fields start at Java defaults of false,
     * 0 or null.
     */
    public BluetoothInfo() {
        setDeviceID(7);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote, with super(in) first so the base class
     * data comes before this class's fields, matching super.writeToParcel on the write side.
     */
    public BluetoothInfo(Parcel in) {
        super(in);
        // A flag comes back true only for the int 1: a stored 1 gives true, while 0 or any other
        // value such as 2 gives false.
        bluetoothEnable = in.readInt()==1;
        // Strings written as null by writeString come back as null here, so the getters can return
        // null.
        bluetoothLocalName = in.readString();
        bluetoothLocalAddress = in.readString();
        bluetoothLocalPairCode = in.readString();
        bluetoothRemoteName = in.readString();
        bluetoothRemoteAddress = in.readString();
        bluetoothAutoConnect = in.readInt()==1;
        bluetoothAutoAck = in.readInt()==1;
        bluetoothConnectState = in.readInt()==1;
        bluetoothCallState = in.readInt();
        bluetoothA2dbPlayState = in.readInt();
        songTitle = in.readString();
        songArtist = in.readString();
        songAlbum = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each boolean is encoded as 1 for true and 0 for false, which is the inverse of the ==1
        // test on read.
        dest.writeInt(bluetoothEnable?1:0);
        dest.writeString(bluetoothLocalName);
        dest.writeString(bluetoothLocalAddress);
        dest.writeString(bluetoothLocalPairCode);
        dest.writeString(bluetoothRemoteName);
        dest.writeString(bluetoothRemoteAddress);
        dest.writeInt(bluetoothAutoConnect?1:0);
        dest.writeInt(bluetoothAutoAck?1:0);
        dest.writeInt(bluetoothConnectState?1:0);
        // Call and play states are written raw; the field comment gives 0 for no call and 1 for in
        // call, but no range is enforced.
        dest.writeInt(bluetoothCallState);
        dest.writeInt(bluetoothA2dbPlayState);
        dest.writeString(songTitle);
        dest.writeString(songArtist);
        dest.writeString(songAlbum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field to rebuild BluetoothInfo objects and arrays when
     * unparceling; createFromParcel just delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<BluetoothInfo> CREATOR = new Parcelable.Creator<BluetoothInfo>() {
        @Override
        public BluetoothInfo createFromParcel(Parcel in) {
            return new BluetoothInfo(in);
        }

        @Override
        public BluetoothInfo[] newArray(int size) {
            return new BluetoothInfo[size];
        }
    };
}
