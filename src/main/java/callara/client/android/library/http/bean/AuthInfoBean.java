/*
 * Serializable holder for verification details: phone, identity card, occupation, company, image
 * strings, real name and explanation.
 */
package callara.client.android.library.http.bean;

import java.io.Serializable;
import java.util.List;

public class AuthInfoBean implements Serializable {

    /**
     * The explicit UID keeps previously serialized instances readable after compatible edits,
     * instead of depending on a computed value.
     */
    private static final long serialVersionUID = 621060967387961255L;

    public String phone;

    public String identityCard;

    public String occupation;

    public String company;

    public List<String> images;

    public String realName;

    public String authExplain;
}
