/*
 * Holds one row of the DB_ASSET table as a greenDAO entity, with scalar columns, three foreign
 * keys and lazily loaded relations. Each to-one getter compares its foreign key with the key it
 * last resolved and loads through the DaoSession only when they differ. The to-many getters query
 * once and keep the list until the matching reset method clears it. Every relation getter, the
 * delete, refresh and update helpers, and unlinkRelations (through getTasks) need __setDaoSession
 * to have attached the entity first, otherwise they throw DaoException.
 */
package com.selrolix.itouchbase.database;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.database.enums.AssetStatus;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "DB_ASSET".
*/
public class DbAsset implements Serializable, IDbObjectHaveServerOIdKey {
    /**
     * Declared explicitly so Java serialization does not derive the identifier from the class
     * shape, which would change whenever members change.
     */
    static final long serialVersionUID = 636850660716937469L;

    private Long id;
    private String code;
    private String description;
    private String tagUUID;
    private String serialNumber;

    /**
     * Returned by getServerOId for IDbObjectHaveServerOIdKey and kept apart from the local id used
     * as the row key.
     */
    private Long serverOId;
    private Double latitude;
    private Double longitude;
    private java.util.Date latLonTimestamp;
    private AssetStatus status;
    /**
     * These foreign keys are the stored side of the to-one relations; getAssetType, getLocation
     * and getParent load the related objects from them.
     */
    private Long assetTypeIdFK;
    private Long locationIdFK;
    private Long parentIdFK;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DbAssetDao myDao;

    /**
     * Cached related object plus the key it was loaded for; the cache counts only while that key
     * equals assetTypeIdFK. The object is serialized with the asset but the transient key is not,
     * so after deserialization the next getAssetType reloads it and needs a session.
     */
    private DbAssetType assetType;
    private transient Long assetType__resolvedKey;

    private DbLocation location;
    private transient Long location__resolvedKey;

    private DbAsset parent;
    private transient Long parent__resolvedKey;

    /**
     * Cached to-many lists, null until first access or after a reset; once filled they do not
     * follow later changes in the database.
     */
    private List<DbTask> tasks;
    private List<DbTicket> tickets;

    // not scheduled task filtered for this asset!
    private List<DbTaskType> notScheduledTaskTypes;

    /**
     * Takes every column value but leaves the session unset, so relation getters throw until
     * __setDaoSession runs.
     */
    public DbAsset(Long id, String code, String description, String tagUUID, String serialNumber, Long serverOId, Double latitude, Double longitude, Date latLonTimestamp, AssetStatus status, Long assetTypeIdFK, Long locationIdFK, Long parentIdFK) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.tagUUID = tagUUID;
        this.serialNumber = serialNumber;
        this.serverOId = serverOId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.latLonTimestamp = latLonTimestamp;
        this.status = status;
        this.assetTypeIdFK = assetTypeIdFK;
        this.locationIdFK = locationIdFK;
        this.parentIdFK = parentIdFK;
    }

    public DbAsset() {
    }

    @Override
    public Long getServerOId() {
        return serverOId;
    }

    @Override
    public boolean unlinkRelations() {

        // Deletes go through the application-wide session, but getTasks still needs this entity's
        // own session, so a detached asset throws DaoException here.
        DaoSession daoSession = App.getInstance().getDaoSession();
        // Each task found for this asset's id is deleted; the cached tasks list is not reset
        // afterwards, so a later getTasks returns the same objects until resetTasks is called.
        for (DbTask task : getTasks()) {

            daoSession.delete(task);
        }
        // The result is true in every case that returns; errors surface as exceptions instead.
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTagUUID() {
        return tagUUID;
    }

    public void setTagUUID(String tagUUID) {
        this.tagUUID = tagUUID;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setServerOId(Long serverOId) {
        this.serverOId = serverOId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public java.util.Date getLatLonTimestamp() {
        return latLonTimestamp;
    }

    public void setLatLonTimestamp(java.util.Date latLonTimestamp) {
        this.latLonTimestamp = latLonTimestamp;
    }

    public AssetStatus getStatus() {
        return status;
    }

    public void setStatus(AssetStatus status) {
        this.status = status;
    }

    public Long getAssetTypeIdFK() {
        return assetTypeIdFK;
    }

    public void setAssetTypeIdFK(Long assetTypeIdFK) {
        this.assetTypeIdFK = assetTypeIdFK;
    }

    public Long getLocationIdFK() {
        return locationIdFK;
    }

    public void setLocationIdFK(Long locationIdFK) {
        this.locationIdFK = locationIdFK;
    }

    public Long getParentIdFK() {
        return parentIdFK;
    }

    public void setParentIdFK(Long parentIdFK) {
        this.parentIdFK = parentIdFK;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public DbAssetType getAssetType() {
        // With assetTypeIdFK 5 and a resolved key of 5, the cached object is returned; after
        // setAssetTypeIdFK(7) the keys differ and type 7 is loaded. A null foreign key leaves the
        // resolved key null, so every call goes through the load again.
        Long __key = this.assetTypeIdFK;
        if (assetType__resolvedKey == null || !assetType__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbAssetTypeDao targetDao = daoSession.getDbAssetTypeDao();
            DbAssetType assetTypeNew = targetDao.load(__key);
            // The load runs outside the lock; only the object and its key are written together
            // under it, so no thread sees an object paired with the wrong key.
            synchronized (this) {
                assetType = assetTypeNew;
                assetType__resolvedKey = __key;
            }
        }
        return assetType;
    }

    public void setAssetType(DbAssetType assetType) {
        synchronized (this) {
            this.assetType = assetType;
            // Setting the object also rewrites the foreign key and marks it resolved, so the next
            // getAssetType returns this object without a query; an object whose id is still null
            // clears the key.
            assetTypeIdFK = assetType == null ? null : assetType.getId();
            assetType__resolvedKey = assetTypeIdFK;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public DbLocation getLocation() {
        // Same cache check as getAssetType, keyed on locationIdFK.
        Long __key = this.locationIdFK;
        if (location__resolvedKey == null || !location__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbLocationDao targetDao = daoSession.getDbLocationDao();
            DbLocation locationNew = targetDao.load(__key);
            synchronized (this) {
                location = locationNew;
                location__resolvedKey = __key;
            }
        }
        return location;
    }

    public void setLocation(DbLocation location) {
        synchronized (this) {
            this.location = location;
            // Keeps locationIdFK and the resolved key in step with the new object, as setAssetType
            // does.
            locationIdFK = location == null ? null : location.getId();
            location__resolvedKey = locationIdFK;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public DbAsset getParent() {
        // The parent is another asset loaded through DbAssetDao; each call resolves one level, and
        // the parent's own parent loads only when asked for.
        Long __key = this.parentIdFK;
        if (parent__resolvedKey == null || !parent__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbAssetDao targetDao = daoSession.getDbAssetDao();
            DbAsset parentNew = targetDao.load(__key);
            synchronized (this) {
                parent = parentNew;
                parent__resolvedKey = __key;
            }
        }
        return parent;
    }

    public void setParent(DbAsset parent) {
        synchronized (this) {
            this.parent = parent;
            parentIdFK = parent == null ? null : parent.getId();
            parent__resolvedKey = parentIdFK;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DbTask> getTasks() {
        // Queries outside the lock and stores the result only if no other thread filled the field
        // meanwhile, so concurrent first calls end up sharing one list.
        if (tasks == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbTaskDao targetDao = daoSession.getDbTaskDao();
            // Tasks are selected by this asset's id, not by any foreign key field on this class.
            List<DbTask> tasksNew = targetDao._queryDbAsset_Tasks(id);
            synchronized (this) {
                if (tasks == null) {
                    tasks = tasksNew;
                }
            }
        }
        return tasks;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetTasks() {
        // Only drops the cache; the next getTasks reruns the query.
        tasks = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DbTicket> getTickets() {
        if (tickets == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbTicketDao targetDao = daoSession.getDbTicketDao();
            // Same query-once pattern as getTasks, keyed on this asset's id.
            List<DbTicket> ticketsNew = targetDao._queryDbAsset_Tickets(id);
            synchronized (this) {
                if (tickets == null) {
                    tickets = ticketsNew;
                }
            }
        }
        return tickets;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetTickets() {
        tickets = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DbTaskType> getNotScheduledTaskTypes() {
        if (notScheduledTaskTypes == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbTaskTypeDao targetDao = daoSession.getDbTaskTypeDao();
            // Same pattern again, with the list coming from the task type DAO for this asset's id.
            List<DbTaskType> notScheduledTaskTypesNew = targetDao._queryDbAsset_NotScheduledTaskTypes(id);
            synchronized (this) {
                if (notScheduledTaskTypes == null) {
                    notScheduledTaskTypes = notScheduledTaskTypesNew;
                }
            }
        }
        return notScheduledTaskTypes;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetNotScheduledTaskTypes() {
        notScheduledTaskTypes = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession, so a newly constructed or deserialized asset
        // throws here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        // Same attachment check as delete, before reloading this object's fields from its row.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: both fields become null, and every relation getter and
        // helper throws until a session is set again.
        myDao = daoSession != null ? daoSession.getDbAssetDao() : null;
    }
}
