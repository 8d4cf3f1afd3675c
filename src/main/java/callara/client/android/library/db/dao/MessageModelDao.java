/*
 * Maps MessageModel to the SQLite table messages through greenDAO's AbstractDao. The Properties
 * ordinals, the column order in createTable, the 1-based indexes in bindValues and the cursor
 * offsets in both readEntity methods all describe the same fourteen columns in the same order, so
 * adding or moving a field means changing all of them together. Writes go through bindValues and
 * reads through readEntity. After an insert, updateKeyAfterInsert copies the new row id into the
 * entity.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "messages".
*/
public class MessageModelDao extends AbstractDao<MessageModel, Long> {

    /**
     * createTable and dropTable also spell the table name as a literal, so changing this constant
     * alone does not rename the table.
     */
    public static final String TABLENAME = "messages";

    /**
     * Properties of entity MessageModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal equals the cursor offset used in readEntity and is one less than the
         * bind index in bindValues, and only _id is the key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property MessageId = new Property(1, long.class, "messageId", false, "messageId");
        public final static Property Flag = new Property(2, long.class, "flag", false, "flag");
        public final static Property IsSend = new Property(3, int.class, "isSend", false, "isSend");
        public final static Property Type = new Property(4, int.class, "type", false, "type");
        public final static Property Msg = new Property(5, String.class, "msg", false, "msg");
        public final static Property Time = new Property(6, long.class, "time", false, "time");
        public final static Property Status = new Property(7, int.class, "status", false, "status");
        public final static Property TargetId = new Property(8, long.class, "targetId", false, "targetId");
        public final static Property TargetType = new Property(9, int.class, "targetType", false, "targetType");
        public final static Property User = new Property(10, String.class, "user", false, "user");
        public final static Property Attachment = new Property(11, String.class, "attachment", false, "attachment");
        public final static Property AttachmentBackUp = new Property(12, String.class, "attachmentBackUp", false, "attachmentBackUp");
        public final static Property Tag1 = new Property(13, int.class, "tag1", false, "tag1");
    };


    public MessageModelDao(DaoConfig config) {
        super(config);
    }
    
    public MessageModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists;
        // otherwise SQLite fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields map to NOT NULL INTEGER columns and String fields to nullable TEXT. _id
        // is INTEGER PRIMARY KEY, so SQLite fills it with the row id when it is bound as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"messages\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"messageId\" INTEGER NOT NULL ," + // 1: messageId
                "\"flag\" INTEGER NOT NULL ," + // 2: flag
                "\"isSend\" INTEGER NOT NULL ," + // 3: isSend
                "\"type\" INTEGER NOT NULL ," + // 4: type
                "\"msg\" TEXT," + // 5: msg
                "\"time\" INTEGER NOT NULL ," + // 6: time
                "\"status\" INTEGER NOT NULL ," + // 7: status
                "\"targetId\" INTEGER NOT NULL ," + // 8: targetId
                "\"targetType\" INTEGER NOT NULL ," + // 9: targetType
                "\"user\" TEXT," + // 10: user
                "\"attachment\" TEXT," + // 11: attachment
                "\"attachmentBackUp\" TEXT," + // 12: attachmentBackUp
                "\"tag1\" INTEGER NOT NULL );"); // 13: tag1
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"messages\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MessageModel entity) {
        // Clearing first matters because null strings and a null _id are skipped below. A cleared
        // slot binds NULL rather than a value left over from a previous use of the statement.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id leaves slot 1 as NULL, which lets SQLite assign the key on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getMessageId());
        stmt.bindLong(3, entity.getFlag());
        stmt.bindLong(4, entity.getIsSend());
        stmt.bindLong(5, entity.getType());
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(6, msg);
        }
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getTargetId());
        stmt.bindLong(10, entity.getTargetType());
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(11, user);
        }
 
        String attachment = entity.getAttachment();
        if (attachment != null) {
            stmt.bindString(12, attachment);
        }

        String attachmentBackUp = entity.getAttachmentBackUp();
        if (attachmentBackUp != null) {
            stmt.bindString(13, attachmentBackUp);
        }
        stmt.bindLong(14, entity.getTag1());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 counted from offset; a NULL key reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MessageModel readEntity(Cursor cursor, int offset) {
        // offset lets the entity's columns start partway into a wider cursor; for example, offset
        // 3 reads _id from column 3 and tag1 from column 16. NULL text columns become null, while
        // NOT NULL numeric columns are read directly.
        MessageModel entity = new MessageModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // messageId
            cursor.getLong(offset + 2), // flag
            cursor.getInt(offset + 3), // isSend
            cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // msg
            cursor.getLong(offset + 6), // time
            cursor.getInt(offset + 7), // status
            cursor.getLong(offset + 8), // targetId
            cursor.getInt(offset + 9), // targetType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // user
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // attachment
            cursor.isNull(offset +12) ? null : cursor.getString(offset +12), // attachmentBackUp
            cursor.getInt(offset + 13) // tag1
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageModel entity, int offset) {
        // Same mapping as the constructor path, but it overwrites an existing entity in place.
        // These setters do not reset the parsed views cached inside MessageModel.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageId(cursor.getLong(offset + 1));
        entity.setFlag(cursor.getLong(offset + 2));
        entity.setIsSend(cursor.getInt(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setMsg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setTargetId(cursor.getLong(offset + 8));
        entity.setTargetType(cursor.getInt(offset + 9));
        entity.setUser(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAttachment(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAttachmentBackUp(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTag1(cursor.getInt(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MessageModel entity, long rowId) {
        // Copies the SQLite row id into the entity so later updates and getIdValue see it.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MessageModel entity) {
        // A null entity and an unsaved entity both give a null key.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows greenDAO update calls on stored messages.
        return true;
    }
    
}
