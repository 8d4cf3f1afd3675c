/*
 * Serves the receiver side of the messaging link through a binder stub; MessageLooperImpl calls it
 * for setup checks and to report events. Account and address queries are answered from the account
 * manager and stored preferences. Reset, write checks and all events are forwarded to the
 * MessageReceiverImpl singleton.
 */
package callara.client.android.library.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;

public class MessageReceiverService extends Service{

    private final IMessageReceiverService.Stub mIMessageReceiverServiceBinder = new IMessageReceiverService.Stub(){
        @Override
        public void reset() throws RemoteException {
            MessageReceiverImpl.getInstance().reset();
        }

        // True only when the login account is not a visitor and BaseApplication.IS_AUTH_SUCCESS is
        // set. While it is false, the looper's read thread waits in 6 s steps and does not
        // connect.
        @Override
        public boolean accountAvailable() throws RemoteException {
            Account account = AccountManager.getInstance().getLoginAccount();
            return !account.isVistor() && BaseApplication.IS_AUTH_SUCCESS;
        }

        @Override
        public String getSessionHost() throws RemoteException {
            // Returns the cached session address. MessageLooperImpl splits it as "host:port" and
            // treats an empty value as a connect error to retry.
            return SystemPreferencesStore.getInstance().getSessionHostCache(BaseApplication.app);
        }

        @Override
        public boolean writeable(SocketMessage socketMessage) throws RemoteException {
            // A false result makes the looper treat the send as failed and retry it.
            return MessageReceiverImpl.getInstance().writeable(socketMessage);
        }

        @Override
        public void onConnected() throws RemoteException {
            // The looper delivers this about 50 ms after a connect, and only if no restart has
            // happened in between.
            MessageReceiverImpl.getInstance().onConnected();
        }

        @Override
        public void onDisConnect() throws RemoteException {
            MessageReceiverImpl.getInstance().onDisConnect();
        }

        @Override
        public void onHeartTime() throws RemoteException {
            MessageReceiverImpl.getInstance().onHeartTime();
        }

        @Override
        public void onReceive(SocketMessage socketMessage) throws RemoteException {
            MessageReceiverImpl.getInstance().onReceive(socketMessage);
        }

        @Override
        public void onSendMessageFail(SocketMessage socketMessage) throws RemoteException {
            MessageReceiverImpl.getInstance().onSendMessageFail(socketMessage);
        }

        @Override
        public void onSendMessageSuccess(SocketMessage socketMessage) throws RemoteException {
            MessageReceiverImpl.getInstance().onSendMessageSuccess(socketMessage);
        }
    };

    public MessageReceiverService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mIMessageReceiverServiceBinder;
    }
}
