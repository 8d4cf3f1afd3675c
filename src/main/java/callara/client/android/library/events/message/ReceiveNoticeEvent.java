/*
 * Notice event carrying a list of NoticeModel objects; the constructor keeps the caller's list
 * reference itself.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.NoticeModel;

import java.util.List;

/**
 * 接收通知
 *
 */
public class ReceiveNoticeEvent {
    public List<NoticeModel> noticeModels;

    public ReceiveNoticeEvent(List<NoticeModel> noticeModels) {
        this.noticeModels = noticeModels;
    }
}
