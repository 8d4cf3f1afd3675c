/*
 * Draws one recommended circle in a list: icon, name, description, post count, and a join button
 * whose label reflects whether the user has joined. Title and description colors come from the
 * active skin on every bind. Join taps are passed to the subclass's onClickJoin with the bound
 * bean.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MomentsRecommendBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class MomentsItem extends AdapterItem<MomentsRecommendBean> {

    public FrescoImageView mIcon;
    public TextView mTitle;
    public TextView mContent;
    public TextView mPostCount;
    public CornersTextView mJoinBtn;

    @Override
    public int getLayoutResId() {
        return R.layout.moment_recommend_item_view;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mIcon = (FrescoImageView) root.findViewById(R.id.icon);
        mTitle = (TextView) root.findViewById(R.id.title);
        mContent = (TextView) root.findViewById(R.id.content);
        mPostCount = (TextView) root.findViewById(R.id.post_count);
        mJoinBtn = (CornersTextView) root.findViewById(R.id.join_btn);
    }

    @Override
    public void onUpdateViews(final MomentsRecommendBean model, int position) {
        super.onUpdateViews(model, position);
        if (model != null) {
            mIcon.setAspectRatio(1.0f);
            // The icon, name and description come from model.circle, which is read here without a
            // null check.
            mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.circle.icon)));
            mTitle.setText(model.circle.circleName);
            mContent.setText(model.circle.content);
            // SkinManager is asked by key, with the bundled color resource given as the second
            // argument, each time a row is bound. Rows recycled after a skin change therefore pick
            // up the new colors.
            mTitle.setTextColor(SkinManager.getInstance().getColor("skin_moments_main_txt", R.color.skin_moments_main_txt));
            mContent.setTextColor(SkinManager.getInstance().getColor("skin_moments_content", R.color.skin_moments_content));
            // The post count is inserted into a localized format string, which must contain a
            // placeholder for postCount.
            mPostCount.setText(String.format(PetStringUtil.getString(R.string.moment_post_count), model.postCount));
            // Same label rule as the detail header: grey "joined" text, or the add icon with
            // "join" when not joined.
            if (model.isJoin()) {
                mJoinBtn.setTextGrey(PetStringUtil.getString(R.string.moment_joined));
            } else {
                mJoinBtn.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.moment_joins));
            }
            // A new listener is created on each bind and captures this bind's model, so a recycled
            // row reports the bean it currently shows.
            mJoinBtn.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    onClickJoin(model);
                }
            });
        }
    }

    /**
     * Row taps are ignored here; only the join button has a handler.
     */
    @Override
    public void onClickItem(MomentsRecommendBean model, int position) {

    }

    @Override
    public void onLongClickItem(MomentsRecommendBean model, int position) {

    }

    public abstract void onClickJoin(MomentsRecommendBean model);

}
