/*
 * Runs controller work on background executors and reports every step to the controller's Listener
 * on the main thread. Each runXController builds a Controller, posts onStart and then queues the
 * work. runAndCall runs the ControllerRunnable hooks and run, turns any failure into a
 * ClientException, and posts onNext and onComplete, or onError. runDataController may first read a
 * cached result on the IO queue and only then queue the request, and it saves new results under
 * the ControllerCacheParams key. The cancel flag is checked before the work starts and again on
 * the main thread before each listener call. uploadImages chains single uploads through
 * UploadController, one finishing before the next starts.
 */
package callara.client.android.library.controller.core;

import android.net.Uri;
import android.os.Looper;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutorWithDB;
import callara.client.android.utils.executor.AsyncQueueExecutorWithIO;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.UriUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import yourpet.client.android.controller.R;

/**
 * Base of the controllers: runs their work off the main thread, reads and writes the account's
 * HTTP cache for it, and calls the listener back on the main thread. A cancelled controller's
 * listener is not called.
 */
public abstract class BaseControllers {

    /**
     * Runs a command (a request whose result is not cached) on an HTTP thread.
     */
    protected <T> Controller runCommandController(Account account, Listener<T> listener, ControllerRunnable<T> runnable) {
        return runCommandController(account, listener, runnable, R.string.exception_getdata_fail);
    }

    /**
     * errorResId is the message of a failure that is not a ClientException.
     */
    protected <T> Controller runCommandController(Account account, Listener<T> listener, final ControllerRunnable<T> runnable, final int errorResId) {
        // onStart is posted before the work is queued, so it reaches the listener before any
        // result. When this is called on the main thread, onStart even runs before the controller
        // is returned to the caller.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                // No cache params are passed, so a command's result is never saved to the cache.
                runAndCall(controller, runnable, null, errorResId);
            }
        });
        return controller;
    }

    /**
     * Like runCommandController, on the IO queue, for work on local files.
     */
    protected <T> Controller runIOController(Account account, Listener<T> listener, final ControllerRunnable<T> runnable) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // This path has no cache and no errorResId choice; other failures always get the
                // text of exception_getdata_fail.
                runAndCall(controller, runnable, null, R.string.exception_getdata_fail);
            }
        });
        return controller;
    }

    protected <T> Controller runDataController(ControllerCacheParams cacheParams, Account account, Listener<T> listener, ControllerRunnable<T> runnable) {
        return runDataController(cacheParams, account, listener, runnable, R.string.exception_getdata_fail);
    }

    /**
     * Fetches data: with cacheParams that read the cache, the cached result (or the cache miss) is
     * handed to the listener first, on the IO queue; then the request runs on an HTTP thread and,
     * when cacheParams save, its result replaces the cached one. Null cacheParams: no cache.
     */
    protected <T> Controller runDataController(final ControllerCacheParams cacheParams, final Account account, Listener<T> listener,
                                               final ControllerRunnable<T> runnable, final int errorResId) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // The class is found by reflection on the runnable. For example, new
        // ControllerRunnable<UserBean>() {} gives UserBean.class, while
        // ControllerRunnable<List<UserBean>> gives null, which turns both reading and saving off
        // even when cacheParams ask for them.
        final Class<T> resultClass = getResultClass(runnable);
        final boolean isReadCache = cacheParams != null && resultClass != null && cacheParams.isReadCache();
        final ControllerCacheParams saveCacheParams = cacheParams != null && resultClass != null && cacheParams.isSaveCache() ? cacheParams : null;
        if (isReadCache) {
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The IO queue may start this task after the caller has cancelled.
                        // Returning here also skips the request, because the request is queued
                        // only further down in this task.
                        if (controller.isCancel()) {
                            return;
                        }
                        // The entry is looked up by the key array: the cache name followed by its
                        // values.
                        CacheResult<T> cacheResult = account.getHttpCacheStoreManager().getCache(resultClass, cacheParams.getParams());
                        if (cacheResult != null && cacheResult.result != null) {
                            // The hook runs on the IO thread before the cached result is posted to
                            // the listener.
                            runnable.onPreCacheComplete(controller, cacheResult.result);
                            callCacheComplete(controller, cacheResult.result);
                        } else {
                            callCacheFail(controller);
                        }
                    } catch (Exception e) {
                        // A failing cache read or a failing onPreCacheComplete is reported as a
                        // cache miss, not as an error, and the request still runs.
                        callCacheFail(controller);
                    }
                    // The request is queued only after the cache step has posted its callback, so
                    // the cached result or the miss is posted before any live result.
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            runAndCall(controller, runnable, saveCacheParams, errorResId);
                        }
                    });
                }
            });
        } else {
            runToAsyncThreadWithHttp(new Runnable() {
                @Override
                public void run() {
                    runAndCall(controller, runnable, saveCacheParams, errorResId);
                }
            });
        }
        return controller;
    }

    private <T> void runAndCall(Controller controller, ControllerRunnable<T> runnable, ControllerCacheParams saveCacheParams, int errorResId) {
        // A controller cancelled while it waited in the executor does nothing more; no listener
        // call is posted.
        if (controller.isCancel()) {
            return;
        }
        T result;
        try {
            // An exception from onPreRun, run or onPostRun ends the run. onNext and onComplete are
            // then not posted and nothing is saved.
            runnable.onPreRun(controller);
            result = runnable.run(controller);
            runnable.onPostRun(controller, result);
        } catch (ClientException e) {
            callRunnableError(controller, runnable, e);
            return;
        } catch (Exception e) {
            // The exception's own message is dropped, and the listener sees the text of errorResId
            // instead.
            callRunnableError(controller, runnable, new ClientException(PetStringUtil.getString(errorResId)));
            return;
        }
        // A null result is still handed to onNext.
        callNext(controller, result);
        callComplete(controller);
        // The result is saved after onNext and onComplete have been posted. A null result is never
        // written, so the previous entry stays in the cache.
        if (saveCacheParams != null && result != null) {
            controller.getAccount().getHttpCacheStoreManager().saveCache(result, saveCacheParams.getParams());
        }
    }

    private <T> void callRunnableError(Controller controller, ControllerRunnable<T> runnable, ClientException exception) {
        try {
            // An exception from onPreError is swallowed, so the listener still gets onError.
            runnable.onPreError(controller, exception);
        } catch (Exception e) {
        }
        callError(controller, exception);
    }

    /**
     * The class of T as the anonymous ControllerRunnable names it, or null when T is not a plain
     * class (then nothing is cached).
     */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> getResultClass(ControllerRunnable<T> runnable) {
        // Only the runnable's direct superclass is read. A class that extends an intermediate
        // subclass gets that superclass's first type argument, which may not be T, or gets null
        // when the superclass is not parameterized.
        Type type = runnable.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type resultType = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (resultType instanceof Class) {
                return (Class<T>) resultType;
            }
        }
        return null;
    }

    protected void callStart(final Controller controller) {
        runToMainThread(controller, new ListenerCall() {
            @Override
            public void call(Listener<Object> listener) {
                listener.onStart(controller);
            }
        });
    }

    protected <T> void callCacheComplete(final Controller controller, final T result) {
        runToMainThread(controller, new ListenerCall() {
            @Override
            public void call(Listener<Object> listener) {
                listener.onCacheComplete(controller, result);
            }
        });
    }

    protected void callCacheFail(final Controller controller) {
        runToMainThread(controller, new ListenerCall() {
            @Override
            public void call(Listener<Object> listener) {
                listener.onCacheFail(controller);
            }
        });
    }

    protected <T> void callNext(final Controller controller, final T result) {
        runToMainThread(controller, new ListenerCall() {
            @Override
            public void call(Listener<Object> listener) {
                listener.onNext(controller, result);
            }
        });
    }

    protected void callComplete(final Controller controller) {
        runToMainThread(controller, new ListenerCall() {
            @Override
            public void call(Listener<Object> listener) {
                listener.onComplete(controller);
            }
        });
    }

    protected void callError(final Controller controller, final ClientException error) {
        runToMainThread(controller, new ListenerCall() {
            @Override
            public void call(Listener<Object> listener) {
                listener.onError(controller, error);
            }
        });
    }

    protected void callProgress(final Controller controller, final ProgressListener progressListener, final float progress) {
        // Progress goes to the given ProgressListener, not the controller's Listener, so it is
        // delivered even when the controller has no listener. Only cancellation stops it.
        if (progressListener == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!controller.isCancel()) {
                    progressListener.onProgress(controller, progress);
                }
            }
        });
    }

    private interface ListenerCall {
        void call(Listener<Object> listener);
    }

    /**
     * Calls the controller's listener on the main thread: at once when already there, else in
     * order through the main thread's queue.
     */
    @SuppressWarnings("unchecked")
    private void runToMainThread(final Controller controller, final ListenerCall listenerCall) {
        // The listener is read when the call is posted. A setListener made afterwards does not
        // redirect calls that are already queued.
        final Listener<Object> listener = (Listener<Object>) controller.getListener();
        // When there is no listener, nothing is posted at all, so cancellation has no effect on
        // this path.
        if (listener == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked again at delivery, so a cancel made before delivery
                // suppresses every call that has not yet been delivered.
                if (!controller.isCancel()) {
                    listenerCall.call(listener);
                }
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        // This compares the current thread's looper with the main looper; a thread without a
        // looper has null and goes through the executor.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MainThreadExecutor.getInstance().execute(runnable);
        }
    }

    /**
     * Uploads the images one after another and adds each uploaded address to imageUrls, in the
     * images' order; then runs onSuccess, or onFail as soon as one upload fails. With no images,
     * onSuccess runs at once.
     */
    protected void uploadImages(final Account account, LinkedList<Uri> imageUris, final List<String> imageUrls,
                                final Runnable onSuccess, final Runnable onFail) {
        // Beans are collected in a separate list and copied into imageUrls only on success, so
        // imageUrls is left unchanged when any upload fails.
        final List<ImageUrlBean> imageUrlBeans = new ArrayList<ImageUrlBean>();
        uploadImagesWithSize(account, imageUris, imageUrlBeans, new Runnable() {
            @Override
            public void run() {
                // Only the address is kept; the size string built for each bean is dropped here.
                for (ImageUrlBean imageUrlBean : imageUrlBeans) {
                    imageUrls.add(imageUrlBean.image);
                }
                onSuccess.run();
            }
        }, onFail);
    }

    /**
     * Like uploadImages, each address with the uploaded image's size ("width,height").
     */
    protected void uploadImagesWithSize(Account account, LinkedList<Uri> imageUris, List<ImageUrlBean> imageUrls,
                                        Runnable onSuccess, Runnable onFail) {
        // The uris are copied, so changes to the caller's list during the uploads cannot shift the
        // indexes. A null list counts as no images.
        List<Uri> uris = imageUris == null ? new ArrayList<Uri>() : new ArrayList<Uri>(imageUris);
        uploadImage(account, uris, 0, imageUrls, onSuccess, onFail);
    }

    private void uploadImage(final Account account, final List<Uri> imageUris, final int index, final List<ImageUrlBean> imageUrls,
                             final Runnable onSuccess, final Runnable onFail) {
        // The recursion ends when index passes the last image, or at once with an empty list;
        // onSuccess then runs on the caller's thread.
        if (index >= imageUris.size()) {
            onSuccess.run();
            return;
        }
        // The content Uri is resolved to a file path before the upload.
        String filePath = UriUtils.getFromMediaUri(BaseApplication.app, imageUris.get(index));
        UploadController.getInstance().uploadFile(account, UploadController.TYPE_IMAGE, UploadController.SERVICE_TYPE_COMMON, filePath,
                new Listener<UploadFileResultBean>() {
                    @Override
                    public void onNext(Controller controller, UploadFileResultBean result) {
                        ImageUrlBean imageUrlBean = new ImageUrlBean();
                        imageUrlBean.image = result.url;
                        // These are the uploaded file's dimensions. For example, 640 and 480
                        // become "640,480".
                        int[] size = BitmapUtils.getBitmapSize(result.uploadFile);
                        imageUrlBean.size = size[0] + "," + size[1];
                        imageUrls.add(imageUrlBean);
                        // The next upload is started from this callback, so uploads never overlap
                        // and beans are added in the images' order.
                        uploadImage(account, imageUris, index + 1, imageUrls, onSuccess, onFail);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // The remaining images are not uploaded, and beans already added stay in
                        // the list passed to uploadImagesWithSize.
                        onFail.run();
                    }
                });
    }

    protected void runToAsyncThread(Runnable runnable) {
        AsyncExecutor.getInstance().execute(runnable);
    }

    /**
     * The runnable runs on the same AsyncExecutor once delayMillis have passed.
     */
    protected void runToAsyncThread(Runnable runnable, long delayMillis) {
        AsyncExecutor.getInstance().executeDelayed(runnable, delayMillis);
    }

    protected void runToAsyncThreadWithHttp(Runnable runnable) {
        // This uses the same AsyncExecutor as runToAsyncThread; HTTP work gets no executor of its
        // own.
        AsyncExecutor.getInstance().execute(runnable);
    }

    protected void runToAsyncCommandQueue(Runnable runnable) {
        AsyncQueueExecutor.getInstance().execute(runnable);
    }

    protected void runToAsyncCommandQueueWithDB(Runnable runnable) {
        AsyncQueueExecutorWithDB.getInstance().execute(runnable);
    }

    protected void runToAsyncCommandQueueWithIO(Runnable runnable) {
        AsyncQueueExecutorWithIO.getInstance().execute(runnable);
    }

    protected void runToAsyncCommandQueueWithIO(Runnable runnable, long delayMillis) {
        AsyncQueueExecutorWithIO.getInstance().executeDelayed(runnable, delayMillis);
    }
}
