/*
 * Renders one list row that holds up to four recommended users, each slot showing an avatar, a
 * nickname with a gender icon and a text line. onBindViews must run first: it fills four parallel
 * arrays indexed 0 to 3, one entry per slot. updateView then writes the first four AttentionBean
 * entries of the row's ShareBean into those slots. One listener routes every tap: the retry area
 * calls onClickChange, and an avatar calls onClickAttention with the AttentionBean stored in its
 * tag. Both hooks do nothing here and can be overridden.
 */
package callara.client.android.petstar.ui.main.share.adapteritem;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.AttentionBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.RotationImageView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.List;

public class ChoiceRecommendItem extends AdapterItem<ShareBean> {

    /**
     * The slot arrays are parallel: index i in each one refers to the same slot, and updateView
     * writes index i of all four together.
     */
    private UserAvatarView[] mUserAvatarViews = new UserAvatarView[4];

    private PetstarTextView[] mPetstarTextViews = new PetstarTextView[4];

    private TextView[] mTvCommons = new TextView[4];

    private RotationImageView mRotationImageView;

    private View[] mLayoutView = new View[4];

    private View retryView;

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // Avatars get both this listener and their AttentionBean tag in updateView, so the tag
            // check matches only bound avatars. Any other view falls through both branches.
            if (v == retryView) {
                onClickChange();
            } else if (v.getTag() != null && v.getTag() instanceof AttentionBean) {
                AttentionBean attentionBean = (AttentionBean) v.getTag();
                onClickAttention(attentionBean);
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.item_choice_recommend;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        TextView tvChange = (TextView) view.findViewById(R.id.tv_change);
        // The skin may override this color; the resource id is the fallback when it does not.
        tvChange.setTextColor(SkinManager.getInstance().getColor("skin_share_change_txt", R.color.skin_share_change_txt));
        mLayoutView[0] = view.findViewById(R.id.item_layout);
        mLayoutView[1] = view.findViewById(R.id.item_layout2);
        mLayoutView[2] = view.findViewById(R.id.item_layout3);
        mLayoutView[3] = view.findViewById(R.id.item_layout4);
        mUserAvatarViews[0] = (UserAvatarView) view.findViewById(R.id.view_user_head);
        mUserAvatarViews[1] = (UserAvatarView) view.findViewById(R.id.view_user_head2);
        mUserAvatarViews[2] = (UserAvatarView) view.findViewById(R.id.view_user_head3);
        mUserAvatarViews[3] = (UserAvatarView) view.findViewById(R.id.view_user_head4);
        mPetstarTextViews[0] = (PetstarTextView) view.findViewById(R.id.tv_name);
        mPetstarTextViews[1] = (PetstarTextView) view.findViewById(R.id.tv_name2);
        mPetstarTextViews[2] = (PetstarTextView) view.findViewById(R.id.tv_name3);
        mPetstarTextViews[3] = (PetstarTextView) view.findViewById(R.id.tv_name4);
        mTvCommons[0] = (TextView) view.findViewById(R.id.tv_common);
        mTvCommons[1] = (TextView) view.findViewById(R.id.tv_common2);
        mTvCommons[2] = (TextView) view.findViewById(R.id.tv_common3);
        mTvCommons[3] = (TextView) view.findViewById(R.id.tv_common4);
        mRotationImageView = (RotationImageView) view.findViewById(R.id.retry_icon);
        retryView = view.findViewById(R.id.retry_layout);
        // The rotating icon keeps its layout background unless the skin supplies this drawable.
        Drawable drawable = SkinManager.getInstance().getDrawableByName("skin_ic_blue_circle");
        if (drawable != null) {
            mRotationImageView.setBackgroundDrawable(drawable);
        }
        retryView.setOnClickListener(mOnClickListener);
    }

    /**
     * Both rotate calls are ignored until onBindViews has found the icon.
     */
    public void startRotateView() {
        if (mRotationImageView != null) {
            mRotationImageView.startReverse();
        }
    }

    public void stopRotateView() {
        if (mRotationImageView != null) {
            mRotationImageView.stop();
        }
    }

    @Override
    public void onUpdateViews(ShareBean model, int position) {
        super.onUpdateViews(model, position);
        updateView(model);
    }

    /**
     * Fills slot i from entry i, starting at 0, while there are entries left and i is at most 3.
     * The remaining slots are then hidden with INVISIBLE, so they still take up space. For
     * example, three entries fill slots 0 to 2 and hide slot 3, while six entries fill all four
     * and ignore the rest. A null model, bean or list leaves every slot as it was.
     */
    public void updateView(ShareBean model) {
        if (model != null && model.mRecommendAttentionBean != null && model.mRecommendAttentionBean.attentions != null) {
            List<AttentionBean> recommendUserBeans = model.mRecommendAttentionBean.attentions;
            int i = 0;
            while (i < recommendUserBeans.size() && i <= 3) {
                mLayoutView[i].setVisibility(View.VISIBLE);
                AttentionBean recommendUserBean = recommendUserBeans.get(i);
                // An entry with no user ends the method at once. Its slot has already been made
                // visible but keeps its old content, and the later slots, including the hiding
                // loop, are skipped.
                if (recommendUserBean.user == null) {
                    return;
                }
                mUserAvatarViews[i].setTag(recommendUserBean);
                mUserAvatarViews[i].setOnClickListener(mOnClickListener);
                mUserAvatarViews[i].setImageURI(recommendUserBean.user.getBigIconUri(), recommendUserBean.user.isAuthFlag(), recommendUserBean.user.isAuthFlagSpecial());
                mPetstarTextViews[i].setText(recommendUserBean.user.nickName);
                // isBoy false selects the girl icon and true the boy icon, both drawn to the right
                // of the name.
                if (!recommendUserBean.user.isBoy()) {
                    mPetstarTextViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_space_girl, 0);
                } else {
                    mPetstarTextViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_space_boy, 0);
                }
                mTvCommons[i].setText(recommendUserBean.content);
                i++;
            }
            // i continues from where the fill loop stopped, so only the unfilled slots are hidden.
            for (; i <= 3; i++) {
                mLayoutView[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClickItem(ShareBean model, int position) {

    }

    @Override
    public void onLongClickItem(ShareBean model, int position) {

    }

    /**
     * Called when the retry area is tapped; it is empty here, so a subclass overrides it to react.
     */
    public void onClickChange() {

    }

    public void onClickAttention(AttentionBean attentionBean) {

    }
}
