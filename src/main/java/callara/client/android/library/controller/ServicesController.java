/*
 * Exposes pet-service requests (breed introductions, diseases, weight and age tools, app and game
 * lists, nearby pets and users, knowledge and medicine data) as asynchronous Controller calls
 * whose results reach a Listener. Most methods hand a ControllerRunnable to the inherited
 * runDataController or runCommandController, and the runnable fetches data from the account's
 * HttpServicesStore using the controller's tag. getAppList and initGameBean instead schedule their
 * own work and report through callStart, callNext, callComplete and callError. Game results are
 * enriched with a download/install status worked out from installed packages, local APK files and
 * FileDownloader progress before the listener sees them.
 */
package callara.client.android.library.controller;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.bean.AppBean;
import callara.client.android.library.bean.GameBean;
import callara.client.android.library.bean.MedicineCalculateBean;
import callara.client.android.library.bean.MedicineListBean;
import callara.client.android.library.bean.PetIntroduceBean;
import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GameDetailBean;
import callara.client.android.library.http.bean.GetAppsBean;
import callara.client.android.library.http.bean.GetDiseasesBean;
import callara.client.android.library.http.bean.GetGamesBean;
import callara.client.android.library.http.bean.KnowledgeListBean;
import callara.client.android.library.http.bean.NearPetListBean;
import callara.client.android.library.http.bean.NearUserListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpServicesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;
import yourpet.client.android.controller.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each public method returns the Controller it creates, so the caller can keep it and check or
 * trigger cancellation; the runnables check isCancel only where the code below shows it.
 */
public class ServicesController extends BaseControllers {

	/**
	 * The holder class is initialised on the first call, so the single instance is built lazily,
	 * and JVM class initialisation makes that creation happen once.
	 */
	public static ServicesController getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Private so the holder's INSTANCE is the only way to obtain a controller.
	 */
	private ServicesController() {
	}

	/**
	 * Passes null cache parameters, so this lookup takes no cache settings, unlike the list
	 * methods below.
	 */
	public Controller getPetIntroduce(final Account account,final long breedId, final Listener<PetIntroduceBean> listener) {
		return runDataController(null, account, listener, new ControllerRunnable<PetIntroduceBean>() {

			@Override
			public PetIntroduceBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpServicesStore.class)
						.getPetIntroduce(controller.getTag(), breedId);
			}
		});
	}
	
	/**
	 * The cache flag is passed twice, together with a name and the race id that parameterise the
	 * cached entry.
	 */
	public Controller getDiseaseList(final Account account,final boolean isNeedCache, final long raceId, final Listener<GetDiseasesBean> listener) {
		return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "DiseaseList",raceId), account, listener, new ControllerRunnable<GetDiseasesBean>() {

			@Override
			public GetDiseasesBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpServicesStore.class)
						.getDiseaseList(controller.getTag(), raceId);
			}
		});
	}
	
	
	
	/**
	 * Uses the command runner with no cache parameters, because the result depends on all five
	 * measured inputs.
	 */
	public Controller weightTest(final Account account, final int petType, final long breedId, final int gender, final int month, final int weight, final Listener<WeightTestBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<WeightTestBean>() {

			@Override
			public WeightTestBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpServicesStore.class)
						.weightTest(controller.getTag(), petType, breedId, gender, month, weight);
			}
		});
	}
	
	public Controller ageConvert(final Account account, final int petType, final int bodySize, final int petAge, final Listener<AgeConvertBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<AgeConvertBean>() {

			@Override
			public AgeConvertBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpServicesStore.class)
						.ageConvert(controller.getTag(), petType, bodySize, petAge);
			}
		});
	}
	
	/**
	 * Builds its controller by hand to post-process apps on both paths: an optional cache read on
	 * the IO queue, then a network fetch on the HTTP thread. On both paths each app's install flag
	 * is refreshed before delivery.
	 */
	public Controller getAppList(final Account account,final boolean needCache,final long time, final int pageSize, final Listener<GetAppsBean> listener) {

		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncCommandQueueWithIO(new Runnable() {

			@Override
			public void run() {
				try {
					// Cancellation is checked here and again inside the HTTP runnable, so a cancel
					// between the two stages still stops the network call.
					if (!controller.isCancel()) {
						if (needCache) {
							CacheResult<GetAppsBean> cacheResult = account.getHttpCacheStoreManager().getFileCache(GetAppsBean.class, "AppList", time,pageSize);
							// A cache miss is reported as a cache failure, but the network fetch
							// below still runs.
							if (cacheResult == null) {
								callCacheFail(controller);
							} else {
								// Install state is recomputed on the device rather than taken from
								// the cached bean; a null apps list here throws and is reported as
								// the generic fetch error.
								for (AppBean app : cacheResult.result.apps) {
									if (APKUtils.isInstall(BaseApplication.app, app.packageName)) {
										app.isInstall = true;
									}else{
										app.isInstall=false;
									}
								}
								callCacheComplete(controller, cacheResult.result);
							}
						}
						// Scheduled whether or not the cache step ran or hit, so cached data, if
						// any, is delivered first and network data follows.
						runToAsyncThreadWithHttp(new Runnable() {

							@Override
							public void run() {
								try {
									if (!controller.isCancel()) {
										GetAppsBean result = account.getHttpStoreManager()
												.getStore(HttpServicesStore.class)
												.getAppList(controller.getTag(), time,pageSize);
										// A null body becomes a ClientException, which the catch
										// below passes straight to callError.
										if (result == null) {
											throw new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail));
										}
										for (AppBean app : result.apps) {
											if (APKUtils.isInstall(BaseApplication.app, app.packageName)) {
												app.isInstall = true;
											}else{
												app.isInstall=false;
											}
										}
										callNext(controller, result);
										callComplete(controller);
										// The cache is written only after the listener has
										// received the network result and completion.
										if (needCache) {
											account.getHttpCacheStoreManager().saveCache(result, "AppList", time,pageSize);
										}
									}
								} catch (ClientException e) {
									callError(controller, e);
								} catch (Exception e) {
									ClientException fe = new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail));
									callError(controller, fe);
								}
							}
						});
					}
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					ClientException fe = new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail));
					callError(controller, fe);
				}
			}
		});
		return controller;
	}
	
	/**
	 * After each run, every returned game is marked as a web app, whatever its type field says.
	 */
	public Controller getGameList(final Account account,final boolean needCache,final long time, final int pageSize, final Listener<GetGamesBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache,"GameList",time,pageSize), account, listener, new ControllerRunnable<GetGamesBean>() {

			@Override
			public GetGamesBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpServicesStore.class).getGameList(controller.getTag(), time,pageSize);
			}
			
			@Override
			public void onPostRun(Controller controller, GetGamesBean result) {
				super.onPostRun(controller, result);
				initWebGameBeanSync(result);
			}
		});
	}
	
	/**
	 * Status is recomputed both for cached data before it is delivered and for fresh network data,
	 * because install and download state are read from the device at that moment.
	 */
	public Controller getFineGameList(final Account account,final boolean needCache,final int pageNum, final int pageSize, final Listener<GetGamesBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache,"FineGameList",pageNum,pageSize), account, listener, new ControllerRunnable<GetGamesBean>() {
			
			@Override
			public void onPreCacheComplete(Controller controller, GetGamesBean result) {
				super.onPreCacheComplete(controller, result);
				// The result's games list is replaced by a new list holding the same bean objects,
				// so a null list becomes empty.
				result.games = initGameBeanSync(account, result.games);
			}

			@Override
			public GetGamesBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpServicesStore.class).getFineGameList(controller.getTag(), pageNum,pageSize);
			}
			
			@Override
			public void onPostRun(Controller controller, GetGamesBean result) {
				super.onPostRun(controller, result);
				result.games = initGameBeanSync(account, result.games);
			}
		});
	}
	
	/**
	 * As for the fine game list, the detail's status is recomputed on both the cached and the
	 * network result.
	 */
	public Controller getGameDetail(final Account account, final boolean needCache,final long id, final Listener<GameDetailBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache,"GameDetail",id), account, listener, new ControllerRunnable<GameDetailBean>() {
			
			@Override
			public void onPreCacheComplete(Controller controller, GameDetailBean result) {
				super.onPreCacheComplete(controller, result);
				initGameDetailSync(account, result);
			}

			@Override
			public GameDetailBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpServicesStore.class).getGameDetail(controller.getTag(), id);
			}
			
			@Override
			public void onPostRun(Controller controller, GameDetailBean result) {
				super.onPostRun(controller, result);
				initGameDetailSync(account, result);
			}
		});
	}
	
	
	
	/**
	 * Runs on the command queue rather than the IO queue, and wraps unexpected exceptions with the
	 * cause kept, not with the generic message used by getAppList.
	 */
	public Controller initGameBean(final Account account, final List<GameBean> gameBeans, final Listener<List<GameBean>> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncCommandQueue(new Runnable() {
			@Override
			public void run() {
				try {
					List<GameBean> resultBeans = initGameBeanSync(account,gameBeans);
					callNext(controller, resultBeans);
					callComplete(controller);
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					callError(controller, new ClientException(e));
				}
			}
		});
		return controller;
	}
	
	// status: 0 not downloaded, 1 downloading, 2 paused, 3 downloaded, 4 installed, 5 web game
	private void initGameDetailSync(Account account,GameDetailBean gameBean){
		// A null detail, which can arrive from either hook, is left alone.
		if(gameBean==null){
			return;
		}
		// Checks go in priority order: web game, then installed, then finished APK, then partial
		// download. A bean with an empty download URL keeps whatever status it had.
		if (gameBean.type == 2) {
			gameBean.status = 5;
		} else if(!StringUtils.isEmpty(gameBean.downloadUrl)){
			if (APKUtils.isInstall(BaseApplication.app,gameBean.packageName)) {
				gameBean.status = 4;
			} else {
				// A complete local APK file means the download finished, so no downloader query is
				// needed.
				File localFile = account.getGameStoreManager().getLocalApkFile(gameBean.downloadUrl);
				if (localFile != null && localFile.exists() && localFile.isFile()) {
					gameBean.status = 3;
				} else {
					File tempFile = account.getGameStoreManager().getTempDownloadFile(gameBean.downloadUrl);
					// With no temp file, status and progress are left unchanged here, whereas
					// initGameBeanSync resets them to 0.
					if (tempFile != null) {
						BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(gameBean.downloadUrl);
						// FileDownloader keys progress by an id built from URL and path, so the
						// same URL and temp path are needed to read the stored byte counts back.
						int downloadId = FileDownloadUtils.generateId(gameBean.downloadUrl, tempFile.getAbsolutePath());
						long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
						long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
						// All bytes received counts as downloaded; the temp file and local file
						// are passed to fileRename at that point.
						if (totalBytes > 0 && soFarBytes == totalBytes) {
							gameBean.status = 3;
							gameBean.downloadProgress = 100;
							FileUtils.fileRename(localFile, tempFile);
						} else if (totalBytes > 0 && soFarBytes > 0) {
							// Float division before the int cast truncates: 512 of 2048 bytes
							// gives 25, and 2047 of 2048 gives 99, so 100 appears only on the
							// completed branch.
							gameBean.downloadProgress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100);
							// With bytes on disk, a running task means downloading (1) and no
							// running task means paused (2).
							if (task != null && task.isRunning()) {
								gameBean.status = 1;
							} else {
								gameBean.status = 2;
							}
						} else {
							gameBean.status = 0;
							gameBean.downloadProgress = 0;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns a new list but mutates the original GameBean objects in place, since the ArrayList
	 * copy holds the same references.
	 */
	private List<GameBean> initGameBeanSync(Account account, final List<GameBean> gameBeans) {
		List<GameBean> resultBeans;
		if (gameBeans == null) {
			resultBeans = new ArrayList<GameBean>();
		} else {
			resultBeans = new ArrayList<GameBean>(gameBeans);
		}
		for (GameBean gameBean : resultBeans) {
			// Same decision order as initGameDetailSync, using the named status constants and
			// isApkInstalled for the install check.
			if (gameBean.type == GameBean.TYPE_WEB_APP) {
				gameBean.status = GameBean.STATUS_WEB_APP;
			} else if(!StringUtils.isEmpty(gameBean.downloadUrl)){
				if (APKUtils.isApkInstalled(BaseApplication.app,gameBean.packageName)) {
					gameBean.status = GameBean.STATUS_INSTALLED;
				} else {
					File localFile = account.getGameStoreManager().getLocalApkFile(gameBean.downloadUrl);
					if (localFile != null && localFile.exists() && localFile.isFile()) {
						gameBean.status = GameBean.STATUS_DOWNLOAD_COMPLETE;
					} else {
						File tempFile = account.getGameStoreManager().getTempDownloadFile(gameBean.downloadUrl);
						// No temp file means nothing has been downloaded, so status and progress
						// are reset to 0.
						if (tempFile == null) {
							gameBean.status = 0;
							gameBean.downloadProgress = 0;
						} else {
							BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(gameBean.downloadUrl);
							int downloadId = FileDownloadUtils.generateId(gameBean.downloadUrl, tempFile.getAbsolutePath());
							long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
							long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
							// Total must be positive so that an unknown total of 0 with 0 bytes
							// received is not mistaken for a finished download.
							if (totalBytes > 0 && soFarBytes == totalBytes) {
								gameBean.status = GameBean.STATUS_DOWNLOAD_COMPLETE;
								gameBean.downloadProgress = 100;
								FileUtils.fileRename(localFile, tempFile);
							} else if (totalBytes > 0 && soFarBytes > 0) {
								// Example: 3 of 4 bytes received gives 75, and the status then
								// depends on whether DownloadController still has a running task
								// for the URL.
								gameBean.downloadProgress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100);
								if (task != null && task.isRunning()) {
									gameBean.status = GameBean.STATUS_DOWNLOADING;
								} else {
									gameBean.status = GameBean.STATUS_DOWNLOAD_PAUSE;
								}
							} else {
								gameBean.status = 0;
								gameBean.downloadProgress = 0;
							}
						}
					}
				}
			}
		}
		return resultBeans;
	}
	
	/**
	 * Tolerates a null result, null list or empty list, and marks each game as a web app.
	 */
	private void initWebGameBeanSync(GetGamesBean result) {
		if (result != null && result.games != null && !result.games.isEmpty()) {
			for (GameBean game : result.games) {
				game.status = GameBean.STATUS_WEB_APP;
			}
		}
	}
	
	/**
	 * Coordinates are taken from the last stored location when the request is made, not when the
	 * runnable executes.
	 */
	public Controller getNearPets(final Account account, final boolean needCache, final int pageNum, final int pageSize, int gender, final long breedId, final long raceId, final Listener<NearPetListBean> listener) {
		ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
		final long latitude;
		if (clientLocation == null) {
			latitude = 0;
		} else {
			// Degrees are scaled to micro-degrees and truncated toward zero, e.g. 31.2304 becomes
			// 31230400; with no stored location both values are 0.
			latitude = (long) (clientLocation.latitude * 1E6);
		}
		final long longitude;
		if (clientLocation == null) {
			longitude = 0;
		} else {
			longitude = (long) (clientLocation.longitude * 1E6);
		}
		// gender is not a final parameter, so it is copied into a final local that the anonymous
		// runnable can capture.
		final int finalGender = gender;
		// The cache parameters include the filters but not latitude or longitude.
		return runDataController(new ControllerCacheParams(needCache, needCache, "NearPets", pageNum,  pageSize, gender, breedId, raceId), account, listener, new ControllerRunnable<NearPetListBean>() {

			@Override
			public NearPetListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpServicesStore.class)
						.getNearPets(controller.getTag(), pageNum, pageSize, latitude, longitude, finalGender, breedId, raceId);
			}
		});
	}
	
	/**
	 * Location handling matches getNearPets: micro-degree values, or 0 when no location is stored.
	 */
	public Controller getNearUsers(final Account account, final boolean needCache, final int pageNum, final int pageSize, final Listener<NearUserListBean> listener) {
		ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
		final long latitude;
		if (clientLocation == null) {
			latitude = 0;
		} else {
			latitude = (long) (clientLocation.latitude * 1E6);
		}
		final long longitude;
		if (clientLocation == null) {
			longitude = 0;
		} else {
			longitude = (long) (clientLocation.longitude * 1E6);
		}
		// As with nearby pets, only page number and size parameterise the cache, not the
		// coordinates.
		return runDataController(new ControllerCacheParams(needCache, needCache, "NearUsers", pageNum, pageSize), account, listener, new ControllerRunnable<NearUserListBean>() {

			@Override
			public NearUserListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpServicesStore.class)
						.getNearUsers(controller.getTag(), pageNum, pageSize, latitude, longitude);
			}
		});
	}
	
	public Controller getKnowledgeList(final Account account, final boolean isNeedCache,final Listener<KnowledgeListBean> listener){
		// Only the name is given, so a single cached entry serves every call.
		return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache,"KnowledgeList"), account, listener, new ControllerRunnable<KnowledgeListBean>() {
			@Override
			public KnowledgeListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpServicesStore.class).getKnowledgeList(controller.getTag());
			}
		});
	}
	
	/**
	 * A command call with no cache, since the dosage depends on weight, type and adult dosage.
	 */
	public Controller calculateMedicine(final Account account,final int weight,final int type,final float adultDosage,final Listener<MedicineCalculateBean> listener){
		return runCommandController(account, listener, new ControllerRunnable<MedicineCalculateBean>() {
			@Override
			public MedicineCalculateBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpServicesStore.class).getMedicineCalculate(controller.getTag(), weight, type, adultDosage);
			}
		});
	}

	public Controller getMedicineList(final Account account, final int type, final int pageNum, final int pageSize, final boolean isNeedCache,final Listener<MedicineListBean> listener) {
		// Type, page number and page size all parameterise the cache, so each page of each type is
		// cached separately.
		return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache,"MedicineList",type,pageNum,pageSize), account, listener, new ControllerRunnable<MedicineListBean>() {
			@Override
			public MedicineListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpServicesStore.class).getMedicineList(controller.getTag(), type, pageNum, pageSize);
			}
		});
	}
	
	/**
	 * Holder idiom: INSTANCE is created when this class first loads, which happens on the first
	 * getInstance call.
	 */
	private static class SingletonHolder {
		public static final ServicesController INSTANCE = new ServicesController();
	}
}
