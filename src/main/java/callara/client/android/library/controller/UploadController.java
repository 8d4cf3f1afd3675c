/*
 * Uploads a local file to cloud storage on a background HTTP thread and reports the outcome
 * through a Controller. uploadFile starts the controller and may downscale an image first. It then
 * fetches an upload token (file id, token and public URL) from HttpBusinessStore and hands the
 * file to the Qiniu UploadManager, whose completion callback calls callNext and callComplete, or
 * callError. With a positive progress key, fixed early ticks are sent before the transfer, and
 * later SDK progress is throttled for the listener and kept in a shared concurrent map that
 * callers can poll by key.
 */
package callara.client.android.library.controller;

import android.graphics.Bitmap;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GetUploadTokenBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.controller.core.ProgressListener;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.utils.BitmapUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class UploadController extends BaseControllers {
    /**
     * Upload type codes passed to getUploadToken; locally, only TYPE_IMAGE changes behaviour, by
     * sending the file through downscaling.
     */
    public static final int TYPE_IMAGE = 0x0001;
    public static final int TYPE_VIOCE = 0x0002;
    public static final int TYPE_VIDEO = 0x0003;
    public static final int TYPE_LOG = 0x0009;

    /**
     * Service type codes, passed through unchanged to getUploadToken.
     */
    public static final int SERVICE_TYPE_COMMON = 0x0;
    public static final int SERVICE_TYPE_MESSAGE = 0x0001;
    public static final int SERVICE_TYPE_SHARE = 0x0002;

    /**
     * Latest SDK-reported fraction for each caller-supplied key. Entries are written only from the
     * progress callback once progress passes 5%, and removed on success, on failure and on every
     * caught exception.
     */
    private final Map<Long, Float> mFileUploadProgress = new ConcurrentHashMap<>();

    private UploadController() {

    }

    public static UploadController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the stored fraction, in 0..1, or -1 when the key has no entry: before 5%, after the
     * upload ended, or for a key never used.
     */
    public float getUploadFileProgress(long uploadProgressKey) {
        Float progress = mFileUploadProgress.get(uploadProgressKey);
        if (progress == null) {
            return -1;
        }
        return progress;
    }

    /**
     * Delegates with progress key 0 and no listener, so no progress is sent and the progress map
     * is never touched.
     */
    public Controller uploadFile(final Account account, final int type, final int serviceType, final String filePath, Listener<UploadFileResultBean> listener) {
        return uploadFile(account, type, serviceType, filePath, 0, listener, null);
    }

    /**
     * Returns the controller at once; file preparation, the token request and the transfer all run
     * on the async HTTP thread. uploadProgressKey must be positive for any progress to reach
     * progressListener, which is only called through the throttling proxy.
     */
    public Controller uploadFile(final Account account, final int type, final int serviceType, final String filePath, final long uploadProgressKey,
                                 Listener<UploadFileResultBean> listener, final ProgressListener progressListener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        ProgressListener proxyProgressListener = new ProgressListener() {
            // Lowest progress value the proxy will forward next. Each forwarded value raises it to
            // progress + 0.02, so a value 0.01 above the last sent one is dropped, while a value
            // 0.03 above passes; exactly 1.0 always passes.
            private float progressThreshold = 0f;

            @Override
            public void onProgress(Controller controller, float progress) {
                if (progress >= progressThreshold || progress == 1.0f) {
                    progressThreshold = progress + 0.02f;
                    callProgress(controller, progressListener, progress);
                }
            }
        };
        // Early 1% tick, so the listener sees activity before the file is prepared and the token
        // is fetched.
        if (uploadProgressKey > 0) {
            callProgress(controller, proxyProgressListener, 0.01f);
        }
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    File file;
                    // Only images go through getSampleImageFile; every other type uploads the file
                    // at filePath unchanged.
                    if (type == TYPE_IMAGE) {
                        // 图片过大时先缩小尺寸再上传
                        file = getSampleImageFile(account, filePath);
                    } else {
                        file = new File(filePath);
                    }
                    // Final copy so the completion callback can report the file actually uploaded,
                    // which may be the downscaled temporary file.
                    final File nFile = file;
                    if (uploadProgressKey > 0) {
                        callProgress(controller, proxyProgressListener, 0.03f);
                    }
                    // Blocking network call; a ClientException from it skips the upload and goes
                    // to the first catch below.
                    final GetUploadTokenBean uploadTokenBean = account.getHttpStoreManager().getStore(HttpBusinessStore.class)
                            .getUploadToken(controller.getTag(), type, serviceType);
                    if (uploadProgressKey > 0) {
                        callProgress(controller, proxyProgressListener, 0.05f);
                    }
                    // Allows at most one retry of a failed transfer.
                    Configuration configuration = new Configuration.Builder()
                            .retryMax(1)
                            .build();
                    UploadManager uploadManager = new UploadManager(configuration);
                    UploadOptions uploadOptions;
                    // The SDK progress handler is attached only when a key is given; otherwise
                    // transfer progress is not reported at all.
                    if (uploadProgressKey > 0) {
                        uploadOptions = new UploadOptions(null, null, true,
                                new UpProgressHandler() {
                                    @Override
                                    public void progress(String key, double percent) {
                                        // Values up to 5% are skipped, so progress never falls
                                        // below the 5% tick already sent after the token request.
                                        if (percent > 0.05f) {
                                            if (uploadProgressKey > 0) {
                                                mFileUploadProgress.put(uploadProgressKey, (float) percent);
                                            }
                                            callProgress(controller, proxyProgressListener, (float) percent);
                                        }
                                    }
                                }, null);
                    } else {
                        uploadOptions = new UploadOptions(null, null, true, null, null);
                    }
                    // Stores the file under the server-assigned fileId, authorised by the token;
                    // the result arrives later in complete.
                    uploadManager.put(file, uploadTokenBean.fileId, uploadTokenBean.token,
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // 上传成功且不是空文件的哈希
                                    if (info.isOK() && !"Fto5o-5ea0sNMlW_75VgGJCv2AcJ".toLowerCase().equals(response.optString("hash").toLowerCase())) {
                                        if (uploadProgressKey > 0) {
                                            mFileUploadProgress.remove(uploadProgressKey);
                                        }
                                        UploadFileResultBean uploadFileResultBean = new UploadFileResultBean();
                                        uploadFileResultBean.uploadFile = nFile;
                                        // The public URL comes from the token response, not from
                                        // the upload response.
                                        uploadFileResultBean.url = uploadTokenBean.url;
                                        callNext(controller, uploadFileResultBean);
                                        callComplete(controller);
                                    } else {
                                        if (uploadProgressKey > 0) {
                                            mFileUploadProgress.remove(uploadProgressKey);
                                        }
                                        callError(controller, HttpExceptionFilter.getInstance().getDefaultHttpException());
                                    }
                                }
                            }, uploadOptions);
                } catch (ClientException e) {
                    if (uploadProgressKey > 0) {
                        mFileUploadProgress.remove(uploadProgressKey);
                    }
                    callError(controller, e);
                } catch (Exception e) {
                    if (uploadProgressKey > 0) {
                        mFileUploadProgress.remove(uploadProgressKey);
                    }
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }

    /**
     * Returns the original file unless either dimension exceeds 1080 pixels. Then it decodes a
     * sampled bitmap bounded by 1080 by 1080, saves it through savePicToTmpDirSync and returns
     * that file, falling back to the original when decoding or saving yields null. A 4000 by 3000
     * photo is replaced; a 1080 by 720 one is not.
     */
    private File getSampleImageFile(Account account, String imageFilePath) {
        File file = new File(imageFilePath);
        int[] bitmapSize = BitmapUtils.getBitmapSize(file);
        if (bitmapSize[0] > 1080 || bitmapSize[1] > 1080) {
            Bitmap sampledBitmap = BitmapUtils.decodeSampledBitmapFromFile(file, 1080, 1080);
            try {
                if (sampledBitmap != null && !sampledBitmap.isRecycled()) {
                    File sampledFile = PictureController.getInstance().savePicToTmpDirSync(account, sampledBitmap, 100);
                    if (sampledFile != null) {
                        file = sampledFile;
                    }
                }
            } finally {
                // The bitmap is recycled whether or not saving succeeded, because only the saved
                // file is used afterwards.
                if (sampledBitmap != null && !sampledBitmap.isRecycled()) {
                    sampledBitmap.recycle();
                }
            }
        }
        return file;
    }

    /**
     * Holder idiom: the single instance is created on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        public static final UploadController INSTANCE = new UploadController();
    }
}
