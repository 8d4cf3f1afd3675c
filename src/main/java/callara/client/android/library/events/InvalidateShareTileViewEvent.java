package callara.client.android.library.events;

/**
 * 刷新分享标题图
 */
public class InvalidateShareTileViewEvent {
}
