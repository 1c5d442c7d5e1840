package com.selrolix.itouchbase.database;

import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.database.enums.TagOrientation;

import java.io.Serializable;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "DB_NAVIGATION_TAG".
*/
public class DbNavigationTag implements Serializable, IDbObjectHaveServerOIdKey {

    static final long serialVersionUID = 636850660716937469L;

    private Long id;
    private Long serverOId;
    private String tagUUId;
    private Double latitude;
    private Double longitude;
    private TagOrientation orientation;
    private Long dbLocationIdFK;
    private Long locationServerOId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private DbLocation location;
    private transient Long location__resolvedKey;

    public DbNavigationTag() {
    }

    public DbNavigationTag(Long id, Long serverOId, String tagUUId, Double latitude, Double longitude, TagOrientation orientation, Long dbLocationIdFK, Long locationServerOId) {
        this.id = id;
        this.serverOId = serverOId;
        this.tagUUId = tagUUId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.orientation = orientation;
        this.dbLocationIdFK = dbLocationIdFK;
        this.locationServerOId = locationServerOId;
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

    public String getTagUUId() {
        return tagUUId;
    }

    public void setTagUUId(String tagUUId) {
        this.tagUUId = tagUUId;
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

    public TagOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(TagOrientation orientation) {
        this.orientation = orientation;
    }

    public Long getDbLocationIdFK() {
        return dbLocationIdFK;
    }

    public void setDbLocationIdFK(Long dbLocationIdFK) {
        this.dbLocationIdFK = dbLocationIdFK;
    }

    public Long getLocationServerOId() {
        return locationServerOId;
    }

    public void setLocationServerOId(Long locationServerOId) {
        this.locationServerOId = locationServerOId;
    }

    /** To-one relationship, resolved on first access. */
    public DbLocation getLocation() {
        Long __key = this.dbLocationIdFK;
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
            dbLocationIdFK = location == null ? null : location.getId();
            location__resolvedKey = dbLocationIdFK;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
