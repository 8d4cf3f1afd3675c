/*
 * Renders a news row from a NewsBean with up to three thumbnails, title, time, view count, image
 * count and top label. The constructor allocates the three-slot picture array, and onBindViews
 * fills it and gives every picture the same aspect ratio. onUpdateViews resets and then refills
 * the thumbnails on every bind. onSetViews routes taps to the empty onClickItem and
 * onLongClickItem hooks.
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

public class NewsGalleryItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;

    public TextView mTvTime;

    /**
     * Always holds three slots, allocated in the constructor so that onBindViews can assign them
     * by index.
     */
    public FrescoImageView[] mNewsPics;

    public TextView mTvCount;

    public TextView mImgCount;

    public TextView mTvTop;

    public NewsGalleryItem() {
        mNewsPics = new FrescoImageView[3];
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_pic_gallery;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvTime = (TextView) root.findViewById(R.id.tv_time);

        mNewsPics[0] = (FrescoImageView) root.findViewById(R.id.img_pic);
        // Each of the three slots gets an aspect ratio of 1f.
        mNewsPics[0].setAspectRatio(1f);

        mNewsPics[1] = (FrescoImageView) root.findViewById(R.id.img_pic2);
        mNewsPics[1].setAspectRatio(1f);

        mNewsPics[2] = (FrescoImageView) root.findViewById(R.id.img_pic3);
        mNewsPics[2].setAspectRatio(1f);

        mTvCount = (TextView) root.findViewById(R.id.tv_count);
        mImgCount = (TextView) root.findViewById(R.id.img_count);
        mTvTop = (TextView) root.findViewById(R.id.tv_top);

    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);

        // Both branches set a colour, so a reused row never keeps the previous model's read state
        // colour.
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }

        // The time text is set only for a positive createTime.
        if (model.createTime > 0) {
            mTvTime.setText(PetTimeUtils.timeFormat(model.createTime));
        }

        // A viewsNum of 0 still shows the count; only negative values hide it.
        if (model.viewsNum >= 0) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.viewsNum));
        } else {
            mTvCount.setVisibility(View.GONE);
        }

        mImgCount.setText(String.valueOf(model.imagesNum));

        mTvTop.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);

        // All three thumbnails are hidden first, so slots not covered by this model's images do
        // not keep a previous row's pictures. INVISIBLE rather than GONE keeps their space, so the
        // row layout stays the same whatever the image count.
        mNewsPics[0].setVisibility(View.INVISIBLE);
        mNewsPics[1].setVisibility(View.INVISIBLE);
        mNewsPics[2].setVisibility(View.INVISIBLE);

        if (model.images != null && !model.images.isEmpty()) {
            // Shows the thumbnails in order, capped at three. With two images, slots 0 and 1
            // become visible and slot 2 stays invisible; with five, only the first three are used.
            // Each slot uses the 320 WebP URL from ImageDisplayer.
            for (int i = 0; i < model.images.size() && i <= 2; i++) {
                mNewsPics[i].setVisibility(View.VISIBLE);
                mNewsPics[i].setImageURI(Uri.parse(ImageDisplayer.getWebP320PicUrl(model.images.get(i))));
            }
        }
    }

    @Override
    public void onSetViews() {
        // The listeners read the model and position fields when tapped, so they follow later
        // rebinds.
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
