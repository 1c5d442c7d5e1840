/*
 * Holds one row of the DB_TICKET table: the ticket's own values, foreign keys to two checklists,
 * an asset and a location, and lazily loaded related objects. The to-one getters load through the
 * DaoSession when the cached key differs from the current foreign key, and the setters update the
 * object, the key and the cached key together. The to-many lists are queried on first access and
 * stay cached until their reset method is called. Relation loading and the delete, refresh and
 * update calls need a session set through __setDaoSession, or they throw DaoException.
 * unlinkRelations deletes a ticket's attachments and dynamic property instances.
 */
package com.selrolix.itouchbase.database;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "DB_TICKET".
 */
public class DbTicket implements Serializable, IDbObjectHaveServerOIdKey {

    /**
     * Fixes the serialized form's version, so instances written with this value can be read back
     * as long as the field layout stays compatible.
     */
    static final long serialVersionUID = 636850660716937469L;

    /**
     * The local primary key; null until the entity has been inserted.
     */
    private Long id;
    private Date alertDate;
    private String description;
    private String message;
    private Long operatorServerOId;
    private Long serverOId;
    private Double latitude;
    private Double longitude;
    private Date latLonTimestamp;
    private String assetDescription;
    private String endTagUUID;
    /**
     * Foreign key behind the open-ticket checklist; getOpenTicketChecklistInstance loads by this
     * value.
     */
    private Long dbChecklistIdFK;
    private Long assetIdFK;
    private Long locationIdFK;
    /**
     * Foreign key behind the close-ticket checklist; getCloseTicketChecklistInstance loads by this
     * value.
     */
    private Long dbChecklistIdFK1;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient DbTicketDao myDao;

    private DbChecklist openTicketChecklistInstance;
    /**
     * Holds the foreign key value that the cached object was loaded for. Being transient, it is
     * null after deserialization, so the next get reloads even though the cached object itself was
     * serialized.
     */
    private transient Long openTicketChecklistInstance__resolvedKey;

    private DbAsset asset;
    private transient Long asset__resolvedKey;

    private DbLocation location;
    private transient Long location__resolvedKey;

    private DbChecklist closeTicketChecklistInstance;
    private transient Long closeTicketChecklistInstance__resolvedKey;

    /**
     * Stays null until getAttachments runs, and again after resetAttachments.
     */
    private List<DbAttachment> attachments;

    private List<DbDynamicPropertyInstance> checklistOpenTicketDynPropInstances;

    private List<DbDynamicPropertyInstance> checklistCloseTicketDynPropInstances;

    /**
     * Leaves every field null; relation getters still need a session before they can load.
     */
    public DbTicket() {
    }

    /**
     * Takes only the column values, in table order; related objects are not set and are loaded on
     * first access.
     */
    public DbTicket(Long id, Date alertDate, String description, String message,
                    Long operatorServerOId, Long serverOId, Double latitude, Double longitude,
                    Date latLonTimestamp, String assetDescription, String endTagUUID,
                    Long dbChecklistIdFK, Long assetIdFK, Long locationIdFK, Long dbChecklistIdFK1) {
        this.id = id;
        this.alertDate = alertDate;
        this.description = description;
        this.message = message;
        this.operatorServerOId = operatorServerOId;
        this.serverOId = serverOId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.latLonTimestamp = latLonTimestamp;
        this.assetDescription = assetDescription;
        this.endTagUUID = endTagUUID;
        this.dbChecklistIdFK = dbChecklistIdFK;
        this.assetIdFK = assetIdFK;
        this.locationIdFK = locationIdFK;
        this.dbChecklistIdFK1 = dbChecklistIdFK1;
    }

    /**
     * The server-side id, kept separate from the local id.
     */
    @Override
    public Long getServerOId() {
        return serverOId;
    }

    @Override
    public boolean unlinkRelations() {
        // No step below changes this, so the method returns true whenever it finishes without an
        // exception.
        boolean result = true;

        // Deletes go through the application's session, but the three getters below use this
        // entity's own session to load the lists, so the entity must be attached first.
        DaoSession daoSession = App.getInstance().getDaoSession();

        // Each delete removes a row but leaves the cached lists unchanged; they still hold the
        // deleted objects until their reset methods are called.
        for (DbAttachment attachment : getAttachments()) {
            daoSession.delete(attachment);
        }

        for (DbDynamicPropertyInstance dpi : getChecklistOpenTicketDynPropInstances()) {
            daoSession.delete(dpi);
        }

        for (DbDynamicPropertyInstance dpi : getChecklistCloseTicketDynPropInstances()) {
            daoSession.delete(dpi);
        }

        return result;
    }

    /**
     * Overrides the interface method, so code written against the interface can read and set the
     * local key.
     */
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Date getAlertDate() {
        return alertDate;
    }

    public void setAlertDate(Date alertDate) {
        this.alertDate = alertDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getOperatorServerOId() {
        return operatorServerOId;
    }

    public void setOperatorServerOId(Long operatorServerOId) {
        this.operatorServerOId = operatorServerOId;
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

    public Date getLatLonTimestamp() {
        return latLonTimestamp;
    }

    public void setLatLonTimestamp(Date latLonTimestamp) {
        this.latLonTimestamp = latLonTimestamp;
    }

    public String getAssetDescription() {
        return assetDescription;
    }

    public void setAssetDescription(String assetDescription) {
        this.assetDescription = assetDescription;
    }

    public String getEndTagUUID() {
        return endTagUUID;
    }

    public void setEndTagUUID(String endTagUUID) {
        this.endTagUUID = endTagUUID;
    }

    public Long getDbChecklistIdFK() {
        return dbChecklistIdFK;
    }

    public void setDbChecklistIdFK(Long dbChecklistIdFK) {
        this.dbChecklistIdFK = dbChecklistIdFK;
    }

    public Long getAssetIdFK() {
        return assetIdFK;
    }

    public void setAssetIdFK(Long assetIdFK) {
        this.assetIdFK = assetIdFK;
    }

    public Long getLocationIdFK() {
        return locationIdFK;
    }

    public void setLocationIdFK(Long locationIdFK) {
        this.locationIdFK = locationIdFK;
    }

    public Long getDbChecklistIdFK1() {
        return dbChecklistIdFK1;
    }

    public void setDbChecklistIdFK1(Long dbChecklistIdFK1) {
        this.dbChecklistIdFK1 = dbChecklistIdFK1;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public DbChecklist getOpenTicketChecklistInstance() {
        // Compares the current foreign key with the key of the last load; for example after
        // setDbChecklistIdFK changes the value from 5 to 7, the cached key 5 no longer matches and
        // checklist 7 is loaded. A null foreign key takes the load path on every call.
        Long __key = this.dbChecklistIdFK;
        if (openTicketChecklistInstance__resolvedKey == null || !openTicketChecklistInstance__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbChecklistDao targetDao = daoSession.getDbChecklistDao();
            DbChecklist openTicketChecklistInstanceNew = targetDao.load(__key);
            // Only the assignment of the object and its key is locked, so both always describe the
            // same load; the database load itself runs outside the lock.
            synchronized (this) {
                openTicketChecklistInstance = openTicketChecklistInstanceNew;
                openTicketChecklistInstance__resolvedKey = __key;
            }
        }
        return openTicketChecklistInstance;
    }

    /**
     * Setting the object, foreign key and cached key together makes the next get return this
     * object without a query; an object whose id is still null sets both keys to null, so the next
     * get goes back to the DAO.
     */
    public void setOpenTicketChecklistInstance(DbChecklist openTicketChecklistInstance) {
        synchronized (this) {
            this.openTicketChecklistInstance = openTicketChecklistInstance;
            dbChecklistIdFK = openTicketChecklistInstance == null ? null : openTicketChecklistInstance.getId();
            openTicketChecklistInstance__resolvedKey = dbChecklistIdFK;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public DbAsset getAsset() {
        // Same lookup scheme as the open-ticket checklist, keyed by assetIdFK and loaded through
        // the asset DAO.
        Long __key = this.assetIdFK;
        if (asset__resolvedKey == null || !asset__resolvedKey.equals(__key)) {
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

    /**
     * Keeps asset, assetIdFK and asset__resolvedKey in step under one lock.
     */
    public void setAsset(DbAsset asset) {
        synchronized (this) {
            this.asset = asset;
            assetIdFK = asset == null ? null : asset.getId();
            asset__resolvedKey = assetIdFK;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public DbLocation getLocation() {
        // Same lookup scheme, keyed by locationIdFK.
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
            locationIdFK = location == null ? null : location.getId();
            location__resolvedKey = locationIdFK;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public DbChecklist getCloseTicketChecklistInstance() {
        // Same lookup scheme as the open-ticket checklist, but keyed by dbChecklistIdFK1.
        Long __key = this.dbChecklistIdFK1;
        if (closeTicketChecklistInstance__resolvedKey == null || !closeTicketChecklistInstance__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbChecklistDao targetDao = daoSession.getDbChecklistDao();
            DbChecklist closeTicketChecklistInstanceNew = targetDao.load(__key);
            synchronized (this) {
                closeTicketChecklistInstance = closeTicketChecklistInstanceNew;
                closeTicketChecklistInstance__resolvedKey = __key;
            }
        }
        return closeTicketChecklistInstance;
    }

    public void setCloseTicketChecklistInstance(DbChecklist closeTicketChecklistInstance) {
        synchronized (this) {
            this.closeTicketChecklistInstance = closeTicketChecklistInstance;
            dbChecklistIdFK1 = closeTicketChecklistInstance == null ? null : closeTicketChecklistInstance.getId();
            closeTicketChecklistInstance__resolvedKey = dbChecklistIdFK1;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DbAttachment> getAttachments() {
        // The list is cached after the first load, so rows added or removed later are not seen
        // until resetAttachments is called.
        if (attachments == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbAttachmentDao targetDao = daoSession.getDbAttachmentDao();
            // Queries by this ticket's local id, so a ticket that has not been inserted yet
            // queries with a null id.
            List<DbAttachment> attachmentsNew = targetDao._queryDbTicket_Attachments(id);
            synchronized (this) {
                // Checked again under the lock: if another thread stored a list first, that list
                // is kept and this thread's query result is dropped.
                if (attachments == null) {
                    attachments = attachmentsNew;
                }
            }
        }
        return attachments;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetAttachments() {
        // The next getAttachments call queries the database again.
        attachments = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DbDynamicPropertyInstance> getChecklistOpenTicketDynPropInstances() {
        // Same load-once and double-check scheme as getAttachments, using the open-ticket query of
        // the dynamic property instance DAO.
        if (checklistOpenTicketDynPropInstances == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbDynamicPropertyInstanceDao targetDao = daoSession.getDbDynamicPropertyInstanceDao();
            List<DbDynamicPropertyInstance> checklistOpenTicketDynPropInstancesNew = targetDao._queryDbTicket_ChecklistOpenTicketDynPropInstances(id);
            synchronized (this) {
                if (checklistOpenTicketDynPropInstances == null) {
                    checklistOpenTicketDynPropInstances = checklistOpenTicketDynPropInstancesNew;
                }
            }
        }
        return checklistOpenTicketDynPropInstances;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetChecklistOpenTicketDynPropInstances() {
        checklistOpenTicketDynPropInstances = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DbDynamicPropertyInstance> getChecklistCloseTicketDynPropInstances() {
        // Same scheme, using the close-ticket query of the same DAO.
        if (checklistCloseTicketDynPropInstances == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbDynamicPropertyInstanceDao targetDao = daoSession.getDbDynamicPropertyInstanceDao();
            List<DbDynamicPropertyInstance> checklistCloseTicketDynPropInstancesNew = targetDao._queryDbTicket_ChecklistCloseTicketDynPropInstances(id);
            synchronized (this) {
                if (checklistCloseTicketDynPropInstances == null) {
                    checklistCloseTicketDynPropInstances = checklistCloseTicketDynPropInstancesNew;
                }
            }
        }
        return checklistCloseTicketDynPropInstances;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetChecklistCloseTicketDynPropInstances() {
        checklistCloseTicketDynPropInstances = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession, so a ticket that was built in code or deserialized
        // must be attached before this call.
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
        // Both session and DAO are set here; passing null detaches the entity so that later
        // relation or active calls throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDbTicketDao() : null;
    }

}
