/*
 * Maps DbLocation objects to and from rows of the SQLite table DB_LOCATION on top of greenDAO's
 * AbstractDao, with the Long column _id as the key. The column order set in Properties is shared
 * by every method: bindValues writes entity fields into statement slots 1 to 18, and the cursor
 * readers take them back from offset+0 to offset+17 in the same order. Deep loading runs one SQL
 * statement that joins each location with its parent location and its location definition, then
 * splits each cursor row into three entities by column counts. The query for a definition's
 * locations is built once, cached in a field, and copied per thread before each use.
 */
package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selrolix.itouchbase.database.customTypesConverters.SelroLixLocationTypeConverter;
import com.selrolix.itouchbase.database.enums.SelroLixLocationType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "DB_LOCATION".
*/
public class DbLocationDao extends AbstractDao<DbLocation, Long> {

    /**
     * Table name used by the base class; createTable, dropTable and the deep SELECT write the same
     * name as literals, so a rename must change all of them.
     */
    public static final String TABLENAME = "DB_LOCATION";

    /**
     * Properties of entity DbLocation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, which must match the slot order in
         * bindValues and the offsets in readEntity; the key property maps to the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, String.class, "code", false, "code");
        public final static Property Description = new Property(2, String.class, "description", false, "description");
        public final static Property ServerOId = new Property(3, Long.class, "serverOId", false, "serverOId");
        public final static Property TLLatitude = new Property(4, Double.class, "tLLatitude", false, "tLLatitude");
        public final static Property TLLongitude = new Property(5, Double.class, "tLLongitude", false, "tLLongitude");
        public final static Property BRLatitude = new Property(6, Double.class, "bRLatitude", false, "bRLatitude");
        public final static Property BRLongitude = new Property(7, Double.class, "bRLongitude", false, "bRLongitude");
        public final static Property BLLatitude = new Property(8, Double.class, "bLLatitude", false, "bLLatitude");
        public final static Property BLLongitude = new Property(9, Double.class, "bLLongitude", false, "bLLongitude");
        /**
         * Stored as an integer produced by iPSLocationTypeConverter, not as the enum itself.
         */
        public final static Property IPSLocationType = new Property(10, Integer.class, "iPSLocationType", false, "iPSLocationType");
        public final static Property ParentIPSFloorId = new Property(11, Long.class, "parentIPSFloorId", false, "parentIPSFloorId");
        /**
         * Declared as a primitive boolean, so unlike the other properties it can never hold null;
         * it is stored in a NOT NULL integer column.
         */
        public final static Property IpsFloorHasMap = new Property(12, boolean.class, "ipsFloorHasMap", false, "ipsFloorHasMap");
        public final static Property IpsFloorMapLocalPath = new Property(13, String.class, "ipsFloorMapLocalPath", false, "ipsFloorMapLocalPath");
        public final static Property IpsMapVersion = new Property(14, String.class, "ipsMapVersion", false, "ipsMapVersion");
        public final static Property IpsPublicId = new Property(15, String.class, "ipsPublicId", false, "ipsPublicId");
        /**
         * The two foreign key columns use upper-case SQL names that differ from their property
         * names; the joins in getSelectDeep depend on these exact names.
         */
        public final static Property ParentLocationIdFK = new Property(16, Long.class, "parentLocationIdFK", false, "PARENT_LOCATION_ID_FK");
        public final static Property LocationDefinitionIdFK = new Property(17, Long.class, "locationDefinitionIdFK", false, "LOCATION_DEFINITION_ID_FK");
    }

    /**
     * Session given only by the two-argument constructor; attachEntity, getSelectDeep and
     * loadCurrentDeep read it, so deep loads need a DAO made through that constructor.
     */
    private DaoSession daoSession;

    /**
     * Turns SelroLixLocationType into the integer column value and back; callers check for null
     * before calling it in both directions.
     */
    private final SelroLixLocationTypeConverter iPSLocationTypeConverter = new SelroLixLocationTypeConverter();
    /**
     * Built lazily by _queryDbLocationDefinition_Locations and then reused for every call on this
     * DAO.
     */
    private Query<DbLocation> dbLocationDefinition_LocationsQuery;

    public DbLocationDao(DaoConfig config) {
        super(config);
    }
    
    public DbLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table is already there, so it can
        // run at every start-up.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // serverOId is UNIQUE, so inserting a second row with the same non-null serverOId fails
        // with a constraint error, while rows with null serverOId can repeat.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_LOCATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"code\" TEXT," + // 1: code
                "\"description\" TEXT," + // 2: description
                "\"serverOId\" INTEGER UNIQUE ," + // 3: serverOId
                "\"tLLatitude\" REAL," + // 4: tLLatitude
                "\"tLLongitude\" REAL," + // 5: tLLongitude
                "\"bRLatitude\" REAL," + // 6: bRLatitude
                "\"bRLongitude\" REAL," + // 7: bRLongitude
                "\"bLLatitude\" REAL," + // 8: bLLatitude
                "\"bLLongitude\" REAL," + // 9: bLLongitude
                "\"iPSLocationType\" INTEGER," + // 10: iPSLocationType
                "\"parentIPSFloorId\" INTEGER," + // 11: parentIPSFloorId
                "\"ipsFloorHasMap\" INTEGER NOT NULL ," + // 12: ipsFloorHasMap
                "\"ipsFloorMapLocalPath\" TEXT," + // 13: ipsFloorMapLocalPath
                "\"ipsMapVersion\" TEXT," + // 14: ipsMapVersion
                "\"ipsPublicId\" TEXT," + // 15: ipsPublicId
                "\"PARENT_LOCATION_ID_FK\" INTEGER," + // 16: parentLocationIdFK
                "\"LOCATION_DEFINITION_ID_FK\" INTEGER);"); // 17: locationDefinitionIdFK
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a missing table does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_LOCATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbLocation entity) {
        // Clearing first makes any slot skipped below bind as SQL NULL instead of keeping a value
        // from the previous entity that used this statement.
        stmt.clearBindings();
 
        // Slot numbers are the property position plus one; with a null id slot 1 stays NULL, so
        // the AUTOINCREMENT key picks the row id on insert.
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
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(4, serverOId);
        }
 
        Double tLLatitude = entity.getTLLatitude();
        if (tLLatitude != null) {
            stmt.bindDouble(5, tLLatitude);
        }
 
        Double tLLongitude = entity.getTLLongitude();
        if (tLLongitude != null) {
            stmt.bindDouble(6, tLLongitude);
        }
 
        Double bRLatitude = entity.getBRLatitude();
        if (bRLatitude != null) {
            stmt.bindDouble(7, bRLatitude);
        }
 
        Double bRLongitude = entity.getBRLongitude();
        if (bRLongitude != null) {
            stmt.bindDouble(8, bRLongitude);
        }
 
        Double bLLatitude = entity.getBLLatitude();
        if (bLLatitude != null) {
            stmt.bindDouble(9, bLLatitude);
        }
 
        Double bLLongitude = entity.getBLLongitude();
        if (bLLongitude != null) {
            stmt.bindDouble(10, bLLongitude);
        }
 
        // A null enum leaves slot 11 NULL; readEntity then sees a NULL column and returns null
        // without calling the converter.
        SelroLixLocationType iPSLocationType = entity.getIPSLocationType();
        if (iPSLocationType != null) {
            stmt.bindLong(11, iPSLocationTypeConverter.convertToDatabaseValue(iPSLocationType));
        }
 
        Long parentIPSFloorId = entity.getParentIPSFloorId();
        if (parentIPSFloorId != null) {
            stmt.bindLong(12, parentIPSFloorId);
        }
        // Always bound, as 1 for true and 0 for false, because the column is NOT NULL; readEntity
        // reads any nonzero value back as true.
        stmt.bindLong(13, entity.getIpsFloorHasMap() ? 1l: 0l);
 
        String ipsFloorMapLocalPath = entity.getIpsFloorMapLocalPath();
        if (ipsFloorMapLocalPath != null) {
            stmt.bindString(14, ipsFloorMapLocalPath);
        }
 
        String ipsMapVersion = entity.getIpsMapVersion();
        if (ipsMapVersion != null) {
            stmt.bindString(15, ipsMapVersion);
        }
 
        String ipsPublicId = entity.getIpsPublicId();
        if (ipsPublicId != null) {
            stmt.bindString(16, ipsPublicId);
        }
 
        Long parentLocationIdFK = entity.getParentLocationIdFK();
        if (parentLocationIdFK != null) {
            stmt.bindLong(17, parentLocationIdFK);
        }
 
        Long locationDefinitionIdFK = entity.getLocationDefinitionIdFK();
        if (locationDefinitionIdFK != null) {
            stmt.bindLong(18, locationDefinitionIdFK);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbLocation entity) {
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
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(4, serverOId);
        }
 
        Double tLLatitude = entity.getTLLatitude();
        if (tLLatitude != null) {
            stmt.bindDouble(5, tLLatitude);
        }
 
        Double tLLongitude = entity.getTLLongitude();
        if (tLLongitude != null) {
            stmt.bindDouble(6, tLLongitude);
        }
 
        Double bRLatitude = entity.getBRLatitude();
        if (bRLatitude != null) {
            stmt.bindDouble(7, bRLatitude);
        }
 
        Double bRLongitude = entity.getBRLongitude();
        if (bRLongitude != null) {
            stmt.bindDouble(8, bRLongitude);
        }
 
        Double bLLatitude = entity.getBLLatitude();
        if (bLLatitude != null) {
            stmt.bindDouble(9, bLLatitude);
        }
 
        Double bLLongitude = entity.getBLLongitude();
        if (bLLongitude != null) {
            stmt.bindDouble(10, bLLongitude);
        }
 
        SelroLixLocationType iPSLocationType = entity.getIPSLocationType();
        if (iPSLocationType != null) {
            stmt.bindLong(11, iPSLocationTypeConverter.convertToDatabaseValue(iPSLocationType));
        }
 
        Long parentIPSFloorId = entity.getParentIPSFloorId();
        if (parentIPSFloorId != null) {
            stmt.bindLong(12, parentIPSFloorId);
        }
        stmt.bindLong(13, entity.getIpsFloorHasMap() ? 1L: 0L);
 
        String ipsFloorMapLocalPath = entity.getIpsFloorMapLocalPath();
        if (ipsFloorMapLocalPath != null) {
            stmt.bindString(14, ipsFloorMapLocalPath);
        }
 
        String ipsMapVersion = entity.getIpsMapVersion();
        if (ipsMapVersion != null) {
            stmt.bindString(15, ipsMapVersion);
        }
 
        String ipsPublicId = entity.getIpsPublicId();
        if (ipsPublicId != null) {
            stmt.bindString(16, ipsPublicId);
        }
 
        Long parentLocationIdFK = entity.getParentLocationIdFK();
        if (parentLocationIdFK != null) {
            stmt.bindLong(17, parentLocationIdFK);
        }
 
        Long locationDefinitionIdFK = entity.getLocationDefinitionIdFK();
        if (locationDefinitionIdFK != null) {
            stmt.bindLong(18, locationDefinitionIdFK);
        }
    }

    @Override
    protected final void attachEntity(DbLocation entity) {
        // The base class attaches the entity first, then the entity gets this DAO's session
        // through __setDaoSession; when the one-argument constructor was used, that session is
        // null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the entity's block, so a cursor holding several
        // entities passes the offset where this block starts.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DbLocation readEntity(Cursor cursor, int offset) {
        // Every nullable column is tested with isNull first, because getLong or getDouble would
        // turn SQL NULL into 0 and lose the difference between missing and zero.
        DbLocation entity = new DbLocation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // serverOId
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // tLLatitude
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // tLLongitude
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // bRLatitude
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // bRLongitude
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // bLLatitude
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // bLLongitude
            cursor.isNull(offset + 10) ? null : iPSLocationTypeConverter.convertToEntityProperty(cursor.getInt(offset + 10)), // iPSLocationType
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // parentIPSFloorId
            cursor.getShort(offset + 12) != 0, // ipsFloorHasMap
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // ipsFloorMapLocalPath
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // ipsMapVersion
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // ipsPublicId
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // parentLocationIdFK
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17) // locationDefinitionIdFK
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbLocation entity, int offset) {
        // Refreshes an existing object in place with the same column order as the constructor form
        // above, so other code holding that object sees the new values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setServerOId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTLLatitude(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setTLLongitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setBRLatitude(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setBRLongitude(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setBLLatitude(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setBLLongitude(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setIPSLocationType(cursor.isNull(offset + 10) ? null : iPSLocationTypeConverter.convertToEntityProperty(cursor.getInt(offset + 10)));
        entity.setParentIPSFloorId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setIpsFloorHasMap(cursor.getShort(offset + 12) != 0);
        entity.setIpsFloorMapLocalPath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIpsMapVersion(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIpsPublicId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setParentLocationIdFK(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setLocationDefinitionIdFK(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DbLocation entity, long rowId) {
        // Copies the row id SQLite produced on insert into the entity, so a later update or delete
        // can find it by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DbLocation entity) {
        // A null entity gives a null key here, while hasKey below calls getId without checking.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DbLocation entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type are mutable.
        return true;
    }
    
    /** Internal query to resolve the "locations" to-many relationship of DbLocationDefinition. */
    public List<DbLocation> _queryDbLocationDefinition_Locations(Long locationDefinitionId) {
        // The shared query is built once under the DAO lock, so two threads cannot both build and
        // store it.
        synchronized (this) {
            if (dbLocationDefinition_LocationsQuery == null) {
                QueryBuilder<DbLocation> queryBuilder = queryBuilder();
                // eq(null) creates parameter 0 as a placeholder; the real definition id is set per
                // call below.
                queryBuilder.where(Properties.LocationDefinitionIdFK.eq(null));
                dbLocationDefinition_LocationsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy owned by this thread, so the setParameter call cannot
        // change the parameter of a query another thread is running.
        Query<DbLocation> query = dbLocationDefinition_LocationsQuery.forCurrentThread();
        query.setParameter(0, locationDefinitionId);
        // Returns every location whose LOCATION_DEFINITION_ID_FK equals the given id, or an empty
        // list when there are none.
        return query.list();
    }

    /**
     * Cached text of the deep SELECT; it is built on first use and never changes afterwards.
     */
    private String selectDeep;

    /**
     * Columns come in three blocks: this table as T, the parent location as T0, and the location
     * definition as T1, which is the order loadCurrentDeep reads them in.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getDbLocationDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getDbLocationDefinitionDao().getAllColumns());
            builder.append(" FROM DB_LOCATION T");
            // LEFT JOIN keeps locations that have no parent or no definition; for such rows the T0
            // or T1 columns are NULL.
            builder.append(" LEFT JOIN DB_LOCATION T0 ON T.\"PARENT_LOCATION_ID_FK\"=T0.\"_id\"");
            builder.append(" LEFT JOIN DB_LOCATION_DEFINITION T1 ON T.\"LOCATION_DEFINITION_ID_FK\"=T1.\"_id\"");
            // The trailing space lets callers append "WHERE ..." directly, as loadDeep and
            // queryDeep do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
        
    protected DbLocation loadCurrentDeep(Cursor cursor, boolean lock) {
        // The row's own entity is read from offset 0; with the 18 columns in Properties, the
        // parent block then starts at 18 and the definition block at 36.
        DbLocation entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        // The parent is read with this same DAO, since T0 is another row of DB_LOCATION joined on
        // PARENT_LOCATION_ID_FK.
        DbLocation parentLocation = loadCurrentOther(daoSession.getDbLocationDao(), cursor, offset);
        entity.setParentLocation(parentLocation);
        // The offset moves past the parent block by that DAO's column count, so a change in either
        // table's columns keeps the split correct.
        offset += daoSession.getDbLocationDao().getAllColumns().length;

        DbLocationDefinition locationDefinition = loadCurrentOther(daoSession.getDbLocationDefinitionDao(), cursor, offset);
        entity.setLocationDefinition(locationDefinition);

        return entity;    
    }
    
    public DbLocation loadDeep(Long key) {
        // The WHERE clause below handles only a single key column, so this assertion comes before
        // any SQL is built.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }
    
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds a test of T's key column against one placeholder, so the SQL ends like WHERE
        // T."_id"=?.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument; for key 42 the query runs with the single
        // argument "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No matching row gives null, and more than one row throws; a row count above one can
            // only come from the joins, because the key is unique in DB_LOCATION.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock as true because this single-row path has not taken the identity scope
            // lock itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor on every path, including the exception for a non-unique result.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new DbLocation objects. */
    public List<DbLocation> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // The list is sized from the row count; an empty cursor returns an empty list without ever
        // taking the lock.
        List<DbLocation> list = new ArrayList<DbLocation>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the whole batch and space for count
                // entries is reserved, so each row below is read with lock set to false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks even when reading a row throws, so the identity scope is not left
                // locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Owns the cursor: it is closed whether reading succeeds or throws, so callers must not use it
     * afterwards.
     */
    protected List<DbLocation> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<DbLocation> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the deep SELECT, so it should begin with a clause
        // such as WHERE and use the aliases T, T0 and T1; for example queryDeep("WHERE
        // T.\"code\"=?", "A1") loads the locations whose code is A1, with their parent and
        // definition.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
