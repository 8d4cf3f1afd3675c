/*
 * Renders a news row from a NewsBean with a single small picture, title, summary, time and view
 * count. onBindViews caches the views and sets the summary colour once. onSetViews attaches click
 * and long-click listeners to the row, and onUpdateViews refills the content on every bind.
 * setBackgroundColorDark lets a caller give the row different backgrounds, and the click hooks are
 * left empty for subclasses.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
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

public class NewsImageTextItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;

    public TextView mTvTime;

    public FrescoImageView mNewsPic;

    public TextView mTvCount;

    public TextView mTvSummary;

    /**
     * This is the outer layout whose background setBackgroundColorDark replaces. It stays null
     * until onBindViews.
     */
    public View mRootLayout;

    /**
     * This is the inner layout that gets a drawable resource in setBackgroundColorDark.
     */
    public View mNewsItemLayout;

    public ImageView imgIconVideo;

    public TextView mTvTop;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_pic_text;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mNewsItemLayout = root.findViewById(R.id.news_item_layout);
        imgIconVideo = (ImageView) root.findViewById(R.id.img_ic_video);
        mTvSummary = (TextView) root.findViewById(R.id.tv_news_intro);
        mRootLayout = root.findViewById(R.id.root_layout);
        mTvTime = (TextView) root.findViewById(R.id.tv_time);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);
        // The summary colour comes from the skin once here rather than on each bind, so it carries
        // over to reused rows.
        mTvSummary.setTextColor(SkinManager.getInstance().getColor("skin_news_info_txt", R.color.skin_news_info_txt));
        mTvTop = (TextView) root.findViewById(R.id.tv_top);
    }

    @Override
    public void onSetViews() {
        // The listeners read the model and position fields at tap time, so after a rebind they
        // report the current article.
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
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);

        // Both branches set a colour, so a reused row does not keep the previous model's title
        // colour.
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }

        // The time is written only for a positive createTime.
        if (model.createTime > 0) {
            mTvTime.setText(PetTimeUtils.timeFormat(model.createTime));
        }
        // A viewsNum of 0 shows the count text; negative values hide it.
        if (model.viewsNum >= 0) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.viewsNum));
        } else {
            mTvCount.setVisibility(View.GONE);
        }

        // Only the first image is shown, at the 160 size; without images the old picture is
        // cleared on a recycled row.
        if (model.images != null && !model.images.isEmpty()) {
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(model.images.get(0))));
        } else {
            mNewsPic.setImageURI((Uri) null);
        }

        // The summary is set on every bind, so a reused row always shows this model's text.
        mTvSummary.setText(model.summary);

        // The video icon is hidden on every bind, and nothing in this class shows it.
        imgIconVideo.setVisibility(View.GONE);

        mTvTop.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);


    }

    /**
     * 切换为深色背景
     */
    public void setBackgroundColorDark() {
        // Each layout is checked for null, so calling this before onBindViews changes nothing
        // instead of failing. mRootLayout gets a colour parsed from an ARGB hex string, and
        // mNewsItemLayout gets a drawable resource.
        if (mRootLayout != null) {
            mRootLayout.setBackgroundColor(Color.parseColor("#1f000000"));
        }

        if (mNewsItemLayout != null) {
            mNewsItemLayout.setBackgroundResource(R.drawable.select_item_drawable_2);
        }

    }

    @Override
    public void onClickItem(NewsBean model, int position) {

    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {

    }
}
