/*
 * Talks to an MCU over a serial port through the native library "SystemComm". The constructor
 * opens the port and, for every protocol except PROTOCOL_TAIWAN_HANGCHUANG, sends init,
 * device-status and version requests in that order. Each request builder fills a frame whose byte
 * 0 is the count of bytes after it, followed by lingo, command id and parameters; it passes the
 * frame to sendMcuCmd and returns false when the port is closed or the send returns -1. Received
 * frames enter through the static onNotifyDataCallback, which sends system-lingo data to one
 * SystemLingoCallback and other lingos to remote clients stored in a map keyed by lingo. Each
 * client is death-linked so it is dropped when its process dies. The port flag, protocol, callback
 * and map are static and shared by every instance.
 */
package com.selrador.system.jni;

import android.content.Context;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.selrador.system.aidl.ISpdMcuDataCallback;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SystemCommunication {
	private static final String TAG = "spdUart";
	private long mNativeContext;
	/**
	 * Single static listener for system-lingo frames; setSystemCallback replaces it, and
	 * onNotifyDataCallback reads it.
	 */
	private static SystemLingoCallback mSystemCallback;
	public static final int PROTOCOL_OLD_SPD = 0;
	public static final int PROTOCOL_NEW_SPD = 1;
	public static final int PROTOCOL_TAIWAN_HANGCHUANG = 2;
	public static final int PROTOCOL_SPP_SPD = 3;
	public static final int CMD_NOT_ACK = 0;
	public static final int CMD_NEED_ACK = 1;
	public static final int CMD_SEND_SYNC = 0x0F;
	public static final int SYSTEM_LINGO = 0x01;
	public static final int SYSTEM_INIT_REQ = 1;
	public static final int SYSTEM_INIT_CFM = 0xFE;
	public static final int SW_VERSION_REQ = 2;
	public static final int SW_VERSION_CFM = 0xFD;
	public static final int SET_SETTINGS_REQ = 6;
	public static final int SET_SETTINGS_CFM = 0xF9;
	public static final int SET_AV_CHANNEL_CFM = 0xF7;
	public static final int GET_VOLUME_REQ = 9;
	public static final int GET_VOLUME_CFM = 0xF6;
	public static final int SET_VOLUME_REQ = 10;
	public static final int SET_VOLUME_CFM = 0xF5;
	public static final int VOLUME_IND = 0xF4;
	public static final int GET_SWC_REQ = 15;
	public static final int GET_SWC_CFM = 0xF0;
	public static final int DEVICE_STATUS_REQ = 4;
	public static final int DEVICE_STATUS_CFM = 0xFB;
	public static final int REP_DEVICE_STATUS = 5;
	public static final int DEVICE_STATUS_IND = 0xFA;
	public static final int REP_SYSTEM_KEY = 12;
	public static final int KEY_STATUS_IND = 0xF3;
	public static final int MECHANISM_LINGO = 0x08;
	public static final int HANGCHUANG_HOST_STATUS_REP = 0;
	public static final int HANGCHUANG_HOST_CAR_MODE_REQ = 1;
	public static final int HANGCHUANG_ORG_TOUCH_IND = 2;
	public static final int HANGCHUANG_ORG_CMD_IND = 3;
	/**
	 * Static, so the protocol of the most recently constructed instance governs both frame
	 * dispatch and which requests are sent, for all instances.
	 */
	private static int mProtocol;
	static {
		// Runs at class initialization, so the native methods are bound before the constructor
		// calls native_init.
		System.loadLibrary("SystemComm");
	}

	/**
	 * Static gate checked by every request builder; set by the constructor when the port opens and
	 * cleared by release.
	 */
	private static boolean mPortOpened;

	/**
	 * native_init runs before initUartPort, and a return of -1 from initUartPort marks failure.
	 * The mode is stored before the port is opened so that the startup requests already see it.
	 */
	public SystemCommunication(String comPort, int baudRate, int protocolType) {
		mProtocol = protocolType;
		native_init();
		int fd = initUartPort(comPort, baudRate, protocolType);
		if (fd != -1) {
			Log.e(TAG, "Open port sucessed" + comPort + " protocol =" + mProtocol);
			mPortOpened = true;
			if (mProtocol != PROTOCOL_TAIWAN_HANGCHUANG) {
				systemInitReq();
				getSystemDeviceStatusReq();
				mcuVersionReq();
			}
		} else {
			mPortOpened = false;
			Log.e(TAG, "Open port failed" + comPort);
		}
	}
	
	/**
	 * The flag is cleared before native_finalize, so request builders return false instead of
	 * sending through a torn-down native context.
	 */
	public void release() {
		mPortOpened = false;
		native_finalize();
	}

	/**
	 * Builds a five-byte frame: length 4, lingo, command, then two zero parameter bytes. The array
	 * is always cmdlen + 1 long because byte 0 is not counted in the length.
	 */
	public boolean systemInitReq() {
		if (mPortOpened) {
			final byte cmdlen = 4;// payadload len
			byte[] cmdBuf = new byte[cmdlen + 1];
			cmdBuf[0] = cmdlen;
			cmdBuf[1] = SYSTEM_LINGO;// lingo id
			cmdBuf[2] = SYSTEM_INIT_REQ;// command id
			cmdBuf[3] = 0;// device ID: 1 byte
			// connect capability, indicate
			// connected device: 1 byte
			cmdBuf[4] = 0;
			int ret = sendMcuCmd(cmdBuf, CMD_NEED_ACK);
			return ret != -1;
		} else {
			return false;
		}
	}

	/**
	 * Shortest frame here: length 2 followed by only lingo and command.
	 */
	public boolean mcuVersionReq() {
		if (mPortOpened) {
			final byte cmdlen = 2;// payadload len
			byte[] cmdBuf = new byte[cmdlen + 1];
			cmdBuf[0] = cmdlen;
			cmdBuf[1] = SYSTEM_LINGO;// lingo id
			cmdBuf[2] = SW_VERSION_REQ;// command id
			int ret = sendMcuCmd(cmdBuf, CMD_NEED_ACK);
			return ret != -1;
		} else {
			return false;
		}
	}

	public boolean getSystemDeviceStatusReq() {
		if (mPortOpened) {
			final byte cmdlen = 3;// payadload len
			byte[] cmdBuf = new byte[cmdlen + 1];
			cmdBuf[0] = cmdlen;
			cmdBuf[1] = SYSTEM_LINGO;// lingo id
			cmdBuf[2] = DEVICE_STATUS_REQ;// command id
			cmdBuf[3] = 0;// device ID
			int ret = sendMcuCmd(cmdBuf, CMD_NEED_ACK);
			return ret != -1;
		} else {
			return false;
		}

	}

	public boolean setGenrealSetReq() {
		return false;
	}

	/**
	 * Refused for PROTOCOL_TAIWAN_HANGCHUANG even when the port is open. The year is written low
	 * byte first: a year value of 0x0102 becomes 0x02 then 0x01. The month gets +1 so the MCU
	 * receives 1 to 12.
	 */
	public boolean setDataTimeReq() {
		if (mPortOpened && mProtocol != PROTOCOL_TAIWAN_HANGCHUANG) {
			Calendar c = Calendar.getInstance();
			// java 月份从0开始，到11结束
			int year = c.get(Calendar.YEAR);
			final byte cmdlen = 10;// payadload len
			byte[] cmdBuf = new byte[cmdlen + 1];
			cmdBuf[0] = cmdlen;
			cmdBuf[1] = SYSTEM_LINGO;// lingo id
			cmdBuf[2] = SET_SETTINGS_REQ;// command id
			cmdBuf[3] = 0;// device ID: 1 byte
			// Year: 2byte
			cmdBuf[4] = (byte) (year & 0xFF);
			cmdBuf[5] = (byte) ((year >> 8) & 0xFF);
			// month: 1byte
			cmdBuf[6] = (byte) (c.get(Calendar.MONTH)+1);
			// date: 1byte
			cmdBuf[7] = (byte) c.get(Calendar.DAY_OF_MONTH);
			// hour: 1byte
			cmdBuf[8] = (byte) c.get(Calendar.HOUR_OF_DAY);
			// minute: 1byte
			cmdBuf[9] = (byte) c.get(Calendar.MINUTE);
			// second: 1byte
			cmdBuf[10] = (byte) c.get(Calendar.SECOND);
			int ret = sendMcuCmd(cmdBuf, CMD_NEED_ACK);
			return ret != -1;
		} else {
			return false;
		}
	}
	
	/**
	 * param is split into four bytes, low byte first: 0x00010203 is sent as 0x03, 0x02, 0x01,
	 * 0x00. This frame asks for no ack and is not filtered by protocol.
	 */
	public boolean reportSystemKey(byte systemKey, int param) {
		if (mPortOpened) {
			final byte cmdlen = 7;
			byte[] cmdBuf = new byte[cmdlen + 1];
			cmdBuf[0] = cmdlen;
			cmdBuf[1] = SYSTEM_LINGO;// lingo id
			cmdBuf[2] = REP_SYSTEM_KEY;// command id
			cmdBuf[3] = systemKey;
			// key status:
			cmdBuf[4] = (byte) (param);
			cmdBuf[5] = (byte) (param >> 8);
			cmdBuf[6] = (byte) (param >> 16);
			cmdBuf[7] = (byte) (param >> 24);
			int ret = sendMcuCmd(cmdBuf, CMD_NOT_ACK);
			return ret != -1;
		} else {
			return false;
		}
	}

	/**
	 * Sends a full volume snapshot: byte 3 carries volume itself when streamType is -1, otherwise
	 * the master mute state as 1 or 0. Then come max/current pairs for music, voice call and
	 * notification. The passed volume replaces the current level only for the matching stream; for
	 * example, STREAM_MUSIC with volume 7 puts 7 in byte 5 and reads the other two levels from
	 * AudioManager. Each value is truncated to its low 8 bits.
	 */
	public boolean setVolumeReq(Context context, int streamType, int volume) {
		if (context == null) {
			Log.e(TAG, "setVolumeReq: context is null");
			return false;
		}
		if (mPortOpened && mProtocol != PROTOCOL_TAIWAN_HANGCHUANG) {
			final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (am == null) {
				Log.e(TAG, "setVolumeReq: audioManager is null");
				return false;
			}
			Log.d(TAG, "setVolumeReq: stream = " + streamType + ", level = " + volume);
			final byte cmdlen = 9;
			byte[] cmdBuf = new byte[cmdlen + 1];
			cmdBuf[0] = cmdlen;
			cmdBuf[1] = SYSTEM_LINGO;
			cmdBuf[2] = SET_VOLUME_REQ;
			if (streamType == -1) {
				cmdBuf[3] = (byte) volume;
			} else {
				cmdBuf[3] = (byte) (am.isMasterMute() ? 1 : 0);
			}
			cmdBuf[4] = (byte) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if (streamType == AudioManager.STREAM_MUSIC) {
				cmdBuf[5] = (byte) volume;
			} else {
				cmdBuf[5] = (byte) am.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
			cmdBuf[6] = (byte) am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			if (streamType == AudioManager.STREAM_VOICE_CALL) {
				cmdBuf[7] = (byte) volume;
			} else {
				cmdBuf[7] = (byte) am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			}
			cmdBuf[8] = (byte) am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
			if (streamType == AudioManager.STREAM_NOTIFICATION) {
				cmdBuf[9] = (byte) volume;
			} else {
				cmdBuf[9] = (byte) am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			}

			int ret = sendMcuCmd(cmdBuf, CMD_NEED_ACK);
			return ret != -1;
		} else {
			return false;
		}
	}

	/**
	 * Sends a three-byte frame of lingo and GET_VOLUME_REQ. It returns false for a null context, a
	 * closed port, PROTOCOL_TAIWAN_HANGCHUANG or a missing AudioManager.
	 */
	public boolean getVolumeReq(Context context) {
		if (context == null) {
			Log.e(TAG, "getVolumeReq: context is null");
			return false;
		}
		if (mPortOpened && mProtocol != PROTOCOL_TAIWAN_HANGCHUANG) {
			final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (am == null) {
				Log.e(TAG, "getVolumeReq: audioManager is null");
				return false;
			}
			Log.d(TAG, "getVolumeReq");
			final byte cmdlen = 2;
			byte[] cmdBuf = new byte[cmdlen + 1];
			cmdBuf[0] = cmdlen;
			cmdBuf[1] = SYSTEM_LINGO;
			cmdBuf[2] = GET_VOLUME_REQ;
			int ret = sendMcuCmd(cmdBuf, CMD_NEED_ACK);
			return ret != -1;
		} else {
			return false;
		}
	}

	private final native int initUartPort(String path, int baudrate, int type);

	private static final native void native_init();

	private final native void native_finalize();

	/**
	 * Returns -1 on failure, which is the only value the Java callers test for.
	 */
	public final native int sendMcuCmd(byte[] cmdBuf, int isAckCmd);

	/**
	 * Entry point for received frames, where tx[1] holds the lingo. Under
	 * PROTOCOL_TAIWAN_HANGCHUANG, only lingo 0x04 goes to a client and everything else goes to the
	 * system callback. Under other protocols, SYSTEM_LINGO frames go to the system callback and
	 * any other lingo goes to the client registered under that lingo. If no listener or client
	 * exists, the frame is dropped.
	 */
	public static void onNotifyDataCallback(byte[] tx) {
		int countLen = tx[0];
		int lingo, cmd_id;
		if (mProtocol == PROTOCOL_TAIWAN_HANGCHUANG) {
			Log.d(TAG, "Rx data :" + byteArraysToString(tx));
			int lingo_id = tx[1];// lingo 0x04 goes to the client registered under 255
			if(lingo_id == 0x04) {
				if (callbackRecords != null) {
					ClientConnectRecord itemClient;
					synchronized (callbackRecords) {
						itemClient = callbackRecords.get(255);
					}
					// The remote client is called after the map lock is released, so a slow or
					// dead client does not block registration or removal.
					if (itemClient != null && itemClient.callbacks != null) {
						try {
							itemClient.callbacks.onMcuDataNotify(tx);
						} catch (RemoteException e) {
							Log.e(TAG, "onNotifyDataCallback error " + tx[1]);
						}
					}
				}
			} else {
				if(mSystemCallback != null) {
					mSystemCallback.onSystemLingoNotify(tx);
				}
			}
		} else {
			lingo = tx[1];
			// Masked so the command id is logged as unsigned; the lingo byte is used as a signed
			// value.
			cmd_id = (tx[2] & 0xff);
			ClientConnectRecord itemClient = null;
			Log.d(TAG, "onNotifyDataCallback lingo = " + lingo +" cmd = 0x" + Integer.toHexString(cmd_id));
			//处理透传的系统数据和其它数据要区分开来
			if (lingo == SYSTEM_LINGO) {
				Log.d(TAG, "Rx data :" + byteArraysToString(tx));
				if(mSystemCallback != null) {
					mSystemCallback.onSystemLingoNotify(tx);
				}
			} else {
				if (callbackRecords != null) {
					synchronized (callbackRecords) {
						itemClient = callbackRecords.get(lingo);
					}
					if (itemClient != null && itemClient.callbacks != null) {
						try {
							itemClient.callbacks.onMcuDataNotify(tx);
						} catch (RemoteException e) {
							Log.e(TAG, "onNotifyDataCallback error " + lingo  +" cmd:"+cmd_id);
						}
					}
				}
			}
		}
	}
	
	public interface SystemLingoCallback {
		void onSystemLingoNotify(byte[] data) ;
	}
	
    /**
     * One entry per registered client, holding the caller's identity and callback; it is also the
     * death recipient linked to the client's binder.
     */
    private static class ClientConnectRecord implements IBinder.DeathRecipient {
		String pkg;
		int uid;
		int pid;
		ISpdMcuDataCallback callbacks;
		IBinder iBinder;
		@Override
		public void binderDied() {
			// Removes by binder identity while holding the map lock, the same lock the register
			// and unregister paths take.
			IBinder b = callbacks.asBinder();
			synchronized(callbackRecords) {
				removeOldClient(b);
			}
		}
	}
    
	/**
	 * Matches by reference identity and removes only the first match. The loop breaks immediately
	 * after changing the map, so the iterator never advances past that change. The caller must
	 * hold the callbackRecords lock.
	 */
	private static void removeOldClient(IBinder b) {
		Iterator<Map.Entry<Integer, ClientConnectRecord>> it = callbackRecords
				.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, ClientConnectRecord> entry = it.next();
			ClientConnectRecord item = entry.getValue();
			if (item.iBinder == b) {
				callbackRecords.remove(entry.getKey());
				item.iBinder.unlinkToDeath(item, 0);
				break;
			}
		}
	}
	
	/**
	 * Evicts whatever client holds this lingo and unlinks its death recipient, so the evicted
	 * record no longer fires.
	 */
	private static void removeOldClient(int lingo) {
		ClientConnectRecord item = callbackRecords.remove(lingo);
		if (item != null) {
			item.iBinder.unlinkToDeath(item, 0);
		}
	}
	
	/**
	 * Removes the first record whose package matches and returns 0, or returns -1 when none
	 * matches. The caller must hold the callbackRecords lock.
	 */
	private static int removeOldClient(String pkg) {
		int ret = -1;
		Iterator<Map.Entry<Integer, ClientConnectRecord>> it = callbackRecords
				.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, ClientConnectRecord> entry = it.next();
			ClientConnectRecord item = entry.getValue();
			if (item.pkg.equals(pkg)) {
				callbackRecords.remove(entry.getKey());
				item.iBinder.unlinkToDeath(item, 0);
				ret = 0;
				break;
			}
		}
		return ret;
	}
    
	/**
	 * Maps each lingo to one client (255 for PROTOCOL_TAIWAN_HANGCHUANG's lingo 0x04). Every
	 * access synchronizes on this map itself.
	 */
	private static HashMap<Integer, ClientConnectRecord> callbackRecords = new HashMap<Integer, ClientConnectRecord>();
	
	/**
	 * Keeps one client per lingo and one lingo per binder: a binder that registers again is moved
	 * to the new lingo, and a new client for a taken lingo evicts the old one. pid and uid come
	 * from the current binder call. Returns 0, or -1 if linkToDeath fails.
	 */
	public static int registerMcuDataCallback(String pkg, int lingo,
			ISpdMcuDataCallback client) throws RemoteException {
		int ret = -1;
		int pid = Binder.getCallingPid();
		int uid = Binder.getCallingUid();

		synchronized (callbackRecords) {
			IBinder b = client.asBinder();
			removeOldClient(b);
			removeOldClient(lingo);
			ClientConnectRecord connect = new ClientConnectRecord();
			connect.pkg = pkg;
			connect.pid = pid;
			connect.uid = uid;
			connect.callbacks = client;
			connect.iBinder = b;
			try {
				callbackRecords.put(lingo, connect);
				b.linkToDeath(connect, 0);
				ret = 0;
			} catch (RemoteException e) {
				Log.w(TAG,
						"registerMcuDataCallback linkToDeath() failed. Dropping client. pkg="
								+ pkg);
				// Taken out directly: the record was never linked, so there is nothing to unlink.
				callbackRecords.remove(lingo);
			}
		}
		return ret;
	}

	/**
	 * Drops only the first record for the package, so another record with the same package remains
	 * registered.
	 */
	public static int unRegisterMcuDataCallback(String pkg) throws RemoteException {
		int ret = -1;
		synchronized (callbackRecords) {
			ret = removeOldClient(pkg);
		}
		return ret;
	}
	
	public static int getProtocolType() {
		return mProtocol;
	}
	
	
	/**
	 * Prints each byte as hex and unsigned decimal; for example, {0x01, (byte) 0xFE} becomes
	 * "[0x1(1), 0xfe(254)]".
	 */
	private static String byteArraysToString(byte[] datas) {
		if(datas == null) {
			return "[]";
		}
		
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("[");
		for(int index=0;index<datas.length;index++) {
			if(index != 0) {
				strBuff.append(", ");
			}
			strBuff.append("0x");
			strBuff.append(Integer.toHexString(0xff & datas[index]));
			strBuff.append("(");
			strBuff.append(0xff & datas[index]);
			strBuff.append(")");
		}
		strBuff.append("]");
		
		return strBuff.toString();
	}

	/**
	 * Instance method that sets the static listener, so it affects every instance.
	 */
	public void setSystemCallback(SystemLingoCallback callBack) {
		mSystemCallback = callBack;
	}

	
}
