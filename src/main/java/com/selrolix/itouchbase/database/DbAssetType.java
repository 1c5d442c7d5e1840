package com.selrolix.itouchbase.database;

import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "DB_ASSET_TYPE".
*/
public class DbAssetType implements Serializable, IDbObjectHaveServerOIdKey {

    static final long serialVersionUID = 636850660716937469L;

    private Long id;
    private Long serverOId;
    private String description;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<DbTaskType> taskTypes;

    public DbAssetType() {
    }

    public DbAssetType(Long id, Long serverOId, String description) {
        this.id = id;
        this.serverOId = serverOId;
        this.description = description;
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

    public void setServerOId(Long serverOId) {
        this.serverOId = serverOId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DbTaskType> getTaskTypes() {
        if (taskTypes == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbTaskTypeDao targetDao = daoSession.getDbTaskTypeDao();
            List<DbTaskType> taskTypesNew = targetDao._queryDbAssetType_TaskTypes(id);
            synchronized (this) {
                if (taskTypes == null) {
                    taskTypes = taskTypesNew;
                }
            }
        }
        return taskTypes;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
