/*
 * Names each purpose for which an NFC tag read can be requested. Every constant joins the screen
 * that starts the read to the action the read serves. The enum holds no fields or logic, so the
 * constants act only as labels.
 */
package com.selrolix.itouchbase.youtouch;

/**
 * The enum has no custom values, so only each constant's name and ordinal tell them apart.
 */
public enum TagActions {

    LoginManager_ReadTag,
    LoginManager_ReadTagForUser,


    CheckListActivity_ReadTagForStartingActivity,
    CheckListActivity_ReadTagForStoppingActivity,
    CheckListActivity_ReadTagForSaveActivity,
    CheckListActivity_ReadTagForSaveTicket,

    TicketActivity_ReadTagForStartingActivity,
    TicketActivity_ReadTagForStartingActivityTT,
    TicketActivity_ReadTagForStoppingActivity,
    TicketActivity_ReadTagForStoppingActivityTT,
    TicketActivity_ReadTagForStoppingWorkToBeClosedTT,

    TicketActivity_ReadTagForStartingOperatorActivity,
    TicketActivity_ReadOperatorTagForStartingActivity,
    TicketActivity_ReadOperatorTagForStoppingActivity,

    TicketCreateActivity_ReadTagForSearchAsset,

    AssetActivity_AssociateTagToAsset,
    AssetActivity_AssociateAssetToTag,

    ShiftActivity_CheckOperatorTag,

    SequenceActivity_ReadTagForStartingChecklist,

    SwitchInBomActivity_ReadTagForOldComponent,
    SwitchInBomActivity_ReadTagForNewComponent,

}
