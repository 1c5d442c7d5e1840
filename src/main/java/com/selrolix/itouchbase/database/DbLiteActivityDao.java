package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DB_LITE_ACTIVITY".
*/
public class DbLiteActivityDao extends AbstractDao<DbLiteActivity, Long> {

    public static final String TABLENAME = "DB_LITE_ACTIVITY";

    /**
     * Properties of entity DbLiteActivity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Description = new Property(1, String.class, "description", false, "description");
        public final static Property OperatorServerOId = new Property(2, Long.class, "operatorServerOId", false, "operatorServerOId");
        public final static Property StartTimestamp = new Property(3, java.util.Date.class, "startTimestamp", false, "startTimestamp");
    }

    public DbLiteActivityDao(DaoConfig config) {
        super(config);
    }
    
    public DbLiteActivityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_LITE_ACTIVITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"description\" TEXT," + // 1: description
                "\"operatorServerOId\" INTEGER," + // 2: operatorServerOId
                "\"startTimestamp\" INTEGER);"); // 3: startTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_LITE_ACTIVITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbLiteActivity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(2, description);
        }
 
        Long operatorServerOId = entity.getOperatorServerOId();
        if (operatorServerOId != null) {
            stmt.bindLong(3, operatorServerOId);
        }
 
        java.util.Date startTimestamp = entity.getStartTimestamp();
        if (startTimestamp != null) {
            stmt.bindLong(4, startTimestamp.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbLiteActivity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(2, description);
        }
 
        Long operatorServerOId = entity.getOperatorServerOId();
        if (operatorServerOId != null) {
            stmt.bindLong(3, operatorServerOId);
        }
 
        java.util.Date startTimestamp = entity.getStartTimestamp();
        if (startTimestamp != null) {
            stmt.bindLong(4, startTimestamp.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DbLiteActivity readEntity(Cursor cursor, int offset) {
        DbLiteActivity entity = new DbLiteActivity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // description
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // operatorServerOId
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // startTimestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbLiteActivity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDescription(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOperatorServerOId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setStartTimestamp(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DbLiteActivity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbLiteActivity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DbLiteActivity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
