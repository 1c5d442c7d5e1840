/*
 * Describes a navigation tag (UUID, parent floor id, latitude and longitude, orientation,
 * location) as a form object whose local database row is found by serverOId. The lazy loading in
 * BaseFormObject calls loadObjectFromDatabase on the first getId or getDatabaseObject, so
 * serverOId must be set before those calls.
 */
package com.selrolix.itouchbase.formsObjects;

import com.selrolix.itouchbase.database.code.DbNavigationTagEx;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.database.enums.TagOrientation;

public class NavigationTag extends BaseFormObject {

    private String tagUUID;
    private Long parentIPSFloorOId;
    private Double latitude;
    private Double longitude;
    /**
     * Starts as NotAvailable so an orientation is present before any setter runs.
     */
    private TagOrientation orientation = TagOrientation.NotAvailable;
    private LocationPoint location;

    public NavigationTag() {

    }

    public String getTagUUID() {
        return tagUUID;
    }

    public void setTagUUID(String tagUUID) {
        this.tagUUID = tagUUID;
    }

    public Long getParentIPSFloorOId() {
        return parentIPSFloorOId;
    }

    public void setParentIPSFloorOId(Long parentIPSFloorOId) {
        this.parentIPSFloorOId = parentIPSFloorOId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double pLatitude) {
        this.latitude = pLatitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double pLongitude) {
        this.longitude = pLongitude;
    }

    public TagOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(TagOrientation pOrientation) {
        this.orientation = pOrientation;
    }



    public LocationPoint getLocation() {
        return location;
    }

    public void setLocation(LocationPoint pLocation) {
        this.location = pLocation;
    }

    @Override
    public IDbObjectHaveServerOIdKey loadObjectFromDatabase() {
        // Looks the row up through the DbNavigationTagEx singleton with the serverOId current at
        // call time; getDatabaseObject stores a null result as null again, so the lookup repeats
        // on the next access and the id stays as it was.
        return DbNavigationTagEx.getInstance().getByServerOId(getServerOId());
    }

}
