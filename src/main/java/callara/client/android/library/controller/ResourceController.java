/*
 * Reads the device's media store for paged lists of images and mp4 videos with thumbnail paths,
 * unpacks bundled zip assets into the app cache and lists the bubbles and sounds found there, and
 * fetches sticker groups over HTTP. The media and cache listings each create a Controller, call
 * callStart, run their work through one of the base class's async queues, and normally report by
 * callNext then callComplete, or by callError. The controller is returned as soon as the work is
 * queued. getAllBubbles and getAllFunnyVoices read only what unZipAssetsRes has extracted under
 * cacheDir/assets, so they find data only after that method has run. The sticker methods hand
 * cache parameters and a fetch runnable to runDataController.
 */
package callara.client.android.library.controller;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Bubble;
import callara.client.android.library.entity.Media;
import callara.client.android.library.entity.Sound;
import callara.client.android.library.http.bean.GetImageBean;
import callara.client.android.library.http.bean.GetStickerGroupBean;
import callara.client.android.library.http.bean.StickerGroupInfoBean;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.support.ZipUtils;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.code.MD5;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import yourpet.client.android.controller.R;

/**
 * Singleton controller; every public method works on the given Account, and every one except
 * unZipAssetsRes returns a Controller bound to the listener.
 */
public class ResourceController extends BaseControllers {
    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and the JVM's
     * class initialization makes that creation happen once, even across threads.
     */
    private static class SingletonHolder {
        public static final ResourceController INSTANCE = new ResourceController();
    }

    /**
     * Private so that getInstance is the only way to obtain the controller.
     */
    private ResourceController() {
    }

    public static ResourceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Lists one page of external-storage images larger than 2048 bytes, newest modification first,
     * and on the first page also the total count of matching images. pageNo starts at 1, and
     * pageSize rows are skipped for each earlier page. Hidden paths and names, unreadable files
     * and rows that throw are dropped, so a page can hold fewer than pageSize medias. If the
     * controller is cancelled mid-scan, nothing is delivered.
     */
    public Controller getAllPhoto(final Account account, final int pageNo, final int pageSize,
                                  Listener<GetImageBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    GetImageBean result = new GetImageBean();
                    Cursor cursor = null;
                    try {
                        // Column order matters: the code below indexes this array by position, for
                        // example [6] is SIZE, [0] is DATA and [2] is DATE_MODIFIED.
                        final String[] IMAGE_PROJECTION = new String[]{Images.Media.DATA,
                                Images.Media.DISPLAY_NAME, Images.Media.DATE_MODIFIED,
                                Images.Media._ID, Images.Media.MIME_TYPE,
                                Images.Media.ORIENTATION, Images.Media.SIZE, Images.Media.DATE_ADDED};
                        // Pixel bound passed to the sampled decode when a non-JPEG image needs a
                        // thumbnail built here.
                        final int maxFilterSize = 300;
                        File tmpThumbDir = account.getFileStoreManager().getImageProcessCacheDir();
                        StringBuilder selectionSb = new StringBuilder();
                        // Selects rows whose size exceeds the single bound argument and whose file
                        // path is present; the argument 2048 is supplied in the query below.
                        selectionSb.append("(").append(IMAGE_PROJECTION[6]).append(" > ? AND ").append(IMAGE_PROJECTION[0]).append(" IS NOT NULL) ");
                        // Paging rides on the sort order string: for pageNo 3 and pageSize 20 it
                        // reads DATE_MODIFIED DESC LIMIT 20 OFFSET 40.
                        cursor = Images.Media.query(BaseApplication.app.getContentResolver(), Images.Media.EXTERNAL_CONTENT_URI,
                                IMAGE_PROJECTION, selectionSb.toString(), new String[]{"2048"}, IMAGE_PROJECTION[2] + " DESC"
                                        + " LIMIT " + pageSize + " OFFSET " + (pageNo - 1) * pageSize);
                        // A null or empty cursor still counts as success and delivers a result
                        // with no medias and no count.
                        if (cursor == null || cursor.getCount() == 0) {
                            //不到2k
                            callNext(controller, result);
                            callComplete(controller);
                            return;
                        }
                        List<Media> mediaList = new ArrayList<Media>();
                        cursor.moveToFirst();
                        // Walks the cursor one row per pass. The loop ends either on cancellation,
                        // which falls out without callNext, or after the last row, which is
                        // handled below.
                        while (!controller.isCancel()) {
                            try {
                                String path = cursor.getString(cursor.getColumnIndex(IMAGE_PROJECTION[0]));
                                // A path containing /. lies in a hidden directory or names a
                                // hidden file, so it is skipped; the check is case-insensitive.
                                if (!TextUtils.isEmpty(path) && !path.toLowerCase().contains("/.")) {
                                    File pathFile = new File(path);
                                    if (pathFile.isFile() && pathFile.exists() && pathFile.canRead()) {
                                        String name = cursor.getString(cursor.getColumnIndex(IMAGE_PROJECTION[1]));
                                        long dateTime = cursor.getLong(cursor.getColumnIndex(IMAGE_PROJECTION[2]));
                                        long thumbNailsId = cursor.getLong(cursor.getColumnIndex(IMAGE_PROJECTION[3]));
                                        int orientation = cursor.getInt(cursor.getColumnIndex(IMAGE_PROJECTION[5]));
                                        if (name != null && name.toLowerCase().startsWith(".")) {
                                            //文件名称以.开头的文件默认过滤掉
                                        } else {
                                            // JPEG files serve as their own thumbnail; every other
                                            // type gets a separate thumbnail path.
                                            boolean isJpg = (name != null && (name.toLowerCase().endsWith(".jpg")
                                                    || name.toLowerCase().endsWith(".jpeg")));
                                            String thumb = path;
                                            if (!isJpg) {
                                                // Thumbnails built here are cached under the
                                                // account's image process cache dir and named by the
                                                // MD5 of the source path, so a later page or call
                                                // reuses them without decoding again.
                                                File thumbFile = new File(tmpThumbDir, MD5.md5(path) + ".thumb");
                                                if (thumbFile.exists()) {
                                                    thumb = thumbFile.getAbsolutePath();
                                                } else {
                                                    // Fallback order is the cached file, then the system
                                                    // thumbnail, then a decode bounded to 300 pixels
                                                    // that is saved to the cache file. If that decode
                                                    // fails, thumb stays null.
                                                    thumb = findImageThumbById(thumbNailsId);
                                                    if (thumb == null) {
                                                        Bitmap bmp = BitmapUtils.decodeSampledBitmapFromFile(pathFile, maxFilterSize, maxFilterSize);
                                                        if (bmp != null && !bmp.isRecycled()) {
                                                            BitmapUtils.saveBitmap(thumbFile, bmp);
                                                            bmp.recycle();
                                                            thumb = thumbFile.getAbsolutePath();
                                                        }
                                                    } else if (thumb.toLowerCase().contains("/.")) {
                                                        // A system thumbnail inside a hidden folder is
                                                        // copied into the app's cache, and the copy's path
                                                        // is returned instead.
                                                        FileUtils.copyFile(new File(thumb), thumbFile);
                                                        thumb = thumbFile.getAbsolutePath();
                                                    }
                                                }
                                            }
                                            Media media = new Media(path, thumb, name, dateTime, orientation);
                                            mediaList.add(media);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A failure on one row is printed, and the scan moves on to the
                                // next row.
                                e.printStackTrace();
                            }
                            // moveToNext returning false means the last row of this page has been
                            // handled, so the result is delivered now.
                            if (!cursor.moveToNext()) {
                                // The total is computed only for the first page (pageNo 1 or
                                // less), using the same filter with no LIMIT. Later pages leave
                                // count at its default.
                                if (pageNo <= 1) {
                                    StringBuilder selectionAllSb = new StringBuilder();
                                    selectionAllSb.append("(").append(IMAGE_PROJECTION[6]).append(" > ? AND ").append(IMAGE_PROJECTION[0]).append(" IS NOT NULL) ");
                                    Cursor allCursor = Images.Media.query(BaseApplication.app.getContentResolver(), Images.Media.EXTERNAL_CONTENT_URI,
                                            IMAGE_PROJECTION, selectionAllSb.toString(), new String[]{"2048"}, IMAGE_PROJECTION[2]);
                                    result.count = allCursor.getCount();
                                    allCursor.close();
                                }
                                result.medias = mediaList;
                                callNext(controller, result);
                                callComplete(controller);
                                return;
                            }
                        }
                    } catch (SecurityException e) {
                        // A SecurityException, such as one raised for a missing storage
                        // permission, is reported with its own message string; other failures get
                        // a generic string.
                        e.printStackTrace();
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2600)));
                    } catch (ClientException e) {
                        callError(controller, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2258)));
                    } finally {
                        // Closes the page cursor on every exit, including cancellation and the
                        // early empty return.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    // Anything that escapes the inner handlers ends here and is reported with an
                    // empty message.
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Returns the media store's thumbnail path for an image id, or null. When no thumbnail row
     * exists, getThumbnail with MICRO_KIND asks the store to create one, and the query runs once
     * more. A null cursor from the first query yields null without a retry.
     */
    private String findImageThumbById(long id) {
        String path = null;
        Cursor cursor = BaseApplication.app.getContentResolver().query(
                Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{Images.Thumbnails.DATA},
                Images.Thumbnails.IMAGE_ID + " = " + id, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(Images.Thumbnails.DATA));
            cursor.close();
        } else if (cursor != null && cursor.getCount() == 0) {
            cursor.close();
            Images.Thumbnails.getThumbnail(BaseApplication.app.getContentResolver(), id, Images.Thumbnails.MICRO_KIND, null);
            cursor = BaseApplication.app.getContentResolver().query(
                    Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{Images.Thumbnails.DATA},
                    Images.Thumbnails.IMAGE_ID + " = " + id, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(Images.Thumbnails.DATA));
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Video counterpart of getAllPhoto: one page of video/mp4 entries, newest added first, each
     * with its duration and a system thumbnail path. Entries with zero duration, hidden paths or
     * names, or unreadable files are left out, and row errors are skipped silently. On the first
     * page, count covers every video/mp4 row.
     */
    public Controller getAllVideo(final Account account, final int pageNo, final int pageSize,
                                  Listener<GetImageBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    GetImageBean result = new GetImageBean();
                    Cursor cursor = null;
                    try {
                        final String[] VIDEO_PROJECTION = new String[]{Video.Media.DATA,
                                Video.Media.DISPLAY_NAME, Video.Media.DATE_ADDED,
                                Video.Media.SIZE, Video.Media._ID, Video.Media.MIME_TYPE, Video.Media.DURATION};
                        StringBuilder selectionSb = new StringBuilder();
                        // The selection opens no parenthesis but closes one before GROUP BY. The
                        // content provider wraps the selection in parentheses, so this text closes
                        // that wrapper and adds a GROUP BY on the DATA column, folding rows that
                        // share a path into one.
                        selectionSb.append(VIDEO_PROJECTION[5]).append("=? AND ").append(VIDEO_PROJECTION[0])
                                .append(" IS NOT NULL) GROUP BY (").append(VIDEO_PROJECTION[0]);
                        // Uses the same paging scheme as images but sorts by DATE_ADDED: pageNo 2
                        // with pageSize 30 gives OFFSET 30.
                        cursor = Images.Media.query(BaseApplication.app.getContentResolver(), Video.Media.EXTERNAL_CONTENT_URI,
                                VIDEO_PROJECTION, selectionSb.toString(), new String[]{"video/mp4"}, VIDEO_PROJECTION[2] + " DESC"
                                        + " LIMIT " + pageSize + " OFFSET " + (pageNo - 1) * pageSize);
                        if (cursor == null || cursor.getCount() == 0) {
                            callNext(controller, result);
                            callComplete(controller);
                            return;
                        }
                        List<Media> mediaList = new ArrayList<Media>();
                        cursor.moveToFirst();
                        // Like the image scan, cancellation leaves the loop without delivering
                        // anything, and the finally block closes the cursor.
                        while (!controller.isCancel()) {
                            try {
                                String path = cursor.getString(cursor.getColumnIndex(VIDEO_PROJECTION[0]));
                                if (!TextUtils.isEmpty(path) && !path.toLowerCase().contains("/.")) {
                                    File pathFile = new File(path);
                                    if (pathFile.isFile() && pathFile.exists() && pathFile.canRead()) {
                                        String name = cursor.getString(cursor.getColumnIndex(VIDEO_PROJECTION[1]));
                                        long dateTime = cursor.getLong(cursor.getColumnIndex(VIDEO_PROJECTION[2]));
                                        long thumbNailsId = cursor.getLong(cursor.getColumnIndex(VIDEO_PROJECTION[4]));
                                        long duration = cursor.getLong(cursor.getColumnIndex(VIDEO_PROJECTION[6]));
                                        if (duration == 0) {
                                            //时长为0的视频跳过
                                        } else {
                                            if (name != null && name.toLowerCase().startsWith(".")) {
                                                //文件名称以.开头的文件默认过滤掉
                                            } else {
                                                // Unlike images, there is no cache or decode
                                                // fallback here, so thumb may be null when the store
                                                // cannot supply one.
                                                String thumb = findVideoThumbById(thumbNailsId);
                                                Media media = new Media(path, thumb, name, dateTime, "video/mp4", duration);
                                                mediaList.add(media);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                //跳过读取失败的条目
                            }
                            if (!cursor.moveToNext()) {
                                // The total counts all rows with MIME type video/mp4, without the
                                // path, duration or grouping filters, so it can exceed the number
                                // of medias that paging yields.
                                if (pageNo <= 1) {
                                    Cursor allCursor = Images.Media.query(BaseApplication.app.getContentResolver(), Video.Media.EXTERNAL_CONTENT_URI,
                                            new String[]{VIDEO_PROJECTION[5]}, VIDEO_PROJECTION[5] + "=? ", new String[]{"video/mp4"}, null);
                                    result.count = allCursor.getCount();
                                    allCursor.close();
                                }
                                result.medias = mediaList;
                                callNext(controller, result);
                                callComplete(controller);
                                return;
                            }
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2600)));
                    } catch (ClientException e) {
                        callError(controller, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2259)));
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Uses the same lookup-then-generate pattern as findImageThumbById, against the video
     * thumbnail table keyed by VIDEO_ID.
     */
    private String findVideoThumbById(long id) {
        String path = null;
        Cursor cursor = BaseApplication.app.getContentResolver().query(
                Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{Video.Thumbnails.DATA},
                Video.Thumbnails.VIDEO_ID + " = " + id, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(Video.Thumbnails.DATA));
            cursor.close();
        } else if (cursor != null && cursor.getCount() == 0) {
            cursor.close();
            Video.Thumbnails.getThumbnail(BaseApplication.app.getContentResolver(), id, Video.Thumbnails.MICRO_KIND, null);
            cursor = BaseApplication.app.getContentResolver().query(
                    Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{Video.Thumbnails.DATA},
                    Video.Thumbnails.VIDEO_ID + " = " + id, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(Video.Thumbnails.DATA));
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Runs on the caller's thread. It extracts sounds/funnyvoice.zip and bubbles/bubbles.zip from
     * the APK assets into cacheDir/assets, and removes the photofilter and stickers folders from
     * that cache.
     */
    public void unZipAssetsRes() {
        unZipAssetsResSync("sounds", "funnyvoice");
        unZipAssetsResSync("bubbles", "bubbles");
        deleteAssetsResSync("filters", "photofilter");
        deleteAssetsResSync("stickers", "stickers");
    }

    /**
     * Deletes cacheDir/assets/dirName/name and its contents; deleteQuietly ignores a folder that
     * is missing.
     */
    private void deleteAssetsResSync(String dirName, String name) {
        File cacheAssetsDir = new File(BaseApplication.app.getCacheDir(), "assets");
        File cacheNameDir = new File(cacheAssetsDir, dirName);
        File fileDir = new File(cacheNameDir, name);
        FileUtils.deleteQuietly(fileDir);
    }

    /**
     * Extracts the asset dirName/name.zip into cacheDir/assets/dirName/name, so
     * bubbles/bubbles.zip ends up in cache/assets/bubbles/bubbles. Errors are printed and
     * swallowed, which can leave the target folder empty or partly filled.
     */
    private void unZipAssetsResSync(String dirName, String name) {
        InputStream is = null;
        try {
            File cacheAssetsDir = new File(BaseApplication.app.getCacheDir(), "assets");
            if (!cacheAssetsDir.exists()) {
                cacheAssetsDir.mkdirs();
            }
            File cacheNameDir = new File(cacheAssetsDir, dirName);
            if (!cacheNameDir.exists()) {
                cacheNameDir.mkdirs();
            }
            File fileDir = new File(cacheNameDir, name);
            // The old folder is deleted first, so files missing from a newer zip do not linger
            // from an earlier extraction.
            FileUtils.deleteQuietly(fileDir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            is = BaseApplication.app.getResources().getAssets().open(dirName + "/" + name + ".zip");
            ZipUtils.unZipFolder(is, fileDir.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);//别忘了，否则会占用
        }
    }

    /**
     * Loads the sticker category list through HttpBusinessStore, passing the controller's tag;
     * caching and delivery are left to runDataController under the name StickerGroups.
     */
    public Controller getStickerGroups(final Account account, Listener<GetStickerGroupBean> listener) {
        ControllerCacheParams cacheParams = new ControllerCacheParams(true, true, "StickerGroups");
        return runDataController(cacheParams, account, listener, new ControllerRunnable<GetStickerGroupBean>() {

            @Override
            public GetStickerGroupBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).stickerCategoryList(controller.getTag());
            }
        });
    }

    public Controller getStickerGroupInfo(final Account account, final long stickerGroupId, Listener<StickerGroupInfoBean> listener) {
        // stickerGroupId is added to the cache parameters alongside the StickerGroupInfo name.
        ControllerCacheParams cacheParams = new ControllerCacheParams(true, true, "StickerGroupInfo", stickerGroupId);
        return runDataController(cacheParams, account, listener, new ControllerRunnable<StickerGroupInfoBean>() {
            @Override
            public StickerGroupInfoBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).stickerCategoryInfo(controller.getTag(), stickerGroupId);
            }
        });
    }

    /**
     * Builds the bubble list from the extracted assets on the IO queue. A missing cacheDir/assets,
     * or a bubbles folder that is empty or cannot be listed, is reported as an error. A pack whose
     * info file fails to parse is logged and skipped, and the other packs still load.
     */
    public Controller getAllBubbles(final Account account, Listener<List<Bubble>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    File cacheAssetsDir = new File(BaseApplication.app.getCacheDir(), "assets");
                    if (!cacheAssetsDir.exists()) {
                        throw new ClientException();
                    }
                    File filterCache = new File(cacheAssetsDir, "bubbles");
                    // Each subfolder here is one extracted pack. With the layout from
                    // unZipAssetsRes this is bubbles/bubbles, which is read through
                    // bubbles/bubbles/bubbles.info.
                    File[] files = filterCache.listFiles();
                    if (files == null || files.length == 0) {
                        throw new ClientException();
                    }
                    List<Bubble> allBuubles = new ArrayList<Bubble>();
                    for (File file : files) {
                        // The __MACOSX folder is skipped by name, and plain files at this level
                        // are ignored.
                        if (file.isDirectory() && !"__MACOSX".equals(file.getName())) {
                            File infoFile = new File(file, file.getName() + ".info");
                            if (infoFile.exists()) {
                                try {
                                    List<Bubble> bubbles = GsonUtils.getInstance().parse(new TypeToken<List<Bubble>>() {
                                    }.getType(), FileUtils.readFileToString(infoFile));
                                    if (bubbles != null) {
                                        for (Bubble bubble : bubbles) {
                                            // Icon names in the info file are relative to the pack
                                            // folder and are made absolute here, so icon.png
                                            // becomes the pack folder's absolute path followed by
                                            // /icon.png.
                                            bubble.iconName = file.getAbsolutePath() + "/" + bubble.iconName;
                                            bubble.defaultIconName = file.getAbsolutePath() + "/" + bubble.defaultIconName;
                                        }
                                        allBuubles.addAll(bubbles);
                                    }
                                } catch (Exception e) {
                                    LogUtils.d("Resource", "getAllBubbles assets parser error:" + e);
                                }
                            }
                        }
                    }
                    callNext(controller, allBuubles);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Runs the same scan as getAllBubbles, but over cacheDir/assets/sounds (extracted pack
     * funnyvoice, read through funnyvoice.info), and produces Sound entries.
     */
    public Controller getAllFunnyVoices(final Account account, Listener<List<Sound>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    File cacheAssetsDir = new File(BaseApplication.app.getCacheDir(), "assets");
                    if (!cacheAssetsDir.exists()) {
                        throw new ClientException();
                    }
                    File filterCache = new File(cacheAssetsDir, "sounds");
                    File[] files = filterCache.listFiles();
                    if (files == null || files.length == 0) {
                        throw new ClientException();
                    }
                    List<Sound> allSounds = new ArrayList<Sound>();
                    for (File file : files) {
                        if (file.isDirectory() && !"__MACOSX".equals(file.getName())) {
                            File infoFile = new File(file, file.getName() + ".info");
                            if (infoFile.exists()) {
                                try {
                                    List<Sound> sounds = GsonUtils.getInstance().parse(new TypeToken<List<Sound>>() {
                                    }.getType(), FileUtils.readFileToString(infoFile));
                                    // The parsed list is not checked for null, so a null parse
                                    // result throws here and is caught below, which logs and skips
                                    // that pack.
                                    for (Sound sound : sounds) {
                                        // fileName, icon and thumb all become absolute paths under
                                        // the pack folder, following the same rule as the bubble
                                        // icons.
                                        sound.fileName = file.getAbsolutePath() + "/" + sound.fileName;
                                        sound.icon = file.getAbsolutePath() + "/" + sound.icon;
                                        sound.thumb = file.getAbsolutePath() + "/" + sound.thumb;
                                    }
                                    allSounds.addAll(sounds);
                                } catch (Exception e) {
                                    LogUtils.d("Resource", "getAllFunnyVoices assets parser error:" + e);
                                }
                            }
                        }
                    }
                    callNext(controller, allSounds);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }
}
