/*
 * Carries ten calls across a Binder to the receiver service. Four of them either ask the service
 * something or tell it to reset: reset, accountAvailable, getSessionHost and writeable. The other
 * six report events: connected, disconnected, heartbeat time, a received message and the outcome
 * of a send. Each call is two-way, so the Proxy blocks in transact until the Stub's implementation
 * has returned and the reply holds the exception marker and any result. For every call, the
 * Proxy's write order and the Stub's read order must match.
 */
package callara.client.android.library.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import callara.client.android.library.socket.bean.SocketMessage;

/**
 * The app's side of the chat connection, as MessageReceiverService serves it to the looper: the
 * account and session host to connect with, and what the looper reports.
 * Written in the form the aidl tool gives an interface: Stub is the service's side, and
 * asInterface hands a client the Stub itself in the same process or a Proxy that sends each call
 * through the Binder.
 */
public interface IMessageReceiverService extends IInterface {

    abstract class Stub extends Binder implements IMessageReceiverService {
        /**
         * Both ends must use the same string; on every call, enforceInterface compares the token
         * written by writeInterfaceToken against it.
         */
        private static final String DESCRIPTOR = "callara.client.android.library.message.IMessageReceiverService";

        /**
         * Ten consecutive codes run from FIRST_CALL_TRANSACTION + 0 for reset to + 9 for
         * onSendMessageSuccess. Inserting a code in the middle shifts all later ones and must be
         * done on both ends.
         */
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_accountAvailable = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getSessionHost = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_writeable = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onConnected = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onDisConnect = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onHeartTime = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onReceive = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onSendMessageFail = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onSendMessageSuccess = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            // Makes queryLocalInterface on this Binder return this object, which lets asInterface
            // skip the Proxy within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessageReceiverService asInterface(IBinder obj) {
            if (obj == null) {
                // A null binder gives a null interface rather than a Proxy.
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMessageReceiverService) {
                return (IMessageReceiverService) iin;
            }
            // Any other binder is wrapped without a check; a mismatch only shows up when the first
            // call's token is enforced.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Reply to Binder's interface-descriptor lookup.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_reset: {
                    data.enforceInterface(DESCRIPTOR);
                    reset();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_accountAvailable: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = accountAvailable();
                    reply.writeNoException();
                    // Only calls that return something write after the marker; the others leave
                    // the reply holding just the marker.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getSessionHost: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getSessionHost();
                    reply.writeNoException();
                    // writeString accepts null, so a null host travels back and the Proxy returns
                    // null.
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_writeable: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the presence int first; 0 means the Proxy was given null and no
                    // message body follows.
                    SocketMessage socketMessage = data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null;
                    boolean result = writeable(socketMessage);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    onConnected();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    onDisConnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onHeartTime: {
                    data.enforceInterface(DESCRIPTOR);
                    onHeartTime();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReceive: {
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the same presence flag as writeable, so a null message from the caller
                    // reaches onReceive as null.
                    SocketMessage socketMessage = data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null;
                    onReceive(socketMessage);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSendMessageFail: {
                    data.enforceInterface(DESCRIPTOR);
                    SocketMessage socketMessage = data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null;
                    onSendMessageFail(socketMessage);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSendMessageSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    SocketMessage socketMessage = data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null;
                    onSendMessageSuccess(socketMessage);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not handled above go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMessageReceiverService {
            /**
             * The handle to the service, in whatever process it lives; every Proxy call transacts
             * through it.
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
            public void reset() throws RemoteException {
                // Both parcels are taken from the pool and given back in finally, whether the call
                // returns or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call, so the caller waits until reset finishes
                    // on the other side.
                    mRemote.transact(TRANSACTION_reset, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean accountAvailable() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_accountAvailable, data, reply, 0);
                    // An exception thrown on the service side is raised here before the boolean is
                    // read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getSessionHost() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSessionHost, data, reply, 0);
                    reply.readException();
                    // The string is read after readException, mirroring the Stub, which writes the
                    // marker before the string.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean writeable(SocketMessage socketMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 presence int lets null travel; the message body is written only when
                    // the message is non-null.
                    if (socketMessage != null) {
                        data.writeInt(1);
                        socketMessage.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_writeable, data, reply, 0);
                    reply.readException();
                    // This is the service's writeable answer for this message: 1 means true, 0
                    // means false.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, yet even this event report waits for the service to
                    // return.
                    mRemote.transact(TRANSACTION_onConnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDisConnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onDisConnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onHeartTime() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onHeartTime, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onReceive(SocketMessage socketMessage) throws RemoteException {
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
                    // The write order is token, presence int, message; it must mirror the reads in
                    // the onReceive case.
                    mRemote.transact(TRANSACTION_onReceive, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSendMessageFail(SocketMessage socketMessage) throws RemoteException {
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
                    // Any exception from transact or readException reaches the caller after
                    // finally has recycled both parcels.
                    mRemote.transact(TRANSACTION_onSendMessageFail, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSendMessageSuccess(SocketMessage socketMessage) throws RemoteException {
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
                    // Same layout as onSendMessageFail, differing only in the call code, so the
                    // Stub tells the two apart by code alone.
                    mRemote.transact(TRANSACTION_onSendMessageSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void reset() throws RemoteException;

    boolean accountAvailable() throws RemoteException;

    /**
     * May return null, which crosses the Binder intact.
     */
    String getSessionHost() throws RemoteException;

    /**
     * Returns the service's answer for this message; a null argument is carried across as null.
     */
    boolean writeable(SocketMessage socketMessage) throws RemoteException;

    void onConnected() throws RemoteException;

    void onDisConnect() throws RemoteException;

    void onHeartTime() throws RemoteException;

    void onReceive(SocketMessage socketMessage) throws RemoteException;

    void onSendMessageFail(SocketMessage socketMessage) throws RemoteException;

    void onSendMessageSuccess(SocketMessage socketMessage) throws RemoteException;
}
