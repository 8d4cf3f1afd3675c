/*
 * Holds a post of unfixed shape and reads it on demand as one of four bean types. Each getter
 * turns post into a string with GsonUtils, parses that string as the wanted class and caches the
 * result in its own field.
 */
package callara.client.android.library.bean;

import callara.client.android.support.GsonUtils;

public class PosterBean {
    /**
     * A plain Object, so one field can hold any of the four shapes; the getters never check type,
     * so the caller picks the one that matches.
     */
    public Object post;
    public int type;

    private ExpertHelpBean expertHelpBean;
    private MomentsPostBean momentsPostBean;
    private AdoptDetailBean adoptDetailBean;
    private MateDetailBean mateDetailBean;

    public ExpertHelpBean getExpertHelpBean() {
        // The cache test is a null check, so if parsing yields null, the round trip runs again on
        // the next call.
        if (expertHelpBean == null) {
            String value = GsonUtils.getInstance().parseIfNull(post);
            expertHelpBean = GsonUtils.getInstance().parseIfNull(ExpertHelpBean.class, value);
        }
        return expertHelpBean;
    }

    public MomentsPostBean getMomentsPostBean() {
        if (momentsPostBean == null) {
            String value = GsonUtils.getInstance().parseIfNull(post);
            momentsPostBean = GsonUtils.getInstance().parseIfNull(MomentsPostBean.class, value);
        }
        return momentsPostBean;
    }

    public AdoptDetailBean getAdoptDetailBean() {
        if (adoptDetailBean == null) {
            String value = GsonUtils.getInstance().parseIfNull(post);
            adoptDetailBean = GsonUtils.getInstance().parseIfNull(AdoptDetailBean.class, value);
        }
        return adoptDetailBean;
    }

    public MateDetailBean getMateDetailBean() {
        if (mateDetailBean == null) {
            String value = GsonUtils.getInstance().parseIfNull(post);
            mateDetailBean = GsonUtils.getInstance().parseIfNull(MateDetailBean.class, value);
        }
        return mateDetailBean;
    }
}
