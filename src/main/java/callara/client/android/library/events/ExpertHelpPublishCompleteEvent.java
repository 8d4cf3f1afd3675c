/*
 * Carries the published expert help bean in a single field set by the constructor.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.ExpertHelpBean;

/**
 * 专家帮助发布
 */
public class ExpertHelpPublishCompleteEvent {
    public ExpertHelpBean expertHelpBean;

    public ExpertHelpPublishCompleteEvent(ExpertHelpBean bean) {
        expertHelpBean = bean;
    }
}
