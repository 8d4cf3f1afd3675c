package callara.client.android.library.entity;

/**
 * 消息设置 聊天主题
 */
public class ChatTheme {
}
