/*
 * Maps DbDomain objects to and from rows of the DB_DOMAIN SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. The bindValues overloads copy an
 * entity's fields into an insert or update statement, and the readEntity methods rebuild or refill
 * an entity from a cursor row. Three converter fields turn the login-type and workflow-type enums
 * into integer columns and back. The column order must match in four places: the Properties
 * ordinals, the CREATE TABLE text, the bind positions (ordinal plus one) and the cursor offsets;
 * changing one place without the others shifts every later field.
 */
package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selrolix.itouchbase.database.customTypesConverters.AppLoginTypeConverter;
import com.selrolix.itouchbase.database.customTypesConverters.TicketWorkflowTypeConverter;
import com.selrolix.itouchbase.database.enums.AppLoginType;
import com.selrolix.itouchbase.database.enums.TicketWorkflowType;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DB_DOMAIN".
*/
public class DbDomainDao extends AbstractDao<DbDomain, Long> {

    /**
     * createTable and dropTable spell "DB_DOMAIN" out literally rather than using this constant,
     * so a rename must touch all three places.
     */
    public static final String TABLENAME = "DB_DOMAIN";

    /**
     * Properties of entity DbDomain.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, used both as the cursor offset and as bind
         * position minus one: Id is ordinal 0, read at offset+0, bound at position 1 and stored in
         * column "_id". The true flag marks it as the primary key, and it is the only property
         * flagged so.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OrganizationOId = new Property(1, Long.class, "organizationOId", false, "organizationOId");
        public final static Property OrganizationGuid = new Property(2, String.class, "organizationGuid", false, "organizationGuid");
        public final static Property OrganizationCode = new Property(3, String.class, "organizationCode", false, "organizationCode");
        public final static Property OrganizationDescription = new Property(4, String.class, "organizationDescription", false, "organizationDescription");
        public final static Property ContractorOId = new Property(5, Long.class, "contractorOId", false, "contractorOId");
        public final static Property ContractorDescription = new Property(6, String.class, "contractorDescription", false, "contractorDescription");
        public final static Property DeviceId = new Property(7, String.class, "deviceId", false, "deviceId");
        public final static Property SecuritySalt = new Property(8, String.class, "securitySalt", false, "securitySalt");
        public final static Property GcmSenderId = new Property(9, String.class, "gcmSenderId", false, "gcmSenderId");
        /**
         * Properties declared boolean.class are stored as INTEGER NOT NULL holding 1 or 0, so they
         * can never be null in either the entity or the row.
         */
        public final static Property TagLockingMode = new Property(10, boolean.class, "tagLockingMode", false, "tagLockingMode");
        /**
         * Declared Integer because the column holds the converter's integer code, while the entity
         * field is an AppLoginType; queries on this property must compare against that code, not
         * the enum.
         */
        public final static Property LoginType = new Property(11, Integer.class, "loginType", false, "loginType");
        public final static Property ClientLoginType = new Property(12, Integer.class, "clientLoginType", false, "clientLoginType");
        public final static Property LastLoginUsername = new Property(13, String.class, "lastLoginUsername", false, "lastLoginUsername");
        public final static Property TagLocalizationEnabled = new Property(14, boolean.class, "tagLocalizationEnabled", false, "tagLocalizationEnabled");
        public final static Property ChangeLoginTypeEnabled = new Property(15, boolean.class, "changeLoginTypeEnabled", false, "changeLoginTypeEnabled");
        public final static Property MobileMapsEnabled = new Property(16, boolean.class, "mobileMapsEnabled", false, "mobileMapsEnabled");
        public final static Property TaskTypeTicketForTicketGenericMandatory = new Property(17, boolean.class, "taskTypeTicketForTicketGenericMandatory", false, "taskTypeTicketForTicketGenericMandatory");
        public final static Property TicketWorkflowType = new Property(18, Integer.class, "ticketWorkflowType", false, "ticketWorkflowType");
    }

    /**
     * bindValues and readEntity both use these converter instances, so a value written through
     * convertToDatabaseValue is read back through convertToEntityProperty of the same converter
     * type.
     */
    private final AppLoginTypeConverter loginTypeConverter = new AppLoginTypeConverter();
    private final AppLoginTypeConverter clientLoginTypeConverter = new AppLoginTypeConverter();
    private final TicketWorkflowTypeConverter ticketWorkflowTypeConverter = new TicketWorkflowTypeConverter();

    /**
     * Builds the DAO from its table configuration alone, with no session passed to the superclass.
     */
    public DbDomainDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the DaoSession to AbstractDao.
     */
    public DbDomainDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space keeps the SQL valid: with ifNotExists true the text becomes CREATE
        // TABLE IF NOT EXISTS "DB_DOMAIN" (…, and with false the constraint is empty.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert that leaves parameter 1 unbound
        // gets a new id from SQLite. The five boolean columns are NOT NULL; bindValues binds them
        // on every call, so inserts through this DAO satisfy that constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_DOMAIN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"organizationOId\" INTEGER," + // 1: organizationOId
                "\"organizationGuid\" TEXT," + // 2: organizationGuid
                "\"organizationCode\" TEXT," + // 3: organizationCode
                "\"organizationDescription\" TEXT," + // 4: organizationDescription
                "\"contractorOId\" INTEGER," + // 5: contractorOId
                "\"contractorDescription\" TEXT," + // 6: contractorDescription
                "\"deviceId\" TEXT," + // 7: deviceId
                "\"securitySalt\" TEXT," + // 8: securitySalt
                "\"gcmSenderId\" TEXT," + // 9: gcmSenderId
                "\"tagLockingMode\" INTEGER NOT NULL ," + // 10: tagLockingMode
                "\"loginType\" INTEGER," + // 11: loginType
                "\"clientLoginType\" INTEGER," + // 12: clientLoginType
                "\"lastLoginUsername\" TEXT," + // 13: lastLoginUsername
                "\"tagLocalizationEnabled\" INTEGER NOT NULL ," + // 14: tagLocalizationEnabled
                "\"changeLoginTypeEnabled\" INTEGER NOT NULL ," + // 15: changeLoginTypeEnabled
                "\"mobileMapsEnabled\" INTEGER NOT NULL ," + // 16: mobileMapsEnabled
                "\"taskTypeTicketForTicketGenericMandatory\" INTEGER NOT NULL ," + // 17: taskTypeTicketForTicketGenericMandatory
                "\"ticketWorkflowType\" INTEGER);"); // 18: ticketWorkflowType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the statement is DROP TABLE "DB_DOMAIN", which makes SQLite raise an
        // error if the table is absent. With true, a missing table is silently accepted.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_DOMAIN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbDomain entity) {
        // Clearing first matters because statements are reused across entities. A field skipped
        // below as null stays NULL, instead of keeping the value bound for the previous entity.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, which lets the AUTOINCREMENT column assign the key on
        // insert; updateKeyAfterInsert then copies that key back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long organizationOId = entity.getOrganizationOId();
        if (organizationOId != null) {
            stmt.bindLong(2, organizationOId);
        }
 
        String organizationGuid = entity.getOrganizationGuid();
        if (organizationGuid != null) {
            stmt.bindString(3, organizationGuid);
        }
 
        String organizationCode = entity.getOrganizationCode();
        if (organizationCode != null) {
            stmt.bindString(4, organizationCode);
        }
 
        String organizationDescription = entity.getOrganizationDescription();
        if (organizationDescription != null) {
            stmt.bindString(5, organizationDescription);
        }
 
        Long contractorOId = entity.getContractorOId();
        if (contractorOId != null) {
            stmt.bindLong(6, contractorOId);
        }
 
        String contractorDescription = entity.getContractorDescription();
        if (contractorDescription != null) {
            stmt.bindString(7, contractorDescription);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(8, deviceId);
        }
 
        String securitySalt = entity.getSecuritySalt();
        if (securitySalt != null) {
            stmt.bindString(9, securitySalt);
        }
 
        String gcmSenderId = entity.getGcmSenderId();
        if (gcmSenderId != null) {
            stmt.bindString(10, gcmSenderId);
        }
        // Booleans are bound unconditionally as 1 or 0, matching the NOT NULL columns and the
        // getShort(...) != 0 read in readEntity.
        stmt.bindLong(11, entity.getTagLockingMode() ? 1L : 0L);
 
        AppLoginType loginType = entity.getLoginType();
        if (loginType != null) {
            // The enum is stored as the converter's integer code in parameter 12; a null enum
            // skips the bind and leaves the column NULL.
            stmt.bindLong(12, loginTypeConverter.convertToDatabaseValue(loginType));
        }
 
        AppLoginType clientLoginType = entity.getClientLoginType();
        if (clientLoginType != null) {
            stmt.bindLong(13, clientLoginTypeConverter.convertToDatabaseValue(clientLoginType));
        }
 
        String lastLoginUsername = entity.getLastLoginUsername();
        if (lastLoginUsername != null) {
            stmt.bindString(14, lastLoginUsername);
        }
        stmt.bindLong(15, entity.getTagLocalizationEnabled() ? 1L: 0L);
        stmt.bindLong(16, entity.getChangeLoginTypeEnabled() ? 1L: 0L);
        stmt.bindLong(17, entity.getMobileMapsEnabled() ? 1L: 0L);
        // Parameters 15 to 18 are the four remaining NOT NULL flags, bound in column order.
        stmt.bindLong(18, entity.getTaskTypeTicketForTicketGenericMandatory() ? 1L: 0L);
 
        TicketWorkflowType ticketWorkflowType = entity.getTicketWorkflowType();
        if (ticketWorkflowType != null) {
            // Position 19 is the last column; its code is read back at offset+18.
            stmt.bindLong(19, ticketWorkflowTypeConverter.convertToDatabaseValue(ticketWorkflowType));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbDomain entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long organizationOId = entity.getOrganizationOId();
        if (organizationOId != null) {
            stmt.bindLong(2, organizationOId);
        }
 
        String organizationGuid = entity.getOrganizationGuid();
        if (organizationGuid != null) {
            stmt.bindString(3, organizationGuid);
        }
 
        String organizationCode = entity.getOrganizationCode();
        if (organizationCode != null) {
            stmt.bindString(4, organizationCode);
        }
 
        String organizationDescription = entity.getOrganizationDescription();
        if (organizationDescription != null) {
            stmt.bindString(5, organizationDescription);
        }
 
        Long contractorOId = entity.getContractorOId();
        if (contractorOId != null) {
            stmt.bindLong(6, contractorOId);
        }
 
        String contractorDescription = entity.getContractorDescription();
        if (contractorDescription != null) {
            stmt.bindString(7, contractorDescription);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(8, deviceId);
        }
 
        String securitySalt = entity.getSecuritySalt();
        if (securitySalt != null) {
            stmt.bindString(9, securitySalt);
        }
 
        String gcmSenderId = entity.getGcmSenderId();
        if (gcmSenderId != null) {
            stmt.bindString(10, gcmSenderId);
        }
        stmt.bindLong(11, entity.getTagLockingMode() ? 1L : 0L);
 
        AppLoginType loginType = entity.getLoginType();
        if (loginType != null) {
            stmt.bindLong(12, loginTypeConverter.convertToDatabaseValue(loginType));
        }
 
        AppLoginType clientLoginType = entity.getClientLoginType();
        if (clientLoginType != null) {
            stmt.bindLong(13, clientLoginTypeConverter.convertToDatabaseValue(clientLoginType));
        }
 
        String lastLoginUsername = entity.getLastLoginUsername();
        if (lastLoginUsername != null) {
            stmt.bindString(14, lastLoginUsername);
        }
        stmt.bindLong(15, entity.getTagLocalizationEnabled() ? 1L: 0L);
        stmt.bindLong(16, entity.getChangeLoginTypeEnabled() ? 1L: 0L);
        stmt.bindLong(17, entity.getMobileMapsEnabled() ? 1L: 0L);
        stmt.bindLong(18, entity.getTaskTypeTicketForTicketGenericMandatory() ? 1L: 0L);
 
        TicketWorkflowType ticketWorkflowType = entity.getTicketWorkflowType();
        if (ticketWorkflowType != null) {
            stmt.bindLong(19, ticketWorkflowTypeConverter.convertToDatabaseValue(ticketWorkflowType));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset+0. The offset lets the DAO read
        // rows whose DB_DOMAIN columns begin after other columns in the cursor. A NULL _id gives
        // null instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DbDomain readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow column order, so with offset 0, tagLockingMode comes
        // from column 10 and loginType from column 11. Nullable columns are tested with isNull
        // first, so NULL becomes Java null rather than a default number or an enum decoded from
        // it. The NOT NULL flag columns skip that test and map any nonzero value to true.
        DbDomain entity = new DbDomain( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // organizationOId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // organizationGuid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // organizationCode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // organizationDescription
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // contractorOId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // contractorDescription
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // deviceId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // securitySalt
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // gcmSenderId
            cursor.getShort(offset + 10) != 0, // tagLockingMode
            cursor.isNull(offset + 11) ? null : loginTypeConverter.convertToEntityProperty(cursor.getInt(offset + 11)), // loginType
            cursor.isNull(offset + 12) ? null : clientLoginTypeConverter.convertToEntityProperty(cursor.getInt(offset + 12)), // clientLoginType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // lastLoginUsername
            cursor.getShort(offset + 14) != 0, // tagLocalizationEnabled
            cursor.getShort(offset + 15) != 0, // changeLoginTypeEnabled
            cursor.getShort(offset + 16) != 0, // mobileMapsEnabled
            cursor.getShort(offset + 17) != 0, // taskTypeTicketForTicketGenericMandatory
            cursor.isNull(offset + 18) ? null : ticketWorkflowTypeConverter.convertToEntityProperty(cursor.getInt(offset + 18)) // ticketWorkflowType
        );
        // A new instance is built for every call; the overload below reuses an existing one
        // instead.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbDomain entity, int offset) {
        // Refills an existing entity in place with the same column mapping as the constructing
        // readEntity; both methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrganizationOId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setOrganizationGuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrganizationCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOrganizationDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContractorOId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setContractorDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDeviceId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSecuritySalt(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGcmSenderId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // No null check is needed because column 10 is NOT NULL; a stored 1 gives true and 0 gives
        // false.
        entity.setTagLockingMode(cursor.getShort(offset + 10) != 0);
        // A NULL loginType column sets the field to null; otherwise the converter decodes the
        // stored int back into an AppLoginType.
        entity.setLoginType(cursor.isNull(offset + 11) ? null : loginTypeConverter.convertToEntityProperty(cursor.getInt(offset + 11)));
        entity.setClientLoginType(cursor.isNull(offset + 12) ? null : clientLoginTypeConverter.convertToEntityProperty(cursor.getInt(offset + 12)));
        entity.setLastLoginUsername(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTagLocalizationEnabled(cursor.getShort(offset + 14) != 0);
        entity.setChangeLoginTypeEnabled(cursor.getShort(offset + 15) != 0);
        entity.setMobileMapsEnabled(cursor.getShort(offset + 16) != 0);
        entity.setTaskTypeTicketForTicketGenericMandatory(cursor.getShort(offset + 17) != 0);
        // Column offset+18 is the last one read, matching bind position 19.
        entity.setTicketWorkflowType(cursor.isNull(offset + 18) ? null : ticketWorkflowTypeConverter.convertToEntityProperty(cursor.getInt(offset + 18)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DbDomain entity, long rowId) {
        // The SQLite row id is written into the entity. For an INTEGER PRIMARY KEY table it equals
        // _id, so the in-memory object carries the key that later updates and deletes need.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbDomain entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DbDomain entity) {
        // Unlike getKey, this dereferences entity without a check, so a caller must pass a
        // non-null entity; a DbDomain whose id is still null reports false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update operations for this entity type, using
        // bindValues with the id as the key.
        return true;
    }
    
}
