/*
 * Holds a task from the server and links it by server id to its task plan, task type, checklist,
 * asset and dynamic property instances. The start and end times, and the coordinates with their
 * timestamp, are nullable boxed values. getServerOId returns the boxed serverOId as it is.
 */
package com.selrolix.itouchbase.webapi.pojo;

import com.selrolix.itouchbase.database.code.IJSDbDeserialized;

import java.util.Date;
import java.util.List;

public class JSDbTask  implements IJSDbDeserialized {

    public Long serverOId;
    public Long taskPlanServerOId;
    public Long taskTypeServerOId;
    public String title;
    public String description;
    public Long checklistServerOId;
    public List<Long>  dynamicPropertiesInstancesServerOIds;
    public Long assetServerOId;
    public Date startTime;
    public Date endTime;
    public Double latitude;
    public Double longitude;
    public Date latLonTimeStamp;

    @Override
    public Long getServerOId() {
        return serverOId;
    }
}
