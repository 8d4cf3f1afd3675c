/*
 * Wraps contacts for upload; @Expose marks the list for Gson instances that serialize only exposed
 * fields.
 */
package callara.client.android.library.http.bean;

import com.google.gson.annotations.Expose;

import callara.client.android.library.bean.ContactUserBean;

import java.util.List;

public class UploadContactsBean {

    @Expose
    public List<ContactUserBean> list;
}
