/*
 * Hosts the chat bar's attachment panel. It inflates seven image buttons and routes each click to
 * a launcher that opens a picker, the camera, the video recorder or a choice screen from the
 * hosting PetstarActivity. Results handed back through the onChoice methods become calls on an
 * AddPanelListener. Launches carry BaseChatActivity request codes so the host activity can tell
 * the results apart, while the gift button opens no screen and notifies the listener at once.
 * setTarget should be called before the chat-theme button is used, and release drops the listener
 * so later results are ignored.
 */
package callara.client.android.petstar.ui.message.bar;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.entity.Location;
import callara.client.android.library.entity.PetCard;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.location.ChoiceLocationActivity;
import callara.client.android.petstar.ui.message.BaseChatActivity;
import callara.client.android.petstar.ui.message.theme.ChoiceChatBackgroundActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;

import java.util.List;

public class AddPanel extends FrameLayout {

	/**
	 * Conversation target given by setTarget; it is only read when opening the chat-theme screen
	 * and stays 0 until set.
	 */
	private long mTargetId;
	private int mTargetType;

	/**
	 * Receiver of every chosen item; each onChoice method checks it for null, so results arriving
	 * before setListener or after release are dropped.
	 */
	private AddPanelListener mListener;

	public AddPanel(Context context) {
		super(context);
		initView();
	}

	/**
	 * All seven buttons share one listener that dispatches on view id, so a new button needs both
	 * a lookup here and a case in the switch below.
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.message_bar_add_layout, this);

		ImageView mPicture = (ImageView) findViewById(R.id.picture);
		ImageView mCamera = (ImageView) findViewById(R.id.camera);
		ImageView mVideo = (ImageView) findViewById(R.id.video);
		ImageView mLocation = (ImageView) findViewById(R.id.location);
		ImageView mPetCard = (ImageView) findViewById(R.id.petcard);
		ImageView mChatTheme = (ImageView) findViewById(R.id.chattheme);
		ImageView mGift = (ImageView) findViewById(R.id.gift);

		mPicture.setOnClickListener(mOnClickListener);
		mCamera.setOnClickListener(mOnClickListener);
		mVideo.setOnClickListener(mOnClickListener);
		mLocation.setOnClickListener(mOnClickListener);
		mPetCard.setOnClickListener(mOnClickListener);
		mChatTheme.setOnClickListener(mOnClickListener);
		mGift.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new callara.client.android.uilibrary.utils.OnClickListener() {

		@Override
		public void onSafeClick(View v) {
			// An id with no matching case falls through the switch and does nothing.
			switch (v.getId()) {
				case R.id.location:{
					openChooiceLocation();
				}break;
				case R.id.camera:{
					openCamera();
				}break;
				case R.id.picture:{
					openPhoto();
				}break;
				case R.id.video:{
					openVideo();
				}break;
				case R.id.gift:{
					onChoiceGift();
				}break;
				case R.id.chattheme:{
					openSettingChatTheme();
				}break;
				case R.id.petcard:{
					openChooicePetCard();
				}break;
			}
		}
	};

	public void release() {
		mListener = null;
	}

	public void setListener(AddPanelListener listener) {
		mListener = listener;
	}

	public void setTarget(int targetType, long targetId) {
		mTargetType = targetType;
		mTargetId = targetId;
	}

	/**
	 * Single-image result; a null URI is ignored rather than forwarded.
	 */
	public void onChoiceImage(Uri photoUri) {
		if (photoUri != null && mListener != null) {
			mListener.onChoosePictures(photoUri);
		}
	}

	/**
	 * Converts the list to an array to fit the varargs onChoosePictures; a null or empty list
	 * sends nothing, so this path never hands the listener a zero-length array.
	 */
	public void onChoiceImages(List<Uri> photoUris) {
		if (photoUris != null && !photoUris.isEmpty() && mListener != null) {
			mListener.onChoosePictures(photoUris.toArray(new Uri[0]));
		}
	}

	/**
	 * The video result arrives as a string; null or empty strings are dropped.
	 */
	public void onPickerVideoYuv(String videoYuv) {
		if (!TextUtils.isEmpty(videoYuv) && mListener != null) {
			mListener.onChooseVideo(videoYuv);
		}
	}

	public void onChoiceLocation(Location location) {
		if (location != null && mListener != null) {
			mListener.onChooseLocation(location);
		}
	}

	/**
	 * Wraps the chosen pet in a fresh PetCard, setting only its pet field here.
	 */
	public void onChoicePet(PetBean petBean) {
		if (petBean != null && mListener != null) {
			PetCard petCard = new PetCard();
			petCard.pet = petBean;
			mListener.onChoosePetCard(petCard);
		}
	}

	/**
	 * Unlike the other buttons, the gift click opens no screen and goes straight to the listener.
	 */
	public void onChoiceGift() {
		if (mListener != null) {
			mListener.onChooseGift();
		}
	}

	/**
	 * Each launcher below acts only when the panel's context is a PetstarActivity, which owns the
	 * picker module and receives the results; in any other context the click does nothing.
	 */
	protected void openCamera(){
		if (getContext() instanceof PetstarActivity) {
			PetstarActivity activity = (PetstarActivity) getContext();
			activity.getPickerModule().launchSystemCameraToPictureForResult();
		}
	}

	protected void openPhoto(){
		if (getContext() instanceof PetstarActivity) {
			PetstarActivity activity = (PetstarActivity) getContext();
			activity.getPickerModule().launchMultilPickerForResult(9, null);
		}
	}

	protected void openVideo(){
		if (getContext() instanceof PetstarActivity) {
			PetstarActivity activity = (PetstarActivity) getContext();
			activity.getPickerModule().launchRecordChatVideo();
		}
	}

	protected void openChooiceLocation() {
		if (getContext() instanceof PetstarActivity) {
			PetstarActivity activity = (PetstarActivity) getContext();
			// The request code tags the result so the host activity can tell it from the other
			// launches.
			ChoiceLocationActivity.launch(activity, BaseChatActivity.REQUEST_CODE_CHOICE_LOCATION);
		}
	}

	protected void openChooicePetCard() {
		if (getContext() instanceof PetstarActivity) {
			PetstarActivity activity = (PetstarActivity) getContext();
			MyPetListActivity.launchToChoice(activity, 0L, BaseChatActivity.REQUEST_CODE_CHOICE_PET);
		}
	}

	/**
	 * Passes the stored target, so without a prior setTarget both values go out as 0.
	 */
	protected void openSettingChatTheme() {
		if (getContext() instanceof PetstarActivity) {
			PetstarActivity activity = (PetstarActivity) getContext();
			ChoiceChatBackgroundActivity.launch(activity, mTargetType, mTargetId);
		}
	}

	/**
	 * Callbacks fired by the onChoice methods, one per kind of attachment.
	 */
	public interface AddPanelListener {
		void onChoosePictures(Uri... photoUri);
		void onChooseVideo(String videoUri);
		void onChooseLocation(Location location);
		void onChoosePetCard(PetCard pet);
		void onChooseGift();
	}
}
