package callara.client.android.server;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateBannerBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.NewsReviewReplyBean;
import callara.client.android.library.bean.NewsVideoBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.bean.PictureNewBean;
import callara.client.android.library.bean.UserNewsCommentBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.http.bean.CountBean;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.NewsReviewReplyListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * News and study articles (NewsHttpProtocol): the operators' categories, news and study articles
 * of the seed, listed, searched and opened per request (views and video plays counted), and the
 * reviews, replies and review likes users add. Which categories a user shows, and in what order,
 * the app keeps itself; the server hands out all of them and the default ones.
 */
class SocialNews {

    /** imageTextInfo's type for a news item; the study show types (1 to 3) open a study article. */
    private static final int TYPE_NEWS = 0;

    /** Review type of a comment notice answering a review. */
    private static final int NOTICE_REPLY = 2;

    private static final int REPLIES_IN_REVIEW = 3;
    private static final int HOT_REVIEWS = 3;

    static class Item {
        SocialSeed.News seed;
        long createTime;
        volatile int views;
        volatile int plays;
        /** Oldest first. */
        final List<Review> reviews = new CopyOnWriteArrayList<Review>();
        int nextFloor = 1;
    }

    static class Review {
        long id;
        long newsId;
        long uid;
        long toReviewId;
        long atUid;
        String content;
        long reviewTime;
        int floor;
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
    /** Newest first; read also by PeopleState's favourites, outside the endpoints' turn. */
    private final List<Item> mNews = new ArrayList<Item>();
    private final List<Item> mStudy = new ArrayList<Item>();
    private final Map<Long, Review> mReviews = new ConcurrentHashMap<Long, Review>();
    private final Map<Long, Reply> mReplies = new ConcurrentHashMap<Long, Reply>();

    SocialNews(SocialState state) {
        mState = state;
        int index = 0;
        for (SocialSeed.News news : state.seed.news) {
            mNews.add(item(news, index++));
        }
        for (SocialSeed.News study : state.seed.study) {
            mStudy.add(item(study, index++));
        }
        Comparator<Item> newestFirst = new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return Long.compare(b.createTime, a.createTime);
            }
        };
        Collections.sort(mNews, newestFirst);
        Collections.sort(mStudy, newestFirst);
    }

    private Item item(SocialSeed.News news, int index) {
        Item item = new Item();
        item.seed = news;
        item.createTime = mState.seedTime(news.hoursAgo, index);
        return item;
    }

    void register(Dispatcher d) {
        registerNews(d);
        registerReviews(d);
        mState.people.registerLookup(SocialState.COLLECT_NEWS, id -> {
            Item item = find(mNews, id);
            return item == null ? null : infoBean(item, 0);
        });
        mState.people.registerLookup(SocialState.COLLECT_STUDY, id -> {
            Item item = find(mStudy, id);
            return item == null ? null : infoBean(item, 0);
        });
    }

    private void registerNews(Dispatcher d) {
        mState.common(d, Hosts.NEWS, "/news/cates", request -> {
            NewsCatesListBean bean = new NewsCatesListBean();
            bean.cateList = new ArrayList<NewsCatesBean>();
            bean.defaultList = new ArrayList<NewsCatesBean>();
            for (SocialSeed.NewsCategory category : mState.seed.newsCategories) {
                NewsCatesBean cate = new NewsCatesBean();
                cate.categoryId = category.categoryId;
                cate.categoryName = category.categoryName;
                bean.cateList.add(cate);
                if (category.isDefault) {
                    bean.defaultList.add(cate);
                }
            }
            return bean;
        });

        mState.common(d, Hosts.NEWS, "/news/cateNewsList", request -> {
            SocialSeed.NewsCategory category = category(request.getInt("categoryId"));
            long time = request.getLong("time");
            List<Item> top = new ArrayList<Item>();
            List<Item> rest = new ArrayList<Item>();
            for (Item item : mNews) {
                if (item.seed.categoryId == category.categoryId) {
                    (item.seed.isTop == 1 ? top : rest).add(item);
                }
            }
            NewsCateNewsBean bean = new NewsCateNewsBean();
            if (time == 0) {
                bean.banners = category.banners == null ? new ArrayList<NewsCateBannerBean>() : category.banners;
                bean.recommendList = newsBeans(top);
            }
            bean.newsList = newsBeans(SocialState.pageByTime(rest, item -> item.createTime, true, time, request.getInt("pageSize"), bean));
            return bean;
        });

        mState.common(d, Hosts.NEWS, "/news/recommend", request -> {
            Item news = news(request.getLong("newsId"));
            List<Item> related = new ArrayList<Item>();
            for (Item item : mNews) {
                if (item != news && item.seed.categoryId == news.seed.categoryId) {
                    related.add(item);
                }
            }
            NewsCateNewsBean bean = new NewsCateNewsBean();
            bean.newsList = newsBeans(SocialState.pageByNumber(related, request.getInt("pageNum"), request.getInt("pageSize"), bean));
            return bean;
        });

        mState.common(d, Hosts.NEWS, "/news/search", request -> {
            String keyword = SocialState.text(request, "keyword");
            List<Item> found = new ArrayList<Item>();
            for (Item item : mNews) {
                if (!keyword.isEmpty() && matches(item.seed, keyword)) {
                    found.add(item);
                }
            }
            NewsCateNewsBean bean = new NewsCateNewsBean();
            bean.newsList = newsBeans(SocialState.pageByNumber(found, request.getLong("pageNum"), request.getInt("pageSize"), bean));
            return bean;
        });

        mState.common(d, Hosts.NEWS, "/news/imageTextInfo", request -> {
            long viewer = request.uid();
            int type = request.getInt("type");
            Item item = type == TYPE_NEWS ? news(request.getLong("newsId")) : find(mStudy, request.getLong("newsId"));
            if (item == null) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "this article has been removed");
            }
            item.views++;
            NewsDetailInfoBean bean = new NewsDetailInfoBean();
            bean.title = item.seed.title;
            bean.summary = item.seed.summary;
            bean.icon = icon(item.seed);
            bean.author = item.seed.author;
            bean.source = item.seed.source;
            bean.body = item.seed.body;
            bean.images = item.seed.bodyImages == null ? new ArrayList<WebImageBean>() : item.seed.bodyImages;
            bean.htmlUrl = htmlUrl(item.seed);
            bean.reviewNum = item.reviews.size();
            bean.keywordList = item.seed.keywords;
            bean.publishTime = item.createTime;
            bean.isCollect = collected(viewer, type == TYPE_NEWS ? SocialState.COLLECT_NEWS : SocialState.COLLECT_STUDY, item) ? 1 : 0;
            return bean;
        });

        mState.common(d, Hosts.NEWS, "/news/picsInfo", request -> {
            Item item = news(request.getLong("newsId"));
            item.views++;
            return infoBean(item, request.uid());
        });

        mState.common(d, Hosts.NEWS, "/news/videoInfo", request -> {
            Item item = news(request.getLong("newsId"));
            if (item.seed.video == null) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "this news has no video");
            }
            item.views++;
            NewsVideoInfoBean bean = new NewsVideoInfoBean();
            bean.newsId = item.seed.newsId;
            bean.video = video(item);
            bean.title = item.seed.title;
            bean.icon = icon(item.seed);
            bean.summary = item.seed.summary;
            bean.htmlUrl = htmlUrl(item.seed);
            bean.reviewNum = item.reviews.size();
            SocialState.setField(bean, "isCollect", collected(request.uid(), SocialState.COLLECT_NEWS, item) ? 1 : 0);
            return bean;
        });

        mState.common(d, Hosts.NEWS, "/news/videoPlay", request -> {
            Item item = news(request.getLong("newsId"));
            CountBean bean = new CountBean();
            bean.count = ++item.plays;
            return bean;
        });
    }

    private void registerReviews(Dispatcher d) {
        mState.common(d, Hosts.NEWS, "/news/review", request -> {
            long uid = request.requireUid();
            Item item = news(request.getLong("newsId"));
            String content = SocialState.text(request, "content");
            if (content.isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "a review needs some text");
            }
            Review review = new Review();
            review.id = mState.nextId();
            review.newsId = item.seed.newsId;
            review.uid = uid;
            review.toReviewId = request.getLong("toReviewId");
            review.atUid = request.getLong("atUid");
            review.content = content;
            review.reviewTime = mState.now();
            review.floor = item.nextFloor++;
            item.reviews.add(review);
            mReviews.put(review.id, review);
            Review answered = mReviews.get(review.toReviewId);
            if (answered != null) {
                notifyReply(item, review.id, answered.uid, uid, answered.content, content);
            }
            ReviewNewsBean bean = new ReviewNewsBean();
            bean.id = review.id;
            bean.reviewId = review.id;
            bean.toReviewId = review.toReviewId;
            bean.floor = review.floor;
            return bean;
        });

        mState.common(d, Hosts.NEWS, "/news/reply", request -> {
            long uid = request.requireUid();
            Item item = news(request.getLong("newsId"));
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
            notifyReply(item, review.id, reply.atUid > 0 ? reply.atUid : review.uid, uid,
                    answered != null ? answered.content : review.content, content);
            ReviewNewsBean bean = new ReviewNewsBean();
            bean.id = reply.id;
            bean.reviewId = review.id;
            bean.floor = review.floor;
            return bean;
        });

        mState.common(d, Hosts.NEWS, "/news/reviewList", request -> {
            long viewer = request.uid();
            Item item = news(request.getLong("newsId"));
            long time = request.getLong("time");
            List<Review> reviews = new ArrayList<Review>(item.reviews);
            Collections.reverse(reviews);
            NewsReviewListBean bean = new NewsReviewListBean();
            bean.reviewList = new ArrayList<NewsReviewBean>();
            for (Review review : SocialState.pageByTime(reviews, value -> value.reviewTime, true, time, request.getInt("pageSize"), bean)) {
                bean.reviewList.add(reviewBean(review, viewer, NewsReviewBean.REVIEW_CONTENT));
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
                bean.hotReviewList = new ArrayList<NewsReviewBean>();
                for (int i = 0; i < hot.size() && i < HOT_REVIEWS; i++) {
                    bean.hotReviewList.add(reviewBean(hot.get(i), viewer, NewsReviewBean.REVIEW_CONTENT));
                }
            }
            return bean;
        });

        mState.common(d, Hosts.NEWS, "/news/reviewReplyList", request -> {
            long viewer = request.uid();
            Review review = review(request.getLong("reviewId"));
            NewsReviewReplyListBean bean = new NewsReviewReplyListBean();
            bean.replyList = new ArrayList<NewsReviewReplyBean>();
            for (Reply reply : SocialState.pageByTime(review.replies, value -> value.replyTime, false,
                    request.getLong("time"), request.getInt("pageSize"), bean)) {
                bean.replyList.add(replyBean(reply, viewer));
            }
            return bean;
        });

        mState.common(d, Hosts.NEWS, "/news/like", request -> {
            review(request.getLong("reviewId")).likes.add(request.requireUid());
            return Boolean.TRUE;
        });

        mState.common(d, Hosts.NEWS, "/news/unlike", request -> {
            review(request.getLong("reviewId")).likes.remove(request.requireUid());
            return Boolean.TRUE;
        });
    }

    // ---- beans ----

    private List<NewsBean> newsBeans(List<Item> items) {
        List<NewsBean> beans = new ArrayList<NewsBean>();
        for (Item item : items) {
            SocialSeed.News news = item.seed;
            NewsBean bean = new NewsBean();
            bean.newsId = news.newsId;
            bean.showType = news.showType;
            bean.showMode = news.showMode;
            bean.openType = news.openType;
            bean.isTop = news.isTop;
            bean.categoryName = categoryName(news.categoryId);
            bean.title = news.title;
            bean.summary = news.summary;
            bean.images = news.images;
            bean.bigImage = news.bigImage;
            bean.imagesNum = news.pictures != null ? news.pictures.size() : news.images == null ? 0 : news.images.size();
            bean.viewsNum = item.views;
            bean.reviewNum = item.reviews.size();
            bean.createTime = item.createTime;
            bean.htmlUrl = htmlUrl(news);
            bean.redirectUrl = news.redirectUrl;
            bean.video = video(item);
            beans.add(bean);
        }
        return beans;
    }

    /** The item as NewsInfoBean; runs also outside the endpoints' turn (favourites). */
    private NewsInfoBean infoBean(Item item, long viewer) {
        SocialSeed.News news = item.seed;
        NewsInfoBean bean = new NewsInfoBean();
        bean.newsId = news.newsId;
        bean.title = news.title;
        bean.icon = icon(news);
        bean.image = icon(news);
        bean.summary = news.summary;
        bean.showType = news.showType;
        bean.openType = news.openType;
        bean.redirectUrl = news.redirectUrl;
        bean.htmlUrl = htmlUrl(news);
        bean.reviewNum = item.reviews.size();
        bean.pictureNews = new ArrayList<PictureNewBean>();
        if (news.pictures != null) {
            for (int i = 0; i < news.pictures.size(); i++) {
                PictureNewBean picture = SocialState.copy(news.pictures.get(i), PictureNewBean.class);
                picture.id = i + 1;
                bean.pictureNews.add(picture);
            }
        }
        bean.isCollect = collected(viewer, mStudy.contains(item) ? SocialState.COLLECT_STUDY : SocialState.COLLECT_NEWS, item) ? 1 : 0;
        return bean;
    }

    private NewsReviewBean reviewBean(Review review, long viewer, int tag) {
        NewsReviewBean bean = new NewsReviewBean();
        bean.reviewId = review.id;
        bean.user = mState.user(review.uid, viewer);
        bean.toReviewId = review.toReviewId;
        bean.atUser = review.atUid > 0 ? mState.user(review.atUid, viewer) : null;
        bean.content = review.content;
        bean.reviewTime = review.reviewTime;
        bean.floor = review.floor;
        bean.likeNum = review.likes.size();
        bean.setLike(review.likes.contains(viewer));
        bean.replyCount = review.replies.size();
        bean.replyList = new ArrayList<NewsReviewReplyBean>();
        for (int i = 0; i < review.replies.size() && i < REPLIES_IN_REVIEW; i++) {
            bean.replyList.add(replyBean(review.replies.get(i), viewer));
        }
        bean.tag = tag;
        return bean;
    }

    private NewsReviewReplyBean replyBean(Reply reply, long viewer) {
        NewsReviewReplyBean bean = new NewsReviewReplyBean();
        bean.reviewId = reply.id;
        bean.user = mState.user(reply.uid, viewer);
        bean.atUser = reply.atUid > 0 ? mState.user(reply.atUid, viewer) : null;
        bean.content = reply.content;
        bean.reviewTime = reply.replyTime;
        return bean;
    }

    private NewsVideoBean video(Item item) {
        if (item.seed.video == null) {
            return null;
        }
        NewsVideoBean video = SocialState.copy(item.seed.video, NewsVideoBean.class);
        video.videoPlayTimes = item.plays;
        return video;
    }

    private void notifyReply(Item item, long reviewId, long ownerUid, long uid, String quoted, String text) {
        UserNewsCommentBean notice = new UserNewsCommentBean();
        notice.reviewId = reviewId;
        notice.reviewType = NOTICE_REPLY;
        notice.newsId = item.seed.newsId;
        notice.title = item.seed.title;
        notice.showType = item.seed.showType;
        notice.content = quoted;
        notice.reply = text;
        notice.createTime = mState.now();
        mState.people.commented(ownerUid, uid, SocialState.COMMENT_NEWS, notice);
    }

    // ---- lookups ----

    /** A news or study item: the app reviews and shares both through the news calls. */
    private Item news(long newsId) throws ApiError {
        Item item = find(mNews, newsId);
        if (item == null) {
            item = find(mStudy, newsId);
        }
        if (item == null) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "this news has been removed");
        }
        return item;
    }

    private static Item find(List<Item> items, long newsId) {
        for (Item item : items) {
            if (item.seed.newsId == newsId) {
                return item;
            }
        }
        return null;
    }

    private Review review(long reviewId) throws ApiError {
        Review review = mReviews.get(reviewId);
        if (review == null) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "this review has been deleted");
        }
        return review;
    }

    private SocialSeed.NewsCategory category(int categoryId) throws ApiError {
        for (SocialSeed.NewsCategory category : mState.seed.newsCategories) {
            if (category.categoryId == categoryId) {
                return category;
            }
        }
        throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such category");
    }

    private String categoryName(int categoryId) {
        for (SocialSeed.NewsCategory category : mState.seed.newsCategories) {
            if (category.categoryId == categoryId) {
                return category.categoryName;
            }
        }
        return null;
    }

    private boolean collected(long viewer, int type, Item item) {
        return viewer != 0 && mState.collected(viewer, type, item.seed.newsId);
    }

    private static boolean matches(SocialSeed.News news, String keyword) {
        if (SocialState.contains(news.title, keyword) || SocialState.contains(news.summary, keyword)) {
            return true;
        }
        if (news.keywords != null) {
            for (String word : news.keywords) {
                if (SocialState.contains(word, keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String icon(SocialSeed.News news) {
        if (news.icon != null) {
            return news.icon;
        } else if (news.bigImage != null) {
            return news.bigImage;
        }
        return news.images == null || news.images.isEmpty() ? null : news.images.get(0);
    }

    /** The web page of the item, on the operators' web host. */
    private static String htmlUrl(SocialSeed.News news) {
        return news.htmlUrl != null ? news.htmlUrl : "http://" + Hosts.WEB + "/news/" + news.newsId + ".html";
    }
}
