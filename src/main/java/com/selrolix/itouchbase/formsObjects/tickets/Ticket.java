/*
 * Holds one maintenance ticket's data: its description, priority, status, asset, location,
 * contract, checklists, tasks, attachments, status history, operator activities and spare parts.
 * Fields and getters marked with ShowAsOutputField are tied to summary field ids. Several of those
 * getters derive their values from the linked Asset, and the map-pin check falls back to the
 * ticket's own coordinate when no asset is linked. The list fields start empty, and each setter
 * replaces the stored list reference. loadObjectFromDatabase fetches the matching stored ticket by
 * server id through the application's DAO session.
 */
package com.selrolix.itouchbase.formsObjects.tickets;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selrolix.common.forms.WorkAreaViewItem;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbTicketDao;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.formsObjects.BaseFormObject;
import com.selrolix.itouchbase.formsObjects.GpsLocation;
import com.selrolix.itouchbase.formsObjects.LocationPoint;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.spareparts.SparePartReference;
import com.selrolix.itouchbase.formsObjects.tasks.Task;
import com.selrolix.itouchbase.formsObjects.tasks.TaskTypeTicket;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.pojo.JSDbAttachment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The annotation names description as the default property. Each field id below belongs to the
 * ticket summary.
 */
@WorkAreaViewItem(defaultPropertyName = "description") public class Ticket extends BaseFormObject
{

	//---------BASEDATA

	@WorkAreaViewItem.ShowAsOutputField(fieldId = "ticket_summary_openedTimestamp")
	private Date   alertDate;
	@WorkAreaViewItem.ShowAsOutputField(fieldId = "ticket_summary_asset_description")
	private String assetDescription;
	/**
	 * Read by isMapWithPinEnabled only when no asset is linked.
	 */
	private GpsLocation spatialCoordinate;

	@WorkAreaViewItem.ShowAsOutputField(fieldId = "ticket_summary_description")
	private String              description;
	@WorkAreaViewItem.ShowAsOutputField(fieldId = "ticket_summary_priority_img")
	private Enums.Priority      priority;
	private Enums.TicketWorkflowType workflowType ;
	private String              contractor;
	private String              contractDescription;
	private String              reportedBy;
	@WorkAreaViewItem.ShowAsOutputField(fieldId = "ticket_summary_status_locDescr")
	private String              locationDescription;
	private LocationPoint       locationPoint;
	/**
	 * Status is tied to two summary fields, a description field and an image field.
	 */
	@WorkAreaViewItem.ShowAsOutputField(additionalfieldsId = "ticket_summary_status_img" , fieldId = "ticket_summary_status_description")
	private Enums.TicketStatus  status;
	private Asset               asset;


	@WorkAreaViewItem.ShowAsOutputField(fieldId = "ticket_summary_status_info")
	private String assignee;
	private Failure failure;

	/**
	 * Server id of the contract; it is stored separately from contractDescription.
	 */
	private Long contractServerOId;
	/**
	 * Boolean that indicate that ticket is a summary, with minimal details
	 */
	private boolean                      isSummaryRecord;
	/**
	 * Starts empty, so getTicketTasks is non-null until a setter passes something else.
	 */
	private List<Task>                   ticketTasks       = new ArrayList<>();
	/**
	 * Attachments
	 */
	private ArrayList<JSDbAttachment>    attachments       = new ArrayList<>();
	/**
	 * Status History
	 */
	private ArrayList<TicketHistory>     statusHistory     = new ArrayList<>();
	/**
	 * Operator  activity
	 */
	private ArrayList<TicketOperatorActivity>   operatorActivities     = new ArrayList<>();
	private ArrayList<SparePartReference>   sparePartReferences     = new ArrayList<>();

	/**
	 * Public, yet it also has a getter and setter; callers may use either.
	 */
	public String            message;
	private Checklist        openingTicketCheckList;
	private Checklist 		 closingTicketCheckList;
	private TaskTypeTicket   closingTicketTaskType;
	/**
	 * Held as given; this class never derives it from operatorActivities.
	 */
	private boolean          workflowHaveOperatorActivites;

	/**
	 * Re-declared only to attach the ticket code summary field to the base class's server id.
	 */
	@Override @WorkAreaViewItem.ShowAsOutputField(fieldId = "ticket_summary_code") public Long getServerOId()
	{
		return super.getServerOId();
	}
	public Long getContractServerOId() { return contractServerOId;}

	/**
	 * Returns an empty string when there is no asset, or the asset has no type, so the summary
	 * field never shows null.
	 */
	@WorkAreaViewItem.ShowAsOutputField(fieldId = "ticket_summary_assetType") public String getAssetType()
	{
		return getAsset() != null && getAsset().getAssetType() != null ? getAsset().getAssetType().getDescription() : "";
	}

	/**
	 * Treated as not tagged when no asset is linked.
	 */
	@WorkAreaViewItem.ShowAsOutputField(fieldId = "ticket_summary_tagged_img") public boolean getAssetReferred()
	{
		return getAsset() != null ? getAsset().isTagged() : false;
	}

	public boolean isTagInteraction(){
		return getAsset() != null ? getAsset().isTagInteraction() : false;
	}

	/**
	 * True when the linked asset has a coordinate, or when there is no asset and the ticket has
	 * one. If an asset without a coordinate is linked, the result is false even when the ticket
	 * itself has a coordinate.
	 */
	public boolean isMapWithPinEnabled() {
		return (getAsset()!= null && getAsset().getSpatialCoordinate()!= null) || (getAsset()== null && getSpatialCoordinate() != null) ? true : false;
	}

	public Ticket()
	{
	}

	/**
	 * Used to build a ticket flagged as a summary (true) or a full record (false).
	 */
	public Ticket(boolean summaryRecord)
	{
		this.isSummaryRecord = summaryRecord;
	}

	public ArrayList<SparePartReference> getSparePartReferences() { return sparePartReferences; }
	public void setSparePartReferences(ArrayList<SparePartReference> sparePartReferences) { this.sparePartReferences = sparePartReferences; }

	public Date getAlertDate()
	{
		return alertDate;
	}

	public void setAlertDate(Date alertDate)
	{
		this.alertDate = alertDate;
	}

	public Asset getAsset()
	{
		return asset;
	}

	public void setAsset(Asset asset)
	{
		this.asset = asset;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Never returns null: a missing priority reads as Enums.Priority.NotAvailable.
	 */
	public Enums.Priority getPriority()
	{
		return priority != null ? priority : Enums.Priority.NotAvailable;
	}

	public void setPriority(Enums.Priority priority)
	{
		this.priority = priority;
	}

	public Enums.TicketStatus getStatus()
	{
		return status;
	}

	public void setStatus(Enums.TicketStatus status)
	{
		this.status = status;
	}

	public String getReportedBy()
	{
		return reportedBy;
	}

	public void setReportedBy(String reportedBy)
	{
		this.reportedBy = reportedBy;
	}

	public String getContractor()
	{
		return contractor;
	}

	public void setContractor(String contractor)
	{
		this.contractor = contractor;
	}

	public String getContractDescription() { return contractDescription; }

	public void setContractDescription(String contractDescription ) {this.contractDescription = contractDescription;}

	public ArrayList<TicketHistory> getStatusHistory()
	{
		return statusHistory;
	}

	public void setStatusHistory(ArrayList<TicketHistory> statusHistory)
	{
		this.statusHistory = statusHistory;
	}

	public ArrayList<TicketOperatorActivity> getOperatorActivities() { return operatorActivities; }

	/**
	 * Builds a new list on each call, keeping stored order, with only activities whose status is
	 * WorkInProgress. For example, three activities where only the second is in progress give a
	 * one-element list. Adding to or removing from the result leaves operatorActivities unchanged.
	 */
	public ArrayList<TicketOperatorActivity> getOperatorActivitiesInProgress()
	{
		ArrayList<TicketOperatorActivity> resultActivities = new ArrayList<>();
		for (TicketOperatorActivity activity : operatorActivities)
		{
			if (activity.getStatus() == Enums.ActivityOperatorStatus.WorkInProgress)
				resultActivities.add(activity);
		}

		return resultActivities;
	}

	public void setOperatorActivities(ArrayList<TicketOperatorActivity> operatorActivities) { this.operatorActivities = operatorActivities; }

	public ArrayList<JSDbAttachment> getAttachments()
	{
		return attachments;
	}

	public void setAttachments(ArrayList<JSDbAttachment> attachments)
	{
		this.attachments = attachments;
	}

	public void setContractServerOId(Long contractServerOId){
		this.contractServerOId = contractServerOId;
	}

	public boolean isSummaryRecord()
	{
		return isSummaryRecord;
	}

	/**
	 * Jackson would otherwise derive the property name "summaryRecord" from this setter. The
	 * annotation maps the JSON key "isSummaryRecord" here instead.
	 */
	@JsonProperty("isSummaryRecord")
	public void setSummaryRecord(boolean isSummaryRecord)
	{
		this.isSummaryRecord = isSummaryRecord;
	}

	public List<Task> getTicketTasks()
	{
		return ticketTasks;
	}

	public void setTicketTasks(List<Task> ticketTasks)
	{
		this.ticketTasks = ticketTasks;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getAssetDescription() { return assetDescription; }

	public void setAssetDescription(String assetDescription) { this.assetDescription = assetDescription; }

	public LocationPoint getLocationPoint() { return locationPoint;	}

	public void setLocationPoint(LocationPoint location) { this.locationPoint = location; }

	public Checklist getOpeningTicketCheckList(){
		return openingTicketCheckList;
	}

	public void setOpeningTicketCheckList(Checklist openingTicketCheckList){
		this.openingTicketCheckList = openingTicketCheckList;
	}

	public GpsLocation getSpatialCoordinate() { return spatialCoordinate; }

	public void setSpatialCoordinate(GpsLocation spatialCoordinate) { this.spatialCoordinate = spatialCoordinate; }

	public String getAssignee() { return assignee; }

	public void setAssignee(String assignee) { this.assignee = assignee; }

	public String getLocationDescription() { return locationDescription; }

	public void setLocationDescription(String locationDescription) { this.locationDescription = locationDescription; }

	public boolean isWorkflowHaveOperatorActivites() { return workflowHaveOperatorActivites; }

	public void setWorkflowHaveOperatorActivites(boolean workflowHaveOperatorActivites) { this.workflowHaveOperatorActivites = workflowHaveOperatorActivites; }

	public Enums.TicketWorkflowType getWorkflowType() { return workflowType;}

	public void setWorkflowType(Enums.TicketWorkflowType workflowType) { this.workflowType = workflowType; }

	public TaskTypeTicket getClosingTicketTaskType(){
		return closingTicketTaskType;
	}

	public void setClosingTicketTaskType(TaskTypeTicket taskType){
		this.closingTicketTaskType = taskType;
	}

	public Checklist getClosingTicketCheckList(){
		return closingTicketCheckList;
	}

	public void setClosingTicketCheckList(Checklist closingTicketCheckList){
		this.closingTicketCheckList = closingTicketCheckList;
	}

	public Failure getFailure (){ return failure; }

	public void setFailure (Failure failure) { this.failure = failure; }


	/**
	 * Queries the ticket table for the unique row whose ServerOId equals this ticket's server id.
	 * The ticket needs a server id set before this call for the lookup to match.
	 */
	@Override
	public IDbObjectHaveServerOIdKey loadObjectFromDatabase() {
		return App.getInstance().getDaoSession().getDbTicketDao()
				.queryBuilder()
				.where(DbTicketDao.Properties.ServerOId.eq(this.getServerOId()))
				.unique();
	}


	//------ Prefixes
	public static final String TICKET_STATUS_LABEL_PREFIX = "ticket_status_";
	public static final String TICKET_STATUS_COLOR_PREFIX = "ticket_status_";
	public static final String TICKET_PRIORITY_LABEL_PREFIX = "ticket_priority_";

}
