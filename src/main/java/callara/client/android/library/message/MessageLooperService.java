/*
 * Exposes the MessageLooperImpl singleton to bound clients through a binder stub. Each method
 * forwards to the singleton with the same arguments, so clients must keep the same order of calls:
 * setupMessageReadThreadPre before setupMessageReadThread. Binding returns the one stub held by
 * this service instance.
 */
package callara.client.android.library.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import callara.client.android.library.socket.bean.SocketMessage;

public class MessageLooperService extends Service{

    /**
     * Calls from another process arrive on binder threads, so several calls may enter the
     * singleton at the same time.
     */
    private final IMessageLooperService.Stub mIMessageLooperServiceBinder = new IMessageLooperService.Stub(){
        @Override
        public boolean sendSocketMessage(long messageFlag, SocketMessage socketMessage) throws RemoteException {
            return MessageLooperImpl.getInstance().sendSocketMessage(messageFlag,socketMessage);
        }

        @Override
        public void sendControllerSocketMessage(SocketMessage socketMessage) throws RemoteException {
            MessageLooperImpl.getInstance().sendControllerSocketMessage(socketMessage);
        }

        @Override
        public void disConnect(String msg) throws RemoteException {
            MessageLooperImpl.getInstance().disConnect(msg);
        }

        @Override
        public void setupMessageReadThreadPre() throws RemoteException {
            MessageLooperImpl.getInstance().setupMessageReadThreadPre();
        }

        @Override
        public void setupMessageReadThread() throws RemoteException {
            MessageLooperImpl.getInstance().setupMessageReadThread();
        }
    };

    public MessageLooperService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mIMessageLooperServiceBinder;
    }
}
