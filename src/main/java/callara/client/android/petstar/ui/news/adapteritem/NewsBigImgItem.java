/*
 * Renders a news row from a NewsBean with one large picture, title, time, view count, image count
 * and top label. onBindViews caches the views, and onUpdateViews fills them on every bind.
 * onSetViews routes click and long click to the empty onClickItem and onLongClickItem hooks.
 * Unlike the ad row, onUpdateViews dereferences the model directly, so it must be given a non-null
 * NewsBean.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

public class NewsBigImgItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;

    public TextView mTvTime;

    public FrescoImageView mNewsPic;

    public TextView mTvCount;

    public TextView mImgCount;

    public TextView mTvTop;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_pic_big;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvTime = (TextView) root.findViewById(R.id.tv_time);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);
        mImgCount = (TextView) root.findViewById(R.id.img_count);
        mTvTop = (TextView) root.findViewById(R.id.tv_top);

    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);

        // Both branches set a colour, so a reused row never keeps the read or unread colour of the
        // model it showed before.
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }

        // The time is written only when createTime is positive. For zero or less, the text view is
        // not touched.
        if (model.createTime > 0) {
            mTvTime.setText(PetTimeUtils.timeFormat(model.createTime));
        }

        // Zero counts as a value here: viewsNum 0 shows the view with getNewsUnitString(0), while
        // -1 hides it.
        if (model.viewsNum >= 0) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.viewsNum));
        } else {
            mTvCount.setVisibility(View.GONE);
        }

        // imagesNum is shown as plain digits, so 12 becomes "12".
        mImgCount.setText(String.valueOf(model.imagesNum));

        // Without a big image the picture is reset to null, so a reused row does not show the
        // previous article's image.
        if (model.bigImage != null) {
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.bigImage)));
        } else {
            mNewsPic.setImageURI((Uri) null);
        }

        mTvTop.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);


    }

    @Override
    public void onSetViews() {
        // The listeners read the model and position fields at tap time, so they follow later
        // rebinds of this row.
        root.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(model, position);
            }
        });
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onClickItem(NewsBean model, int position) {

    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {

    }
}
