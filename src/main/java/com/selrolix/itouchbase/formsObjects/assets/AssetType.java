/*
 * Holds an asset type's description and two lists of ticket task types for the forms layer. The
 * open-ticket list falls back to the database: when it is empty, getTaskTypesTicketsFromDatabase
 * refills that same list from the linked DbAssetType, so later calls get the filled list without
 * another lookup. The close-ticket list is a plain holder with no fallback.
 */
package com.selrolix.itouchbase.formsObjects.assets;

import android.util.Log;

import com.selrolix.common.forms.WorkAreaViewItem;
import com.selrolix.itouchbase.database.DbAssetType;
import com.selrolix.itouchbase.database.DbTaskType;
import com.selrolix.itouchbase.database.code.DbAssetTypeEx;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.formsObjects.BaseFormObject;
import com.selrolix.itouchbase.formsObjects.FormObjectsBuilder;
import com.selrolix.itouchbase.formsObjects.tasks.TaskTypeTicket;

import java.util.ArrayList;
import java.util.List;

@WorkAreaViewItem(defaultPropertyName = "description")
public class AssetType extends BaseFormObject {
	private String description;
	/**
	 * This list is both what callers set and the cache that the database fallback fills, so it is
	 * cleared and reused rather than replaced.
	 */
	private List<TaskTypeTicket> taskTypeOpenTickets= new ArrayList<>();
	private List<TaskTypeTicket> taskTypeCloseTickets= new ArrayList<>();
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	// Falls back to the ticket task types stored in the database when none are set
	public List<TaskTypeTicket> getTaskTypeOpenTickets() {
		// A list that is non-null but empty counts as unset, so an empty list from the setter
		// still triggers the database lookup.
		if(taskTypeOpenTickets!=null && taskTypeOpenTickets.size()>0)
			return taskTypeOpenTickets;
		else
			return getTaskTypesTicketsFromDatabase();
	}

	public void setTaskTypeOpenTickets(List<TaskTypeTicket> taskTypeOpenTickets) {
		// A null argument is ignored, which keeps the field non-null for the clear and add calls
		// in the database fallback.
		if(taskTypeOpenTickets!=null)
			this.taskTypeOpenTickets = taskTypeOpenTickets;
	}
	@SuppressWarnings("unchecked")
	public List<TaskTypeTicket> getTaskTypesTicketsFromDatabase(){
		try {
			// Any failure here, a bad cast included, is caught below and logged, and the method
			// still returns the list as it stands.
			DbAssetType dbObject = (DbAssetType)getDatabaseObject();
			if(dbObject != null){
				List<DbTaskType> taskTypes = dbObject.getTaskTypes();
				// The list is emptied before the refill. For example, with three task types of
				// which two are tickets, it ends with two entries, not the old ones plus two.
				taskTypeOpenTickets.clear();
				for (DbTaskType taskType : taskTypes) {
					if(taskType.getIsTaskTypeTicket())
						taskTypeOpenTickets.add((TaskTypeTicket)FormObjectsBuilder.buildFromDatabaseObject(taskType, true));
				}
			}
		} catch (Exception e) {
			Log.e("Asset2Work", e.getMessage(), e);			
		}
		return taskTypeOpenTickets;
	}

	public List<TaskTypeTicket> getTaskTypeCloseTickets() {
		return taskTypeCloseTickets;
	}

	public void setTaskTypeCloseTickets(List<TaskTypeTicket> taskTypeCloseTickets) {
		this.taskTypeCloseTickets = taskTypeCloseTickets;
	}
	@Override
	public IDbObjectHaveServerOIdKey loadObjectFromDatabase() {
		// The database record is found by this object's server OId.
		return DbAssetTypeEx.getInstance().getByServerOId(getServerOId());
	}
}
