/*
 * Builds one text card from a PartyMainDetailBean passed to the constructor. All binding happens
 * once in initView, so later changes to the bean are not reflected. The title is shown between two
 * "#" units, the icon URL is loaded into a FrescoImageView, and up to three reviews appear as a
 * "nickname:" prefix followed by the review text. The card's top margin depends on the isTop and
 * isOnlyData flags.
 */
package callara.client.android.petstar.ui.party.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public class TextItemView extends RelativeLayout {

    private boolean isOnlyData;
    private Context mContext;
    private PartyMainDetailBean bean;
    private boolean isTop;


    /**
     * Every field must be assigned before initView runs, because initView reads bean, isTop and
     * isOnlyData.
     */
    public TextItemView(Context context, PartyMainDetailBean data,boolean isTop,boolean isOnlyData) {
        super(context);
        this.mContext = context;
        this.bean = data;
        this.isTop = isTop;
        this.isOnlyData = isOnlyData;
        initView();
    }

    private void initView() {
        // inflate with a root and attach-to-root returns that root, so view is this TextItemView.
        // The layout params set below therefore apply to the card itself within its parent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.party_text_card_detail_layout, this);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        PetstarTextView mReviewText1 = (PetstarTextView) view.findViewById(R.id.reviews1);
        PetstarTextView mReviewText2 = (PetstarTextView) view.findViewById(R.id.reviews2);
        PetstarTextView mReviewText3 = (PetstarTextView) view.findViewById(R.id.reviews3);
        FrescoImageView mIcon = (FrescoImageView) view.findViewById(R.id.icon);

        // With no targetObject, the title, icon and review views keep what the inflated layout
        // gave them.
        if(bean.targetObject!=null){
            setTitle(mTitle,bean.targetObject.title);
            String avatar = bean.targetObject.icon;
            // Only values that begin with "http" go through ImageDisplayer.getWebP160PicUrl; any
            // other value is parsed as it is.
            if (!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0) {
                avatar = ImageDisplayer.getWebP160PicUrl(avatar);
            }
            mIcon.setImageURI(UriUtils.parseUri(avatar));
            // Fills review slots in list order and stops at three. A list of two fills reviews1
            // and reviews2 and leaves reviews3 as inflated; entries after the third are not shown.
            if(bean.targetObject.reviews!=null&&!bean.targetObject.reviews.isEmpty()){
                if (bean.targetObject.reviews.size() > 0) {
                    setReviewText(mReviewText1, 0);
                }
                if (bean.targetObject.reviews.size() > 1) {
                    setReviewText(mReviewText2, 1);
                }
                if (bean.targetObject.reviews.size() > 2) {
                    setReviewText(mReviewText3, 2);
                }
            }
        }
        // The LinearLayout params expect a LinearLayout parent. isOnlyData gives a 10dp top margin
        // whatever isTop is; otherwise the top card gets 10dp and the others 1dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(isOnlyData){
            lp.setMargins(0,ScreenUtils.dp2px(getContext(),10),0,0);
            view.setLayoutParams(lp);
       } else {
            lp.setMargins(0, isTop? ScreenUtils.dp2px(getContext(),10) : ScreenUtils.dp2px(getContext(),1),0,0);
            view.setLayoutParams(lp);
        }

    }

    private void setTitle(TextView textView,String content){
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#"+ "", 0xff999999));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(content, Color.BLACK));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#"+ "", 0xff999999));
        textView.setText(replySpanBuild.build());
    }

    /**
     * The caller has already checked that order is in range. Each review's user must be non-null
     * for the nickname lookup.
     */
    private void setReviewText(TextView textView,int order){
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(mContext, textView);
        /**
         * 设置回复
         */
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(bean.targetObject.reviews.get(order).user.nickName+":", 0xff507daf))
                .appendSpecialUnit(new SpecialTextUnit(bean.targetObject.reviews.get(order).content, 0xff666666));
        textView.setText(replySpanBuild.build());

    }
}
