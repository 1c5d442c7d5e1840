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
 * DAO for table "DB_CHECKLIST".
*/
public class DbChecklistDao extends AbstractDao<DbChecklist, Long> {

    public static final String TABLENAME = "DB_CHECKLIST";

    /**
     * Properties of entity DbChecklist.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TagConfirmation = new Property(1, boolean.class, "tagConfirmation", false, "tagConfirmation");
        public final static Property ServerOId = new Property(2, Long.class, "serverOId", false, "serverOId");
        public final static Property Revision = new Property(3, int.class, "revision", false, "revision");
        public final static Property TaskTypeIdFK = new Property(4, Long.class, "taskTypeIdFK", false, "TASK_TYPE_ID_FK");
    }

    private DaoSession daoSession;

    private Query<DbChecklist> dbTaskType_ChecklistTemplatesQuery;

    public DbChecklistDao(DaoConfig config) {
        super(config);
    }
    
    public DbChecklistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_CHECKLIST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"tagConfirmation\" INTEGER NOT NULL ," + // 1: tagConfirmation
                "\"serverOId\" INTEGER," + // 2: serverOId
                "\"revision\" INTEGER NOT NULL ," + // 3: revision
                "\"TASK_TYPE_ID_FK\" INTEGER);"); // 4: taskTypeIdFK
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_CHECKLIST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbChecklist entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTagConfirmation() ? 1L: 0L);
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(3, serverOId);
        }
        stmt.bindLong(4, entity.getRevision());
 
        Long taskTypeIdFK = entity.getTaskTypeIdFK();
        if (taskTypeIdFK != null) {
            stmt.bindLong(5, taskTypeIdFK);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbChecklist entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTagConfirmation() ? 1L: 0L);
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(3, serverOId);
        }
        stmt.bindLong(4, entity.getRevision());
 
        Long taskTypeIdFK = entity.getTaskTypeIdFK();
        if (taskTypeIdFK != null) {
            stmt.bindLong(5, taskTypeIdFK);
        }
    }

    @Override
    protected final void attachEntity(DbChecklist entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DbChecklist readEntity(Cursor cursor, int offset) {
        DbChecklist entity = new DbChecklist( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // tagConfirmation
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // serverOId
            cursor.getInt(offset + 3), // revision
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // taskTypeIdFK
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbChecklist entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTagConfirmation(cursor.getShort(offset + 1) != 0);
        entity.setServerOId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setRevision(cursor.getInt(offset + 3));
        entity.setTaskTypeIdFK(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DbChecklist entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbChecklist entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DbChecklist entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "checklistTemplates" to-many relationship of DbTaskType. */
    public List<DbChecklist> _queryDbTaskType_ChecklistTemplates(Long taskTypeIdFK) {
        synchronized (this) {
            if (dbTaskType_ChecklistTemplatesQuery == null) {
                QueryBuilder<DbChecklist> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.TaskTypeIdFK.eq(null));
                dbTaskType_ChecklistTemplatesQuery = queryBuilder.build();
            }
        }
        Query<DbChecklist> query = dbTaskType_ChecklistTemplatesQuery.forCurrentThread();
        query.setParameter(0, taskTypeIdFK);
        return query.list();
    }

}
