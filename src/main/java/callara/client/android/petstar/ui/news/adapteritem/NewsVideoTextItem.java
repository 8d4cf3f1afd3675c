/*
 * Binds one news row in picture-and-text style: title, summary, time, play count, a small picture
 * and a pinned marker, with a video icon always shown. Views are found once in onBindViews, and
 * onUpdateViews refills them per item, colouring the title by read state through SkinManager.
 * Unlike the other items here, this class is concrete; row clicks and long clicks go to hooks that
 * are empty unless overridden.
 */
package callara.client.android.petstar.ui.news.adapteritem;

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

public class NewsVideoTextItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;
    public FrescoImageView mNewsPic;
    public TextView mTvSummary;
    public TextView mTvTime;
    public TextView mTvCount;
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
        imgIconVideo = (ImageView) root.findViewById(R.id.img_ic_video);
        mTvSummary = (TextView) root.findViewById(R.id.tv_news_intro);
        mTvTime = (TextView) root.findViewById(R.id.tv_time);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);
        // The summary colour is fetched once at bind time under the skin_news_info_txt key, so it
        // does not change per item.
        mTvSummary.setTextColor(SkinManager.getInstance().getColor("skin_news_info_txt", R.color.skin_news_info_txt));
        mTvTop = (TextView) root.findViewById(R.id.tv_top);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);

        mTvTitle.setText(model.title);

        // Both branches set a colour, so a reused row switches back correctly when the item's read
        // state differs.
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }

        if (model.createTime > 0) {
            mTvTime.setText(PetTimeUtils.timeFormat(model.createTime));
        }
        // The play count is hidden when there is no video sub-bean, so a reused row does not show
        // the previous item's count.
        if (model.video != null) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.video.videoPlayTimes));
        } else {
            mTvCount.setVisibility(View.GONE);
        }
        if (model.images != null && !model.images.isEmpty()) {
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(model.images.get(0))));
        } else {
            // Passing null clears the picture for items without images, again for row reuse.
            mNewsPic.setImageURI((Uri) null);
        }
        mTvSummary.setText(model.summary);
        // Set on every update, so this layout always marks itself as a video row.
        imgIconVideo.setVisibility(View.VISIBLE);
        // isTop() decides whether the pinned marker shows; both outcomes are written each time.
        mTvTop.setVisibility(model.isTop()?View.VISIBLE:View.GONE);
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
                // Returning false lets the ordinary click still be delivered after a long press.
                return false;
            }
        });
    }

    public void onClickItem(NewsBean newsBean, int position) {
    }

    public void onLongClickItem(NewsBean newsBean, int position) {

    }

}
