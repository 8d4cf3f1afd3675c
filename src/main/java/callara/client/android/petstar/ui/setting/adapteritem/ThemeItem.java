/*
 * Binds one theme entry: cover, name, promotion tag, a status or price line, download size,
 * progress bar and selection icon. onUpdateViews picks one display state per theme and sets each
 * view that state shows or hides. The size text, cover and selection icon share one click
 * listener, which hands the item's model to abstract callbacks that a subclass supplies.
 */
package callara.client.android.petstar.ui.setting.adapteritem;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.MidLineTextView;
import callara.client.android.utils.java.UriUtils;

import org.apache.commons.io.FileUtils;

public abstract class ThemeItem extends AdapterItem<ThemeBean> {
    public TextView mTvThemeName;
    public TextView mTvTag;
    public FrescoImageView mImgTheme;
    public TextView mTvCost;
    public TextView mTvSize;
    public ProgressBar mDownloadProgress;
    public ImageView mImgThemeSelStatus;
    public MidLineTextView mTvOutdatedCost;

    @Override
    public int getLayoutResId() {
        return R.layout.item_theme;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        mTvThemeName = (TextView) itemView.findViewById(R.id.tv_theme_name);
        mTvTag = (TextView) itemView.findViewById(R.id.tv_tag);
        mImgTheme = (FrescoImageView) itemView.findViewById(R.id.img_theme);
        mTvCost = (TextView) itemView.findViewById(R.id.tv_cost);
        mTvSize = (TextView) itemView.findViewById(R.id.tv_theme_size);
        mDownloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progress);
        mImgThemeSelStatus = (ImageView) itemView.findViewById(R.id.sel_theme);
        // All three clickable views share one listener, which tells them apart by view id.
        mImgThemeSelStatus.setOnClickListener(mOnClickListener);
        mTvSize.setOnClickListener(mOnClickListener);
        mImgTheme.setOnClickListener(mOnClickListener);
        mTvOutdatedCost = (MidLineTextView) itemView.findViewById(R.id.tv_outdated);
        // The struck-through old price gets its line color once, at bind time, not on every
        // update.
        mTvOutdatedCost.setLineColor(ContextCompat.getColor(BaseApplication.app,R.color.cccccc));
    }

    @Override
    public void onUpdateViews(ThemeBean data, int position) {
        super.onUpdateViews(data, position);
        mImgTheme.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(data.coverImage)));
        mTvThemeName.setText(data.themeName);
        // Hidden at the start of every update and shown again only in the discount and
        // limited-free price cases, so a reused row does not keep an old price.
        mTvOutdatedCost.setVisibility(View.GONE);
        // Tag precedence: a limited-free activity beats hot, which beats new, so a theme that is
        // both hot and new shows only the hot tag.
        if (data.activityType == 2) {//限时0元
            mTvTag.setVisibility(View.VISIBLE);
            mTvTag.setText(BaseApplication.app.getString(R.string.free));
        } else if (data.isHot == 1) {
            mTvTag.setVisibility(View.VISIBLE);
            mTvTag.setText(BaseApplication.app.getString(R.string.hot));
        } else if (data.isNew == 1) {
            mTvTag.setVisibility(View.VISIBLE);
            mTvTag.setText(BaseApplication.app.getString(R.string.tag_new));
        } else {
            mTvTag.setVisibility(View.GONE);
        }
        // State precedence: current theme, then default theme, then bought and downloaded,
        // then downloading, and finally the purchase or
        // price view.
        if (SkinManager.getInstance().isCurrTheme(data)) {
            setTvCost(BaseApplication.app.getString(R.string.using),null, R.color.c999999);
            mImgThemeSelStatus.setVisibility(View.VISIBLE);
            mImgThemeSelStatus.setImageResource(R.drawable.ic_select);
            mTvSize.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.GONE);
        } else if (data.isDefault == 1) {
            setTvCost("",null, R.color.c999999);
            mImgThemeSelStatus.setVisibility(View.VISIBLE);
            mImgThemeSelStatus.setImageResource(R.drawable.ic_unselect);
            mTvSize.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.GONE);
        } else if (data.status == 1 && data.downloadStatus == ThemeBean.DOWNLOAD_STATUS_COMPLETE) {
            setTvCost(BaseApplication.app.getString(R.string.downloaded),null, R.color.c999999);
            mImgThemeSelStatus.setVisibility(View.VISIBLE);
            mImgThemeSelStatus.setImageResource(R.drawable.ic_unselect);
            mTvSize.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.GONE);
        } else if (data.downloadStatus == ThemeBean.DOWNLOAD_STATUS_RUNNING) {
            setTvCost(BaseApplication.app.getString(R.string.downloading),null, R.color.c999999);
            mTvSize.setVisibility(View.GONE);
            mImgThemeSelStatus.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.VISIBLE);
            // The progress value is used as stored on the bean. The selection icon is hidden, so
            // the theme cannot be switched to while it downloads.
            mDownloadProgress.setProgress(data.downloadProgress);
        } else {
            // Price precedence in this branch: bought, then consumeType 1, then discount
            // (activityType 1), then limited free (activityType 2), then the plain price with the
            // icon. For example, activityType 1 with discountCount 30 and consumeCount 50 shows 30
            // with the icon and 50 struck through.
            if (data.status == 1) {//已购买 但是没有下载
                setTvCost(BaseApplication.app.getString(R.string.bought), null,R.color.c999999);
            }else if (data.consumeType == 1) {
                setTvCost(BaseApplication.app.getString(R.string.pet_text_1006),null, R.color.ffb321);
            }else if (data.activityType == 1){ //限时折扣
                setTvCost(String.valueOf(data.discountCount), ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_god), R.color.ffb321);
                mTvOutdatedCost.setVisibility(View.VISIBLE);
                mTvOutdatedCost.setText(String.valueOf(data.consumeCount));
            } else if (data.activityType == 2){ //限时0元
                setTvCost(BaseApplication.app.getString(R.string.limit_free),null, R.color.f2473d);
                mTvOutdatedCost.setVisibility(View.VISIBLE);
                mTvOutdatedCost.setText(String.valueOf(data.consumeCount));
            }else {//用钻石购买
                setTvCost(String.valueOf(data.consumeCount), ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_god), R.color.ffb321);
            }
            mTvSize.setVisibility(View.VISIBLE);
            // commons-io rounds down to whole units, so 2,500,000 bytes shows as 2 MB. This text
            // also serves as the download button.
            mTvSize.setText(FileUtils.byteCountToDisplaySize(data.size));
            mImgThemeSelStatus.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The drawable goes to the left of the text, and null clears any icon left from an earlier
     * bind. resId is a color resource.
     */
    private void setTvCost(String content,Drawable drawable, int resId) {
        mTvCost.setText(content);
        mTvCost.setTextColor(ContextCompat.getColor(BaseApplication.app, resId));
        mTvCost.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void onClickItem(ThemeBean data, int position) {
    }

    @Override
    public void onLongClickItem(ThemeBean data, int position) {

    }

    /**
     * Dispatches on the tapped view's id and passes the inherited model field. Views set to GONE
     * get no taps, so onClickDownloadTheme is reached only in the final price state, and
     * onClickChangeTheme only in the in-use, default and downloaded states.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            if (view.getId() == R.id.tv_theme_size) {
                onClickDownloadTheme(model);
            } else if (view.getId() == R.id.img_theme) {
                onClickImageTheme(model);
            } else if (view.getId() == R.id.sel_theme) {
                onClickChangeTheme(model);
            }
        }
    };

    public abstract void onClickDownloadTheme(ThemeBean data);

    public abstract void onClickImageTheme(ThemeBean data);

    public abstract void onClickChangeTheme(ThemeBean data);
}
