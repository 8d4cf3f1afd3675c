package callara.client.android.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpExchange;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.BindAccount;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.LoginStatisticsResultBean;
import callara.client.android.library.bean.SsoAuthBean;
import callara.client.android.library.bean.SsoTokenBean;
import callara.client.android.library.bean.StatisticsResultBean;
import callara.client.android.library.bean.StickerGroupBean;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.bean.UpdateResourceResultBean;
import callara.client.android.library.bean.WeatherBean;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.http.bean.ConfigureBean;
import callara.client.android.library.http.bean.ExchangeBean;
import callara.client.android.library.http.bean.GetBindAccountsBean;
import callara.client.android.library.http.bean.GetStickerGroupBean;
import callara.client.android.library.http.bean.GetThemeList;
import callara.client.android.library.http.bean.GetUpdateResourceResultsBean;
import callara.client.android.library.http.bean.SsoAuthListBean;
import callara.client.android.library.http.bean.StickerGroupInfoBean;
import callara.client.android.library.http.bean.VerifyCodeBean;
import callara.client.android.library.http.bean.WeatherInfoBean;
import callara.client.android.library.http.gpb.FYPB;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The shell's calls: the login captcha, password reset and change, binding a mobile number or a
 * third-party account, the push token, language, the daily sign-in, the start-up calls (launch
 * configuration, version check, resource updates, adverts, weather), stickers, third-party app
 * sign-in tokens, the skin store (list, owned skins, exchange for coins, the skins' APKs), the
 * upgrade's APK and the statistics upload. Operators' content comes from ShellSeed; what users
 * do is kept here, in memory.
 */
class ShellEndpoints {

    /** The host of the operators' files; the app names it for its resources. */
    static final String RES = "res.pet-app.example";
    /** The statistics upload's host as HttpStatisticsStore names it. */
    static final String STATISTICS = "stats.example";

    private static final Gson GSON = new Gson();

    /** Account and binding types: a mobile number, Weibo, QQ, WeChat. */
    private static final int TYPE_MOBILE = 1;
    private static final int TYPE_WECHAT = 4;

    /** Statistics codes: a start (activation when ycid is 0), one event, a batch of events. */
    private static final long STATISTICS_LOGIN = 10001;
    private static final long STATISTICS_EVENT = 10002;
    private static final long STATISTICS_BATCH = 99999;

    /** HttpExceptionFilter's codes for bindings and for coins. */
    private static final int ACCOUNT_BINDED = 4107;
    /** The coin task that the daily sign-in counts for (commerce.json pays its coins). */
    private static final int TASK_SIGN_IN = 19;
    private static final int ACCOUNT_NO_BIND = 4108;
    private static final int ACCOUNT_MUST_NOT_UNBIND = 4109;
    private static final int ACCOUNT_BINDED_LIKE = 4110;
    private static final int USER_COIN_COUNT_NOT_ENOUGH = 6502;

    /** A login name of an account: its registration, or a number or third-party account bound to it. */
    static class Binding {
        final long accountId;
        final int type;
        volatile String name;
        volatile String thirdName;
        final String countryCode;
        final boolean registration;

        Binding(long accountId, int type, String name, String thirdName, String countryCode, boolean registration) {
            this.accountId = accountId;
            this.type = type;
            this.name = name;
            this.thirdName = thirdName;
            this.countryCode = countryCode;
            this.registration = registration;
        }
    }

    private final ShellSeed mSeed = ShellSeed.load();
    private final Random mRandom = new Random();
    private final AtomicLong mBindingSequence = new AtomicLong(300000L);
    private final AtomicLong mStatisticsIdSequence = new AtomicLong(1000L);
    private final Map<Long, List<Binding>> mBindings = new ConcurrentHashMap<Long, List<Binding>>();
    private final Map<String, String> mCaptchas = new ConcurrentHashMap<String, String>();
    private final Map<Long, Map<Integer, String>> mPushTokens = new ConcurrentHashMap<Long, Map<Integer, String>>();
    private final Map<Long, Integer> mLanguages = new ConcurrentHashMap<Long, Integer>();
    private final Map<Long, String> mSignDays = new ConcurrentHashMap<Long, String>();
    private final Map<Long, Set<Long>> mOwnedThemes = new ConcurrentHashMap<Long, Set<Long>>();
    private final Map<String, Object[]> mSsoTokens = new ConcurrentHashMap<String, Object[]>();
    private final List<JsonObject> mStatisticsEvents = new CopyOnWriteArrayList<JsonObject>();
    private final Map<String, byte[]> mApks = new ConcurrentHashMap<String, byte[]>();

    void register(Dispatcher dispatcher) {
        final ServerState state = dispatcher.state();
        registerAccountCalls(dispatcher, state);
        registerBindingCalls(dispatcher, state);
        registerStartCalls(dispatcher, state);
        registerThemeCalls(dispatcher, state);
        registerOtherCalls(dispatcher, state);
        registerFiles(dispatcher);
    }

    private void registerAccountCalls(Dispatcher dispatcher, final ServerState state) {
        // The picture of a code the log-in screen asks for after too many wrong passwords.
        dispatcher.common(Hosts.LOGIN, "/login/getVerifyCode", request -> {
            String account = request.getString("account");
            if (account == null || account.isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no account");
            }
            String code = String.format("%04d", mRandom.nextInt(10000));
            mCaptchas.put(account, code);
            VerifyCodeBean bean = new VerifyCodeBean();
            bean.verifyCode = Base64.getEncoder().encodeToString(ShellFiles.digitsPng(code));
            return bean;
        });

        dispatcher.common(Hosts.LOGIN, "/login/resetPassword", request -> {
            String mobile = request.getString("mobile");
            String countryCode = request.getString("countryCode");
            ServerState.Account account = state.findAccount(TYPE_MOBILE, mobile);
            if (account == null) {
                throw new ApiError(ApiError.MOBILE_NO_REGISTER, "mobile not registered");
            }
            if (!state.checkSmsCode(countryCode, mobile, request.getString("verifyCode"))) {
                throw new ApiError(ApiError.SMS_VERIFY_ERROR, "wrong verification code");
            }
            account.password = request.getString("password");
            StandInServer.log("uid " + account.uid + " reset the password");
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/user/updatePassword", request -> {
            ServerState.Account account = state.account(request.requireUid());
            if (account.password == null || !account.password.equals(request.getString("oldPassword"))) {
                throw new ApiError(ApiError.ACCOUNT_PASSWORD_ERROR, "wrong password");
            }
            account.password = request.getString("newPassword");
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/user/updateToken", request -> {
            long uid = request.requireUid();
            mPushTokens.computeIfAbsent(uid, key -> new ConcurrentHashMap<Integer, String>())
                    .put(request.getInt("type"), request.getString("token"));
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/user/language/update", request -> {
            mLanguages.put(request.requireUid(), request.getInt("language"));
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.LOGIN, "/score/daySign", request -> {
            ServerState.Account account = state.account(request.requireUid());
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            synchronized (account) {
                if (today.equals(mSignDays.get(account.uid))) {
                    throw new ApiError(ApiError.PARAMS_EXCEPTION, "already signed in today");
                }
                mSignDays.put(account.uid, today);
                CommerceState.of(state).finishTask(account.uid, TASK_SIGN_IN);
            }
            return Boolean.TRUE;
        });
    }

    private void registerBindingCalls(Dispatcher dispatcher, final ServerState state) {
        dispatcher.common(Hosts.BIZ, "/account/bindList", request -> {
            ServerState.Account account = state.account(request.requireUid());
            GetBindAccountsBean bean = new GetBindAccountsBean();
            bean.accounts = new ArrayList<BindAccount>();
            for (Binding binding : bindings(account)) {
                BindAccount bindAccount = new BindAccount();
                bindAccount.type = binding.type;
                bindAccount.accountId = binding.accountId;
                bindAccount.thridName = binding.thirdName;
                bindAccount.isRegAccount = binding.registration ? 1 : 0;
                bean.accounts.add(bindAccount);
            }
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/user/accountBind", request -> {
            ServerState.Account account = state.account(request.requireUid());
            int type = request.getInt("type");
            String name = request.getString("account");
            String countryCode = request.getString("countryCode");
            if (name == null || name.isEmpty() || type < TYPE_MOBILE || type > TYPE_WECHAT) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "bad account");
            }
            if (type == TYPE_MOBILE && !state.checkSmsCode(countryCode, name, request.getString("verifyCode"))) {
                throw new ApiError(ApiError.SMS_VERIFY_ERROR, "wrong verification code");
            }
            List<Binding> bindings = bindings(account);
            synchronized (state) {
                if (find(bindings, type) != null) {
                    throw new ApiError(ACCOUNT_BINDED, "an account of this kind is already bound");
                }
                if (state.findAccount(type, name) != null) {
                    throw new ApiError(type == TYPE_MOBILE ? ApiError.MOBILE_REGISTERED : ACCOUNT_BINDED_LIKE, "bound to another user");
                }
                String thirdName = type == TYPE_MOBILE ? name : request.getString("thirdName");
                Binding binding = new Binding(mBindingSequence.incrementAndGet(), type, name, thirdName, countryCode, false);
                loginNames(state).put(loginKey(type, name), account);
                bindings.add(binding);
                if (type == TYPE_MOBILE) {
                    account.password = request.getString("password");
                }
                StandInServer.log("uid " + account.uid + " bound account type " + type);
                IdBean bean = new IdBean();
                bean.id = binding.accountId;
                return bean;
            }
        });

        dispatcher.common(Hosts.BIZ, "/account/updateBindPhone", request -> {
            ServerState.Account account = state.account(request.requireUid());
            String mobile = request.getString("mobile");
            Binding binding = find(bindings(account), TYPE_MOBILE);
            if (binding == null) {
                throw new ApiError(ACCOUNT_NO_BIND, "no mobile bound");
            }
            if (!state.checkSmsCode(binding.countryCode, mobile, request.getString("verifyCode"))) {
                throw new ApiError(ApiError.SMS_VERIFY_ERROR, "wrong verification code");
            }
            synchronized (state) {
                if (state.findAccount(TYPE_MOBILE, mobile) != null) {
                    throw new ApiError(ApiError.MOBILE_REGISTERED, "mobile already registered");
                }
                Map<String, ServerState.Account> names = loginNames(state);
                names.remove(loginKey(TYPE_MOBILE, binding.name));
                names.put(loginKey(TYPE_MOBILE, mobile), account);
                binding.name = mobile;
                binding.thirdName = mobile;
                account.password = request.getString("password");
            }
            IdBean bean = new IdBean();
            bean.id = binding.accountId;
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/account/cancelBind", request -> {
            ServerState.Account account = state.account(request.requireUid());
            List<Binding> bindings = bindings(account);
            long accountId = request.getLong("accountId");
            Binding binding = null;
            for (Binding candidate : bindings) {
                if (candidate.accountId == accountId) {
                    binding = candidate;
                }
            }
            if (binding == null) {
                throw new ApiError(ACCOUNT_NO_BIND, "no such bound account");
            }
            if (binding.registration) {
                throw new ApiError(ACCOUNT_MUST_NOT_UNBIND, "the registered account stays bound");
            }
            synchronized (state) {
                loginNames(state).remove(loginKey(binding.type, binding.name));
                bindings.remove(binding);
            }
            return Boolean.TRUE;
        });
    }

    private void registerStartCalls(Dispatcher dispatcher, final ServerState state) {
        // The launch ad's picture for the screen's density, shown from the next start on.
        dispatcher.common(Hosts.LOGIN, "/login/getConfigure", request -> {
            int dpi = parseInt(request.getString("dpi"));
            ShellSeed.LaunchAd chosen = null;
            for (ShellSeed.LaunchAd ad : mSeed.configure.ads) {
                if (ad.minDpi <= dpi && (chosen == null || ad.minDpi > chosen.minDpi)) {
                    chosen = ad;
                }
            }
            ConfigureBean bean = new ConfigureBean();
            bean.ads = new ArrayList<String>();
            if (chosen != null) {
                bean.ads.add(chosen.url);
            }
            bean.redirectUrl = mSeed.configure.redirectUrl;
            return bean;
        });

        // Flag 1: up to date, 2: a newer version may be installed, 3: it must be.
        dispatcher.envelope(Hosts.LOGIN, "/login/checkVersion", request -> {
            int appVersion = request.getCommonReq().getClientInfo().getAppVer();
            ShellSeed.Version latest = mSeed.version;
            CheckVersionBean bean = new CheckVersionBean();
            bean.version = latest.version;
            bean.title = latest.title;
            bean.content = latest.content;
            bean.openType = latest.openType;
            bean.url = "http://" + RES + "/shell/upgrade/" + upgradeFileName();
            if (appVersion >= latest.versionCode) {
                bean.flag = 1;
            } else if (appVersion < latest.minVersionCode) {
                bean.flag = 3;
            } else {
                bean.flag = 2;
            }
            return FYPB.FY_CLIENT.newBuilder().setCommonResp(FYPB.COMMON_RESP.newBuilder()
                    .setCommonResult(Dispatcher.ok()).setResult(ByteString.copyFromUtf8(GSON.toJson(bean)))).build();
        });

        // Each resource the app keeps (1 emoji packs, 3 occupations) against its last update here.
        dispatcher.common(Hosts.BIZ, "/resource/update", request -> {
            GetUpdateResourceResultsBean bean = new GetUpdateResourceResultsBean();
            bean.latest = new ArrayList<UpdateResourceResultBean>();
            JsonElement localList = request.param().get("localList");
            if (localList != null && localList.isJsonArray()) {
                for (JsonElement element : localList.getAsJsonArray()) {
                    JsonObject local = element.getAsJsonObject();
                    int type = local.get("type").getAsInt();
                    long localTime = local.has("updateTime") ? local.get("updateTime").getAsLong() : 0L;
                    for (UpdateResourceResultBean resource : mSeed.resources) {
                        if (resource.type == type) {
                            UpdateResourceResultBean result = new UpdateResourceResultBean();
                            result.type = type;
                            result.updateTime = resource.updateTime;
                            result.status = resource.updateTime > localTime ? 1 : 0;
                            bean.latest.add(result);
                        }
                    }
                }
            }
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/system/getAdvertising", request -> {
            int placeType = request.getInt("type");
            AdListBean bean = new AdListBean();
            bean.ads = new ArrayList<AdBean>();
            for (AdBean ad : mSeed.ads) {
                if (ad.placeType == placeType) {
                    bean.ads.add(ad);
                }
            }
            return bean;
        });

        // The weather of the seed's city nearest to the position (millionths of a degree); with
        // no position, of the first city.
        dispatcher.common(Hosts.BIZ, "/home/weather", request -> {
            double lat = request.getLong("lat") / 1e6;
            double lng = request.getLong("lng") / 1e6;
            ShellSeed.City nearest = null;
            double nearestDistance = Double.MAX_VALUE;
            for (ShellSeed.City city : mSeed.weather) {
                double distance = (city.lat - lat) * (city.lat - lat) + (city.lng - lng) * (city.lng - lng);
                if (nearest == null || (lat != 0 || lng != 0) && distance < nearestDistance) {
                    nearest = city;
                    nearestDistance = distance;
                }
            }
            WeatherInfoBean bean = new WeatherInfoBean();
            if (nearest != null) {
                bean.weather = new WeatherBean();
                bean.weather.cityName = nearest.cityName;
                bean.weather.walkIndex = nearest.walkIndex;
                bean.weather.temperature = nearest.temperature;
            }
            return bean;
        });
    }

    private void registerThemeCalls(Dispatcher dispatcher, final ServerState state) {
        dispatcher.common(Hosts.BIZ, "/theme/list", request -> {
            long uid = request.uid();
            List<ThemeBean> themes = new ArrayList<ThemeBean>();
            for (ShellSeed.Theme theme : mSeed.themes) {
                themes.add(listed(theme, uid));
            }
            return themePage(themes, request.getLong("pageNum"), request.getInt("pageSize"));
        });

        // The skins the user has got; the app puts the default skin in front itself.
        dispatcher.common(Hosts.BIZ, "/theme/myList", request -> {
            long uid = request.requireUid();
            List<ThemeBean> themes = new ArrayList<ThemeBean>();
            for (ShellSeed.Theme theme : mSeed.themes) {
                if (theme.isDefault != 1 && owned(uid).contains(theme.themeId)) {
                    themes.add(listed(theme, uid));
                }
            }
            return themePage(themes, request.getLong("pageNum"), request.getInt("pageSize"));
        });

        // A skin for coins, at the store's own price (the price the app sends is not trusted).
        dispatcher.common(Hosts.BIZ, "/theme/exchange", request -> {
            ServerState.Account account = state.account(request.requireUid());
            ShellSeed.Theme theme = mSeed.theme(request.getLong("themeId"));
            if (theme == null) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such skin");
            }
            synchronized (account) {
                Set<Long> owned = owned(account.uid);
                if (theme.isDefault != 1 && !owned.contains(theme.themeId)) {
                    int price = price(theme);
                    if (CommerceState.of(state).wallet(account.uid).coin < price) {
                        throw new ApiError(USER_COIN_COUNT_NOT_ENOUGH, "not enough coins");
                    }
                    CommerceState.of(state).addCoins(account.uid, -price, CommerceState.CURRENCY_COIN, "Got a skin", null, 0);
                    owned.add(theme.themeId);
                    StandInServer.log("uid " + account.uid + " got skin " + theme.themeId + " for " + price + " coins");
                }
                ExchangeBean bean = new ExchangeBean();
                bean.coin = account.info.coin;
                return bean;
            }
        });
    }

    private void registerOtherCalls(Dispatcher dispatcher, final ServerState state) {
        dispatcher.common(Hosts.BIZ, "/system/sticker/categoryList", request -> {
            GetStickerGroupBean bean = new GetStickerGroupBean();
            bean.categoryList = new ArrayList<StickerGroupBean>();
            for (StickerGroupInfoBean group : mSeed.stickerGroups) {
                StickerGroupBean item = new StickerGroupBean();
                item.id = group.id;
                item.name = group.name;
                item.icon = group.icon;
                item.content = group.content;
                bean.categoryList.add(item);
            }
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/system/sticker/categoryInfo", request -> {
            StickerGroupInfoBean group = mSeed.stickerGroup(request.getLong("categoryId"));
            if (group == null) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such sticker group");
            }
            return group;
        });

        dispatcher.common(Hosts.BIZ, "/openapi/auth/getAuthList", request -> {
            request.requireUid();
            SsoAuthListBean app = ssoApp(request.getString("appId"));
            SsoAuthListBean bean = new SsoAuthListBean();
            bean.appInfo = app.appInfo;
            bean.authList = app.authList;
            bean.count = app.authList == null ? 0 : app.authList.size();
            bean.time = System.currentTimeMillis();
            return bean;
        });

        // A token for the app, for the scopes the user left checked (a comma-separated list).
        dispatcher.common(Hosts.BIZ, "/openapi/auth/getToken", request -> {
            long uid = request.requireUid();
            SsoAuthListBean app = ssoApp(request.getString("appId"));
            Set<Integer> offered = new HashSet<Integer>();
            if (app.authList != null) {
                for (SsoAuthBean auth : app.authList) {
                    offered.add(auth.scope);
                }
            }
            List<Integer> scopes = new ArrayList<Integer>();
            String scopeText = request.getString("scopes");
            if (scopeText != null && !scopeText.isEmpty()) {
                for (String scope : scopeText.split(",")) {
                    int value = parseInt(scope.trim());
                    if (!offered.contains(value)) {
                        throw new ApiError(ApiError.PARAMS_EXCEPTION, "scope " + scope + " is not offered");
                    }
                    scopes.add(value);
                }
            }
            SsoTokenBean bean = new SsoTokenBean();
            bean.appId = app.appInfo.appId;
            bean.token = UUID.randomUUID().toString().replace("-", "");
            mSsoTokens.put(bean.token, new Object[] {uid, bean.appId, scopes});
            return bean;
        });

        Dispatcher.RawEndpoint statistics = (exchange, path) -> statistics(exchange);
        dispatcher.raw(STATISTICS, "/interface", statistics);
        dispatcher.raw(Hosts.STATISTICS, "/interface", statistics);
    }

    private void registerFiles(Dispatcher dispatcher) {
        dispatcher.raw(RES, "/shell/images/*", (exchange, path) -> {
            ShellSeed.Image image = mSeed.image(fileName(path, "/shell/images/"));
            if (image == null) {
                Dispatcher.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                ShellFiles.sendFile(exchange, "image/png", ShellFiles.solidPng(image.width, image.height, image.color));
            }
        });

        dispatcher.raw(RES, "/shell/skins/*", (exchange, path) -> {
            String packageName = fileName(path, "/shell/skins/");
            ShellSeed.Theme theme = null;
            for (ShellSeed.Theme candidate : mSeed.themes) {
                if (candidate.isDefault != 1 && packageName.equals(candidate.packageName)) {
                    theme = candidate;
                }
            }
            byte[] apk = theme == null ? null : skinApk(theme);
            if (apk == null) {
                Dispatcher.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                ShellFiles.sendFile(exchange, "application/vnd.android.package-archive", apk);
            }
        });

        dispatcher.raw(RES, "/shell/upgrade/*", (exchange, path) -> {
            byte[] apk = path.equals("/shell/upgrade/" + upgradeFileName()) ? upgradeApk() : null;
            if (apk == null) {
                Dispatcher.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                ShellFiles.sendFile(exchange, "application/vnd.android.package-archive", apk);
            }
        });
    }

    /**
     * The statistics upload: a form of content (the JSON of a start, an event or a batch), time,
     * and sign (the signature of "content@time@", which the app's signing stand-in leaves as it is).
     */
    private void statistics(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            Dispatcher.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(ProtoCodec.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String content = form.get("content");
        Object answer;
        if (content == null || !(content + "@" + form.get("time") + "@").equals(form.get("sign"))) {
            answer = statisticsStatus(new StatisticsResultBean(), 403);
        } else {
            JsonObject json = new JsonParser().parse(content).getAsJsonObject();
            long code = json.has("code") ? json.get("code").getAsLong() : 0L;
            if (code == STATISTICS_LOGIN) {
                LoginStatisticsResultBean result = new LoginStatisticsResultBean();
                long ycid = json.has("ycid") ? json.get("ycid").getAsLong() : 0L;
                result.ycid = (int) (ycid == 0 ? mStatisticsIdSequence.incrementAndGet() : ycid);
                result.disabled = new ArrayList<Integer>(mSeed.disabledStatistics);
                answer = statisticsStatus(result, 200);
            } else if (code == STATISTICS_EVENT) {
                mStatisticsEvents.add(json);
                answer = statisticsStatus(new StatisticsResultBean(), 200);
            } else if (code == STATISTICS_BATCH && json.has("datas")) {
                for (JsonElement event : json.getAsJsonArray("datas")) {
                    mStatisticsEvents.add(event.getAsJsonObject());
                }
                answer = statisticsStatus(new StatisticsResultBean(), 200);
            } else {
                answer = statisticsStatus(new StatisticsResultBean(), ApiError.PARAMS_EXCEPTION);
            }
        }
        Dispatcher.send(exchange, 200, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static StatisticsResultBean statisticsStatus(StatisticsResultBean bean, int status) {
        bean.status = status;
        return bean;
    }

    /**
     * The account's login names, its registration first (made on first use).
     */
    private List<Binding> bindings(ServerState.Account account) {
        synchronized (mBindings) {
            List<Binding> bindings = mBindings.get(account.uid);
            if (bindings == null) {
                bindings = new CopyOnWriteArrayList<Binding>();
                String thirdName = account.type == TYPE_MOBILE ? account.name : account.info.user.nickName;
                bindings.add(new Binding(mBindingSequence.incrementAndGet(), account.type, account.name, thirdName,
                        account.countryCode, true));
                mBindings.put(account.uid, bindings);
            }
            return bindings;
        }
    }

    /**
     * Changes the account's coins, which its profile (log-in answer, user info) carries.
     */

    private static Binding find(List<Binding> bindings, int type) {
        for (Binding binding : bindings) {
            if (binding.type == type) {
                return binding;
            }
        }
        return null;
    }

    /**
     * ServerState's index of login names (type and name to account), so that a bound number or
     * third-party account logs in to the account it is bound to. ServerState keeps it private and
     * offers no member to change it, hence reflection.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, ServerState.Account> loginNames(ServerState state) throws ApiError {
        try {
            Field field = ServerState.class.getDeclaredField("mAccountsByName");
            field.setAccessible(true);
            return (Map<String, ServerState.Account>) field.get(state);
        } catch (ReflectiveOperationException e) {
            throw new ApiError(500, "login names unavailable: " + e);
        }
    }

    private static String loginKey(int type, String name) throws ApiError {
        try {
            Method method = ServerState.class.getDeclaredMethod("nameKey", int.class, String.class);
            method.setAccessible(true);
            return (String) method.invoke(null, type, name);
        } catch (ReflectiveOperationException e) {
            throw new ApiError(500, "login names unavailable: " + e);
        }
    }

    private Set<Long> owned(long uid) {
        return mOwnedThemes.computeIfAbsent(uid, key -> Collections.synchronizedSet(new HashSet<Long>()));
    }

    /**
     * The skin as the store shows it to the user: owned (status 1) or not, its download and size,
     * and an offer only while its time runs.
     */
    private ThemeBean listed(ShellSeed.Theme theme, long uid) {
        ThemeBean bean = GSON.fromJson(GSON.toJsonTree(theme, ThemeBean.class), ThemeBean.class);
        long now = System.currentTimeMillis();
        if ((bean.beginTime > 0 && now < bean.beginTime) || (bean.endTime > 0 && now > bean.endTime)) {
            bean.activityType = 0;
        }
        if (theme.isDefault == 1) {
            bean.status = ThemeBean.STATUS_BUY;
            bean.downloadUrl = "";
        } else {
            bean.status = uid != 0 && owned(uid).contains(theme.themeId) ? ThemeBean.STATUS_BUY : 0;
            bean.downloadUrl = "http://" + RES + "/shell/skins/" + theme.packageName + ".apk";
            byte[] apk = skinApk(theme);
            bean.size = apk == null ? 0 : apk.length;
        }
        return bean;
    }

    private int price(ShellSeed.Theme theme) {
        ThemeBean bean = listed(theme, 0);
        return bean.consumeType == ThemeBean.CONSUME_TYPE_FREE ? 0 : bean.getDisplayCount();
    }

    private static GetThemeList themePage(List<ThemeBean> themes, long pageNum, int pageSize) {
        GetThemeList page = new GetThemeList();
        page.count = themes.size();
        page.time = System.currentTimeMillis();
        int size = pageSize > 0 ? pageSize : 20;
        long from = Math.max(0, pageNum - 1) * size;
        page.themes = from >= themes.size() ? new ArrayList<ThemeBean>()
                : new ArrayList<ThemeBean>(themes.subList((int) from, (int) Math.min(themes.size(), from + size)));
        return page;
    }

    private byte[] skinApk(ShellSeed.Theme theme) {
        String key = "skin:" + theme.packageName;
        byte[] apk = mApks.get(key);
        if (apk == null) {
            apk = ShellFiles.buildApk(theme.packageName, theme.lessVersion, String.valueOf(theme.lessVersion), theme.skinColors,
                    theme.skinDrawables);
            if (apk != null) {
                mApks.put(key, apk);
            }
        }
        return apk;
    }

    private String upgradeFileName() {
        return "petstar-" + mSeed.version.version + ".apk";
    }

    private byte[] upgradeApk() {
        String key = "upgrade";
        byte[] apk = mApks.get(key);
        if (apk == null) {
            ShellSeed.Version latest = mSeed.version;
            apk = ShellFiles.buildApk(latest.packageName, latest.versionCode, latest.version, null, null);
            if (apk != null) {
                mApks.put(key, apk);
            }
        }
        return apk;
    }

    private SsoAuthListBean ssoApp(String appId) throws ApiError {
        SsoAuthListBean app = appId == null ? null : mSeed.ssoApp(appId);
        if (app == null) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "unknown app");
        }
        return app;
    }

    /**
     * The last segment of the path after the prefix, without its extension and anything after it
     * (the app adds suffixes such as "_webp" to picture addresses).
     */
    private static String fileName(String path, String prefix) {
        String name = path.substring(prefix.length());
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private static int parseInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
