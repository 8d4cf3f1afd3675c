/*
 * Carries the party bean that was unsubscribed from, mirroring SubscribeEvent.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.PartyBean;

public class UnSubscribeEvent {
    public PartyBean partyBean;

    public UnSubscribeEvent(PartyBean partyBean) {
        this.partyBean = partyBean;
    }
}
