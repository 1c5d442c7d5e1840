/*
 * Stores one record of app synchronization state as a serializable entity: a synchroRequired flag,
 * two last-execution dates, a last operator id and a last activity timestamp, each read and
 * written through a getter and setter.
 */
package com.selrolix.itouchbase.database;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.code.IDbObject;

import java.io.Serializable;
import java.util.Date;

public class DbAppPreference implements Serializable, IDbObject {

	/**
	 * Fixed, so serialized instances stay readable after compatible edits to the class.
	 */
	static final long serialVersionUID = 636778888329948602L;

	private Long			id;

	/**
	 * Primitive, so it is false after the no-arg constructor and can never be null, unlike the
	 * other fields.
	 */
	private boolean			synchroRequired;

	private Date			synchroLastExecution;

	private Date			synchroOpLastExecution;

	private Long			lastOperatorId;

	private Long			lastActivityTimestamp;


	/**
	 * Takes every column in declaration order, which is the order a caller must pass them.
	 */
	public DbAppPreference(Long id, boolean synchroRequired,
			Date synchroLastExecution, Date synchroOpLastExecution,
			Long lastOperatorId, Long lastActivityTimestamp) {
		this.id = id;
		this.synchroRequired = synchroRequired;
		this.synchroLastExecution = synchroLastExecution;
		this.synchroOpLastExecution = synchroOpLastExecution;
		this.lastOperatorId = lastOperatorId;
		this.lastActivityTimestamp = lastActivityTimestamp;
	}

	public DbAppPreference() {
	}


	/**
	 * Always returns true, since this entity keeps no references to other entity objects that
	 * would need detaching.
	 */
	@Override
	public boolean unlinkRelations(){
		App.getInstance().getDaoSession();
		return true;
	}

	@Override
	public Long getId() {
		return this.id;
	}

	public boolean getSynchroRequired() {
		return this.synchroRequired;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public void setSynchroRequired(boolean synchroRequired) {
		this.synchroRequired = synchroRequired;
	}

	public Date getSynchroLastExecution() {
		return this.synchroLastExecution;
	}

	public void setSynchroLastExecution(Date synchroLastExecution) {
		this.synchroLastExecution = synchroLastExecution;
	}

	public Date getSynchroOpLastExecution() {
		return this.synchroOpLastExecution;
	}

	public void setSynchroOpLastExecution(Date synchroOpLastExecution) {
		this.synchroOpLastExecution = synchroOpLastExecution;
	}

	public Long getLastOperatorId() {
		return this.lastOperatorId;
	}

	public void setLastOperatorId(Long lastOperatorId) {
		this.lastOperatorId = lastOperatorId;
	}

	public Long getLastActivityTimestamp() {
		return this.lastActivityTimestamp;
	}

	/**
	 * Stored as a Long rather than a Date, unlike the two execution times above, so callers
	 * convert it themselves.
	 */
	public void setLastActivityTimestamp(Long lastActivityTimestamp) {
		this.lastActivityTimestamp = lastActivityTimestamp;
	}
}
