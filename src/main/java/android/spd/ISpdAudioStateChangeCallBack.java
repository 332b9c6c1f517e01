/*
 * Carries audio playback state changes across Binder as a single int. An object that receives the
 * changes extends Stub, whose onTransact unpacks each incoming call and runs onAudioStateChange. A
 * sender gets a Proxy from asInterface, and the Proxy packs the state into a Parcel and sends it
 * without waiting for an answer.
 */
package android.spd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Handed to the HAL: audio playback state changes. One-way.
 */
public interface ISpdAudioStateChangeCallBack extends IInterface {
    public void onAudioStateChange(int state) throws RemoteException;

    abstract class Stub extends Binder implements ISpdAudioStateChangeCallBack {
        /**
         * The Proxy writes this string as the interface token, and onTransact checks it with
         * enforceInterface, so both sides must use exactly the same text.
         */
        private static final String DESCRIPTOR = "android.spd.ISpdAudioStateChangeCallBack";

        static final int TRANSACTION_onAudioStateChange = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the object itself when the binder lives in this
         * process. Otherwise returns a Proxy that forwards calls over the binder.
         */
        public static ISpdAudioStateChangeCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISpdAudioStateChangeCallBack) {
                return ((ISpdAudioStateChangeCallBack) iin);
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
                case TRANSACTION_onAudioStateChange: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onAudioStateChange(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISpdAudioStateChangeCallBack {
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
            public void onAudioStateChange(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    // Passing a null reply parcel with FLAG_ONEWAY makes transact return without
                    // waiting. The sender therefore sees no result and no exception from the
                    // receiver's onAudioStateChange.
                    mRemote.transact(TRANSACTION_onAudioStateChange, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
