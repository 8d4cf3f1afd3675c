/*
 * Bowl warning event that passes on one ReceiveBowlWarnResponseBody from the socket bean package
 * through a public field.
 */
package callara.client.android.library.events.hardware.bowl;

import callara.client.android.library.socket.bean.ReceiveBowlWarnResponseBody;

/**
 * 狗碗警告事件
 *
 */
public class BowlWarnEvent {
    public ReceiveBowlWarnResponseBody receiveBowlWarnResponseBody;

    public BowlWarnEvent(ReceiveBowlWarnResponseBody receiveBowlWarnResponseBody) {
        this.receiveBowlWarnResponseBody = receiveBowlWarnResponseBody;
    }
}
