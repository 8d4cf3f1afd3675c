/*
 * Renders one downloadable face pack as a list row, choosing among a downloaded look, a download
 * button and a progress bar, then filling in icon, name, badges and price. The choice comes from
 * checking, in order, the account's unpacked files, its local zip and any running download task
 * for the pack's URL. A tap on the download button hands the bound model to the subclass through
 * onClickDownloadButton. onBindViews must run before onSetViews and onUpdateViews, since both use
 * the views it looks up.
 */
package callara.client.android.petstar.ui.face.adapteritem;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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

public abstract class FaceListItem extends AdapterItem<FaceBean> {
    private FrescoImageView faceIcon;
    private TextView downloadButton;
    private ProgressBar downloadProgressBar;
    private TextView faceName;
    private TextView dynamic;
    private TextView costs;
    private ImageView goldIcon;
    private TextView state;
    private TextView oldGold;
    private RelativeLayout oldGoldLayout;

    /**
     * Reads the inherited model field when the click happens rather than capturing a model at
     * creation, so the same listener serves every bind of this row.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickDownloadButton(model);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.face_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        faceIcon = (FrescoImageView) root.findViewById(R.id.face_icon);
        faceName = (TextView) root.findViewById(R.id.face_name);
        dynamic = (TextView) root.findViewById(R.id.face_dynamic);
        costs = (TextView) root.findViewById(R.id.costs);
        goldIcon = (ImageView) root.findViewById(R.id.gold_icon);
        downloadButton = (TextView) root.findViewById(R.id.download_button);
        state = (TextView) root.findViewById(R.id.state);
        downloadProgressBar = (ProgressBar) root.findViewById(R.id.download_progress);
        oldGold = (TextView) root.findViewById(R.id.original_price);
        oldGoldLayout = (RelativeLayout) root.findViewById(R.id.original_price_ly);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        // The listener is attached once per view, not on every bind, because it looks up the
        // current model itself.
        downloadButton.setOnClickListener(mOnClickListener);
    }

    /**
     * Row taps and long presses do nothing; only the download button reacts.
     */
    @Override
    public void onClickItem(FaceBean model, int position) {
    }

    @Override
    public void onLongClickItem(FaceBean model, int position) {
    }

    @Override
    public void onUpdateViews(FaceBean model, int position) {
        super.onUpdateViews(model, position);

        // Three states. Unpacked files present shows the downloaded look. No local zip and no
        // running task shows the download button. Otherwise a running task shows its progress.
        if (AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(AccountManager.getInstance().getLoginAccount(), model)) {
            faceDownload(true);
        } else {
            // Only reached when the unpacked files are missing; the zip path is needed both for
            // the existence check and for the stored-progress lookup below.
            File file = AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().getLocalZip(model);
            // With neither a zip on disk nor a running task, nothing has started, so the plain
            // download button is shown.
            if (!FileUtils.checkFile(file) && DownloadController.getInstance().getRunningDownloadTask(model.downloadUrl) == null) {
                faceDownload(false);
            } else {
                // This branch means a zip exists or a task is running, so the task is fetched
                // again to tell the two apart.
                BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(model.downloadUrl);
                if (task != null) {
                    int total = task.getSmallFileTotalBytes();
                    int cur = task.getSmallFileSoFarBytes();
                    // Either count at zero shows an empty bar and keeps the division below from
                    // running on a zero total.
                    if (total == 0 || cur == 0) {
                        faceProgress(0);
                    } else {
                        // The ratio is computed in floating point and then scaled to a percent,
                        // for example 512 of 2048 bytes gives 0.25 * 100 = 25.
                        int value = (int) ((Float.valueOf(cur) / Float.valueOf(total))
                                * 100);
                        faceProgress(value);
                    }
                } else {
                    // A zip is present but no task is running, so the stored progress is looked up
                    // by an id built from the URL and the zip path; both outcomes below show the
                    // download button.
                    int downloadId = FileDownloadUtils.generateId(model.downloadUrl, file.getAbsolutePath());
                    long cur = FileDownloader.getImpl().getSoFar(downloadId);
                    long total = FileDownloader.getImpl().getTotal(downloadId);
                    if (total > 0 && cur == total) {
                        faceDownload(false);
                    } else {
                        faceDownload(false);
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(model.icon)) {
            faceIcon.setImageURI(Uri.parse(model.icon));
        }

        faceName.setText(model.name);
        // Only type 2 shows the dynamic label.
        dynamic.setVisibility(model.type == 2 ? View.VISIBLE : View.GONE);
        // A status other than 0, 1 or 2 leaves the badge as the previous bind set it.
        switch (model.status) {
            case 0:
                state.setVisibility(View.GONE);
                break;
            case 1:
                state.setVisibility(View.VISIBLE);
                state.setText("NEW");
                break;
            case 2:
                state.setVisibility(View.VISIBLE);
                state.setText("HOT");
                break;
        }
        // A positive gold price is shown in one colour with the gold icon, plus the old price when
        // one is set.
        if (model.gold > 0) {
            costs.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ffb321));
            costs.setText(String.valueOf(model.gold));
            goldIcon.setVisibility(View.VISIBLE);
            if (model.oldGold > 0) {
                oldGoldLayout.setVisibility(View.VISIBLE);
                oldGold.setText(String.valueOf(model.oldGold));
            } else {
                oldGoldLayout.setVisibility(View.GONE);
            }
        } else {
            // With no gold price, the text depends on whether an old price exists: pet_text_897 in
            // one colour with the old price shown, or pet_text_1006 with it hidden.
            if (model.oldGold > 0) {
                costs.setText(PetStringUtil.getString(R.string.pet_text_897));
                costs.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f2473d));
                oldGoldLayout.setVisibility(View.VISIBLE);
                oldGold.setText(String.valueOf(model.oldGold));
            } else {
                costs.setText(PetStringUtil.getString(R.string.pet_text_1006));
                costs.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ffb321));
                oldGoldLayout.setVisibility(View.GONE);
            }
            goldIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses decide what a download-button tap does; they receive the model bound at click
     * time.
     */
    public abstract void onClickDownloadButton(FaceBean model);

    /**
     * true gives the grey downloaded look with pet_text_946 and a smaller text size; false gives
     * the download button with white pet_text_494. Both hide the progress bar.
     */
    public void faceDownload(boolean download) {
        if (download) {
            downloadButton.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_download_background_gray));
            downloadButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            downloadButton.setText(PetStringUtil.getString(R.string.pet_text_946));
            downloadButton.setVisibility(View.VISIBLE);
            // Sets the size on the paint in raw pixels taken from the dimension resource,
            // bypassing TextView's own text-size unit.
            downloadButton.getPaint().setTextSize(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.text_size_face_download));
            downloadProgressBar.setVisibility(View.GONE);
        } else {
            downloadButton.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_download_background));
            downloadButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
            downloadButton.getPaint().setTextSize(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.txt_size_b3));
            downloadButton.setText(PetStringUtil.getString(R.string.pet_text_494));
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The bar's maximum is fixed at 100, so value must be a percent in 0..100.
     */
    public void faceProgress(int value) {
        downloadButton.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setMax(100);
        downloadProgressBar.setProgress(value);
    }
}
