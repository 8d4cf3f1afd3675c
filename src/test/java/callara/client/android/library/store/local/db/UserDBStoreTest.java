package callara.client.android.library.store.local.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import callara.client.android.library.StoreTestApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UserBean;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApplication.class)
public class UserDBStoreTest {

    private UserDBStore mStore;

    @Before
    public void setUp() {
        mStore = Account.newAccount(System.nanoTime()).getDBStoreManager().getUserDBStore();
    }

    private static UserBean newUser(long uid, String nickName, int relation) {
        UserBean user = new UserBean();
        user.uid = uid;
        user.nickName = nickName;
        user.relation = relation;
        return user;
    }

    @Test
    public void savingTheSameUidUpdatesTheRow() {
        long id = mStore.saveUserToDB(newUser(100L, "Rex", 2));
        assertTrue(id > 0);

        assertEquals(id, mStore.saveUserToDB(newUser(100L, "Rex the dog", 3)));
        assertTrue(mStore.updateUserNoteNameToDB(100L, "neighbour"));

        UserBean stored = mStore.getUserToDB(id);
        assertEquals("Rex the dog", stored.nickName);
        assertEquals(3, stored.relation);
        assertEquals(1, mStore.getUsersToDB().size());
        assertEquals(1, mStore.findUsersToDB("neighbour", 0).size());
    }

    @Test
    public void findFiltersByRelationAndKeyword() {
        mStore.saveUserToDB(newUser(1L, "Bella", 2));
        mStore.saveUserToDB(newUser(2L, "Bello", 3));
        mStore.saveUserToDB(newUser(3L, "Bonnie", 4));

        List<UserBean> attentions = mStore.findUsersToDB("Bel", 2);
        assertEquals(1, attentions.size());
        assertEquals("Bella", attentions.get(0).nickName);
        // relation 4 passes every filter
        assertEquals(2, mStore.findUsersToDB("B", 3).size());
        assertEquals(3, mStore.findUsersToDB("B", 0).size());
    }

    @Test
    public void noteRelationAndNameChangesReachTheStoredBeans() {
        long id = mStore.saveUserToDB(newUser(200L, "Max", 2));
        assertTrue(mStore.updateUserNoteNameToDB(200L, "old friend"));
        assertTrue(mStore.updateUserRelationToDB(200L, 4));
        UserBean stored = mStore.getUserToDB(id);
        assertEquals("old friend", stored.note);
        assertEquals(4, stored.relation);
        assertEquals("old friend", mStore.getUserInfoToDB(id).user.note);

        mStore.saveUserToDB(newUser(200L, "Max the dog", 4));
        assertEquals("Max the dog", mStore.getUserInfoToDB(id).user.nickName);
        assertTrue(mStore.updateUserToDB(newUser(200L, "Maximus", 4)));
        assertEquals("Maximus", mStore.getUserInfoToDB(id).user.nickName);
    }
}
