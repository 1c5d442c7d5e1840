package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selrolix.itouchbase.database.customTypesConverters.TagOrientationTypeConverter;
import com.selrolix.itouchbase.database.enums.TagOrientation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DB_NAVIGATION_TAG".
*/
public class DbNavigationTagDao extends AbstractDao<DbNavigationTag, Long> {

    public static final String TABLENAME = "DB_NAVIGATION_TAG";

    /**
     * Properties of entity DbNavigationTag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServerOId = new Property(1, Long.class, "serverOId", false, "serverOId");
        public final static Property TagUUId = new Property(2, String.class, "tagUUId", false, "tagUUId");
        public final static Property Latitude = new Property(3, Double.class, "latitude", false, "latitude");
        public final static Property Longitude = new Property(4, Double.class, "longitude", false, "longitude");
        public final static Property Orientation = new Property(5, Integer.class, "orientation", false, "orientation");
        public final static Property DbLocationIdFK = new Property(6, Long.class, "dbLocationIdFK", false, "DB_LOCATION_ID_FK");
        public final static Property LocationServerOId = new Property(7, Long.class, "locationServerOId", false, "locationServerOId");
    }

    private DaoSession daoSession;

    private final TagOrientationTypeConverter orientationConverter = new TagOrientationTypeConverter();

    public DbNavigationTagDao(DaoConfig config) {
        super(config);
    }
    
    public DbNavigationTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_NAVIGATION_TAG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"serverOId\" INTEGER," + // 1: serverOId
                "\"tagUUId\" TEXT," + // 2: tagUUId
                "\"latitude\" REAL," + // 3: latitude
                "\"longitude\" REAL," + // 4: longitude
                "\"orientation\" INTEGER," + // 5: orientation
                "\"DB_LOCATION_ID_FK\" INTEGER," + // 6: dbLocationIdFK
                "\"locationServerOId\" INTEGER);"); // 7: locationServerOId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_NAVIGATION_TAG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbNavigationTag entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(2, serverOId);
        }
 
        String tagUUId = entity.getTagUUId();
        if (tagUUId != null) {
            stmt.bindString(3, tagUUId);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(4, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(5, longitude);
        }
 
        TagOrientation orientation = entity.getOrientation();
        if (orientation != null) {
            stmt.bindLong(6, orientationConverter.convertToDatabaseValue(orientation));
        }
 
        Long dbLocationIdFK = entity.getDbLocationIdFK();
        if (dbLocationIdFK != null) {
            stmt.bindLong(7, dbLocationIdFK);
        }
 
        Long locationServerOId = entity.getLocationServerOId();
        if (locationServerOId != null) {
            stmt.bindLong(8, locationServerOId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbNavigationTag entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(2, serverOId);
        }
 
        String tagUUId = entity.getTagUUId();
        if (tagUUId != null) {
            stmt.bindString(3, tagUUId);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(4, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(5, longitude);
        }
 
        TagOrientation orientation = entity.getOrientation();
        if (orientation != null) {
            stmt.bindLong(6, orientationConverter.convertToDatabaseValue(orientation));
        }
 
        Long dbLocationIdFK = entity.getDbLocationIdFK();
        if (dbLocationIdFK != null) {
            stmt.bindLong(7, dbLocationIdFK);
        }
 
        Long locationServerOId = entity.getLocationServerOId();
        if (locationServerOId != null) {
            stmt.bindLong(8, locationServerOId);
        }
    }

    @Override
    protected final void attachEntity(DbNavigationTag entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DbNavigationTag readEntity(Cursor cursor, int offset) {
        DbNavigationTag entity = new DbNavigationTag( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // serverOId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tagUUId
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // latitude
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // longitude
            cursor.isNull(offset + 5) ? null : orientationConverter.convertToEntityProperty(cursor.getInt(offset + 5)), // orientation
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // dbLocationIdFK
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // locationServerOId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbNavigationTag entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerOId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTagUUId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLatitude(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setOrientation(cursor.isNull(offset + 5) ? null : orientationConverter.convertToEntityProperty(cursor.getInt(offset + 5)));
        entity.setDbLocationIdFK(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setLocationServerOId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DbNavigationTag entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbNavigationTag entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DbNavigationTag entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
