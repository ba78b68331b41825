/*
 * Binder interface for asking a synchronization service whether remote changes exist and for
 * running a synchronization for a user and application. Stub is subclassed on the service side:
 * onTransact reads each incoming parcel and calls the local method. Proxy wraps a remote binder
 * and writes calls into parcels in the same argument order. asInterface decides which of the two a
 * caller gets.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ISynchronization extends IInterface
{
    public abstract void synchronize(String userId, String applicationId)
            throws RemoteException;

    public abstract boolean hasDistantChanges(String userId,
                                              String applicationId) throws RemoteException;

    /**
     * Subclass this in the service and implement the two methods, which onTransact then calls.
     */
    public static abstract class Stub extends Binder implements ISynchronization
    {
        private static final String DESCRIPTOR = "com.ralvavan.dp.reader.model.annotations.ISynchronization";
        /**
         * These codes are sent by Proxy and dispatched by onTransact, so both sides must use the
         * same values.
         */
        static final int TRANSACTION_synchronize = 1;
        static final int TRANSACTION_hasDistantChanges = 2;

        public Stub()
        {
            // Registering the object under the descriptor lets queryLocalInterface return it
            // directly to callers in the same process.
            attachInterface(this, "com.ralvavan.dp.reader.model.annotations.ISynchronization");
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, so no
         * parcels are used, and otherwise a Proxy.
         */
        public static ISynchronization asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.ralvavan.dp.reader.model.annotations.ISynchronization");
            if ((iin != null) && ((iin instanceof ISynchronization)))
            {
                return (ISynchronization) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                case TRANSACTION_synchronize:
                    // Rejects a parcel whose interface token does not match, then reads userId and
                    // applicationId in the order Proxy wrote them.
                    data.enforceInterface(
                            "com.ralvavan.dp.reader.model.annotations.ISynchronization");

                    String _arg0 = data.readString();

                    String _arg1 = data.readString();

                    synchronize(_arg0, _arg1);

                    reply.writeNoException();
                    return true;
                case TRANSACTION_hasDistantChanges:
                    data.enforceInterface(
                            "com.ralvavan.dp.reader.model.annotations.ISynchronization");

                    String _arg0_ = data.readString();

                    String _arg1_ = data.readString();

                    boolean _result = hasDistantChanges(_arg0_, _arg1_);

                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                // Answers the standard interface query with this interface's descriptor.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(
                            "com.ralvavan.dp.reader.model.annotations.ISynchronization");
                    return true;
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISynchronization
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return "com.ralvavan.dp.reader.model.annotations.ISynchronization";
            }

            @Override
            public void synchronize(String userId, String applicationId) throws RemoteException
            {
                // Parcels come from a pool and are recycled in finally, even when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.ralvavan.dp.reader.model.annotations.ISynchronization");
                    _data.writeString(userId);
                    _data.writeString(applicationId);
                    mRemote.transact(TRANSACTION_synchronize, _data, _reply, 0);
                    // Rethrows any exception that the remote side wrote into the reply.
                    _reply.readException();
                } finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean hasDistantChanges(String userId, String applicationId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try
                {
                    _data.writeInterfaceToken("com.ralvavan.dp.reader.model.annotations.ISynchronization");
                    _data.writeString(userId);
                    _data.writeString(applicationId);
                    mRemote.transact(TRANSACTION_hasDistantChanges, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int counts as true; the result stays false if reading fails
                    // before this point.
                    _result = _reply.readInt() != 0;
                } finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
