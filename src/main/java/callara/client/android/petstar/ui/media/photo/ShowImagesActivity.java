/*
 * Static launchers pack the image list, the start index and the mode flags into an Intent, and
 * onSafeCreate copies the list into mUris. The pager adapter, the page counter and the returned
 * result all read mUris. Removing a page changes mUris, makes the adapter rebuild every page and
 * moves the current index back into range. The right title button depends on the mode: edit mode
 * shows delete, otherwise the canSave flag shows save. onBackPressed returns the remaining list,
 * but only in edit mode.
 */
package callara.client.android.petstar.ui.media.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages through images full screen. In edit mode the shown image can be removed and the images
 * left go back to the caller as the "uris" extra; otherwise a tap closes the viewer and, where
 * allowed, the shown image can be saved to the album.
 */
public class ShowImagesActivity extends PetstarActivity {

    /**
     * The one list behind every page. The adapter count, the "n/total" label and the edit result
     * all read it, so any change must be followed by notifyDataSetChanged.
     */
    private final List<String> mUris = new ArrayList<>();
    /**
     * Takes precedence over isCanSave in initTitleBar, so edit mode never shows the save button
     * even when both flags are set.
     */
    private boolean isEdit;
    private boolean isCanSave;
    private ViewPager mViewPager;
    private TextView mPageIndexView;
    private ImagesAdapter mImagesAdapter;

    /**
     * Shows a single image at index 0, without the save button.
     */
    public static void launch(Activity activity, String uri) {
        launchToPosition(activity, new String[]{uri}, 0);
    }

    public static void launchToPosition(Activity activity, String[] uris, int position) {
        launchToPosition(activity, uris, position, false);
    }

    /**
     * With no activity or an empty list, nothing starts and the caller gets no error. Position is
     * not checked here; onSafeCreate clamps it.
     */
    public static void launchToPosition(Activity activity, String[] uris, int position, boolean canSave) {
        if (activity == null || uris == null || uris.length == 0) {
            return;
        }
        activity.startActivity(new Intent(activity, ShowImagesActivity.class)
                .putExtra("uris", uris)
                .putExtra("position", position)
                .putExtra("canSave", canSave));
    }

    /**
     * The same as launchToPosition with canSave set to true.
     */
    public static void launchFromChat(Activity activity, String[] uris, int position) {
        launchToPosition(activity, uris, position, true);
    }

    /**
     * Starts the viewer for a result. The result carries "uris" only when the viewer is left
     * through onBackPressed, which the back arrow and deleting the last image both call.
     */
    public static void launchToEdit(Activity activity, int requestCode, String[] uris, int position) {
        if (activity == null || uris == null || uris.length == 0) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, ShowImagesActivity.class)
                .putExtra("uris", uris)
                .putExtra("position", position)
                .putExtra("edit", true), requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        String[] uris = getIntent().getStringArrayExtra("uris");
        // Also covers a start without the extra. The activity closes before any layout, because an
        // empty pager would have no current item.
        if (uris == null || uris.length == 0) {
            finish();
            return;
        }
        mUris.addAll(Arrays.asList(uris));
        isEdit = getIntent().getBooleanExtra("edit", false);
        isCanSave = getIntent().getBooleanExtra("canSave", false);
        setContentView(R.layout.activity_show_images);

        mPageIndexView = (TextView) findViewById(R.id.page_index);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mImagesAdapter = new ImagesAdapter();
        mViewPager.setAdapter(mImagesAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshPageIndex();
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        // Clamps the requested index into [0, size-1]. For example, position 7 with 3 uris shows
        // index 2, and -1 shows index 0. Passing false makes the pager jump there without
        // animating.
        mViewPager.setCurrentItem(Math.max(0, Math.min(position, mUris.size() - 1)), false);
        initTitleBar();
        // Called directly because the listener above fires only when the selected page changes,
        // and staying on the pager's first page is no change.
        refreshPageIndex();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // The back arrow goes through onBackPressed so that edit mode still sets its result.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
        if (isEdit) {
            titleBar.setRightView(PetStringUtil.getString(R.string.show_images_delete));
            titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    deleteCurrent();
                }
            });
        } else if (isCanSave) {
            titleBar.setRightView(PetStringUtil.getString(R.string.show_images_save));
            titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    saveCurrent();
                }
            });
        } else {
            titleBar.setRightViewIsGone();
        }
    }

    private void refreshPageIndex() {
        // Gets a 1-based page number and the count. For the second of five images, the format
        // receives 2 and 5.
        mPageIndexView.setText(String.format(PetStringUtil.getString(R.string.show_images_index), mViewPager.getCurrentItem() + 1, mUris.size()));
    }

    private void deleteCurrent() {
        int position = mViewPager.getCurrentItem();
        mUris.remove(position);
        // Deleting the only image left closes the viewer, and the caller receives an empty array.
        if (mUris.isEmpty()) {
            onBackPressed();
            return;
        }
        // Must run before setCurrentItem so the pager's count matches mUris. getItemPosition
        // returns POSITION_NONE, so every page is rebuilt from the new list.
        mImagesAdapter.notifyDataSetChanged();
        // Keeps the same index, clamped to the new last one. Deleting index 2 of 3 shows index 1.
        // Deleting index 0 of 3 shows the former index 1 at index 0, so no page change fires and
        // the label is refreshed below.
        mViewPager.setCurrentItem(Math.min(position, mUris.size() - 1), false);
        refreshPageIndex();
    }

    private void saveCurrent() {
        // Saves the image shown when the button was tapped. The result arrives through the
        // listener: a toast on success, or the error's detail on failure.
        PictureController.getInstance().saveGifOrPicToSystem(getLoginAccount(), mUris.get(mViewPager.getCurrentItem()), new Listener<Uri>() {
            @Override
            public void onNext(Controller controller, Uri result) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.show_images_saved));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sets a result only in edit mode, since only launchToEdit starts the viewer for a result.
        if (isEdit) {
            setResult(RESULT_OK, new Intent().putExtra("uris", mUris.toArray(new String[0])));
        }
        super.onBackPressed();
    }

    /**
     * Reads mUris directly. Each position gets a freshly made view, which is removed again in
     * destroyItem; views are not reused.
     */
    private class ImagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUris.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after a removal, so every page is created again.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrescoImageView imageView = new FrescoImageView(container.getContext());
            imageView.setDraweeHierarchy(ScalingUtils.ScaleType.FIT_CENTER);
            imageView.setImageURI(UriUtils.parseUri(mUris.get(position)));
            // In view mode a tap on the image closes the viewer. In edit mode a tap does nothing,
            // so that removing images is not cut short.
            if (!isEdit) {
                imageView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        finish();
                    }
                });
            }
            // The view itself is returned as the page key, and isViewFromObject matches keys by
            // identity.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
