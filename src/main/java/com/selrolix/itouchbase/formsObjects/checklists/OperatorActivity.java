package com.selrolix.itouchbase.formsObjects.checklists;

import java.io.Serializable;
import java.util.Date;

/**
 * One stretch of work by an operator: who (server OId and a display identifier), from when and
 * until when. The end date stays null while the work is running.
 */
public class OperatorActivity implements Serializable {
	private Long operatorOId;
	private String operatorIdentifier;
	private Date startDate;
	private Date endDate;

	public Long getOperatorOId() {
		return operatorOId;
	}

	public void setOperatorOId(Long operatorOId) {
		this.operatorOId = operatorOId;
	}

	public String getOperatorIdentifier() {
		return operatorIdentifier;
	}

	public void setOperatorIdentifier(String operatorIdentifier) {
		this.operatorIdentifier = operatorIdentifier;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
