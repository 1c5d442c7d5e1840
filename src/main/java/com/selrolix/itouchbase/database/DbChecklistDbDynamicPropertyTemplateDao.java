package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DB_CHECKLIST_DB_DYNAMIC_PROPERTY_TEMPLATE".
*/
public class DbChecklistDbDynamicPropertyTemplateDao extends AbstractDao<DbChecklistDbDynamicPropertyTemplate, Long> {

    public static final String TABLENAME = "DB_CHECKLIST_DB_DYNAMIC_PROPERTY_TEMPLATE";

    /**
     * Properties of entity DbChecklistDbDynamicPropertyTemplate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DbChecklistIdFK = new Property(1, Long.class, "dbChecklistIdFK", false, "DB_CHECKLIST_ID_FK");
        public final static Property DbDynamicPropertyTemplateIdFK = new Property(2, Long.class, "dbDynamicPropertyTemplateIdFK", false, "DB_DYNAMIC_PROPERTY_TEMPLATE_ID_FK");
    }

    public DbChecklistDbDynamicPropertyTemplateDao(DaoConfig config) {
        super(config);
    }
    
    public DbChecklistDbDynamicPropertyTemplateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_CHECKLIST_DB_DYNAMIC_PROPERTY_TEMPLATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DB_CHECKLIST_ID_FK\" INTEGER," + // 1: dbChecklistIdFK
                "\"DB_DYNAMIC_PROPERTY_TEMPLATE_ID_FK\" INTEGER);"); // 2: dbDynamicPropertyTemplateIdFK
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_CHECKLIST_DB_DYNAMIC_PROPERTY_TEMPLATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbChecklistDbDynamicPropertyTemplate entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long dbChecklistIdFK = entity.getDbChecklistIdFK();
        if (dbChecklistIdFK != null) {
            stmt.bindLong(2, dbChecklistIdFK);
        }
 
        Long dbDynamicPropertyTemplateIdFK = entity.getDbDynamicPropertyTemplateIdFK();
        if (dbDynamicPropertyTemplateIdFK != null) {
            stmt.bindLong(3, dbDynamicPropertyTemplateIdFK);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbChecklistDbDynamicPropertyTemplate entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long dbChecklistIdFK = entity.getDbChecklistIdFK();
        if (dbChecklistIdFK != null) {
            stmt.bindLong(2, dbChecklistIdFK);
        }
 
        Long dbDynamicPropertyTemplateIdFK = entity.getDbDynamicPropertyTemplateIdFK();
        if (dbDynamicPropertyTemplateIdFK != null) {
            stmt.bindLong(3, dbDynamicPropertyTemplateIdFK);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DbChecklistDbDynamicPropertyTemplate readEntity(Cursor cursor, int offset) {
        DbChecklistDbDynamicPropertyTemplate entity = new DbChecklistDbDynamicPropertyTemplate( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // dbChecklistIdFK
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // dbDynamicPropertyTemplateIdFK
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbChecklistDbDynamicPropertyTemplate entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDbChecklistIdFK(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDbDynamicPropertyTemplateIdFK(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DbChecklistDbDynamicPropertyTemplate entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbChecklistDbDynamicPropertyTemplate entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DbChecklistDbDynamicPropertyTemplate entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
