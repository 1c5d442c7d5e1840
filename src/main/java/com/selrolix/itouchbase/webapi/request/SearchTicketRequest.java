/*
 * Carries the criteria for a ticket search: an operator id, a summary flag, an optional ticket
 * code, free text, an alert date and ten status checkboxes. Every field except operatorServerOId
 * and summarySearch is bound by WorkAreaViewItem to a form field id, and ticketOid is named as the
 * default property. The status flags are independent booleans that all start false, so a new
 * request selects no status until a setter is called.
 */
package com.selrolix.itouchbase.webapi.request;

import com.selrolix.common.forms.WorkAreaViewItem;

import java.io.Serializable;
import java.util.Date;

/**
 * ticketOid here names the field below, so renaming either one means changing the other.
 */
@WorkAreaViewItem(defaultPropertyName = "ticketOid")
public class SearchTicketRequest extends BaseWebApiRequest implements Serializable {
  /**
   * Neither this field nor summarySearch has a form field id. It reads as 0 if never set.
   */
  private long operatorServerOId;
  private boolean summarySearch;

  /**
   * Boxed, so having no ticket code is held as null, distinct from any real value including 0.
   */
  @WorkAreaViewItem.ShowAsInputField(fieldId = "ticket_search_code")
  private Long ticketOid;

  /**
   * Each status flag maps to one checkbox id. A request with several flags true carries all of
   * them, and nothing here rejects a request with none set.
   */
  @WorkAreaViewItem.ShowAsInputField(fieldId = "checkBox_ticket_status_toBeAssigned")
  private boolean ticketStatusesToBeAssigned;

  @WorkAreaViewItem.ShowAsInputField(fieldId = "checkBox_ticket_status_canceled")
  private boolean ticketStatusesCanceled;

  @WorkAreaViewItem.ShowAsInputField(fieldId = "checkBox_ticket_status_assigned")
  private boolean ticketStatusesAssigned;

  /**
   * Like the next two ids and the one for ActivityStartedExternal, this id starts with
   * checkBoxticket rather than checkBox_ticket. A pattern built from the other ids would not match
   * it, so keep each string exactly as written.
   */
  @WorkAreaViewItem.ShowAsInputField(fieldId = "checkBoxticket_status_takingCharge")
  private boolean ticketStatusesTakingCharge;

  @WorkAreaViewItem.ShowAsInputField(fieldId = "checkBoxticket_status_activityStarted")
  private boolean ticketStatusesActivityStarted;

  @WorkAreaViewItem.ShowAsInputField(fieldId = "checkBoxticket_suspended")
  private boolean ticketStatusesSuspended;

  @WorkAreaViewItem.ShowAsInputField(fieldId = "checkBox_ticket_status_closed")
  private boolean ticketStatusesClosed;

  /**
   * Starts as an empty string rather than null, so a new request can be read without a null check.
   * setFreeText can still store null.
   */
  @WorkAreaViewItem.ShowAsInputField(fieldId = "ticket_search_freeText")
  private String freeText = "";

  /**
   * Null until set. The setter keeps the caller's Date object rather than a copy.
   */
  @WorkAreaViewItem.ShowAsInputField(fieldId = "ticket_search_date")
  private Date alertDate;

  /**
   * The External flags are separate from Assigned and ActivityStarted, so setting one does not set
   * the other.
   */
  @WorkAreaViewItem.ShowAsInputField(fieldId = "checkBox_ticket_status_assignedExternal")
  private boolean ticketStatusesAssignedExternal;

  @WorkAreaViewItem.ShowAsInputField(fieldId = "checkBoxticket_status_activityStartedExternal")
  private boolean ticketStatusesActivityStartedExternal;

  @WorkAreaViewItem.ShowAsInputField(fieldId = "checkBox_ticket_status_toBeClosed")
  private boolean ticketStatusesToBeClosed;

  public long getOperatorServerOId() {
    return operatorServerOId;
  }

  public void setOperatorServerOId(long operatorServerOId) {
    this.operatorServerOId = operatorServerOId;
  }

  public boolean isSummarySearch() {
    return summarySearch;
  }

  public void setSummarySearch(boolean summarySearch) {
    this.summarySearch = summarySearch;
  }

  public Long getTicketOid() {
    return ticketOid;
  }

  public void setTicketOid(Long ticketOid) {
    this.ticketOid = ticketOid;
  }

  public boolean isTicketStatusesToBeAssigned() {
    return ticketStatusesToBeAssigned;
  }

  public void setTicketStatusesToBeAssigned(boolean ticketStatusesToBeAssigned) {
    this.ticketStatusesToBeAssigned = ticketStatusesToBeAssigned;
  }

  public boolean isTicketStatusesCanceled() {
    return ticketStatusesCanceled;
  }

  public void setTicketStatusesCanceled(boolean ticketStatusesCanceled) {
    this.ticketStatusesCanceled = ticketStatusesCanceled;
  }

  public boolean isTicketStatusesAssigned() {
    return ticketStatusesAssigned;
  }

  public void setTicketStatusesAssigned(boolean ticketStatusesAssigned) {
    this.ticketStatusesAssigned = ticketStatusesAssigned;
  }

  public boolean isTicketStatusesTakingCharge() {
    return ticketStatusesTakingCharge;
  }

  public void setTicketStatusesTakingCharge(boolean ticketStatusesTakingCharge) {
    this.ticketStatusesTakingCharge = ticketStatusesTakingCharge;
  }

  public boolean isTicketStatusesActivityStarted() {
    return ticketStatusesActivityStarted;
  }

  public void setTicketStatusesActivityStarted(boolean ticketStatusesActivityStarted) {
    this.ticketStatusesActivityStarted = ticketStatusesActivityStarted;
  }

  public boolean isTicketStatusesSuspended() {
    return ticketStatusesSuspended;
  }

  public void setTicketStatusesSuspended(boolean ticketStatusesSuspended) {
    this.ticketStatusesSuspended = ticketStatusesSuspended;
  }

  public boolean isTicketStatusesClosed() {
    return ticketStatusesClosed;
  }

  public void setTicketStatusesClosed(boolean ticketStatusesClosed) {
    this.ticketStatusesClosed = ticketStatusesClosed;
  }

  public String getFreeText() {
    return freeText;
  }

  public void setFreeText(String freeText) {
    this.freeText = freeText;
  }

  public Date getAlertDate() {
    return alertDate;
  }

  public void setAlertDate(Date alertDate) {
    this.alertDate = alertDate;
  }

  public boolean isTicketStatusesAssignedExternal() {
    return ticketStatusesAssignedExternal;
  }

  public void setTicketStatusesAssignedExternal(boolean ticketStatusesAssignedExternal) {
    this.ticketStatusesAssignedExternal = ticketStatusesAssignedExternal;
  }

  public boolean isTicketStatusesActivityStartedExternal() {
    return ticketStatusesActivityStartedExternal;
  }

  public void setTicketStatusesActivityStartedExternal(boolean ticketStatusesActivityStartedExternal) {
    this.ticketStatusesActivityStartedExternal = ticketStatusesActivityStartedExternal;
  }

  public boolean isTicketStatusesToBeClosed() {
    return ticketStatusesToBeClosed;
  }

  public void setTicketStatusesToBeClosed(boolean ticketStatusesToBeClosed) {
    this.ticketStatusesToBeClosed = ticketStatusesToBeClosed;
  }
}
