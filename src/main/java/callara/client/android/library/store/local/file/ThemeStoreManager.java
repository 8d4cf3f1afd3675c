/*
 * Derives theme file locations from the URL's last path segment inside the application-wide theme
 * download directory, which, unlike the game folder, is not per account. Downloads are written to
 * the .temp name through DownloadController, while existence checks, lookups and deletion use the
 * final name; no method here renames the temp file to the final name.
 */
package callara.client.android.library.store.local.file;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;

import java.io.File;

public class ThemeStoreManager {
    public static final String TEMP_FILE_SUFFIX = ".temp";


    private Account mAccount;

    public ThemeStoreManager(Account account){
        mAccount = account;
    }

    private static String getFileName(String uri){
        String[] texts = uri.split("/");
        return texts[texts.length-1];
    }

    private static String getTempFileName(String url){
        String[] texts = url.split("/");
        return texts[texts.length-1]+ TEMP_FILE_SUFFIX;
    }


    /**
     * False for an empty URL; otherwise true only when the final, non-temp file exists, e.g.
     * x/blue.zip checks blue.zip in the theme directory.
     */
    public boolean isLocalThemeExists(String downloadUrl){

        if(StringUtils.isEmpty(downloadUrl)){
            return false;
        }else {
            File file = new File(getLocalThemePath(downloadUrl));
            return file.exists();
        }
    }

    public String getLocalThemePath(String downloadUrl){

        File filesDir = BaseApplication.app.getThemeDownloadDir();
        String fileName;
        if(StringUtils.isEmpty(downloadUrl)){
            fileName = "";
        }else {
            fileName = getFileName(downloadUrl);
            fileName = filesDir+"/"+fileName;
        }
        return fileName;
    }


    public File getLocalThemeFile(String downloadUrl){

        return StringUtils.isEmpty(downloadUrl) ? null : new File(getLocalThemePath(downloadUrl));
    }



    public File getTempDownloadFile(String downloadUrl){
        File file;
        if(StringUtils.isEmpty(downloadUrl)){
            file = null;
        }else {
            File filesDir = BaseApplication.app.getThemeDownloadDir();
            String fileName = getTempFileName(downloadUrl);
            file = new File(filesDir+"/"+fileName);
        }
        return file;
    }

    /**
     * Does nothing for an empty URL, since getTempDownloadFile then returns null.
     */
    public void downloadTheme(String downloadUrl){
        File downloadFile = getTempDownloadFile(downloadUrl);
        if(downloadFile != null) {
            LogUtils.e("download file Path : "+downloadFile.getAbsolutePath());
            DownloadController.getInstance().download(downloadUrl, downloadFile.getAbsoluteFile());
        }
    }

    /**
     * Accepts exactly 310; any other version, higher or lower, is rejected.
     */
    public boolean isThemeVersionEnable(int downloadThemeVersion){
        return (downloadThemeVersion == 310);
    }

    /**
     * Removes only the final file, not a leftover .temp file, and ignores whether delete
     * succeeded.
     */
    public void delThemeFileIfExits(String downloadUrl) {
        if(!StringUtils.isEmpty(downloadUrl)){
            File themeFile = getLocalThemeFile(downloadUrl);
            if(themeFile != null && themeFile.exists()){
                themeFile.delete();
            }
        }
    }
}
