/*
 * Lets one process signal another, with no payload, that radio information has changed.
 * asInterface gives back the implementing Stub itself when the binder is in this process, and
 * otherwise a Proxy around it. The Proxy's onRadioInfoChange sends a one-way transaction holding
 * only the interface token. onTransact verifies that token and then calls the implementation.
 */
package com.selrador.system.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Handed in by the radio app through registerSourceInterface. One-way.
 */
public interface IRadioInterface extends IInterface {
    public void onRadioInfoChange() throws RemoteException;

    abstract class Stub extends Binder implements IRadioInterface {
        private static final String DESCRIPTOR = "com.selrador.system.aidl.IRadioInterface";

        static final int TRANSACTION_onRadioInfoChange = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder, such as one read from a parcel where none was written, yields null rather
         * than a Proxy.
         */
        public static IRadioInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRadioInterface) {
                return ((IRadioInterface) iin);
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
                case TRANSACTION_onRadioInfoChange: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onRadioInfoChange();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRadioInterface {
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
            public void onRadioInfoChange() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No reply parcel is passed, as FLAG_ONEWAY calls take none, so the sender
                    // learns nothing of what the receiver does with the call.
                    mRemote.transact(TRANSACTION_onRadioInfoChange, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
