package com.selrolix.itouchbase.database;

import com.selrolix.itouchbase.database.enums.AppLoginType;
import com.selrolix.itouchbase.database.enums.TicketWorkflowType;

/**
 * Entity mapped to table "DB_DOMAIN".
*/
public class DbDomain {

    private Long id;
    private Long organizationOId;
    private String organizationGuid;
    private String organizationCode;
    private String organizationDescription;
    private Long contractorOId;
    private String contractorDescription;
    private String deviceId;
    private String securitySalt;
    private String gcmSenderId;
    private boolean tagLockingMode;
    private AppLoginType loginType;
    private AppLoginType clientLoginType;
    private String lastLoginUsername;
    private boolean tagLocalizationEnabled;
    private boolean changeLoginTypeEnabled;
    private boolean mobileMapsEnabled;
    private boolean taskTypeTicketForTicketGenericMandatory;
    private TicketWorkflowType ticketWorkflowType;

    public DbDomain() {
    }

    public DbDomain(Long id, Long organizationOId, String organizationGuid, String organizationCode, String organizationDescription, Long contractorOId, String contractorDescription, String deviceId, String securitySalt, String gcmSenderId, boolean tagLockingMode, AppLoginType loginType, AppLoginType clientLoginType, String lastLoginUsername, boolean tagLocalizationEnabled, boolean changeLoginTypeEnabled, boolean mobileMapsEnabled, boolean taskTypeTicketForTicketGenericMandatory, TicketWorkflowType ticketWorkflowType) {
        this.id = id;
        this.organizationOId = organizationOId;
        this.organizationGuid = organizationGuid;
        this.organizationCode = organizationCode;
        this.organizationDescription = organizationDescription;
        this.contractorOId = contractorOId;
        this.contractorDescription = contractorDescription;
        this.deviceId = deviceId;
        this.securitySalt = securitySalt;
        this.gcmSenderId = gcmSenderId;
        this.tagLockingMode = tagLockingMode;
        this.loginType = loginType;
        this.clientLoginType = clientLoginType;
        this.lastLoginUsername = lastLoginUsername;
        this.tagLocalizationEnabled = tagLocalizationEnabled;
        this.changeLoginTypeEnabled = changeLoginTypeEnabled;
        this.mobileMapsEnabled = mobileMapsEnabled;
        this.taskTypeTicketForTicketGenericMandatory = taskTypeTicketForTicketGenericMandatory;
        this.ticketWorkflowType = ticketWorkflowType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrganizationOId() {
        return organizationOId;
    }

    public void setOrganizationOId(Long organizationOId) {
        this.organizationOId = organizationOId;
    }

    public String getOrganizationGuid() {
        return organizationGuid;
    }

    public void setOrganizationGuid(String organizationGuid) {
        this.organizationGuid = organizationGuid;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    public String getOrganizationDescription() {
        return organizationDescription;
    }

    public void setOrganizationDescription(String organizationDescription) {
        this.organizationDescription = organizationDescription;
    }

    public Long getContractorOId() {
        return contractorOId;
    }

    public void setContractorOId(Long contractorOId) {
        this.contractorOId = contractorOId;
    }

    public String getContractorDescription() {
        return contractorDescription;
    }

    public void setContractorDescription(String contractorDescription) {
        this.contractorDescription = contractorDescription;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSecuritySalt() {
        return securitySalt;
    }

    public void setSecuritySalt(String securitySalt) {
        this.securitySalt = securitySalt;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public void setGcmSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public boolean getTagLockingMode() {
        return tagLockingMode;
    }

    public void setTagLockingMode(boolean tagLockingMode) {
        this.tagLockingMode = tagLockingMode;
    }

    public AppLoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(AppLoginType loginType) {
        this.loginType = loginType;
    }

    public AppLoginType getClientLoginType() {
        return clientLoginType;
    }

    public void setClientLoginType(AppLoginType clientLoginType) {
        this.clientLoginType = clientLoginType;
    }

    public String getLastLoginUsername() {
        return lastLoginUsername;
    }

    public void setLastLoginUsername(String lastLoginUsername) {
        this.lastLoginUsername = lastLoginUsername;
    }

    public boolean getTagLocalizationEnabled() {
        return tagLocalizationEnabled;
    }

    public void setTagLocalizationEnabled(boolean tagLocalizationEnabled) {
        this.tagLocalizationEnabled = tagLocalizationEnabled;
    }

    public boolean getChangeLoginTypeEnabled() {
        return changeLoginTypeEnabled;
    }

    public void setChangeLoginTypeEnabled(boolean changeLoginTypeEnabled) {
        this.changeLoginTypeEnabled = changeLoginTypeEnabled;
    }

    public boolean getMobileMapsEnabled() {
        return mobileMapsEnabled;
    }

    public void setMobileMapsEnabled(boolean mobileMapsEnabled) {
        this.mobileMapsEnabled = mobileMapsEnabled;
    }

    public boolean getTaskTypeTicketForTicketGenericMandatory() {
        return taskTypeTicketForTicketGenericMandatory;
    }

    public void setTaskTypeTicketForTicketGenericMandatory(boolean taskTypeTicketForTicketGenericMandatory) {
        this.taskTypeTicketForTicketGenericMandatory = taskTypeTicketForTicketGenericMandatory;
    }

    public TicketWorkflowType getTicketWorkflowType() {
        return ticketWorkflowType;
    }

    public void setTicketWorkflowType(TicketWorkflowType ticketWorkflowType) {
        this.ticketWorkflowType = ticketWorkflowType;
    }

}
