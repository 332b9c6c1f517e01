/*
 * Bundles vehicle and head-unit status into one Parcelable, covering ACC, reverse, lights, parking
 * brake, turn signals, call, mute, volumes, power, speed and screen flags. Unlike its sibling
 * classes it calls neither super(in) nor super.writeToParcel. As a result, only the fields
 * declared here travel through the parcel, written and read in the same fixed order starting with
 * platfromID. The no-arg constructor presets the ACC fields and backligtOn to 1; everything else
 * starts at Java's default of 0.
 */
package com.selrador.system.entity.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceStatusInfo extends SourceInfo {

    /**
     * Written first and read first in the parcel; nothing else in this class sets or reads it.
     */
    public int platfromID;
    //*************************车辆状态信息*****************************//
     
    /////acc状态
    public int accStatus;	//acc线高电平或者canbus的acc acc状态
    public int accStatusLine;//acc线的高低电平状态   0:表示低电平; 1:表示高电平; 
    public int accStatusCan;	//canbus的acc状态	 0:表示关,1:表示开
    public int accStatusMcu;    //mcu的acc状态
    
    /////ReverseStatus
    public int reverseStatus;//倒车线高电平或者canbus的倒车信号  0:表示没有倒车信号，1：表示倒车信号
    public int reverseLine;//倒车线的高低电平状态 0:表示低电平; 1:表示高电平;
    public int reverseCan;//canbus的倒车状态
    public int reverseMcu;//mcu的倒车状态
    
    //////ILLStatus
    public int iLLStatus;//灯光状态1打开0关闭
    public int iLLStatusLine;//灯光线状态
    public int iLLStatusCan;//canbus的灯光状态
    public int iLLStatusMcu;//mcu上报的灯光状态
    public int iLLLevel;//灯光等级 [0,16] 0=关闭灯光;>0 灯光大小等级（最亮为16）
    
    ////parkingStatus
    public int parkingStatus;//停车制动器线高电平或者canbus的刹车信号  0:表示没有停车制动器信号，1：表示停车制动器信号
    public int parkingLine;//停车制动器线的高低电平状态 0:表示低电平; 1:表示高电平;
    public int parkingCan;//CANBUS停车制动器状态
    public int parkingMcu;//mcu上报的停车制动器状态
    
    ////转向信号
    public int turnDirection;//转向模式
    public int turnLeftLine;//转向左信号 0:表示没有转向左信号; 1:表示转向左信号
    public int turnLeftMcu;//mcu上报的转向左状态
    public int turnRightLine;//转向右信号 0:表示没有转向右信号; 1:表示转向右信号
    public int turnRightMcu;//mcu上报的转向右状态
    public int turnDirectCan;//CAN转向信号 0表示无转弯，非零表示转弯
    
    ////BluetoothEnable
    public int blue_on;//蓝牙是否打开 1=打开;0=关闭 

    ////phoneMode
    public int callType;//00无,01软件接听,02 蓝牙接听,03手持接听
    public int callStatus;  //通话状态0无电话，1通话中

    ////HandleState
    public int isNaviSound;//导航声音状态

    ////MastMute
    public int mastMute;//主静音 0不静音，1静音

    ////音量
    public int ringVolume;  //响铃音量
    public int talkVolume;   //通话音量
    public int mediaVolume;//media音量
    public int naviVolume;   //导航音量
    public int maxVolume;   //最大音量

    ////电源
    public int willPowerOff;
    public int powerStatus;// power status
    public int sleepStatus;// sleep status

    public int backligtOn;  //背光是否打开
    ///
    public float speed; //车辆速度

    // for ktv mic
    public int ktvMic; // ktv mic status
    public int recorderState;
    public int recorderPath;

    // for screen separate
    public int screenSeparate;

    //screen off
    public int screenoff;

    /**
     * Device ID 255 is used for this status object. The ACC fields and backligtOn start at 1, so a
     * fresh object reports ACC on, with the line high and CAN on, and backlight set before any
     * real status arrives. Reverse, lights, parking and all other fields stay at 0.
     */
    public DeviceStatusInfo() {
        setDeviceID(255);
        accStatus = 1;
        accStatusCan = 1;
        accStatusLine = 1;
        accStatusMcu = 1;
        backligtOn = 1;
    }

    /**
     * Does not run this class's no-arg constructor, so the 255 ID and the presets of 1 are not
     * applied here; instead every listed field is overwritten from the parcel. It reads 43 ints
     * plus one float, the same sequence writeToParcel emits.
     */
    protected DeviceStatusInfo(Parcel in) {
        platfromID = in.readInt();
        accStatus = in.readInt();
        accStatusLine = in.readInt();
        accStatusCan = in.readInt();
        accStatusMcu = in.readInt();
        reverseStatus = in.readInt();
        reverseLine = in.readInt();
        reverseCan = in.readInt();
        reverseMcu = in.readInt();
        iLLStatus = in.readInt();
        iLLStatusLine = in.readInt();
        iLLStatusCan = in.readInt();
        iLLStatusMcu = in.readInt();
        iLLLevel = in.readInt();
        parkingStatus = in.readInt();
        parkingLine = in.readInt();
        parkingCan = in.readInt();
        parkingMcu = in.readInt();
        turnDirection = in.readInt();
        turnLeftLine = in.readInt();
        turnLeftMcu = in.readInt();
        turnRightLine = in.readInt();
        turnRightMcu = in.readInt();
        turnDirectCan = in.readInt();
        blue_on = in.readInt();
        callType = in.readInt();
        callStatus = in.readInt();
        isNaviSound = in.readInt();
        mastMute = in.readInt();
        ringVolume = in.readInt();
        talkVolume = in.readInt();
        mediaVolume = in.readInt();
        naviVolume = in.readInt();
        maxVolume = in.readInt();
        willPowerOff = in.readInt();
        powerStatus = in.readInt();
        sleepStatus = in.readInt();
        backligtOn = in.readInt();
        speed = in.readFloat();
        ktvMic = in.readInt();
        recorderState = in.readInt();
        recorderPath = in.readInt();
        screenSeparate = in.readInt();
        screenoff = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // There is no super.writeToParcel call, so the stream starts directly with platfromID,
        // matching the Parcel constructor, which likewise skips super(in).
        dest.writeInt(platfromID);
        dest.writeInt(accStatus);
        dest.writeInt(accStatusLine);
        dest.writeInt(accStatusCan);
        dest.writeInt(accStatusMcu);
        dest.writeInt(reverseStatus);
        dest.writeInt(reverseLine);
        dest.writeInt(reverseCan);
        dest.writeInt(reverseMcu);
        dest.writeInt(iLLStatus);
        dest.writeInt(iLLStatusLine);
        dest.writeInt(iLLStatusCan);
        dest.writeInt(iLLStatusMcu);
        dest.writeInt(iLLLevel);
        dest.writeInt(parkingStatus);
        dest.writeInt(parkingLine);
        dest.writeInt(parkingCan);
        dest.writeInt(parkingMcu);
        dest.writeInt(turnDirection);
        dest.writeInt(turnLeftLine);
        dest.writeInt(turnLeftMcu);
        dest.writeInt(turnRightLine);
        dest.writeInt(turnRightMcu);
        dest.writeInt(turnDirectCan);
        dest.writeInt(blue_on);
        dest.writeInt(callType);
        dest.writeInt(callStatus);
        dest.writeInt(isNaviSound);
        dest.writeInt(mastMute);
        dest.writeInt(ringVolume);
        dest.writeInt(talkVolume);
        dest.writeInt(mediaVolume);
        dest.writeInt(naviVolume);
        dest.writeInt(maxVolume);
        dest.writeInt(willPowerOff);
        dest.writeInt(powerStatus);
        dest.writeInt(sleepStatus);
        dest.writeInt(backligtOn);
        dest.writeFloat(speed);
        dest.writeInt(ktvMic);
        dest.writeInt(recorderState);
        dest.writeInt(recorderPath);
        dest.writeInt(screenSeparate);
        dest.writeInt(screenoff);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only ints and one float are written, with no file descriptors.
        return 0;
    }

    /**
     * Required public static creator that Android uses to rebuild DeviceStatusInfo from a parcel
     * and to allocate typed arrays.
     */
    public static final Parcelable.Creator<DeviceStatusInfo> CREATOR = new Parcelable.Creator<DeviceStatusInfo>() {
        @Override
        public DeviceStatusInfo createFromParcel(Parcel in) {
            return new DeviceStatusInfo(in);
        }

        @Override
        public DeviceStatusInfo[] newArray(int size) {
            return new DeviceStatusInfo[size];
        }
    };
}
