package callara.client.android.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.DiamondChargeBean;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceCenterListBean;
import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceDetailBean;
import callara.client.android.library.bean.FaceDetailMapsBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.GiftExchangeBean;
import callara.client.android.library.bean.GiftFansRankBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.GiftRankBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.bean.GiftReceiveBean;
import callara.client.android.library.bean.GiftReceiveListBean;
import callara.client.android.library.bean.GiftSendBean;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.bean.UnicomPayBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCoinHistoryBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.http.bean.FaceBuyListBean;
import callara.client.android.library.http.bean.GetDiamondListBean;
import callara.client.android.library.http.bean.GetMallInfoListBean;
import callara.client.android.library.http.bean.GetScoreTaskListBean;
import callara.client.android.library.http.bean.GetUserCoinHistoryListBean;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Commerce: emoji packs (face centre, detail, buying with coins, the packs in use and their
 * order, and the pack files the app downloads), gifts (catalogue, sending, received gifts, ranks
 * and fans, exchanging charm for coins), the mall page, diamond charges and payment orders (which
 * stay unpaid: payment goes through the SwiftPass stand-in), the coin account, its tasks, records
 * and invite codes. Content the operators make comes from stubs/server/seed/commerce.json; what
 * users do is kept in CommerceState.
 */
class CommerceEndpoints {

    /** Error codes of the app's HttpExceptionFilter. */
    private static final int STORE_GOODS_NOT_EXISTS = 6500;
    private static final int STORE_USER_COIN_COUNT_NOT_ENOUGH = 6502;
    private static final int USER_INVITE_CODE_NOT_EXISTS = 4111;
    private static final int USER_HAS_USED_INVITE_CODE = 4112;

    /** Gift consume types: free, paid in coins, paid in diamonds. */
    private static final int CONSUME_COIN = 2;
    private static final int CONSUME_DIAMOND = 3;

    /** Rank types: this month, and all time. */
    private static final int RANK_MONTH = 1;

    /** Task types of entering an invite code and of inviting a friend. */
    private static final int TASK_USE_INVITE_CODE = 4;
    private static final int TASK_INVITE_FRIEND = 5;

    /** Mall block time states: not started, running, ended. */
    private static final int TIME_NOT_STARTED = 1;
    private static final int TIME_RUNNING = 2;
    private static final int TIME_ENDED = 3;

    private static final int DEFAULT_PAGE_SIZE = 20;

    /** Where the pack files and the placeholder pictures are served. */
    private static final String FILES_PATH = "/commerce/";
    private static final String IMAGE_BASE = "http://" + Hosts.STORE + FILES_PATH + "img/";
    private static final String PACK_BASE = "http://" + Hosts.STORE + FILES_PATH + "maps/";

    private static final Gson GSON = new Gson();

    private CommerceState mState;
    /** The picture names the content refers to; only these are served. */
    private final Set<String> mImageNames = new HashSet<String>();
    private final Map<Long, byte[]> mPackZips = new ConcurrentHashMap<Long, byte[]>();

    void register(Dispatcher dispatcher) {
        mState = CommerceState.of(dispatcher.state());
        collectImageNames(GSON.toJsonTree(mState.seed));
        for (CommerceState.FacePack pack : mState.seed.facePacks) {
            for (CommerceState.Face face : pack.faces) {
                mImageNames.add(faceImageName(pack, face, false));
                mImageNames.add(faceImageName(pack, face, true));
            }
        }

        registerFaces(dispatcher);
        registerGifts(dispatcher);
        registerMall(dispatcher);
        registerPay(dispatcher);
        registerCoins(dispatcher);
        dispatcher.raw(Hosts.STORE, FILES_PATH + "*", this::serveFile);
    }

    // ---- emoji packs ----

    private void registerFaces(Dispatcher dispatcher) {
        dispatcher.common(Hosts.BIZ, "/maps/list", request -> {
            long uid = request.requireUid();
            List<FaceBean> all = new ArrayList<FaceBean>();
            for (CommerceState.FacePack pack : mState.seed.facePacks) {
                all.add(faceBean(uid, pack));
            }
            FaceCenterListBean bean = new FaceCenterListBean();
            bean.banner = copyList(mState.seed.faceBanner, AdBean.class);
            bean.maps = page(all, request.getInt("pageNum"), request.getInt("pageSize"));
            bean.count = all.size();
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/maps/info", request -> {
            long uid = request.requireUid();
            CommerceState.FacePack pack = facePack(request.getLong("mapsId"));
            FaceDetailBean bean = new FaceDetailBean();
            bean.mapsInfo = faceBean(uid, pack);
            bean.maps = new ArrayList<FaceDetailMapsBean>();
            for (CommerceState.Face face : pack.faces) {
                FaceDetailMapsBean item = new FaceDetailMapsBean();
                item.icon = IMAGE_BASE + faceImageName(pack, face, true);
                item.image = IMAGE_BASE + faceImageName(pack, face, false);
                bean.maps.add(item);
            }
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/maps/buy", request -> {
            long uid = request.requireUid();
            CommerceState.FacePack pack = facePack(request.getLong("mapsId"));
            synchronized (mState) {
                LinkedHashMap<Long, Long> bought = mState.boughtPacks(uid);
                if (!bought.containsKey(pack.id)) {
                    if (pack.gold > 0) {
                        if (mState.wallet(uid).coin < pack.gold) {
                            throw new ApiError(STORE_USER_COIN_COUNT_NOT_ENOUGH, "not enough coins");
                        }
                        mState.addCoins(uid, -pack.gold, CommerceState.CURRENCY_COIN, "Bought the emoji pack " + pack.name, pack.icon, 0);
                    }
                    bought.put(pack.id, System.currentTimeMillis());
                    StandInServer.log("uid " + uid + " bought emoji pack " + pack.id + " for " + pack.gold + " coins");
                }
                List<Long> used = mState.usedPacks(uid);
                if (!used.contains(pack.id)) {
                    used.add(0, pack.id);
                }
            }
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/maps/buyRecords", request -> {
            long uid = request.requireUid();
            List<Map.Entry<Long, Long>> records;
            synchronized (mState) {
                records = new ArrayList<Map.Entry<Long, Long>>(mState.boughtPacks(uid).entrySet());
            }
            Collections.reverse(records);
            List<FaceBean> all = new ArrayList<FaceBean>();
            for (Map.Entry<Long, Long> record : records) {
                all.add(faceBean(uid, mState.facePack(record.getKey())));
            }
            FaceBuyListBean bean = new FaceBuyListBean();
            bean.buyRecords = page(all, request.getInt("pageNum"), request.getInt("pageSize"));
            bean.count = all.size();
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/maps/useList", request -> {
            long uid = request.requireUid();
            FaceUseListBean bean = new FaceUseListBean();
            bean.useList = new ArrayList<FaceBean>();
            for (Long packId : usedPacks(uid)) {
                bean.useList.add(faceBean(uid, mState.facePack(packId)));
            }
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/maps/seq", request -> {
            long uid = request.requireUid();
            JsonElement ids = request.param().get("mapsIds");
            if (ids == null || !ids.isJsonArray()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "mapsIds is missing");
            }
            synchronized (mState) {
                List<Long> used = mState.usedPacks(uid);
                List<Long> order = new ArrayList<Long>();
                for (JsonElement id : ids.getAsJsonArray()) {
                    long packId = id.getAsLong();
                    if (used.contains(packId) && !order.contains(packId)) {
                        order.add(packId);
                    }
                }
                // Packs in use that the new order leaves out keep their place after it.
                for (Long packId : used) {
                    if (!order.contains(packId)) {
                        order.add(packId);
                    }
                }
                used.clear();
                used.addAll(order);
            }
            return Boolean.TRUE;
        });

        dispatcher.common(Hosts.BIZ, "/maps/del", request -> {
            long uid = request.requireUid();
            long packId = request.getLong("mapsId");
            synchronized (mState) {
                mState.usedPacks(uid).remove(packId);
            }
            return Boolean.TRUE;
        });
    }

    private CommerceState.FacePack facePack(long id) throws ApiError {
        CommerceState.FacePack pack = mState.facePack(id);
        if (pack == null) {
            throw new ApiError(STORE_GOODS_NOT_EXISTS, "no such emoji pack");
        }
        return pack;
    }

    private List<Long> usedPacks(long uid) {
        synchronized (mState) {
            return new ArrayList<Long>(mState.usedPacks(uid));
        }
    }

    /**
     * The pack as the user sees it: buyStatus 1 once bought (0 before), download 1 while it is
     * among the user's packs in use.
     */
    private FaceBean faceBean(long uid, CommerceState.FacePack pack) {
        FaceBean bean = new FaceBean();
        bean.id = pack.id;
        bean.name = pack.name;
        bean.icon = pack.icon;
        bean.image = pack.image;
        bean.content = pack.content;
        bean.downloadUrl = PACK_BASE + pack.id + ".zip";
        bean.type = pack.type;
        bean.status = pack.gold > 0 ? 2 : 1;
        bean.gold = pack.gold;
        bean.oldGold = pack.oldGold;
        bean.authorName = pack.authorName;
        bean.authorIcon = pack.authorIcon;
        bean.authorContent = pack.authorContent;
        synchronized (mState) {
            Long buyTime = mState.boughtPacks(uid).get(pack.id);
            bean.buyStatus = buyTime == null ? 0 : 1;
            bean.buyTime = buyTime == null ? 0 : buyTime;
            bean.download = mState.usedPacks(uid).contains(pack.id) ? 1 : 0;
        }
        return bean;
    }

    private static String faceImageName(CommerceState.FacePack pack, CommerceState.Face face, boolean thumb) {
        return "face-" + pack.id + "-" + face.id + (thumb ? "-thumb" : "") + ".png";
    }

    /**
     * The pack file: a zip of the folder named by the pack id, holding the pack's description
     * (id/id.json, read as FaceSourceBean), its icon and each face's picture and thumbnail.
     */
    private byte[] packZip(CommerceState.FacePack pack) throws IOException {
        FaceSourceBean source = new FaceSourceBean();
        source.package_id = (int) pack.id;
        source.package_name = pack.name;
        source.icon = "icon.png";
        source.maps = new ArrayList<FaceChildBean>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String folder = pack.id + "/";
            putEntry(zip, folder + "icon.png", png(imageName(pack.icon)));
            for (CommerceState.Face face : pack.faces) {
                FaceChildBean child = new FaceChildBean();
                child.id = face.id;
                child.name = face.name;
                child.icon = IMAGE_BASE + faceImageName(pack, face, true);
                child.image = IMAGE_BASE + faceImageName(pack, face, false);
                child.icon_path = "thumb/" + face.id + ".png";
                child.image_path = "image/" + face.id + ".png";
                source.maps.add(child);
                putEntry(zip, folder + child.icon_path, png(faceImageName(pack, face, true)));
                putEntry(zip, folder + child.image_path, png(faceImageName(pack, face, false)));
            }
            putEntry(zip, folder + pack.id + ".json", GSON.toJson(source).getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void putEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    // ---- gifts ----

    private void registerGifts(Dispatcher dispatcher) {
        dispatcher.common(Hosts.BIZ, "/gift/list", request -> {
            long uid = request.requireUid();
            Map<Long, Integer> sentToday = sentToday(uid);
            List<GiftBean> all = new ArrayList<GiftBean>();
            for (GiftBean gift : mState.seed.gifts) {
                GiftBean bean = copy(gift, GiftBean.class);
                Integer count = sentToday.get(gift.giftId);
                bean.hadSendCount = count == null ? 0 : count;
                all.add(bean);
            }
            GiftListBean bean = new GiftListBean();
            bean.gifts = page(all, request.getInt("pageNum"), request.getInt("pageSize"));
            bean.count = all.size();
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/gift/send", request -> {
            long uid = request.requireUid();
            long toUid = request.getLong("uid");
            int count = request.getInt("count");
            GiftBean gift = mState.gift(request.getLong("giftId"));
            if (gift == null) {
                throw new ApiError(STORE_GOODS_NOT_EXISTS, "no such gift");
            }
            ServerState.Account receiver = request.state().account(toUid);
            if (receiver == null) {
                throw new ApiError(ApiError.USER_NOT_EXIST, "no such user");
            }
            if (count <= 0) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "count must be at least 1");
            }
            GiftSendBean bean = new GiftSendBean();
            synchronized (mState) {
                Integer sent = sentToday(uid).get(gift.giftId);
                int hadSendCount = sent == null ? 0 : sent;
                if (!gift.isUnLimitSend() && hadSendCount + count > gift.sendDailyCount) {
                    throw new ApiError(ApiError.PARAMS_EXCEPTION, "You can send " + gift.giftName + " " + gift.sendDailyCount + " times a day");
                }
                long now = System.currentTimeMillis();
                boolean discount = gift.isDisCountGift() && gift.beginTime <= now && now < gift.endTime;
                int cost = count * (discount ? gift.discountCount : gift.consumeCount);
                String name = "Sent " + count + " " + gift.giftName + " to " + receiver.info.user.nickName;
                CommerceState.Wallet wallet = mState.wallet(uid);
                if (gift.consumeType == CONSUME_COIN) {
                    if (wallet.coin < cost) {
                        throw new ApiError(STORE_USER_COIN_COUNT_NOT_ENOUGH, "not enough coins");
                    }
                    mState.addCoins(uid, -cost, CommerceState.CURRENCY_COIN, name, gift.icon, 0);
                } else if (gift.consumeType == CONSUME_DIAMOND) {
                    if (wallet.diamond < cost) {
                        throw new ApiError(ApiError.PARAMS_EXCEPTION, "Not enough diamonds");
                    }
                    mState.addCoins(uid, -cost, CommerceState.CURRENCY_DIAMOND, name, gift.icon, 0);
                }
                CommerceState.GiftSend send = new CommerceState.GiftSend();
                send.fromUid = uid;
                send.toUid = toUid;
                send.giftId = gift.giftId;
                send.count = count;
                send.charm = count * gift.charmValue;
                send.time = now;
                mState.addGiftSend(send);
                mState.addCharm(toUid, send.charm);
                StandInServer.log("uid " + uid + " sent " + count + " of gift " + gift.giftId + " to uid " + toUid + " for " + cost);

                bean.giftId = (int) gift.giftId;
                bean.hadSendCount = hadSendCount + count;
                bean.charmValue = mState.wallet(toUid).charmValue;
            }
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/gift/receiveInfoList", request -> {
            request.requireUid();
            long toUid = request.getLong("uid");
            List<GiftReceiveBean> all = new ArrayList<GiftReceiveBean>();
            List<CommerceState.GiftSend> sends = mState.giftSends();
            for (int i = sends.size() - 1; i >= 0; i--) {
                CommerceState.GiftSend send = sends.get(i);
                if (send.toUid == toUid) {
                    GiftReceiveBean bean = new GiftReceiveBean();
                    bean.sendTime = send.time;
                    bean.user = user(request.state(), send.fromUid);
                    bean.gift = copy(mState.gift(send.giftId), GiftBean.class);
                    bean.gift.giftCount = send.count;
                    all.add(bean);
                }
            }
            GiftReceiveListBean bean = new GiftReceiveListBean();
            bean.receives = page(all, request.getInt("pageNum"), request.getInt("pageSize"));
            bean.count = all.size();
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/gift/userGifts", request -> {
            request.requireUid();
            List<GiftBean> all = receivedGifts(request.getLong("uid"));
            GiftListBean bean = new GiftListBean();
            bean.gifts = page(all, request.getInt("pageNum"), request.getInt("pageSize"));
            bean.giftCount = totalCount(all);
            bean.count = all.size();
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/gift/userGiftsWithPrice", request -> {
            request.requireUid();
            List<GiftBean> all = receivedGifts(request.getLong("uid"));
            // The dearest gifts first: those paid in diamonds, then in coins, then the free ones.
            Collections.sort(all, (a, b) -> a.consumeType != b.consumeType
                    ? Integer.compare(b.consumeType, a.consumeType) : Integer.compare(b.consumeCount, a.consumeCount));
            GiftListBean bean = new GiftListBean();
            bean.gifts = all;
            bean.giftCount = totalCount(all);
            bean.count = all.size();
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/gift/exchangeCoin", request -> {
            long uid = request.requireUid();
            GiftExchangeBean bean = new GiftExchangeBean();
            synchronized (mState) {
                if (mState.exchangeCharm(uid, "Exchanged charm for coins", mState.seed.coinIcon) <= 0) {
                    throw new ApiError(ApiError.PARAMS_EXCEPTION, "Not enough charm to exchange");
                }
                CommerceState.Wallet wallet = mState.wallet(uid);
                bean.charmValue = wallet.charmValue;
                bean.coin = wallet.coin;
            }
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/gift/charmRank", request -> rank(request, true));
        dispatcher.common(Hosts.BIZ, "/gift/prideRank", request -> rank(request, false));

        dispatcher.common(Hosts.BIZ, "/gift/fansRank", request -> {
            long uid = request.requireUid();
            long toUid = request.getLong("uid");
            Map<Long, Integer> charmByFan = new LinkedHashMap<Long, Integer>();
            for (CommerceState.GiftSend send : mState.giftSends()) {
                if (send.toUid == toUid) {
                    Integer charm = charmByFan.get(send.fromUid);
                    charmByFan.put(send.fromUid, (charm == null ? 0 : charm) + send.charm);
                }
            }
            List<Map.Entry<Long, Integer>> fans = sortedByValue(charmByFan);
            List<GiftFansRankBean> all = new ArrayList<GiftFansRankBean>();
            for (Map.Entry<Long, Integer> fan : fans) {
                GiftFansRankBean bean = new GiftFansRankBean();
                bean.user = user(request.state(), fan.getKey());
                bean.charmValue = fan.getValue();
                all.add(bean);
            }
            GiftFansRankListBean bean = new GiftFansRankListBean();
            Integer mine = charmByFan.get(uid);
            bean.sendCharmValue = mine == null ? 0 : mine;
            bean.ranks = page(all, request.getInt("pageNum"), request.getInt("pageSize"));
            bean.count = all.size();
            return bean;
        });
    }

    /**
     * Users ranked by the charm gifts brought them (charm) or by the charm they gave (pride), this
     * month (type 1) or of all time, with the asking user's own place.
     */
    private GiftRankListBean rank(CommonRequest request, boolean charm) throws ApiError {
        long uid = request.requireUid();
        long since = request.getInt("type") == RANK_MONTH ? CommerceState.startOfMonth() : 0L;
        Map<Long, Integer> charmByUser = new LinkedHashMap<Long, Integer>();
        Map<Long, Integer> prideByUser = new LinkedHashMap<Long, Integer>();
        for (CommerceState.GiftSend send : mState.giftSends()) {
            if (send.time >= since && send.charm > 0) {
                Integer received = charmByUser.get(send.toUid);
                charmByUser.put(send.toUid, (received == null ? 0 : received) + send.charm);
                Integer given = prideByUser.get(send.fromUid);
                prideByUser.put(send.fromUid, (given == null ? 0 : given) + send.charm);
            }
        }
        List<Map.Entry<Long, Integer>> ranked = sortedByValue(charm ? charmByUser : prideByUser);
        List<GiftRankBean> all = new ArrayList<GiftRankBean>();
        GiftRankListBean bean = new GiftRankListBean();
        for (Map.Entry<Long, Integer> entry : ranked) {
            GiftRankBean item = new GiftRankBean();
            item.user = user(request.state(), entry.getKey());
            item.charmValue = valueOf(charmByUser, entry.getKey());
            item.prideValue = valueOf(prideByUser, entry.getKey());
            all.add(item);
            if (entry.getKey() == uid) {
                bean.myRank = all.size();
                bean.myRankName = String.valueOf(all.size());
            }
        }
        bean.myCharmValue = valueOf(charmByUser, uid);
        bean.myPrideValue = valueOf(prideByUser, uid);
        bean.sendCharmValue = bean.myPrideValue;
        bean.ranks = page(all, request.getInt("pageNum"), request.getInt("pageSize"));
        bean.count = all.size();
        return bean;
    }

    /** Today's count of each gift the user sent. */
    private Map<Long, Integer> sentToday(long uid) {
        long today = CommerceState.startOfToday();
        Map<Long, Integer> counts = new LinkedHashMap<Long, Integer>();
        for (CommerceState.GiftSend send : mState.giftSends()) {
            if (send.fromUid == uid && send.time >= today) {
                Integer count = counts.get(send.giftId);
                counts.put(send.giftId, (count == null ? 0 : count) + send.count);
            }
        }
        return counts;
    }

    /** Each gift the user received, with giftCount the number received, newest kind first. */
    private List<GiftBean> receivedGifts(long toUid) {
        Map<Long, GiftBean> byGift = new LinkedHashMap<Long, GiftBean>();
        List<CommerceState.GiftSend> sends = mState.giftSends();
        for (int i = sends.size() - 1; i >= 0; i--) {
            CommerceState.GiftSend send = sends.get(i);
            if (send.toUid == toUid) {
                GiftBean bean = byGift.get(send.giftId);
                if (bean == null) {
                    bean = copy(mState.gift(send.giftId), GiftBean.class);
                    bean.giftCount = 0;
                    byGift.put(send.giftId, bean);
                }
                bean.giftCount += send.count;
            }
        }
        return new ArrayList<GiftBean>(byGift.values());
    }

    private static int totalCount(List<GiftBean> gifts) {
        int count = 0;
        for (GiftBean gift : gifts) {
            count += gift.giftCount;
        }
        return count;
    }

    private static List<Map.Entry<Long, Integer>> sortedByValue(Map<Long, Integer> values) {
        List<Map.Entry<Long, Integer>> entries = new ArrayList<Map.Entry<Long, Integer>>(values.entrySet());
        Collections.sort(entries, (a, b) -> Integer.compare(b.getValue(), a.getValue()));
        return entries;
    }

    private static int valueOf(Map<Long, Integer> values, long uid) {
        Integer value = values.get(uid);
        return value == null ? 0 : value;
    }

    private static UserBean user(ServerState state, long uid) {
        ServerState.Account account = state.account(uid);
        if (account != null) {
            return account.info.user;
        }
        UserBean user = new UserBean();
        user.uid = uid;
        return user;
    }

    // ---- mall ----

    private void registerMall(Dispatcher dispatcher) {
        dispatcher.common(Hosts.BIZ, "/shop/index_3_0", request -> {
            request.requireUid();
            int pageNum = Math.max(1, request.getInt("pageNum"));
            long now = System.currentTimeMillis();
            List<MallScenesBean> all = new ArrayList<MallScenesBean>();
            for (MallScenesBean scenes : mState.seed.mall.sceneModels) {
                MallScenesBean bean = copy(scenes, MallScenesBean.class);
                if (bean.type == 2) {
                    // the seed gives a timed list's start and end as offsets from the request
                    bean.startTime = now + scenes.startTime;
                    bean.endTime = now + scenes.endTime;
                    bean.timeStateType = now < bean.startTime ? TIME_NOT_STARTED : now < bean.endTime ? TIME_RUNNING : TIME_ENDED;
                }
                all.add(bean);
            }
            GetMallInfoListBean bean = new GetMallInfoListBean();
            if (pageNum == 1) {
                bean.ads = copyList(mState.seed.mall.ads, AdBean.class);
                bean.quickUrls = mState.seed.mall.quickUrls;
            }
            bean.sceneModels = page(all, pageNum, request.getInt("pageSize"));
            bean.count = all.size();
            bean.time = pageNum;
            return bean;
        });

        // The pages the mall's links open, plain as the wiki's: a goods page with its goods, a
        // list's "more" page with the list's goods, the search with the goods it finds, the cart
        // (empty: goods are bought on their pages) and the banners' pages.
        dispatcher.raw(Hosts.WEB, "/mall/*", (exchange, path) -> {
            String url = "http://" + Hosts.WEB + path;
            CommerceState.Mall mall = mState.seed.mall;
            String query = "&" + exchange.getRequestURI().getQuery();
            String keyword = url.equals(mall.quickUrls.search) && query.contains("&keyword=") ? query.replaceAll(".*&keyword=([^&]*).*", "$1") : null;
            String title = url.equals(mall.quickUrls.shoppingCart) ? "Shopping cart" : keyword != null ? "Search: " + keyword : null;
            List<String> goods = new ArrayList<String>();
            for (MallScenesBean list : mall.sceneModels) {
                for (MallScenes item : list.scenes) {
                    if (url.equals(item.url) || url.equals(list.subUrl) || (keyword != null && item.title.toLowerCase().contains(keyword.toLowerCase()))) {
                        title = title != null ? title : url.equals(item.url) ? item.title : list.subTitle;
                        goods.add(item.title + ": " + (item.buyType == 2 ? item.coin + " coins" : String.format(Locale.ROOT, "\u00a5%.2f", item.price / 100.0)));
                    }
                }
            }
            for (AdBean ad : mall.ads) {
                title = url.equals(ad.redirectUrl) ? ad.content : title;
            }
            if (title == null) {
                Dispatcher.send(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
                return;
            }
            PetServicesEndpoints.sendPage(exchange, title, goods.isEmpty() ? "Nothing here yet." : String.join("; ", goods));
        });
    }

    // ---- diamonds and payment ----

    private void registerPay(Dispatcher dispatcher) {
        dispatcher.common(Hosts.BIZ, "/goods/diamondList", request -> {
            long uid = request.requireUid();
            GetDiamondListBean bean = new GetDiamondListBean();
            bean.diamonds = copyList(mState.seed.diamondCharges, DiamondChargeBean.class);
            bean.diamond = mState.wallet(uid).diamond;
            bean.count = bean.diamonds.size();
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/goods/alipay/trade", request -> prepayment(createOrder(request, "alipay")));
        dispatcher.common(Hosts.BIZ, "/goods/wechat/trade", request -> prepayment(createOrder(request, "wechat")));

        dispatcher.common(Hosts.BIZ, "/goods/unionpay/trade", request -> {
            CommerceState.Order order = createOrder(request, "unionpay");
            DiamondChargeBean charge = mState.diamondCharge(order.goodsId);
            UnicomPayBean bean = new UnicomPayBean();
            bean.htmlStr = "<html><body><h3>Order " + order.outTradeId + "</h3><p>" + charge.goodsName
                    + ", " + String.format("%.2f", charge.price / 100.0) + "</p><p>Not paid.</p></body></html>";
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/swiftpass/prepayment", request -> {
            long uid = request.requireUid();
            CommerceState.Order order = mState.order(request.getString("outTradeId"));
            if (order == null || order.uid != uid) {
                throw new ApiError(STORE_GOODS_NOT_EXISTS, "no such order");
            }
            return prepayment(order);
        });
    }

    /** A new order for a diamond charge. It stays unpaid. */
    private CommerceState.Order createOrder(CommonRequest request, String payType) throws ApiError {
        long uid = request.requireUid();
        String goodsId = request.getString("goodsId");
        if (mState.diamondCharge(goodsId) == null) {
            throw new ApiError(STORE_GOODS_NOT_EXISTS, "no such goods");
        }
        CommerceState.Order order = mState.addOrder(uid, goodsId, payType, UUID.randomUUID().toString().replace("-", ""));
        StandInServer.log("uid " + uid + " ordered " + goodsId + " by " + payType + " as " + order.outTradeId + " (unpaid)");
        return order;
    }

    private static PrepaymentBean prepayment(CommerceState.Order order) {
        PrepaymentBean bean = new PrepaymentBean();
        bean.type = order.payType;
        bean.tokenId = order.tokenId;
        return bean;
    }

    // ---- coin account, tasks, records, invite codes ----

    private void registerCoins(Dispatcher dispatcher) {
        dispatcher.common(Hosts.BIZ, "/user/userWalletInfo", request -> {
            long uid = request.requireUid();
            UserWalletInfo bean = new UserWalletInfo();
            synchronized (mState) {
                CommerceState.Wallet wallet = mState.wallet(uid);
                bean.coin = wallet.coin;
                bean.diamond = wallet.diamond;
                bean.charmValue = wallet.charmValue;
                bean.exchangeCharm = wallet.exchangeCharm;
                bean.canExchangeCoin = mState.canExchangeCoin(wallet);
            }
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/score/userTaskList", request -> {
            long uid = request.requireUid();
            GetScoreTaskListBean bean = new GetScoreTaskListBean();
            bean.coinShopUrl = mState.seed.coinShopUrl;
            bean.tasks = new ArrayList<ScoreTaskBean>();
            for (ScoreTaskBean task : mState.seed.tasks) {
                bean.tasks.add(task(uid, task));
            }
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/score/taskInfo", request -> {
            long uid = request.requireUid();
            ScoreTaskBean task = mState.task(request.getInt("taskType"));
            if (task == null) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such task");
            }
            return task(uid, task);
        });

        dispatcher.common(Hosts.BIZ, "/score/userCoinHistoryList", request -> {
            long uid = request.requireUid();
            long time = request.getLong("time");
            int pageSize = request.getInt("pageSize") > 0 ? request.getInt("pageSize") : DEFAULT_PAGE_SIZE;
            mState.wallet(uid);
            List<UserCoinHistoryBean> records;
            synchronized (mState) {
                records = copyList(mState.records(uid), UserCoinHistoryBean.class);
            }
            // A time of 0 or 1 asks for the newest records, a later one for those before it.
            GetUserCoinHistoryListBean bean = new GetUserCoinHistoryListBean();
            bean.coinHistoryList = new ArrayList<UserCoinHistoryBean>();
            for (UserCoinHistoryBean record : records) {
                if (bean.coinHistoryList.size() >= pageSize) {
                    break;
                }
                if (time <= 1 || record.date < time) {
                    bean.coinHistoryList.add(record);
                }
            }
            bean.count = records.size();
            bean.time = bean.coinHistoryList.isEmpty() ? time : bean.coinHistoryList.get(bean.coinHistoryList.size() - 1).date;
            return bean;
        });

        dispatcher.common(Hosts.BIZ, "/score/useInviteCode", request -> {
            long uid = request.requireUid();
            String code = request.getString("inviteCode");
            ServerState.Account inviter = null;
            try {
                inviter = code == null ? null : request.state().account(Long.parseLong(code.trim()));
            } catch (NumberFormatException e) {
                inviter = null;
            }
            if (inviter == null || !code.trim().equals(inviter.info.code)) {
                throw new ApiError(USER_INVITE_CODE_NOT_EXISTS, "no such invite code");
            }
            if (inviter.uid == uid) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "You cannot use your own invite code");
            }
            synchronized (mState) {
                if (mState.invitedBy(uid) != null) {
                    throw new ApiError(USER_HAS_USED_INVITE_CODE, "invite code already used");
                }
                mState.setInvitedBy(uid, inviter.uid);
                mState.finishTask(uid, TASK_USE_INVITE_CODE);
                mState.finishTask(inviter.uid, TASK_INVITE_FRIEND);
            }
            StandInServer.log("uid " + uid + " used the invite code of uid " + inviter.uid);
            return Boolean.TRUE;
        });
    }

    /** The task with the user's progress: times done in all and today. */
    private ScoreTaskBean task(long uid, ScoreTaskBean task) {
        ScoreTaskBean bean = copy(task, ScoreTaskBean.class);
        long today = CommerceState.startOfToday();
        synchronized (mState) {
            List<Long> times = mState.taskDone(uid, task.taskType);
            bean.finishCount = times.size();
            bean.todayFinish = 0;
            for (Long time : times) {
                if (time >= today) {
                    bean.todayFinish++;
                }
            }
        }
        return bean;
    }

    // ---- files: pack zips and placeholder pictures ----

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String name = UploadEndpoints.withoutPictureSuffix(path.substring(FILES_PATH.length()));
        byte[] data = null;
        String contentType = "application/octet-stream";
        if (name.startsWith("maps/") && name.endsWith(".zip")) {
            try {
                CommerceState.FacePack pack = mState.facePack(Long.parseLong(name.substring("maps/".length(), name.length() - ".zip".length())));
                if (pack != null) {
                    data = mPackZips.get(pack.id);
                    if (data == null) {
                        data = packZip(pack);
                        mPackZips.put(pack.id, data);
                    }
                    contentType = "application/zip";
                }
            } catch (NumberFormatException e) {
                data = null;
            }
        } else if (name.startsWith("img/") && mImageNames.contains(name.substring("img/".length()))) {
            data = png(name.substring("img/".length()));
            contentType = "image/png";
        }
        if (data == null) {
            Dispatcher.send(exchange, 404, "text/plain", new byte[0]);
        } else if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            Dispatcher.send(exchange, 200, contentType, data);
        }
    }

    private void collectImageNames(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                collectImageNames(entry.getValue());
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : (JsonArray) element) {
                collectImageNames(item);
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString();
            if (value.startsWith(IMAGE_BASE)) {
                mImageNames.add(value.substring(IMAGE_BASE.length()));
            }
        }
    }

    private static String imageName(String url) {
        return url != null && url.startsWith(IMAGE_BASE) ? url.substring(IMAGE_BASE.length()) : String.valueOf(url);
    }

    /** Plain colours the placeholders are drawn in, one chosen by the picture's name. */
    private static final int[] COLOURS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x90A4AE};

    /** A placeholder picture: a 64 by 64 PNG in one solid colour. */
    private static byte[] png(String name) throws IOException {
        int size = 64;
        int rgb = COLOURS[Math.abs(name.hashCode() % COLOURS.length)];
        byte[] rows = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            rows[i++] = 0;
            for (int x = 0; x < size; x++) {
                rows[i++] = (byte) (rgb >> 16);
                rows[i++] = (byte) (rgb >> 8);
                rows[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerData = new DataOutputStream(header);
        headerData.writeInt(size);
        headerData.writeInt(size);
        headerData.write(new byte[] {8, 2, 0, 0, 0});

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream stream = new DataOutputStream(out);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        stream.writeInt(data.length);
        stream.write(typeBytes);
        stream.write(data);
        stream.writeInt((int) crc.getValue());
    }

    // ---- helpers ----

    /** Page pageNum (from 1) of pageSize items. */
    private static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        int size = pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE;
        long from = Math.min((long) (Math.max(1, pageNum) - 1) * size, all.size());
        int to = (int) Math.min(from + size, all.size());
        return new ArrayList<T>(all.subList((int) from, to));
    }

    private static <T> T copy(T bean, Class<T> type) {
        return GSON.fromJson(GSON.toJson(bean), type);
    }

    private static <T> List<T> copyList(List<T> beans, Class<T> type) {
        List<T> copies = new ArrayList<T>();
        if (beans != null) {
            for (T bean : beans) {
                copies.add(copy(bean, type));
            }
        }
        return copies;
    }
}
