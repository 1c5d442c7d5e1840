package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DB_DYNAMIC_PROPERTY_INSTANCE_DB_PREDEFINED_VALUE".
*/
public class DbDynamicPropertyInstanceDbPredefinedValueDao extends AbstractDao<DbDynamicPropertyInstanceDbPredefinedValue, Long> {

    public static final String TABLENAME = "DB_DYNAMIC_PROPERTY_INSTANCE_DB_PREDEFINED_VALUE";

    /**
     * Properties of entity DbDynamicPropertyInstanceDbPredefinedValue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DbDynamicPropertyInstanceIdFK = new Property(1, Long.class, "dbDynamicPropertyInstanceIdFK", false, "DB_DYNAMIC_PROPERTY_INSTANCE_ID_FK");
        public final static Property DbPredefinedValueIdFK = new Property(2, Long.class, "dbPredefinedValueIdFK", false, "DB_PREDEFINED_VALUE_ID_FK");
    }

    public DbDynamicPropertyInstanceDbPredefinedValueDao(DaoConfig config) {
        super(config);
    }
    
    public DbDynamicPropertyInstanceDbPredefinedValueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_DYNAMIC_PROPERTY_INSTANCE_DB_PREDEFINED_VALUE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DB_DYNAMIC_PROPERTY_INSTANCE_ID_FK\" INTEGER," + // 1: dbDynamicPropertyInstanceIdFK
                "\"DB_PREDEFINED_VALUE_ID_FK\" INTEGER);"); // 2: dbPredefinedValueIdFK
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_DYNAMIC_PROPERTY_INSTANCE_DB_PREDEFINED_VALUE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbDynamicPropertyInstanceDbPredefinedValue entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long dbDynamicPropertyInstanceIdFK = entity.getDbDynamicPropertyInstanceIdFK();
        if (dbDynamicPropertyInstanceIdFK != null) {
            stmt.bindLong(2, dbDynamicPropertyInstanceIdFK);
        }
 
        Long dbPredefinedValueIdFK = entity.getDbPredefinedValueIdFK();
        if (dbPredefinedValueIdFK != null) {
            stmt.bindLong(3, dbPredefinedValueIdFK);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbDynamicPropertyInstanceDbPredefinedValue entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long dbDynamicPropertyInstanceIdFK = entity.getDbDynamicPropertyInstanceIdFK();
        if (dbDynamicPropertyInstanceIdFK != null) {
            stmt.bindLong(2, dbDynamicPropertyInstanceIdFK);
        }
 
        Long dbPredefinedValueIdFK = entity.getDbPredefinedValueIdFK();
        if (dbPredefinedValueIdFK != null) {
            stmt.bindLong(3, dbPredefinedValueIdFK);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DbDynamicPropertyInstanceDbPredefinedValue readEntity(Cursor cursor, int offset) {
        DbDynamicPropertyInstanceDbPredefinedValue entity = new DbDynamicPropertyInstanceDbPredefinedValue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // dbDynamicPropertyInstanceIdFK
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // dbPredefinedValueIdFK
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbDynamicPropertyInstanceDbPredefinedValue entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDbDynamicPropertyInstanceIdFK(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDbPredefinedValueIdFK(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DbDynamicPropertyInstanceDbPredefinedValue entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbDynamicPropertyInstanceDbPredefinedValue entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DbDynamicPropertyInstanceDbPredefinedValue entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
