/*
 * Wires three buttons to a listener that is set from outside. The pictures and funny voices
 * buttons use OnNotFastClickListener. The shutter uses a raw touch listener, so press and release
 * arrive as separate steps: down starts the voice, up stops it and then takes the picture, and
 * cancel only stops it. The visibility of the side buttons and the shutter image live in fields
 * that the setters may change at any time, before or after the view exists, and refreshViews
 * applies them once the views are found.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The shutter bar of the photo screen: the album button, the shutter and the funny voices
 * button. Holding the shutter plays the chosen voice; letting go stops it and takes the picture.
 */
public class PhotoControllFragment extends PetstarFragment {

    public interface PhotoControllFragmentListener {
        void onClickPhotos();

        void onClickTakePicture();

        void onClickSounds();

        void onPlayVoice();

        void onStopPlayVoice();
    }

    private PhotoControllFragmentListener mPhotoControllFragmentListener;
    private ImageView mPicturesView;
    private ImageView mTakePictureView;
    private ImageView mFunnyVoicesView;
    /**
     * Both default to false, so the side buttons stay INVISIBLE until the host calls
     * showPicturesButton or showFunnyVoicesButton with true.
     */
    private boolean isShowPictures;
    private boolean isShowFunnyVoices;
    /**
     * null means the default photo_take_picture drawable is shown.
     */
    private Uri mTakePictureImage;

    public static PhotoControllFragment newInstance() {
        return new PhotoControllFragment();
    }

    public void setPhotoControllFragmnetListener(PhotoControllFragmentListener listener) {
        mPhotoControllFragmentListener = listener;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_controller, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mPicturesView = (ImageView) view.findViewById(R.id.pictures);
        mTakePictureView = (ImageView) view.findViewById(R.id.take_picture);
        mFunnyVoicesView = (ImageView) view.findViewById(R.id.funny_voices);

        mPicturesView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mPhotoControllFragmentListener != null) {
                    mPhotoControllFragmentListener.onClickPhotos();
                }
            }
        });
        mFunnyVoicesView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mPhotoControllFragmentListener != null) {
                    mPhotoControllFragmentListener.onClickSounds();
                }
            }
        });
        mTakePictureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true without a listener still consumes the touch, so the shutter never
                // falls through to a plain click.
                if (mPhotoControllFragmentListener == null) {
                    return true;
                }
                switch (event.getAction()) {
                    // Returning true on ACTION_DOWN is what makes the view receive the UP and
                    // CANCEL of the same gesture.
                    case MotionEvent.ACTION_DOWN:
                        mPhotoControllFragmentListener.onPlayVoice();
                        break;
                    // Stopping comes before taking the picture, so the listener sees the voice
                    // ended before the capture request.
                    case MotionEvent.ACTION_UP:
                        mPhotoControllFragmentListener.onStopPlayVoice();
                        mPhotoControllFragmentListener.onClickTakePicture();
                        break;
                    // A cancelled gesture, for example one taken over by a parent view, only stops
                    // the voice and takes no picture.
                    case MotionEvent.ACTION_CANCEL:
                        mPhotoControllFragmentListener.onStopPlayVoice();
                        break;
                }
                return true;
            }
        });
        // Applies any visibility or shutter image the host set before the views existed.
        refreshViews();
    }

    public void showPicturesButton(boolean show) {
        isShowPictures = show;
        refreshViews();
    }

    public void showFunnyVoicesButton(boolean show) {
        isShowFunnyVoices = show;
        refreshViews();
    }

    /**
     * Shows the chosen voice's icon on the shutter; null puts back the plain shutter.
     */
    public void setTakePictureButtonImage(Uri uri) {
        mTakePictureImage = uri;
        refreshViews();
    }

    private void refreshViews() {
        // The setters may run before onSafeViewCreated has found the views. Their state is kept
        // and applied by the call at the end of onSafeViewCreated.
        if (mTakePictureView == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the hidden button's space in the layout.
        mPicturesView.setVisibility(isShowPictures ? View.VISIBLE : View.INVISIBLE);
        mFunnyVoicesView.setVisibility(isShowFunnyVoices ? View.VISIBLE : View.INVISIBLE);
        if (mTakePictureImage != null) {
            mTakePictureView.setImageURI(mTakePictureImage);
        } else {
            mTakePictureView.setImageResource(R.drawable.photo_take_picture);
        }
    }
}
