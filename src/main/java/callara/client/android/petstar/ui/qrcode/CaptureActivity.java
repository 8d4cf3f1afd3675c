/*
 * Reads a QR code from an album picture and acts on its text. onPickerImage shows a progress
 * dialog and decodes the file on a background thread with ZXing, then returns to the UI thread for
 * handleDecode. In normal mode, web links open a user's space or the web view and other text is
 * shown as a toast. In bind mode, chosen by launchForHardWareBind, the link's sn and code bind a
 * collar to mPetId through HardwareController, and the device info is returned to the caller as
 * the activity result.
 */
package callara.client.android.petstar.ui.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DeviceInfoBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.HardwareBindActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.BitmapUtils;

import java.io.File;

/**
 * Scans a QR code. The camera is a device that cannot run here, so this screen stands in for the
 * live scanner: it reads the code from a picture chosen from the album. A user's code opens the
 * user's space and a link opens in the web view; when binding a collar, the code's "sn" and "code"
 * bind it to the pet, or the numbers can be typed in by hand.
 */
public class CaptureActivity extends PetstarActivity {

    /**
     * Request code under which the caller of launchForHardWareBind gets the bind result.
     */
    private static final int REQUEST_CODE_BIND = 8213;
    /**
     * Request code checked in onSafeActivityResult for the hand-typed bind.
     */
    private static final int REQUEST_CODE_MANUAL_BIND = 0;

    /**
     * -1 when no pet id was given, as with plain launch.
     */
    private long mPetId = -1;
    /**
     * True only when opened by launchForHardWareBind; it switches handleDecode to device binding
     * and shows the manual bind button.
     */
    private boolean isHardwareBind;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, CaptureActivity.class));
    }

    public static void launchForHardWareBind(Activity activity, long petId) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class)
                .putExtra("petId", petId)
                .putExtra("hardwareBind", true), REQUEST_CODE_BIND);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        isHardwareBind = getIntent().getBooleanExtra("hardwareBind", false);
        mPetId = getIntent().getLongExtra("petId", -1);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.capture_title));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        findViewById(R.id.album).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The chosen picture comes back in onPickerImage.
                getPickerModule().launchPickerForResult();
            }
        });

        View manualBind = findViewById(R.id.manual_bind);
        if (isHardwareBind) {
            manualBind.setVisibility(View.VISIBLE);
            manualBind.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Typing the numbers by hand goes through HardwareBindActivity with the same
                    // pet id.
                    HardwareBindActivity.launch(getActivity(), mPetId);
                }
            });
        } else {
            manualBind.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        super.onPickerImage(photoUri);
        // A pick that returns no uri does nothing.
        if (photoUri == null) {
            return;
        }
        // The picture is read as a file from the uri's path.
        final File file = new File(photoUri.getPath());
        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.capture_decoding), false);
        // Decoding runs off the UI thread; dismissing the dialog and handling the result go back
        // to it through runOnUiThread.
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final String text = decode(file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getDialogModule().dismissDialog();
                        if (text == null) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.capture_no_code));
                        } else {
                            handleDecode(text);
                        }
                    }
                });
            }
        });
    }

    /**
     * The text of the QR code in the picture, or null when none is found.
     */
    private String decode(File file) {
        // The picture is loaded through BitmapUtils with 1024 by 1024 as the requested size; a
        // file that cannot be read gives null.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(file, 1024, 1024);
        if (bitmap == null) {
            return null;
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel, e.g. 1024 by 768 gives 786,432 ints.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // ZXing turns the pixels into luminance, binarizes them with HybridBinarizer and looks
            // for one QR code; it throws when none is found or the code cannot be read.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            return result.getText();
        } catch (Exception e) {
            // Any decoding failure counts as no code.
            return null;
        } finally {
            // The bitmap is recycled in every case, after its pixels have been copied out.
            bitmap.recycle();
        }
    }

    /**
     * Acts on the text a scan read.
     */
    void handleDecode(String text) {
        Uri uri = Uri.parse(text);
        if (isHardwareBind) {
            // Query parameters are read only from hierarchical uris, since Android's Uri throws
            // for opaque ones such as mailto:; plain text without a scheme parses as a relative
            // uri with no query and so fails the check below.
            String sn = uri.isHierarchical() ? uri.getQueryParameter("sn") : null;
            String code = uri.isHierarchical() ? uri.getQueryParameter("code") : null;
            // Both sn and code are needed, e.g. a link ending ?sn=A1&code=B2 binds, while a link
            // with only sn gives the not-a-device toast and the screen stays open for another try.
            if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(code)) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.capture_not_device_code));
                return;
            }
            bindDevice(sn, code);
            return;
        }
        String scheme = uri.getScheme();
        // Only http and https links are acted on; the scheme comparison ignores case, and a null
        // scheme fails both tests.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            String uid = uri.getQueryParameter("uid");
            // A user's code is an http(s) link whose path ends in /qrcode.do with an all-digit
            // uid, e.g. .../qrcode.do?uid=1234 opens user 1234; any other web link opens in the
            // web view.
            if (uri.getPath() != null && uri.getPath().endsWith("/qrcode.do") && !TextUtils.isEmpty(uid) && TextUtils.isDigitsOnly(uid)) {
                UserSpaceActivity.launch(getActivity(), Long.parseLong(uid), null);
            } else {
                PublicWebViewActivity.launch(getActivity(), text, "");
            }
            // The scan screen closes once it hands off to another screen.
            finish();
        } else {
            // Any other text is shown as it is, and the screen stays open.
            ToastUtils.show(getContext(), text);
        }
    }

    private void bindDevice(String sn, String code) {
        HardwareController.getInstance().deviceBindByQRCode(getLoginAccount(), sn, code, mPetId, new Listener<DeviceInfoBean>() {
            @Override
            public void onStart(Controller controller) {
                // The progress dialog shows while the bind request runs.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_698), true);
            }

            @Override
            public void onNext(Controller controller, DeviceInfoBean result) {
                getDialogModule().dismissDialog();
                Intent intent = new Intent();
                // The caller gets the bound device's info and the pet id under RESULT_OK.
                intent.putExtra("deviceInfo", result);
                intent.putExtra("pet_id", mPetId);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                // A failed bind only closes the dialog and shows the error, so the user can pick
                // another picture.
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A collar bound by typing its numbers finishes the scan the same way.
        if (requestCode == REQUEST_CODE_MANUAL_BIND && resultCode == RESULT_OK && data != null) {
            // Forwards the manual bind's result intent unchanged to the caller and closes this
            // screen.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
