package callara.client.android.server;

import com.google.gson.Gson;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.bean.UpdateResourceResultBean;
import callara.client.android.library.http.bean.SsoAuthListBean;
import callara.client.android.library.http.bean.StickerGroupInfoBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the operators put up for the shell's screens, read from stubs/server/seed/shell.json
 * (relative to the working directory): the pictures (placeholders of one colour), the launch ad,
 * the adverts of each place, the weather of a few cities, the latest app version, the resource
 * update times, the skins, the stickers, the apps that may ask for a sign-in token, the statistics
 * events turned off, and the coins of a daily sign-in.
 */
class ShellSeed {

    static final String PATH = "stubs/server/seed/shell.json";

    /** A picture: a placeholder of one colour served under /shell/images/NAME.png. */
    static class Image {
        String name;
        int width;
        int height;
        String color;
    }

    /** The launch ad's picture for screens of at least minDpi dots per inch. */
    static class LaunchAd {
        int minDpi;
        String url;
    }

    static class Configure {
        List<LaunchAd> ads = new ArrayList<LaunchAd>();
        String redirectUrl;
    }

    /** The weather in a city, at its position in degrees. */
    static class City {
        String cityName;
        double lat;
        double lng;
        int walkIndex;
        String temperature;
    }

    /** The latest version; versions below minVersionCode must upgrade. */
    static class Version {
        int versionCode;
        int minVersionCode;
        String version;
        String title;
        String content;
        int openType;
        String packageName;
    }

    /** A skin as the store lists it, with the "skin_" colours and drawables its APK carries. */
    static class Theme extends ThemeBean {
        Map<String, String> skinColors;
        Map<String, String> skinDrawables;
    }

    List<Image> images = new ArrayList<Image>();
    Configure configure = new Configure();
    List<AdBean> ads = new ArrayList<AdBean>();
    List<City> weather = new ArrayList<City>();
    Version version = new Version();
    List<UpdateResourceResultBean> resources = new ArrayList<UpdateResourceResultBean>();
    List<Theme> themes = new ArrayList<Theme>();
    List<StickerGroupInfoBean> stickerGroups = new ArrayList<StickerGroupInfoBean>();
    List<SsoAuthListBean> ssoApps = new ArrayList<SsoAuthListBean>();
    List<Integer> disabledStatistics = new ArrayList<Integer>();

    static ShellSeed load() {
        File file = new File(System.getProperty("user.dir"), PATH);
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, ShellSeed.class);
        } catch (IOException e) {
            StandInServer.log("no shell seed at " + file + ": " + e);
            return new ShellSeed();
        }
    }

    Image image(String name) {
        for (Image image : images) {
            if (image.name.equals(name)) {
                return image;
            }
        }
        return null;
    }

    Theme theme(long themeId) {
        for (Theme theme : themes) {
            if (theme.themeId == themeId) {
                return theme;
            }
        }
        return null;
    }

    StickerGroupInfoBean stickerGroup(long id) {
        for (StickerGroupInfoBean group : stickerGroups) {
            if (group.id == id) {
                return group;
            }
        }
        return null;
    }

    SsoAuthListBean ssoApp(String appId) {
        for (SsoAuthListBean app : ssoApps) {
            if (app.appInfo != null && app.appInfo.appId.equals(appId)) {
                return app;
            }
        }
        return null;
    }
}
