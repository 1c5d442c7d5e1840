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
 * DAO for table "DB_TICKET".
*/
public class DbTicketDao extends AbstractDao<DbTicket, Long> {

    public static final String TABLENAME = "DB_TICKET";

    /**
     * Properties of entity DbTicket.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AlertDate = new Property(1, java.util.Date.class, "alertDate", false, "alertDate");
        public final static Property Description = new Property(2, String.class, "description", false, "description");
        public final static Property Message = new Property(3, String.class, "message", false, "message");
        public final static Property OperatorServerOId = new Property(4, Long.class, "operatorServerOId", false, "operatorServerOId");
        public final static Property ServerOId = new Property(5, Long.class, "serverOId", false, "serverOId");
        public final static Property Latitude = new Property(6, Double.class, "latitude", false, "latitude");
        public final static Property Longitude = new Property(7, Double.class, "longitude", false, "longitude");
        public final static Property LatLonTimestamp = new Property(8, java.util.Date.class, "latLonTimestamp", false, "latLonTimestamp");
        public final static Property AssetDescription = new Property(9, String.class, "assetDescription", false, "assetDescription");
        public final static Property EndTagUUID = new Property(10, String.class, "endTagUUID", false, "endTagUUID");
        public final static Property DbChecklistIdFK = new Property(11, Long.class, "dbChecklistIdFK", false, "DB_CHECKLIST_ID_FK");
        public final static Property AssetIdFK = new Property(12, Long.class, "assetIdFK", false, "ASSET_ID_FK");
        public final static Property LocationIdFK = new Property(13, Long.class, "locationIdFK", false, "LOCATION_ID_FK");
        public final static Property DbChecklistIdFK1 = new Property(14, Long.class, "dbChecklistIdFK1", false, "DB_CHECKLIST_ID_FK1");
    }

    private DaoSession daoSession;

    private Query<DbTicket> dbAsset_TicketsQuery;
    private Query<DbTicket> dbLocation_TicketsQuery;

    public DbTicketDao(DaoConfig config) {
        super(config);
    }
    
    public DbTicketDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_TICKET\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"alertDate\" INTEGER," + // 1: alertDate
                "\"description\" TEXT," + // 2: description
                "\"message\" TEXT," + // 3: message
                "\"operatorServerOId\" INTEGER," + // 4: operatorServerOId
                "\"serverOId\" INTEGER," + // 5: serverOId
                "\"latitude\" REAL," + // 6: latitude
                "\"longitude\" REAL," + // 7: longitude
                "\"latLonTimestamp\" INTEGER," + // 8: latLonTimestamp
                "\"assetDescription\" TEXT," + // 9: assetDescription
                "\"endTagUUID\" TEXT," + // 10: endTagUUID
                "\"DB_CHECKLIST_ID_FK\" INTEGER," + // 11: dbChecklistIdFK
                "\"ASSET_ID_FK\" INTEGER," + // 12: assetIdFK
                "\"LOCATION_ID_FK\" INTEGER," + // 13: locationIdFK
                "\"DB_CHECKLIST_ID_FK1\" INTEGER);"); // 14: dbChecklistIdFK1
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_TICKET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbTicket entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date alertDate = entity.getAlertDate();
        if (alertDate != null) {
            stmt.bindLong(2, alertDate.getTime());
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
 
        Long operatorServerOId = entity.getOperatorServerOId();
        if (operatorServerOId != null) {
            stmt.bindLong(5, operatorServerOId);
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
 
        String assetDescription = entity.getAssetDescription();
        if (assetDescription != null) {
            stmt.bindString(10, assetDescription);
        }
 
        String endTagUUID = entity.getEndTagUUID();
        if (endTagUUID != null) {
            stmt.bindString(11, endTagUUID);
        }
 
        Long dbChecklistIdFK = entity.getDbChecklistIdFK();
        if (dbChecklistIdFK != null) {
            stmt.bindLong(12, dbChecklistIdFK);
        }
 
        Long assetIdFK = entity.getAssetIdFK();
        if (assetIdFK != null) {
            stmt.bindLong(13, assetIdFK);
        }
 
        Long locationIdFK = entity.getLocationIdFK();
        if (locationIdFK != null) {
            stmt.bindLong(14, locationIdFK);
        }
 
        Long dbChecklistIdFK1 = entity.getDbChecklistIdFK1();
        if (dbChecklistIdFK1 != null) {
            stmt.bindLong(15, dbChecklistIdFK1);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbTicket entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date alertDate = entity.getAlertDate();
        if (alertDate != null) {
            stmt.bindLong(2, alertDate.getTime());
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
 
        Long operatorServerOId = entity.getOperatorServerOId();
        if (operatorServerOId != null) {
            stmt.bindLong(5, operatorServerOId);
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
 
        String assetDescription = entity.getAssetDescription();
        if (assetDescription != null) {
            stmt.bindString(10, assetDescription);
        }
 
        String endTagUUID = entity.getEndTagUUID();
        if (endTagUUID != null) {
            stmt.bindString(11, endTagUUID);
        }
 
        Long dbChecklistIdFK = entity.getDbChecklistIdFK();
        if (dbChecklistIdFK != null) {
            stmt.bindLong(12, dbChecklistIdFK);
        }
 
        Long assetIdFK = entity.getAssetIdFK();
        if (assetIdFK != null) {
            stmt.bindLong(13, assetIdFK);
        }
 
        Long locationIdFK = entity.getLocationIdFK();
        if (locationIdFK != null) {
            stmt.bindLong(14, locationIdFK);
        }
 
        Long dbChecklistIdFK1 = entity.getDbChecklistIdFK1();
        if (dbChecklistIdFK1 != null) {
            stmt.bindLong(15, dbChecklistIdFK1);
        }
    }

    @Override
    protected final void attachEntity(DbTicket entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DbTicket readEntity(Cursor cursor, int offset) {
        DbTicket entity = new DbTicket( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // alertDate
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // message
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // operatorServerOId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // serverOId
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // latitude
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // longitude
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // latLonTimestamp
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // assetDescription
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // endTagUUID
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // dbChecklistIdFK
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // assetIdFK
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // locationIdFK
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // dbChecklistIdFK1
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbTicket entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlertDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOperatorServerOId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setServerOId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setLatitude(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setLongitude(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setLatLonTimestamp(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setAssetDescription(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setEndTagUUID(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDbChecklistIdFK(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setAssetIdFK(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setLocationIdFK(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setDbChecklistIdFK1(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DbTicket entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbTicket entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DbTicket entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "tickets" to-many relationship of DbAsset. */
    public List<DbTicket> _queryDbAsset_Tickets(Long assetIdFK) {
        synchronized (this) {
            if (dbAsset_TicketsQuery == null) {
                QueryBuilder<DbTicket> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.AssetIdFK.eq(null));
                dbAsset_TicketsQuery = queryBuilder.build();
            }
        }
        Query<DbTicket> query = dbAsset_TicketsQuery.forCurrentThread();
        query.setParameter(0, assetIdFK);
        return query.list();
    }
    
    /** Internal query to resolve the "tickets" to-many relationship of DbLocation. */
    public List<DbTicket> _queryDbLocation_Tickets(Long locationIdFK) {
        synchronized (this) {
            if (dbLocation_TicketsQuery == null) {
                QueryBuilder<DbTicket> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.LocationIdFK.eq(null));
                dbLocation_TicketsQuery = queryBuilder.build();
            }
        }
        Query<DbTicket> query = dbLocation_TicketsQuery.forCurrentThread();
        query.setParameter(0, locationIdFK);
        return query.list();
    }

}
