/*
 * Holds the string names of views in the main activity's layout, grouped as labels, text views and
 * image views. The values are layout names, not generated ids, so a view renamed in the layout
 * must be renamed here too.
 */
package com.selrolix.itouchbase.activities.mainActivity;

/**
 * MainActivityConst holds the names of the controls of the main activity.
 *
 */
public class MainActivityConst {

    // Labels
    public static final String lblSynchroWaitingDeviceActivation = "main_WaitingForActivationLabel";
    /**
     * Each label name carries the main_ prefix and ends in Label, unlike the text and image view
     * names below.
     */
    public static final String lblSynchronization = "main_SynchronizationLabel";
    public static final String lblContractor = "main_ContractorLabel";
    public static final String lblContractorNotFound = "main_ContractorNotFoundLabel";
    public static final String lblDevice = "main_DeviceLabel";
    public static final String lblOperator = "main_OperatorLabel";
    public static final String lblOrganizationNotFound = "main_OrganizationNotFoundLabel";

    //TextView
    public static final String ctlTxt_Organization = "txtViewOrganization";
    public static final String ctlTxt_AppInfo = "txtViewAppInfo";
    public static final String ctlTxt_Contractor = "txtViewContractor";
    public static final String ctlTxt_Device = "txtViewDevice";
    public static final String ctlTxt_Operator = "txtViewOperator";
    public static final String ctlTxt_ActivityInProgress = "txtViewActivityInProgress";
    /**
     * Unlike the ctlTxt_ entries above, these four constants hold exactly their own names.
     */
    public static final String txtViewRunningActivity = "txtViewRunningActivity";
    public static final String txtViewSuspended = "txtViewSuspended";
    public static final String txtViewTakeInCharge = "txtViewTakeInCharge";
    public static final String txtViewScheduledActivity = "txtViewScheduledActivity";

    // Images
    public static final String ctlImg_OperatorPhoto = "imgOperatorLogged";

    // Image View
    public static final String imgView_Syncro = "imgViewSyncro";
    /**
     * The constant's name and its value differ, so search the layout by the value,
     * imgInternetConnection, not by the field name.
     */
    public static final String imgView_InternetStatus = "imgInternetConnection";

}
