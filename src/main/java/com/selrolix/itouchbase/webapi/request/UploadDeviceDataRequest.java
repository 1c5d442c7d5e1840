/*
 * Batches device data for a single upload. It holds lists of checklist saves, task operator
 * actions, checklist-and-ticket requests, ticket creations, asset tag and untag entries, location
 * saves for assets and tags, and checklist-and-task requests, plus an operator id. The fields are
 * public and mutable, so callers add to the lists directly.
 */
package com.selrolix.itouchbase.webapi.request;

import com.selrolix.itouchbase.formsObjects.TupleXY;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UploadDeviceDataRequest extends BaseWebApiRequest implements Serializable {

    public List<SaveChecklistRequest> checklistsRequests;
    public List<TaskOperatorActionRequest> tasksSS;
    public List<SaveTaskTypeChecklistAndOpenTicketRequest> checklistForTicketRequests;
    public List<CreateTicketRequest> ticketsToCreateRequests;
    public List<TupleXY<Long, String>> assetToTag;
    public List<Long> assetToUntag;
    public List<SaveLocationRequest> locationToAssets;
    public List<SaveLocationRequest> locationToTags;

    public List<SaveChecklistAndCreateTaskRequest> checklistToCreateTaskRequests;
    public Long operatorOId;


    /**
     * Eight lists start empty. checklistToCreateTaskRequests and operatorOId are not set here, so
     * they stay null until assigned.
     */
    public UploadDeviceDataRequest() {
        this.checklistsRequests = new ArrayList<>();
        this.tasksSS = new ArrayList<>();
        this.checklistForTicketRequests = new ArrayList<>();
        this.ticketsToCreateRequests = new ArrayList<>();
        this.assetToTag = new ArrayList<>();
        this.assetToUntag = new ArrayList<>();
        this.locationToAssets = new ArrayList<>();
        this.locationToTags = new ArrayList<>();
    }
}
