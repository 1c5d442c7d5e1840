/*
 * Result of an operator login, on top of the base outcome fields. It carries the operator's server
 * id, description and profile image, the app mode, and the ids of the available contracts. It also
 * holds permission and ticket workflow permission lists, topics to register, three search property
 * strings and a key for IPS. All are private behind plain accessors. Each setter stores the
 * reference it is given, so a list passed in stays shared with the caller.
 */
package com.selrolix.itouchbase.webapi.response;

import com.selrolix.itouchbase.managers.login.Permission;
import com.selrolix.itouchbase.managers.login.TicketWorkflowPermission;
import com.selrolix.itouchbase.webapi.Enums;

import java.util.List;

public class OperatorLoginResponse extends BaseWebApiResponse {

    private String profileImage;
    private long operatorServerOId;
    private String operatorDescription;
    private Enums.AppMode appMode;
    /**
     * Object ids of contracts. No default list is created, so this is null until setContractsOids
     * is called.
     */
    private List<Long> contractsOids;

    private List<Permission> permissions;

    /**
     * Names of topics for the client to register. Null when never set.
     */
    private List<String> topicToRegister;

    private List<TicketWorkflowPermission> ticketWorkflowPermissions;

    private String searchProperty1;
    private String searchProperty2;
    private String searchProperty3;

    /**
     * The accessors are named getiPSApiKey and setiPSApiKey, following the field's lowercase first
     * letter. Renaming them changes the bean property name that a serializer derives from them.
     */
    private String iPSApiKey;

    /**
     * Every field starts at its Java default: lists and strings are null and the server id is 0.
     */
    public OperatorLoginResponse() {
        super();
    }

    public long getOperatorServerOId() {
        return operatorServerOId;
    }

    public void setOperatorServerOId(long operatorServerOId) {
        this.operatorServerOId = operatorServerOId;
    }

    public String getOperatorDescription() {
        return operatorDescription;
    }

    public void setOperatorDescription(String operatorDescription) {
        this.operatorDescription = operatorDescription;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<Permission> permissions) {
        this.permissions = permissions;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public Enums.AppMode getAppMode() {
        return appMode;
    }

    public void setAppMode(Enums.AppMode appMode) {
        this.appMode = appMode;
    }

    public List<Long> getContractsOids() {
        return contractsOids;
    }

    public void setContractsOids(List<Long> contractsOids) {
        this.contractsOids = contractsOids;
    }

    public List<String> getTopicToRegister() {
        return topicToRegister;
    }

    public void setTopicToRegister(List<String> topicToRegister) {
        this.topicToRegister = topicToRegister;
    }

    public List<TicketWorkflowPermission> getTicketWorkflowPermissions() {
        return ticketWorkflowPermissions;
    }

    public void setTicketWorkflowPermissions(List<TicketWorkflowPermission> ticketWorkflowPermissions) {
        this.ticketWorkflowPermissions = ticketWorkflowPermissions;
    }

    public String getSearchProperty1() {
        return searchProperty1;
    }

    public void setSearchProperty1(String searchProperty1) {
        this.searchProperty1 = searchProperty1;
    }

    public String getSearchProperty2() {
        return searchProperty2;
    }

    public void setSearchProperty2(String searchProperty2) {
        this.searchProperty2 = searchProperty2;
    }

    public String getSearchProperty3() {
        return searchProperty3;
    }

    public void setSearchProperty3(String searchProperty3) {
        this.searchProperty3 = searchProperty3;
    }

    public String getiPSApiKey() {
        return iPSApiKey;
    }

    public void setiPSApiKey(String iPSApiKey) {
        this.iPSApiKey = iPSApiKey;
    }
}
