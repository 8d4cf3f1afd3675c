/*
 * Runs file downloads through the FileDownloader library and relays every task callback to
 * registered DownloadListener objects. One shared FileDownloadListener receives all task events.
 * It forwards each event first to the long-lived listener list and then to the per-URL listeners.
 * Tasks are tracked by URL while running, so a second download of the same URL is ignored until a
 * finishing callback removes the entry. When a task is tagged with a DownloadEvent, a finished or
 * failed download also posts that event on the common event bus, after an optional unzip step.
 * Static helpers derive the local file a URL should be saved to.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.DownloadEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.code.MD5;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadController {

    /**
     * Mirrors the FileDownloadListener callbacks as an interface, so callers can implement it
     * without subclassing the library's abstract class. The arguments are passed through exactly
     * as the library supplies them.
     */
    public static interface DownloadListener {
        void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);
        void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes);
        void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);
        void blockComplete(BaseDownloadTask task);
        void completed(BaseDownloadTask task);
        void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);
        void error(BaseDownloadTask task, Throwable e);
        void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes);
        void warn(BaseDownloadTask task);
    }

    /**
     * Long-lived listeners: they stay registered until removeListener or removeAllListener is
     * called. addListener keeps this list free of nulls and duplicates.
     */
    private final List<DownloadListener> mFileDownloadListenerAgents = new LinkedList<>();
    /**
     * Listeners bound to one URL through the three-argument download. Each one is removed after
     * completed, paused, error or warn for that URL. ConcurrentHashMap allows no null values, so a
     * listener must be non-null to be stored.
     */
    private final Map<String, DownloadListener> mAutoDeleteFileDownloadListenerAgents = new ConcurrentHashMap<>();
    /**
     * Running tasks keyed by URL. download uses it to refuse a URL already in progress, and
     * getRunningDownloadTask reads it.
     */
    private final Map<String, BaseDownloadTask> mDownloadingTasks = new ConcurrentHashMap<>();
    /**
     * The single library listener set on every task created here; every callback from every task
     * enters the controller through it.
     */
    private FileDownloadListener mFileDownloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            callPending(mFileDownloadListenerAgents, task, soFarBytes, totalBytes);
            callPending(mAutoDeleteFileDownloadListenerAgents.values(), task, soFarBytes, totalBytes);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            callConnected(mFileDownloadListenerAgents, task, etag, isContinue, soFarBytes, totalBytes);
            callConnected(mAutoDeleteFileDownloadListenerAgents.values(), task, etag, isContinue, soFarBytes, totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            callProgress(mFileDownloadListenerAgents, task, soFarBytes, totalBytes);
            callProgress(mAutoDeleteFileDownloadListenerAgents.values(), task, soFarBytes, totalBytes);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            // The URL's entry leaves the running map here, so a new download of the same URL is
            // accepted from this point.
            mDownloadingTasks.remove(task.getUrl());
            callBlockComplete(mFileDownloadListenerAgents, task);
            callBlockComplete(mAutoDeleteFileDownloadListenerAgents.values(),  task);
        }

        @Override
        protected void completed(final BaseDownloadTask task) {
            // Only a DownloadEvent tag causes an event post. A task started with any other tag, or
            // with none, takes the plain branch at the end.
            if (task.getTag() != null && task.getTag() instanceof DownloadEvent) {
                final DownloadEvent downloadEvent = (DownloadEvent) task.getTag();
                // The finished task is attached to the event so bus subscribers can read its path
                // and URL.
                downloadEvent.downloadTask = task;
                // With an unzip target, the listener notification and the event post wait until
                // the unzip finishes. The account used is whichever one is logged in at completion
                // time, not at start.
                if (downloadEvent.unZipFolder != null) {
                    Account account = AccountManager.getInstance().getLoginAccount();
                    BusinessControllers.getInstance().unZipFolder(account, Uri.fromFile(new File(task.getPath())), Uri.fromFile(downloadEvent.unZipFolder), new Listener<Boolean>() {
                        @Override
                        public void onComplete(Controller controller) {
                            mDownloadingTasks.remove(task.getUrl());
                            // A failed unzip still reports completed to the listeners; only the
                            // event's isError flag distinguishes the two outcomes.
                            callComplete(mFileDownloadListenerAgents, task);
                            callComplete(mAutoDeleteFileDownloadListenerAgents.values(), task);
                            // The per-URL listener is dropped only after it has been told, so it
                            // receives this final callback.
                            mAutoDeleteFileDownloadListenerAgents.remove(task.getUrl());
                            downloadEvent.isError = false;
                            EventBusUtil.getInstance().getCommonEventBus().post(downloadEvent);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            mDownloadingTasks.remove(task.getUrl());
                            callComplete(mFileDownloadListenerAgents, task);
                            callComplete(mAutoDeleteFileDownloadListenerAgents.values(), task);
                            mAutoDeleteFileDownloadListenerAgents.remove(task.getUrl());
                            // Set to true so subscribers can tell that the download succeeded but
                            // extraction did not.
                            downloadEvent.isError = true;
                            EventBusUtil.getInstance().getCommonEventBus().post(downloadEvent);
                        }
                    });
                } else {
                    // Without an unzip folder the event is posted straight away with isError
                    // false.
                    mDownloadingTasks.remove(task.getUrl());
                    callComplete(mFileDownloadListenerAgents, task);
                    callComplete(mAutoDeleteFileDownloadListenerAgents.values(), task);
                    mAutoDeleteFileDownloadListenerAgents.remove(task.getUrl());
                    downloadEvent.isError = false;
                    EventBusUtil.getInstance().getCommonEventBus().post(downloadEvent);
                }
            } else {
                // Tasks started without a DownloadEvent tag only notify listeners; nothing is
                // posted on the bus.
                mDownloadingTasks.remove(task.getUrl());
                callComplete(mFileDownloadListenerAgents, task);
                callComplete(mAutoDeleteFileDownloadListenerAgents.values(), task);
                mAutoDeleteFileDownloadListenerAgents.remove(task.getUrl());
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // A pause ends tracking as well: the URL's entry and its per-URL listener are removed.
            // Resuming therefore needs a fresh download call, which may bind a new listener.
            mDownloadingTasks.remove(task.getUrl());
            callPause(mFileDownloadListenerAgents, task, soFarBytes, totalBytes);
            callPause(mAutoDeleteFileDownloadListenerAgents.values(), task, soFarBytes, totalBytes);
            mAutoDeleteFileDownloadListenerAgents.remove(task.getUrl());
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            mDownloadingTasks.remove(task.getUrl());
            // Bus subscribers hear of the failure before any listener does, and the running entry
            // was removed just before this.
            if (task.getTag() != null && task.getTag() instanceof DownloadEvent) {
                DownloadEvent downloadEvent = (DownloadEvent) task.getTag();
                downloadEvent.downloadTask = task;
                downloadEvent.isError = true;
                EventBusUtil.getInstance().getCommonEventBus().post(downloadEvent);
            }
            callError(mFileDownloadListenerAgents, task, e);
            callError(mAutoDeleteFileDownloadListenerAgents.values(), task, e);
            mAutoDeleteFileDownloadListenerAgents.remove(task.getUrl());
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
            // Retry keeps the task tracked and keeps its per-URL listener, because the download is
            // still in progress.
            super.retry(task, ex, retryingTimes, soFarBytes);
            callRetry(mFileDownloadListenerAgents, task, ex, retryingTimes, soFarBytes);
            callRetry(mAutoDeleteFileDownloadListenerAgents.values(), task, ex, retryingTimes, soFarBytes);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            // The library signals a warning for a task it will not run, for example a duplicate,
            // so tracking and the per-URL listener are cleared as for a finishing callback.
            mDownloadingTasks.remove(task.getUrl());
            callWarn(mFileDownloadListenerAgents, task);
            callWarn(mAutoDeleteFileDownloadListenerAgents.values(), task);
            mAutoDeleteFileDownloadListenerAgents.remove(task.getUrl());
        }
    };

    /**
     * Private so getInstance is the only source; the holder class below creates the instance
     * lazily on first use.
     */
    private DownloadController() {

    }

    public static DownloadController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final DownloadController INSTANCE = new DownloadController();
    }

    /**
     * All call helpers follow one pattern. They iterate a snapshot copy, so a listener may add or
     * remove listeners during the callback without disturbing the loop. Each entry is re-checked
     * against the live collection before it is called, so a listener removed earlier in the same
     * dispatch is skipped. Listeners added during dispatch wait for the next event.
     */
    private void callPending(Collection<DownloadListener> listeners, BaseDownloadTask task, int soFarBytes, int totalBytes) {
        List<DownloadListener> fileDownloadListenerAgents = new LinkedList<>(listeners);
        Iterator<DownloadListener> fileDownloadListenerAgentsIterator = fileDownloadListenerAgents.iterator();
        while (fileDownloadListenerAgentsIterator.hasNext()) {
            DownloadListener listener = fileDownloadListenerAgentsIterator.next();
            if (listener != null && listeners.contains(listener)) {
                listener.pending(task, soFarBytes, totalBytes);
            }
        }
    }

    private void callConnected(Collection<DownloadListener> listeners, BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        List<DownloadListener> fileDownloadListenerAgents = new LinkedList<>(listeners);
        Iterator<DownloadListener> fileDownloadListenerAgentsIterator = fileDownloadListenerAgents.iterator();
        while (fileDownloadListenerAgentsIterator.hasNext()) {
            DownloadListener listener = fileDownloadListenerAgentsIterator.next();
            if (listener != null && listeners.contains(listener)) {
                listener.connected(task, etag, isContinue, soFarBytes, totalBytes);
            }
        }
    }

    /**
     * Progress callbacks are rate-limited by setCallbackProgressTimes(20) in download, so this
     * runs about twenty times per download.
     */
    private void callProgress(Collection<DownloadListener> listeners, BaseDownloadTask task, int soFarBytes, int totalBytes) {
        List<DownloadListener> fileDownloadListenerAgents = new LinkedList<>(listeners);
        Iterator<DownloadListener> fileDownloadListenerAgentsIterator = fileDownloadListenerAgents.iterator();
        while (fileDownloadListenerAgentsIterator.hasNext()) {
            DownloadListener listener = fileDownloadListenerAgentsIterator.next();
            if (listener != null && listeners.contains(listener)) {
                listener.progress(task, soFarBytes, totalBytes);
            }
        }
    }

    private void callBlockComplete(Collection<DownloadListener> listeners, BaseDownloadTask task) {
        List<DownloadListener> fileDownloadListenerAgents = new LinkedList<>(listeners);
        Iterator<DownloadListener> fileDownloadListenerAgentsIterator = fileDownloadListenerAgents.iterator();
        while (fileDownloadListenerAgentsIterator.hasNext()) {
            DownloadListener listener = fileDownloadListenerAgentsIterator.next();
            if (listener != null && listeners.contains(listener)) {
                listener.blockComplete(task);
            }
        }
    }

    /**
     * For tagged tasks that need unzipping, this runs from the unzip listener rather than directly
     * from the library callback.
     */
    private void callComplete(Collection<DownloadListener> listeners, BaseDownloadTask task) {
        List<DownloadListener> fileDownloadListenerAgents = new LinkedList<>(listeners);
        Iterator<DownloadListener> fileDownloadListenerAgentsIterator = fileDownloadListenerAgents.iterator();
        while (fileDownloadListenerAgentsIterator.hasNext()) {
            DownloadListener listener = fileDownloadListenerAgentsIterator.next();
            if (listener != null && listeners.contains(listener)) {
                listener.completed(task);
            }
        }
    }

    private void callPause(Collection<DownloadListener> listeners, BaseDownloadTask task, int soFarBytes, int totalBytes) {
        List<DownloadListener> fileDownloadListenerAgents = new LinkedList<>(listeners);
        Iterator<DownloadListener> fileDownloadListenerAgentsIterator = fileDownloadListenerAgents.iterator();
        while (fileDownloadListenerAgentsIterator.hasNext()) {
            DownloadListener listener = fileDownloadListenerAgentsIterator.next();
            if (listener != null && listeners.contains(listener)) {
                listener.paused(task, soFarBytes, totalBytes);
            }
        }
    }

    private void callError(Collection<DownloadListener> listeners, BaseDownloadTask task, Throwable e) {
        List<DownloadListener> fileDownloadListenerAgents = new LinkedList<>(listeners);
        Iterator<DownloadListener> fileDownloadListenerAgentsIterator = fileDownloadListenerAgents.iterator();
        while (fileDownloadListenerAgentsIterator.hasNext()) {
            DownloadListener listener = fileDownloadListenerAgentsIterator.next();
            if (listener != null && listeners.contains(listener)) {
                listener.error(task, e);
            }
        }
    }

    private void callRetry(Collection<DownloadListener> listeners, BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
        List<DownloadListener> fileDownloadListenerAgents = new LinkedList<>(listeners);
        Iterator<DownloadListener> fileDownloadListenerAgentsIterator = fileDownloadListenerAgents.iterator();
        while (fileDownloadListenerAgentsIterator.hasNext()) {
            DownloadListener listener = fileDownloadListenerAgentsIterator.next();
            if (listener != null && listeners.contains(listener)) {
                listener.retry(task, ex, retryingTimes, soFarBytes);
            }
        }
    }

    private void callWarn(Collection<DownloadListener> listeners, BaseDownloadTask task) {
        List<DownloadListener> fileDownloadListenerAgents = new LinkedList<>(listeners);
        Iterator<DownloadListener> fileDownloadListenerAgentsIterator = fileDownloadListenerAgents.iterator();
        while (fileDownloadListenerAgentsIterator.hasNext()) {
            DownloadListener listener = fileDownloadListenerAgentsIterator.next();
            if (listener != null && listeners.contains(listener)) {
                listener.warn(task);
            }
        }
    }

    /**
     * Null and duplicate listeners are ignored, so registering twice still gives one callback per
     * event.
     */
    public void addListener(DownloadListener listener) {
        if (listener != null && !mFileDownloadListenerAgents.contains(listener)) {
            mFileDownloadListenerAgents.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        if (listener != null && mFileDownloadListenerAgents.contains(listener)) {
            mFileDownloadListenerAgents.remove(listener);
        }
    }

    /**
     * Clears only the long-lived list; per-URL listeners stay until their download ends.
     */
    public void removeAllListener() {
        mFileDownloadListenerAgents.clear();
    }

    /**
     * The null check comes first because ConcurrentHashMap.get throws on a null key.
     */
    public BaseDownloadTask getRunningDownloadTask(String url) {
        return url == null ? null : mDownloadingTasks.get(url);
    }

    /**
     * Silently ignores null arguments and a URL already running; the caller gets no signal that
     * nothing was started.
     */
    public void download(String url, File savePath) {
        if (url != null && savePath != null && !mDownloadingTasks.containsKey(url)) {
            BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(savePath.getAbsolutePath()).setListener(mFileDownloadListener);
            // Asks the library for at most 20 progress callbacks over the whole download.
            task.setCallbackProgressTimes(20);
            // The task is stored before start so that even an immediate callback finds and removes
            // its entry.
            mDownloadingTasks.put(url, task);
            task.start();
        }
    }

    /**
     * The tag is returned to the shared listener as task.getTag(). Only a DownloadEvent triggers
     * bus posts and the optional unzip; any other object is kept but never used here.
     */
    public void download(String url, File savePath, Object event) {
        if (url != null && savePath != null && !mDownloadingTasks.containsKey(url)) {
            BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(savePath.getAbsolutePath()).setListener(mFileDownloadListener);
            task.setCallbackProgressTimes(20);
            task.setTag(event);
            mDownloadingTasks.put(url, task);
            task.start();
        }
    }

    /**
     * The given listener hears only this URL's events, and only until the download finishes,
     * pauses, fails or warns. If the URL is already running, this listener is not registered at
     * all.
     */
    public void download(String url, File savePath, DownloadListener downloadListener) {
        if (url != null && savePath != null && !mDownloadingTasks.containsKey(url)) {
            BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(savePath.getAbsolutePath()).setListener(mFileDownloadListener);
            task.setCallbackProgressTimes(20);
            mDownloadingTasks.put(url, task);
            mAutoDeleteFileDownloadListenerAgents.put(url, downloadListener);
            task.start();
        }
    }

    /**
     * Maps a URI string to the file an image should be saved in. An http URI becomes the MD5 hex
     * of the whole string plus ".jpg" in the image-process cache directory. A file URI maps to its
     * own path. Any other scheme, including https, or an unparsable string gives null.
     */
    public static File generateDownloadImageSaveFile(Account account, final String uriString) {
        File file = null;
        Uri uri = UriUtils.parseUri(uriString);
        if (uri != null) {
            if ("http".equals(uri.getScheme())) {
                String fileName = MD5.md5(uriString) + ".jpg";
                file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
            } else if ("file".equals(uri.getScheme())) {
                file = new File(uri.getPath());
            }
        }
        return file;
    }

    /**
     * Same mapping as for images, but an http URI becomes the hash plus ".mp4" in the HTTP media
     * cache directory; other schemes again give null.
     */
    public static File generateVideoMessageDownloadSaveFile(Account account, final String uriString) {
        File file = null;
        Uri uri = UriUtils.parseUri(uriString);
        if (uri != null) {
            if ("http".equals(uri.getScheme())) {
                String fileName = MD5.md5(uriString) + ".mp4";
                file = new File(account.getFileStoreManager().getHttpMediaCacheDir(), fileName);
            } else if ("file".equals(uri.getScheme())) {
                file = new File(uri.getPath());
            }
        }
        return file;
    }
}
