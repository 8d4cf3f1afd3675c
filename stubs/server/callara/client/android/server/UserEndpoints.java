package callara.client.android.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;

import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.http.gpb.FYPB;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * Accounts: SMS codes, register, log in, log out, user info and its update.
 */
class UserEndpoints {

    private static final Gson GSON = new Gson();

    /** Log-in and register type of a mobile number with a password. */
    private static final int TYPE_MOBILE = 1;

    /** The coins a profile filled in earns, once. */
    private static final int COMPLETE_COINS = 50;

    /** SMS code types: 1 registers a number, 2 resets its password. */
    private static final int SMS_TYPE_REGISTER = 1;
    private static final int SMS_TYPE_RESET_PASSWORD = 2;

    /** The sign-up answer's page to open next: 3 the recommended users. */
    private static final String JUMP_RECOMMEND_USERS = "3";

    void register(Dispatcher dispatcher) {
        final ServerState state = dispatcher.state();

        dispatcher.envelope(Hosts.LOGIN, "/login/getSmsCode", request -> {
            FYPB.GETSMSCODE_REQ req = request.getGetSmsReq();
            boolean registered = state.findAccount(TYPE_MOBILE, req.getMobile()) != null;
            if (req.getType() == SMS_TYPE_REGISTER && registered) {
                throw new ApiError(ApiError.MOBILE_REGISTERED, "mobile already registered");
            }
            if (req.getType() == SMS_TYPE_RESET_PASSWORD && !registered) {
                throw new ApiError(ApiError.MOBILE_NO_REGISTER, "mobile not registered");
            }
            state.sendSmsCode(req.getCountryCode(), req.getMobile());
            GetVerifyCodeBean bean = new GetVerifyCodeBean();
            bean.sendPhone = req.getMobile();
            return FYPB.FY_CLIENT.newBuilder().setGetSmsResp(FYPB.GETSMSCODE_RESP.newBuilder()
                    .setCommonResult(Dispatcher.ok()).setResult(json(bean))).build();
        });

        dispatcher.envelope(Hosts.LOGIN, "/login/checkSmsCode", request -> {
            FYPB.CHECKSMSCODE_REQ req = request.getCheckSmsReq();
            if (!state.checkSmsCode(req.getCountryCode(), req.getMobile(), req.getVerifyCode())) {
                throw new ApiError(ApiError.SMS_VERIFY_ERROR, "wrong verification code");
            }
            return FYPB.FY_CLIENT.newBuilder().setCheckSmsResp(FYPB.CHECKSMSCODE_RESP.newBuilder()
                    .setCommonResult(Dispatcher.ok())).build();
        });

        dispatcher.envelope(Hosts.LOGIN, "/login/reg", request -> {
            FYPB.REGISTR_REQ req = request.getRegistrReq();
            if (req.getType() == TYPE_MOBILE && !state.checkSmsCode(req.getCountryCode(), req.getName(), req.getVerifyCode())) {
                throw new ApiError(ApiError.SMS_VERIFY_ERROR, "wrong verification code");
            }
            JsonObject param = parse(req.getParam());
            UserInfoBean info = new UserInfoBean();
            info.user = new UserBean();
            info.user.nickName = string(param, "nickName");
            info.user.icon = string(param, "icon");
            info.user.gender = param.has("gender") ? param.get("gender").getAsInt() : 0;
            info.user.cityId = param.has("city") ? param.get("city").getAsInt() : 0;
            info.user.pets = new ArrayList<PetBean>();
            info.pets = info.user.pets;
            info.wantBreeds = new ArrayList<PetBreedBean>();
            ServerState.Account account = state.addAccount(req.getType(), req.getName(), req.getCountryCode(), req.getPassword(), info);
            info.code = String.valueOf(account.uid);
            if (info.user.nickName == null || info.user.nickName.isEmpty()) {
                info.user.nickName = "User" + account.uid;
            }
            StandInServer.log("registered " + req.getName() + " as uid " + account.uid);
            PeopleState.of(state).welcome(account.uid);
            String sessionId = state.newSession(account.uid);
            LoginBean bean = loginBean(state, account);
            // a new account follows no one yet: every other account is one to recommend (/friend/recommend)
            if (PeopleState.of(state).accounts().size() > 1) {
                bean.jumpPage = JUMP_RECOMMEND_USERS;
            }
            return FYPB.FY_CLIENT.newBuilder().setRegistrResp(FYPB.REGISTR_RESP.newBuilder()
                    .setCommonResult(Dispatcher.ok().toBuilder().setNewSessionId(sessionId))
                    .setResult(json(bean))).build();
        });

        dispatcher.envelope(Hosts.LOGIN, "/login/login", request -> {
            FYPB.LOGIN_REQ req = request.getLoginReq();
            ServerState.Account account = state.findAccount(req.getType(), req.getName());
            if (account == null) {
                throw new ApiError(ApiError.ACCOUNT_NO_REGISTER, "account not registered");
            }
            if (req.getType() == TYPE_MOBILE && !account.password.equals(req.getPassword())) {
                throw new ApiError(ApiError.ACCOUNT_PASSWORD_ERROR, "wrong password");
            }
            String sessionId = state.newSession(account.uid);
            StandInServer.log("uid " + account.uid + " logged in");
            return FYPB.FY_CLIENT.newBuilder().setLoginResp(FYPB.LOGIN_RESP.newBuilder()
                    .setCommonResult(Dispatcher.ok().toBuilder().setNewSessionId(sessionId))
                    .setResult(json(loginBean(state, account)))).build();
        });

        dispatcher.common(Hosts.LOGIN, "/login/logout", request -> {
            request.requireUid();
            state.removeSession(request.sessionId());
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/user/info", request -> {
            ServerState.Account account = state.account(request.getLong("uid"));
            if (account == null) {
                throw new ApiError(ApiError.USER_NOT_EXIST, "no such user");
            }
            CommerceState.of(state).wallet(account.uid);
            synchronized (account) {
                completeness(state, account);
            }
            return PeopleState.of(state).userInfoFor(request.uid(), account);
        });

        dispatcher.common(Hosts.BIZ, "/user/update", request -> {
            ServerState.Account account = state.account(request.requireUid());
            synchronized (account) {
                for (Map.Entry<String, JsonElement> entry : request.param().entrySet()) {
                    update(account, entry.getKey(), entry.getValue());
                }
                completeness(state, account);
            }
            return account.info;
        });

        dispatcher.common(Hosts.BIZ, "/user/updateLocation", request -> {
            ServerState.Account account = state.account(request.requireUid());
            account.info.user.address = request.getString("address");
            PeopleState.of(state).located(account.uid, request.getLong("lat"), request.getLong("lng"));
            return account.info;
        });
    }

    private static LoginBean loginBean(ServerState state, ServerState.Account account) {
        // The wallet copies its coins into the profile that the answer carries.
        CommerceState.of(state).wallet(account.uid);
        LoginBean bean = new LoginBean();
        bean.user = account.info.user;
        bean.inviteCode = account.info.code;
        bean.disabled = "";
        bean.jumpPage = "";
        bean.coin = account.info.coin;
        bean.sysTime = System.currentTimeMillis();
        bean.urls = Hosts.hostsBean(state.sessionHost());
        bean.privacy = account.privacy;
        return bean;
    }

    /**
     * How much of the profile is filled in, in percent, of the fields the profile screen edits:
     * a photo of one's own, nickname, gender, birthday, city, signature, relationship, job, star
     * sign, hangouts, interests, wanted breeds and years with pets. A profile filled in earns its
     * owner COMPLETE_COINS, once.
     */
    private static void completeness(ServerState state, ServerState.Account account) {
        UserInfoBean info = account.info;
        UserBean user = info.user;
        boolean[] filled = {
            !isEmpty(user.icon) && !user.icon.equals(ServerState.defaultAvatar(account.uid)),
            !isEmpty(user.nickName),
            user.gender != 0,
            user.birthday != 0,
            user.cityId != 0,
            !isEmpty(user.signText),
            info.affective != 0,
            info.occupation != 0,
            info.horoscope != 0,
            !isEmpty(info.haunts),
            !isEmpty(info.interest),
            info.wantBreeds != null && !info.wantBreeds.isEmpty(),
            info.petLife != 0,
        };
        int count = 0;
        for (boolean field : filled) {
            count += field ? 1 : 0;
        }
        int before = info.completeness;
        info.completeness = count * 100 / filled.length;
        info.completenessCoin = COMPLETE_COINS;
        if (info.completeness == 100 && before != 100 && !account.completenessRewarded) {
            account.completenessRewarded = true;
            CommerceState.of(state).addCoins(account.uid, COMPLETE_COINS, CommerceState.CURRENCY_COIN, "Profile complete", null, 0);
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Sets a profile value sent to /user/update: a field of UserInfoBean, else of its UserBean;
     * city is the user's city id, birthday a yyyy-MM-dd date and privacy the notice setting.
     */
    private static void update(ServerState.Account account, String name, JsonElement value) throws ApiError {
        try {
            if ("city".equals(name)) {
                account.info.user.cityId = value.getAsInt();
            } else if ("birthday".equals(name)) {
                account.info.user.birthday = new SimpleDateFormat("yyyy-MM-dd").parse(value.getAsString()).getTime();
            } else if ("privacy".equals(name)) {
                account.privacy = value.getAsInt();
            } else if (!setField(account.info, name, value) && !setField(account.info.user, name, value)) {
                StandInServer.log("/user/update: no profile field " + name);
            }
        } catch (Exception e) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "bad value for " + name);
        }
    }

    private static boolean setField(Object target, String name, JsonElement value) throws IllegalAccessException {
        Field field;
        try {
            field = target.getClass().getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            return false;
        }
        if (Modifier.isStatic(field.getModifiers()) || "user".equals(name) || "pets".equals(name)) {
            return false;
        }
        field.setAccessible(true);
        field.set(target, GSON.fromJson(value, field.getGenericType()));
        return true;
    }

    private static JsonObject parse(ByteString param) {
        String text = param.toStringUtf8();
        if (text.isEmpty() || "null".equals(text)) {
            return new JsonObject();
        }
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static ByteString json(Object object) {
        return ByteString.copyFromUtf8(GSON.toJson(object));
    }
}
