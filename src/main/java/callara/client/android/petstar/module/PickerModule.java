/*
 * Launches in-app and system screens for picking, capturing, cropping, recording and sharing
 * media, then turns their results into callback events for the hosting screen. Each launch method
 * starts an activity with one of the request codes below. The host forwards onActivityResult here,
 * and the request code selects a branch. Camera launches first reserve an output file and keep its
 * path in mLastCameraPicOutPath, which is carried through save and restore of instance state so
 * the result branch can still find the photo. Single photos, picked or captured, pass through
 * PictureController's rotation step before onPickerImage; multi-picks and recorder results go
 * straight to the callback.
 */
package callara.client.android.petstar.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.petstar.ui.media.photo.inside.PhotoCropActivity;
import callara.client.android.petstar.ui.media.photo.inside.PhotoMainActivity;
import callara.client.android.petstar.ui.media.photo.inside.PhotoPrettifyActivity;
import callara.client.android.petstar.ui.media.video.record.FloatRecordActivity;
import callara.client.android.petstar.ui.media.video.record.RecordMainActivity;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PickerModule extends BaseModule {
    /**
     * Request codes tag each started activity so onActivityResult can route its result. All share
     * launches use REQUEST_CODE_SHARE, and onActivityResult has no branch for that code.
     */
    private static final int REQUEST_CODE_SYSTEM_CAMERA_AVATAR = 64001;
    private static final int REQUEST_CODE_PICKER_SINGLE_AVATAR= 64002;
    private static final int REQUEST_CODE_SYSTEM_CAMERA_PICKER = 64003;
    private static final int REQUEST_CODE_PICKER_SINGLE_PICKER= 64004;
    private static final int REQUEST_CODE_PICKER_MULTI_PICKER= 64005;
    private static final int REQUEST_CODE_CROP= 64049;
    private static final int REQUEST_CODE_FLOAT_RECORD_VIDEO= 64016;
    private static final int REQUEST_CODE_SHARE= 64033;

    private ModuleManager mModuleManager;
    private PickerMediaModuleCallback mPickerMediaModuleCallback;
    /**
     * Absolute path the system camera was told to write to. It is set by makeLastCameraOutputFile
     * and cleared when either camera result arrives, whatever the result code.
     */
    private String mLastCameraPicOutPath;
    
    public PickerModule(ModuleManager moduleManager, PickerMediaModuleCallback callback) {
        mModuleManager = moduleManager;
        mPickerMediaModuleCallback = callback;
    }
    
    @Override
    public void onActivityCreate() {
    }

    @Override
    public void onActivityCreateView(View contentView) {
    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
        // The bundle is null on a fresh start; only a recreated activity carries the saved camera
        // path.
        if(savedInstanceState != null) {
            mLastCameraPicOutPath = savedInstanceState.getString("LastCameraPicOutPath");
        }
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityFinish() {
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
        if(outState != null) {
            // The camera app can run long enough for this activity to be destroyed. Without this
            // saved path, the result branch would see an empty path and drop the photo.
            outState.putString("LastCameraPicOutPath", mLastCameraPicOutPath);
        }
    }

    @Override
    public void onActivityRelease() {
        // Every delivery below checks the callback for null, so later rotation or activity results
        // are simply not delivered after release.
        mPickerMediaModuleCallback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Avatar pick uses only the first selected item. Its matching thumbnail, if the selector
        // returned one, goes to the crop screen along with it. The crop screen's own result comes
        // back under REQUEST_CODE_CROP.
        if(requestCode == REQUEST_CODE_PICKER_SINGLE_AVATAR) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                List<String> uris = data.getStringArrayListExtra("select_result");
                if(uris != null && !uris.isEmpty()) {
                    Uri photoUri = UriUtils.parseUri(uris.get(0));
                    if(photoUri != null) {
                        Uri thumbUri = null;
                        List<String> thumbUris = data.getStringArrayListExtra("select_result_thumb");
                        if(thumbUris != null && !thumbUris.isEmpty()) {
                            thumbUri = UriUtils.parseUri(thumbUris.get(0));
                        }
                        PhotoCropActivity.launchForResult(mModuleManager.getActivity(), photoUri, thumbUri, REQUEST_CODE_CROP);
                    }
                }
            }
        } else if(requestCode == REQUEST_CODE_SYSTEM_CAMERA_AVATAR) {
            // The camera writes to the path reserved before launch, so the result intent is not
            // read here. The saved file is handed to the crop screen.
            if(resultCode == Activity.RESULT_OK) {
                if(!TextUtils.isEmpty(mLastCameraPicOutPath)) {
                    PhotoCropActivity.launchForResult(mModuleManager.getActivity(), Uri.fromFile(new File(mLastCameraPicOutPath)), REQUEST_CODE_CROP);
                }
            }
            // The path is cleared on cancel as well as on success, so a later result cannot reuse
            // a stale path.
            mLastCameraPicOutPath = null;
        } else if(requestCode == REQUEST_CODE_CROP) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                // The crop screen returns its output as the intent data. Its path is wrapped in a
                // File, so the URI is treated as a local file path.
                Uri photoUri = data.getData();
                if(photoUri != null) {
                    Account account = AccountManager.getInstance().getLoginAccount();
                    // Rotation reports through the listener. onStart shows a progress dialog, and
                    // onNext and onError both dismiss it. Only a result file that passes
                    // FileUtils.checkFile reaches onPickerImage, as a file URI.
                    PictureController.getInstance().rotationPicReturnFile(account, new File(photoUri.getPath()), new Listener<File>() {

                        @Override
                        public void onStart(Controller controller) {
                            mModuleManager.getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), false);
                        }

                        @Override
                        public void onNext(Controller controller, File result) {
                            mModuleManager.getDialogModule().dismissDialog();
                            if(FileUtils.checkFile(result)) {
                                if(mPickerMediaModuleCallback != null) {
                                    mPickerMediaModuleCallback.onPickerImage(Uri.fromFile(result));
                                }
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            mModuleManager.getDialogModule().dismissDialog();
                        }
                    });
                }
            }
        } else if(requestCode == REQUEST_CODE_PICKER_SINGLE_PICKER) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                // General single pick skips cropping: the first selected item goes straight to the
                // same rotation step used after cropping.
                List<String> uriStrs = data.getStringArrayListExtra("select_result");
                if(uriStrs != null && !uriStrs.isEmpty()) {
                    Uri photoUri = UriUtils.parseUri(uriStrs.get(0));
                    if(photoUri != null) {
                        Account account = AccountManager.getInstance().getLoginAccount();
                        PictureController.getInstance().rotationPicReturnFile(account, new File(photoUri.getPath()), new Listener<File>() {

                            @Override
                            public void onStart(Controller controller) {
                                mModuleManager.getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), false);
                            }

                            @Override
                            public void onNext(Controller controller, File result) {
                                mModuleManager.getDialogModule().dismissDialog();
                                if(FileUtils.checkFile(result)) {
                                    if(mPickerMediaModuleCallback != null) {
                                        mPickerMediaModuleCallback.onPickerImage(Uri.fromFile(result));
                                    }
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                mModuleManager.getDialogModule().dismissDialog();
                            }
                        });
                    }
                }
            }
        } else if(requestCode == REQUEST_CODE_PICKER_MULTI_PICKER) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                // URIs that UriUtils cannot parse are skipped, so the delivered list can be
                // shorter than the selection, or even empty. For example, three picks with one
                // unparsable string give two URIs. The list is delivered without the rotation
                // step.
                List<String> uriStrs = data.getStringArrayListExtra("select_result");
                if(uriStrs != null && !uriStrs.isEmpty()) {
                    List<Uri> uris = new ArrayList<>();
                    for(int i = 0 ; i < uriStrs.size() ; i++) {
                        Uri photoUri = UriUtils.parseUri(uriStrs.get(i));
                        if(photoUri != null) {
                            uris.add(photoUri);
                        }
                    }

                    if(mPickerMediaModuleCallback != null) {
                        mPickerMediaModuleCallback.onPickerImages(uris);
                    }
                }
            }
        } else if(requestCode == REQUEST_CODE_SYSTEM_CAMERA_PICKER) {
            if(resultCode == Activity.RESULT_OK ) {
                // Unlike the avatar camera flow, the captured file is rotated directly, with no
                // crop screen in between.
                if(!TextUtils.isEmpty(mLastCameraPicOutPath)) {
                    Account account = AccountManager.getInstance().getLoginAccount();
                    PictureController.getInstance().rotationPicReturnFile(account, new File(mLastCameraPicOutPath), new Listener<File>() {

                        @Override
                        public void onStart(Controller controller) {
                            mModuleManager.getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), false);
                        }

                        @Override
                        public void onNext(Controller controller, File result) {
                            mModuleManager.getDialogModule().dismissDialog();
                            if(FileUtils.checkFile(result)) {
                                if(mPickerMediaModuleCallback != null) {
                                    mPickerMediaModuleCallback.onPickerImage(Uri.fromFile(result));
                                }
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            mModuleManager.getDialogModule().dismissDialog();
                        }
                    });
                }
            }
            mLastCameraPicOutPath = null;
        } else if (requestCode == REQUEST_CODE_FLOAT_RECORD_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The float recorder returns one string under the "data" extra; a missing or empty
                // one is not forwarded.
                String yuvs = data.getStringExtra("data");
                if (!TextUtils.isEmpty(yuvs)) {
                    if (mPickerMediaModuleCallback != null) {
                        mPickerMediaModuleCallback.onPickerVideoYuv(yuvs);
                    }
                }
            }
        }
    }

    @Override
    public String getModuleName() {
        return "PickerModule";
    }
    
    /**
     * The output file is reserved, and its path recorded, before the capture intent is built, so
     * onActivityResult can find the photo. If no file can be made, one toast is shown; if no app
     * can handle the intent, a different toast is shown instead.
     */
    public void launchSystemCameraToAvatarForResult() {
        File lastCameraOutputFile = makeLastCameraOutputFile();
        if(lastCameraOutputFile != null) {
            Intent intent = IntentUtils.photoCapture(lastCameraOutputFile.getAbsolutePath());
            if(IntentUtils.isIntentAvailable(mModuleManager.getActivity(), intent )){
                mModuleManager.getActivity().startActivityForResult(intent, REQUEST_CODE_SYSTEM_CAMERA_AVATAR);
            } else {
                ToastUtils.show(mModuleManager.getActivity(), PetStringUtil.getString(R.string.pet_text_788), 1);
            }
        } else {
            ToastUtils.show(mModuleManager.getActivity(), PetStringUtil.getString(R.string.pet_text_691));
        }
    }
    
    public void launchPickerToAvatarForResult() {
        // Opens the selector in single mode; the chosen photo is cropped before delivery.
        MultiMediaSelectorActivity.launchSingleForResult(mModuleManager.getActivity(), 0, REQUEST_CODE_PICKER_SINGLE_AVATAR);
    }
    
    public void launchSystemCameraToPictureForResult() {
        // Same steps as the avatar camera launch, but tagged so the result is rotated without
        // cropping.
        File lastCameraOutputFile = makeLastCameraOutputFile();
        if(lastCameraOutputFile != null) {
            Intent intent = IntentUtils.photoCapture(lastCameraOutputFile.getAbsolutePath());
            if(IntentUtils.isIntentAvailable(mModuleManager.getActivity(), intent )){
                mModuleManager.getActivity().startActivityForResult(intent, REQUEST_CODE_SYSTEM_CAMERA_PICKER);
            } else {
                ToastUtils.show(mModuleManager.getActivity(), PetStringUtil.getString(R.string.pet_text_788), 1);
            }
        } else {
            ToastUtils.show(mModuleManager.getActivity(), PetStringUtil.getString(R.string.pet_text_691));
        }
    }
    
    public void launchPickerForResult() {
        // Single pick whose result is rotated but not cropped.
        MultiMediaSelectorActivity.launchSingleForResult(mModuleManager.getActivity(), 0, REQUEST_CODE_PICKER_SINGLE_PICKER);
    }
    
    public void launchMultilPickerForResult(int maxSelectCount, ArrayList<String> selected) {
        // The selection is capped at maxSelectCount and starts from the given list. Results come
        // back under REQUEST_CODE_PICKER_MULTI_PICKER and are delivered unrotated.
        MultiMediaSelectorActivity.launchMultiForResult(mModuleManager.getActivity(), maxSelectCount, selected, 0, REQUEST_CODE_PICKER_MULTI_PICKER);
    }

    public void launchPrettifyPhotoToShareForResult(Uri imageUri) {
        // The media URI is resolved to a file path and rebuilt as a file URI for the prettify
        // screen. Any exception during resolution or launch is caught, and then nothing is
        // launched.
        try {
            String path = UriUtils.getFromMediaUri(mModuleManager.getActivity(), imageUri);
            File file = new File(path);
            Uri newImageUri =Uri.fromFile(file);
            PhotoPrettifyActivity.launchToShareForResult(mModuleManager.getActivity(), newImageUri, REQUEST_CODE_SHARE, null);
        } catch (Exception e) {

        }
    }

    public void launchCameraToShareForResult() {
        // Defaults: pet id 0, with the pet choice left changeable.
        launchCameraToShareForResult(0, false);
    }

    public void launchCameraToShareForResult(long publicPetId, boolean isNotChangePet) {
        // Pet-targeted launches pass isNotChangePet and defaultPetId, while the party overloads
        // pass partyId and partyTitle instead. The two sets of keys are never mixed in one bundle.
        Bundle params = new Bundle();
        params.putBoolean("isNotChangePet", isNotChangePet);
        params.putLong("defaultPetId", publicPetId);
        PhotoMainActivity.launchToShare(mModuleManager.getActivity(), REQUEST_CODE_SHARE, params);
    }

    public void launchCameraToShareForResult(long partyId, String partyTitle) {
        Bundle params = new Bundle();
        params.putLong("partyId", partyId);
        params.putString("partyTitle", partyTitle);
        PhotoMainActivity.launchToShare(mModuleManager.getActivity(), REQUEST_CODE_SHARE, params);
    }

    public void launchPickerToShareForResult() {
        launchPickerToShareForResult(0, false);
    }

    public void launchPickerToShareForResult(long publicPetId, boolean isNotChangePet) {
        Bundle params = new Bundle();
        params.putBoolean("isNotChangePet", isNotChangePet);
        params.putLong("defaultPetId", publicPetId);
        MultiMediaSelectorActivity.launchToShareImageForResult(mModuleManager.getActivity(), REQUEST_CODE_SHARE, params);
    }

    public void launchPickerToShareForResult(long partyId, String partyTitle) {
        Bundle params = new Bundle();
        params.putLong("partyId", partyId);
        params.putString("partyTitle", partyTitle);
        MultiMediaSelectorActivity.launchToShareImageForResult(mModuleManager.getActivity(), REQUEST_CODE_SHARE, params);
    }

    public void launchRecorderToShare() {
        launchRecorderToShare(0, false);
    }

    public void launchRecorderToShare(long publicPetId, boolean isNotChangePet) {
        Bundle params = new Bundle();
        params.putBoolean("isNotChangePet", isNotChangePet);
        params.putLong("defaultPetId", publicPetId);
        RecordMainActivity.launchToShareForResult(mModuleManager.getActivity(), REQUEST_CODE_SHARE, params);
    }

    public void launchRecorderToShare(long partyId, String partyTitle) {
        Bundle params = new Bundle();
        params.putLong("partyId", partyId);
        params.putString("partyTitle", partyTitle);
        RecordMainActivity.launchToShareForResult(mModuleManager.getActivity(), REQUEST_CODE_SHARE, params);

    }

    public void launchRecordChatVideo() {
        // This is the only launch whose result branch reaches onPickerVideoYuv.
        FloatRecordActivity.launchForResult(mModuleManager.getActivity(), REQUEST_CODE_FLOAT_RECORD_VIDEO);
    }

    /**
     * Asks the logged-in account's file store for a fresh camera output file and records its path.
     * When no file is made, any earlier path is cleared, so a failed reservation never leaves an
     * old path for the result handler.
     */
    public File makeLastCameraOutputFile() {
        Account account = AccountManager.getInstance().getLoginAccount();
        File file = account.getFileStoreManager().makeSystemCameraOutputFile();
        if(file != null) {
            mLastCameraPicOutPath = file.getAbsolutePath();
        } else {
            mLastCameraPicOutPath = null;
        }
        return file;
    }
    
    /**
     * Implemented by the host to receive results: one processed image, a multi-pick list, or the
     * recorder's string. onPickerImage can arrive from the rotation listener after
     * onActivityResult has returned.
     */
    public interface PickerMediaModuleCallback {
        public void onPickerImage(Uri imageUri);
        public void onPickerImages(List<Uri> images);
        public void onPickerVideoYuv(String videoYuv);
    }
}
