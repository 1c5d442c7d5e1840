/*
 * Stores dynamic property templates and points their predefined values at the saved template.
 * insertOrReplace first checks that every listed predefined value server id has a local row and
 * throws before any write if not. Inside a transaction it then saves the template through the base
 * method and re-saves each predefined value with its template set. The reverse build lists the
 * server ids of the template's predefined values.
 */
package com.selrolix.itouchbase.database.code;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbDynamicPropertyTemplate;
import com.selrolix.itouchbase.database.DbDynamicPropertyTemplateDao;
import com.selrolix.itouchbase.database.DbPredefinedValue;
import com.selrolix.itouchbase.database.DbPredefinedValueDao;
import com.selrolix.itouchbase.webapi.pojo.JSDbDynamicPropertyTemplate;

import java.util.ArrayList;
import java.util.List;

public class DbDynamicPropertyTemplateEx extends BaseEx<DbDynamicPropertyTemplate, DbDynamicPropertyTemplateDao> {

    private static DbDynamicPropertyTemplateEx instance = null;

    public static DbDynamicPropertyTemplateEx getInstance() {
        if (instance == null) {
            instance = new DbDynamicPropertyTemplateEx();
        }
        return instance;
    }

    public DbDynamicPropertyTemplateEx() {
        super(App.getInstance(),  DbDynamicPropertyTemplateDao.Properties.ServerOId, DbDynamicPropertyTemplate.class);
    }


    public DbDynamicPropertyTemplate build(JSDbDynamicPropertyTemplate object, Long id) {
        return buildCore(object, id);
    }

    public JSDbDynamicPropertyTemplate build(DbDynamicPropertyTemplate object) {
        JSDbDynamicPropertyTemplate ret = new JSDbDynamicPropertyTemplate();
        ret.serverOId = object.getServerOId();
        ret.required = object.getRequired();
        ret.order = object.getOrder();
        ret.caption = object.getCaption();
        ret.type = object.getType();
        ret.defaultValue = object.getDefaultValue();
        ret.predefinedValuesServerOIds = new ArrayList<Long>();
        for (DbPredefinedValue dbpv : object.getPredefinedValues())
        {
            // The list is filled from getServerOId() of each value.
            ret.predefinedValuesServerOIds.add(dbpv.getServerOId());
        }

        return ret;
    }

    @Override
    protected DbDynamicPropertyTemplate buildCore(IJSDbDeserialized jsobject, Long id, Object... params) {
        JSDbDynamicPropertyTemplate o = (JSDbDynamicPropertyTemplate)jsobject;
        return new DbDynamicPropertyTemplate(
                id,
                o.required,
                o.order,
                o.caption,
                o.type,
                o.serverOId,
                o.defaultValue,
                o.objectTypeValueOId,
                o.valuesObjectType
                );
    }

    /**
     * This initializer runs after the base constructor and takes the DAO from the App's DAO
     * session.
     */
    private DbPredefinedValueDao pvdao = App.getInstance().getDaoSession().getDbPredefinedValueDao();

    public DbDynamicPropertyTemplate insertOrReplace(JSDbDynamicPropertyTemplate object)
    {
        // The template is built before the transaction starts, with a null id so the base
        // insertOrReplace can match by server id.
        DbDynamicPropertyTemplate tobj = build(object, null);

        List<DbPredefinedValue> lpv = DbPredefinedValueEx.getInstance().getByServerOId(object.predefinedValuesServerOIds);
        // The counts must match: with ids [4, 9, 12] and only 4 and 9 stored, 2 is not 3 and the
        // call throws; a repeated id such as [5, 5] also gives 1 row against 2 ids and throws.
        if (lpv.size() != object.predefinedValuesServerOIds.size())
            throw new RuntimeException("DbDynamicPropertyTemplate insertOrReplace bad referential integrity");

        try {
            getDb().beginTransaction();

            // The template is saved first so that it has a local id before the predefined values
            // reference it.
            DbDynamicPropertyTemplate dp =insertOrReplace(tobj);
            //now fixup list of DbPredefinedValue
            for (DbPredefinedValue p : lpv)
            {
                p.setDynamicPropertyTemplate(dp);
                // Each predefined value is written back so its link to this template is stored.
                pvdao.insertOrReplace(p);
            }

            getDb().setTransactionSuccessful();

            return dp;
        }
        catch (Exception ex)
        {
            // A failure inside the transaction returns null and rolls back, unlike the integrity
            // check above, which throws.
            return null;
        }
        finally {
            getDb().endTransaction();
        }
    }

}
