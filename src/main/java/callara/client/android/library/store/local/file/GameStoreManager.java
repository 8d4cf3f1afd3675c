/*
 * Maps a game download URL to files in the account's download_app cache folder: the final file
 * takes the URL's last path segment and the in-progress file adds the .temp suffix, e.g.
 * x/y/game.apk gives game.apk and game.apk.temp. Both public getters return null for an empty URL.
 */
package callara.client.android.library.store.local.file;

import callara.client.android.library.account.Account;
import callara.client.android.utils.StringUtils;

import java.io.File;

public class GameStoreManager {

	public static final String TEMP_FILE_SUFFIX = ".temp";
	private Account mAccount;

	public GameStoreManager(Account account) {
		mAccount = account;
	}

	private static String getFileName(String uri) {
		String[] texts = uri.split("/");
		return texts[texts.length - 1];
	}

	private static String getTempFileName(String url) {
		String[] texts = url.split("/");
		return texts[texts.length - 1] + TEMP_FILE_SUFFIX;
	}

	/**
	 * Returns an empty string for an empty URL; getLocalApkFile checks first, so that branch never
	 * becomes a File.
	 */
	private static String getLocalApkPath(Account account, String downloadUrl) {

		File filesDir = account.getFileStoreManager().getDownloadAppCacheDir();
		String fileName;
		if (StringUtils.isEmpty(downloadUrl)) {
			fileName = "";
		} else {
			fileName = getFileName(downloadUrl);
			fileName = filesDir + "/" + fileName;
		}
		return fileName;
	}

	public File getLocalApkFile(String downloadUrl) {
		return StringUtils.isEmpty(downloadUrl) ? null : new File(getLocalApkPath(mAccount, downloadUrl));
	}

	public File getTempDownloadFile(String downloadUrl) {
		File file;
		if (StringUtils.isEmpty(downloadUrl)) {
			file = null;
		} else {
			File filesDir = mAccount.getFileStoreManager().getDownloadAppCacheDir();
			String fileName = getTempFileName(downloadUrl);
			file = new File(filesDir + "/" + fileName);
		}
		return file;
	}

}
