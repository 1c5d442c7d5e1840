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
 * DAO for table "DB_TASK".
*/
public class DbTaskDao extends AbstractDao<DbTask, Long> {

    public static final String TABLENAME = "DB_TASK";

    /**
     * Properties of entity DbTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "title");
        public final static Property Description = new Property(2, String.class, "description", false, "description");
        public final static Property ServerOId = new Property(3, Long.class, "serverOId", false, "serverOId");
        public final static Property SuspensionTimestamp = new Property(4, String.class, "suspensionTimestamp", false, "suspensionTimestamp");
        public final static Property OperatorServerOId = new Property(5, Long.class, "operatorServerOId", false, "operatorServerOId");
        public final static Property StartTime = new Property(6, java.util.Date.class, "startTime", false, "startTime");
        public final static Property EndTime = new Property(7, java.util.Date.class, "endTime", false, "endTime");
        public final static Property Latitude = new Property(8, Double.class, "latitude", false, "latitude");
        public final static Property Longitude = new Property(9, Double.class, "longitude", false, "longitude");
        public final static Property LatLonTimestamp = new Property(10, java.util.Date.class, "latLonTimestamp", false, "latLonTimestamp");
        public final static Property StartTagUUID = new Property(11, String.class, "startTagUUID", false, "startTagUUID");
        public final static Property EndTagUUID = new Property(12, String.class, "endTagUUID", false, "endTagUUID");
        public final static Property AssetIdFK = new Property(13, Long.class, "assetIdFK", false, "ASSET_ID_FK");
        public final static Property DbChecklistIdFK = new Property(14, Long.class, "dbChecklistIdFK", false, "DB_CHECKLIST_ID_FK");
        public final static Property TaskTypeIdFK = new Property(15, Long.class, "taskTypeIdFK", false, "TASK_TYPE_ID_FK");
    }

    private DaoSession daoSession;

    private Query<DbTask> dbAsset_TasksQuery;

    public DbTaskDao(DaoConfig config) {
        super(config);
    }
    
    public DbTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_TASK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"title\" TEXT," + // 1: title
                "\"description\" TEXT," + // 2: description
                "\"serverOId\" INTEGER," + // 3: serverOId
                "\"suspensionTimestamp\" TEXT," + // 4: suspensionTimestamp
                "\"operatorServerOId\" INTEGER," + // 5: operatorServerOId
                "\"startTime\" INTEGER," + // 6: startTime
                "\"endTime\" INTEGER," + // 7: endTime
                "\"latitude\" REAL," + // 8: latitude
                "\"longitude\" REAL," + // 9: longitude
                "\"latLonTimestamp\" INTEGER," + // 10: latLonTimestamp
                "\"startTagUUID\" TEXT," + // 11: startTagUUID
                "\"endTagUUID\" TEXT," + // 12: endTagUUID
                "\"ASSET_ID_FK\" INTEGER," + // 13: assetIdFK
                "\"DB_CHECKLIST_ID_FK\" INTEGER," + // 14: dbChecklistIdFK
                "\"TASK_TYPE_ID_FK\" INTEGER);"); // 15: taskTypeIdFK
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DB_TASK_serverOId ON \"DB_TASK\"" +
                " (\"serverOId\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_TASK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbTask entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(4, serverOId);
        }
 
        String suspensionTimestamp = entity.getSuspensionTimestamp();
        if (suspensionTimestamp != null) {
            stmt.bindString(5, suspensionTimestamp);
        }
 
        Long operatorServerOId = entity.getOperatorServerOId();
        if (operatorServerOId != null) {
            stmt.bindLong(6, operatorServerOId);
        }
 
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(7, startTime.getTime());
        }
 
        java.util.Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(8, endTime.getTime());
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(9, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(10, longitude);
        }
 
        java.util.Date latLonTimestamp = entity.getLatLonTimestamp();
        if (latLonTimestamp != null) {
            stmt.bindLong(11, latLonTimestamp.getTime());
        }
 
        String startTagUUID = entity.getStartTagUUID();
        if (startTagUUID != null) {
            stmt.bindString(12, startTagUUID);
        }
 
        String endTagUUID = entity.getEndTagUUID();
        if (endTagUUID != null) {
            stmt.bindString(13, endTagUUID);
        }
 
        Long assetIdFK = entity.getAssetIdFK();
        if (assetIdFK != null) {
            stmt.bindLong(14, assetIdFK);
        }
 
        Long dbChecklistIdFK = entity.getDbChecklistIdFK();
        if (dbChecklistIdFK != null) {
            stmt.bindLong(15, dbChecklistIdFK);
        }
 
        Long taskTypeIdFK = entity.getTaskTypeIdFK();
        if (taskTypeIdFK != null) {
            stmt.bindLong(16, taskTypeIdFK);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbTask entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(4, serverOId);
        }
 
        String suspensionTimestamp = entity.getSuspensionTimestamp();
        if (suspensionTimestamp != null) {
            stmt.bindString(5, suspensionTimestamp);
        }
 
        Long operatorServerOId = entity.getOperatorServerOId();
        if (operatorServerOId != null) {
            stmt.bindLong(6, operatorServerOId);
        }
 
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(7, startTime.getTime());
        }
 
        java.util.Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(8, endTime.getTime());
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(9, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(10, longitude);
        }
 
        java.util.Date latLonTimestamp = entity.getLatLonTimestamp();
        if (latLonTimestamp != null) {
            stmt.bindLong(11, latLonTimestamp.getTime());
        }
 
        String startTagUUID = entity.getStartTagUUID();
        if (startTagUUID != null) {
            stmt.bindString(12, startTagUUID);
        }
 
        String endTagUUID = entity.getEndTagUUID();
        if (endTagUUID != null) {
            stmt.bindString(13, endTagUUID);
        }
 
        Long assetIdFK = entity.getAssetIdFK();
        if (assetIdFK != null) {
            stmt.bindLong(14, assetIdFK);
        }
 
        Long dbChecklistIdFK = entity.getDbChecklistIdFK();
        if (dbChecklistIdFK != null) {
            stmt.bindLong(15, dbChecklistIdFK);
        }
 
        Long taskTypeIdFK = entity.getTaskTypeIdFK();
        if (taskTypeIdFK != null) {
            stmt.bindLong(16, taskTypeIdFK);
        }
    }

    @Override
    protected final void attachEntity(DbTask entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DbTask readEntity(Cursor cursor, int offset) {
        DbTask entity = new DbTask( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // serverOId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // suspensionTimestamp
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // operatorServerOId
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // startTime
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // endTime
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // latitude
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // longitude
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // latLonTimestamp
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // startTagUUID
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // endTagUUID
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // assetIdFK
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // dbChecklistIdFK
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // taskTypeIdFK
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbTask entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setServerOId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSuspensionTimestamp(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOperatorServerOId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setStartTime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setEndTime(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setLatitude(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setLongitude(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setLatLonTimestamp(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setStartTagUUID(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setEndTagUUID(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAssetIdFK(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setDbChecklistIdFK(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setTaskTypeIdFK(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DbTask entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbTask entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DbTask entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "tasks" to-many relationship of DbAsset. */
    public List<DbTask> _queryDbAsset_Tasks(Long assetIdFK) {
        synchronized (this) {
            if (dbAsset_TasksQuery == null) {
                QueryBuilder<DbTask> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.AssetIdFK.eq(null));
                dbAsset_TasksQuery = queryBuilder.build();
            }
        }
        Query<DbTask> query = dbAsset_TasksQuery.forCurrentThread();
        query.setParameter(0, assetIdFK);
        return query.list();
    }

}
