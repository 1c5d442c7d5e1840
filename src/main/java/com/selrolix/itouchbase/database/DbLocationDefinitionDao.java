package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DB_LOCATION_DEFINITION".
*/
public class DbLocationDefinitionDao extends AbstractDao<DbLocationDefinition, Long> {

    public static final String TABLENAME = "DB_LOCATION_DEFINITION";

    /**
     * Properties of entity DbLocationDefinition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Description = new Property(1, String.class, "description", false, "description");
        public final static Property ServerOId = new Property(2, Long.class, "serverOId", false, "serverOId");
        public final static Property ParentLocationDefinitionIdFK = new Property(3, Long.class, "parentLocationDefinitionIdFK", false, "PARENT_LOCATION_DEFINITION_ID_FK");
    }

    private DaoSession daoSession;

    public DbLocationDefinitionDao(DaoConfig config) {
        super(config);
    }
    
    public DbLocationDefinitionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_LOCATION_DEFINITION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"description\" TEXT," + // 1: description
                "\"serverOId\" INTEGER," + // 2: serverOId
                "\"PARENT_LOCATION_DEFINITION_ID_FK\" INTEGER);"); // 3: parentLocationDefinitionIdFK
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_LOCATION_DEFINITION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbLocationDefinition entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(2, description);
        }
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(3, serverOId);
        }
 
        Long parentLocationDefinitionIdFK = entity.getParentLocationDefinitionIdFK();
        if (parentLocationDefinitionIdFK != null) {
            stmt.bindLong(4, parentLocationDefinitionIdFK);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbLocationDefinition entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(2, description);
        }
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(3, serverOId);
        }
 
        Long parentLocationDefinitionIdFK = entity.getParentLocationDefinitionIdFK();
        if (parentLocationDefinitionIdFK != null) {
            stmt.bindLong(4, parentLocationDefinitionIdFK);
        }
    }

    @Override
    protected final void attachEntity(DbLocationDefinition entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DbLocationDefinition readEntity(Cursor cursor, int offset) {
        DbLocationDefinition entity = new DbLocationDefinition( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // description
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // serverOId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // parentLocationDefinitionIdFK
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbLocationDefinition entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDescription(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServerOId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setParentLocationDefinitionIdFK(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DbLocationDefinition entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbLocationDefinition entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DbLocationDefinition entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
