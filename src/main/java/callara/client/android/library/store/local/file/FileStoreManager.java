/*
 * Resolves per-account cache and storage directories, preferring the app's external cache or files
 * directory and falling back to internal storage when that is missing or not readable and
 * writable. getTmpDir builds the root base/fixed folder/account uuid, and each cache getter
 * appends a named subfolder and creates it on demand. The cache size is memoized in two fields
 * that clearFileCache resets to zero, so a cleared cache is measured afresh. The face directory
 * instead lives under the internal files directory, keyed by account uuid.
 */
package callara.client.android.library.store.local.file;

import android.os.Environment;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.utils.EnvironmentUtils;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class FileStoreManager {
	private long mLastCalculateCacheTime = 0;
	private long mLastCalculateCacheSize = 0;
	private Account mAccount;

	public FileStoreManager(Account account) {
		mAccount = account;
	}

	/**
	 * Recomputes when hasCache is false, no positive size is cached, or the last measurement is
	 * more than five minutes (300000 ms) old; otherwise returns the cached value. The figure is
	 * the directory size divided by three, e.g. 900000 bytes reports 300000. If the directory is
	 * absent it returns 0 and leaves the cache untouched.
	 */
	public long calculateCacheSize(boolean hasCache) {
		long size = 0;
		final long currentMills = System.currentTimeMillis();
		if (!hasCache || mLastCalculateCacheSize <= 0 || currentMills - mLastCalculateCacheTime > 5 * 60 * 1000) {
			final File cacheDir = getTmpDir(false, true, null);
			if (cacheDir != null && cacheDir.exists()) {
				size = FileUtils.sizeOfDirectory(cacheDir) / 3;
				mLastCalculateCacheTime = currentMills;
				mLastCalculateCacheSize = size;
			}
		} else {
			size = mLastCalculateCacheSize;
		}
		return size;
	}

	public void clearFileCache() {
		final File cacheDir = getTmpDir(false, true, null);
		if (null != cacheDir) {
			// Renaming first moves the whole tree aside to a timestamped sibling so the original
			// path is free at once; only after a successful rename is the tree deleted and the
			// cached size reset, otherwise nothing changes.
			File newCacheDir = new File(cacheDir.getAbsolutePath() + "_" + System.currentTimeMillis());
			if (cacheDir.renameTo(newCacheDir)) {
				FileUtils.deleteQuietly(newCacheDir);
				mLastCalculateCacheTime = 0;
				mLastCalculateCacheSize = 0;
			}
		}
	}

	/**
	 * Returns null unless external storage exists and is mounted read-write. The nanoTime suffix
	 * gives each capture its own name, and any file already at that path is deleted so the caller
	 * receives an empty path.
	 */
	public File makeSystemCameraOutputFile() {
		final File file;
		final boolean sdCardExist = EnvironmentUtils.isExternalStorageExist();
		final boolean sdCardEnable = EnvironmentUtils.isExternalStorageMountedReadWrite();
		if (sdCardExist && sdCardEnable) {
			File rootDir = new File(Environment.getExternalStorageDirectory(), "YourPet");
			if (!rootDir.exists()) {
				rootDir.mkdirs();
			}
			file = new File(rootDir, "system_camera_capture_" + System.nanoTime() + ".jpg");
			if (file.exists()) {
				file.delete();
			}
		} else {
			file = null;
		}
		return file;
	}

	public File getHttpCacheDir() {
		final File cacheDir = new File(getTmpDir(true, true, null), "http_cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		callara.client.android.utils.java.FileUtils.makeNoMediaFile(cacheDir);
		return cacheDir;
	}

	public File getImageProcessCacheDir() {
		final File cacheDir = new File(getTmpDir(false, true, null), "image_cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		callara.client.android.utils.java.FileUtils.makeNoMediaFile(cacheDir);
		return cacheDir;
	}

	public File getHttpImageCacheDir() {
		final File cacheDir = new File(getTmpDir(false, true, null), "http_image_cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		callara.client.android.utils.java.FileUtils.makeNoMediaFile(cacheDir);
		return cacheDir;
	}

	public File getSimpleHttpImageCacheDir() {
		final File cacheDir = new File(getTmpDir(false, true, null), "http_image_cache_simple");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		callara.client.android.utils.java.FileUtils.makeNoMediaFile(cacheDir);
		return cacheDir;
	}

	public File getHttpMediaCacheDir() {
		final File cacheDir = new File(getTmpDir(false, true, null), "http_video_cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		callara.client.android.utils.java.FileUtils.makeNoMediaFile(cacheDir);
		return cacheDir;
	}

	public File getVideoRecordCacheDir() {
		final File cacheDir = new File(getTmpDir(false, true, null), "video_record_cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		callara.client.android.utils.java.FileUtils.makeNoMediaFile(cacheDir);
		return cacheDir;
	}

	public File getVoiceRecordCacheDir() {
		final File cacheDir = new File(getTmpDir(false, true, null), "voice_record_cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		callara.client.android.utils.java.FileUtils.makeNoMediaFile(cacheDir);
		return cacheDir;
	}

	public File getDownloadAppCacheDir() {
		final File downloadDir = new File(getTmpDir(false, true, null), "download_app");
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
		return downloadDir;
	}

	public File getFaceCacheDir() {
		File dir = new File(BaseApplication.app.getFilesDir(), "faces/" + mAccount.getUuid());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * With onlySdcard, unavailable or unusable external storage yields null instead of internal
	 * storage; isCache picks the cache over the files directory, and type is passed to the
	 * external files lookup. If the external root cannot be created, a path with /sdcard/ replaced
	 * by /sdcard-ext/ is tried. The per-account file itself is not created here; callers create it
	 * through mkdirs on their subfolders.
	 */
	private File getTmpDir(boolean onlySdcard, boolean isCache, String type) {
		File rootDir;
		final File file;
		final boolean sdCardExist = EnvironmentUtils.isExternalStorageExist();
		final boolean sdCardEnable = EnvironmentUtils.isExternalStorageMountedReadWrite();
		if (onlySdcard && (!sdCardExist || !sdCardEnable)) {
			file = null;
		} else {
			if (isCache) {
				rootDir = EnvironmentUtils.getExternalCacheDir(BaseApplication.app);
			} else {
				rootDir = EnvironmentUtils.getExternalFilesDir(BaseApplication.app, type);
			}
			if (rootDir != null && !rootDir.exists() && !rootDir.mkdirs()) {
				File tmpDir = new File(rootDir.getPath().replace("/sdcard/", "/sdcard-ext/"));
				if (tmpDir.mkdirs()) {
					rootDir = tmpDir;
				}
			}
			if (rootDir == null || !rootDir.exists() || !rootDir.canRead() || !rootDir.canWrite()) {
				if (onlySdcard) {
					return null;
				} else if (isCache) {
					rootDir = BaseApplication.app.getCacheDir();
				} else {
					rootDir = BaseApplication.app.getFilesDir();
				}
			}
			File tmpDir = new File(rootDir, "youchong");
			if (!tmpDir.exists()) {
				tmpDir.mkdirs();
			}
			file = new File(tmpDir, mAccount.getUuid());
		}
		return file;
	}
}
