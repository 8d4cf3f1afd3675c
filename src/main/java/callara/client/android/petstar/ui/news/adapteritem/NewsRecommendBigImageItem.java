/*
 * Fills a recommended-news row built around one large picture, showing the title, creation time,
 * view count, image count and the picture itself. Views are looked up once in onBindViews and
 * refilled from each NewsBean in onUpdateViews. onSetViews routes row taps to the empty
 * onClickItem and onLongClickItem hooks, using the inherited model and position as they are when
 * the tap happens.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.graphics.Color;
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

public class NewsRecommendBigImageItem extends AdapterItem<NewsBean> {
    public TextView mTvTitle;
    public TextView mTvTime;
    public TextView mTvCount;
    public TextView mImgCount;
    public FrescoImageView mNewsPics;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_recommend_big_pic;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvTime = (TextView) root.findViewById(R.id.tv_time);
        mNewsPics = (FrescoImageView) root.findViewById(R.id.img_pic);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);
        mImgCount = (TextView) root.findViewById(R.id.img_count);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);

        mTvTitle.setText(model.title);                                 //标题
        if (model.isRead) {
            // Title color is a fixed hex value rather than a skin color: gray for read items and
            // white for unread ones.
            mTvTitle.setTextColor(Color.parseColor("#999999"));
        } else {
            mTvTitle.setTextColor(Color.parseColor("#ffffff"));
        }
        // Only a positive createTime is formatted; for zero or less, the text view keeps whatever
        // it already held.
        if (model.createTime > 0) {                                    //时间
            mTvTime.setText(PetTimeUtils.timeFormat(model.createTime));
        }
        // Zero views still shows a count; only a negative viewsNum hides the view, so -1 gives
        // GONE.
        if (model.viewsNum>=0) {                                       //阅读次数
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.viewsNum));
        }else{
            mTvCount.setVisibility(View.GONE);
        }

        // imagesNum is printed as a plain number, so 12 shows as "12".
        mImgCount.setText(String.valueOf(model.imagesNum));            //图片计数
        // Only null clears the picture; any other string, empty included, goes through
        // getWebPPicUrl and Uri.parse.
        if (model.bigImage != null) {                                  //大图
            mNewsPics.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.bigImage)));
        } else {
            mNewsPics.setImageURI((Uri) null);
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
            public boolean onLongClick(View view) {
                onLongClickItem(model, position);
                // False leaves the long press unconsumed, so a click may follow on release.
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
