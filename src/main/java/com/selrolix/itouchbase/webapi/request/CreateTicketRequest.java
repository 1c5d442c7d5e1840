/*
 * Collects the data needed to open a ticket: the asset id and asset description, the ticket
 * description, priority and message, the operator, sequence and location ids, a GPS position,
 * attachments, the opening and closing task types, and an opening checklist. The WorkAreaViewItem
 * annotations tie assetDescription, description and message to form field ids and name description
 * as the default property. The BaseWebApiRequest constructor builds the authentication data when
 * the object is created.
 */
package com.selrolix.itouchbase.webapi.request;

import com.selrolix.common.forms.WorkAreaViewItem;
import com.selrolix.itouchbase.formsObjects.GpsLocation;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.pojo.JSDbAttachment;

import java.io.Serializable;
import java.util.List;

/**
 * The string "description" refers to the field by name, so the compiler will not catch a rename of
 * that field.
 */
@WorkAreaViewItem(defaultPropertyName = "description")
public class CreateTicketRequest extends BaseWebApiRequest implements Serializable{

    private Long assetServerOId;

    /**
     * The fieldId values are plain strings and are not checked against any form at compile time.
     */
    @WorkAreaViewItem.ShowAsInputField(fieldId = "form_assetDescription")
    private String assetDescription;

    /**
     * description and message are public and also have accessors, so writing them directly and
     * calling the setters have the same effect.
     */
    @WorkAreaViewItem.ShowAsInputField(fieldId = "form_description")
    public String description;

    private Enums.Priority priority;

    @WorkAreaViewItem.ShowAsInputField(fieldId = "form_message")
    public String message;

    private Long operatorServerOId;
    private Long sequenceServerOId;
    private Long locationServerOId;

    private GpsLocation gpsLocation;

    /**
     * The setter stores the caller's list itself, so attachments added to that list after
     * setAttachments still become part of this request.
     */
    private List<JSDbAttachment> attachments;

    /**
     * Unlike the boxed id fields, the opening and closing task type ids are primitive longs, so
     * they hold 0 rather than null when they are never set.
     */
    private long openingTaskTypeServerOId;

    private Checklist openingChecklist;

    private long closingTaskTypeServerOId;

    public Long getAssetServerOId() {
        return assetServerOId;
    }

    public void setAssetServerOId(Long assetServerOId) {
        this.assetServerOId = assetServerOId;
    }

    public String getAssetDescription() {
        return assetDescription;
    }

    public void setAssetDescription(String assetDescription) {
        this.assetDescription = assetDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Enums.Priority getPriority() {
        return priority;
    }

    public void setPriority(Enums.Priority priority) {
        this.priority = priority;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }



    public GpsLocation getGpsLocation() {
        return gpsLocation;
    }

    public void setGpsLocation(GpsLocation gpsLocation) {
        this.gpsLocation = gpsLocation;
    }

    public Long getOperatorServerOId() {
        return operatorServerOId;
    }

    public void setOperatorServerOId(Long operatorServerOId) {
        this.operatorServerOId = operatorServerOId;
    }

    public List<JSDbAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<JSDbAttachment> attachments) {
        this.attachments = attachments;
    }

    public long getOpeningTaskTypeServerOId() {
        return openingTaskTypeServerOId;
    }

    public void setOpeningTaskTypeServerOId(long openingTaskTypeServerOId) {
        this.openingTaskTypeServerOId = openingTaskTypeServerOId;
    }

    public Checklist getOpeningChecklist() {
        return openingChecklist;
    }

    public void setOpeningChecklist(Checklist openingChecklist) {
        this.openingChecklist = openingChecklist;
    }

    public Long getLocationServerOId() {
        return locationServerOId;
    }

    public void setLocationServerOId(Long locationServerOId) {
        this.locationServerOId = locationServerOId;
    }

    public long getClosingTaskTypeServerOId() {
        return closingTaskTypeServerOId;
    }

    public void setClosingTaskTypeServerOId(long closingTaskTypeServerOId) {
        this.closingTaskTypeServerOId = closingTaskTypeServerOId;
    }

    public Long getSequenceServerOId() {
        return sequenceServerOId;
    }

    public void setSequenceServerOId(Long sequenceServerOId) {
        this.sequenceServerOId = sequenceServerOId;
    }
}
