/*
 * Converts location definitions, which may have a parent definition, between API and local form.
 * An incoming definition goes through build and buildCore with its parent's local id and is stored
 * by the base insertOrReplace, matched by server id. The reverse build sends the parent's server
 * id only when a parent is linked.
 */
package com.selrolix.itouchbase.database.code;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbLocationDefinition;
import com.selrolix.itouchbase.database.DbLocationDefinitionDao;
import com.selrolix.itouchbase.webapi.pojo.JSDbLocationDefinition;

public class DbLocationDefinitionEx extends BaseEx<DbLocationDefinition, DbLocationDefinitionDao> {

    private static DbLocationDefinitionEx instance = null;

    public static DbLocationDefinitionEx getInstance() {
        if (instance == null) {
            instance = new DbLocationDefinitionEx();
        }
        return instance;
    }

    public DbLocationDefinitionEx() {
        super(App.getInstance(),  DbLocationDefinitionDao.Properties.ServerOId, DbLocationDefinition.class);
    }

    /**
     * The parent id becomes params[0], which buildCore passes as the last constructor argument.
     */
    public DbLocationDefinition build(JSDbLocationDefinition object, Long id, Long parentLocationDefinitionId) {
        return buildCore(object, id, parentLocationDefinitionId);
    }

    public IJSDbDeserialized build(DbLocationDefinition object) {
            JSDbLocationDefinition ret = new JSDbLocationDefinition();
            ret.serverOId = object.getServerOId();
            ret.description = object.getDescription();
            // getParentLocationDefinition() is null for a root definition.
            if (object.getParentLocationDefinition() != null) {
                ret.parentServerOId = object.getParentLocationDefinition().getServerOId();
            }
            return ret;
    }

    @Override
    protected DbLocationDefinition buildCore(IJSDbDeserialized jsobject, Long id, Object... params) {
        JSDbLocationDefinition o = (JSDbLocationDefinition)jsobject;

        return new DbLocationDefinition(
                id,
                o.description,
                o.serverOId,
                (Long)params[0]); //parent_id
    }

    public DbLocationDefinition insertOrReplace(JSDbLocationDefinition object, Long parentId)
    {
        // A null id lets the base insertOrReplace reuse the id of a row with the same server id.
        return insertOrReplace(build(object, null, parentId));
    }

    @Override
    public boolean deleteDeep(DbLocationDefinition item) {
        // This override neither unlinks nor deletes the item, and always returns false.
        return false;
    }
}
