/*
 * Wraps image fetching, decoding, rotating and saving as background operations, most of which
 * return a Controller whose listener first gets callStart and then either a result through
 * callNext followed by callComplete, or callError. Remote images come either from Fresco's
 * pipeline as decoded bitmaps or from Universal Image Loader as disk-cached files, and the
 * background steps run through the base class's command queues. Each Fresco bitmap is copied
 * before it leaves the subscriber callback and is evicted from Fresco's memory cache afterwards.
 * Intermediate bitmaps are recycled once they have been written or replaced. Files go to the
 * account's image process cache directory. The save-to-system methods publish images through the
 * media store, and when that fails they fall back to a copy in the public DCIM folder followed by
 * a media scan.
 */
package callara.client.android.library.controller;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.EnvironmentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.code.MD5;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

import yourpet.client.android.controller.R;

/**
 * Holds no fields of its own, and each asynchronous method builds a fresh Controller per call.
 * Calls for the same URI can still meet on disk, because some methods name their output files by
 * the MD5 of the URI.
 */
public class PictureController extends BaseControllers {
    /**
     * Private, so the only instance is the one SingletonHolder creates.
     */
    private PictureController() {

    }

    /**
     * The first call loads SingletonHolder, and the JVM initializes that class exactly once. Every
     * caller therefore receives the same instance without explicit locking.
     */
    public static PictureController getInstance() {
        return PictureController.SingletonHolder.INSTANCE;
    }

    /**
     * Downloads through Universal Image Loader and reports the file in the loader's disk cache
     * rather than the decoded bitmap, so the listener receives a File on success.
     */
    public Controller downloadPicWithImageLoader(final Account account, final String uriString, Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        try {
            // Memory caching is off and disk caching is on because the result is read back from
            // the disk cache. Without cacheOnDisk, the lookup in onLoadingComplete would have no
            // file to find.
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();

            ImageLoader.getInstance().loadImage(uriString, displayImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Maps the URI to its stored file in the loader's disk cache. The decoded
                    // loadedImage passed to this callback is ignored.
                    File file = ImageLoader.getInstance().getDiskCache().get(imageUri);

                    // checkFile turns a missing or unusable cache entry into an error, so the
                    // listener is never handed an absent file as a success.
                    if (FileUtils.checkFile(file)) {
                        callNext(controller, file);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException("download image fail"));
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The cause from the loader is wrapped so that listeners of this method
                    // receive a ClientException on every failure path.
                    callError(controller, new ClientException(failReason.getCause()));
                }
            });
        } catch (Exception e) {
            // Covers failures thrown while the load is being set up. The controller is still
            // returned, so the caller holds the same handle whichever way the request ends.
            callError(controller, new ClientException(e));
        }
        return controller;
    }

    /**
     * Fetches and fully decodes the image with Fresco, then re-encodes it as a JPEG at quality 90.
     * The file is named after the MD5 of the URI, so repeated calls for one URI write to the same
     * file name in the image process cache directory.
     */
    public Controller downloadPic(Account account, final String uriString, final Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        try {
            // FULL_FETCH as the lowest permitted level lets the pipeline fetch from disk or
            // network when its caches miss. Auto-rotate applies the image's orientation before the
            // bitmap reaches the subscriber, so the saved JPEG is already upright.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString))
                    .setAutoRotateEnabled(true)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .build();
            // Results are delivered to the subscriber on AsyncExecutor's threads, because that
            // executor is passed to subscribe below.
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    try {
                        // Fresco guarantees the subscriber's bitmap only while onNewResultImpl
                        // runs, so a copy is taken before the work moves to the IO queue. That
                        // copy is recycled in the finally once it has been written.
                        final Bitmap bm = Bitmap.createBitmap(bitmap);
                        runToAsyncCommandQueueWithIO(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The MD5 name is deterministic: two calls with the same URI
                                    // target the same .jpg. Deleting the file first clears any
                                    // result left by an earlier call.
                                    String fileName = MD5.md5(uriString) + ".jpg";
                                    File file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                                    file.delete();
                                    FileOutputStream fos = new FileOutputStream(file);
                                    // Always writes JPEG at quality 90, whatever the source
                                    // format. A PNG with transparency therefore loses its alpha
                                    // channel, since JPEG has none.
                                    bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                    fos.flush();
                                    IOUtils.closeQuietly(fos);

                                    // callNext comes before callComplete, so listeners see the
                                    // file before the completion signal.
                                    callNext(controller, file);
                                    callComplete(controller);
                                } catch (Throwable e3) {
                                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                                } finally {
                                    if (bm != null) {
                                        if (!bm.isRecycled()) {
                                            bm.recycle();
                                        }
                                    }
                                    // Evicting the URI from Fresco's memory cache after the write
                                    // keeps the full-size decoded image from staying resident.
                                    // Because it sits in finally, it also runs when the write
                                    // fails.
                                    Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                                }
                            }
                        });
                    } catch (Throwable e1) {
                        // Reached when copying or queuing the bitmap throws, for example when
                        // createBitmap runs out of memory. The original bitmap is still valid
                        // inside this callback, so it is compressed synchronously here instead. It
                        // is not recycled because Fresco owns it.
                        try {
                            String fileName = MD5.md5(uriString) + ".jpg";
                            File file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                            file.delete();
                            FileOutputStream fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                            IOUtils.closeQuietly(fos);

                            callNext(controller, file);
                            callComplete(controller);
                        } catch (Throwable e2) {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                        } finally {
                            Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                        }
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    // Network, decode and cancellation failures from the pipeline all end here
                    // with the same string resource message.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                }
            }, AsyncExecutor.getInstance());
        } catch (Exception e) {
            // Failures while building the request or reaching the pipeline get the same message as
            // fetch failures, so listeners cannot tell the two apart.
            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
        }
        return controller;
    }

    /**
     * Delivers a decoded bitmap rather than a file. This method never recycles the copy handed to
     * the listener, so from then on the listener owns it and decides when to free it.
     */
    public Controller downloadPicToBitmap(Account account, final String uriString, final Listener<Bitmap> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        try {
            // ResizeOptions asks Fresco to decode at roughly screen size. On a 1080 by 1920
            // screen, a much larger photo arrives downsampled instead of at full resolution, which
            // bounds the memory held by the delivered copy.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString))
                    .setAutoRotateEnabled(true)
                    .setResizeOptions(new ResizeOptions(ScreenUtils.getScreenWidth(BaseApplication.app), ScreenUtils.getScreenHeight(BaseApplication.app)))
                    .build();
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    Bitmap bm = null;
                    try {
                        // The copy is needed because Fresco releases its own bitmap once
                        // onNewResultImpl returns, while the listener may keep the result
                        // indefinitely.
                        bm = Bitmap.createBitmap(bitmap);
                        callNext(controller, bm);
                        callComplete(controller);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                    } finally {
                        // Eviction runs on both success and failure, so a later call decodes again
                        // instead of reusing a cached image.
                        Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                }
            }, AsyncExecutor.getInstance());
        } catch (Exception e) {
            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
        }
        return controller;
    }

    /**
     * Decodes a Base64 string on the plain command queue. A null or already recycled result counts
     * as failure with the shared message, and so does any Throwable from the decoder, including
     * running out of memory.
     */
    public Controller base64ToBitmap(Account account, final String base64String, final Listener<Bitmap> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueue(new Runnable() {
            @Override
            public void run() {
                Bitmap bm = null;
                try {
                    bm = BitmapUtils.base64ToBitmap(base64String);
                    if (bm != null && !bm.isRecycled()) {
                        callNext(controller, bm);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                }
            }
        });
        return controller;
    }

    /**
     * Uses the same fetch-and-copy pattern as downloadPic, but on the plain command queue the copy
     * is made circular and delivered as a Bitmap instead of being written to a file.
     */
    public Controller downloadPicToCircularBitmap(Account account, final String uriString, final Listener<Bitmap> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        try {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString))
                    .setAutoRotateEnabled(true)
                    .build();
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    try {
                        final Bitmap bm = Bitmap.createBitmap(bitmap);
                        runToAsyncCommandQueue(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // When circular gives null or a recycled bitmap, the listener
                                    // gets cloneBitmap's result instead, so a success still
                                    // delivers a bitmap. The copy bm itself is recycled in the
                                    // finally and is never the object handed out.
                                    Bitmap newBm = BitmapUtils.circular(bm);
                                    if (newBm != null && !newBm.isRecycled()) {
                                        callNext(controller, newBm);
                                    } else {
                                        newBm = BitmapUtils.cloneBitmap(bm);
                                        callNext(controller, newBm);
                                    }

                                    callComplete(controller);
                                } catch (Throwable e3) {
                                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                                } finally {
                                    if (bm != null) {
                                        if (!bm.isRecycled()) {
                                            bm.recycle();
                                        }
                                    }
                                    Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                                }
                            }
                        });
                    } catch (Throwable e1) {
                        // This synchronous fallback runs when copying or queuing failed. It works
                        // on Fresco's own bitmap, which is valid only inside this callback and is
                        // therefore not recycled here.
                        try {
                            Bitmap newBm = BitmapUtils.circular(bitmap);
                            if (newBm != null && !newBm.isRecycled()) {
                                callNext(controller, newBm);
                            } else {
                                newBm = BitmapUtils.cloneBitmap(bitmap);
                                callNext(controller, newBm);
                            }

                            callComplete(controller);
                        } catch (Throwable e2) {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                        } finally {
                            Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                        }
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                }
            }, AsyncExecutor.getInstance());
        } catch (Exception e) {
            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
        }
        return controller;
    }

    /**
     * Reads the EXIF rotation of a local file and decodes the file with the sampled decoder,
     * passing 1080 and 1900 as its size arguments. When the angle is non-zero, the decoded bitmap
     * is rotated by that angle before delivery.
     */
    public Controller rotationPicReturnBitmap(Account account, final File file, Listener<Bitmap> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    int angle = BitmapUtils.getExifRotation(file.getAbsolutePath());
                    // An angle of zero skips rotation and hands the decoded bitmap straight to the
                    // listener.
                    if (angle == 0) {
                        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(file.getAbsolutePath()), 1080, 1900);
                        callNext(controller, bitmap);
                        callComplete(controller);
                    } else {
                        Bitmap source = BitmapUtils.decodeSampledBitmapFromFile(new File(file.getAbsolutePath()), 1080, 1900);
                        Bitmap bitmap = null;
                        if (source == null || source.isRecycled()) {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                        } else {
                            bitmap = BitmapUtils.rotaingBitmap(angle, source);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                callNext(controller, bitmap);
                                callComplete(controller);
                            } else {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                            }
                            // If rotaingBitmap returned the source object itself, that object was
                            // just delivered and must stay alive. Otherwise source is only an
                            // intermediate and is recycled, which includes the case where the
                            // rotation failed.
                            if (bitmap != source) {
                                source.recycle();
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Any Throwable from EXIF reading, decoding or rotating is reported with the
                    // same message as a failed decode.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                }
            }
        });
        return controller;
    }

    /**
     * Works like the EXIF-based overload, but the caller supplies the angle and the file's EXIF
     * data is not read. For example, 90 rotates by 90 degrees and 0 returns the decoded bitmap
     * unrotated.
     */
    public Controller rotationPicReturnBitmap(Account account, final File file, final int angle, Listener<Bitmap> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    if (angle == 0) {
                        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(file.getAbsolutePath()), 1080, 1900);
                        callNext(controller, bitmap);
                        callComplete(controller);
                    } else {
                        Bitmap source = BitmapUtils.decodeSampledBitmapFromFile(new File(file.getAbsolutePath()), 1080, 1900);
                        Bitmap bitmap = null;
                        if (source == null || source.isRecycled()) {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                        } else {
                            bitmap = BitmapUtils.rotaingBitmap(angle, source);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                callNext(controller, bitmap);
                                callComplete(controller);
                            } else {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                            }
                            if (bitmap != source) {
                                source.recycle();
                            }
                        }
                    }
                } catch (Throwable e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                }
            }
        });
        return controller;
    }

    /**
     * Applies the file's EXIF rotation and writes the result as a new JPEG in the image process
     * cache directory, leaving the input file untouched. The new file is named from
     * System.nanoTime(), so each call produces a separate file.
     */
    public Controller rotationPicReturnFile(Account account, final File filePath, Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    int angle = BitmapUtils.getExifRotation(filePath.getAbsolutePath());
                    if (angle == 0) {
                        Bitmap source = BitmapUtils.decodeSampledBitmapFromFile(new File(filePath.getAbsolutePath()), 1080, 1900);
                        if (source == null || source.isRecycled()) {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                        } else {
                            // The bitmap is saved even when no rotation is needed. On success the
                            // caller therefore receives a downsampled copy, never the original
                            // path.
                            File lastCameraOutputFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), System.nanoTime() + ".jpg");
                            BitmapUtils.saveBitmap(lastCameraOutputFile, source);
                            callNext(controller, lastCameraOutputFile);
                            callComplete(controller);

                            // The listener received a File, so the decoded bitmap is no longer
                            // needed once it has been saved.
                            if (!source.isRecycled()) {
                                source.recycle();
                            }
                        }
                    } else {
                        Bitmap source = BitmapUtils.decodeSampledBitmapFromFile(new File(filePath.getAbsolutePath()), 1080, 1900);
                        Bitmap bitmap = null;
                        if (source == null || source.isRecycled()) {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                        } else {
                            bitmap = BitmapUtils.rotaingBitmap(angle, source);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                File lastCameraOutputFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), System.nanoTime() + ".jpg");
                                BitmapUtils.saveBitmap(lastCameraOutputFile, bitmap);
                                callNext(controller, lastCameraOutputFile);
                                callComplete(controller);

                                // The rotated bitmap is freed right after saving, and the check
                                // below frees the decoded source as well.
                                bitmap.recycle();
                            } else {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                            }

                            if (!source.isRecycled()) {
                                source.recycle();
                            }
                        }
                    }
                } catch (Throwable e) {
                    // The outer catch uses a different message from the inner decode failures, so
                    // listeners can tell the two kinds of failure apart.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2263)));
                }
            }
        });
        return controller;
    }

    /**
     * Runs on the caller's thread and returns the written file. It returns null when the bitmap is
     * null or recycled, or when writing throws. quality goes straight to JPEG compression, where 0
     * gives the smallest file and 100 the best quality.
     */
    public File savePicToTmpDirSync(Account account, Bitmap bm, int quality) {
        File file = null;
        if (bm != null && !bm.isRecycled()) {
            try {
                // A nanoTime name means every call writes a new file and never overwrites an
                // earlier temporary image.
                String fileName = System.nanoTime() + ".jpg";
                file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                FileOutputStream fos = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.flush();
                IOUtils.closeQuietly(fos);
            } catch (Exception e) {
                e.printStackTrace();
                // Resetting to null keeps a partly written file from being returned as a success.
                file = null;
            }
        }
        return file;
    }

    /**
     * Renders a view into a bitmap and saves it under the caller's name in the image process cache
     * directory. An empty name or a null view is rejected before any rendering happens.
     */
    public Controller saveViewShotToFile(Account account, final String fileName, final View view, Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Throwing here sends validation failures through the same catch as rendering
                    // and I/O failures, so the listener receives a ClientException that wraps the
                    // cause.
                    if (TextUtils.isEmpty(fileName) || view == null) {
                        throw new ClientException();
                    } else {
                        bitmap = BitmapUtils.getViewBitmap(view);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            File file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                            BitmapUtils.saveBitmap(file, bitmap);
                            callNext(controller, file);
                            callComplete(controller);
                        } else {
                            throw new ClientException();
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    callError(controller, new ClientException(t));
                } finally {
                    // The rendered bitmap is only an intermediate for the file, so it is recycled
                    // on every path once the attempt ends.
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
        }, 200);
        return controller;
    }

    /**
     * isAutoRecycle decides who owns the bitmap. When true, bm is recycled after the write
     * attempt, whether it succeeded or not, so the caller must not use it afterwards. When false,
     * freeing it stays with the caller.
     */
    public Controller savePicToFile(Account account, final String fileName, final Bitmap bm, final boolean isAutoRecycle, Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty name, a null bitmap or a recycled bitmap all fail here. The catch
                    // replaces the thrown exception with a fixed message, so the listener gets
                    // that message in every case.
                    if (TextUtils.isEmpty(fileName) || bm == null || bm.isRecycled()) {
                        throw new ClientException();
                    } else {
                        File file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                        BitmapUtils.saveBitmap(file, bm);
                        callNext(controller, file);
                        callComplete(controller);
                    }
                } catch (Throwable e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2264)));
                } finally {
                    if (isAutoRecycle) {
                        if (bm != null) {
                            if (!bm.isRecycled()) {
                                bm.recycle();
                            }
                        }
                    }
                }
            }
        });
        return controller;
    }

    /**
     * Decodes a drawable resource and saves it under fileName. Ids of zero or below are rejected
     * up front. A resource that does not decode to a bitmap, such as a vector or other XML
     * drawable, makes decodeResource return null and also fails.
     */
    public Controller savePicToFile(Account account, final String fileName, final int drawableId, Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (TextUtils.isEmpty(fileName) || drawableId <= 0) {
                        throw new ClientException();
                    } else {
                        bitmap = BitmapFactory.decodeResource(BaseApplication.app.getResources(), drawableId);
                        if (bitmap == null || bitmap.isRecycled()) {
                            throw new ClientException();
                        } else {
                            File file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                            BitmapUtils.saveBitmap(file, bitmap);
                            callNext(controller, file);
                            callComplete(controller);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    callError(controller, new ClientException(t));
                } finally {
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
        });
        return controller;
    }

    /**
     * Exports an image to the device gallery while keeping its original bytes, which keeps every
     * frame of an animated GIF. The source file comes from Universal Image Loader's disk cache,
     * its type is read from the file's header, and the cached entry is deleted afterwards.
     */
    public Controller saveGifOrPicToSystem(Account account, final String uriString, Listener<Uri> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean sdCardExist = EnvironmentUtils.isExternalStorageExist();//判断sd卡是否存在
                    boolean sdCardEnable = EnvironmentUtils.isExternalStorageMountedReadWrite(); //有写入的权限

                    // Without external storage that is present and mounted writable, nothing is
                    // downloaded and the listener gets an error.
                    if (sdCardExist && sdCardEnable) {
                        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                                .cacheInMemory(false)
                                .cacheOnDisk(true)
                                .build();

                        ImageLoader.getInstance().loadImage(uriString, displayImageOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
                                // The loader's completion callback hands the file work on to the
                                // IO queue instead of doing it inline.
                                runToAsyncCommandQueueWithIO(new Runnable() {
                                    @Override
                                    public void run() {

                                        File cacheFile = ImageLoader.getInstance().getDiskCache().get(imageUri);

                                        // The type comes from the file's header bytes, not the
                                        // URI. A GIF served from a URI without a .gif ending is
                                        // therefore still named and handled as a GIF.
                                        String fileType = FileUtils.getImageFileType(FileUtils.getFileHeader(cacheFile.getAbsolutePath()));
                                        // The file name is the MD5 of the URI followed by the
                                        // detected type. A detected type of jpg, for example,
                                        // gives the MD5 string plus ".jpg".
                                        String fileName = MD5.md5(uriString) + "." + fileType;
                                        try {
                                            // For non-GIF files the media store insert is tried
                                            // first; a GIF, or an insert that gives no URI, is
                                            // copied byte for byte into DCIM and scanned.
                                            Uri uri = "gif".equalsIgnoreCase(fileType) ? null : addToSpecialMediaDB(cacheFile);
                                            if (uri != null) {
                                                callNext(controller, uri);
                                                callComplete(controller);
                                            } else {
                                                File dcimDir = Environment.getExternalStoragePublicDirectory(
                                                        Environment.DIRECTORY_DCIM);
                                                // mkdir creates only the final directory level and
                                                // assumes that the parent already exists.
                                                if (!dcimDir.exists()) {
                                                    dcimDir.mkdir();
                                                }
                                                File file = new File(dcimDir, fileName);
                                                org.apache.commons.io.FileUtils.copyFile(cacheFile, file);

                                                // The scan makes the copied file visible to gallery
                                                // apps. No callback is passed, so the result is
                                                // delivered without waiting for the scan to finish.
                                                MediaScannerConnection.scanFile(BaseApplication.app, new String[]{file.getAbsolutePath()}, null, null);
                                                callNext(controller, Uri.fromFile(file));
                                                callComplete(controller);
                                            }

                                        } catch (Exception e) {
                                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                                        } finally {
                                            // The disk-cache entry is deleted in finally whether
                                            // or not the export succeeded, so a later call for the
                                            // same URI downloads the image again.
                                            cacheFile.delete();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // Loader failures are wrapped so that the listener receives a
                                // ClientException carrying the loader's cause.
                                callError(controller, new ClientException(failReason.getCause()));
                            }
                        });
                    } else {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        return controller;
    }

    /**
     * Fetches a decoded bitmap with Fresco and writes it as a temporary JPEG named by the MD5 of
     * the URI, then publishes that file to the gallery. The finally releases the temporary file,
     * the bitmap copy and the memory-cache entry.
     */
    public Controller savePicToSystem(Account account, final String uriString, final Listener<Uri> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean sdCardExist = EnvironmentUtils.isExternalStorageExist();//判断sd卡是否存在
                    boolean sdCardEnable = EnvironmentUtils.isExternalStorageMountedReadWrite(); //有写入的权限

                    if (sdCardExist && sdCardEnable) {
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString))
                                .setAutoRotateEnabled(true)
                                .build();
                        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
                        dataSource.subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            public void onNewResultImpl(Bitmap bitmap) {
                                // The copy lets the bitmap outlive this callback, because Fresco
                                // releases the subscriber's bitmap once onNewResultImpl returns.
                                Bitmap bm = Bitmap.createBitmap(bitmap);
                                runToAsyncCommandQueue(new Runnable() {
                                    @Override
                                    public void run() {
                                        String fileName = MD5.md5(uriString) + ".jpg";
                                        File cacheFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                                        try {
                                            BitmapUtils.saveBitmap(cacheFile, bm);
                                            // insertImage creates its own media store image from
                                            // the file, so the temporary cacheFile can be deleted
                                            // afterwards. A copy is made in DCIM only when no URI
                                            // comes back.
                                            Uri uri = addToSpecialMediaDB(cacheFile);
                                            if (uri != null) {
                                                callNext(controller, uri);
                                                callComplete(controller);
                                            } else {
                                                File dcimDir = Environment.getExternalStoragePublicDirectory(
                                                        Environment.DIRECTORY_DCIM);
                                                if (!dcimDir.exists()) {
                                                    dcimDir.mkdir();
                                                }
                                                File file = new File(dcimDir, fileName);
                                                org.apache.commons.io.FileUtils.copyFile(cacheFile, file);

                                                MediaScannerConnection.scanFile(BaseApplication.app, new String[]{file.getAbsolutePath()}, null, null);
                                                callNext(controller, Uri.fromFile(file));
                                                callComplete(controller);
                                            }

                                        } catch (Exception e1) {
                                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                                        } finally {
                                            if (bm != null) {
                                                if (!bm.isRecycled()) {
                                                    bm.recycle();
                                                }
                                            }

                                            // Deleting the temporary file and evicting the URI
                                            // also happen on failure, so each call starts from a
                                            // fresh decode and a fresh file.
                                            cacheFile.delete();
                                            Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailureImpl(DataSource dataSource) {
                                // A failed fetch uses a message distinct from the storage check's,
                                // so listeners can tell them apart.
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2267)));
                            }
                        }, AsyncQueueExecutor.getInstance());
                    } else {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                    }
                } catch (Throwable e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2264)));
                }
            }
        });
        return controller;
    }

    /**
     * Publishes an existing local file to the gallery. Both branches deliver Uri.fromFile of the
     * input file to the listener, not the media store URI or the DCIM copy.
     */
    public Controller savePicToSystem(Account account, final File file, Listener<Uri> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean sdCardExist = EnvironmentUtils.isExternalStorageExist();//判断sd卡是否存在
                    boolean sdCardEnable = EnvironmentUtils.isExternalStorageMountedReadWrite(); //有写入的权限

                    if (sdCardExist && sdCardEnable) {
                        if (file != null && file.exists()) {
                            Uri uri = addToSpecialMediaDB(file);
                            if (uri != null) {
                                callNext(controller, Uri.fromFile(file));
                                callComplete(controller);
                            } else {
                                File dcimDir = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM);
                                if (!dcimDir.exists()) {
                                    dcimDir.mkdir();
                                }
                                File desFile = new File(dcimDir, file.getName());
                                // A valid file of the same name already in DCIM is kept rather
                                // than overwritten, and is rescanned as it is.
                                if (!FileUtils.checkFile(desFile)) {
                                    org.apache.commons.io.FileUtils.copyFile(file, desFile);
                                }
                                // A MediaScannerConnection scan and an
                                // ACTION_MEDIA_SCANNER_SCAN_FILE broadcast are both issued for the
                                // DCIM path.
                                MediaScannerConnection.scanFile(BaseApplication.app, new String[]{desFile.getAbsolutePath()}, null, null);

                                uri = Uri.fromFile(desFile);
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                BaseApplication.app.sendBroadcast(mediaScanIntent);

                                callNext(controller, Uri.fromFile(file));
                                callComplete(controller);
                            }
                        } else {
                            // A null or missing file fails before any media store work is
                            // attempted.
                            callError(controller, new ClientException("file is null or not exists"));
                        }
                    } else {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                    }
                } catch (Throwable t) {
                    callError(controller, new ClientException(t));
                }
            }
        });
        return controller;
    }

    /**
     * Inserts the file into the media store and returns the new content URI, or null when the
     * insert throws. Callers use null to choose the DCIM fallback.
     */
    private Uri addToSpecialMediaDB(File file) {
        Uri uri = null;
        try {
            LogUtils.e("file path :" + file.getAbsolutePath() + " fileName : " + file.getName());
            // insertImage decodes the file and stores it as a new gallery image, returning that
            // image's URI as a string.
            String imageUri = MediaStore.Images.Media.insertImage(BaseApplication.app.getContentResolver(), file.getAbsolutePath(),
                    file.getName(), null);
            try {
                ContentValues values = new ContentValues();
                // The media store keeps these dates in seconds, so the millisecond clock is
                // divided by 1000. For example, 1,500 ms becomes 1 after integer division.
                values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.Media.SIZE, file.length());
                // The row is matched by its DATA path, which is resolved from the new content URI,
                // so the dates and the size are restamped on the entry just inserted.
                BaseApplication.app.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
                        MediaStore.Images.Media.DATA + " = ?", new String[]{UriUtils.getFromMediaUri(BaseApplication.app, UriUtils.parseUri(imageUri))});
            } catch (Exception e) {
                // A failed metadata update is only printed, so the insert's URI is still returned.
                e.printStackTrace();
            }
            uri = UriUtils.parseUri(imageUri);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return uri;
    }

    /**
     * Holder class for the single instance. The JVM creates INSTANCE only when getInstance first
     * touches this class.
     */
    private static class SingletonHolder {
        public static final PictureController INSTANCE = new PictureController();
    }
}
