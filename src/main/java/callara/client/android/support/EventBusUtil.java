/*
 * Process-wide holder of two independent EventBus instances, created lazily on the first
 * getInstance call through the holder-class idiom.
 */
package callara.client.android.support;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's two event buses: the message bus carries chat and notice events from the messaging
 * layer, the common bus everything else. A subscriber only hears the bus it registered on.
 */
public class EventBusUtil {

    public static EventBusUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final EventBusUtil INSTANCE = new EventBusUtil();
    }

    private final EventBus mMessageEventBus;

    private final EventBus mCommonEventBus;

    private EventBusUtil() {
        // Both buses stay quiet about events nobody subscribes to: they write no log line and do
        // not repost the event as a NoSubscriberEvent.
        mMessageEventBus = EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .build();
        mCommonEventBus = EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .build();
    }

    public EventBus getMessageEventBus() {
        return mMessageEventBus;
    }

    public EventBus getCommonEventBus() {
        return mCommonEventBus;
    }
}
