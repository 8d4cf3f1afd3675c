/*
 * Socket body wrapping a list of AdBean entries, null until assigned.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.AdBean;

import java.util.List;

/**
 * 广告消息
 */
public class ReceiveAdMessageRequestBody extends SocketMessageBody {
    public List<AdBean> ads;
}
