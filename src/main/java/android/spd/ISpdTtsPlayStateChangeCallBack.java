/*
 * Carries one int, the play state, one-way from a Proxy holder to a Stub implementation over
 * Binder. When the binder is local, asInterface hands back the implementing object unchanged;
 * otherwise it wraps the binder in a Proxy, so in-process calls skip parceling. The Proxy writes
 * the interface token and the int. onTransact checks that token, reads the int and calls
 * onTtsPlayStateChange. The transaction carries FLAG_ONEWAY and no reply parcel, so the sender
 * returns without waiting and gets no result back.
 */
package android.spd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Handed to the HAL: navigation voice (TTS) play state changes. One-way.
 */
public interface ISpdTtsPlayStateChangeCallBack extends IInterface {
    public void onTtsPlayStateChange(int state) throws RemoteException;

    abstract class Stub extends Binder implements ISpdTtsPlayStateChangeCallBack {
        private static final String DESCRIPTOR = "android.spd.ISpdTtsPlayStateChangeCallBack";

        static final int TRANSACTION_onTtsPlayStateChange = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISpdTtsPlayStateChangeCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISpdTtsPlayStateChangeCallBack) {
                return ((ISpdTtsPlayStateChangeCallBack) iin);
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
                case TRANSACTION_onTtsPlayStateChange: {
                    data.enforceInterface(DESCRIPTOR);
                    // The state is passed through as is, and no range is checked on either side,
                    // so any int the sender writes reaches the implementation.
                    int _arg0 = data.readInt();
                    this.onTtsPlayStateChange(_arg0);
                    return true;
                }
            }
            // Unknown codes go to Binder.onTransact, which handles the framework's reserved codes
            // and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISpdTtsPlayStateChangeCallBack {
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
            public void onTtsPlayStateChange(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(TRANSACTION_onTtsPlayStateChange, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
