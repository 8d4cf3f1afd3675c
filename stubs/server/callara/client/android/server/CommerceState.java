package callara.client.android.server;

import com.google.gson.Gson;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.DiamondChargeBean;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.MallQuickUrl;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.bean.UserCoinHistoryBean;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The commerce part of the stand-in server's memory: each user's wallet (coins, diamonds, charm),
 * coin records, bought and used emoji packs, task progress and invite code, the gifts sent, and
 * the payment orders (which stay unpaid). The operators' content comes from the seed file
 * stubs/server/seed/commerce.json.
 */
public class CommerceState {

    private static final Map<ServerState, CommerceState> INSTANCES = new HashMap<ServerState, CommerceState>();

    static final String SEED_PATH = "stubs/server/seed/commerce.json";

    /** currencyType of a coin record: coins, and diamonds (drawn with the diamond icon). */
    public static final int CURRENCY_COIN = 0;
    static final int CURRENCY_DIAMOND = 2;

    /** The operators' content, as the seed file holds it. */
    static class Seed {
        int startCoins;
        String startCoinsName;
        String coinIcon;
        int charmPerCoin;
        String coinShopUrl;
        List<AdBean> faceBanner;
        List<FacePack> facePacks;
        List<GiftBean> gifts;
        List<ScoreTaskBean> tasks;
        List<DiamondChargeBean> diamondCharges;
        Mall mall;
    }

    static class FacePack {
        long id;
        String name;
        String content;
        String icon;
        String image;
        int type;
        int gold;
        int oldGold;
        String authorName;
        String authorIcon;
        String authorContent;
        List<Face> faces;
    }

    static class Face {
        long id;
        String name;
    }

    static class Mall {
        List<AdBean> ads;
        MallQuickUrl quickUrls;
        List<MallScenesBean> sceneModels;
    }

    public static class Wallet {
        public int coin;
        public int diamond;
        public int charmValue;
        int exchangeCharm;
    }

    /** One sending of a gift: count gifts of giftId from one user to another. */
    static class GiftSend {
        long fromUid;
        long toUid;
        long giftId;
        int count;
        int charm;
        long time;
    }

    /** A payment order. Nothing here marks it paid: payments answer unpaid. */
    static class Order {
        String outTradeId;
        long uid;
        String goodsId;
        String payType;
        String tokenId;
    }

    final Seed seed;

    private final ServerState mServerState;
    private final Map<Long, Wallet> mWallets = new HashMap<Long, Wallet>();
    /** Newest first. */
    private final Map<Long, List<UserCoinHistoryBean>> mRecords = new HashMap<Long, List<UserCoinHistoryBean>>();
    /** Pack id to buy time, in buying order. */
    private final Map<Long, LinkedHashMap<Long, Long>> mBoughtPacks = new HashMap<Long, LinkedHashMap<Long, Long>>();
    /** The packs in the user's face panel, in the user's order. */
    private final Map<Long, List<Long>> mUsedPacks = new HashMap<Long, List<Long>>();
    /** Task type to the times the task was done. */
    private final Map<Long, Map<Integer, List<Long>>> mTaskDone = new HashMap<Long, Map<Integer, List<Long>>>();
    /** Who used whose invite code. */
    private final Map<Long, Long> mInvitedBy = new HashMap<Long, Long>();
    /** Oldest first. */
    private final List<GiftSend> mGiftSends = new ArrayList<GiftSend>();
    private final Map<String, Order> mOrders = new HashMap<String, Order>();
    private long mOrderSequence;

    private CommerceState(ServerState serverState) throws IOException {
        mServerState = serverState;
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("user.dir"), SEED_PATH), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
    }

    /**
     * The one commerce state of the server, which holds each user's wallet: every part that
     * changes a user's coins goes through it.
     */
    public static CommerceState of(ServerState serverState) {
        synchronized (INSTANCES) {
            CommerceState state = INSTANCES.get(serverState);
            if (state == null) {
                try {
                    state = new CommerceState(serverState);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + SEED_PATH, e);
                }
                INSTANCES.put(serverState, state);
            }
            return state;
        }
    }

    /**
     * The user's wallet. A new account's wallet starts with the seed's coins, written in its
     * records.
     */
    public synchronized Wallet wallet(long uid) {
        Wallet wallet = mWallets.get(uid);
        if (wallet == null) {
            wallet = new Wallet();
            mWallets.put(uid, wallet);
            if (seed.startCoins > 0) {
                addCoins(uid, seed.startCoins, CURRENCY_COIN, seed.startCoinsName, seed.coinIcon, 0);
            }
        }
        return wallet;
    }

    /**
     * Changes the user's coins (or diamonds) by amount and writes it in the records. The profile
     * that log-in and user info hand out carries the same coin and charm.
     */
    public synchronized void addCoins(long uid, int amount, int currencyType, String name, String icon, long taskType) {
        Wallet wallet = wallet(uid);
        if (currencyType == CURRENCY_DIAMOND) {
            wallet.diamond += amount;
        } else {
            wallet.coin += amount;
        }
        List<UserCoinHistoryBean> records = records(uid);
        UserCoinHistoryBean record = new UserCoinHistoryBean();
        record.icon = icon;
        record.taskName = name;
        record.coinCount = amount;
        record.taskType = taskType;
        record.currencyType = currencyType;
        // Record times are the paging cursor, so each is later than the one before.
        long now = System.currentTimeMillis();
        record.date = records.isEmpty() ? now : Math.max(now, records.get(0).date + 1);
        records.add(0, record);
        mirror(uid);
    }

    synchronized void addCharm(long uid, int charm) {
        wallet(uid).charmValue += charm;
        mirror(uid);
    }

    /** Turns the charm not yet exchanged into coins. Returns the coins gained. */
    synchronized int exchangeCharm(long uid, String name, String icon) {
        Wallet wallet = wallet(uid);
        int coins = canExchangeCoin(wallet);
        if (coins > 0) {
            wallet.exchangeCharm += coins * seed.charmPerCoin;
            addCoins(uid, coins, CURRENCY_COIN, name, icon, 0);
        }
        return coins;
    }

    int canExchangeCoin(Wallet wallet) {
        return seed.charmPerCoin <= 0 ? 0 : (wallet.charmValue - wallet.exchangeCharm) / seed.charmPerCoin;
    }

    private void mirror(long uid) {
        ServerState.Account account = mServerState.account(uid);
        Wallet wallet = mWallets.get(uid);
        if (account != null && wallet != null) {
            account.info.coin = wallet.coin;
            account.info.charmValue = wallet.charmValue;
        }
    }

    synchronized List<UserCoinHistoryBean> records(long uid) {
        List<UserCoinHistoryBean> records = mRecords.get(uid);
        if (records == null) {
            records = new ArrayList<UserCoinHistoryBean>();
            mRecords.put(uid, records);
        }
        return records;
    }

    synchronized LinkedHashMap<Long, Long> boughtPacks(long uid) {
        LinkedHashMap<Long, Long> packs = mBoughtPacks.get(uid);
        if (packs == null) {
            packs = new LinkedHashMap<Long, Long>();
            mBoughtPacks.put(uid, packs);
        }
        return packs;
    }

    public synchronized List<Long> usedPacks(long uid) {
        List<Long> packs = mUsedPacks.get(uid);
        if (packs == null) {
            packs = new ArrayList<Long>();
            mUsedPacks.put(uid, packs);
        }
        return packs;
    }

    synchronized List<Long> taskDone(long uid, int taskType) {
        Map<Integer, List<Long>> tasks = mTaskDone.get(uid);
        if (tasks == null) {
            tasks = new HashMap<Integer, List<Long>>();
            mTaskDone.put(uid, tasks);
        }
        List<Long> times = tasks.get(taskType);
        if (times == null) {
            times = new ArrayList<Long>();
            tasks.put(taskType, times);
        }
        return times;
    }

    /**
     * Counts the task as done once more and pays its coins, while the task's limit is not
     * reached.
     */
    synchronized void finishTask(long uid, int taskType) {
        ScoreTaskBean task = task(taskType);
        if (task == null) {
            return;
        }
        List<Long> times = taskDone(uid, taskType);
        if (task.limit > 0 && times.size() >= task.limit) {
            return;
        }
        times.add(System.currentTimeMillis());
        addCoins(uid, task.coinCount, CURRENCY_COIN, task.taskName, task.icon, taskType);
    }

    ScoreTaskBean task(int taskType) {
        for (ScoreTaskBean task : seed.tasks) {
            if (task.taskType == taskType) {
                return task;
            }
        }
        return null;
    }

    synchronized Long invitedBy(long uid) {
        return mInvitedBy.get(uid);
    }

    synchronized void setInvitedBy(long uid, long inviterUid) {
        mInvitedBy.put(uid, inviterUid);
    }

    synchronized void addGiftSend(GiftSend send) {
        mGiftSends.add(send);
    }

    synchronized List<GiftSend> giftSends() {
        return new ArrayList<GiftSend>(mGiftSends);
    }

    synchronized Order addOrder(long uid, String goodsId, String payType, String tokenId) {
        Order order = new Order();
        order.outTradeId = "T" + System.currentTimeMillis() + "-" + (++mOrderSequence);
        order.uid = uid;
        order.goodsId = goodsId;
        order.payType = payType;
        order.tokenId = tokenId;
        mOrders.put(order.outTradeId, order);
        return order;
    }

    synchronized Order order(String outTradeId) {
        return outTradeId == null ? null : mOrders.get(outTradeId);
    }

    FacePack facePack(long id) {
        for (FacePack pack : seed.facePacks) {
            if (pack.id == id) {
                return pack;
            }
        }
        return null;
    }

    GiftBean gift(long giftId) {
        for (GiftBean gift : seed.gifts) {
            if (gift.giftId == giftId) {
                return gift;
            }
        }
        return null;
    }

    DiamondChargeBean diamondCharge(String goodsId) {
        for (DiamondChargeBean charge : seed.diamondCharges) {
            if (charge.goodsId.equals(goodsId)) {
                return charge;
            }
        }
        return null;
    }

    static long startOfToday() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static long startOfMonth() {
        return LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
