/*
 * Produces video thumbnails and cropped clips in an account's cache directories, running each job
 * on an async thread and reporting through a Controller. Each video's outputs sit in a folder
 * named by its path's hash code under "cropVideoTmp": thumbnails under the image process cache,
 * clips and their progress logs under the video record cache. Thumbnail methods read mime type and
 * rotation with MediaMetadataRetriever and capture frames with FFMpegUtils, reusing files named by
 * second. Each crop method runs FFMpegUtils synchronously while a second async task polls the
 * progress log for the latest frame count, mapping it to 1–100 percent until the crop ends.
 */
package callara.client.android.library.controller;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.yixia.videoeditor.adapter.UtilityAdapter;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.controller.core.ProgressListener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.video.camera.FFMpegUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.input.ReversedLinesFileReader;

import yourpet.client.android.controller.R;

public class VideoController extends BaseControllers {

    private VideoController() {

    }

    public static VideoController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Deletes the whole thumbnail tree for every video of the account, then recreates the empty
     * root. Emits true on success; any failure is reported with a generic string resource.
     */
    public Controller clearAllVideoThumbs(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {

            @Override
            public void run() {
                try {
                    File imageProcessCacheDir = account.getFileStoreManager().getImageProcessCacheDir();
                    File thumbBasePath = new File(imageProcessCacheDir, "cropVideoTmp");
                    if (thumbBasePath.exists()) {
                        FileUtils.deleteDirectory(thumbBasePath);
                    }
                    thumbBasePath.mkdirs();
                    callNext(controller, true);
                    callComplete(controller);
                } catch (Exception e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2269)));
                }
            }
        });
        return controller;
    }

    /**
     * Synchronous cache lookup that returns the thumbnail already captured at the given second for
     * this video, or null; it never captures a new one. It matches files written by getVideoThumbs
     * and createVideoThumbs, which use the same folder and name scheme.
     */
    public File getVideoThumb(Account account, String videoPath, int sec) {
        File thumbBasePath = new File(account.getFileStoreManager().getImageProcessCacheDir(), "cropVideoTmp");
        File videoThumbBasePath = new File(thumbBasePath, String.valueOf(videoPath.hashCode()));
        File thumbFile = new File(videoThumbBasePath, sec + ".jpg");
        if (thumbFile.exists()) {
            return thumbFile;
        }
        return null;
    }

    /**
     * Emits each requested second, in list order, as soon as its thumbnail is available, then
     * completes. Seconds whose capture fails are skipped without an error. Only video/mp4 sources
     * are processed; any other type ends with an error.
     */
    public Controller getVideoThumbs(final Account account, final String videoPath, final List<Integer> times, Listener<Integer> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {

                @Override
                public void run() {
                    MediaMetadataRetriever mediaDataRet = new MediaMetadataRetriever();
                    try {
                        File thumbBasePath = new File(account.getFileStoreManager().getImageProcessCacheDir(), "cropVideoTmp");
                        File videoThumbBasePath = new File(thumbBasePath, String.valueOf(videoPath.hashCode()));
                        if (!videoThumbBasePath.exists()) {
                            videoThumbBasePath.mkdirs();
                        }
                        mediaDataRet.setDataSource(videoPath);
                        String mime = mediaDataRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                        if ("video/mp4".equals(mime)) {
                            mediaDataRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            int rotation;
                            // The rotation key is available from API 17 onward, so older devices
                            // read rotation through UtilityAdapter. A missing value makes parseInt
                            // throw, which ends in the generic error.
                            if (AndroidUtils.hasJellyBeanMr1()) {
                                rotation = Integer.parseInt(mediaDataRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                            } else {
                                rotation = UtilityAdapter.VideoGetMetadataRotate(videoPath);
                            }
                            for (int time : times) {
                                File thumbFile = new File(videoThumbBasePath, time + ".jpg");
                                // Cached thumbnails are reported even after cancellation; isCancel
                                // is checked only before a new capture, and a cancelled loop still
                                // reaches callComplete.
                                if (thumbFile.exists()) {
                                    callNext(controller, time);
                                } else if (controller.isCancel()) {
                                    break;
                                } else {
                                    // Writes straight to the cached path, so later calls and the
                                    // single-second lookup above find this file without capturing
                                    // again.
                                    if (FFMpegUtils.captureSampleThumbnail(videoPath, thumbFile.getAbsolutePath(), "100:-1", time, rotation)) {
                                        callNext(controller, time);
                                    }
                                }
                            }
                            // Completes even when no second was emitted, so listeners must not
                            // expect one callNext per requested time.
                            callComplete(controller);
                        } else {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2270)));
                        }
                    } catch (ClientException e) {
                        e.printStackTrace();
                        callError(controller, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2269)));
                    } finally {
                        // Release runs on every path; its IOException is ignored, so cleanup never
                        // replaces the result already reported.
                        try {
                            mediaDataRet.release();
                        } catch (IOException e) {
                        }
                    }
                }
            });
        return controller;
    }

    /**
     * Captures one frame at second 0 into "thumb.jpg", deleting any earlier file first so a stale
     * cover is never returned. Rotation is read before the mime check, so a source without
     * rotation metadata ends with the generic error rather than the unsupported-type one.
     */
    public Controller getVideoThumb(final Account account, final String videoPath, Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever mediaDataRet = new MediaMetadataRetriever();
                try {
                    File thumbBasePath = new File(account.getFileStoreManager().getImageProcessCacheDir(), "cropVideoTmp");
                    File videoThumbBasePath = new File(thumbBasePath, String.valueOf(videoPath.hashCode()));
                    if (!videoThumbBasePath.exists()) {
                        videoThumbBasePath.mkdirs();
                    }
                    mediaDataRet.setDataSource(videoPath);
                    String mime = mediaDataRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                    int rotation;
                    if (AndroidUtils.hasJellyBeanMr1()) {
                        rotation = Integer.parseInt(mediaDataRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    } else {
                        rotation = UtilityAdapter.VideoGetMetadataRotate(videoPath);
                    }
                    if ("video/mp4".equals(mime)) {
                        File thumbFile = new File(videoThumbBasePath, "thumb.jpg");
                        thumbFile.delete();
                        // A wider scale string than the per-second thumbnails, giving a larger
                        // cover image.
                        if (FFMpegUtils.captureSampleThumbnail(videoPath, thumbFile.getAbsolutePath(), "480:-1", 0, rotation)) {
                            callNext(controller, thumbFile);
                            callComplete(controller);
                        } else {
                            // Thrown rather than reported directly, so the ClientException catch
                            // below sends it to callError.
                            throw new ClientException(PetStringUtil.getString(R.string.pet_text_2269));
                        }
                    } else {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2270)));
                    }
                } catch (ClientException e) {
                    e.printStackTrace();
                    callError(controller, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2269)));
                } finally {
                    try {
                        mediaDataRet.release();
                    } catch (IOException e) {
                    }
                }
            }
        });
        return controller;
    }

    /**
     * Synchronous helper for the crop methods that captures a thumbnail at the given second unless
     * one is cached, and returns its file. The capture result is ignored, so the returned file may
     * not exist; null is returned only when an exception occurs.
     */
    private File createVideoThumbs(Account account, String videoPath, int sec) {
        MediaMetadataRetriever mediaDataRet = new MediaMetadataRetriever();
        File thumbFile = null;
        try {
            File thumbBasePath = new File(account.getFileStoreManager().getImageProcessCacheDir(), "cropVideoTmp");
            File videoThumbBasePath = new File(thumbBasePath, String.valueOf(videoPath.hashCode()));
            if (!videoThumbBasePath.exists()) {
                videoThumbBasePath.mkdirs();
            }
            mediaDataRet.setDataSource(videoPath);
            int rotation;
            if (AndroidUtils.hasJellyBeanMr1()) {
                rotation = Integer.parseInt(mediaDataRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } else {
                rotation = UtilityAdapter.VideoGetMetadataRotate(videoPath);
            }
            thumbFile = new File(videoThumbBasePath, sec + ".jpg");
            if (!thumbFile.exists()) {
                FFMpegUtils.captureSampleThumbnail(videoPath, thumbFile.getAbsolutePath(), "100:-1", sec, rotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
            thumbFile = null;
        } finally {
            try {
                mediaDataRet.release();
            } catch (IOException e) {
            }
        }
        return thumbFile;
    }

    // 从进度文件末尾读取最近一次输出的帧数，出错时返回 -1
    private static int getFrame(String outFile) {
        // Stays 0 when no line starts with "frame=", for example before the encoder writes its
        // first report; the poller raises that to 1.
        int prog = 0;
        try {
            Charset charset = Charset.forName("UTF-8");
            // Reading backwards from the end finds the newest report without scanning the whole
            // log, which grows during encoding. A missing file throws, giving -1.
            ReversedLinesFileReader fr = new ReversedLinesFileReader(new File(outFile), 4096, charset);
            Pattern pattern = Pattern.compile("^frame=(\\d+)");
            String s;
            while((s = fr.readLine()) != null) {
                Matcher matcher = pattern.matcher(s);
                if (matcher.find()) {
                    prog = Integer.valueOf(matcher.group(1));
                    break;
                }
            }
            fr.close();
        } catch (Exception e) {
            e.printStackTrace();
            prog = -1;
        }
        return prog;
    }

    /**
     * Crops the span from startTime to endTime, in milliseconds, into a timestamp-named mp4 in
     * this video's folder under the record cache, using a black or white background. Emits the
     * output file, or a generic crop error on failure.
     */
    public Controller cropVideoWithScaleCenter(final Account account, final String videoPath, final long startTime, final long endTime, final boolean isBalckBackground, Listener<File> listener, final ProgressListener progressListener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // One-second pause before any work; an interrupt only shortens it.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                File thumbBasePath = new File(account.getFileStoreManager().getVideoRecordCacheDir(), "cropVideoTmp");
                File videoThumbBasePath = new File(thumbBasePath, String.valueOf(videoPath.hashCode()));
                // The mp4 and progress names come from two separate currentTimeMillis calls, so
                // their numbers can differ.
                final File outPutFile = new File(videoThumbBasePath, System.currentTimeMillis() + ".mp4");
                final File progressOutPutFile = new File(videoThumbBasePath, System.currentTimeMillis() + ".progress");
                // Shared with the poller; set to true on every exit path after the crop starts,
                // which ends the poller loop.
                final AtomicBoolean isComplete = new AtomicBoolean(false);
                try {
                    if (!videoThumbBasePath.exists()) {
                        videoThumbBasePath.mkdirs();
                    }
                    MediaMetadataRetriever mediaDataRet = new MediaMetadataRetriever();
                    mediaDataRet.setDataSource(videoPath);
                    int videoWidth = Integer.valueOf(mediaDataRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int videoHeight = Integer.valueOf(mediaDataRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    // The poller runs alongside the blocking crop call below. Because getFrame
                    // returns -1 for a missing or unreadable log, a log that does not yet exist
                    // ends polling on the first read.
                    runToAsyncThread(new Runnable() {
                        @Override
                        public void run() {
                            while(!isComplete.get()) {
                                int realFrame = getFrame(progressOutPutFile.getAbsolutePath());
                                int frame = Math.max(1, realFrame);
                                // Expected frames are 15 per whole second of clip, floored at 45.
                                // A 10000 ms clip gives 150, so frame 75 reports 50%; a 2000 ms
                                // clip uses 45. Integer division drops partial seconds, so 2500 ms
                                // counts as 2.
                                float count = Math.max(45l, (endTime - startTime) / 1000 * 15);
                                // Clamped to 1..100, so the listener never sees 0, even before the
                                // first frame report.
                                int progress = Math.max(1, Math.min(100, (int)(((float)frame)/count * 100f)));
                                Log.e("progress", "progress=" + progress);
                                callProgress(controller, progressListener, progress / 100f);
                                // Polling stops on cancel, read error or 100%; a cancel stops only
                                // the reports, not the running crop.
                                if (controller.isCancel()
                                        || realFrame == -1
                                        || progress >= 100
                                        || progress < 0) {
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {

                                }
                            }
                        }
                    }, 2000);
                    // Blocks until encoding ends, writing the progress log that the poller reads.
                    boolean result = FFMpegUtils.cropVideoWithScaleCenter(videoPath, outPutFile.getAbsolutePath(), progressOutPutFile.getAbsolutePath(), videoWidth, videoHeight, 480, startTime, endTime, isBalckBackground ? "black" : "white");
                    File thumbFile = null;
                    // A start thumbnail is made only when the start, in whole seconds, is
                    // non-zero; any start below 1000 ms gets none.
                    if ((startTime / 1000) != 0) {
                        thumbFile = createVideoThumbs(account, videoPath, (int) (startTime / 1000));
                    }
                    if (result) {
                        isComplete.set(true);
                        callNext(controller, outPutFile);
                        callComplete(controller);
                    } else {
                        isComplete.set(true);
                        // On failure the partial output and the start thumbnail are deleted; the
                        // progress log is kept.
                        outPutFile.delete();
                        if (thumbFile != null) {
                            thumbFile.delete();
                        }
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2271)));
                    }
                } catch (Exception e) {
                    // Exceptions, such as non-numeric size metadata, also stop the poller and
                    // delete the output; no start thumbnail exists yet when setup fails.
                    isComplete.set(true);
                    e.printStackTrace();
                    outPutFile.delete();
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2271)));
                }
            }
        });
        return controller;
    }

    /**
     * Same flow as cropVideoWithScaleCenter, but passes offset to FFMpegUtils.cropVideoWithOffset
     * instead of a background colour and does not log progress.
     */
    public Controller cropVideoWithOffset(final Account account, final String videoPath, final long startTime, final long endTime, final int offset, Listener<File> listener, final ProgressListener progressListener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                File thumbBasePath = new File(account.getFileStoreManager().getVideoRecordCacheDir(), "cropVideoTmp");
                File videoThumbBasePath = new File(thumbBasePath, String.valueOf(videoPath.hashCode()));
                final File outPutFile = new File(videoThumbBasePath, System.currentTimeMillis() + ".mp4");
                final File progressOutPutFile = new File(videoThumbBasePath, System.currentTimeMillis() + ".progress");
                final AtomicBoolean isComplete = new AtomicBoolean(false);
                try {
                    if (!videoThumbBasePath.exists()) {
                        videoThumbBasePath.mkdirs();
                    }
                    MediaMetadataRetriever mediaDataRet = new MediaMetadataRetriever();
                    mediaDataRet.setDataSource(videoPath);
                    int videoWidth = Integer.valueOf(mediaDataRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int videoHeight = Integer.valueOf(mediaDataRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    runToAsyncThread(new Runnable() {
                        @Override
                        public void run() {
                            while(!isComplete.get()) {
                                int realFrame = getFrame(progressOutPutFile.getAbsolutePath());
                                int frame = Math.max(1, realFrame);
                                // Same estimate as above: 15 frames per whole second of clip, at
                                // least 45, so a 6000 ms clip gives 90 frames.
                                float count = Math.max(45l, (endTime - startTime) / 1000 * 15);
                                int progress = Math.max(1, Math.min(100, (int)(((float)frame)/count * 100f)));
                                callProgress(controller, progressListener, progress / 100f);
                                if (controller.isCancel()
                                        || realFrame == -1
                                        || progress >= 100
                                        || progress < 0) {
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {

                                }
                            }
                        }
                    }, 2000);
                    // Blocks until encoding ends; the result decides between emitting the file and
                    // cleaning up.
                    boolean result = FFMpegUtils.cropVideoWithOffset(videoPath, outPutFile.getAbsolutePath(), progressOutPutFile.getAbsolutePath(), videoWidth, videoHeight, 480, startTime, endTime, offset);
                    File thumbFile = null;
                    if ((startTime / 1000) != 0) {
                        thumbFile = createVideoThumbs(account, videoPath, (int)(startTime / 1000));
                    }
                    if (result) {
                        isComplete.set(true);
                        callNext(controller, outPutFile);
                        callComplete(controller);
                    } else {
                        isComplete.set(true);
                        outPutFile.delete();
                        if (thumbFile != null) {
                            thumbFile.delete();
                        }
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2271)));
                    }
                } catch (Exception e) {
                    isComplete.set(true);
                    e.printStackTrace();
                    outPutFile.delete();
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2271)));
                }
            }
        });
        return controller;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final VideoController INSTANCE = new VideoController();
    }
}
