/*
 * Adapts the platform's one-argument audio focus callback into a callback that also reports the
 * package name, audio type and device ID given at construction. It forwards only while a listener
 * is set, so after releaseListener later focus changes are dropped, and setDeviceID changes the ID
 * reported from then on.
 */
package com.selrador.system.audio;

import android.media.AudioManager;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	public interface AudioFocusChangeListener {
		void onFocusChange(String pkName, int audioType, int deviceID, int focusChange);
	}

	private static final String TAG = "SpdService-AudioListen";
	private int mAudioType;
	private String mPackageName;
	private AudioFocusChangeListener mListener;
	private int mDeviceID;

	public AudioFocusListener(String pkName,
			int audioType,
			int deviceID,
			AudioFocusChangeListener listener) {
		mPackageName = pkName;
		mAudioType = audioType;
		mDeviceID = deviceID;
		mListener = listener;
	}

	public void setDeviceID(int deviceID) {
		mDeviceID = deviceID;
	}

	public int getDeviceID() {
		return mDeviceID;
	}

	public void releaseListener() {
		mListener = null;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (mListener != null) {
			mListener.onFocusChange(mPackageName, mAudioType, mDeviceID, focusChange);
		}
	}
}
