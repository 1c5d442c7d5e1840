package com.selrolix.itouchbase.formsObjects.tickets;

import java.io.Serializable;

/**
 * A contract a ticket can be assigned to. Spinners show it through toString, so it reads as its
 * description.
 */
public class Contract implements Serializable
{
	private Long   serverOId;
	private String description;

	public Long getServerOId() { return serverOId; }

	public void setServerOId(Long serverOId) { this.serverOId = serverOId; }

	public String getDescription() { return description; }

	public void setDescription(String description) { this.description = description; }

	@Override
	public String toString() { return description; }
}
