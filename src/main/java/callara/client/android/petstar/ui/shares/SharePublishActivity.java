/*
 * Lets the user publish one photo or video with a text, a chosen pet and, optionally, a party tag.
 * The media and the params come in through the intent. onSafeCreate reads them, settles on a
 * starting pet, and fills the preview, the party line and the pet row. The pet row opens
 * showPetChooser, and the title bar's right button runs publish. publish hands everything to
 * ShareController and keeps the returned controller in mPublishController, which marks an upload
 * in flight until it fails or the screen is released.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.List;

/**
 * Publishes the photo or the video that the camera, gallery or recorder screens made, with a
 * text and one of the user's pets. The params bundle of those screens carries the pet to start
 * with (defaultPetId, isNotChangePet) or the party to post to (partyId, partyTitle). On success
 * the result is RESULT_OK and the new share reaches the lists through SharePublishEvent.
 */
public class SharePublishActivity extends PetstarActivity {

    /**
     * Passed to EditTextUtil.autoLimitLength, so the text box is capped at this many characters.
     */
    private static final int MAX_CONTENT_LENGTH = 200;

    /**
     * Path of the photo or video file; it is always non-null once onSafeCreate gets past its first
     * check.
     */
    private Uri mMediaUri;
    /**
     * Cover image of a video. It is only read when mIsVideo is true, both for the preview and for
     * the upload.
     */
    private Uri mThumbUri;
    private boolean mIsVideo;
    private boolean mIsLocalVideo;
    /**
     * Id of the pet the share goes to. A value of 0 means the user has no pet, and publish refuses
     * it.
     */
    private long mPetId;
    /**
     * When true, the pet row ignores taps, so the pet from defaultPetId cannot be changed.
     */
    private boolean mIsNotChangePet;
    /**
     * A positive value, together with a non-empty mPartyTitle, shows the party tag. Both values
     * are also passed unchanged to addShare.
     */
    private long mPartyId;
    private String mPartyTitle;

    private EditText mEditText;
    private FrescoImageView mPetIconView;
    private TextView mPetNameView;
    /**
     * Non-null and not cancelled while an upload runs. onError sets it back to null so the user
     * can retry, and onSafeRelease cancels it.
     */
    private Controller mPublishController;

    /**
     * Publishes a photo.
     */
    public static void launchForResult(Activity activity, Uri imageUri, int requestCode, Bundle params) {
        // Does nothing without an activity or an image, so callers need not check either one.
        if (activity != null && imageUri != null) {
            activity.startActivityForResult(new Intent(activity, SharePublishActivity.class)
                    .putExtra("uri", imageUri).putExtra("params", params), requestCode);
        }
    }

    /**
     * Publishes a video with its cover; isLocalVideo says it was picked from the gallery rather
     * than recorded.
     */
    public static void launchForResult(Activity activity, Uri videoUri, Uri thumbUri, boolean isLocalVideo,
                                       int requestCode, Bundle params) {
        if (activity != null && videoUri != null) {
            activity.startActivityForResult(new Intent(activity, SharePublishActivity.class)
                    .putExtra("uri", videoUri).putExtra("thumb", thumbUri).putExtra("isVideo", true)
                    .putExtra("isLocalVideo", isLocalVideo).putExtra("params", params), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mMediaUri = getIntent().getParcelableExtra("uri");
        // Without media there is nothing to publish, so the screen closes before any view is
        // built.
        if (mMediaUri == null) {
            finish();
            return;
        }
        mThumbUri = getIntent().getParcelableExtra("thumb");
        mIsVideo = getIntent().getBooleanExtra("isVideo", false);
        mIsLocalVideo = getIntent().getBooleanExtra("isLocalVideo", false);
        Bundle params = getIntent().getBundleExtra("params");
        if (params != null) {
            mPetId = params.getLong("defaultPetId", 0);
            mIsNotChangePet = params.getBoolean("isNotChangePet", false);
            mPartyId = params.getLong("partyId", 0);
            mPartyTitle = params.getString("partyTitle");
        }
        // Without a pet asked for, the first of the user's pets is taken.
        List<PetBean> pets = getLoginAccount().getPets();
        // Also covers a defaultPetId that is not one of the logged-in user's pets. For example,
        // asking for 5 while the user has pets 7 and 9 gives 7. With no pets at all the id becomes
        // 0.
        if (getLoginAccount().getPet(mPetId) == null) {
            mPetId = pets != null && !pets.isEmpty() ? pets.get(0).id : 0;
        }

        setContentView(R.layout.activity_share_publish);
        initTitleBar();

        mEditText = (EditText) findViewById(R.id.editText);
        EditTextUtil.autoLimitLength(mEditText, MAX_CONTENT_LENGTH);

        FrescoImageView mediaView = (FrescoImageView) findViewById(R.id.media_image);
        // A video previews its cover, because the image view cannot show the video file itself.
        mediaView.setImageURI(mIsVideo ? mThumbUri : mMediaUri);
        ImageView videoIcon = (ImageView) findViewById(R.id.video_icon);
        videoIcon.setVisibility(mIsVideo ? View.VISIBLE : View.GONE);

        TextView partyView = (TextView) findViewById(R.id.party_title);
        // The tag appears only when both values are set, wrapped in hash signs; a title of Cats
        // shows as #Cats#.
        if (mPartyId > 0 && !TextUtils.isEmpty(mPartyTitle)) {
            partyView.setText("#" + mPartyTitle + "#");
            partyView.setVisibility(View.VISIBLE);
        } else {
            partyView.setVisibility(View.GONE);
        }

        mPetIconView = (FrescoImageView) findViewById(R.id.pet_icon);
        mPetNameView = (TextView) findViewById(R.id.pet_name);
        findViewById(R.id.pet_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The check sits inside the listener, so the row stays clickable but does nothing
                // for a fixed pet.
                if (!mIsNotChangePet) {
                    showPetChooser();
                }
            }
        });
        updatePetView();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops an upload still in progress, so its listener does not touch a screen that is gone.
        cancelController(mPublishController);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setTitleView(PetStringUtil.getString(R.string.share_publish_title));
        // This right-hand button is the only way to start publish.
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                publish();
            }
        });
    }

    private void updatePetView() {
        PetBean pet = getLoginAccount().getPet(mPetId);
        if (pet != null) {
            mPetIconView.setImageURI(pet.getSmallIconUri());
            mPetNameView.setText(pet.name);
        } else {
            // The cast picks the Uri overload of setImageURI, and passing null clears the icon
            // left by an earlier pet.
            mPetIconView.setImageURI((Uri) null);
            mPetNameView.setText(PetStringUtil.getString(R.string.share_publish_no_pet));
        }
    }

    private void showPetChooser() {
        final List<PetBean> pets = getLoginAccount().getPets();
        // Nothing to choose from, so the user gets the same no-pet message as publish gives.
        if (pets == null || pets.isEmpty()) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.share_publish_no_pet));
            return;
        }
        String[] names = new String[pets.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = pets.get(i).name;
        }
        new YourPetDialogBuilder(getActivity()).items(names).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // The index maps into the list taken when the dialog opened, since names was built
                // from it in the same order.
                mPetId = pets.get(which).id;
                updatePetView();
            }
        }).show();
    }

    private void publish() {
        // Covers the case where the user has no pets, when onSafeCreate left the id at 0.
        if (mPetId <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.share_publish_no_pet));
            return;
        }
        // Ignores repeated taps while an upload is running, so the same share is not sent twice.
        if (mPublishController != null && !mPublishController.isCancel()) {
            return;
        }
        // Surrounding spaces are dropped; an empty text is still sent.
        String content = mEditText.getText().toString().trim();
        String thumbPath = mThumbUri == null ? null : mThumbUri.getPath();
        // The files are passed as file-system paths from Uri.getPath. A cover is sent only for a
        // video, and the type constant follows mIsVideo.
        mPublishController = ShareController.getInstance().addShare(getLoginAccount(), null, mPetId, mMediaUri.getPath(),
                mIsVideo ? thumbPath : null, content, mIsVideo ? ShareBean.TYPE_VIDEO : ShareBean.TYPE_IMAGE,
                mIsLocalVideo, mPartyId, mPartyTitle, new Listener<AddShareBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
                    }

                    @Override
                    public void onNext(Controller controller, AddShareBean result) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.share_publish_success));
                        // RESULT_OK tells the launching screen the share went through. The
                        // controller is not reset here, because the screen finishes.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // Cleared first so the guard in publish lets the next tap upload again.
                        mPublishController = null;
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                });
    }
}
