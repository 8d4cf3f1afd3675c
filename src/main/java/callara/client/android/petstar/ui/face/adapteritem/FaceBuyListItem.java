/*
 * Abstract list item that draws one face in the buy list: its name, icon, price, buy date, and a
 * download button or progress bar. onBindViews finds the views, onSetViews attaches the button
 * listener once, and onUpdateViews sets every view for each bound model. The button state depends
 * on where the face stands. If it is installed locally the button gets the grey look. If a
 * download task is running, a progress bar replaces the button. Otherwise the button gets the
 * normal download look. A subclass decides what a button click does through onClickDownloadButton.
 */
package callara.client.android.petstar.ui.face.adapteritem;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class FaceBuyListItem extends AdapterItem<FaceBean> {

    private TextView faceName;
    private ProgressBar downloadProgressBar;
    private TextView downloadButton;
    private TextView authorContent;
    private TextView costs;
    private ImageView goldIcon;
    private FrescoImageView faceIcon;
    private TextView oldGold;
    private RelativeLayout oldGoldLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.face_buy_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        faceName = (TextView) root.findViewById(R.id.face_name);
        costs = (TextView) root.findViewById(R.id.costs);
        downloadButton = (TextView) root.findViewById(R.id.download_button);
        authorContent = (TextView) root.findViewById(R.id.author_content);
        downloadProgressBar = (ProgressBar) root.findViewById(R.id.download_progress);
        goldIcon = (ImageView) root.findViewById(R.id.gold_icon);
        faceIcon = (FrescoImageView) root.findViewById(R.id.face_icon);
        oldGold = (TextView) root.findViewById(R.id.original_price);
        oldGoldLayout = (RelativeLayout) root.findViewById(R.id.original_price_ly);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Attached once per item view. The listener reads the model bound at click time, so
        // recycled rows act on their current face.
        downloadButton.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(FaceBean model, int position) {
        super.onUpdateViews(model, position);


        // A face whose local source already exists gets the grey button and skips the download
        // checks.
        if (AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(AccountManager.getInstance().getLoginAccount(), model)) {
            faceDownload(true);
        } else {
            // The zip path is checked for an existing file, and the download URL for a running
            // task.
            File downloadFile = AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().getLocalZip(model);
            //是否下载好
            if (FileUtils.checkFile(downloadFile) || DownloadController.getInstance().getRunningDownloadTask(model.downloadUrl) != null) {

                //任务是否存在
                BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(model.downloadUrl);
                if (task != null) {
                    //下载进度
                    int total = task.getSmallFileTotalBytes();
                    int current = task.getSmallFileSoFarBytes();
                    // A zero total or zero progress shows 0 and avoids dividing by zero.
                    if (total == 0 || current == 0) {
                        faceProgress(0);
                    } else {
                        // Float division keeps the fraction. Example: 300 of 1200 bytes gives 0.25
                        // × 100 = 25.
                        this.faceProgress((int) (Float.valueOf(current) / Float.valueOf(total) * 100));
                    }

                } else {
                    //为了定位下载任务需要的 FileDownloader
                    int index = FileDownloadUtils.generateId(model.downloadUrl, downloadFile.getAbsolutePath());
                    long current = FileDownloader.getImpl().getSoFar(index);
                    long total = FileDownloader.getImpl().getTotal(index);
                    if (total > 0 && current == total) {
                        this.faceDownload(false);
                    } else {
                        this.faceDownload(false);
                    }
                }

            } else {
                this.faceDownload(false);
            }

        }

        faceName.setText(model.name);

        // Three price cases. If gold is above 0, the amount shows with the gold icon, plus the old
        // price when oldGold is above 0. If gold is 0 and oldGold is above 0, pet_text_897 shows
        // in red with the old price. Otherwise pet_text_1006 shows with no old price.
        if (model.gold > 0) {
            costs.setText(String.valueOf(model.gold));
            costs.setTextColor(Color.parseColor("#ffb321"));
            goldIcon.setVisibility(View.VISIBLE);
            if (model.oldGold > 0) {
                oldGoldLayout.setVisibility(View.VISIBLE);
                oldGold.setText(String.valueOf(model.oldGold));
            } else {
                oldGoldLayout.setVisibility(View.GONE);
            }

        } else {
            goldIcon.setVisibility(View.GONE);
            if (model.oldGold > 0) {
                costs.setText(PetStringUtil.getString(R.string.pet_text_897));
                costs.setTextColor(Color.parseColor("#f2473d"));
                oldGoldLayout.setVisibility(View.VISIBLE);
                oldGold.setText(String.valueOf(model.oldGold));
            } else {
                costs.setText(PetStringUtil.getString(R.string.pet_text_1006));
                costs.setTextColor(Color.parseColor("#ffb321"));
                oldGoldLayout.setVisibility(View.GONE);
            }

        }

        faceIcon.setImageURI(Uri.parse(model.icon));


        // buyTime is read as epoch milliseconds and shown as year-month-day. Locale.ENGLISH keeps
        // the digits in ASCII.
        Date date = new Date(model.buyTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        authorContent.setText(sdf.format(date));

    }


    /**
     * Row clicks do nothing. Only the download button acts.
     */
    @Override
    public void onClickItem(FaceBean model, int position) {

    }

    @Override
    public void onLongClickItem(FaceBean model, int position) {

    }

    /**
     * Passes the item's currently bound model to the subclass's onClickDownloadButton.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickDownloadButton(model);
        }
    };

    public abstract void onClickDownloadButton(FaceBean faceBean);

    /**
     * true gives the grey background, grey text, the smaller face-download text size and
     * pet_text_946. false gives the regular background, white text and pet_text_494. Both show the
     * button and hide the progress bar. Text size is set on the paint in pixels.
     */
    public void faceDownload(boolean isUsable) {
        if (isUsable) {
            downloadButton.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_download_background_gray));
            downloadButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            downloadButton.getPaint().setTextSize(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.text_size_face_download));
            downloadButton.setText(PetStringUtil.getString(R.string.pet_text_946));
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.GONE);
        } else {
            downloadButton.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_download_background));
            downloadButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
            downloadButton.setText(PetStringUtil.getString(R.string.pet_text_494));
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.getPaint().setTextSize(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.txt_size_b3));
            downloadProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the button and shows the bar on a 0–100 scale, so callers pass a percentage.
     */
    public void faceProgress(int progress) {
        downloadButton.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setMax(100);
        downloadProgressBar.setProgress(progress);
    }


}
