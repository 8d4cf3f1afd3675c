package callara.client.android.server;

import com.google.gson.JsonObject;

import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.bean.AppBean;
import callara.client.android.library.bean.BusinessBean;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.bean.DiseaseBean;
import callara.client.android.library.bean.GameBean;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.bean.MedicineBean;
import callara.client.android.library.bean.MedicineCalculateBean;
import callara.client.android.library.bean.MedicineListBean;
import callara.client.android.library.bean.PetIntroduceBean;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.TallyCategoryListBean;
import callara.client.android.library.bean.TallyListBean;
import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.http.bean.CityBusinessInfoBean;
import callara.client.android.library.http.bean.CityCategoryBean;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.http.bean.GameDetailBean;
import callara.client.android.library.http.bean.GetAppsBean;
import callara.client.android.library.http.bean.GetDiseasesBean;
import callara.client.android.library.http.bean.GetGamesBean;
import callara.client.android.library.http.bean.KnowledgeListBean;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The services: pet tools (age conversion, weight check, drug dosage, disease and breed wiki and
 * its pages), games and apps, the city shops and the expense book. Tools, games, apps, shops and
 * the book's default categories come from the seed; each user's expense records and own
 * categories are kept per uid.
 */
class PetServicesEndpoints {

    private static final int NO_PET_WEIGHT_STANDARD = 6600;
    private static final int NO_PET_AGE_CONVERT_DATA = 6601;

    private static final String[] IMAGE_COLORS = {"#E8B04B", "#4FA3E0", "#5DBB63", "#E8578A", "#8C6BC8", "#F2A541"};

    private static final int RACE_DOG = 1;
    private static final int RACE_CAT = 2;

    /** The weight check's month for a grown pet. */
    private static final int MONTH_ADULT = 1000;

    /** Share of the grown weight a dog has reached at 3 to 11 months. */
    private static final double[] GROWTH = {0.35, 0.45, 0.55, 0.64, 0.72, 0.80, 0.86, 0.91, 0.96};

    /** Females weigh this share of the breed's (male) standard. */
    private static final double FEMALE_SHARE = 0.85;

    /** Clark's rule: the pet's dose is the adult dose times its weight over 70 kg. */
    private static final double ADULT_HUMAN_GRAMS = 70000.0;

    private final PetsState mState;
    private final Map<Long, TallyBean> mTallies = new LinkedHashMap<Long, TallyBean>();
    private final Map<Long, Long> mTallyOwners = new HashMap<Long, Long>();
    private final Map<Long, Long> mTallyCategories = new HashMap<Long, Long>();
    /** The categories users added, with their owner. */
    private final Map<Long, TallyCategoryBean> mUserCategories = new LinkedHashMap<Long, TallyCategoryBean>();
    private final Map<Long, Long> mUserCategoryOwners = new HashMap<Long, Long>();
    /** The games' APKs by package name, built on first download. */
    private final Map<String, byte[]> mGameApks = new HashMap<String, byte[]>();

    PetServicesEndpoints(PetsState state) {
        mState = state;
    }

    void register(Dispatcher d) {
        registerTools(d);
        registerGamesAndApps(d);
        registerCityShops(d);
        registerTally(d);
    }

    // ---- tools ----

    private void registerTools(Dispatcher d) {
        d.common(Hosts.BIZ, "/feedtreasury/knowledgeList", request -> {
            KnowledgeListBean bean = new KnowledgeListBean();
            bean.knowledgeList = new ArrayList<KnowledgeBean>();
            for (JsonObject item : mState.seed("knowledge")) {
                bean.knowledgeList.add(PetsState.bean(item, KnowledgeBean.class));
            }
            return bean;
        });

        // Pet age in months to human age in months: the first year counts 15 human years, the
        // second 9 more, each later year 4 (cats and small dogs), 5 (medium) or 6 (large dogs).
        d.common(Hosts.BIZ, "/feedtreasury/ageConvert", request -> {
            int petType = request.getInt("petType");
            int bodySize = request.getInt("bodySize");
            int months = request.getInt("petAge");
            int yearlyLater;
            if (petType == RACE_CAT) {
                yearlyLater = 4;
            } else if (petType == RACE_DOG && bodySize >= 1 && bodySize <= 3) {
                yearlyLater = 3 + bodySize;
            } else {
                throw new ApiError(NO_PET_AGE_CONVERT_DATA, "no conversion for this pet");
            }
            if (months <= 0) {
                throw new ApiError(NO_PET_AGE_CONVERT_DATA, "no age given");
            }
            AgeConvertBean bean = new AgeConvertBean();
            if (months <= 12) {
                bean.humanAge = 15 * months;
            } else if (months <= 24) {
                bean.humanAge = 15 * 12 + 9 * (months - 12);
            } else {
                bean.humanAge = 24 * 12 + yearlyLater * (months - 24);
            }
            return bean;
        });

        // The breed's grown weight (grams, from the seed) scaled by age and sex; the result is 1
        // within the range, 2 below it and 3 above it.
        d.common(Hosts.BIZ, "/feedtreasury/weightTest_2_0_1", request -> {
            JsonObject breed = mState.seedItem("breeds", "id", request.getLong("breedId"));
            if (breed == null || PetsState.num(breed, "weightMax") <= 0) {
                throw new ApiError(NO_PET_WEIGHT_STANDARD, "no weight standard for this breed");
            }
            int month = request.getInt("month");
            double share = month >= 3 && month < 12 ? GROWTH[month - 3] : month >= 12 || month == MONTH_ADULT ? 1.0 : -1;
            if (share < 0) {
                throw new ApiError(NO_PET_WEIGHT_STANDARD, "no weight standard for this age");
            }
            if (request.getInt("gender") == 2) {
                share *= FEMALE_SHARE;
            }
            WeightTestBean bean = new WeightTestBean();
            bean.weightMin = Math.round(PetsState.num(breed, "weightMin") * share / 100.0) * 100f;
            bean.weightMax = Math.round(PetsState.num(breed, "weightMax") * share / 100.0) * 100f;
            int weight = request.getInt("weight");
            if (weight < bean.weightMin) {
                bean.testResult = 2;
                bean.testSuggest = "Underweight for a " + PetsState.text(breed, "name")
                        + ". Feed a little more, check for worms and ask a vet if it stays thin.";
            } else if (weight > bean.weightMax) {
                bean.testResult = 3;
                bean.testSuggest = "Overweight for a " + PetsState.text(breed, "name")
                        + ". Cut down on treats, measure meals and add a daily walk.";
            } else {
                bean.testResult = 1;
                bean.testSuggest = "A healthy weight for a " + PetsState.text(breed, "name") + ". Keep up the good work.";
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/feedtreasury/medicine/list", request -> {
            int type = request.getInt("type");
            List<JsonObject> medicines = new ArrayList<JsonObject>();
            for (JsonObject item : mState.seed("medicines")) {
                if (type <= 0 || PetsState.num(item, "type") == type) {
                    medicines.add(item);
                }
            }
            MedicineListBean bean = new MedicineListBean();
            bean.medicineList = new ArrayList<MedicineBean>();
            for (JsonObject item : PetsState.pageByNumber(medicines, request.getInt("pageNum"), request.getInt("pageSize"), bean)) {
                bean.medicineList.add(PetsState.bean(item, MedicineBean.class));
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/feedtreasury/medicine/calculate", request -> {
            int grams = request.getInt("weight");
            double adultDosage = request.has("adultDosage") ? request.param().get("adultDosage").getAsDouble() : 0;
            if (grams <= 0 || adultDosage <= 0) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "weight and dosage must be above zero");
            }
            MedicineCalculateBean bean = new MedicineCalculateBean();
            bean.dosage = (float) (Math.round(adultDosage * grams / ADULT_HUMAN_GRAMS * 100.0) / 100.0);
            return bean;
        });

        d.common(Hosts.BIZ, "/feedtreasury/getDiseaseList", request -> {
            long raceId = request.getLong("raceId");
            GetDiseasesBean bean = new GetDiseasesBean();
            bean.diseases = new ArrayList<DiseaseBean>();
            for (JsonObject item : mState.seed("diseases")) {
                if (raceId <= 0 || PetsState.num(item, "raceId") == raceId) {
                    DiseaseBean disease = new DiseaseBean();
                    disease.id = PetsState.num(item, "id");
                    disease.name = PetsState.text(item, "name");
                    disease.introduceUrl = wikiUrl("disease", disease.id);
                    bean.diseases.add(disease);
                }
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/feedtreasury/getPetIntroduce", request -> {
            long breedId = request.getLong("breedId");
            if (mState.seedItem("breeds", "id", breedId) == null) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such breed");
            }
            PetIntroduceBean bean = new PetIntroduceBean();
            bean.introduceUrl = wikiUrl("breed", breedId);
            return bean;
        });

        // The seed's pictures: a plain block of colour each; an expense category's icon
        // ("tally-ID.png", the users' own categories too) in the category's colour.
        d.raw(Hosts.WEB, PetsState.IMAGES_PATH + "*", (exchange, path) -> {
            String name = UploadEndpoints.withoutPictureSuffix(path.substring(PetsState.IMAGES_PATH.length()));
            Long category = name.matches("tally-\\d+\\.png") ? Long.valueOf(name.replaceAll("\\D", "")) : null;
            if (!mState.seedImages.contains(name) && category == null) {
                Dispatcher.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String color = category != null ? "#" + categoryColor(category) : IMAGE_COLORS[Math.abs(name.hashCode() % IMAGE_COLORS.length)];
            Dispatcher.send(exchange, 200, "image/png", "HEAD".equals(exchange.getRequestMethod()) ? new byte[0] : ShellFiles.solidPng(160, 160, color));
        });

        // The wiki pages and the devices' about and buy pages, written from the seed's text.
        d.raw(Hosts.WEB, "/wiki/*", (exchange, path) -> {
            String[] parts = path.substring("/wiki/".length()).split("/");
            String title = null;
            String text = null;
            if (parts.length == 2 && ("breed".equals(parts[0]) || "disease".equals(parts[0]))) {
                JsonObject item = null;
                try {
                    item = mState.seedItem("breed".equals(parts[0]) ? "breeds" : "diseases", "id", Long.parseLong(parts[1]));
                } catch (NumberFormatException e) {
                    item = null;
                }
                if (item != null) {
                    title = PetsState.text(item, "name");
                    text = PetsState.text(item, "introduce");
                }
            } else if (parts.length == 2 && "page".equals(parts[0]) && mState.seedObject("pages").has(parts[1])) {
                JsonObject page = mState.seedObject("pages").getAsJsonObject(parts[1]);
                title = PetsState.text(page, "title");
                text = PetsState.text(page, "text");
            }
            if (title == null) {
                Dispatcher.send(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
                return;
            }
            sendPage(exchange, title, text);
        });
    }

    static String wikiUrl(String kind, Object id) {
        return "http://" + Hosts.WEB + "/wiki/" + kind + "/" + id;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- games and apps ----

    private void registerGamesAndApps(Dispatcher d) {
        // The latest list holds the games played in the browser (the app shows each as one to
        // play); the featured list may also hold games to download and install (type 1).
        d.common(Hosts.BIZ, "/game/gameList", request -> {
            List<JsonObject> games = new ArrayList<JsonObject>();
            for (JsonObject item : mState.seed("games")) {
                if (PetsState.num(item, "type") == GameBean.TYPE_WEB_APP) {
                    games.add(item);
                }
            }
            PetsState.sortNewestFirst(games, g -> PetsState.num(g, "createTime"));
            GetGamesBean bean = new GetGamesBean();
            bean.games = new ArrayList<GameBean>();
            for (JsonObject item : PetsState.pageByTime(games, g -> PetsState.num(g, "createTime"), request.getLong("time"), request.getInt("pageSize"), bean)) {
                bean.games.add(PetsState.bean(item, GameBean.class));
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/game/fineGameList", request -> {
            List<JsonObject> games = new ArrayList<JsonObject>();
            for (JsonObject item : mState.seed("games")) {
                if (PetsState.flag(item, "fine")) {
                    games.add(item);
                }
            }
            PetsState.sortNewestFirst(games, g -> PetsState.num(g, "createTime"));
            GetGamesBean bean = new GetGamesBean();
            bean.games = new ArrayList<GameBean>();
            for (JsonObject item : PetsState.pageByNumber(games, request.getInt("pageNum"), request.getInt("pageSize"), bean)) {
                bean.games.add(PetsState.bean(item, GameBean.class));
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/game/gameDetail", request -> {
            JsonObject item = mState.seedItem("games", "id", request.getLong("id"));
            if (item == null) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such game");
            }
            return PetsState.bean(item, GameDetailBean.class);
        });

        // A game to install is its APK at its downloadUrl (built once with aapt, as the skins'
        // are); a game played in the browser, and each app, is a page at its url.
        d.raw(Hosts.WEB, "/games/*", (exchange, path) -> {
            for (JsonObject game : mState.seed("games")) {
                if (path.equals(webPath(PetsState.text(game, "downloadUrl")))) {
                    byte[] apk = gameApk(game);
                    if (apk == null) {
                        Dispatcher.send(exchange, 500, "text/plain", "the APK could not be built".getBytes(StandardCharsets.UTF_8));
                    } else {
                        ShellFiles.sendFile(exchange, "application/vnd.android.package-archive", apk);
                    }
                    return;
                }
                if (path.equals(webPath(PetsState.text(game, "url")))) {
                    sendPage(exchange, PetsState.text(game, "name"), PetsState.text(game, "content"));
                    return;
                }
            }
            Dispatcher.send(exchange, 404, "text/plain", "no such game".getBytes(StandardCharsets.UTF_8));
        });

        d.raw(Hosts.WEB, "/apps/*", (exchange, path) -> {
            for (JsonObject app : mState.seed("apps")) {
                if (path.equals(webPath(PetsState.text(app, "url")))) {
                    sendPage(exchange, PetsState.text(app, "name"), PetsState.text(app, "summary"));
                    return;
                }
            }
            Dispatcher.send(exchange, 404, "text/plain", "no such app".getBytes(StandardCharsets.UTF_8));
        });

        d.common(Hosts.BIZ, "/app/appList", request -> {
            List<JsonObject> apps = mState.seed("apps");
            PetsState.sortNewestFirst(apps, a -> PetsState.num(a, "createTime"));
            GetAppsBean bean = new GetAppsBean();
            bean.apps = new ArrayList<AppBean>();
            for (JsonObject item : PetsState.pageByTime(apps, a -> PetsState.num(a, "createTime"), request.getLong("time"), request.getInt("pageSize"), bean)) {
                bean.apps.add(PetsState.bean(item, AppBean.class));
            }
            return bean;
        });
    }

    /** The path of a seed address on the web host, or null for another host or none. */
    private static String webPath(String url) {
        String prefix = "http://" + Hosts.WEB;
        return url.startsWith(prefix + "/") ? url.substring(prefix.length()) : null;
    }

    private synchronized byte[] gameApk(JsonObject game) {
        String packageName = PetsState.text(game, "packageName");
        byte[] apk = mGameApks.get(packageName);
        if (apk == null) {
            apk = ShellFiles.buildApk(packageName, 1, "1.0", null, null);
            if (apk != null) {
                mGameApks.put(packageName, apk);
            }
        }
        return apk;
    }

    static void sendPage(com.sun.net.httpserver.HttpExchange exchange, String title, String text) throws java.io.IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
        Dispatcher.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- city shops ----

    private void registerCityShops(Dispatcher d) {
        mState.people().registerLookup(PetsState.COLLECT_SHOP,
                id -> PetsState.bean(mState.seedItem("businesses", "id", id), BusinessInfoBean.class));

        d.common(Hosts.BIZ, "/cityserver/business/categoryList", request -> {
            CityCategoryListBean bean = new CityCategoryListBean();
            bean.categoryList = new ArrayList<CityCategoryBean>();
            for (JsonObject item : mState.seed("cityCategories")) {
                bean.categoryList.add(PetsState.bean(item, CityCategoryBean.class));
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/cityserver/business/list", request ->
                businessList(request, shops(request, request.getLong("categoryId"), null), request.getInt("pageNum")));

        d.common(Hosts.BIZ, "/cityserver/business/maps", request ->
                businessList(request, shops(request, request.getLong("categoryId"), null), 1));

        d.common(Hosts.BIZ, "/cityserver/business/search", request -> {
            String keyword = request.getString("keyword");
            if (keyword == null || keyword.trim().isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no keyword");
            }
            return businessList(request, shops(request, 0, keyword.trim().toLowerCase(Locale.ROOT)), request.getInt("pageNum"));
        });

        d.common(Hosts.BIZ, "/cityserver/business/info", request -> {
            JsonObject item = mState.seedItem("businesses", "id", request.getLong("businessId"));
            if (item == null) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such shop");
            }
            CityBusinessInfoBean bean = new CityBusinessInfoBean();
            bean.businessInfo = PetsState.bean(item, BusinessInfoBean.class);
            bean.businessInfo.setCollect(mState.isCollected(request.uid(), PetsState.COLLECT_SHOP, bean.businessInfo.id));
            return bean;
        });
    }

    /**
     * The shops of the city (any city for 0) in the category (any for 0) whose name, address,
     * introduction or category holds the keyword (any for null), nearest first when the asker's
     * place is known.
     */
    private List<JsonObject> shops(final CommonRequest request, long categoryId, String keyword) {
        int cityId = request.getInt("cityId");
        List<JsonObject> shops = new ArrayList<JsonObject>();
        for (JsonObject item : mState.seed("businesses")) {
            if ((cityId > 0 && PetsState.num(item, "cityId") != cityId)
                    || (categoryId > 0 && PetsState.num(item, "categoryId") != categoryId)) {
                continue;
            }
            if (keyword != null) {
                String text = (PetsState.text(item, "name") + " " + PetsState.text(item, "address") + " "
                        + PetsState.text(item, "introduce") + " " + categoryName(item)).toLowerCase(Locale.ROOT);
                if (!text.contains(keyword)) {
                    continue;
                }
            }
            shops.add(item);
        }
        if (request.getLong("lat") != 0 || request.getLong("lng") != 0) {
            Collections.sort(shops, (a, b) -> Integer.compare(shopDistance(a, request), shopDistance(b, request)));
        }
        return shops;
    }

    private BusinessListBean businessList(CommonRequest request, List<JsonObject> shops, int pageNum) {
        BusinessListBean bean = new BusinessListBean();
        bean.businessList = new ArrayList<BusinessBean>();
        boolean hasPlace = request.getLong("lat") != 0 || request.getLong("lng") != 0;
        for (JsonObject item : PetsState.pageByNumber(shops, pageNum, request.getInt("pageSize"), bean)) {
            JsonObject shop = new JsonObject();
            shop.addProperty("id", PetsState.num(item, "id"));
            shop.addProperty("name", PetsState.text(item, "name"));
            shop.addProperty("icon", PetsState.text(item, "icon"));
            shop.addProperty("address", PetsState.text(item, "address"));
            shop.addProperty("categoryDesc", categoryName(item));
            shop.addProperty("distance", hasPlace ? shopDistance(item, request) : -1);
            shop.addProperty("lat", PetsState.num(item, "lat"));
            shop.addProperty("lng", PetsState.num(item, "lng"));
            bean.businessList.add(PetsState.bean(shop, BusinessBean.class));
        }
        return bean;
    }

    private static int shopDistance(JsonObject shop, CommonRequest request) {
        return PetsState.distance(PetsState.num(shop, "lat"), PetsState.num(shop, "lng"), request.getLong("lat"), request.getLong("lng"));
    }

    private String categoryName(JsonObject shop) {
        JsonObject category = mState.seedItem("cityCategories", "id", PetsState.num(shop, "categoryId"));
        return category == null ? "" : PetsState.text(category, "name");
    }

    // ---- expense book ----

    private void registerTally(Dispatcher d) {
        d.common(Hosts.BIZ, "/feedtreasury/tallybook/categoryList", request -> {
            long uid = request.requireUid();
            TallyCategoryListBean bean = new TallyCategoryListBean();
            bean.categoryList = new ArrayList<TallyCategoryBean>();
            for (JsonObject item : mState.seed("tallyCategories")) {
                bean.categoryList.add(PetsState.bean(item, TallyCategoryBean.class));
            }
            synchronized (this) {
                for (TallyCategoryBean category : mUserCategories.values()) {
                    if (mUserCategoryOwners.get(category.id) == uid) {
                        bean.categoryList.add(category);
                    }
                }
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/feedtreasury/tallybook/addCategory", request -> {
            long uid = request.requireUid();
            String name = request.getString("name");
            if (name == null || name.trim().isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "the category needs a name");
            }
            TallyCategoryBean category = new TallyCategoryBean();
            category.id = mState.newId();
            category.name = name.trim();
            category.icon = "http://" + Hosts.WEB + PetsState.IMAGES_PATH + "tally-" + category.id + ".png";
            synchronized (this) {
                mUserCategories.put(category.id, category);
                mUserCategoryOwners.put(category.id, uid);
            }
            return category;
        });

        d.common(Hosts.BIZ, "/feedtreasury/tallybook/delCategory", request -> {
            long uid = request.requireUid();
            long id = request.getLong("id");
            synchronized (this) {
                Long owner = mUserCategoryOwners.get(id);
                if (owner == null || owner != uid) {
                    throw new ApiError(ApiError.PARAMS_EXCEPTION, "only your own categories can be deleted");
                }
                mUserCategories.remove(id);
                mUserCategoryOwners.remove(id);
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.BIZ, "/feedtreasury/tallybook/add", request -> {
            long uid = request.requireUid();
            TallyBean tally = new TallyBean();
            tally.tallybookId = mState.newId();
            synchronized (this) {
                setTally(tally, uid, request);
                mTallies.put(tally.tallybookId, tally);
                mTallyOwners.put(tally.tallybookId, uid);
            }
            return tally;
        });

        d.common(Hosts.BIZ, "/feedtreasury/tallybook/update", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                setTally(ownTally(uid, request.getLong("tallybookId")), uid, request);
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.BIZ, "/feedtreasury/tallybook/del", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                TallyBean tally = ownTally(uid, request.getLong("tallybookId"));
                mTallies.remove(tally.tallybookId);
                mTallyOwners.remove(tally.tallybookId);
                mTallyCategories.remove(tally.tallybookId);
            }
            return Boolean.TRUE;
        });

        // The records newest first, each with the totals of its day and of its year.
        d.common(Hosts.BIZ, "/feedtreasury/tallybook/list", request -> {
            long uid = request.requireUid();
            TallyListBean bean = new TallyListBean();
            synchronized (this) {
                List<TallyBean> tallies = talliesOf(uid);
                Collections.sort(tallies, (a, b) -> a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime)
                        : Long.compare(b.tallybookId, a.tallybookId));
                Map<Long, Long> dayTotals = new HashMap<Long, Long>();
                Map<Integer, Long> yearTotals = new HashMap<Integer, Long>();
                for (TallyBean tally : tallies) {
                    long day = PetsState.dayStart(tally.createTime);
                    dayTotals.put(day, (dayTotals.containsKey(day) ? dayTotals.get(day) : 0L) + tally.money);
                    int year = year(tally.createTime);
                    yearTotals.put(year, (yearTotals.containsKey(year) ? yearTotals.get(year) : 0L) + tally.money);
                }
                bean.tallybooks = new ArrayList<TallyBean>();
                for (TallyBean tally : PetsState.pageByNumber(tallies, request.getInt("pageNum"), request.getInt("pageSize"), bean)) {
                    TallyBean item = PetsState.GSON.fromJson(PetsState.GSON.toJsonTree(tally), TallyBean.class);
                    item.dayTotal = dayTotals.get(PetsState.dayStart(tally.createTime));
                    item.yearTotal = yearTotals.get(year(tally.createTime));
                    bean.tallybooks.add(item);
                }
                bean.time = bean.tallybooks.isEmpty() ? request.getLong("time") : bean.tallybooks.get(bean.tallybooks.size() - 1).createTime;
            }
            return bean;
        });

        // The spending of a month ("yyyyMM" or "yyyy-MM") or a year ("yyyy") by category, largest
        // first.
        d.common(Hosts.BIZ, "/feedtreasury/tallybook/summaryReport", request -> {
            long uid = request.requireUid();
            String date = request.getString("date") == null ? "" : request.getString("date").replace("-", "");
            int year;
            int month;
            try {
                year = Integer.parseInt(date.substring(0, 4));
                month = date.length() >= 6 ? Integer.parseInt(date.substring(4, 6)) : 0;
            } catch (RuntimeException e) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "bad date");
            }
            Map<String, TallyReportBean> reports = new LinkedHashMap<String, TallyReportBean>();
            long total = 0;
            synchronized (this) {
                Calendar calendar = Calendar.getInstance();
                for (TallyBean tally : talliesOf(uid)) {
                    calendar.setTimeInMillis(tally.createTime);
                    if (calendar.get(Calendar.YEAR) != year || (month > 0 && calendar.get(Calendar.MONTH) + 1 != month)) {
                        continue;
                    }
                    TallyReportBean report = reports.get(tally.name);
                    if (report == null) {
                        report = new TallyReportBean();
                        report.name = tally.name;
                        report.icon = tally.icon;
                        report.color = categoryColor(mTallyCategories.get(tally.tallybookId));
                        reports.put(tally.name, report);
                    }
                    report.money += tally.money;
                    total += tally.money;
                }
            }
            TallyReportListBean bean = new TallyReportListBean();
            bean.reports = new ArrayList<TallyReportBean>(reports.values());
            for (TallyReportBean report : bean.reports) {
                report.percent = total == 0 ? 0f : (float) report.money / total;
            }
            Collections.sort(bean.reports, (a, b) -> Long.compare(b.money, a.money));
            return bean;
        });
    }

    /** Sets the record's time, category, amount, note and picture from the request. */
    private void setTally(TallyBean tally, long uid, CommonRequest request) throws ApiError {
        long categoryId = request.getLong("categoryId");
        TallyCategoryBean category = category(uid, categoryId);
        if (category == null) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such category");
        }
        tally.createTime = request.getLong("createTime") > 0 ? request.getLong("createTime") : mState.now();
        tally.money = request.getLong("money");
        tally.content = request.getString("content");
        tally.url = request.getString("url");
        tally.name = category.name;
        tally.icon = category.icon;
        mTallyCategories.put(tally.tallybookId, categoryId);
    }

    private TallyCategoryBean category(long uid, long categoryId) {
        JsonObject item = mState.seedItem("tallyCategories", "id", categoryId);
        if (item != null) {
            return PetsState.bean(item, TallyCategoryBean.class);
        }
        Long owner = mUserCategoryOwners.get(categoryId);
        return owner != null && owner == uid ? mUserCategories.get(categoryId) : null;
    }

    /**
     * A seed category's colour; the users' own categories take the seed's spare colours in turn.
     * The app puts the "#" before it, so it is bare hex.
     */
    private String categoryColor(Long categoryId) {
        if (categoryId == null) {
            return "999999";
        }
        JsonObject item = mState.seedItem("tallyCategories", "id", categoryId);
        if (item != null) {
            return PetsState.text(item, "color");
        }
        int size = mState.seedArray("userTallyColors").size();
        return size == 0 ? "999999" : mState.seedArray("userTallyColors").get((int) (categoryId % size)).getAsString();
    }

    private TallyBean ownTally(long uid, long tallybookId) throws ApiError {
        TallyBean tally = mTallies.get(tallybookId);
        Long owner = mTallyOwners.get(tallybookId);
        if (tally == null || owner == null || owner != uid) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such record");
        }
        return tally;
    }

    private List<TallyBean> talliesOf(long uid) {
        List<TallyBean> tallies = new ArrayList<TallyBean>();
        for (Iterator<Map.Entry<Long, TallyBean>> it = mTallies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, TallyBean> entry = it.next();
            if (mTallyOwners.get(entry.getKey()) == uid) {
                tallies.add(entry.getValue());
            }
        }
        return tallies;
    }

    private static int year(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR);
    }
}
