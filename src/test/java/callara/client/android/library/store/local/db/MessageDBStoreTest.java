package callara.client.android.library.store.local.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import callara.client.android.library.StoreTestApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApplication.class)
public class MessageDBStoreTest {

    private MessageDBStore mStore;

    @Before
    public void setUp() {
        mStore = Account.newAccount(System.nanoTime()).getDBStoreManager().getMessageDBStore();
    }

    private static MessageModel newReceived(long targetId, long messageId) {
        MessageModel message = new MessageModel();
        message.setIsSend(MessageModel.IS_RECEIVE);
        message.setStatus(MessageModel.STATUS_UNREAD);
        message.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
        message.setTargetId(targetId);
        message.setMessageId(messageId);
        message.setTime(messageId * 10);
        message.setType(MessageModel.TYPE_TEXT);
        message.setMsg("hello " + messageId);
        return message;
    }

    @Test
    public void unreadCountFollowsReadingAndPagesComeNewestFirst() {
        for (long i = 1; i <= 5; i++) {
            assertTrue(mStore.saveMessage(newReceived(8L, i)) > 0);
        }
        mStore.saveMessage(newReceived(9L, 6L));

        assertEquals(5, mStore.getUnReadedCountWithTarget(8L, MessageModel.TARGET_TYPE_PRIVATE_MESSAGE));
        assertEquals(6, mStore.getAllUnReadedCount());
        assertTrue(mStore.hasMessageWithMessageIdAndTime(3L, 30L));
        assertFalse(mStore.hasMessageWithMessageIdAndTime(3L, 31L));

        List<MessageModel> page = mStore.getMessages(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE, 8L, 1, 2);
        assertEquals(2, page.size());
        assertEquals(4L, page.get(0).getMessageId());
        assertEquals(3L, page.get(1).getMessageId());

        assertTrue(mStore.setReadedWithTarget(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE, 8L));
        assertEquals(0, mStore.getUnReadedCountWithTarget(8L, MessageModel.TARGET_TYPE_PRIVATE_MESSAGE));
        assertEquals(1, mStore.getAllUnReadedCount());
    }

    @Test
    public void noticesAreDeduplicatedCountedAndRead() {
        NoticeModel older = new NoticeModel();
        older.setNoticeId(1L);
        older.setTime(100L);
        older.setContent("older");
        older.setCommon("{\"content\":\"joined\"}");
        NoticeModel newer = new NoticeModel();
        newer.setNoticeId(2L);
        newer.setTime(200L);
        newer.setContent("newer");
        mStore.saveNotice(older);
        mStore.saveNotice(newer);

        assertTrue(mStore.hasNotice(1L, 100L));
        assertFalse(mStore.hasNotice(1L, 200L));
        assertEquals(2, mStore.getUnReadedNoticeCount());
        assertEquals("newer", mStore.getTopNotice().getContent());
        assertEquals("joined", mStore.getNotices().get(1).getAddFriendNoticeBean().content);

        assertTrue(mStore.setNoticeAllReaded());
        assertEquals(0, mStore.getUnReadedNoticeCount());
    }
}
