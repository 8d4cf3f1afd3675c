/*
 * Reads a JSON descriptor from each subdirectory of the account's face cache directory, keeps and
 * orders the parsed packages by the use list held in preferences, and builds file URIs for package
 * icons and entry images. getFaceSourceList stores its result in a field that getLocalFaceUri
 * searches, so it must run first. Zip checks instead look in the application-wide face download
 * directory, under the last path segment of the download URL.
 */
package callara.client.android.library.store.local.file;

import android.net.Uri;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.store.local.sharepre.FacePreferencesStore;
import callara.client.android.support.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FaceMapStoreManager {

	private Account mAccount;

	private List<FaceSourceBean> mFaceSourceBeans;

	public FaceMapStoreManager(Account account) {
		mAccount = account;
	}

	/**
	 * Each subdirectory name is expected to hold name/name.json; a subdirectory whose JSON is
	 * missing, unreadable or parses to null is skipped rather than failing the whole load.
	 */
	public List<FaceSourceBean> getFaceSourceList() {
		List<FaceSourceBean> faceSourceBeans = new ArrayList<FaceSourceBean>();
		final File dir = mAccount.getFileStoreManager().getFaceCacheDir();
		if (dir.list() != null) {
			for (String fileName : dir.list()) {
				try {
					File f = new File(dir.getAbsolutePath() + "/" + fileName + "/" + fileName + ".json");
					String jsonString = FileUtils.readFileToString(f);
					FaceSourceBean faceSourceBean = GsonUtils.getInstance().parseIfNull(FaceSourceBean.class,
							jsonString);
					if (faceSourceBean != null) {
						faceSourceBeans.add(faceSourceBean);
					}
				} catch (Exception e) {
				}
			}
		}
		FaceUseListBean faceUseListBean = FacePreferencesStore.getFaceUserList(mAccount);
		// The result replaces the cached list that getLocalFaceUri reads.
		mFaceSourceBeans = reSortList(faceSourceBeans, faceUseListBean);
		return mFaceSourceBeans;
	}

	/**
	 * Output follows the use list's order, not directory order: for each used entry, every package
	 * with a matching package_id is appended, so a package absent from the use list is dropped and
	 * a duplicated use-list entry appears twice. A null list or useList gives an empty result.
	 * Example: useList ids 7,3 with packages 3,5,7 gives 7,3.
	 */
	private List<FaceSourceBean> reSortList(List<FaceSourceBean> faceSourceBeans, FaceUseListBean faceUseListBean) {

		List<FaceSourceBean> sourceBeans = new ArrayList<FaceSourceBean>();
		if (faceUseListBean != null && faceUseListBean.useList != null) {
			for (FaceBean faceBean : faceUseListBean.useList) {
				for (FaceSourceBean faceSourceBean : faceSourceBeans) {
					if (faceBean.id == faceSourceBean.package_id) {
						sourceBeans.add(faceSourceBean);
					}
				}
			}
		}
		return sourceBeans;
	}

	public Uri getIconUrl(Account account, FaceSourceBean faceSourceBean) {

		return new Uri.Builder().scheme("file")
				.path(account.getFileStoreManager().getFaceCacheDir().toString() + "/" + faceSourceBean.package_id + "/"
						+ faceSourceBean.icon)
				.build();

	}

	public Uri getLocalFaceThumb(Account account, FaceSourceBean faceSourceBean, FaceChildBean faceChildBean) {
		// Backslash separators in the stored path become slashes so the URI path uses one
		// separator style, e.g. img\a.png becomes img/a.png.
		String iconPath = faceChildBean.icon_path.replace("\\", "/");
		return new Uri.Builder().scheme("file").path(account.getFileStoreManager().getFaceCacheDir() + "/"
				+ faceSourceBean.package_id + "/" + iconPath).build();
	}

	public Uri getLocalFaceGif(Account account, FaceSourceBean faceSourceBean, FaceChildBean faceChildBean) {

		String imagePath = faceChildBean.image_path.replace("\\", "/");
		return new Uri.Builder().scheme("file").path(account.getFileStoreManager().getFaceCacheDir() + "/"
				+ faceSourceBean.package_id + "/" + imagePath).build();
	}

	/**
	 * Searches only the list cached by the last getFaceSourceList call; returns null if that has
	 * not run or no package and entry pair matches.
	 */
	public Uri getLocalFaceUri(Account account, long packageId, long faceId) {
		Uri uri = null;
		if (mFaceSourceBeans != null) {
			for (FaceSourceBean faceSourceBean : mFaceSourceBeans) {
				if (faceSourceBean.package_id == packageId) {
					for (FaceChildBean faceChildBean : faceSourceBean.maps) {
						if (faceChildBean.id == faceId) {
							return getLocalFaceGif(account, faceSourceBean, faceChildBean);
						}
					}
				}
			}
		}
		return uri;
	}

	public boolean isLocalSourceExist(Account account, FaceBean faceBean) {

		File filesDir = account.getFileStoreManager().getFaceCacheDir();
		// True when a package directory named by the face id exists under the account's face cache
		// dir; its contents are not checked.
		String path = filesDir + "/" + faceBean.id;
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Returns the text after the last slash, e.g. a/b/pack.zip gives pack.zip; a string without a
	 * slash is returned whole.
	 */
	private String getFileName(String uri) {
		String[] texts = uri.split("/");
		return texts[texts.length - 1];
	}

	public boolean isLocalZipExists(FaceBean faceBean) {
		File filesDir = BaseApplication.app.getFaceDownloadDir();
		String fileName = getFileName(faceBean.downloadUrl);
		String path = filesDir + "/" + fileName;
		File file = new File(path);
		return file.exists();
	}

	public File getLocalZip(FaceBean faceBean) {
		File filesDir = BaseApplication.app.getFaceDownloadDir();
		String fileName = getFileName(faceBean.downloadUrl);
		String path = filesDir + "/" + fileName;
		return new File(path);
	}
}
