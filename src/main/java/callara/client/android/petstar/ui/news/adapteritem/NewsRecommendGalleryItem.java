/*
 * Fills a recommended-news row that shows up to three square thumbnails along with the title,
 * time, view count and image count. onBindViews stores the three picture views in a fixed array
 * and makes them square. onUpdateViews loads thumbnails from model.images into the first slots and
 * clears the rest. onSetViews sends taps to the empty click hooks, with the inherited model and
 * position read at tap time.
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

public class NewsRecommendGalleryItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;
    public TextView mTvTime;
    public TextView mTvCount;
    public TextView mImgCount;
    /**
     * Fixed at three slots; its length sets how many thumbnails one row can show and how far the
     * clearing loop runs.
     */
    public FrescoImageView[] mNewsPics = new FrescoImageView[3];

    public NewsRecommendGalleryItem(){
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_recommend_pic_gallery;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvTime = (TextView) root.findViewById(R.id.tv_time);
        mNewsPics[0] = (FrescoImageView) root.findViewById(R.id.img_pic);
        // An aspect ratio of 1.0 makes each thumbnail as tall as it is wide.
        mNewsPics[0].setAspectRatio(1.0f);
        mNewsPics[1] = (FrescoImageView) root.findViewById(R.id.img_pic2);
        mNewsPics[1].setAspectRatio(1.0f);
        mNewsPics[2] = (FrescoImageView) root.findViewById(R.id.img_pic3);
        mNewsPics[2].setAspectRatio(1.0f);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);
        mImgCount = (TextView) root.findViewById(R.id.img_count);

    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);

        mTvTitle.setText(model.title);                                        //标题
        if (model.isRead) {
            mTvTitle.setTextColor(Color.parseColor("#999999"));
        } else {
            mTvTitle.setTextColor(Color.parseColor("#ffffff"));
        }
        // Time is written only for a positive createTime; otherwise the view is left as it was.
        if (model.createTime > 0) {                                    //时间
            mTvTime.setText(PetTimeUtils.timeFormat(model.createTime));
        }
        // A count of zero is still shown; only a negative viewsNum hides the view.
        if (model.viewsNum>=0) {                                       //阅读次数
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.viewsNum));
        }else{
            mTvCount.setVisibility(View.GONE);
        }
        // imagesNum is shown as is, apart from the size of images, so a post with 7 images shows
        // "7" over three thumbnails.
        mImgCount.setText(String.valueOf(model.imagesNum));                    //图片计数
        if ((model.images != null)&&(!model.images.isEmpty())) {                                          //多张小图
            // i<=2 caps the loop at three images so it never indexes past mNewsPics; with one or
            // two images the remaining slots are cleared below.
            for(int i = 0; i<model.images.size()&&i<=2; i++){
                mNewsPics[i].setImageURI(Uri.parse(ImageDisplayer.getWebP320PicUrl(model.images.get(i))));
            }
        }
        // filled counts the slots the loop above just loaded. One image gives 1, so slots 1 and 2
        // are cleared. Five images give min(5,3)=3, so none are cleared. A null or empty list
        // gives 0, so all three are cleared.
        int filled = (model.images == null) ? 0 : Math.min(model.images.size(), mNewsPics.length);
        for (int i = filled; i < mNewsPics.length; i++) {
            mNewsPics[i].setImageURI((Uri) null);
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
