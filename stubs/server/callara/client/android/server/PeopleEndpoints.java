package callara.client.android.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.ChatBackgroundBean;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.ConditionBean;
import callara.client.android.library.bean.ConditionListBean;
import callara.client.android.library.bean.ContactUserBean;
import callara.client.android.library.bean.ContentBean;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.FansUserBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.NearUserBean;
import callara.client.android.library.bean.NoteBean;
import callara.client.android.library.bean.NoticeSystemUserBean;
import callara.client.android.library.bean.OccupationInfoBean;
import callara.client.android.library.bean.OccupationListBean;
import callara.client.android.library.bean.POIBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.bean.ReportMessageBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCommentBean;
import callara.client.android.library.bean.UserNoticeBean;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.http.bean.ChatPrivacyBean;
import callara.client.android.library.http.bean.GetBlackUserList;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.http.bean.GetContactUsersBean;
import callara.client.android.library.http.bean.GetDeliveryAddressBean;
import callara.client.android.library.http.bean.GetDeliveryAddressListBean;
import callara.client.android.library.http.bean.GetMyCollectsBean;
import callara.client.android.library.http.bean.GetMyPostsBean;
import callara.client.android.library.http.bean.GetPOIListBean;
import callara.client.android.library.http.bean.GetRecommendUsersBean;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.http.bean.GetUserCommentsBean;
import callara.client.android.library.http.bean.GetUserFansesBean;
import callara.client.android.library.http.bean.GetUserFriendsBean;
import callara.client.android.library.http.bean.NearUserListBean;
import callara.client.android.library.http.bean.SysUserInfoBean;
import callara.client.android.library.http.bean.UploadContactsBean;
import callara.client.android.library.http.bean.UserListBean;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * People: searching, nearby and recommended users, follows, followers and friends, the black
 * list, notes, chat settings, reports, authentication, delivery addresses, favourites, posters
 * and comment notices (UserHttpProtocol, and the near users of ServicesHttpProtocol), places and
 * chat backgrounds (ChatHttpProtocol), space backgrounds. State is PeopleState; the operators'
 * accounts, occupations, authentication conditions, backgrounds and places come from
 * stubs/server/seed/people.json. Backgrounds and icons of the seed are served as plain coloured
 * pictures from the upload host.
 */
class PeopleEndpoints {

    private static final Gson GSON = new Gson();
    private static final String SEED = "stubs/server/seed/people.json";
    private static final int DEFAULT_PAGE_SIZE = 20;

    /** Error codes of the app's HttpExceptionFilter. */
    private static final int BLACK_CANNOT_ATTENTION = 5102;
    private static final int USER_AUTH_IS_PENDING = 6303;

    /** The report type of a user (ReportActivity.REPORT_USER). */
    private static final int REPORT_USER = 2;
    /** The background type of a user's space. */
    private static final int BACKGROUND_SPACE = 1;
    /** Chat background ids the app keeps itself: the default and a photo of the user's. */
    private static final long BACKGROUND_DEFAULT = -1L;
    private static final long BACKGROUND_PHOTO = -2L;
    /** The operators' account that writes the news (people.json). */
    private static final long NEWS_EDITORS_UID = 10002L;

    private static final Pattern SEED_IMAGE = Pattern.compile("/seed/people/([a-z]+)-(\\d+)-(\\d+)x(\\d+)\\.png.*");

    /** What people.json holds. */
    static class Seed {
        List<SysUserInfoBean> systemUsers;
        WelcomeNotice welcomeNotice;
        List<OccupationInfoBean> occupations;
        List<Condition> authConditions;
        List<ChatBackgroundBean> chatBackgrounds;
        List<ChatBackgroundBean> spaceBackgrounds;
        List<POIBean> places;
    }

    /** The notice that an operator's account (uid) sends each new account. */
    static class WelcomeNotice {
        long uid;
        String content;
    }

    /** An authentication condition, met when the user's value of rule reaches min. */
    static class Condition {
        long id;
        String condition;
        String content;
        String rule;
        int min;
    }

    private ServerState mState;
    private PeopleState mPeople;
    private Seed mSeed;
    private final Map<String, byte[]> mImages = new ConcurrentHashMap<String, byte[]>();

    void register(Dispatcher dispatcher) {
        mState = dispatcher.state();
        mPeople = PeopleState.of(mState);
        mSeed = loadSeed();
        for (SysUserInfoBean user : mSeed.systemUsers) {
            user.icon = image("system", user.uid, 160, 160);
        }
        for (OccupationInfoBean group : mSeed.occupations) {
            group.icon = image("group", group.groupId, 160, 160);
        }
        if (mSeed.welcomeNotice != null) {
            UserNoticeBean welcome = new UserNoticeBean();
            welcome.type = PeopleState.NOTICE_SYSTEM;
            welcome.user = systemUserBean(systemUser(mSeed.welcomeNotice.uid));
            welcome.content = mSeed.welcomeNotice.content;
            NoticeSystemUserBean common = new NoticeSystemUserBean();
            common.content = mSeed.welcomeNotice.content;
            welcome.common = common;
            synchronized (mPeople) {
                mPeople.welcomeNotice = welcome;
            }
        }

        registerUsers(dispatcher);
        registerFollows(dispatcher);
        registerSettings(dispatcher);
        registerProfile(dispatcher);
        registerContent(dispatcher);
        registerChat(dispatcher);

        dispatcher.raw(Hosts.UPLOAD, "/seed/people/*", (exchange, path) -> {
            Matcher matcher = SEED_IMAGE.matcher(path);
            if (!matcher.matches()) {
                Dispatcher.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            Dispatcher.send(exchange, 200, "image/png", picture(matcher.group(1), Long.parseLong(matcher.group(2)),
                    Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4))));
        });
    }

    // ---------------------------------------------------------------- finding users

    private void registerUsers(Dispatcher dispatcher) {
        dispatcher.common(Hosts.BIZ, "/search/getUserByKeyword", request -> {
            long viewer = request.uid();
            String keyword = request.getString("keyword");
            if (keyword == null || keyword.trim().isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no keyword");
            }
            keyword = keyword.trim().toLowerCase(Locale.ROOT);
            int type = request.getInt("type");
            List<UserBean> found = new ArrayList<UserBean>();
            for (ServerState.Account account : mPeople.accounts()) {
                if (account.uid == viewer) {
                    continue;
                }
                UserBean user = mPeople.userFor(viewer, account);
                if (matchesRelation(type, user.relation) && (contains(user.nickName, keyword)
                        || contains(user.note, keyword) || String.valueOf(user.uid).contains(keyword))) {
                    found.add(user);
                }
            }
            UserListBean result = new UserListBean();
            result.users = pageByNumber(found, request.getInt("pageNum"), request.getInt("pageSize"));
            result.count = found.size();
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/search/nearUsers", request -> {
            final long viewer = request.requireUid();
            long lat = request.getLong("lat");
            long lng = request.getLong("lng");
            mPeople.located(viewer, lat, lng);
            long[] here;
            synchronized (mPeople) {
                here = mPeople.locations.get(viewer);
            }
            List<NearUserBean> near = new ArrayList<NearUserBean>();
            if (here != null) {
                for (ServerState.Account account : mPeople.accounts()) {
                    long[] there;
                    synchronized (mPeople) {
                        there = mPeople.locations.get(account.uid);
                    }
                    if (account.uid == viewer || there == null || blocked(viewer, account.uid)) {
                        continue;
                    }
                    NearUserBean user = GSON.fromJson(GSON.toJsonTree(mPeople.userFor(viewer, account)), NearUserBean.class);
                    user.distance = distance(here[0], here[1], there[0], there[1]);
                    near.add(user);
                }
            }
            Collections.sort(near, new Comparator<NearUserBean>() {
                @Override
                public int compare(NearUserBean a, NearUserBean b) {
                    return Integer.compare(a.distance, b.distance);
                }
            });
            NearUserListBean result = new NearUserListBean();
            result.nearUsers = pageByNumber(near, request.getInt("pageNum"), request.getInt("pageSize"));
            result.count = near.size();
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/friend/recommend", request -> {
            long viewer = request.requireUid();
            final Map<Long, Integer> fanCounts = new HashMap<Long, Integer>();
            List<UserBean> users = new ArrayList<UserBean>();
            for (ServerState.Account account : mPeople.accounts()) {
                if (account.uid == viewer || mPeople.follows(viewer, account.uid) || blocked(viewer, account.uid)) {
                    continue;
                }
                users.add(mPeople.userFor(viewer, account));
                fanCounts.put(account.uid, fans(account.uid).size());
            }
            // the most followed first, then the newest
            Collections.sort(users, new Comparator<UserBean>() {
                @Override
                public int compare(UserBean a, UserBean b) {
                    int byFans = Integer.compare(fanCounts.get(b.uid), fanCounts.get(a.uid));
                    return byFans != 0 ? byFans : Long.compare(b.uid, a.uid);
                }
            });
            GetRecommendUsersBean result = new GetRecommendUsersBean();
            result.users = pageByNumber(users, request.getInt("pageNum"), request.getInt("pageSize"));
            result.count = users.size();
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/user/sysUserInfo", request -> {
            SysUserInfoBean user = systemUser(request.getLong("uid"));
            if (user == null) {
                throw new ApiError(ApiError.USER_NOT_EXIST, "no such user");
            }
            return user;
        });

        dispatcher.common(Hosts.BIZ, "/user/contactsUserUpload", request -> {
            uploadContacts(request, mPeople.phoneContacts);
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/user/weiboContactsUserUpload", request -> {
            uploadContacts(request, mPeople.weiboContacts);
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/user/getUploadContactsUser",
                request -> contactUsers(request.requireUid(), mPeople.phoneContacts, 1));

        dispatcher.common(Hosts.BIZ, "/user/getUploadWeiboContactsUser",
                request -> contactUsers(request.requireUid(), mPeople.weiboContacts, 2));
    }

    /**
     * Search type 2 keeps those the viewer follows, 3 its followers, 4 its friends (following each
     * other); any other type keeps everyone.
     */
    private static boolean matchesRelation(int type, int relation) {
        switch (type) {
            case 2:
                return relation == 2 || relation == 4;
            case 3:
                return relation == 3 || relation == 4;
            case 4:
                return relation == 4;
            default:
                return true;
        }
    }

    private void uploadContacts(CommonRequest request, Map<Long, Map<String, ContactUserBean>> contacts) throws ApiError {
        long uid = request.requireUid();
        UploadContactsBean upload = GSON.fromJson(request.param(), UploadContactsBean.class);
        if (upload.list == null) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "no contacts");
        }
        synchronized (mPeople) {
            Map<String, ContactUserBean> mine = contacts.get(uid);
            if (mine == null) {
                mine = new LinkedHashMap<String, ContactUserBean>();
                contacts.put(uid, mine);
            }
            for (ContactUserBean contact : upload.list) {
                if (contact.account != null && !contact.account.isEmpty()) {
                    mine.put(contact.account, contact);
                }
            }
        }
    }

    /**
     * The uploaded contacts that have an account of the login type (1 mobile number, 2 Weibo).
     */
    private GetContactUsersBean contactUsers(long uid, Map<Long, Map<String, ContactUserBean>> contacts, int loginType) {
        List<ContactUserBean> uploaded;
        synchronized (mPeople) {
            Map<String, ContactUserBean> mine = contacts.get(uid);
            uploaded = mine == null ? new ArrayList<ContactUserBean>() : new ArrayList<ContactUserBean>(mine.values());
        }
        GetContactUsersBean result = new GetContactUsersBean();
        result.users = new ArrayList<ContactUserBean>();
        for (ContactUserBean contact : uploaded) {
            ServerState.Account account = mState.findAccount(loginType, contact.account);
            if (account == null || account.uid == uid) {
                continue;
            }
            ContactUserBean user = new ContactUserBean();
            user.name = contact.name;
            user.account = contact.account;
            user.user = mPeople.userFor(uid, account);
            user.icon = user.user.icon;
            user.isFriend = mPeople.follows(uid, account.uid) ? 1 : 0;
            result.users.add(user);
        }
        return result;
    }

    // ---------------------------------------------------------------- follows

    private void registerFollows(Dispatcher dispatcher) {
        dispatcher.common(Hosts.BIZ, "/friend/add", request -> {
            follow(request.requireUid(), request.getLong("friendId"));
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/friend/addList", request -> {
            long uid = request.requireUid();
            JsonArray ids = request.has("friendIds") ? request.param().getAsJsonArray("friendIds") : new JsonArray();
            for (JsonElement id : ids) {
                follow(uid, id.getAsLong());
            }
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/friend/del", request -> {
            long uid = request.requireUid();
            long friendId = request.getLong("friendId");
            if (systemUser(friendId) == null) {
                requireAccount(friendId);
                unfollow(uid, friendId);
            }
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/friend/specialAdd", request -> {
            long uid = request.requireUid();
            long friendId = request.getLong("friendId");
            // a special follow is a follow too
            synchronized (mPeople) {
                follow(uid, friendId);
                set(mPeople.special, uid).add(friendId);
            }
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/friend/specialDel", request -> {
            long uid = request.requireUid();
            synchronized (mPeople) {
                set(mPeople.special, uid).remove(request.getLong("friendId"));
            }
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/friend/attentionList", request -> {
            long viewer = request.uid();
            long uid = listOwner(request);
            List<AttentionUserBean> attentions = attentionUsers(viewer, following(uid), false);
            // the operators' accounts count as followed by everyone: they come last
            for (int i = 0; i < mSeed.systemUsers.size() && systemUser(uid) == null; i++) {
                AttentionUserBean attention = new AttentionUserBean();
                attention.createTime = mSeed.systemUsers.size() - i;
                attention.user = systemUserBean(mSeed.systemUsers.get(i));
                attentions.add(attention);
            }
            GetUserAttentionsBean result = new GetUserAttentionsBean();
            result.attentions = pageByTime(attentions, ATTENTION_TIME, request.getLong("time"), request.getInt("pageNum"), request.getInt("pageSize"));
            result.time = lastTime(result.attentions, ATTENTION_TIME, request.getLong("time"));
            result.count = attentions.size();
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/friend/commonAttention", request -> {
            long viewer = request.requireUid();
            long uid = listOwner(request);
            Map<Long, Long> common = following(uid);
            common.keySet().retainAll(following(viewer).keySet());
            common.remove(viewer);
            List<AttentionUserBean> attentions = attentionUsers(viewer, common, true);
            GetUserAttentionsBean result = new GetUserAttentionsBean();
            result.attentions = pageByTime(attentions, ATTENTION_TIME, request.getLong("time"), request.getInt("pageNum"), request.getInt("pageSize"));
            result.time = lastTime(result.attentions, ATTENTION_TIME, request.getLong("time"));
            result.count = attentions.size();
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/friend/list", request -> {
            long viewer = request.uid();
            long uid = listOwner(request);
            Map<Long, Long> friends = following(uid);
            Map<Long, Long> fans = fans(uid);
            friends.keySet().retainAll(fans.keySet());
            // friends since the later of the two follows
            for (Map.Entry<Long, Long> friend : friends.entrySet()) {
                friend.setValue(Math.max(friend.getValue(), fans.get(friend.getKey())));
            }
            List<AttentionUserBean> users = attentionUsers(viewer, friends, false);
            GetUserFriendsBean result = new GetUserFriendsBean();
            result.friends = pageByTime(users, ATTENTION_TIME, request.getLong("time"), request.getInt("pageNum"), request.getInt("pageSize"));
            result.time = lastTime(result.friends, ATTENTION_TIME, request.getLong("time"));
            result.count = users.size();
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/friend/fansList", request -> {
            long viewer = request.uid();
            long uid = listOwner(request);
            List<FansUserBean> fans = new ArrayList<FansUserBean>();
            for (Map.Entry<Long, Long> fan : fans(uid).entrySet()) {
                ServerState.Account account = mState.account(fan.getKey());
                if (account != null) {
                    FansUserBean bean = new FansUserBean();
                    bean.createTime = fan.getValue();
                    bean.user = mPeople.userFor(viewer, account);
                    fans.add(bean);
                }
            }
            Collections.sort(fans, newestFirst(FANS_TIME));
            GetUserFansesBean result = new GetUserFansesBean();
            result.fans = pageByTime(fans, FANS_TIME, request.getLong("time"), request.getInt("pageNum"), request.getInt("pageSize"));
            result.time = lastTime(result.fans, FANS_TIME, request.getLong("time"));
            result.count = fans.size();
            return result;
        });
    }

    private void follow(long uid, long target) throws ApiError {
        if (target == uid) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "cannot follow oneself");
        }
        if (systemUser(target) != null) {
            return;
        }
        requireAccount(target);
        synchronized (mPeople) {
            if (blocked(uid, target)) {
                throw new ApiError(BLACK_CANNOT_ATTENTION, "on a black list");
            }
            if (!mPeople.follows(uid, target)) {
                long now = mPeople.now();
                map(mPeople.following, uid).put(target, now);
                map(mPeople.fans, target).put(uid, now);
                countFollows(uid);
                countFollows(target);
                mPeople.followed(target, uid);
            }
        }
    }

    private void unfollow(long uid, long target) {
        synchronized (mPeople) {
            map(mPeople.following, uid).remove(target);
            map(mPeople.fans, target).remove(uid);
            set(mPeople.special, uid).remove(target);
            countFollows(uid);
            countFollows(target);
        }
    }

    /** Keeps the follow counts of the profile in step with the follows. */
    private void countFollows(long uid) {
        ServerState.Account account = mState.account(uid);
        if (account != null) {
            synchronized (account) {
                account.info.attNum = map(mPeople.following, uid).size();
                account.info.fansNum = map(mPeople.fans, uid).size();
            }
        }
    }

    /** The users the list is about, with when, newest first; isCommon marks follows in common. */
    private List<AttentionUserBean> attentionUsers(long viewer, Map<Long, Long> users, boolean isCommon) {
        List<AttentionUserBean> attentions = new ArrayList<AttentionUserBean>();
        for (Map.Entry<Long, Long> user : users.entrySet()) {
            ServerState.Account account = mState.account(user.getKey());
            if (account != null) {
                AttentionUserBean attention = new AttentionUserBean();
                attention.isCommon = isCommon;
                attention.createTime = user.getValue();
                attention.user = mPeople.userFor(viewer, account);
                attentions.add(attention);
            }
        }
        Collections.sort(attentions, newestFirst(ATTENTION_TIME));
        return attentions;
    }

    /** The uid a list is asked for (the viewer's own when none is given), which must exist. */
    private long listOwner(CommonRequest request) throws ApiError {
        long uid = request.getLong("uid");
        if (uid <= 0) {
            uid = request.requireUid();
        }
        if (systemUser(uid) == null) {
            requireAccount(uid);
        }
        return uid;
    }

    private Map<Long, Long> following(long uid) {
        synchronized (mPeople) {
            return new LinkedHashMap<Long, Long>(map(mPeople.following, uid));
        }
    }

    private Map<Long, Long> fans(long uid) {
        synchronized (mPeople) {
            return new LinkedHashMap<Long, Long>(map(mPeople.fans, uid));
        }
    }

    /** Whether either user put the other on its black list. */
    private boolean blocked(long uid, long other) {
        return mPeople.isBlack(uid, other) || mPeople.isBlack(other, uid);
    }

    // ---------------------------------------------------------------- settings on other users

    private void registerSettings(Dispatcher dispatcher) {
        dispatcher.common(Hosts.BIZ, "/user/addBlack", request -> {
            long uid = request.requireUid();
            long target = request.getLong("uid");
            if (target == uid) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "cannot block oneself");
            }
            requireAccount(target);
            synchronized (mPeople) {
                map(mPeople.blacks, uid).put(target, mPeople.now());
                unfollow(uid, target);
                unfollow(target, uid);
            }
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/user/cancelBlack", request -> {
            long uid = request.requireUid();
            synchronized (mPeople) {
                map(mPeople.blacks, uid).remove(request.getLong("uid"));
            }
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/user/blackList", request -> {
            long uid = request.requireUid();
            List<Map.Entry<Long, Long>> entries;
            synchronized (mPeople) {
                entries = new ArrayList<Map.Entry<Long, Long>>(new LinkedHashMap<Long, Long>(map(mPeople.blacks, uid)).entrySet());
            }
            Collections.reverse(entries);
            List<UserBean> users = new ArrayList<UserBean>();
            for (Map.Entry<Long, Long> entry : entries) {
                ServerState.Account account = mState.account(entry.getKey());
                if (account != null) {
                    users.add(mPeople.userFor(uid, account));
                }
            }
            GetBlackUserList result = new GetBlackUserList();
            result.blackList = pageByNumber(users, request.getInt("pageNum"), request.getInt("pageSize"));
            result.count = users.size();
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/user/updateNote", request -> {
            long uid = request.requireUid();
            ServerState.Account account = requireAccount(request.getLong("uid"));
            String note = request.getString("note");
            synchronized (mPeople) {
                if (note == null || note.trim().isEmpty()) {
                    map(mPeople.notes, uid).remove(account.uid);
                } else {
                    map(mPeople.notes, uid).put(account.uid, note.trim());
                }
            }
            NoteBean result = new NoteBean();
            result.nickName = account.info.user.nickName;
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/user/getChatPrivacy", request -> {
            long uid = request.requireUid();
            Integer privacy;
            synchronized (mPeople) {
                privacy = PeopleState.get(mPeople.chatPrivacy, uid, request.getLong("uid"));
            }
            ChatPrivacyBean result = new ChatPrivacyBean();
            result.privacy = privacy == null ? 0 : privacy;
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/user/updateChatPrivacy", request -> {
            long uid = request.requireUid();
            ServerState.Account account = requireAccount(request.getLong("uid"));
            synchronized (mPeople) {
                map(mPeople.chatPrivacy, uid).put(account.uid, request.getInt("privacy"));
            }
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/system/report", request -> {
            long uid = request.requireUid();
            PeopleState.Report report = new PeopleState.Report();
            report.uid = uid;
            report.type = request.getInt("type");
            report.targetId = request.getLong("targetId");
            report.reason = request.getString("reason");
            report.reportType = request.getInt("reportType");
            if (report.type == REPORT_USER && systemUser(report.targetId) == null) {
                requireAccount(report.targetId);
            }
            if (request.has("chatMessages")) {
                Type listType = new TypeToken<List<ReportMessageBean>>() { }.getType();
                report.chatMessages = GSON.fromJson(request.param().get("chatMessages"), listType);
            }
            report.createTime = mPeople.now();
            synchronized (mPeople) {
                mPeople.reports.add(report);
            }
            StandInServer.log("uid " + uid + " reported " + report.type + "/" + report.targetId + ", reason " + report.reportType
                    + ": " + report.reason);
            return Boolean.TRUE;
        });
    }

    // ---------------------------------------------------------------- one's own profile

    private void registerProfile(Dispatcher dispatcher) {
        dispatcher.common(Hosts.BIZ, "/system/occupationList", request -> {
            OccupationListBean result = new OccupationListBean();
            result.occupationList = mSeed.occupations;
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/user/getAuthInfo", request -> {
            long uid = request.requireUid();
            synchronized (mPeople) {
                if (mPeople.authPending.contains(uid)) {
                    throw new ApiError(USER_AUTH_IS_PENDING, "Your authentication request is being reviewed.");
                }
                AuthInfoBean info = mPeople.authInfos.get(uid);
                return info == null ? new AuthInfoBean() : info;
            }
        });

        dispatcher.common(Hosts.BIZ, "/user/auth/getCondition", request -> {
            ServerState.Account account = mState.account(request.requireUid());
            ConditionListBean result = new ConditionListBean();
            result.authConditions = new ArrayList<ConditionBean>();
            for (Condition condition : mSeed.authConditions) {
                ConditionBean bean = new ConditionBean();
                bean.id = condition.id;
                bean.condition = condition.condition;
                bean.content = condition.content;
                bean.icon = image("condition", condition.id, 160, 160);
                bean.setAuth(conditionValue(account, condition.rule) >= condition.min);
                result.authConditions.add(bean);
            }
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/user/updateAuthInfo", request -> {
            long uid = request.requireUid();
            AuthInfoBean info = GSON.fromJson(request.param(), AuthInfoBean.class);
            if (isEmpty(info.realName) || isEmpty(info.phone)) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "a name and a phone number are needed");
            }
            synchronized (mPeople) {
                if (mPeople.authPending.contains(uid)) {
                    throw new ApiError(USER_AUTH_IS_PENDING, "Your authentication request is being reviewed.");
                }
                mPeople.authInfos.put(uid, info);
                mPeople.authPending.add(uid);
            }
            StandInServer.log("uid " + uid + " asked for authentication as " + info.realName);
            ContentBean result = new ContentBean();
            result.content = "Your authentication request has been received and waits for review.";
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/user/deliveryAddressList", request -> {
            GetDeliveryAddressListBean result = new GetDeliveryAddressListBean();
            synchronized (mPeople) {
                result.list = new ArrayList<DeliveryAddressBean>(addresses(request.requireUid()));
            }
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/user/getDeliveryAddress", request -> {
            GetDeliveryAddressBean result = new GetDeliveryAddressBean();
            synchronized (mPeople) {
                for (DeliveryAddressBean address : addresses(request.requireUid())) {
                    if (address.isDefaultAddress()) {
                        result.address = address;
                    }
                }
            }
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/user/updateDeliveryAddress", request -> {
            long uid = request.requireUid();
            DeliveryAddressBean fields = GSON.fromJson(request.param(), DeliveryAddressBean.class);
            if (isEmpty(fields.name) || isEmpty(fields.mobile) || isEmpty(fields.address)) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "a name, a phone number and an address are needed");
            }
            synchronized (mPeople) {
                List<DeliveryAddressBean> addresses = addresses(uid);
                DeliveryAddressBean address;
                if (fields.id > 0) {
                    address = address(uid, fields.id);
                } else {
                    address = new DeliveryAddressBean();
                    address.id = mPeople.nextId();
                    address.setDefaultAddress(addresses.isEmpty());
                    addresses.add(address);
                }
                address.name = fields.name;
                address.mobile = fields.mobile;
                address.area = fields.area;
                address.cityId = fields.cityId;
                address.address = fields.address;
                address.post = fields.post;
                IdBean result = new IdBean();
                result.id = address.id;
                return result;
            }
        });

        dispatcher.common(Hosts.BIZ, "/user/deleteDeliveryAddress", request -> {
            long uid = request.requireUid();
            synchronized (mPeople) {
                addresses(uid).remove(address(uid, request.getLong("id")));
            }
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/user/defaultDeliveryAddress", request -> {
            long uid = request.requireUid();
            synchronized (mPeople) {
                DeliveryAddressBean chosen = address(uid, request.getLong("id"));
                for (DeliveryAddressBean address : addresses(uid)) {
                    address.setDefaultAddress(address == chosen);
                }
            }
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/user/background/list", request -> {
            request.requireUid();
            List<ChatBackgroundBean> backgrounds = request.getInt("type") == BACKGROUND_SPACE
                    ? backgrounds("space", mSeed.spaceBackgrounds, request.getString("dpi")) : new ArrayList<ChatBackgroundBean>();
            GetChatBackGroundListBean result = new GetChatBackGroundListBean();
            result.backgrounds = pageByNumber(backgrounds, request.getInt("pageNum"), request.getInt("pageSize"));
            result.count = backgrounds.size();
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/user/background/update", request -> {
            ServerState.Account account = mState.account(request.requireUid());
            long id = request.getLong("id");
            String image = request.getString("image");
            if (request.getInt("type") != BACKGROUND_SPACE || (id != BACKGROUND_DEFAULT && isEmpty(image))
                    || (id > 0 && findBackground(mSeed.spaceBackgrounds, id) == null)) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such background");
            }
            synchronized (account) {
                // id -1 with no image is the app's own default picture (no cover of one's own);
                // id -1 with an image is a photo of one's own, uploaded
                account.info.cover = isEmpty(image) ? null : image;
            }
            return Boolean.TRUE;
        });
    }

    /** The user's value that an authentication condition's rule counts. */
    private int conditionValue(ServerState.Account account, String rule) {
        synchronized (account) {
            if ("avatar".equals(rule)) {
                String icon = account.info.user.icon;
                return isEmpty(icon) || icon.equals(ServerState.defaultAvatar(account.uid)) ? 0 : 1;
            } else if ("pets".equals(rule)) {
                return account.info.pets == null ? 0 : account.info.pets.size();
            } else if ("sign".equals(rule)) {
                return isEmpty(account.info.user.signText) ? 0 : 1;
            }
        }
        if ("fans".equals(rule)) {
            return fans(account.uid).size();
        }
        return 0;
    }

    private List<DeliveryAddressBean> addresses(long uid) {
        List<DeliveryAddressBean> addresses = mPeople.addresses.get(uid);
        if (addresses == null) {
            addresses = new ArrayList<DeliveryAddressBean>();
            mPeople.addresses.put(uid, addresses);
        }
        return addresses;
    }

    private DeliveryAddressBean address(long uid, long id) throws ApiError {
        for (DeliveryAddressBean address : addresses(uid)) {
            if (address.id == id) {
                return address;
            }
        }
        throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such address");
    }

    // ---------------------------------------------------------------- posters, favourites, comments

    private void registerContent(Dispatcher dispatcher) {
        dispatcher.common(Hosts.BIZ, "/user/getMyPosts", request -> {
            long uid = request.requireUid();
            List<PeopleState.Poster> mine = new ArrayList<PeopleState.Poster>();
            synchronized (mPeople) {
                for (PeopleState.Poster poster : mPeople.posters) {
                    if (poster.uid == uid) {
                        mine.add(0, poster);
                    }
                }
            }
            final Map<PosterBean, Long> times = new LinkedHashMap<PosterBean, Long>();
            List<PosterBean> posters = new ArrayList<PosterBean>();
            for (PeopleState.Poster poster : mine) {
                Object post = find(posterCollectType(poster.type), poster.id);
                if (post != null) {
                    PosterBean bean = new PosterBean();
                    bean.type = poster.type;
                    bean.post = post;
                    times.put(bean, poster.createTime);
                    posters.add(bean);
                }
            }
            ToLongFunction<PosterBean> time = new ToLongFunction<PosterBean>() {
                @Override
                public long applyAsLong(PosterBean bean) {
                    return times.get(bean);
                }
            };
            GetMyPostsBean result = new GetMyPostsBean();
            result.postList = pageByTime(posters, time, request.getLong("time"), 0, request.getInt("pageSize"));
            result.time = lastTime(result.postList, time, request.getLong("time"));
            result.count = posters.size();
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/user/collect", request -> {
            long uid = request.requireUid();
            int type = request.getInt("type");
            long targetId = request.getLong("targetId");
            boolean known;
            synchronized (mPeople) {
                known = mPeople.lookups.containsKey(type);
            }
            if (known && find(type, targetId) == null) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "nothing to collect");
            }
            synchronized (mPeople) {
                for (PeopleState.Collect collect : mPeople.collects) {
                    if (collect.uid == uid && collect.type == type && collect.targetId == targetId) {
                        return Boolean.TRUE;
                    }
                }
                PeopleState.Collect collect = new PeopleState.Collect();
                collect.id = mPeople.nextId();
                collect.uid = uid;
                collect.type = type;
                collect.targetId = targetId;
                collect.createTime = mPeople.now();
                mPeople.collects.add(collect);
            }
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/user/cancelCollectByTarget", request -> {
            long uid = request.requireUid();
            int type = request.getInt("type");
            long targetId = request.getLong("targetId");
            synchronized (mPeople) {
                Iterator<PeopleState.Collect> collects = mPeople.collects.iterator();
                while (collects.hasNext()) {
                    PeopleState.Collect collect = collects.next();
                    if (collect.uid == uid && collect.type == type && collect.targetId == targetId) {
                        collects.remove();
                    }
                }
            }
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/user/cancelCollect", request -> {
            long uid = request.requireUid();
            List<Long> ids = new ArrayList<Long>();
            if (request.has("ids")) {
                for (JsonElement id : request.param().getAsJsonArray("ids")) {
                    ids.add(id.getAsLong());
                }
            }
            synchronized (mPeople) {
                Iterator<PeopleState.Collect> collects = mPeople.collects.iterator();
                while (collects.hasNext()) {
                    PeopleState.Collect collect = collects.next();
                    if (collect.uid == uid && ids.contains(collect.id)) {
                        collects.remove();
                    }
                }
            }
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/user/getMyCollectList", request -> {
            long uid = request.requireUid();
            List<PeopleState.Collect> mine = new ArrayList<PeopleState.Collect>();
            synchronized (mPeople) {
                for (PeopleState.Collect collect : mPeople.collects) {
                    if (collect.uid == uid) {
                        mine.add(0, collect);
                    }
                }
            }
            List<CollectBean> collects = new ArrayList<CollectBean>();
            for (PeopleState.Collect collect : mine) {
                Object target = find(collect.type, collect.targetId);
                if (target != null) {
                    CollectBean bean = new CollectBean();
                    bean.id = collect.id;
                    bean.createTime = collect.createTime;
                    bean.type = collect.type;
                    bean.targetObject = target;
                    bean.user = author(collect.type, target);
                    collects.add(bean);
                }
            }
            GetMyCollectsBean result = new GetMyCollectsBean();
            result.collectList = pageByTime(collects, COLLECT_TIME, request.getLong("time"), 0, request.getInt("pageSize"));
            result.time = lastTime(result.collectList, COLLECT_TIME, request.getLong("time"));
            result.count = collects.size();
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/user/getMyReviewList", request -> {
            long uid = request.requireUid();
            int type = request.getInt("type");
            List<PeopleState.CommentNotice> mine = new ArrayList<PeopleState.CommentNotice>();
            synchronized (mPeople) {
                for (PeopleState.CommentNotice notice : mPeople.comments) {
                    if (notice.ownerUid == uid && (type == UserCommentBean.CATEGORY_ALL || notice.type == type)) {
                        mine.add(0, notice);
                    }
                }
            }
            final Map<UserCommentBean, Long> times = new LinkedHashMap<UserCommentBean, Long>();
            List<UserCommentBean> comments = new ArrayList<UserCommentBean>();
            for (PeopleState.CommentNotice notice : mine) {
                ServerState.Account commenter = mState.account(notice.commenterUid);
                if (commenter != null) {
                    UserCommentBean bean = new UserCommentBean();
                    bean.user = mPeople.userFor(uid, commenter);
                    bean.type = notice.type;
                    bean.targetObject = notice.targetObject;
                    times.put(bean, notice.createTime);
                    comments.add(bean);
                }
            }
            ToLongFunction<UserCommentBean> time = new ToLongFunction<UserCommentBean>() {
                @Override
                public long applyAsLong(UserCommentBean bean) {
                    return times.get(bean);
                }
            };
            GetUserCommentsBean result = new GetUserCommentsBean();
            result.reviewList = pageByTime(comments, time, request.getLong("time"), 0, request.getInt("pageSize"));
            result.time = lastTime(result.reviewList, time, request.getLong("time"));
            result.count = comments.size();
            return result;
        });
    }

    /** The favourite type of a poster type: 1 expert help, 2 adoption, 3 mating, 4 moments post (7). */
    private static int posterCollectType(int posterType) {
        return posterType == 4 ? 7 : posterType;
    }

    /** Another part's item, or null when that part has none or hands in no lookup. */
    /** Who wrote a favourite: the target's own user, or the news editors for news and study items. */
    private UserBean author(int collectType, Object target) {
        try {
            Object user = target.getClass().getField("user").get(target);
            if (user instanceof UserBean) {
                return (UserBean) user;
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // the target carries no user
        }
        if (collectType == SocialState.COLLECT_NEWS || collectType == SocialState.COLLECT_STUDY) {
            return systemUserBean(systemUser(NEWS_EDITORS_UID));
        }
        return null;
    }

    private Object find(int collectType, long id) {
        PeopleState.Lookup lookup;
        synchronized (mPeople) {
            lookup = mPeople.lookups.get(collectType);
        }
        return lookup == null ? null : lookup.find(id);
    }

    // ---------------------------------------------------------------- chat

    private void registerChat(Dispatcher dispatcher) {
        dispatcher.common(Hosts.BIZ, "/place/list", request -> places(request, null));

        dispatcher.common(Hosts.BIZ, "/place/search", request -> {
            String keyword = request.getString("keyword");
            if (isEmpty(keyword)) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no keyword");
            }
            return places(request, keyword.trim().toLowerCase(Locale.ROOT));
        });

        dispatcher.common(Hosts.BIZ, "/system/backgroundList", request -> {
            List<ChatBackgroundBean> backgrounds = backgrounds("chat", mSeed.chatBackgrounds, request.getString("dpi"));
            GetChatBackGroundListBean result = new GetChatBackGroundListBean();
            result.backgrounds = pageByNumber(backgrounds, request.getInt("pageNum"), request.getInt("pageSize"));
            result.count = backgrounds.size();
            return result;
        });

        dispatcher.common(Hosts.BIZ, "/system/useBackground", request -> {
            long uid = request.requireUid();
            long id = request.getLong("id");
            if (id != BACKGROUND_DEFAULT && id != BACKGROUND_PHOTO && findBackground(mSeed.chatBackgrounds, id) == null) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such background");
            }
            synchronized (mPeople) {
                map(mPeople.chatBackgrounds, uid).put(request.getLong("setUid"), id);
            }
            return Boolean.TRUE;
        });
    }

    /** The seed's places (with the keyword in name or address), nearest to lat/lng first. */
    private GetPOIListBean places(CommonRequest request, String keyword) {
        final long lat = request.getLong("lat");
        final long lng = request.getLong("lng");
        List<POIBean> places = new ArrayList<POIBean>();
        for (POIBean place : mSeed.places) {
            if (keyword == null || contains(place.name, keyword) || contains(place.address, keyword)) {
                places.add(place);
            }
        }
        if (lat != 0 || lng != 0) {
            Collections.sort(places, new Comparator<POIBean>() {
                @Override
                public int compare(POIBean a, POIBean b) {
                    return Integer.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
                }
            });
        }
        GetPOIListBean result = new GetPOIListBean();
        result.placeList = pageByNumber(places, request.getInt("pageNum"), request.getInt("pageSize"));
        result.count = places.size();
        return result;
    }

    /** The seed's backgrounds with pictures sized for the screen density (dots per inch). */
    private List<ChatBackgroundBean> backgrounds(String kind, List<ChatBackgroundBean> seed, String dpi) {
        int density = 320;
        try {
            density = Math.max(120, Math.min(640, Integer.parseInt(dpi)));
        } catch (RuntimeException e) {
            // no or no readable density: pictures for an extra-high one
        }
        List<ChatBackgroundBean> backgrounds = new ArrayList<ChatBackgroundBean>();
        for (ChatBackgroundBean background : seed) {
            ChatBackgroundBean bean = new ChatBackgroundBean();
            bean.id = background.id;
            bean.name = background.name;
            bean.icon = image(kind, background.id, 96 * density / 160, 96 * density / 160);
            bean.bigImage = image(kind, background.id, 360 * density / 160, 640 * density / 160);
            backgrounds.add(bean);
        }
        return backgrounds;
    }

    private static ChatBackgroundBean findBackground(List<ChatBackgroundBean> backgrounds, long id) {
        for (ChatBackgroundBean background : backgrounds) {
            if (background.id == id) {
                return background;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- seed and pictures

    private static Seed loadSeed() {
        File file = new File(System.getProperty("user.dir"), SEED);
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private SysUserInfoBean systemUser(long uid) {
        for (SysUserInfoBean user : mSeed.systemUsers) {
            if (user.uid == uid) {
                return user;
            }
        }
        return null;
    }

    /** An operator's account as a user that everyone follows. */
    private static UserBean systemUserBean(SysUserInfoBean system) {
        UserBean user = new UserBean();
        user.uid = system.uid;
        user.nickName = system.name;
        user.icon = system.icon;
        user.relation = 2;
        return user;
    }

    private static String image(String kind, long id, int width, int height) {
        return "http://" + Hosts.UPLOAD + "/seed/people/" + kind + "-" + id + "-" + width + "x" + height + ".png";
    }

    /**
     * A plain picture of the size asked for, one light colour for each kind and id, so that the
     * seed's pictures tell apart and text stays readable on them.
     */
    private byte[] picture(String kind, long id, int width, int height) throws IOException {
        String key = kind + id + "-" + width + "x" + height;
        byte[] png = mImages.get(key);
        if (png == null) {
            float hue = (float) (((kind.hashCode() & 0xff) / 255.0 + id * 0.618034) % 1.0);
            BufferedImage picture = new BufferedImage(Math.max(1, Math.min(width, 2048)), Math.max(1, Math.min(height, 2048)),
                    BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(hue, 0.35f, 0.95f);
            for (int y = 0; y < picture.getHeight(); y++) {
                for (int x = 0; x < picture.getWidth(); x++) {
                    picture.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", out);
            png = out.toByteArray();
            mImages.put(key, png);
        }
        return png;
    }

    // ---------------------------------------------------------------- helpers

    private static final ToLongFunction<AttentionUserBean> ATTENTION_TIME = new ToLongFunction<AttentionUserBean>() {
        @Override
        public long applyAsLong(AttentionUserBean bean) {
            return bean.createTime;
        }
    };

    private static final ToLongFunction<FansUserBean> FANS_TIME = new ToLongFunction<FansUserBean>() {
        @Override
        public long applyAsLong(FansUserBean bean) {
            return bean.createTime;
        }
    };

    private static final ToLongFunction<CollectBean> COLLECT_TIME = new ToLongFunction<CollectBean>() {
        @Override
        public long applyAsLong(CollectBean bean) {
            return bean.createTime;
        }
    };

    private static <T> Comparator<T> newestFirst(final ToLongFunction<T> time) {
        return new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return Long.compare(time.applyAsLong(b), time.applyAsLong(a));
            }
        };
    }

    /** Page pageNum (from 1) of pageSize items. */
    private static <T> List<T> pageByNumber(List<T> items, int pageNum, int pageSize) {
        int size = pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE;
        int from = (int) Math.min(items.size(), (long) (Math.max(pageNum, 1) - 1) * size);
        return new ArrayList<T>(items.subList(from, Math.min(items.size(), from + size)));
    }

    /**
     * A page of items ordered newest first: those older than the time cursor when one is given
     * (the time of the last item of the page before), else page pageNum.
     */
    private static <T> List<T> pageByTime(List<T> items, ToLongFunction<T> time, long cursor, int pageNum, int pageSize) {
        if (cursor <= 0) {
            return pageByNumber(items, pageNum, pageSize);
        }
        int from = 0;
        while (from < items.size() && time.applyAsLong(items.get(from)) >= cursor) {
            from++;
        }
        return pageByNumber(items.subList(from, items.size()), 1, pageSize);
    }

    /** The cursor for the next page: the time of the page's last item. */
    private static <T> long lastTime(List<T> page, ToLongFunction<T> time, long cursor) {
        return page.isEmpty() ? cursor : time.applyAsLong(page.get(page.size() - 1));
    }

    private ServerState.Account requireAccount(long uid) throws ApiError {
        ServerState.Account account = mState.account(uid);
        if (account == null) {
            throw new ApiError(ApiError.USER_NOT_EXIST, "no such user");
        }
        return account;
    }

    private static <V> Map<Long, V> map(Map<Long, ? extends Map<Long, V>> maps, long uid) {
        @SuppressWarnings("unchecked")
        Map<Long, Map<Long, V>> all = (Map<Long, Map<Long, V>>) maps;
        Map<Long, V> map = all.get(uid);
        if (map == null) {
            map = new LinkedHashMap<Long, V>();
            all.put(uid, map);
        }
        return map;
    }

    private static Set<Long> set(Map<Long, Set<Long>> sets, long uid) {
        Set<Long> set = sets.get(uid);
        if (set == null) {
            set = new HashSet<Long>();
            sets.put(uid, set);
        }
        return set;
    }

    private static boolean contains(String text, String lowerKeyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(lowerKeyword);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Metres between two places given in millionths of a degree. */
    private static int distance(long lat1, long lng1, long lat2, long lng2) {
        double radLat1 = Math.toRadians(lat1 / 1e6);
        double radLat2 = Math.toRadians(lat2 / 1e6);
        double dLat = radLat2 - radLat1;
        double dLng = Math.toRadians(lng2 / 1e6 - lng1 / 1e6);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(6378137.0 * 2 * Math.asin(Math.min(1.0, Math.sqrt(a))));
    }
}
