package callara.client.android.server;

import com.google.gson.Gson;

import callara.client.android.library.bean.ContactUserBean;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.ReportMessageBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserNoticeBean;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * What the stand-in server keeps about people beside the accounts of ServerState: follows,
 * special follows, black lists, notes, chat settings, last known places, uploaded contacts,
 * authentication requests, delivery addresses, favourites, posters, comment notices, reports and
 * chosen chat backgrounds. One instance per ServerState (of).
 *
 * Other parts hand in what only they know, from their own endpoints:
 * registerLookup(type, lookup) for their items by favourite type (1 expert help, 2 adoption,
 * 3 mating, 4 news, 5 city shop, 6 study, 7 moments post), posted(uid, posterType, id) when a user
 * posts one (poster types 1 expert help, 2 adoption, 3 mating, 4 moments post), commented(...) when
 * a user comments on another's item, liked(...) when a user likes another's share, and
 * located(uid, lat, lng) when a user's place is known.
 *
 * What a user is to be told (follow notices, the operators' welcome notice, and the counts of new
 * comments and likes) waits here until the chat socket hands it on (ChatServer, through the notice
 * listener).
 */
public class PeopleState {

    /** Another part's item by id, as the app's bean for it, or null when there is none (any more). */
    public interface Lookup {
        Object find(long id);
    }

    /** Told the uid of a user who has something new to be told. */
    public interface NoticeListener {
        void noticed(long uid);
    }

    /** The notice types of UserNoticeBean: a user followed one; an operator's notice. */
    static final int NOTICE_FOLLOW = 1;
    static final int NOTICE_SYSTEM = 4;

    static class Collect {
        long id;
        long uid;
        int type;
        long targetId;
        long createTime;
    }

    static class Poster {
        long uid;
        int type;
        long id;
        long createTime;
    }

    static class CommentNotice {
        long ownerUid;
        long commenterUid;
        int type;
        Object targetObject;
        long createTime;
    }

    static class Report {
        long uid;
        int type;
        long targetId;
        String reason;
        int reportType;
        List<ReportMessageBean> chatMessages;
        long createTime;
    }

    private static final Gson GSON = new Gson();
    private static final Map<ServerState, PeopleState> INSTANCES = new WeakHashMap<ServerState, PeopleState>();

    /** The first uid ServerState hands out: its sequence counts up from 100000, one uid an account. */
    private static final long FIRST_UID = 100001L;

    private final ServerState mState;
    private long mLastTime;
    private long mLastId;

    /** uid -> the uids it follows, with when. */
    final Map<Long, LinkedHashMap<Long, Long>> following = new HashMap<Long, LinkedHashMap<Long, Long>>();
    /** uid -> the uids that follow it, with when. */
    final Map<Long, LinkedHashMap<Long, Long>> fans = new HashMap<Long, LinkedHashMap<Long, Long>>();
    final Map<Long, Set<Long>> special = new HashMap<Long, Set<Long>>();
    /** uid -> the uids it put on its black list, with when. */
    final Map<Long, LinkedHashMap<Long, Long>> blacks = new HashMap<Long, LinkedHashMap<Long, Long>>();
    final Map<Long, Map<Long, String>> notes = new HashMap<Long, Map<Long, String>>();
    final Map<Long, Map<Long, Integer>> chatPrivacy = new HashMap<Long, Map<Long, Integer>>();
    /** uid -> {lat, lng} in millionths of a degree. */
    final Map<Long, long[]> locations = new HashMap<Long, long[]>();
    /** uid -> its uploaded phone contacts by number. */
    final Map<Long, Map<String, ContactUserBean>> phoneContacts = new HashMap<Long, Map<String, ContactUserBean>>();
    /** uid -> its uploaded Weibo friends by Weibo uid. */
    final Map<Long, Map<String, ContactUserBean>> weiboContacts = new HashMap<Long, Map<String, ContactUserBean>>();
    final Map<Long, AuthInfoBean> authInfos = new HashMap<Long, AuthInfoBean>();
    /** Uids whose authentication request waits for review. */
    final Set<Long> authPending = new HashSet<Long>();
    final Map<Long, List<DeliveryAddressBean>> addresses = new HashMap<Long, List<DeliveryAddressBean>>();
    final List<Collect> collects = new ArrayList<Collect>();
    final List<Poster> posters = new ArrayList<Poster>();
    final List<CommentNotice> comments = new ArrayList<CommentNotice>();
    final List<Report> reports = new ArrayList<Report>();
    /** uid -> chat partner uid (0 for every chat) -> chat background id. */
    final Map<Long, Map<Long, Long>> chatBackgrounds = new HashMap<Long, Map<Long, Long>>();
    final Map<Integer, Lookup> lookups = new HashMap<Integer, Lookup>();
    /** uid -> the notices not yet acknowledged on the chat socket, oldest first. */
    final Map<Long, List<UserNoticeBean>> notices = new HashMap<Long, List<UserNoticeBean>>();
    /** uid -> the comments, and the likes, not yet counted to the user on the chat socket. */
    final Map<Long, ReceiveUnReadMessageCountRequestBody> unreadComments = new HashMap<Long, ReceiveUnReadMessageCountRequestBody>();
    final Map<Long, ReceiveUnReadMessageCountRequestBody> unreadLikes = new HashMap<Long, ReceiveUnReadMessageCountRequestBody>();
    private NoticeListener mNoticeListener;
    /** The operators' notice to each new account, or null for none (PeopleEndpoints sets it from people.json). */
    UserNoticeBean welcomeNotice;

    private PeopleState(ServerState state) {
        mState = state;
    }

    public static PeopleState of(ServerState state) {
        synchronized (INSTANCES) {
            PeopleState people = INSTANCES.get(state);
            if (people == null) {
                people = new PeopleState(state);
                INSTANCES.put(state, people);
            }
            return people;
        }
    }

    public synchronized void registerLookup(int collectType, Lookup lookup) {
        lookups.put(collectType, lookup);
    }

    public synchronized void posted(long uid, int posterType, long id) {
        Poster poster = new Poster();
        poster.uid = uid;
        poster.type = posterType;
        poster.id = id;
        poster.createTime = now();
        posters.add(poster);
    }

    /**
     * A comment notice for the owner of the item commented on: type is the comment category of
     * UserCommentBean (1 shares, 2 adoption, 3 mating, 4 moments, 5 expert help, 6 news, 7 parties)
     * and targetObject its bean for that category (UserShareReviewBean ...).
     */
    public synchronized void commented(long ownerUid, long commenterUid, int type, Object targetObject) {
        if (ownerUid == commenterUid) {
            return;
        }
        CommentNotice notice = new CommentNotice();
        notice.ownerUid = ownerUid;
        notice.commenterUid = commenterUid;
        notice.type = type;
        notice.targetObject = targetObject;
        notice.createTime = now();
        comments.add(notice);
        unread(unreadComments, ownerUid, nickName(commenterUid) + " commented on your post");
    }

    /** Counts a new like of the owner's share for the owner. */
    public synchronized void liked(long ownerUid, long likerUid) {
        if (ownerUid != likerUid) {
            unread(unreadLikes, ownerUid, nickName(likerUid) + " liked your share");
        }
    }

    /** A notice for the followed user that the follower follows it now. */
    synchronized void followed(long uid, long followerUid) {
        ServerState.Account follower = mState.account(followerUid);
        UserNoticeBean notice = new UserNoticeBean();
        notice.type = NOTICE_FOLLOW;
        notice.user = follower == null ? null : userFor(uid, follower);
        notice.content = nickName(followerUid) + " followed you";
        notice(uid, notice);
    }

    /** The operators' welcome notice for a new account. */
    public synchronized void welcome(long uid) {
        if (welcomeNotice != null) {
            notice(uid, GSON.fromJson(GSON.toJson(welcomeNotice), UserNoticeBean.class));
        }
    }

    private void notice(long uid, UserNoticeBean notice) {
        notice.id = nextId();
        notice.createTime = now();
        List<UserNoticeBean> mine = notices.get(uid);
        if (mine == null) {
            mine = new ArrayList<UserNoticeBean>();
            notices.put(uid, mine);
        }
        mine.add(notice);
        notifyListener(uid);
    }

    public synchronized void setNoticeListener(NoticeListener listener) {
        mNoticeListener = listener;
    }

    /** The user's notices that wait for its acknowledgement. */
    synchronized List<UserNoticeBean> noticesOf(long uid) {
        List<UserNoticeBean> mine = notices.get(uid);
        return mine == null ? new ArrayList<UserNoticeBean>() : new ArrayList<UserNoticeBean>(mine);
    }

    /** Drops the user's notices up to the one acknowledged (ids count up). */
    synchronized void noticesRead(long uid, long lastId) {
        List<UserNoticeBean> mine = notices.get(uid);
        if (mine != null) {
            mine.removeIf(notice -> notice.id <= lastId);
        }
    }

    /** The count of the user's new comments (or likes) since it was last taken, or null for none. */
    synchronized ReceiveUnReadMessageCountRequestBody takeUnread(Map<Long, ReceiveUnReadMessageCountRequestBody> counts, long uid) {
        return counts.remove(uid);
    }

    private void unread(Map<Long, ReceiveUnReadMessageCountRequestBody> counts, long uid, String content) {
        ReceiveUnReadMessageCountRequestBody count = counts.get(uid);
        if (count == null) {
            count = new ReceiveUnReadMessageCountRequestBody();
            counts.put(uid, count);
        }
        count.num++;
        count.content = content;
        count.createTime = now();
        notifyListener(uid);
    }

    private void notifyListener(long uid) {
        if (mNoticeListener != null) {
            mNoticeListener.noticed(uid);
        }
    }

    private String nickName(long uid) {
        ServerState.Account account = mState.account(uid);
        if (account == null) {
            return "Someone";
        }
        synchronized (account) {
            return account.info.user.nickName;
        }
    }

    public synchronized void located(long uid, long lat, long lng) {
        if (lat != 0 || lng != 0) {
            locations.put(uid, new long[] {lat, lng});
        }
    }

    /** Where the user was last seen (lat, lng), or null. */
    public synchronized long[] placeOf(long uid) {
        return locations.get(uid);
    }

    /**
     * The profile of the account as the viewer sees it: the viewer's relation, note, special mark
     * and chat setting on the user, and whether the viewer put it on the black list.
     */
    public synchronized UserInfoBean userInfoFor(long viewer, ServerState.Account account) {
        UserInfoBean info;
        synchronized (account) {
            info = GSON.fromJson(GSON.toJson(account.info), UserInfoBean.class);
        }
        info.user = userFor(viewer, account);
        info.isBlack = isBlack(viewer, account.uid) ? 1 : 2;
        return info;
    }

    /**
     * The account's user as the viewer sees it (see userInfoFor).
     */
    public synchronized UserBean userFor(long viewer, ServerState.Account account) {
        UserBean user;
        synchronized (account) {
            user = GSON.fromJson(GSON.toJson(account.info.user), UserBean.class);
        }
        long uid = account.uid;
        user.relation = relation(viewer, uid);
        user.note = get(notes, viewer, uid);
        user.setSpecial(special.containsKey(viewer) && special.get(viewer).contains(uid));
        Integer privacy = get(chatPrivacy, viewer, uid);
        user.chatPrivacy = privacy == null ? 0 : privacy;
        return user;
    }

    /**
     * 0 none, 2 the viewer follows the user, 3 the user follows the viewer, 4 both.
     */
    synchronized int relation(long viewer, long uid) {
        boolean follows = follows(viewer, uid);
        boolean followed = follows(uid, viewer);
        if (follows && followed) {
            return 4;
        } else if (follows) {
            return 2;
        } else if (followed) {
            return 3;
        }
        return 0;
    }

    synchronized boolean follows(long uid, long target) {
        return following.containsKey(uid) && following.get(uid).containsKey(target);
    }

    synchronized boolean isBlack(long uid, long target) {
        return blacks.containsKey(uid) && blacks.get(uid).containsKey(target);
    }

    /** Every registered account, in the order they registered. */
    List<ServerState.Account> accounts() {
        List<ServerState.Account> accounts = new ArrayList<ServerState.Account>();
        for (long uid = FIRST_UID; ; uid++) {
            ServerState.Account account = mState.account(uid);
            if (account == null) {
                return accounts;
            }
            accounts.add(account);
        }
    }

    /** A time in milliseconds, later than any handed out before, so that times order items. */
    synchronized long now() {
        mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
        return mLastTime;
    }

    synchronized long nextId() {
        return ++mLastId;
    }

    static <V> V get(Map<Long, ? extends Map<Long, V>> map, long uid, long target) {
        Map<Long, V> values = map.get(uid);
        return values == null ? null : values.get(target);
    }
}
