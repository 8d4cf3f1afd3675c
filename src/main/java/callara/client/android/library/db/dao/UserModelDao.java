/*
 * Maps UserModel to the users table for greenDAO. Properties, createTable, bindValues and both
 * readEntity methods all rely on the same fixed column order. Binds are 1-based, and reads are
 * 0-based from a cursor offset. uid and relation are NOT NULL columns. nickName, note, user and
 * userinfo may be NULL and map to Java null. An insert writes SQLite's row id back into the
 * entity's _id.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO for UserModel rows in the "users" table, keyed by the nullable Long _id.
 */
public class UserModelDao extends AbstractDao<UserModel, Long> {

    public static final String TABLENAME = "users";

    /**
     * Properties of entity UserModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals give column positions. Reordering or inserting a column means changing
         * createTable, bindValues and both readers to match.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Uid = new Property(1, long.class, "uid", false, "uid");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "nickName");
        public final static Property Note = new Property(3, String.class, "note", false, "note");
        public final static Property Relation = new Property(4, int.class, "relation", false, "relation");
        public final static Property User = new Property(5, String.class, "user", false, "user");
        public final static Property Userinfo = new Property(6, String.class, "userinfo", false, "userinfo");
    };


    public UserModelDao(DaoConfig config) {
        super(config);
    }

    public UserModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY is SQLite's rowid alias, so an insert that leaves it NULL gets
        // the next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"users\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"uid\" INTEGER NOT NULL ," + // 1: uid
                "\"nickName\" TEXT," + // 2: nickName
                "\"note\" TEXT," + // 3: note
                "\"relation\" INTEGER NOT NULL ," + // 4: relation
                "\"user\" TEXT," + // 5: user
                "\"userinfo\" TEXT);"); // 6: userinfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"users\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserModel entity) {
        // Cleared first because the statement is reused; skipped binds for null values must stay
        // NULL rather than keep a previous row's value.
        stmt.clearBindings();

        // A null _id stays unbound and therefore NULL, which makes SQLite pick the id. A set _id
        // updates or replaces that exact row.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // Bind indices are the Property ordinals plus one. For example, uid is ordinal 1 and is
        // bound at 2, and userinfo is ordinal 6 and is bound at 7.
        stmt.bindLong(2, entity.getUid());

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(4, note);
        }
        stmt.bindLong(5, entity.getRelation());

        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(6, user);
        }

        String userinfo = entity.getUserinfo();
        if (userinfo != null) {
            stmt.bindString(7, userinfo);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, counted from offset. A NULL _id reads as
        // null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UserModel readEntity(Cursor cursor, int offset) {
        // uid and relation are read without null checks because their columns are NOT NULL. The
        // text columns turn SQL NULL into Java null.
        UserModel entity = new UserModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // note
            cursor.getInt(offset + 4), // relation
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // user
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // userinfo
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserModel entity, int offset) {
        // This refreshes an existing entity in place. setUser and setUserinfo also drop its cached
        // parsed beans, so those follow the reloaded text.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.getLong(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNote(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRelation(cursor.getInt(offset + 4));
        entity.setUser(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserinfo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserModel entity, long rowId) {
        // rowId is the new _id because _id aliases the rowid, so the entity and any identity scope
        // agree on the key.
        entity.set_id(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UserModel entity) {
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
        // Returning true lets greenDAO call updateKeyAfterInsert, which writes the row id into the
        // entity after an insert.
        return true;
    }

}
