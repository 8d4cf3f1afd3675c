package callara.client.android.server;

import callara.client.android.library.bean.AttentionBean;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.FriendLikePetBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.LikeUserBean;
import callara.client.android.library.bean.NearPetShareBean;
import callara.client.android.library.bean.NewComerBean;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.RecommendUserBean;
import callara.client.android.library.bean.RecommondStarUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.StarPetBean;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.bean.TagListBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserShareReviewBean;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.http.bean.BasePageBean;
import callara.client.android.library.http.bean.ChoiceSharesBean;
import callara.client.android.library.http.bean.DayRankListBean;
import callara.client.android.library.http.bean.GetBoysGirlsBean;
import callara.client.android.library.http.bean.GetFriendsLikePetsBean;
import callara.client.android.library.http.bean.GetLatestSharesBean;
import callara.client.android.library.http.bean.GetLikeUsersBean;
import callara.client.android.library.http.bean.GetNewComerPetsBean;
import callara.client.android.library.http.bean.GetPartyShareListBean;
import callara.client.android.library.http.bean.GetPetSharesBean;
import callara.client.android.library.http.bean.GetRecommendPetList;
import callara.client.android.library.http.bean.GetRecommendUserBean;
import callara.client.android.library.http.bean.GetShareLikesBean;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.http.bean.GetStarPetBean;
import callara.client.android.library.http.bean.GetUserSharesBean;
import callara.client.android.library.http.bean.HistoryRankBean;
import callara.client.android.library.http.bean.HistoryRankListBean;
import callara.client.android.library.http.bean.NearPetListBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shares (ShareHttpProtocol): what users publish with a photo, a video or text, their likes and
 * reviews, and every pet and user list built from them (featured, latest, newcomers, nearby, stars,
 * boys and girls, what friends like, ranks, who to follow).
 */
class SocialShares {

    /** Error codes of the app's HttpExceptionFilter. */
    private static final int NO_DELETE_SHARE_PERMISSION = 6102;
    private static final int NOT_FIND_SHARE = 6103;
    private static final int NO_DELETE_COMMENT_PERMISSION = 6104;

    /** Review types: a review of the share, and an answer to another user (atUid). */
    private static final int REVIEW = 1;
    private static final int REVIEW_AT = 2;

    /** Sort types of a party's shares. */
    private static final int PARTY_SHARES_NEWEST = 1;
    private static final int PARTY_SHARES_HOT = 2;

    private static final int LIKES_IN_SHARE = 10;
    private static final int REVIEWS_IN_SHARE = 3;
    private static final int RECOMMEND_SECTION_SIZE = 6;
    private static final int DAY_RANK_SIZE = 50;
    private static final int HISTORY_RANK_SIZE = 3;

    static class Share {
        long id;
        long uid;
        long petId;
        long activityId;
        int type;
        String url;
        String attachment;
        String content;
        String address;
        long lat;
        long lng;
        int isLocalVideo;
        long createTime;
        /** uid -> when it liked the share, oldest first. */
        final LinkedHashMap<Long, Long> likes = new LinkedHashMap<Long, Long>();
        /** Oldest first. */
        final List<Review> reviews = new ArrayList<Review>();
    }

    static class Review {
        long id;
        long shareId;
        long uid;
        int type;
        long atUid;
        String content;
        long createTime;
    }

    private final SocialState mState;
    /** Newest first. */
    private final List<Share> mShares = new ArrayList<Share>();
    private final Map<Long, Share> mSharesById = new HashMap<Long, Share>();
    private final Map<Long, Review> mReviews = new HashMap<Long, Review>();
    /** uid -> the shares it asked not to be recommended again. */
    private final Map<Long, Set<Long>> mIgnored = new HashMap<Long, Set<Long>>();

    SocialShares(SocialState state) {
        mState = state;
    }

    void register(Dispatcher d) {
        registerShares(d);
        registerLists(d);
        registerRecommends(d);
    }

    private void registerShares(Dispatcher d) {
        mState.common(d, Hosts.BIZ, "/share/add", request -> {
            long uid = request.requireUid();
            int type = request.getInt("type");
            String url = SocialState.text(request, "url");
            if (type < ShareBean.TYPE_IMAGE || type > ShareBean.TYPE_VIDEO || url.isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "a share needs its picture or video");
            }
            Share share = new Share();
            share.id = mState.nextId();
            share.uid = uid;
            share.petId = request.getLong("petId");
            share.activityId = request.getLong("activityId");
            share.type = type;
            share.url = url;
            share.attachment = request.getString("attachment");
            share.content = request.getString("content");
            share.address = displayAddress(request.getString("address"), uid);
            share.lat = request.getLong("lat");
            share.lng = request.getLong("lng");
            share.isLocalVideo = request.getInt("isLocalVideo");
            share.createTime = mState.now();
            mShares.add(0, share);
            mSharesById.put(share.id, share);
            mState.people.located(uid, share.lat, share.lng);
            AddShareBean bean = new AddShareBean();
            bean.shareInfo = shareBean(share, uid);
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/share/info", request -> shareBean(share(request.getLong("shareId")), request.uid()));

        mState.common(d, Hosts.BIZ, "/share/del", request -> {
            long uid = request.requireUid();
            Share share = share(request.getLong("shareId"));
            if (share.uid != uid) {
                throw new ApiError(NO_DELETE_SHARE_PERMISSION, "only its owner can delete a share");
            }
            mShares.remove(share);
            mSharesById.remove(share.id);
            for (Review review : share.reviews) {
                mReviews.remove(review.id);
            }
            return Boolean.TRUE;
        });

        mState.common(d, Hosts.BIZ, "/share/like", request -> {
            long uid = request.requireUid();
            Share share = share(request.getLong("shareId"));
            if (!share.likes.containsKey(uid)) {
                share.likes.put(uid, mState.now());
                mState.people.liked(share.uid, uid);
            }
            return Boolean.TRUE;
        });

        mState.common(d, Hosts.BIZ, "/share/unLike", request -> {
            long uid = request.requireUid();
            share(request.getLong("shareId")).likes.remove(uid);
            return Boolean.TRUE;
        });

        mState.common(d, Hosts.BIZ, "/share/likes", request -> {
            long viewer = request.uid();
            Share share = share(request.getLong("shareId"));
            List<Map.Entry<Long, Long>> likes = new ArrayList<Map.Entry<Long, Long>>(share.likes.entrySet());
            Collections.reverse(likes);
            GetShareLikesBean bean = new GetShareLikesBean();
            bean.likes = new ArrayList<UserBean>();
            for (Map.Entry<Long, Long> like : SocialState.pageByTime(likes, Map.Entry::getValue, true,
                    request.getLong("time"), request.getInt("pageSize"), bean)) {
                bean.likes.add(mState.user(like.getKey(), viewer));
            }
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/share/review", request -> {
            long uid = request.requireUid();
            Share share = share(request.getLong("shareId"));
            String content = SocialState.text(request, "content");
            if (content.isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "a review needs some text");
            }
            Review review = new Review();
            review.id = mState.nextId();
            review.shareId = share.id;
            review.uid = uid;
            review.atUid = request.getLong("atUid");
            review.type = review.atUid > 0 ? REVIEW_AT : REVIEW;
            review.content = content;
            review.createTime = mState.now();
            share.reviews.add(review);
            mReviews.put(review.id, review);
            notifyReview(share, review, share.uid);
            if (review.atUid > 0 && review.atUid != share.uid) {
                notifyReview(share, review, review.atUid);
            }
            IdBean bean = new IdBean();
            bean.id = review.id;
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/share/reviews_1_2", request -> {
            long viewer = request.uid();
            Share share = share(request.getLong("shareId"));
            List<Review> reviews = new ArrayList<Review>(share.reviews);
            Collections.reverse(reviews);
            GetShareReviewsBean bean = new GetShareReviewsBean();
            bean.reviews = new ArrayList<ShareReviewBean>();
            for (Review review : SocialState.pageByNumber(reviews, request.getInt("pageNum"), request.getInt("pageSize"), bean)) {
                bean.reviews.add(reviewBean(review, viewer));
            }
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/share/delReview", request -> {
            long uid = request.requireUid();
            Review review = mReviews.get(request.getLong("reviewId"));
            if (review == null) {
                return Boolean.TRUE;
            }
            Share share = mSharesById.get(review.shareId);
            if (review.uid != uid && (share == null || share.uid != uid)) {
                throw new ApiError(NO_DELETE_COMMENT_PERMISSION, "only its writer or the share's owner can delete a review");
            }
            mReviews.remove(review.id);
            if (share != null) {
                share.reviews.remove(review);
            }
            return Boolean.TRUE;
        });

        mState.common(d, Hosts.BIZ, "/share/ignore", request -> {
            long uid = request.requireUid();
            Set<Long> ignored = mIgnored.get(uid);
            if (ignored == null) {
                ignored = new HashSet<Long>();
                mIgnored.put(uid, ignored);
            }
            ignored.add(request.getLong("shareId"));
            return Boolean.TRUE;
        });

        mState.common(d, Hosts.BIZ, "/share/tagList", request -> {
            TagListBean bean = new TagListBean();
            bean.tagList = new ArrayList<TagBean>();
            for (SocialSeed.ShareTag seedTag : mState.seed.shareTags) {
                TagBean tag = new TagBean();
                tag.tagId = seedTag.tagId;
                tag.tagName = seedTag.tagName;
                bean.tagList.add(tag);
            }
            return bean;
        });
    }

    private void registerLists(Dispatcher d) {
        mState.common(d, Hosts.BIZ, "/share/latest", request -> {
            GetLatestSharesBean bean = new GetLatestSharesBean();
            bean.latest = page(mShares, request, bean);
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/share/choice", request -> {
            SocialSeed.ShareTag tag = tag(request.getInt("tagId"));
            long viewer = request.uid();
            List<Share> shares = new ArrayList<Share>();
            for (Share share : mShares) {
                if (inTag(tag, share, viewer)) {
                    shares.add(share);
                }
            }
            ChoiceSharesBean bean = new ChoiceSharesBean();
            bean.shares = page(shares, request, bean);
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/share/userShares", request -> {
            long uid = request.getLong("uid");
            List<Share> shares = new ArrayList<Share>();
            for (Share share : mShares) {
                if (share.uid == uid) {
                    shares.add(share);
                }
            }
            GetUserSharesBean bean = new GetUserSharesBean();
            bean.shares = page(shares, request, bean);
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/share/petShares", request -> {
            long petId = request.getLong("petId");
            List<Share> shares = new ArrayList<Share>();
            for (Share share : mShares) {
                if (share.petId == petId) {
                    shares.add(share);
                }
            }
            GetPetSharesBean bean = new GetPetSharesBean();
            bean.shares = page(shares, request, bean);
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/share/activityShares", request -> {
            long viewer = request.uid();
            List<Share> shares = partyShares(request.getLong("activityId"));
            GetPartyShareListBean bean = new GetPartyShareListBean();
            bean.shares = new ArrayList<ShareBean>();
            if (request.getInt("type") == PARTY_SHARES_HOT) {
                sortByLikes(shares);
                List<Share> page = SocialState.pageByNumber(shares, request.getLong("pageNum"), request.getInt("pageSize"), bean);
                for (Share share : page) {
                    bean.shares.add(shareBean(share, viewer));
                }
                bean.time = page.isEmpty() ? 0 : page.get(page.size() - 1).createTime;
            } else {
                bean.shares = page(shares, request, bean);
            }
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/share/dayRankList", request -> {
            long viewer = request.uid();
            long day = SocialState.dayStart(request.getLong("time") > 0 ? request.getLong("time") : mState.now());
            List<Share> shares = sharesOfDay(day);
            sortByLikes(shares);
            DayRankListBean bean = new DayRankListBean();
            bean.shares = new ArrayList<ShareBean>();
            for (int i = 0; i < shares.size() && i < DAY_RANK_SIZE; i++) {
                bean.shares.add(shareBean(shares.get(i), viewer));
            }
            bean.time = day;
            bean.count = bean.shares.size();
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/share/historyRankList", request -> {
            long viewer = request.uid();
            List<Long> days = new ArrayList<Long>();
            long today = SocialState.dayStart(mState.now());
            for (Share share : mShares) {
                long day = SocialState.dayStart(share.createTime);
                if (day < today && !days.contains(day)) {
                    days.add(day);
                }
            }
            HistoryRankListBean bean = new HistoryRankListBean();
            bean.ranks = new ArrayList<HistoryRankBean>();
            for (Long day : SocialState.pageByTime(days, value -> value, true, request.getLong("time"), request.getInt("pageSize"), bean)) {
                List<Share> shares = sharesOfDay(day);
                sortByLikes(shares);
                HistoryRankBean rank = new HistoryRankBean();
                rank.date = day;
                rank.shares = new ArrayList<ShareBean>();
                for (int i = 0; i < shares.size() && i < HISTORY_RANK_SIZE; i++) {
                    rank.shares.add(shareBean(shares.get(i), viewer));
                }
                bean.ranks.add(rank);
            }
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/share/userLikes", request -> {
            long uid = request.getLong("uid") > 0 ? request.getLong("uid") : request.requireUid();
            return likeUsers(uid, request);
        });

        mState.common(d, Hosts.BIZ, "/share/userLikesMessage", request -> likeUsers(request.requireUid(), request));
    }

    private void registerRecommends(Dispatcher d) {
        mState.common(d, Hosts.BIZ, "/recommend/list", request -> {
            long viewer = request.uid();
            long lat = request.getLong("lat");
            long lng = request.getLong("lng");
            mState.people.located(viewer, lat, lng);
            GetRecommendPetList bean = new GetRecommendPetList();
            bean.latest = shareBeans(firstOf(mShares, RECOMMEND_SECTION_SIZE), viewer);
            List<Share> hot = new ArrayList<Share>(mShares);
            sortByLikes(hot);
            bean.hotLikes = shareBeans(firstOf(hot, RECOMMEND_SECTION_SIZE), viewer);
            bean.newPets = new ArrayList<ShareBean>();
            for (Share share : newcomerShares()) {
                if (bean.newPets.size() < RECOMMEND_SECTION_SIZE) {
                    bean.newPets.add(shareBean(share, viewer));
                }
            }
            bean.nearPets = new ArrayList<ShareBean>();
            for (Share share : nearShares(viewer, lat, lng, 0, 0, 0)) {
                if (bean.nearPets.size() < RECOMMEND_SECTION_SIZE) {
                    bean.nearPets.add(shareBean(share, viewer));
                }
            }
            bean.friendsLikes = new ArrayList<ShareBean>();
            for (Object[] like : friendsLikes(viewer)) {
                if (bean.friendsLikes.size() < RECOMMEND_SECTION_SIZE) {
                    bean.friendsLikes.add(shareBean((Share) like[0], viewer));
                }
            }
            bean.starPets = new ArrayList<RecommondStarUserBean>();
            for (long uid : firstOf(starUsers(), RECOMMEND_SECTION_SIZE)) {
                Share top = latestShareOf(uid);
                RecommondStarUserBean star = SocialState.copy(mState.user(uid, viewer), RecommondStarUserBean.class);
                star.id = top.id;
                star.url = top.type == ShareBean.TYPE_VIDEO ? top.attachment : top.url;
                PetBean pet = mState.pet(top.uid, top.petId);
                star.title = pet != null && pet.name != null ? pet.name : star.nickName;
                bean.starPets.add(star);
            }
            bean.charmRanks = new ArrayList<UserBean>();
            for (long uid : firstOf(starUsers(), RECOMMEND_SECTION_SIZE)) {
                bean.charmRanks.add(mState.user(uid, viewer));
            }
            bean.boysAndGirls = new ArrayList<UserBean>();
            for (long uid : firstOf(boysAndGirls(viewer), RECOMMEND_SECTION_SIZE)) {
                bean.boysAndGirls.add(mState.user(uid, viewer));
            }
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/recommend/newPets", request -> {
            long viewer = request.uid();
            GetNewComerPetsBean bean = new GetNewComerPetsBean();
            bean.newPets = new ArrayList<NewComerBean>();
            for (Share share : SocialState.pageByTime(newcomerShares(), this::firstShareTime, true,
                    request.getLong("time"), request.getInt("pageSize"), bean)) {
                NewComerBean newcomer = new NewComerBean();
                newcomer.share = shareBean(share, viewer);
                newcomer.user = newcomer.share.user;
                bean.newPets.add(newcomer);
            }
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/search/nearPets_2_0", request -> {
            long viewer = request.uid();
            long lat = request.getLong("lat");
            long lng = request.getLong("lng");
            mState.people.located(viewer, lat, lng);
            List<Share> shares = nearShares(viewer, lat, lng, request.getInt("gender"), request.getLong("breedId"), request.getLong("raceId"));
            NearPetListBean bean = new NearPetListBean();
            bean.nearPets = new ArrayList<NearPetShareBean>();
            for (Share share : SocialState.pageByNumber(shares, request.getInt("pageNum"), request.getInt("pageSize"), bean)) {
                NearPetShareBean near = new NearPetShareBean();
                near.share = shareBean(share, viewer);
                near.pet = near.share.pet;
                near.distance = lat == 0 && lng == 0 ? 0 : SocialState.distance(lat, lng, share.lat, share.lng);
                bean.nearPets.add(near);
            }
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/recommend/starPets", request -> {
            long viewer = request.uid();
            GetStarPetBean bean = new GetStarPetBean();
            bean.starPets = starPetBeans(SocialState.pageByNumber(starUsers(), request.getInt("pageNum"), request.getInt("pageSize"), bean), viewer);
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/recommend/boysAndGirls", request -> {
            long viewer = request.uid();
            GetBoysGirlsBean bean = new GetBoysGirlsBean();
            bean.boysGirls = starPetBeans(SocialState.pageByNumber(boysAndGirls(viewer), request.getInt("pageNum"), request.getInt("pageSize"), bean), viewer);
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/recommend/friendsLikes", request -> {
            long viewer = request.requireUid();
            GetFriendsLikePetsBean bean = new GetFriendsLikePetsBean();
            bean.friendsLikes = new ArrayList<FriendLikePetBean>();
            for (Object[] like : SocialState.pageByNumber(friendsLikes(viewer), request.getInt("pageNum"), request.getInt("pageSize"), bean)) {
                FriendLikePetBean friendLike = new FriendLikePetBean();
                friendLike.share = shareBean((Share) like[0], viewer);
                friendLike.user = mState.user((Long) like[1], viewer);
                bean.friendsLikes.add(friendLike);
            }
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/search/recommendUsers", request -> {
            long viewer = request.uid();
            long lat = request.getLong("lat");
            long lng = request.getLong("lng");
            long cityId = request.getLong("cityId");
            int gender = request.getInt("gender");
            int petGender = request.getInt("petGender");
            long breedId = request.getLong("breedId");
            long raceId = request.getLong("raceId");
            List<Share> candidates = new ArrayList<Share>();
            for (Share share : recommendableShares(viewer)) {
                if ((cityId == 0 || mState.cityId(share.uid) == cityId)
                        && (gender == 0 || mState.gender(share.uid) == gender)
                        && hasPet(share.uid, petGender, breedId, raceId)) {
                    candidates.add(share);
                }
            }
            GetRecommendUserBean bean = new GetRecommendUserBean();
            bean.recommends = new ArrayList<RecommendUserBean>();
            for (Share share : SocialState.pageByNumber(candidates, request.getInt("pageNum"), request.getInt("pageSize"), bean)) {
                RecommendUserBean recommend = new RecommendUserBean();
                recommend.share = shareBean(share, viewer);
                recommend.user = recommend.share.user;
                if (viewer != 0 && mState.cityId(viewer) != 0 && mState.cityId(viewer) == mState.cityId(share.uid)) {
                    recommend.source = "Lives in your city";
                    recommend.sourceColor = "#4A90E2";
                } else if ((lat != 0 || lng != 0) && (share.lat != 0 || share.lng != 0)) {
                    recommend.source = SocialState.distance(lat, lng, share.lat, share.lng) / 1000 + " km away";
                    recommend.sourceColor = "#7ED321";
                } else {
                    recommend.source = "Shared something new";
                    recommend.sourceColor = "#F5A623";
                }
                bean.recommends.add(recommend);
            }
            return bean;
        });

        mState.common(d, Hosts.BIZ, "/recommend/attentions", request -> {
            long viewer = request.uid();
            mState.people.located(viewer, request.getLong("lat"), request.getLong("lng"));
            AttentionsBean bean = new AttentionsBean();
            bean.attentions = new ArrayList<AttentionBean>();
            for (Share share : firstOf(recommendableShares(viewer), RECOMMEND_SECTION_SIZE)) {
                AttentionBean attention = new AttentionBean();
                attention.user = mState.user(share.uid, viewer);
                int count = sharesOf(share.uid).size();
                attention.content = count == 1 ? "Posted a new share" : "Posted " + count + " shares";
                bean.attentions.add(attention);
            }
            return bean;
        });
    }

    // ---- lookups for the parties ----

    /** The shares posted to the party, newest first. */
    List<Share> partyShares(long activityId) {
        List<Share> shares = new ArrayList<Share>();
        for (Share share : mShares) {
            if (share.activityId == activityId) {
                shares.add(share);
            }
        }
        return shares;
    }

    // ---- beans ----

    ShareBean shareBean(Share share, long viewer) {
        ShareBean bean = new ShareBean();
        bean.id = share.id;
        bean.user = mState.user(share.uid, viewer);
        bean.pet = mState.pet(share.uid, share.petId);
        if (bean.pet == null && share.petId > 0) {
            bean.pet = new PetBean();
            bean.pet.id = share.petId;
            bean.pet.uid = share.uid;
        }
        bean.type = share.type;
        bean.url = share.url;
        bean.attachment = share.attachment;
        bean.content = share.content;
        bean.address = share.address;
        bean.lat = share.lat;
        bean.lng = share.lng;
        bean.createTime = share.createTime;
        bean.isLike = share.likes.containsKey(viewer) ? 1 : 0;
        bean.likeNum = share.likes.size();
        bean.reviewNum = share.reviews.size();
        bean.likes = new LinkedList<UserBean>();
        List<Long> likers = new ArrayList<Long>(share.likes.keySet());
        Collections.reverse(likers);
        for (long liker : likers) {
            if (bean.likes.size() == LIKES_IN_SHARE) {
                break;
            }
            bean.likes.add(mState.user(liker, viewer));
        }
        for (long liker : likers) {
            if (liker != viewer && mState.follows(viewer, liker)) {
                if (bean.friendNum == 0) {
                    bean.friendName = mState.user(liker, viewer).nickName;
                }
                bean.friendNum++;
            }
        }
        bean.reviews = new LinkedList<ShareReviewBean>();
        for (int i = Math.max(0, share.reviews.size() - REVIEWS_IN_SHARE); i < share.reviews.size(); i++) {
            bean.reviews.add(reviewBean(share.reviews.get(i), viewer));
        }
        if (share.activityId > 0) {
            bean.activity = new PartyBean();
            bean.activity.id = share.activityId;
            for (SocialSeed.Party party : mState.seed.parties) {
                if (party.id == share.activityId) {
                    bean.activity.title = party.title;
                    bean.activity.type = party.type;
                }
            }
        }
        return bean;
    }

    private ShareReviewBean reviewBean(Review review, long viewer) {
        ShareReviewBean bean = new ShareReviewBean();
        bean.id = review.id;
        bean.user = mState.user(review.uid, viewer);
        bean.type = review.type;
        bean.content = review.content;
        bean.atUser = review.atUid > 0 ? mState.user(review.atUid, viewer) : null;
        bean.createTime = review.createTime;
        return bean;
    }

    private List<ShareBean> shareBeans(List<Share> shares, long viewer) {
        List<ShareBean> beans = new ArrayList<ShareBean>();
        for (Share share : shares) {
            beans.add(shareBean(share, viewer));
        }
        return beans;
    }

    /** A page of shares (newest first) by the request's time and pageSize. */
    private List<ShareBean> page(List<Share> shares, CommonRequest request, BasePageBean bean) {
        return shareBeans(SocialState.pageByTime(shares, share -> share.createTime, true,
                request.getLong("time"), request.getInt("pageSize"), bean), request.uid());
    }

    private List<StarPetBean> starPetBeans(List<Long> uids, long viewer) {
        List<StarPetBean> beans = new ArrayList<StarPetBean>();
        for (long uid : uids) {
            StarPetBean star = new StarPetBean();
            star.user = mState.user(uid, viewer);
            star.shares = shareBeans(firstOf(sharesOf(uid), 3), viewer);
            beans.add(star);
        }
        return beans;
    }

    /** A notice for the user of a review on the share (PeopleState's comment notices). */
    private void notifyReview(Share share, Review review, long ownerUid) {
        UserShareReviewBean notice = new UserShareReviewBean();
        notice.reviewId = review.id;
        notice.shareId = share.id;
        notice.content = review.content;
        notice.createTime = review.createTime;
        notice.reviewType = ownerUid == share.uid && review.atUid != share.uid ? REVIEW : REVIEW_AT;
        notice.shareType = share.type;
        notice.url = share.url;
        notice.attachment = share.attachment;
        mState.people.commented(ownerUid, review.uid, SocialState.COMMENT_SHARES, notice);
    }

    /**
     * The place a share shows: "province city" from the address the app sends (its location as
     * "country,province,city,district,street", parts not known written as null), else the city
     * of the user's profile.
     */
    private String displayAddress(String address, long uid) {
        String[] parts = address == null ? new String[0] : address.split(",");
        if (parts.length > 2 && known(parts[1]) && known(parts[2])) {
            return parts[1] + " " + parts[2];
        }
        ServerState.Account account = mState.server.account(uid);
        return account == null || account.info.user == null ? null : account.info.user.cityName;
    }

    private static boolean known(String part) {
        return !part.isEmpty() && !"null".equals(part);
    }

    // ---- the lists ----

    private Share share(long shareId) throws ApiError {
        Share share = mSharesById.get(shareId);
        if (share == null) {
            throw new ApiError(NOT_FIND_SHARE, "this share has been deleted");
        }
        return share;
    }

    private SocialSeed.ShareTag tag(int tagId) throws ApiError {
        for (SocialSeed.ShareTag tag : mState.seed.shareTags) {
            if (tag.tagId == tagId) {
                return tag;
            }
        }
        throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such tag");
    }

    private boolean inTag(SocialSeed.ShareTag tag, Share share, long viewer) {
        if ("following".equals(tag.kind)) {
            return mState.follows(viewer, share.uid);
        } else if ("race".equals(tag.kind)) {
            PetBean pet = mState.pet(share.uid, share.petId);
            return pet != null && pet.breed != null && pet.breed.raceId == tag.raceId;
        } else if ("video".equals(tag.kind)) {
            return share.type == ShareBean.TYPE_VIDEO;
        }
        return true;
    }

    private List<Share> sharesOf(long uid) {
        List<Share> shares = new ArrayList<Share>();
        for (Share share : mShares) {
            if (share.uid == uid) {
                shares.add(share);
            }
        }
        return shares;
    }

    private Share latestShareOf(long uid) {
        List<Share> shares = sharesOf(uid);
        return shares.isEmpty() ? null : shares.get(0);
    }

    private long firstShareTime(Share latest) {
        List<Share> shares = sharesOf(latest.uid);
        return shares.get(shares.size() - 1).createTime;
    }

    /**
     * Each sharer's latest share, the users who shared for the first time most recently first.
     */
    private List<Share> newcomerShares() {
        List<Share> shares = new ArrayList<Share>();
        for (long uid : sharers()) {
            shares.add(latestShareOf(uid));
        }
        Collections.sort(shares, new Comparator<Share>() {
            @Override
            public int compare(Share a, Share b) {
                return Long.compare(firstShareTime(b), firstShareTime(a));
            }
        });
        return shares;
    }

    /** The users who have shares, the latest sharer first. */
    private List<Long> sharers() {
        List<Long> uids = new ArrayList<Long>();
        for (Share share : mShares) {
            if (!uids.contains(share.uid)) {
                uids.add(share.uid);
            }
        }
        return uids;
    }

    private int likesOf(long uid) {
        int likes = 0;
        for (Share share : sharesOf(uid)) {
            likes += share.likes.size();
        }
        return likes;
    }

    /** The sharers by the likes their shares got, most first. */
    private List<Long> starUsers() {
        List<Long> uids = sharers();
        final Map<Long, Integer> likes = new HashMap<Long, Integer>();
        for (long uid : uids) {
            likes.put(uid, likesOf(uid));
        }
        Collections.sort(uids, new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                return Integer.compare(likes.get(b), likes.get(a));
            }
        });
        return uids;
    }

    /** The other sharers of the other gender than the viewer's (of both when it is not known). */
    private List<Long> boysAndGirls(long viewer) {
        int gender = mState.gender(viewer);
        List<Long> uids = new ArrayList<Long>();
        for (long uid : sharers()) {
            int theirs = mState.gender(uid);
            if (uid != viewer && theirs != 0 && (gender == 0 || theirs != gender)) {
                uids.add(uid);
            }
        }
        return uids;
    }

    /**
     * The shares that users the viewer follows liked, each once with the friend who liked it
     * last, the latest like first: {share, friend's uid, when}.
     */
    private List<Object[]> friendsLikes(long viewer) {
        List<Object[]> likes = new ArrayList<Object[]>();
        for (Share share : mShares) {
            if (share.uid == viewer) {
                continue;
            }
            Object[] latest = null;
            for (Map.Entry<Long, Long> like : share.likes.entrySet()) {
                if (like.getKey() != viewer && mState.follows(viewer, like.getKey())) {
                    latest = new Object[] {share, like.getKey(), like.getValue()};
                }
            }
            if (latest != null) {
                likes.add(latest);
            }
        }
        Collections.sort(likes, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Long.compare((Long) b[2], (Long) a[2]);
            }
        });
        return likes;
    }

    /**
     * The latest share of each other user's pet (of each user, for shares without a pet) that has
     * a place, the nearest first, of the pets of the gender, breed and race asked for (0 for any).
     */
    private List<Share> nearShares(long viewer, final long lat, final long lng, int gender, long breedId, long raceId) {
        List<Share> shares = new ArrayList<Share>();
        Set<String> seen = new HashSet<String>();
        for (Share share : mShares) {
            if (share.uid == viewer || (share.lat == 0 && share.lng == 0) || !seen.add(share.uid + ":" + share.petId)) {
                continue;
            }
            PetBean pet = mState.pet(share.uid, share.petId);
            if ((gender != 0 || breedId != 0 || raceId != 0) && !petMatches(pet, gender, breedId, raceId)) {
                continue;
            }
            shares.add(share);
        }
        if (lat != 0 || lng != 0) {
            Collections.sort(shares, new Comparator<Share>() {
                @Override
                public int compare(Share a, Share b) {
                    return Integer.compare(SocialState.distance(lat, lng, a.lat, a.lng), SocialState.distance(lat, lng, b.lat, b.lng));
                }
            });
        }
        return shares;
    }

    private boolean hasPet(long uid, int gender, long breedId, long raceId) {
        if (gender == 0 && breedId == 0 && raceId == 0) {
            return true;
        }
        ServerState.Account account = mState.server.account(uid);
        if (account == null || account.info.pets == null) {
            return false;
        }
        for (PetBean pet : new ArrayList<PetBean>(account.info.pets)) {
            if (petMatches(pet, gender, breedId, raceId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean petMatches(PetBean pet, int gender, long breedId, long raceId) {
        return pet != null && (gender == 0 || pet.gender == gender)
                && (breedId == 0 || (pet.breed != null && pet.breed.id == breedId))
                && (raceId == 0 || (pet.breed != null && pet.breed.raceId == raceId));
    }

    /**
     * Each other user's latest share, for users the viewer does not follow and whose latest share
     * it did not ask to ignore, the latest first.
     */
    private List<Share> recommendableShares(long viewer) {
        Set<Long> ignored = mIgnored.containsKey(viewer) ? mIgnored.get(viewer) : Collections.<Long>emptySet();
        List<Share> shares = new ArrayList<Share>();
        for (long uid : sharers()) {
            Share latest = latestShareOf(uid);
            if (uid != viewer && !mState.follows(viewer, uid) && !ignored.contains(latest.id)) {
                shares.add(latest);
            }
        }
        return shares;
    }

    private List<Share> sharesOfDay(long day) {
        List<Share> shares = new ArrayList<Share>();
        for (Share share : mShares) {
            if (SocialState.dayStart(share.createTime) == day) {
                shares.add(share);
            }
        }
        return shares;
    }

    /** Most likes first, then newest first. */
    private static void sortByLikes(List<Share> shares) {
        Collections.sort(shares, new Comparator<Share>() {
            @Override
            public int compare(Share a, Share b) {
                int byLikes = Integer.compare(b.likes.size(), a.likes.size());
                return byLikes != 0 ? byLikes : Long.compare(b.createTime, a.createTime);
            }
        });
    }

    /**
     * Who liked the user's shares, the latest first, each with the shares it liked:
     * GetLikeUsersBean paged by the request's time and pageSize.
     */
    private GetLikeUsersBean likeUsers(long uid, CommonRequest request) {
        long viewer = request.uid();
        final Map<Long, Long> lastLike = new HashMap<Long, Long>();
        Map<Long, List<Share>> liked = new HashMap<Long, List<Share>>();
        for (Share share : sharesOf(uid)) {
            for (Map.Entry<Long, Long> like : share.likes.entrySet()) {
                if (like.getKey() == uid) {
                    continue;
                }
                Long last = lastLike.get(like.getKey());
                lastLike.put(like.getKey(), last == null ? like.getValue() : Math.max(last, like.getValue()));
                if (!liked.containsKey(like.getKey())) {
                    liked.put(like.getKey(), new ArrayList<Share>());
                }
                liked.get(like.getKey()).add(share);
            }
        }
        List<Long> likers = new ArrayList<Long>(lastLike.keySet());
        Collections.sort(likers, new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                return Long.compare(lastLike.get(b), lastLike.get(a));
            }
        });
        GetLikeUsersBean bean = new GetLikeUsersBean();
        bean.likes = new ArrayList<LikeUserBean>();
        for (long liker : SocialState.pageByTime(likers, lastLike::get, true, request.getLong("time"), request.getInt("pageSize"), bean)) {
            LikeUserBean like = new LikeUserBean();
            like.user = mState.user(liker, viewer);
            like.createTime = lastLike.get(liker);
            like.shares = shareBeans(liked.get(liker), viewer);
            bean.likes.add(like);
        }
        return bean;
    }

    private static <T> List<T> firstOf(List<T> items, int count) {
        return new ArrayList<T>(items.subList(0, Math.min(count, items.size())));
    }
}
