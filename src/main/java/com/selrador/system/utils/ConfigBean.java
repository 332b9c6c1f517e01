/*
 * Holds one device configuration record as public fields and converts it to and from a framed byte
 * buffer. toByteArray writes the header bytes 0x5A 0xA5, a two-byte big-endian payload length,
 * every field in a fixed order, and a four-byte big-endian sum of the payload bytes. toConfigBean
 * reads the same order back through a cursor (mBuffer and index) that the private read helpers
 * share and advance. toConfigBean checks neither header nor sum; those checks live in
 * isAvailableBuffer and isAvailabeHead. Single-byte fields are unsigned 0 to 255 on the wire,
 * while floats and two-byte integers travel little-endian.
 */
package com.selrador.system.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * One instance can both build and parse frames; parsing overwrites every field it reaches,
 * including head0, head1 and length.
 */
public class ConfigBean {
    private static final String TAG = "ConfigBean";

    /**
     * Frame header bytes; toByteArray writes them as they are and toConfigBean overwrites them
     * from the buffer without comparing, so only isAvailableBuffer and isAvailabeHead enforce the
     * 0x5A 0xA5 pair.
     */
    public int head0 = 0x5A;
    public int head1 = 0xA5;
    /**
     * toByteArray overwrites this with the real payload size once the frame is built, so a value
     * set beforehand never reaches the wire.
     */
    public int length; // 数据段长度(不包含头长度和校验和)
    /**
     * Each int field from here on, unless noted, goes out as one byte through
     * ByteArrayOutputStream.write(int), which keeps only the low 8 bits: 300 is sent as 44, and -1
     * as 255.
     */
    public int version;
    public int canbox;
    public int carmake;
    public int carmodel;
    public int avdd;
    public int vcom;

    public int screenBrightness;
    public int screenBrightnessMin;
    public int screenBrightnessMax;
    public int screenBrightnessNightDecline;

    /**
     * Byte arrays are written whole and read by copying exactly their length, so each array's size
     * is part of the frame layout; changing one size shifts every later field in both directions.
     */
    public byte[] key1 = new byte[15];
    public byte[] key2 = new byte[15];
    public byte[] key3 = new byte[15];
    public byte[] key4 = new byte[15];

    public byte[] swc1 = new byte[15];
    public byte[] swc2 = new byte[15];

    public int pullUpResistance;

    public byte[] swc1Voltage = new byte[15];
    public byte[] swc2Voltage = new byte[15];

    public int ledR;
    public int ledG;
    public int ledB;

    public int powerOffType;
    public int powerOnType;
    public int powerOffDelay;
    public int lowVoltageProtect;

    public int radioRegion;
    public int fmThresholdLocal;
    public int fmThresholdDistance;
    public int amThresholdLocal;
    public int amThresholdDistance;
    public int radioSort;
    public int radioAntenna;

    public int mediaVolume;
    public int callVolume;
    public int naviVolume;
    public int naviMixerPrecent;
    public int reverseMixerPrecent;
    public int radarBeep;

    public int reverseRadarVolume;

    public int beepEnable;
    public int beepVolume;

    public int carbodyAlert;
    public int carbodyAlertVolume;

    public int bluetoothAutoAnswer;
    public byte[] bluetoothName = new byte[16];
    public int bluetoothEnable;

    public int headlampCheck;
    public int autoDateTime;
    public byte[] language = new byte[16];

    public int hifi;
    public int eqChannel;
    public int eqType;
    public int ktvVolume;
    public int carAvm;
    public int usbDevice;
    public int sdDevice;
    public int radioMode;
    public int micGain;
    /**
     * 单摄像头属性
     */
    public int singleCameraPower;
    public int ampPower;
    public int ampHighLevel;
    public int eqFade;
    public int eqBalance;
    public int soundMode;
    public int dtsType;
    public int virtualCenter;
    public int frontRearMix;

    public int centerRearMix;
    public int flFrTrueBassSpeakerSize;
    public int flFrTrueBassLevel;
    public int rlRrTrueBassSpeakerSize;
    public int rlRrTrueBassLevel;
    public int subwooferTrueBassSpeakerSize;

    public int subwooferTrueBassLevel;
    public int flFrFocusLevel;
    public int rlRrFocusLevel;
    public int centerFocusLevel;
    public int flDelay;
    public int frDelay;

    public int centerDelay;
    public int rlDelay;
    public int rrDelay;
    public int subwooferDelay;
    public int logToEmmc;
    public int bootFailCount;

    public int timeZone;
    public byte[] developerModePwd = new byte[7];
    public byte[] factoryModePwd = new byte[7];
    public int hwAvmSupport;
    public byte[] customID = new byte[2];
    public int avmBoxSupport; //AVMDDR/AVM/NULL 1/2/0
    /**
     * 旋钮电位滤波参数
     */
    public int keyConfig;
    /**
     * 预留字节(8)
     */
    public byte[] mcuReserverd = new byte[8];

    public int screenType;
    public int usbDebug;
    public int usbInterface;
    // touchmode
    public int touchDirect;// BIT(0-1)-CCW，BIT(2-3)-NormalDir，BIT(4-5)-CW

    public int avmBootLookAround;
    public int avmReverseAuto;
    public int avmLrAndReverseData;

    public int productUsedRegion;// 1：国内；2：国外
    public int developmentMode; // 开发者模式开关 0：OFF，1：ON
    public int factoryMode; // 工厂模式开关 0:OFF,1:ON

    // 网络使能
    public int wifiEnable; // 0-关闭 1-打开
    public int airPlaneEnable;
    public int moblieNetEnable;
    public int wifiApEnable;
    // 32字节
    public byte[] wifiApName = new byte[32];
    // 32字节
    public byte[] wifiApPassword = new byte[32];
    // 0-关闭 1-打开
    public int screenOffType;
    // 0-first,1-second
    public int screenOffIndex;
    // 0-关闭 1-打开
    public int bootAutoStartNavi;
    // 64字节
    public byte[] naviApp = new byte[64];
    // 0-关闭 1-打开
    public int voiceFloat;
    // 0-关闭 1-打开
    public int voiceWakeup;
    // 0-关闭 1-打开
    public int keyFloat;
    // 0-关闭 1-打开
    public int vehicleVideoStop;

    // 0-PAL, 1-NTSC
    public int auxFormat;
    // 0-关闭(视图断开) 1-打开（视图连接）
    public int avmEnable;
    // 0-关闭，1-打开
    public int reverseStaticLine;
    // 0-关闭，1-打开
    public int reverseMirror;
    // 0-pal,1-ntsc
    public int reverseVideoFormat;

    // 0-6
    public byte[] imageChannelBrightness = new byte[8];
    // 0-6
    public byte[] imageChannelSaturation = new byte[8];
    // 0-6
    public byte[] imageChannelContrast = new byte[8];
    // 0-6
    public byte[] imageChannelHue = new byte[8];

    // 0-关闭 1-打开
    public int driverPosition;
    // 0-关闭 1-打开
    public int cardoorOpen;
    // 0-关闭 1-打开
    public int airFloat;
    // 0-关闭 1-打开
    public int airButton;

    public int outTemperationShow;
    // 0-关闭 1-打开
    public int reverseRadar;
    // 0-关闭 1-打开
    public int parkRadar;
    // 0-关闭 1-打开
    public int reveserTrack;
    // 0-关闭 1-打开
    public int rightView;
    /**
     * 1~10 单位：分钟
     */
    public int recordTime;
    /**
     * 水印 0-关闭 1-打开
     */
    public int waterMark;
    /**
     * 远程监控 0-关闭 1-打开
     */
    public int remoteMonitor;
    /**
     * 录像提示音 0-静音 1-打开
     */
    public int recordBeep;
    public int gSensor;
    /**
     * 0--车机端/1--行车端
     */
    public int recordSavePath;
    public int reverseModeDebug;
    // 辅助线系数
    public float reverseTrackSideWidth;
    public float reverseTrackWidth;
    public float reverseTrackHeight;
    public float reverseTrackWindingZ;
    public float reverseTrackAngleX;
    public float reverseTrackViewY;
    public float reverseTrackPositionY;
    public float reverseTrackPositionZ;
    public float reverseTrackWindingY;

    public float rulerSideWidth;
    public float rulerWidth;
    public float rulerHeight;
    public float rulerWindingZ;
    public float rulerAngleX;
    public float rulerViewY;

    public float rulerPositionY;
    public float rulerPositionZ;
    public float rulerMarkHeight;
    public float radarScale;

    public byte[] naviNameList = new byte[512];

    public byte[] inputName = new byte[64];
    public byte[] speechName = new byte[64];
    // 0-关闭 1-打开,SpeechFeedBack
    public int speechFeedBack;

    public int avmAlarmLightAuto;
    public int avmLRLightAuto;
    public int avmReverseTimeOut;
    public int avmLRLightSpeed;

    public int reverseTrackMode;// 0--30,15,0,-15,-30
    public int avmCarModelShape;
    public int avmCarModelColor;
    public byte[] avmCarPlateNumber = new byte[16];
    public int avmCarPlateFontColor;
    public int avmCarPlateBgColor;
    // 记录每个按键的坐标和物理按键样式
    public TouchPos[] touchPos = new TouchPos[10];
    public int shortcutFloat;
    public int rightDrive; // 0：左 1：右
    public int avmVi;
    public int touchXOffset;
    public int touchYOffset;
    public int carAvmTouch;

    public int airTempExchang;
    public int carCameraRate;
    /**
     * This float and rulerPositionX are written after the touch block, away from the other track
     * and ruler floats, and read back at that same spot; the write and read order, not the
     * grouping of declarations, decides where a field sits in the frame.
     */
    public float reverseTrackPositionX;
    public float rulerPositionX;
    /**
     * PAL/NTSC
     */
    public int lvdsInFormat;
    public int frontRadarAutoShow;
    public int audioNaviNtgGain;
    public int lrcFloatWindowMode;

    // 2字节
    public int touchStartX;
    // 2字节
    public int touchStartY;
    // 2字节
    public int touchEndX;
    // 2字节
    public int touchEndY;

    /**
     * 网络串化芯片
     */
    public int serialisationIc;
    /**
     * Driver IC 0:80PIN/1:50PIN
     */
    public int displayDriverIc;
    /**
     * 显示的虚拟页面的分辨率
     */
    public int virtualScreenWidth;
    /**
     * This field, virtualScreenWidth and the four touch start and end coordinates travel as two
     * little-endian bytes, so values above 65535 lose their high bits; 1920 goes out as 80 07.
     */
    public int virtualScreenHeight;
    /**
     * 显示页面DDR偏移
     */
    public int displayDdrSizeOffset;

    /**
     * The constructor presets all eight entries to 0xFF (read as -1 in Java), and that is what is
     * sent unless something assigns them; this is the last block before the checksum.
     */
    public byte[] imageChannelSharp = new byte[8];
    /**
     * 校验和
     */
    public byte[] checkSum = new byte[4];

    /**
     * Creates the ten TouchPos entries up front because toByteArray and toConfigBean dereference
     * every slot without a null check, then presets imageChannelSharp.
     */
    public ConfigBean() {
        for (int i = 0; i < touchPos.length; i++) {
            touchPos[i] = new TouchPos();
        }
        for (int i = 0; i < imageChannelSharp.length; i++) {
            imageChannelSharp[i] = (byte) 0xFF;
        }
    }

    /**
     * Builds the frame in field order, then patches the length. The length bytes written first
     * hold whatever the length field contained; after the checksum is appended, the final size
     * minus the 4 header bytes and 4 checksum bytes replaces them. Stream exceptions are caught
     * and logged, and the bytes written up to that point are still returned.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream mBaos = new ByteArrayOutputStream();
        try {
            mBaos.write(head0);
            mBaos.write(head1);
            // Placeholder length, high byte first; it is replaced once the full size is known.
            mBaos.write((length >> 8) & 0xff);
            mBaos.write((length >> 0) & 0xff);

            mBaos.write(version);
            mBaos.write(canbox);
            mBaos.write(carmake);
            mBaos.write(carmodel);
            mBaos.write(avdd);
            mBaos.write(vcom);

            mBaos.write(screenBrightness);
            mBaos.write(screenBrightnessMin);
            mBaos.write(screenBrightnessMax);
            mBaos.write(screenBrightnessNightDecline);

            // Arrays go out whole, so a field reassigned to an array of another size moves
            // everything after it and no longer lines up with toConfigBean's fixed reading order.
            mBaos.write(key1);
            mBaos.write(key2);
            mBaos.write(key3);
            mBaos.write(key4);

            mBaos.write(swc1);
            mBaos.write(swc2);

            mBaos.write(pullUpResistance);

            mBaos.write(swc1Voltage);
            mBaos.write(swc2Voltage);

            mBaos.write(ledR);
            mBaos.write(ledG);

            mBaos.write(ledB);
            mBaos.write(powerOffType);
            mBaos.write(powerOnType);
            mBaos.write(powerOffDelay);
            mBaos.write(lowVoltageProtect);

            mBaos.write(radioRegion);
            mBaos.write(fmThresholdLocal);
            mBaos.write(fmThresholdDistance);
            mBaos.write(amThresholdLocal);
            mBaos.write(amThresholdDistance);
            mBaos.write(radioSort);
            mBaos.write(radioAntenna);

            mBaos.write(mediaVolume);
            mBaos.write(callVolume);
            mBaos.write(naviVolume);
            mBaos.write(naviMixerPrecent);
            mBaos.write(reverseMixerPrecent);
            mBaos.write(radarBeep);

            mBaos.write(reverseRadarVolume);
            mBaos.write(beepEnable);
            mBaos.write(beepVolume);
            mBaos.write(carbodyAlert);
            mBaos.write(carbodyAlertVolume);

            mBaos.write(bluetoothAutoAnswer);
            // Name blocks such as this one are copied as raw fixed-size bytes; no text encoding is
            // applied here.
            mBaos.write(bluetoothName);
            mBaos.write(bluetoothEnable);

            mBaos.write(headlampCheck);
            mBaos.write(autoDateTime);

            mBaos.write(language);

            mBaos.write(hifi);
            mBaos.write(eqChannel);
            mBaos.write(eqType);
            mBaos.write(ktvVolume);
            mBaos.write(carAvm);
            mBaos.write(usbDevice);
            mBaos.write(sdDevice);
            mBaos.write(radioMode);
            mBaos.write(micGain);
            mBaos.write(singleCameraPower);
            mBaos.write(ampPower);
            mBaos.write(ampHighLevel);
            mBaos.write(eqFade);
            mBaos.write(eqBalance);
            mBaos.write(soundMode);
            mBaos.write(dtsType);
            mBaos.write(virtualCenter);
            mBaos.write(frontRearMix);
            mBaos.write(centerRearMix);
            mBaos.write(flFrTrueBassSpeakerSize);
            mBaos.write(flFrTrueBassLevel);
            mBaos.write(rlRrTrueBassSpeakerSize);
            mBaos.write(rlRrTrueBassLevel);
            mBaos.write(subwooferTrueBassSpeakerSize);
            mBaos.write(subwooferTrueBassLevel);
            mBaos.write(flFrFocusLevel);
            mBaos.write(rlRrFocusLevel);
            mBaos.write(centerFocusLevel);
            mBaos.write(flDelay);
            mBaos.write(frDelay);
            mBaos.write(centerDelay);
            mBaos.write(rlDelay);
            mBaos.write(rrDelay);
            mBaos.write(subwooferDelay);
            mBaos.write(logToEmmc);
            mBaos.write(bootFailCount);

            mBaos.write(timeZone);
            mBaos.write(developerModePwd);
            mBaos.write(factoryModePwd);
            mBaos.write(hwAvmSupport);
            mBaos.write(customID);
            mBaos.write(avmBoxSupport);
            mBaos.write(keyConfig);
            mBaos.write(mcuReserverd);
            mBaos.write(screenType);
            mBaos.write(usbDebug);
            mBaos.write(usbInterface);
            mBaos.write(touchDirect);
            mBaos.write(avmBootLookAround);
            mBaos.write(avmReverseAuto);
            mBaos.write(avmLrAndReverseData);
            mBaos.write(productUsedRegion);
            mBaos.write(developmentMode);
            mBaos.write(factoryMode);
            mBaos.write(wifiEnable);
            mBaos.write(airPlaneEnable);
            mBaos.write(moblieNetEnable);
            mBaos.write(wifiApEnable);
            mBaos.write(wifiApName);
            mBaos.write(wifiApPassword);
            mBaos.write(screenOffType);
            mBaos.write(screenOffIndex);
            mBaos.write(bootAutoStartNavi);
            mBaos.write(naviApp);
            mBaos.write(voiceFloat);
            mBaos.write(voiceWakeup);
            mBaos.write(keyFloat);
            mBaos.write(vehicleVideoStop);
            mBaos.write(auxFormat);
            mBaos.write(avmEnable);
            mBaos.write(reverseStaticLine);
            mBaos.write(reverseMirror);
            mBaos.write(reverseVideoFormat);
            mBaos.write(imageChannelBrightness);
            mBaos.write(imageChannelSaturation);
            mBaos.write(imageChannelContrast);
            mBaos.write(imageChannelHue);
            mBaos.write(driverPosition);
            mBaos.write(cardoorOpen);

            mBaos.write(airFloat);
            mBaos.write(airButton);
            mBaos.write(outTemperationShow);
            mBaos.write(reverseRadar);
            mBaos.write(parkRadar);
            mBaos.write(reveserTrack);
            mBaos.write(rightView);
            mBaos.write(recordTime);
            mBaos.write(waterMark);
            mBaos.write(remoteMonitor);
            mBaos.write(recordBeep);
            mBaos.write(gSensor);
            mBaos.write(recordSavePath);
            mBaos.write(reverseModeDebug);
            // Each float adds four bytes, low byte first.
            mBaos.write(floatToByteArray(reverseTrackSideWidth));
            mBaos.write(floatToByteArray(reverseTrackWidth));
            mBaos.write(floatToByteArray(reverseTrackHeight));
            mBaos.write(floatToByteArray(reverseTrackWindingZ));
            mBaos.write(floatToByteArray(reverseTrackAngleX));
            mBaos.write(floatToByteArray(reverseTrackViewY));
            mBaos.write(floatToByteArray(reverseTrackPositionY));
            mBaos.write(floatToByteArray(reverseTrackPositionZ));
            mBaos.write(floatToByteArray(reverseTrackWindingY));
            mBaos.write(floatToByteArray(rulerSideWidth));
            mBaos.write(floatToByteArray(rulerWidth));
            mBaos.write(floatToByteArray(rulerHeight));
            mBaos.write(floatToByteArray(rulerWindingZ));
            mBaos.write(floatToByteArray(rulerAngleX));
            mBaos.write(floatToByteArray(rulerViewY));
            mBaos.write(floatToByteArray(rulerPositionY));
            mBaos.write(floatToByteArray(rulerPositionZ));
            mBaos.write(floatToByteArray(rulerMarkHeight));
            mBaos.write(floatToByteArray(radarScale));
            mBaos.write(naviNameList);
            mBaos.write(inputName);
            mBaos.write(speechName);
            mBaos.write(speechFeedBack);
            mBaos.write(avmAlarmLightAuto);
            mBaos.write(avmLRLightAuto);
            mBaos.write(avmReverseTimeOut);
            mBaos.write(avmLRLightSpeed);
            mBaos.write(reverseTrackMode);
            mBaos.write(avmCarModelShape);
            mBaos.write(avmCarModelColor);
            mBaos.write(avmCarPlateNumber);
            mBaos.write(avmCarPlateFontColor);
            mBaos.write(avmCarPlateBgColor);
            // Seven bytes per entry, in the order toConfigBean reads them back: X pair, X offset,
            // Y pair, Y offset, map key.
            for (int i = 0; i < touchPos.length; i++) {
                mBaos.write(touchPos[i].touchPosX);
                mBaos.write(touchPos[i].touchPosXOffset);
                mBaos.write(touchPos[i].touchPosY);
                mBaos.write(touchPos[i].touchPosYOffset);
                mBaos.write(touchPos[i].touchMapKey);
            }
            mBaos.write(shortcutFloat);
            mBaos.write(rightDrive);
            mBaos.write(avmVi);
            mBaos.write(touchXOffset);
            mBaos.write(touchYOffset);
            mBaos.write(carAvmTouch);

            mBaos.write(airTempExchang);
            mBaos.write(carCameraRate);
            mBaos.write(floatToByteArray(reverseTrackPositionX));
            mBaos.write(floatToByteArray(rulerPositionX));

            mBaos.write(lvdsInFormat);
            mBaos.write(frontRadarAutoShow);
            mBaos.write(audioNaviNtgGain);
            mBaos.write(lrcFloatWindowMode);

            // Two-byte little-endian, unlike the big-endian frame length and checksum; 800 becomes
            // 20 03.
            mBaos.write(intToByteArray(touchStartX, 2));
            mBaos.write(intToByteArray(touchStartY, 2));
            mBaos.write(intToByteArray(touchEndX, 2));
            mBaos.write(intToByteArray(touchEndY, 2));

            mBaos.write(serialisationIc);

            mBaos.write(displayDriverIc);

            mBaos.write(intToByteArray(virtualScreenWidth, 2));
            mBaos.write(intToByteArray(virtualScreenHeight, 2));
            mBaos.write(displayDdrSizeOffset);

            mBaos.write(imageChannelSharp);
            // Sums what has been written so far from offset 4 onward, leaving out the header and
            // length bytes, so the length can be patched afterwards without changing the sum. The
            // result lands in the checkSum field, which is appended next.
            checkSum(mBaos.toByteArray(), 4);
            mBaos.write(checkSum);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "tointArray", e);
        }
        // ByteArrayOutputStream.toByteArray returns a new copy, so the patches below change only
        // the returned array, not the stream's contents.
        byte[] buffer = mBaos.toByteArray();
        // The payload excludes the 4 header bytes and the 4 checksum bytes. With every field
        // written, the payload is 1313 bytes, which gives a 1321-byte frame and length bytes 0x05
        // 0x21. This line also updates the length field.
        length = buffer.length - 8;
        // High byte first, matching how isAvailableBuffer and isAvailabeHead read it back.
        buffer[2] = (byte) ((length >> 8) & 0xff);
        buffer[3] = (byte) ((length >> 0) & 0xff);
        try {
            mBaos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Adds the unsigned values from buffer[offset] to the end and stores the int total big-endian
     * in checkSum. Payload bytes 01 02 FF total 258, stored as 00 00 01 02. For frames under the
     * 2048-byte cap the int cannot wrap, since 2048 × 255 is 522240.
     */
    private void checkSum(byte[] buffer, int offset) {
        int temp = 0;
        for (int i = offset; i < buffer.length; i++) {
            temp += buffer[i] & 0xff;
        }
        Log.d(TAG, "checkSum:" + temp + ",length:" + buffer.length + ",offset:" + offset);
        checkSum[0] = (byte) ((temp >> 24) & 0xff);
        checkSum[1] = (byte) ((temp >> 16) & 0xff);
        checkSum[2] = (byte) ((temp >> 8) & 0xff);
        checkSum[3] = (byte) ((temp >> 0) & 0xff);
    }


    /**
     * Accepts a frame only if it is longer than 8 bytes, starts with 0x5A 0xA5, holds the stored
     * length, and the sum of bytes from 4 up to the payload end equals the 4 big-endian bytes that
     * follow. With a stored length of 10, the sum covers bytes 4 to 13 and is compared with bytes
     * 14 to 17.
     */
    public boolean isAvailableBuffer(byte[] buffer) {

        // A null buffer, or one of 8 bytes or fewer (header and checksum with no payload), is
        // rejected at once.
        if (buffer != null && buffer.length > 8) {
            if (buffer[0] == 0x5A && buffer[1] == (byte) 0xA5) {
                // Big-endian: bytes 05 21 give 1313, so the buffer must hold at least 1321 bytes;
                // trailing bytes beyond that are ignored.
                int len = ((buffer[2] & 0xff) << 8 | (buffer[3] & 0xff) << 0);
                // The third argument to checkSum is the end index just past the checksum bytes,
                // not a count.
                return len + 8 <= buffer.length && checkSum(buffer, 4, len + 8);

            }
        }
        return false;
    }

    /**
     * Upper bound on the payload length accepted by isAvailabeHead; a length of 2049 or more
     * yields 0.
     */
    private static final int MAX_CONFIG_SIZE = 2048;

    /**
     * Reads only the first four bytes, so a partial buffer suffices. It returns the payload length
     * (not the frame length) when the header matches and the length is within MAX_CONFIG_SIZE, and
     * 0 otherwise; that 0 cannot be told apart from a valid header carrying length 0.
     */
    public int isAvailabeHead(byte[] buffer) {
        if (buffer != null && buffer.length >= 4) {
            // HEAD_1 is the signed byte -91, so comparing it with buffer[1] needs no mask; the int
            // literal 0xA5 (165) would never match a byte.
            if ((buffer[0] == HEAD_0) && (buffer[1] == HEAD_1)) {
                int configLen = ((buffer[2] & 0xff) << 8 | (buffer[3] & 0xff) << 0);
                if (configLen <= MAX_CONFIG_SIZE) {
                    return configLen;
                }
            }
        }
        return 0;
    }

    /**
     * Sums unsigned bytes from offset up to length-4 and compares the total with the big-endian
     * int in the four bytes ending at length-1. With offset 4 and length 1321, bytes 4 to 1316 are
     * summed and bytes 1317 to 1320 hold the expected value.
     */
    private boolean checkSum(byte[] buffer, int offset, int length) {
        if (buffer != null) {
            int temp = 0;
            for (int i = offset; i < length - 4; i++) {
                temp += buffer[i] & 0xff;
            }
            temp = temp & 0xffffffff;
            // A zero total returns false without reading the stored sum, so a payload whose bytes
            // are all zero never passes; a null buffer also yields false.
            if (temp != 0) {
                int endTemp = ((buffer[length - 4] & 0xff) << 24 | (buffer[length - 3] & 0xff) << 16
                        | (buffer[length - 2] & 0xff) << 8 | (buffer[length - 1] & 0xff) << 0);
                endTemp = endTemp & 0xffffffff;
                Log.d(TAG, "isAvailableBuffer:" + temp + ",tempSum:" + endTemp + ",length:"
                        + length + ",offset" + offset);
                return temp == endTemp;
            }
        }
        return false;
    }


    /**
     * Parse cursor shared by read(), read(byte[]), readFloat and readInt. toConfigBean sets both
     * before its first read, and the buffer stays referenced afterwards, which is why toString can
     * print it.
     */
    private byte[] mBuffer;
    private int index;

    /**
     * Returns the next byte as 0 to 255 and advances. The bound stops at length-4, so the trailing
     * four checksum bytes are not taken as a field; once the cursor reaches that point, every
     * further call returns 0 without advancing.
     */
    private int read() {
        if (index >= (mBuffer.length - 4)) {
            Log.d(TAG, "read too long");
            return 0x00;
        }
        return mBuffer[index++] & 0xff;
    }

    /**
     * Byte-typed header constants used by isAvailabeHead; isAvailableBuffer compares against
     * literals instead.
     */
    private static final byte HEAD_0 = 0x5a;
    private static final byte HEAD_1 = (byte) 0xa5;

    /**
     * Copies exactly data.length bytes. If that would run into the last four bytes, the array
     * keeps its previous content and the cursor does not move, so the next read starts from the
     * same place.
     */
    private void read(byte[] data) {
        int length = data.length;
        if ((index + length) > (mBuffer.length - 4)) {
            Log.d(TAG, "read data too long");
            return;
        }
        System.arraycopy(mBuffer, index, data, 0, length);
        index += length;
    }

    /**
     * Same bound as the other helpers; on overrun it returns 0.0 and leaves the cursor in place.
     */
    private float readFloat() {
        if ((index + 4) > (mBuffer.length - 4)) {
            Log.d(TAG, "read data too long");
            return 0.0f;
        }
        float value = byteArrayToFloat(mBuffer, index);
        index += 4;
        return value;
    }

    /**
     * Reads length bytes little-endian as an unsigned value; with length 2, bytes 80 07 give 1920.
     */
    private int readInt(int length) {
        if ((index + length) > (mBuffer.length - 4)) {
            Log.d(TAG, "read data too long");
            return 0;
        }
        int value = byteArrayToInt(mBuffer, index, length);
        index += length;
        return value;
    }

    /**
     * Fills every field in the order toByteArray writes them. A short buffer leaves the unreached
     * int and float fields at 0 and the unreached array fields unchanged, because the read helpers
     * stop four bytes before the end. A null buffer throws at the first read.
     */
    public void toConfigBean(byte[] buffer) {
        mBuffer = buffer;
        index = 0;
        head0 = read();
        head1 = read();
        int len1 = read();
        int len2 = read();
        // The masks keep the length to 16 bits, so bytes 05 21 give 1313. The value is stored but
        // does not bound the reads that follow.
        length = (len1 << 8) & 0xff00 | (len2 << 0) & 0xff;
        version = read();
        canbox = read();
        carmake = read();
        carmodel = read();
        avdd = read();
        vcom = read();

        screenBrightness = read();
        screenBrightnessMin = read();
        screenBrightnessMax = read();
        screenBrightnessNightDecline = read();

        read(key1);
        read(key2);
        read(key3);
        read(key4);

        read(swc1);
        read(swc2);

        pullUpResistance = read();

        read(swc1Voltage);
        read(swc2Voltage);

        ledR = read();
        ledG = read();
        ledB = read();

        powerOffType = read();
        powerOnType = read();
        powerOffDelay = read();
        lowVoltageProtect = read();

        radioRegion = read();
        fmThresholdLocal = read();
        fmThresholdDistance = read();
        amThresholdLocal = read();
        amThresholdDistance = read();
        radioSort = read();
        radioAntenna = read();

        mediaVolume = read();
        callVolume = read();
        naviVolume = read();
        naviMixerPrecent = read();
        reverseMixerPrecent = read();
        radarBeep = read();

        reverseRadarVolume = read();

        beepEnable = read();
        // The (byte) cast turns wire values 128 to 255 into -128 to -1, so 0xF6 becomes -10.
        // toByteArray writes the low 8 bits, so 0xF6 goes back out unchanged; the same holds for
        // every other field read through this cast.
        beepVolume = (byte) read();

        carbodyAlert = read();
        carbodyAlertVolume = read();

        bluetoothAutoAnswer = read();
        read(bluetoothName);
        bluetoothEnable = read();

        headlampCheck = read();
        autoDateTime = read();
        read(language);

        hifi = read();
        eqChannel = read();
        eqType = read();
        ktvVolume = (byte) read();
        carAvm = (byte) read();
        usbDevice = (byte) read();
        sdDevice = (byte) read();
        radioMode = read();
        micGain = (byte) read();
        singleCameraPower = read();
        ampPower = read();
        ampHighLevel = read();
        eqFade = (byte) read();
        eqBalance = (byte) read();

        soundMode = read();
        dtsType = read();
        virtualCenter = read();
        frontRearMix = read();
        centerRearMix = read();
        flFrTrueBassSpeakerSize = read();
        flFrTrueBassLevel = read();
        rlRrTrueBassSpeakerSize = read();
        rlRrTrueBassLevel = read();
        subwooferTrueBassSpeakerSize = read();
        subwooferTrueBassLevel = read();
        flFrFocusLevel = read();
        rlRrFocusLevel = read();
        centerFocusLevel = read();
        flDelay = read();
        frDelay = read();
        centerDelay = read();
        rlDelay = read();
        rrDelay = read();
        subwooferDelay = read();

        logToEmmc = read();
        bootFailCount = read();
        timeZone = read();
        read(developerModePwd);
        read(factoryModePwd);
        hwAvmSupport = read();
        read(customID);
        avmBoxSupport = read();
        keyConfig = read();
        read(mcuReserverd);
        screenType = read();

        usbDebug = read();
        usbInterface = read();
        touchDirect = read();

        avmBootLookAround = read();
        avmReverseAuto = read();
        avmLrAndReverseData = read();

        productUsedRegion = read();
        developmentMode = read();
        factoryMode = read();

        // 网络控制
        wifiEnable = read();
        airPlaneEnable = read();
        moblieNetEnable = read();
        wifiApEnable = read();
        read(wifiApName);
        read(wifiApPassword);
        screenOffType = read();
        screenOffIndex = read();
        bootAutoStartNavi = read();
        read(naviApp);
        voiceFloat = read();
        voiceWakeup = read();
        keyFloat = read();
        vehicleVideoStop = read();
        auxFormat = read();
        avmEnable = read();
        reverseStaticLine = read();
        reverseMirror = read();
        reverseVideoFormat = read();
        read(imageChannelBrightness);
        read(imageChannelSaturation);
        read(imageChannelContrast);
        read(imageChannelHue);
        driverPosition = read();
        cardoorOpen = read();
        airFloat = read();
        airButton = read();
        outTemperationShow = read();
        reverseRadar = read();
        parkRadar = read();
        reveserTrack = read();
        rightView = read();
        recordTime = read();
        waterMark = read();
        remoteMonitor = read();
        recordBeep = read();
        gSensor = read();
        recordSavePath = read();
        reverseModeDebug = read();
        reverseTrackSideWidth = readFloat();
        reverseTrackWidth = readFloat();
        reverseTrackHeight = readFloat();
        reverseTrackWindingZ = readFloat();
        reverseTrackAngleX = readFloat();
        reverseTrackViewY = readFloat();
        reverseTrackPositionY = readFloat();
        reverseTrackPositionZ = readFloat();
        reverseTrackWindingY = readFloat();

        rulerSideWidth = readFloat();
        rulerWidth = readFloat();
        rulerHeight = readFloat();
        rulerWindingZ = readFloat();
        rulerAngleX = readFloat();
        rulerViewY = readFloat();
        rulerPositionY = readFloat();
        rulerPositionZ = readFloat();
        rulerMarkHeight = readFloat();
        radarScale = readFloat();
        read(naviNameList);
        read(inputName);
        read(speechName);
        speechFeedBack = read();

        avmAlarmLightAuto = read();
        avmLRLightAuto = read();
        avmReverseTimeOut = read();
        avmLRLightSpeed = read();

        reverseTrackMode = read();
        avmCarModelShape = read();
        avmCarModelColor = read();
        read(avmCarPlateNumber);
        avmCarPlateFontColor = read();
        avmCarPlateBgColor = read();

        // Each entry takes the two-byte X and Y as raw arrays and the offsets and key as single
        // unsigned bytes, matching the seven bytes per entry that toByteArray writes.
        for (int i = 0; i < touchPos.length; i++) {
            read(touchPos[i].touchPosX);
            touchPos[i].touchPosXOffset = read();
            read(touchPos[i].touchPosY);
            touchPos[i].touchPosYOffset = read();
            touchPos[i].touchMapKey = read();
        }
        shortcutFloat = read();
        rightDrive = read();
        avmVi = read();
        touchXOffset = read();
        touchYOffset = read();
        carAvmTouch = read();

        airTempExchang = read();
        carCameraRate = read();
        reverseTrackPositionX = readFloat();
        rulerPositionX = readFloat();

        lvdsInFormat = read();
        frontRadarAutoShow = read();
        audioNaviNtgGain = (byte) read();
        lrcFloatWindowMode = read();

        // Two-byte coordinates come back unsigned and little-endian through readInt; on overrun
        // they become 0.
        touchStartX = readInt(2);
        touchStartY = readInt(2);
        touchEndX = readInt(2);
        touchEndY = readInt(2);

        serialisationIc = read();

        displayDriverIc = read();

        virtualScreenWidth = readInt(2);
        virtualScreenHeight = readInt(2);
        displayDdrSizeOffset = read();

        read(imageChannelSharp);
        read(checkSum);
    }

    /**
     * Stores the float's IEEE 754 bits low byte first: 1.0f has bits 0x3F800000 and becomes 00 00
     * 80 3F. byteArrayToFloat reverses this.
     */
    private byte[] floatToByteArray(float value) {
        int dataInt = Float.floatToIntBits(value);
        byte[] dataBuffer = new byte[4];
        dataBuffer[0] = (byte) ((dataInt >> 0) & 0xFF);
        dataBuffer[1] = (byte) ((dataInt >> 8) & 0xFF);
        dataBuffer[2] = (byte) ((dataInt >> 16) & 0xFF);
        dataBuffer[3] = (byte) ((dataInt >> 24) & 0xFF);
        return dataBuffer;
    }

    /**
     * Rebuilds the int from four bytes, low byte first, and reinterprets it as a float; readFloat
     * checks beforehand that offset+3 lies inside the buffer. A null buffer gives 0.0.
     */
    private float byteArrayToFloat(byte[] buffer, int offset) {
        if (buffer != null) {
            int dataInt = ((buffer[offset] & 0xff) | (buffer[offset + 1] & 0xff) << 8 |
                    (buffer[offset + 2] & 0xff) << 16 | (buffer[offset + 3] & 0xff) << 24);
            float value = Float.intBitsToFloat(dataInt);
            return value;
        }
        return 0.0f;
    }

    /**
     * Emits the lowest length bytes of value, least significant first, and drops the rest: 70000
     * with length 2 becomes 70 11, which reads back as 4464.
     */
    private byte[] intToByteArray(int value, int length) {
        byte[] dataBuffer = new byte[length];
        for (int i = 0; i < length; i++) {
            dataBuffer[i] = (byte) (value >> (8 * i) & 0xFF);
        }
        return dataBuffer;
    }

    /**
     * Inverse of intToByteArray; for lengths under 4 the result is never negative. A null buffer
     * gives 0.
     */
    private int byteArrayToInt(byte[] buffer, int offset, int length) {
        if (buffer != null) {
            int value = 0;
            for (int i = 0; i < length; i++) {
                value |= (buffer[offset + i] & 0xff) << (8 * i);
            }
            return value;
        }
        return 0;
    }

    /**
     * Arrays print as signed decimal lists, so 0xFF shows as -1. The listing stops after
     * recordSavePath apart from checkSum, mBuffer and index, and it skips several fields in
     * between, so it does not show the full record.
     */
    @Override
    public String toString() {
        return "ConfigBean [head0=" + head0 + ", head1=" + head1 + ", length=" + length
                + ", version=" + version + ", canbox=" + canbox + ", carmake=" + carmake
                + ", carmodel=" + carmodel + ", avdd=" + avdd + ", vcom=" + vcom
                + ", screenBrightness=" + screenBrightness + ", screenBrightnessMin="
                + screenBrightnessMin + ", screenBrightnessMax=" + screenBrightnessMax
                + ", screenBrightnessNightDecline=" + screenBrightnessNightDecline + ", key1="
                + Arrays.toString(key1) + ", key2=" + Arrays.toString(key2) + ", key3="
                + Arrays.toString(key3) + ", key4=" + Arrays.toString(key4) + ", swc1="
                + Arrays.toString(swc1) + ", swc2=" + Arrays.toString(swc2)
                + ", pullUpResistance=" + pullUpResistance + ", swc1Voltage="
                + Arrays.toString(swc1Voltage) + ", swc2Voltage="
                + Arrays.toString(swc2Voltage) + ", ledR=" + ledR + ", ledG=" + ledG
                + ", ledB=" + ledB + ", powerOffType=" + powerOffType + ", powerOnType="
                + powerOnType + ", powerOffDelay=" + powerOffDelay + ", lowVoltageProtect="
                + lowVoltageProtect + ", radioRegion=" + radioRegion + ", fmThresholdLocal="
                + fmThresholdLocal + ", fmThresholdDistance=" + fmThresholdDistance
                + ", amThresholdLocal=" + amThresholdLocal + ", amThresholdDistance="
                + amThresholdDistance + ", radioSort=" + radioSort + ", radioAntenna="
                + radioAntenna + ", mediaVolume=" + mediaVolume + ", callVolume="
                + callVolume + ", naviVolume=" + naviVolume + ", naviMixerPrecent="
                + naviMixerPrecent + ", reverseMixerPrecent=" + reverseMixerPrecent
                + ", radarBeep=" + radarBeep + ", reverseRadarVolume=" + reverseRadarVolume
                + ", beepEnable=" + beepEnable + ", beepVolume=" + beepVolume
                + ", carbodyAlert=" + carbodyAlert + ", carbodyAlertVolume="
                + carbodyAlertVolume + ", bluetoothAutoAnswer=" + bluetoothAutoAnswer
                + ", bluetoothName=" + Arrays.toString(bluetoothName) + ", bluetoothEnable="
                + bluetoothEnable + ", headlampCheck=" + headlampCheck + ", autoDateTime="
                + autoDateTime + ", language=" + Arrays.toString(language) + ", hifi=" + hifi
                + ", eqChannel=" + eqChannel + ", eqType=" + eqType + ", ktvVolume=" + ktvVolume
                + ", carAvm=" + carAvm + ", usbDevice=" + usbDevice + ", sdDevice=" + sdDevice
                + ", radioMode=" + radioMode + ", micGain=" + micGain + ", singleCameraPower="
                + singleCameraPower + ", ampPower=" + ampPower + ", ampHighLevel=" + ampHighLevel
                + ", eqFade=" + eqFade + ", eqBalance=" + eqBalance + ", soundMode=" + soundMode
                + ", dtsType=" + dtsType + ", virtualCenter=" + virtualCenter + ", frontRearMix="
                + frontRearMix + ", centerRearMix=" + centerRearMix
                + ", flFrTrueBassSpeakerSize=" + flFrTrueBassSpeakerSize
                + ", flFrTrueBassLevel=" + flFrTrueBassLevel + ", rlRrTrueBassSpeakerSize="
                + rlRrTrueBassSpeakerSize + ", rlRrTrueBassLevel=" + rlRrTrueBassLevel
                + ", subwooferTrueBassSpeakerSize=" + subwooferTrueBassSpeakerSize
                + ", subwooferTrueBassLevel=" + subwooferTrueBassLevel + ", flFrFocusLevel="
                + flFrFocusLevel + ", rlRrFocusLevel=" + rlRrFocusLevel + ", centerFocusLevel="
                + centerFocusLevel + ", flDelay=" + flDelay + ", frDelay=" + frDelay
                + ", centerDelay=" + centerDelay + ", rlDelay=" + rlDelay + ", rrDelay="
                + rrDelay + ", subwooferDelay=" + subwooferDelay + ", mcuReserverd="
                + Arrays.toString(mcuReserverd) + ", screenType=" + screenType + ", usbDebug="
                + usbDebug + ", usbInterface=" + usbInterface + ", touchDirect=" + touchDirect
                + ", productUsedRegion=" + productUsedRegion + ", developmentMode="
                + developmentMode + ", factoryMode=" + factoryMode + ", wifiEnable="
                + wifiEnable + ", airPlaneEnable=" + airPlaneEnable + ", moblieNetEnable="
                + moblieNetEnable + ", wifiApEnable=" + wifiApEnable + ", wifiApName="
                + Arrays.toString(wifiApName) + ", wifiApPassword="
                + Arrays.toString(wifiApPassword) + ", screenOffType=" + screenOffType
                + ", screenOffIndex=" + screenOffIndex + ", bootAutoStartNavi="
                + bootAutoStartNavi + ", naviApp=" + Arrays.toString(naviApp) + ", voiceFloat="
                + voiceFloat + ", voiceWakeup=" + voiceWakeup + ", keyFloat=" + keyFloat
                + ", vehicleVideoStop=" + vehicleVideoStop + ", auxFormat=" + auxFormat
                + ", avmEnable=" + avmEnable + ", reverseStaticLine=" + reverseStaticLine
                + ", reverseMirror=" + reverseMirror + ", reverseVideoFormat="
                + reverseVideoFormat + ", imageChannelBrightness="
                + Arrays.toString(imageChannelBrightness) + ", imageChannelSaturation="
                + Arrays.toString(imageChannelSaturation) + ", imageChannelContrast="
                + Arrays.toString(imageChannelContrast) + ", imageChannelHue="
                + Arrays.toString(imageChannelHue) + ", driverPosition=" + driverPosition
                + ", cardoorOpen=" + cardoorOpen + ", airFloat=" + airFloat + ", airButton="
                + airButton + ", outTemperationShow=" + outTemperationShow + ", reverseRadar="
                + reverseRadar + ", parkRadar=" + parkRadar + ", reveserTrack=" + reveserTrack
                + ", rightView=" + rightView + ", recordTime=" + recordTime + ", waterMark="
                + waterMark + ", remoteMonitor=" + remoteMonitor + ", recordBeep=" + recordBeep
                + ", gSensor=" + gSensor + ", recordSavePath=" + recordSavePath
                + ", checkSum=" + Arrays.toString(checkSum) + ", mBuffer="
                + Arrays.toString(mBuffer) + ", index=" + index + "]";
    }

    /**
     * Inner (non-static) class, so instances are created through a ConfigBean, as the constructor
     * does. X and Y are kept as raw two-byte arrays copied as they are, while the offsets and key
     * are single bytes.
     */
    public class TouchPos {
        public byte[] touchPosX = new byte[2];
        // 按键X轴的偏移
        public int touchPosXOffset;
        public byte[] touchPosY = new byte[2];
        // 按键Y轴的偏移
        public int touchPosYOffset;
        // 按键对应的notify值
        public int touchMapKey;

    }
}
