/*
 * Serves news data to the client. Each public method wraps a Listener in a Controller and delivers
 * cached and fresh results, either through the inherited call* hooks or through runDataController
 * and runCommandController. Category and per-category news requests first read a file cache on the
 * IO queue and report it. They then fetch from HttpNewsStore on an HTTP thread and write the fresh
 * result back to the cache. One static list records read news ids, newest first.
 * getLocalNewsReadList loads it, saveReadNewsId and addReadedNews extend it,
 * saveLocaleNewsReadList persists it, and initNewsReadStatus uses it to flag fetched items as
 * read.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.NewsReadStatusBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.NewsLikeChangeEvent;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.http.bean.NewsReadListBean;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.NewsReviewReplyListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpNewsStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import yourpet.client.android.controller.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NewsController extends BaseControllers {

    /**
     * Returns the one shared instance; the holder class is loaded only on the first call, so the
     * JVM's class initialisation creates the instance lazily and exactly once.
     */
    public static NewsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final NewsController INSTANCE = new NewsController();
    }

    /**
     * Threshold at which saveLocaleNewsReadList trims the persisted read list; note that it trims
     * to 900 entries, not to this value.
     */
    public static final int NEWS_READ_LIST_MAX_SIZE = 1000;

    /**
     * Read-news records shared by every caller and every Account, kept newest first because every
     * insert goes to index 0; all lookups go through NewsReadStatusBean's equals.
     */
    private static final ArrayList<NewsReadStatusBean> NEWS_READ_STATUS_LIST = new ArrayList<NewsReadStatusBean>();

    private NewsController() {

    }

    /**
     * Hands out the live static list itself, not a copy, so anything a caller changes shows up in
     * later read-status checks and in the next save.
     */
    public List<NewsReadStatusBean> getReadedNewsList() {
        return NEWS_READ_STATUS_LIST;
    }

    /**
     * Loads the news categories. With isNeedCache it first reports the file-cached "NewsCates"
     * result, or a cache failure, and afterwards fetches from the server, merges, reports next and
     * complete, and only then saves. Without isNeedCache no cache is read or written, and the
     * merge is a no-op because the cache is null.
     */
    public Controller getNewsCates(Account account, final boolean isNeedCache, final Listener<NewsCatesListBean> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);
        final Account finalAccount = account;
        // The request is scheduled from inside the IO task, so it starts only after the cache step
        // has finished and cacheComplete or cacheFail has already been sent.
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheResult<NewsCatesListBean> cache = null;
                    if (isNeedCache) {
                        cache = finalAccount.getHttpCacheStoreManager().getFileCache(NewsCatesListBean.class,
                                "NewsCates");
                        if (null != cache) {
                            callCacheComplete(controller, cache.result);
                        } else {
                            callCacheFail(controller);
                        }
                    }
                    // Captured so the HTTP task can merge against what was cached; it stays null
                    // when caching is off or nothing was stored, and handleNewCates then returns
                    // without changes.
                    final CacheResult<NewsCatesListBean> finalCache = cache;
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A cancel made while the cache was being read stops the request,
                                // and no further callback is sent.
                                if (!controller.isCancel()) {
                                    NewsCatesListBean result = finalAccount.getHttpStoreManager()
                                            .getStore(HttpNewsStore.class).getNewsCates(controller.getTag());
                                    // Null lists become empty ones so listeners can iterate
                                    // without checks; handleNewCates reads result.cateList without
                                    // a null test of its own, so this step must run first.
                                    if (result.defaultList == null) {
                                        result.defaultList = new ArrayList<NewsCatesBean>();
                                    }
                                    if (result.cateList == null) {
                                        result.cateList = new ArrayList<NewsCatesBean>();
                                    }
                                    if (null != finalCache) {
                                        handleNewCates(finalCache.result, result);
                                    } else {
                                        handleNewCates(null, result);
                                    }
                                    callNext(controller, result);
                                    callComplete(controller);
                                    // What gets saved is the merged result, so the next call
                                    // merges against the defaults the listener actually received.
                                    if (isNeedCache) {
                                        finalAccount.getHttpCacheStoreManager().saveCache(result, "NewsCates");
                                    }
                                }
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                // Any non-client exception is turned into a generic
                                // get-data-failed ClientException, so listeners only ever receive
                                // ClientException.
                                callError(controller, new ClientException(
                                        PetStringUtil.getString(R.string.exception_getdata_fail)));
                            }
                        }
                    });
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(
                            PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }

    // Merges the cached default categories with the fresh server list: drops categories that no longer exist,
    // refreshes names and appends new default categories not known before.
    private void handleNewCates(NewsCatesListBean cache, NewsCatesListBean result) {
        if (null == cache || null == cache.cateList || null == cache.defaultList || null == result) {
            return;
        }
        if (result.defaultList == null) {
            result.defaultList = new ArrayList<NewsCatesBean>();
        }

        // Works on a copy because removing from cache.defaultList while iterating over it would
        // throw ConcurrentModificationException; the copy keeps the cached order.
        List<NewsCatesBean> tempDefaultList = new ArrayList<NewsCatesBean>(cache.defaultList);
        for (NewsCatesBean bean : cache.defaultList) {
            boolean isContains = false;
            // A cached default survives only if its id is still in the server's full cateList, and
            // it takes the server's current name. Example: cached defaults with ids 1 and 2
            // against a server cateList with ids 1 and 3 keep id 1, possibly renamed, and drop id
            // 2.
            for (NewsCatesBean resultBean : result.cateList) {
                if (bean.categoryId == resultBean.categoryId) {
                    isContains = true;
                    bean.categoryName = resultBean.categoryName;
                    break;
                }
            }
            if (!isContains) {
                tempDefaultList.remove(bean);
            }
        }
        // A server default is appended only if the cached full cateList lacked it (by
        // NewsCatesBean's equals), so known categories missing from the cached defaults are not
        // re-added. Continuing the example, a server default with id 3 that is absent from the
        // cached cateList is appended after id 1.
        for (NewsCatesBean catesBean : result.defaultList) {
            if (!cache.cateList.contains(catesBean)) {
                tempDefaultList.add(catesBean);
            }
        }
        // Only defaultList is replaced; result.cateList stays exactly as the server sent it.
        result.defaultList = tempDefaultList;
    }

    /**
     * Loads one page of news for a category, cached per categoryId, time and pageSize, so each
     * page has its own entry. With isOnlyLoadCacheIfHave and a non-null cached result, that result
     * is also sent as next and complete and no request is made. Otherwise the server is queried as
     * in getNewsCates.
     */
    public Controller getNewsCateNews(Account account, final boolean isNeedCache, final boolean isOnlyLoadCacheIfHave,
                                      final int categoryId, final long time, final int pageSize, final Listener<NewsCateNewsBean> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);
        final Account finalAccount = account;
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheResult<NewsCateNewsBean> cache = null;
                    if (isNeedCache) {
                        cache = finalAccount.getHttpCacheStoreManager().getFileCache(NewsCateNewsBean.class,
                                "NewsCateNews", categoryId, time, pageSize);
                        if (null != cache) {
                            // Cached items get their read flags refreshed from the current read
                            // list before listeners see them, because items read after the page
                            // was saved were stored with isRead false.
                            if (cache.result != null) {
                                initNewsReadStatus(cache.result.recommendList);
                                initNewsReadStatus(cache.result.newsList);
                            }
                            callCacheComplete(controller, cache.result);
                        } else {
                            callCacheFail(controller);
                        }
                    }
                    // The short-circuit also depends on isNeedCache, since cache stays null when
                    // caching is off.
                    if (isOnlyLoadCacheIfHave && null != cache && null != cache.result) {
                        callNext(controller, cache.result);
                        callComplete(controller);
                    } else {
                        runToAsyncThreadWithHttp(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!controller.isCancel()) {
                                        NewsCateNewsBean result = finalAccount.getHttpStoreManager()
                                                .getStore(HttpNewsStore.class)
                                                .getNewsCateNews(controller.getTag(), categoryId, time, pageSize);
                                        // A null server response becomes an empty bean, so
                                        // listeners and the cache always receive an object.
                                        if (null == result) {
                                            result = new NewsCateNewsBean();
                                        }
                                        // Fresh items are flagged before the save below, so the
                                        // cached copy carries the read flags too.
                                        initNewsReadStatus(result.recommendList);
                                        initNewsReadStatus(result.newsList);
                                        callNext(controller, result);
                                        callComplete(controller);
                                        if (isNeedCache) {
                                            finalAccount.getHttpCacheStoreManager().saveCache(result, "NewsCateNews",
                                                    categoryId, time, pageSize);
                                        }
                                    }
                                } catch (ClientException e) {
                                    callError(controller, e);
                                } catch (Exception e) {
                                    callError(controller, new ClientException(PetStringUtil.getString(
                                            R.string.exception_getdata_fail)));
                                }
                            }
                        });
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(
                            R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }

    /**
     * Sets isRead on each item whose id appears in the static read list, probing with a bean that
     * holds only the id. Items already marked read are skipped, flags are never cleared, and a
     * null list is ignored.
     */
    private void initNewsReadStatus(List<NewsBean> newsList) {
        if (null != newsList) {
            for (NewsBean bean : newsList) {
                if (!bean.isRead) {
                    NewsReadStatusBean readBean = new NewsReadStatusBean();
                    readBean.newsId = bean.newsId;
                    bean.isRead = NEWS_READ_STATUS_LIST.contains(readBean);
                }
            }
        }
    }

    /**
     * Adds the id at the front unless an equal record is already present. Unlike saveReadNewsId it
     * does not check the id's sign, runs on the calling thread and does not persist anything.
     */
    public static void addReadedNews(long newsId) {
        if (!NEWS_READ_STATUS_LIST.contains(new NewsReadStatusBean(newsId))) {
            addReadedNewsNoCheck(newsId);
        }
    }

    /**
     * Inserts with no duplicate check, stamped with the current time; calling it twice for one id
     * leaves two records.
     */
    public static void addReadedNewsNoCheck(long newsId) {
        NewsReadStatusBean bean = new NewsReadStatusBean();
        bean.newsId = newsId;
        bean.timeStamp = System.currentTimeMillis();
        NEWS_READ_STATUS_LIST.add(0, bean);
    }

    /**
     * Restores the read list. A memory-cache hit is applied and reported synchronously on the
     * calling thread; only on a miss is the file cache read on the IO queue. A hit replaces the
     * static list wholesale. No server request is made and no next or complete call follows, only
     * cache callbacks or an error.
     */
    public Controller getLocalNewsReadList(final Account account, final Listener<NewsReadListBean> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);

        // Serves as a plain local flag and is set only when the memory cache returned a value.
        AtomicBoolean isCallCache = new AtomicBoolean(false);
        CacheResult<NewsReadListBean> cache = account.getHttpCacheStoreManager().getMemoryCache(
                NewsReadListBean.class, "NewsReadList");
        if (null != cache) {
            // A cached bean with a null list still reports the cache but leaves the static list
            // untouched.
            if (null != cache.result.newsReadList) {
                NEWS_READ_STATUS_LIST.clear();
                NEWS_READ_STATUS_LIST.addAll(cache.result.newsReadList);
            }
            callCacheComplete(controller, cache.result);
            isCallCache.set(true);
        }

        if (!isCallCache.get()) {
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    try {
                        CacheResult<NewsReadListBean> cache = account.getHttpCacheStoreManager().getFileCache(
                                NewsReadListBean.class, "NewsReadList");
                        if (null != cache) {
                            if (null != cache.result.newsReadList) {
                                NEWS_READ_STATUS_LIST.clear();
                                NEWS_READ_STATUS_LIST.addAll(cache.result.newsReadList);
                            }
                            callCacheComplete(controller, cache.result);
                        } else {
                            callCacheFail(controller);
                        }
                    } catch (ClientException e) {
                        callError(controller, e);
                    } catch (Exception e) {
                        callError(controller, new ClientException(e));
                    }
                }
            });
        }
        return controller;
    }

    /**
     * Records a read id in the background and then persists the whole list; ids of zero or below
     * are ignored. An id that is already present changes nothing and triggers no save.
     */
    public void saveReadNewsId(final long newsId, final Account account) {
        if (newsId > 0) {
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    try {
                        NewsReadStatusBean newsReadStatusBean = new NewsReadStatusBean();
                        newsReadStatusBean.newsId = newsId;
                        newsReadStatusBean.timeStamp = System.currentTimeMillis();
                        if (!NEWS_READ_STATUS_LIST.contains(newsReadStatusBean)) {
                            NEWS_READ_STATUS_LIST.add(0, newsReadStatusBean);
                            // The save is queued as a separate task, which takes its own snapshot
                            // of the list when it runs.
                            saveLocaleNewsReadList(account, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Persists a snapshot of the static read list under "NewsReadList" and can empty the static
     * list afterwards. The clear runs after the snapshot, so the saved data still holds the
     * entries.
     */
    public void saveLocaleNewsReadList(final Account account, boolean isNeedClearList) {
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    NewsReadListBean newReadListBean = new NewsReadListBean();
                    newReadListBean.newsReadList = new ArrayList<NewsReadStatusBean>();
                    // Copying first means that inserts on the static list made after this point do
                    // not change what is written.
                    newReadListBean.newsReadList.addAll(NEWS_READ_STATUS_LIST);
                    // Once the limit is reached, only the most recent entries are kept
                    if (newReadListBean.newsReadList.size() >= NEWS_READ_LIST_MAX_SIZE) {
                        // Because entries are newest first, keeping indices 0 to 899 drops the
                        // oldest. For example, 1000 entries are cut to 900, while 999 are saved
                        // unchanged. subList is a view over the snapshot copy, not over the static
                        // list.
                        newReadListBean.newsReadList = newReadListBean.newsReadList.subList(0, 900);
                    }
                    // An empty snapshot is never written, so an earlier saved list stays in the
                    // cache when the static list is empty.
                    if (!newReadListBean.newsReadList.isEmpty()) {
                        account.getHttpCacheStoreManager().saveCache(newReadListBean, "NewsReadList");
                    }
                    if (isNeedClearList) {
                        NEWS_READ_STATUS_LIST.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches image-text detail for a news id with a caller-chosen type, cached under
     * "StudySchoolInfo" plus the id; both cache flags are set from needCache. The type is not part
     * of the cache key, so two types for the same id share one entry.
     */
    public Controller getStudySchoolInfo(Account account, final boolean needCache, final long newsId, final int type,
                                         final Listener<NewsDetailInfoBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "StudySchoolInfo", newsId), account,
                listener, new ControllerRunnable<NewsDetailInfoBean>() {
                    @Override
                    public NewsDetailInfoBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                                .getNewsImageTextInfo(controller.getTag(), newsId, type);
                    }
                });
    }

    /**
     * Same store call as getStudySchoolInfo with the type fixed at 0, but cached under "NewsInfo",
     * so the two methods never read each other's entries.
     */
    public Controller getNewsInfo(Account account, final boolean needCache, final long newsId,
                                  final Listener<NewsDetailInfoBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "NewsInfo", newsId), account,
                listener, new ControllerRunnable<NewsDetailInfoBean>() {
                    @Override
                    public NewsDetailInfoBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                                .getNewsImageTextInfo(controller.getTag(), newsId, 0);
                    }
                });
    }

    /**
     * Review pages are cached per news id, time and page size, so each page is stored separately.
     */
    public Controller getNewsReviewList(Account account, final boolean needCache, final long newsId, final long time,
                                        final int pageSize, final Listener<NewsReviewListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "NewsReviews", newsId, time, pageSize),
                account, listener, new ControllerRunnable<NewsReviewListBean>() {
                    @Override
                    public NewsReviewListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                                .getNewsReviewList(controller.getTag(), newsId, time, pageSize);
                    }
                });
    }

    /**
     * Same pattern for the replies under one review, keyed by reviewId, time and pageSize.
     */
    public Controller getReviewReplyList(Account account, final boolean needCache, final long reviewId, final long time,
                                         final int pageSize, final Listener<NewsReviewReplyListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "NewsReviewReplyList", reviewId, time,
                pageSize), account, listener, new ControllerRunnable<NewsReviewReplyListBean>() {
            @Override
            public NewsReviewReplyListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                        .getNewsReviewReplyList(controller.getTag(), reviewId, time, pageSize);
            }
        });
    }

    public Controller reviewNews(Account account, final long newsId, final long toReviewId, final int type, final long atUid,
                                 final String content, final Listener<ReviewNewsBean> listener) {
        // Commands go through runCommandController, which takes no cache parameters; every
        // argument goes to the store unchanged.
        return runCommandController(account, listener, new ControllerRunnable<ReviewNewsBean>() {
            @Override
            public ReviewNewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                        .reviewNews(controller.getTag(), newsId, toReviewId, type, atUid, content);
            }
        });
    }

    public Controller replyNews(Account account, final long newsId, final long reviewId, final int type, final long atUid,
                                final long replyId, final String content, final Listener<ReviewNewsBean> listener) {
        // Like reviewNews, but it also passes the id of the reply being answered.
        return runCommandController(account, listener, new ControllerRunnable<ReviewNewsBean>() {
            @Override
            public ReviewNewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                        .newsReply(controller.getTag(), newsId, reviewId, type, atUid, replyId, content);
            }
        });
    }

    /**
     * Subscribers on the common event bus get a liked event before the request runs, and a
     * not-liked event if it fails, which reverses the first one.
     */
    public Controller likeReview(Account account, final long reviewId, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new NewsLikeChangeEvent(reviewId, true));
            }

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                        .likeReview(controller.getTag(), reviewId);
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new NewsLikeChangeEvent(reviewId, false));
            }
        });
    }

    /**
     * Mirror of likeReview: a not-liked event first, then a liked event again on error.
     */
    public Controller unlikeReview(Account account, final long reviewId, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new NewsLikeChangeEvent(reviewId, false));
            }

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                        .unlikeReview(controller.getTag(), reviewId);
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new NewsLikeChangeEvent(reviewId, true));
            }
        });
    }

    public Controller newsVideoPlay(Account account, final long reviewId, final Listener<Long> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Long>() {
            @Override
            public Long run(Controller controller) {
                // The listener receives only the count field of the store's response, not the
                // response bean itself.
                return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                        .newsVideoPlay(controller.getTag(), reviewId).count;
            }
        });
    }

    public Controller getNewsVideoInfo(Account account, final boolean isNeedCache, final long newsId, final Listener<NewsVideoInfoBean>
            listener) {
        // Video detail is cached per news id under "NewsVideoInfo".
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "NewsVideoInfo", newsId),
                account, listener, new ControllerRunnable<NewsVideoInfoBean>() {
                    @Override
                    public NewsVideoInfoBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                                .getNewsVideoInfo(controller.getTag(), newsId);
                    }
                });
    }

    public Controller getNewsPicsInfo(Account account, final boolean isNeedCache, final long newsId, final Listener<NewsInfoBean>
            listener) {
        // Picture detail is cached per news id under its own "NewsPicsInfo" key.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "NewsPicsInfo", newsId),
                account, listener, new ControllerRunnable<NewsInfoBean>() {
                    @Override
                    public NewsInfoBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                                .getNewsPicsInfo(controller.getTag(), newsId);
                    }
                });
    }

    public Controller getSearchNews(Account account, final String keyWord, final long pageNum, final int pageSize, final Listener<NewsCateNewsBean> listener) {
        // Search results are never cached: null is passed as the cache parameters.
        return runDataController(null, account, listener, new ControllerRunnable<NewsCateNewsBean>() {
            @Override
            public NewsCateNewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                        .getSearchNews(controller.getTag(), keyWord, pageNum, pageSize);
            }
        });
    }

    public void saveNewsSearchHistory(final Account account, final KeywordsBean mKeywordsBean) {
        // Writes the keyword bean to the "NewsSearchKeywords" cache on the IO queue, with no
        // listener callback.
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                account.getHttpCacheStoreManager().saveCache(mKeywordsBean, "NewsSearchKeywords");
            }
        });
    }

    /**
     * Reads the search history: a memory-cache hit is reported synchronously, otherwise the file
     * cache is read on the IO queue, as in getLocalNewsReadList but without touching the read
     * list. No request is made.
     */
    public Controller getNewsSearchHistory(Account account, final Listener<KeywordsBean> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);

        AtomicBoolean isCallCache = new AtomicBoolean(false);
        CacheResult<KeywordsBean> cache = account.getHttpCacheStoreManager().getMemoryCache(
                KeywordsBean.class, "NewsSearchKeywords");
        if (null != cache) {
            callCacheComplete(controller, cache.result);
            isCallCache.set(true);
        }

        if (!isCallCache.get()) {
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    try {
                        CacheResult<KeywordsBean> cache = account.getHttpCacheStoreManager().getFileCache(
                                KeywordsBean.class, "NewsSearchKeywords");
                        if (null != cache) {
                            callCacheComplete(controller, cache.result);
                        } else {
                            callCacheFail(controller);
                        }
                    } catch (ClientException e) {
                        callError(controller, e);
                    } catch (Exception e) {
                        callError(controller, new ClientException(
                                PetStringUtil.getString(R.string.exception_getdata_fail)));
                    }
                }
            });
        }
        return controller;
    }

    public Controller getNewsRecommend(Account account, final long newsId, final int pageNum, final int pageSize, final boolean
            needCache, Listener<NewsCateNewsBean> listener) {
        // Recommendations for a news item are cached per news id, page number and page size; a
        // string resource is passed to runDataController as an extra argument.
        return runDataController(new ControllerCacheParams(needCache, needCache, "NewsRecommend", newsId, pageNum, pageSize),
                account, listener, new ControllerRunnable<NewsCateNewsBean>() {
                    @Override
                    public NewsCateNewsBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                                .getRecommendNews(controller.getTag(), newsId, pageNum, pageSize);
                    }
                }, R.string.pet_text_2286);
    }
}
