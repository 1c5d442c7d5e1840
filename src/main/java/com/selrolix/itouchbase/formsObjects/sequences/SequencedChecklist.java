/*
 * Holds one checklist's place in a task plan sequence: the server OIds of the task plan and the
 * checklist, the checklist title, its position, and whether it is mandatory, with the filter type
 * and behaviour that go with that. Unlike the other form objects, it has no database lookup:
 * loadObjectFromDatabase returns null.
 */
package com.selrolix.itouchbase.formsObjects.sequences;

import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.formsObjects.BaseFormObject;
import com.selrolix.itouchbase.webapi.Enums;

public class SequencedChecklist  extends BaseFormObject {
	private Long taskPlanServerOId;
	private Long checkListServerOId;
	private String checklistTitle;
	/**
	 * A plain int with a default of 0. Nothing here checks that positions in a sequence are unique
	 * or contiguous.
	 */
	private int order;
	/**
	 * The flag and the filter type and behaviour below are stored separately, and no check keeps
	 * them consistent with each other.
	 */
	private boolean mandatory;
	private Enums.TaskPlanSequenceMandatoryFilterType filterType;	
	private Enums.TaskPlanSequenceMandatoryBehaviour mandatoryBehaviour;
	
	public Long getTaskPlanServerOId() {
		return taskPlanServerOId;
	}
	public void setTaskPlanServerOId(Long taskPlanServerOId) {
		this.taskPlanServerOId = taskPlanServerOId;
	}
	public Long getCheckListServerOId() {
		return checkListServerOId;
	}
	public void setCheckListServerOId(Long checkListServerOId) {
		this.checkListServerOId = checkListServerOId;
	}
	public String getChecklistTitle() {
		return checklistTitle;
	}
	public void setChecklistTitle(String checklistTitle) {
		this.checklistTitle = checklistTitle;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public boolean isMandatory() {
		return mandatory;
	}
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
	public Enums.TaskPlanSequenceMandatoryFilterType getFilterType() {
		return filterType;
	}
	public void setFilterType(Enums.TaskPlanSequenceMandatoryFilterType filterType) {
		this.filterType = filterType;
	}
	public Enums.TaskPlanSequenceMandatoryBehaviour getMandatoryBehaviour() {
		return mandatoryBehaviour;
	}
	public void setMandatoryBehaviour(
			Enums.TaskPlanSequenceMandatoryBehaviour mandatoryBehaviour) {
		this.mandatoryBehaviour = mandatoryBehaviour;
	}
	@Override
	public IDbObjectHaveServerOIdKey loadObjectFromDatabase() {
		// Always null, so any caller that relies on the base class loading a database record gets
		// nothing for this type.
		return null;
	}
	
	
}
