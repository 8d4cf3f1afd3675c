/*
 * Event object wrapping the TallyBean passed to its constructor, exposed in the public tallyBean
 * field.
 */
package callara.client.android.library.events.tally;

import callara.client.android.library.bean.TallyBean;

public class TallyDeleteEvent {
    public TallyBean tallyBean;
    public TallyDeleteEvent(TallyBean tallyBean){
        this.tallyBean=tallyBean;

    }
}
