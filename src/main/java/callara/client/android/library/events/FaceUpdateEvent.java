package callara.client.android.library.events;

/**
 * 表情更新成功
 */
public class FaceUpdateEvent {
}
