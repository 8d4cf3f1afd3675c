/*
 * Queues files with the Android system DownloadManager in four ways: a generic file, a fixed font
 * archive, an update APK written to the public Downloads folder, and a plain APK. Each method
 * builds a Request and enqueues it. The font and APK methods also save the returned download id in
 * SystemPreferencesStore, which is how SystemDownloadReceiver later recognises their completion
 * broadcast. Any exception while setting up or enqueuing is caught and shown as a long toast
 * instead of being thrown to the caller.
 */
package callara.client.android.petstar.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.java.UriUtils;

public class SystemDownloadManager{

	@SuppressLint("NewApi")
	public static void downloadFile(Context context, String downloadUrl){
		try {
			DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(UriUtils.parseUri(downloadUrl));
			// Only Wi-Fi is allowed, so on mobile data the request waits in the system queue
			// rather than running.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			request.setVisibleInDownloadsUi(false);
			// The id returned by enqueue is not kept, so SystemDownloadReceiver has nothing to
			// match this download's completion against.
			downManager.enqueue(request);
		} catch (Exception e) {
			ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_780), Toast.LENGTH_LONG);
		}
	}
	
	@SuppressLint("NewApi")
	public static void downloadFontFile(Context context){
		try {
			DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			// The archive URL is fixed. As in downloadFile, the request is Wi-Fi only and hidden
			// from the Downloads UI.
			DownloadManager.Request request = new DownloadManager.Request(UriUtils.parseUri("http://res.pet-app.example/client/font/HYLeMiaoTiJRegular.zip"));
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			request.setVisibleInDownloadsUi(false);
			long downloadId = downManager.enqueue(request);
			// SystemDownloadReceiver compares this saved id with the broadcast's download id to
			// decide whether to unzip the archive into the cache directory.
			SystemPreferencesStore.getInstance().saveDownloadFontFileId(BaseApplication.app, downloadId);
		} catch (Exception e) {
			ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_357), Toast.LENGTH_LONG);
		}
	}
	
	@SuppressLint("NewApi")
    public static void downloadUpdateApkFile(Context context, String downloadUrl) {
        try {
            DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(UriUtils.parseUri(downloadUrl));
            // Unlike downloadApkFile, this sets a fixed file name in the public Downloads
            // directory, so every update download targets the same name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Yourpet.apk");
            // Both mobile data and Wi-Fi are allowed, so the update can start on either network.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(true);
            request.setMimeType("application/vnd.android.package-archive");
            long downloadId = downManager.enqueue(request);
            // Both APK methods save through saveDownloadApkId, which is the id the receiver checks
            // before launching the installer.
            SystemPreferencesStore.getInstance().saveDownloadApkId(BaseApplication.app, downloadId);
            // The short success toast appears only after enqueue has returned without throwing.
            ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_643));
        } catch (Exception e) {
            ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_750), Toast.LENGTH_LONG);
        }
    }
	
	@SuppressLint("NewApi")
	public static void downloadApkFile(Context context, String downloadUrl){
		try {
			DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			// No destination is set here, so the system picks the location; the receiver reads the
			// local URI back from the download's row.
			DownloadManager.Request request = new DownloadManager.Request(UriUtils.parseUri(downloadUrl));
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			request.setVisibleInDownloadsUi(true);
			request.setMimeType("application/vnd.android.package-archive");
			long downloadId = downManager.enqueue(request);
			SystemPreferencesStore.getInstance().saveDownloadApkId(BaseApplication.app, downloadId);
			ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_35));
		} catch (Exception e) {
			ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_991), Toast.LENGTH_LONG);
		}
	}
}
