package com.selrolix.itouchbase.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.database.code.DbTaskEx;
import com.selrolix.itouchbase.database.enums.ClientTransactionType;
import com.selrolix.itouchbase.managers.database.DbOpenHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.query.WhereCondition;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database that App.onCreate opens, its given SQL and its upgrade path. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private App app;
    private DaoSession session;

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
        app = (App) RuntimeEnvironment.getApplication();
        session = app.getDaoSession();
    }

    private Set<String> columns(String table) {
        Set<String> result = new HashSet<>();
        Cursor c = app.getDatabase().rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        while (c.moveToNext()) {
            result.add(c.getString(1));
        }
        c.close();
        return result;
    }

    private long count(String sql) {
        Cursor c = app.getDatabase().rawQuery(sql, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    @Test
    public void appCreatesEveryTableWithItsColumns() {
        assertTrue(app.getDatabasePath("itouchdata").exists());
        assertEquals(app.getDatabasePath("itouchdata").getPath(), app.getDatabase().getPath());
        assertEquals(22, session.getAllDaos().size());
        for (AbstractDao<?, ?> dao : session.getAllDaos()) {
            assertEquals(dao.getTablename(), new HashSet<>(Arrays.asList(dao.getAllColumns())), columns(dao.getTablename()));
        }
    }

    @Test
    public void recreateDatabaseEmptiesEveryTable() {
        DbTopic topic = new DbTopic();
        topic.setSubscribed("news");
        session.getDbTopicDao().insert(topic);

        app.recreateDatabase();

        assertEquals(0, count("SELECT COUNT(*) FROM DB_TOPIC"));
        for (AbstractDao<?, ?> dao : session.getAllDaos()) {
            assertFalse(columns(dao.getTablename()).isEmpty());
        }
    }

    @Test
    public void appPreferencesInsertTheFirstRowOnce() {
        DbAppPreference first = app.getAppPreferences();

        assertEquals(1, session.getDbAppPreferenceDao().count());
        DbAppPreference stored = session.getDbAppPreferenceDao().loadAll().get(0);
        assertEquals(first.getId(), stored.getId());
        assertTrue(stored.getSynchroRequired());
        long years = (System.currentTimeMillis() - stored.getSynchroLastExecution().getTime()) / (365L * 24 * 3600 * 1000);
        assertEquals(20, years);
        assertEquals(stored.getSynchroLastExecution().getTime(), stored.getSynchroOpLastExecution().getTime(), 1000);
        assertTrue(first == app.getAppPreferences());
    }

    @Test
    public void uploadQueueGroupsOneRowPerOperator() {
        DbClientTransactionDao dao = session.getDbClientTransactionDao();
        dao.insert(new DbClientTransaction(null, ClientTransactionType.CreateTicket, "1;null", 7L, new Date()));
        dao.insert(new DbClientTransaction(null, ClientTransactionType.AssetTag_Link, "2", 7L, new Date()));
        dao.insert(new DbClientTransaction(null, ClientTransactionType.AssetTag_Unlink, "3", 9L, new Date()));

        // the grouping of OperatorRelatedTablesMethods.uploadDeviceData
        List<DbClientTransaction> groups = dao.queryRawCreate("GROUP BY T.operatorServerOId").list();
        assertEquals(2, groups.size());
        Set<Long> operators = new HashSet<>();
        for (DbClientTransaction t : groups) {
            operators.add(t.getOperatorServerOId());
        }
        assertEquals(new HashSet<>(Arrays.asList(7L, 9L)), operators);

        List<DbClientTransaction> queue = dao.queryBuilder()
                .where(DbClientTransactionDao.Properties.OperatorServerOId.eq(7L))
                .orderAsc(DbClientTransactionDao.Properties.Id).list();
        assertEquals(ClientTransactionType.CreateTicket, queue.get(0).getType());
        assertEquals("2", queue.get(1).getForeignClientTableIds());
    }

    @Test
    public void givenTaskAndAssetSqlRunOnTheSchema() {
        DbTaskDao tasks = session.getDbTaskDao();
        assertEquals(Long.valueOf(-1L), DbTaskEx.getInstance().buildNew(1L, 2L, 3L).getServerOId());

        DbChecklist checklist = new DbChecklist(null, false, 40L, 1, null);
        session.getDbChecklistDao().insert(checklist);
        tasks.insert(new DbTask(null, "t", "open", -3L, null, null, new Date(), null, null, null, null, null, null, null, checklist.getId(), null));
        tasks.insert(new DbTask(null, "t", "open", -5L, null, null, new Date(), null, null, null, null, null, null, null, checklist.getId(), null));
        tasks.insert(new DbTask(null, "t", "closed", 8L, null, null, new Date(), new Date(), null, null, null, null, null, null, checklist.getId(), null));
        tasks.insert(new DbTask(null, "t", "no checklist", 9L, null, null, null, null, null, null, null, null, null, null, null, null));

        assertEquals(Long.valueOf(-6L), DbTaskEx.getInstance().buildNew(1L, 2L, 3L).getServerOId());

        // OfflineApiService: open tasks with a checklist, one per description
        List<DbTask> open = tasks.queryRawCreate(",DB_CHECKLIST ck where ck._id=T.DB_CHECKLIST_ID_FK AND T.endTime is null GROUP BY T.description").list();
        assertEquals(1, open.size());
        assertEquals("open", open.get(0).getDescription());

        session.getDbAssetDao().insert(new DbAsset(null, "PUMP-01", "Main pump", null, "SN-77", 1L, null, null, null, null, null, null, null));
        session.getDbAssetDao().insert(new DbAsset(null, "FAN-02", "Roof fan", null, "SN-78", 2L, null, null, null, null, null, null, null));
        List<DbAsset> found = session.getDbAssetDao().queryBuilder().where(
                new WhereCondition.StringCondition("LOWER(code) like ? and  LOWER(description) like ? and  LOWER(serialNumber) like ?",
                        "%pump%", "%main%", "%sn-7%")).list();
        assertEquals(1, found.size());
        assertEquals("PUMP-01", found.get(0).getCode());
    }

    @Test
    public void relationsResolveThroughTheirForeignKeysAndLinkTables() {
        DbTaskType taskType = new DbTaskType(null, 10L, null, "check", false, true, 5L, null);
        session.getDbTaskTypeDao().insert(taskType);
        DbAssetType assetType = new DbAssetType(null, 20L, "pump");
        session.getDbAssetTypeDao().insert(assetType);
        session.getDbAssetTypeDbTaskTypeDao().insert(new DbAssetTypeDbTaskType(null, assetType.getId(), taskType.getId()));

        DbChecklist checklist = new DbChecklist(null, true, 30L, 2, taskType.getId());
        session.getDbChecklistDao().insert(checklist);
        DbDynamicPropertyTemplate template = new DbDynamicPropertyTemplate(null, true, 1, "Pressure", null, 50L, null, null, null);
        session.getDbDynamicPropertyTemplateDao().insert(template);
        session.getDbChecklistDbDynamicPropertyTemplateDao().insert(new DbChecklistDbDynamicPropertyTemplate(null, checklist.getId(), template.getId()));
        DbPredefinedValue value = new DbPredefinedValue(null, "high", 60L, null, null, null);
        value.setDynamicPropertyTemplate(template);
        session.getDbPredefinedValueDao().insert(value);

        session.clear();
        DbChecklist loaded = session.getDbChecklistDao().load(checklist.getId());
        assertEquals(Long.valueOf(10L), loaded.getTaskType().getServerOId());
        assertEquals(1, loaded.getTaskType().getAssetTypes().size());
        assertEquals(1, loaded.getTaskType().getChecklistTemplates().size());
        assertEquals(1, session.getDbAssetTypeDao().load(assetType.getId()).getTaskTypes().size());
        assertEquals("Pressure", loaded.getDynamicPropertyTemplates().get(0).getCaption());
        assertEquals("high", loaded.getDynamicPropertyTemplates().get(0).getPredefinedValues().get(0).getValue());

        loaded.unlinkRelations();
        loaded.getTaskType().unlinkRelations();
        assertEquals(0, session.getDbChecklistDbDynamicPropertyTemplateDao().count());
        assertEquals(0, session.getDbAssetTypeDbTaskTypeDao().count());
    }

    @Test
    public void upgradeKeepsTheRowsOfTheListedTables() {
        session.getDbDomainDao().insert(new DbDomain(null, 1L, "guid", "ORG", "Org", 2L, "Contractor", "dev-1", "salt",
                null, true, null, null, "op", false, false, true, false, null));
        // an older DB_CHECKLIST without the NOT NULL column "revision"
        app.getDatabase().execSQL("DROP TABLE DB_CHECKLIST");
        app.getDatabase().execSQL("CREATE TABLE DB_CHECKLIST (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"tagConfirmation\" INTEGER NOT NULL, \"serverOId\" INTEGER, \"TASK_TYPE_ID_FK\" INTEGER)");
        app.getDatabase().execSQL("INSERT INTO DB_CHECKLIST (tagConfirmation, serverOId) VALUES (1, 77)");

        new DbOpenHelper(app, "itouchdata", null).onUpgrade(new StandardDatabase(app.getDatabase()), 1, 2);

        session.clear();
        assertEquals("dev-1", session.getDbDomainDao().loadAll().get(0).getDeviceId());
        assertTrue(session.getDbDomainDao().loadAll().get(0).getMobileMapsEnabled());
        DbChecklist checklist = session.getDbChecklistDao().queryBuilder().where(DbChecklistDao.Properties.ServerOId.eq(77L)).unique();
        assertTrue(checklist.getTagConfirmation());
        assertEquals(0, checklist.getRevision());
        assertTrue(columns("DB_CHECKLIST").contains("revision"));
    }
}
