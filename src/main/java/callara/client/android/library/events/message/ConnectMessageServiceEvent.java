package callara.client.android.library.events.message;

/**
 * 连接消息服务事件
 */
public class ConnectMessageServiceEvent {
}
