/*
 * Handles the system DownloadManager completion broadcast and acts only on downloads whose id
 * matches one saved by SystemDownloadManager. For the APK id it queries the download's row and, if
 * the status is successful, turns the local URI into a file Uri and starts the install intent. For
 * the font id it unzips the archive into the app cache directory on a background executor. The
 * whole body sits in a try, so a malformed broadcast or a failed query is ignored silently.
 */
package callara.client.android.petstar.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.support.ZipUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.executor.AsyncQueueExecutorWithIO;
import callara.client.android.utils.java.UriUtils;

import java.io.File;

public class SystemDownloadReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(final Context context, Intent intent){
		try {
			String action = intent.getAction();
			if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
				// get the refId from the download manager
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				// The id is compared with the stored APK id first and then with the font id;
				// completions of any other download fall through and do nothing.
				if(downloadId == SystemPreferencesStore.getInstance().getDownloadApkId(context)){
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadId);
					DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					Cursor c = downManager.query(query);
					if (c != null) {
						if (c.moveToFirst()) {
							// 下载完成状态的列索引
							int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
							if(DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)){
								// 下载到本地的路径列索引
								String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
								if(!TextUtils.isEmpty(path)){
									Uri pathUri = UriUtils.parseUri(path);
									// A local URI with no scheme is treated as a plain path;
									// otherwise getFromMediaUri resolves it to a path. Both
									// branches end with a file Uri.
									if(pathUri.getScheme() == null){
										pathUri = Uri.fromFile(new File(path));
									}else{
										pathUri = Uri.fromFile(new File(UriUtils.getFromMediaUri(context, pathUri)));
									}
									try {
										Intent intent2 = IntentUtils.openApk(pathUri);
										// A receiver's context is not an Activity, so
										// FLAG_ACTIVITY_NEW_TASK is needed to start the installer
										// from it.
										intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent2);
									} catch (Exception e) {
									}
								}
							}
						}
					}

					// The cursor is closed only after every read of the row has finished.
					if (c != null) {
						c.close();
					}
				}else if(downloadId == SystemPreferencesStore.getInstance().getDownloadFontFileId(context)){
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadId);
					DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					Cursor c = downManager.query(query);
					if (c != null) {
						if (c.moveToFirst()) {
							// 下载完成状态的列索引
							int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
							if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
								// 下载到本地的路径列索引
								String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
								if(!TextUtils.isEmpty(path)){
									Uri pathUri = UriUtils.parseUri(path);
									if(pathUri.getScheme() == null){
										pathUri = Uri.fromFile(new File(path));
									}else{
										pathUri = Uri.fromFile(new File(UriUtils.getFromMediaUri(context, pathUri)));
									}
									final Uri finalUri = pathUri;
									// Unzipping runs on the IO executor rather than the broadcast
									// thread. Failures are reported to Bugly, since no caller is
									// there to catch them.
									AsyncQueueExecutorWithIO.getInstance().execute(new Runnable(){
										@Override
										public void run() {
											try {
												// Because finalUri is always a file Uri here,
												// getPath yields the file system path that
												// unZipFolder expects.
												ZipUtils.unZipFolder(finalUri.getPath(), context.getCacheDir().getAbsolutePath());
											} catch (Exception e) {
												CrashReport.postCatchedException(e);
											}
										}
									});
								}
							} else if(DownloadManager.STATUS_FAILED == c.getInt(columnIndex)){
							}
						}
					}

					if (c != null) {
						c.close();
					}
				}
			}
		} catch (Exception e) {
		}
	}

}
