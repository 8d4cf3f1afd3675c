/*
 * Lists the device's photos or videos, chosen by mMediaType, in a three-column grid fed page by
 * page from ResourceController, and reports picks to the host through Callback. Settings and any
 * preselected files come from the arguments. mSelectedList holds the picks, and the grid reads it
 * to draw check marks. Scrolling near the end calls loadPage, which allows one request at a time
 * and stops for good once a page comes back short, empty or failed.
 */
package callara.client.android.petstar.ui.media.gallery;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.http.bean.GetImageBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The grid of the device's images or videos, newest first, loaded a page at a time as it scrolls.
 * In single mode a tap picks the item; in multi mode taps mark and unmark items up to the maximum.
 */
public class MultiMediaSelectorFragment extends PetstarFragment {

    /**
     * The host activity implements this: onSingleMediaSelected is used in single mode, and the
     * other three are used in multi mode.
     */
    public interface Callback {
        void onSingleMediaSelected(Media media);

        void onMediaSelected(Media media);

        void onMediaUnselected(Media media);

        /**
         * The whole selection; force asks the host to return it at once.
         */
        void onDone(List<Media> selectedMedies, boolean force);
    }

    /**
     * The number of items asked for per request; a page this full means another may follow.
     */
    private static final int PAGE_SIZE = 60;

    private Callback mCallback;
    private MediaAdapter mMediaAdapter;
    /**
     * Holds the current picks in tap order; its contents decide each cell's check mark and the
     * limit check in onClickMedia.
     */
    private final ArrayList<Media> mSelectedList = new ArrayList<>();
    private int mMaxSelectCount;
    private int mMode;
    private int mMediaType;
    /**
     * The page number sent with the next request; it starts at 1 and rises only after a non-empty
     * page.
     */
    private int mPageNo = 1;
    private boolean hasMore = true;
    /**
     * Non-null while a request is out; loadPage will not start another until a listener callback
     * clears it.
     */
    private Controller mLoadController;

    @Override
    public void onSafeAttach(Context context) {
        super.onSafeAttach(context);
        // If the host does not implement Callback, mCallback stays null and taps do nothing.
        if (context instanceof Callback) {
            mCallback = (Callback) context;
        }
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_media_selector, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the grid allows nine picks, in multi mode, from images.
        mMaxSelectCount = args.getInt(MultiMediaSelectorActivity.EXTRA_SELECT_COUNT, 9);
        mMode = args.getInt(MultiMediaSelectorActivity.EXTRA_SELECT_MODE, MultiMediaSelectorActivity.MODE_MULTI);
        mMediaType = args.getInt(MultiMediaSelectorActivity.EXTRA_SELECT_MEIDA_TYPE, MultiMediaSelectorActivity.MEDIA_TYPE_IMG);
        // Entries that are not Media are skipped.
        Object[] defaults = (Object[]) args.getSerializable("default_result");
        if (defaults != null) {
            for (Object media : defaults) {
                // A default file that is gone can no longer be chosen.
                if (media instanceof Media && new File(((Media) media).path).exists()) {
                    mSelectedList.add((Media) media);
                }
            }
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.grid);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        mMediaAdapter = new MediaAdapter();
        recyclerView.setAdapter(mMediaAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads when the last visible cell is within nine of the end, which is three rows
                // of three; for example, with 60 items, reaching position 51 starts page 2.
                // Repeated scroll events start no second request, because loadPage returns while
                // one is running.
                if (layoutManager.findLastVisibleItemPosition() >= mMediaAdapter.getItemCount() - 9) {
                    loadPage();
                }
            }
        });

        if (mCallback != null && mMode == MultiMediaSelectorActivity.MODE_MULTI) {
            // Reports the preselected files to the host before any tap, with force false; a copy
            // is passed so the host cannot change mSelectedList.
            mCallback.onDone(new ArrayList<>(mSelectedList), false);
        }
        // Loads the first page without waiting for a scroll.
        loadPage();
    }

    private void loadPage() {
        if (!hasMore || mLoadController != null) {
            return;
        }
        Listener<GetImageBean> listener = new Listener<GetImageBean>() {
            @Override
            public void onNext(Controller controller, GetImageBean result) {
                mLoadController = null;
                // An empty page ends paging and leaves mPageNo unchanged.
                if (result == null || result.medias == null || result.medias.isEmpty()) {
                    hasMore = false;
                    return;
                }
                mPageNo++;
                // A full page of 60 lets another request follow, while a page of 45 is taken as
                // the last one.
                hasMore = result.medias.size() >= PAGE_SIZE;
                mMediaAdapter.addDatas(result.medias);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mLoadController = null;
                // A failed page stops all further loading for this fragment; there is no retry.
                hasMore = false;
                ToastUtils.show(getContext(), error.getDetail());
            }
        };
        if (mMediaType == MultiMediaSelectorActivity.MEDIA_TYPE_VIDEO) {
            mLoadController = ResourceController.getInstance().getAllVideo(getLoginAccount(), mPageNo, PAGE_SIZE, listener);
        } else {
            mLoadController = ResourceController.getInstance().getAllPhoto(getLoginAccount(), mPageNo, PAGE_SIZE, listener);
        }
    }

    private void onClickMedia(Media media) {
        if (mCallback == null) {
            return;
        }
        if (mMode == MultiMediaSelectorActivity.MODE_SINGLE) {
            mCallback.onSingleMediaSelected(media);
            return;
        }
        // contains and remove go by Media.equals.
        if (mSelectedList.contains(media)) {
            mSelectedList.remove(media);
            mCallback.onMediaUnselected(media);
        } else if (mSelectedList.size() >= mMaxSelectCount) {
            ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.media_select_max), mMaxSelectCount));
            return;
        } else {
            mSelectedList.add(media);
            mCallback.onMediaSelected(media);
        }
        // The whole grid is redrawn because only the tapped model is known, not its position.
        mMediaAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The pending page request is cancelled before the adapter is released.
        cancelController(mLoadController);
        releaseCommonAdapter(mMediaAdapter);
    }

    private class MediaAdapter extends CommonRcvAdapter<Media> {

        MediaAdapter() {
            super(null);
        }

        @Override
        public AdapterItem<Media> onCreateItem(int viewType) {
            return new AdapterItem<Media>() {
                private FrescoImageView image;
                private View check;
                private TextView duration;

                @Override
                public int getLayoutResId() {
                    return R.layout.media_selector_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    image = (FrescoImageView) root.findViewById(R.id.image);
                    check = root.findViewById(R.id.check);
                    duration = (TextView) root.findViewById(R.id.duration);
                    image.setAspectRatio(1.0f);
                }

                @Override
                public void onUpdateViews(Media model, int position) {
                    super.onUpdateViews(model, position);
                    // Falls back to the file itself when there is no thumbnail.
                    String thumb = !TextUtils.isEmpty(model.thumb) ? model.thumb : model.path;
                    // A video without a thumbnail gets an empty image; its own file path is not
                    // loaded as a picture.
                    if (model.isVideo() && TextUtils.isEmpty(model.thumb)) {
                        image.setImageURI(Uri.EMPTY);
                    } else {
                        image.setImageURI(Uri.fromFile(new File(thumb)));
                    }
                    // Check marks appear only in multi mode; single mode picks on the first tap.
                    check.setVisibility(mMode == MultiMediaSelectorActivity.MODE_MULTI ? View.VISIBLE : View.GONE);
                    check.setSelected(mSelectedList.contains(model));
                    if (model.isVideo()) {
                        // The duration is in milliseconds and is shown as minutes and seconds:
                        // 125000 gives 125 s, shown as 2:05, and minutes are not capped, so 3725 s
                        // shows as 62:05.
                        long seconds = model.duration / 1000;
                        duration.setText(String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60));
                        duration.setVisibility(View.VISIBLE);
                    } else {
                        duration.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onClickItem(Media model, int position) {
                    onClickMedia(model);
                }

                @Override
                public void onLongClickItem(Media model, int position) {
                }
            };
        }
    }
}
