package callara.client.android.library.events;

/**
 * 配种的发布
 */
public class MatePublishCompleteEvent {

}
