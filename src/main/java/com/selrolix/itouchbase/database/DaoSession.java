/*
 * Builds one greenDAO session over a single Database and gives each of the twenty-two entity DAOs
 * its own copy of its DaoConfig, with an identity scope of the requested type. The constructor
 * works in three phases: it clones and scopes every config, builds every DAO from its config and
 * this session, then registers each DAO under its entity class so the inherited generic methods
 * can route an entity to its DAO. clear() empties the per-entity caches held in those configs. The
 * getters hand out the DAOs built once in the constructor.
 */
package com.selrolix.itouchbase.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Every field is final and set only in the constructor, so a session's configs and DAOs never
 * change after construction; a different identity scope type needs a new session.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies, each holding the table metadata and the identity scope that
     * clear() empties.
     */
    private final DaoConfig dbAppPreferenceDaoConfig;
    private final DaoConfig dbAssetDaoConfig;
    private final DaoConfig dbAssetTypeDaoConfig;
    private final DaoConfig dbAssetTypeDbTaskTypeDaoConfig;
    private final DaoConfig dbAttachmentDaoConfig;
    private final DaoConfig dbChecklistDaoConfig;
    private final DaoConfig dbChecklistDbDynamicPropertyTemplateDaoConfig;
    private final DaoConfig dbClientTransactionDaoConfig;
    private final DaoConfig dbDomainDaoConfig;
    private final DaoConfig dbDynamicPropertyInstanceDaoConfig;
    private final DaoConfig dbDynamicPropertyInstanceDbPredefinedValueDaoConfig;
    private final DaoConfig dbDynamicPropertyTemplateDaoConfig;
    private final DaoConfig dbLiteActivityDaoConfig;
    private final DaoConfig dbLocationDaoConfig;
    private final DaoConfig dbLocationDefinitionDaoConfig;
    private final DaoConfig dbNavigationTagDaoConfig;
    private final DaoConfig dBNotScheduledTaskTypesDaoConfig;
    private final DaoConfig dbPredefinedValueDaoConfig;
    private final DaoConfig dbTaskDaoConfig;
    private final DaoConfig dbTaskTypeDaoConfig;
    private final DaoConfig dbTicketDaoConfig;
    private final DaoConfig dbTopicDaoConfig;

    /**
     * One DAO per entity, each bound to the matching config above and to this session; the getters
     * return these same instances for the session's lifetime.
     */
    private final DbAppPreferenceDao dbAppPreferenceDao;
    private final DbAssetDao dbAssetDao;
    private final DbAssetTypeDao dbAssetTypeDao;
    private final DbAssetTypeDbTaskTypeDao dbAssetTypeDbTaskTypeDao;
    private final DbAttachmentDao dbAttachmentDao;
    private final DbChecklistDao dbChecklistDao;
    private final DbChecklistDbDynamicPropertyTemplateDao dbChecklistDbDynamicPropertyTemplateDao;
    private final DbClientTransactionDao dbClientTransactionDao;
    private final DbDomainDao dbDomainDao;
    private final DbDynamicPropertyInstanceDao dbDynamicPropertyInstanceDao;
    private final DbDynamicPropertyInstanceDbPredefinedValueDao dbDynamicPropertyInstanceDbPredefinedValueDao;
    private final DbDynamicPropertyTemplateDao dbDynamicPropertyTemplateDao;
    private final DbLiteActivityDao dbLiteActivityDao;
    private final DbLocationDao dbLocationDao;
    private final DbLocationDefinitionDao dbLocationDefinitionDao;
    private final DbNavigationTagDao dbNavigationTagDao;
    private final DBNotScheduledTaskTypesDao dBNotScheduledTaskTypesDao;
    private final DbPredefinedValueDao dbPredefinedValueDao;
    private final DbTaskDao dbTaskDao;
    private final DbTaskTypeDao dbTaskTypeDao;
    private final DbTicketDao dbTicketDao;
    private final DbTopicDao dbTopicDao;

    /**
     * The type argument decides whether the DAOs cache loaded entities by key: Session keeps one
     * object per row, and None caches nothing. daoConfigMap must hold a config for every DAO class
     * used here, because a missing key makes get return null and the clone call then throws
     * NullPointerException before any DAO exists.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Hands the database to the base session, whose generic insert, load and transaction
        // helpers run against it.
        super(db);

        // Each config is cloned from the map before its scope is set, so the scope belongs to this
        // session's copy and clear() acts only on that copy.
        dbAppPreferenceDaoConfig = daoConfigMap.get(DbAppPreferenceDao.class).clone();
        dbAppPreferenceDaoConfig.initIdentityScope(type);

        dbAssetDaoConfig = daoConfigMap.get(DbAssetDao.class).clone();
        dbAssetDaoConfig.initIdentityScope(type);

        dbAssetTypeDaoConfig = daoConfigMap.get(DbAssetTypeDao.class).clone();
        dbAssetTypeDaoConfig.initIdentityScope(type);

        dbAssetTypeDbTaskTypeDaoConfig = daoConfigMap.get(DbAssetTypeDbTaskTypeDao.class).clone();
        dbAssetTypeDbTaskTypeDaoConfig.initIdentityScope(type);

        dbAttachmentDaoConfig = daoConfigMap.get(DbAttachmentDao.class).clone();
        dbAttachmentDaoConfig.initIdentityScope(type);

        dbChecklistDaoConfig = daoConfigMap.get(DbChecklistDao.class).clone();
        dbChecklistDaoConfig.initIdentityScope(type);

        // Same clone-then-scope step; the expression only wraps across two lines.
        dbChecklistDbDynamicPropertyTemplateDaoConfig = daoConfigMap.get(DbChecklistDbDynamicPropertyTemplateDao
                .class).clone();
        dbChecklistDbDynamicPropertyTemplateDaoConfig.initIdentityScope(type);

        dbClientTransactionDaoConfig = daoConfigMap.get(DbClientTransactionDao.class).clone();
        dbClientTransactionDaoConfig.initIdentityScope(type);

        dbDomainDaoConfig = daoConfigMap.get(DbDomainDao.class).clone();
        dbDomainDaoConfig.initIdentityScope(type);

        dbDynamicPropertyInstanceDaoConfig = daoConfigMap.get(DbDynamicPropertyInstanceDao.class).clone();
        dbDynamicPropertyInstanceDaoConfig.initIdentityScope(type);

        dbDynamicPropertyInstanceDbPredefinedValueDaoConfig = daoConfigMap.get(DbDynamicPropertyInstanceDbPredefinedValueDao
                .class).clone();
        dbDynamicPropertyInstanceDbPredefinedValueDaoConfig.initIdentityScope(type);

        dbDynamicPropertyTemplateDaoConfig = daoConfigMap.get(DbDynamicPropertyTemplateDao.class).clone();
        dbDynamicPropertyTemplateDaoConfig.initIdentityScope(type);

        dbLiteActivityDaoConfig = daoConfigMap.get(DbLiteActivityDao.class).clone();
        dbLiteActivityDaoConfig.initIdentityScope(type);

        dbLocationDaoConfig = daoConfigMap.get(DbLocationDao.class).clone();
        dbLocationDaoConfig.initIdentityScope(type);

        dbLocationDefinitionDaoConfig = daoConfigMap.get(DbLocationDefinitionDao.class).clone();
        dbLocationDefinitionDaoConfig.initIdentityScope(type);

        dbNavigationTagDaoConfig = daoConfigMap.get(DbNavigationTagDao.class).clone();
        dbNavigationTagDaoConfig.initIdentityScope(type);

        dBNotScheduledTaskTypesDaoConfig = daoConfigMap.get(DBNotScheduledTaskTypesDao.class).clone();
        dBNotScheduledTaskTypesDaoConfig.initIdentityScope(type);

        dbPredefinedValueDaoConfig = daoConfigMap.get(DbPredefinedValueDao.class).clone();
        dbPredefinedValueDaoConfig.initIdentityScope(type);

        dbTaskDaoConfig = daoConfigMap.get(DbTaskDao.class).clone();
        dbTaskDaoConfig.initIdentityScope(type);

        dbTaskTypeDaoConfig = daoConfigMap.get(DbTaskTypeDao.class).clone();
        dbTaskTypeDaoConfig.initIdentityScope(type);

        dbTicketDaoConfig = daoConfigMap.get(DbTicketDao.class).clone();
        dbTicketDaoConfig.initIdentityScope(type);

        dbTopicDaoConfig = daoConfigMap.get(DbTopicDao.class).clone();
        dbTopicDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is scoped, since each DAO takes its config, and
        // the cache inside it, when it is constructed; passing this binds every DAO to the same
        // session.
        dbAppPreferenceDao = new DbAppPreferenceDao(dbAppPreferenceDaoConfig, this);
        dbAssetDao = new DbAssetDao(dbAssetDaoConfig, this);
        dbAssetTypeDao = new DbAssetTypeDao(dbAssetTypeDaoConfig, this);
        dbAssetTypeDbTaskTypeDao = new DbAssetTypeDbTaskTypeDao(dbAssetTypeDbTaskTypeDaoConfig, this);
        dbAttachmentDao = new DbAttachmentDao(dbAttachmentDaoConfig, this);
        dbChecklistDao = new DbChecklistDao(dbChecklistDaoConfig, this);
        dbChecklistDbDynamicPropertyTemplateDao = new DbChecklistDbDynamicPropertyTemplateDao
                (dbChecklistDbDynamicPropertyTemplateDaoConfig, this);
        dbClientTransactionDao = new DbClientTransactionDao(dbClientTransactionDaoConfig, this);
        dbDomainDao = new DbDomainDao(dbDomainDaoConfig, this);
        dbDynamicPropertyInstanceDao = new DbDynamicPropertyInstanceDao(dbDynamicPropertyInstanceDaoConfig, this);
        dbDynamicPropertyInstanceDbPredefinedValueDao = new DbDynamicPropertyInstanceDbPredefinedValueDao
                (dbDynamicPropertyInstanceDbPredefinedValueDaoConfig, this);
        dbDynamicPropertyTemplateDao = new DbDynamicPropertyTemplateDao(dbDynamicPropertyTemplateDaoConfig, this);
        dbLiteActivityDao = new DbLiteActivityDao(dbLiteActivityDaoConfig, this);
        dbLocationDao = new DbLocationDao(dbLocationDaoConfig, this);
        dbLocationDefinitionDao = new DbLocationDefinitionDao(dbLocationDefinitionDaoConfig, this);
        dbNavigationTagDao = new DbNavigationTagDao(dbNavigationTagDaoConfig, this);
        dBNotScheduledTaskTypesDao = new DBNotScheduledTaskTypesDao(dBNotScheduledTaskTypesDaoConfig, this);
        dbPredefinedValueDao = new DbPredefinedValueDao(dbPredefinedValueDaoConfig, this);
        dbTaskDao = new DbTaskDao(dbTaskDaoConfig, this);
        dbTaskTypeDao = new DbTaskTypeDao(dbTaskTypeDaoConfig, this);
        dbTicketDao = new DbTicketDao(dbTicketDaoConfig, this);
        dbTopicDao = new DbTopicDao(dbTopicDaoConfig, this);

        // Maps each entity class to its DAO so inherited calls such as insert(entity) or
        // load(DbTask.class, key) find the right DAO; an entity class left out here would not be
        // found by those calls even though its getter still works.
        registerDao(DbAppPreference.class, dbAppPreferenceDao);
        registerDao(DbAsset.class, dbAssetDao);
        registerDao(DbAssetType.class, dbAssetTypeDao);
        registerDao(DbAssetTypeDbTaskType.class, dbAssetTypeDbTaskTypeDao);
        registerDao(DbAttachment.class, dbAttachmentDao);
        registerDao(DbChecklist.class, dbChecklistDao);
        registerDao(DbChecklistDbDynamicPropertyTemplate.class, dbChecklistDbDynamicPropertyTemplateDao);
        registerDao(DbClientTransaction.class, dbClientTransactionDao);
        registerDao(DbDomain.class, dbDomainDao);
        registerDao(DbDynamicPropertyInstance.class, dbDynamicPropertyInstanceDao);
        registerDao(DbDynamicPropertyInstanceDbPredefinedValue.class, dbDynamicPropertyInstanceDbPredefinedValueDao);
        registerDao(DbDynamicPropertyTemplate.class, dbDynamicPropertyTemplateDao);
        registerDao(DbLiteActivity.class, dbLiteActivityDao);
        registerDao(DbLocation.class, dbLocationDao);
        registerDao(DbLocationDefinition.class, dbLocationDefinitionDao);
        registerDao(DbNavigationTag.class, dbNavigationTagDao);
        registerDao(DBNotScheduledTaskTypes.class, dBNotScheduledTaskTypesDao);
        registerDao(DbPredefinedValue.class, dbPredefinedValueDao);
        registerDao(DbTask.class, dbTaskDao);
        registerDao(DbTaskType.class, dbTaskTypeDao);
        registerDao(DbTicket.class, dbTicketDao);
        registerDao(DbTopic.class, dbTopicDao);
    }

    /**
     * Empties the identity scope of all twenty-two configs, so later loads read rows from the
     * database again instead of returning cached objects. Objects callers already hold are left as
     * they are, but a later load of the same key may return a different instance. This is needed
     * when rows change outside these DAOs, because their caches would otherwise keep the old
     * objects.
     */
    public void clear() {
        dbAppPreferenceDaoConfig.clearIdentityScope();
        dbAssetDaoConfig.clearIdentityScope();
        dbAssetTypeDaoConfig.clearIdentityScope();
        dbAssetTypeDbTaskTypeDaoConfig.clearIdentityScope();
        dbAttachmentDaoConfig.clearIdentityScope();
        dbChecklistDaoConfig.clearIdentityScope();
        dbChecklistDbDynamicPropertyTemplateDaoConfig.clearIdentityScope();
        dbClientTransactionDaoConfig.clearIdentityScope();
        dbDomainDaoConfig.clearIdentityScope();
        dbDynamicPropertyInstanceDaoConfig.clearIdentityScope();
        dbDynamicPropertyInstanceDbPredefinedValueDaoConfig.clearIdentityScope();
        dbDynamicPropertyTemplateDaoConfig.clearIdentityScope();
        dbLiteActivityDaoConfig.clearIdentityScope();
        dbLocationDaoConfig.clearIdentityScope();
        dbLocationDefinitionDaoConfig.clearIdentityScope();
        dbNavigationTagDaoConfig.clearIdentityScope();
        dBNotScheduledTaskTypesDaoConfig.clearIdentityScope();
        dbPredefinedValueDaoConfig.clearIdentityScope();
        dbTaskDaoConfig.clearIdentityScope();
        dbTaskTypeDaoConfig.clearIdentityScope();
        dbTicketDaoConfig.clearIdentityScope();
        dbTopicDaoConfig.clearIdentityScope();
    }

    /**
     * Getters return the instances built in the constructor, never new ones, so all callers of one
     * session share each DAO and its cache.
     */
    public DbAppPreferenceDao getDbAppPreferenceDao() {
        return dbAppPreferenceDao;
    }

    public DbAssetDao getDbAssetDao() {
        return dbAssetDao;
    }

    public DbAssetTypeDao getDbAssetTypeDao() {
        return dbAssetTypeDao;
    }

    public DbAssetTypeDbTaskTypeDao getDbAssetTypeDbTaskTypeDao() {
        return dbAssetTypeDbTaskTypeDao;
    }

    public DbAttachmentDao getDbAttachmentDao() {
        return dbAttachmentDao;
    }

    public DbChecklistDao getDbChecklistDao() {
        return dbChecklistDao;
    }

    public DbChecklistDbDynamicPropertyTemplateDao getDbChecklistDbDynamicPropertyTemplateDao() {
        return dbChecklistDbDynamicPropertyTemplateDao;
    }

    public DbClientTransactionDao getDbClientTransactionDao() {
        return dbClientTransactionDao;
    }

    public DbDomainDao getDbDomainDao() {
        return dbDomainDao;
    }

    public DbDynamicPropertyInstanceDao getDbDynamicPropertyInstanceDao() {
        return dbDynamicPropertyInstanceDao;
    }

    public DbDynamicPropertyInstanceDbPredefinedValueDao getDbDynamicPropertyInstanceDbPredefinedValueDao() {
        return dbDynamicPropertyInstanceDbPredefinedValueDao;
    }

    public DbDynamicPropertyTemplateDao getDbDynamicPropertyTemplateDao() {
        return dbDynamicPropertyTemplateDao;
    }

    public DbLiteActivityDao getDbLiteActivityDao() {
        return dbLiteActivityDao;
    }

    public DbLocationDao getDbLocationDao() {
        return dbLocationDao;
    }

    public DbLocationDefinitionDao getDbLocationDefinitionDao() {
        return dbLocationDefinitionDao;
    }

    public DbNavigationTagDao getDbNavigationTagDao() {
        return dbNavigationTagDao;
    }

    /**
     * This type and getter use an uppercase DB prefix, unlike the others, so a search for getDb
     * misses it.
     */
    public DBNotScheduledTaskTypesDao getDBNotScheduledTaskTypesDao() {
        return dBNotScheduledTaskTypesDao;
    }

    public DbPredefinedValueDao getDbPredefinedValueDao() {
        return dbPredefinedValueDao;
    }

    public DbTaskDao getDbTaskDao() {
        return dbTaskDao;
    }

    public DbTaskTypeDao getDbTaskTypeDao() {
        return dbTaskTypeDao;
    }

    public DbTicketDao getDbTicketDao() {
        return dbTicketDao;
    }

    /**
     * Adding an entity means adding a config field, a DAO field, its three constructor steps, a
     * clear() line and a getter like this one.
     */
    public DbTopicDao getDbTopicDao() {
        return dbTopicDao;
    }

}
