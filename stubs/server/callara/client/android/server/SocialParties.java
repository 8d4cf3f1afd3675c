package callara.client.android.server;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.JoinListBean;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.library.bean.PartyPastWeeklyBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyReviewReplyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserPartyCommentBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.http.bean.AllPartyListBean;
import callara.client.android.library.http.bean.BasePageBean;
import callara.client.android.library.http.bean.CountBean;
import callara.client.android.library.http.bean.FeedPartyListBean;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.GetPartyReviewReptyListBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.http.bean.PartyIndexListBean;
import callara.client.android.library.http.bean.PartyJoinListBean;
import callara.client.android.library.http.bean.PartyPastWeeklyListBean;
import callara.client.android.library.http.bean.PartyWeekDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parties (PartyHttpProtocol, the activity/ paths): the operators' parties and weeklies of the
 * seed, and what users do in them: subscribe to photo parties and post shares to them (SocialShares),
 * vote in votes and debates, review and reply, like reviews. A party's kind is its card type
 * (PartyMainDetailBean: 1 weekly, 2 share, 3 text, 4 vote, 5 debate, 6 web page); reviews belong
 * to an activity type and id, the weekly's type being 1.
 */
class SocialParties {

    private static final int TYPE_WEEKLY = PartyMainDetailBean.CARD_TYPE_WEEKLY;
    private static final int TYPE_SHARE = PartyMainDetailBean.CARD_TYPE_SHARE;
    private static final int TYPE_TEXT = PartyMainDetailBean.CARD_TYPE_TEXT;
    private static final int TYPE_VOTE = PartyMainDetailBean.CARD_TYPE_VOTE;
    private static final int TYPE_DEBATE = PartyMainDetailBean.CARD_TYPE_DEBATE;
    private static final int TYPE_HTML = PartyMainDetailBean.CARD_TYPE_HTML;

    /** status of a party that is over. */
    private static final int STATUS_ENDED = 1;

    /** Review type of a comment notice answering a review. */
    private static final int NOTICE_REPLY = 2;

    private static final int WEEKLIES_ON_MAIN = 2;
    private static final int SHARES_IN_CARD = 4;
    private static final int SHARES_IN_PARTY = 8;
    private static final int REVIEWS_IN_CARD = 3;
    private static final int REPLIES_IN_REVIEW = 3;
    private static final int HOT_REVIEWS = 3;
    private static final int USERS_IN_WEEKLY = 10;

    static class Party {
        SocialSeed.Party seed;
        long startTime;
        long endTime;
        final Set<Long> subscribers = new HashSet<Long>();
        /** uid -> {item id, when}. */
        final Map<Long, long[]> votes = new HashMap<Long, long[]>();
    }

    static class Weekly {
        SocialSeed.Weekly seed;
        long createTime;
    }

    static class Review {
        long id;
        int activityType;
        long activityId;
        long uid;
        int type;
        long toReviewId;
        long atUid;
        String content;
        long reviewTime;
        int cell;
        /** The item the writer had voted for when it wrote, 0 for none. */
        long supported;
        final Set<Long> likes = new HashSet<Long>();
        /** Oldest first. */
        final List<Reply> replies = new ArrayList<Reply>();
    }

    static class Reply {
        long id;
        long reviewId;
        long uid;
        long atUid;
        String content;
        long replyTime;
    }

    private final SocialState mState;
    private final SocialShares mShares;
    /** Newest first. */
    private final List<Party> mParties = new ArrayList<Party>();
    private final List<Weekly> mWeeklies = new ArrayList<Weekly>();
    /** Newest first. */
    private final List<Review> mReviews = new ArrayList<Review>();
    private final Map<Long, Review> mReviewsById = new HashMap<Long, Review>();
    private final Map<Long, Reply> mReplies = new HashMap<Long, Reply>();
    /** "type:id" -> the floor the next review gets. */
    private final Map<String, Integer> mNextCells = new HashMap<String, Integer>();

    SocialParties(SocialState state, SocialShares shares) {
        mState = state;
        mShares = shares;
        int index = 0;
        for (SocialSeed.Party seedParty : state.seed.parties) {
            Party party = new Party();
            party.seed = seedParty;
            party.startTime = state.seedTime(seedParty.startDaysAgo * 24, index++);
            party.endTime = state.startTime + seedParty.endInDays * SocialState.DAY;
            mParties.add(party);
        }
        for (SocialSeed.Weekly seedWeekly : state.seed.weeklies) {
            Weekly weekly = new Weekly();
            weekly.seed = seedWeekly;
            weekly.createTime = state.seedTime(seedWeekly.daysAgo * 24, index++);
            mWeeklies.add(weekly);
        }
        Collections.sort(mParties, new Comparator<Party>() {
            @Override
            public int compare(Party a, Party b) {
                return Long.compare(b.startTime, a.startTime);
            }
        });
        Collections.sort(mWeeklies, new Comparator<Weekly>() {
            @Override
            public int compare(Weekly a, Weekly b) {
                return Long.compare(b.createTime, a.createTime);
            }
        });
    }

    void register(Dispatcher d) {
        registerParties(d);
        registerWeeklies(d);
        registerReviews(d);
    }

    private void registerParties(Dispatcher d) {
        mState.common(d, Hosts.BIZ, "/activity/homePage", request -> {
            long viewer = request.uid();
            PartyIndexListBean bean = new PartyIndexListBean();
            bean.activityModels = SocialState.pageByNumber(mainModels(viewer), request.getLong("pageNum"), request.getInt("pageSize"), bean);
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/activity/list", request -> {
            AllPartyListBean bean = new AllPartyListBean();
            bean.activitys = sharePartyPage(sharePartiesWhere(0), request, bean);
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/activity/myList", request -> {
            FeedPartyListBean bean = new FeedPartyListBean();
            bean.activitys = sharePartyPage(sharePartiesWhere(request.requireUid()), request, bean);
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/activity/detail", request -> {
            long viewer = request.uid();
            return partyBean(party(request.getLong("activityId")), viewer, SHARES_IN_PARTY);
        });

        mState.common(d, Hosts.BIZ, "/activity/detail_3_0", request -> {
            long viewer = request.uid();
            Party party = party(request.getLong("activityId"));
            PartyDetailBean bean = new PartyDetailBean();
            bean.id = party.seed.id;
            bean.title = party.seed.title;
            bean.content = party.seed.content;
            bean.icon = party.seed.icon;
            bean.body = party.seed.body;
            bean.startTime = party.startTime;
            bean.endTime = party.endTime;
            bean.status = ended(party) ? STATUS_ENDED : 0;
            bean.items = items(party);
            bean.supported = (int) supported(party, viewer);
            bean.images = new ArrayList<WebImageBean>();
            bean.banners = party.seed.banners == null ? new ArrayList<AdBean>() : party.seed.banners;
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/activity/subscribe", request -> {
            sharePartyOf(request.getLong("activityId")).subscribers.add(request.requireUid());
            return Boolean.TRUE;
        });

        mState.common(d, Hosts.BIZ, "/activity/cancelSubscribe", request -> {
            sharePartyOf(request.getLong("activityId")).subscribers.remove(request.requireUid());
            return Boolean.TRUE;
        });

        mState.common(d, Hosts.BIZ, "/activity/support", request -> {
            long uid = request.requireUid();
            Party party = party(request.getLong("activityId"));
            long itemId = request.getLong("itemId");
            if (party.seed.type != TYPE_VOTE && party.seed.type != TYPE_DEBATE) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "this party has nothing to vote for");
            }
            if (ended(party)) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "this party is over");
            }
            if (party.votes.containsKey(uid)) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "you have already voted");
            }
            boolean known = false;
            for (PartyDetailItemBean item : party.seed.items) {
                known |= item.id == itemId;
            }
            if (!known) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such choice");
            }
            party.votes.put(uid, new long[] {itemId, mState.now()});
            return Boolean.TRUE;
        });

        mState.common(d, Hosts.BIZ, "/activity/joinList", request -> {
            long uid = request.requireUid();
            PartyJoinListBean bean = new PartyJoinListBean();
            bean.joins = SocialState.pageByNumber(joins(uid), request.getLong("pageNum"), request.getInt("pageSize"), bean);
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/activity/myActivityDynamic", request -> {
            long uid = request.requireUid();
            CountBean bean = new CountBean();
            for (Review review : mReviews) {
                if (review.uid != uid) {
                    continue;
                }
                for (long liker : review.likes) {
                    bean.count += liker != uid ? 1 : 0;
                }
                for (Reply reply : review.replies) {
                    bean.count += reply.uid != uid ? 1 : 0;
                }
            }
            return bean;
        });
    }

    private void registerWeeklies(Dispatcher d) {
        mState.common(d, Hosts.BIZ, "/activity/weeklyList", request -> {
            PartyPastWeeklyListBean bean = new PartyPastWeeklyListBean();
            bean.weeklys = new ArrayList<PartyPastWeeklyBean>();
            for (Weekly weekly : SocialState.pageByNumber(mWeeklies, request.getInt("pageNum"), request.getInt("pageSize"), bean)) {
                PartyPastWeeklyBean past = new PartyPastWeeklyBean();
                past.id = weekly.seed.id;
                past.title = weekly.seed.title;
                past.coverImage = weekly.seed.coverImage;
                bean.weeklys.add(past);
            }
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/activity/weeklyDetail", request -> {
            long viewer = request.uid();
            Weekly weekly = weekly(request.getLong("weeklyId"));
            PartyWeekDetailBean bean = new PartyWeekDetailBean();
            bean.id = weekly.seed.id;
            bean.title = weekly.seed.title;
            bean.content = weekly.seed.content;
            bean.icon = weekly.seed.icon;
            bean.banner = weekly.seed.banner;
            bean.body = weekly.seed.body;
            bean.htmlUrl = weekly.seed.htmlUrl;
            bean.images = weekly.seed.images == null ? new ArrayList<WebImageBean>() : weekly.seed.images;
            bean.relativeActivity = weekly.seed.relativeActivity;
            bean.users = new ArrayList<UserBean>();
            for (long uid : joiners(TYPE_WEEKLY, weekly.seed.id)) {
                if (bean.users.size() < USERS_IN_WEEKLY) {
                    bean.users.add(mState.user(uid, viewer));
                }
            }
            return bean;
        });
    }

    private void registerReviews(Dispatcher d) {
        mState.common(d, Hosts.BIZ, "/activity/review", request -> {
            long uid = request.requireUid();
            int activityType = request.getInt("activityType");
            long activityId = request.getLong("activityId");
            String title = title(activityType, activityId);
            String content = SocialState.text(request, "content");
            if (content.isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "a review needs some text");
            }
            Review item = new Review();
            item.id = mState.nextId();
            item.activityType = activityType;
            item.activityId = activityId;
            item.uid = uid;
            item.type = request.getInt("type");
            item.toReviewId = request.getLong("toReviewId");
            item.atUid = request.getLong("atUid");
            item.content = content;
            item.reviewTime = mState.now();
            String key = activityType + ":" + activityId;
            item.cell = mNextCells.containsKey(key) ? mNextCells.get(key) : 1;
            mNextCells.put(key, item.cell + 1);
            Party party = activityType == TYPE_WEEKLY ? null : findParty(activityId);
            item.supported = party == null ? 0 : supported(party, uid);
            mReviews.add(0, item);
            mReviewsById.put(item.id, item);
            Review answered = mReviewsById.get(item.toReviewId);
            if (answered != null) {
                notifyReply(answered, title, item.atUid > 0 ? item.atUid : answered.uid, uid, answered.content, content);
            }
            ReviewPartyBean bean = new ReviewPartyBean();
            bean.id = item.id;
            bean.cell = item.cell;
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/activity/reply", request -> {
            long uid = request.requireUid();
            Review review = review(request.getLong("reviewId"));
            String content = SocialState.text(request, "content");
            if (content.isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "a reply needs some text");
            }
            Reply reply = new Reply();
            reply.id = mState.nextId();
            reply.reviewId = review.id;
            reply.uid = uid;
            reply.atUid = request.getLong("atUid");
            reply.content = content;
            reply.replyTime = mState.now();
            review.replies.add(reply);
            mReplies.put(reply.id, reply);
            Reply answered = mReplies.get(request.getLong("replyId"));
            notifyReply(review, title(review.activityType, review.activityId), reply.atUid > 0 ? reply.atUid : review.uid, uid,
                    answered != null ? answered.content : review.content, content);
            IdBean bean = new IdBean();
            bean.id = reply.id;
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/activity/reviewList", request -> {
            long viewer = request.uid();
            int activityType = request.getInt("activityType");
            long activityId = request.getLong("activityId");
            long time = request.getLong("time");
            List<Review> reviews = reviews(activityType, activityId);
            GetPartyReviewListBean bean = new GetPartyReviewListBean();
            bean.reviewList = new ArrayList<PartyReviewBean>();
            for (Review review : SocialState.pageByTime(reviews, item -> item.reviewTime, true, time, request.getInt("pageSize"), bean)) {
                bean.reviewList.add(reviewBean(review, viewer, false));
            }
            if (time == 0) {
                List<Review> hot = new ArrayList<Review>();
                for (Review review : reviews) {
                    if (!review.likes.isEmpty()) {
                        hot.add(review);
                    }
                }
                Collections.sort(hot, new Comparator<Review>() {
                    @Override
                    public int compare(Review a, Review b) {
                        return Integer.compare(b.likes.size(), a.likes.size());
                    }
                });
                bean.hotReviews = new ArrayList<PartyReviewBean>();
                for (int i = 0; i < hot.size() && i < HOT_REVIEWS; i++) {
                    bean.hotReviews.add(reviewBean(hot.get(i), viewer, true));
                }
            }
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/activity/reviewInfo", request -> reviewBean(review(request.getLong("reviewId")), request.uid(), false));

        mState.common(d, Hosts.BIZ, "/activity/reviewReplyList", request -> {
            long viewer = request.uid();
            Review review = review(request.getLong("reviewId"));
            long time = request.getLong("time");
            GetPartyReviewReptyListBean bean = new GetPartyReviewReptyListBean();
            List<Reply> replies = time > 0
                    ? SocialState.pageByTime(review.replies, item -> item.replyTime, false, time, request.getInt("pageSize"), bean)
                    : SocialState.pageByNumber(review.replies, request.getInt("pageNum"), request.getInt("pageSize"), bean);
            bean.replyList = new ArrayList<PartyReviewReplyBean>();
            for (Reply reply : replies) {
                bean.replyList.add(replyBean(reply, viewer));
            }
            if (!replies.isEmpty()) {
                bean.time = replies.get(replies.size() - 1).replyTime;
            }
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/activity/likeReview", request -> {
            review(request.getLong("reviewId")).likes.add(request.requireUid());
            return Boolean.TRUE;
        });

        mState.common(d, Hosts.BIZ, "/activity/unlikeReview", request -> {
            review(request.getLong("reviewId")).likes.remove(request.requireUid());
            return Boolean.TRUE;
        });
    }

    // ---- the main list ----

    /**
     * The rows of the parties' main screen, each of one card type: the latest weeklies side by
     * side, then the parties newest first, a photo party, a vote or a debate a row each, the talks
     * all in one row, web pages two a row.
     */
    private List<PartyListBean> mainModels(long viewer) {
        List<PartyListBean> models = new ArrayList<PartyListBean>();
        if (!mWeeklies.isEmpty()) {
            PartyListBean weeklies = model(TYPE_WEEKLY);
            for (int i = 0; i < mWeeklies.size() && i < WEEKLIES_ON_MAIN; i++) {
                weeklies.activities.add(card(TYPE_WEEKLY, weeklyCard(mWeeklies.get(i))));
            }
            models.add(weeklies);
        }
        PartyListBean texts = null;
        PartyListBean pages = null;
        for (Party party : mParties) {
            PartyMainDetailBean card = card(party.seed.type, partyCard(party, viewer));
            if (party.seed.type == TYPE_TEXT) {
                if (texts == null) {
                    texts = model(TYPE_TEXT);
                    models.add(texts);
                }
                texts.activities.add(card);
            } else if (party.seed.type == TYPE_HTML) {
                if (pages == null || pages.activities.size() == 2) {
                    pages = model(TYPE_HTML);
                    models.add(pages);
                }
                pages.activities.add(card);
            } else {
                PartyListBean model = model(party.seed.type);
                model.activities.add(card);
                models.add(model);
            }
        }
        return models;
    }

    private static PartyListBean model(int type) {
        PartyListBean model = new PartyListBean();
        model.modelType = type;
        model.activities = new ArrayList<PartyMainDetailBean>();
        return model;
    }

    private static PartyMainDetailBean card(int type, PartyCardCommonBean target) {
        PartyMainDetailBean card = new PartyMainDetailBean();
        card.type = type;
        card.targetObject = target;
        return card;
    }

    private PartyCardCommonBean weeklyCard(Weekly weekly) {
        PartyCardCommonBean card = new PartyCardCommonBean();
        card.id = (int) weekly.seed.id;
        card.title = weekly.seed.title;
        card.icon = weekly.seed.coverImage;
        card.htmlUrl = weekly.seed.htmlUrl;
        card.joinCount = joiners(TYPE_WEEKLY, weekly.seed.id).size();
        return card;
    }

    private PartyCardCommonBean partyCard(Party party, long viewer) {
        PartyCardCommonBean card = new PartyCardCommonBean();
        card.id = (int) party.seed.id;
        card.title = party.seed.title;
        card.icon = party.seed.icon;
        card.htmlUrl = party.seed.htmlUrl;
        card.supported = (int) supported(party, viewer);
        card.joinCount = joiners(party.seed.type, party.seed.id).size();
        SocialState.setField(card, "status", ended(party) ? STATUS_ENDED : 0);
        card.items = items(party);
        card.reviews = new ArrayList<PartyCardCommonBean.reviewsInfo>();
        for (Review review : reviews(party.seed.type, party.seed.id)) {
            if (card.reviews.size() == REVIEWS_IN_CARD) {
                break;
            }
            PartyCardCommonBean.reviewsInfo info = card.new reviewsInfo();
            info.id = review.id;
            info.user = mState.user(review.uid, viewer);
            info.content = review.content;
            card.reviews.add(info);
        }
        if (party.seed.type == TYPE_SHARE) {
            card.shares = new ArrayList<ShareBean>();
            for (SocialShares.Share share : mShares.partyShares(party.seed.id)) {
                if (card.shares.size() < SHARES_IN_CARD) {
                    card.shares.add(mShares.shareBean(share, viewer));
                }
            }
        }
        return card;
    }

    // ---- beans ----

    private PartyBean partyBean(Party party, long viewer, int shareCount) {
        PartyBean bean = new PartyBean();
        bean.id = party.seed.id;
        bean.type = party.seed.type;
        bean.title = party.seed.title;
        bean.content = party.seed.content;
        bean.body = party.seed.body;
        bean.icon = party.seed.icon;
        bean.banner = party.seed.banner;
        bean.createTime = party.startTime;
        bean.isSubscribe = party.subscribers.contains(viewer) ? 1 : 0;
        SocialState.setField(bean, "status", ended(party) ? STATUS_ENDED : 0);
        bean.banners = party.seed.banners == null ? new ArrayList<AdBean>() : party.seed.banners;
        bean.shares = new ArrayList<ShareBean>();
        for (SocialShares.Share share : mShares.partyShares(party.seed.id)) {
            if (bean.shares.size() < shareCount) {
                bean.shares.add(mShares.shareBean(share, viewer));
            }
        }
        return bean;
    }

    private List<PartyBean> sharePartyPage(List<Party> parties, CommonRequest request, BasePageBean page) {
        List<PartyBean> beans = new ArrayList<PartyBean>();
        for (Party party : SocialState.pageByTime(parties, item -> item.startTime, true, request.getLong("time"), request.getInt("pageSize"), page)) {
            beans.add(partyBean(party, request.uid(), SHARES_IN_CARD));
        }
        return beans;
    }

    private PartyReviewBean reviewBean(Review review, long viewer, boolean hot) {
        PartyReviewBean bean = new PartyReviewBean();
        bean.id = review.id;
        bean.type = review.type;
        bean.cell = review.cell;
        bean.user = mState.user(review.uid, viewer);
        bean.atUser = review.atUid > 0 ? mState.user(review.atUid, viewer) : null;
        bean.content = review.content;
        bean.reviewTime = review.reviewTime;
        bean.supported = (int) review.supported;
        bean.likeCount = review.likes.size();
        bean.setLike(review.likes.contains(viewer));
        bean.isHot = hot;
        bean.replyCount = review.replies.size();
        bean.replyList = new ArrayList<PartyReviewReplyBean>();
        for (int i = 0; i < review.replies.size() && i < REPLIES_IN_REVIEW; i++) {
            bean.replyList.add(replyBean(review.replies.get(i), viewer));
        }
        return bean;
    }

    private PartyReviewReplyBean replyBean(Reply reply, long viewer) {
        PartyReviewReplyBean bean = new PartyReviewReplyBean();
        bean.id = reply.id;
        bean.user = mState.user(reply.uid, viewer);
        bean.atUser = reply.atUid > 0 ? mState.user(reply.atUid, viewer) : null;
        bean.content = reply.content;
        bean.replyTime = reply.replyTime;
        return bean;
    }

    /** The party's choices with their votes so far. */
    private static List<PartyDetailItemBean> items(Party party) {
        List<PartyDetailItemBean> items = new ArrayList<PartyDetailItemBean>();
        if (party.seed.items == null) {
            return items;
        }
        for (PartyDetailItemBean seedItem : party.seed.items) {
            PartyDetailItemBean item = SocialState.copy(seedItem, PartyDetailItemBean.class);
            item.count = 0;
            for (long[] vote : party.votes.values()) {
                item.count += vote[0] == item.id ? 1 : 0;
            }
            items.add(item);
        }
        return items;
    }

    private void notifyReply(Review review, String title, long ownerUid, long uid, String quoted, String text) {
        UserPartyCommentBean notice = new UserPartyCommentBean();
        notice.reviewId = review.id;
        notice.reviewType = NOTICE_REPLY;
        notice.activityId = review.activityId;
        notice.activityType = review.activityType;
        notice.title = title;
        notice.content = quoted;
        notice.reply = text;
        notice.createTime = mState.now();
        mState.people.commented(ownerUid, uid, SocialState.COMMENT_PARTY, notice);
    }

    // ---- lookups ----

    private boolean ended(Party party) {
        return party.endTime < mState.now();
    }

    /** The item the user voted for in the party, 0 for none. */
    private static long supported(Party party, long uid) {
        long[] vote = party.votes.get(uid);
        return vote == null ? 0 : vote[0];
    }

    private Party findParty(long id) {
        for (Party party : mParties) {
            if (party.seed.id == id) {
                return party;
            }
        }
        return null;
    }

    private Party party(long id) throws ApiError {
        Party party = findParty(id);
        if (party == null) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such party");
        }
        return party;
    }

    private Party sharePartyOf(long id) throws ApiError {
        Party party = party(id);
        if (party.seed.type != TYPE_SHARE) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "only photo parties can be subscribed to");
        }
        return party;
    }

    private Weekly weekly(long id) throws ApiError {
        for (Weekly weekly : mWeeklies) {
            if (weekly.seed.id == id) {
                return weekly;
            }
        }
        throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such weekly");
    }

    /** The title of the weekly (type 1) or party reviewed; an unknown one is an error. */
    private String title(int activityType, long activityId) throws ApiError {
        return activityType == TYPE_WEEKLY ? weekly(activityId).seed.title : party(activityId).seed.title;
    }

    private Review review(long reviewId) throws ApiError {
        Review review = mReviewsById.get(reviewId);
        if (review == null) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "this review has been deleted");
        }
        return review;
    }

    /** The reviews of the weekly or party, newest first. */
    private List<Review> reviews(int activityType, long activityId) {
        List<Review> reviews = new ArrayList<Review>();
        for (Review review : mReviews) {
            if (review.activityType == activityType && review.activityId == activityId) {
                reviews.add(review);
            }
        }
        return reviews;
    }

    /** The photo parties, newest first; with a uid only those it subscribed to. */
    private List<Party> sharePartiesWhere(long subscriber) {
        List<Party> parties = new ArrayList<Party>();
        for (Party party : mParties) {
            if (party.seed.type == TYPE_SHARE && (subscriber == 0 || party.subscribers.contains(subscriber))) {
                parties.add(party);
            }
        }
        return parties;
    }

    /**
     * Who took part in the weekly or party: posted a share to it, voted, reviewed or replied, the
     * latest first.
     */
    private List<Long> joiners(int activityType, long activityId) {
        final Map<Long, Long> last = joinTimes(activityType, activityId);
        List<Long> uids = new ArrayList<Long>(last.keySet());
        Collections.sort(uids, new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                return Long.compare(last.get(b), last.get(a));
            }
        });
        return uids;
    }

    /** uid -> when it last took part in the weekly or party. */
    private Map<Long, Long> joinTimes(int activityType, long activityId) {
        Map<Long, Long> last = new HashMap<Long, Long>();
        if (activityType == TYPE_SHARE) {
            for (SocialShares.Share share : mShares.partyShares(activityId)) {
                joined(last, share.uid, share.createTime);
            }
        }
        if (activityType != TYPE_WEEKLY) {
            Party party = findParty(activityId);
            if (party != null) {
                for (Map.Entry<Long, long[]> vote : party.votes.entrySet()) {
                    joined(last, vote.getKey(), vote.getValue()[1]);
                }
            }
        }
        for (Review review : reviews(activityType, activityId)) {
            joined(last, review.uid, review.reviewTime);
            for (Reply reply : review.replies) {
                joined(last, reply.uid, reply.replyTime);
            }
        }
        return last;
    }

    private static void joined(Map<Long, Long> last, long uid, long time) {
        Long before = last.get(uid);
        last.put(uid, before == null ? time : Math.max(before, time));
    }

    /** The weeklies and parties the user took part in, the latest first. */
    private List<JoinListBean> joins(long uid) {
        List<JoinListBean> joins = new ArrayList<JoinListBean>();
        for (Weekly weekly : mWeeklies) {
            Long time = joinTimes(TYPE_WEEKLY, weekly.seed.id).get(uid);
            if (time != null) {
                joins.add(join(weekly.seed.id, TYPE_WEEKLY, weekly.seed.coverImage, weekly.seed.title, weekly.seed.content, time));
            }
        }
        for (Party party : mParties) {
            Long time = joinTimes(party.seed.type, party.seed.id).get(uid);
            if (time != null) {
                joins.add(join(party.seed.id, party.seed.type, party.seed.icon, party.seed.title, party.seed.content, time));
            }
        }
        Collections.sort(joins, new Comparator<JoinListBean>() {
            @Override
            public int compare(JoinListBean a, JoinListBean b) {
                return Long.compare(b.joinTime, a.joinTime);
            }
        });
        return joins;
    }

    private static JoinListBean join(long id, int type, String icon, String title, String content, long time) {
        JoinListBean join = new JoinListBean();
        join.id = (int) id;
        join.type = type;
        join.icon = icon;
        join.title = title;
        join.content = content;
        join.joinTime = time;
        return join;
    }
}
