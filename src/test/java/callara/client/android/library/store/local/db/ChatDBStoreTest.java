package callara.client.android.library.store.local.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import callara.client.android.library.StoreTestApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.db.dao.ChatModel;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApplication.class)
public class ChatDBStoreTest {

    private ChatDBStore mStore;

    @Before
    public void setUp() {
        // A uid of its own per test, so no two tests share a database.
        mStore = Account.newAccount(System.nanoTime()).getDBStoreManager().getChatDBStore();
    }

    private static ChatModel newChat(int chaterType, long chaterId, long time) {
        ChatModel chat = new ChatModel();
        chat.setChaterType(chaterType);
        chat.setChaterId(chaterId);
        chat.setChaterName("chater " + chaterId);
        chat.setTime(time);
        return chat;
    }

    @Test
    public void insertedChatIsFoundByChaterAndUpdatedInPlace() {
        ChatModel chat = newChat(1, 42L, 1000L);
        chat.setTop(true);
        assertTrue(mStore.updateOrInsertChat(chat));
        assertNotNull(chat.get_id());

        ChatModel stored = mStore.getChatByChaterId(1, 42L);
        assertEquals(chat.get_id(), stored.get_id());
        assertEquals("chater 42", stored.getChaterName());
        assertTrue(stored.isTop());

        stored.setTop(false);
        stored.setLastMsg("{\"num\":3,\"createTime\":5}");
        assertTrue(mStore.updateOrInsertChat(stored));

        List<ChatModel> chats = mStore.getChats();
        assertEquals(1, chats.size());
        assertFalse(chats.get(0).isTop());
        assertEquals(3, chats.get(0).getReceiveUnReadMessageCountRequestBody().num);
    }

    @Test
    public void lookupAndDeleteMatchTheChaterType() {
        mStore.updateOrInsertChat(newChat(0, -999L, 1L));
        mStore.updateOrInsertChat(newChat(1, 7L, 2L));

        // type 0 matches the id alone; any other type needs both
        assertNotNull(mStore.getChatByChaterId(0, 7L));
        assertNull(mStore.getChatByChaterId(2, 7L));

        mStore.deleteChatByChater(2, 7L);
        assertNotNull(mStore.getChatByChaterId(1, 7L));
        mStore.deleteChatByChater(1, 7L);
        assertNull(mStore.getChatByChaterId(1, 7L));
        assertNotNull(mStore.getChatByChaterId(0, -999L));
    }

    @Test
    public void chatsComeNewestFirstAndUnsavedChatIsNotUpdated() {
        mStore.updateOrInsertChat(newChat(1, 1L, 100L));
        mStore.updateOrInsertChat(newChat(1, 2L, 300L));
        mStore.updateOrInsertChat(newChat(1, 3L, 200L));
        mStore.updateChat(newChat(1, 4L, 400L));

        List<ChatModel> chats = mStore.getChats();
        assertEquals(3, chats.size());
        assertEquals(2L, chats.get(0).getChaterId());
        assertEquals(3L, chats.get(1).getChaterId());
        assertEquals(1L, chats.get(2).getChaterId());
    }
}
