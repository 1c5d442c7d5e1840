package com.selrolix.itouchbase.database;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.ToOne;

@Entity (indexes = {
    @Index(value = "serverOId", unique = true)
})
public class DbTask implements Serializable, IDbObjectHaveServerOIdKey{

    static final long serialVersionUID = 636850660716937469L;

    @Id(autoincrement = true)
    private Long id;
    private String title;
    private String description;

    private Long serverOId;

    private String suspensionTimestamp;

    private Long operatorServerOId;
    private Date startTime;
    private Date endTime;
    private Double latitude;
    private Double longitude;
    private Date latLonTimestamp;

    private String startTagUUID;
    private String endTagUUID;

    private Long assetIdFK;

    @ToOne(joinProperty = "assetIdFK")
    private DbAsset asset;

    private Long dbChecklistIdFK;

    @ToOne (joinProperty = "dbChecklistIdFK")
    private DbChecklist checklistInstance;

    private Long taskTypeIdFK;

    @ToOne (joinProperty = "taskTypeIdFK")
    private DbTaskType taskType;

    @ToMany(referencedJoinProperty = "task")
    private List<DbDynamicPropertyInstance> checklistDynamicPropertyInstances;

    @ToMany(referencedJoinProperty = "task")
    private List<DbAttachment> attachments;

    @Override
    public Long getServerOId() {
        return this.serverOId;
    }

    @Override
    public boolean unlinkRelations() {
        DaoSession session = App.getInstance().getDaoSession();

        for (DbDynamicPropertyInstance dPI : getChecklistDynamicPropertyInstances())
            session.delete(dPI);

        for (DbAttachment a : getAttachments())
            session.delete(a);

        return true;
    }

    @Generated(hash = 928185484)
    public DbTask(Long id, String title, String description, Long serverOId,
            String suspensionTimestamp, Long operatorServerOId, Date startTime,
            Date endTime, Double latitude, Double longitude, Date latLonTimestamp,
            String startTagUUID, String endTagUUID, Long assetIdFK,
            Long dbChecklistIdFK, Long taskTypeIdFK) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.serverOId = serverOId;
        this.suspensionTimestamp = suspensionTimestamp;
        this.operatorServerOId = operatorServerOId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.latLonTimestamp = latLonTimestamp;
        this.startTagUUID = startTagUUID;
        this.endTagUUID = endTagUUID;
        this.assetIdFK = assetIdFK;
        this.dbChecklistIdFK = dbChecklistIdFK;
        this.taskTypeIdFK = taskTypeIdFK;
    }
    @Generated(hash = 331619499)
    public DbTask() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getTitle() {
        return this.title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getDescription() {
        return this.description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setServerOId(Long serverOId) {
        this.serverOId = serverOId;
    }
    public String getSuspensionTimestamp() {
        return this.suspensionTimestamp;
    }
    public void setSuspensionTimestamp(String suspensionTimestamp) {
        this.suspensionTimestamp = suspensionTimestamp;
    }
    public Long getOperatorServerOId() {
        return this.operatorServerOId;
    }
    public void setOperatorServerOId(Long operatorServerOId) {
        this.operatorServerOId = operatorServerOId;
    }
    public Date getStartTime() {
        return this.startTime;
    }
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
    public Date getEndTime() {
        return this.endTime;
    }
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
    public Double getLatitude() {
        return this.latitude;
    }
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
    public Double getLongitude() {
        return this.longitude;
    }
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
    public Date getLatLonTimestamp() {
        return this.latLonTimestamp;
    }
    public void setLatLonTimestamp(Date latLonTimestamp) {
        this.latLonTimestamp = latLonTimestamp;
    }
    public String getStartTagUUID() {
        return this.startTagUUID;
    }
    public void setStartTagUUID(String startTagUUID) {
        this.startTagUUID = startTagUUID;
    }
    public String getEndTagUUID() {
        return this.endTagUUID;
    }
    public void setEndTagUUID(String endTagUUID) {
        this.endTagUUID = endTagUUID;
    }
    public Long getAssetIdFK() {
        return this.assetIdFK;
    }
    public void setAssetIdFK(Long assetIdFK) {
        this.assetIdFK = assetIdFK;
    }
    public Long getDbChecklistIdFK() {
        return this.dbChecklistIdFK;
    }
    public void setDbChecklistIdFK(Long dbChecklistIdFK) {
        this.dbChecklistIdFK = dbChecklistIdFK;
    }
    public Long getTaskTypeIdFK() {
        return this.taskTypeIdFK;
    }
    public void setTaskTypeIdFK(Long taskTypeIdFK) {
        this.taskTypeIdFK = taskTypeIdFK;
    }
    @Generated(hash = 764503005)
    private transient Long asset__resolvedKey;
    /** To-one relationship, resolved on first access. */
    @Generated(hash = 1947579977)
    public DbAsset getAsset() {
        Long __key = this.assetIdFK;
        if (asset__resolvedKey == null || !asset__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbAssetDao targetDao = daoSession.getDbAssetDao();
            DbAsset assetNew = targetDao.load(__key);
            synchronized (this) {
                asset = assetNew;
                asset__resolvedKey = __key;
            }
        }
        return asset;
    }
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 1193343397)
    public void setAsset(DbAsset asset) {
        synchronized (this) {
            this.asset = asset;
            assetIdFK = asset == null ? null : asset.getId();
            asset__resolvedKey = assetIdFK;
        }
    }
    @Generated(hash = 292333143)
    private transient Long checklistInstance__resolvedKey;
    /** To-one relationship, resolved on first access. */
    @Generated(hash = 635080803)
    public DbChecklist getChecklistInstance() {
        Long __key = this.dbChecklistIdFK;
        if (checklistInstance__resolvedKey == null
                || !checklistInstance__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbChecklistDao targetDao = daoSession.getDbChecklistDao();
            DbChecklist checklistInstanceNew = targetDao.load(__key);
            synchronized (this) {
                checklistInstance = checklistInstanceNew;
                checklistInstance__resolvedKey = __key;
            }
        }
        return checklistInstance;
    }
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 1800635764)
    public void setChecklistInstance(DbChecklist checklistInstance) {
        synchronized (this) {
            this.checklistInstance = checklistInstance;
            dbChecklistIdFK = checklistInstance == null
                    ? null
                    : checklistInstance.getId();
            checklistInstance__resolvedKey = dbChecklistIdFK;
        }
    }
    @Generated(hash = 1760542345)
    private transient Long taskType__resolvedKey;
    /** To-one relationship, resolved on first access. */
    @Generated(hash = 706634216)
    public DbTaskType getTaskType() {
        Long __key = this.taskTypeIdFK;
        if (taskType__resolvedKey == null
                || !taskType__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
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
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 1535108897)
    public void setTaskType(DbTaskType taskType) {
        synchronized (this) {
            this.taskType = taskType;
            taskTypeIdFK = taskType == null ? null : taskType.getId();
            taskType__resolvedKey = taskTypeIdFK;
        }
    }
    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Generated(hash = 1417882641)
    public List<DbDynamicPropertyInstance> getChecklistDynamicPropertyInstances() {
        if (checklistDynamicPropertyInstances == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbDynamicPropertyInstanceDao targetDao = daoSession
                    .getDbDynamicPropertyInstanceDao();
            List<DbDynamicPropertyInstance> checklistDynamicPropertyInstancesNew = targetDao
                    ._queryDbTask_ChecklistDynamicPropertyInstances(id);
            synchronized (this) {
                if (checklistDynamicPropertyInstances == null) {
                    checklistDynamicPropertyInstances = checklistDynamicPropertyInstancesNew;
                }
            }
        }
        return checklistDynamicPropertyInstances;
    }
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Generated(hash = 1017338653)
    public synchronized void resetChecklistDynamicPropertyInstances() {
        checklistDynamicPropertyInstances = null;
    }

    public List<DbAttachment> getAttachments() {
        if (attachments == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbAttachmentDao targetDao = daoSession.getDbAttachmentDao();
            List<DbAttachment> attachmentsNew = targetDao._queryDbTask_Attachments(id);
            synchronized (this) {
                if (attachments == null) {
                    attachments = attachmentsNew;
                }
            }
        }
        return attachments;
    }

    public synchronized void resetAttachments() {
        attachments = null;
    }
    /** Used for active entity operations. */
    @Generated(hash = 1096062557)
    private transient DbTaskDao myDao;
    @Generated(hash = 1048989257)
    private transient DaoSession daoSession;
    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 128553479)
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }
    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 1942392019)
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }
    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 713229351)
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 42371211)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDbTaskDao() : null;
    }
}
