/*
 * Binds one NewsBean to a magazine article row. onBindViews looks up the title, mark, summary,
 * top-tag and picture views once, onUpdateViews copies the bean's fields into them, and onSetViews
 * attaches row-wide click handlers. The handlers read the inherited model and position fields when
 * they fire, so they report whatever the row was last updated with. Click and long-click end in
 * onClickItem and onLongClickItem, which are empty here.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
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

public class NewsMagazineArticleItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;

    public TextView mTvMark;

    public TextView mTvSummary;

    public FrescoImageView mNewsPic;

    public TextView mTvTop;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_magazine_article;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvMark = (TextView) root.findViewById(R.id.tv_mark);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mTvSummary = (TextView) root.findViewById(R.id.tv_news_intro);
        mTvTop = (TextView) root.findViewById(R.id.tv_top);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        mTvMark.setText(model.showMark);
        mTvSummary.setText(model.summary);
        // The top tag is hidden with GONE rather than INVISIBLE, so a row that is not on top
        // leaves no gap where the tag would be.
        mTvTop.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);
        // Both branches set a color, so a recycled row never keeps the read or unread color of the
        // item it showed before.
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }
        // With no big image the previous picture is cleared, so a recycled row does not show the
        // last item's picture.
        if (!StringUtils.isEmpty(model.bigImage)){
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.bigImage)));
        } else {
            mNewsPic.setImageURI((Uri) null);
        }
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The row root takes the tap, not a child view, and it passes the current model and
        // position to onClickItem.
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
                // Returning false leaves the long press unconsumed, so Android may still deliver
                // the ordinary click when the finger lifts.
                return false;
            }
        });
    }

    /**
     * Both hooks are empty, so taps do nothing unless a subclass overrides them.
     */
    @Override
    public void onClickItem(NewsBean model, int position) {
    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {
    }


}
