/*
 * Lists the greenDAO DAO classes of the application database as Class objects in one public static
 * array.
 */
package com.selrolix.itouchbase.database;

/**
 * All DAO classes of the application.
 *
 */

public class DbApplicationDAOs {

    /**
     * Nineteen entries come before the blank line and three after it; each of the last three is
     * named after two entity types.
     */
    public static Class[] AllDAOClasses = new Class[]{
            DbAppPreferenceDao.class,
            DbAssetDao.class,
            DbAssetTypeDao.class,
            DbAttachmentDao.class,
            DbChecklistDao.class,
            DbClientTransactionDao.class,
            DbDomainDao.class,
            DbDynamicPropertyInstanceDao.class,
            DbDynamicPropertyTemplateDao.class,
            DbLiteActivityDao.class,
            DbLocationDao.class,
            DbLocationDefinitionDao.class,
            DbNavigationTagDao.class,
            DBNotScheduledTaskTypesDao.class,
            DbPredefinedValueDao.class,
            DbTaskDao.class,
            DbTaskTypeDao.class,
            DbTicketDao.class,
            DbTopicDao.class,

            DbAssetTypeDbTaskTypeDao.class,
            DbChecklistDbDynamicPropertyTemplateDao.class,
            DbDynamicPropertyInstanceDbPredefinedValueDao.class
    };
}
