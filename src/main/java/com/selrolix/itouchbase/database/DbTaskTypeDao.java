/*
 * Maps DbTaskType entities to rows of the DB_TASK_TYPE SQLite table and back for the greenDAO
 * AbstractDao base class. The base class calls bindValues to write an entity into an insert or
 * update statement, readKey and readEntity to build or refill entities from cursor rows, and
 * updateKeyAfterInsert to store the new row id. Two converters turn the filingOn and
 * taskTypeBehaviour enums into integer columns and back, and the same instances serve every write
 * and read. The two _query methods answer asset and asset-type relation lookups. Each lazily
 * builds a join query once, then rebinds its single parameter on every call.
 */
package com.selrolix.itouchbase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selrolix.itouchbase.database.customTypesConverters.TaskTypeBehaviourConverter;
import com.selrolix.itouchbase.database.customTypesConverters.TaskTypeTicketFilingOnConverter;
import com.selrolix.itouchbase.database.enums.TaskTypeBehaviour;
import com.selrolix.itouchbase.database.enums.TaskTypeTicketFilingOn;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "DB_TASK_TYPE".
*/
public class DbTaskTypeDao extends AbstractDao<DbTaskType, Long> {

	/**
	 * Must stay equal to the quoted table name in the createTable and dropTable SQL, which write
	 * the name out instead of using this constant.
	 */
	public static final String TABLENAME = "DB_TASK_TYPE";

	/**
	 * Properties of entity DbTaskType.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * The first Property argument is the 0-based column position used with the cursor offset
		 * in readEntity; bindValues uses that position plus one, so description (3) is read at
		 * offset + 3 and bound at index 4.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property ServerOId = new Property(1, Long.class, "serverOId", false, "serverOId");
		public final static Property FilingOn = new Property(2, Integer.class, "filingOn", false, "filingOn");
		public final static Property Description = new Property(3, String.class, "description", false, "description");
		public final static Property IsTaskTypeTicket = new Property(4, boolean.class, "isTaskTypeTicket", false, "isTaskTypeTicket");
		public final static Property UseWithGenericTickets = new Property(5, boolean.class, "useWithGenericTickets", false, "useWithGenericTickets");
		public final static Property TaskPlanServerOId = new Property(6, Long.class, "taskPlanServerOId", false, "taskPlanServerOId");
		public final static Property TaskTypeBehaviour = new Property(7, Integer.class, "taskTypeBehaviour", false, "taskTypeBehaviour");
	}

	/**
	 * Stays null when the one-argument constructor is used, and attachEntity then passes that null
	 * on to each entity.
	 */
	private DaoSession daoSession;

	/**
	 * Shared by both bindValues overloads and both readEntity methods, so each enum makes a round
	 * trip through the same integer mapping.
	 */
	private final TaskTypeTicketFilingOnConverter filingOnConverter = new TaskTypeTicketFilingOnConverter();
	private final TaskTypeBehaviourConverter taskTypeBehaviourConverter = new TaskTypeBehaviourConverter();

	public DbTaskTypeDao(DaoConfig config) {
		super(config);
	}
	
	public DbTaskTypeDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
		this.daoSession = daoSession;
	}
	

	/** @throws android.database.sqlite.SQLiteException Any DB error occurs. */
	public static void createTable(Database db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
		// an existing table does nothing instead of failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Column order here must match the Property positions and the bind and cursor indexes
		// below; only the two boolean columns are NOT NULL, which is why readEntity reads them
		// without an isNull check.
		db.execSQL("CREATE TABLE " + constraint + "\"DB_TASK_TYPE\" (" + //
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"\"serverOId\" INTEGER," + // 1: serverOId
				"\"filingOn\" INTEGER," + // 2: filingOn
				"\"description\" TEXT," + // 3: description
				"\"isTaskTypeTicket\" INTEGER NOT NULL ," + // 4: isTaskTypeTicket
				"\"useWithGenericTickets\" INTEGER NOT NULL ," + // 5: useWithGenericTickets
				"\"taskPlanServerOId\" INTEGER," + // 6: taskPlanServerOId
				"\"taskTypeBehaviour\" INTEGER);"); // 7: taskTypeBehaviour
	}

	/** @throws android.database.sqlite.SQLiteException Any DB error occurs. */
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_TASK_TYPE\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, DbTaskType entity) {
		// The statement may be reused across entities, so old bindings are cleared first;
		// otherwise a null field here would keep the previous entity's value instead of becoming
		// NULL.
		stmt.clearBindings();
 
		Long id = entity.getId();
		// A null id is left unbound and therefore inserted as NULL, which lets the INTEGER PRIMARY
		// KEY AUTOINCREMENT column pick the next id.
		if (id != null) {
			stmt.bindLong(1, id);
		}
 
		Long serverOId = entity.getServerOId();
		if (serverOId != null) {
			stmt.bindLong(2, serverOId);
		}
 
		TaskTypeTicketFilingOn filingOn = entity.getFilingOn();
		if (filingOn != null) {
			stmt.bindLong(3, filingOnConverter.convertToDatabaseValue(filingOn));
		}
 
		String description = entity.getDescription();
		if (description != null) {
			stmt.bindString(4, description);
		}
		// Booleans are stored as 1 or 0 in the NOT NULL integer columns; readEntity turns any
		// nonzero value back into true.
		stmt.bindLong(5, entity.getIsTaskTypeTicket() ? 1L: 0L);
		stmt.bindLong(6, entity.getUseWithGenericTickets() ? 1L: 0L);
 
		Long taskPlanServerOId = entity.getTaskPlanServerOId();
		if (taskPlanServerOId != null) {
			stmt.bindLong(7, taskPlanServerOId);
		}
 
		TaskTypeBehaviour taskTypeBehaviour = entity.getTaskTypeBehaviour();
		if (taskTypeBehaviour != null) {
			stmt.bindLong(8, taskTypeBehaviourConverter.convertToDatabaseValue(taskTypeBehaviour));
		}
	}

	/**
	 * Same binding as the DatabaseStatement overload, written for a plain SQLiteStatement; a
	 * column change must be made in both overloads.
	 */
	@Override
	protected final void bindValues(SQLiteStatement stmt, DbTaskType entity) {
		stmt.clearBindings();
 
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
 
		Long serverOId = entity.getServerOId();
		if (serverOId != null) {
			stmt.bindLong(2, serverOId);
		}
 
		TaskTypeTicketFilingOn filingOn = entity.getFilingOn();
		if (filingOn != null) {
			stmt.bindLong(3, filingOnConverter.convertToDatabaseValue(filingOn));
		}
 
		String description = entity.getDescription();
		if (description != null) {
			stmt.bindString(4, description);
		}
		stmt.bindLong(5, entity.getIsTaskTypeTicket() ? 1L: 0L);
		stmt.bindLong(6, entity.getUseWithGenericTickets() ? 1L: 0L);
 
		Long taskPlanServerOId = entity.getTaskPlanServerOId();
		if (taskPlanServerOId != null) {
			stmt.bindLong(7, taskPlanServerOId);
		}
 
		TaskTypeBehaviour taskTypeBehaviour = entity.getTaskTypeBehaviour();
		if (taskTypeBehaviour != null) {
			stmt.bindLong(8, taskTypeBehaviourConverter.convertToDatabaseValue(taskTypeBehaviour));
		}
	}

	@Override
	protected final void attachEntity(DbTaskType entity) {
		// After the base class has registered the entity, it is given the session so its lazy
		// relation getters and its delete, refresh and update methods work.
		super.attachEntity(entity);
		entity.__setDaoSession(daoSession);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first column of the entity's block in the row, and a SQL NULL becomes a
		// null Long.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}    

	/** @inheritdoc */
	@Override
	public DbTaskType readEntity(Cursor cursor, int offset) {
		// The offset lets the entity's eight columns start anywhere in a wider joined row; the
		// nullable columns become null, and enum columns are passed through the converters only
		// when they are not NULL.
		DbTaskType entity = new DbTaskType( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // serverOId
			cursor.isNull(offset + 2) ? null : filingOnConverter.convertToEntityProperty(cursor.getInt(offset + 2)), // filingOn
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
			cursor.getShort(offset + 4) != 0, // isTaskTypeTicket
			cursor.getShort(offset + 5) != 0, // useWithGenericTickets
			cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // taskPlanServerOId
			cursor.isNull(offset + 7) ? null : taskTypeBehaviourConverter.convertToEntityProperty(cursor.getInt(offset + 7)) // taskTypeBehaviour
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, DbTaskType entity, int offset) {
		// Fills an existing instance instead of creating one, using the same column positions and
		// null rules as the constructor-based readEntity.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setServerOId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
		entity.setFilingOn(cursor.isNull(offset + 2) ? null : filingOnConverter.convertToEntityProperty(cursor.getInt(offset + 2)));
		entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setIsTaskTypeTicket(cursor.getShort(offset + 4) != 0);
		entity.setUseWithGenericTickets(cursor.getShort(offset + 5) != 0);
		entity.setTaskPlanServerOId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
		entity.setTaskTypeBehaviour(cursor.isNull(offset + 7) ? null : taskTypeBehaviourConverter.convertToEntityProperty(cursor.getInt(offset + 7)));
	 }
	 
	/** @inheritdoc */
	@Override
	protected final Long updateKeyAfterInsert(DbTaskType entity, long rowId) {
		// For an INTEGER PRIMARY KEY column the SQLite row id is the _id value, so the entity gets
		// its new key right after insert.
		entity.setId(rowId);
		return rowId;
	}
	
	/** @inheritdoc */
	@Override
	public Long getKey(DbTaskType entity) {
		// A null entity gives a null key instead of an exception.
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override    
	public boolean hasKey(DbTaskType entity) {
		// An entity without an id has not been inserted yet.
		return entity.getId() != null;
	}

	/** @inheritdoc */
	@Override
	protected final boolean isEntityUpdateable() {
		// Returning true lets the base class write changes to existing rows through update.
		return true;
	}
	
	/** Internal query to resolve the "dbAsset_NotScheduledTaskTypes" to-many relationship of DbAsset. */
	public List<DbTaskType> _queryDbAsset_NotScheduledTaskTypes(Long dbAssetIdFK) {
		// The lock makes sure only one thread builds and stores the shared query; the value passed
		// to eq here is only the first parameter value, because each call sets its own value
		// below.
		synchronized (this) {
			if (dbAsset_NotScheduledTaskTypesQuery == null) {
				QueryBuilder<DbTaskType> queryBuilder = queryBuilder();
				// Joins through DBNotScheduledTaskTypes on its DbTaskTypeIdFK column and keeps the
				// task types whose join row has the given asset id.
				queryBuilder.join(DBNotScheduledTaskTypes.class, DBNotScheduledTaskTypesDao.Properties.DbTaskTypeIdFK)
					.where(DBNotScheduledTaskTypesDao.Properties.DbAssetIdFK.eq(dbAssetIdFK));
				dbAsset_NotScheduledTaskTypesQuery = queryBuilder.build();
			}
		}
		// forCurrentThread gives this thread its own query instance, so setting parameter 0 here
		// does not change a list call running on another thread.
		Query<DbTaskType> query = dbAsset_NotScheduledTaskTypesQuery.forCurrentThread();
		query.setParameter(0, dbAssetIdFK);
		return query.list();
	}

	/** Internal query to resolve the "dbAssetType_TaskTypes" to-many relationship of DbAssetType. */
	public List<DbTaskType> _queryDbAssetType_TaskTypes(Long dbAssetTypeIdFK) {
		synchronized (this) {
			if (dbAssetType_TaskTypesQuery == null) {
				QueryBuilder<DbTaskType> queryBuilder = queryBuilder();
				// Same pattern as above through the DbAssetTypeDbTaskType join table, filtered on
				// the asset type id.
				queryBuilder.join(DbAssetTypeDbTaskType.class, DbAssetTypeDbTaskTypeDao.Properties.DbTaskTypeIdFK)
					.where(DbAssetTypeDbTaskTypeDao.Properties.DbAssetTypeIdFK.eq(dbAssetTypeIdFK));
				dbAssetType_TaskTypesQuery = queryBuilder.build();
			}
		}
		Query<DbTaskType> query = dbAssetType_TaskTypesQuery.forCurrentThread();
		query.setParameter(0, dbAssetTypeIdFK);
		return query.list();
	}

	/**
	 * Both queries start as null and are built on the first call of their _query method, then
	 * reused.
	 */
	private Query<DbTaskType> dbAsset_NotScheduledTaskTypesQuery;

	private Query<DbTaskType> dbAssetType_TaskTypesQuery;

}
