/*
 * Stand-in for the binder interface of the usage-statistics app (gn.com.android.statistics),
 * written as the AIDL compiler gives it, with the one member the app calls: whether the user has
 * agreed to the user-improvement plan.
 */
package gn.com.android.statistics.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * asInterface returns the local Stub when the binder lives in this process, and otherwise wraps it
 * in a Proxy that sends getUserImprovementState as one transaction carrying the descriptor token;
 * onTransact checks that token and writes the boolean back as an int.
 */
public interface IStatisticsInterface extends IInterface {

    public static abstract class Stub extends Binder implements IStatisticsInterface {
        private static final String DESCRIPTOR = "gn.com.android.statistics.aidl.IStatisticsInterface";
        static final int TRANSACTION_getUserImprovementState = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IStatisticsInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IStatisticsInterface) {
                return (IStatisticsInterface) iin;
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
            if (code == TRANSACTION_getUserImprovementState) {
                data.enforceInterface(DESCRIPTOR);
                boolean result = getUserImprovementState();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IStatisticsInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean getUserImprovementState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getUserImprovementState, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public boolean getUserImprovementState() throws RemoteException;
}
