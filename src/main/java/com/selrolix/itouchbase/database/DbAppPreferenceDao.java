/*
 * Maps DbAppPreference entities to the DB_APP_PREFERENCE SQLite table for greenDAO. One column
 * order runs through the Properties ordinals, the columns in createTable, the 1-based bind indices
 * in both bindValues overloads and the cursor offsets in readEntity: id first,
 * lastActivityTimestamp sixth. Writes go through bindValues and reads through readKey and
 * readEntity. After an insert, updateKeyAfterInsert copies the new row id back into the entity.
 * Booleans are stored as 0 or 1 and dates as epoch milliseconds.
 */
package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DB_APP_PREFERENCE".
*/
public class DbAppPreferenceDao extends AbstractDao<DbAppPreference, Long> {

    public static final String TABLENAME = "DB_APP_PREFERENCE";

    /**
     * Properties of entity DbAppPreference.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 5 are the column positions used as cursor offsets in readEntity and, plus
         * one, as bind indices in bindValues; the last argument is the SQL column name, so the id
         * property lives in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SynchroRequired = new Property(1, boolean.class, "synchroRequired", false, "synchroRequired");
        public final static Property SynchroLastExecution = new Property(2, Date.class, "synchroLastExecution", false, "synchroLastExecution");
        public final static Property SynchroOpLastExecution = new Property(3, Date.class, "synchroOpLastExecution", false, "synchroOpLastExecution");
        public final static Property LastOperatorId = new Property(4, Long.class, "lastOperatorId", false, "lastOperatorId");
        public final static Property LastActivityTimestamp = new Property(5, Long.class, "lastActivityTimestamp", false, "lastActivityTimestamp");
    }


    public DbAppPreferenceDao(DaoConfig config) {
        super(config);
    }
    
    public DbAppPreferenceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // "DB_APP_PREFERENCE" (...), so running it against an existing table does nothing instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only synchroRequired is NOT NULL; every other column accepts NULL, which is what an
        // unbound parameter writes, and AUTOINCREMENT lets SQLite pick _id when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_APP_PREFERENCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"synchroRequired\" INTEGER NOT NULL ," + // 1: synchroRequired
                "\"synchroLastExecution\" INTEGER," + // 2: synchroLastExecution
                "\"synchroOpLastExecution\" INTEGER," + // 3: synchroOpLastExecution
                "\"lastOperatorId\" INTEGER," + // 4: lastOperatorId
                "\"lastActivityTimestamp\" INTEGER);"); // 5: lastActivityTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_APP_PREFERENCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbAppPreference entity) {
        // Clearing first is required because null fields below are skipped rather than bound to
        // NULL; without it a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();
 
        // A null id leaves slot 1 unbound, so an insert writes NULL there and SQLite assigns a new
        // row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The primitive boolean is written as 1 or 0, which always satisfies the NOT NULL column.
        stmt.bindLong(2, entity.getSynchroRequired() ? 1L: 0L);
 
        // Dates are stored as milliseconds since the epoch: a Date whose getTime() is 1000 is
        // bound as 1000, and readEntity turns it back into new Date(1000).
        java.util.Date synchroLastExecution = entity.getSynchroLastExecution();
        if (synchroLastExecution != null) {
            stmt.bindLong(3, synchroLastExecution.getTime());
        }
 
        java.util.Date synchroOpLastExecution = entity.getSynchroOpLastExecution();
        if (synchroOpLastExecution != null) {
            stmt.bindLong(4, synchroOpLastExecution.getTime());
        }
 
        Long lastOperatorId = entity.getLastOperatorId();
        if (lastOperatorId != null) {
            stmt.bindLong(5, lastOperatorId);
        }
 
        Long lastActivityTimestamp = entity.getLastActivityTimestamp();
        if (lastActivityTimestamp != null) {
            stmt.bindLong(6, lastActivityTimestamp);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbAppPreference entity) {
        // Same bindings as the DatabaseStatement overload above, for the platform SQLiteStatement;
        // the two must change together, or rows written through one path would read back
        // differently.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSynchroRequired() ? 1L: 0L);
 
        java.util.Date synchroLastExecution = entity.getSynchroLastExecution();
        if (synchroLastExecution != null) {
            stmt.bindLong(3, synchroLastExecution.getTime());
        }
 
        java.util.Date synchroOpLastExecution = entity.getSynchroOpLastExecution();
        if (synchroOpLastExecution != null) {
            stmt.bindLong(4, synchroOpLastExecution.getTime());
        }
 
        Long lastOperatorId = entity.getLastOperatorId();
        if (lastOperatorId != null) {
            stmt.bindLong(5, lastOperatorId);
        }
 
        Long lastActivityTimestamp = entity.getLastActivityTimestamp();
        if (lastActivityTimestamp != null) {
            stmt.bindLong(6, lastActivityTimestamp);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; offset allows the block to start
        // after other columns in the same cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DbAppPreference readEntity(Cursor cursor, int offset) {
        DbAppPreference entity = new DbAppPreference( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // synchroRequired
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // synchroLastExecution
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // synchroOpLastExecution
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // lastOperatorId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // lastActivityTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbAppPreference entity, int offset) {
        // Fills an existing instance in place, using the same column layout as the overload that
        // constructs a new entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSynchroRequired(cursor.getShort(offset + 1) != 0);
        entity.setSynchroLastExecution(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setSynchroOpLastExecution(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setLastOperatorId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLastActivityTimestamp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DbAppPreference entity, long rowId) {
        // With _id declared INTEGER PRIMARY KEY, the SQLite row id is the key value itself, so
        // storing it makes the entity's id match its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DbAppPreference entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DbAppPreference entity) {
        // Unlike getKey this calls the entity directly, so it expects a non-null argument; it
        // returns false while id is still null, as for an entity not yet inserted.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update rows of this table in place.
        return true;
    }
    
}
