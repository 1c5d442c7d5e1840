package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selrolix.itouchbase.database.customTypesConverters.FileTypeConverter;
import com.selrolix.itouchbase.database.enums.FileType;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "DB_ATTACHMENT".
*/
public class DbAttachmentDao extends AbstractDao<DbAttachment, Long> {

    public static final String TABLENAME = "DB_ATTACHMENT";

    /**
     * Properties of entity DbAttachment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "type");
        public final static Property Description = new Property(2, String.class, "description", false, "description");
        public final static Property ServerOId = new Property(3, Long.class, "serverOId", false, "serverOId");
        public final static Property FileName = new Property(4, String.class, "fileName", false, "fileName");
        public final static Property Extension = new Property(5, String.class, "extension", false, "extension");
        public final static Property AttachmentReference = new Property(6, String.class, "attachmentReference", false, "attachmentReference");
        public final static Property TicketIdFK = new Property(7, Long.class, "ticketIdFK", false, "TICKET_ID_FK");
        public final static Property TaskIdFK = new Property(8, Long.class, "taskIdFK", false, "TASK_ID_FK");
    }

    private final FileTypeConverter typeConverter = new FileTypeConverter();
    private Query<DbAttachment> dbTask_AttachmentsQuery;
    private Query<DbAttachment> dbTicket_AttachmentsQuery;

    public DbAttachmentDao(DaoConfig config) {
        super(config);
    }
    
    public DbAttachmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_ATTACHMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"type\" INTEGER," + // 1: type
                "\"description\" TEXT," + // 2: description
                "\"serverOId\" INTEGER," + // 3: serverOId
                "\"fileName\" TEXT," + // 4: fileName
                "\"extension\" TEXT," + // 5: extension
                "\"attachmentReference\" TEXT," + // 6: attachmentReference
                "\"TICKET_ID_FK\" INTEGER," + // 7: ticketIdFK
                "\"TASK_ID_FK\" INTEGER);"); // 8: taskIdFK
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_ATTACHMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbAttachment entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        FileType type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, typeConverter.convertToDatabaseValue(type));
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(4, serverOId);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(5, fileName);
        }
 
        String extension = entity.getExtension();
        if (extension != null) {
            stmt.bindString(6, extension);
        }
 
        String attachmentReference = entity.getAttachmentReference();
        if (attachmentReference != null) {
            stmt.bindString(7, attachmentReference);
        }
 
        Long ticketIdFK = entity.getTicketIdFK();
        if (ticketIdFK != null) {
            stmt.bindLong(8, ticketIdFK);
        }
 
        Long taskIdFK = entity.getTaskIdFK();
        if (taskIdFK != null) {
            stmt.bindLong(9, taskIdFK);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbAttachment entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        FileType type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, typeConverter.convertToDatabaseValue(type));
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(4, serverOId);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(5, fileName);
        }
 
        String extension = entity.getExtension();
        if (extension != null) {
            stmt.bindString(6, extension);
        }
 
        String attachmentReference = entity.getAttachmentReference();
        if (attachmentReference != null) {
            stmt.bindString(7, attachmentReference);
        }
 
        Long ticketIdFK = entity.getTicketIdFK();
        if (ticketIdFK != null) {
            stmt.bindLong(8, ticketIdFK);
        }
 
        Long taskIdFK = entity.getTaskIdFK();
        if (taskIdFK != null) {
            stmt.bindLong(9, taskIdFK);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DbAttachment readEntity(Cursor cursor, int offset) {
        DbAttachment entity = new DbAttachment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 1)), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // serverOId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // extension
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // attachmentReference
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // ticketIdFK
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // taskIdFK
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbAttachment entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 1)));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setServerOId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setFileName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExtension(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAttachmentReference(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTicketIdFK(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setTaskIdFK(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DbAttachment entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbAttachment entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DbAttachment entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "attachments" to-many relationship of DbTask. */
    public List<DbAttachment> _queryDbTask_Attachments(Long taskIdFK) {
        synchronized (this) {
            if (dbTask_AttachmentsQuery == null) {
                QueryBuilder<DbAttachment> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.TaskIdFK.eq(null));
                dbTask_AttachmentsQuery = queryBuilder.build();
            }
        }
        Query<DbAttachment> query = dbTask_AttachmentsQuery.forCurrentThread();
        query.setParameter(0, taskIdFK);
        return query.list();
    }
    
    /** Internal query to resolve the "attachments" to-many relationship of DbTicket. */
    public List<DbAttachment> _queryDbTicket_Attachments(Long ticketIdFK) {
        synchronized (this) {
            if (dbTicket_AttachmentsQuery == null) {
                QueryBuilder<DbAttachment> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.TicketIdFK.eq(null));
                dbTicket_AttachmentsQuery = queryBuilder.build();
            }
        }
        Query<DbAttachment> query = dbTicket_AttachmentsQuery.forCurrentThread();
        query.setParameter(0, ticketIdFK);
        return query.list();
    }

}
