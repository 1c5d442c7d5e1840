package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selrolix.itouchbase.database.customTypesConverters.DynamicPropertyListValueObjectTypeConverter;
import com.selrolix.itouchbase.database.customTypesConverters.DynamicPropertyTypeConverter;
import com.selrolix.itouchbase.database.enums.DynamicPropertyListValueObjectType;
import com.selrolix.itouchbase.database.enums.DynamicPropertyType;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "DB_DYNAMIC_PROPERTY_TEMPLATE".
*/
public class DbDynamicPropertyTemplateDao extends AbstractDao<DbDynamicPropertyTemplate, Long> {

    public static final String TABLENAME = "DB_DYNAMIC_PROPERTY_TEMPLATE";

    /**
     * Properties of entity DbDynamicPropertyTemplate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Required = new Property(1, boolean.class, "required", false, "required");
        public final static Property Order = new Property(2, int.class, "order", false, "order");
        public final static Property Caption = new Property(3, String.class, "caption", false, "caption");
        public final static Property Type = new Property(4, Integer.class, "type", false, "type");
        public final static Property ServerOId = new Property(5, Long.class, "serverOId", false, "serverOId");
        public final static Property DefaultValue = new Property(6, String.class, "defaultValue", false, "defaultValue");
        public final static Property ObjectTypeValueOId = new Property(7, Long.class, "objectTypeValueOId", false, "objectTypeValueOId");
        public final static Property ValuesObjectType = new Property(8, Integer.class, "valuesObjectType", false, "valuesObjectType");
    }

    private DaoSession daoSession;

    private final DynamicPropertyListValueObjectTypeConverter valuesObjectTypeConverter = new DynamicPropertyListValueObjectTypeConverter();
    private final DynamicPropertyTypeConverter typeConverter = new DynamicPropertyTypeConverter();
    private Query<DbDynamicPropertyTemplate> dbChecklist_DynamicPropertyTemplatesQuery;

    public DbDynamicPropertyTemplateDao(DaoConfig config) {
        super(config);
    }
    
    public DbDynamicPropertyTemplateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_DYNAMIC_PROPERTY_TEMPLATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"required\" INTEGER NOT NULL ," + // 1: required
                "\"order\" INTEGER NOT NULL ," + // 2: order
                "\"caption\" TEXT," + // 3: caption
                "\"type\" INTEGER," + // 4: type
                "\"serverOId\" INTEGER," + // 5: serverOId
                "\"defaultValue\" TEXT," + // 6: defaultValue
                "\"objectTypeValueOId\" INTEGER," + // 7: objectTypeValueOId
                "\"valuesObjectType\" INTEGER);"); // 8: valuesObjectType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_DYNAMIC_PROPERTY_TEMPLATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbDynamicPropertyTemplate entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRequired() ? 1L: 0L);
        stmt.bindLong(3, entity.getOrder());
 
        String caption = entity.getCaption();
        if (caption != null) {
            stmt.bindString(4, caption);
        }
 
        DynamicPropertyType type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, typeConverter.convertToDatabaseValue(type));
        }
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(6, serverOId);
        }
 
        String defaultValue = entity.getDefaultValue();
        if (defaultValue != null) {
            stmt.bindString(7, defaultValue);
        }
 
        Long objectTypeValueOId = entity.getObjectTypeValueOId();
        if (objectTypeValueOId != null) {
            stmt.bindLong(8, objectTypeValueOId);
        }
 
        DynamicPropertyListValueObjectType valuesObjectType = entity.getValuesObjectType();
        if (valuesObjectType != null) {
            stmt.bindLong(9, valuesObjectTypeConverter.convertToDatabaseValue(valuesObjectType));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbDynamicPropertyTemplate entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRequired() ? 1L: 0L);
        stmt.bindLong(3, entity.getOrder());
 
        String caption = entity.getCaption();
        if (caption != null) {
            stmt.bindString(4, caption);
        }
 
        DynamicPropertyType type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, typeConverter.convertToDatabaseValue(type));
        }
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(6, serverOId);
        }
 
        String defaultValue = entity.getDefaultValue();
        if (defaultValue != null) {
            stmt.bindString(7, defaultValue);
        }
 
        Long objectTypeValueOId = entity.getObjectTypeValueOId();
        if (objectTypeValueOId != null) {
            stmt.bindLong(8, objectTypeValueOId);
        }
 
        DynamicPropertyListValueObjectType valuesObjectType = entity.getValuesObjectType();
        if (valuesObjectType != null) {
            stmt.bindLong(9, valuesObjectTypeConverter.convertToDatabaseValue(valuesObjectType));
        }
    }

    @Override
    protected final void attachEntity(DbDynamicPropertyTemplate entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DbDynamicPropertyTemplate readEntity(Cursor cursor, int offset) {
        DbDynamicPropertyTemplate entity = new DbDynamicPropertyTemplate( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // required
            cursor.getInt(offset + 2), // order
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // caption
            cursor.isNull(offset + 4) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 4)), // type
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // serverOId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // defaultValue
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // objectTypeValueOId
            cursor.isNull(offset + 8) ? null : valuesObjectTypeConverter.convertToEntityProperty(cursor.getInt(offset + 8)) // valuesObjectType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbDynamicPropertyTemplate entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRequired(cursor.getShort(offset + 1) != 0);
        entity.setOrder(cursor.getInt(offset + 2));
        entity.setCaption(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 4)));
        entity.setServerOId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDefaultValue(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setObjectTypeValueOId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setValuesObjectType(cursor.isNull(offset + 8) ? null : valuesObjectTypeConverter.convertToEntityProperty(cursor.getInt(offset + 8)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DbDynamicPropertyTemplate entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbDynamicPropertyTemplate entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DbDynamicPropertyTemplate entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "dynamicPropertyTemplates" to-many relationship of DbChecklist. */
    public List<DbDynamicPropertyTemplate> _queryDbChecklist_DynamicPropertyTemplates(Long dbChecklistIdFK) {
        synchronized (this) {
            if (dbChecklist_DynamicPropertyTemplatesQuery == null) {
                QueryBuilder<DbDynamicPropertyTemplate> queryBuilder = queryBuilder();
                queryBuilder.join(DbChecklistDbDynamicPropertyTemplate.class, DbChecklistDbDynamicPropertyTemplateDao.Properties.DbDynamicPropertyTemplateIdFK)
                    .where(DbChecklistDbDynamicPropertyTemplateDao.Properties.DbChecklistIdFK.eq(dbChecklistIdFK));
                dbChecklist_DynamicPropertyTemplatesQuery = queryBuilder.build();
            }
        }
        Query<DbDynamicPropertyTemplate> query = dbChecklist_DynamicPropertyTemplatesQuery.forCurrentThread();
        query.setParameter(0, dbChecklistIdFK);
        return query.list();
    }

}
