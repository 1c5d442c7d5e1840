package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "DB_ASSET_TYPE".
*/
public class DbAssetTypeDao extends AbstractDao<DbAssetType, Long> {

    public static final String TABLENAME = "DB_ASSET_TYPE";

    /**
     * Properties of entity DbAssetType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServerOId = new Property(1, Long.class, "serverOId", false, "serverOId");
        public final static Property Description = new Property(2, String.class, "description", false, "description");
    }

    private DaoSession daoSession;

    private Query<DbAssetType> dbTaskType_AssetTypesQuery;

    public DbAssetTypeDao(DaoConfig config) {
        super(config);
    }
    
    public DbAssetTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_ASSET_TYPE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"serverOId\" INTEGER," + // 1: serverOId
                "\"description\" TEXT);"); // 2: description
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_ASSET_TYPE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbAssetType entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(2, serverOId);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbAssetType entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(2, serverOId);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
    }

    @Override
    protected final void attachEntity(DbAssetType entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DbAssetType readEntity(Cursor cursor, int offset) {
        DbAssetType entity = new DbAssetType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // serverOId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // description
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbAssetType entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerOId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DbAssetType entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbAssetType entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DbAssetType entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "assetTypes" to-many relationship of DbTaskType. */
    public List<DbAssetType> _queryDbTaskType_AssetTypes(Long dbTaskTypeIdFK) {
        synchronized (this) {
            if (dbTaskType_AssetTypesQuery == null) {
                QueryBuilder<DbAssetType> queryBuilder = queryBuilder();
                queryBuilder.join(DbAssetTypeDbTaskType.class, DbAssetTypeDbTaskTypeDao.Properties.DbAssetTypeIdFK)
                    .where(DbAssetTypeDbTaskTypeDao.Properties.DbTaskTypeIdFK.eq(dbTaskTypeIdFK));
                dbTaskType_AssetTypesQuery = queryBuilder.build();
            }
        }
        Query<DbAssetType> query = dbTaskType_AssetTypesQuery.forCurrentThread();
        query.setParameter(0, dbTaskTypeIdFK);
        return query.list();
    }

}
