package callara.client.android.library.store.local.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import callara.client.android.library.StoreTestApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.db.dao.TaskModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApplication.class)
public class TaskDBStoreTest {

    private TaskDBStore mStore;

    @Before
    public void setUp() {
        mStore = Account.newAccount(System.nanoTime()).getDBStoreManager().getTaskDBStore();
    }

    private static TaskModel newTask(long taskId, int taskType, int limit) {
        TaskModel task = new TaskModel();
        task.setTaskId(taskId);
        task.setTaskType(taskType);
        task.setTaskName("task " + taskId);
        task.setLimitCount(limit);
        return task;
    }

    @Test
    public void storedTasksComeBackInServerOrder() {
        List<TaskModel> tasks = new ArrayList<>();
        tasks.add(newTask(11L, TaskDBStore.TYPE_ADD_PET, 1));
        tasks.add(newTask(12L, TaskDBStore.TYPE_LIKE, 2));
        mStore.updateTasks(tasks);
        mStore.updateTasks(tasks);

        List<TaskModel> stored = mStore.getTasks();
        assertEquals(2, stored.size());
        assertEquals(11L, stored.get(0).getTaskId());
        assertEquals(12L, stored.get(1).getTaskId());
    }

    @Test
    public void finishCountStopsAtTheLimit() {
        List<TaskModel> tasks = new ArrayList<>();
        tasks.add(newTask(12L, TaskDBStore.TYPE_LIKE, 2));
        mStore.updateTasks(tasks);

        assertFalse(mStore.incremenTaskFinishCount(TaskDBStore.TYPE_LIKE));
        assertFalse(mStore.isFinishTask(TaskDBStore.TYPE_LIKE));
        assertTrue(mStore.incremenTaskFinishCount(TaskDBStore.TYPE_LIKE));
        assertTrue(mStore.incremenTaskFinishCount(TaskDBStore.TYPE_LIKE));
        assertEquals(2, mStore.getTasks().get(0).getFinishCount());
        assertFalse(mStore.incremenTaskFinishCount(TaskDBStore.TYPE_ADD_PET));
    }
}
