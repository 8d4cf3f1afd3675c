/*
 * Opens the per-account database and exposes its greenDAO DAOs. getInstance caches one helper per
 * uuid, and the DAO getters share one lazily built session. That session opens the writable
 * database, which creates the tables on first open. A change of DB_VERSION rebuilds the schema
 * from scratch.
 */
package callara.client.android.library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.db.dao.ChatModelDao;
import callara.client.android.library.db.dao.DaoSession;
import callara.client.android.library.db.dao.MessageModelDao;
import callara.client.android.library.db.dao.NoticeModelDao;
import callara.client.android.library.db.dao.TaskModelDao;
import callara.client.android.library.db.dao.UserModelDao;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.HashMap;
import java.util.Map;

/**
 * One SQLite database per account, named after the account uuid, with one DaoSession over it.
 * Helpers are kept for the life of the process, so every store of one account shares the same
 * connection.
 */
public class LocalSqliteHelper extends SQLiteOpenHelper {
    /**
     * Raising this runs onUpgrade, which drops every table, so all stored chats, messages and
     * other rows are lost.
     */
    private static final int DB_VERSION = 1;
    /**
     * For example, uuid "abc" gives the file "yourpet_abc.db".
     */
    private static final String DB_NAME_PREFIX = "yourpet_";

    /**
     * Guarded by the synchronized getInstance. Entries are never removed, so each helper stays
     * open for the rest of the process.
     */
    private static final Map<String, LocalSqliteHelper> sHelpers = new HashMap<String, LocalSqliteHelper>();

    private DaoSession mDaoSession;

    public static synchronized LocalSqliteHelper getInstance(String uuid) {
        LocalSqliteHelper helper = sHelpers.get(uuid);
        if (helper == null) {
            // Built with the application context, so the helper does not hold on to any activity.
            helper = new LocalSqliteHelper(BaseApplication.app, DB_NAME_PREFIX + uuid + ".db");
            sHelpers.put(uuid, helper);
        }
        return helper;
    }

    private LocalSqliteHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created without IF NOT EXISTS, which is correct because onCreate runs only
        // for a new database file.
        DaoSession.createAllTables(db, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // ifExists is true so that a table missing from the old schema does not stop the rebuild.
        DaoSession.dropAllTables(db, true);
        onCreate(db);
    }

    /**
     * The session is opened on first use. Entities are not kept in an identity scope: the
     * controllers change the rows they read for display (the grouped stranger chat, the
     * unread counts), and those changes must not come back from the next query.
     */
    private synchronized DaoSession getDaoSession() {
        if (mDaoSession == null) {
            // The first call opens, and if needed creates or upgrades, the database; the
            // synchronized method ensures only one session is built.
            mDaoSession = new DaoSession(getWritableDatabase(), IdentityScopeType.None);
        }
        return mDaoSession;
    }

    public MessageModelDao getMessageModelDao() {
        return getDaoSession().getMessageModelDao();
    }

    public NoticeModelDao getNoticeModelDao() {
        return getDaoSession().getNoticeModelDao();
    }

    public ChatModelDao getChatModelDao() {
        return getDaoSession().getChatModelDao();
    }

    public UserModelDao getUserModelDao() {
        return getDaoSession().getUserModelDao();
    }

    public TaskModelDao getTaskModelDao() {
        return getDaoSession().getTaskModelDao();
    }
}
