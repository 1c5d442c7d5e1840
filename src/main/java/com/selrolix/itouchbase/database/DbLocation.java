/*
 * Holds one location row as a greenDAO entity: code, description, server id, the tL, bR and bL
 * latitude/longitude pairs, IPS floor and map fields, and foreign keys to a parent location and a
 * location definition. The related parent, definition, assets and tickets are loaded lazily and
 * cached on the instance. Those loads, and delete, refresh and update, all need a DaoSession
 * attached through __setDaoSession first; without one they throw DaoException. unlinkRelations
 * deletes every asset and ticket linked to this location through the application-wide session.
 */
package com.selrolix.itouchbase.database;

import com.selrolix.common.forms.WorkAreaViewItem;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.database.enums.SelroLixLocationType;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * The annotation is given "description" as its defaultPropertyName, which is the field the
 * getDescription and setDescription accessors below expose.
 */
@WorkAreaViewItem(defaultPropertyName = "description")
public class DbLocation implements Serializable, IDbObjectHaveServerOIdKey {
    /**
     * A fixed serialVersionUID keeps serialized instances compatible across builds of this class,
     * as long as its persisted fields stay the same.
     */
    static final long serialVersionUID = 636850660716937469L;

    private String code;

    private String description;

    private Long serverOId;

    private Double tLLatitude;

    private Double tLLongitude;

    private Double bRLatitude;

    private Double bRLongitude;

    private Double bLLatitude;

    private Double bLLongitude;

    private SelroLixLocationType iPSLocationType;

    private Long parentIPSFloorId;

    /**
     * This is a primitive boolean, unlike the other fields, so it defaults to false and can never
     * be null.
     */
    private boolean ipsFloorHasMap;

    private String ipsFloorMapLocalPath;

    private String ipsMapVersion;

    private String ipsPublicId;

    /**
     * getParentLocation loads by this key. Changing it through the setter makes the next
     * getParentLocation call reload, because the cached resolved key no longer matches.
     */
    private Long parentLocationIdFK;

    private Long locationDefinitionIdFK;

    /**
     * Used for active entity operations.
     */
    private transient DbLocationDao myDao;

    private DbLocationDefinition locationDefinition;
    /**
     * This records which key the cached locationDefinition was loaded for. While it is null, or
     * differs from locationDefinitionIdFK, the getter goes back to the database.
     */
    private transient Long locationDefinition__resolvedKey;

    private transient Long parentLocation__resolvedKey;
    private DbLocation parentLocation;

    /**
     * A null list means the relation has not been queried yet. The reset methods set it back to
     * null to force a new query.
     */
    private List<DbAsset> assets;
    private List<DbTicket> tickets;

    public DbLocation() {
    }

    /**
     * The to-many queries for assets and tickets use this id as the key.
     */
    private Long id;


    /**
     * The session and the DAO are transient, so a deserialized instance comes back detached. Its
     * relation getters and its delete, refresh and update calls throw until __setDaoSession is
     * called again.
     */
    private transient DaoSession daoSession;

    /**
     * Only the persisted columns are set here. The relation caches stay empty and the session
     * stays null until greenDAO attaches one.
     */
    public DbLocation(Long id, String code, String description, Long serverOId, Double tLLatitude, Double tLLongitude, Double bRLatitude, Double bRLongitude, Double bLLatitude, Double bLLongitude, SelroLixLocationType iPSLocationType, Long parentIPSFloorId, boolean ipsFloorHasMap, String ipsFloorMapLocalPath, String ipsMapVersion, String ipsPublicId, Long parentLocationIdFK, Long locationDefinitionIdFK) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.serverOId = serverOId;
        this.tLLatitude = tLLatitude;
        this.tLLongitude = tLLongitude;
        this.bRLatitude = bRLatitude;
        this.bRLongitude = bRLongitude;
        this.bLLatitude = bLLatitude;
        this.bLLongitude = bLLongitude;
        this.iPSLocationType = iPSLocationType;
        this.parentIPSFloorId = parentIPSFloorId;
        this.ipsFloorHasMap = ipsFloorHasMap;
        this.ipsFloorMapLocalPath = ipsFloorMapLocalPath;
        this.ipsMapVersion = ipsMapVersion;
        this.ipsPublicId = ipsPublicId;
        this.parentLocationIdFK = parentLocationIdFK;
        this.locationDefinitionIdFK = locationDefinitionIdFK;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, refresh and update throw after a detach.
        myDao = daoSession != null ? daoSession.getDbLocationDao() : null;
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

    @Override
    public Long getServerOId() {
        return serverOId;
    }

    public void setServerOId(Long serverOId) {
        this.serverOId = serverOId;
    }

    public Double getTLLatitude() {
        return tLLatitude;
    }

    public void setTLLatitude(Double tLLatitude) {
        this.tLLatitude = tLLatitude;
    }

    public Double getTLLongitude() {
        return tLLongitude;
    }

    public void setTLLongitude(Double tLLongitude) {
        this.tLLongitude = tLLongitude;
    }

    public Double getBRLatitude() {
        return bRLatitude;
    }

    public void setBRLatitude(Double bRLatitude) {
        this.bRLatitude = bRLatitude;
    }

    public Double getBRLongitude() {
        return bRLongitude;
    }

    public void setBRLongitude(Double bRLongitude) {
        this.bRLongitude = bRLongitude;
    }

    public Double getBLLatitude() {
        return bLLatitude;
    }

    public void setBLLatitude(Double bLLatitude) {
        this.bLLatitude = bLLatitude;
    }

    public Double getBLLongitude() {
        return bLLongitude;
    }

    public void setBLLongitude(Double bLLongitude) {
        this.bLLongitude = bLLongitude;
    }

    public SelroLixLocationType getIPSLocationType() {
        return iPSLocationType;
    }

    public void setIPSLocationType(SelroLixLocationType iPSLocationType) {
        this.iPSLocationType = iPSLocationType;
    }

    public Long getParentIPSFloorId() {
        return parentIPSFloorId;
    }

    public void setParentIPSFloorId(Long parentIPSFloorId) {
        this.parentIPSFloorId = parentIPSFloorId;
    }

    public boolean getIpsFloorHasMap() {
        return ipsFloorHasMap;
    }

    public void setIpsFloorHasMap(boolean ipsFloorHasMap) {
        this.ipsFloorHasMap = ipsFloorHasMap;
    }

    public String getIpsFloorMapLocalPath() {
        return ipsFloorMapLocalPath;
    }

    public void setIpsFloorMapLocalPath(String ipsFloorMapLocalPath) {
        this.ipsFloorMapLocalPath = ipsFloorMapLocalPath;
    }
    
    public String getIpsMapVersion() {
        return ipsMapVersion;
    }

    public void setIpsMapVersion(String ipsMapVersion) {
        this.ipsMapVersion = ipsMapVersion;
    }

    public String getIpsPublicId() {
        return ipsPublicId;
    }

    public void setIpsPublicId(String ipsPublicId) {
        this.ipsPublicId = ipsPublicId;
    }

    public Long getParentLocationIdFK() {
        return parentLocationIdFK;
    }

    public void setParentLocationIdFK(Long parentLocationIdFK) {
        this.parentLocationIdFK = parentLocationIdFK;
    }

    public Long getLocationDefinitionIdFK() {
        return locationDefinitionIdFK;
    }

    public void setLocationDefinitionIdFK(Long locationDefinitionIdFK) {
        this.locationDefinitionIdFK = locationDefinitionIdFK;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public DbLocationDefinition getLocationDefinition() {
        Long __key = this.locationDefinitionIdFK;
        // For example, if key 5 was resolved and the setter then changes the FK to 7, the next
        // call loads 7. When the FK is null, the resolved key also stays null, so every call goes
        // back to the DAO.
        if (locationDefinition__resolvedKey == null || !locationDefinition__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbLocationDefinitionDao targetDao = daoSession.getDbLocationDefinitionDao();
            DbLocationDefinition locationDefinitionNew = targetDao.load(__key);
            // The load runs outside the lock. Only the pair of assignments is locked, so other
            // threads see the object and its key change together.
            synchronized (this) {
                locationDefinition = locationDefinitionNew;
                locationDefinition__resolvedKey = __key;
            }
        }
        return locationDefinition;
    }

    public void setLocationDefinition(DbLocationDefinition locationDefinition) {
        synchronized (this) {
            this.locationDefinition = locationDefinition;
            // The FK is taken from the given object's id and marked resolved, so the next get
            // returns this object without a load. Passing null clears the FK, the cached object
            // and the resolved key.
            locationDefinitionIdFK = locationDefinition == null ? null : locationDefinition.getId();
            locationDefinition__resolvedKey = locationDefinitionIdFK;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public DbLocation getParentLocation() {
        Long __key = this.parentLocationIdFK;
        if (parentLocation__resolvedKey == null || !parentLocation__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbLocationDao targetDao = daoSession.getDbLocationDao();
            // The parent is another DbLocation, so it is loaded through the same DAO type as this
            // entity.
            DbLocation parentLocationNew = targetDao.load(__key);
            synchronized (this) {
                parentLocation = parentLocationNew;
                parentLocation__resolvedKey = __key;
            }
        }
        return parentLocation;
    }

    public void setParentLocation(DbLocation parentLocation) {
        synchronized (this) {
            this.parentLocation = parentLocation;
            parentLocationIdFK = parentLocation == null ? null : parentLocation.getId();
            // The FK and resolved key are set together, as in setLocationDefinition, so
            // getParentLocation returns the assigned object and does not reload it.
            parentLocation__resolvedKey = parentLocationIdFK;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DbAsset> getAssets() {
        if (assets == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // This queries the assets whose location key equals this entity's id.
            List<DbAsset> assetsNew = daoSession.getDbAssetDao()._queryDbLocation_Assets(id);
            synchronized (this) {
                // The check is repeated inside the lock. If another thread stored a list between
                // the first check and the lock, that list is kept and this query's result is
                // dropped.
                if (assets == null) {
                    assets = assetsNew;
                }
            }
        }
        return assets;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetAssets() {
        // This is synchronized with the lazy getter's assignment, so a reset cannot be lost
        // between the getter's check and its store.
        assets = null;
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
            // This queries the tickets whose location key equals this entity's id.
            List<DbTicket> ticketsNew = daoSession.getDbTicketDao()._queryDbLocation_Tickets(id);
            synchronized (this) {
                // The same double check as in getAssets keeps a list already set by another
                // thread.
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
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // This requires myDao, which __setDaoSession sets only from a non-null session.
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    @Override
    public boolean unlinkRelations() {
        // The deletes go through the App instance's session. The getAssets and getTickets calls
        // below still need this entity's own daoSession, so a detached entity throws here before
        // anything is deleted.
        DaoSession session = App.getInstance().getDaoSession();

        // The cached list still holds the deleted rows afterwards. Only resetAssets makes the next
        // getAssets query again.
        List<DbAsset> assets = getAssets();
        for (DbAsset asset : assets) {
            // Each asset is deleted one at a time through the session, with no transaction opened
            // here. A failure partway leaves the earlier deletes in place.
            session.delete(asset);
        }

        // Tickets are deleted only after every asset delete has finished. The cached ticket list
        // is likewise not reset afterwards.
        List<DbTicket> tickets = getTickets();
        for (DbTicket ticket : tickets) {
            session.delete(ticket);
        }

        // The result is true whenever the method returns. Failures surface only as exceptions from
        // the loads or the deletes.
        return true;
    }

}
