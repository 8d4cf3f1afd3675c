package callara.client.android.library.events;

/**
 * 添加收藏事件
 */
public class CollectAddEvent {
}
