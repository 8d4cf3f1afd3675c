/*
 * Binds one video news row in a list: title, creation time, duration, play count, a thumbnail and,
 * for series videos only, a category tag. Views are looked up once in onBindViews and refilled
 * from the current NewsBean in onUpdateViews. Row clicks and long clicks go to overridable hooks,
 * while share and thumbnail clicks go to the abstract onClickShare and onClickVideo.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsVideoBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

public abstract class NewsVideoItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;
    public View videoLayout;
    public FrescoImageView mVideo;
    public TextView mTvVideoDuration;
    public TextView mTvWatchTimes;
    public TextView mTvShare;
    public TextView mTvNewsTag;
    public TextView mTvCreateTime;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_video;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        videoLayout = root.findViewById(R.id.layout_video);
        mVideo = (FrescoImageView) root.findViewById(R.id.img_video);
        // Fixes the thumbnail's proportions at 1.80 so rows keep a uniform height whatever image
        // loads.
        mVideo.setAspectRatio(1.80f);

        mTvVideoDuration = (TextView) root.findViewById(R.id.tv_video_duration);
        mTvWatchTimes = (TextView) root.findViewById(R.id.tv_video_watch_counts);
        mTvShare = (TextView) root.findViewById(R.id.tv_share);
        mTvNewsTag = (TextView) root.findViewById(R.id.tv_news_tag);
        mTvCreateTime = (TextView) root.findViewById(R.id.tv_video_time);

        mTvShare.setOnClickListener(mOnClickListener);
        mVideo.setOnClickListener(mOnClickListener);

        // The title colour is taken once at bind time from SkinManager under the
        // skin_news_title_txt key, with the resource colour passed alongside; it is not refreshed
        // per item.
        mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);

        mTvTitle.setText(model.title);
        mTvCreateTime.setText(PetTimeUtils.timeFormat(model.createTime));
        if (model.video != null) {
            // Duration, play count and thumbnail all come from the video sub-bean, so they are set
            // only inside this null check.
            mTvVideoDuration.setText(PetTimeUtils.getPlayTime(model.video.videoTime));
            mTvWatchTimes.setText(LanguageUtil.getNewsUnitString(model.video.videoPlayTimes));
            mVideo.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.video.videoThumb)));
            // The category tag is only shown for series videos. Every path sets its visibility, so a
            // reused row never keeps a stale tag.
            if (model.video.videoType == NewsVideoBean.NEWS_VIDEO_TYPE_SERIALS) {
                mTvNewsTag.setVisibility(View.VISIBLE);
                mTvNewsTag.setText(model.categoryName);
            } else {
                mTvNewsTag.setVisibility(View.GONE);
            }
        } else {
            mTvNewsTag.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSetViews() {
        root.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // model and position are read when the click happens, so the handler gets whatever
                // item this row was last updated with.
                onClickItem(model, position);
            }
        });
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning false leaves the long press unconsumed, so the framework can still
                // deliver the ordinary click on release.
                return false;
            }
        });
    }

    /**
     * No-op by default; subclasses override it to react to a row tap.
     */
    public void onClickItem(NewsBean newsBean, int position) {
    }

    public abstract void onClickShare(NewsBean newsBean, int position);

    public abstract void onClickComment(NewsBean newsBean, int position);

    public abstract void onClickVideo(NewsBean news, int position);

    public void onLongClickItem(NewsBean newsBean, int position) {

    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // Compares view identity rather than ids, so only the two views registered in
            // onBindViews are routed; onClickComment is never called from here.
            if (v == mTvShare) {
                onClickShare(model, position);
            } else if (v == mVideo) {
                onClickVideo(model, position);
            }
        }
    };

}
