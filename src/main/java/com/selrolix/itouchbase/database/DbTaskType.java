package com.selrolix.itouchbase.database;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.database.enums.TaskTypeBehaviour;
import com.selrolix.itouchbase.database.enums.TaskTypeTicketFilingOn;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "DB_TASK_TYPE".
*/
public class DbTaskType implements Serializable, IDbObjectHaveServerOIdKey {

    static final long serialVersionUID = 636850660716937469L;

    private Long id;
    private Long serverOId;
    private TaskTypeTicketFilingOn filingOn;
    private String description;
    private boolean isTaskTypeTicket;
    private boolean useWithGenericTickets;
    private Long taskPlanServerOId;
    private TaskTypeBehaviour taskTypeBehaviour;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<DbAssetType> assetTypes;

    private List<DbChecklist> checklistTemplates;

    public DbTaskType() {
    }

    public DbTaskType(Long id, Long serverOId, TaskTypeTicketFilingOn filingOn, String description, boolean isTaskTypeTicket, boolean useWithGenericTickets, Long taskPlanServerOId, TaskTypeBehaviour taskTypeBehaviour) {
        this.id = id;
        this.serverOId = serverOId;
        this.filingOn = filingOn;
        this.description = description;
        this.isTaskTypeTicket = isTaskTypeTicket;
        this.useWithGenericTickets = useWithGenericTickets;
        this.taskPlanServerOId = taskPlanServerOId;
        this.taskTypeBehaviour = taskTypeBehaviour;
    }

    @Override
    public Long getServerOId() {
        return serverOId;
    }

    @Override
    public boolean unlinkRelations() {
        final DaoSession session = App.getInstance().getDaoSession();
        for (DbAssetTypeDbTaskType link : session.queryBuilder(DbAssetTypeDbTaskType.class)
                .where(DbAssetTypeDbTaskTypeDao.Properties.DbTaskTypeIdFK.eq(this.getId()))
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

    public void setServerOId(Long serverOId) {
        this.serverOId = serverOId;
    }

    public TaskTypeTicketFilingOn getFilingOn() {
        return filingOn;
    }

    public void setFilingOn(TaskTypeTicketFilingOn filingOn) {
        this.filingOn = filingOn;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getIsTaskTypeTicket() {
        return isTaskTypeTicket;
    }

    public void setIsTaskTypeTicket(boolean isTaskTypeTicket) {
        this.isTaskTypeTicket = isTaskTypeTicket;
    }

    public boolean getUseWithGenericTickets() {
        return useWithGenericTickets;
    }

    public void setUseWithGenericTickets(boolean useWithGenericTickets) {
        this.useWithGenericTickets = useWithGenericTickets;
    }

    public Long getTaskPlanServerOId() {
        return taskPlanServerOId;
    }

    public void setTaskPlanServerOId(Long taskPlanServerOId) {
        this.taskPlanServerOId = taskPlanServerOId;
    }

    public TaskTypeBehaviour getTaskTypeBehaviour() {
        return taskTypeBehaviour;
    }

    public void setTaskTypeBehaviour(TaskTypeBehaviour taskTypeBehaviour) {
        this.taskTypeBehaviour = taskTypeBehaviour;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DbAssetType> getAssetTypes() {
        if (assetTypes == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbAssetTypeDao targetDao = daoSession.getDbAssetTypeDao();
            List<DbAssetType> assetTypesNew = targetDao._queryDbTaskType_AssetTypes(id);
            synchronized (this) {
                if (assetTypes == null) {
                    assetTypes = assetTypesNew;
                }
            }
        }
        return assetTypes;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DbChecklist> getChecklistTemplates() {
        if (checklistTemplates == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbChecklistDao targetDao = daoSession.getDbChecklistDao();
            List<DbChecklist> checklistTemplatesNew = targetDao._queryDbTaskType_ChecklistTemplates(id);
            synchronized (this) {
                if (checklistTemplates == null) {
                    checklistTemplates = checklistTemplatesNew;
                }
            }
        }
        return checklistTemplates;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
