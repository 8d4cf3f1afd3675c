/*
 * Builds the header of a news detail page on top of WebInfoHeadItem: a web view filled through key
 * callbacks, a horizontal keyword strip, and up to three recommended-news titles. Data arrives
 * separately through bindNewsDetailData, bindNewsRecommendData and bindKeywordData. The detail
 * bean and the recommend list are kept in fields, so onUpdateViews can reapply them after a
 * rebind. onBindDataKey and onBindImageKey answer lookups from the stored detail bean, so
 * bindNewsDetailData must have supplied one first. Taps on keywords, images and recommended titles
 * go to three abstract methods that a subclass implements.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WebInfoHeadItem;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.TimeUtils;

import java.util.List;

public abstract class NewsDetailHeadItem extends WebInfoHeadItem {

    /**
     * Holds the last non-null detail bean and stays null until bindNewsDetailData receives one.
     */
    private NewsDetailInfoBean mNewsDetailInfoBean;

    /**
     * Holds the last list passed to bindNewsRecommendData, including a null or empty one.
     */
    private List<NewsBean> mRecommendNewsList;

    public NewsDetailHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    private View mRecommendRootView;

    private SimpleListView mKeywordListView;

    /**
     * Three title slots, filled in onBindViews; bindNewsRecommendData writes to these three at
     * most.
     */
    private TextView mTvNews[];

    private KeyWordAdapter mKeyWordAdapter;

    @Override
    public int getContentLayoutResId() {
        return R.layout.item_news_detail_head;
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        mKeywordListView = (SimpleListView) itemView.findViewById(R.id.news_keyword_list);
        mKeywordListView.setOrientation(LinearLayout.HORIZONTAL);

        mRecommendRootView = itemView.findViewById(R.id.root_layout);
        mTvNews = new TextView[3];

        mTvNews[0] = (TextView) itemView.findViewById(R.id.tv_news_title);
        mTvNews[1] = (TextView) itemView.findViewById(R.id.tv_news_title2);
        mTvNews[2] = (TextView) itemView.findViewById(R.id.tv_news_title3);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The recommendation block starts hidden and is shown only when bindNewsRecommendData
        // receives a non-empty list.
        mRecommendRootView.setVisibility(View.GONE);
        mKeywordListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View view, int position) {
                // Items come from the adapter's keyword strings, so the cast to String holds. Null
                // items are skipped.
                if (item != null) {
                    onClickKeyword((String) item);
                }
            }
        });
    }

    public void bindNewsDetailData(NewsDetailInfoBean infoBean) {
        LogUtils.e("bind news detail data");
        // A null bean is ignored and the previous one is kept. That is why onUpdateViews can pass
        // the field even before any data has arrived.
        if (infoBean != null) {
            mNewsDetailInfoBean = infoBean;
            bindData();
        }
    }

    public void bindNewsRecommendData(List<NewsBean> newsBeans) {
        LogUtils.e("bind news recommend data ");
        // The list is stored before the view check, so if this runs before onBindViews,
        // onUpdateViews can still apply it later.
        mRecommendNewsList = newsBeans;
        if (mRecommendRootView == null) {
            return;
        }

        if (mRecommendNewsList == null || mRecommendNewsList.isEmpty()) {
            mRecommendRootView.setVisibility(View.GONE);
            return;
        }

        mRecommendRootView.setVisibility(View.VISIBLE);
        // At most three titles are written: with five items, i runs from 0 to 2. Each TextView
        // carries its NewsBean as a tag, which the shared click listener reads back.
        for (int i = 0; i < mRecommendNewsList.size() && i <= 2; i++) {
            mTvNews[i].setText(mRecommendNewsList.get(i).title);
            mTvNews[i].setTag(mRecommendNewsList.get(i));
            mTvNews[i].setOnClickListener(mOnClickListener);
        }
    }

    /**
     * 绑定关键词内容
     *
     * @param keywords
     */
    public void bindKeywordData(List<String> keywords) {
        if (keywords == null || keywords.isEmpty() || mKeywordListView == null) {
            return;
        }

        // The adapter is created once, with the first non-empty list. Later calls only notify it
        // that its data changed.
        if (mKeyWordAdapter == null) {
            mKeyWordAdapter = new KeyWordAdapter(keywords);
            mKeywordListView.setAdapter(mKeyWordAdapter);
        } else {
            mKeyWordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // Reapplies the stored data so a rebound header shows the same content. Null fields make
        // these calls return early or hide the block.
        bindNewsDetailData(mNewsDetailInfoBean);
        bindNewsRecommendData(mRecommendNewsList);
    }

    @Override
    protected void onClickImage(String imgId, String uri) {
        onClickImage(mNewsDetailInfoBean, imgId);
    }

    @Override
    public int getWebViewId() {
        return R.id.web_view;
    }

    @Override
    protected String onBindDataKey(String key) {
        // Maps template keys to bean fields: title, source (from author), time (publishTime
        // formatted as yyyy-MM-dd HH:mm) and body. Any other key yields an empty string.
        return "title".equals(key) ? mNewsDetailInfoBean.title
                : "source".equals(key) ? mNewsDetailInfoBean.author
                : "time".equals(key) ? TimeUtils.timeFormat("yyyy-MM-dd HH:mm", mNewsDetailInfoBean.publishTime)
                : "body".equals(key) ? mNewsDetailInfoBean.body : "";
    }

    @Override
    protected WebImageBean onBindImageKey(String key) {
        // Scans in order for the first image whose ref equals the key. Returns null when the bean
        // has no image list or nothing matches.
        if (mNewsDetailInfoBean.images != null) {
            for (int i = 0; i < mNewsDetailInfoBean.images.size(); i++) {
                WebImageBean webImageBean = mNewsDetailInfoBean.images.get(i);
                String mapKey = webImageBean.ref;
                if (key.equals(mapKey)) {
                    return webImageBean;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    protected String getAssetsPath() {
        return "news/";
    }

    /**
     * Shared by all three title views. A view whose tag is not a NewsBean is ignored.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getTag() == null || !(v.getTag() instanceof NewsBean)) {
                return;
            }

            NewsBean newsBean = (NewsBean) v.getTag();

            onClickRecommendNews(newsBean);
        }
    };

    public abstract void onClickKeyword(String key);

    public abstract void onClickImage(NewsDetailInfoBean newsDetailInfoBean, String imgId);

    public abstract void onClickRecommendNews(NewsBean newsBean);

    private class KeyWordAdapter extends CommonAdapter<String> {

        protected KeyWordAdapter(List<String> data) {
            super(data);
        }

        @Override
        public AdapterItem<String> onCreateItem(int Type) {
            return new AdapterItem<String>() {

                private TextView mTvKeyword;

                @Override
                public int getLayoutResId() {
                    return R.layout.item_keyword;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    mTvKeyword = (TextView) root.findViewById(R.id.tv_keyword);
                }

                @Override
                public void onUpdateViews(String model, int position) {
                    super.onUpdateViews(model, position);
                    mTvKeyword.setText(model);

                }

                @Override
                public void onClickItem(String model, int position) {

                }

                @Override
                public void onLongClickItem(String model, int position) {

                }
            };
        }
    }
}
