package callara.client.android.server;

import callara.client.android.library.http.bean.UserInfoBean;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the stand-in server keeps in memory: the accounts, their sessions and the SMS codes sent.
 */
public class ServerState {

    /**
     * A registered account: how it logs in (type 1 is a mobile and password, 2 to 4 third-party
     * accounts) and its profile.
     */
    public static class Account {
        public final long uid;
        public final int type;
        public final String name;
        public final String countryCode;
        public volatile String password;
        public volatile int privacy;
        public final UserInfoBean info;
        /** The coins for a profile filled in were given. */
        boolean completenessRewarded;

        Account(long uid, int type, String name, String countryCode, String password, UserInfoBean info) {
            this.uid = uid;
            this.type = type;
            this.name = name;
            this.countryCode = countryCode;
            this.password = password;
            this.info = info;
        }
    }

    /** The chat socket's host:port, handed out with each log-in. */
    volatile String sessionHost;

    /** Uids up to 20000 are the operators' own accounts in the app. */
    private final AtomicLong mUidSequence = new AtomicLong(100000L);
    private final Map<Long, Account> mAccounts = new ConcurrentHashMap<Long, Account>();
    private final Map<String, Account> mAccountsByName = new ConcurrentHashMap<String, Account>();
    private final Map<String, Long> mSessions = new ConcurrentHashMap<String, Long>();
    private final Map<String, String> mSmsCodes = new ConcurrentHashMap<String, String>();
    private final Random mRandom = new Random();

    public synchronized Account addAccount(int type, String name, String countryCode, String password, UserInfoBean info) throws ApiError {
        if (mAccountsByName.containsKey(nameKey(type, name))) {
            throw new ApiError(type == 1 ? ApiError.MOBILE_REGISTERED : ApiError.ACCOUNT_REGISTERED, "already registered");
        }
        long uid = mUidSequence.incrementAndGet();
        info.user.uid = uid;
        if (info.user.icon == null || info.user.icon.isEmpty()) {
            // as the app's servers do, an account without a photo of its own gets a plain one
            info.user.icon = defaultAvatar(uid);
        }
        Account account = new Account(uid, type, name, countryCode, password, info);
        mAccounts.put(uid, account);
        mAccountsByName.put(nameKey(type, name), account);
        return account;
    }

    /** The plain avatar of an account with no photo of its own (PeopleEndpoints serves it). */
    static String defaultAvatar(long uid) {
        return "http://" + Hosts.UPLOAD + "/seed/people/avatar-" + uid + "-160x160.png";
    }

    public String sessionHost() {
        return sessionHost;
    }

    public Account findAccount(int type, String name) {
        return name == null ? null : mAccountsByName.get(nameKey(type, name));
    }

    public Account account(long uid) {
        return mAccounts.get(uid);
    }

    public String newSession(long uid) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(sessionId, uid);
        return sessionId;
    }

    public Long uidOfSession(String sessionId) {
        return sessionId == null ? null : mSessions.get(sessionId);
    }

    public void removeSession(String sessionId) {
        if (sessionId != null) {
            mSessions.remove(sessionId);
        }
    }

    /**
     * A new six-digit code for the mobile, printed to the log as a phone would show it.
     */
    public String sendSmsCode(String countryCode, String mobile) {
        String code = String.format("%04d", mRandom.nextInt(10000));
        mSmsCodes.put(countryCode + " " + mobile, code);
        StandInServer.log("SMS to +" + countryCode + " " + mobile + ": your verification code is " + code);
        return code;
    }

    public boolean checkSmsCode(String countryCode, String mobile, String code) {
        return code != null && code.equals(mSmsCodes.get(countryCode + " " + mobile));
    }

    private static String nameKey(int type, String name) {
        return type + ":" + name;
    }
}
