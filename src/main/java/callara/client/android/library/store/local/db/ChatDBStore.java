/*
 * Reads and writes ChatModel rows in the chat table of the account's SQLite database. The DAO is
 * looked up through LocalSqliteHelper using the account UUID. Every public method is synchronized
 * on this instance. Nested calls, such as updateOrInsertChat calling hasChatWithId, re-enter the
 * same monitor without blocking. Failures are caught inside each method and turned into false,
 * null, an empty list or no action, so no exception reaches callers. updateOrInsertChat inserts or
 * updates a chat, while updateChat only changes rows that already exist.
 */
package callara.client.android.library.store.local.db;

import callara.client.android.library.account.Account;
import callara.client.android.library.db.LocalSqliteHelper;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.ChatModelDao;

import java.util.ArrayList;
import java.util.List;

public class ChatDBStore {
    private Account mAccount;

    public ChatDBStore(Account account) {
        mAccount = account;
    }

    /**
     * Returns true when an insert gives a positive row ID or an existing row is updated. It
     * returns false for a null chat or on any exception.
     */
    public synchronized boolean updateOrInsertChat(ChatModel chat) {
        boolean bRet = false;
        if (chat == null) {
            bRet = false;
        } else {
            //保存聊天发送信息
            try {
                ChatModelDao dao = getChatDao();
                // A chat with no _id has never been stored, so it is inserted and the database
                // assigns the row ID.
                if (chat.get_id() == null) {
                    long rowID = dao.insert(chat);
                    if (rowID > 0) {
                        bRet = true;
                    } else {
                        bRet = false;
                    }
                } else {
                    // If a chat has an _id but no matching row, it is inserted with that ID
                    // instead of being updated.
                    if (hasChatWithId(chat.getIdValue())) {
                        dao.update(chat);
                        // update returns nothing, so success is assumed when no exception is
                        // thrown.
                        bRet = true;
                    } else {
                        long rowID = dao.insert(chat);
                        if (rowID > 0) {
                            bRet = true;
                        } else {
                            bRet = false;
                        }
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Removes every row that matches both the chater ID and the chater type. Entity objects
     * already loaded stay in the DAO's identity scope.
     */
    public synchronized void deleteChatByChater(int chaterType, long chaterId) {
        try {
            ChatModelDao dao = getChatDao();
            dao.queryBuilder()
                    .where(ChatModelDao.Properties.ChaterId.eq(chaterId),
                            ChatModelDao.Properties.ChaterType.eq(chaterType))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Type 0 acts as a wildcard and matches on chaterId only, across all chater types. Any other
     * type must also match ChaterType. limit(1) keeps unique() from failing on duplicates. The
     * method returns null when nothing matches or the query throws.
     */
    public synchronized ChatModel getChatByChaterId(int type, long chaterId) {
        ChatModel chat = null;
        try {
            if (type == 0) {
                chat = getChatDao()
                        .queryBuilder()
                        .where(ChatModelDao.Properties.ChaterId.eq(chaterId))
                        .limit(1)
                        .build()
                        .unique();
            } else {
                chat = getChatDao()
                        .queryBuilder()
                        .where(ChatModelDao.Properties.ChaterId.eq(chaterId), ChatModelDao.Properties.ChaterType.eq(type))
                        .limit(1)
                        .build()
                        .unique();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            chat = null;
        }
        return chat;
    }

    /**
     * Counts the rows with this primary key. Exceptions are swallowed, so a query failure reads as
     * "not present".
     */
    public synchronized boolean hasChatWithId(long id) {
        boolean hasChat = false;
        try {
            hasChat = getChatDao().queryBuilder()
                    .where(ChatModelDao.Properties._id.eq(id)).buildCount().count() > 0;
        } catch (Exception exp) {
        }
        return hasChat;
    }

    /**
     * Sorted newest first by Time. On failure it returns an empty list instead of null.
     */
    public synchronized List<ChatModel> getChats() {
        List<ChatModel> chats = null;
        try {
            chats = getChatDao().queryBuilder()
                    .orderDesc(ChatModelDao.Properties.Time)
                    .build().list();
        } catch (Exception exp) {
            chats = new ArrayList<>();
        }
        return chats;
    }

    /**
     * Only rewrites a row that already exists. Chats that are null, have no _id, or have no stored
     * row are ignored and never inserted.
     */
    public synchronized void updateChat(ChatModel chat) {
        if (chat == null) {
            return;
        }
        try {
            ChatModelDao dao = getChatDao();
            if (chat.get_id() != null) {
                if (hasChatWithId(chat.getIdValue())) {
                    dao.update(chat);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * The DAO is resolved again on each call from the account UUID, so mAccount must be non-null.
     */
    private synchronized ChatModelDao getChatDao() {
        return LocalSqliteHelper.getInstance(mAccount.getUuid()).getChatModelDao();
    }
}
