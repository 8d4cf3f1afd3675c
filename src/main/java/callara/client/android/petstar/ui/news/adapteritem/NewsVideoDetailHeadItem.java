/*
 * Builds the head block of a video detail list: the video's title and intro, an optional no-data
 * notice, and up to three recommended-news rows with a "more" link. Callers store data through
 * setNewsVideoBean, setRecommendNewsList and the two flag setters, and onUpdateViews then copies
 * that state onto views found in onBindViews. Each recommended row is spread across six parallel
 * arrays that share the same index. Clicks on a row or on the more link go to the abstract
 * onClickRecommendNews and onClickMore.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsVideoBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;

import java.util.List;

/**
 * Subclasses must supply the two click handlers; this class only routes clicks to them.
 */
public abstract class NewsVideoDetailHeadItem extends AdapterHeadItem {
    /***********传进来的元素，0：title，1：video介绍**************/
    public TextView mTitle;
    public TextView mInfo;
    public View mLayoutRecommend;

    /**********视频新闻推荐的三个视图*************/
    public TextView[] mTvTitle;
    public TextView[] mTvPlayTimes;
    public FrescoImageView[] mNewsPic;
    public TextView[] mTvTime;
    public TextView[] mTvPlayingStatus;
    public View[] rootViewArray;

    public View mLayoutNoData;
    /**********更多的View*************/
    public View moreView;

    public TextView mRecommendHeadText;
    private TextView noDataText;

    public View[] lineViews;
    /**
     * Compared with each recommended news id during binding, so it must be set before
     * onUpdateViews for the playing highlight to land on the right row.
     */
    public long mPlayNewsId;

    /**
     * Read twice per update: once to fill title and intro, and again in bindRecommendNewsData to
     * choose the recommend heading.
     */
    private NewsVideoInfoBean mNewsVideoInfoBean;
    private List<NewsBean> mRecommendNewsList;

    public NewsVideoDetailHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_video_info;
    }

    @Override
    public void onBindViews(View root) {
        mTitle = (TextView) root.findViewById(R.id.tv_video_title);
        mInfo = (TextView) root.findViewById(R.id.tv_video_intro);
        mLayoutRecommend = root.findViewById(R.id.layout_news_video_recommend);

        // Index i in every array below is the same row: title, play count, picture, time, playing
        // status, row root and divider line i all belong together.
        mTvTitle = new TextView[3];
        mTvTitle[0] = (TextView) root.findViewById(R.id.tv_news_title);
        mTvTitle[1] = (TextView) root.findViewById(R.id.tv_news_title2);
        mTvTitle[2] = (TextView) root.findViewById(R.id.tv_news_title3);

        mTvPlayTimes = new TextView[3];
        mTvPlayTimes[0] = (TextView) root.findViewById(R.id.tv_review_num);
        mTvPlayTimes[1] = (TextView) root.findViewById(R.id.tv_review_num2);
        mTvPlayTimes[2] = (TextView) root.findViewById(R.id.tv_review_num3);

        mNewsPic = new FrescoImageView[3];
        mNewsPic[0] = (FrescoImageView) root.findViewById(R.id.img_pic);
        mNewsPic[1] = (FrescoImageView) root.findViewById(R.id.img_pic2);
        mNewsPic[2] = (FrescoImageView) root.findViewById(R.id.img_pic3);

        mTvTime = new TextView[3];
        mTvTime[0] = (TextView) root.findViewById(R.id.tv_time);
        mTvTime[1] = (TextView) root.findViewById(R.id.tv_time2);
        mTvTime[2] = (TextView) root.findViewById(R.id.tv_time3);

        mTvPlayingStatus = new TextView[3];
        mTvPlayingStatus[0] = (TextView) root.findViewById(R.id.tv_playing_status);
        mTvPlayingStatus[1] = (TextView) root.findViewById(R.id.tv_playing_status2);
        mTvPlayingStatus[2] = (TextView) root.findViewById(R.id.tv_playing_status3);
        rootViewArray = new View[3];
        rootViewArray[0] = root.findViewById(R.id.news_item_layout);
        rootViewArray[1] = root.findViewById(R.id.news_item_layout2);
        rootViewArray[2] = root.findViewById(R.id.news_item_layout3);

        mLayoutNoData = root.findViewById(R.id.layout_no_data);
        moreView = root.findViewById(R.id.tv_more);
        mRecommendHeadText = (TextView) root.findViewById(R.id.tv_recommend_title);
        noDataText = (TextView) root.findViewById(R.id.tv_no_data);

        lineViews = new View[3];
        lineViews[0] = root.findViewById(R.id.line_one);
        lineViews[1] = root.findViewById(R.id.line_two);
        lineViews[2] = root.findViewById(R.id.line_three);
    }

    @Override
    public void onSetViews() {
        // Listeners and the typeface are applied only once onBindViews has filled rootViewArray;
        // moreView and noDataText are assumed to be found by then too.
        if (rootViewArray != null) {
            rootViewArray[0].setOnClickListener(mOnClickListener);
            rootViewArray[1].setOnClickListener(mOnClickListener);
            rootViewArray[2].setOnClickListener(mOnClickListener);
            moreView.setOnClickListener(mOnClickListener);
            // noDataText is only reached through this typeface; its visibility is driven by the
            // mLayoutNoData container.
            noDataText.setTypeface(Helper.getCustomTypeface(BaseApplication.app));
        }
    }


    @Override
    public void onUpdateViews() {
        // With no info bean, bindVideoInfoData is skipped, so the no-data flag is not applied
        // either.
        if (mNewsVideoInfoBean != null) {
            bindVideoInfoData(mNewsVideoInfoBean);
        }
        // A null or empty list hides the whole recommend block, so isShowMoreView takes effect
        // only when there is at least one item.
        if (mRecommendNewsList != null && !mRecommendNewsList.isEmpty()) {
            mLayoutRecommend.setVisibility(View.VISIBLE);
            bindRecommendNewsData(mRecommendNewsList);
        } else {
            mLayoutRecommend.setVisibility(View.GONE);
        }
    }

    public abstract void onClickRecommendNews(NewsBean newsBean);

    public abstract void onClickMore();

    /**
     * The null check repeats the caller's guard; the no-data view is updated after the text
     * regardless of whether video is present.
     */
    private void bindVideoInfoData(NewsVideoInfoBean newsVideoInfoBean){
        if (newsVideoInfoBean == null){
            return;
        }
        if (mTitle != null) {
            mTitle.setText(newsVideoInfoBean.title);
        }
        if (mInfo != null && newsVideoInfoBean.video != null) {
            mInfo.setText(newsVideoInfoBean.video.videoContent);
        }
        setNoDataViewVisible();
    }

    /**
     * Fills at most three rows from the list; a null entry stops the loop, so rows after it keep
     * what they showed before. Rows past the list size are hidden.
     */
    public void bindRecommendNewsData(List<NewsBean> newsBeans) {
        moreView.setVisibility(isShowMoreView ? View.VISIBLE : View.GONE);
        // A series video switches the block heading to the old-videos text; a missing info bean or
        // video falls back to the default heading.
        if (mNewsVideoInfoBean != null && mNewsVideoInfoBean.video != null && mNewsVideoInfoBean.video.videoType == NewsVideoBean.NEWS_VIDEO_TYPE_SERIALS) {
            mRecommendHeadText.setText(BaseApplication.app.getString(R.string.old_videos));
        } else {
            mRecommendHeadText.setText(BaseApplication.app.getString(R.string.pet_text_749));
        }
        // Caps at three rows: with five items, i runs 0, 1, 2 and stops; items 3 and 4 are never
        // shown.
        for (int i = 0; i < newsBeans.size() && i <= 2; i++) {
            NewsBean newsBean = newsBeans.get(i);
            if (newsBean == null) {
                break;
            }

            // Both branches set status visibility and title colour, so a row that was playing
            // before is reset when another id plays.
            if(newsBean.newsId == mPlayNewsId){
                mTvPlayingStatus[i].setVisibility(View.VISIBLE);
                mTvTitle[i].setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c507daf));
            }else{
                mTvPlayingStatus[i].setVisibility(View.GONE);
                mTvTitle[i].setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.black));
            }

            rootViewArray[i].setVisibility(View.VISIBLE);
            lineViews[i].setVisibility(View.VISIBLE);
            mTvTitle[i].setText(newsBean.title);
            // Play count, time and picture are each written only when their data exists; otherwise
            // the view keeps its previous content.
            if (newsBean.video != null) {
                mTvPlayTimes[i].setText(LanguageUtil.getNewsUnitString(newsBean.video.videoPlayTimes));
            }
            if (newsBean.createTime > 0) {
                mTvTime[i].setText(PetTimeUtils.timeFormat(newsBean.createTime));
            }
            if (newsBean.images != null && !newsBean.images.isEmpty()) {
                mNewsPic[i].setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(newsBean.images.get(0))));
            }
            // The tag is what the click listener later casts back to NewsBean for
            // onClickRecommendNews.
            rootViewArray[i].setTag(newsBean);
        }
        // Hides the unused rows and their lines: with two items, i starts at 2 and hides only row
        // 2; with three or more, the loop does not run.
        for (int i = newsBeans.size(); i <= 2; i++) {
            rootViewArray[i].setVisibility(View.GONE);
            lineViews[i].setVisibility(View.GONE);
        }
    }

    private void setNoDataViewVisible() {
        if (mLayoutNoData != null) {
            // Uses the flag last set through isShowNoDataTip; it defaults to hidden.
            mLayoutNoData.setVisibility(isShowNoDataView?View.VISIBLE:View.GONE);
        }
    }


    public void setNewsVideoBean(NewsVideoInfoBean newsVideoInfoBean) {
        mNewsVideoInfoBean = newsVideoInfoBean;
    }

    public void setRecommendNewsList(List<NewsBean> newsBeanList) {
        mRecommendNewsList = newsBeanList;
    }

    /**
     * Both flags start false, so the no-data view and the more link stay hidden until a setter
     * turns them on.
     */
    private boolean isShowNoDataView = false;
    private boolean isShowMoreView = false;

    public void isShowNoDataTip(boolean isClose) {
        // Stores the argument directly as the show flag; true shows the no-data layout on the next
        // update.
        isShowNoDataView = isClose;
    }

    public void setIsShowMoreView(boolean isShowMoreView) {
        this.isShowMoreView = isShowMoreView;
    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // The more link is told apart by id; every other registered view is a recommend row
            // whose tag holds its NewsBean, or null if the row was never bound.
            if (v.getId() == R.id.tv_more) {
                onClickMore();
            } else {
                NewsBean newsBean = (NewsBean) v.getTag();
                onClickRecommendNews(newsBean);
            }
        }
    };

    }
