package callara.client.android.library.bean;

/**
 * Carries a prepayment's type and token id.
 */
public class PrepaymentBean {
    public String type;
    public  String tokenId;
}
