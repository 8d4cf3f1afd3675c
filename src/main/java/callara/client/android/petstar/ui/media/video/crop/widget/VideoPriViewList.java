/*
 * Shows a horizontal strip of video thumbnails with a black spacer cell at each end. A fixed
 * number of cells fills the screen width, and longer videos add cells that scroll. loadData works
 * out the cell count, the cell width and the second shown by each cell. It clears cached
 * thumbnails, then requests thumbnails for the distinct seconds and refreshes every cell whose
 * second matches each result. The adapter maps position p to frame p-1 when binding,
 * getScrollOffset turns the scroll state into a pixel offset, and release cancels whichever
 * thumbnail request is current.
 */
package callara.client.android.petstar.ui.media.video.crop.widget;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.VideoController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自适应图片数量自动缩放显示
 */
public class VideoPriViewList {

    private RecyclerView mRecyclerView;
    private SampleBitmapAdapter mSampleBitmapAdapter;

    /**
     * Width of each spacer cell: 12dp plus the crop handle width, the same margin that
     * calculatePreviewWidth subtracts twice.
     */
    private int mHeaderWith;

    public VideoPriViewList(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;

        Context mContext = recyclerView.getContext();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setHorizontalScrollBarEnabled(false);

        mSampleBitmapAdapter = new SampleBitmapAdapter(mContext);
        mRecyclerView.setAdapter(mSampleBitmapAdapter);

        mHeaderWith = ScreenUtils.dp2px(recyclerView.getContext(), 12) + CropView._drawableWidth;
    }

    /**
     * Possibly fractional number of preview cells; its fractional part sets the width of a
     * shortened last cell.
     */
    private float mPreviewCountFloat;

    /**
     * 60秒以内显示默认数量的预览图，超过60秒按视频长度等比增加
     */
    private float calculatePreviewCountFloat(int defCount, int videoDuration) {
        // Example: defCount 9 and 90 seconds give 9*90/60 = 13.5 cells, while any duration under
        // 60 keeps 9.
        return videoDuration < 60 ? defCount : defCount * videoDuration / 60f;
    }

    /**
     * 中间都是预览图片，两端各预留{@link CropView#_drawableWidth}大小的空间
     *
     * @see CropView#_drawableWidth
     */
    private float mPreviewWidth;

    /**
     * Divides the width left after both spacers by count using integer division, so a few pixels
     * may go unused; e.g. 1080 px of free width and a count of 9 give 120 px.
     */
    private int calculatePreviewWidth(Context context, int count) {
        int width = ScreenUtils.getScreenWidth(context) - CropView._drawableWidth * 2 - ScreenUtils.dp2px(context, 12) * 2;
        return width / count;
    }

    /**
     * 要显示的帧时间，单位是秒
     */
    private List<Integer> mPreviewFrames;

    /**
     * Produces one second per cell: i*duration/count for each i from 1 while i < count, then the
     * full duration, so a count of at least 1 yields ceil(count) entries, matching mPreviewCount.
     * Example: 90 seconds and 13.5 give 6, 13, 20, ..., 86, 90, which is 14 entries. Short videos
     * repeat seconds: 5 seconds over 9 cells gives 0, 1, 1, 2, and so on.
     */
    private List<Integer> getPreviewMills(int videoDuration, float count) {
        List<Integer> mills = new ArrayList<>();

        for (int i = 1; i < count; i++) {
            if (i < count) {
                mills.add((int) (i * videoDuration / count));
            }
        }

        // The last cell always shows the final second, even when count is fractional.
        mills.add(videoDuration);

        return mills;
    }

    /**
     * Keeps the first occurrence of each value in its original order, so a repeated second is
     * requested only once.
     */
    private List<Integer> getDistinctList(List<Integer> list) {
        List<Integer> newList = new ArrayList<>();
        for (Integer index : list) {
            if (!newList.contains(index)) {
                newList.add(index);
            }
        }

        return newList;
    }

    private int mPreviewCount;

    private Controller mLoadThumbController;

    private String mVideoPath;

    public void loadData(final BaseActivity activity, final String videoPath, final int videoDuration) {
        // Number of 40dp cells that fit the screen width. It also sets the cell width below, so
        // cells keep that width however long the video is, and extra cells scroll.
        int defCount = ScreenUtils.getScreenWidth(activity) / ScreenUtils.dp2px(activity, 40);

        mPreviewCountFloat = calculatePreviewCountFloat(defCount, videoDuration);
        // Rounded up so a fractional remainder still gets its own, narrower cell.
        mPreviewCount = (int) Math.ceil(mPreviewCountFloat);

        mPreviewWidth = calculatePreviewWidth(activity, defCount);

        mPreviewFrames = getPreviewMills(videoDuration, mPreviewCountFloat);
        mVideoPath = videoPath;

        // Cached thumbnails are cleared first, and the thumbnail request starts only in the
        // completion callback. The field then holds the second controller, so release cancels
        // whichever step is running.
        mLoadThumbController = VideoController.getInstance().clearAllVideoThumbs(activity.getLoginAccount(), new Listener<Boolean>() {
            @Override
            public void onComplete(Controller controller) {
                mLoadThumbController = VideoController.getInstance().getVideoThumbs(activity.getLoginAccount(), videoPath,
                                getDistinctList(mPreviewFrames), new Listener<Integer>() {

                            @Override
                            public void onNext(Controller controller, Integer result) {
                                // Scans every position instead of stopping at the first match,
                                // because repeated seconds map one result to several cells.
                                for (int i = 0; i < mPreviewFrames.size(); i++) {
                                    int sec = mPreviewFrames.get(i);
                                    if (sec == result) {
                                        /**
                                         * 加1的原因在于左边留了一帧空的占位图
                                         * @see SampleBitmapAdapter#onCreateViewHolder
                                         */
                                        mSampleBitmapAdapter.notifyItemChanged(i + 1);
                                    }
                                }
                            }
                        });
            }
        });
    }

    public void release() {
        if (mLoadThumbController != null) {
            mLoadThumbController.cancelController();
        }
    }

    /**
     * Measures from the first completely visible item: the spacer width plus one cell width for
     * each earlier preview cell, minus that item's left edge. It assumes earlier cells share this
     * item's width. Example: item 3 at left 20, with 120 px cells and a 60 px spacer, gives 60 +
     * 2*120 - 20 = 280. Returns 0 while the list has no children.
     */
    public int getScrollOffset() {
        int leftOffset = 0;
        if (mRecyclerView.getChildCount() > 0) {
            LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
            int firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            View viewItem = linearLayoutManager.findViewByPosition(firstVisibleItemPosition);
            if (firstVisibleItemPosition == 0) {
                leftOffset = -viewItem.getLeft();
            } else {
                leftOffset = mHeaderWith
                        + (firstVisibleItemPosition - 1) * viewItem.getWidth()
                        - viewItem.getLeft();
            }
        }

        return leftOffset;
    }

    /**
     * View types: 1 for the black spacers at the first and last positions, 2 for full preview
     * cells, 3 for a shortened final preview cell.
     */
    private class SampleBitmapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;

        public SampleBitmapAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 1) {
                View view = new View(parent.getContext());
                view.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
                view.setLayoutParams(new RecyclerView.LayoutParams(mHeaderWith, CropView._drawableHeight));
                holder = new EmptyHolder(view);
            } else {
                FrescoImageView imageView = new FrescoImageView(mContext);
                imageView.setLayoutParams(new RecyclerView.LayoutParams((int) mPreviewWidth, CropView._drawableHeight));
                if (viewType == 3) {
                    imageView.setDraweeHierarchy(ScalingUtils.ScaleType.CENTER_CROP);
                    // Replaces the params set above with a fraction of the cell width. For
                    // example, 13.5 cells rounded up to 14 gives half a cell, cropped around the
                    // centre.
                    imageView.setLayoutParams(new RecyclerView.LayoutParams((int) (mPreviewWidth * (mPreviewCountFloat + 1 - mPreviewCount)), CropView._drawableHeight));
                }
                holder = new SampleBitmapAdapterViewHolder(imageView);
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            boolean isHead = position == 0;
            boolean isTail = (position == getItemCount() - 1);
            if (isHead || isTail) {
                return 1;
            } else {
                // 最后一帧不足整帧时，宽度按比例缩短
                boolean isLastFrame = !checkLastFrame() && position == getItemCount() - 2;
                return isLastFrame ? 3 : 2;
            }
        }

        /**
         * Both fields come from the same loadData call, so the difference is exactly 0 for a whole
         * count and lies between -1 and 0 otherwise.
         */
        private boolean checkLastFrame() {
            // 判断最后一帧是否完整
            return VideoPriViewList.this.mPreviewCountFloat - VideoPriViewList.this.mPreviewCount == 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SampleBitmapAdapterViewHolder) {
                SampleBitmapAdapterViewHolder smHolder = (SampleBitmapAdapterViewHolder) holder;
                // The position is shifted back by one for the leading spacer. The file comes from
                // the cache filled by getVideoThumbs, which may not hold this second yet.
                File thumbFIle = VideoController.getInstance().getVideoThumb(AccountManager.getInstance().getLoginAccount(),
                        mVideoPath, mPreviewFrames.get(position - 1));
                if (thumbFIle != null && thumbFIle.exists()) {
                    smHolder.imageView.setImageURI(Uri.fromFile(thumbFIle));
                } else {
                    // Resets the image so a recycled cell shows no frame until its thumbnail
                    // arrives and notifyItemChanged rebinds it.
                    smHolder.imageView.setImageURI(Uri.EMPTY);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Adds the two spacers; before loadData the count is 0, so only the spacers exist.
            return mPreviewCount + 2;
        }
    }

    private static class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    private static class SampleBitmapAdapterViewHolder extends RecyclerView.ViewHolder {

        private FrescoImageView imageView;

        public SampleBitmapAdapterViewHolder(View itemView) {
            super(itemView);

            imageView = (FrescoImageView) itemView;
        }
    }
}
