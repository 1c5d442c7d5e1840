/*
 * Holds a location node from the server, linked to a parent location and a location definition,
 * together with its positioning fields. The tl, bl and br latitude/longitude pairs are separate
 * boxed Doubles, so any one of them can be null on its own. The ipsFloorHasMap flag is a primitive
 * that defaults to false.
 */
package com.selrolix.itouchbase.webapi.pojo;

import com.selrolix.itouchbase.database.code.IJSDbDeserialized;
import com.selrolix.itouchbase.database.enums.SelroLixLocationType;

public class JSDbLocation implements IJSDbDeserialized {
    public Long serverOId;
    public Long parentServerOId;
    public Long locationDefinitionServerOId;
    public String code;
    public String description;

    public String ipsMapVersion;
    public String ipsPublicId;
    public SelroLixLocationType ipsLocationType;
    public Long parentIPSFloorServerOId;
    public Double tlLatitude;
    public Double tlLongitude;
    public Double blLatitude;
    public Double blLongitude;
    public Double brLatitude;
    public Double brLongitude;

    public boolean ipsFloorHasMap;

    @Override
    public Long getServerOId() {
        return serverOId;
    }
}
