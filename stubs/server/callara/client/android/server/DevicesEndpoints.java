package callara.client.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import callara.client.android.library.bean.BowlDailyInfoBean;
import callara.client.android.library.bean.BowlDailyInfoListBean;
import callara.client.android.library.bean.BowlDailyStatisticListBean;
import callara.client.android.library.bean.BowlDailyStatisticsBean;
import callara.client.android.library.bean.BowlFeedGuideBean;
import callara.client.android.library.bean.BowlFeedSettingBean;
import callara.client.android.library.bean.BowlInfo;
import callara.client.android.library.bean.BowlSettingBean;
import callara.client.android.library.bean.DeviceInfoBean;
import callara.client.android.library.bean.HardwareWalkTimeIntervalBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetHealthStatusListBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.bean.SettingNoticeBean;
import callara.client.android.library.bean.StepRankBean;
import callara.client.android.library.http.bean.HealthManageBean;
import callara.client.android.library.http.bean.LocationStatusBean;
import callara.client.android.library.http.bean.LocationStatusListBean;
import callara.client.android.library.http.bean.LocationsBean;
import callara.client.android.library.http.bean.PetLocationBean;
import callara.client.android.library.http.bean.PetLocationListBean;
import callara.client.android.library.http.bean.StepRankListBean;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The devices' server side: the collar (bind by code, the pets with their collars, walks, the
 * track of a day, location, fence, health and step rank, settings, unbind) and the feeding bowl
 * (bind, settings, feeding limits and guide, the feed records the app uploads, unbind).
 *
 * Stands in for the devices' own reports too, which cannot be had: a collar is with its owner on
 * a walk, so each location the app uploads during a walk is a track point of the walking pets
 * whose collars are on; steps, distance and energy are worked out from those points. The bowl's
 * records are the ones the app reads from the bowl over Bluetooth and uploads.
 *
 * Stands in for AMap's reverse geocoding too (restapi.amap.com, which the AMap search SDK asks
 * for the address of a collar's place): the seed's nearest city and shop give the address.
 */
class DevicesEndpoints {

    private static final String COLLAR_NAME = "Smart collar";

    /** DeviceInfoBean.onlineStatus: online, switched off, not bound. */
    private static final int ONLINE = 1;
    private static final int OFF = 2;

    /** PetLocationBean's type of a GPS fix. */
    private static final int LOCATION_GPS = 1;

    /** Seconds between the app's location polls and its own location uploads during a walk. */
    private static final int POLL_SECONDS = 6;
    private static final int UPLOAD_SECONDS = 30;

    /** A bound collar's first place when its owner's is not known: the town of the places in people.json. */
    private static final long TOWN_LAT = 31230000L;
    private static final long TOWN_LNG = 121470000L;

    /** AMap's web service host and the "lng,lat" (degrees) of a reverse geocoding form. */
    private static final String AMAP = "restapi.amap.com";
    private static final Pattern AMAP_LOCATION = Pattern.compile("(?:^|&)location=(-?[0-9.]+),(-?[0-9.]+)");

    /** A walking dog's step, in metres. */
    private static final double STEP_METRES = 0.5;
    /** Health rank by the day's steps: below the first is poor, below the second fair. */
    private static final int STEPS_FAIR = 2000;
    private static final int STEPS_GOOD = 6000;

    private static class Collar {
        String id;
        String code;
        String mac;
        long petId;
        long uid;
        int onoff = 1;
        int electricity = 100;
        boolean bluetooth;
        boolean walking;
        boolean realTime;
        int fence;
        int points;
    }

    private static class Point {
        long time;
        long lat;
        long lng;
    }

    private static class Bowl {
        String id;
        long petId;
        long uid;
        int electricity;
    }

    private static class Feed {
        long id;
        long petId;
        long time;
        int grams;
    }

    private PetsState mState;
    /** The seed's cities (shell.json), which name a place's city. */
    private final List<ShellSeed.City> mCities = ShellSeed.load().weather;
    private final Map<String, Collar> mCollars = new HashMap<String, Collar>();
    private final Map<Long, List<Point>> mTracks = new HashMap<Long, List<Point>>();
    /** The time of the newest point each pet's location answer has given. */
    private final Map<Long, Long> mDelivered = new HashMap<Long, Long>();
    private final Map<Long, Integer> mNoticeSettings = new HashMap<Long, Integer>();
    private final Map<String, Bowl> mBowls = new HashMap<String, Bowl>();
    private final Map<Long, Feed> mFeeds = new LinkedHashMap<Long, Feed>();
    private final Map<Long, Integer> mBowlSettings = new HashMap<Long, Integer>();
    private final Map<Long, int[]> mFeedSettings = new HashMap<Long, int[]>();

    void register(Dispatcher d) {
        mState = PetsState.of(d.state());
        registerCollar(d);
        registerCollarData(d);
        registerBowl(d);
        registerGeocode(d);
    }

    // ---- collar ----

    private void registerCollar(Dispatcher d) {
        // Type 1 is the number and code typed in, 2 the scanned QR code; both carry the device's
        // number (id) and its code.
        d.common(Hosts.DEVICE, "/device/bind", request -> {
            long uid = request.requireUid();
            long petId = request.getLong("petId");
            PetBean pet = mState.ownPet(uid, petId);
            String id = trim(request.getString("id"));
            String code = trim(request.getString("code"));
            if (id.isEmpty() || code.isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "the device number and code are needed");
            }
            synchronized (this) {
                Collar collar = mCollars.get(id);
                if (collar != null && mState.ownerOf(collar.petId) == 0) {
                    // its pet was deleted
                    mCollars.remove(id);
                    collar = null;
                }
                if (collar != null && collar.petId != petId) {
                    throw new ApiError(ApiError.PARAMS_EXCEPTION, "this device is bound to another pet");
                }
                if (collar != null && !collar.code.equals(code)) {
                    throw new ApiError(ApiError.PARAMS_EXCEPTION, "wrong device code");
                }
                Collar old = collarOf(petId);
                if (old != null && old != collar) {
                    mCollars.remove(old.id);
                }
                if (collar == null) {
                    collar = new Collar();
                    collar.id = id;
                    collar.code = code;
                    collar.mac = mac(id);
                    mCollars.put(id, collar);
                }
                collar.petId = petId;
                collar.uid = uid;
                if (track(petId).isEmpty()) {
                    // A collar finds its place as soon as it is on: where its owner was last
                    // seen, else the town of the seed's places.
                    long[] place = mState.people().placeOf(uid);
                    Point point = new Point();
                    point.time = mState.now();
                    point.lat = place == null ? TOWN_LAT : place[0];
                    point.lng = place == null ? TOWN_LNG : place[1];
                    track(petId).add(point);
                }
                refresh(pet, collar);
                StandInServer.log("collar " + id + " bound to pet " + petId);
                return pet.deviceInfo;
            }
        });

        d.common(Hosts.DEVICE, "/device/cancelBind", request -> {
            long uid = request.requireUid();
            PetBean pet = mState.ownPet(uid, request.getLong("petId"));
            synchronized (this) {
                Collar collar = boundCollar(pet.id);
                mCollars.remove(collar.id);
                pet.deviceInfo = null;
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.DEVICE, "/device/petList", request -> petList(request.requireUid()));

        d.common(Hosts.DEVICE, "/device/info", request -> {
            PetBean pet = mState.ownPet(request.requireUid(), request.getLong("petId"));
            synchronized (this) {
                refresh(pet, boundCollar(pet.id));
                return pet.deviceInfo;
            }
        });

        d.common(Hosts.DEVICE, "/device/off", request -> switchCollar(request, 0));
        d.common(Hosts.DEVICE, "/device/restart", request -> switchCollar(request, 1));

        d.common(Hosts.DEVICE, "/device/setFence", request -> {
            long uid = request.requireUid();
            int radius = request.getInt("radius");
            if (radius <= 0) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "the fence needs a radius");
            }
            synchronized (this) {
                for (Collar collar : ownCollars(uid, PetsState.longs(request, "petIds"))) {
                    collar.fence = radius;
                }
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.DEVICE, "/device/openBluetooth", request -> setBluetooth(request, true));
        d.common(Hosts.DEVICE, "/device/closeBluetooth", request -> setBluetooth(request, false));

        d.common(Hosts.DEVICE, "/device/openWalk", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                for (Collar collar : ownCollars(uid, PetsState.longs(request, "petIds"))) {
                    collar.walking = true;
                }
            }
            return intervals();
        });

        d.common(Hosts.DEVICE, "/device/closeWalk", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                for (Collar collar : ownCollars(uid, PetsState.longs(request, "petIds"))) {
                    collar.walking = false;
                }
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.DEVICE, "/device/openRealTimeLocation", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                for (Collar collar : ownCollars(uid, single(request.getLong("petId")))) {
                    collar.realTime = true;
                }
            }
            return intervals();
        });

        d.common(Hosts.DEVICE, "/device/closeRealTimeLocation", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                for (Collar collar : ownCollars(uid, single(request.getLong("petId")))) {
                    collar.realTime = false;
                }
            }
            return Boolean.TRUE;
        });

        // The owner's place during a walk: a new track point of each of their walking pets whose
        // collar is on.
        d.common(Hosts.DEVICE, "/device/uploadUserLocation", request -> {
            long uid = request.requireUid();
            long lat = request.getLong("lat");
            long lng = request.getLong("lng");
            if (lat == 0 && lng == 0) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no location");
            }
            long now = mState.now();
            synchronized (this) {
                for (Collar collar : mCollars.values()) {
                    if (collar.uid == uid && collar.onoff == 1 && (collar.walking || collar.realTime)) {
                        Point point = new Point();
                        point.time = now;
                        point.lat = lat;
                        point.lng = lng;
                        track(collar.petId).add(point);
                        collar.points++;
                    }
                }
            }
            mState.people().located(uid, lat, lng);
            return Boolean.TRUE;
        });

        d.common(Hosts.DEVICE, "/device/setNotice", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                mNoticeSettings.put(uid, request.getInt("notice"));
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.DEVICE, "/device/getNotice", request -> {
            long uid = request.requireUid();
            SettingNoticeBean bean = new SettingNoticeBean();
            synchronized (this) {
                Integer notice = mNoticeSettings.get(uid);
                bean.notice = notice == null ? 0 : notice;
            }
            bean.aboutUrl = PetServicesEndpoints.wikiUrl("page", "collar-about");
            bean.buyUrl = PetServicesEndpoints.wikiUrl("page", "collar-buy");
            return bean;
        });
    }

    private Boolean switchCollar(CommonRequest request, int onoff) throws ApiError {
        PetBean pet = mState.ownPet(request.requireUid(), request.getLong("petId"));
        synchronized (this) {
            Collar collar = boundCollar(pet.id);
            collar.onoff = onoff;
            refresh(pet, collar);
        }
        return Boolean.TRUE;
    }

    private Boolean setBluetooth(CommonRequest request, boolean on) throws ApiError {
        long uid = request.requireUid();
        synchronized (this) {
            for (Collar collar : ownCollars(uid, PetsState.longs(request, "petIds"))) {
                collar.bluetooth = on;
            }
        }
        return Boolean.TRUE;
    }

    private static HardwareWalkTimeIntervalBean intervals() {
        HardwareWalkTimeIntervalBean bean = new HardwareWalkTimeIntervalBean();
        bean.timeInterval = POLL_SECONDS;
        bean.uploadTimeInterval = UPLOAD_SECONDS;
        return bean;
    }

    /** The user's pets, each with its collar and bowl as they are now. */
    private PetListBean petList(long uid) {
        PetListBean bean = new PetListBean();
        bean.pets = mState.petsOf(uid);
        synchronized (this) {
            for (PetBean pet : bean.pets) {
                Collar collar = collarOf(pet.id);
                if (collar != null) {
                    refresh(pet, collar);
                }
                if (pet.bowlInfo == null) {
                    // the app reads every pet's bowl state; a pet with no bowl is unbound
                    BowlInfo none = new BowlInfo();
                    none.onlineStatus = BowlInfo.ONLINE_STATUS_UNBIND;
                    pet.bowlInfo = none;
                }
            }
        }
        return bean;
    }

    /** Writes the collar's state into the pet's device info. */
    private static void refresh(PetBean pet, Collar collar) {
        DeviceInfoBean info = pet.deviceInfo != null ? pet.deviceInfo : new DeviceInfoBean();
        info.id = collar.id;
        info.mac = collar.mac;
        info.name = COLLAR_NAME;
        info.onoff = collar.onoff;
        info.onlineStatus = collar.onoff == 1 ? ONLINE : OFF;
        info.electricity = collar.electricity;
        // Each point the collar sends is about 64 bytes.
        info.lasetFlux = (collar.points * 64 + 1023) / 1024 + " KB";
        pet.deviceInfo = info;
    }

    /** A Bluetooth address made from the device number, the same for the same number. */
    private static String mac(String id) {
        int hash = id.hashCode();
        return String.format("C0:5A:%02X:%02X:%02X:%02X", (hash >>> 24) & 0xff, (hash >>> 16) & 0xff, (hash >>> 8) & 0xff, hash & 0xff);
    }

    private Collar collarOf(long petId) {
        for (Collar collar : mCollars.values()) {
            if (collar.petId == petId) {
                return collar;
            }
        }
        return null;
    }

    private Collar boundCollar(long petId) throws ApiError {
        Collar collar = collarOf(petId);
        if (collar == null) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "this pet has no collar");
        }
        return collar;
    }

    /** The collars of those pets that are the user's. */
    private List<Collar> ownCollars(long uid, List<Long> petIds) throws ApiError {
        List<Collar> collars = new ArrayList<Collar>();
        for (long petId : petIds) {
            if (mState.ownerOf(petId) != uid) {
                throw new ApiError(PetsState.NO_UPDATE_PET_INFO_PERMISSION, "not your pet");
            }
            Collar collar = collarOf(petId);
            if (collar != null) {
                collars.add(collar);
            }
        }
        if (collars.isEmpty()) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "no collar on these pets");
        }
        return collars;
    }

    private static List<Long> single(long petId) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(petId);
        return ids;
    }

    private List<Point> track(long petId) {
        List<Point> points = mTracks.get(petId);
        if (points == null) {
            points = new ArrayList<Point>();
            mTracks.put(petId, points);
        }
        return points;
    }

    /** The points of the day that starts at dayStart. */
    private List<Point> pointsOfDay(long petId, long dayStart) {
        List<Point> points = new ArrayList<Point>();
        for (Point point : track(petId)) {
            if (point.time >= dayStart && point.time < dayStart + PetsState.DAY) {
                points.add(point);
            }
        }
        return points;
    }

    private int metresOfDay(long petId, long dayStart) {
        List<Point> points = pointsOfDay(petId, dayStart);
        int metres = 0;
        for (int i = 1; i < points.size(); i++) {
            Point a = points.get(i - 1);
            Point b = points.get(i);
            metres += PetsState.distance(a.lat, a.lng, b.lat, b.lng);
        }
        return metres;
    }

    private int stepsOfDay(long petId, long dayStart) {
        return (int) Math.round(metresOfDay(petId, dayStart) / STEP_METRES);
    }

    // ---- collar data ----

    private void registerCollarData(Dispatcher d) {
        // The pets' latest places; a place is new (status 1) until an answer has given it once.
        d.common(Hosts.DEVICE, "/device/location", request -> {
            long uid = request.requireUid();
            PetLocationListBean bean = new PetLocationListBean();
            bean.petLocations = new ArrayList<PetLocationBean>();
            synchronized (this) {
                for (long petId : PetsState.longs(request, "petIds")) {
                    Collar collar = collarOf(petId);
                    List<Point> points = track(petId);
                    if (collar == null || mState.ownerOf(petId) != uid || points.isEmpty()) {
                        continue;
                    }
                    Point last = points.get(points.size() - 1);
                    Long delivered = mDelivered.get(petId);
                    JsonObject location = new JsonObject();
                    location.addProperty("petId", petId);
                    location.addProperty("lat", last.lat);
                    location.addProperty("lng", last.lng);
                    location.addProperty("lastLocationTime", last.time);
                    location.addProperty("electricity", collar.electricity);
                    location.addProperty("status", delivered == null || delivered < last.time ? 1 : 2);
                    // The points are the phone's GPS fixes.
                    location.addProperty("type", LOCATION_GPS);
                    location.addProperty("accuracy", 10);
                    location.addProperty("blueToothStatus", collar.bluetooth ? 1 : 2);
                    location.addProperty("address", "");
                    mDelivered.put(petId, last.time);
                    bean.petLocations.add(PetsState.bean(location, PetLocationBean.class));
                }
            }
            bean.count = bean.petLocations.size();
            bean.time = System.currentTimeMillis();
            return bean;
        });

        // The track of a day: "lng,lat,time" points (time in seconds) joined by "|".
        d.common(Hosts.DEVICE, "/device/petLocationList", request -> {
            long petId = request.getLong("petId");
            mState.ownPet(request.requireUid(), petId);
            StringBuilder text = new StringBuilder();
            synchronized (this) {
                for (Point point : pointsOfDay(petId, PetsState.dayStart(request.getLong("date")))) {
                    if (text.length() > 0) {
                        text.append('|');
                    }
                    text.append(point.lng).append(',').append(point.lat).append(',').append(point.time / 1000);
                }
            }
            JsonObject bean = new JsonObject();
            bean.addProperty("locations", text.toString());
            return PetsState.bean(bean, LocationsBean.class);
        });

        d.common(Hosts.DEVICE, "/device/petLocationStatus", request -> {
            long petId = request.getLong("petId");
            mState.ownPet(request.requireUid(), petId);
            LocationStatusListBean bean = new LocationStatusListBean();
            synchronized (this) {
                bean.locationStatus = days(petId, request.getLong("start"), request.getLong("end"), false);
            }
            return bean;
        });

        d.common(Hosts.DEVICE, "/device/petHealthStatus", request -> {
            long petId = request.getLong("petId");
            mState.ownPet(request.requireUid(), petId);
            PetHealthStatusListBean bean = new PetHealthStatusListBean();
            synchronized (this) {
                bean.healthStatus = days(petId, request.getLong("start"), request.getLong("end"), true);
            }
            return bean;
        });

        // The day's health: steps from the track, the resting energy need of the pet's weight
        // (70 x kg^0.75 kcal) and about 1 kcal per kg per km walked, the food the pet eats and
        // what it ate from its bowl.
        d.common(Hosts.DEVICE, "/device/healthManage", request -> {
            long petId = request.getLong("petId");
            PetBean pet = mState.ownPet(request.requireUid(), petId);
            long day = PetsState.dayStart(request.getLong("date"));
            HealthManageBean bean = new HealthManageBean();
            double kg = weightKg(pet);
            synchronized (this) {
                int metres = metresOfDay(petId, day);
                bean.step = (int) Math.round(metres / STEP_METRES);
                bean.sportsCost = (int) Math.round(kg * metres / 1000.0);
                for (Feed feed : mFeeds.values()) {
                    if (feed.petId == petId && feed.time >= day && feed.time < day + PetsState.DAY) {
                        bean.foodWeight += feed.grams;
                    }
                }
            }
            bean.normalCost = kg > 0 ? (int) Math.round(70 * Math.pow(kg, 0.75)) : 0;
            bean.currCost = bean.normalCost + bean.sportsCost;
            bean.rank = bean.step < STEPS_FAIR ? 1 : bean.step < STEPS_GOOD ? 2 : 3;
            bean.updateTime = System.currentTimeMillis() / 1000;
            synchronized (mState) {
                Integer foodId = mState.petFoods.get(petId);
                bean.food = foodId == null ? null : PetsState.bean(mState.seedItem("foods", "id", foodId), PetFoodBean.class);
            }
            return bean;
        });

        // All pets with a collar ranked by the day's steps.
        d.common(Hosts.DEVICE, "/device/stepRanks", request -> {
            request.requireUid();
            long day = PetsState.dayStart(request.getLong("date"));
            long petId = request.getLong("petId");
            List<StepRankBean> ranks = new ArrayList<StepRankBean>();
            synchronized (this) {
                for (Collar collar : mCollars.values()) {
                    try {
                        StepRankBean rank = new StepRankBean();
                        rank.pet = mState.pet(collar.petId);
                        rank.step = stepsOfDay(collar.petId, day);
                        ranks.add(rank);
                    } catch (ApiError e) {
                        // the pet was deleted
                    }
                }
            }
            Collections.sort(ranks, (a, b) -> a.step != b.step ? Integer.compare(b.step, a.step) : Long.compare(a.pet.id, b.pet.id));
            StepRankListBean bean = new StepRankListBean();
            for (int i = 0; i < ranks.size(); i++) {
                ranks.get(i).rank = i + 1;
                if (ranks.get(i).pet.id == petId) {
                    bean.currentRank = i + 1;
                    bean.currentStep = ranks.get(i).step;
                }
            }
            bean.pageNum = Math.max(1, request.getInt("pageNum"));
            bean.ranks = PetsState.pageByNumber(ranks, bean.pageNum, request.getInt("pageSize"), bean);
            return bean;
        });
    }

    /** The days (their start) between start and end with track points, or with steps. */
    private List<LocationStatusBean> days(long petId, long start, long end, boolean withSteps) {
        TreeMap<Long, Boolean> days = new TreeMap<Long, Boolean>();
        for (Point point : track(petId)) {
            if (point.time >= start && point.time <= end) {
                days.put(PetsState.dayStart(point.time), Boolean.TRUE);
            }
        }
        List<LocationStatusBean> result = new ArrayList<LocationStatusBean>();
        for (long day : days.keySet()) {
            if (!withSteps || stepsOfDay(petId, day) > 0) {
                LocationStatusBean status = new LocationStatusBean();
                status.day = day;
                status.status = 1;
                result.add(status);
            }
        }
        return result;
    }

    /** The pet's weight, else the middle of its breed's grown weight, in kg. */
    private double weightKg(PetBean pet) {
        if (pet.weight > 0) {
            return pet.weight;
        }
        JsonObject breed = pet.breed == null ? null : mState.seedItem("breeds", "id", pet.breed.id);
        return breed == null ? 0 : (PetsState.num(breed, "weightMin") + PetsState.num(breed, "weightMax")) / 2000.0;
    }

    // ---- AMap ----

    /**
     * GeocodeSearch.getFromLocation posts a form whose location is "lng,lat" in degrees. The answer
     * is AMap's JSON (its empty values are []): the seed's city nearest to the place, and the
     * street and number of the seed's shop nearest to it; the formatted address joins them, as
     * AMap joins its parts.
     */
    private void registerGeocode(Dispatcher d) {
        // Only the form in the request body is read here. A GET that carries location in its query
        // string, which AMap's web service also accepts, finds no location in this handler and
        // gets INVALID_PARAMS.
        d.raw(AMAP, "/v3/geocode/regeo", (exchange, path) -> {
            String form = URLDecoder.decode(new String(ProtoCodec.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), "UTF-8");
            // The key and every other field of the form are ignored here, while AMap refuses a
            // request whose key is missing or not valid. The pattern also takes only the first
            // lng,lat pair, whereas AMap answers each pair of a batch request.
            Matcher location = AMAP_LOCATION.matcher(form);
            JsonObject answer = new JsonObject();
            if (!location.find()) {
                answer.addProperty("status", "0");
                answer.addProperty("info", "INVALID_PARAMS");
                answer.addProperty("infocode", "20000");
            } else {
                long lng = Math.round(Double.parseDouble(location.group(1)) * 1e6);
                long lat = Math.round(Double.parseDouble(location.group(2)) * 1e6);
                // Any place, even one far from every seed city, gets the nearest seed city and the
                // nearest seed shop here, not the address AMap would look up for that spot.
                ShellSeed.City city = Collections.min(mCities, Comparator.comparingInt(
                        each -> PetsState.distance(lat, lng, Math.round(each.lat * 1e6), Math.round(each.lng * 1e6))));
                JsonObject shop = Collections.min(mState.seed("businesses"), Comparator.comparingInt(
                        each -> PetsState.distance(lat, lng, each.get("lat").getAsLong(), each.get("lng").getAsLong())));
                String address = shop.get("address").getAsString();
                // "12 River Road": number 12 of River Road
                String[] numberAndStreet = address.matches("\\d\\S* .+") ? address.split(" ", 2) : new String[] {"", address};
                JsonObject streetNumber = new JsonObject();
                streetNumber.add("street", amapValue(numberAndStreet[1]));
                streetNumber.add("number", amapValue(numberAndStreet[0]));
                streetNumber.addProperty("location", shop.get("lng").getAsLong() / 1e6 + "," + shop.get("lat").getAsLong() / 1e6);
                streetNumber.addProperty("distance", String.valueOf(PetsState.distance(lat, lng, shop.get("lat").getAsLong(), shop.get("lng").getAsLong())));
                JsonObject component = new JsonObject();
                // Province, district and township are always empty arrays here, and country,
                // adcode and citycode are left out, while AMap fills these in for a place it
                // knows.
                component.add("province", new JsonArray());
                component.add("city", amapValue(city.cityName));
                component.add("district", new JsonArray());
                component.add("township", new JsonArray());
                component.add("streetNumber", streetNumber);
                JsonObject regeocode = new JsonObject();
                // The formatted address here is only the city name followed by the shop's address,
                // so it lacks the province and district that AMap's joined address carries.
                regeocode.addProperty("formatted_address", city.cityName + address);
                regeocode.add("addressComponent", component);
                answer.addProperty("status", "1");
                answer.addProperty("info", "OK");
                answer.addProperty("infocode", "10000");
                answer.add("regeocode", regeocode);
            }
            Dispatcher.send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** A text as AMap writes it: an empty one is []. */
    private static JsonElement amapValue(String text) {
        return text.isEmpty() ? new JsonArray() : new JsonPrimitive(text);
    }

    // ---- bowl ----

    private void registerBowl(Dispatcher d) {
        d.common(Hosts.DEVICE, "/bowl/bind", request -> {
            long uid = request.requireUid();
            PetBean pet = mState.ownPet(uid, request.getLong("petId"));
            String id = trim(request.getString("id"));
            if (id.isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no bowl");
            }
            synchronized (this) {
                Bowl bowl = mBowls.get(id);
                if (bowl != null && mState.ownerOf(bowl.petId) == 0) {
                    // its pet was deleted
                    mBowls.remove(id);
                    bowl = null;
                }
                if (bowl != null && bowl.petId != pet.id) {
                    throw new ApiError(ApiError.PARAMS_EXCEPTION, "this bowl is bound to another pet");
                }
                Bowl old = bowlOf(pet.id);
                if (old != null && old != bowl) {
                    mBowls.remove(old.id);
                }
                if (bowl == null) {
                    bowl = new Bowl();
                    bowl.id = id;
                    mBowls.put(id, bowl);
                }
                bowl.petId = pet.id;
                bowl.uid = uid;
                BowlInfo info = new BowlInfo();
                info.id = id;
                info.name = pet.name;
                info.onlineStatus = BowlInfo.ONLINE_STATUS_BIND;
                pet.bowlInfo = info;
                StandInServer.log("bowl " + id + " bound to pet " + pet.id);
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.DEVICE, "/bowl/cancelBind", request -> {
            PetBean pet = mState.ownPet(request.requireUid(), request.getLong("petId"));
            synchronized (this) {
                Bowl bowl = bowlOf(pet.id);
                if (bowl == null) {
                    throw new ApiError(ApiError.PARAMS_EXCEPTION, "this pet has no bowl");
                }
                mBowls.remove(bowl.id);
                pet.bowlInfo = null;
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.DEVICE, "/bowl/petList", request -> petList(request.requireUid()));

        d.common(Hosts.DEVICE, "/bowl/getSetting", request -> {
            long uid = request.requireUid();
            BowlSettingBean bean = new BowlSettingBean();
            synchronized (this) {
                Integer value = mBowlSettings.get(uid);
                bean.value = value == null ? 0 : value;
            }
            bean.aboutUrl = PetServicesEndpoints.wikiUrl("page", "bowl-about");
            bean.buyUrl = PetServicesEndpoints.wikiUrl("page", "bowl-buy");
            return bean;
        });

        d.common(Hosts.DEVICE, "/bowl/setting", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                mBowlSettings.put(uid, request.getInt("value"));
            }
            return Boolean.TRUE;
        });

        // The day's upper and lower limits; until they are set, the feeding guide's range.
        d.common(Hosts.DEVICE, "/bowl/getFeeding", request -> {
            PetBean pet = mState.ownPet(request.requireUid(), request.getLong("petId"));
            BowlFeedSettingBean bean = new BowlFeedSettingBean();
            synchronized (this) {
                int[] setting = mFeedSettings.get(pet.id);
                if (setting == null) {
                    setting = guideRange(pet);
                }
                if (setting != null) {
                    bean.up = setting[1];
                    bean.down = setting[0];
                }
            }
            return bean;
        });

        d.common(Hosts.DEVICE, "/bowl/setFeeding", request -> {
            PetBean pet = mState.ownPet(request.requireUid(), request.getLong("petId"));
            int up = request.getInt("up");
            int down = request.getInt("down");
            if (up < down) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "the upper limit is below the lower one");
            }
            synchronized (this) {
                mFeedSettings.put(pet.id, new int[] {down, up});
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.DEVICE, "/bowl/feedGuide", request -> {
            PetBean pet = mState.ownPet(request.requireUid(), request.getLong("petId"));
            BowlFeedGuideBean bean = new BowlFeedGuideBean();
            int[] range = guideRange(pet);
            bean.normalRange = range == null ? "" : range[0] + "-" + range[1];
            synchronized (this) {
                Map<Long, Integer> days = gramsByDay(pet.id, 0, Long.MAX_VALUE);
                int total = 0;
                for (int grams : days.values()) {
                    total += grams;
                }
                bean.averageConsumption = days.isEmpty() ? 0 : total / days.size();
            }
            return bean;
        });

        // Records read from the bowl: 18 hex digits each, the record's number (2), its time as
        // year (after 2000), month, day, hour, minute, second (2 each) and the grams eaten (4).
        d.common(Hosts.DEVICE, "/bowl/upload", request -> {
            long uid = request.requireUid();
            String id = trim(request.getString("id"));
            List<String> records = PetsState.strings(request, "data");
            synchronized (this) {
                Bowl bowl = mBowls.get(id);
                if (bowl == null || bowl.uid != uid) {
                    throw new ApiError(ApiError.PARAMS_EXCEPTION, "this bowl is not bound");
                }
                for (String record : records) {
                    Feed feed = parseFeed(record);
                    if (feed == null || isStored(bowl.petId, feed)) {
                        continue;
                    }
                    feed.id = mState.newId();
                    feed.petId = bowl.petId;
                    mFeeds.put(feed.id, feed);
                }
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.DEVICE, "/bowl/uploadElectricity", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                Bowl bowl = mBowls.get(trim(request.getString("id")));
                if (bowl == null || bowl.uid != uid) {
                    throw new ApiError(ApiError.PARAMS_EXCEPTION, "this bowl is not bound");
                }
                bowl.electricity = request.getInt("electricity");
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.DEVICE, "/bowl/dailyInfo", request -> {
            PetBean pet = mState.ownPet(request.requireUid(), request.getLong("petId"));
            synchronized (this) {
                return dailyInfo(pet.id, PetsState.dayStart(request.getLong("time")));
            }
        });

        d.common(Hosts.DEVICE, "/bowl/dailyStatistics", request -> {
            PetBean pet = mState.ownPet(request.requireUid(), request.getLong("petId"));
            long start = PetsState.dayStart(request.getLong("start"));
            long end = PetsState.dayStart(request.getLong("end")) + PetsState.DAY;
            BowlDailyStatisticListBean bean = new BowlDailyStatisticListBean();
            bean.start = (int) (start / 1000);
            bean.end = (int) (end / 1000);
            bean.statistics = new ArrayList<BowlDailyStatisticsBean>();
            synchronized (this) {
                for (Map.Entry<Long, Integer> entry : gramsByDay(pet.id, start, end).entrySet()) {
                    BowlDailyStatisticsBean day = new BowlDailyStatisticsBean();
                    day.day = entry.getKey();
                    day.consumption = entry.getValue();
                    bean.statistics.add(day);
                }
            }
            return bean;
        });

        // Deletes a record and answers the rest of its day.
        d.common(Hosts.DEVICE, "/bowl/delete", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                Feed feed = mFeeds.get(request.getLong("id"));
                if (feed == null || mState.ownerOf(feed.petId) != uid) {
                    throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such record");
                }
                mFeeds.remove(feed.id);
                return dailyInfo(feed.petId, PetsState.dayStart(feed.time));
            }
        });
    }

    private Bowl bowlOf(long petId) {
        for (Bowl bowl : mBowls.values()) {
            if (bowl.petId == petId) {
                return bowl;
            }
        }
        return null;
    }

    private static Feed parseFeed(String record) {
        if (record == null || record.length() != 18) {
            return null;
        }
        try {
            int[] fields = new int[6];
            for (int i = 0; i < 6; i++) {
                fields[i] = Integer.parseInt(record.substring(2 + i * 2, 4 + i * 2), 16);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setLenient(false);
            calendar.set(2000 + fields[0], fields[1] - 1, fields[2], fields[3], fields[4], fields[5]);
            Feed feed = new Feed();
            feed.time = calendar.getTimeInMillis();
            feed.grams = Integer.parseInt(record.substring(14, 18), 16);
            return feed;
        } catch (RuntimeException e) {
            StandInServer.log("bowl record not understood: " + record);
            return null;
        }
    }

    /** A record the bowl sent before (uploads are repeated when an answer is lost). */
    private boolean isStored(long petId, Feed feed) {
        for (Feed stored : mFeeds.values()) {
            if (stored.petId == petId && stored.time == feed.time && stored.grams == feed.grams) {
                return true;
            }
        }
        return false;
    }

    private BowlDailyInfoListBean dailyInfo(long petId, long day) {
        List<Feed> feeds = new ArrayList<Feed>();
        for (Feed feed : mFeeds.values()) {
            if (feed.petId == petId && feed.time >= day && feed.time < day + PetsState.DAY) {
                feeds.add(feed);
            }
        }
        Collections.sort(feeds, (a, b) -> Long.compare(a.time, b.time));
        BowlDailyInfoListBean bean = new BowlDailyInfoListBean();
        bean.info = new ArrayList<BowlDailyInfoBean>();
        for (Feed feed : feeds) {
            BowlDailyInfoBean info = new BowlDailyInfoBean();
            info.id = feed.id;
            info.time = feed.time;
            info.consumption = feed.grams;
            bean.info.add(info);
            bean.totalConsumption += feed.grams;
        }
        return bean;
    }

    /** The grams eaten each day (by the day's start) from start to before end, oldest first. */
    private Map<Long, Integer> gramsByDay(long petId, long start, long end) {
        Map<Long, Integer> days = new TreeMap<Long, Integer>();
        for (Feed feed : mFeeds.values()) {
            if (feed.petId == petId && feed.time >= start && feed.time < end) {
                long day = PetsState.dayStart(feed.time);
                days.put(day, (days.containsKey(day) ? days.get(day) : 0) + feed.grams);
            }
        }
        return days;
    }

    /** The daily grams (low, high) the seed's guide gives for the pet's race and weight. */
    private int[] guideRange(PetBean pet) {
        double kg = weightKg(pet);
        JsonObject guide = pet.breed == null ? null : mState.seedItem("feedGuides", "raceId", pet.breed.raceId);
        if (guide == null || kg <= 0) {
            return null;
        }
        return new int[] {(int) Math.round(kg * PetsState.num(guide, "minGramsPerKg")), (int) Math.round(kg * PetsState.num(guide, "maxGramsPerKg"))};
    }

    private static String trim(String text) {
        return text == null ? "" : text.trim();
    }
}
