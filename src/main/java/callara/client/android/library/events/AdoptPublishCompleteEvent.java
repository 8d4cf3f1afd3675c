package callara.client.android.library.events;

/**
 * 领养的发布
 */
public class AdoptPublishCompleteEvent {

}
