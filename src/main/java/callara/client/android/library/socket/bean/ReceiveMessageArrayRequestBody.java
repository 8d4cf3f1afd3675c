/*
 * Holds a list of ReceiveMessageRequestBody items and, unlike its siblings, does not extend
 * SocketMessageBody.
 */
package callara.client.android.library.socket.bean;

import java.util.List;

public class ReceiveMessageArrayRequestBody {
    public List<ReceiveMessageRequestBody> messages;
}
