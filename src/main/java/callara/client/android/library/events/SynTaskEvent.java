package callara.client.android.library.events;

/**
 * 同步任务
 */
public class SynTaskEvent {
}
