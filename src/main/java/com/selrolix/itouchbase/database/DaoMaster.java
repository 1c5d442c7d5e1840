package com.selrolix.itouchbase.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DbAppPreferenceDao.createTable(db, ifNotExists);
        DbAssetDao.createTable(db, ifNotExists);
        DbAssetTypeDao.createTable(db, ifNotExists);
        DbAssetTypeDbTaskTypeDao.createTable(db, ifNotExists);
        DbAttachmentDao.createTable(db, ifNotExists);
        DbChecklistDao.createTable(db, ifNotExists);
        DbChecklistDbDynamicPropertyTemplateDao.createTable(db, ifNotExists);
        DbClientTransactionDao.createTable(db, ifNotExists);
        DbDomainDao.createTable(db, ifNotExists);
        DbDynamicPropertyInstanceDao.createTable(db, ifNotExists);
        DbDynamicPropertyInstanceDbPredefinedValueDao.createTable(db, ifNotExists);
        DbDynamicPropertyTemplateDao.createTable(db, ifNotExists);
        DbLiteActivityDao.createTable(db, ifNotExists);
        DbLocationDao.createTable(db, ifNotExists);
        DbLocationDefinitionDao.createTable(db, ifNotExists);
        DbNavigationTagDao.createTable(db, ifNotExists);
        DBNotScheduledTaskTypesDao.createTable(db, ifNotExists);
        DbPredefinedValueDao.createTable(db, ifNotExists);
        DbTaskDao.createTable(db, ifNotExists);
        DbTaskTypeDao.createTable(db, ifNotExists);
        DbTicketDao.createTable(db, ifNotExists);
        DbTopicDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        DbAppPreferenceDao.dropTable(db, ifExists);
        DbAssetDao.dropTable(db, ifExists);
        DbAssetTypeDao.dropTable(db, ifExists);
        DbAssetTypeDbTaskTypeDao.dropTable(db, ifExists);
        DbAttachmentDao.dropTable(db, ifExists);
        DbChecklistDao.dropTable(db, ifExists);
        DbChecklistDbDynamicPropertyTemplateDao.dropTable(db, ifExists);
        DbClientTransactionDao.dropTable(db, ifExists);
        DbDomainDao.dropTable(db, ifExists);
        DbDynamicPropertyInstanceDao.dropTable(db, ifExists);
        DbDynamicPropertyInstanceDbPredefinedValueDao.dropTable(db, ifExists);
        DbDynamicPropertyTemplateDao.dropTable(db, ifExists);
        DbLiteActivityDao.dropTable(db, ifExists);
        DbLocationDao.dropTable(db, ifExists);
        DbLocationDefinitionDao.dropTable(db, ifExists);
        DbNavigationTagDao.dropTable(db, ifExists);
        DBNotScheduledTaskTypesDao.dropTable(db, ifExists);
        DbPredefinedValueDao.dropTable(db, ifExists);
        DbTaskDao.dropTable(db, ifExists);
        DbTaskTypeDao.dropTable(db, ifExists);
        DbTicketDao.dropTable(db, ifExists);
        DbTopicDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DbAppPreferenceDao.class);
        registerDaoClass(DbAssetDao.class);
        registerDaoClass(DbAssetTypeDao.class);
        registerDaoClass(DbAssetTypeDbTaskTypeDao.class);
        registerDaoClass(DbAttachmentDao.class);
        registerDaoClass(DbChecklistDao.class);
        registerDaoClass(DbChecklistDbDynamicPropertyTemplateDao.class);
        registerDaoClass(DbClientTransactionDao.class);
        registerDaoClass(DbDomainDao.class);
        registerDaoClass(DbDynamicPropertyInstanceDao.class);
        registerDaoClass(DbDynamicPropertyInstanceDbPredefinedValueDao.class);
        registerDaoClass(DbDynamicPropertyTemplateDao.class);
        registerDaoClass(DbLiteActivityDao.class);
        registerDaoClass(DbLocationDao.class);
        registerDaoClass(DbLocationDefinitionDao.class);
        registerDaoClass(DbNavigationTagDao.class);
        registerDaoClass(DBNotScheduledTaskTypesDao.class);
        registerDaoClass(DbPredefinedValueDao.class);
        registerDaoClass(DbTaskDao.class);
        registerDaoClass(DbTaskTypeDao.class);
        registerDaoClass(DbTicketDao.class);
        registerDaoClass(DbTopicDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

}
