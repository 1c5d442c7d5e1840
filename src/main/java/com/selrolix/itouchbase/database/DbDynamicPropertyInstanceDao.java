/*
 * Maps DbDynamicPropertyInstance entities to rows of the DB_DYNAMIC_PROPERTY_INSTANCE table
 * through greenDAO's AbstractDao. Writes go through bindValues, which binds eleven columns by
 * position. Reads go through readEntity, which reads the same positions back from a cursor offset,
 * so the Properties ordinals, the CREATE TABLE column order and both paths must agree. Two enum
 * fields pass through converter instances held by the DAO. Relation queries are built once under a
 * lock and then copied per thread, while the deep methods join the template, task and two ticket
 * tables so one cursor row fills the entity and its four related objects, using the DaoSession
 * given to the second constructor.
 */
package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selrolix.itouchbase.database.customTypesConverters.DynamicPropertyListValueObjectTypeConverter;
import com.selrolix.itouchbase.database.customTypesConverters.DynamicPropertyTypeConverter;
import com.selrolix.itouchbase.database.enums.DynamicPropertyListValueObjectType;
import com.selrolix.itouchbase.database.enums.DynamicPropertyType;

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
 * The key type is Long because the primary key is the nullable _id column; a null id means the
 * entity has not been inserted yet, which hasKey and updateKeyAfterInsert rely on.
 */
public class DbDynamicPropertyInstanceDao extends AbstractDao<DbDynamicPropertyInstance, Long> {

    /**
     * Must match the literal repeated in createTable, dropTable and the FROM clause of
     * getSelectDeep, which spell the name out instead of using this constant.
     */
    public static final String TABLENAME = "DB_DYNAMIC_PROPERTY_INSTANCE";

    /**
     * Properties of entity DbDynamicPropertyInstance.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 marks the primary key (fourth argument true) and maps to column _id, which is
         * why readKey and readEntity read the key at cursor offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * serverOId is declared UNIQUE in createTable, so inserting a second row with the same
         * non-null value fails, while SQLite accepts any number of rows with NULL there.
         */
        public final static Property ServerOId = new Property(1, Long.class, "serverOId", false, "serverOId");
        public final static Property Caption = new Property(2, String.class, "caption", false, "caption");
        public final static Property Value = new Property(3, String.class, "value", false, "value");
        /**
         * Stored as Integer although the entity exposes DynamicPropertyType; typeConverter
         * translates in both directions in bindValues and readEntity.
         */
        public final static Property Type = new Property(4, Integer.class, "type", false, "type");
        public final static Property ObjectTypeValueOId = new Property(5, Long.class, "objectTypeValueOId", false, "objectTypeValueOId");
        public final static Property ValuesObjectType = new Property(6, Integer.class, "valuesObjectType", false, "valuesObjectType");
        /**
         * The four foreign-key properties (ordinals 7 to 10) are the columns the relation queries
         * filter on and the deep SELECT joins on; their upper-case column names differ from the
         * camel-case Java names.
         */
        public final static Property DynamicPropertyTemplateIdFK = new Property(7, Long.class, "dynamicPropertyTemplateIdFK", false, "DYNAMIC_PROPERTY_TEMPLATE_ID_FK");
        public final static Property TaskIdFK = new Property(8, Long.class, "taskIdFK", false, "TASK_ID_FK");
        public final static Property TicketWithOpeningChecklistIdFK = new Property(9, Long.class, "ticketWithOpeningChecklistIdFK", false, "TICKET_WITH_OPENING_CHECKLIST_ID_FK");
        public final static Property TicketWithClosingChecklistIdFK = new Property(10, Long.class, "ticketWithClosingChecklistIdFK", false, "TICKET_WITH_CLOSING_CHECKLIST_ID_FK");
    }

    ;

    /**
     * One converter of each kind serves every bind and read of this DAO; a null enum never reaches
     * them because both paths check for null first.
     */
    private final DynamicPropertyTypeConverter typeConverter = new DynamicPropertyTypeConverter();
    private final DynamicPropertyListValueObjectTypeConverter valuesObjectTypeConverter = new DynamicPropertyListValueObjectTypeConverter();

    /**
     * Stays null when the one-argument constructor is used, yet attachEntity, getSelectDeep and
     * loadCurrentDeep all use it, so those paths need the two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * One query per to-many relationship, created on first use inside synchronized (this) and then
     * used as a template for per-thread copies.
     */
    private Query<DbDynamicPropertyInstance> dbPredefinedValue_DynamicPropertyMultiItemListInstancesQuery;
    private Query<DbDynamicPropertyInstance> dbDynamicPropertyTemplate_DynamicPropertyInstancesQuery;
    private Query<DbDynamicPropertyInstance> dbTask_ChecklistDynamicPropertyInstancesQuery;
    private Query<DbDynamicPropertyInstance> dbTicket_ChecklistOpenTicketDynPropInstancesQuery;
    private Query<DbDynamicPropertyInstance> dbTicket_ChecklistCloseTicketDynPropInstancesQuery;

    public DbDynamicPropertyInstanceDao(DaoConfig config) {
        super(config);
    }

    public DbDynamicPropertyInstanceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so repeated
        // schema setup passes over an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here is the bind order (1 to 11) and the cursor order (offset + 0 to + 10);
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_DYNAMIC_PROPERTY_INSTANCE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"serverOId\" INTEGER UNIQUE ," + // 1: serverOId
                "\"caption\" TEXT," + // 2: caption
                "\"value\" TEXT," + // 3: value
                "\"type\" INTEGER," + // 4: type
                "\"objectTypeValueOId\" INTEGER," + // 5: objectTypeValueOId
                "\"valuesObjectType\" INTEGER," + // 6: valuesObjectType
                "\"DYNAMIC_PROPERTY_TEMPLATE_ID_FK\" INTEGER," + // 7: dynamicPropertyTemplateIdFK
                "\"TASK_ID_FK\" INTEGER," + // 8: taskIdFK
                "\"TICKET_WITH_OPENING_CHECKLIST_ID_FK\" INTEGER," + // 9: ticketWithOpeningChecklistIdFK
                "\"TICKET_WITH_CLOSING_CHECKLIST_ID_FK\" INTEGER);"); // 10: ticketWithClosingChecklistIdFK
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS so dropping a table that is not there raises no error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_DYNAMIC_PROPERTY_INSTANCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbDynamicPropertyInstance entity) {
        // The statement is reused, so clearing first stops a field that is null now from keeping
        // the previous entity's value; an unbound parameter is written as SQL NULL.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so the insert gives NULL to the INTEGER PRIMARY
        // KEY and SQLite assigns a new rowid, which updateKeyAfterInsert then stores on the
        // entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(2, serverOId);
        }

        String caption = entity.getCaption();
        if (caption != null) {
            stmt.bindString(3, caption);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }

        DynamicPropertyType type = entity.getType();
        if (type != null) {
            // The enum is stored as the integer the converter returns, and readEntity maps it back
            // with convertToEntityProperty of the same converter.
            stmt.bindLong(5, typeConverter.convertToDatabaseValue(type));
        }

        Long objectTypeValueOId = entity.getObjectTypeValueOId();
        if (objectTypeValueOId != null) {
            stmt.bindLong(6, objectTypeValueOId);
        }

        DynamicPropertyListValueObjectType valuesObjectType = entity.getValuesObjectType();
        if (valuesObjectType != null) {
            stmt.bindLong(7, valuesObjectTypeConverter.convertToDatabaseValue(valuesObjectType));
        }

        Long dynamicPropertyTemplateIdFK = entity.getDynamicPropertyTemplateIdFK();
        if (dynamicPropertyTemplateIdFK != null) {
            stmt.bindLong(8, dynamicPropertyTemplateIdFK);
        }

        Long taskIdFK = entity.getTaskIdFK();
        if (taskIdFK != null) {
            stmt.bindLong(9, taskIdFK);
        }

        Long ticketWithOpeningChecklistIdFK = entity.getTicketWithOpeningChecklistIdFK();
        if (ticketWithOpeningChecklistIdFK != null) {
            stmt.bindLong(10, ticketWithOpeningChecklistIdFK);
        }

        Long ticketWithClosingChecklistIdFK = entity.getTicketWithClosingChecklistIdFK();
        if (ticketWithClosingChecklistIdFK != null) {
            stmt.bindLong(11, ticketWithClosingChecklistIdFK);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload but for the Android SQLiteStatement path; a
     * column change has to be made in both overloads and in both readEntity methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DbDynamicPropertyInstance entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long serverOId = entity.getServerOId();
        if (serverOId != null) {
            stmt.bindLong(2, serverOId);
        }

        String caption = entity.getCaption();
        if (caption != null) {
            stmt.bindString(3, caption);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }

        DynamicPropertyType type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, typeConverter.convertToDatabaseValue(type));
        }

        Long objectTypeValueOId = entity.getObjectTypeValueOId();
        if (objectTypeValueOId != null) {
            stmt.bindLong(6, objectTypeValueOId);
        }

        DynamicPropertyListValueObjectType valuesObjectType = entity.getValuesObjectType();
        if (valuesObjectType != null) {
            stmt.bindLong(7, valuesObjectTypeConverter.convertToDatabaseValue(valuesObjectType));
        }

        Long dynamicPropertyTemplateIdFK = entity.getDynamicPropertyTemplateIdFK();
        if (dynamicPropertyTemplateIdFK != null) {
            stmt.bindLong(8, dynamicPropertyTemplateIdFK);
        }

        Long taskIdFK = entity.getTaskIdFK();
        if (taskIdFK != null) {
            stmt.bindLong(9, taskIdFK);
        }

        Long ticketWithOpeningChecklistIdFK = entity.getTicketWithOpeningChecklistIdFK();
        if (ticketWithOpeningChecklistIdFK != null) {
            stmt.bindLong(10, ticketWithOpeningChecklistIdFK);
        }

        Long ticketWithClosingChecklistIdFK = entity.getTicketWithClosingChecklistIdFK();
        if (ticketWithClosingChecklistIdFK != null) {
            stmt.bindLong(11, ticketWithClosingChecklistIdFK);
        }
    }

    @Override
    protected final void attachEntity(DbDynamicPropertyInstance entity) {
        // The base class registers the entity first, then the entity receives this DAO's session,
        // which is null when the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column comes first in both the plain and the deep select, so offset + 0 reads
        // _id; at offset 0 on a row whose _id is 7 this returns 7L.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DbDynamicPropertyInstance readEntity(Cursor cursor, int offset) {
        // Each column is null-checked so SQL NULL becomes a Java null rather than 0; type and
        // valuesObjectType pass the stored int through their converters.
        DbDynamicPropertyInstance entity = new DbDynamicPropertyInstance( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // serverOId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // caption
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // value
                cursor.isNull(offset + 4) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 4)), // type
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // objectTypeValueOId
                cursor.isNull(offset + 6) ? null : valuesObjectTypeConverter.convertToEntityProperty(cursor.getInt(offset + 6)), // valuesObjectType
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // dynamicPropertyTemplateIdFK
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // taskIdFK
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // ticketWithOpeningChecklistIdFK
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // ticketWithClosingChecklistIdFK
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DbDynamicPropertyInstance entity, int offset) {
        // Overwrites every field of an existing instance from the row, setting nulls too, so no
        // value from its earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerOId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCaption(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 4)));
        entity.setObjectTypeValueOId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setValuesObjectType(cursor.isNull(offset + 6) ? null : valuesObjectTypeConverter.convertToEntityProperty(cursor.getInt(offset + 6)));
        entity.setDynamicPropertyTemplateIdFK(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setTaskIdFK(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setTicketWithOpeningChecklistIdFK(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setTicketWithClosingChecklistIdFK(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(DbDynamicPropertyInstance entity, long rowId) {
        // Called after an insert with the rowid SQLite assigned; since _id is the INTEGER PRIMARY
        // KEY, rowid and _id are the same value.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(DbDynamicPropertyInstance entity) {
        // A null entity yields a null key instead of throwing, whereas hasKey below dereferences
        // its argument directly.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(DbDynamicPropertyInstance entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates for this entity type.
        return true;
    }

    /**
     * Internal query to resolve the "dynamicPropertyInstances" to-many relationship of
     * DbDynamicPropertyTemplate.
     */
    public List<DbDynamicPropertyInstance> _queryDbDynamicPropertyTemplate_DynamicPropertyInstances(Long dbDynamicPropertyTemplateIdFK) {
        // The lock only guards building the shared query, so concurrent first callers create it
        // once; running the query happens outside the lock.
        synchronized (this) {
            if (dbDynamicPropertyTemplate_DynamicPropertyInstancesQuery == null) {
                QueryBuilder<DbDynamicPropertyInstance> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real foreign key is supplied on
                // each call by setParameter below.
                queryBuilder.where(Properties.DynamicPropertyTemplateIdFK.eq(null));
                dbDynamicPropertyTemplate_DynamicPropertyInstancesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy tied to the calling thread, so setting parameter 0 here
        // does not disturb another thread using the same template.
        Query<DbDynamicPropertyInstance> query = dbDynamicPropertyTemplate_DynamicPropertyInstancesQuery.forCurrentThread();
        query.setParameter(0, dbDynamicPropertyTemplateIdFK);
        return query.list();
    }

    /**
     * Internal query to resolve the "dynamicPropertyMultiItemListInstances" to-many relationship of DbPredefinedValue.
     */
    public List<DbDynamicPropertyInstance> _queryDbPredefinedValue_DynamicPropertyMultiItemListInstances(Long dbPredefinedValueId) {
        synchronized (this) {
            if (dbPredefinedValue_DynamicPropertyMultiItemListInstancesQuery == null) {
                QueryBuilder<DbDynamicPropertyInstance> queryBuilder = queryBuilder();
                // Unlike the other relation queries, this one joins the link table on
                // DbDynamicPropertyInstanceIdFK and keeps rows whose DbPredefinedValueIdFK equals
                // the argument; the first caller's value is built into the query, but
                // setParameter(0, ...) replaces it on every call.
                queryBuilder.join(DbDynamicPropertyInstanceDbPredefinedValue.class, DbDynamicPropertyInstanceDbPredefinedValueDao.Properties.DbDynamicPropertyInstanceIdFK)
                        .where(DbDynamicPropertyInstanceDbPredefinedValueDao.Properties.DbPredefinedValueIdFK.eq(dbPredefinedValueId));
                dbPredefinedValue_DynamicPropertyMultiItemListInstancesQuery = queryBuilder.build();
            }
        }
        Query<DbDynamicPropertyInstance> query = dbPredefinedValue_DynamicPropertyMultiItemListInstancesQuery.forCurrentThread();
        query.setParameter(0, dbPredefinedValueId);
        return query.list();
    }

    /**
     * Internal query to resolve the "checklistDynamicPropertyInstances" to-many relationship of DbTask.
     */
    public List<DbDynamicPropertyInstance> _queryDbTask_ChecklistDynamicPropertyInstances(Long dbTaskIdFK) {
        synchronized (this) {
            if (dbTask_ChecklistDynamicPropertyInstancesQuery == null) {
                QueryBuilder<DbDynamicPropertyInstance> queryBuilder = queryBuilder();
                // Filters on TASK_ID_FK with the same placeholder pattern as the template query,
                // the task key being set per call.
                queryBuilder.where(Properties.TaskIdFK.eq(null));
                dbTask_ChecklistDynamicPropertyInstancesQuery = queryBuilder.build();
            }
        }
        Query<DbDynamicPropertyInstance> query = dbTask_ChecklistDynamicPropertyInstancesQuery.forCurrentThread();
        query.setParameter(0, dbTaskIdFK);
        return query.list();
    }

    /**
     * Internal query to resolve the "checklistOpenTicketDynPropInstances" to-many relationship of
     * DbTicket.
     */
    public List<DbDynamicPropertyInstance> _queryDbTicket_ChecklistOpenTicketDynPropInstances(Long dbTicketIdFK) {
        synchronized (this) {
            if (dbTicket_ChecklistOpenTicketDynPropInstancesQuery == null) {
                QueryBuilder<DbDynamicPropertyInstance> queryBuilder = queryBuilder();
                // Opening and closing checklists use two separate FK columns pointing at the same
                // ticket table, so one ticket id can own two distinct lists through this query and
                // the next.
                queryBuilder.where(Properties.TicketWithOpeningChecklistIdFK.eq(null));
                dbTicket_ChecklistOpenTicketDynPropInstancesQuery = queryBuilder.build();
            }
        }
        Query<DbDynamicPropertyInstance> query = dbTicket_ChecklistOpenTicketDynPropInstancesQuery.forCurrentThread();
        query.setParameter(0, dbTicketIdFK);
        return query.list();
    }

    /**
     * Internal query to resolve the "checklistCloseTicketDynPropInstances" to-many relationship of
     * DbTicket.
     */
    public List<DbDynamicPropertyInstance> _queryDbTicket_ChecklistCloseTicketDynPropInstances(Long dbTicketIdFK) {
        synchronized (this) {
            if (dbTicket_ChecklistCloseTicketDynPropInstancesQuery == null) {
                QueryBuilder<DbDynamicPropertyInstance> queryBuilder = queryBuilder();
                // Same pattern as the opening-checklist query but on
                // TICKET_WITH_CLOSING_CHECKLIST_ID_FK.
                queryBuilder.where(Properties.TicketWithClosingChecklistIdFK.eq(null));
                dbTicket_ChecklistCloseTicketDynPropInstancesQuery = queryBuilder.build();
            }
        }
        Query<DbDynamicPropertyInstance> query = dbTicket_ChecklistCloseTicketDynPropInstancesQuery.forCurrentThread();
        query.setParameter(0, dbTicketIdFK);
        return query.list();
    }

    /**
     * SQL text built once by getSelectDeep and reused by loadDeep and queryDeep.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Aliases fix the column order: this entity's columns under T, then template T0, task
            // T1, opening ticket T2, closing ticket T3; loadCurrentDeep walks the cursor in
            // exactly that order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getDbDynamicPropertyTemplateDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getDbTaskDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getDbTicketDao().getAllColumns());
            builder.append(',');
            // DB_TICKET is selected twice under different aliases because two separate FK columns
            // point at it.
            SqlUtils.appendColumns(builder, "T3", daoSession.getDbTicketDao().getAllColumns());
            builder.append(" FROM DB_DYNAMIC_PROPERTY_INSTANCE T");
            // LEFT JOIN keeps instances whose FK is null or matches no row, in which case the
            // joined columns come back NULL.
            builder.append(" LEFT JOIN DB_DYNAMIC_PROPERTY_TEMPLATE T0 ON T.\"DYNAMIC_PROPERTY_TEMPLATE_ID_FK\"=T0.\"_id\"");
            builder.append(" LEFT JOIN DB_TASK T1 ON T.\"TASK_ID_FK\"=T1.\"_id\"");
            builder.append(" LEFT JOIN DB_TICKET T2 ON T.\"TICKET_WITH_OPENING_CHECKLIST_ID_FK\"=T2.\"_id\"");
            builder.append(" LEFT JOIN DB_TICKET T3 ON T.\"TICKET_WITH_CLOSING_CHECKLIST_ID_FK\"=T3.\"_id\"");
            // The trailing space lets callers append a clause directly, as loadDeep does with
            // WHERE; queryDeep appends the caller's text unchanged, so it must begin with a clause
            // keyword.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected DbDynamicPropertyInstance loadCurrentDeep(Cursor cursor, boolean lock) {
        // Offset 0 reads the columns under alias T, and the lock flag is passed through to the
        // base loader.
        DbDynamicPropertyInstance entity = loadCurrent(cursor, 0, lock);
        // With 11 columns here, the template block starts at cursor index 11; each later block
        // starts after the summed column counts of the blocks before it.
        int offset = getAllColumns().length;

        DbDynamicPropertyTemplate dbDynamicPropertyTemplate = loadCurrentOther(daoSession.getDbDynamicPropertyTemplateDao(), cursor, offset);
        entity.setDynamicPropertyTemplate(dbDynamicPropertyTemplate);
        offset += daoSession.getDbDynamicPropertyTemplateDao().getAllColumns().length;

        DbTask task = loadCurrentOther(daoSession.getDbTaskDao(), cursor, offset);
        entity.setTask(task);
        offset += daoSession.getDbTaskDao().getAllColumns().length;

        DbTicket ticketWithOpeningChecklist = loadCurrentOther(daoSession.getDbTicketDao(), cursor, offset);
        entity.setTicketWithOpeningChecklist(ticketWithOpeningChecklist);
        offset += daoSession.getDbTicketDao().getAllColumns().length;

        // No offset increment follows because nothing comes after the closing-ticket block in the
        // SELECT.
        DbTicket ticketWithClosingChecklist = loadCurrentOther(daoSession.getDbTicketDao(), cursor, offset);
        entity.setTicketWithClosingChecklist(ticketWithClosingChecklist);

        return entity;
    }

    public DbDynamicPropertyInstance loadDeep(Long key) {
        // assertSinglePk guards the WHERE built below, which compares the primary key column with
        // a single argument.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        // The key is passed as a string argument; SQLite's type affinity converts it for
        // comparison with the INTEGER _id column.
        String[] keyArray = new String[]{key.toString()};
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // Returns null when no row matches, and more than one row raises IllegalStateException
            // reporting the count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // true is passed as the lock flag here, whereas loadAllDeepFromCursor passes false
            // because it already holds the identity scope lock for its whole loop.
            return loadCurrentDeep(cursor, true);
        } finally {
            // finally closes the cursor on every exit: no row, more than one row, or success.
            cursor.close();
        }
    }

    /**
     * Reads all available rows from the given cursor and returns a list of new DbDynamicPropertyInstance objects.
     */
    public List<DbDynamicPropertyInstance> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes both the list and the identity scope reservation; an empty cursor skips
        // locking and returns an empty list.
        int count = cursor.getCount();
        List<DbDynamicPropertyInstance> list = new ArrayList<DbDynamicPropertyInstance>(count);

        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // Locking once around the loop instead of per row is why loadCurrentDeep is called
                // with lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally means an exception while reading a row does not leave the
                // identity scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    /**
     * Takes ownership of the cursor and closes it even if reading fails, so callers must not use
     * it afterwards.
     */
    protected List<DbDynamicPropertyInstance> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }


    /**
     * A raw-style query where you can pass any WHERE clause and arguments.
     */
    public List<DbDynamicPropertyInstance> queryDeep(String where, String... selectionArgs) {
        // where is appended after the deep SELECT, so column references need the aliases, e.g.
        // queryDeep("WHERE T.\"TASK_ID_FK\"=?", "5") returns task 5's instances with their related
        // rows filled.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArgs);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
