/*
 * Handles score tasks, coin history, invite codes and task info on top of the shop HTTP store and
 * the local task database. syncUserTaskStatusList fetches task status from the server and writes
 * it to the database, and getUserTaskStatusList reads the same data back from the database with no
 * network call, so it shows only what the last sync stored. Those two methods and isFinishTask
 * build a Controller themselves, call callStart, queue a Runnable and return the controller
 * without waiting for that work. Errors reach the listener through callError, with any unexpected
 * exception replaced by a ClientException. The remaining methods go through runDataController or
 * runCommandController.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.TaskModel;
import callara.client.android.library.http.bean.GetScoreTaskListBean;
import callara.client.android.library.http.bean.GetUserCoinHistoryListBean;
import callara.client.android.library.store.remote.HttpShopStore;
import callara.client.android.library.utils.PetStringUtil;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.controller.R;

public class ShopController extends BaseControllers {

    private ShopController() {

    }

    /**
     * Holder-class singleton: INSTANCE is built lazily on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static class SingletonHolder {
        public static final ShopController INSTANCE = new ShopController();
    }

    public static ShopController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Controller syncUserTaskStatusList(final Account account, final Listener<GetScoreTaskListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    GetScoreTaskListBean result = account.getHttpStoreManager().getStore(HttpShopStore.class).getUserTaskStatusList(controller.getTag());
                    // A null response is turned into a ClientException, so the listener gets an
                    // error and not a null result.
                    if (result == null) {
                        throw new ClientException();
                    }
                    // When tasks is null the database is not touched, but the response is still
                    // passed to callNext.
                    if (null != result.tasks) {
                        List<ScoreTaskBean> taskBeans = result.tasks;
                        List<TaskModel> taskModels = new ArrayList<TaskModel>();
                        // This field mapping mirrors the one in getUserTaskStatusList (limit is
                        // stored as limitCount), so a field added to one has to be added to the
                        // other or it will be lost on the database round trip.
                        for (ScoreTaskBean taskBean : taskBeans) {
                            TaskModel taskModel = new TaskModel();
                            taskModel.setIcon(taskBean.icon);
                            taskModel.setTaskId(taskBean.id);
                            taskModel.setTaskType(taskBean.taskType);
                            taskModel.setTaskName(taskBean.taskName);
                            taskModel.setCoinCount(taskBean.coinCount);
                            taskModel.setLimitCount(taskBean.limit);
                            taskModel.setFinishCount(taskBean.finishCount);
                            taskModel.setHelpUrl(taskBean.helpUrl);
                            taskModels.add(taskModel);
                        }
                        account.getDBStoreManager().getTaskDBStore().updateTasks(taskModels);
                    }
                    callNext(controller, result);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2346)));
                }
            }
        });
        return controller;
    }

    public Controller getUserTaskStatusList(final Account account, final Listener<GetScoreTaskListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads only the local database, so before any sync has run the result is an
                    // empty task list.
                    List<TaskModel> taskModels = account.getDBStoreManager().getTaskDBStore().getTasks();
                    List<ScoreTaskBean> taskBeans = new ArrayList<>();
                    if (null != taskModels && !taskModels.isEmpty()) {
                        for (TaskModel taskModel : taskModels) {
                            ScoreTaskBean taskBean = new ScoreTaskBean();
                            taskBean.icon = taskModel.getIcon();
                            taskBean.id = taskModel.getTaskId();
                            taskBean.taskType = taskModel.getTaskType();
                            taskBean.taskName = taskModel.getTaskName();
                            taskBean.coinCount = taskModel.getCoinCount();
                            taskBean.limit = taskModel.getLimitCount();
                            taskBean.finishCount = taskModel.getFinishCount();
                            taskBean.helpUrl = taskModel.getHelpUrl();
                            taskBeans.add(taskBean);
                        }
                    }
                    // tasks is always a list, possibly empty, and never null here, unlike the
                    // server response in syncUserTaskStatusList.
                    GetScoreTaskListBean result = new GetScoreTaskListBean();
                    result.tasks = taskBeans;
                    callNext(controller, result);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    // Unexpected failures are reported with an empty message, unlike the localized
                    // text used by the other methods.
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    public Controller isFinishTask(final Account account, final int type, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // Queued with runToAsyncCommandQueue, while the two task-list methods use the IO variant,
        // even though this call also reads the database.
        runToAsyncCommandQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    // The answer comes only from the local task table, so it reflects the last
                    // sync plus any local increments such as the one in useInviteCode.
                    boolean isFinish = account.getDBStoreManager().getTaskDBStore().isFinishTask(type);
                    callNext(controller, isFinish);
                    callComplete(controller);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2349)));
                }
            }
        });
        return controller;
    }

    public Controller getUserScoreStatements(final Account account, final long time, final int pageSize, boolean useCache, final Listener<GetUserCoinHistoryListBean> listener) {
        // time and pageSize both go into the cache key, so each time value and size pair has its
        // own cache entry.
        ControllerCacheParams cacheParams = new ControllerCacheParams(useCache, useCache, "UserScoreStatements", time, pageSize);
        return runDataController(cacheParams, account, listener, new ControllerRunnable<GetUserCoinHistoryListBean>() {
            @Override
            public GetUserCoinHistoryListBean run(Controller controller) {
                HttpShopStore shopStore = account.getHttpStoreManager().getStore(HttpShopStore.class);
                return shopStore.getUserCoinHistoryList(controller.getTag(), time, pageSize);
            }
        });
    }

    public Controller useInviteCode(final Account account, final String inviteCode, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                HttpShopStore shopStore = account.getHttpStoreManager().getStore(HttpShopStore.class);
                return shopStore.useInviteCode(controller.getTag(), inviteCode);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // The finish-count update is queued separately on the DB queue, so it can still be
                // pending after the command has reported its result.
                runToAsyncCommandQueueWithDB(new Runnable() {
                    @Override
                    public void run() {
                        // Passes the fixed value 4; the change is local only, and the next
                        // syncUserTaskStatusList overwrites it with the server's counts.
                        account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(4);
                    }
                });
            }
        }, R.string.pet_text_2349);
    }

    public Controller getTaskInfo(final Account account, boolean isNeedCache, final int taskType, Listener<ScoreTaskBean> listener) {
        // The cache key is "TaskInfo" plus the task type, so each type is cached on its own.
        ControllerCacheParams cacheParams = new ControllerCacheParams(isNeedCache, isNeedCache, "TaskInfo", taskType);
        return runDataController(cacheParams, account, listener, new ControllerRunnable<ScoreTaskBean>() {
            @Override
            public ScoreTaskBean run(Controller controller) {
                HttpShopStore shopStore = account.getHttpStoreManager().getStore(HttpShopStore.class);
                return shopStore.getTaskInfo(controller.getTag(), taskType);
            }
        });
    }

}
