/*
 * Defines a Binder IPC contract with three calls: read a notification flag, pass in today's value
 * as a string, and pass in a remaining claim time as a long. Stub is the receiving side. Its
 * onTransact checks the interface token, reads the arguments, calls the concrete implementation
 * and writes the reply. Proxy is the calling side. It writes the token and arguments into a
 * Parcel, sends them with the matching transaction code, then reads back any exception and the
 * result. Both sides must write and read fields in the same order and use the same codes and
 * descriptor, or the data will not line up.
 */
package com.zaldano.dreamfishseasons.widget.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteWidgetService extends IInterface {
    public boolean getNotification() throws RemoteException;

    public void setToday(String today) throws RemoteException;

    public void setRemainingClaimTimeForToday(long remaintime) throws RemoteException;


    public static abstract class Stub extends Binder implements IRemoteWidgetService {

        /**
         * Token that Proxy writes first and that each onTransact case checks with
         * enforceInterface, so a parcel written for another interface is rejected before any
         * argument is read.
         */
        private static final String DESCRIPTOR = "com.zaldano.dreamfishseasons.widget.service.IRemoteWidgetService";

        /**
         * Transaction codes are shared by Stub and Proxy; changing or reordering one on only one
         * side sends a call to the wrong method.
         */
        static final int TRANSACTION_getNotification = 1;

        static final int TRANSACTION_setToday = 2;
        
        static final int TRANSACTION_setRemainingClaimTimeForToday = 3;

        /**
         * Registering this object under the descriptor lets queryLocalInterface find it, so
         * callers in the same process get the object itself instead of a Proxy.
         */
        public Stub() {
            this.attachInterface((IInterface)this, "com.zaldano.dreamfishseasons.widget.service.IRemoteWidgetService");
        }

        /**
         * A null binder gives null. A binder whose local interface is this type is returned as is,
         * with no parceling. Any other binder, such as one from another process, is wrapped in a
         * Proxy.
         */
        public static IRemoteWidgetService asInterface(IBinder binder) {
            IRemoteWidgetService service;
            if (binder == null) {
                service = null;
            }
            else {
                final IInterface queryLocalInterface = binder.queryLocalInterface("com.zaldano.dreamfishseasons.widget.service.IRemoteWidgetService");
                if (queryLocalInterface != null && queryLocalInterface instanceof IRemoteWidgetService) {
                    service = (IRemoteWidgetService)queryLocalInterface;
                }
                else {
                    service = new Proxy(binder);
                }
            }
            return service;
        }

        public IBinder asBinder() {
            return (IBinder)this;
        }

        /**
         * Returns true for handled codes. Unknown codes go to Binder's default handling, whose
         * result is returned as is.
         */
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            boolean success = true;
            boolean result = success;
            switch (code) {
                default: {
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }
                case TRANSACTION_getNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean notification = this.getNotification();
                    reply.writeNoException();
                    int writeInt;
                    if (notification) {
                        // success is never reassigned from true, so a true notification is written
                        // as 1 and a false one as 0; Proxy treats any nonzero int as true.
                        writeInt = success ? 1 : 0;
                    }
                    else {
                        writeInt = 0;
                    }
                    reply.writeInt(writeInt);
                    break;
                }
                case TRANSACTION_setToday: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read after enforceInterface, in the same position where Proxy.setToday wrote
                    // the string after the token.
                    final String today = data.readString();
                    this.setToday(today);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_setRemainingClaimTimeForToday: {
                    data.enforceInterface(DESCRIPTOR);
                    final long remaintime = data.readLong();
                    this.setRemainingClaimTimeForToday(remaintime);
                    reply.writeNoException();
                    break;
                }
                // Answers a descriptor query by writing the descriptor string only, with no
                // exception header.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    result = success;
                    break;
                }
            }
            return result;
        }

        /**
         * Calling-side implementation: each method marshals its arguments and blocks in transact
         * (flags 0) until the other side replies.
         */
        private static class Proxy implements IRemoteWidgetService {
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.zaldano.dreamfishseasons.widget.service.IRemoteWidgetService";
            }
            @Override
            public boolean getNotification() throws RemoteException {
                boolean result = false;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zaldano.dreamfishseasons.widget.service.IRemoteWidgetService");
                    this.mRemote.transact(TRANSACTION_getNotification, data, reply, 0);
                    // Rethrows an exception that the receiving side recorded in the reply;
                    // otherwise the reply continues with the return value, if any.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setToday(String today) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zaldano.dreamfishseasons.widget.service.IRemoteWidgetService");
                    data.writeString(today);
                    mRemote.transact(Stub.TRANSACTION_setToday, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void setRemainingClaimTimeForToday(long remaintime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zaldano.dreamfishseasons.widget.service.IRemoteWidgetService");
                    data.writeLong(remaintime);
                    mRemote.transact(Stub.TRANSACTION_setRemainingClaimTimeForToday, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
