/*
 * A user's comment whose target arrives as an untyped targetObject and is decoded on demand into
 * one of seven typed beans. Each getter turns targetObject back into JSON with GsonUtils and
 * parses it into its bean class, caching the result in a private field so later calls skip the
 * round trip. Type codes 0 to 7 are named by the category constants; choosing the getter that
 * matches type is left to the caller, as nothing here checks it.
 */
package callara.client.android.library.bean;

import callara.client.android.support.GsonUtils;

public class UserCommentBean {
    public static final int CATEGORY_ALL = 0;
    public static final int CATEGORY_SHARES = 1;
    public static final int CATEGORY_ADOPT = 2;
    public static final int CATEGORY_MATE = 3;
    public static final int CATEGORY_MOMENTS = 4;
    public static final int CATEGORY_HELP = 5;
    public static final int CATEGORY_NEWS = 6;
    public static final int CATEGORY_PARTY = 7;

    public UserBean user;
    public int type;
    /**
     * Untyped payload; its JSON form is what every getter decodes.
     */
    public Object targetObject;

    /**
     * One lazy cache per category; null means not decoded yet.
     */
    private UserShareReviewBean userShareReviewBean;
    private UserAdoptCommentBean userAdoptCommentBean;
    private UserMateCommentBean userMateCommentBean;
    private UserMomentsPostCommentBean userMomentsPostCommentBean;
    private UserExpertHelpCommentBean userExpertHelpCommentBean;
    private UserNewsCommentBean userNewsCommentBean;
    private UserPartyCommentBean userPartyCommentBean;

    public UserShareReviewBean getUserShareReviewBean() {
        // A null parse result is not cached, so the conversion runs again on every such call.
        if (userShareReviewBean == null) {
            // Round-trips through JSON because targetObject has no static type, which lets the
            // same payload feed any of the getters.
            String targetObjectJson = GsonUtils.getInstance().parseIfNull(targetObject);
            userShareReviewBean = GsonUtils.getInstance().parseIfNull(UserShareReviewBean.class, targetObjectJson);
        }

        return userShareReviewBean;
    }

    /**
     * Same decode-and-cache steps as the share review getter, using the adoption comment class.
     */
    public UserAdoptCommentBean getUserAdoptCommentBean() {
        if (userAdoptCommentBean == null) {
            String targetObjectJson = GsonUtils.getInstance().parseIfNull(targetObject);
            userAdoptCommentBean = GsonUtils.getInstance().parseIfNull(UserAdoptCommentBean.class, targetObjectJson);
        }

        return userAdoptCommentBean;
    }

    /**
     * Same steps for the mate comment class.
     */
    public UserMateCommentBean getUserMateCommentBean() {
        if (userMateCommentBean == null) {
            String targetObjectJson = GsonUtils.getInstance().parseIfNull(targetObject);
            userMateCommentBean = GsonUtils.getInstance().parseIfNull(UserMateCommentBean.class, targetObjectJson);
        }

        return userMateCommentBean;
    }

    /**
     * Same steps for the circle post comment class.
     */
    public UserMomentsPostCommentBean getUserMomentsPostCommentBean() {
        if (userMomentsPostCommentBean == null) {
            String targetObjectJson = GsonUtils.getInstance().parseIfNull(targetObject);
            userMomentsPostCommentBean = GsonUtils.getInstance().parseIfNull(UserMomentsPostCommentBean.class, targetObjectJson);
        }

        return userMomentsPostCommentBean;
    }

    /**
     * Same steps for the expert help comment class.
     */
    public UserExpertHelpCommentBean getUserExpertHelpCommentBean() {
        if (userExpertHelpCommentBean == null) {
            String targetObjectJson = GsonUtils.getInstance().parseIfNull(targetObject);
            userExpertHelpCommentBean = GsonUtils.getInstance().parseIfNull(UserExpertHelpCommentBean.class, targetObjectJson);
        }

        return userExpertHelpCommentBean;
    }

    /**
     * Same steps for the news comment class.
     */
    public UserNewsCommentBean getUserNewsCommentBean() {
        if (userNewsCommentBean == null) {
            String targetObjectJson = GsonUtils.getInstance().parseIfNull(targetObject);
            userNewsCommentBean = GsonUtils.getInstance().parseIfNull(UserNewsCommentBean.class, targetObjectJson);
        }

        return userNewsCommentBean;
    }

    /**
     * Same steps for the activity comment class.
     */
    public UserPartyCommentBean getUserPartyCommentBean() {
        if (userPartyCommentBean == null) {
            String targetObjectJson = GsonUtils.getInstance().parseIfNull(targetObject);
            userPartyCommentBean = GsonUtils.getInstance().parseIfNull(UserPartyCommentBean.class, targetObjectJson);
        }

        return userPartyCommentBean;
    }

}
