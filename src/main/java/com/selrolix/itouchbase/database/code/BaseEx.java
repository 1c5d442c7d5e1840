/*
 * Stores web API records as local greenDAO rows and turns rows back into API objects, matching the
 * two by a server id column. The constructor takes the database and the entity's DAO from the App,
 * so the App must be set up before any subclass is created. Lookups by server id feed
 * insertOrReplace, which gives an incoming entity the local id of an existing row so that a
 * re-sync replaces that row. Subclasses supply buildCore for the API-to-row direction and build
 * for the reverse.
 */
package com.selrolix.itouchbase.database.code;

import android.database.sqlite.SQLiteDatabase;

import com.selrolix.itouchbase.App;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public abstract class BaseEx<DbType extends IDbObjectHaveServerOIdKey, DbTypeDao extends AbstractDao<DbType, Long>> {

    protected DbTypeDao dao;
    private Class<DbType> dbTypeParameterClass;
    private SQLiteDatabase db;
    private App app;
    private Property serverOIdProperty;

    public BaseEx(App app, Property serverOIdProperty, Class<DbType> dbTypeParameterClass) {

        this.app = app;
        this.db = this.app.getDatabase();

        this.dbTypeParameterClass = dbTypeParameterClass;
        // The DAO is fetched from the App's DAO session by entity class and cast to the DAO type
        // argument.
        dao = (DbTypeDao) this.app.getDaoSession().getDao(dbTypeParameterClass);

        this.serverOIdProperty = serverOIdProperty;
    }

    public final DbType getByServerOId(Long serverOId) {
        if (serverOId == null) return null;
        // A null id returns null without a query; greenDAO's unique() gives null when no row
        // matches and throws if several rows share the server id.
        return getDao().queryBuilder().where(this.serverOIdProperty.eq(serverOId)).unique();
    }

    public final DbType getMandatoryByServerOId(Long serverOId) {
        DbType result = getByServerOId(serverOId);

        if (result == null) {
            // Used where a missing row must stop the caller instead of yielding null.
            throw new RuntimeException("Record not found exception");
        }

        return result;
    }

    public final List<DbType> getByServerOId(List<Long> serverOIds) {
        // Server ids with no row are simply absent from the result, and the list is not
        // necessarily in the order of serverOIds.
        return getDao().queryBuilder().where(this.serverOIdProperty.in(serverOIds)).list();
    }


    public final DbType insertOrReplace(DbType entity) {
        // reuse the local id of an existing record with the same server id
        if (entity.getId() == null) {
            DbType tmp = getByServerOId(entity.getServerOId());
            if (tmp != null) {
                entity.setId(tmp.getId());
            }
        }
        // greenDAO returns the row id, which is written back so a new entity carries its generated
        // id to the caller.
        entity.setId(dao.insertOrReplace(entity));

        return entity;
    }


    public abstract IJSDbDeserialized build(DbType object);
    protected abstract DbType buildCore(IJSDbDeserialized jsobject, Long id,  Object... params);

    public boolean deleteDeep(DbType item)
    {
        // Relations are unlinked before the row is deleted; the result reports only the unlink
        // outcome, not the delete.
        boolean unlinked = item.unlinkRelations();
        getDao().delete(item);
        return unlinked;
    }

    public App getApp() {
        return app;
    }

    public DbTypeDao getDao() {
        return dao;
    }

    public SQLiteDatabase getDb() {
        return db;
    }
}
