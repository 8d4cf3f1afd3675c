/*
 * Maps TaskModel entities to rows of the SQLite "tasks" table through greenDAO's AbstractDao,
 * keyed by the nullable Long _id. The Properties ordinals, the column order in createTable, the
 * bind slots in bindValues and the cursor offsets in readKey and readEntity all follow the same
 * order from 0 to 8, so adding or moving a column means changing all four together. Writes pass
 * through bindValues and then updateKeyAfterInsert, and reads pass through readKey and the two
 * readEntity overloads.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class TaskModelDao extends AbstractDao<TaskModel, Long> {

    public static final String TABLENAME = "tasks";

    /**
     * Properties of entity TaskModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Marked as the primary key; its ordinal 0 is also the offset that readKey reads.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * Primitive-typed properties map to NOT NULL columns, while boxed and String ones may hold
         * NULL.
         */
        public final static Property TaskId = new Property(1, long.class, "taskId", false, "taskId");
        public final static Property Icon = new Property(2, String.class, "icon", false, "icon");
        public final static Property TaskType = new Property(3, int.class, "taskType", false, "taskType");
        public final static Property TaskName = new Property(4, String.class, "taskName", false, "taskName");
        public final static Property CoinCount = new Property(5, int.class, "coinCount", false, "coinCount");
        public final static Property LimitCount = new Property(6, int.class, "limitCount", false, "limitCount");
        public final static Property FinishCount = new Property(7, int.class, "finishCount", false, "finishCount");
        public final static Property HelpUrl = new Property(8, String.class, "helpUrl", false, "helpUrl");
    };


    public TaskModelDao(DaoConfig config) {
        super(config);
    }
    
    public TaskModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "tasks", so
        // running it against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY it aliases SQLite's rowid, so an insert that leaves
        // _id NULL gets the next id assigned by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"tasks\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"taskId\" INTEGER NOT NULL ," + // 1: taskId
                "\"icon\" TEXT," + // 2: icon
                "\"taskType\" INTEGER NOT NULL ," + // 3: taskType
                "\"taskName\" TEXT," + // 4: taskName
                "\"coinCount\" INTEGER NOT NULL ," + // 5: coinCount
                "\"limitCount\" INTEGER NOT NULL ," + // 6: limitCount
                "\"finishCount\" INTEGER NOT NULL ," + // 7: finishCount
                "\"helpUrl\" TEXT);"); // 8: helpUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tasks\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TaskModel entity) {
        // The compiled statement is reused across entities, so clearing it first stops a previous
        // entity's values from filling the slots this one leaves unbound.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // Bind slots are 1-based, one past the property ordinal; a null _id stays unbound, is
        // stored as NULL and so gets a new rowid.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getTaskId());
 
        String icon = entity.getIcon();
        // A null string is skipped rather than bound, so that column is written as NULL.
        if (icon != null) {
            stmt.bindString(3, icon);
        }
        stmt.bindLong(4, entity.getTaskType());
 
        String taskName = entity.getTaskName();
        if (taskName != null) {
            stmt.bindString(5, taskName);
        }
        stmt.bindLong(6, entity.getCoinCount());
        stmt.bindLong(7, entity.getLimitCount());
        stmt.bindLong(8, entity.getFinishCount());
 
        String helpUrl = entity.getHelpUrl();
        if (helpUrl != null) {
            stmt.bindString(9, helpUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the same code works
        // when other columns come before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TaskModel readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull so a NULL _id becomes null rather than 0, while
        // the NOT NULL integer columns are read directly.
        TaskModel entity = new TaskModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // taskId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // icon
            cursor.getInt(offset + 3), // taskType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // taskName
            cursor.getInt(offset + 5), // coinCount
            cursor.getInt(offset + 6), // limitCount
            cursor.getInt(offset + 7), // finishCount
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // helpUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TaskModel entity, int offset) {
        // Fills an existing instance in place with the same column mapping as the
        // constructor-based overload, so the two must change together.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.getLong(offset + 1));
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTaskType(cursor.getInt(offset + 3));
        entity.setTaskName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoinCount(cursor.getInt(offset + 5));
        entity.setLimitCount(cursor.getInt(offset + 6));
        entity.setFinishCount(cursor.getInt(offset + 7));
        entity.setHelpUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TaskModel entity, long rowId) {
        // Copies the rowid returned by the insert into _id, which is the table key, so later
        // updates and deletes can find the row.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TaskModel entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update calls for this DAO's entities.
        return true;
    }
    
}
