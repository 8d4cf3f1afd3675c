package callara.client.android.server;

import com.google.gson.JsonObject;

import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserExpertHelpCommentBean;
import callara.client.android.library.http.bean.CategoryInfoBean;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.ExpertListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewReplyListBean;
import callara.client.android.library.http.bean.GetExpertHelpSearchSuggestListBean;
import callara.client.android.library.http.bean.GetHelpReviewInfoBean;
import callara.client.android.library.http.bean.ReviewHelpBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Expert help: users ask questions (by type, the help category), answer them (reviews), reply to
 * answers and mark answers useful; the lists by type (all, new, essence), recommended, related and
 * searched questions; the experts, who are operator content from the seed. A question counts as
 * essence once an expert has answered it, and as hot once it has HOT_REVIEWS answers.
 */
class ExpertHelpEndpoints {

    private static final int HELP_NOT_EXISTS = 6400;
    private static final int HELP_REVIEW_NOT_EXISTS = 6401;
    private static final int HELP_HAS_NO_RIGHT_DELETE = 6402;
    private static final int HELP_HAS_NO_RIGHT_DELETE_REVIEW = 6403;
    private static final int HELP_HAS_NO_RIGHT_DELETE_REVIEW_REPLY = 6405;
    private static final int HELP_REVIEW_REPLY_NOT_EXISTS = 6406;

    private static final int HOT_REVIEWS = 5;
    /** Answers marked useful this often show among the hot answers. */
    private static final int HOT_USEFUL = 2;
    private static final int REPLIES_SHOWN = 3;
    private static final int RELATED = 5;

    private static class Help {
        long id;
        long uid;
        long petId;
        int type;
        String title;
        String content;
        List<String> imageUrls;
        long createTime;
        long newReplyTime;
        /** The floor the next answer takes: answers are numbered from 1, in the order given. */
        int nextCell = 1;
    }

    private static class Review {
        long id;
        long helpId;
        long uid;
        String content;
        long reviewTime;
        int cell;
        final Set<Long> usefulBy = new HashSet<Long>();
    }

    private static class Reply {
        long id;
        long reviewId;
        long uid;
        long atUid;
        String content;
        long replyTime;
    }

    private final PetsState mState;
    private final Map<Long, Help> mHelps = new LinkedHashMap<Long, Help>();
    private final Map<Long, Review> mReviews = new LinkedHashMap<Long, Review>();
    private final Map<Long, Reply> mReplies = new LinkedHashMap<Long, Reply>();

    ExpertHelpEndpoints(PetsState state) {
        mState = state;
    }

    void register(Dispatcher d) {
        mState.people().registerLookup(PetsState.COLLECT_HELP, id -> {
            synchronized (this) {
                Help help = mHelps.get(id);
                return help == null ? null : helpBean(help, 0);
            }
        });

        d.common(Hosts.BIZ, "/help/categoryList", request -> {
            CategoryListBean bean = new CategoryListBean();
            bean.categorys = new ArrayList<HelpCategoryBean>();
            for (JsonObject item : mState.seed("helpCategories")) {
                bean.categorys.add(PetsState.bean(item, HelpCategoryBean.class));
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/help/categoryInfo", request -> {
            JsonObject item = mState.seedItem("helpCategories", "type", request.getInt("type"));
            if (item == null) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such category");
            }
            CategoryInfoBean bean = new CategoryInfoBean();
            bean.category = PetsState.bean(item, HelpCategoryBean.class);
            return bean;
        });

        d.common(Hosts.BIZ, "/help/publish", request -> {
            long uid = request.requireUid();
            Help help = new Help();
            help.uid = uid;
            help.type = request.getInt("type");
            help.title = request.getString("title");
            help.content = request.getString("content");
            help.imageUrls = PetsState.strings(request, "imageUrls");
            help.petId = request.getLong("petId");
            if (help.petId > 0) {
                mState.ownPet(uid, help.petId);
            }
            if ((help.title == null || help.title.trim().isEmpty()) && (help.content == null || help.content.trim().isEmpty())) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "empty question");
            }
            help.id = mState.newId();
            help.createTime = mState.now();
            help.newReplyTime = help.createTime;
            synchronized (this) {
                mHelps.put(help.id, help);
            }
            mState.people().posted(uid, PetsState.POSTER_HELP, help.id);
            IdBean bean = new IdBean();
            bean.id = help.id;
            return bean;
        });

        d.common(Hosts.BIZ, "/help/delete", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                Help help = help(request.getLong("helpId"));
                if (help.uid != uid) {
                    throw new ApiError(HELP_HAS_NO_RIGHT_DELETE, "not your question");
                }
                mHelps.remove(help.id);
                for (Iterator<Review> it = mReviews.values().iterator(); it.hasNext(); ) {
                    Review review = it.next();
                    if (review.helpId == help.id) {
                        removeReplies(review.id);
                        it.remove();
                    }
                }
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.BIZ, "/help/detail", request -> {
            long uid = request.uid();
            ExpertHelpBean bean;
            synchronized (this) {
                bean = helpBean(help(request.getLong("helpId")), uid);
            }
            bean.setCollected(mState.isCollected(uid, PetsState.COLLECT_HELP, bean.id));
            return bean;
        });

        d.common(Hosts.BIZ, "/help/allList", request -> helpList(request, false, true));
        d.common(Hosts.BIZ, "/help/newList", request -> helpList(request, false, false));
        d.common(Hosts.BIZ, "/help/essenceList", request -> helpList(request, true, true));

        d.common(Hosts.BIZ, "/help/recommendList", request -> {
            long uid = request.uid();
            List<Help> matches = new ArrayList<Help>();
            synchronized (this) {
                for (Help help : mHelps.values()) {
                    if (isEssence(help) || reviewCount(help) >= HOT_REVIEWS) {
                        matches.add(help);
                    }
                }
            }
            return page(matches, true, request, uid);
        });

        d.common(Hosts.BIZ, "/help/relativeList", request -> {
            long uid = request.uid();
            GetExpertHelpListBean bean = new GetExpertHelpListBean();
            bean.helps = new ArrayList<ExpertHelpBean>();
            synchronized (this) {
                Help help = help(request.getLong("helpId"));
                List<Help> matches = new ArrayList<Help>();
                for (Help other : mHelps.values()) {
                    if (other.id != help.id && other.type == help.type) {
                        matches.add(other);
                    }
                }
                PetsState.sortNewestFirst(matches, h -> h.newReplyTime);
                for (Help other : matches.subList(0, Math.min(RELATED, matches.size()))) {
                    bean.helps.add(helpBean(other, uid));
                }
                bean.count = bean.helps.size();
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/help/search", request -> {
            long uid = request.uid();
            int type = request.getInt("type");
            String keyword = lower(request.getString("keyword"));
            List<Help> matches = new ArrayList<Help>();
            synchronized (this) {
                for (Help help : mHelps.values()) {
                    if ((type <= 0 || help.type == type) && !keyword.isEmpty()
                            && (lower(help.title).contains(keyword) || lower(help.content).contains(keyword))) {
                        matches.add(help);
                    }
                }
                PetsState.sortNewestFirst(matches, h -> h.newReplyTime);
                GetExpertHelpListBean bean = new GetExpertHelpListBean();
                bean.helps = new ArrayList<ExpertHelpBean>();
                for (Help help : PetsState.pageByNumber(matches, request.getInt("pageNum"), request.getInt("pageSize"), bean)) {
                    bean.helps.add(helpBean(help, uid));
                }
                return bean;
            }
        });

        // The store sends the typed text under "helpId".
        d.common(Hosts.BIZ, "/help/searchSuggest", request -> {
            int type = request.getInt("type");
            String keyword = lower(request.getString("helpId"));
            GetExpertHelpSearchSuggestListBean bean = new GetExpertHelpSearchSuggestListBean();
            bean.suggests = new ArrayList<String>();
            synchronized (this) {
                List<Help> helps = new ArrayList<Help>(mHelps.values());
                PetsState.sortNewestFirst(helps, h -> h.newReplyTime);
                for (Help help : helps) {
                    if (bean.suggests.size() >= 10) {
                        break;
                    }
                    if ((type <= 0 || help.type == type) && !keyword.isEmpty() && help.title != null
                            && lower(help.title).contains(keyword) && !bean.suggests.contains(help.title)) {
                        bean.suggests.add(help.title);
                    }
                }
            }
            bean.count = bean.suggests.size();
            return bean;
        });

        d.common(Hosts.BIZ, "/help/review", request -> {
            long uid = request.requireUid();
            String content = request.getString("content");
            if (content == null || content.trim().isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "empty answer");
            }
            Review review = new Review();
            review.uid = uid;
            review.content = content;
            review.id = mState.newId();
            review.reviewTime = mState.now();
            Help help;
            synchronized (this) {
                help = help(request.getLong("helpId"));
                review.helpId = help.id;
                review.cell = help.nextCell++;
                help.newReplyTime = review.reviewTime;
                mReviews.put(review.id, review);
            }
            // The asker hears of the answer.
            mState.people().commented(help.uid, uid, PetsState.COMMENT_HELP, commentNotice(help, review, null));
            ReviewHelpBean bean = new ReviewHelpBean();
            bean.id = review.id;
            bean.cell = review.cell;
            return bean;
        });

        d.common(Hosts.BIZ, "/help/reply", request -> {
            long uid = request.requireUid();
            String content = request.getString("content");
            if (content == null || content.trim().isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "empty reply");
            }
            Reply reply = new Reply();
            reply.uid = uid;
            reply.atUid = request.getLong("atUid");
            reply.content = content;
            reply.id = mState.newId();
            reply.replyTime = mState.now();
            Review review;
            Help help;
            synchronized (this) {
                review = review(request.getLong("reviewId"));
                reply.reviewId = review.id;
                help = help(review.helpId);
                help.newReplyTime = reply.replyTime;
                mReplies.put(reply.id, reply);
            }
            // The answer's writer hears of the reply, and so does the user it answers.
            Object notice = commentNotice(help, review, reply);
            mState.people().commented(review.uid, uid, PetsState.COMMENT_HELP, notice);
            if (reply.atUid > 0 && reply.atUid != review.uid) {
                mState.people().commented(reply.atUid, uid, PetsState.COMMENT_HELP, notice);
            }
            ReviewHelpBean bean = new ReviewHelpBean();
            bean.id = reply.id;
            return bean;
        });

        d.common(Hosts.BIZ, "/help/reviewList_1_2", request -> {
            long uid = request.uid();
            long cursor = request.getLong("time");
            GetExpertHelpReviewListBean bean = new GetExpertHelpReviewListBean();
            bean.reviewList = new ArrayList<ExpertHelpReviewBean>();
            bean.hotReviews = new ArrayList<ExpertHelpReviewBean>();
            bean.expertReviews = new ArrayList<ExpertHelpReviewBean>();
            synchronized (this) {
                Help help = help(request.getLong("helpId"));
                List<Review> reviews = reviewsOf(help.id);
                PetsState.sortNewestFirst(reviews, r -> r.reviewTime);
                for (Review review : PetsState.pageByTime(reviews, r -> r.reviewTime, cursor, request.getInt("pageSize"), bean)) {
                    bean.reviewList.add(reviewBean(review, help, uid));
                }
                if (cursor <= 0) {
                    // The first page also carries the experts' answers and the most useful ones.
                    List<Review> hot = new ArrayList<Review>();
                    for (Review review : reviews) {
                        if (isExpert(review.uid)) {
                            bean.expertReviews.add(reviewBean(review, help, uid));
                        }
                        if (review.usefulBy.size() >= HOT_USEFUL) {
                            hot.add(review);
                        }
                    }
                    Collections.sort(hot, (a, b) -> Integer.compare(b.usefulBy.size(), a.usefulBy.size()));
                    for (Review review : hot.subList(0, Math.min(3, hot.size()))) {
                        bean.hotReviews.add(reviewBean(review, help, uid));
                    }
                }
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/help/reviewInfo", request -> {
            long uid = request.uid();
            GetHelpReviewInfoBean bean = new GetHelpReviewInfoBean();
            synchronized (this) {
                Review review = review(request.getLong("reviewId"));
                Help help = help(review.helpId);
                bean.help = helpBean(help, uid);
                bean.review = reviewBean(review, help, uid);
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/help/reviewReplyList", request -> {
            GetExpertHelpReviewReplyListBean bean = new GetExpertHelpReviewReplyListBean();
            bean.replyList = new ArrayList<ExpertHelpReviewReplyBean>();
            synchronized (this) {
                Review review = review(request.getLong("reviewId"));
                List<Reply> replies = repliesOf(review.id);
                PetsState.sortNewestFirst(replies, r -> r.replyTime);
                for (Reply reply : PetsState.pageByTime(replies, r -> r.replyTime, request.getLong("time"), request.getInt("pageSize"), bean)) {
                    bean.replyList.add(replyBean(reply));
                }
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/help/deleteReview", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                Review review = review(request.getLong("reviewId"));
                if (review.uid != uid) {
                    throw new ApiError(HELP_HAS_NO_RIGHT_DELETE_REVIEW, "not your answer");
                }
                removeReplies(review.id);
                mReviews.remove(review.id);
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.BIZ, "/help/deleteReply", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                Reply reply = mReplies.get(request.getLong("replyId"));
                if (reply == null) {
                    throw new ApiError(HELP_REVIEW_REPLY_NOT_EXISTS, "no such reply");
                }
                if (reply.uid != uid) {
                    throw new ApiError(HELP_HAS_NO_RIGHT_DELETE_REVIEW_REPLY, "not your reply");
                }
                mReplies.remove(reply.id);
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.BIZ, "/help/usefulReview", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                review(request.getLong("reviewId")).usefulBy.add(uid);
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.BIZ, "/help/cancelUsefulReview", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                review(request.getLong("reviewId")).usefulBy.remove(uid);
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.BIZ, "/expert/expertList", request -> {
            int type = request.getInt("type");
            List<JsonObject> experts = new ArrayList<JsonObject>();
            for (JsonObject item : mState.seed("experts")) {
                if (type <= 0 || PetsState.num(item, "type") == type) {
                    experts.add(item);
                }
            }
            ExpertListBean bean = new ExpertListBean();
            bean.expertList = new ArrayList<ExpertBean>();
            for (JsonObject item : PetsState.pageByNumber(experts, request.getInt("pageNum"), request.getInt("pageSize"), bean)) {
                bean.expertList.add(PetsState.bean(item, ExpertBean.class));
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/expert/expertDetail", request -> {
            JsonObject item = mState.seedItem("experts", "uid", request.getLong("uid"));
            if (item == null) {
                throw new ApiError(ApiError.USER_NOT_EXIST, "no such expert");
            }
            return PetsState.bean(item, ExpertBean.class);
        });
    }

    /**
     * A list of questions of one type (0 for all): all or only essence, by last answer or by
     * creation time, newest first from the time cursor.
     */
    private GetExpertHelpListBean helpList(CommonRequest request, boolean essenceOnly, boolean byReplyTime) {
        int type = request.getInt("type");
        List<Help> matches = new ArrayList<Help>();
        synchronized (this) {
            for (Help help : mHelps.values()) {
                if ((type <= 0 || help.type == type) && (!essenceOnly || isEssence(help))) {
                    matches.add(help);
                }
            }
        }
        return page(matches, byReplyTime, request, request.uid());
    }

    private synchronized GetExpertHelpListBean page(List<Help> matches, boolean byReplyTime, CommonRequest request, long uid) {
        PetsState.TimeOf<Help> timeOf = byReplyTime ? h -> h.newReplyTime : h -> h.createTime;
        PetsState.sortNewestFirst(matches, timeOf);
        GetExpertHelpListBean bean = new GetExpertHelpListBean();
        bean.helps = new ArrayList<ExpertHelpBean>();
        for (Help help : PetsState.pageByTime(matches, timeOf, request.getLong("time"), request.getInt("pageSize"), bean)) {
            bean.helps.add(helpBean(help, uid));
        }
        return bean;
    }

    private Help help(long helpId) throws ApiError {
        Help help = mHelps.get(helpId);
        if (help == null) {
            throw new ApiError(HELP_NOT_EXISTS, "no such question");
        }
        return help;
    }

    private Review review(long reviewId) throws ApiError {
        Review review = mReviews.get(reviewId);
        if (review == null) {
            throw new ApiError(HELP_REVIEW_NOT_EXISTS, "no such answer");
        }
        return review;
    }

    private List<Review> reviewsOf(long helpId) {
        List<Review> reviews = new ArrayList<Review>();
        for (Review review : mReviews.values()) {
            if (review.helpId == helpId) {
                reviews.add(review);
            }
        }
        return reviews;
    }

    private List<Reply> repliesOf(long reviewId) {
        List<Reply> replies = new ArrayList<Reply>();
        for (Reply reply : mReplies.values()) {
            if (reply.reviewId == reviewId) {
                replies.add(reply);
            }
        }
        return replies;
    }

    private void removeReplies(long reviewId) {
        for (Iterator<Reply> it = mReplies.values().iterator(); it.hasNext(); ) {
            if (it.next().reviewId == reviewId) {
                it.remove();
            }
        }
    }

    private int reviewCount(Help help) {
        return reviewsOf(help.id).size();
    }

    /** An expert of the seed, or a user the profile marks as a certified expert. */
    private boolean isExpert(long uid) {
        if (mState.seedItem("experts", "uid", uid) != null) {
            return true;
        }
        ServerState.Account account = mState.server.account(uid);
        return account != null && account.info.user != null && account.info.user.isExpert();
    }

    private boolean isEssence(Help help) {
        for (Review review : reviewsOf(help.id)) {
            if (isExpert(review.uid)) {
                return true;
            }
        }
        return false;
    }

    private ExpertHelpBean helpBean(Help help, long uid) {
        ExpertHelpBean bean = new ExpertHelpBean();
        bean.id = help.id;
        bean.type = help.type;
        bean.title = help.title;
        bean.content = help.content;
        bean.imageUrls = new ArrayList<String>(help.imageUrls);
        bean.hasImage = help.imageUrls.isEmpty() ? 2 : 1;
        bean.createTime = help.createTime;
        bean.newReplyTime = help.newReplyTime;
        bean.reviewCount = reviewCount(help);
        bean.isHot = bean.reviewCount >= HOT_REVIEWS ? 1 : 0;
        bean.isEssence = isEssence(help) ? 1 : 0;
        bean.isNew = System.currentTimeMillis() - help.createTime < PetsState.DAY ? 1 : 0;
        bean.user = mState.user(help.uid);
        bean.user.pets = new ArrayList<PetBean>();
        if (help.petId > 0) {
            try {
                bean.user.pets.add(mState.pet(help.petId));
            } catch (ApiError e) {
                // the pet was deleted
            }
        }
        return bean;
    }

    private ExpertHelpReviewBean reviewBean(Review review, Help help, long uid) {
        ExpertHelpReviewBean bean = new ExpertHelpReviewBean();
        bean.id = review.id;
        bean.content = review.content;
        bean.reviewTime = review.reviewTime;
        bean.cell = review.cell;
        bean.user = userOrExpert(review.uid);
        bean.isPublisher = review.uid == help.uid ? 1 : 0;
        bean.isExpert = isExpert(review.uid) ? 1 : 0;
        bean.usefulCount = review.usefulBy.size();
        bean.setUseful(review.usefulBy.contains(uid));
        List<Reply> replies = repliesOf(review.id);
        bean.replyCount = replies.size();
        bean.replyList = new ArrayList<ExpertHelpReviewReplyBean>();
        for (Reply reply : replies.subList(0, Math.min(REPLIES_SHOWN, replies.size()))) {
            bean.replyList.add(replyBean(reply));
        }
        return bean;
    }

    private ExpertHelpReviewReplyBean replyBean(Reply reply) {
        ExpertHelpReviewReplyBean bean = new ExpertHelpReviewReplyBean();
        bean.id = reply.id;
        bean.content = reply.content;
        bean.replyTime = reply.replyTime;
        bean.user = userOrExpert(reply.uid);
        bean.atUser = reply.atUid > 0 ? userOrExpert(reply.atUid) : null;
        return bean;
    }

    /** The user, with the seed's name and picture for an expert who has no account here. */
    private UserBean userOrExpert(long uid) {
        UserBean user = mState.user(uid);
        JsonObject expert = mState.seedItem("experts", "uid", uid);
        if (expert != null && mState.server.account(uid) == null) {
            user.nickName = PetsState.text(expert, "name");
            user.icon = PetsState.text(expert, "icon");
            user.gender = (int) PetsState.num(expert, "gender");
            user.expert = 1;
        }
        return user;
    }

    /**
     * The comment notice of an answer (reviewType 1: the answer to the question's title) or of a
     * reply (reviewType 2: the reply to the answer).
     */
    private UserExpertHelpCommentBean commentNotice(Help help, Review review, Reply reply) {
        UserExpertHelpCommentBean bean = new UserExpertHelpCommentBean();
        bean.helpId = (int) help.id;
        bean.reviewId = (int) review.id;
        bean.title = help.title;
        if (reply == null) {
            bean.reviewType = 1;
            bean.reply = review.content;
            bean.createTime = review.reviewTime;
            bean.expert = isExpert(review.uid) ? 1 : 0;
        } else {
            bean.reviewType = 2;
            bean.content = review.content;
            bean.reply = reply.content;
            bean.createTime = reply.replyTime;
            bean.expert = isExpert(reply.uid) ? 1 : 0;
        }
        return bean;
    }

    private static String lower(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    }
}
