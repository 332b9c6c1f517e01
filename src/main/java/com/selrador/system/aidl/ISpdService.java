/*
 * Defines the request side of the service as 36 numbered binder calls. Proxy methods turn each
 * call into a Parcel, send it and read the answer; Stub.onTransact decodes the same Parcel and
 * calls the abstract method an implementer supplies. Both sides must write and read fields in
 * exactly the same order, since a Parcel carries no field names. Every reply begins with the
 * exception header from writeNoException, which the Proxy checks with readException before reading
 * any result. Nullable parcelables carry a 1/0 presence marker, booleans travel as ints, and
 * callbacks travel as binders rebuilt on the far side.
 */
package com.selrador.system.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.KeyEvent;
import com.selrador.system.entity.aidl.DataWrapper;

/**
 * The service that source apps call, through SpdManager or the binder registered as "spd".
 * Every call waits for the service to return.
 */
public interface ISpdService extends IInterface {
    /**
     * Every method declares RemoteException, which a Proxy call raises when the binder transaction
     * itself fails, for example when the service process has died; a local implementation reached
     * through asInterface is called directly.
     */
    public int getMaxVolume() throws RemoteException;

    public void registerSpdServiceCallback(String sourcePackageName, ISpdServiceCallback sourceService) throws RemoteException;

    /**
     * sourceInterface is a bare IBinder rather than a typed interface, so one method can carry an
     * IBluetoothInterface, an IRadioInterface or any other binder; whoever uses it must narrow it
     * with the matching asInterface.
     */
    public void registerSourceInterface(String sourcePackageName, IBinder sourceInterface) throws RemoteException;

    public void unRegisterSpdServiceCallback(String sourcePackageName) throws RemoteException;

    public void unRegisterSourceInterface(String sourcePackageName) throws RemoteException;

    public ISpdServiceCallback getSpdServcieCallback(String sourcePackageName) throws RemoteException;

    /**
     * Returns the raw binder, not a typed interface, so the caller narrows it itself; a null
     * stored on the service side comes back as null.
     */
    public IBinder getSourceInterface(String sourcePackageName) throws RemoteException;

    /**
     * info may be null: the Proxy sends a 0 marker in that case and onTransact passes null to the
     * implementation.
     */
    public void syncSourceInfo(String packageName, DataWrapper info) throws RemoteException;

    /**
     * isAudio crosses as 1 or 0; the String result may be null, which readString hands back as
     * null.
     */
    public String getCurrentSourceType(boolean isAudio) throws RemoteException;

    public DataWrapper getSourceInfo(String packageName) throws RemoteException;

    public String getSerialNumber() throws RemoteException;

    public int getPowerState() throws RemoteException;

    public int getBluetoothState() throws RemoteException;

    public boolean getCallState() throws RemoteException;

    public boolean getCallStateByType(int type) throws RemoteException;

    public int getUsbDeviceState() throws RemoteException;

    public int getUsbDeviceStateById(int deviceID) throws RemoteException;

    public boolean getAuthenticateState() throws RemoteException;

    public String getSystemFileVersionInfo(int fileType) throws RemoteException;

    public int getPackageDevice(String packageName) throws RemoteException;

    public boolean getDebugEnable() throws RemoteException;

    public void setDebugEnable(boolean enable) throws RemoteException;

    public void enterSource(String packageName) throws RemoteException;

    public void exitSource(String packageName) throws RemoteException;

    public void requestAudioFocus(String packageName, int type, int position) throws RemoteException;

    public void releaseAudioFocus(String packageName, int type) throws RemoteException;

    /**
     * key may arrive as null, since the Proxy sends a null KeyEvent as a lone 0 marker.
     */
    public boolean handlerCustomKeyEvent(KeyEvent key) throws RemoteException;

    public void sendKeyEvent(int action, int code) throws RemoteException;

    public void setSwcLearn(boolean enable, int keyCode) throws RemoteException;

    public void setLearnKeyVlaue(int key) throws RemoteException;

    public void saveLearnData(boolean isOk, int keyCode) throws RemoteException;

    public int registerMcuDataCallback(String packageName, int lingo, ISpdMcuDataCallback callback) throws RemoteException;

    public int unRegisterMcuDataCallback(String packageName) throws RemoteException;

    /**
     * cmdData may arrive as null, and mode always follows it in the parcel.
     */
    public int sendMcuData(byte[] cmdData, int mode) throws RemoteException;

    public void onAudioFocusListen(String packName, int channel, int status) throws RemoteException;

    public int setSystemCmd(int cmd, int param1, int param2) throws RemoteException;

    abstract class Stub extends Binder implements ISpdService {
        private static final String DESCRIPTOR = "com.selrador.system.aidl.ISpdService";

        /**
         * Codes run from 1 to 36 in the order of the methods above. The Proxy sends them and
         * onTransact switches on them, so a number may change only on both sides together, and an
         * existing value must not be reused for a different method.
         */
        static final int TRANSACTION_getMaxVolume = 1;

        static final int TRANSACTION_registerSpdServiceCallback = 2;

        static final int TRANSACTION_registerSourceInterface = 3;

        static final int TRANSACTION_unRegisterSpdServiceCallback = 4;

        static final int TRANSACTION_unRegisterSourceInterface = 5;

        static final int TRANSACTION_getSpdServcieCallback = 6;

        static final int TRANSACTION_getSourceInterface = 7;

        static final int TRANSACTION_syncSourceInfo = 8;

        static final int TRANSACTION_getCurrentSourceType = 9;

        static final int TRANSACTION_getSourceInfo = 10;

        static final int TRANSACTION_getSerialNumber = 11;

        static final int TRANSACTION_getPowerState = 12;

        static final int TRANSACTION_getBluetoothState = 13;

        static final int TRANSACTION_getCallState = 14;

        static final int TRANSACTION_getCallStateByType = 15;

        static final int TRANSACTION_getUsbDeviceState = 16;

        static final int TRANSACTION_getUsbDeviceStateById = 17;

        static final int TRANSACTION_getAuthenticateState = 18;

        static final int TRANSACTION_getSystemFileVersionInfo = 19;

        static final int TRANSACTION_getPackageDevice = 20;

        static final int TRANSACTION_getDebugEnable = 21;

        static final int TRANSACTION_setDebugEnable = 22;

        static final int TRANSACTION_enterSource = 23;

        static final int TRANSACTION_exitSource = 24;

        static final int TRANSACTION_requestAudioFocus = 25;

        static final int TRANSACTION_releaseAudioFocus = 26;

        static final int TRANSACTION_handlerCustomKeyEvent = 27;

        static final int TRANSACTION_sendKeyEvent = 28;

        static final int TRANSACTION_setSwcLearn = 29;

        static final int TRANSACTION_setLearnKeyVlaue = 30;

        static final int TRANSACTION_saveLearnData = 31;

        static final int TRANSACTION_registerMcuDataCallback = 32;

        static final int TRANSACTION_unRegisterMcuDataCallback = 33;

        static final int TRANSACTION_sendMcuData = 34;

        static final int TRANSACTION_onAudioFocusListen = 35;

        /**
         * 36 is the highest code; a new method needs the next unused number, so that callers still
         * sending the old codes reach the same methods.
         */
        static final int TRANSACTION_setSystemCmd = 36;

        /**
         * attachInterface records this object under DESCRIPTOR, which is what lets
         * queryLocalInterface in asInterface find it in-process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In-process callers get the implementation itself, so arguments are passed by reference,
         * not parceled; a byte array or DataWrapper handed to a local service is then the caller's
         * own object. Remote callers get a Proxy.
         */
        public static ISpdService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISpdService) {
                return ((ISpdService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so writeStrongBinder on it sends this object; the Proxy
            // returns the wrapped remote binder instead.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch(code) {
                // The descriptor query is answered without the exception header that every other
                // case writes first.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getMaxVolume: {
                    // enforceInterface throws if the incoming token differs from DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getMaxVolume();
                    // writeNoException must come before the result, because the Proxy's
                    // readException consumes this header first and only then does readInt take the
                    // value.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registerSpdServiceCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // readStrongBinder yields null when the Proxy wrote a null callback;
                    // asInterface then returns null, so registerSpdServiceCallback may receive
                    // null.
                    ISpdServiceCallback _arg1 = ISpdServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerSpdServiceCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerSourceInterface: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // The binder is handed on untyped, so the implementation decides which
                    // interface to narrow it to.
                    IBinder _arg1 = data.readStrongBinder();
                    this.registerSourceInterface(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unRegisterSpdServiceCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.unRegisterSpdServiceCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unRegisterSourceInterface: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.unRegisterSourceInterface(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSpdServcieCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    ISpdServiceCallback _result = this.getSpdServcieCallback(_arg0);
                    reply.writeNoException();
                    // A null result is written as a null binder, which the Proxy turns back into a
                    // null ISpdServiceCallback.
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getSourceInterface: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    IBinder _result = this.getSourceInterface(_arg0);
                    reply.writeNoException();
                    // No presence marker is used for binders: writeStrongBinder takes null, and
                    // the Proxy's readStrongBinder gives null back.
                    reply.writeStrongBinder(_result);
                    return true;
                }
                case TRANSACTION_syncSourceInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // A leading int tells whether a DataWrapper follows. 0 means the caller passed
                    // null; anything else means CREATOR must rebuild the object from the bytes
                    // that follow.
                    DataWrapper _arg1 = (0 != data.readInt()) ? DataWrapper.CREATOR.createFromParcel(data) : null;
                    this.syncSourceInfo(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentSourceType: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int counts as true, and only 0 gives false.
                    boolean _arg0 = 0 != data.readInt();
                    String _result = this.getCurrentSourceType(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getSourceInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    DataWrapper _result = this.getSourceInfo(_arg0);
                    reply.writeNoException();
                    // The same presence marker is used on the way back: 1 followed by the object,
                    // or 0 alone for null.
                    if (_result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is a
                        // return value, which a parcelable may use to release resources it holds;
                        // the Proxy passes 0 when it writes arguments.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getSerialNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getSerialNumber();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getPowerState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getPowerState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getBluetoothState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getBluetoothState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCallState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getCallState();
                    reply.writeNoException();
                    // Boolean results are only ever written as 1 or 0. For example, if
                    // getCallState returns true, the reply holds the header and then 1, and the
                    // Proxy computes 0 != 1, which is true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getCallStateByType: {
                    data.enforceInterface(DESCRIPTOR);
                    // type is passed on as read, with no check on its range before
                    // getCallStateByType.
                    int _arg0 = data.readInt();
                    boolean _result = this.getCallStateByType(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getUsbDeviceState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getUsbDeviceState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getUsbDeviceStateById: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _result = this.getUsbDeviceStateById(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getAuthenticateState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getAuthenticateState();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getSystemFileVersionInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _result = this.getSystemFileVersionInfo(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getPackageDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _result = this.getPackageDevice(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getDebugEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getDebugEnable();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setDebugEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    // A caller that writes something other than 1 for true still enables, since
                    // only 0 reads as false.
                    boolean _arg0 = 0 != data.readInt();
                    this.setDebugEnable(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enterSource: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.enterSource(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_exitSource: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.exitSource(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestAudioFocus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // Reads type and then position, the order requestAudioFocus's Proxy writes
                    // them; swapping these reads would hand the position in as the type.
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    this.requestAudioFocus(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_releaseAudioFocus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.releaseAudioFocus(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_handlerCustomKeyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // KeyEvent uses the same 1/0 marker as DataWrapper, so a null key reaches
                    // handlerCustomKeyEvent as null.
                    KeyEvent _arg0 = (0 != data.readInt()) ? KeyEvent.CREATOR.createFromParcel(data) : null;
                    boolean _result = this.handlerCustomKeyEvent(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sendKeyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // action comes first and then code, as the sendKeyEvent Proxy writes them;
                    // reading them the other way round would feed the key code in as the action.
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.sendKeyEvent(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSwcLearn: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean flag precedes keyCode, matching setSwcLearn's writes.
                    boolean _arg0 = 0 != data.readInt();
                    int _arg1 = data.readInt();
                    this.setSwcLearn(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLearnKeyVlaue: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.setLearnKeyVlaue(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_saveLearnData: {
                    data.enforceInterface(DESCRIPTOR);
                    // isOk is read before keyCode, matching saveLearnData's writes.
                    boolean _arg0 = 0 != data.readInt();
                    int _arg1 = data.readInt();
                    this.saveLearnData(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerMcuDataCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    // The lingo is read before the callback binder because the Proxy writes
                    // packageName, lingo and callback in that order; reordering the reads here
                    // would mis-decode all three.
                    ISpdMcuDataCallback _arg2 = ISpdMcuDataCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.registerMcuDataCallback(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_unRegisterMcuDataCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _result = this.unRegisterMcuDataCallback(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_sendMcuData: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null array written by the Proxy comes back as null from createByteArray;
                    // the mode int follows the array.
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    int _result = this.sendMcuData(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_onAudioFocusListen: {
                    data.enforceInterface(DESCRIPTOR);
                    // channel is read before status, in the order onAudioFocusListen's Proxy
                    // writes them.
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    this.onAudioFocusListen(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSystemCmd: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    // The three ints are read in the order cmd, param1, param2 written by the
                    // Proxy, and the returned int goes back after the exception header.
                    int _result = this.setSystemCmd(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes outside 1 to 36 fall to Binder.onTransact, which returns false for codes it
            // does not know, so the transaction is reported as unhandled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Each method obtains a request and a reply Parcel, sends a transaction with flags 0, and
         * recycles both in finally so the pooled parcels are returned even when transact or
         * readException throws.
         */
        private static class Proxy implements ISpdService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getMaxVolume() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Declared outside try so it can be returned after finally; it is assigned only
                // after readException has passed.
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call: transact returns only after the service's
                    // onTransact has filled _reply.
                    mRemote.transact(TRANSACTION_getMaxVolume, _data, _reply, 0);
                    // readException rethrows an exception the service side wrote into the reply
                    // header, so a failure in the implementation surfaces here as that exception
                    // rather than as a wrong return value.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // The reply is recycled first and then the request; the result already sits in
                    // a local, which is why the return comes after finally.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerSpdServiceCallback(String sourcePackageName, ISpdServiceCallback sourceService) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sourcePackageName);
                    // A null callback is sent as a null binder. A non-null one is sent as its
                    // binder, which onTransact wraps again with asInterface.
                    _data.writeStrongBinder(sourceService != null ? sourceService.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerSpdServiceCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerSourceInterface(String sourcePackageName, IBinder sourceInterface) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sourcePackageName);
                    // The binder is written untyped, and the service receives a reference to the
                    // same object, not a copy of its state.
                    _data.writeStrongBinder(sourceInterface);
                    mRemote.transact(TRANSACTION_registerSourceInterface, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unRegisterSpdServiceCallback(String sourcePackageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sourcePackageName);
                    // Because this waits for the reply, the service's unRegisterSpdServiceCallback
                    // has returned by the time this call returns, or its exception is rethrown.
                    mRemote.transact(TRANSACTION_unRegisterSpdServiceCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unRegisterSourceInterface(String sourcePackageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sourcePackageName);
                    mRemote.transact(TRANSACTION_unRegisterSourceInterface, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ISpdServiceCallback getSpdServcieCallback(String sourcePackageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ISpdServiceCallback _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sourcePackageName);
                    mRemote.transact(TRANSACTION_getSpdServcieCallback, _data, _reply, 0);
                    _reply.readException();
                    // A null binder in the reply becomes null here; otherwise asInterface returns
                    // a Proxy, or the local object when the callback lives in this process.
                    _result = ISpdServiceCallback.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder getSourceInterface(String sourcePackageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sourcePackageName);
                    mRemote.transact(TRANSACTION_getSourceInterface, _data, _reply, 0);
                    _reply.readException();
                    // The raw binder is returned without narrowing, and the caller picks the
                    // interface.
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void syncSourceInfo(String packageName, DataWrapper info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // The 1/0 presence marker goes before the DataWrapper. For syncSourceInfo with
                    // a null info the request holds the token, the name and 0; with a non-null
                    // info it holds the token, the name, 1 and then the object's own fields.
                    if (info != null) {
                        _data.writeInt(1);
                        // Flags 0 are used here because an argument is not a return value.
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_syncSourceInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCurrentSourceType(boolean isAudio) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is encoded as 1 or 0, and onTransact reads non-zero as true.
                    _data.writeInt(isAudio ? 1 : 0);
                    mRemote.transact(TRANSACTION_getCurrentSourceType, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public DataWrapper getSourceInfo(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                DataWrapper _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(TRANSACTION_getSourceInfo, _data, _reply, 0);
                    _reply.readException();
                    // 0 means the service returned null, so null comes back without touching
                    // CREATOR; otherwise the object is rebuilt from the rest of the reply.
                    _result = (0 != _reply.readInt()) ? DataWrapper.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getSerialNumber() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSerialNumber, _data, _reply, 0);
                    _reply.readException();
                    // readString returns null when the service wrote a null string.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getPowerState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPowerState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getBluetoothState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBluetoothState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean getCallState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCallState, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int becomes true; the Stub only ever writes 1 or 0.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean getCallStateByType(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    mRemote.transact(TRANSACTION_getCallStateByType, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getUsbDeviceState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getUsbDeviceState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getUsbDeviceStateById(int deviceID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // deviceID is sent as given, and neither side here checks its range.
                    _data.writeInt(deviceID);
                    mRemote.transact(TRANSACTION_getUsbDeviceStateById, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean getAuthenticateState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAuthenticateState, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getSystemFileVersionInfo(int fileType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(fileType);
                    mRemote.transact(TRANSACTION_getSystemFileVersionInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getPackageDevice(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(TRANSACTION_getPackageDevice, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean getDebugEnable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getDebugEnable, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setDebugEnable(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // enable crosses as 1 or 0, and onTransact reads any non-zero value as true.
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(TRANSACTION_setDebugEnable, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void enterSource(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(TRANSACTION_enterSource, _data, _reply, 0);
                    // A two-way call with no result: it returns once enterSource has run on the
                    // service, or rethrows what the service wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void exitSource(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(TRANSACTION_exitSource, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestAudioFocus(String packageName, int type, int position) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(type);
                    // type goes before position, and onTransact reads the two ints in this order,
                    // so swapping these writes would swap the values the service sees.
                    _data.writeInt(position);
                    mRemote.transact(TRANSACTION_requestAudioFocus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void releaseAudioFocus(String packageName, int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(type);
                    mRemote.transact(TRANSACTION_releaseAudioFocus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean handlerCustomKeyEvent(KeyEvent key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null key is sent as a lone 0; otherwise 1 and the parceled KeyEvent
                    // follow, matching the marker onTransact reads.
                    if (key != null) {
                        _data.writeInt(1);
                        key.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_handlerCustomKeyEvent, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void sendKeyEvent(int action, int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(action);
                    // action is written before code, matching onTransact's reads.
                    _data.writeInt(code);
                    mRemote.transact(TRANSACTION_sendKeyEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSwcLearn(boolean enable, int keyCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    // The boolean goes first as 1 or 0, then keyCode.
                    _data.writeInt(keyCode);
                    mRemote.transact(TRANSACTION_setSwcLearn, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLearnKeyVlaue(int key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(key);
                    mRemote.transact(TRANSACTION_setLearnKeyVlaue, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void saveLearnData(boolean isOk, int keyCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isOk ? 1 : 0);
                    _data.writeInt(keyCode);
                    mRemote.transact(TRANSACTION_saveLearnData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int registerMcuDataCallback(String packageName, int lingo, ISpdMcuDataCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(lingo);
                    // The callback is written last, after the package name and lingo; a null
                    // callback goes as a null binder and reaches the service as null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerMcuDataCallback, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int unRegisterMcuDataCallback(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(TRANSACTION_unRegisterMcuDataCallback, _data, _reply, 0);
                    _reply.readException();
                    // The int the service returned is passed back unchanged, and this code gives
                    // it no meaning of its own.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int sendMcuData(byte[] cmdData, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeByteArray records the array's length along with its bytes, and a null
                    // array is marked so that createByteArray on the other side returns null.
                    _data.writeByteArray(cmdData);
                    _data.writeInt(mode);
                    mRemote.transact(TRANSACTION_sendMcuData, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onAudioFocusListen(String packName, int channel, int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packName);
                    _data.writeInt(channel);
                    _data.writeInt(status);
                    // This is a two-way call even though nothing is returned, so it blocks until
                    // onAudioFocusListen has returned on the service side.
                    mRemote.transact(TRANSACTION_onAudioFocusListen, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setSystemCmd(int cmd, int param1, int param2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cmd);
                    _data.writeInt(param1);
                    _data.writeInt(param2);
                    // cmd, param1 and param2 go in the order onTransact reads them, and the int
                    // result is read only after readException finds no exception written.
                    mRemote.transact(TRANSACTION_setSystemCmd, _data, _reply, 0);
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
