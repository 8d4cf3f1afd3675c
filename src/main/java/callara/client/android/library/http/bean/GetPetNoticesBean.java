/*
 * Holds a list of PetNoticeBean entries in the singular-named field notice.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetNoticeBean;

import java.util.List;

public class GetPetNoticesBean {
    public List<PetNoticeBean> notice;
}
