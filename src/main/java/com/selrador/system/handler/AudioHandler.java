/*
 * Routes the audio of this system by turning per-package audio focus requests, focus changes, and
 * call, navigation and beep events into one hardware audio channel, mixer settings, speaker gains
 * and an auto-mute line, all driven through SpdHal. Commands arrive as Message codes in handlerCmd
 * from SpdService's queue, and several steps re-post themselves there with a delay: the beep stop,
 * the delayed talking channel and the channel resend. Focus and routing flags are guarded by this
 * object's lock, and DeviceStatusInfo fields by that object's own lock; where both are held, this
 * is taken first. setDeviceStatusInfo must have run before commands or callbacks arrive, since
 * many paths lock or read that object without a null check. Volume and master-mute broadcasts are
 * mirrored to the OnAudioFocusChangeListener, whose return values decide what is forwarded
 * further.
 */
package com.selrador.system.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.spd.ISpdAudioStateChangeCallBack;
import android.spd.ISpdTtsPlayStateChangeCallBack;

import com.selrador.system.audio.AudioFocusListener;
import com.selrador.system.entity.aidl.DeviceStatusInfo;
import com.selrador.system.jni.SpdHal;
import com.selrador.system.jni.SystemCommunication;
import com.selrador.system.service.SpdService;
import com.selrador.system.source.SourceSave;
import com.selrador.system.utils.LogUtil;
import com.selrador.system.utils.UtilData;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioHandler extends BaseHandler {
	private static final String TAG = "SpdService-AudioHandler";
	
	/**
	 * Values of DeviceStatusInfo.isNaviSound: no navigation sound, navigation raised by a held
	 * duck focus (mNaviAudioList not empty), or navigation raised only by the TTS play-state
	 * callback.
	 */
	private static final int NAVI_AUDIO_NONE = 0;
	private static final int NAVI_AUDIO_FOCUS = 1;
	private static final int NAVI_AUDIO_I2S_OPEN = 2;
	
	private Context mContext;
	/**
	 * Audio type of the current main source. 3 is the idle value restored on release or loss, and
	 * 3, 11, 12 and 14 are the types that can become the main source.
	 */
	private int mCurAudioType;
	/**
	 * Last channel actually passed to SpdHal.setAudioChannel by onSetAudioChannel. A request for
	 * the same channel is dropped there, and checkAutoMute reads this value.
	 */
	private int mCurAudioChannel;
	private AudioManager mAudioManager;
	/**
	 * Package name owning the main source, or "" when there is none. It is compared with incoming
	 * package names to spot repeat requests and losses of the current source.
	 */
	private String mCurAudioSource;
	/**
	 * Small-speaker state last applied by checkSmallSpeaker. checkMediaVolume also uses it to
	 * decide whether the media boost gain comes from settings or is 0.
	 */
	private boolean mIsSmallSpeaker;
	/**
	 * True while DeviceStatusInfo.callStatus is above 1, as set in the call-mix branch of
	 * onAudioPolicyChange. The call channel is chosen only while this flag and mIsHfpAudioFocus
	 * are both true.
	 */
	private boolean mIsHfpCall;
	/**
	 * Set when a type-0 transient focus is gained or an HFP call starts. Cleared when that focus
	 * is lost, when the call ends, or by checkMediaVolume.
	 */
	private boolean mIsHfpAudioFocus;
	/**
	 * Set by a transient focus gain from either of the two phone-audio package names checked in
	 * onAudioFocusChange. It forces the talking channel and counts toward the small speaker.
	 */
	private boolean mIsCarplayCall;
	/**
	 * True while a transient, non-navigation focus holder is active; it is one of the inputs of
	 * checkSmallSpeaker.
	 */
	private boolean mIsTempAudio;
	/**
	 * Set by a transient-exclusive gain from the dvr package. While it is true,
	 * switchAudioChannelByType picks the warning channel over every other choice.
	 */
	private boolean mIsRardarWaring;
	
	private DeviceStatusInfo mDeviceStatusInfo;
	private HashMap<String,AudioFocusListener> mAudioFocusListeners = new HashMap<>();
	/**
	 * Restored by the call-mix branch when the call ends. The volume receiver clears it if volume
	 * or mute is changed in the meantime, so the end of the call then does not re-mute.
	 */
	private int mTalkingMute = 0;//保存通话前的mute状态
	/**
	 * Read once in the constructor from SpdService. When false, checkAutoMute follows only master
	 * mute, and the HAL audio-state callback is never registered.
	 */
	private boolean mIsAutoMute = false;
	/**
	 * Whether the HAL reports audio data on I2S; written from the binder callback under the
	 * DeviceStatusInfo lock.
	 */
	private boolean mIsI2SData = false;
	/**
	 * Starts true. The first checkAutoMute that computes "unmuted" therefore writes the GPIO and
	 * the HAL mute, while one that computes "muted" writes nothing.
	 */
	private boolean mIsGpioMute = true;//mastMute / I2SData / beep
	/**
	 * True from the first beep until command 262155 runs; it keeps the auto-mute line open during
	 * beeps.
	 */
	private boolean mIsBeepOn = false;
	/**
	 * Last TTS play state from the HAL callback, where nonzero means open.
	 */
	private boolean mIsNaviI2sOpen = false;
	/**
	 * hashCode values of the focus-listener package strings that hold a duck (navigation) focus.
	 * No value is added twice, and an empty list lets the navigation state fall back.
	 */
	private ArrayList<Integer> mNaviAudioList = new ArrayList<>();
	
	/**
	 * Loss code for a transient-exclusive holder. It follows the platform rule that a loss code is
	 * the negative of the matching gain code, and AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE is 4.
	 */
	private static final int AUDIOFOCUS_LOSS_TRANSIENT_EXCLUSIVE=-4;
	
	/**
	 * Created on the first beep played through systemBeepPlay. mBeepSoundId stays 0 until the WAV
	 * file has been handed to load.
	 */
	private SoundPool mSoundPool;
	private int mBeepSoundId = 0;
	private final String mBeepSoundPath = "/spd/config/BEEP.wav";

	/**
	 * setParameters strings for mic routing. setMicSource picks REMOTE when SETTING_MIC_SOURCE is
	 * 1, its default.
	 */
	private static final String LOCAL = "RecordWay=local";
	private static final String REMOTE = "RecordWay=remote";
		
	/**
	 * Starts with no main source (type 3) and no channel, so the first real channel request is
	 * never dropped as a repeat. It needs SpdService.getInstance() to be ready and registers the
	 * volume receiver and the HAL callbacks at once, while DeviceStatusInfo is still unset.
	 */
	public AudioHandler(IHandlerInterface.IHandlerFinishedListener listener, Context context){
		mContext = context;
		type = UtilData.AUDIO_HANDLER;
		mCurAudioSource = "";
		mCurAudioType = 3;
		mCurAudioChannel = SpdHal.AUDIO_CHANNEL_NONE;
		mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		mIsAutoMute = SpdService.getInstance().getAutoMute()!=0;
		
		IntentFilter intentFilterVol = new IntentFilter();
		intentFilterVol.addAction(AudioManager.VOLUME_CHANGED_ACTION);
		intentFilterVol.addAction(AudioManager.MASTER_MUTE_CHANGED_ACTION);
		context.registerReceiver(mVolumeReceiver, intentFilterVol);
		
		if(mIsAutoMute){
			SpdHal.SetAudioStateChangeCallBack(mAudioStateCallBack);
		}
		SpdHal.SetTtsPlayStateChangeCallBack(mTTsAudioCallback);
	};
	
	/**
	 * Pushes the current master mute, the music maximum and four stream volumes to the listener,
	 * so it matches levels set outside Android's volume path. It then resets media volume and the
	 * call and navigation flags through checkMediaVolume, and re-evaluates auto mute under this
	 * lock, as every checkAutoMute caller does.
	 */
	@Override
	public void onBootComplete() {
		setMicSource();
		//處理不是通過android音量設定造成的音量狀態不一致的情況
		if(mAudioManager!=null && audioListener!=null){
			//notify mastMute status
			audioListener.onMastMuteChange(mAudioManager.isMasterMute());

			audioListener.onMaxVolumeChange(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			//notify stream volumes
			audioListener.onVolumeChange(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
			audioListener.onVolumeChange(AudioManager.STREAM_RING, mAudioManager.getStreamVolume(AudioManager.STREAM_RING));
			audioListener.onVolumeChange(AudioManager.STREAM_NOTIFICATION, mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
			audioListener.onVolumeChange(AudioManager.STREAM_MUSIC, mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
		checkMediaVolume();
		synchronized (this) {
			checkAutoMute(0);
		}
	}
	
	/**
	 * With SETTING_KEY_SOUND nonzero, the first beep after silence marks the beep on and
	 * re-evaluates auto mute. If that leaves the line open under auto mute, the beep is re-posted
	 * as command 262154 after 100 ms and this call returns; the re-posted call finds mIsBeepOn
	 * already set and plays. With the setting off, only a beep-on state still open is closed.
	 */
	public void sendBeep(int nBeep){
		if(SourceSave.getSettingIntValue(mContext,"SETTING_KEY_SOUND",0)!=0){
			synchronized (this) {
				if(!mIsBeepOn){//beep is off: unmute first, then play the beep again shortly
					mIsBeepOn = true;
					checkAutoMute(3);
					if(mIsAutoMute && !mIsGpioMute){
						SpdService.getInstance().sendCmd(262154, nBeep, 100);
						return;
					}
				}
			}
			// Queued before playing, so mIsBeepOn is reset and auto mute re-evaluated 500 ms after
			// the beep. The platform check below needs mDeviceStatusInfo to be set.
			SpdService.getInstance().sendCmd(262155, 0, 500);
			// Platform 1 with separated screens plays the file through SoundPool; every other
			// combination uses the HAL beep with the beep number.
			if(mDeviceStatusInfo.platfromID == 1 && mDeviceStatusInfo.screenSeparate == 1){
				systemBeepPlay(nBeep);
				return;
			}
			SpdHal.SetAudioBeepPlay(nBeep);
		}else{
			if(mIsBeepOn){
				SpdService.getInstance().sendCmd(262155, 0, 500);
			}
		}
	}
	
	/**
	 * The first call loads the WAV and plays it from the load-complete listener, since a SoundPool
	 * sample cannot play before loading ends. Later calls play the cached sample at full left and
	 * right volume, with no loop and at normal rate. The pool allows one stream on
	 * STREAM_NOTIFICATION, and any exception is only logged.
	 */
	private void systemBeepPlay(int nBeep){
    	try {
			if (mSoundPool == null) {
				mSoundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
			}
			if(mSoundPool==null){
				LogUtil.ELOG(TAG, "systemBeepPlay： mSoundPool is null");
				return;
			}

			if (mBeepSoundId == 0) {
				mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						mSoundPool.play(mBeepSoundId, 1.0f,
								1.0f, 0, 0, 1.0f);
					}
				});
				mBeepSoundId = mSoundPool.load(mBeepSoundPath, 1);
			} else {
				mSoundPool.play(mBeepSoundId, 1.0f, 1.0f, 0, 0,
						1.0f);
			}
		} catch (Exception e) {
			LogUtil.ELOG(TAG, "systemBeepPlay：" + e.getMessage());
			e.printStackTrace();
		}
    }

	/**
	 * Dispatches the command codes; msg.obj, when set, must be a Bundle. Commands 262144 and
	 * 262145 read it without a null check, so they must carry request_focus and request_type, plus
	 * request_device for a request.
	 */
	@Override
	public void handlerCmd(Message msg) {
		Bundle bundle = null;
		if(msg.obj!=null)
			bundle = (Bundle)msg.obj;
		switch(msg.what){
		case 262144://request audio focus
			requestAudioFocus(bundle.getString("request_focus"), bundle.getInt("request_type"), bundle.getInt("request_device"));
			break;
		case 262145://release audio focus
			releaseAudioFocus(bundle.getString("request_focus"), bundle.getInt("request_type"));
			break;
		// arg1 selects the mixer, as in onAudioPolicyChange: 0 navigation, 1 reverse, 2 call, 3
		// ktv mic. The call mixer changes the callStatus-driven small-speaker state, so the small
		// speaker is re-checked after it.
		case 262146://audio mix change
			onAudioPolicyChange(msg.arg1,msg.arg2);
			if(msg.arg1 == 2){
				synchronized (this) {
					checkSmallSpeaker(2);
				}
			}
			break;
		case 262147://toggle master mute
			// A nonzero arg2 shows the volume UI.
			switchMute(msg.arg2!=0);
			break;
		case 262148://set master mute
			setMute(true, msg.arg2!=0);
			break;
		case 262149://reset master mute
			setMute(false, msg.arg2!=0);
			break;
		case 262150://volume percent, bit 7 is mute
			// Example: arg1 0xC8 has bit 7 set, so mute is on, and 0xC8 & 0x7F gives 72 percent
			// for every stream.
			setVolumePrecent((msg.arg1&0x80) !=0 , msg.arg1&0x7F);
			break;
		case 262151://ktv mic change
			// Stores the new mic state before mixer 3 is re-applied, because that mixer reads it.
			mDeviceStatusInfo.ktvMic = msg.arg1;
			onAudioPolicyChange(3,msg.arg2);
			break;
		case 262152://check media volume
			checkMediaVolume();
			break;
		case 262153://delayed audio channel set
			synchronized (this) {
				// Runs the talking-channel switch that setAudioChannel delayed by 1500 ms, under
				// the same lock as other channel changes.
				onSetAudioChannel(msg.arg1);
			}
			break;
		case 262154://play beep
			// Also the re-post target of sendBeep's unmute step.
			sendBeep(msg.arg1);
			break;
		case 262155://beep stop
			synchronized (this) {
				// Clearing the flag and re-checking may close the mute line again when nothing
				// else keeps it open.
				mIsBeepOn = false;
				checkAutoMute(3);
			}
			break;
		case 262156://resend audio channel
			synchronized (this) {
				// On platform 1 without separated screens, this re-sends the current channel and
				// re-queues the same command every 500 ms. The resend repeats while that condition
				// holds and stops on the first run where it fails.
				if(mDeviceStatusInfo.platfromID== 1 && mDeviceStatusInfo.screenSeparate==0){
					LogUtil.DLOG(TAG, "AUDIO_HANDEL_CHANNEL_RESEND: screenSeparate = "
							+ mDeviceStatusInfo.screenSeparate);
					SpdHal.setAudioChannel(mCurAudioChannel);
					SpdService.getInstance().sendCmd(
							262156, 0, 500);
				}
			}
			break;
		case 262157://volume parameters from the head unit
			// Skipped without a Bundle. cmdId only decides whether the UI is shown, and datas
			// carries the mute bit and the volumes read by onVolumeInd.
			if(bundle==null)
				break;
			int cmdId=	bundle.getInt("cmdId");
			byte[] datas =	bundle.getByteArray("datas");
			onVolumeInd(cmdId,datas);
			break;
		}
	}

	private void setMicSource() {
		if (mAudioManager != null) {
			// The setting's default of 1 selects REMOTE; any other value selects LOCAL.
			int micSource = SourceSave.getSettingIntValue(mContext, "SETTING_MIC_SOURCE", 1);
			mAudioManager.setParameters(micSource==1 ? REMOTE : LOCAL);
		}
	}

	 private static final String WAKE_PATH = "/sys/kernel/adc_volume/adc_write";
	    /**
	     * Writes the volume as decimal text to the sysfs node; an IOException is only logged.
	     */
	    private void changeMicVolume(int volume) {
	    	BufferedWriter bufWriter = null;
            try {
                bufWriter = new BufferedWriter(new FileWriter(WAKE_PATH));             
                bufWriter.write( "" + volume);
                bufWriter.close();
            }catch (IOException e) {
            	LogUtil.DLOG(TAG, "can't write the /sys/kernel/adc_volume/adc_write");
            }
        }
	
	/**
	 * Corrects the music volume at boot and on command 262152. A level at or above SpdService's
	 * maximum is replaced by SETTING_MEDIA_DEFAULT_VALUE (12 by default), capped at that maximum:
	 * max 15 with level 15 gives 12, and a default of 20 gives 15. A muted music stream is
	 * unmuted. Then the call, navigation and warning flags are reset, normal phone mode is
	 * restored if a phone-app call was active, and the navigation mixer is recomputed.
	 */
	private void checkMediaVolume(){
		if(mAudioManager!=null){
			int mediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = SpdService.getInstance().getMaxVolume();
			// The media boost gain follows the small-speaker state: the setting value while it is
			// on, 0 otherwise. It is applied only here, not when checkSmallSpeaker changes state.
			int mediaGain = mIsSmallSpeaker ? SourceSave.getSettingIntValue(mContext,"SETTING_AUDIO_MEDIA_GAIN",0) : 0;

			SpdHal.SetAudioBoostCustGain(SpdHal.AUDIO_GAIN_MEDIA, mediaGain);
			if(mediaVolume>=maxVolume){
				int defualtVolume = SourceSave.getSettingIntValue(mContext,"SETTING_MEDIA_DEFAULT_VALUE",12);
				defualtVolume = defualtVolume >= maxVolume ? maxVolume : defualtVolume;
				setMediaVolume(defualtVolume, false);
			}else{
				// Setting the same level again still goes through setMediaVolume, which ignores
				// values outside the stream's min and max.
				setMediaVolume(mediaVolume, false);
			}
			boolean isMusicMute = mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC);
			if(isMusicMute){
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
			}
		}
		synchronized (this) {
			// Clearing every navigation holder and the TTS flag makes checkNaviAudio below move
			// isNaviSound to none, if it is not none already.
			mNaviAudioList.clear();
			mIsNaviI2sOpen = false;
			mIsHfpCall = false;
			mIsHfpAudioFocus = false;
			if(mIsCarplayCall){
				AudioSystem.setPhoneState(AudioManager.MODE_NORMAL);
			}
			mIsCarplayCall = false;
			mIsRardarWaring = false;
			checkNaviAudio(2);
		}
	}
	
	/**
	 * Auto mute is re-evaluated under this lock only when the listener reports that the shared
	 * mute state actually changed. A missing listener counts as no change.
	 */
	private boolean mastMuteChange(boolean isMute){
		boolean isChange = false;
		if(audioListener != null){
			isChange = audioListener.onMastMuteChange(isMute);
		}
		if(isChange){
			synchronized (this) {
				checkAutoMute(0);
			}
		}
		return isChange;
	}
	
	/**
	 * Registered only when auto mute is on. The flag is compared under the DeviceStatusInfo lock,
	 * and that lock is released before this one is taken, keeping the this-then-DeviceStatusInfo
	 * order that checkAutoMute uses. Only a real change of the I2S data state triggers a re-check.
	 */
	private ISpdAudioStateChangeCallBack mAudioStateCallBack = new ISpdAudioStateChangeCallBack.Stub(){
		@Override
		public void onAudioStateChange(int audioState) throws RemoteException {
			boolean isI2SChange = false;
			synchronized (mDeviceStatusInfo) {
				if(mIsI2SData != (audioState != 0)){
					mIsI2SData = audioState != 0;
					isI2SChange = true;
				}
			}
			LogUtil.DLOG(TAG, "onAudioStateChange:"+audioState+" isI2SChange:"+isI2SChange);
			if(isI2SChange){
				synchronized (AudioHandler.this) {
					checkAutoMute(1);
				}
			}
		}
	};

	/**
	 * A nonzero play state means TTS audio is open. Only a change re-runs checkNaviAudio, which
	 * may raise or drop the navigation mix.
	 */
	private ISpdTtsPlayStateChangeCallBack mTTsAudioCallback = new ISpdTtsPlayStateChangeCallBack.Stub() {
		@Override
		public void onTtsPlayStateChange(int ttsPlayState) throws RemoteException {
			LogUtil.DLOG(TAG, "onTtsPlayStateChange: " + ttsPlayState);
			synchronized (AudioHandler.this) {
				if(mIsNaviI2sOpen != (ttsPlayState != 0)){
					mIsNaviI2sOpen = ttsPlayState != 0;
					checkNaviAudio(1);
				}
			}

		}
	};

	/**
	 * Master mute always mutes the line. With auto mute on, the line opens only for I2S data, an
	 * active beep, or the talking, radio or AUX-in channel, and is muted otherwise; with auto mute
	 * off it stays open. GPIO 66 and the HAL mute get the same 1/0 value, written only when the
	 * result differs from mIsGpioMute, and reason appears only in the log.
	 */
	private void checkAutoMute(int reason){
		boolean isMuteState = false;
		boolean isGpioMute = false;
		synchronized (mDeviceStatusInfo) {
			isMuteState = mDeviceStatusInfo.mastMute != 0;//mute
			if(isMuteState){
				isGpioMute = true;
			}else if(mIsAutoMute){
				if(mIsI2SData || mIsBeepOn || mCurAudioChannel == SpdHal.AUDIO_CHANNEL_BT_TALKING
						|| mCurAudioChannel == SpdHal.AUDIO_CHANNEL_RADIO || mCurAudioChannel == SpdHal.AUDIO_CHANNEL_AUXIN){//beep
					isGpioMute = false;
				}else{//mute state
					isGpioMute = true;
				}
			}else{
				isGpioMute = false;
			}
			LogUtil.DLOG(TAG,"mIsI2SData:"+mIsI2SData+" audioChannel:"+mCurAudioChannel+" mIsAutoMute:"+mIsAutoMute+" isGpioMute:"+isGpioMute+" reason:"+reason);
			if(mIsGpioMute != isGpioMute){
				mIsGpioMute = isGpioMute;
				SpdHal.setGpioValue(66, isGpioMute ? 1:0);
				SpdHal.setAudioMute(isGpioMute ? 1 : 0);
			}
		}
	}
	
	/**
	 * Any held duck focus gives FOCUS. Otherwise an open TTS gives I2S_OPEN, but only from NONE,
	 * while FOCUS with no holders and I2S_OPEN with TTS closed both fall to NONE. From FOCUS with
	 * TTS still open, the state drops to NONE first and reaches I2S_OPEN only on a later call. A
	 * change re-applies the navigation mixer and re-checks the small speaker outside this lock,
	 * since both take it themselves.
	 */
	private void checkNaviAudio(int reason){
		boolean bNaviAudioChange = false;
		synchronized (mDeviceStatusInfo) {
			int naviSound = mDeviceStatusInfo.isNaviSound;
			if(mNaviAudioList.size()>0){
				naviSound = NAVI_AUDIO_FOCUS;
			}else if(mIsNaviI2sOpen && mDeviceStatusInfo.isNaviSound==NAVI_AUDIO_NONE){
				naviSound = NAVI_AUDIO_I2S_OPEN;
			}else if(mDeviceStatusInfo.isNaviSound==NAVI_AUDIO_FOCUS && mNaviAudioList.size()==0){
				naviSound = NAVI_AUDIO_NONE;
			}else if(mDeviceStatusInfo.isNaviSound==NAVI_AUDIO_I2S_OPEN && !mIsNaviI2sOpen){
				naviSound = NAVI_AUDIO_NONE;
			}
			if(mDeviceStatusInfo.isNaviSound!=naviSound){
				mDeviceStatusInfo.isNaviSound = naviSound;
				bNaviAudioChange = true;
			}
		}
		if(bNaviAudioChange){
			LogUtil.DLOG(TAG, "checkNaviAudio: reason="+reason+" naviSound: "+mDeviceStatusInfo.isNaviSound);
			onAudioPolicyChange(0, 0);
			checkSmallSpeaker(1);
		}
	}
	
	/**
	 * Computes a percent and an enable flag for one mixer. -1 in either leaves that HAL setting
	 * untouched, any exception is logged instead of thrown, and nothing happens while
	 * DeviceStatusInfo is unset.
	 */
	private void onAudioPolicyChange(int type,int arg1){
		if(mDeviceStatusInfo!=null){
			try {
				int enable = -1;
				int precent = -1;
				int callStaus = 0;
				synchronized (mDeviceStatusInfo) {
					switch(type){
					case 0://navi mix
						// The percent comes from SETTING_MIXNAVI_SCALE only while navigation sound
						// is present. Mixing is enabled only when there is no call of either kind,
						// navigation sound is present, and powerStatus is neither 5 nor 1.
						if(mDeviceStatusInfo.isNaviSound != NAVI_AUDIO_NONE){//需要降低音量的导航
							precent = SourceSave.getSettingIntValue(mContext, "SETTING_MIXNAVI_SCALE", 0);
						}
						enable = (mDeviceStatusInfo.callStatus == 0 && !mIsCarplayCall
								&& mDeviceStatusInfo.isNaviSound != NAVI_AUDIO_NONE && mDeviceStatusInfo.powerStatus != 5 
								&& mDeviceStatusInfo.powerStatus != 1)
										? 1 : 0;
									
						break;
					case 1://reverse mix
						// The enable value is the raw reverseStatus, so any nonzero status is
						// passed through unchanged.
						if(mDeviceStatusInfo.reverseStatus != 0){//倒车影响
							precent = SourceSave.getSettingIntValue(mContext, "SETTING_REVERSEMUTE_SCALE", 0);
						}
						enable = mDeviceStatusInfo.reverseStatus;
						break;
					case 2://bt talking mix
						// callStatus is copied under the lock for the HFP check further down. The
						// mixer is touched only when arg1 is 1: a starting call saves the master
						// mute, unmutes if it was muted and sets 100 percent, while an ending call
						// re-mutes if a mute was saved and then forgets it.
						callStaus = mDeviceStatusInfo.callStatus;
						if(arg1==1){
							if(mDeviceStatusInfo.callStatus != 0){
								mTalkingMute = mDeviceStatusInfo.mastMute;
								if(mTalkingMute!=0){
									setMute(false, true);
								}
								precent = 100;
							}else{
								if(mTalkingMute!=0){
									setMute(true,true);
								}
								mTalkingMute = 0;
							}
							enable = mDeviceStatusInfo.callStatus != 0 ? 1 : 0;
						}
						break;
					case 3://ktv mic mix
						// The ktv mic value stored by command 262151 both enables this mixer and
						// sets it to 100 percent.
						if(mDeviceStatusInfo.ktvMic != 0){//混音影响
							precent = 100;
						}
						enable = mDeviceStatusInfo.ktvMic != 0 ? 1:0;
						break;
					}
				}
				// A callStatus above 1 marks an HFP call. Only the start and end of that state
				// re-route the channel, setting or clearing the call-focus flag together with the
				// call flag.
				if(type == 2){
					LogUtil.DLOG(TAG, "AUDIO_MIX_BT_TALKING arg1 = "+arg1
							+" mIsHfpCall="+mIsHfpCall + " callStatus="+mDeviceStatusInfo.callStatus);
					synchronized (this) {
						if(callStaus > 1){
							if(!mIsHfpCall){
								mIsHfpCall = true;
								mIsHfpAudioFocus = true;
								switchAudioChannelByType(mCurAudioType);
							}
						}else if(mIsHfpCall){
							mIsHfpCall = false;
							mIsHfpAudioFocus = false;
							switchAudioChannelByType(mCurAudioType);
						}
					}
				}
				if(precent>=0){
					LogUtil.DLOG(TAG,"setAudioMixerPercent precent="+precent);
					SpdHal.setAudioMixerPercent(type, precent);
				}
				if(enable!=-1){
					LogUtil.DLOG(TAG,"setAudioMixerEnable type="+type+" enable="+enable);
					SpdHal.setAudioMixerEnable(type, enable);
				}
			} catch (Exception e) {
				LogUtil.ELOG(TAG,"onAudioPolicyChange error:"+type,e);
			}
		}
	}
	
	/**
	 * Receives focus, volume and mute notifications. It may be null, and each use in this class
	 * checks for that.
	 */
	private OnAudioFocusChangeListener audioListener;
	
	/**
	 * onVolumeChange and onMastMuteChange return whether the value really changed. That return
	 * decides the auto-mute re-check, the clearing of the saved talk mute, and forwarding.
	 */
	public interface OnAudioFocusChangeListener{
		void onAudioFocusChanage(String packageName,int audioType,int deviceID,int focusChange);
		boolean onVolumeChange(int stremaType,int value);
		boolean onMastMuteChange(boolean isMute);
		void onMaxVolumeChange(int streamType,int maxVolume);
	}
	
	/**
	 * Under this lock, it reuses or creates the focus listener for the package-plus-type key and
	 * picks the gain kind by package; media also refreshes the stored device ID, while other
	 * packages keep the ID of their first request. Main types 3, 11, 12 and 14 request focus
	 * unless that source is already current, and other types always request. The AudioManager call
	 * runs outside the lock, with audioType passed as the stream type.
	 */
	private void requestAudioFocus(String packageName,int audioType,int deviceID){
		LogUtil.DLOG(TAG, "requestAudioFocus:packageName=" + packageName);
		LogUtil.DLOG(TAG, "requestAudioFocus:audioType=" + audioType);
		LogUtil.DLOG(TAG, "requestAudioFocus:deviceID=" + Integer.toHexString(deviceID));
		int reqFocusType = 0;
		// The key is package plus type, e.g. "com.selrador.radio3". Bluetooth's type is rewritten to 14
		// below, after the key is built, so the key keeps the requested type.
		String packageKey = packageName + audioType;
		AudioFocusListener focusListener = null;
		int needRequest = 0;// 0: no request 1: request and become current source 2: request only

		synchronized (this) {
			focusListener = mAudioFocusListeners.get(packageKey);
			switch(packageName){
			case "com.selrador.media":
				reqFocusType = AudioManager.AUDIOFOCUS_GAIN;
				if(focusListener==null){
					focusListener = new AudioFocusListener(packageName, audioType, deviceID, new FocusChangeListener());
					mAudioFocusListeners.put(packageKey, focusListener);
					break;
				}
				focusListener.setDeviceID(deviceID);
				break;
			case "com.selrador.dvr":
				reqFocusType = AudioManager.AUDIOFOCUS_GAIN;
				if(focusListener==null){
					focusListener = new AudioFocusListener(packageName, audioType, deviceID, new FocusChangeListener());
					mAudioFocusListeners.put(packageKey, focusListener);
				}
				break;
			case "com.selrador.test1":
				reqFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
				if(focusListener==null){
					focusListener = new AudioFocusListener(packageName, audioType, deviceID, new FocusChangeListener());
					mAudioFocusListeners.put(packageKey, focusListener);
				}
				break;
			case "com.selrador.test2":
				reqFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
				if(focusListener==null){
					focusListener = new AudioFocusListener(packageName, audioType, deviceID, new FocusChangeListener());
					mAudioFocusListeners.put(packageKey, focusListener);
				}
				break;
			case "com.selrador.test3":
				reqFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
				if(focusListener==null){
					focusListener = new AudioFocusListener(packageName, audioType, deviceID,new FocusChangeListener());
					mAudioFocusListeners.put(packageKey, focusListener);
				}
				break;
			case "com.selrador.power":
				reqFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
				if(focusListener==null){
					focusListener = new AudioFocusListener(packageName, audioType, deviceID,new FocusChangeListener());
					mAudioFocusListeners.put(packageKey, focusListener);
				}
				break;
			case "com.selrador.radio":
				reqFocusType = AudioManager.AUDIOFOCUS_GAIN;
				if(focusListener==null){
					focusListener = new AudioFocusListener(packageName, audioType, deviceID, new FocusChangeListener());
					mAudioFocusListeners.put(packageKey, focusListener);
				}
				break;
			case "com.selrador.bluetooth":
				// For the Bluetooth package, types 0 and 2 take transient focus. Any other type
				// becomes a main source of type 14; for example, type 1 asks for AUDIOFOCUS_GAIN
				// and routes to Bluetooth music.
				if (audioType == 2) {
					reqFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
				}else if(audioType == 0){
					reqFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
				}else{
					reqFocusType = AudioManager.AUDIOFOCUS_GAIN;
					audioType = 14;
				}
				if(focusListener==null){
					focusListener = new AudioFocusListener(packageName, audioType, deviceID, new FocusChangeListener());
					mAudioFocusListeners.put(packageKey, focusListener);
				}
				break;
			default:
				// Unknown packages follow the same 0/2 transient rule but keep their type; for
				// example, type 11 becomes a main source routed to the radio channel.
				if(audioType == 2){
					reqFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
				}else if(audioType == 0){
					reqFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
				}else{
					reqFocusType = AudioManager.AUDIOFOCUS_GAIN;
				}
				if(focusListener==null){
					focusListener = new AudioFocusListener(packageName, audioType, deviceID, new FocusChangeListener());
					mAudioFocusListeners.put(packageKey, focusListener);
				}
				break;
			}
			// Example: a second request for the current source and type leaves needRequest at 0,
			// so nothing is asked of AudioManager and the listener is told directly, with the gain
			// kind as the change.
			if(audioType == 3
					|| audioType == 14
					|| audioType == 11
					|| audioType == 12){
				if(packageName.equals(mCurAudioSource) && audioType == mCurAudioType){
					LogUtil.DLOG(TAG, "same AudioSource request" + packageName);
				}else{
					needRequest = 1;
				}
			}else{
				needRequest = 2;
			}
		}
		// 1 equals AUDIOFOCUS_REQUEST_GRANTED, so the no-request path counts as granted; the
		// switch below does nothing for needRequest 0.
		int success = 1;
		if(needRequest!=0){
			success = mAudioManager.requestAudioFocus(focusListener, audioType, reqFocusType);
		}else if(audioListener!=null){
			audioListener.onAudioFocusChanage(packageName, audioType, deviceID, reqFocusType);
		}
		synchronized (this) {//音频切换 / 主机的音频请求
			switch(needRequest){
			// A granted main source becomes current and is routed. A granted non-main request
			// re-routes with the unchanged current type, letting switchAudioChannelByType apply
			// any call or warning flags.
			case 1:
				if(success == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
					mCurAudioSource = packageName;
					mCurAudioType = audioType;
					switchAudioChannelByType(mCurAudioType);
				}
				break;
			case 2:
				if(success == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
					switchAudioChannelByType(mCurAudioType);
				}
				break;
			}
		}
		LogUtil.DLOG(TAG, "requestAudioFocus:"+success+" sourceType:"+packageKey);
	}
	
	/**
	 * Only a known key is handled. On a granted abandon, a main type owned by the caller resets
	 * the current source to none (type 3) and re-routes, while other types just re-route the
	 * current type. Whether granted or not, the listener is released and removed, and the listener
	 * is sent AUDIOFOCUS_LOSS with the stored device ID. The key must use the type given in the
	 * request.
	 */
	private void releaseAudioFocus(String sourcePackageName,int audioType){
		LogUtil.DLOG(TAG, "releaseAudioFocus:packageName=" + sourcePackageName);
		LogUtil.DLOG(TAG, "releaseAudioFocus:audioType=" + audioType);
		
		String packageKey = sourcePackageName + audioType;

		AudioFocusListener audioListenerclient = mAudioFocusListeners.get(packageKey);
		if(audioListenerclient!=null){
			int success = mAudioManager.abandonAudioFocus(audioListenerclient);
			synchronized (this) {//音频切换 / 主机的音频请求
				if(success == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
					if(audioType == 3
							|| audioType == 14
							|| audioType == 11
							|| audioType == 12){
						if(sourcePackageName.equals(mCurAudioSource) && mCurAudioType == audioType){
							mCurAudioSource = "";
							mCurAudioType = 3;
							switchAudioChannelByType(mCurAudioType);
							LogUtil.DLOG(TAG, "Release Current Audio "+sourcePackageName+" mIsHfpCall = "+mIsHfpCall);
						}
					}else{
						switchAudioChannelByType(mCurAudioType);
					}
				}
				LogUtil.DLOG(TAG, "abandonAudioFocus:"+success+" sourceType:"+sourcePackageName);
				audioListenerclient.releaseListener();
				mAudioFocusListeners.remove(packageKey);
				if(audioListener!=null){
					audioListener.onAudioFocusChanage(sourcePackageName, audioType, audioListenerclient.getDeviceID(), AudioManager.AUDIOFOCUS_LOSS);
				}
			}
		}
	}

	/**
	 * The object passed in is read, written and locked by this class itself. Set it before any
	 * command, beep or callback reaches this handler.
	 */
	public void setDeviceStatusInfo(DeviceStatusInfo statusInfo) {
		mDeviceStatusInfo = statusInfo;
		
	}
	
	/**
	 * One instance per AudioFocusListener; it forwards that listener's package string, type and
	 * device ID into onAudioFocusChange.
	 */
	public class FocusChangeListener implements AudioFocusListener.AudioFocusChangeListener{
		@Override
		public void onFocusChange(String type,int audioType, int deviceID,int focusChange) {
			onAudioFocusChange(type, audioType, deviceID, focusChange);
		}
	}
	
	/**
	 * Updates the routing flags for one focus change under this lock, then tells the listener
	 * outside it, using the values as possibly remapped below. The navigation-holder path of
	 * AUDIOFOCUS_LOSS_TRANSIENT returns early and skips that notification.
	 */
	public void onAudioFocusChange(String type,int audioType, int deviceID,int focusChange) {
		synchronized (this) {//音频切换 / 主机音频切换
			switch (focusChange) {
			// A warning holder losing exclusive focus clears the warning and routes type 3, which
			// maps to I2S unless a call flag is set.
			case AUDIOFOCUS_LOSS_TRANSIENT_EXCLUSIVE:{//radar -4
					if(audioType == 4 && type.contains("com.selrador.dvr")){
						mIsRardarWaring = false;
						switchAudioChannelByType(3);
					}
				}
				break;
			// Removing a hash that is not held does nothing; the navigation state is recomputed
			// either way.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:{//navi audio released -3
					if(mDeviceStatusInfo!=null){
						Integer hash = Integer.valueOf(type.hashCode());
						if(mNaviAudioList.contains(hash)){
							mNaviAudioList.remove(hash);
						}
						checkNaviAudio(0);
					}
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:{//-2
					// A transient loss by a navigation holder only updates the navigation state
					// and returns.
					if(mDeviceStatusInfo!=null && mNaviAudioList.size()!=0){
						Integer hash = Integer.valueOf(type.hashCode());
						if(mNaviAudioList.contains(hash)){
							mNaviAudioList.remove(hash);
							checkNaviAudio(0);
							return;
						}
					}
					boolean audioChange = true;
					// The call flag ends only for the two phone-audio packages. Normal phone mode
					// is restored only for the second one, which is also the only one that sets
					// MODE_IN_CALL on gain.
					if(mIsCarplayCall && (type.contains("com.selrador.carplay.service.PhoneAudioService") || type.contains("com.zjinnova.zlink"))){
						mIsCarplayCall = false;
						if(type.contains("com.zjinnova.zlink")){
							AudioSystem.setPhoneState(AudioManager.MODE_NORMAL);
						}
						switchAudioChannelByType(3);
					}else if(audioType == 0){
						// A lost type-0 focus drops the HFP focus flag and, during an HFP call,
						// leaves the talking channel.
						if(mIsHfpAudioFocus){
							mIsHfpAudioFocus = false;
							if(mIsHfpCall){
								switchAudioChannelByType(3);
							}
						}
					}else if(audioType == 4 && type.contains("com.selrador.dvr")){
						mIsRardarWaring = false;
						switchAudioChannelByType(3);
					}else if(audioType == mCurAudioType && !mCurAudioSource.isEmpty() && type.contains(mCurAudioSource)){
						switchAudioChannelByType(3);
					}
					// audioChange is always true here, so every transient loss that is not a
					// navigation holder's clears mIsTempAudio and re-checks the small speaker.
					if(audioChange){
						mIsTempAudio = false;
						checkSmallSpeaker(3);
					}
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:{//-1
					// Only a loss by the exact current source and type resets it to none; the
					// warning case re-routes the type that is still current.
					if(type.equals(mCurAudioSource) && mCurAudioType == audioType){
						mCurAudioSource = "";
						mCurAudioType = 3;
						switchAudioChannelByType(mCurAudioType);
						LogUtil.DLOG(TAG, "current Audio Source Loss audio Gain "+type+" mIsHfpCall="+mIsHfpCall);
					}else if(type.contains("com.selrador.dvr") && audioType == 4){
						mIsRardarWaring = false;
						switchAudioChannelByType(mCurAudioType);
					}
				}
				break;
			case AudioManager.AUDIOFOCUS_GAIN:{// 1
					// Only main types are recorded; a gain for another type changes no routing.
					if(audioType == 3 
							|| audioType == 14
							|| audioType == 11
							|| audioType == 12){
						// The system Bluetooth package is reported as com.selrador.bluetooth, type 14,
						// device 65543, and the karaoke app as type 13 (channel 4). The remapped
						// values are also what audioListener receives.
						if(type.contains("com.android.bluetooth")){
							type = "com.selrador.bluetooth";
							audioType = 14;
							deviceID = 65543;
						}else if(type.contains("com.aske.carktv.xz")) {
							audioType = 13;
						}
						// A repeat gain keeps the current source but still re-routes, so flags
						// changed since then take effect.
						if(type.equals(mCurAudioSource) && audioType == mCurAudioType){
							LogUtil.DLOG(TAG, "same audio focus"+mCurAudioSource);
						}else{
							mCurAudioSource = type;
							mCurAudioType = audioType;
							LogUtil.DLOG(TAG, "gain audio focus:"+mCurAudioSource);
						}
						switchAudioChannelByType(mCurAudioType);
					}
				}
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:{//2
					boolean tempAudioChange = false;
					// Either phone-audio package marks a call, and the second one also puts the
					// platform in MODE_IN_CALL.
					if(type.contains("com.selrador.carplay.service.PhoneAudioService")){
						mIsCarplayCall = true;
					}else if(type.contains("com.zjinnova.zlink")){
						mIsCarplayCall = true;
						AudioSystem.setPhoneState(AudioManager.MODE_IN_CALL);
					}
					// Type 3 from a phone-audio package is reported as type 0 and marks temporary
					// audio, while type 3 from any other package clears it. Other types mark
					// temporary audio, and type 0 also takes the HFP focus flag, re-routing at
					// once during an HFP call.
					if(audioType == 3){
						if(type.contains("com.selrador.carplay.service.PhoneAudioService") || type.contains("com.zjinnova.zlink")){
							audioType = 0;
							if(!mIsTempAudio){
								mIsTempAudio = true;
								tempAudioChange = true;
							}
						}else{
							if(mIsTempAudio){
								mIsTempAudio = false;
								tempAudioChange = true;
							}
						}
					}else{
						if(audioType == 0){
							if(!mIsHfpAudioFocus){
								mIsHfpAudioFocus = true;
								if(mIsHfpCall){
									switchAudioChannelByType(mCurAudioType);
								}
							}
						}
						if(!mIsTempAudio){
							mIsTempAudio = true;
							tempAudioChange = true;
						}
					}
					if(tempAudioChange){
						checkSmallSpeaker(3);
					}
					// Routing type 3 yields the warning channel during a warning, the talking
					// channel while a call flag is set, and I2S otherwise.
					switchAudioChannelByType(3);
				}
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:{//navi audio 3
					// Adds the holder once, then recomputes the navigation state, which raises the
					// navigation mixer.
					if(mDeviceStatusInfo!=null){
						Integer hash = Integer.valueOf(type.hashCode());
						if(!mNaviAudioList.contains(hash)){
							mNaviAudioList.add(hash);
						}
						checkNaviAudio(0);
					}
					
				}
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:{//radar 4
					// Both branches route type 3. Only the dvr package sets the warning flag,
					// which makes that route the warning channel.
					if(type.contains("com.selrador.dvr")){
						mIsRardarWaring = true;
						switchAudioChannelByType(3);
					}else{
						switchAudioChannelByType(3);
					}
				}
				break;
			}
		}
		if(audioListener!=null){
			audioListener.onAudioFocusChanage(type, audioType, deviceID, focusChange);
		}
	}

	/**
	 * True for either phone-audio package or the platform Bluetooth package; null gives false.
	 */
	private boolean needOpenSmallSpeaker(String type) {
		if(type!=null&&(type.contains("com.selrador.carplay.service.PhoneAudioService") || type.contains("com.zjinnova.zlink")
				|| type.contains("com.android.bluetooth"))){
			return true;
		}
		return false;
	}
	
	/**
	 * Levels outside the music stream's min..max are ignored; for example, 16 on a 0..15 stream
	 * changes nothing.
	 */
	private void setMediaVolume(int volume,boolean bShow){
		if(mAudioManager!=null){
			int min = mAudioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
			int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if(volume>=min && volume<=max){
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, bShow ? AudioManager.FLAG_SHOW_UI : 0);
			}
		}
	}
	//通知音乐路声音更新
	private void setVolumePrecent(boolean ismute,int precent){
		// Maps one percent onto the music, voice-call, ring and notification streams as min +
		// (max-min)*percent/100 with integer division: 0..15 at 50 gives 7, and 1..7 at 50 gives
		// 4. Music shows the UI whenever it changes; each later stream shows it only if no earlier
		// stream changed. Master mute is then set, with UI.
		if(mAudioManager!=null){
			int min = mAudioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
			int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int volume = min + ((max-min)*precent/100);
			boolean bShow = false;
			if(curVolume!=volume){
				//设置音乐路声音
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
				bShow = true;
			}
			//设置电话路声音
			min = mAudioManager.getStreamMinVolume(AudioManager.STREAM_VOICE_CALL);
			max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			volume = min + ((max-min)*precent/100);
			if(curVolume!=volume){
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, bShow ? 0 : AudioManager.FLAG_SHOW_UI);
				bShow = true;
			}
			min = mAudioManager.getStreamMinVolume(AudioManager.STREAM_RING);
			max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
			volume = min + ((max-min)*precent/100);
			if(curVolume!=volume){
				mAudioManager.setStreamVolume(AudioManager.STREAM_RING, volume, bShow ? 0 : AudioManager.FLAG_SHOW_UI);
				bShow = true;
			}
			min = mAudioManager.getStreamMinVolume(AudioManager.STREAM_NOTIFICATION);
			max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
			curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			volume = min + ((max-min)*precent/100);
			if(curVolume!=volume){
				mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, bShow ? 0 : AudioManager.FLAG_SHOW_UI);
				bShow = true;
			}
			setMute(ismute, true);
		}
	}
	
	/**
	 * Inverts the current master mute.
	 */
	private void switchMute(boolean isHowUI){
		boolean curMute = mAudioManager.isMasterMute();
		setMute(!curMute,isHowUI);
	}
	
	/**
	 * Calls setMasterMute only when the wanted state differs from the current one.
	 */
	private void setMute(boolean isMute,boolean isHowUI){
		boolean curMute = mAudioManager.isMasterMute();
		if(curMute != isMute){
			mAudioManager.setMasterMute(isMute, isHowUI ? AudioManager.FLAG_SHOW_UI : 0);
		}
	}
	
	/**
	 * The warning channel comes first. Next, a phone-app call gives talking, and an HFP call
	 * holding HFP focus gives talking when callType is 0 and AUX-in otherwise. Last comes the type
	 * map: 11 radio, 12 AUX-in, 13 KTV, 14 Bluetooth music, anything else I2S, so type 3 with no
	 * flags gives I2S. The log reads DeviceStatusInfo.callType on every path, so that object must
	 * be set.
	 */
	private void switchAudioChannelByType(int audioType){
		int channel;
		if(mIsRardarWaring){
			channel = SpdHal.AUDIO_CHANNEL_RADRA_WARNING;
		}else if((mIsHfpCall && mIsHfpAudioFocus) || mIsCarplayCall){
		    if(mIsCarplayCall){
				channel = SpdHal.AUDIO_CHANNEL_BT_TALKING;
            }else if (mDeviceStatusInfo.callType==0) {
				channel = SpdHal.AUDIO_CHANNEL_BT_TALKING;
			} else {
				channel = SpdHal.AUDIO_CHANNEL_AUXIN;
			}
		}else{
			switch(audioType){
			case 11:
				channel = SpdHal.AUDIO_CHANNEL_RADIO;
				break;
			case 12:
				channel = SpdHal.AUDIO_CHANNEL_AUXIN;
				break;
			case 13:
				channel = SpdHal.AUDIO_CHANNEL_KTV;
				break;
			case 14:
				channel = SpdHal.AUDIO_CHANNEL_BT_MUSIC;
				break;
			default:
				channel = SpdHal.AUDIO_CHANNEL_I2S;
				break;
			}
		}
		LogUtil.DLOG(TAG, "switchAudioChannelByType audioType= "+audioType+" mIsHfpCall="+mIsHfpCall+" channel = "+ channel
				+" mIsCarplayCall="+mIsCarplayCall+" callType="+mDeviceStatusInfo.callType);
		setAudioChannel(channel);
	}

	/**
	 * Cancels any pending delayed set first, so the newest request wins. The talking channel is
	 * applied 1500 ms later via command 262153, any other channel at once; talking followed by I2S
	 * within 1500 ms cancels the talking set.
	 */
	private void setAudioChannel(int channel){
		LogUtil.DLOG(TAG, "change audio channel "+channel);
		SpdService.getInstance().removeCmd(262153);
		if(channel == SpdHal.AUDIO_CHANNEL_BT_TALKING){
			SpdService.getInstance().sendCmd(262153, channel, 1500);
		}else{
			onSetAudioChannel(channel);
		}
	}

	/**
	 * NONE and the current channel are skipped. Music is muted before entering the talking channel
	 * and unmuted after leaving it, with the leave check reading mCurAudioChannel before it is
	 * updated. The new channel feeds checkAutoMute, so that runs last, and callers hold this lock.
	 */
	private void onSetAudioChannel(int channel){
		if(channel == SpdHal.AUDIO_CHANNEL_NONE || mCurAudioChannel == channel)
			return;
		if(channel == SpdHal.AUDIO_CHANNEL_BT_TALKING){
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
		}
		LogUtil.DLOG(TAG, "setAudioChannel:" + channel);
		SpdHal.setAudioChannel(channel);
		//unmute the music stream when leaving channel 5
		if(mCurAudioChannel == SpdHal.AUDIO_CHANNEL_BT_TALKING){
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
		}
		mCurAudioChannel = channel;

		checkAutoMute(2);
	}
	
	/**
	 * Works only with SETTING_FOCUS_SMALL_SPEAKER at 1. The speaker is on while navigation sound
	 * counts (powerStatus not 5 or 1), a call is active, temporary audio is held, or a phone-app
	 * call runs, and off otherwise. On a change, the navigation and talking gains get the NTG
	 * setting (or 0) and GPIO 94 gets 1/0; trace is only logged.
	 */
	private void checkSmallSpeaker(int trace){
		boolean smallSpeaker = false;
		synchronized (mDeviceStatusInfo) {
			int isEnable = SourceSave.getSettingIntValue(mContext, "SETTING_FOCUS_SMALL_SPEAKER", 0);
			if(isEnable==1){
				boolean navienable = (mDeviceStatusInfo.isNaviSound != NAVI_AUDIO_NONE
						&& mDeviceStatusInfo.powerStatus != 5
						&& mDeviceStatusInfo.powerStatus != 1);
				if(navienable || mDeviceStatusInfo.callStatus != 0 || mIsTempAudio || mIsCarplayCall){
					smallSpeaker = true;
				}
			}
		}
		
		if(mIsSmallSpeaker!=smallSpeaker){
			mIsSmallSpeaker = smallSpeaker;

			int naviGain = smallSpeaker ? SourceSave.getSettingIntValue(mContext,"SETTING_AUDIO_NAVI_NTG_GAIN",0) : 0;
			SpdHal.SetAudioBoostCustGain(SpdHal.AUDIO_GAIN_NAVI, naviGain);
			SpdHal.SetAudioBoostCustGain(SpdHal.AUDIO_GAIN_TALKING, naviGain);
			SpdHal.setGpioValue(94, smallSpeaker ? 1:0);

			LogUtil.DLOG(TAG, "NTG Navi gain: "+naviGain);

			LogUtil.DLOG(TAG, "smallSpeaker :"+smallSpeaker+" reason ="+ trace );
		}
	}
	
	public OnAudioFocusChangeListener getAudioListener() {
		return audioListener;
	}

	public void setAudioListener(OnAudioFocusChangeListener audioListener) {
		this.audioListener = audioListener;
	}
	
	/**
	 * Volume changes go to the listener. A reported change clears a saved talk mute and, on
	 * platform 1 without separated screens, is forwarded as command 393224 with stream and level.
	 * Master-mute changes go through mastMuteChange and are forwarded with stream -1 and 1/0; the
	 * saved talk mute is cleared once the shared mastMute equals it again.
	 */
	public BroadcastReceiver mVolumeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch(action){
			case AudioManager.VOLUME_CHANGED_ACTION:{
				int stream = intent.getIntExtra(AudioManager.EXTRA_VOLUME_STREAM_TYPE, -1);
				int level = intent.getIntExtra(AudioManager.EXTRA_VOLUME_STREAM_VALUE, -1); 
				intent.getIntExtra(AudioManager.EXTRA_PREV_VOLUME_STREAM_VALUE, -1);
				boolean isChange = false;
				if(audioListener != null){
					isChange = audioListener.onVolumeChange(stream, level);
					if(isChange && mTalkingMute != 0){// 手动设置音量，清除保存mute环境音状态
						mTalkingMute = 0;
						LogUtil.DLOG(TAG, "Talk UnMute clear by volume change");
					}
				}
				if(isChange && mDeviceStatusInfo.platfromID==1 && mDeviceStatusInfo.screenSeparate==0){
					SpdService.getInstance().sendCmd(393224,stream,level,0);
				}
				break;
			}
			case AudioManager.MASTER_MUTE_CHANGED_ACTION:{
				boolean muted = intent.getBooleanExtra(AudioManager.EXTRA_MASTER_VOLUME_MUTED, false);
				boolean  isChange = mastMuteChange(muted);
				if(mTalkingMute != 0 && mDeviceStatusInfo.mastMute == mTalkingMute){
					mTalkingMute = 0;
					LogUtil.DLOG(TAG, "Talk UnMute clear by mute change");
				}
				if(isChange && mDeviceStatusInfo.platfromID==1 && mDeviceStatusInfo.screenSeparate==0){
					SpdService.getInstance().sendCmd(393224,-1,muted ? 1:0,0);
				}
				break;
			}
			}
		}
	};

	/**
	 * Applies a volume packet on platform 1 only; null data is ignored, and the array must hold at
	 * least 10 bytes. Bit 0 of byte 3 is mute, and bytes 5, 7 and 9 set the music, voice-call and
	 * notification levels, each only when it differs. Values are signed Java bytes, so one above
	 * 127 arrives negative, and the UI shows only for SystemCommunication.VOLUME_IND.
	 */
	private void onVolumeInd(int cmdId,byte[] datas) {
		
		if(mDeviceStatusInfo.platfromID!=1)
			return;
		if(datas==null)
			return;
		int flags  = 0;
		if(cmdId == SystemCommunication.VOLUME_IND){

			flags = AudioManager.FLAG_SHOW_UI;
		}
		if(mAudioManager == null){
			LogUtil.ELOG(TAG, "onVolumeInd: audioManager is null");//AudioManager服务未启动
			return;
		}
		int mute = datas[3] & 0x01;//静音
		LogUtil.DLOG(TAG, "onVolumeInd: mute = "+mute);
		int systemMute = mAudioManager.isMasterMute() ? 1: 0;
		if (mute!= systemMute) {
			mAudioManager.setMasterMute(mute==1, flags);
		}
		
		//音乐音量最大值
		int currentVolume = 0;
		int medieaVolumeMax = datas[4];
		//音乐音量
		int medieaVolume = datas[5];
		LogUtil.DLOG(TAG, "onVolumeInd: medieaVolume = "+medieaVolume);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(currentVolume!=medieaVolume){
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, medieaVolume, flags);
		}
		//电话音量最大值
		int phoneVolumeMax = datas[6];
		//电话音量
		int phoneVolume = datas[7];
		LogUtil.DLOG(TAG, "onVolumeInd: phoneVolume = "+phoneVolume);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

		if(currentVolume!=phoneVolume){
			mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, phoneVolume, flags);
		}
		//导航音量最大值
		int naviVolumeMax = datas[8];
		//导航音量
		int naviVolume = datas[9];
		LogUtil.DLOG(TAG, "onVolumeInd: naviVolume = "+naviVolume);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		if (currentVolume!=naviVolume) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, naviVolume, flags);
		}
	}

}
