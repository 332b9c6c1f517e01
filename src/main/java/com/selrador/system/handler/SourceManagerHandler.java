/*
 * Tracks which audio source and which foreground activity are current, keeps per-source status
 * objects, and routes hardware and remapped key events in a car head-unit service. Messages from
 * the service reach handlerCmd, which updates the current activity view and audio source and
 * persists them through SourceSave so the constructor can restore them later. Source status
 * objects arrive through syncSourceInfo and are indexed by package name and by device ID; call
 * state from them and from two phone-link broadcasts is merged into mDeviceStatus. Key events go
 * through handleSystemKey first, and only keys it leaves unconsumed reach handleSourceKey. Both
 * return 0 when consumed.
 */
package com.selrador.system.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.selrador.disc.DiscEject;
import com.selrador.system.entity.aidl.DataWrapper;
import com.selrador.system.entity.aidl.DeviceStatusInfo;
import com.selrador.system.entity.aidl.OtherMediaInfo;
import com.selrador.system.entity.aidl.PhoneCallInfo;
import com.selrador.system.entity.aidl.PhoneLinkInfo;
import com.selrador.system.entity.aidl.SourceInfo;
import com.selrador.system.jni.SpdHal;
import com.selrador.system.policy.CarInfoKeyPolicy;
import com.selrador.system.policy.KeyPolicy;
import com.selrador.system.service.SpdService;
import com.selrador.system.service.TaskManager;
import com.selrador.system.source.SourceSave;
import com.selrador.system.source.SourceStarter;
import com.selrador.system.utils.KeyInfo;
import com.selrador.system.utils.LogUtil;
import com.selrador.system.utils.UtilData;

import java.util.HashMap;
import java.util.Map;

/**
 * Function:handle source
 */
public class SourceManagerHandler extends BaseHandler {
	private static final String TAG = "SpdService-SourcManager";
	private SourceInfo mCurrentSource;
	private DeviceStatusInfo mDeviceStatus;
	/**
	 * Last activity that requested the screen; its package and action are joined as
	 * "package|action" when saved and reported.
	 */
	private SourceModeInfo mCurrentActivityView;
	private Handler mHandler;
	private Context mContext;
	private OtherMediaInfo mOtherMediaInfo;
	private PhoneLinkInfo mCarLifeInfo;
	/**
	 * Set when a non-whitelisted key is pressed in power status 8, so the rest of that press is
	 * dropped until its ACTION_UP arrives.
	 */
	private boolean mIgnoreKey;
	private TaskManager mTaskManager;
	/**
	 * Current audio-focus holder; modePackageName may carry a "+suffix" that is stripped before
	 * source lookups, and modeDevice may hold extra bits above the low 16 that changeAudioSource
	 * masks off.
	 */
	private SourceModeInfo mCurrentAudioSource;
	/**
	 * Last "PHONE_" state from the first link broadcast; key handling reads it to decide whether
	 * call keys go to that link instead of bluetooth.
	 */
	public static String zjStatus;
	public static String hicarStatus;
	public static boolean hicarIsConnected = false;
	// source information
	private Map<String, SourceInfo> mSourceInfo = new HashMap<String, SourceInfo>();
	/**
	 * Same SourceInfo objects indexed by device ID; a later source reporting an already-used ID
	 * replaces the earlier entry. Both maps are guarded by the mSourceInfo monitor.
	 */
	private Map<Integer, SourceInfo> mDeviceInfo = new HashMap<Integer, SourceInfo>();

	private ZjStateReceiver mZjReceiver;

	/**
	 * Pairs a package with either an audio device ID (for audio sources) or an action name (for
	 * activity views); the unused field is set to 0 or "".
	 */
	private class SourceModeInfo {
		public String modePackageName; // source package name | activity page
		public String actionName; // source action name | activity action name
		public int modeDevice; // source audio device
		
		public SourceModeInfo(String packName,int deviceID) {
			modePackageName = packName;
			modeDevice = deviceID;
			actionName = "";
		}
		
		public SourceModeInfo(String packName,String action) {
			modePackageName = packName;
			modeDevice = 0;
			actionName = action;
		}
		
		
		@Override
		public String toString() {
			return "SourceModeInfo{" +
					"modePackageName=" + modePackageName +
					", actionName=" + actionName +
					", modeDevice=" + modeDevice +
					'}';
		}
	}
	
	// source package name and ui activity
	private static Map<String, String> mServiceUIMap = new HashMap<String, String>();
	static {
		// Maps an audio source package to the UI package whose task removal should release that
		// source's audio focus in TaskRemovedImpl.
		mServiceUIMap.put("com.selrador.radio", "com.selrador.spdradio");
		mServiceUIMap.put("com.selrador.media", "com.selrador.spdmedia");
		mServiceUIMap.put("com.selrador.bluetooth", "com.selrador.spdmedia");
		mServiceUIMap.put("com.selrador.auxui", "com.selrador.auxui");
		mServiceUIMap.put("com.selrador.carlife", "com.selrador.carlife.ui");
	}
	
	/**
	 * Receives ZJ link and HiCar state broadcasts
	 */
	private class ZjStateReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// First link action: an empty status is dropped, the OTG toggle runs for any status,
			// and only "PHONE_" states go on to update call state.
			if ("com.zjinnova.zlink".equals(action)) {
				String state = intent.getStringExtra("status");
				LogUtil.DLOG("zj"," " + "zjStatus: " + zjStatus);
				if (TextUtils.isEmpty(state)) {
					return;
				}

				/*carplay wired*/
				if (mDeviceStatus.platfromID == 1){
					String phoneMode = intent.getStringExtra("phoneMode");
					if ("carplay_wired".equals(phoneMode)){
						if ("ACTION_ZJ_PHONEFOUND".equals(state)){
							SpdHal.setUsbOtg(1);
						}else if ("DISCONNECT".equals(state)){
							SpdHal.setUsbOtg(0);
						}
					}
				}

				if (!state.startsWith("PHONE_")) {
					return;
				}
				zjStatus = state;
				// Mapping by example: PHONE_CALL_ON gives 3, PHONE_RING_ON gives 1, PHONE_CALL_OFF
				// and any unlisted PHONE_ state give 0.
				int callStatus = 0; // 0 挂断 1 来电 3 电话中
				switch (zjStatus) {
				case "PHONE_RING_ON":
					callStatus = 1;
					break;
				case "PHONE_RING_OFF":
					callStatus = 1;
					break;
				case "PHONE_CALL_ON":
					callStatus = 3;
					break;
				case "PHONE_CALL_OFF":
					callStatus = 0;
					break;
				default:
					break;
				}
				boolean isChange = false;
				// Locked because syncSourceInfo also rewrites callStatus and callType. A non-zero
				// status is taken only when it differs and no call is active or the active call is
				// already type 3, so a call of another type is never overwritten. A zero status
				// clears only a type-3 call.
				synchronized (mDeviceStatus) {
					if (callStatus != 0) {
						if (callStatus != mDeviceStatus.callStatus && 
							(mDeviceStatus.callStatus == 0 || mDeviceStatus.callType == 3)) {
							//have active call
							mDeviceStatus.callType = 3;
							mDeviceStatus.callStatus = callStatus;
							isChange = true;
						}
					} else if (mDeviceStatus.callType == 3 && mDeviceStatus.callStatus != 0){
						mDeviceStatus.callStatus = 0;
						isChange = true;
					} 
				}
				// Notifications go out after the lock is released, using the values just written.
				if (isChange) {
					SpdService.getInstance().sendCmd(196616, mDeviceStatus.callStatus, 4, 0);

                    // update other call state
                    SpdService.getInstance().sendCallStatus("com.android.systemui", mDeviceStatus.callType, mDeviceStatus.callStatus);
				}
			} else if ("com.huawei.hicar".equals(action)) {
				// Second link action: mic events are only recorded, while connect and disconnect
				// set hicarIsConnected and replace any queued 196618 command with one carrying 1
				// or 0.
				String state = intent.getStringExtra("status");
				
				if (state!=null && state.startsWith("EVENT_DEVICE_MIC_")){
					hicarStatus = state;
				}else if("CONNECTED".equals(state)){
					hicarIsConnected = true;
					SpdService.getInstance().removeCmd(196618);
					SpdService.getInstance().sendCmd(196618, 1, 0, 200);
				}else if("DISCONNECT".equals(state)){
					hicarIsConnected = false;
					SpdService.getInstance().removeCmd(196618);
					SpdService.getInstance().sendCmd(196618, 0, 0, 200);
				}
				
				LogUtil.DLOG("hicar"," " + "state:" + state );
			}
		}
	}
	
	/**
	 * Register ZJ adapter Receiver
	 */
	private void regZjReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zjinnova.zlink");
		// Hicar receiver
		intentFilter.addAction("com.huawei.hicar");

		mZjReceiver = new ZjStateReceiver();
		// Both actions share one receiver instance.
		mContext.registerReceiver(mZjReceiver, intentFilter);
	}

	public SourceManagerHandler(Context context, IHandlerInterface.IHandlerFinishedListener l,
								Handler mHandler) {
		super();
		mFinishedListener = l;
		this.mContext = context;
		this.mHandler = mHandler;
		type = UtilData.SOURCE_HANDLER;
		mIgnoreKey = false;

		// initialize TaskManager
		mTaskManager = new TaskManager(context, new TaskRemovedImpl());

		// Load saved source information
		String[] activitySource = SourceSave.getSourcePackageName(mContext);
		// A saved entry is used only if it has exactly two parts and a non-empty package;
		// otherwise the field stays null and later code treats it as "no saved view".
		if (activitySource != null && activitySource.length == 2
				&& !activitySource[0].isEmpty()) {
			mCurrentActivityView = new SourceModeInfo(activitySource[0], activitySource[1]);
			LogUtil.DLOG(TAG, "load Activity Source " +  mCurrentActivityView.toString());
		}
		String[] audioSource = SourceSave.getSourceAudioPackageName(mContext);
		if (audioSource != null && audioSource.length == 2
				&& !audioSource[0].isEmpty()) {
			// The second saved part is the device ID as a decimal string.
			mCurrentAudioSource = new SourceModeInfo(audioSource[0], Integer.valueOf(audioSource[1]));
			LogUtil.DLOG(TAG, "load Audio Source " + mCurrentAudioSource.toString());
		}
		mDeviceStatus = new DeviceStatusInfo();
		mOtherMediaInfo = new OtherMediaInfo();
		mCarLifeInfo = new PhoneLinkInfo();
		// Get basic source informtion and save them
		syncSourceInfo(context.getPackageName(), mDeviceStatus);
		syncSourceInfo("com.selrador.other.media", mOtherMediaInfo);
		syncSourceInfo("com.selrador.carlife", mCarLifeInfo);
		
		CarInfoKeyPolicy.getInstance().setListener(l);
		CarInfoKeyPolicy.getInstance().loadKeyMaps();

		regZjReceiver();
	}

	/**
	 * Synchronize sources information to local
	 * 
	 * @param sourceType
	 *            Current Audio Source
	 * @param wrapper
	 *            Current source information
	 */
	public void syncSourceInfo(String sourceType, Parcelable wrapper) {
		// The wrapper must be a DataWrapper; one without source info is ignored.
		SourceInfo sourceInfo = ((DataWrapper) wrapper).getSourceInfo();
		if (sourceInfo != null ) {
			syncSourceInfo(sourceType, sourceInfo);
		}
	}

	public String getCurrentSourceType(boolean isAudio) {
		if (isAudio) {
			if (mCurrentAudioSource != null && mCurrentAudioSource.modePackageName != null) {
				// Strips a trailing "+suffix": "pkg+2" becomes "pkg", and a name with no '+' is
				// returned unchanged. The activity form instead returns "package|action".
				int packEnd = mCurrentAudioSource.modePackageName.lastIndexOf('+');
				if (packEnd != -1)
					return mCurrentAudioSource.modePackageName.substring(0,packEnd);
				else
					return mCurrentAudioSource.modePackageName;
			}
		} else {
			if (mCurrentActivityView != null) {
				return mCurrentActivityView.modePackageName + "|" +mCurrentActivityView.actionName;
			}
		}
		// Null when audio is requested but no audio source is set, or when no activity view
		// exists.
		return null;
	}

	/**
	 * Provide current compressed source information
	 * 
	 * @param sourceType
	 *            Current Audio Source
	 * @return Parcelable Current source information
	 */
	public Parcelable getSourceInfo(String sourceType) {
		SourceInfo sourceInfo = null;
		synchronized (mSourceInfo) {
			// A null type means "whatever is current", resolved by the priority rules of
			// getCurrentSourceInfo.
			if (sourceType != null) {
				sourceInfo = mSourceInfo.get(sourceType);
			} else {
				sourceInfo = getCurrentSourceInfo();
			}
		}
		// A wrapper is always returned, even when no source matches, so callers must check its
		// contents.
		DataWrapper data = new DataWrapper();
		data.setSourceInfo(sourceInfo);
		return data;
	}

	/**
	 * Get source information by device ID
	 * 
	 * @return SourceInfo Source information of the device
	 */
	public SourceInfo getSourceInfo(int deviceID) {
		SourceInfo sourceInfo = null;
		// Locks mSourceInfo because both maps share that monitor.
		synchronized (mSourceInfo) {
			sourceInfo = mDeviceInfo.get(deviceID);
		}
		return sourceInfo;
	}

	/**
	 * Get current source information for SourceStarter
	 * 
	 * @return SourceInfo Current source information
	 */
	public SourceInfo getCurrentSourceInfo() {
		SourceInfo currentInfo = null;
		synchronized (mSourceInfo) {
			// Priority: a source on device 8 with a non-zero call status wins, then
			// mCurrentSource, then mOtherMediaInfo if an audio package is set, else null. Calling
			// getSourceInfo(8) inside this block is allowed because Java monitors are re-entrant.
			PhoneCallInfo talkInfo = (PhoneCallInfo) getSourceInfo(8);
			if (talkInfo != null && talkInfo.callStatus != 0) {
				currentInfo = talkInfo;
			} else if (mCurrentSource != null) {
				currentInfo = mCurrentSource;
			} else if (mCurrentAudioSource != null && mCurrentAudioSource.modePackageName != null && !mCurrentAudioSource.modePackageName.isEmpty()) {
				currentInfo = mOtherMediaInfo;
			}
		}
		return currentInfo;
	}

	/**
	 * Get source device ID using source package name
	 * 
	 * @param packageName
	 *            Source package name
	 * @return Device ID
	 */
	public int getPackageDevice(String packageName) {
		// The in-memory audio source takes precedence; other packages fall back to the persisted
		// package-to-device mapping.
		if (mCurrentAudioSource != null && packageName.equals(mCurrentAudioSource.modePackageName))
			return mCurrentAudioSource.modeDevice;
		else
			return SourceSave.getPackageDevice(mContext, packageName);
	}

	/**
	 * Start the last saved audio source
	 */
	public int startAudioSaveSource(boolean isRestart) {
		if (mCurrentAudioSource != null && mCurrentAudioSource.modePackageName != null && !mCurrentAudioSource.modePackageName.isEmpty()) {
			try {
				LogUtil.DLOG(TAG, "startAudioSaveSource " + mCurrentAudioSource.modePackageName + " device=" + Integer.toHexString(mCurrentAudioSource.modeDevice));
				// Returns the service's result. An exception returns -1 and no saved source
				// returns 0. The last argument is 1 for a restart.
				return SpdService.getInstance()
						.sendCommonToSouce(mCurrentAudioSource.modePackageName,	1, mCurrentAudioSource.modeDevice, isRestart?1:0);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		} else {
			LogUtil.DLOG(TAG, "noAudioSource");
			return 0;
		}
	}

	/**
	 * Start the last saved view
	 */
	public int startActivitySaveSource() {
		boolean isStart = false;
		if (mCurrentActivityView != null
				&& mCurrentActivityView.modePackageName != null && !mCurrentActivityView.modePackageName.isEmpty()) {
			try {
				LogUtil.DLOG(TAG, "Start activity = " +  mCurrentActivityView.toString());
				SpdService.getInstance().startActivityByAction(mCurrentActivityView.modePackageName, mCurrentActivityView.actionName);
				isStart = true;
			} catch (Exception e) {
				LogUtil.ELOG(TAG, "Resume Activity Failed! " + mCurrentActivityView.modePackageName);
			}
		} else {
			LogUtil.DLOG(TAG, "noActivitySource");	
		}
		// The result is always 0, whether or not the launch succeeded.
		return 0;
	}

	@Override
	public void handlerCmd(Message msg) {
		// Messages are dispatched on what, with arguments read from the Bundle keys
		// "request_source", "audio_type", "request_device" and "audio_focus".
		Bundle bundle = msg.obj != null ? (Bundle) msg.obj : null;
		switch (msg.what) {
		case 131072: // request activity
			requestActivity(bundle.getString("request_source"));
			break;
		case 131073: // release activity
			releaseActivity(bundle.getString("request_source"));
			break;
		case 131074: // audio focus change
			onHandleAudioFocusChange(
					bundle.getString("request_source"),
					bundle.getInt("audio_type"),
					bundle.getInt("request_device"),
					bundle.getInt("audio_focus"));
			break;
		case 131075: // custom key policy
			CarInfoKeyPolicy.getInstance().handlerCmd(msg);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Change Audio Source
	 * @param sourceType
	 */
	private void changeAudioSource(String sourceType) {
		boolean isSourceChange = false;
		int deviceID =0;
		// A null type changes nothing and sends nothing. An empty string clears mCurrentSource and
		// reports device 0.
		synchronized (mSourceInfo) {
			if (sourceType != null) {
				if (sourceType.isEmpty()) {
					mCurrentSource = null;
					isSourceChange = true;	
				} else {
					// Only a '+' past index 0 counts as a suffix separator, so "pkg+1" becomes
					// "pkg" while "+x" is looked up whole.
					int packEnd = sourceType.lastIndexOf('+');
					if (packEnd > 0)
						sourceType = sourceType.substring(0,packEnd);

					mCurrentSource = mSourceInfo.get(sourceType);
					// A package with no synced SourceInfo reuses the shared mOtherMediaInfo,
					// renamed to that package. Its device is 14 when the focus device is 0, else
					// the low 16 bits, e.g. 0x2000E becomes 0x000E.
					if (mCurrentSource == null) {
						mCurrentSource = mOtherMediaInfo;
						mOtherMediaInfo.packageName = sourceType;
						if (mCurrentAudioSource.modeDevice == 0) {
							mOtherMediaInfo.setDeviceID(14);
						} else {
							mOtherMediaInfo.setDeviceID(mCurrentAudioSource.modeDevice&0xffff);
						}
					}
					deviceID = mCurrentSource != null ? mCurrentSource.getDeviceID():0;
					isSourceChange = true;
				}
			}
		}
		if (isSourceChange) {
			// Both comma-joined receivers get command 4 with the device ID masked to 16 bits.
			SpdService.getInstance().sendCommonToSouce("com.selrador.carinfo,com.selrador.tasAdapter", 
						4, deviceID&0xffff, 0);
		}
	}

	/**
	 * Save entities,etc current source information
	 * 
	 * @param sourceType
	 *            The Current Audio Source
	 * @param sourceInfo
	 *            Current source information
	 */
	private void syncSourceInfo(String sourceType, SourceInfo sourceInfo) {
		if (sourceInfo != null) {
			boolean isSourceChange = false;
			int deviceID = 0;
			synchronized (mSourceInfo) {	
				// The newest object for a package or device ID replaces the old one in both maps.
				mSourceInfo.put(sourceType, sourceInfo);
				mDeviceInfo.put(sourceInfo.getDeviceID(), sourceInfo);
				// A sync for the package that holds audio focus makes this object the current
				// source and triggers a notification with its device ID.
				if (mCurrentAudioSource != null && mCurrentAudioSource.modePackageName != null && sourceType.equals(mCurrentAudioSource.modePackageName)) {
					isSourceChange = true;
					deviceID = sourceInfo.getDeviceID();
					mCurrentSource = sourceInfo;
				}		
			}
			// call status is special
			if (sourceInfo.getDeviceID() == 8) {
				isSourceChange = true;
				deviceID = 8;
				PhoneCallInfo callInfo = (PhoneCallInfo) sourceInfo;
				int isTalkChange = 0;
				synchronized (mDeviceStatus) {
					int oldStatus = mDeviceStatus.callStatus;
					if (mDeviceStatus.callStatus != callInfo.callStatus || 
							mDeviceStatus.callType != callInfo.callType ||
							mDeviceStatus.blue_on != callInfo.blueOn) {
						LogUtil.DLOG(TAG, "callStatus = " + callInfo.callStatus+ " type:" + callInfo.callType);
						if (mDeviceStatus.callType != callInfo.callType) {
							// A change of call type zeroes oldStatus, so any non-zero status from
							// a different call type counts as a new call.
							oldStatus = 0; //have other call out , force call change
						}
						mDeviceStatus.callStatus = callInfo.callStatus;
						mDeviceStatus.callType = callInfo.callType;
						mDeviceStatus.blue_on = callInfo.blueOn;
						if (mDeviceStatus.callStatus != oldStatus) {
							// The result is 1 for a call starting or ending (0 to 1, or 3 to 0)
							// and 2 for a move between two non-zero states (1 to 3). Only 1 also
							// sends 196616. A change in blue_on alone leaves isTalkChange at 0.
							isTalkChange = mDeviceStatus.callStatus!=0 && (mDeviceStatus.callStatus==0||oldStatus!=0) ? 2:1;
						}
					}
				}
				if (isTalkChange!=0) {
					if (isTalkChange==1) {
						SpdService.getInstance().sendCmd(196616, mDeviceStatus.callStatus, 4, 0);
					}
					SpdService.getInstance().sendCmd(262146, 2, isTalkChange, 0);
					// update other call state
                    SpdService.getInstance().sendCallStatus("com.android.systemui", mDeviceStatus.callType, mDeviceStatus.callStatus);
				}
			}
			if (isSourceChange) {
				SpdService.getInstance().sendCommonToSouce("com.selrador.carinfo", 4, deviceID, 0);
			}
		}
	}

	/**
	 * when packageName get the focus ,Save current source package name and
	 * activity
	 * 
	 * @param packageNames
	 *            Current UI name
	 */
	private void requestActivity(String packageNames) {
		// Expects exactly "package|action"; any other shape is logged and ignored without touching
		// the current view.
		String[] types = packageNames.split("\\|");
		if (types == null || types.length != 2) {
			LogUtil.ELOG(TAG, "error package=" + packageNames);
			return;
		}
		// Persists only when the package or action actually changes, so repeated requests from the
		// same view do not rewrite storage.
		if (mCurrentActivityView == null ||
				!types[0].equals(mCurrentActivityView.modePackageName) ||
				!types[1].equals(mCurrentActivityView.actionName)) {
			if (mCurrentActivityView == null)  
				mCurrentActivityView = new SourceModeInfo(types[0], types[1]);
			else {
				mCurrentActivityView.modePackageName = types[0];
				mCurrentActivityView.actionName = types[1];
			}

			SourceSave.saveSourcePackageName(mContext , packageNames);
		}
	}

	/**
	 * when packageName lose the focus ,Release
	 * mCurrentActivityView,mCurrentActivityView may be not save
	 * 
	 * @param packageNames
	 *            Current UI activity name
	 */
	private void releaseActivity(String packageNames) {
		if (packageNames != null) {
			String[] types = packageNames.split("\\|");
			// Only the package part is compared, so any action from the same package releases the
			// view.
			if (types != null && types.length >= 1) {
				if (mCurrentActivityView != null
						&& types[0].equals(mCurrentActivityView.modePackageName)) {
					// Fields are blanked instead of dropping the object; code that checks for a
					// non-empty package then treats it as "no view".
					mCurrentActivityView.modePackageName = "";
					mCurrentActivityView.actionName = "";
				}
			}
		}else{
			LogUtil.ELOG(TAG, "packageNames is empty");
		}
	}

	/**
	 * when source gains or loses the focus ,deal with it
	 * 
	 * @param packageName
	 * @param audioType
	 * @param deviceID
	 * @param audioFocus
	 */
	private void onHandleAudioFocusChange(String packageName, int audioType, int deviceID,int audioFocus) {

		switch (audioFocus) {
			case -1: // focus loss
				// Only audio types 3, 14, 11 and 12 affect the current source; losses from other
				// types or from another package are ignored.
				if (audioType == 3
						|| audioType == 14
						|| audioType == 11
						|| audioType == 12) {
					if (mCurrentAudioSource != null && packageName.equals(mCurrentAudioSource.modePackageName)) {
						mCurrentAudioSource.modePackageName = "";
						mCurrentAudioSource.modeDevice = 0;
						changeAudioSource(mCurrentAudioSource.modePackageName);
						// Persisting an empty package with device 0 stops the constructor from
						// restoring this source after a restart.
						SourceSave.saveSourceAudioPackageName(mContext, "",0);
					}
				}
				break;
			case 1: // focus gain
				if (audioType == 3
						|| audioType == 14
						|| audioType == 11
						|| audioType == 12) {
					// A gain that repeats the current package and device changes nothing and
					// persists nothing.
					if (mCurrentAudioSource == null || deviceID != mCurrentAudioSource.modeDevice
							|| !packageName.equals(mCurrentAudioSource.modePackageName)) {
						if (mCurrentAudioSource == null)
							mCurrentAudioSource = new SourceModeInfo(packageName, deviceID);
						else {
							mCurrentAudioSource.modePackageName = packageName;
							mCurrentAudioSource.modeDevice = deviceID;
						}
						changeAudioSource(mCurrentAudioSource.modePackageName);
						SourceSave.saveSourceAudioPackageName(mContext, packageName, deviceID);
						
						// When a package outside "com.selrador." takes focus, the saved activity
						// is cleared so that view is not restored later.
						if (!packageName.startsWith("com.selrador."))
							SourceSave.saveSourcePackageName(mContext , ""); //Cancel activity change source
					}
				}
				break;
			case 2: // transient focus gain
				// Transient gains of type 3 switch the source only in memory and are never saved,
				// so a restart restores the last persistent source.
				if (audioType == 3) {
					if (mCurrentAudioSource == null
							|| deviceID != mCurrentAudioSource.modeDevice
							|| !packageName.equals(mCurrentAudioSource.modePackageName)
							) {
						if (mCurrentAudioSource == null)
							mCurrentAudioSource = new SourceModeInfo(packageName, deviceID);
						else {
							mCurrentAudioSource.modePackageName = packageName;
							mCurrentAudioSource.modeDevice = deviceID;
						}
						changeAudioSource(mCurrentAudioSource.modePackageName);
					}
				}
				break;
			default:
				break;
		}
		if (mCurrentAudioSource != null && mCurrentAudioSource.modePackageName != null)
			LogUtil.DLOG(TAG, "onHandleAudioFocusChange packageName= " + packageName + " mCurrentAudioSource = " + mCurrentAudioSource.modePackageName);
		else
			LogUtil.DLOG(TAG, "onHandleAudioFocusChange packageName= " + packageName + " mCurrentAudioSource is null");
	}

	/**
	 * is system key
	 *
	 * @param key
	 */
	private int handleSystemKey(KeyEvent key,int powerStatus) {
		// Returns 0 when the key was consumed, else the possibly remapped code for
		// handleSourceKey. Keys from devices 8256 and 8257 are first translated by
		// CarInfoKeyPolicy.
		int noHandleKey = key.getKeyCode();
		if (key.getDeviceId() == 8256 || key.getDeviceId() == 8257){//CarInfo Device ID:0x2040(8256) && 0x2041(8257) key map
			noHandleKey = CarInfoKeyPolicy.getInstance().getKeyValue(noHandleKey);
			LogUtil.DLOG("carKey", "key.DeviceId:"+key.getDeviceId()+" noHandleKey:"+ noHandleKey+" action:"+key.getAction());
		}
		if (noHandleKey == 443) {
			noHandleKey = SpdService.getInstance().getPowerKeyCodec();
		} else if (noHandleKey == KeyEvent.KEYCODE_HOME && mDeviceStatus.platfromID == 1 &&
				key.getDeviceId() != 8304){// keys from the virtual key device are not remapped
			noHandleKey = 450;
		}
		// Power status 5 lets only the power whitelist (POWER, 440 to 443, 450) through and drops
		// every other key.
		if (powerStatus == 5) {
			switch (noHandleKey) {
				case KeyEvent.KEYCODE_POWER:
				case 440:
				case 441:
				case 442:
				case 443:
				case 450:
					break;
				default:
					noHandleKey = 0;
					break;
			}
		} else if (powerStatus == 8) {
			switch (noHandleKey) {
				case KeyEvent.KEYCODE_POWER:
				case 440:
				case 441:
				case 442:
				case 443:
				case 450:
					break;
				default:
					// keys from the virtual key device are passed on
					if (key.getDeviceId() != 8304) {
						// In power status 8, a non-whitelisted key's ACTION_DOWN sends 196609 and
						// sets mIgnoreKey. Its ACTION_UP clears the flag, and the key itself is
						// always dropped.
						if (key.getAction() == KeyEvent.ACTION_DOWN) {
							SpdService.getInstance().sendCmd(196609, 0, 0);
							mIgnoreKey = true;
						} else
							mIgnoreKey = false;
						noHandleKey = 0;
					}
					break;
			}
		} else if (mIgnoreKey) { //just ignore that no in white key set
				switch (noHandleKey) {
				case KeyEvent.KEYCODE_POWER:
				case 440:
				case 441:
				case 442:
				case 443:
				case 450:
					break;
				default:
					if (key.getAction() == KeyEvent.ACTION_UP) {
						mIgnoreKey = false;
					}
					noHandleKey = 0;
					break;
			}
		}

		//mix keys may return Special keycode
		if (KeyPolicy.isMixKey(noHandleKey)) {
			noHandleKey = KeyPolicy.transformMixKey(noHandleKey, key.getAction(), key.getRepeatCount());
		}

		// Special deal with enter source keys
        if (KeyPolicy.isEnterSourceKey(noHandleKey)){
			// Long/short keys start the source on release before 10 repeats (short press) or on
			// the ACTION_DOWN with repeat count 10 (long press). Repeat 11 and later, and the
			// release after a long press, start nothing. Other keys start on the first ACTION_DOWN
			// only.
			if (KeyPolicy.isLongOrShortKey(key.getKeyCode())) {
				if (key.getAction() == KeyEvent.ACTION_UP && key.getRepeatCount() < 10 ||
						key.getRepeatCount() == 10 && key.getAction() == KeyEvent.ACTION_DOWN) {
					noHandleKey = SourceStarter.startSource(noHandleKey);
				}
			} else if (key.getRepeatCount() == 0 && key.getAction() == KeyEvent.ACTION_DOWN) {
				noHandleKey = SourceStarter.startSource(noHandleKey);
			}
        }

		switch (noHandleKey) {
			//default set new keycode from any keys
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_POWER:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_MUTE:
			case KeyEvent.KEYCODE_INFO:
				// A remapped key is consumed, and on ACTION_UP a full down/up pair of the new code
				// is injected, so one physical press yields one click. An unremapped key passes
				// through.
				if (noHandleKey != key.getKeyCode()) {
					if (key.getAction() == KeyEvent.ACTION_UP) {
						KeyInfo.sendEventByDevice(noHandleKey, KeyEvent.ACTION_DOWN, 8304);
						KeyInfo.sendEventByDevice(noHandleKey, KeyEvent.ACTION_UP, 8304);
					}
					noHandleKey = 0;
				}
				break;
			case KeyEvent.KEYCODE_CALL:
			case 424:
				// Priority while ringing on the first link: that link gets the answer key. Next is
				// the link activity being in front, then hicarIsConnected, where only 424 is
				// re-injected as KEYCODE_CALL and KEYCODE_CALL itself passes through.
				if ("PHONE_RING_ON".equals(zjStatus)) {
					if (key.getAction() == KeyEvent.ACTION_UP) {
						SpdService.getInstance().sendZjCarPlayKey(5);
					}
					noHandleKey = 0;
					break;
				}
				if ("com.zjinnova.zlink".equals(SpdService.getInstance().getCurrentActivityName())){
					if (key.getAction() == KeyEvent.ACTION_UP) {
						SpdService.getInstance().sendZjCarPlayKey(1505);
					}
					noHandleKey = 0;
					break;
				}
				if(hicarIsConnected) {
					if(noHandleKey == 424){
						if (key.getAction() == KeyEvent.ACTION_UP) {
							KeyInfo.sendEventByDevice(KeyEvent.KEYCODE_CALL, KeyEvent.ACTION_DOWN, 8304);
							KeyInfo.sendEventByDevice(KeyEvent.KEYCODE_CALL, KeyEvent.ACTION_UP, 8304);
						}
						noHandleKey = 0;
					}
					break;
				}
				// otherwise handled like the end call key
			case KeyEvent.KEYCODE_ENDCALL:
			case 425:
				// During a call or ring on the first link, end-call keys go to that link.
				// Otherwise, with hicarIsConnected, 425 is re-injected as KEYCODE_ENDCALL, while
				// KEYCODE_ENDCALL calls sendHicarHandup and is returned unconsumed.
				if ("PHONE_CALL_ON".equals(zjStatus) || "PHONE_RING_ON".equals(zjStatus) || "PHONE_RING_OFF".equals(zjStatus)) {
					if (key.getAction() == KeyEvent.ACTION_UP) {
						SpdService.getInstance().sendZjCarPlayKey(6);
					}
					noHandleKey = 0;
					break;
				}
				if(hicarIsConnected) {
					if(noHandleKey == 425){
						if (key.getAction() == KeyEvent.ACTION_UP) {
							KeyInfo.sendEventByDevice(KeyEvent.KEYCODE_ENDCALL, KeyEvent.ACTION_DOWN, 8304);
							KeyInfo.sendEventByDevice(KeyEvent.KEYCODE_ENDCALL,KeyEvent.ACTION_UP, 8304);
						}
						noHandleKey = 0;
						break;
					} else {
						SpdService.getInstance().sendHicarHandup();
						break;
					}
				}
				// otherwise forwarded to bluetooth
            case 432:
            case 433:
            case 434:
            case 435:
            case 436:
            case 437:
                // The bluetooth package's reply becomes the remaining key code, so the key is
                // consumed only if that call returns 0.
                noHandleKey = SpdService.getInstance().sendKeyCode("com.selrador.bluetooth", noHandleKey, key.getRepeatCount(), key.getAction());
                break;
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// Volume keys are always consumed here after being forwarded and followed by
				// command 262149.
				SpdService.getInstance().sendKeyCode("com.android.systemui", noHandleKey, key.getRepeatCount(), key.getAction());
				SpdService.getInstance().sendCmd(262149, 0, 1,0);
				noHandleKey = 0;
				break;
			case KeyEvent.KEYCODE_VOLUME_MUTE:
			case 447:
				if (key.getAction() == KeyEvent.ACTION_UP) {
					SpdService.getInstance().sendCmd(262147, 0, 1, 0);
				}
				noHandleKey = 0;
				break;
			case 363:
			case 444:
				if (key.getAction() == KeyEvent.ACTION_UP) {
					SpdService.getInstance().sendCmd(196608, 0, 0);
				}
				noHandleKey = 0;
				break;
			case 407:
				//Eject
				if (key.getAction() == KeyEvent.ACTION_DOWN) {
					// Eject fires once on ACTION_DOWN, and the key code is returned unconsumed.
					int ret = DiscEject.ejectcmd();
					LogUtil.DLOG("carKey","USER_KEYCODE_EJECT:" + ret);
				}
				break;
			case 408:
			case 412:
			case 413:
			case 414:
			case 415:
				noHandleKey = SpdService.getInstance().sendKeyCode("com.selrador.radio", noHandleKey, key.getRepeatCount(), key.getAction());
				break;
			case 440:
			case 441:
			case 450:
				// Action and repeat count are packed into one argument: action in the low 8 bits,
				// repeat count above. For example, ACTION_UP (1) with repeat 2 gives 1 | 2<<8 =
				// 513.
				SpdService.getInstance().sendCmd(196614, noHandleKey, key.getAction() | key.getRepeatCount() << 8, 0);
				noHandleKey = 0;
				break;
			case 442:
			case 443:
				if (key.getAction() == KeyEvent.ACTION_UP) {
					SpdService.getInstance().sendCmd(196611, 0, 0);
				}
				noHandleKey = 0;
				break;
		case 448:
			if (key.getAction() == KeyEvent.ACTION_UP) {
				SpdService.getInstance().sendCommonToSouce("com.selrador.tasAdapter", 3, 1, 0);
			}
			noHandleKey = 0;
			break;
		case 449:
			if (key.getAction() == KeyEvent.ACTION_UP) {
				SpdService.getInstance().sendCommonToSouce("com.selrador.tasAdapter", 3, 0, 0);
			}
			noHandleKey = 0;
			break;
			default:
				break;
		}
		return noHandleKey;
	}

	/**
	 * Handle source key
	 *  * @return Key code that was not handled, 0 if handled
	 */
	private int handleSourceKey(KeyEvent key) {
		// Runs only for keys handleSystemKey left unconsumed. It repeats the device-ID translation
		// because it starts again from the raw key code.
		int noHandleKey = key.getKeyCode();
		if (key.getDeviceId() == 8256 || key.getDeviceId() == 8257){//CarInfo Device ID:0x2040(8256) && 0x2041(8257) key map
			noHandleKey = CarInfoKeyPolicy.getInstance().getKeyValue(noHandleKey);
		}
		//mix keys may return Special keycode
		if (KeyPolicy.isMixKey(noHandleKey)) {
			noHandleKey = KeyPolicy.transformMixKey(noHandleKey, key.getAction(), key.getRepeatCount());
		}
		// Special deal with enter keys
		if (KeyPolicy.isEnterKey(noHandleKey)){
			noHandleKey = KeyPolicy.transformEnterKey();
		}
		// send source keys to the current audio source
		String currentAudioPack = mCurrentAudioSource != null ? mCurrentAudioSource.modePackageName : null;
		// Listed keys are offered to the current audio package only when one is set; its reply
		// becomes the remaining code.
		if (currentAudioPack != null && !currentAudioPack.isEmpty()) {
			switch (noHandleKey) {
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 28:
			case 66:
			case 67:
			case 81:
			case 85:
			case 87:
			case 88:
			case 89:
			case 90:
			case 126:
			case 127:
			case 268:
			case 269:
			case 270:
			case 271:
			case 392:
			case 393:
			case 394:
			case 395:
			case 396:
			case 397:
			case 398:
			case 399:
			case 400:
			case 401:
			case 402:
			case 403:
			case 404:
			case 405:
			case 406:
			case 416:
			case 417:
			case 464:
			case 467:
				noHandleKey = SpdService.getInstance().sendKeyCode(currentAudioPack, noHandleKey, key.getRepeatCount(), key.getAction());
				break;
			default:
				break;
			}
		} 

		// re-send remapped media keys as virtual key events
		switch (noHandleKey) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				// A remapped media key is consumed and replayed as a down/up pair on release. An
				// unremapped one keeps only its first ACTION_DOWN and its ACTION_UP, with held
				// repeats dropped.
				if (noHandleKey != key.getKeyCode()) {
					if (key.getAction() == KeyEvent.ACTION_UP) {
						KeyInfo.sendEventByDevice(noHandleKey, KeyEvent.ACTION_DOWN, 8304);
						KeyInfo.sendEventByDevice(noHandleKey, KeyEvent.ACTION_UP, 8304);
					}
					noHandleKey = 0;
				} else if (key.getRepeatCount() != 0 && key.getAction() != KeyEvent.ACTION_UP) {
					noHandleKey = 0;
				}
				break;
			case 416:
				if (key.getAction() == KeyEvent.ACTION_UP) {
					KeyInfo.sendEventByDevice(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN, 8304);
					// Inside this branch key.getAction() is always ACTION_UP, which completes the
					// injected pair.
					KeyInfo.sendEventByDevice(KeyEvent.KEYCODE_MEDIA_NEXT, key.getAction(), 8304);
				}
				noHandleKey = 0;
				break;
			case 417:
				if (key.getAction() == KeyEvent.ACTION_UP) {
					KeyInfo.sendEventByDevice(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.ACTION_DOWN, 8304);
					KeyInfo.sendEventByDevice(KeyEvent.KEYCODE_MEDIA_PREVIOUS,	key.getAction(), 8304);
				}
				noHandleKey = 0;
				break;
			default:
				break;
		}

		return noHandleKey;
	}

	/**
	 * handle custom key event
	 *
	 * @param key
	 */
	public boolean handlerCustomKeyEvent(KeyEvent key, int powerStatus) throws RemoteException {
		int noHandleKey = 0;

		// Fires once per physical press, on the first ACTION_DOWN, and never for re-injected keys
		// on device 8304.
		if (key.getRepeatCount() == 0 && key.getAction() == KeyEvent.ACTION_DOWN && key.getDeviceId() != 8304) {
			SpdService.getInstance().setSystemCmd(262154, 0, 0);
		}

		noHandleKey = handleSystemKey(key,powerStatus);

		if (noHandleKey != 0) {
			noHandleKey = handleSourceKey(key);
		}

		// True means the key was consumed by either stage.
		return noHandleKey == 0;
	}
	
	
	private class TaskRemovedImpl implements TaskManager.TaskRemovedListener {

		@Override
		public void onTaskRemoved(String pkName, String clName) {
			// Acts only when the removed task's package is the UI package mapped from the current
			// audio source.
			if (pkName != null && mCurrentAudioSource != null) {
				LogUtil.DLOG("task","pkName:" + pkName + " mCurrentAudioSource:" + mCurrentAudioSource.modePackageName);
				String key = mCurrentAudioSource.modePackageName;
				if (key != null){
					// Audio package names may carry extra text around these base names, e.g.
					// "com.selrador.auxui+2", so they are normalized before the map lookup.
					if (key.contains("com.selrador.auxui")){
						key = "com.selrador.auxui";
					} else if (key.contains("com.selrador.carlife")){
						key = "com.selrador.carlife";
					}
				}
				if (pkName.equals(mServiceUIMap.get(key))){
					try {
						// Audio focus is requested for "com.selrador.null" with type 3, and any
						// exception from the request is ignored.
						SpdService.getInstance().requestAudioFocus("com.selrador.null", 3,0);
					} catch (Exception e) {
						
					}
				}		
			} 
		}
	}
}
