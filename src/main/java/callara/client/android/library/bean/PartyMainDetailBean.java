/*
 * Pairs a type number with a PartyCardCommonBean; the CARD_TYPE_ constants number six card kinds
 * from 1 to 6.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

//Party一星期主页数据bean
public class PartyMainDetailBean implements Serializable {

    private static final long serialVersionUID = -6552664707714460088L;

    public static final int CARD_TYPE_WEEKLY = 1; //cardType=1，周日报宝
    public static final int CARD_TYPE_SHARE = 2; //cardType=2 分享仪式
    public static final int CARD_TYPE_TEXT = 3; //cardType=3 文字仪式
    public static final int CARD_TYPE_VOTE = 4; //cardType=4 投票仪式
    public static final int CARD_TYPE_DEBATE = 5; //cardType=5 辩论仪式
    public static final int CARD_TYPE_HTML = 6;//cardType=6 H5内容

    public int type;
    /**
     * Every card kind shares this one content type.
     */
    public PartyCardCommonBean targetObject;
}
