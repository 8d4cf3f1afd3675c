/*
 * Binds one row of a video series list: title, play count, creation time and a small picture from
 * the first image. Views are found once in onBindViews and refilled per item in onUpdateViews. Row
 * clicks and long clicks go to overridable hooks that do nothing by default. mTvPlayingStatus is
 * looked up but never changed here.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

public abstract class NewsVideoRecommendItem extends AdapterItem<NewsBean> {

    public TextView mTvPlayingStatus;
    public TextView mTvTitle;
    public TextView mTvWatchTimes;
    public FrescoImageView mNewsPic;
    public TextView mTvTime;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_video_series;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvWatchTimes = (TextView) root.findViewById(R.id.tv_review_num);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mTvTime = (TextView) root.findViewById(R.id.tv_time);
        mTvPlayingStatus = (TextView) root.findViewById(R.id.tv_playing_status);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);

        mTvTitle.setText(model.title);
        if (model.video != null) {
            mTvWatchTimes.setText(LanguageUtil.getNewsUnitString(model.video.videoPlayTimes));
        }
        // A zero or negative createTime leaves the time text as it was.
        if (model.createTime > 0) {
            mTvTime.setText(PetTimeUtils.timeFormat(model.createTime));
        }
        if (model.images != null && !model.images.isEmpty()) {
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(model.images.get(0))));
        } else {
            // Clearing the image stops a reused row from still showing the previous item's picture
            // when this item has none.
            mNewsPic.setImageURI((Uri) null);
        }
    }

    @Override
    public void onSetViews() {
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
                // false keeps the long press unconsumed, so the ordinary click can still follow
                // it.
                return false;
            }
        });
    }

    public void onClickItem(NewsBean newsBean, int position) {
    }

    public void onLongClickItem(NewsBean newsBean, int position) {

    }
}
