package com.selrolix.itouchbase.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.database.code.DbTaskEx;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own database methods on the local database that App.onCreate opens. */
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

    @Test
    public void recreateDatabaseEmptiesTheTables() {
        DbTopic topic = new DbTopic();
        topic.setSubscribed("news");
        session.getDbTopicDao().insert(topic);

        app.recreateDatabase();

        assertEquals(0, session.getDbTopicDao().count());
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
    public void newTaskGetsAServerOIdBelowEveryStoredOne() {
        DbTaskDao tasks = session.getDbTaskDao();
        assertEquals(Long.valueOf(-1L), DbTaskEx.getInstance().buildNew(1L, 2L, 3L).getServerOId());

        tasks.insert(new DbTask(null, "t", "open", -3L, null, null, new Date(), null, null, null, null, null, null, null, null, null));
        tasks.insert(new DbTask(null, "t", "open", -5L, null, null, new Date(), null, null, null, null, null, null, null, null, null));
        tasks.insert(new DbTask(null, "t", "closed", 8L, null, null, new Date(), new Date(), null, null, null, null, null, null, null, null));

        assertEquals(Long.valueOf(-6L), DbTaskEx.getInstance().buildNew(1L, 2L, 3L).getServerOId());
    }
}
