/*
 * Carries spare part references to be added to a ticket. The ticket id is a primitive long that
 * defaults to 0. The setter stores the given list itself, so later changes to that list show
 * through getSparePartReferences.
 */
package com.selrolix.itouchbase.webapi.request;

import com.selrolix.itouchbase.formsObjects.spareparts.SparePartReference;

import java.io.Serializable;
import java.util.ArrayList;

public class AddSPTicketRequest extends BaseWebApiRequest implements Serializable{
    private long ticketOId;
    ArrayList<SparePartReference> sparePartReferences;

    public long getTicketOId() {
        return ticketOId;
    }

    public void setTicketOId(long ticketOId) {
        this.ticketOId = ticketOId;
    }

    public ArrayList<SparePartReference> getSparePartReferences() {
        return sparePartReferences;
    }

    public void setSparePartReferences(ArrayList<SparePartReference> sparePartReferences) {
        this.sparePartReferences = sparePartReferences;
    }
}
