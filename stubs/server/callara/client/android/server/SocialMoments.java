package callara.client.android.server;

import com.google.gson.reflect.TypeToken;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentsBean;
import callara.client.android.library.bean.MomentsDetailBean;
import callara.client.android.library.bean.MomentsMineBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.MomentsPostReviewBean;
import callara.client.android.library.bean.MomentsRecommendBean;
import callara.client.android.library.bean.UserMomentsPostCommentBean;
import callara.client.android.library.http.bean.GetMomentRecommondPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.GetRecommendMomentsBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Circles (MomentsHttpProtocol): the operators' circles of the seed, who joined them, the posts
 * users publish in them, and the posts' reviews (numbered floors) and the replies under a review.
 */
class SocialMoments {

    /** Post list types: all by the latest activity, the essence, the newest. */
    private static final int POSTS_ALL = 0;
    private static final int POSTS_ESSENCE = 1;
    private static final int POSTS_NEW = 2;

    /** isJoin values of MomentsRecommendBean and MomentsDetailBean. */
    private static final int NOT_JOINED = 1;
    private static final int JOINED = 2;

    /** Review types of the comment notices: on the post, and answering a review. */
    private static final int NOTICE_REVIEW = 1;
    private static final int NOTICE_REPLY = 2;

    /** Poster type of PeopleState for a circle post. */
    private static final int POSTER_MOMENTS_POST = 4;

    private static final int REPLIES_IN_REVIEW = 3;

    static class Circle {
        SocialSeed.Circle seed;
        final Set<Long> members = new LinkedHashSet<Long>();
    }

    static class Post {
        long id;
        long circleId;
        long uid;
        String content;
        List<ImageUrlBean> imageUrls;
        boolean isTop;
        boolean isEssence;
        long createTime;
        volatile long replyTime;
        volatile int pageViews;
        /** The floor the next review gets. */
        int nextCell = 1;
        /** Oldest first. */
        final List<Review> reviews = new CopyOnWriteArrayList<Review>();
    }

    static class Review {
        long id;
        long postId;
        long uid;
        int cell;
        String content;
        List<ImageUrlBean> imageUrls;
        long reviewTime;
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
    private final List<Circle> mCircles = new ArrayList<Circle>();
    /** By id; read also by PeopleState's favourites, outside the endpoints' turn. */
    private final Map<Long, Post> mPosts = new ConcurrentHashMap<Long, Post>();
    private final Map<Long, Review> mReviews = new ConcurrentHashMap<Long, Review>();
    private final Map<Long, Reply> mReplies = new ConcurrentHashMap<Long, Reply>();

    SocialMoments(SocialState state) {
        mState = state;
        int index = 0;
        for (SocialSeed.Circle seedCircle : state.seed.circles) {
            Circle circle = new Circle();
            circle.seed = seedCircle;
            mCircles.add(circle);
            if (seedCircle.posts == null) {
                continue;
            }
            for (SocialSeed.Post seedPost : seedCircle.posts) {
                Post post = new Post();
                post.id = state.nextId();
                post.circleId = seedCircle.id;
                post.uid = seedPost.uid;
                post.content = seedPost.content;
                post.imageUrls = seedPost.imageUrls;
                post.isTop = seedPost.isTop;
                post.isEssence = seedPost.isEssence;
                post.createTime = state.seedTime(seedPost.hoursAgo, index++);
                post.replyTime = post.createTime;
                mPosts.put(post.id, post);
            }
        }
    }

    void register(Dispatcher d) {
        registerCircles(d);
        registerPosts(d);
        registerReviews(d);
        mState.people.registerLookup(SocialState.COLLECT_MOMENTS_POST, id -> {
            Post post = mPosts.get(id);
            return post == null ? null : postBean(post, 0);
        });
    }

    private void registerCircles(Dispatcher d) {
        mState.common(d, Hosts.MOMENTS, "/circle/homePage", request -> {
            long viewer = request.uid();
            MomentsMainCirclesBean bean = new MomentsMainCirclesBean();
            bean.myCircles = new ArrayList<MomentsMineBean>();
            bean.recommendCircles = new ArrayList<MomentsRecommendBean>();
            for (Circle circle : mCircles) {
                if (circle.members.contains(viewer)) {
                    MomentsMineBean mine = new MomentsMineBean();
                    mine.circle = circleBean(circle, viewer);
                    mine.postCount = posts(circle.seed.id).size();
                    bean.myCircles.add(mine);
                } else {
                    bean.recommendCircles.add(recommendBean(circle, viewer));
                }
            }
            bean.count = mCircles.size();
            return bean;
        });

        mState.common(d, Hosts.MOMENTS, "/circle/list", request -> {
            long viewer = request.uid();
            GetRecommendMomentsBean bean = new GetRecommendMomentsBean();
            bean.circles = new ArrayList<MomentsRecommendBean>();
            for (Circle circle : SocialState.pageByNumber(mCircles, request.getInt("pageNum"), request.getInt("pageSize"), bean)) {
                bean.circles.add(recommendBean(circle, viewer));
            }
            return bean;
        });

        mState.common(d, Hosts.MOMENTS, "/circle/detail", request -> {
            long viewer = request.uid();
            Circle circle = circle(request.getLong("circleId"));
            List<Post> posts = posts(circle.seed.id);
            MomentsDetailBean bean = new MomentsDetailBean();
            bean.circle = circleBean(circle, viewer);
            bean.banners = circle.seed.banners == null ? new ArrayList<AdBean>() : circle.seed.banners;
            bean.memberCount = circle.members.size();
            bean.postCount = posts.size();
            long today = SocialState.dayStart(mState.now());
            bean.topPosts = new ArrayList<MomentsPostBean>();
            for (Post post : posts) {
                if (post.createTime >= today) {
                    bean.dayNewPostCount++;
                }
                if (post.isTop) {
                    bean.topPosts.add(postBean(post, viewer));
                }
            }
            bean.setJoin(circle.members.contains(viewer));
            return bean;
        });

        mState.common(d, Hosts.MOMENTS, "/circle/join", request -> {
            circle(request.getLong("circleId")).members.add(request.requireUid());
            return Boolean.TRUE;
        });

        mState.common(d, Hosts.MOMENTS, "/circle/quit", request -> {
            circle(request.getLong("circleId")).members.remove(request.requireUid());
            return Boolean.TRUE;
        });
    }

    private void registerPosts(Dispatcher d) {
        mState.common(d, Hosts.MOMENTS, "/circle/post/publish", request -> {
            long uid = request.requireUid();
            Circle circle = circle(request.getLong("circleId"));
            List<ImageUrlBean> imageUrls = imageUrls(request);
            String content = SocialState.text(request, "content");
            if (content.isEmpty() && imageUrls.isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "a post needs some text or a picture");
            }
            Post post = new Post();
            post.id = mState.nextId();
            post.circleId = circle.seed.id;
            post.uid = uid;
            post.content = content;
            post.imageUrls = imageUrls.isEmpty() ? null : imageUrls;
            post.createTime = mState.now();
            post.replyTime = post.createTime;
            mPosts.put(post.id, post);
            mState.people.posted(uid, POSTER_MOMENTS_POST, post.id);
            IdBean bean = new IdBean();
            bean.id = post.id;
            return bean;
        });

        mState.common(d, Hosts.MOMENTS, "/circle/post/list", request -> {
            long viewer = request.uid();
            Circle circle = circle(request.getLong("circleId"));
            final int type = request.getInt("type");
            List<Post> posts = new ArrayList<Post>();
            for (Post post : posts(circle.seed.id)) {
                if (type != POSTS_ESSENCE || post.isEssence) {
                    posts.add(post);
                }
            }
            SocialState.TimeOf<Post> timeOf = type == POSTS_ALL ? post -> post.replyTime : post -> post.createTime;
            sortNewestFirst(posts, timeOf);
            GetMomentsPostListBean bean = new GetMomentsPostListBean();
            bean.posts = new ArrayList<MomentsPostBean>();
            for (Post post : SocialState.pageByTime(posts, timeOf, true, request.getLong("time"), request.getInt("pageSize"), bean)) {
                bean.posts.add(postBean(post, viewer));
            }
            return bean;
        });

        mState.common(d, Hosts.MOMENTS, "/circle/recommendPosts", request -> {
            long viewer = request.uid();
            List<Post> posts = new ArrayList<Post>(mPosts.values());
            sortNewestFirst(posts, post -> post.replyTime);
            GetMomentRecommondPostListBean bean = new GetMomentRecommondPostListBean();
            bean.pageNum = Math.max(1, request.getInt("pageNum"));
            bean.posts = new ArrayList<MomentsPostBean>();
            for (Post post : SocialState.pageByNumber(posts, bean.pageNum, request.getInt("pageSize"), bean)) {
                bean.posts.add(postBean(post, viewer));
            }
            return bean;
        });

        mState.common(d, Hosts.MOMENTS, "/circle/post/detail", request -> {
            Post post = post(request.getLong("postId"));
            post.pageViews++;
            return postBean(post, request.uid());
        });

        mState.common(d, Hosts.MOMENTS, "/circle/post/delete", request -> {
            long uid = request.requireUid();
            Post post = post(request.getLong("postId"));
            if (post.uid != uid && circle(post.circleId).seed.ownerUid != uid) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "only its writer can delete a post");
            }
            mPosts.remove(post.id);
            for (Review review : post.reviews) {
                mReviews.remove(review.id);
                for (Reply reply : review.replies) {
                    mReplies.remove(reply.id);
                }
            }
            return Boolean.TRUE;
        });
    }

    private void registerReviews(Dispatcher d) {
        mState.common(d, Hosts.MOMENTS, "/circle/post/review", request -> {
            long uid = request.requireUid();
            Post post = post(request.getLong("postId"));
            List<ImageUrlBean> imageUrls = imageUrls(request);
            String content = SocialState.text(request, "content");
            if (content.isEmpty() && imageUrls.isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "a review needs some text or a picture");
            }
            Review review = new Review();
            review.id = mState.nextId();
            review.postId = post.id;
            review.uid = uid;
            review.cell = post.nextCell++;
            review.content = content;
            review.imageUrls = imageUrls.isEmpty() ? null : imageUrls;
            review.reviewTime = mState.now();
            post.reviews.add(review);
            post.replyTime = review.reviewTime;
            mReviews.put(review.id, review);
            UserMomentsPostCommentBean notice = notice(post, review.id, NOTICE_REVIEW, post.content, content);
            mState.people.commented(post.uid, uid, SocialState.COMMENT_MOMENTS, notice);
            ReviewMomentsPostBean bean = new ReviewMomentsPostBean();
            bean.id = review.id;
            bean.cell = review.cell;
            bean.imageUrl = imageUrls.isEmpty() ? null : imageUrls.get(0);
            return bean;
        });

        mState.common(d, Hosts.MOMENTS, "/circle/post/reply", request -> {
            long uid = request.requireUid();
            Post post = post(request.getLong("postId"));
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
            post.replyTime = reply.replyTime;
            mReplies.put(reply.id, reply);
            Reply answered = mReplies.get(request.getLong("replyId"));
            long ownerUid = reply.atUid > 0 ? reply.atUid : review.uid;
            String quoted = answered != null ? answered.content : review.content;
            mState.people.commented(ownerUid, uid, SocialState.COMMENT_MOMENTS, notice(post, review.id, NOTICE_REPLY, quoted, content));
            ReviewMomentsPostBean bean = new ReviewMomentsPostBean();
            bean.id = reply.id;
            bean.cell = review.cell;
            return bean;
        });

        mState.common(d, Hosts.MOMENTS, "/circle/post/reviewList", request -> {
            long viewer = request.uid();
            Post post = post(request.getLong("postId"));
            boolean ownerOnly = request.getInt("showOwner") == 1;
            List<Review> reviews = new ArrayList<Review>();
            for (Review review : post.reviews) {
                if (!ownerOnly || review.uid == post.uid) {
                    reviews.add(review);
                }
            }
            GetMomentsPostReviewListBean bean = new GetMomentsPostReviewListBean();
            bean.reviewList = new ArrayList<MomentsPostReviewBean>();
            for (Review review : SocialState.pageByTime(reviews, item -> item.reviewTime, false,
                    request.getLong("time"), request.getInt("pageSize"), bean)) {
                bean.reviewList.add(reviewBean(review, viewer));
            }
            return bean;
        });

        mState.common(d, Hosts.MOMENTS, "/circle/post/reviewInfo", request -> {
            long viewer = request.uid();
            Review review = review(request.getLong("reviewId"));
            GetMomentsPostReviewInfoBean bean = new GetMomentsPostReviewInfoBean();
            bean.post = postBean(post(review.postId), viewer);
            bean.review = reviewBean(review, viewer);
            return bean;
        });

        mState.common(d, Hosts.MOMENTS, "/circle/post/reviewReplyList", request -> {
            long viewer = request.uid();
            Review review = review(request.getLong("reviewId"));
            GetMomentsPostReviewReplyListBean bean = new GetMomentsPostReviewReplyListBean();
            bean.replyList = new ArrayList<MomentsPostReviewReplyBean>();
            for (Reply reply : SocialState.pageByTime(review.replies, item -> item.replyTime, false,
                    request.getLong("time"), request.getInt("pageSize"), bean)) {
                bean.replyList.add(replyBean(reply, viewer));
            }
            return bean;
        });

        mState.common(d, Hosts.MOMENTS, "/circle/post/deleteReview", request -> {
            long uid = request.requireUid();
            Review review = mReviews.get(request.getLong("reviewId"));
            if (review == null) {
                return Boolean.TRUE;
            }
            Post post = mPosts.get(review.postId);
            if (review.uid != uid && (post == null || post.uid != uid)) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "only its writer or the post's writer can delete a review");
            }
            mReviews.remove(review.id);
            for (Reply reply : review.replies) {
                mReplies.remove(reply.id);
            }
            if (post != null) {
                post.reviews.remove(review);
            }
            return Boolean.TRUE;
        });

        mState.common(d, Hosts.MOMENTS, "/circle/post/deleteReply", request -> {
            long uid = request.requireUid();
            Reply reply = mReplies.get(request.getLong("replyId"));
            if (reply == null) {
                return Boolean.TRUE;
            }
            Review review = mReviews.get(reply.reviewId);
            Post post = review == null ? null : mPosts.get(review.postId);
            if (reply.uid != uid && (review == null || review.uid != uid) && (post == null || post.uid != uid)) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "only its writer can delete a reply");
            }
            mReplies.remove(reply.id);
            if (review != null) {
                review.replies.remove(reply);
            }
            return Boolean.TRUE;
        });
    }

    // ---- beans ----

    private MomentsBean circleBean(Circle circle, long viewer) {
        MomentsBean bean = new MomentsBean();
        bean.id = circle.seed.id;
        bean.circleName = circle.seed.circleName;
        bean.icon = circle.seed.icon;
        bean.content = circle.seed.content;
        bean.user = mState.user(circle.seed.ownerUid, viewer);
        return bean;
    }

    private MomentsRecommendBean recommendBean(Circle circle, long viewer) {
        MomentsRecommendBean bean = new MomentsRecommendBean();
        bean.circle = circleBean(circle, viewer);
        bean.postCount = posts(circle.seed.id).size();
        bean.isJoin = circle.members.contains(viewer) ? JOINED : NOT_JOINED;
        return bean;
    }

    /** The post as the viewer sees it; runs also outside the endpoints' turn (favourites). */
    private MomentsPostBean postBean(Post post, long viewer) {
        MomentsPostBean bean = new MomentsPostBean();
        bean.id = post.id;
        bean.user = mState.user(post.uid, viewer);
        bean.content = post.content;
        bean.imageUrls = post.imageUrls;
        bean.createTime = post.createTime;
        bean.replyTime = post.replyTime;
        bean.pageViews = post.pageViews;
        bean.reviewCount = post.reviews.size();
        bean.isEssence = post.isEssence ? 1 : 0;
        bean.setCollected(viewer != 0 && mState.collected(viewer, SocialState.COLLECT_MOMENTS_POST, post.id));
        for (Circle circle : mCircles) {
            if (circle.seed.id == post.circleId) {
                bean.circle = circleBean(circle, viewer);
            }
        }
        return bean;
    }

    private MomentsPostReviewBean reviewBean(Review review, long viewer) {
        MomentsPostReviewBean bean = new MomentsPostReviewBean();
        bean.id = review.id;
        bean.cell = review.cell;
        bean.user = mState.user(review.uid, viewer);
        bean.content = review.content;
        bean.imageUrls = review.imageUrls;
        bean.reviewTime = review.reviewTime;
        bean.replyCount = review.replies.size();
        bean.replyList = new ArrayList<MomentsPostReviewReplyBean>();
        for (int i = 0; i < review.replies.size() && i < REPLIES_IN_REVIEW; i++) {
            bean.replyList.add(replyBean(review.replies.get(i), viewer));
        }
        return bean;
    }

    private MomentsPostReviewReplyBean replyBean(Reply reply, long viewer) {
        MomentsPostReviewReplyBean bean = new MomentsPostReviewReplyBean();
        bean.id = reply.id;
        bean.user = mState.user(reply.uid, viewer);
        bean.atUser = reply.atUid > 0 ? mState.user(reply.atUid, viewer) : null;
        bean.content = reply.content;
        bean.replyTime = reply.replyTime;
        return bean;
    }

    private static UserMomentsPostCommentBean notice(Post post, long reviewId, int reviewType, String quoted, String text) {
        UserMomentsPostCommentBean notice = new UserMomentsPostCommentBean();
        notice.reviewId = reviewId;
        notice.reviewType = reviewType;
        notice.postId = post.id;
        notice.circleId = post.circleId;
        notice.title = post.content;
        notice.content = quoted;
        notice.reply = text;
        notice.createTime = System.currentTimeMillis();
        return notice;
    }

    // ---- lookups ----

    private Circle circle(long circleId) throws ApiError {
        for (Circle circle : mCircles) {
            if (circle.seed.id == circleId) {
                return circle;
            }
        }
        throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such circle");
    }

    private Post post(long postId) throws ApiError {
        Post post = mPosts.get(postId);
        if (post == null) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "this post has been deleted");
        }
        return post;
    }

    private Review review(long reviewId) throws ApiError {
        Review review = mReviews.get(reviewId);
        if (review == null) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "this review has been deleted");
        }
        return review;
    }

    /** The circle's posts, newest first. */
    private List<Post> posts(long circleId) {
        List<Post> posts = new ArrayList<Post>();
        for (Post post : mPosts.values()) {
            if (post.circleId == circleId) {
                posts.add(post);
            }
        }
        sortNewestFirst(posts, post -> post.createTime);
        return posts;
    }

    private static void sortNewestFirst(List<Post> posts, final SocialState.TimeOf<Post> timeOf) {
        Collections.sort(posts, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return Long.compare(timeOf.time(b), timeOf.time(a));
            }
        });
    }

    private static List<ImageUrlBean> imageUrls(CommonRequest request) {
        if (!request.has("imageUrls") || !request.param().get("imageUrls").isJsonArray()) {
            return new ArrayList<ImageUrlBean>();
        }
        List<ImageUrlBean> imageUrls = SocialState.GSON.fromJson(request.param().get("imageUrls"),
                new TypeToken<List<ImageUrlBean>>() { }.getType());
        return imageUrls == null ? new ArrayList<ImageUrlBean>() : imageUrls;
    }
}
