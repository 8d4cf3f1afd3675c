package callara.client.android.server;

import com.google.gson.Gson;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.BasePageBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * What the social endpoints share: the server's accounts and the people part's state (follows,
 * favourites, comment notices), the seed, one clock that never gives the same millisecond twice
 * (list pages continue from an item's time), the ids of what users create, and the paging helpers.
 * The endpoints run one at a time on this object (common).
 */
class SocialState {

    static final Gson GSON = new Gson();

    static final long HOUR = 60L * 60L * 1000L;
    static final long DAY = 24L * HOUR;
    static final int DEFAULT_PAGE_SIZE = 20;

    /** Favourite types of PeopleState: news, study articles and circle posts. */
    static final int COLLECT_NEWS = 4;
    static final int COLLECT_STUDY = 6;
    static final int COLLECT_MOMENTS_POST = 7;

    /** Comment categories of UserCommentBean. */
    static final int COMMENT_SHARES = 1;
    static final int COMMENT_MOMENTS = 4;
    static final int COMMENT_NEWS = 6;
    static final int COMMENT_PARTY = 7;

    interface TimeOf<T> {
        long time(T item);
    }

    final ServerState server;
    final PeopleState people;
    final SocialSeed seed;
    /** When the server started: the seed's times count back from it. */
    final long startTime;

    private long mLastTime;
    /** Ids of what users create; the seed's ids are below 10000. */
    private long mLastId = 10000L;

    SocialState(ServerState server) {
        this.server = server;
        this.people = PeopleState.of(server);
        this.seed = SocialSeed.load();
        this.startTime = System.currentTimeMillis();
        mLastTime = startTime;
    }

    /**
     * Registers a COMMON_REQ endpoint that runs while no other social endpoint runs.
     */
    void common(Dispatcher dispatcher, String host, String path, final Dispatcher.CommonEndpoint endpoint) {
        dispatcher.common(host, path, request -> {
            synchronized (SocialState.this) {
                return endpoint.call(request);
            }
        });
    }

    synchronized long now() {
        mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
        return mLastTime;
    }

    synchronized long nextId() {
        return ++mLastId;
    }

    /**
     * A seed item's time: hours before the start, less its place in the list in milliseconds, so
     * that no two items share a time.
     */
    long seedTime(long hoursAgo, int index) {
        return startTime - hoursAgo * HOUR - index - 1;
    }

    // ---- users and pets ----

    /**
     * The user as the viewer sees it: an account's profile with the viewer's relation, note and
     * special mark (PeopleState), or one of the operators' users of the seed.
     */
    UserBean user(long uid, long viewer) {
        ServerState.Account account = server.account(uid);
        if (account != null) {
            return people.userFor(viewer, account);
        }
        UserBean operator = seed.operator(uid);
        if (operator != null) {
            return copy(operator, UserBean.class);
        }
        UserBean user = new UserBean();
        user.uid = uid;
        user.nickName = "User " + uid;
        return user;
    }

    /** The user's gender (1 male, 2 female), 0 when not known. */
    int gender(long uid) {
        ServerState.Account account = server.account(uid);
        return account == null || account.info.user == null ? 0 : account.info.user.gender;
    }

    int cityId(long uid) {
        ServerState.Account account = server.account(uid);
        return account == null || account.info.user == null ? 0 : account.info.user.cityId;
    }

    /**
     * The pet of the user's account with the id, as it is now, or null.
     */
    PetBean pet(long uid, long petId) {
        ServerState.Account account = server.account(uid);
        if (petId <= 0 || account == null || account.info.pets == null) {
            return null;
        }
        synchronized (account) {
            for (PetBean pet : account.info.pets) {
                if (pet != null && pet.id == petId) {
                    return copy(pet, PetBean.class);
                }
            }
        }
        return null;
    }

    boolean follows(long uid, long target) {
        return uid != 0 && people.follows(uid, target);
    }

    /**
     * Whether the user has the item of the favourite type among its favourites.
     */
    boolean collected(long uid, int type, long targetId) {
        synchronized (people) {
            for (PeopleState.Collect collect : people.collects) {
                if (collect.uid == uid && collect.type == type && collect.targetId == targetId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets a field that the bean keeps private (its flags read through methods only).
     */
    static void setField(Object bean, String name, Object value) {
        try {
            java.lang.reflect.Field field = bean.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(bean, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> T copy(Object bean, Class<T> type) {
        return bean == null ? null : GSON.fromJson(GSON.toJson(bean), type);
    }

    // ---- paging ----

    /**
     * One page of a list ordered by time, newest first or oldest first: the items after the
     * cursor (a time from the previous page, 0 for the first page), at most pageSize of them. The
     * page gets the last item's time as the next cursor and the size of the whole list as count.
     */
    static <T> List<T> pageByTime(List<T> items, TimeOf<T> timeOf, boolean newestFirst, long cursor, int pageSize,
                                  BasePageBean page) {
        int size = pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE;
        List<T> result = new ArrayList<T>();
        for (T item : items) {
            long time = timeOf.time(item);
            if (cursor > 0 && (newestFirst ? time >= cursor : time <= cursor)) {
                continue;
            }
            if (result.size() == size) {
                break;
            }
            result.add(item);
        }
        if (page != null) {
            page.time = result.isEmpty() ? cursor : timeOf.time(result.get(result.size() - 1));
            page.count = items.size();
        }
        return result;
    }

    /**
     * Page pageNum (from 1) of the list; the page's count is the size of the whole list.
     */
    static <T> List<T> pageByNumber(List<T> items, long pageNum, int pageSize, BasePageBean page) {
        int size = pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE;
        long from = (Math.max(1L, pageNum) - 1L) * size;
        List<T> result = new ArrayList<T>();
        for (long i = from; i < items.size() && i < from + size; i++) {
            result.add(items.get((int) i));
        }
        if (page != null) {
            page.count = items.size();
        }
        return result;
    }

    /**
     * The distance in metres between two places given in millionths of a degree.
     */
    static int distance(long lat1, long lng1, long lat2, long lng2) {
        double phi1 = Math.toRadians(lat1 / 1e6);
        double phi2 = Math.toRadians(lat2 / 1e6);
        double dPhi = phi2 - phi1;
        double dLambda = Math.toRadians((lng2 - lng1) / 1e6);
        double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
        return (int) Math.round(6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** The start of the server's local day that holds the time. */
    static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    static String text(CommonRequest request, String name) {
        String value = request.getString(name);
        return value == null ? "" : value.trim();
    }

    static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword.toLowerCase());
    }
}
