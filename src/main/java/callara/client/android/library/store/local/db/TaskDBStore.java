/*
 * Tracks per-account task progress in a local SQLite table where each row has a task type, a
 * finish count and a limit count. updateTasks replaces the whole table. isFinishTask and
 * incremenTaskFinishCount read and step the first row found for a type, and getTasks lists all
 * rows. Only the DAO lookup is synchronized; the public methods are not.
 */
package callara.client.android.library.store.local.db;

import callara.client.android.library.account.Account;
import callara.client.android.library.db.LocalSqliteHelper;
import callara.client.android.library.db.dao.TaskModel;
import callara.client.android.library.db.dao.TaskModelDao;
import callara.client.android.library.exception.DBException;

import java.util.ArrayList;
import java.util.List;

public class TaskDBStore {
    // 完善收货地址
    public static final int TYPE_COMPLETE_ADDRESS = 1;
    // 添加宠物
    public static final int TYPE_ADD_PET = 2;
    // 使用邀请码
    public static final int TYPE_USE_INVICE_CODE = 4;
    // 晒图
    public static final int TYPE_ADD_SHARE = 6;
    // 点评晒图
    public static final int TYPE_REVIEW_SHARE = 7;
    // 点评帮忙
    public static final int TYPE_REVIEW_HELP = 8;
    // 点赞
    public static final int TYPE_LIKE = 9;

    /**
     * Account whose uuid selects the database for each DAO lookup.
     */
    private Account mAccount;

    public TaskDBStore(Account account) {
        mAccount = account;
    }

    /**
     * 根据任务类型，判断任务是否已完成
     *
     * @param taskType 任务类型
     * @return 完成返回true, 未完成返回false
     */
    public boolean isFinishTask(int taskType) {
        boolean isFinished = false;
        try {
            TaskModelDao taskModelDao = getTaskDao();
            List<TaskModel> taskModels =
                    taskModelDao.queryBuilder().where(TaskModelDao.Properties.TaskType.eq(taskType)).build().list();
            // Only the first row of the type is checked, and a type with no row counts as not
            // finished.
            if (taskModels != null && taskModels.size() > 0) {
                TaskModel taskModel = taskModels.get(0);
                if (taskModel.getFinishCount() >= taskModel.getLimitCount()) {
                    isFinished = true;
                }
            }
        } catch (Exception e) {

        }
        return isFinished;
    }

    /**
     * 根据任务类型，将任务完成计数+1
     *
     * @param taskType 任务类型
     * @return 返回完成后计数是否达到最大
     */
    public boolean incremenTaskFinishCount(int taskType) {
        boolean isFinish = false;
        try {
            TaskModelDao taskModelDao = getTaskDao();
            List<TaskModel> taskModels =
                    taskModelDao.queryBuilder().where(TaskModelDao.Properties.TaskType.eq(taskType)).build().list();
            if (taskModels != null && taskModels.size() > 0) {
                TaskModel taskModel = taskModels.get(0);
                // The count is capped at the limit. With limit 3 and count 2, it becomes 3 and
                // true is returned; a further call keeps 3 and returns true again. With limit 0,
                // the count stays 0 and the task already reads as finished.
                taskModel.setFinishCount(Math.min(taskModel.getLimitCount(), taskModel.getFinishCount() + 1));
                taskModelDao.update(taskModel);
                if (taskModel.getFinishCount() >= taskModel.getLimitCount()) {
                    isFinish = true;
                }
            }
        } catch (Exception e) {

        }
        return isFinish;
    }

    /**
     * @param tasks 会将原有的数据先删除后插入，不做检查
     */
    public void updateTasks(List<TaskModel> tasks) {
        // A null list throws DBException outside the try, so it reaches the caller. Exceptions
        // after this point are caught and give the caller no signal.
        if (tasks == null) {
            throw new DBException("tasks is null");
        }
        try {
            TaskModelDao taskModelDao = getTaskDao();
            // Existing rows are deleted before inserting, and each model's key is cleared so that
            // the database assigns new ones.
            taskModelDao.deleteAll();
            for (TaskModel taskModel : tasks) {
                taskModel.set_id(null);
                taskModelDao.insert(taskModel);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取任务列表
     */
    public List<TaskModel> getTasks() {
        List<TaskModel> taskModels = null;
        try {
            // Rows come in ascending _id order; the result is an empty list when there are no rows
            // or on error.
            taskModels = getTaskDao().queryBuilder().orderAsc(TaskModelDao.Properties._id).build().list();
        } catch (Exception e) {
        }
        if (taskModels == null) {
            taskModels = new ArrayList<>();
        }
        return taskModels;
    }

    private synchronized TaskModelDao getTaskDao() {
        LocalSqliteHelper localHelper = LocalSqliteHelper.getInstance(mAccount.getUuid());
        return localHelper.getTaskModelDao();
    }
}
