package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selrolix.itouchbase.database.customTypesConverters.AssetStatusTypeConverter;
import com.selrolix.itouchbase.database.enums.AssetStatus;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "DB_ASSET".
*/
public class DbAssetDao extends AbstractDao<DbAsset, Long> {

    public static final String TABLENAME = "DB_ASSET";

    /**
     * Properties of entity DbAsset.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, String.class, "code", false, "code");
        public final static Property Description = new Property(2, String.class, "description", false, "description");
        public final static Property TagUUID = new Property(3, String.class, "tagUUID", false, "tagUUID");
        public final static Property SerialNumber = new Property(4, String.class, "serialNumber", false, "serialNumber");
        public final static Property ServerOId = new Property(5, Long.class, "serverOId", false, "serverOId");
        public final static Property Latitude = new Property(6, Double.class, "latitude", false, "latitude");
        public final static Property Longitude = new Property(7, Double.class, "longitude", false, "longitude");
        public final static Property LatLonTimestamp = new Property(8, java.util.Date.class, "latLonTimestamp", false, "latLonTimestamp");
        public final static Property Status = new Property(9, Integer.class, "status", false, "status");
        public final static Property AssetTypeIdFK = new Property(10, Long.class, "assetTypeIdFK", false, "ASSET_TYPE_ID_FK");
        public final static Property LocationIdFK = new Property(11, Long.class, "locationIdFK", false, "LOCATION_ID_FK");
        public final static Property ParentIdFK = new Property(12, Long.class, "parentIdFK", false, "PARENT_ID_FK");
    }

    private DaoSession daoSession;

    private final AssetStatusTypeConverter statusConverter = new AssetStatusTypeConverter();
    private Query<DbAsset> dbLocation_AssetsQuery;

    public DbAssetDao(DaoConfig config) {
        super(config);
    }
    
    public DbAssetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_ASSET\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"code\" TEXT," + // 1: code
                "\"description\" TEXT," + // 2: description
                "\"tagUUID\" TEXT," + // 3: tagUUID
                "\"serialNumber\" TEXT," + // 4: serialNumber
                "\"serverOId\" INTEGER," + // 5: serverOId
                "\"latitude\" REAL," + // 6: latitude
                "\"longitude\" REAL," + // 7: longitude
                "\"latLonTimestamp\" INTEGER," + // 8: latLonTimestamp
                "\"status\" INTEGER," + // 9: status
                "\"ASSET_TYPE_ID_FK\" INTEGER," + // 10: assetTypeIdFK
                "\"LOCATION_ID_FK\" INTEGER," + // 11: locationIdFK
                "\"PARENT_ID_FK\" INTEGER);"); // 12: parentIdFK
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_ASSET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbAsset entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String tagUUID = entity.getTagUUID();
        if (tagUUID != null) {
            stmt.bindString(4, tagUUID);
        }
 
        String serialNumber = entity.getSerialNumber();
        if (serialNumber != null) {
            stmt.bindString(5, serialNumber);
        }
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(6, serverOId);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(7, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(8, longitude);
        }
 
        java.util.Date latLonTimestamp = entity.getLatLonTimestamp();
        if (latLonTimestamp != null) {
            stmt.bindLong(9, latLonTimestamp.getTime());
        }
 
        AssetStatus status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, statusConverter.convertToDatabaseValue(status));
        }
 
        Long assetTypeIdFK = entity.getAssetTypeIdFK();
        if (assetTypeIdFK != null) {
            stmt.bindLong(11, assetTypeIdFK);
        }
 
        Long locationIdFK = entity.getLocationIdFK();
        if (locationIdFK != null) {
            stmt.bindLong(12, locationIdFK);
        }
 
        Long parentIdFK = entity.getParentIdFK();
        if (parentIdFK != null) {
            stmt.bindLong(13, parentIdFK);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbAsset entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String tagUUID = entity.getTagUUID();
        if (tagUUID != null) {
            stmt.bindString(4, tagUUID);
        }
 
        String serialNumber = entity.getSerialNumber();
        if (serialNumber != null) {
            stmt.bindString(5, serialNumber);
        }
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(6, serverOId);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(7, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(8, longitude);
        }
 
        java.util.Date latLonTimestamp = entity.getLatLonTimestamp();
        if (latLonTimestamp != null) {
            stmt.bindLong(9, latLonTimestamp.getTime());
        }
 
        AssetStatus status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, statusConverter.convertToDatabaseValue(status));
        }
 
        Long assetTypeIdFK = entity.getAssetTypeIdFK();
        if (assetTypeIdFK != null) {
            stmt.bindLong(11, assetTypeIdFK);
        }
 
        Long locationIdFK = entity.getLocationIdFK();
        if (locationIdFK != null) {
            stmt.bindLong(12, locationIdFK);
        }
 
        Long parentIdFK = entity.getParentIdFK();
        if (parentIdFK != null) {
            stmt.bindLong(13, parentIdFK);
        }
    }

    @Override
    protected final void attachEntity(DbAsset entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DbAsset readEntity(Cursor cursor, int offset) {
        DbAsset entity = new DbAsset( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tagUUID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // serialNumber
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // serverOId
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // latitude
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // longitude
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // latLonTimestamp
            cursor.isNull(offset + 9) ? null : statusConverter.convertToEntityProperty(cursor.getInt(offset + 9)), // status
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // assetTypeIdFK
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // locationIdFK
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // parentIdFK
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbAsset entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTagUUID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSerialNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setServerOId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setLatitude(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setLongitude(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setLatLonTimestamp(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setStatus(cursor.isNull(offset + 9) ? null : statusConverter.convertToEntityProperty(cursor.getInt(offset + 9)));
        entity.setAssetTypeIdFK(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setLocationIdFK(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setParentIdFK(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DbAsset entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbAsset entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DbAsset entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "assets" to-many relationship of DbLocation. */
    public List<DbAsset> _queryDbLocation_Assets(Long locationIdFK) {
        synchronized (this) {
            if (dbLocation_AssetsQuery == null) {
                QueryBuilder<DbAsset> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.LocationIdFK.eq(null));
                dbLocation_AssetsQuery = queryBuilder.build();
            }
        }
        Query<DbAsset> query = dbLocation_AssetsQuery.forCurrentThread();
        query.setParameter(0, locationIdFK);
        return query.list();
    }

}
