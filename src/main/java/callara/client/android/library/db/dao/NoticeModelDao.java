/*
 * Maps NoticeModel to the notices table for greenDAO. The column order fixed by Properties and
 * createTable is the order bindValues binds (1-based) and the readers read (0-based from offset).
 * An insert fills the entity's _id from SQLite's row id. Columns for primitive fields are NOT
 * NULL, while content, user and common may be NULL and come back as Java null.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO for NoticeModel rows in the "notices" table, keyed by the nullable Long _id.
 */
public class NoticeModelDao extends AbstractDao<NoticeModel, Long> {

    public static final String TABLENAME = "notices";

    /**
     * Properties of entity NoticeModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal in each Property is the column's index. It must agree with createTable,
         * bindValues and both readEntity methods, since all of them address columns by position
         * only.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property NoticeId = new Property(1, long.class, "noticeId", false, "noticeId");
        public final static Property Type = new Property(2, int.class, "type", false, "type");
        public final static Property Content = new Property(3, String.class, "content", false, "content");
        public final static Property Time = new Property(4, long.class, "time", false, "time");
        public final static Property Status = new Property(5, int.class, "status", false, "status");
        public final static Property User = new Property(6, String.class, "user", false, "user");
        public final static Property Common = new Property(7, String.class, "common", false, "common");
    };


    public NoticeModelDao(DaoConfig config) {
        super(config);
    }

    public NoticeModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid alias. A row inserted with
        // _id unbound therefore gets a fresh id, which updateKeyAfterInsert copies back into the
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "\"notices\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"noticeId\" INTEGER NOT NULL ," + // 1: noticeId
                "\"type\" INTEGER NOT NULL ," + // 2: type
                "\"content\" TEXT," + // 3: content
                "\"time\" INTEGER NOT NULL ," + // 4: time
                "\"status\" INTEGER NOT NULL ," + // 5: status
                "\"user\" TEXT," + // 6: user
                "\"common\" TEXT);"); // 7: common
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"notices\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NoticeModel entity) {
        // Cleared first because the statement is reused; skipped binds for null values must stay
        // NULL rather than keep a previous row's value.
        stmt.clearBindings();

        // Leaving index 1 unbound inserts NULL into the rowid alias, and SQLite then assigns the
        // next id.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // Bind indices are one above the Property ordinals. For example, noticeId is ordinal 1 and
        // is bound at index 2, and common is ordinal 7 and is bound at index 8.
        stmt.bindLong(2, entity.getNoticeId());
        stmt.bindLong(3, entity.getType());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        stmt.bindLong(5, entity.getTime());
        stmt.bindLong(6, entity.getStatus());

        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(7, user);
        }

        String common = entity.getCommon();
        if (common != null) {
            stmt.bindString(8, common);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets these columns sit inside a wider row, and the key is the first of them. A
        // NULL _id reads as null, not as 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public NoticeModel readEntity(Cursor cursor, int offset) {
        // Primitive columns are read without null checks because createTable declares them NOT
        // NULL. The text columns map SQL NULL to Java null.
        NoticeModel entity = new NoticeModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // noticeId
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.getLong(offset + 4), // time
            cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // user
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // common
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NoticeModel entity, int offset) {
        // This refreshes an existing entity in place. Going through setUser and setCommon also
        // drops the entity's cached parsed beans, so they match the reloaded text.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNoticeId(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setUser(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCommon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NoticeModel entity, long rowId) {
        // rowId equals the stored _id because _id is the rowid alias, so the entity and the
        // identity scope use the same key.
        entity.set_id(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(NoticeModel entity) {
        // A null entity, or one that has not been inserted yet, gives a null key.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO call updateKeyAfterInsert after an insert, which writes the
        // new row id into the entity.
        return true;
    }

}
