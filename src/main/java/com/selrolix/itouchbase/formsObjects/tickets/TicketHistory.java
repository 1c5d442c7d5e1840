package com.selrolix.itouchbase.formsObjects.tickets;

import com.selrolix.itouchbase.webapi.Enums;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of a ticket's status history: the status reached, when, by which operator, for which
 * contractor and contract, with an optional text.
 */
public class TicketHistory implements Serializable
{
	private Enums.TicketLogStatus status;
	private Date   timeStamp;
	private long   operatorOId;
	private String operatorName;
	private String contractorName;
	private String contractName;
	private String description;

	public Enums.TicketLogStatus getStatus() { return status; }

	public void setStatus(Enums.TicketLogStatus status) { this.status = status; }

	public Date getTimeStamp() { return timeStamp; }

	public void setTimeStamp(Date timeStamp) { this.timeStamp = timeStamp; }

	public long getOperatorOId() { return operatorOId; }

	public void setOperatorOId(long operatorOId) { this.operatorOId = operatorOId; }

	public String getOperatorName() { return operatorName; }

	public void setOperatorName(String operatorName) { this.operatorName = operatorName; }

	public String getContractorName() { return contractorName; }

	public void setContractorName(String contractorName) { this.contractorName = contractorName; }

	public String getContractName() { return contractName; }

	public void setContractName(String contractName) { this.contractName = contractName; }

	public String getDescription() { return description; }

	public void setDescription(String description) { this.description = description; }
}
