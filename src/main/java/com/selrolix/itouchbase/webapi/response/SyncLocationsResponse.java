package com.selrolix.itouchbase.webapi.response;

import com.selrolix.itouchbase.webapi.pojo.JSDbLocation;
import com.selrolix.itouchbase.webapi.pojo.JSDbLocationDefinition;

import java.util.List;

/**
 * Sync payload of location definitions and locations. Its plain accessors store and return the
 * lists exactly as given.
 */
public class SyncLocationsResponse extends BaseWebApiResponse {

    /**
     * Package-private, and null until a setter or code in the same package assigns it.
     */
    List<JSDbLocationDefinition> definitions;
    List<JSDbLocation> locations;

    public List<JSDbLocationDefinition> getDefinitions() {
        return definitions;
    }

    public void setDefinitions(List<JSDbLocationDefinition> definitions) {
        this.definitions = definitions;
    }

    public List<JSDbLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<JSDbLocation> locations) {
        this.locations = locations;
    }
}
