/*
 * Stand-in for the binder interface of the phone's account app (com.gionee.account), written as
 * the AIDL compiler gives it, with the one member the app calls: the Weibo access token as a JSON
 * reply (a status, or access_token and uid), given the token the caller found invalid.
 */
package com.gionee.account.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * In the same process asInterface returns the Stub itself; a remote binder gets a Proxy that
 * parcels the descriptor and the invalid token, and onTransact checks that descriptor, calls the
 * implementation and writes back its string reply.
 */
public interface GNAccountInterface extends IInterface {

    public static abstract class Stub extends Binder implements GNAccountInterface {
        private static final String DESCRIPTOR = "com.gionee.account.aidl.GNAccountInterface";
        static final int TRANSACTION_getWeiboAccessToken = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GNAccountInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof GNAccountInterface) {
                return (GNAccountInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == TRANSACTION_getWeiboAccessToken) {
                data.enforceInterface(DESCRIPTOR);
                String result = getWeiboAccessToken(data.readString());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements GNAccountInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getWeiboAccessToken(String invalidAccessToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(invalidAccessToken);
                    mRemote.transact(TRANSACTION_getWeiboAccessToken, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public String getWeiboAccessToken(String invalidAccessToken) throws RemoteException;
}
