/*
 * Coordinates an account's face packs across the server, shared preferences and local storage, and
 * hands each result to a Listener through a Controller. Remote lists and details go through
 * runDataController and HttpFaceStore. Buy, delete and sort go through runCommandController and
 * then patch the use list cached by FacePreferencesStore. The download path takes the zip name
 * from the pack's URL and writes it under the app's face download directory. It then either starts
 * DownloadController with a FaceDownloadEvent or unzips an already complete file into the
 * account's face cache directory. getFaceUseList reads only that cached list, so a list must have
 * been saved before, for example by checkFaceUpdate or buyFace.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceCenterListBean;
import callara.client.android.library.bean.FaceDetailBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.events.FaceUpdateEvent;
import callara.client.android.library.http.bean.FaceBuyListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.store.local.sharepre.FacePreferencesStore;
import callara.client.android.library.store.remote.HttpFaceStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.java.FileUtils;
import yourpet.client.android.controller.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no fields of its own. Every public method except downloadFace returns a Controller, and
 * results reach the listener through callStart, callNext, callComplete and callError from
 * BaseControllers.
 */
public class FaceController extends BaseControllers {

    /**
     * Returns the single instance, which is created lazily when SingletonHolder is first loaded;
     * the class loader does that only once, even under concurrent calls.
     */
    public static FaceController getInstance() {
        return FaceController.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final FaceController INSTANCE = new FaceController();
    }

    /**
     * Private so that callers go through getInstance.
     */
    private FaceController() {
    }

    /**
     * Reads the face sources from the account's face map store on the IO command queue, not from
     * the network. The Controller is returned before the read finishes, and any other Exception is
     * wrapped in a ClientException so that the listener gets onError.
     */
    public Controller getFaceSourceList(final Account account, Listener<List<FaceSourceBean>> listener) {

        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    List<FaceSourceBean> cacheFaceSourceBeans = account.getFaceMapStoreManager().getFaceSourceList();
                    callNext(controller, cacheFaceSourceBeans);
                    callComplete(controller);
                } catch (ClientException ce) {
                    callError(controller, ce);
                } catch (Exception exception) {
                    callError(controller, new ClientException(exception));
                }
            }
        });

        return controller;
    }

    /**
     * Chooses between three paths on the caller's thread: report success, start a download, or
     * unzip a finished download. Only the already-unpacked branch and the unzip branch call back
     * on the listener; the branches that start a download do not call next or complete here.
     */
    public void downloadFace(final Account account, FaceBean faceBean, Listener<Boolean> listener) {

        final Controller downloadFaceController = new Controller(account, listener);
        callStart(downloadFaceController);

        // The pack is already unpacked locally, so true is reported at once and nothing is
        // downloaded.
        if (account.getFaceMapStoreManager().isLocalSourceExist(account, faceBean)) {
            callNext(downloadFaceController, true);
            callComplete(downloadFaceController);
        } else {
            File downloadFile = account.getFaceMapStoreManager().getLocalZip(faceBean);
            // The local zip fails checkFile, so a fresh copy is fetched. The target is the
            // download directory plus the last URL segment: a URL ending in /packs/cat.zip is
            // saved as downloadDir/cat.zip. FaceDownloadEvent carries the cache directory to
            // unpack into.
            if (!FileUtils.checkFile(downloadFile)) {
                File filesDir = BaseApplication.app.getFaceDownloadDir();
                String fileName = getFileName(faceBean.downloadUrl);
                Uri destinationUri = Uri.parse(filesDir + "/" + fileName);
                File unZipFoler = account.getFileStoreManager().getFaceCacheDir();
                DownloadController.getInstance().download(faceBean.downloadUrl, new File(destinationUri.getPath()), new FaceDownloadEvent(unZipFoler));
            } else {
                // A zip file exists. If a download for this URL is still running, no branch runs
                // and the listener gets no further call from here.
                if (DownloadController.getInstance().getRunningDownloadTask(faceBean.downloadUrl) == null) {
                    // Rebuilds the FileDownloader task id from the URL and path so the stored
                    // progress of the earlier download can be read.
                    int downloadId = FileDownloadUtils.generateId(faceBean.downloadUrl, downloadFile.getAbsolutePath());
                    long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                    long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                    // Counted as complete only when the total is known and fully received. 1000 of
                    // 1000 bytes goes to unzip; 500 of 1000, or 0 of 0, starts the download again
                    // and logs a face-center download statistic.
                    if (!(totalBytes > 0 && soFarBytes == totalBytes)) {
                        File filesDir = BaseApplication.app.getFaceDownloadDir();
                        String fileName = getFileName(faceBean.downloadUrl);
                        Uri destinationUri = Uri.parse(filesDir + "/" + fileName);
                        File unZipFoler = account.getFileStoreManager().getFaceCacheDir();
                        DownloadController.getInstance().download(faceBean.downloadUrl, new File(destinationUri.getPath()), new FaceDownloadEvent(unZipFoler));
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.FACE_CENTER_DOWNLOAD));
                    } else {
                        File filesDir = BaseApplication.app.getFaceDownloadDir();
                        String fileName = getFileName(faceBean.downloadUrl);
                        Uri destinationUri = Uri.parse(filesDir + "/" + fileName);
                        // Unzips the finished zip into the account's face cache directory and
                        // passes each callback of the unzip listener on to the original
                        // controller.
                        Uri unZipUri = Uri.parse(account.getFileStoreManager().getFaceCacheDir().toString());
                        BusinessControllers.getInstance().unZipFolder(account, destinationUri, unZipUri, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean aBoolean) {
                                callNext(downloadFaceController, aBoolean);
                            }

                            @Override
                            public void onComplete(Controller controller) {
                                // FaceUpdateEvent is posted on the common bus before the caller's
                                // controller is completed.
                                EventBusUtil.getInstance().getCommonEventBus().post(new FaceUpdateEvent());
                                callComplete(downloadFaceController);
                            }

                            @Override
                            public void onError(Controller controller, ClientException clientException) {
                                callError(downloadFaceController, clientException);
                            }
                        });

                    }
                }

            }
        }
    }

    /**
     * Returns the text after the last slash: a/b/cat.zip gives cat.zip, and a string with no slash
     * comes back whole. String.split drops trailing empty strings, so a/b/ gives b. A string of
     * only slashes yields an empty array and an ArrayIndexOutOfBoundsException.
     */
    private String getFileName(String uri) {
        String texts[] = uri.split("/");
        return texts[texts.length - 1];
    }

    /**
     * Loads one page of the face center from HttpFaceStore and passes needCache for both cache
     * flags; faceCenterList takes pageSize before pageNum.
     */
    public Controller getFaceCenterList(final Account account, boolean needCache, final int pageNum, final int pageSize, Listener<FaceCenterListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "FaceCenterList", pageNum, pageSize), account, listener, new ControllerRunnable<FaceCenterListBean>() {
            @Override
            public FaceCenterListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).faceCenterList(controller.getTag(), pageSize, pageNum);
            }
        });
    }

    /**
     * Removes from useList every face whose unpacked source is not on disk, and returns the same
     * changed bean. Looping over a copy lets remove work on useList without a
     * ConcurrentModificationException. List.remove matches by equals and takes out the first equal
     * entry; a null useList makes addAll throw NullPointerException.
     */
    private FaceUseListBean filterFace(Account account, FaceUseListBean faceUseListBean) {
        List<FaceBean> faceBeans = new ArrayList<FaceBean>();
        faceBeans.addAll(faceUseListBean.useList);
        for (FaceBean faceBean : faceBeans) {
            if (!account.getFaceMapStoreManager().isLocalSourceExist(account, faceBean)) {
                faceUseListBean.useList.remove(faceBean);
            }
        }
        return faceUseListBean;
    }

    /**
     * Serves the use list cached in preferences, filtered to faces present on disk. It does not
     * call the server, even though it runs on the HTTP thread.
     */
    public Controller getFaceUseList(final Account account, Listener<FaceUseListBean> listener) {

        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {

                try {
                    FaceUseListBean cache = FacePreferencesStore.getFaceUserList(account);
                    // When no list is saved the result is a load_fail error, not an empty list.
                    if (cache != null) {
                        callNext(controller, filterFace(account, cache));
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.load_fail)));
                    }
                } catch (ClientException ce) {
                    callError(controller, ce);
                } catch (Exception exception) {
                    // An unexpected exception is reported with a generic message and its stack
                    // trace is printed, whereas getFaceSourceList wraps the original exception.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                    exception.printStackTrace();
                }
            }
        });
        return controller;
    }

    /**
     * Loads one page of purchased faces; like faceCenterList, getFaceBuyList takes pageSize before
     * pageNum.
     */
    public Controller getFaceBuyList(final Account account, boolean needCache, final int pageNum, final int pageSize, Listener<FaceBuyListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "FaceBuyList", pageNum, pageSize), account, listener, new ControllerRunnable<FaceBuyListBean>() {
            @Override
            public FaceBuyListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).getFaceBuyList(controller.getTag(), pageSize, pageNum);
            }
        });
    }

    /**
     * Loads one face's detail by mapsId, which is also passed into the cache params.
     */
    public Controller getFaceDetail(final Account account, boolean needCache, final long mapsId, Listener<FaceDetailBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "FaceDetail", mapsId), account, listener, new ControllerRunnable<FaceDetailBean>() {
            @Override
            public FaceDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).getFaceDetail(controller.getTag(), mapsId);
            }
        });
    }

    /**
     * Buys a face on the server and then records it in the cached use list; a failure carries the
     * get_face_fail message.
     */
    public Controller buyFace(final Account account, final FaceBean faceBean, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).buyFace(controller.getTag(), faceBean.id);
            }

            @Override
            public void onPostRun(Controller controller, Boolean aBoolean) {
                super.onPostRun(controller, aBoolean);
                // Updates the cached list whatever Boolean the server returned, and creates the
                // bean and its list when none is saved.
                FaceUseListBean faceUseListBean = FacePreferencesStore.getFaceUserList(account);
                if (faceUseListBean == null) {
                    faceUseListBean = new FaceUseListBean();
                }
                if (faceUseListBean.useList == null) {
                    faceUseListBean.useList = new ArrayList<FaceBean>();
                }
                boolean container = false;
                // Matches by id rather than identity, so a face already in the list is not added
                // twice. A new face goes to the front: ids [7, 3] after buying 9 become [9, 7, 3].
                for (FaceBean item : faceUseListBean.useList) {
                    if (item.id == faceBean.id) {
                        container = true;
                        break;
                    }
                }
                if (!container) {
                    faceUseListBean.useList.add(0, faceBean);
                }
                FacePreferencesStore.saveFaceUserList(account, faceUseListBean);
            }
        }, R.string.get_face_fail);
    }

    /**
     * Deletes a face on the server, then removes its entry from the loaded use list and deletes
     * its unpacked folder.
     */
    public Controller deleteFace(final Account account, final long mapsId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).deleteFace(controller.getTag(), mapsId);
            }


            @Override
            public void onPostRun(Controller controller, Boolean aBoolean) {
                super.onPostRun(controller, aBoolean);
                FaceUseListBean faceUseListBean = FacePreferencesStore.getFaceUserList(account);
                if (faceUseListBean == null) {
                    faceUseListBean = new FaceUseListBean();
                }
                if (faceUseListBean.useList == null) {
                    faceUseListBean.useList = new ArrayList<FaceBean>();
                }
                FaceBean container = null;
                // Only the first entry with a matching id is removed.
                for (FaceBean item : faceUseListBean.useList) {
                    if (item.id == mapsId) {
                        container = item;
                        break;
                    }
                }
                if (container != null) {
                    faceUseListBean.useList.remove(container);
                }
                // The unpacked pack sits in a folder named after the id under the face cache
                // directory, so id 42 maps to faceCacheDir/42. commons-io deleteQuietly removes it
                // recursively and does not throw if it is missing or cannot be removed.
                File f = new File(account.getFileStoreManager().getFaceCacheDir(),String.valueOf(mapsId));
                org.apache.commons.io.FileUtils.deleteQuietly(f);
            }
        }, R.string.pet_text_2278);
    }

    /**
     * Sends the new order to the server as ids in list order, then saves that same bean as the
     * cached use list.
     */
    public Controller sortFace(final Account account, final FaceUseListBean faceUseListBean, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).sequenceFace(controller.getTag(), getMapIdsString(faceUseListBean));
            }

            @Override
            public void onPostRun(Controller controller, Boolean aBoolean) {
                super.onPostRun(controller, aBoolean);
                FacePreferencesStore.saveFaceUserList(account, faceUseListBean);
            }
        }, R.string.pet_text_2279);
    }

    /**
     * Collects the ids in list order, so list position sets the sequence that is sent: faces 5, 2,
     * 8 become [5, 2, 8].
     */
    private List<Long> getMapIdsString(FaceUseListBean faceUseListBean) {
        List<Long> ids = new ArrayList<Long>();
        for (FaceBean faceBean : faceUseListBean.useList) {
            ids.add(faceBean.id);
        }
        return ids;
    }

    /**
     * Fetches the use list from the server, saves it, empties the face cache directory, then
     * restores each listed face that is not present locally. It reports true once all downloads or
     * unzips have been started, not when they finish.
     */
    public Controller checkFaceUpdate(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    FaceUseListBean faceUseListBean = account.getHttpStoreManager().getStore(HttpFaceStore.class).getUseFaceList(controller.getTag());
                    FacePreferencesStore.saveFaceUserList(account, faceUseListBean);
                    File dir = account.getFileStoreManager().getFaceCacheDir();

                    // File.list returns null when the directory is missing or cannot be read; each
                    // entry is then removed with commons-io deleteDirectory.
                    if (dir.list() != null) {
                        for (String fileName : dir.list()) {
                            File f = new File(account.getFileStoreManager().getFaceCacheDir() + "/" + fileName);
                            org.apache.commons.io.FileUtils.deleteDirectory(f);
                        }
                    }

                    // A null bean or list from the server skips the restore loop and still reports
                    // true.
                    if (faceUseListBean != null && faceUseListBean.useList != null) {
                        for (FaceBean faceBean : faceUseListBean.useList) {
                            if (!account.getFaceMapStoreManager().isLocalSourceExist(account, faceBean)) {
                                File filesDir = BaseApplication.app.getFaceDownloadDir();
                                String fileName = getFileName(faceBean.downloadUrl);
                                Uri destinationUri = Uri.parse(filesDir + "/" + fileName);
                                File unZipFolder = account.getFileStoreManager().getFaceCacheDir();
                                // Downloads the zip when it is absent; otherwise it unzips the
                                // existing file with a null listener, so unzip results never reach
                                // this controller.
                                if (!account.getFaceMapStoreManager().isLocalZipExists(faceBean)) {
                                    DownloadController.getInstance().download(faceBean.downloadUrl, new File(destinationUri.getPath()), new FaceDownloadEvent(unZipFolder));
                                } else {
                                    BusinessControllers.getInstance().unZipFolder(account, destinationUri, Uri.fromFile(unZipFolder), null);
                                }
                            }
                        }

                    }

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException ce) {
                    callError(controller, ce);
                } catch (Exception exception) {
                    callError(controller, new ClientException(exception));
                }

            }
        });

        return controller;
    }

}
