/*
 * Renders the header bar of a shared post: it inflates a layout with user name, avatar, location,
 * follow buttons, a recommend tag and pet info, then fills it from a ShareBean in setUp. One click
 * listener, built in initView, is attached to the clickable children and sends each click, by view
 * id, to the matching callback of the registered OnShareTitleViewListener.
 * refreshShareAttentionData picks which follow button to show from the post's follow flags and the
 * viewer's uid. When the avatar or pet image finishes loading, an InvalidateShareTileViewEvent is
 * posted on the common event bus.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.events.InvalidateShareTileViewEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

import yourpet.client.android.R;

public class ShareTitleView extends RelativeLayout {
	public View rootView;

	private TextView name;
	private UserAvatarView userIcon;
	private CornersTextView attention;
	/*特别关注按钮*/
	private TextView mSpecialAttention;
	private TextView location;
	private FrescoImageView petIcon;
	private View petLayout;
	private TextView petName;
	private TextView petType;
	private TextView recommend;

	/**是否是约玩界面*/
	private boolean isParty;

	private OnShareTitleViewListener mListener;

	private OnNotFastClickListener clickListener;

	/**
	 * In the layout editor the constructor returns before initView, so every child field stays
	 * null there.
	 */
	public ShareTitleView(Context context) {
		super(context);
		if (isInEditMode()) { return; }
		initView();
	}

	/**
	 * isParty is assigned before initView because initView reads it to set the recommend tag's
	 * first visibility.
	 */
	public ShareTitleView(Context context, boolean isParty) {
		super(context);
		if (isInEditMode()) { return; }
		this.isParty = isParty;
		initView();
	}

	public ShareTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) { return; }
		initView();
	}

	@Override
	public void invalidate() {
		super.invalidate();
		LogUtils.e("ShareTitleView invalidate");
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.share_list_item_info_bar, this);
		rootView = findViewById(R.id.info_layout);
		location = (TextView) findViewById(R.id.location);
		name = (TextView) findViewById(R.id.user_name);
		name.setTextColor(SkinManager.getInstance().getColor("skin_choice_user_name_txt", R.color.skin_choice_user_name_txt));
		location.setTextColor(SkinManager.getInstance().getColor("skin_choice_share_location_txt", R.color.skin_choice_share_location_txt));
		userIcon = (UserAvatarView) findViewById(R.id.user_icon);
		attention = (CornersTextView) findViewById(R.id.attention);
		mSpecialAttention = (TextView) findViewById(R.id.tv_special_care);
		petLayout = findViewById(R.id.pet_info_layout);
		petIcon = (FrescoImageView) findViewById(R.id.pet_icon);
		petName = (TextView) findViewById(R.id.pet_name);
		petType = (TextView) findViewById(R.id.pet_type);
		LongToShortView userItem1 = (LongToShortView) findViewById(R.id.user_item_1);
		recommend = (TextView) findViewById(R.id.recommend);
		userItem1.setShortViewMinWidth(ScreenUtils.dp2px(getContext(), 56));
		LongToShortView userItem2 = (LongToShortView) findViewById(R.id.user_item_2);
		userItem2.setShortViewMinWidth(ScreenUtils.dp2px(getContext(), 56));
		recommend.setVisibility(this.isParty ? VISIBLE : GONE);

		// Shared by every clickable child, so the branches below compare view ids to tell the
		// clicks apart.
		clickListener = new OnNotFastClickListener() {
			private long lastClickTime;
			@Override
			public void onSafeClickNotFast(View v) {
				// Clicks with no listener registered are dropped without updating lastClickTime,
				// so they never start the 200 ms window.
				if (mListener == null) return;
				// Extra 200 ms guard on top of the base class; lastClickTime starts at 0, so the
				// first click always passes, while a second click 150 ms later is ignored.
				if (System.currentTimeMillis() - lastClickTime < 200) return;
				lastClickTime = System.currentTimeMillis();
				// The order matters: attention and special attention are tested first, then the
				// three pet views, and only then this view or its root layout, which count as a
				// title click.
				if (v.getId() == attention.getId()) {
					mListener.onClickAttention(v);
				} else if (v.getId() == mSpecialAttention.getId()) {
					mListener.onClickSpecialAttention(v);
				} else if (petName.getId() == v.getId() || petIcon.getId() == v.getId() || petType.getId() == v.getId()) {
					mListener.onClickPet(v);
				} else if (ShareTitleView.this.getId() == v.getId() || rootView.getId() == v.getId()) {
					mListener.onClickShareTitle(v);
				}
			}
		};
	}

	/**
	 * The listener is read when a click happens, so it can be set before or after setUp.
	 */
	public void setShareTitleClickListener(OnShareTitleViewListener listener) {
		mListener = listener;
	}

	public void setUp(final ShareBean shareBean) {
		// Passes uid 0 and hides attention, so refreshShareAttentionData is not called and the
		// special attention button keeps whatever visibility it already had.
		setUp(shareBean, 0, true);
	}

	public void setUp(final ShareBean shareBean, long accountUid, boolean hideAttention) {
		// The listeners are attached on every setUp call, not in initView, so they are only active
		// once data has been bound.
		setOnClickListener(clickListener);
		petName.setOnClickListener(clickListener);
		// shareBean.user is dereferenced without a check, so a bean with no user fails here.
		name.setText(shareBean.user.nickName);
		petType.setOnClickListener(clickListener);
		petIcon.setOnClickListener(clickListener);
		location.setText(shareBean.address);

		if(!hideAttention){
			refreshShareAttentionData(shareBean,accountUid);
		} else {
			attention.setVisibility(GONE);
		}

		userIcon.setRightBottomIcon(shareBean.user.isAuthFlag(), shareBean.user.isAuthFlagSpecial());
		userIcon.setImageURI(shareBean.user.getBigIconUri(), new BaseControllerListener<ImageInfo>() {
			@Override
			public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
				super.onFinalImageSet(id, imageInfo, animatable);
				EventBusUtil.getInstance().getCommonEventBus().post(new InvalidateShareTileViewEvent());
			}
		});

		// Both conditions are required: a bean with recommend 1 shown outside a party screen still
		// hides the tag.
		recommend.setVisibility(shareBean.recommend == 1 && isParty ? VISIBLE : GONE);

		// A pet with id 0 is treated the same as no pet, and the whole pet block is hidden.
		if (null != shareBean.pet && shareBean.pet.id != 0) {
			petLayout.setVisibility(VISIBLE);
			petIcon.setImageURIWithControllerListener(shareBean.pet.getSmallIconUri(), new BaseControllerListener<ImageInfo>() {
				@Override
				public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
					super.onFinalImageSet(id, imageInfo, animatable);
					EventBusUtil.getInstance().getCommonEventBus().post(new InvalidateShareTileViewEvent());
				}
			});
			petName.setText(shareBean.pet.name);
			petName.setVisibility(VISIBLE);
			// Any pet for which isBoy is false gets the girl icon.
			ViewUtils.setRightDrawable(petType, shareBean.pet.isBoy()? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
			// Without a breed the type label is hidden, but the sex icon set just above stays on
			// that hidden view.
			if (shareBean.pet.breed != null) {
				petType.setText(shareBean.pet.breed.name);
				petType.setTextColor(Helper.parseColor(shareBean.pet.breed.color, 0));
				petType.setVisibility(VISIBLE);
			} else {
				petType.setVisibility(GONE);
			}
		} else {
			petLayout.setVisibility(GONE);
		}
	}

	public void refreshUserNickname(String nickName){
		name.setText(nickName);
	}

	/** 篩選特別關注，運營關注，好友互動以及關注 */
	public void refreshShareAttentionData(ShareBean shareBean, long accountUid) {
		// Reset first so that only the plain-attention branch below can make the special button
		// visible again.
		mSpecialAttention.setVisibility(GONE);
		// No follow button for the viewer's own post or for users the controller marks as special
		// admins.
		if (shareBean.user.uid != accountUid && !UserController.getInstance().isSpecialUserAdmin(shareBean.user.uid)) {
			// Special attention is checked before ordinary attention; a friend gets the friend
			// icon with pet_text_301, and other users get the special_care label.
			if (shareBean.isSpecialAttention()) {
				attention.setVisibility(VISIBLE);
				if(shareBean.user.isFriend()) {
					attention.setTextGrey(R.drawable.share_friend_avatar,PetStringUtil.getString(R.string.pet_text_301));
				} else {
					attention.setTextGrey(PetStringUtil.getString(R.string.special_care));
				}
				attention.setOnClickListener(clickListener);
			} else if (shareBean.isAttention()) {
				attention.setVisibility(VISIBLE);
				// When the user is followed, the label is pet_text_346; otherwise the friend icon
				// with pet_text_301 is shown.
				if(shareBean.user.isAttention()){
					attention.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
				} else {
					attention.setTextGrey(R.drawable.share_friend_avatar,PetStringUtil.getString(R.string.pet_text_301));
				}
				if (shareBean.isNeedShowSpecialCare) {
					mSpecialAttention.setVisibility(VISIBLE);
					mSpecialAttention.setOnClickListener(clickListener);
				}
				attention.setOnClickListener(clickListener);
			} else {
				// Neither flag is set, so the add button with the add-friend icon and pet_text_300
				// is shown.
				attention.setVisibility(VISIBLE);
				attention.setTextVi(R.drawable.share_addfriend_avatar,PetStringUtil.getString(R.string.pet_text_300));
				attention.setOnClickListener(clickListener);

			}
		} else {
			attention.setVisibility(GONE);
		}
	}

	/**
	 * Callbacks for the four click targets routed by the shared click listener, each given the
	 * view that was clicked.
	 */
	public interface OnShareTitleViewListener {
		public void onClickSpecialAttention(View view);
		public void onClickAttention(View view);
		public void onClickPet(View view);
		public void onClickShareTitle(View view);
	}
}
