/*
 * Names a ticket and an operator for a ticket activity call, together with the asset and operator
 * tag strings that were read. Because the class extends BaseWebApiRequest, its no-argument
 * constructor first builds the AuthInfo, so every instance holds device and domain details before
 * any setter runs. The ids are boxed and stay null until they are set.
 */
package com.selrolix.itouchbase.webapi.request;

import java.io.Serializable;

public class ActivityTicketRequest extends BaseWebApiRequest implements Serializable{

    private Long ticketOId;
    private Long operatorOId;
    private String assetTagRead;
    private String operatorTagRead;
    public Long getTicketOId() {
        return ticketOId;
    }
    public void setTicketOId(Long ticketOId) {
        this.ticketOId = ticketOId;
    }
    public Long getOperatorOId() {
        return operatorOId;
    }
    public void setOperatorOId(Long operatorOId) {
        this.operatorOId = operatorOId;
    }
    public String getAssetTagRead() {
        return assetTagRead;
    }
    public void setAssetTagRead(String assetTagRead) {
        this.assetTagRead = assetTagRead;
    }
    public String getOperatorTagRead() {
        return operatorTagRead;
    }
    public void setOperatorTagRead(String operatorTagRead) {
        this.operatorTagRead = operatorTagRead;
    }
}
