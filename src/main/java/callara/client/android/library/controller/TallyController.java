/*
 * Wraps the tally HTTP endpoints of HttpTallyStore in Controller objects bound to an Account.
 * Reads go through runDataController with a cache key. Writes go either through
 * runCommandController or through a hand-built Controller whose outcome is reported with
 * callStart, callNext, callComplete and callError from the HTTP async thread. Deleting a record
 * also edits the cached "TallybookList" entry before the request and posts a TallyDeleteEvent
 * afterwards, so cached lists and subscribers stay in step with the server.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.TallyCategoryListBean;
import callara.client.android.library.bean.TallyListBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.tally.TallyDeleteEvent;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpTallyStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;

import java.util.Iterator;

/**
 * A single shared instance is reached through getInstance(), created lazily through the nested
 * holder class.
 */
public class TallyController extends BaseControllers{

    public static TallyController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final TallyController INSTANCE = new TallyController();
    }


    private TallyController() {

    }

    /**
     * 获取总结报告
     * @param useCache 是否使用缓存数据
     * @param date 总结报告的时间日期
     */
    public Controller summaryReport(Account account,boolean useCache, final String date, Listener<TallyReportListBean> listener) {
        // Both cache flags follow useCache, and the date is passed alongside the "SummaryReport"
        // key.
        return runDataController(new ControllerCacheParams(useCache, useCache, "SummaryReport",date), account, listener,
                new ControllerRunnable<TallyReportListBean>() {

                    @Override
                    public TallyReportListBean run(Controller controller) {
                        // Each store call receives the controller's tag along with the request
                        // arguments.
                        return account.getHttpStoreManager()
                                .getStore(HttpTallyStore.class).summaryReport(controller.getTag(),date);
                    }

                });
    }

    /**
     * 获取记账明细列表
     * @param useCache 是否使用缓存数据
     */
    public Controller getTallybookList(Account account,boolean useCache, final int pageSize,final int pageNum,final long time, Listener<TallyListBean> listener) {
        // The "TallybookList" key has no page or time parts, and delTally reads and rewrites this
        // same key.
        return runDataController(new ControllerCacheParams(useCache, useCache, "TallybookList"), account, listener,
                new ControllerRunnable<TallyListBean>() {

                    @Override
                    public TallyListBean run(Controller controller) {
                        return account.getHttpStoreManager()
                                .getStore(HttpTallyStore.class).listTallybook(controller.getTag(), pageSize, time,pageNum);
                    }

                });
    }


    /**
     * 删除某条记账记录
     */
    public Controller delTally(Account account, final TallyBean tallyBean, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

                    @Override
                    public Boolean run(Controller controller) {
                        // Returns true once delTally returns without throwing. A failure surfaces
                        // as an exception to runCommandController instead of a false result.
                        account.getHttpStoreManager().getStore(HttpTallyStore.class).delTally(controller.getTag(), tallyBean.tallybookId);
                        return true;
                    }

                    @Override
                    public void onPostRun(Controller controller, Boolean result) {
                        // super runs first so the base handling of the result happens before
                        // subscribers receive the delete event.
                        super.onPostRun(controller, result);
                        // 发送记账删除事件
                        EventBusUtil.getInstance().getCommonEventBus().
                                post(new TallyDeleteEvent(tallyBean));
                    }


                    @Override
                    public void onPreRun(Controller controller) {
                        // onPreRun runs before the request, so the cached list is edited whether
                        // or not the deletion later succeeds.
                        super.onPreRun(controller);
                        // 从缓存的记账列表中移除该记录
                        CacheResult<TallyListBean> result = account.getHttpCacheStoreManager()
                                .getCache(TallyListBean.class, "TallybookList");
                        if(result!=null && result.result != null && result.result.tallybooks!=null){
                            Iterator<TallyBean> iterator = result.result.tallybooks.iterator();
                            while(iterator.hasNext()){
                                TallyBean actor = iterator.next();
                                // Records are matched by tallybookId, and the break removes only
                                // the first match.
                                if(actor.tallybookId ==(tallyBean.tallybookId)){
                                    iterator.remove();
                                    break;
                                }
                            }
                            // The cache is written back even when no record matched, leaving its
                            // contents unchanged.
                            account.getHttpCacheStoreManager().saveCache(result.result, "TallybookList");
                        }
                    }

                }, yourpet.client.android.controller.R.string.tally_1000);
    }


    /**
     * 修改某条记账记录
     * @param url 记账记录的url
     */
    public Controller updateTally(final Account account, final long tallybookId, final long createTime, final long categoryId, final long money, final String content, final String url, Listener<Boolean> listener) {
        // The Controller is built by hand: callStart fires at once on the caller's thread, then
        // the HTTP thread reports true and completion on success. A ClientException is passed
        // through unchanged, and any other exception becomes a ClientException carrying a fixed
        // string resource.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    account.getHttpStoreManager().getStore(HttpTallyStore.class).updateTally(controller.getTag(), tallybookId, createTime, categoryId, money, content, url);
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(yourpet.client.android.controller.R.string.pet_text_2278)));
                }
            }

        });
        return controller;
    }

    /**
     * 新建记账记录
     * @param createTime 时间
     * @param categoryBean 类型
     * @param content 内容
     * @param url 图片
     * @param listener 返回新记账记录对象
     */
    public Controller addTally(Account account, final long createTime, final TallyCategoryBean categoryBean, final long money, final String content, final String url,Listener<TallyBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<TallyBean >() {

            @Override
            public TallyBean run(Controller controller) {
                // The server returns the new record, and the values the caller sent are copied
                // onto it so the listener receives a filled-in bean. The name comes from
                // categoryBean, and icon is set to the same url.
                TallyBean bean = account.getHttpStoreManager().getStore(HttpTallyStore.class).addTally(controller.getTag(), createTime, categoryBean.id, money, content, url);
                bean.content=content;
                bean.createTime=createTime;
                bean.money=money;
                bean.url=url;
                bean.name=categoryBean.name;
                bean.icon=url;
                return bean;
            }

        }, yourpet.client.android.controller.R.string.tally_1001);
    }


    /**
     * 删除分类
     */
    public Controller delCategory(Account account,final long tallyCategoryId, Listener<Boolean> listener) {
        // Follows the same hand-built pattern as updateTally: start on the caller's thread, then
        // true and complete on success, or an error with a ClientException.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    account.getHttpStoreManager().getStore(HttpTallyStore.class).delCategory(controller.getTag(), tallyCategoryId);
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(yourpet.client.android.controller.R.string.pet_text_2278)));
                }
            }

        });
        return controller;
    }

    /**
     * 添加分类
     * @param name 类型name
     * @param listener 返回TallyCategoryBean新添加分类对象
     */
    public Controller addCategory(Account account,final String name, Listener<TallyCategoryBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<TallyCategoryBean >() {

            @Override
            public TallyCategoryBean run(Controller controller) {
                // The server-created category bean is returned unchanged to the listener.
                return account.getHttpStoreManager().getStore(HttpTallyStore.class).addCategory(controller.getTag(), name);
            }

        }, yourpet.client.android.controller.R.string.tally_1002);
    }

    /**
     * 获取类型列表
     */
    public Controller categoryList(Account account, Listener<TallyCategoryListBean> listener) {
        // This request always uses the cache, with both flags true under the key
        // "TallyCategoryList". Neither addCategory nor delCategory touches that entry here.
        return runDataController(new ControllerCacheParams(true, true, "TallyCategoryList"), account, listener,
                new ControllerRunnable<TallyCategoryListBean>() {

                    @Override
                    public TallyCategoryListBean run(Controller controller) {
                        return account.getHttpStoreManager()
                                .getStore(HttpTallyStore.class).categoryList(controller.getTag());
                    }

                });
    }

}
