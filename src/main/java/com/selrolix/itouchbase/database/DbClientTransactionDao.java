package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selrolix.itouchbase.database.customTypesConverters.ClientTransactionTypeConverter;
import com.selrolix.itouchbase.database.enums.ClientTransactionType;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DB_CLIENT_TRANSACTION".
*/
public class DbClientTransactionDao extends AbstractDao<DbClientTransaction, Long> {

    public static final String TABLENAME = "DB_CLIENT_TRANSACTION";

    /**
     * Properties of entity DbClientTransaction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "type");
        public final static Property ForeignClientTableIds = new Property(2, String.class, "foreignClientTableIds", false, "foreignClientTableIds");
        public final static Property OperatorServerOId = new Property(3, Long.class, "operatorServerOId", false, "operatorServerOId");
        public final static Property Timestamp = new Property(4, java.util.Date.class, "timestamp", false, "timestamp");
    }

    private final ClientTransactionTypeConverter typeConverter = new ClientTransactionTypeConverter();

    public DbClientTransactionDao(DaoConfig config) {
        super(config);
    }
    
    public DbClientTransactionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_CLIENT_TRANSACTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"type\" INTEGER," + // 1: type
                "\"foreignClientTableIds\" TEXT," + // 2: foreignClientTableIds
                "\"operatorServerOId\" INTEGER," + // 3: operatorServerOId
                "\"timestamp\" INTEGER);"); // 4: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_CLIENT_TRANSACTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbClientTransaction entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        ClientTransactionType type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, typeConverter.convertToDatabaseValue(type));
        }
 
        String foreignClientTableIds = entity.getForeignClientTableIds();
        if (foreignClientTableIds != null) {
            stmt.bindString(3, foreignClientTableIds);
        }
 
        Long operatorServerOId = entity.getOperatorServerOId();
        if (operatorServerOId != null) {
            stmt.bindLong(4, operatorServerOId);
        }
 
        java.util.Date timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(5, timestamp.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbClientTransaction entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        ClientTransactionType type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, typeConverter.convertToDatabaseValue(type));
        }
 
        String foreignClientTableIds = entity.getForeignClientTableIds();
        if (foreignClientTableIds != null) {
            stmt.bindString(3, foreignClientTableIds);
        }
 
        Long operatorServerOId = entity.getOperatorServerOId();
        if (operatorServerOId != null) {
            stmt.bindLong(4, operatorServerOId);
        }
 
        java.util.Date timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(5, timestamp.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DbClientTransaction readEntity(Cursor cursor, int offset) {
        DbClientTransaction entity = new DbClientTransaction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 1)), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // foreignClientTableIds
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // operatorServerOId
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // timestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbClientTransaction entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 1)));
        entity.setForeignClientTableIds(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOperatorServerOId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTimestamp(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DbClientTransaction entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbClientTransaction entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DbClientTransaction entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
