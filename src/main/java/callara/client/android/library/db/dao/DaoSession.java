/*
 * Builds one greenDAO DAO for each of the message, notice, chat, user and task entities, all over
 * a single SQLiteDatabase. Each DAO is registered under its entity class, so AbstractDaoSession's
 * generic insert, load and delete calls reach the matching DAO. The tables must exist before any
 * DAO reads or writes. The static helpers create or drop all five tables in a fixed order and need
 * no session instance.
 */
package callara.client.android.library.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO per table of an account's database, all on the same SQLiteDatabase.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each field is assigned once in the constructor. The getters hand out these same instances
     * for the whole life of the session.
     */
    private final MessageModelDao messageModelDao;
    private final NoticeModelDao noticeModelDao;
    private final ChatModelDao chatModelDao;
    private final UserModelDao userModelDao;
    private final TaskModelDao taskModelDao;

    /**
     * Every DaoConfig gets the same type, so all five DAOs share one identity-scope policy for
     * caching loaded entities. Each DAO also receives this session.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type) {
        super(db);

        DaoConfig messageModelDaoConfig = new DaoConfig(db, MessageModelDao.class);
        // This must run before the DAO is built, because AbstractDao takes its identity scope from
        // the config when it is constructed.
        messageModelDaoConfig.initIdentityScope(type);
        messageModelDao = new MessageModelDao(messageModelDaoConfig, this);
        registerDao(MessageModel.class, messageModelDao);

        DaoConfig noticeModelDaoConfig = new DaoConfig(db, NoticeModelDao.class);
        noticeModelDaoConfig.initIdentityScope(type);
        noticeModelDao = new NoticeModelDao(noticeModelDaoConfig, this);
        registerDao(NoticeModel.class, noticeModelDao);

        DaoConfig chatModelDaoConfig = new DaoConfig(db, ChatModelDao.class);
        chatModelDaoConfig.initIdentityScope(type);
        chatModelDao = new ChatModelDao(chatModelDaoConfig, this);
        registerDao(ChatModel.class, chatModelDao);

        DaoConfig userModelDaoConfig = new DaoConfig(db, UserModelDao.class);
        userModelDaoConfig.initIdentityScope(type);
        userModelDao = new UserModelDao(userModelDaoConfig, this);
        registerDao(UserModel.class, userModelDao);

        DaoConfig taskModelDaoConfig = new DaoConfig(db, TaskModelDao.class);
        taskModelDaoConfig.initIdentityScope(type);
        taskModelDao = new TaskModelDao(taskModelDaoConfig, this);
        registerDao(TaskModel.class, taskModelDao);
    }

    /** Creates every table of the session that does not exist yet. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MessageModelDao.createTable(db, ifNotExists);
        NoticeModelDao.createTable(db, ifNotExists);
        ChatModelDao.createTable(db, ifNotExists);
        UserModelDao.createTable(db, ifNotExists);
        TaskModelDao.createTable(db, ifNotExists);
    }

    /** Drops every table of the session. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MessageModelDao.dropTable(db, ifExists);
        NoticeModelDao.dropTable(db, ifExists);
        ChatModelDao.dropTable(db, ifExists);
        UserModelDao.dropTable(db, ifExists);
        TaskModelDao.dropTable(db, ifExists);
    }

    public MessageModelDao getMessageModelDao() {
        return messageModelDao;
    }

    public NoticeModelDao getNoticeModelDao() {
        return noticeModelDao;
    }

    public ChatModelDao getChatModelDao() {
        return chatModelDao;
    }

    public UserModelDao getUserModelDao() {
        return userModelDao;
    }

    public TaskModelDao getTaskModelDao() {
        return taskModelDao;
    }
}
