/*
 * Wraps the socket request body of an incoming coin message without unpacking its fields.
 */
package callara.client.android.library.events;

import callara.client.android.library.socket.bean.ReceiveCoinRequestBody;

/**
 * 接收金币通知
 */
public class ReceiveCoinEvent {
    public ReceiveCoinRequestBody message;

    public ReceiveCoinEvent(ReceiveCoinRequestBody msg) {
        message = msg;
    }
}
