/*
 * Describes a navigation tag by its UUID, coordinates, owning location and orientation, and it is
 * also Serializable. Its ids are primitive longs, so an unset id reads as 0 and getServerOId never
 * returns null.
 */
package com.selrolix.itouchbase.webapi.pojo;

import com.selrolix.itouchbase.database.code.IJSDbDeserialized;
import com.selrolix.itouchbase.database.enums.TagOrientation;

import java.io.Serializable;

public class JSDbNavigationTag  implements Serializable, IJSDbDeserialized {
    public long serverOId;
    public String tagUUID;
    public Double latitude;
    public Double longitude;
    public long locationServerOId;
    public  TagOrientation orientation;


    @Override
    public Long getServerOId() {
        return serverOId;
    }
}
