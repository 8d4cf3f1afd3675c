/*
 * Lets the user retouch one photo and hand the result to SharePublishActivity. The base bitmap
 * comes either from a file Uri, loaded through PictureController, or from a sticky
 * CreateImageEvent whose key matches the intent's eventKey. Filters render into mFilteredBitmap on
 * a background thread, while stickers and bubbles become StickerView overlays inside
 * mFilterLayout, tracked in two lists and sharing decoded control-button bitmaps. onSafeCreate
 * must pick the layout and load the image before onSafePostCreate attaches the tool fragments, and
 * saving either composites the overlays or shares the unedited source. A successful share result
 * is passed back to the caller and closes the activity.
 */
package callara.client.android.petstar.ui.media.photo.inside;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.StickerBean;
import callara.client.android.library.bean.StickerGroupBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Bubble;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.event.CreateImageEvent;
import callara.client.android.petstar.ui.media.photo.fragment.BubblesFragment;
import callara.client.android.petstar.ui.media.photo.fragment.FiltersFragment;
import callara.client.android.petstar.ui.media.photo.fragment.PrettifyToolsFragment;
import callara.client.android.petstar.ui.media.photo.fragment.StickerGroupsFragment;
import callara.client.android.petstar.ui.media.photo.fragment.StickersGroupInfoLayout;
import callara.client.android.petstar.ui.media.photo.singlefinger.StickerView;
import callara.client.android.petstar.ui.media.photo.widget.InputBarView;
import callara.client.android.petstar.ui.shares.SharePublishActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.slidinguppanel.SlidingUpPanelLayout;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoPrettifyActivity extends PetstarActivity implements
		PrettifyToolsFragment.PrettifyToolsFragmentListener, StickerGroupsFragment.StickerGroupsFragmentListener,
		FiltersFragment.FiltersFragmentListener, BubblesFragment.BubblesFragmentListener,
		StickersGroupInfoLayout.StickerGroupInfoFragmentListener, StickerView.OnStickerListener {
	/**
	 * Request code for SharePublishActivity; onSafeActivityResult reacts only to results carrying
	 * this code.
	 */
	private static final int REQUEST_CODE_SHARE = 0xfb00;

	private ImageView mImageView;
	private ImageView mBackgroundView;

	/**
	 * Set only when the launch Uri's path passes FileUtils.checkFile; while it stays null,
	 * eventImage waits for a CreateImageEvent instead.
	 */
	private File mBitmapFile;
	private Bitmap mBitmap;
	/**
	 * Holds the eventKey extra, or -1 when the activity was launched with a Uri.
	 */
	private long mBitmapKey;
	/**
	 * Output of the last non-null filter, never the same object as mBitmap, so recycling it cannot
	 * destroy the base image.
	 */
	private Bitmap mFilteredBitmap;
	/**
	 * Caches overlay images keyed by a sticker's image string or a bubble's iconName, so picking
	 * the same item twice skips the reload; the entries are recycled in onSafeDestroy.
	 */
	private Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
	/**
	 * These four control-button images are decoded lazily and shared by every StickerView created
	 * here.
	 */
	private Bitmap mDeleteBitmap;
	private Bitmap mZoomBitmap;
	private Bitmap mFlipBitmap;
	private Bitmap mInputBitmap;

	private RelativeLayout mSquareLayout;
	private RelativeLayout mFilterLayout;
	private RelativeLayout mOptionLayout;
	private SeekBar mSeekBar;
	private TextView mSeekProgressTextView;
	private InputBarView mInputBarView;
	private FiltersFragment mFiltersFragment;
	private StickerGroupsFragment mStickerGroupsFragment;
	private BubblesFragment mBubblesFragment;

	/**
	 * Both lists mirror the overlays added to mFilterLayout; saveImage checks them to decide
	 * whether compositing is needed, and focus changes walk them both.
	 */
	private ArrayList<StickerView> mStickerViews = new ArrayList<StickerView>();
	private ArrayList<StickerView> mBubbleViews = new ArrayList<StickerView>();

	private ViewFlipper mContentViewFlipper;

	/**
	 * Present only in the low-screen layout, so it stays null in high-screen mode; child 1 shows
	 * the tool content and child 0 the tool bar.
	 */
	private ViewFlipper mToolsOrContentViewFlipper;

	private StickersGroupInfoLayout mPanelLayout;

	private boolean isHighScreenMode;

	private DialogUtils mDialogUtils;

	/**
	 * The opened activity waits for a sticky CreateImageEvent posted with the same eventKey;
	 * params is forwarded unchanged to SharePublishActivity.
	 */
	public static void launchToShareForResult(Activity activity, long eventKey, int requestCode,
			final Bundle params) {
		Intent intent = new Intent(activity, PhotoPrettifyActivity.class)
				.putExtra("eventKey", eventKey)
				.putExtra("params", params);
		activity.startActivityForResult(intent, requestCode);
	}

    /**
     * The Uri's path is used directly as a File, so the Uri must point to a local file.
     */
    public static void launchToShareForResult(Activity activity, Uri data, int requestCode,
                                              final Bundle params) {
        Intent intent = new Intent(activity, PhotoPrettifyActivity.class)
                .putExtra("data", data)
                .putExtra("params", params);
        activity.startActivityForResult(intent, requestCode);
    }

	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
        Uri data = getIntent().getParcelableExtra("data");
		mBitmapKey = getIntent().getLongExtra("eventKey", -1);
		// With neither source there is nothing to edit. A Uri whose file fails the check leaves
		// mBitmapFile null, and loading then falls back to the event bus.
		if (mBitmapKey < 0 && data == null) {
			finish();
			return;
		}
        mDialogUtils = new DialogUtils();
        if (data != null) {
            File file = new File(data.getPath());
            if (FileUtils.checkFile(file)) {
                mBitmapFile = file;
            }
        }
        // Measures the space left below a screen-wide square image and the title bar. For example,
        // a 1080x1920 screen with a 144 px title bar leaves 696 px; 153 dp at density 3 is 459 px,
        // so the high-screen layout is used. A 1080x1440 screen leaves only 216 px and gets the
        // low-screen layout.
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float screenHeight = getResources().getDisplayMetrics().heightPixels;
        float min_top_bottom_content_height = screenHeight - screenWidth - TitleBar.getTitleBarHeight(getContext());
        float min_top_bottom_content_min_height = ScreenUtils.dp2px(getContext(), 153f);
        if (min_top_bottom_content_height < min_top_bottom_content_min_height) {
            isHighScreenMode = false;
            setContentView(R.layout.activity_prettify_photo_low_screen);
            mToolsOrContentViewFlipper = (ViewFlipper) findViewById(R.id.prettify_tools_content_switcher);
        } else {
            isHighScreenMode = true;
            setContentView(R.layout.activity_prettify_photo_high_screen);
        }
		mContentViewFlipper = (ViewFlipper) findViewById(R.id.prettify_content_switcher);
		mSquareLayout = (RelativeLayout) findViewById(R.id.squareLayout);
		mFilterLayout = (RelativeLayout) findViewById(R.id.filter_layout);
		mOptionLayout = (RelativeLayout) findViewById(R.id.option_layout);
		mSeekBar = (SeekBar) mOptionLayout.findViewById(R.id.seek_bar);
		mSeekProgressTextView = (TextView) mOptionLayout.findViewById(R.id.seek_progress_text);
		mInputBarView = (InputBarView) findViewById(R.id.inputbar);
		// The input mask is visible only while the input method is open; tapping it (handler
		// below) hides the input bar again.
		mInputBarView.setInputBarListener(new InputBarView.InputBarListener() {

			@Override
			public void onShowInputMethod() {
				findViewById(R.id.input_mask).setVisibility(View.VISIBLE);
			}

			@Override
			public void onHideInputMethod() {
				findViewById(R.id.input_mask).setVisibility(View.GONE);
			}

		});

		// Tapping the empty photo area passes null, which removes focus from every overlay.
		mFilterLayout.setOnClickListener(new OnNotFastClickListener() {

			@Override
			public void onSafeClickNotFast(View view) {
				onChoiceStickerView(null);
			}

		});

		mPanelLayout = (StickersGroupInfoLayout) findViewById(R.id.sliding_layout);
		mPanelLayout.setStickersFragmentListener(this);
		mPanelLayout.setPanelHeight(findViewById(R.id.prettify_content_switcher).getMeasuredHeight());

		findViewById(R.id.input_mask).setOnClickListener(new OnNotFastClickListener() {

			@Override
			public void onSafeClickNotFast(View view) {
				mInputBarView.hideAll();
			}
		});
		// The image views must be looked up before eventImage: a sticky event is delivered on
		// register, and its handler immediately sets bitmaps on these views.
		initImageView();
		initOption();

		eventImage();

		initTitleBarWH();
		initPrettifyToolsFragmentWH();
		initStickerPannelFragmentMarginBottom();
	}

	/**
	 * The fragments fill the three content tabs matching ViewFlipper children 0, 1 and 2.
	 * mFiltersFragment is used by the option-view helpers, so those work only after this runs. In
	 * high-screen mode the filter tab opens at once.
	 */
	@Override
	protected void onSafePostCreate() {
		super.onSafePostCreate();
		mFiltersFragment = FiltersFragment.newInstance(isHighScreenMode);
		mFiltersFragment.setFiltersFragmentListener(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.prettify_content_tab1, mFiltersFragment).commitAllowingStateLoss();

		mStickerGroupsFragment = StickerGroupsFragment.newInstance(isHighScreenMode);
		mStickerGroupsFragment.setStickersFragmentListener(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.prettify_content_tab2, mStickerGroupsFragment).commitAllowingStateLoss();

		mBubblesFragment = BubblesFragment.newInstance(isHighScreenMode);
		mBubblesFragment.setBubblesFragmentListener(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.prettify_content_tab3, mBubblesFragment).commitAllowingStateLoss();
		if (isHighScreenMode) {
			onClickFilters();
		}
	}

	private void initImageView() {
		mBackgroundView = (ImageView) findViewById(R.id.background);
		mImageView = (ImageView) findViewById(R.id.imageView);
	}

	public void initOption() {
		// Returns false so the long-click listener still fires. On finger up it undoes the hiding
		// done by a long press, which lets the user hold to view mBackgroundView's unfiltered
		// image.
		mFilterLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showFilterView();
				}
				return false;
			}
		});
		mFilterLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showBackgroundView();
				return false;
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Progress 0 to 100 becomes image-view alpha; for example, progress 40 gives alpha 0.4
			// and the label "+40". Only the filtered view fades, while mBackgroundView keeps the
			// unfiltered bitmap.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// seek bar移动过程中的监听(可更改底部文字，修改图片透明度）
				mImageView.setAlpha(progress / 100f);
				mSeekProgressTextView.setText(String.format(Locale.ENGLISH, "+%d", progress));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				mSeekProgressTextView.setVisibility(View.VISIBLE);
				// seek bar开始移动时的监听
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				mSeekProgressTextView.setVisibility(View.GONE);
				// seek bar停止移动的监听
			}

		});
	}

	private void showBackgroundView() {
		mFilterLayout.setVisibility(View.GONE);
		mOptionLayout.setVisibility(View.GONE);
	}

	/**
	 * The option bar returns only if the filter fragment still reports option mode, which
	 * showOptionView and hideOptionView keep in sync with its visibility.
	 */
	private void showFilterView() {
		mFilterLayout.setVisibility(View.VISIBLE);
		if (mFiltersFragment.isOption()) {
			mOptionLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showOptionView() {
		mFiltersFragment.setIsOption(true);
		mOptionLayout.setVisibility(View.VISIBLE);
		mSeekBar.requestFocus();
	}

	private void hideOptionView() {
		mFiltersFragment.setIsOption(false);
		mOptionLayout.setVisibility(View.GONE);
	}

	/**
	 * A file source is loaded asynchronously; otherwise the activity subscribes and waits for the
	 * sticky image event.
	 */
	private void eventImage() {
		if (mBitmapFile == null) {
			EventBusUtil.getInstance().getCommonEventBus().register(this);
		} else {
			PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), mBitmapFile,
					new Listener<Bitmap>() {
						@Override
						public void onNext(Controller controller, Bitmap result) {
							mBitmap = result;
							mImageView.setImageBitmap(mBitmap);
							mBackgroundView.setImageBitmap(mBitmap);
							System.gc();
						}
					});
		}
	}

	/**
	 * Sticky delivery means an event posted before this activity registered is still received.
	 * Events with another key are ignored, and a matching event with no bitmap closes the editor.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onCreateImageEvent(CreateImageEvent event) {
		if (event.eventKey == mBitmapKey) {
			if (event.bitmap == null) {
				finish();
			} else {
				// Cloning the event's bitmap gives this activity sole ownership of its copy. The
				// shared original is left intact, so a redelivered sticky event can still be
				// cloned.
				mBitmap = BitmapUtils.cloneBitmap(event.bitmap);
				mImageView.setImageBitmap(mBitmap);
				mBackgroundView.setImageBitmap(mBitmap);
				System.gc();
			}
		}
	}

	@Override
	protected void onSafeRelease() {
		super.onSafeRelease();
		// Pairs with the registration in eventImage.
		EventBusUtil.getInstance().getCommonEventBus().unregister(this);
	}

	/**
	 * Fragments and the input bar are released on the calling thread, and every held bitmap,
	 * including the cached overlay images, is then recycled on a background thread.
	 */
	@Override
	protected void onSafeDestroy() {
		super.onSafeDestroy();
		if (mFiltersFragment != null) {
			mFiltersFragment.release();
		}
		if (mStickerGroupsFragment != null) {
			mStickerGroupsFragment.release();
		}
		if (mBubblesFragment != null) {
			mBubblesFragment.release();
		}
		if (mInputBarView != null) {
			mInputBarView.release();
		}
		runOnBackgroundThread(new Runnable() {

			@Override
			public void run() {
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
					mBitmap = null;
				}
				if (mFilteredBitmap != null && !mFilteredBitmap.isRecycled()) {
					mFilteredBitmap.recycle();
					mFilteredBitmap = null;
				}
				Set<String> keys = mBitmaps.keySet();
				for (String key : keys) {
					Bitmap bm = mBitmaps.get(key);
					if (bm != null && !bm.isRecycled()) {
						bm.recycle();
					}
				}
				if (mDeleteBitmap != null && !mDeleteBitmap.isRecycled()) {
					mDeleteBitmap.recycle();
					mDeleteBitmap = null;
				}
				if (mFlipBitmap != null && !mFlipBitmap.isRecycled()) {
					mFlipBitmap.recycle();
					mFlipBitmap = null;
				}
				if (mZoomBitmap != null && !mZoomBitmap.isRecycled()) {
					mZoomBitmap.recycle();
					mZoomBitmap = null;
				}
				if (mInputBitmap != null && !mInputBitmap.isRecycled()) {
					mInputBitmap.recycle();
					mInputBitmap = null;
				}
				System.gc();
			}
		});
	}

	/**
	 * The right button closes the option bar and saves; the left button asks for confirmation the
	 * same way onBackPressed does, and only the positive button finishes.
	 */
	private void initTitleBarWH() {
		TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mTitleBar.setLeftViewIsBack();
		mTitleBar.setTitleViewIsGone();
		mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1024));
		mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {

			@Override
			public void onSafeClickNotFast(View v) {
				hideOptionView();
				saveImage();
			}
		});
		mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View view) {
				new YourPetDialogBuilder(getActivity())
						.content(PetStringUtil.getString(R.string.pet_text_604))
						.positiveText(PetStringUtil.getString(R.string.pet_text_136))
						.negativeText(PetStringUtil.getString(R.string.pet_text_802))
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								finish();
							}
						})
						.show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		new YourPetDialogBuilder(getActivity())
				.content(PetStringUtil.getString(R.string.pet_text_604))
				.positiveText(PetStringUtil.getString(R.string.pet_text_136))
				.negativeText(PetStringUtil.getString(R.string.pet_text_802))
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						finish();
					}
				})
				.show();
	}

	/**
	 * Dismisses any progress dialog left open by a save. The null check covers finish() during
	 * onSafeCreate's early return, which runs before mDialogUtils exists.
	 */
	@Override
	public void finish() {
		if (mDialogUtils != null) {
			mDialogUtils.dismissDialog(getActivity());
		}
		super.finish();
	}

	private void initPrettifyToolsFragmentWH() {
		PrettifyToolsFragment prettifyToolsFragment = PrettifyToolsFragment
				.newInstance(isHighScreenMode);
		prettifyToolsFragment.setPrettifyToolsFragmentListener(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.prettify_tools_fragment, prettifyToolsFragment).commitAllowingStateLoss();
	}

	/**
	 * The low-screen layout gets no bottom margin; the high-screen one reserves height_48 below
	 * the sticker group panel.
	 */
	private void initStickerPannelFragmentMarginBottom() {
		if (!isHighScreenMode) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.prettify_tools_sticker_group_info_content)
					.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			findViewById(R.id.prettify_tools_sticker_group_info_content).setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.prettify_tools_sticker_group_info_content)
					.getLayoutParams();
			params.setMargins(0,
					0,
					0,
					getResources().getDimensionPixelSize(R.dimen.height_48));
			findViewById(R.id.prettify_tools_sticker_group_info_content).setLayoutParams(params);
		}
	}

	@Override
	public void onClickFilters() {
		hideOptionView();
		onCloseStickersPannel();
		if (mToolsOrContentViewFlipper != null) {
			mToolsOrContentViewFlipper.setDisplayedChild(1);
		}
		mContentViewFlipper.setDisplayedChild(0);
	}

	@Override
	public void onClickStickers() {
		hideOptionView();
		onCloseStickersPannel();
		if (mToolsOrContentViewFlipper != null) {
			mToolsOrContentViewFlipper.setDisplayedChild(1);
		}
		mContentViewFlipper.setDisplayedChild(1);
	}

	@Override
	public void onClickBubbles() {
		hideOptionView();
		onCloseStickersPannel();
		if (mToolsOrContentViewFlipper != null) {
			mToolsOrContentViewFlipper.setDisplayedChild(1);
		}
		mContentViewFlipper.setDisplayedChild(2);
	}

	@Override
	public void onClickTags() {

	}

	@Override
	public void onCloseStickersPannel() {
		mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
	}

	/**
	 * Decodes only if missing or recycled, so the images are decoded again after onSafeDestroy has
	 * recycled them.
	 */
	private void initControllerButtonBitmap() {
		if (mZoomBitmap == null || mZoomBitmap.isRecycled()) {
			mZoomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_zoom);
		}
		if (mDeleteBitmap == null || mDeleteBitmap.isRecycled()) {
			mDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_close);
		}
		if (mFlipBitmap == null || mFlipBitmap.isRecycled()) {
			mFlipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_flip);
		}
		if (mInputBitmap == null || mInputBitmap.isRecycled()) {
			mInputBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_input);
		}
	}

	@Override
	public void onChoiceSticker(final StickerBean stickerBean) {
		Bitmap bitmap = mBitmaps.get(stickerBean.image);
		if (bitmap != null && !bitmap.isRecycled()) {
			setupSticker(bitmap);
		} else {
			PictureController.getInstance().downloadPicToBitmap(getLoginAccount(),
					stickerBean.image, new Listener<Bitmap>() {
						@Override
						public void onNext(Controller controller, Bitmap bitmap) {
							mBitmaps.put(stickerBean.image, bitmap);
							setupSticker(bitmap);
						}
					});
		}

	}

	/**
	 * The new overlay fills mFilterLayout, fades in and takes focus. Its zoom is capped at 1 so
	 * the image is only ever shrunk to half the screen width: on a 1080 px wide screen an 800 px
	 * image gets 540 / 800 = 0.675, while a 300 px image gets min(1, 1.8) = 1.
	 */
	private void setupSticker(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			final StickerView stickerView = new StickerView(getActivity());

			initControllerButtonBitmap();
			stickerView.initControllerButton(mZoomBitmap, mDeleteBitmap, mFlipBitmap,
					mInputBitmap);

			stickerView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

			// A plain sticker has no text, colors or insets, and its input controller is hidden;
			// bubbles skip this call so onInput can open the input bar for them.
			stickerView.setWaterMark(bitmap, null, 0, 0, 0, 0, 0, 0, 0);

			stickerView.setShowInputController(false);

			stickerView.setOnStickerListener(this);

			mFilterLayout.addView(stickerView);

			float bitmapWidth = bitmap.getWidth();

			float scale = (getResources().getDisplayMetrics().widthPixels / 2f) / bitmapWidth;

			stickerView.zoom(Math.min(1, scale));
			ObjectAnimator.ofFloat(stickerView, "alpha", 0, 1).start();
			mStickerViews.add(stickerView);
			onChoiceStickerView(stickerView);

		}
	}

	@Override
	public void onChoiceFilter(final GPUImageFilter filter) {
		mImageView.setAlpha(1f);
		mSeekBar.setProgress(100);

		hideOptionView();
		// Filtering runs off the UI thread, and the result is posted back to mImageView. A null
		// filter shows mBitmap unchanged. The previous mFilteredBitmap is recycled only after the
		// new one is on screen, and the identity check keeps mBitmap from ever being stored, and
		// later recycled, as the filtered bitmap.
		runOnBackgroundThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (mBitmap != null && !mBitmap.isRecycled()) {
						Bitmap bmp;
						if (filter != null) {
							GPUImage gpuImage = new GPUImage(getContext());
							gpuImage.setImage(mBitmap);

							gpuImage.setFilter(filter);

							bmp = gpuImage.getBitmapWithFilterApplied();
							gpuImage.deleteImage();
						} else {
							bmp = mBitmap;
						}
						final Bitmap finalBmp = bmp;
						mImageView.post(new Runnable() {
							@Override
							public void run() {
								mImageView.setImageBitmap(finalBmp);

								if (mFilteredBitmap != null && !mFilteredBitmap.isRecycled()) {
									mFilteredBitmap.recycle();
									mFilteredBitmap = null;
								}

								if (finalBmp != mBitmap) {
									mFilteredBitmap = finalBmp;
								}

								System.gc();
							}
						});

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onOptionFilter(boolean isOption) {
		if (isOption) {
			showOptionView();
		} else {
			hideOptionView();
		}
	}

	@Override
	public void onChoiceStickerGroup(StickerGroupBean stickerGroup) {
		mPanelLayout.setUp(stickerGroup.id, stickerGroup);
	}

	@Override
	public void onChoiceBubble(final Bubble bubble) {
		Bitmap bitmap = mBitmaps.get(bubble.iconName);
		if (bitmap != null && !bitmap.isRecycled()) {
			setupBubble(bubble, bitmap);
		} else {
			PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(),
					new File(bubble.iconName), new Listener<Bitmap>() {
						@Override
						public void onNext(Controller controller, Bitmap bitmap) {
							mBitmaps.put(bubble.iconName, bitmap);
							setupBubble(bubble, bitmap);
						}
					});
		}

	}

	private void setupBubble(Bubble bubble, Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			final StickerView stickerView = new StickerView(getActivity());

			initControllerButtonBitmap();
			stickerView.initControllerButton(mZoomBitmap, mDeleteBitmap, mFlipBitmap,
					mInputBitmap);

			stickerView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

			// Bubbles carry placeholder text styled by the bubble: color strings are parsed with
			// Color.parseColor (for example "#FF0000"), an empty one becomes transparent, and
			// edgeInsets must hold at least four entries.
			stickerView
					.setWaterMark(bitmap,
							PetStringUtil.getString(R.string.pet_text_1100),
							StringUtils.isNotEmpty(bubble.textColor) ? Color.parseColor(bubble.textColor) : Color.TRANSPARENT,
							bubble.strokeWidth,
							StringUtils.isNotEmpty(bubble.strokeColor) ? Color.parseColor(bubble.strokeColor)
									: Color.TRANSPARENT, bubble.edgeInsets.get(0),
							bubble.edgeInsets.get(1), bubble.edgeInsets.get(2),
							bubble.edgeInsets.get(3));

			stickerView.setOnStickerListener(this);

			mFilterLayout.addView(stickerView);

			float bitmapWidth = bitmap.getWidth();

			float scale = (getResources().getDisplayMetrics().widthPixels / 2f) / bitmapWidth;

			stickerView.zoom(Math.min(1, scale));
			ObjectAnimator.ofFloat(stickerView, "alpha", 0, 1).start();
			mBubbleViews.add(stickerView);
			onChoiceStickerView(stickerView);

		}
	}

	/**
	 * Gives focus to at most one overlay and removes it from every other one in both lists; null
	 * clears them all, which saveImage relies on before capturing the layout.
	 */
	public void onChoiceStickerView(StickerView view) {
		if (view != null) {
			view.setFocusable(true);
			view.requestFocus();
		}
		for (StickerView v : mStickerViews) {
			if (v != view) {
				v.setFocusable(false);
			}
		}
		for (StickerView v : mBubbleViews) {
			if (v != view) {
				v.setFocusable(false);
			}
		}
	}

	@Override
	public void onCloseFilters() {
		if (mToolsOrContentViewFlipper != null) {
			mToolsOrContentViewFlipper.setDisplayedChild(0);
		}
	}

	@Override
	public void onCloseStickers() {
		if (mToolsOrContentViewFlipper != null) {
			mToolsOrContentViewFlipper.setDisplayedChild(0);
		}
	}

	@Override
	public void onCloseBubbles() {
		if (mToolsOrContentViewFlipper != null) {
			mToolsOrContentViewFlipper.setDisplayedChild(0);
		}
	}

	/**
	 * Bringing the touched overlay to the front makes it draw above the others in mFilterLayout.
	 */
	@Override
	public void onTouch(StickerView view) {
		onChoiceStickerView(view);
		view.bringToFront();
	}

	/**
	 * After removal, focus passes to each remaining StickerView child in turn, so the last child
	 * keeps it: with children A, B and C left, C ends up focused. If none remain, nothing is
	 * focused.
	 */
	@Override
	public void onDelete(StickerView view) {
		if (mStickerViews.contains(view)) {
			mFilterLayout.removeView(view);
			mStickerViews.remove(view);
		} else if (mBubbleViews.contains(view)) {
			mFilterLayout.removeView(view);
			mBubbleViews.remove(view);
		}
		int count = mFilterLayout.getChildCount();
		for (int i = 0; i < count; ++i) {
			View v = mFilterLayout.getChildAt(i);
			if (v != null && v instanceof StickerView) {
				onChoiceStickerView((StickerView) v);
			}
		}
	}

	@Override
	public void onInput(StickerView view) {
		mInputBarView.showInput(view);
	}

	/**
	 * Composites on a background thread: it captures mSquareLayout with its overlays, scales that
	 * capture to the base image's size, merges it onto the filtered image (or mBitmap if there is
	 * none) and saves the result. For example, a 1080x1080 capture over a 2000x2000 photo is
	 * scaled to 2000x2000, so overlays keep their relative positions.
	 */
	private class MyImageRunnable implements Runnable {
		public MyImageRunnable() {

		}

		@Override
		public void run() {
			Bitmap newBitmap = null;
			Bitmap foreground = null;
			Bitmap foregroundZoomed = null;
			try {
				Bitmap bitmap;
				if (mFilteredBitmap != null && !mFilteredBitmap.isRecycled()) {
					bitmap = mFilteredBitmap;
				} else {
					bitmap = mBitmap;
				}
				foreground = BitmapUtils.getViewBitmap(mSquareLayout);

				foregroundZoomed = BitmapUtils.zoomBitmap(foreground, bitmap.getWidth(),
						bitmap.getHeight());

				newBitmap = BitmapUtils.toConformBitmap(bitmap, foregroundZoomed);

				// Saves under a new nanoTime-based name in the image-process cache directory, so
				// repeated saves do not overwrite one another.
				final File savePath = getPhotoPath();

				BitmapUtils.saveBitmap(savePath, newBitmap);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mDialogUtils.dismissDialog(getActivity());
						SharePublishActivity.launchForResult(getActivity(),
								Uri.fromFile(savePath),
								REQUEST_CODE_SHARE,
								getIntent().getBundleExtra("params"));
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mDialogUtils.dismissDialog(getActivity());
						ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_363));
					}
				});
			} finally {
				if (foreground != null && !foreground.isRecycled()) {
					foreground.recycle();
				}

				if (foregroundZoomed != null && !foregroundZoomed.isRecycled()) {
					foregroundZoomed.recycle();
				}

				if (newBitmap != null && !newBitmap.isRecycled()) {
					newBitmap.recycle();
				}
				System.gc();
			}

		}
	}

	private void saveImage() {
		// Any filter or overlay requires compositing. The seek-bar alpha is not checked here, and
		// the composite reads bitmaps rather than the faded view.
		if (mFilteredBitmap != null || !mStickerViews.isEmpty() || !mBubbleViews.isEmpty()) {
			mDialogUtils.showProgressDialog(getActivity(),
					PetStringUtil.getString(R.string.dialog_waitting_3), false);
			onChoiceStickerView(null);
			runOnBackgroundThread(new MyImageRunnable());
		} else {
			// With no edits, the original file is shared as is, or a bitmap that came from the
			// event bus is written to a file first. If neither exists yet, the save does nothing.
			if (mBitmapFile != null) {
                SharePublishActivity.launchForResult(getActivity(),
                        Uri.fromFile(mBitmapFile),
                        REQUEST_CODE_SHARE,
                        getIntent().getBundleExtra("params"));
            } else if (mBitmap != null) {
                String fileName = System.nanoTime() + ".jpg";
                // The progress dialog opens from onStart here, and both onNext and onError close
                // it.
                PictureController.getInstance().savePicToFile(getLoginAccount(), fileName, mBitmap, false, new Listener<File>() {
                    @Override
                    public void onStart(Controller controller) {
                        mDialogUtils.showProgressDialog(getActivity(),
                                PetStringUtil.getString(R.string.dialog_waitting_3), false);
                    }

                    @Override
                    public void onNext(Controller controller, File result) {
                        mDialogUtils.dismissDialog(getActivity());
                        SharePublishActivity.launchForResult(getActivity(),
                                Uri.fromFile(result),
                                REQUEST_CODE_SHARE,
                                getIntent().getBundleExtra("params"));
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mDialogUtils.dismissDialog(getActivity());
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1245));
                    }
                });
            }
		}
	}

	private File getPhotoPath() {
		File file = new File(getLoginAccount().getFileStoreManager().getImageProcessCacheDir(),
				getPhotoFilename());
		return file;
	}

	/**
	 * For example "123456789.jpg" from the current nanoTime value.
	 */
	private String getPhotoFilename() {
		return System.nanoTime() + ".jpg";
	}

	@Override
	protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
		super.onSafeActivityResult(requestCode, resultCode, data);
		// Only a successful share is forwarded to the caller and closes the editor; a cancelled
		// share leaves the user editing.
		if (requestCode == REQUEST_CODE_SHARE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
