/*
 * Device login payload on top of the base outcome fields: the organization's identifiers and
 * security salt, messaging sender and device ids, feature flags, the contractor, and the login and
 * ticket workflow types.
 */
package com.selrolix.itouchbase.webapi.response;

import com.selrolix.itouchbase.database.enums.AppLoginType;
import com.selrolix.itouchbase.webapi.Enums;

public class DeviceLoginResponse extends BaseWebApiResponse {
    
    public long organizationOId;
    public String organizationGuid;
    public String organizationCode;
    public String organizationDescription;
    public String securitySalt;

    
    // ----- GCM
    public String deviceId;
    public String gcmSenderId;

    public boolean mobileMapsEnabled;
    public boolean tagLocalizationEnabled;
    public boolean tagLockingMode;
    public long contractorOId;
    public String contractorDescription;

    public AppLoginType loginType;
    public boolean changeLoginTypeEnabled;

    public boolean taskTypeTicketForTicketGenericMandatory;

    public Enums.TicketWorkflowType ticketWorkflowType;
}
