/*
 * Carries the new post bean along with the moments id it belongs to, both stored directly by the
 * constructor without copying.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.MomentsPostBean;

/**
 * 同城萌聚帖子发布完成
 */
public class MomentsPostPublishCompleteEvent {
    public long momentsId;
    public MomentsPostBean momentsPostBean;
    public MomentsPostPublishCompleteEvent(long momentsId, MomentsPostBean momentsPostBean) {
        this.momentsId = momentsId;
        this.momentsPostBean = momentsPostBean;
    }
}
