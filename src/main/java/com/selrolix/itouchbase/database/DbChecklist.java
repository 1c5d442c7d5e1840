package com.selrolix.itouchbase.database;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "DB_CHECKLIST".
*/
public class DbChecklist implements Serializable, IDbObjectHaveServerOIdKey {

    static final long serialVersionUID = 636850660716937469L;

    private Long id;
    private boolean tagConfirmation;
    private Long serverOId;
    private int revision;
    private Long taskTypeIdFK;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private DbTaskType taskType;
    private transient Long taskType__resolvedKey;

    private List<DbDynamicPropertyTemplate> dynamicPropertyTemplates;

    public DbChecklist() {
    }

    public DbChecklist(Long id, boolean tagConfirmation, Long serverOId, int revision, Long taskTypeIdFK) {
        this.id = id;
        this.tagConfirmation = tagConfirmation;
        this.serverOId = serverOId;
        this.revision = revision;
        this.taskTypeIdFK = taskTypeIdFK;
    }

    @Override
    public Long getServerOId() {
        return serverOId;
    }

    @Override
    public boolean unlinkRelations() {
        final DaoSession session = App.getInstance().getDaoSession();
        for (DbChecklistDbDynamicPropertyTemplate link : session.queryBuilder(DbChecklistDbDynamicPropertyTemplate.class)
                .where(DbChecklistDbDynamicPropertyTemplateDao.Properties.DbChecklistIdFK.eq(this.getId()))
                .list()) {
            session.delete(link);
        }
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

    public boolean getTagConfirmation() {
        return tagConfirmation;
    }

    public void setTagConfirmation(boolean tagConfirmation) {
        this.tagConfirmation = tagConfirmation;
    }

    public void setServerOId(Long serverOId) {
        this.serverOId = serverOId;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public Long getTaskTypeIdFK() {
        return taskTypeIdFK;
    }

    public void setTaskTypeIdFK(Long taskTypeIdFK) {
        this.taskTypeIdFK = taskTypeIdFK;
    }

    /** To-one relationship, resolved on first access. */
    public DbTaskType getTaskType() {
        Long __key = this.taskTypeIdFK;
        if (taskType__resolvedKey == null || !taskType__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbTaskTypeDao targetDao = daoSession.getDbTaskTypeDao();
            DbTaskType taskTypeNew = targetDao.load(__key);
            synchronized (this) {
                taskType = taskTypeNew;
                taskType__resolvedKey = __key;
            }
        }
        return taskType;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DbDynamicPropertyTemplate> getDynamicPropertyTemplates() {
        if (dynamicPropertyTemplates == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbDynamicPropertyTemplateDao targetDao = daoSession.getDbDynamicPropertyTemplateDao();
            List<DbDynamicPropertyTemplate> dynamicPropertyTemplatesNew = targetDao._queryDbChecklist_DynamicPropertyTemplates(id);
            synchronized (this) {
                if (dynamicPropertyTemplates == null) {
                    dynamicPropertyTemplates = dynamicPropertyTemplatesNew;
                }
            }
        }
        return dynamicPropertyTemplates;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
