package com.selrolix.itouchbase.database;

import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;

import java.io.Serializable;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "DB_LOCATION_DEFINITION".
*/
public class DbLocationDefinition implements Serializable, IDbObjectHaveServerOIdKey {

    static final long serialVersionUID = 636850660716937469L;

    private Long id;
    private String description;
    private Long serverOId;
    private Long parentLocationDefinitionIdFK;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private DbLocationDefinition parentLocationDefinition;
    private transient Long parentLocationDefinition__resolvedKey;

    public DbLocationDefinition() {
    }

    public DbLocationDefinition(Long id, String description, Long serverOId, Long parentLocationDefinitionIdFK) {
        this.id = id;
        this.description = description;
        this.serverOId = serverOId;
        this.parentLocationDefinitionIdFK = parentLocationDefinitionIdFK;
    }

    @Override
    public Long getServerOId() {
        return serverOId;
    }

    @Override
    public boolean unlinkRelations() {
        return true;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setServerOId(Long serverOId) {
        this.serverOId = serverOId;
    }

    public Long getParentLocationDefinitionIdFK() {
        return parentLocationDefinitionIdFK;
    }

    public void setParentLocationDefinitionIdFK(Long parentLocationDefinitionIdFK) {
        this.parentLocationDefinitionIdFK = parentLocationDefinitionIdFK;
    }

    /** To-one relationship, resolved on first access. */
    public DbLocationDefinition getParentLocationDefinition() {
        Long __key = this.parentLocationDefinitionIdFK;
        if (parentLocationDefinition__resolvedKey == null || !parentLocationDefinition__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbLocationDefinitionDao targetDao = daoSession.getDbLocationDefinitionDao();
            DbLocationDefinition parentLocationDefinitionNew = targetDao.load(__key);
            synchronized (this) {
                parentLocationDefinition = parentLocationDefinitionNew;
                parentLocationDefinition__resolvedKey = __key;
            }
        }
        return parentLocationDefinition;
    }

    public void setParentLocationDefinition(DbLocationDefinition parentLocationDefinition) {
        synchronized (this) {
            this.parentLocationDefinition = parentLocationDefinition;
            parentLocationDefinitionIdFK = parentLocationDefinition == null ? null : parentLocationDefinition.getId();
            parentLocationDefinition__resolvedKey = parentLocationDefinitionIdFK;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
