package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selrolix.itouchbase.database.customTypesConverters.DynamicPropertyListValueObjectTypeConverter;
import com.selrolix.itouchbase.database.enums.DynamicPropertyListValueObjectType;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "DB_PREDEFINED_VALUE".
*/
public class DbPredefinedValueDao extends AbstractDao<DbPredefinedValue, Long> {

    public static final String TABLENAME = "DB_PREDEFINED_VALUE";

    /**
     * Properties of entity DbPredefinedValue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Value = new Property(1, String.class, "value", false, "value");
        public final static Property ServerOId = new Property(2, Long.class, "serverOId", false, "serverOId");
        public final static Property ValuesObjectType = new Property(3, Integer.class, "valuesObjectType", false, "valuesObjectType");
        public final static Property ObjectTypeValueOId = new Property(4, Long.class, "objectTypeValueOId", false, "objectTypeValueOId");
        public final static Property DynamicPropertyTemplateIdFK = new Property(5, Long.class, "dynamicPropertyTemplateIdFK", false, "DYNAMIC_PROPERTY_TEMPLATE_ID_FK");
    }

    private final DynamicPropertyListValueObjectTypeConverter valuesObjectTypeConverter = new DynamicPropertyListValueObjectTypeConverter();
    private Query<DbPredefinedValue> dbDynamicPropertyInstance_MultiItemListValuesQuery;
    private Query<DbPredefinedValue> dbDynamicPropertyTemplate_PredefinedValuesQuery;

    public DbPredefinedValueDao(DaoConfig config) {
        super(config);
    }
    
    public DbPredefinedValueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_PREDEFINED_VALUE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"value\" TEXT," + // 1: value
                "\"serverOId\" INTEGER," + // 2: serverOId
                "\"valuesObjectType\" INTEGER," + // 3: valuesObjectType
                "\"objectTypeValueOId\" INTEGER," + // 4: objectTypeValueOId
                "\"DYNAMIC_PROPERTY_TEMPLATE_ID_FK\" INTEGER);"); // 5: dynamicPropertyTemplateIdFK
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_PREDEFINED_VALUE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbPredefinedValue entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(3, serverOId);
        }
 
        DynamicPropertyListValueObjectType valuesObjectType = entity.getValuesObjectType();
        if (valuesObjectType != null) {
            stmt.bindLong(4, valuesObjectTypeConverter.convertToDatabaseValue(valuesObjectType));
        }
 
        Long objectTypeValueOId = entity.getObjectTypeValueOId();
        if (objectTypeValueOId != null) {
            stmt.bindLong(5, objectTypeValueOId);
        }
 
        Long dynamicPropertyTemplateIdFK = entity.getDynamicPropertyTemplateIdFK();
        if (dynamicPropertyTemplateIdFK != null) {
            stmt.bindLong(6, dynamicPropertyTemplateIdFK);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbPredefinedValue entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(3, serverOId);
        }
 
        DynamicPropertyListValueObjectType valuesObjectType = entity.getValuesObjectType();
        if (valuesObjectType != null) {
            stmt.bindLong(4, valuesObjectTypeConverter.convertToDatabaseValue(valuesObjectType));
        }
 
        Long objectTypeValueOId = entity.getObjectTypeValueOId();
        if (objectTypeValueOId != null) {
            stmt.bindLong(5, objectTypeValueOId);
        }
 
        Long dynamicPropertyTemplateIdFK = entity.getDynamicPropertyTemplateIdFK();
        if (dynamicPropertyTemplateIdFK != null) {
            stmt.bindLong(6, dynamicPropertyTemplateIdFK);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DbPredefinedValue readEntity(Cursor cursor, int offset) {
        DbPredefinedValue entity = new DbPredefinedValue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // value
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // serverOId
            cursor.isNull(offset + 3) ? null : valuesObjectTypeConverter.convertToEntityProperty(cursor.getInt(offset + 3)), // valuesObjectType
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // objectTypeValueOId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // dynamicPropertyTemplateIdFK
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbPredefinedValue entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServerOId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setValuesObjectType(cursor.isNull(offset + 3) ? null : valuesObjectTypeConverter.convertToEntityProperty(cursor.getInt(offset + 3)));
        entity.setObjectTypeValueOId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDynamicPropertyTemplateIdFK(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DbPredefinedValue entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbPredefinedValue entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DbPredefinedValue entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "multiItemListValues" to-many relationship of DbDynamicPropertyInstance. */
    public List<DbPredefinedValue> _queryDbDynamicPropertyInstance_MultiItemListValues(Long dbDynamicPropertyInstanceIdFK) {
        synchronized (this) {
            if (dbDynamicPropertyInstance_MultiItemListValuesQuery == null) {
                QueryBuilder<DbPredefinedValue> queryBuilder = queryBuilder();
                queryBuilder.join(DbDynamicPropertyInstanceDbPredefinedValue.class, DbDynamicPropertyInstanceDbPredefinedValueDao.Properties.DbPredefinedValueIdFK)
                    .where(DbDynamicPropertyInstanceDbPredefinedValueDao.Properties.DbDynamicPropertyInstanceIdFK.eq(dbDynamicPropertyInstanceIdFK));
                dbDynamicPropertyInstance_MultiItemListValuesQuery = queryBuilder.build();
            }
        }
        Query<DbPredefinedValue> query = dbDynamicPropertyInstance_MultiItemListValuesQuery.forCurrentThread();
        query.setParameter(0, dbDynamicPropertyInstanceIdFK);
        return query.list();
    }
    
    /** Internal query to resolve the "predefinedValues" to-many relationship of DbDynamicPropertyTemplate. */
    public List<DbPredefinedValue> _queryDbDynamicPropertyTemplate_PredefinedValues(Long dynamicPropertyTemplateIdFK) {
        synchronized (this) {
            if (dbDynamicPropertyTemplate_PredefinedValuesQuery == null) {
                QueryBuilder<DbPredefinedValue> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.DynamicPropertyTemplateIdFK.eq(null));
                dbDynamicPropertyTemplate_PredefinedValuesQuery = queryBuilder.build();
            }
        }
        Query<DbPredefinedValue> query = dbDynamicPropertyTemplate_PredefinedValuesQuery.forCurrentThread();
        query.setParameter(0, dynamicPropertyTemplateIdFK);
        return query.list();
    }

}
