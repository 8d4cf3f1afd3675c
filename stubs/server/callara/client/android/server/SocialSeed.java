package callara.client.android.server;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.NewsCateBannerBean;
import callara.client.android.library.bean.NewsVideoBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.bean.PartyWeekDetailOtherBean;
import callara.client.android.library.bean.PictureNewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.WebImageBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the operators put up for the social screens, read from stubs/server/seed/social.json: their
 * own users, the tags of the featured share list, the circles with their first posts, the news
 * categories and news, the study articles, the parties and the weeklies. Times are given in the
 * file as hours or days before the server starts.
 */
class SocialSeed {

    static final String PATH = "stubs/server/seed/social.json";
    /** Where on the web host the seed's pictures are. */
    static final String IMAGES_PATH = "/social/img/";

    static class ShareTag {
        int tagId;
        String tagName;
        /** all, following (users the viewer follows), race (the pet's raceId) or video. */
        String kind;
        int raceId;
    }

    static class Post {
        long uid;
        String content;
        List<ImageUrlBean> imageUrls;
        boolean isTop;
        boolean isEssence;
        long hoursAgo;
    }

    static class Circle {
        long id;
        String circleName;
        String icon;
        String content;
        long ownerUid;
        List<AdBean> banners;
        List<Post> posts;
    }

    static class NewsCategory {
        int categoryId;
        String categoryName;
        /** Shown to a new user before it picks its own categories. */
        @SerializedName("default")
        boolean isDefault;
        List<NewsCateBannerBean> banners;
    }

    /** A news item or a study article. */
    static class News {
        long newsId;
        int categoryId;
        int showType;
        int showMode;
        int openType;
        int isTop;
        long hoursAgo;
        String title;
        String summary;
        String author;
        String source;
        String icon;
        String bigImage;
        String body;
        String htmlUrl;
        String redirectUrl;
        List<String> keywords;
        /** The pictures of a list row. */
        List<String> images;
        /** The pictures placed in the body (a study article's). */
        List<WebImageBean> bodyImages;
        List<PictureNewBean> pictures;
        NewsVideoBean video;
    }

    static class Party {
        long id;
        /** A card type of PartyMainDetailBean: 2 share, 3 text, 4 vote, 5 debate, 6 web page. */
        int type;
        String title;
        String content;
        String icon;
        String banner;
        String body;
        String htmlUrl;
        long startDaysAgo;
        /** Days from now to the party's end; below zero the party is over. */
        long endInDays;
        List<PartyDetailItemBean> items;
        List<AdBean> banners;
    }

    static class Weekly {
        long id;
        long daysAgo;
        String title;
        String content;
        String icon;
        String coverImage;
        String banner;
        String htmlUrl;
        String body;
        List<WebImageBean> images;
        PartyWeekDetailOtherBean relativeActivity;
    }

    List<UserBean> operators = new ArrayList<UserBean>();
    List<ShareTag> shareTags = new ArrayList<ShareTag>();
    List<Circle> circles = new ArrayList<Circle>();
    List<NewsCategory> newsCategories = new ArrayList<NewsCategory>();
    List<News> news = new ArrayList<News>();
    List<News> study = new ArrayList<News>();
    List<Party> parties = new ArrayList<Party>();
    List<Weekly> weeklies = new ArrayList<Weekly>();

    /** The file names of the pictures the seed names under IMAGES_PATH. */
    transient Set<String> images = new HashSet<String>();

    static SocialSeed load() {
        File file = new File(System.getProperty("user.dir"), PATH);
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            SocialSeed seed = new Gson().fromJson(json, SocialSeed.class);
            if (seed == null) {
                seed = new SocialSeed();
            }
            seed.images = new HashSet<String>();
            Matcher matcher = Pattern.compile(Pattern.quote(IMAGES_PATH) + "([^\"/]+\\.png)").matcher(json);
            while (matcher.find()) {
                seed.images.add(matcher.group(1));
            }
            return seed;
        } catch (Exception e) {
            StandInServer.log("cannot read " + file + ": " + e);
            return new SocialSeed();
        }
    }

    UserBean operator(long uid) {
        for (UserBean operator : operators) {
            if (operator.uid == uid) {
                return operator;
            }
        }
        return null;
    }
}
