/*
 * Shows the shares of one party in a list fragment and lets the user add a share by camera, album
 * or video, depending on the party's reply type and level limit. The party id comes from the
 * launching intent. The party bean may come with the intent or arrive later through the fragment's
 * callback, which also refreshes the add button's icon. Tapping the add button either opens the
 * recorder directly for reply type 2 or shows a blurred hover whose items start the camera,
 * recorder or picker through the picker module. The hover is built on first use, and the back key
 * dismisses it before leaving the page.
 */
package callara.client.android.petstar.ui.party;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.support.DeviceYearUtils;
import callara.client.android.uilibrary.androidviewhover.BlurLayout;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;

import java.util.List;

public class SharePartyDetailAcivity extends PetstarActivity {
    /**
     * Floating add-share button; its icon follows the party's reply type, and it slides down 300
     * pixels while the list scrolls and back up when scrolling ends.
     */
    private ImageView mAddShareView;

    /**
     * Stays null until the first showHover call; onBackPressed checks for null because of this.
     */
    private BlurLayout mBlurLayout;

    /**
     * Assigned in onSafePostCreate, so it is still null while onSafeCreate runs.
     */
    private PartySharesListFragment mShareListFragment;

    private long mPartyId;

    /**
     * May be null when the page is opened without a party, until the list fragment reports one
     * through onGetPartyBean.
     */
    private PartyBean mSharePartyBean;

    /**
     * Opens a page from the id alone, so mSharePartyBean starts out null and the add button first
     * shows the hover.
     */
    public static void launch(final Activity activity, final long partyId) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, SharePartyDetailAcivity.class).putExtra("partyId", partyId));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * Before opening a new page, looks for an open page with the same party id and hands it to
     * closeToTarget instead, so the party argument is ignored in that case.
     */
    public static void launch(final Activity activity, final long partyId, final PartyBean party) {
        if (null != activity) {
            // Return to an already open page for the same party instead of opening a new one
            List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(SharePartyDetailAcivity.class);
            if (activities != null) {
                for (Activity target : activities) {
                    SharePartyDetailAcivity oldActivity = (SharePartyDetailAcivity) target;
                    // Pages are matched by id only, so a page for party 42 is reused even if a
                    // newer bean for party 42 is passed.
                    if (oldActivity.getPartyId() == partyId) {
                        ActivitiesHelper.getInstance().closeToTarget(target);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, SharePartyDetailAcivity.class).putExtra("partyId", partyId).putExtra("party", party));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    public long getPartyId() {
        return mPartyId;
    }

    @Override
    public void onSafeCreate(final Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // Read before the id check; a missing bean simply gives null here.
        mSharePartyBean = (PartyBean) getIntent().getSerializableExtra("party");
        // The default of -1 means a missing extra fails the check below, just like a zero or
        // negative id.
        mPartyId = getIntent().getLongExtra("partyId", -1);
        if (mPartyId <= 0) {
            finish();
            return;
        }

        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_share_party_detail);
        initTitleBar();
        mAddShareView = (ImageView) findViewById(R.id.add_share);
        // With a null bean this leaves the layout's default image until onGetPartyBean refreshes
        // it.
        setAddShareIcon();
        mAddShareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // When interceptAvatar returns true, the click does nothing further.
                if (!InterceptUtils.interceptAvatar()) {
                    if (mSharePartyBean == null) {
                        showHover();
                    } else {
                        // The account level must be at least the party's levelLimit. For example,
                        // a limit of 5 with level 3 shows the toast with 5 formatted into the
                        // text.
                        int level = getLoginAccount().getLevel();
                        if (mSharePartyBean.levelLimit <= level) {
                            // Video-only parties skip the hover and go straight to the recorder;
                            // every other reply type opens the hover.
                            if (mSharePartyBean.replyType == 2) {
                                getPickerModule().launchRecorderToShare(mPartyId, mSharePartyBean.title);
                            } else {
                                showHover();
                            }
                        } else {
                            ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1357), mSharePartyBean.levelLimit));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // The fragment is created after onSafeCreate, so it sees the intent's party and id;
        // onSafeCreate returns early for a bad id and this may still run.
        // After a restore the fragment manager already holds the list fragment; it is reused.
        Object restored = getSupportFragmentManager().findFragmentById(R.id.share_framelayout);
        // After a restore, the list fragment is looked up by its container id, so it must be added
        // to share_framelayout.
        mShareListFragment = restored instanceof PartySharesListFragment ? (PartySharesListFragment) restored
                : PartySharesListFragment.newInstance(mPartyId, mSharePartyBean, true);
        mShareListFragment.setOnPartyShareListFragmentListener(new PartySharesListFragment.OnPartyShareListFragmentListener() {
            @Override
            public void onGetPartyBean(PartyBean party) {
                // A null party keeps the current bean, but the icon is still refreshed.
                if (party != null) {
                    mSharePartyBean = party;
                }
                setAddShareIcon();
            }

            @Override
            public void onScrolling() {
                // Each scroll event starts a new animator from 0 to 300, so the button restarts
                // from its resting place every time.
                ObjectAnimator.ofFloat(mAddShareView, "translationY", 0F, 300F).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(mAddShareView, "translationY", 300F, 0F).start();
            }
        });

        // The fragment is added only when it was newly created; adding a restored one again would
        // duplicate it in the container.
        if (restored == null) {
            // commitAllowingStateLoss lets the add proceed even after state was saved, at the risk
            // of the transaction being lost on restore.
            getSupportFragmentManager().beginTransaction().add(R.id.share_framelayout, mShareListFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);

        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1045));
        // Tapping the title scrolls the list to the top. The null check covers taps made before
        // onSafePostCreate.
        mTitleBar.setTitleViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mShareListFragment != null) {
                    mShareListFragment.gotoListTop();
                }
            }
        });
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The finish override below adds the slide-out transition.
                finish();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
        mTitleBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                mShareListFragment.shareParty();
            }
        });
    }

    /**
     * Reply types 1 and 3 share the plus icon and type 2 uses the video icon; a null bean or any
     * other type leaves the current image unchanged.
     */
    private void setAddShareIcon() {
        if (mSharePartyBean != null) {
            if (mSharePartyBean.replyType == 1 || mSharePartyBean.replyType == 3) {
                mAddShareView.setImageResource(R.drawable.share_party_add);
            } else if (mSharePartyBean.replyType == 2) {
                mAddShareView.setImageResource(R.drawable.share_party_video_icon);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the early finish for a bad party id.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    public void onBackPressed() {
        // Back closes the hover only when it is fully shown; during its appear or disappear
        // animation, the key falls through to the normal behaviour.
        if (mBlurLayout != null && mBlurLayout.getHoverStatus() == BlurLayout.HOVER_STATUS.APPEARED) {
            mBlurLayout.dismissHover();
        } else {
            super.onBackPressed();
        }
    }

    public void showHover() {
        // The hover is built once, so its visible items reflect the bean as it was at the first
        // show, and later bean updates don't change them.
        if (mBlurLayout == null) {
            initHover();
        }
        mBlurLayout.showHover();
        // Records a statistics event on every show, not only the first.
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.SHARE_PARTY_DETAIL_SHOW_HOVER));
    }

    private void initHover() {
        mBlurLayout = (BlurLayout) findViewById(R.id.blur_layout);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent; setHoverView below attaches it to the blur layout.
        View hover = inflater.inflate(R.layout.share_main_hover, null);
        // The statusbar_flag spacer is visible only in full-screen mode.
        if (Helper.isFullScreen()) {
            hover.findViewById(R.id.statusbar_flag).setVisibility(View.VISIBLE);
        } else {
            hover.findViewById(R.id.statusbar_flag).setVisibility(View.GONE);
        }
        RelativeLayout photoLayout = (RelativeLayout) hover.findViewById(R.id.camera_layout);
        RelativeLayout albumLayout = (RelativeLayout) hover.findViewById(R.id.album_layout);
        RelativeLayout videoLayout = (RelativeLayout) hover.findViewById(R.id.video_layout);
        ImageView photoImageButton = (ImageView) hover.findViewById(R.id.camera_icon);
        ImageView videoImageButton = (ImageView) hover.findViewById(R.id.video_icon);
        // Despite its name, this holds the album icon, which opens the picker.
        ImageView helpImageButton = (ImageView) hover.findViewById(R.id.album_icon);
        ImageView closeImageButton = (ImageView) hover.findViewById(R.id.close_icon);
        // Consume touches so they don't reach the views beneath the hover
        mBlurLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBlurLayout.setHoverView(hover);
        // Type 1 shows photo and album, type 2 shows video only, and type 3 shows all three. A
        // null bean or another type keeps the layout's own visibility.
        if (mSharePartyBean != null) {
            if (mSharePartyBean.replyType == 1) {
                videoLayout.setVisibility(View.GONE);
                photoLayout.setVisibility(View.VISIBLE);
                albumLayout.setVisibility(View.VISIBLE);
            } else if (mSharePartyBean.replyType == 2) {
                videoLayout.setVisibility(View.VISIBLE);
                photoLayout.setVisibility(View.GONE);
                albumLayout.setVisibility(View.GONE);
            } else if (mSharePartyBean.replyType == 3) {
                photoLayout.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.VISIBLE);
                albumLayout.setVisibility(View.VISIBLE);
            }
        }

        // Flip animations for the three action icons are added only when the device level is above
        // 1, while the close icon's rotation is always added.
        if (DeviceYearUtils.getDeviceLevel(getContext()) > 1) {
            mBlurLayout.addChildAppearAnimatorWithFlip(hover, R.id.camera_icon);
            mBlurLayout.addChildDisappearAnimatorWithFlip(hover, R.id.camera_icon);
            mBlurLayout.addChildAppearAnimatorWithFlip(hover, R.id.video_icon);
            mBlurLayout.addChildDisappearAnimatorWithFlip(hover, R.id.video_icon);
            mBlurLayout.addChildAppearAnimatorWithFlip(hover, R.id.album_icon);
            mBlurLayout.addChildDisappearAnimatorWithFlip(hover, R.id.album_icon);
        }
        mBlurLayout.addChildAppearAnimatorWithRotate(hover, R.id.close_icon);
        mBlurLayout.addChildDisappearAnimatorWithRotate(hover, R.id.close_icon);

        // All four icons share one listener that branches on the view id.
        photoImageButton.setOnClickListener(mHoverItemClickListener);
        videoImageButton.setOnClickListener(mHoverItemClickListener);
        helpImageButton.setOnClickListener(mHoverItemClickListener);
        closeImageButton.setOnClickListener(mHoverItemClickListener);
    }

    private View.OnClickListener mHoverItemClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // The hover is dismissed first for every item. The close icon matches no branch below,
            // so it only dismisses.
            mBlurLayout.dismissHover();
            // With a null bean, every item just dismisses the hover.
            if (mSharePartyBean != null) {
                if (v.getId() == R.id.camera_icon) {
                    // Camera and album use the ForResult launch variants, while the recorder uses
                    // the same call as the add button's direct path.
                    getPickerModule().launchCameraToShareForResult(mPartyId, mSharePartyBean.title);
                } else if (v.getId() == R.id.video_icon) {
                    getPickerModule().launchRecorderToShare(mPartyId, mSharePartyBean.title);
                } else if (v.getId() == R.id.album_icon) {
                    getPickerModule().launchPickerToShareForResult(mPartyId, mSharePartyBean.title);
                }
            }
        }
    };
}
