/*
 * Defines a Binder callback interface with a hand-written Stub and Proxy in the shape AIDL tools
 * generate. A caller holding a remote IBinder gets a Proxy from asInterface. Each Proxy method
 * writes the interface token and its arguments into a Parcel and transacts with a numeric code.
 * The receiving Stub's onTransact checks the token, reads the arguments back in the same order and
 * calls the subclass that implements the callbacks. Every method except sendKeyCode is sent
 * one-way; sendKeyCode waits for a reply holding an exception status and an int result.
 */
package com.selrador.system.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Each method declares RemoteException because Proxy calls go across a Binder transaction that can
 * fail.
 */
public interface ISpdServiceCallback extends IInterface {
    public void onServiceConnect(boolean connect) throws RemoteException;

    public void onParkingStatusChange(int status) throws RemoteException;

    public void onPowerStatusChange(int status) throws RemoteException;

    public void onBluetoothStatusChange(int status) throws RemoteException;

    public void onCallStatusChange(int call, int status) throws RemoteException;

    public void onUsbDeviceStatusChange(int usb, int status) throws RemoteException;

    public void onLightStatusChange(int status) throws RemoteException;

    public void onReversingStatusChange(int status) throws RemoteException;

    public void onTurnStatusChange(int status) throws RemoteException;

    public void onAuthenticateStatusChange(int status) throws RemoteException;

    public void onAudioFocusChanage(int focus, int status) throws RemoteException;

    /**
     * The map travels through Parcel.writeMap and readHashMap, so its keys and values must be
     * types a Parcel can write, and the receiver gets a HashMap.
     */
    public void onKeyLearn(Map valueMap) throws RemoteException;

    public void sendCommonToSouce(int cmd, int arg1, int arg2) throws RemoteException;

    /**
     * The only method with a return value, and so the only one whose Proxy call blocks for a
     * reply.
     */
    public int sendKeyCode(int keyCode, int repeatCount, int action) throws RemoteException;

    /**
     * A receiver subclasses Stub, implements the callbacks and hands the Stub out as its IBinder;
     * incoming transactions are then routed to those methods.
     */
    abstract class Stub extends Binder implements ISpdServiceCallback {

        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface on
         * receipt, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.selrador.system.aidl.ISpdServiceCallback";

        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION. Proxy and onTransact must
         * agree on every number, so renumbering breaks peers built against the old numbering.
         */
        static final int TRANSACTION_onServiceConnect = 1;

        static final int TRANSACTION_onParkingStatusChange = 2;

        static final int TRANSACTION_onPowerStatusChange = 3;

        static final int TRANSACTION_onBluetoothStatusChange = 4;

        static final int TRANSACTION_onCallStatusChange = 5;

        static final int TRANSACTION_onUsbDeviceStatusChange = 6;

        static final int TRANSACTION_onLightStatusChange = 7;

        static final int TRANSACTION_onReversingStatusChange = 8;

        static final int TRANSACTION_onTurnStatusChange = 9;

        static final int TRANSACTION_onAuthenticateStatusChange = 10;

        static final int TRANSACTION_onAudioFocusChanage = 11;

        static final int TRANSACTION_onKeyLearn = 12;

        static final int TRANSACTION_sendCommonToSouce = 13;

        static final int TRANSACTION_sendKeyCode = 14;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it within the
            // same process, which asInterface relies on.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder belongs to this process, the object itself
         * is returned and calls are made directly without parcels; otherwise a Proxy is built.
         */
        public static ISpdServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISpdServiceCallback) {
                return ((ISpdServiceCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch(code) {
                // Answers descriptor queries so a peer can check which interface this binder
                // implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onServiceConnect:
                    // Rejects a parcel whose leading token is not DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The Proxy sends the boolean as 1 or 0; any nonzero int reads as true.
                    boolean connect = 0 != data.readInt();
                    this.onServiceConnect(connect);
                    return true;
                case TRANSACTION_onParkingStatusChange:
                    data.enforceInterface(DESCRIPTOR);
                    // status is declared here but shares the switch's single scope, so later cases
                    // reuse it and always assign it before use.
                    int status = data.readInt();
                    this.onParkingStatusChange(status);
                    return true;
                case TRANSACTION_onPowerStatusChange:
                    data.enforceInterface(DESCRIPTOR);
                    status = data.readInt();
                    this.onPowerStatusChange(status);
                    return true;
                case TRANSACTION_onBluetoothStatusChange:
                    data.enforceInterface(DESCRIPTOR);
                    status = data.readInt();
                    this.onBluetoothStatusChange(status);
                    return true;
                case TRANSACTION_onCallStatusChange:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments must be read in the order the Proxy wrote them: call first, then
                    // status.
                    int call = data.readInt();
                    status = data.readInt();
                    this.onCallStatusChange(call, status);
                    return true;
                case TRANSACTION_onUsbDeviceStatusChange:
                    data.enforceInterface(DESCRIPTOR);
                    int usb = data.readInt();
                    status = data.readInt();
                    this.onUsbDeviceStatusChange(usb, status);
                    return true;
                case TRANSACTION_onLightStatusChange:
                    data.enforceInterface(DESCRIPTOR);
                    status = data.readInt();
                    this.onLightStatusChange(status);
                    return true;
                case TRANSACTION_onReversingStatusChange:
                    data.enforceInterface(DESCRIPTOR);
                    status = data.readInt();
                    this.onReversingStatusChange(status);
                    return true;
                case TRANSACTION_onTurnStatusChange:
                    data.enforceInterface(DESCRIPTOR);
                    status = data.readInt();
                    this.onTurnStatusChange(status);
                    return true;
                case TRANSACTION_onAuthenticateStatusChange:
                    data.enforceInterface(DESCRIPTOR);
                    status = data.readInt();
                    this.onAuthenticateStatusChange(status);
                    return true;
                case TRANSACTION_onAudioFocusChanage:
                    data.enforceInterface(DESCRIPTOR);
                    int focus = data.readInt();
                    status = data.readInt();
                    this.onAudioFocusChanage(focus, status);
                    return true;
                case TRANSACTION_onKeyLearn:
                    data.enforceInterface(DESCRIPTOR);
                    // The Stub's own class loader resolves any class-typed values stored in the
                    // map.
                    ClassLoader cl = this.getClass().getClassLoader();
                    Map valueMap = data.readHashMap(cl);
                    onKeyLearn(valueMap);
                    return true;
                case TRANSACTION_sendCommonToSouce:
                    data.enforceInterface(DESCRIPTOR);
                    int cmd = data.readInt();
                    int arg1 = data.readInt();
                    int arg2 = data.readInt();
                    this.sendCommonToSouce(cmd, arg1, arg2);
                    return true;
                case TRANSACTION_sendKeyCode:
                    data.enforceInterface(DESCRIPTOR);
                    int keyCode = data.readInt();
                    int repeatCount = data.readInt();
                    int action = data.readInt();
                    // Unlike the one-way cases, this case writes a reply: writeNoException first,
                    // so the Proxy's readException passes, then the int result.
                    int result = this.sendKeyCode(keyCode, repeatCount, action);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
            }
            // Unknown codes fall through to Binder.onTransact, which handles the system codes it
            // knows and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side view of a remote Stub, turning each method call into a transaction on the
         * wrapped binder.
         */
        private static class Proxy implements ISpdServiceCallback {
            /**
             * The remote binder every transaction is sent to; asBinder returns it as well.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of the interface; it reports the same token the methods write.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onServiceConnect(boolean connect) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, so they go back even when
                // transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(connect ? 1 : 0);
                    // FLAG_ONEWAY returns without waiting and passes a null reply, so exceptions
                    // raised by the receiver never reach this caller.
                    mRemote.transact(TRANSACTION_onServiceConnect, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onParkingStatusChange(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    mRemote.transact(TRANSACTION_onParkingStatusChange, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onPowerStatusChange(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    mRemote.transact(TRANSACTION_onPowerStatusChange, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onBluetoothStatusChange(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    mRemote.transact(TRANSACTION_onBluetoothStatusChange, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onCallStatusChange(int call, int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(call);
                    _data.writeInt(status);
                    // Writes call and then status, the order onTransact reads them back.
                    mRemote.transact(TRANSACTION_onCallStatusChange, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onUsbDeviceStatusChange(int usb, int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(usb);
                    _data.writeInt(status);
                    mRemote.transact(TRANSACTION_onUsbDeviceStatusChange, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onLightStatusChange(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    mRemote.transact(TRANSACTION_onLightStatusChange, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onReversingStatusChange(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    mRemote.transact(TRANSACTION_onReversingStatusChange, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onTurnStatusChange(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    mRemote.transact(TRANSACTION_onTurnStatusChange, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onAuthenticateStatusChange(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    mRemote.transact(TRANSACTION_onAuthenticateStatusChange, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onAudioFocusChanage(int focus, int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(focus);
                    _data.writeInt(status);
                    mRemote.transact(TRANSACTION_onAudioFocusChanage, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onKeyLearn(Map valueMap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The map is flattened into the parcel here and rebuilt by readHashMap on the
                    // other side.
                    _data.writeMap(valueMap);
                    mRemote.transact(TRANSACTION_onKeyLearn, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendCommonToSouce(int cmd, int arg1, int arg2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cmd);
                    _data.writeInt(arg1);
                    _data.writeInt(arg2);
                    // Three ints go out in the order cmd, arg1, arg2, which onTransact reads back
                    // the same way.
                    mRemote.transact(TRANSACTION_sendCommonToSouce, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public int sendKeyCode(int keyCode, int repeatCount, int action) throws RemoteException {
                Parcel _data = Parcel.obtain();
                // A reply parcel is needed only here, because this is the one synchronous call.
                Parcel _reply = Parcel.obtain();
                int result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyCode);
                    _data.writeInt(repeatCount);
                    _data.writeInt(action);
                    // Flag 0 makes the transaction synchronous, so this blocks until the remote
                    // sendKeyCode returns.
                    mRemote.transact(TRANSACTION_sendKeyCode, _data, _reply, 0);
                    // Rethrows any exception the Stub recorded in the reply; it must come before
                    // readInt because the status is written ahead of the result.
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    // Both parcels are recycled even when transact or readException throws, in
                    // which case the exception propagates instead of result.
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }
        }
    }
}
