/*
 * Carries five calls across a Binder to the service that implements this interface. The Proxy
 * writes the interface token, then each argument in a fixed order, and transacts with a call code.
 * The Stub's onTransact checks the token, reads the arguments back in the same order and calls the
 * abstract method. Every call passes flags 0, so it is two-way: the caller blocks until the reply
 * returns with an exception marker and any result. The descriptor, the call codes and the write
 * order must match on both sides, so a change to one side needs the same change on the other.
 */
package callara.client.android.library.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import callara.client.android.library.socket.bean.SocketMessage;

/**
 * The socket looper's side of the chat connection, as MessageLooperService serves it: sending,
 * disconnecting and setting up the read thread.
 * Written in the form the aidl tool gives an interface: Stub is the service's side, and
 * asInterface hands a client the Stub itself in the same process or a Proxy that sends each call
 * through the Binder.
 */
public interface IMessageLooperService extends IInterface {

    abstract class Stub extends Binder implements IMessageLooperService {
        /**
         * Every Proxy call writes this string as its token, and every transaction checks it with
         * enforceInterface; a token that differs rejects the call.
         */
        private static final String DESCRIPTOR = "callara.client.android.library.message.IMessageLooperService";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must match between Proxy and Stub;
         * inserting one shifts every later code.
         */
        static final int TRANSACTION_sendSocketMessage = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_sendControllerSocketMessage = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_disConnect = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setupMessageReadThreadPre = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setupMessageReadThread = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessageLooperService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This is non-null only when the Binder lives in this process and was attached with
            // this descriptor; calls then reach the service directly, with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMessageLooperService) {
                return (IMessageLooperService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendSocketMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    long messageFlag = data.readLong();
                    // The int before the message is a presence flag written by the Proxy. A value
                    // of 0 means the caller passed null, so the service receives null and no
                    // message body is read.
                    SocketMessage socketMessage = data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null;
                    boolean result = sendSocketMessage(messageFlag, socketMessage);
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sendControllerSocketMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    SocketMessage socketMessage = data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null;
                    sendControllerSocketMessage(socketMessage);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    String msg = data.readString();
                    disConnect(msg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setupMessageReadThreadPre: {
                    data.enforceInterface(DESCRIPTOR);
                    setupMessageReadThreadPre();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setupMessageReadThread: {
                    data.enforceInterface(DESCRIPTOR);
                    setupMessageReadThread();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed above fall to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMessageLooperService {
            /**
             * The handle to the remote Binder; asBinder returns it rather than the Proxy, so both
             * ends refer to the same Binder.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean sendSocketMessage(long messageFlag, SocketMessage socketMessage) throws RemoteException {
                // Both parcels come from a pool and are given back in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The write order is flag, then presence int, then message, and it must match
                    // the reads in the sendSocketMessage case of onTransact.
                    data.writeLong(messageFlag);
                    if (socketMessage != null) {
                        data.writeInt(1);
                        socketMessage.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_sendSocketMessage, data, reply, 0);
                    // Rethrows in this process any exception the service wrote into the reply,
                    // before the result is read.
                    reply.readException();
                    // The Stub writes 1 for true and 0 for false; any nonzero value counts as
                    // true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendControllerSocketMessage(SocketMessage socketMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (socketMessage != null) {
                        data.writeInt(1);
                        socketMessage.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_sendControllerSocketMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disConnect(String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeString carries null as well as text, so a null msg arrives as null.
                    data.writeString(msg);
                    mRemote.transact(TRANSACTION_disConnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setupMessageReadThreadPre() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token travels here, and the reply holds just the exception marker.
                    mRemote.transact(TRANSACTION_setupMessageReadThreadPre, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setupMessageReadThread() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_setupMessageReadThread, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Returns the service's boolean; a null socketMessage crosses the Binder as null.
     */
    boolean sendSocketMessage(long messageFlag, SocketMessage socketMessage) throws RemoteException;

    void sendControllerSocketMessage(SocketMessage socketMessage) throws RemoteException;

    void disConnect(String msg) throws RemoteException;

    void setupMessageReadThreadPre() throws RemoteException;

    void setupMessageReadThread() throws RemoteException;
}
