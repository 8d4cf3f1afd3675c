/*
 * Maps ChatModel to the "chats" table for greenDAO. It creates and drops the table, binds an
 * entity's fields to the insert and update statements, and rebuilds entities from cursors by
 * column position. After insert, the assigned row id is written back into the entity. Properties
 * ordinals, bind indexes and cursor offsets must all follow the same column order.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO for ChatModel rows in the "chats" table, keyed by the nullable Long _id.
 */
public class ChatModelDao extends AbstractDao<ChatModel, Long> {

    /**
     * The table name is also written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "chats";

    /**
     * Properties of entity ChatModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column's position within the entity's columns and must match the
         * cursor offsets in readEntity. Only _id is marked as the primary key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property ChaterId = new Property(1, long.class, "chaterId", false, "chaterId");
        public final static Property ChaterType = new Property(2, int.class, "chaterType", false, "chaterType");
        public final static Property ChaterName = new Property(3, String.class, "chaterName", false, "chaterName");
        public final static Property ChaterIcon = new Property(4, String.class, "chaterIcon", false, "chaterIcon");
        public final static Property ChaterBody = new Property(5, String.class, "chaterBody", false, "chaterBody");
        public final static Property LastMsg = new Property(6, String.class, "lastMsg", false, "lastMsg");
        public final static Property Time = new Property(7, long.class, "time", false, "time");
        public final static Property IsTop = new Property(8, long.class, "isTop", false, "isTop");
    };


    public ChatModelDao(DaoConfig config) {
        super(config);
    }

    public ChatModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields are NOT NULL, and only the strings and _id may be NULL. Because "_id"
        // is INTEGER PRIMARY KEY, a NULL _id on insert lets SQLite pick the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"chats\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"chaterId\" INTEGER NOT NULL ," + // 1: chaterId
                "\"chaterType\" INTEGER NOT NULL ," + // 2: chaterType
                "\"chaterName\" TEXT," + // 3: chaterName
                "\"chaterIcon\" TEXT," + // 4: chaterIcon
                "\"chaterBody\" TEXT," + // 5: chaterBody
                "\"lastMsg\" TEXT," + // 6: lastMsg
                "\"time\" INTEGER NOT NULL ," + // 7: time
                "\"isTop\" INTEGER NOT NULL );"); // 8: isTop
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"chats\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChatModel entity) {
        // Cleared first because the statement is reused; skipped binds for null values must stay
        // NULL rather than keep a previous row's value.
        stmt.clearBindings();

        // Bind indexes are 1-based, one above each property ordinal. A null _id is left unbound,
        // so SQLite assigns the key.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getChaterId());
        stmt.bindLong(3, entity.getChaterType());

        String chaterName = entity.getChaterName();
        if (chaterName != null) {
            stmt.bindString(4, chaterName);
        }

        String chaterIcon = entity.getChaterIcon();
        if (chaterIcon != null) {
            stmt.bindString(5, chaterIcon);
        }

        String chaterBody = entity.getChaterBody();
        if (chaterBody != null) {
            stmt.bindString(6, chaterBody);
        }

        String lastMsg = entity.getLastMsg();
        if (lastMsg != null) {
            stmt.bindString(7, lastMsg);
        }
        // time and isTop are primitives and are always bound, so 0 is stored for an unpinned chat.
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getIsTop());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at the entity's first column; null means the row has no key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ChatModel readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row. For example, offset 9 in a
        // joined row reads columns 9 to 17.
        ChatModel entity = new ChatModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // chaterId
            cursor.getInt(offset + 2), // chaterType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // chaterName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // chaterIcon
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // chaterBody
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // lastMsg
            cursor.getLong(offset + 7), // time
            cursor.getLong(offset + 8) // isTop
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatModel entity, int offset) {
        // Going through the setters also clears the entity's parsed chater and last-message
        // objects, so they reflect the reread columns.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChaterId(cursor.getLong(offset + 1));
        entity.setChaterType(cursor.getInt(offset + 2));
        entity.setChaterName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChaterIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChaterBody(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastMsg(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTime(cursor.getLong(offset + 7));
        entity.setIsTop(cursor.getLong(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ChatModel entity, long rowId) {
        // The key is written back so that later updates and deletes find this row.
        entity.set_id(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ChatModel entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // This lets greenDAO update existing rows by their key.
        return true;
    }

}
