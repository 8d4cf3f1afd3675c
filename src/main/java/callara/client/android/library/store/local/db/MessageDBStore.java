/*
 * Reads and writes chat messages and system notices in a per-account local SQLite database through
 * generated DAO query builders. Each call fetches the DAO again from LocalSqliteHelper by the
 * account's uuid, so the store keeps no database state of its own beyond the account. Every public
 * method is synchronized on the store instance and catches its own exceptions, turning failure
 * into a plain result: -1 for inserts, false for checks, deletes and updates, null for single
 * lookups, 0 for counts and an empty list for list queries. Read state lives in a Status column:
 * received messages move from STATUS_UNREAD to STATUS_READED, and notices move from 0 to 1.
 */
package callara.client.android.library.store.local.db;

import callara.client.android.library.account.Account;
import callara.client.android.library.db.LocalSqliteHelper;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.MessageModelDao;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.db.dao.NoticeModelDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageDBStore {

    /**
     * Account whose uuid selects the database used by every DAO lookup; it is set once in the
     * constructor.
     */
    private Account mAccount;

    public MessageDBStore(Account account) {
        mAccount = account;
    }

    /**
     * 存储消息
     *
     * @param message
     */
    public synchronized long saveMessage(MessageModel message) {
        long id = -1;
        if (message == null) {
            return -1;
        }
        try {
            // Clearing the key makes the database assign a fresh one, so saving the same model
            // twice creates two rows. The result is the new row key, or -1 if the insert throws.
            message.set_id(null);
            id = getMessageDao().insert(message);
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * 更新消息
     *
     * @param messageModel
     */
    public synchronized boolean updateMessage(MessageModel messageModel) {
        try {
            if (messageModel != null) {
                MessageModelDao userModelDao = getMessageDao();
                // Only rows already present are updated: the model needs a key, and a row must be
                // found for getIdValue(). hasMessageWithModelId is also synchronized, which is
                // fine here because Java monitors are reentrant.
                if (messageModel.get_id() != null) {
                    if (hasMessageWithModelId(messageModel.getIdValue())) {
                        userModelDao.update(messageModel);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 更新一批消息
     *
     * @param messageModels
     */
    public synchronized boolean updateMessages(List<MessageModel> messageModels) {
        try {
            if (messageModels == null) {
                return false;
            }
            // Entries whose getIdValue() is negative are removed from the caller's own list before
            // the batch update, so that list shrinks in place. An unmodifiable list or a null
            // element makes this throw, and the method then returns false.
            Iterator<MessageModel> iterator = messageModels.iterator();
            while (iterator.hasNext()) {
                MessageModel messageModel = iterator.next();
                if (messageModel.getIdValue() < 0) {
                    iterator.remove();
                }
            }
            // updateInTx writes the remaining models in one transaction. True means no exception
            // was raised, not that any row changed.
            getMessageDao().updateInTx(messageModels);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 通过modelId删除消息
     *
     * @param id ModelId
     */
    public synchronized boolean deleteMessageByModelId(long id) {
        try {
            // Returns true even when no row has this key; only an exception gives false.
            getMessageDao().queryBuilder().where(MessageModelDao.Properties._id.eq(id))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 删除消息记录
     *
     * @param targetType 目标类型
     * @param targetId   目标Id
     */
    public synchronized boolean deleteMessagesByTarget(int targetType, long targetId) {
        // success starts true, so deleting a target that has no messages also reports true.
        boolean success = true;
        try {
            getMessageDao().queryBuilder().where(MessageModelDao.Properties.TargetType.eq(targetType),
                    MessageModelDao.Properties.TargetId.eq(targetId)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * 获取一批消息
     *
     * @param targetType 消息目标类型
     * @param targetId   消息目标ID
     * @param offset     记录偏移量
     * @param limit      记录条数
     * @return 消息列表
     */
    public synchronized List<MessageModel> getMessages(int targetType, long targetId, int offset, int limit) {
        List<MessageModel> messages = null;
        try {
            // Pages are taken newest first by descending _id. For example, offset 20 with limit 20
            // yields the 21st to 40th most recent rows of this target.
            messages = getMessageDao().queryBuilder().where(MessageModelDao.Properties.TargetType.eq(targetType),
                    MessageModelDao.Properties.TargetId.eq(targetId)).offset(offset).limit(limit)
                    .orderDesc(MessageModelDao.Properties._id).build().list();
        } catch (Exception e) {
        }
        if (messages == null) {
            messages = new ArrayList<>();
        }
        return messages;
    }

    /**
     * 查询指定状态的已发送消息
     *
     * @param status
     */
    public synchronized List<MessageModel> getSendMessagesWithStatus(int status) {
        List<MessageModel> sendMessages = null;
        try {
            // Filters sent messages (IsSend equal to IS_SEND) by the given status across all
            // targets, not just one.
            sendMessages = getMessageDao().queryBuilder().where(MessageModelDao.Properties.IsSend.eq(MessageModel.IS_SEND),
                    MessageModelDao.Properties.Status.eq(status)).build().list();
        } catch (Exception e) {
        }
        if (sendMessages == null) {
            sendMessages = new ArrayList<>();
        }
        return sendMessages;
    }

    /**
     * 通过Flag获取消息
     *
     * @param flagId
     */
    public synchronized MessageModel getMessageByFlag(long flagId) {
        MessageModel message = null;
        try {
            // limit(1) keeps unique() to a single row even if several messages share the flag. A
            // null result means either no match or a query error.
            message = getMessageDao().queryBuilder().where(MessageModelDao.Properties.Flag.eq(flagId))
                    .limit(1).build().unique();
        } catch (Exception e) {
        }
        return message;
    }

    /**
     * 通过modelId获取
     *
     * @param modelId
     */
    public synchronized MessageModel getMessageByModelId(long modelId) {
        MessageModel messageModel = null;
        try {
            messageModel = getMessageDao().queryBuilder().where(MessageModelDao.Properties._id.eq(modelId))
                    .limit(1).build().unique();
        } catch (Exception e) {
        }
        return messageModel;
    }

    /**
     * 获取和target最近的消息
     *
     * @param targetType 消息目标类型
     * @param targetId   消息目标ID
     */
    public synchronized MessageModel getLastMessage(int targetType, long targetId) {
        MessageModel messageModel = null;
        try {
            // The message with the highest _id for the target is taken as the latest, not the one
            // with the latest time.
            messageModel = getMessageDao().queryBuilder().where(MessageModelDao.Properties.TargetType.eq(targetType),
                    MessageModelDao.Properties.TargetId.eq(targetId)).orderDesc(MessageModelDao.Properties._id)
                    .limit(1).build().unique();
        } catch (Exception e) {
        }
        return messageModel;
    }

    /**
     * 获取接收的大于某ID的tag1类型消息
     *
     * @param targetType
     * @param targetId
     * @param type
     * @param id
     * @param tag1
     */
    public synchronized MessageModel getReceiveMessageWithSomeArgs(int targetType, long targetId, int type, long id,
                                                                   int tag1) {
        MessageModel messageModel = null;
        try {
            // All six conditions must hold, including a key strictly greater than id. No order is
            // requested, so which of several matching rows comes back is left to the database.
            messageModel = getMessageDao().queryBuilder().where(MessageModelDao.Properties.TargetType.eq(targetType),
                    MessageModelDao.Properties.TargetId.eq(targetId), MessageModelDao.Properties.Type.eq(type),
                    MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE), MessageModelDao.Properties.Tag1.eq(tag1),
                    MessageModelDao.Properties._id.gt(id)).limit(1).build().unique();
        } catch (Exception e) {
        }
        return messageModel;
    }

    /**
     * 从消息记录中，获取指定petId的宠物名片
     *
     * @param petId 宠物id
     */
    public synchronized List<MessageModel> getPetCardMessageByPet(long petId) {
        List<MessageModel> allPetMessages = null;
        try {
            // Every pet-card message is loaded and then filtered in memory by the id inside its
            // card bean, so the cost grows with all stored pet cards, not with the matches. Any
            // exception while loading or filtering gives an empty list, never a partial one.
            allPetMessages = getMessageDao().queryBuilder()
                    .where(MessageModelDao.Properties.Type.eq(MessageModel.TYPE_PET_CARD)).build().list();
            if (allPetMessages != null) {
                Iterator<MessageModel> iterator = allPetMessages.iterator();
                while (iterator.hasNext()) {
                    MessageModel messageModel = iterator.next();
                    if (petId != messageModel.getPetCardMessageBean().id) {
                        iterator.remove();
                    }
                }
            } else {
                allPetMessages = new ArrayList<>();
            }
        } catch (Exception e) {
            allPetMessages = new ArrayList<>();
        }
        return allPetMessages;
    }

    /**
     * 设置消息的tag1
     *
     * @param id   消息ID
     * @param tag1 tag1值
     */
    public synchronized boolean setMessageForUserWithTag1(long id, int tag1) {
        // Looks the row up by key, sets tag1 and writes the whole row back. Returns false when no
        // row has this key or on error.
        try {
            MessageModelDao userModelDao = getMessageDao();
            MessageModel messageModel =
                    userModelDao.queryBuilder().where(MessageModelDao.Properties._id.eq(id)).limit(1).build()
                            .unique();
            if (messageModel != null) {
                messageModel.setTag1(tag1);
                userModelDao.update(messageModel);
                return true;
            }
            return false;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 查询消息记录是否存在
     *
     * @param messageId messageId
     * @param time      时间
     * @return 有返回true, 没有返回false
     */
    public synchronized boolean hasMessageWithMessageIdAndTime(long messageId, long time) {
        try {
            // The pair of messageId and time is the test for an existing record. False is returned
            // both when the record is absent and when the query fails.
            return getMessageDao().queryBuilder().where(MessageModelDao.Properties.MessageId.eq(messageId),
                    MessageModelDao.Properties.Time.eq(time)).buildCount().count() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 查询消息记录是否存在
     *
     * @param modelId modeId
     * @return 有返回true, 没有返回false
     */
    public synchronized boolean hasMessageWithModelId(long modelId) {
        try {
            // Counts rows with this _id; any count above zero means present, and errors read as
            // absent.
            long count = getMessageDao().queryBuilder().where(MessageModelDao.Properties._id.eq(modelId)).buildCount()
                    .count();
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 获取未读消息条数
     *
     * @param targetId   消息目标ID
     * @param targetType 消息目标类型
     * @return 未读条数
     */
    public synchronized long getUnReadedCountWithTarget(long targetId, int targetType) {
        // The argument order here is targetId then targetType, the reverse of the other target
        // methods. Only received unread messages are counted, and the result is 0 on error.
        long count = 0;
        try {
            count = getMessageDao().queryBuilder().where(MessageModelDao.Properties.TargetId.eq(targetId),
                    MessageModelDao.Properties.TargetType.eq(targetType), MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE),
                    MessageModelDao.Properties.Status.eq(MessageModel.STATUS_UNREAD)).buildCount().count();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * 获取所有未读的收到的消息条数
     */
    public synchronized long getAllUnReadedCount() {
        long count = 0;
        try {
            count = getMessageDao().queryBuilder().where(MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE),
                    MessageModelDao.Properties.Status.eq(MessageModel.STATUS_UNREAD)).buildCount().count();
        } catch (Exception e) {
        }
        return count;
    }

    /*
     * 置为已读
     */
    public synchronized boolean setReadedWithTarget(int targetType, long targetId) {
        boolean success = true;
        List<MessageModel> messages = null;
        try {
            MessageModelDao messageDao = getMessageDao();
            // Loads this target's received unread messages, marks each STATUS_READED and writes
            // them in one transaction. When none are found nothing is written and true is still
            // returned; only an exception gives false.
            messages = messageDao.queryBuilder().where(MessageModelDao.Properties.TargetId.eq(targetId),
                    MessageModelDao.Properties.TargetType.eq(targetType), MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE),
                    MessageModelDao.Properties.Status.eq(MessageModel.STATUS_UNREAD)).build().list();
            if (messages != null && !messages.isEmpty()) {
                for (MessageModel message : messages) {
                    message.setStatus(MessageModel.STATUS_READED);
                }
                messageDao.updateInTx(messages);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * 指定modelId，置为已读
     *
     * @param modelId 数据库modelId
     */
    public synchronized boolean setReadedWithModelId(long modelId) {
        boolean success = false;
        // A negative modelId returns false without querying. The status is set whether the message
        // was sent or received.
        if (modelId >= 0) {
            try {
                MessageModelDao messageDao = getMessageDao();
                MessageModel message = messageDao.queryBuilder().where(MessageModelDao.Properties._id.eq(modelId))
                        .limit(1).build().unique();
                if (message != null) {
                    message.setStatus(MessageModel.STATUS_READED);
                    messageDao.update(message);
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /*
     * 将所有消息置为已读
     */
    public synchronized boolean setReadedForAll() {
        boolean success = true;
        List<MessageModel> messages = null;
        try {
            MessageModelDao messageDao = getMessageDao();
            // Same steps as setReadedWithTarget, but over received unread messages of every
            // target.
            messages = messageDao.queryBuilder().where(MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE),
                    MessageModelDao.Properties.Status.eq(MessageModel.STATUS_UNREAD)).build().list();
            if (messages != null && !messages.isEmpty()) {
                for (MessageModel message : messages) {
                    message.setStatus(MessageModel.STATUS_READED);
                }
                messageDao.updateInTx(messages);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    private synchronized MessageModelDao getMessageDao() {
        // The DAO is resolved on each call from the helper for this account's uuid rather than
        // held in a field.
        LocalSqliteHelper localHelper = LocalSqliteHelper.getInstance(mAccount.getUuid());
        return localHelper.getMessageModelDao();
    }

    /**
     * 保存系统公告
     *
     * @param noticeModel
     */
    public synchronized long saveNotice(NoticeModel noticeModel) {
        long id = -1;
        if (noticeModel == null) {
            return -1;
        }
        try {
            // As in saveMessage, the key is cleared so that each call inserts a new row and
            // returns its key, or -1 on error.
            noticeModel.set_id(null);
            id = getNoticeDao().insert(noticeModel);
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * 查询系统公告是否存在
     *
     * @param noticeId noticeId
     * @param time     时间
     * @return 有返回true, 没有返回false
     */
    public synchronized boolean hasNotice(long noticeId, long time) {
        try {
            // noticeId together with time identifies an existing notice. False covers both absence
            // and a failed query.
            return getNoticeDao().queryBuilder().where(NoticeModelDao.Properties.NoticeId.eq(noticeId),
                    NoticeModelDao.Properties.Time.eq(time)).buildCount().count() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取未读系统公告条数
     */
    public synchronized long getUnReadedNoticeCount() {
        long count = 0;
        try {
            // Status 0 is what counts as unread; setNoticeAllReaded moves notices to 1.
            count = getNoticeDao().queryBuilder().where(NoticeModelDao.Properties.Status.eq(0)).buildCount().count();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * 获取最新的一条公告
     */
    public synchronized NoticeModel getTopNotice() {
        NoticeModel noticeModel = null;
        try {
            // The latest notice is chosen by Time, whereas getLastMessage picks by _id.
            noticeModel = getNoticeDao().queryBuilder().orderDesc(NoticeModelDao.Properties.Time).limit(1).build()
                    .unique();
        } catch (Exception e) {
        }
        return noticeModel;
    }

    /*
     * 将所有系统公告置为已读
     */
    public synchronized boolean setNoticeAllReaded() {
        boolean success = true;
        List<NoticeModel> noticeModels = null;
        try {
            NoticeModelDao noticeDao = getNoticeDao();
            // Every notice with status 0 is set to 1 and written in one transaction. The result is
            // true also when no notice was unread.
            noticeModels = noticeDao.queryBuilder().where(NoticeModelDao.Properties.Status.eq(0)).build().list();
            if (noticeModels != null && !noticeModels.isEmpty()) {
                for (NoticeModel noticeModel : noticeModels) {
                    noticeModel.setStatus(1);
                }
                noticeDao.updateInTx(noticeModels);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * 获取系统公告列表
     */
    public synchronized List<NoticeModel> getNotices() {
        List<NoticeModel> noticeModels = null;
        try {
            // At most the 200 newest notices by Time are returned, newest first.
            noticeModels =
                    getNoticeDao().queryBuilder().orderDesc(NoticeModelDao.Properties.Time).limit(200).build().list();
        } catch (Exception e) {
        }
        if (noticeModels == null) {
            noticeModels = new ArrayList<>();
        }
        return noticeModels;
    }

    private synchronized NoticeModelDao getNoticeDao() {
        LocalSqliteHelper localHelper = LocalSqliteHelper.getInstance(mAccount.getUuid());
        return localHelper.getNoticeModelDao();
    }
}
