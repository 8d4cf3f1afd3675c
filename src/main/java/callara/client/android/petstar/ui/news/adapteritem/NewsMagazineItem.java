/*
 * Binds a NewsBean to a magazine row that shows a title, mark, summary, top tag and picture.
 * onBindViews finds the views once and also fixes the summary color. onUpdateViews refills the
 * text, title color, top-tag visibility and picture for each bean. onSetViews wires row-wide click
 * and long-click to the onClickItem and onLongClickItem hooks, and those listeners read the
 * inherited model and position at click time, not when they are attached.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

public class NewsMagazineItem extends AdapterItem<NewsBean> {


    public View mRootLayout;

    public View mNewsItemLayout;

    public TextView mTvTitle;

    public FrescoImageView mNewsPic;

    public TextView mTvMark;

    public TextView mTvSummary;

    public TextView mTvTop;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_magazine;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mNewsItemLayout = root.findViewById(R.id.news_item_layout);
        mTvSummary = (TextView) root.findViewById(R.id.tv_news_intro);
        mRootLayout = root.findViewById(R.id.root_layout);
        mTvMark = (TextView) root.findViewById(R.id.tv_mark);
        // The summary color is set once here rather than on each update, so it stays whatever
        // SkinManager returned when the row was bound.
        mTvSummary.setTextColor(SkinManager.getInstance().getColor("skin_news_info_txt", R.color.skin_news_info_txt));
        mTvTop = (TextView) root.findViewById(R.id.tv_top);
    }


    @Override
    public void onSetViews() {
        super.onSetViews();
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
                // False leaves the long press unconsumed, so the normal click can still follow
                // when the press is released.
                return false;
            }
        });
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        // Read items get the skin_news_read color and unread ones skin_news_title_txt; setting a
        // color in both branches keeps recycled rows from carrying the old one.
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }
        mTvMark.setText(model.showMark);
        mTvSummary.setText(model.summary);
        // GONE, not INVISIBLE, so rows that are not on top leave no gap where the tag would be.
        mTvTop.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);
        // An empty or null bigImage skips loading and clears whatever picture the reused row
        // already shows.
        if (!StringUtils.isEmpty(model.bigImage)){
            // The picture URL comes from getSS300PicUrl and is parsed with UriUtils.parseUri,
            // unlike the article row, which uses a WebP URL and Uri.parse.
            mNewsPic.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(model.bigImage)));
        } else {
            mNewsPic.setImageURI((android.net.Uri) null);
        }
    }


    @Override
    public void onClickItem(NewsBean model, int position) {
    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {
    }
}
