/*
 * Wraps one PetNoticeHistoryBean in the public field notice.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetNoticeHistoryBean;

public class GetPetNoticeHistoryBean {
    public PetNoticeHistoryBean notice;
}
