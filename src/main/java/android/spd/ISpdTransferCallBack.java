/*
 * Carries one call, SendDataToMcu with a byte array and an int, from one process to another over
 * Binder. An implementer extends Stub, and a holder of a raw IBinder calls asInterface. That
 * returns the same object when it lives in this process, or a Proxy otherwise. The Proxy packs the
 * interface token, the array and the int into a Parcel and sends a one-way transaction. The Stub's
 * onTransact checks the token, reads the two fields back in the same order and calls the
 * implementation. No reply is produced, so nothing the implementation returns or throws reaches
 * the caller.
 */
package android.spd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Handed to the HAL: bytes that the HAL wants written to the MCU. One-way.
 */
public interface ISpdTransferCallBack extends IInterface {
    public void SendDataToMcu(byte[] cmd, int length) throws RemoteException;

    abstract class Stub extends Binder implements ISpdTransferCallBack {
        private static final String DESCRIPTOR = "android.spd.ISpdTransferCallBack";

        /**
         * Code 1 must be the same on both sides, because the Proxy sends it and onTransact
         * switches on it.
         */
        static final int TRANSACTION_SendDataToMcu = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISpdTransferCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISpdTransferCallBack) {
                return ((ISpdTransferCallBack) iin);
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
                case TRANSACTION_SendDataToMcu: {
                    // enforceInterface throws if the parcel's token is not this DESCRIPTOR, so a
                    // parcel meant for another interface is never read as arguments.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    this.SendDataToMcu(_arg0, _arg1);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISpdTransferCallBack {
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
            public void SendDataToMcu(byte[] cmd, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(cmd);
                    _data.writeInt(length);
                    mRemote.transact(TRANSACTION_SendDataToMcu, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
