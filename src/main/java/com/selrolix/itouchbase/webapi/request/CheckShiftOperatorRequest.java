/*
 * Carries a shift-operator check. It names the shift, the checking operator and a target operator,
 * and holds a tag code and a username and password next to a checkByTag flag. All three ids are
 * primitive longs that default to 0, so an unset id looks the same as an explicit 0. The string
 * fields stay null until they are set.
 */
package com.selrolix.itouchbase.webapi.request;

import java.io.Serializable;

public class CheckShiftOperatorRequest extends BaseWebApiRequest implements Serializable{
    private long shiftOId;
    private long checkOperatorOId;
    /**
     * Defaults to false when setCheckByTag is never called.
     */
    private  boolean checkByTag;
    private String tagCodeOperator;
    private String usernameOperator;
    private String paswordOperator;
    private long targetOperatorOId;

    public long getShiftOId() {
        return shiftOId;
    }
    public void setShiftOId(long shiftOId) {
        this.shiftOId = shiftOId;
    }
    public long getCheckOperatorOId() {
        return checkOperatorOId;
    }
    public void setCheckOperatorOId(long checkOperatorOId) {
        this.checkOperatorOId = checkOperatorOId;
    }
    public long getTargetOperatorOId() {
        return targetOperatorOId;
    }
    public void setTargetOperatorOId(long targetOperatorOId) {
        this.targetOperatorOId = targetOperatorOId;
    }
    public boolean isCheckByTag() {
        return checkByTag;
    }
    public void setCheckByTag(boolean checkByTag) {
        this.checkByTag = checkByTag;
    }
    public String getTagCodeOperator() {
        return tagCodeOperator;
    }
    public void setTagCodeOperator(String tagCodeOperator) {
        this.tagCodeOperator = tagCodeOperator;
    }
    public String getUsernameOperator() {
        return usernameOperator;
    }
    public void setUsernameOperator(String usernameOperator) {
        this.usernameOperator = usernameOperator;
    }
    public String getPaswordOperator() {
        return paswordOperator;
    }
    public void setPaswordOperator(String paswordOperator) {
        this.paswordOperator = paswordOperator;
    }
}
