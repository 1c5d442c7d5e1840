/*
 * Builds the trouble-ticket workflow panel and turns taps on its buttons into ticket state
 * changes. getTransactionContainerView inflates the layout, hides all eight action buttons, and
 * then, if the user has ticket write permission, shows the buttons that fit the ticket's current
 * status. Each shown button is enabled only if the user may make that transition. onClick hides
 * the panel and either starts an NFC tag search or calls excuteTransaction. excuteTransaction
 * either opens a ChangeTicketStateActionDialog with a target status, or, for assignment, first
 * loads contracts through a web API task whose listener fills and shows the dialog. onClick reads
 * container, which only getTransactionContainerView sets, so the panel must be built before any
 * click arrives.
 */
package com.selrolix.itouchbase.activities.ticket.troubleticket;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.nfc.search.StandardNfcSearchTagHandler;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.ticket.ChangeTicketStateActionDialog;
import com.selrolix.itouchbase.activities.ticket.TicketActivity;
import com.selrolix.itouchbase.activities.ticket.TicketWorkflowDescriptor;
import com.selrolix.itouchbase.formsObjects.tickets.Contract;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.login.ObjectPermission;
import com.selrolix.itouchbase.managers.login.TypePermission;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.Enums.TicketStatus;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;
import com.selrolix.itouchbase.youtouch.TagActions;

import retrofit2.Call;

/**
 * The class is its own click listener, so one onClick serves all eight buttons and tells them
 * apart by view id.
 */
public class TroubleTicketWDH extends TicketWorkflowDescriptor implements View.OnClickListener{

    /**
     * The layout is looked up by resource name at run time through ResourcesLib, not through a
     * generated R.layout id.
     */
    private static final String TICKET_WORKFLOW_LAYOUT = "ticket_workflow_container_trouble_ticket";

    /**
     * getContainerViewId returns this name; it is the same string as the workflow layout name.
     */
    private static final String TICKET_DETAIL_WORKFLOW_CONTAINER = "ticket_workflow_container_trouble_ticket";

    /**
     * Holds the panel most recently returned by getTransactionContainerView. onClick hides it and
     * finds button ids inside it, so it is null until that method has run.
     */
    View container;

    public TroubleTicketWDH(Fragment activity) {
        super(activity);
    }

    @Override
    public String getContainerViewId() {
        return TICKET_DETAIL_WORKFLOW_CONTAINER;
    }

    @Override
    public String getWorkflowLayout(){
        return TICKET_WORKFLOW_LAYOUT;
    }

    @Override
    public View getTransactionContainerView(Ticket contentData) {

        // The inflater comes from the application context, and inflating with a null parent
        // returns the layout root unattached, ready for the caller to place.
        LayoutInflater vi = (LayoutInflater) fragment.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = vi.inflate(ResourcesLib.findLayoutIdByName(fragment.getActivity().getApplicationContext(), getWorkflowLayout()),null);

        // Every button gets this object as listener and starts hidden, so after the status switch
        // only the buttons matched for the current status are visible.
        View tt_assign = dialog.findViewById(R.id.ticket_workflow_tt_assign);
        tt_assign.setOnClickListener(this);
        tt_assign.setVisibility(View.GONE);

        View tt_assign_external = dialog.findViewById(R.id.ticket_workflow_tt_assign_external);
        tt_assign_external.setOnClickListener(this);
        tt_assign_external.setVisibility(View.GONE);

        View tt_cancel = dialog.findViewById(R.id.ticket_workflow_tt_cancel);
        tt_cancel.setOnClickListener(this);
        tt_cancel.setVisibility(View.GONE);

        View tt_start = dialog.findViewById(R.id.ticket_workflow_tt_start);
        tt_start.setOnClickListener(this);
        tt_start.setVisibility(View.GONE);

        View tt_end = dialog.findViewById(R.id.ticket_workflow_tt_end);
        tt_end.setOnClickListener(this);
        tt_end.setVisibility(View.GONE);

        View tt_suspend = dialog.findViewById(R.id.ticket_workflow_tt_suspend);
        tt_suspend.setOnClickListener(this);
        tt_suspend.setVisibility(View.GONE);

        View tt_tobeclosed = dialog.findViewById(R.id.ticket_workflow_tt_tobeclosed);
        tt_tobeclosed.setOnClickListener(this);
        tt_tobeclosed.setVisibility(View.GONE);

        View tt_close = dialog.findViewById(R.id.ticket_workflow_tt_close);
        tt_close.setOnClickListener(this);
        tt_close.setVisibility(View.GONE);

        // Without ticket write permission the switch is skipped and every button stays hidden. A
        // status that has no case below also leaves all buttons hidden. Visibility depends on
        // status alone, while enabled state asks checkCurrentUserTicketTransition about the pair
        // of current status and target status for the ticket's workflow type.
        if (LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Write)) {

            switch (contentData.getStatus()) {
                // Example: for a ticket in Assigned, four buttons show (assign, assign external,
                // cancel and start), and start is enabled only if the transition from Assigned to
                // ActivityStarted is allowed.
                case Assigned:
                    tt_assign.setVisibility(View.VISIBLE);
                    tt_assign.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.Assigned));

                    tt_assign_external.setVisibility(View.VISIBLE);
                    tt_assign_external.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.AssignedExternal));

                    tt_cancel.setVisibility(View.VISIBLE);
                    tt_cancel.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.Canceled));

                    tt_start.setVisibility(View.VISIBLE);
                    tt_start.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.ActivityStarted));

                    break;

                // Here start is checked against ActivityStartedExternal, matching onClick, which
                // sends a start on an AssignedExternal ticket to that status.
                case AssignedExternal:
                    tt_start.setVisibility(View.VISIBLE);
                    tt_start.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.ActivityStartedExternal));

                    tt_suspend.setVisibility(View.VISIBLE);
                    tt_suspend.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.Suspended));

                    break;

                // The end button is checked against Closed here but against ToBeClosed in the
                // external case below. onClick follows the same split by current status.
                case ActivityStarted:
                    tt_suspend.setVisibility(View.VISIBLE);
                    tt_suspend.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.Suspended));

                    tt_end.setVisibility(View.VISIBLE);
                    tt_end.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.Closed));

                    break;

                case ActivityStartedExternal:
                    tt_end.setVisibility(View.VISIBLE);
                    tt_end.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.ToBeClosed));

                    tt_suspend.setVisibility(View.VISIBLE);
                    tt_suspend.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.Suspended));

                    break;

                // A ToBeClosed ticket uses the separate tobeclosed button, whose transition target
                // is Closed, and it can also be reassigned internally or externally.
                case ToBeClosed:
                    tt_tobeclosed.setVisibility(View.VISIBLE);
                    tt_tobeclosed.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.Closed));

                    tt_assign.setVisibility(View.VISIBLE);
                    tt_assign.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.Assigned));

                    tt_assign_external.setVisibility(View.VISIBLE);
                    tt_assign_external.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.AssignedExternal));

                    break;

                // The close button is distinct from the end button and is only shown for a
                // Suspended ticket.
                case Suspended:
                    tt_assign.setVisibility(View.VISIBLE);
                    tt_assign.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.Assigned));

                    tt_assign_external.setVisibility(View.VISIBLE);
                    tt_assign_external.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.AssignedExternal));

                    tt_cancel.setVisibility(View.VISIBLE);
                    tt_cancel.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.Canceled));

                    tt_close.setVisibility(View.VISIBLE);
                    tt_close.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.Closed));

                    break;

                // A Closed ticket only offers the two assignment buttons.
                case Closed:
                    tt_assign.setVisibility(View.VISIBLE);
                    tt_assign.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.Assigned));

                    tt_assign_external.setVisibility(View.VISIBLE);
                    tt_assign_external.setEnabled(LoginManager.checkCurrentUserTicketTransition(contentData.getWorkflowType(),contentData.getStatus(), TicketStatus.AssignedExternal));

                    break;

            }


        }

        // Kept so that onClick can hide the panel and resolve button ids against it.
        container = dialog;
        return dialog;
    }

    @Override
    public void excuteTransaction(Enums.TicketLogStatus ticketStatus, Object... params) {
        // These strings are only passed to the contract-loading tasks of the two assignment cases.
        String title = App.getInstance().getString(R.string.wait);
        String bodyText = App.getInstance().getString(R.string.loading);

        switch (ticketStatus) {
            // Assignment does not show the dialog at once. An empty dialog goes to the listener,
            // and the task loads contracts first. The listener sets the target status once the
            // result arrives. The params array order matters: makeWebAPICall reads index 0 as the
            // ContractGroup and index 1 as a Long, here the current user's serverOId.
            case Assigned:

                ChangeTicketStateActionDialog actionDialogAssigned = new ChangeTicketStateActionDialog();
                TicketActivity activity = ((TicketActivity)fragment.getActivity());

                WebApiTask<BaseWebApiRequest, SearchResponseList<Contract>> requestTaskAssigned =
                        new WebApiRequestFilteredContractTask(activity, new SearchResponseListIWebApiContractListener(activity,actionDialogAssigned,false),
                        title, bodyText, new Object[]{Enums.ContractGroup.SameContractor, LoginManager.getCurrentUser().serverOId});
                requestTaskAssigned.execute(new BaseWebApiRequest());
                break;
            // Same flow as internal assignment, but it asks for DifferentContractor contracts and
            // passes true, so the listener sets AssignedExternal as the target.
            case AssignedExternal:
                ChangeTicketStateActionDialog actionDialogAssignedExt = new ChangeTicketStateActionDialog();
                TicketActivity activityAssignedExt = ((TicketActivity)fragment.getActivity());

                WebApiTask<BaseWebApiRequest, SearchResponseList<Contract>> requestTaskAssignedExt =
                        new WebApiRequestFilteredContractTask(activityAssignedExt, new SearchResponseListIWebApiContractListener(activityAssignedExt, actionDialogAssignedExt, true),
                        title, bodyText, new Object[]{Enums.ContractGroup.DifferentContractor, LoginManager.getCurrentUser().serverOId});
                requestTaskAssignedExt.execute(new BaseWebApiRequest());

                break;
            // params[0], when present and not null, is passed on as the read tag code through
            // toString(); otherwise the code is set to an empty string. The calls from onClick
            // pass no params, so from a plain button tap the code is empty.
            case ActivityStarted:

                ChangeTicketStateActionDialog actionDialogActivityStarted = new ChangeTicketStateActionDialog();
                actionDialogActivityStarted.setTargetStatus(Enums.TicketStatus.ActivityStarted);

                if ((params != null) && (params.length > 0) && (params[0] != null))
                    actionDialogActivityStarted.setTagCodeRead(params[0].toString());
                else
                    actionDialogActivityStarted.setTagCodeRead("");

                // The dialog is shown through the hosting activity's support fragment manager with
                // an empty tag.
                actionDialogActivityStarted.show(fragment.getActivity().getSupportFragmentManager(), "");
                break;
            case ActivityStartedExternal:
                ChangeTicketStateActionDialog actionDialogActivityStartedExt = new ChangeTicketStateActionDialog();
                actionDialogActivityStartedExt.setTargetStatus(Enums.TicketStatus.ActivityStartedExternal);

                if ((params != null) && (params.length > 0) && (params[0] != null))
                    actionDialogActivityStartedExt.setTagCodeRead(params[0].toString());
                else
                    actionDialogActivityStartedExt.setTagCodeRead("");

                actionDialogActivityStartedExt.show(fragment.getActivity().getSupportFragmentManager(), "");
                break;
            // Closed and ToBeClosed take an optional tag code from params[0] in the same way as
            // the start cases.
            case Closed:

                ChangeTicketStateActionDialog actionDialogClose = new ChangeTicketStateActionDialog();
                actionDialogClose.setTargetStatus(Enums.TicketStatus.Closed);

                if ((params != null) && (params.length > 0) && (params[0] != null))
                    actionDialogClose.setTagCodeRead(params[0].toString());
                else
                    actionDialogClose.setTagCodeRead("");

                actionDialogClose.show(fragment.getActivity().getSupportFragmentManager(), "");
                break;
            case ToBeClosed:

                ChangeTicketStateActionDialog actionDialogTbClose = new ChangeTicketStateActionDialog();
                actionDialogTbClose.setTargetStatus(Enums.TicketStatus.ToBeClosed);

                if ((params != null) && (params.length > 0) && (params[0] != null))
                    actionDialogTbClose.setTagCodeRead(params[0].toString());
                else
                    actionDialogTbClose.setTagCodeRead("");

                actionDialogTbClose.show(fragment.getActivity().getSupportFragmentManager(), "");
                break;
            // Suspended and Canceled ignore params and always set an empty tag code.
            case Suspended:

                ChangeTicketStateActionDialog actionDialogSuspend = new ChangeTicketStateActionDialog();
                actionDialogSuspend.setTargetStatus(Enums.TicketStatus.Suspended);

                actionDialogSuspend.setTagCodeRead("");

                actionDialogSuspend.show(fragment.getActivity().getSupportFragmentManager(), "");
                break;
            case Canceled:

                ChangeTicketStateActionDialog actionDialogCanceled = new ChangeTicketStateActionDialog();
                actionDialogCanceled.setTargetStatus(Enums.TicketStatus.Canceled);

                actionDialogCanceled.setTagCodeRead("");

                actionDialogCanceled.show(fragment.getActivity().getSupportFragmentManager(), "");
                break;
        }

    }

    @Override
    public void onClick(View view) {
        // The panel is hidden before dispatch, whichever button was tapped, even when the branch
        // below ends up doing nothing.
        container.setVisibility(View.GONE);

        // Each branch compares the tapped view's id with a button found inside container, in
        // order, and the first match wins.
        if (view.getId () == container.findViewById(R.id.ticket_workflow_tt_assign).getId())
            excuteTransaction(Enums.TicketLogStatus.Assigned);
        else if (view.getId () == container.findViewById(R.id.ticket_workflow_tt_assign_external).getId())
            excuteTransaction(Enums.TicketLogStatus.AssignedExternal);
        else if (view.getId () == container.findViewById(R.id.ticket_workflow_tt_start).getId()){
            // If getAssetReferred or isTagInteraction is true, an NFC tag search with the start
            // action runs instead of a transaction. Otherwise the current status chooses between
            // internal and external start, and a status other than Assigned or AssignedExternal
            // does nothing.
            if (((TicketActivity)fragment.getActivity()).getContentData().getAssetReferred() || ((TicketActivity)fragment.getActivity()).getContentData().isTagInteraction()) {
                StandardNfcSearchTagHandler handler = new StandardNfcSearchTagHandler();
                handler.searchTag((TicketActivity)fragment.getActivity(), TagActions.TicketActivity_ReadTagForStartingActivityTT);
            } else {
                if (((TicketActivity)fragment.getActivity()).getContentData().getStatus() == Enums.TicketStatus.Assigned)
                    excuteTransaction(Enums.TicketLogStatus.ActivityStarted);

                if (((TicketActivity)fragment.getActivity()).getContentData().getStatus() == Enums.TicketStatus.AssignedExternal)
                    excuteTransaction(Enums.TicketLogStatus.ActivityStartedExternal);
            }
        } else if (view.getId () == container.findViewById(R.id.ticket_workflow_tt_end).getId()){

            // Without a tag, ActivityStarted goes to Closed and ActivityStartedExternal goes to
            // ToBeClosed. This matches the transitions used to enable the end button.
            if (((TicketActivity)fragment.getActivity()).getContentData().getAssetReferred() || ((TicketActivity)fragment.getActivity()).getContentData().isTagInteraction()) {
                StandardNfcSearchTagHandler handler = new StandardNfcSearchTagHandler();
                handler.searchTag((TicketActivity)fragment.getActivity(), TagActions.TicketActivity_ReadTagForStoppingActivityTT);
            } else {
                if (((TicketActivity)fragment.getActivity()).getContentData().getStatus() == Enums.TicketStatus.ActivityStarted)
                    excuteTransaction(Enums.TicketLogStatus.Closed);

                if (((TicketActivity)fragment.getActivity()).getContentData().getStatus() == Enums.TicketStatus.ActivityStartedExternal)
                    excuteTransaction(Enums.TicketLogStatus.ToBeClosed);
            }
        } else if (view.getId () == container.findViewById(R.id.ticket_workflow_tt_tobeclosed).getId()){

            // This button has its own tag action for stopping work on a ToBeClosed ticket. Without
            // a tag it goes straight to Closed.
            if (((TicketActivity)fragment.getActivity()).getContentData().getAssetReferred() || ((TicketActivity)fragment.getActivity()).getContentData().isTagInteraction()) {
                StandardNfcSearchTagHandler handler = new StandardNfcSearchTagHandler();
                handler.searchTag((TicketActivity)fragment.getActivity(), TagActions.TicketActivity_ReadTagForStoppingWorkToBeClosedTT);
            } else excuteTransaction(Enums.TicketLogStatus.Closed);
        }
        else if (view.getId () == container.findViewById(R.id.ticket_workflow_tt_close).getId()){

            // The close button reuses the same stopping-activity tag action as the end button.
            if (((TicketActivity)fragment.getActivity()).getContentData().getAssetReferred() || ((TicketActivity)fragment.getActivity()).getContentData().isTagInteraction()) {
                StandardNfcSearchTagHandler handler = new StandardNfcSearchTagHandler();
                handler.searchTag((TicketActivity)fragment.getActivity(), TagActions.TicketActivity_ReadTagForStoppingActivityTT);
            } else excuteTransaction(Enums.TicketLogStatus.Closed);
        }
        else if (view.getId () == container.findViewById(R.id.ticket_workflow_tt_suspend).getId())
            excuteTransaction(Enums.TicketLogStatus.Suspended);
        else if (view.getId () == container.findViewById(R.id.ticket_workflow_tt_cancel).getId())
            excuteTransaction(Enums.TicketLogStatus.Canceled);
    }

    /**
     * Receives the contract search result for an assignment and completes the dialog that
     * excuteTransaction created. The flag chooses between external and internal assignment.
     */
    private static class SearchResponseListIWebApiContractListener implements IWebApiTaskListener<SearchResponseList<Contract>> {

        /**
         * Created empty by excuteTransaction. It is only shown here, after a successful load.
         */
        private ChangeTicketStateActionDialog dialog;
        private boolean differentContractor;
        private TicketActivity ticketActivity;

        public SearchResponseListIWebApiContractListener(TicketActivity activity, ChangeTicketStateActionDialog dialog, boolean differentContractor){
            this.ticketActivity = activity;
            this.dialog = dialog;
            this.differentContractor = differentContractor;
        }

        @Override
        public void onResult(SearchResponseList<Contract> result) {
            // On failure a toast shows exitCodeMessage and the dialog is never shown. On success
            // the target status and contract list are set before show, so the dialog has both when
            // it opens.
            if (result.isSuccess()){
                if (differentContractor)
                    dialog.setTargetStatus(Enums.TicketStatus.AssignedExternal);
                else
                    dialog.setTargetStatus(Enums.TicketStatus.Assigned);
                dialog.setContracts(result.results);
                dialog.show(ticketActivity.getSupportFragmentManager(), "");
            }
            else ViewLib.showErrorToast(result.exitCodeMessage);

        }
    }

    /**
     * Loads the active contracts filtered by contract group and user. It passes
     * SearchResponseList.class so the base task knows the response type.
     */
    public static class WebApiRequestFilteredContractTask extends WebApiTask<BaseWebApiRequest, SearchResponseList<Contract>> {

        public WebApiRequestFilteredContractTask(BaseActivity activity, IWebApiTaskListener<SearchResponseList<Contract>> webApiTaskListener, String title, String bodyText, Object[] params) {
            super(activity, webApiTaskListener, SearchResponseList.class, null, title, bodyText, params);
        }

        @Override
        public Call<SearchResponseList<Contract>> makeWebAPICall(WebApiService webApiService, BaseWebApiRequest request, Object[] params) {
            // params must be the two-element array built in excuteTransaction. A different order
            // or type at either index fails the casts with a ClassCastException.
            return webApiService.LoadFilteredActiveContracts(request.getAuthInfo(), (Enums.ContractGroup)params[0], (Long)params[1]);
        }
    }
}
