/*
 * Carries a work shift for display: description, contract and work location strings, a start and
 * an end instant, a server id and a list of shift operators. Start and end are stored as Date
 * values and reach the display only through getHourStart and getHourEnd, which format them with
 * one shared day/month/year hour:minute pattern. The remaining members are plain get/set pairs.
 */
package com.selrolix.itouchbase.formsObjects.shift;

import com.selrolix.common.forms.WorkAreaViewItem;
import com.selrolix.common.forms.WorkAreaViewItem.ShowAsOutputField;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.formsObjects.BaseFormObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@WorkAreaViewItem(
        defaultPropertyName = "description")
public class Shift extends BaseFormObject {

    @ShowAsOutputField(fieldId = "shift_detail_list_description")
    private String description;

    @ShowAsOutputField(fieldId = "shift_detail_list_contract")
    private String contract;

    @ShowAsOutputField(fieldId = "shift_detail_workLocation")
    private String workLocation;

    private Date start;
    private Date end;

    /**
     * Builds a new SimpleDateFormat on each call, so no formatter instance is shared between
     * callers. Start must be set before this runs, because it is passed straight to the formatter.
     */
    @ShowAsOutputField(fieldId = "shift_start")
    public String getHourStart() {
        return new SimpleDateFormat(DATE_FORMAT).format(start);
    }

    /**
     * Pattern used by both hour getters: two-digit day, two-digit month and four-digit year, then
     * 24-hour hours and minutes.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm";

    /**
     * Formats end the same way getHourStart formats start, so end must be set before this runs.
     */
    @ShowAsOutputField(fieldId = "shift_end")
    public String getHourEnd() {
        return new SimpleDateFormat(DATE_FORMAT).format(end);
    }

    /**
     * Backs the overridden getServerOId/setServerOId pair.
     */
    private Long serverOId;

    private List<ShiftOperator> shiftOperators;

    @Override
    public Long getServerOId() {
        return serverOId;
    }

    @Override
    public void setServerOId(Long serverOId) {
        this.serverOId = serverOId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContract() {
        return contract;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public String getWorkLocation() {
        return workLocation;
    }

    public void setWorkLocation(String workLocation) {
        this.workLocation = workLocation;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public List<ShiftOperator> getShiftOperators() {
        return shiftOperators;
    }

    public void setShiftOperators(List<ShiftOperator> shiftOperators) {
        this.shiftOperators = shiftOperators;
    }

    @Override
    public IDbObjectHaveServerOIdKey loadObjectFromDatabase() {
        return null;
    }
}
