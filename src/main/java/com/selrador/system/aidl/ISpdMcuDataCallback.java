/*
 * Two one-way callbacks travel from the service process to a client: onMcuDataNotify with a byte
 * array and onServiceConnect with a boolean. The client extends Stub and passes it as a binder.
 * Whoever holds that binder gets a Proxy from asInterface, and each Proxy method writes the
 * interface token plus its argument, then sends the matching code with FLAG_ONEWAY. onTransact
 * switches on the code, checks the token and rebuilds the argument. Because nothing is returned,
 * an exception thrown in the client's implementation never reaches the sender.
 */
package com.selrador.system.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the MCU passthrough: frames of the lingo the client registered for.
 * The proxy sends both methods one-way.
 */
public interface ISpdMcuDataCallback extends IInterface {
    public void onMcuDataNotify(byte[] data) throws RemoteException;

    public void onServiceConnect(boolean connect) throws RemoteException;

    abstract class Stub extends Binder implements ISpdMcuDataCallback {
        private static final String DESCRIPTOR = "com.selrador.system.aidl.ISpdMcuDataCallback";

        /**
         * Codes 1 and 2 follow the declaration order, and the Proxy and onTransact must agree on
         * both.
         */
        static final int TRANSACTION_onMcuDataNotify = 1;

        static final int TRANSACTION_onServiceConnect = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISpdMcuDataCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISpdMcuDataCallback) {
                return ((ISpdMcuDataCallback) iin);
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onMcuDataNotify: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray returns null when the sender wrote a null array, so
                    // onMcuDataNotify can receive null as well as an empty array.
                    byte[] _arg0 = data.createByteArray();
                    this.onMcuDataNotify(_arg0);
                    return true;
                }
                case TRANSACTION_onServiceConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans cross as ints: the Proxy writes 1 or 0, and any non-zero value
                    // reads back as true, so a 2 would also mean connected.
                    boolean _arg0 = 0 != data.readInt();
                    this.onServiceConnect(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISpdMcuDataCallback {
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
            public void onMcuDataNotify(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The whole array is written with its own length, and there is no separate
                    // size argument, so the receiver sees exactly this array's length.
                    _data.writeByteArray(data);
                    mRemote.transact(TRANSACTION_onMcuDataNotify, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onServiceConnect(boolean connect) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(connect ? 1 : 0);
                    mRemote.transact(TRANSACTION_onServiceConnect, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
