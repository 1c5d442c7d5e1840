/*
 * Holds a location as its server id, an ordered list of level descriptions and a hierarchy of
 * nested Long/String tuple pairs, and builds one path string from the levels for the description
 * property named by the class annotation.
 */
package com.selrolix.itouchbase.formsObjects;

import com.selrolix.common.forms.WorkAreaViewItem;

import java.io.Serializable;
import java.util.List;

@WorkAreaViewItem(defaultPropertyName = "description")
public class LocationPoint implements Serializable {
    private Long locationServerOId;
    private List<String> levelDescription;
    private List<TupleXY<TupleXY<Long, String>, TupleXY<Long, String>>> locationHierarchy;

    public Long getLocationServerOId() {
        return locationServerOId;
    }

    public void setLocationServerOId(Long locationServerOId) {
        this.locationServerOId = locationServerOId;
    }

    public List<String> getLevelDescription() {
        return levelDescription;
    }

    public List<TupleXY<TupleXY<Long, String>, TupleXY<Long, String>>> getLocationHierarchy() {
        return locationHierarchy;
    }

    public void setLocationHierarchy(List<TupleXY<TupleXY<Long, String>, TupleXY<Long, String>>> locationHierarchy) {
        this.locationHierarchy = locationHierarchy;
    }

    public void setLevelDescription(List<String> levelDescription) {
        this.levelDescription = levelDescription;
    }

    public String getDescription() {
        // Joins the levels in list order with a backslash between neighbours and none at the ends,
        // e.g. [Building A, Floor 2, Room 5] gives Building A\Floor 2\Room 5; a null or empty list
        // gives the empty string, and a single level comes back unchanged.
        String pathDescription = "";
        if (levelDescription != null)
            for (int i = 0; i < levelDescription.size(); i++) {
                pathDescription += levelDescription.get(i);
                if (i < levelDescription.size() - 1)
                    pathDescription += "\\";
            }
        return pathDescription;
    }
}
