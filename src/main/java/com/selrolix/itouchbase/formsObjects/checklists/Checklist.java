/*
 * Holds one filled-in checklist: the property templates that describe its fields, the values
 * entered for them keyed by template server OId, operator activities, start and end times,
 * attachments and spare part references. populateChecklistTemplate turns every template into a
 * fresh DynamicPropertyInstance in the values map, so it needs the templates set first. Spare part
 * references are exposed through ISparePartReferenceHolder.
 */
package com.selrolix.itouchbase.formsObjects.checklists;

import com.selrolix.itouchbase.activities.sparepart.used.ISparePartReferenceHolder;
import com.selrolix.itouchbase.database.code.DbChecklistEx;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.database.enums.DynamicPropertyType;
import com.selrolix.itouchbase.formsObjects.BaseFormObject;
import com.selrolix.itouchbase.formsObjects.spareparts.SparePartReference;
import com.selrolix.itouchbase.webapi.pojo.JSDbAttachment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Checklist extends BaseFormObject  implements ISparePartReferenceHolder{
	private List<DynamicPropertyTemplate> templates = new ArrayList<DynamicPropertyTemplate>();
	/**
	 * Keys are template server OIds, the same key populateChecklistTemplate uses, so each template
	 * maps to at most one value.
	 */
	private HashMap<Long, DynamicPropertyInstance> values = new HashMap<Long, DynamicPropertyInstance>();
	private boolean tagConfirmation;
	private List<OperatorActivity> activities = new ArrayList<OperatorActivity>();
	private Date startTime;
	private Date endTime;
	/**
	 * Unlike the other lists, this one starts as null until a setter assigns it.
	 */
	private List<JSDbAttachment> attachments;
	private String note;
	private ArrayList<SparePartReference> sparePartReferences = new ArrayList<>();

	public List<OperatorActivity> getActivities() {
		return activities;
	}

	public void setActivities(List<OperatorActivity> activities) {
		this.activities = activities;
	}

	@Override
	public ArrayList<SparePartReference> getSparePartReferences() {
		return sparePartReferences;
	}

	@Override
	public void setSparePartReferences(ArrayList<SparePartReference> sparePartReferences) {
		this.sparePartReferences = sparePartReferences;
	}

	public List<DynamicPropertyTemplate> getTemplates() {
		return templates;
	}

	public void setTemplates(List<DynamicPropertyTemplate> templates) {
		this.templates = templates;
	}

	public HashMap<Long, DynamicPropertyInstance> getValues() {
		return values;
	}

	public void setValues(HashMap<Long, DynamicPropertyInstance> values) {
		this.values = values;
	}

	public boolean isTagConfirmation() {
		return tagConfirmation;
	}

	public void setTagConfirmation(boolean tagConfirmation) {
		this.tagConfirmation = tagConfirmation;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public List<JSDbAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<JSDbAttachment> attachments) {
		this.attachments = attachments;
	}

	@Override
	public IDbObjectHaveServerOIdKey loadObjectFromDatabase() {
		// The database record is looked up by this checklist's server OId.
		return DbChecklistEx.getInstance().getByServerOId(getServerOId());
	}
	
	
	/**
	 * It runs over getTemplates() and writes into getValues(), so an empty template list leaves
	 * the map untouched. An entry that already has the same template key is overwritten by a new
	 * instance, and a value that was already entered under that key is lost.
	 */
	public void populateChecklistTemplate(){
		for (DynamicPropertyTemplate template : getTemplates()) {
			DynamicPropertyInstance instance = new DynamicPropertyInstance();
			// Every generated instance gets the same -1 server OId, so in the map they are told
			// apart only by the template OId key.
			instance.setServerOId(-1L);
			instance.setType(template.getType());
			instance.setValue(template.getValue());
			// MultiItemList instances do not take the template's multiple values and keep their
			// own empty list. All other types take whatever list the template returns.
			if(template.getType()!=DynamicPropertyType.MultiItemList)
				instance.setMultipleValues(template.getMultipleValues());
			instance.setTemplateServerOId(template.getServerOId());
			instance.setCaption(template.getCaption());
			instance.setValuesObjectType(template.getValuesObjectType());
			instance.setObjectTypeValueOId(template.getObjectTypeValueOId());
			// If two templates share a server OId, the later one replaces the earlier one's
			// instance.
			getValues().put(template.getServerOId(), instance);
		}
	}

}
