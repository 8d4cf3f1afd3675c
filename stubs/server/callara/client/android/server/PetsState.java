package callara.client.android.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.BasePageBean;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the pets and devices endpoints share: the pets users add (kept also in their account's pet
 * list, so the user info shows them), the operators' content of stubs/server/seed/pets.json, one
 * clock that never gives the same millisecond twice (list pages continue from an item's time) and
 * the paging helpers. One instance per server, shared by PetsEndpoints and DevicesEndpoints.
 */
class PetsState {

    static final Gson GSON = new Gson();

    /** Error codes of the app's HttpExceptionFilter that these endpoints answer with. */
    static final int PET_NOT_EXIST = 6200;
    static final int NO_UPDATE_PET_INFO_PERMISSION = 6202;
    static final int PET_FOOD_NO_EXIST = 6203;

    static final long DAY = 24L * 60L * 60L * 1000L;

    private static final Map<ServerState, PetsState> sStates = new WeakHashMap<ServerState, PetsState>();

    /** Where the seed's pictures are served, as plain placeholders (PetServicesEndpoints). */
    static final String IMAGES_PATH = "/seed/";

    final ServerState server;
    private final JsonObject mSeed;
    /** The file names of the pictures the seed names under IMAGES_PATH. */
    final Set<String> seedImages = new HashSet<String>();
    private final AtomicLong mIds = new AtomicLong(1000L);
    private long mLastTime;

    /** The pets by id, and the uid each one belongs to. */
    private final Map<Long, PetBean> mPets = new HashMap<Long, PetBean>();
    private final Map<Long, Long> mPetOwners = new HashMap<Long, Long>();
    /** The food chosen for each pet. */
    final Map<Long, Integer> petFoods = new HashMap<Long, Integer>();

    private PetsState(ServerState server) {
        this.server = server;
        mSeed = readSeed();
        Matcher matcher = Pattern.compile(Pattern.quote(Hosts.WEB + IMAGES_PATH) + "([^\"/]+\\.png)").matcher(mSeed.toString());
        while (matcher.find()) {
            seedImages.add(matcher.group(1));
        }
    }

    static synchronized PetsState of(ServerState server) {
        PetsState state = sStates.get(server);
        if (state == null) {
            state = new PetsState(server);
            sStates.put(server, state);
        }
        return state;
    }

    private static JsonObject readSeed() {
        File file = new File(System.getProperty("user.dir"), "stubs/server/seed/pets.json");
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        } catch (Exception e) {
            StandInServer.log("cannot read " + file + ": " + e);
            return new JsonObject();
        }
    }

    // ---- seed ----

    /** The items of a seed list, as JSON objects. */
    List<JsonObject> seed(String name) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        if (mSeed.has(name) && mSeed.get(name).isJsonArray()) {
            for (JsonElement element : mSeed.getAsJsonArray(name)) {
                items.add(element.getAsJsonObject());
            }
        }
        return items;
    }

    JsonObject seedObject(String name) {
        return mSeed.has(name) && mSeed.get(name).isJsonObject() ? mSeed.getAsJsonObject(name) : new JsonObject();
    }

    JsonArray seedArray(String name) {
        return mSeed.has(name) && mSeed.get(name).isJsonArray() ? mSeed.getAsJsonArray(name) : new JsonArray();
    }

    /** The seed item of the list whose field has the value, or null. */
    JsonObject seedItem(String name, String field, long value) {
        for (JsonObject item : seed(name)) {
            if (item.has(field) && item.get(field).getAsLong() == value) {
                return item;
            }
        }
        return null;
    }

    static <T> T bean(JsonObject item, Class<T> type) {
        return item == null ? null : GSON.fromJson(item, type);
    }

    static long num(JsonObject item, String field) {
        return item.has(field) && !item.get(field).isJsonNull() ? item.get(field).getAsLong() : 0L;
    }

    static String text(JsonObject item, String field) {
        return item.has(field) && !item.get(field).isJsonNull() ? item.get(field).getAsString() : "";
    }

    static boolean flag(JsonObject item, String field) {
        return item.has(field) && item.get(field).getAsBoolean();
    }

    // ---- the people part's favourites, posts and comment notices (PeopleState) ----

    /** Favourite types of PeopleState for this part's items. */
    static final int COLLECT_HELP = 1;
    static final int COLLECT_ADOPT = 2;
    static final int COLLECT_MATE = 3;
    static final int COLLECT_SHOP = 5;
    /** Poster types of PeopleState. */
    static final int POSTER_HELP = 1;
    static final int POSTER_ADOPT = 2;
    static final int POSTER_MATE = 3;
    /** Comment categories of UserCommentBean. */
    static final int COMMENT_ADOPT = 2;
    static final int COMMENT_MATE = 3;
    static final int COMMENT_HELP = 5;

    /** Call it holding none of this part's locks: PeopleState calls back into the lookups. */
    PeopleState people() {
        return PeopleState.of(server);
    }

    /** Whether the user keeps the item among their favourites. */
    boolean isCollected(long uid, int type, long targetId) {
        PeopleState people = people();
        synchronized (people) {
            for (PeopleState.Collect collect : people.collects) {
                if (collect.uid == uid && collect.type == type && collect.targetId == targetId) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- ids and time ----

    long newId() {
        return mIds.incrementAndGet();
    }

    /** The current time in milliseconds, later than any time given before. */
    synchronized long now() {
        mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
        return mLastTime;
    }

    // ---- users ----

    /**
     * The user as lists show it: the profile without its pet list, or with only the pets given.
     */
    UserBean user(long uid) {
        ServerState.Account account = server.account(uid);
        UserBean user = new UserBean();
        user.uid = uid;
        if (account != null && account.info != null && account.info.user != null) {
            UserBean profile = account.info.user;
            user.nickName = profile.nickName;
            user.icon = profile.icon;
            user.gender = profile.gender;
            user.cityId = profile.cityId;
            user.cityName = profile.cityName;
            user.address = profile.address;
            user.level = profile.level;
            user.vip = profile.vip;
            user.authFlag = profile.authFlag;
            user.authExplain = profile.authExplain;
            user.expert = profile.expert;
            user.signText = profile.signText;
        } else {
            user.nickName = "User" + uid;
        }
        return user;
    }

    // ---- pets ----

    /** The account's pet list, which the user info carries. */
    List<PetBean> accountPets(long uid) {
        ServerState.Account account = server.account(uid);
        if (account == null || account.info == null) {
            return new ArrayList<PetBean>();
        }
        synchronized (account) {
            if (!(account.info.pets instanceof CopyOnWriteArrayList)) {
                // The user info is written out while pets are added and removed.
                List<PetBean> pets = account.info.pets != null ? account.info.pets
                        : account.info.user != null && account.info.user.pets != null ? account.info.user.pets : new ArrayList<PetBean>();
                account.info.pets = new CopyOnWriteArrayList<PetBean>(pets);
            }
            if (account.info.user != null) {
                account.info.user.pets = account.info.pets;
            }
            return account.info.pets;
        }
    }

    synchronized void addPet(long uid, PetBean pet) {
        mPets.put(pet.id, pet);
        mPetOwners.put(pet.id, uid);
        accountPets(uid).add(pet);
    }

    synchronized void removePet(long petId) {
        Long uid = mPetOwners.remove(petId);
        mPets.remove(petId);
        petFoods.remove(petId);
        if (uid != null) {
            List<PetBean> pets = accountPets(uid);
            for (int i = pets.size() - 1; i >= 0; i--) {
                if (pets.get(i).id == petId) {
                    pets.remove(i);
                }
            }
        }
    }

    /** The pet, or PET_NOT_EXIST. */
    synchronized PetBean pet(long petId) throws ApiError {
        PetBean pet = mPets.get(petId);
        if (pet == null) {
            throw new ApiError(PET_NOT_EXIST, "no such pet");
        }
        return pet;
    }

    /** The pet of the user, or the error the app shows when it is missing or someone else's. */
    synchronized PetBean ownPet(long uid, long petId) throws ApiError {
        PetBean pet = pet(petId);
        if (ownerOf(petId) != uid) {
            throw new ApiError(NO_UPDATE_PET_INFO_PERMISSION, "not your pet");
        }
        return pet;
    }

    synchronized long ownerOf(long petId) {
        Long uid = mPetOwners.get(petId);
        return uid == null ? 0L : uid;
    }

    synchronized List<PetBean> petsOf(long uid) {
        return new ArrayList<PetBean>(accountPets(uid));
    }

    synchronized List<PetBean> allPets() {
        return new ArrayList<PetBean>(mPets.values());
    }

    // ---- paging ----

    interface TimeOf<T> {
        long time(T item);
    }

    /**
     * One page of a list sorted newest first, continuing after the item whose time is the cursor
     * (0 for the first page); the page's time is the last item's, the cursor of the next page.
     */
    static <T> List<T> pageByTime(List<T> newestFirst, TimeOf<T> timeOf, long cursor, int pageSize, BasePageBean page) {
        List<T> result = new ArrayList<T>();
        int size = pageSize > 0 ? pageSize : 20;
        for (T item : newestFirst) {
            if (cursor > 0 && timeOf.time(item) >= cursor) {
                continue;
            }
            if (result.size() == size) {
                break;
            }
            result.add(item);
        }
        page.count = newestFirst.size();
        page.time = result.isEmpty() ? cursor : timeOf.time(result.get(result.size() - 1));
        return result;
    }

    /** Page pageNum (from 1) of the list. */
    static <T> List<T> pageByNumber(List<T> items, int pageNum, int pageSize, BasePageBean page) {
        int size = pageSize > 0 ? pageSize : 20;
        int from = (Math.max(pageNum, 1) - 1) * size;
        List<T> result = from >= items.size() ? new ArrayList<T>()
                : new ArrayList<T>(items.subList(from, Math.min(items.size(), from + size)));
        if (page != null) {
            page.count = items.size();
            page.time = System.currentTimeMillis();
        }
        return result;
    }

    /** Sorts the list newest first by the time. */
    static <T> void sortNewestFirst(List<T> items, final TimeOf<T> timeOf) {
        Collections.sort(items, (a, b) -> Long.compare(timeOf.time(b), timeOf.time(a)));
    }

    /** The distance in metres between two points given in millionths of a degree. */
    static int distance(long lat1, long lng1, long lat2, long lng2) {
        double p1 = Math.toRadians(lat1 / 1e6);
        double p2 = Math.toRadians(lat2 / 1e6);
        double dp = p2 - p1;
        double dl = Math.toRadians((lng2 - lng1) / 1e6);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return (int) Math.round(6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** The start of the day of the time, in the server's (and the app's) time zone. */
    static long dayStart(long time) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The strings of a JSON array parameter, or an empty list. */
    static List<String> strings(CommonRequest request, String name) {
        List<String> result = new ArrayList<String>();
        if (request.has(name) && request.param().get(name).isJsonArray()) {
            for (JsonElement element : request.param().getAsJsonArray(name)) {
                result.add(element.getAsString());
            }
        }
        return result;
    }

    /** The numbers of a JSON array parameter, or an empty list. */
    static List<Long> longs(CommonRequest request, String name) {
        List<Long> result = new ArrayList<Long>();
        if (request.has(name) && request.param().get(name).isJsonArray()) {
            for (JsonElement element : request.param().getAsJsonArray(name)) {
                result.add(element.getAsLong());
            }
        }
        return result;
    }
}
