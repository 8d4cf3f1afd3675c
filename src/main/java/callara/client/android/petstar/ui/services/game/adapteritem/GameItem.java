/*
 * Binds a GameBean to a game list row: icon, name, introduction, an optional type label, a
 * divider, and either an action button or a download progress bar with percentage text.
 * onUpdateViews chooses between the button label and the progress display from the bean's status.
 * Subclasses decide whether the divider shows and what happens when the button or the progress bar
 * is clicked. updateProgress lets a caller refresh the progress display without a full rebind.
 */
package callara.client.android.petstar.ui.services.game.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GameBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class GameItem extends AdapterItem<GameBean> {
    public FrescoImageView icon;
    public TextView name;
    public TextView introduce;
    public TextView itemType;
    public View line;
    public TextView downloadButton;
    public ProgressBar mProgressBar;
    public TextView mTvProgress;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView)root.findViewById(R.id.icon);
        name = (TextView)root.findViewById(R.id.name);
        introduce = (TextView)root.findViewById(R.id.introduce);
        line = root.findViewById(R.id.line);
        itemType = (TextView)root.findViewById(R.id.item_type);
        downloadButton = (TextView)root.findViewById(R.id.download_button);
        mTvProgress = (TextView)root.findViewById(R.id.tv_progress);
        mProgressBar = (ProgressBar)root.findViewById(R.id.download_progress);
    }

    @Override
    public void onUpdateViews(final GameBean gameBean, int position) {
        super.onUpdateViews(gameBean, position);
        // The raw icon value passes through the WebP 160 URL helper and is then parsed into a Uri
        // for the image view.
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(gameBean.icon)));
        name.setText(gameBean.name);
        introduce.setText(gameBean.introduce);
        // The type label is hidden when getItemTypeName returns null or an empty string, so rows
        // without a type take no space.
        if (TextUtils.isEmpty(gameBean.getItemTypeName())) {
            itemType.setVisibility(View.GONE);
        } else {
            itemType.setVisibility(View.VISIBLE);
            itemType.setText(gameBean.getItemTypeName());
        }
        line.setVisibility(isShowLine() ? View.VISIBLE : View.GONE);
        // Each branch either shows the button with a status-specific string or, for
        // STATUS_DOWNLOADING only, shows the progress views instead. Any status not matched here
        // falls through to the last branch and its default string.
        if(gameBean.status == GameBean.STATUS_INSTALLED || gameBean.status == GameBean.STATUS_WEB_APP){
            downloadButton.setText(BaseApplication.app.getString(R.string.game_come_in));
            setProgressViewVisibility(View.GONE);
        }else if(gameBean.status == GameBean.STATUS_DOWNLOAD_COMPLETE){
            downloadButton.setText(BaseApplication.app.getString(R.string.install));
            setProgressViewVisibility(View.GONE);
        }else if(gameBean.status == GameBean.STATUS_DOWNLOADING){
            setProgressViewVisibility(View.VISIBLE);
            mProgressBar.setProgress(gameBean.downloadProgress);
            // Progress is shown as a whole-number percentage: a downloadProgress of 42 sets the
            // bar's progress to 42 and the text to "42%". The button text is left untouched here
            // because the button is hidden.
            mTvProgress.setText(gameBean.downloadProgress + "%");
        }else if (gameBean.status == GameBean.STATUS_DOWNLOAD_PAUSE) {
            setProgressViewVisibility(View.GONE);
            downloadButton.setText(BaseApplication.app.getString(R.string.game_go_on));
        }else {
            setProgressViewVisibility(View.GONE);
            downloadButton.setText(BaseApplication.app.getString(R.string.pet_text_494));
        }


        // Listeners are replaced on every bind, so a recycled row reports the bean it currently
        // shows rather than one bound earlier.
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickDownloadButton(gameBean);
            }
        });
        mProgressBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickProgressBar(gameBean);
            }
        });
    }

    /**
     * Keeps the bar and the percentage text in step and gives the button the opposite state. GONE
     * shows the button; any other value, VISIBLE or INVISIBLE, hides it.
     */
    private void setProgressViewVisibility(int visibility){
        mProgressBar.setVisibility(visibility);
        mTvProgress.setVisibility(visibility);
        downloadButton.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLongClickItem(GameBean item, int position) {

    }

    /**
     * Switches the row into the downloading display with the given percentage without changing the
     * bean. A later onUpdateViews redraws from the bean's own status and downloadProgress.
     */
    public void updateProgress(int progress){
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(progress);
        downloadButton.setVisibility(View.GONE);
        mTvProgress.setVisibility(View.VISIBLE);
        mTvProgress.setText(progress + "%");
    }
    public abstract boolean isShowLine();

    public abstract void onClickDownloadButton(GameBean gameBean);

    public abstract void onClickProgressBar(GameBean gameBean);
}
