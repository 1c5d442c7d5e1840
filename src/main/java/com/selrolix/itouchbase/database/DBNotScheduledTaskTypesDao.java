package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DBNOT_SCHEDULED_TASK_TYPES".
*/
public class DBNotScheduledTaskTypesDao extends AbstractDao<DBNotScheduledTaskTypes, Long> {

    public static final String TABLENAME = "DBNOT_SCHEDULED_TASK_TYPES";

    /**
     * Properties of entity DBNotScheduledTaskTypes.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DbAssetIdFK = new Property(1, Long.class, "dbAssetIdFK", false, "DB_ASSET_ID_FK");
        public final static Property DbTaskTypeIdFK = new Property(2, Long.class, "dbTaskTypeIdFK", false, "DB_TASK_TYPE_ID_FK");
    }

    public DBNotScheduledTaskTypesDao(DaoConfig config) {
        super(config);
    }
    
    public DBNotScheduledTaskTypesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBNOT_SCHEDULED_TASK_TYPES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DB_ASSET_ID_FK\" INTEGER," + // 1: dbAssetIdFK
                "\"DB_TASK_TYPE_ID_FK\" INTEGER);"); // 2: dbTaskTypeIdFK
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBNOT_SCHEDULED_TASK_TYPES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBNotScheduledTaskTypes entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long dbAssetIdFK = entity.getDbAssetIdFK();
        if (dbAssetIdFK != null) {
            stmt.bindLong(2, dbAssetIdFK);
        }
 
        Long dbTaskTypeIdFK = entity.getDbTaskTypeIdFK();
        if (dbTaskTypeIdFK != null) {
            stmt.bindLong(3, dbTaskTypeIdFK);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBNotScheduledTaskTypes entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long dbAssetIdFK = entity.getDbAssetIdFK();
        if (dbAssetIdFK != null) {
            stmt.bindLong(2, dbAssetIdFK);
        }
 
        Long dbTaskTypeIdFK = entity.getDbTaskTypeIdFK();
        if (dbTaskTypeIdFK != null) {
            stmt.bindLong(3, dbTaskTypeIdFK);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DBNotScheduledTaskTypes readEntity(Cursor cursor, int offset) {
        DBNotScheduledTaskTypes entity = new DBNotScheduledTaskTypes( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // dbAssetIdFK
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // dbTaskTypeIdFK
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DBNotScheduledTaskTypes entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDbAssetIdFK(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDbTaskTypeIdFK(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DBNotScheduledTaskTypes entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DBNotScheduledTaskTypes entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBNotScheduledTaskTypes entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
