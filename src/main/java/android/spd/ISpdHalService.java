/*
 * Defines the Binder contract for a hardware service that covers audio, GPIOs, touch, USB, the FM
 * sender, backlight, tagged data buffers and callback registration. A client calls asInterface on
 * the service binder and gets a Proxy. The Proxy writes the interface token and each argument into
 * a Parcel, sends it under a fixed transaction code, then reads back an exception header and any
 * result. On the service side, a Stub subclass receives onTransact, checks the token, reads the
 * arguments in the same order, calls the matching method and writes the reply. Proxy and Stub must
 * agree on every code and on the order of every argument.
 */
package android.spd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The vendor HAL service registered as "spd.Hal": audio routing, GPIOs, touch, backlight and the
 * data buffers. Every call waits for the HAL to return. ReadDataBuffer fills the caller's array.
 */
public interface ISpdHalService extends IInterface {
    public void SetAudioChannel(int channel) throws RemoteException;

    /**
     * The returned int is whatever the service implementation returns. The Proxy reads it from the
     * reply only after the exception header.
     */
    public int getGpioValue(int gpio) throws RemoteException;

    public void setGpioValue(int gpio, int value) throws RemoteException;

    public void SetAudioMixerPercent(int channel, int percent) throws RemoteException;

    public void SetAudioMixerEnable(int channel, int enable) throws RemoteException;

    /**
     * The Proxy sends type, action, x and y as four ints in that order, and onTransact reads them
     * back in the same order. Swapping parameters on one side only would silently mix up the
     * coordinates.
     */
    public int SendTouchPoint(int type, int action, int x, int y) throws RemoteException;

    /**
     * A null info is sent as a 0 flag with no body and arrives at the service as null. Otherwise a
     * 1 flag is followed by the object's own parcel form. The two touch-info setters below behave
     * the same way.
     */
    public void SetTouchAreaInfo(TouchAreaInfo info) throws RemoteException;

    public void SetTouchOriginInfo(TouchOriginInfo info) throws RemoteException;

    public void SetTouchKeyInfo(TouchKeyInfo info) throws RemoteException;

    /**
     * Only buffer's length travels to the service, not its contents. The service fills a fresh
     * array of that length, which the Proxy copies back into buffer. So buffer must be non-null,
     * and its length caps how much data can come back. The int result is the implementation's
     * return value, passed through unchanged.
     */
    public int ReadDataBuffer(int tag, byte[] buffer, int bufferSize, int offset) throws RemoteException;

    /**
     * Sends the whole array, then bufferSize and offset as separate ints. The Proxy does not apply
     * bufferSize or offset to the array; it passes them through unchanged. The int result comes
     * from the implementation.
     */
    public int WriteDataBuffer(int tag, byte[] buffer, int bufferSize, int offset) throws RemoteException;

    /**
     * Uses the same request layout as WriteDataBuffer, but the reply carries only the exception
     * header and no result.
     */
    public void WriteSpdCfgData(int tag, byte[] buffer, int bufferSize, int offset) throws RemoteException;

    public void SetUsbOtgRole(int role) throws RemoteException;

    public void InitExtDevice() throws RemoteException;

    /**
     * pkgNames goes through writeStringArray, and onTransact rebuilds it with createStringArray,
     * so a null array arrives as null.
     */
    public void SetNaviPackageNames(int type, String[] pkgNames) throws RemoteException;

    public void SetAudioBeepVolume(int volume) throws RemoteException;

    public void SetAudioBeepPlay(int playMode) throws RemoteException;

    public void SetAudioMute(int muteAll) throws RemoteException;

    public void SetAudioBoostCustGain(int gainType, int gain) throws RemoteException;

    public void SetBackLightBrightness(int brightness) throws RemoteException;

    public void SetFmSenderEnable(int enable) throws RemoteException;

    public void SetFmSenderFreq(int freq) throws RemoteException;

    /**
     * Only the callback's binder crosses the process boundary. The service turns it back into an
     * ISpdTransferCallBack through asInterface, and a null callback arrives as null. The two
     * callback setters below work the same way.
     */
    public void SetTransferCallBack(ISpdTransferCallBack callBack) throws RemoteException;

    public void SetAudioStateChangeCallBack(ISpdAudioStateChangeCallBack callBack) throws RemoteException;

    public void SetTtsPlayStateChangeCallBack(ISpdTtsPlayStateChangeCallBack callBack) throws RemoteException;

    public int GetUsbShareNetworkDefaultState() throws RemoteException;

    abstract class Stub extends Binder implements ISpdHalService {
        /**
         * The Proxy writes this as the interface token on every request, and each onTransact case
         * checks it with enforceInterface before reading any arguments.
         */
        private static final String DESCRIPTOR = "android.spd.ISpdHalService";

        /**
         * Transaction codes run from 1 to 26 in method declaration order. Both the Proxy and
         * onTransact use these numbers, so a peer built with different numbers would dispatch
         * calls to the wrong method.
         */
        static final int TRANSACTION_SetAudioChannel = 1;

        static final int TRANSACTION_getGpioValue = 2;

        static final int TRANSACTION_setGpioValue = 3;

        static final int TRANSACTION_SetAudioMixerPercent = 4;

        static final int TRANSACTION_SetAudioMixerEnable = 5;

        static final int TRANSACTION_SendTouchPoint = 6;

        static final int TRANSACTION_SetTouchAreaInfo = 7;

        static final int TRANSACTION_SetTouchOriginInfo = 8;

        static final int TRANSACTION_SetTouchKeyInfo = 9;

        static final int TRANSACTION_ReadDataBuffer = 10;

        static final int TRANSACTION_WriteDataBuffer = 11;

        static final int TRANSACTION_WriteSpdCfgData = 12;

        static final int TRANSACTION_SetUsbOtgRole = 13;

        static final int TRANSACTION_InitExtDevice = 14;

        static final int TRANSACTION_SetNaviPackageNames = 15;

        static final int TRANSACTION_SetAudioBeepVolume = 16;

        static final int TRANSACTION_SetAudioBeepPlay = 17;

        static final int TRANSACTION_SetAudioMute = 18;

        static final int TRANSACTION_SetAudioBoostCustGain = 19;

        static final int TRANSACTION_SetBackLightBrightness = 20;

        static final int TRANSACTION_SetFmSenderEnable = 21;

        static final int TRANSACTION_SetFmSenderFreq = 22;

        static final int TRANSACTION_SetTransferCallBack = 23;

        static final int TRANSACTION_SetAudioStateChangeCallBack = 24;

        static final int TRANSACTION_SetTtsPlayStateChangeCallBack = 25;

        static final int TRANSACTION_GetUsbShareNetworkDefaultState = 26;

        /**
         * attachInterface registers this object under DESCRIPTOR. That lets queryLocalInterface in
         * asInterface find it, so callers in the same process skip the Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local Stub when the binder belongs to this
         * process. Otherwise it wraps the binder in a new Proxy, so each call with a remote binder
         * creates a fresh wrapper.
         */
        public static ISpdHalService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISpdHalService) {
                return ((ISpdHalService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // A Stub is itself the binder, so writeStrongBinder on its asBinder result sends this
            // very object.
            return this;
        }

        /**
         * Each case first checks the interface token, then reads arguments in exactly the order
         * the Proxy wrote them, calls the implementation, and writes the no-exception header
         * before any result. If the implementation throws, writeNoException is never reached and
         * the exception leaves this method.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch(code) {
                // Answers the standard descriptor query without checking a token, so a peer can
                // learn which interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_SetAudioChannel: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.SetAudioChannel(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getGpioValue: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // The result is written after writeNoException because the Proxy reads the
                    // exception header first and the int second.
                    int _result = this.getGpioValue(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setGpioValue: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.setGpioValue(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetAudioMixerPercent: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.SetAudioMixerPercent(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetAudioMixerEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.SetAudioMixerEnable(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SendTouchPoint: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    int _result = this.SendTouchPoint(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_SetTouchAreaInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int is the presence flag written by the Proxy. A value of 0
                    // means null and no object data follows; any other value means the object's
                    // fields come next.
                    TouchAreaInfo _arg0 = (0 != data.readInt()) ? TouchAreaInfo.CREATOR.createFromParcel(data) : null;
                    this.SetTouchAreaInfo(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetTouchOriginInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    TouchOriginInfo _arg0 = (0 != data.readInt()) ? TouchOriginInfo.CREATOR.createFromParcel(data) : null;
                    this.SetTouchOriginInfo(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetTouchKeyInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    TouchKeyInfo _arg0 = (0 != data.readInt()) ? TouchKeyInfo.CREATOR.createFromParcel(data) : null;
                    this.SetTouchKeyInfo(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_ReadDataBuffer: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // The Proxy sends only the caller's array length, so a zero-filled array of
                    // that length is allocated here for the implementation to fill. A negative
                    // length makes this allocation throw NegativeArraySizeException.
                    byte[] _arg1 = new byte[data.readInt()];
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    int _result = this.ReadDataBuffer(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    // The result precedes the array because the Proxy reads an int and then the
                    // bytes. The whole array goes back no matter how many bytes the implementation
                    // reports.
                    reply.writeInt(_result);
                    reply.writeByteArray(_arg1);
                    return true;
                }
                case TRANSACTION_WriteDataBuffer: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // createByteArray returns a new array of the length the Proxy wrote, or null
                    // if the Proxy wrote a null array.
                    byte[] _arg1 = data.createByteArray();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    int _result = this.WriteDataBuffer(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_WriteSpdCfgData: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    byte[] _arg1 = data.createByteArray();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    this.WriteSpdCfgData(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetUsbOtgRole: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.SetUsbOtgRole(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_InitExtDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token, so nothing is read before the call.
                    this.InitExtDevice();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetNaviPackageNames: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // createStringArray rebuilds the array in the order it was written, and gives
                    // null when the Proxy sent a null array.
                    String[] _arg1 = data.createStringArray();
                    this.SetNaviPackageNames(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetAudioBeepVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.SetAudioBeepVolume(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetAudioBeepPlay: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.SetAudioBeepPlay(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetAudioMute: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.SetAudioMute(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetAudioBoostCustGain: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.SetAudioBoostCustGain(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetBackLightBrightness: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.SetBackLightBrightness(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetFmSenderEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.SetFmSenderEnable(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetFmSenderFreq: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.SetFmSenderFreq(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetTransferCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields the caller's binder. asInterface gives the local
                    // object when caller and service share a process, a callback Proxy otherwise,
                    // and null when the caller passed null.
                    ISpdTransferCallBack _arg0 = ISpdTransferCallBack.Stub.asInterface(data.readStrongBinder());
                    this.SetTransferCallBack(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetAudioStateChangeCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    ISpdAudioStateChangeCallBack _arg0 = ISpdAudioStateChangeCallBack.Stub.asInterface(data.readStrongBinder());
                    this.SetAudioStateChangeCallBack(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetTtsPlayStateChangeCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    ISpdTtsPlayStateChangeCallBack _arg0 = ISpdTtsPlayStateChangeCallBack.Stub.asInterface(data.readStrongBinder());
                    this.SetTtsPlayStateChangeCallBack(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_GetUsbShareNetworkDefaultState: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the token is checked; the int result follows the no-exception header.
                    int _result = this.GetUsbShareNetworkDefaultState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact, which deals with the remaining
            // system transaction codes.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Forwards calls on the client side. Each method obtains a request Parcel and a reply
         * Parcel, writes the token and arguments, and calls transact with flags 0 so it blocks
         * until the service replies. It then rethrows any remote exception through readException,
         * reads a result if there is one, and recycles both parcels in finally so they return to
         * the pool even when transact or readException throws.
         */
        private static class Proxy implements ISpdHalService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder. Passing a Proxy to another call therefore sends the
                // original remote object instead of wrapping it again.
                return mRemote;
            }

            /**
             * Answers from the local constant without a transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void SetAudioChannel(int channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channel);
                    mRemote.transact(TRANSACTION_SetAudioChannel, _data, _reply, 0);
                    // Reads the header the Stub wrote with writeNoException. If the service
                    // reported an exception instead, it is rethrown here and the method ends.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getGpioValue(int gpio) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // _result is declared outside the try so it can be returned after finally has
                // recycled the parcels. If anything in the try throws, the return is never
                // reached.
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(gpio);
                    mRemote.transact(TRANSACTION_getGpioValue, _data, _reply, 0);
                    _reply.readException();
                    // The result is read only after readException, in the same order the Stub
                    // writes the header and then the int.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setGpioValue(int gpio, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(gpio);
                    _data.writeInt(value);
                    mRemote.transact(TRANSACTION_setGpioValue, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetAudioMixerPercent(int channel, int percent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channel);
                    _data.writeInt(percent);
                    mRemote.transact(TRANSACTION_SetAudioMixerPercent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetAudioMixerEnable(int channel, int enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channel);
                    _data.writeInt(enable);
                    mRemote.transact(TRANSACTION_SetAudioMixerEnable, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int SendTouchPoint(int type, int action, int x, int y) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(action);
                    _data.writeInt(x);
                    _data.writeInt(y);
                    mRemote.transact(TRANSACTION_SendTouchPoint, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void SetTouchAreaInfo(TouchAreaInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 before the object and 0 for null. The Stub reads this flag to
                    // decide whether to build a TouchAreaInfo or pass null.
                    if (info != null) {
                        _data.writeInt(1);
                        // The flags value 0 asks for plain serialization of the object's fields.
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_SetTouchAreaInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetTouchOriginInfo(TouchOriginInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_SetTouchOriginInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetTouchKeyInfo(TouchKeyInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_SetTouchKeyInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int ReadDataBuffer(int tag, byte[] buffer, int bufferSize, int offset) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(tag);
                    // Writes only buffer.length, not the bytes, so a null buffer throws
                    // NullPointerException here before any transaction starts. Example: a 64-byte
                    // buffer sends 64, the Stub allocates 64 bytes, and 64 bytes come back in the
                    // reply.
                    _data.writeInt(buffer.length);
                    _data.writeInt(bufferSize);
                    _data.writeInt(offset);
                    mRemote.transact(TRANSACTION_ReadDataBuffer, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    // readByteArray copies the returned bytes into the caller's own buffer, which
                    // is how the data reaches the caller. The lengths match because the Stub sized
                    // its array from buffer.length. The call comes after readInt because the Stub
                    // writes the result first.
                    _reply.readByteArray(buffer);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int WriteDataBuffer(int tag, byte[] buffer, int bufferSize, int offset) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(tag);
                    // writeByteArray sends the array's length and then all of its bytes, or a null
                    // marker for a null array. bufferSize and offset follow as plain ints.
                    _data.writeByteArray(buffer);
                    _data.writeInt(bufferSize);
                    _data.writeInt(offset);
                    mRemote.transact(TRANSACTION_WriteDataBuffer, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void WriteSpdCfgData(int tag, byte[] buffer, int bufferSize, int offset) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(tag);
                    _data.writeByteArray(buffer);
                    _data.writeInt(bufferSize);
                    _data.writeInt(offset);
                    // The reply is still read for the exception header even though no result is
                    // returned.
                    mRemote.transact(TRANSACTION_WriteSpdCfgData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetUsbOtgRole(int role) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(role);
                    mRemote.transact(TRANSACTION_SetUsbOtgRole, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void InitExtDevice() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent. The call still blocks, so an exception
                    // raised by the service surfaces here.
                    mRemote.transact(TRANSACTION_InitExtDevice, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetNaviPackageNames(int type, String[] pkgNames) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // The array is written with its length and then each string, matching
                    // createStringArray on the Stub side.
                    _data.writeStringArray(pkgNames);
                    mRemote.transact(TRANSACTION_SetNaviPackageNames, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetAudioBeepVolume(int volume) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(volume);
                    mRemote.transact(TRANSACTION_SetAudioBeepVolume, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetAudioBeepPlay(int playMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playMode);
                    mRemote.transact(TRANSACTION_SetAudioBeepPlay, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetAudioMute(int muteAll) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(muteAll);
                    mRemote.transact(TRANSACTION_SetAudioMute, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetAudioBoostCustGain(int gainType, int gain) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(gainType);
                    _data.writeInt(gain);
                    mRemote.transact(TRANSACTION_SetAudioBoostCustGain, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetBackLightBrightness(int brightness) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(brightness);
                    mRemote.transact(TRANSACTION_SetBackLightBrightness, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetFmSenderEnable(int enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable);
                    mRemote.transact(TRANSACTION_SetFmSenderEnable, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetFmSenderFreq(int freq) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(freq);
                    mRemote.transact(TRANSACTION_SetFmSenderFreq, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetTransferCallBack(ISpdTransferCallBack callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null. Otherwise asBinder gives the Stub itself for a local callback, or the
                    // remote binder for a callback Proxy.
                    _data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    mRemote.transact(TRANSACTION_SetTransferCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetAudioStateChangeCallBack(ISpdAudioStateChangeCallBack callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder in the same way as SetTransferCallBack, so the
                    // service can later call onAudioStateChange on it.
                    _data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    mRemote.transact(TRANSACTION_SetAudioStateChangeCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SetTtsPlayStateChangeCallBack(ISpdTtsPlayStateChangeCallBack callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    mRemote.transact(TRANSACTION_SetTtsPlayStateChangeCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int GetUsbShareNetworkDefaultState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token. The int result is read after the exception
                    // header.
                    mRemote.transact(TRANSACTION_GetUsbShareNetworkDefaultState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
