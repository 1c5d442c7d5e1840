/*
 * Builds and drives the workflow button panel for activity-planning tickets, and turns button
 * clicks into ticket state changes. getTransactionContainerView inflates the panel and shows or
 * enables buttons from the ticket status and the user's write and transition permissions. It keeps
 * the panel in the shared container field, so it must run before onClick. onClick hides the panel
 * and either starts an NFC tag search or calls excuteTransaction. excuteTransaction shows a
 * ChangeTicketStateActionDialog, or runs a web API task whose nested listener fills that dialog
 * (contracts, failures) or refreshes the ticket, and then shows the follow-up dialog.
 */
package com.selrolix.itouchbase.activities.ticket.activityplanning;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.selrolix.common.forms.widget.DetailRowArrayAdapter;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.nfc.search.StandardNfcSearchTagHandler;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.ticket.ChangeTicketStateActionDialog;
import com.selrolix.itouchbase.activities.ticket.TicketActivity;
import com.selrolix.itouchbase.activities.ticket.TicketWorkflowDescriptor;
import com.selrolix.itouchbase.formsObjects.tasks.TaskTypeTicket;
import com.selrolix.itouchbase.formsObjects.tickets.Contract;
import com.selrolix.itouchbase.formsObjects.tickets.Failure;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.formsObjects.tickets.TicketHistory;
import com.selrolix.itouchbase.formsObjects.tickets.TicketOperatorActivity;
import com.selrolix.itouchbase.layout.ticket.OperatorTaskRowViewUpdater;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.login.ObjectPermission;
import com.selrolix.itouchbase.managers.login.TypePermission;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.Enums.TicketStatus;
import com.selrolix.itouchbase.webapi.request.ActivityTicketRequest;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;
import com.selrolix.itouchbase.youtouch.TagActions;

import java.util.ArrayList;
import java.util.List;

public class ActivityPlanningWDH extends TicketWorkflowDescriptor implements View.OnClickListener {

    /**
     * Both constants hold the same resource name: one is returned as the container view id name
     * and the other as the layout name inflated in getTransactionContainerView.
     */
    private static final String TICKET_DETAIL_WORKFLOW_CONTAINER = "ticket_workflow_container_activity_planner";
    private static final String TICKET_WORKFLOW_LAYOUT = "ticket_workflow_container_activity_planner";
    /**
     * The panel most recently built by getTransactionContainerView. onClick hides it and finds the
     * buttons inside it, so it is null, and onClick would fail, until that method has run.
     */
    View container;

    @Override
    public String getWorkflowLayout() {
        // Resolved to a layout id by name through ResourcesLib.findLayoutIdByName when the panel
        // is built.
        return TICKET_WORKFLOW_LAYOUT;
    }

    /**
     * The fragment is kept by the superclass. Its activity is cast to TicketActivity throughout
     * this class, so it must be hosted by one.
     */
    public ActivityPlanningWDH(Fragment fragment) {
        super(fragment);
    }

    @Override
    public View getTransactionContainerView(Ticket ticket) {
        // Inflates from the application context with a null root, so the panel gets no layout
        // params from a parent until it is attached elsewhere.
        LayoutInflater inflater = (LayoutInflater) this.fragment.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(ResourcesLib.findLayoutIdByName(this.fragment.getActivity().getApplicationContext(), getWorkflowLayout()), null);

        //region Buttons
        View button = v.findViewById(R.id.ticket_workflow_button_assign);
        // All ten buttons are first given this class as their click listener and hidden. The
        // status switch below then only reveals the ones that apply. Without write permission, or
        // for a status with no case, every button stays hidden.
        button.setOnClickListener(this);
        button.setVisibility(View.GONE);

        button = v.findViewById(R.id.ticket_workflow_button_take);
        button.setOnClickListener(this);
        button.setVisibility(View.GONE);

        button = v.findViewById(R.id.ticket_workflow_button_leave);
        button.setOnClickListener(this);
        button.setVisibility(View.GONE);

        button = v.findViewById(R.id.ticket_workflow_button_cancel);
        button.setOnClickListener(this);
        button.setVisibility(View.GONE);

        button = v.findViewById(R.id.ticket_workflow_button_start);
        button.setOnClickListener(this);
        button.setVisibility(View.GONE);

        button = v.findViewById(R.id.ticket_workflow_button_start_operator);
        button.setOnClickListener(this);
        button.setVisibility(View.GONE);

        button = v.findViewById(R.id.ticket_workflow_button_end);
        button.setOnClickListener(this);
        button.setVisibility(View.GONE);

        button = v.findViewById(R.id.ticket_workflow_button_suspend);
        button.setOnClickListener(this);
        button.setVisibility(View.GONE);

        button = v.findViewById(R.id.ticket_workflow_button_close);
        button.setOnClickListener(this);
        button.setVisibility(View.GONE);

        button = v.findViewById(R.id.ticket_workflow_button_reopen);
        button.setOnClickListener(this);
        button.setVisibility(View.GONE);
        //endregion

        if (LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Write)) {
            // Each case makes the buttons for that status visible and enables each one only if
            // LoginManager allows the move from the current status to that button's target. A
            // forbidden move therefore shows as a disabled button rather than no button. Example:
            // for an Assigned ticket, take is enabled only if Assigned to TakingCharge is allowed.
            switch (ticket.getStatus()) {
                case ToBeAssigned:
                    button = v.findViewById(R.id.ticket_workflow_button_assign);
                    button.setVisibility(View.VISIBLE);
                    button.setEnabled(LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), Enums.TicketStatus.Assigned));
                    button = v.findViewById(R.id.ticket_workflow_button_cancel);
                    button.setVisibility(View.VISIBLE);
                    button.setEnabled(LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), Enums.TicketStatus.Canceled));
                    break;
                case Assigned:
                    button = v.findViewById(R.id.ticket_workflow_button_take);
                    button.setVisibility(View.VISIBLE);
                    button.setEnabled(LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), TicketStatus.TakingCharge));
                    button = v.findViewById(R.id.ticket_workflow_button_cancel);
                    button.setVisibility(View.VISIBLE);
                    button.setEnabled(LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), TicketStatus.Canceled));
                    break;
                case TakingCharge:
                    button = v.findViewById(R.id.ticket_workflow_button_start);
                    button.setVisibility(View.VISIBLE);
                    button.setEnabled(LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), TicketStatus.ActivityStarted));
                    button = v.findViewById(R.id.ticket_workflow_button_cancel);
                    button.setVisibility(View.VISIBLE);
                    button.setEnabled(LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), TicketStatus.Canceled));
                    button = v.findViewById(R.id.ticket_workflow_button_leave);
                    button.setVisibility(View.VISIBLE);
                    // Leave targets Assigned. onClick sends it as an Assigned transaction, and
                    // excuteTransaction sees the TakingCharge status and shows a plain dialog with
                    // no contract lookup.
                    button.setEnabled(LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), TicketStatus.Assigned));
                    break;
                case ActivityStarted:
                    button = v.findViewById(R.id.ticket_workflow_button_cancel);
                    button.setVisibility(View.VISIBLE);
                    button.setEnabled(LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), TicketStatus.Canceled));
                    button = v.findViewById(R.id.ticket_workflow_button_suspend);
                    button.setVisibility(View.VISIBLE);
                    button.setEnabled(LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), TicketStatus.Suspended));
                    button = v.findViewById(R.id.ticket_workflow_button_close);
                    button.setVisibility(View.VISIBLE);
                    button.setEnabled(LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), TicketStatus.Closed));
                    // This button is never passed to setEnabled here, so its enabled state comes
                    // from the layout alone.
                    button = v.findViewById(R.id.ticket_workflow_button_start_operator);
                    button.setVisibility(View.VISIBLE);
                    button = v.findViewById(R.id.ticket_workflow_button_end);
                    button.setVisibility(View.VISIBLE);
                    // End is enabled if either the Suspended or the Closed move is allowed. The
                    // non-short-circuit | evaluates both permission checks. Ending work can lead
                    // to the suspend-or-close dialog in
                    // SearchResponseListIWebApiStopTicketListener.
                    button.setEnabled(LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), TicketStatus.Suspended)|
                            LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), TicketStatus.Closed));
                    break;
                case Suspended:
                    button = v.findViewById(R.id.ticket_workflow_button_start);
                    button.setVisibility(View.VISIBLE);
                    button.setEnabled(LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), TicketStatus.ActivityStarted));
                    // From Suspended, assign goes through the Assigned branch of
                    // excuteTransaction. Because the status is not TakingCharge, that branch needs
                    // active contracts.
                    button = v.findViewById(R.id.ticket_workflow_button_assign);
                    button.setVisibility(View.VISIBLE);
                    button.setEnabled(LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), TicketStatus.Assigned));
                    button = v.findViewById(R.id.ticket_workflow_button_cancel);
                    button.setVisibility(View.VISIBLE);
                    button.setEnabled(LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), TicketStatus.Canceled));
                    button = v.findViewById(R.id.ticket_workflow_button_close);
                    button.setVisibility(View.VISIBLE);
                    button.setEnabled(LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), TicketStatus.Closed));
                    break;
                case Closed:
                    button = v.findViewById(R.id.ticket_workflow_button_reopen);
                    button.setVisibility(View.VISIBLE);
                    // Reopen is gated by the Closed to Suspended move, matching onClick, which
                    // sends it as a Suspended transaction.
                    button.setEnabled(LoginManager.checkCurrentUserTicketTransition(ticket.getWorkflowType(), ticket.getStatus(), TicketStatus.Suspended));
                    break;
            }
        }

        // Stored so that onClick can compare the clicked view against these buttons.
        container = v;

        return v;
    }

    @Override
    public void excuteTransaction(Enums.TicketLogStatus ticketLogStatus, Object... data) {
        String wait = App.getInstance().getString(R.string.wait);
        String loading = App.getInstance().getString(R.string.loading);

        // The host activity is cast without a check, so excuteTransaction only works inside a
        // TicketActivity.
        final TicketActivity ticketActivity = (TicketActivity) fragment.getActivity();
        ChangeTicketStateActionDialog changeStateActionDialog;

        switch (ticketLogStatus) {
            case Assigned:
                // Assigned is reached both from leave (status TakingCharge) and from assign. Only
                // the assign path attaches contracts to the dialog.
                if (ticketActivity.getContentData().getStatus() == TicketStatus.TakingCharge) {
                    changeStateActionDialog = new ChangeTicketStateActionDialog();
                    changeStateActionDialog.setTargetStatus(TicketStatus.Assigned);
                    changeStateActionDialog.show(fragment.getActivity().getSupportFragmentManager(), "");
                } else {
                    changeStateActionDialog = new ChangeTicketStateActionDialog();
                    // Cached active contracts are reused. A null or empty list triggers a fetch
                    // instead, and the listener caches the fetched list on success so later
                    // assigns skip the request.
                    if (ticketActivity.getActiveContracts() != null && ticketActivity.getActiveContracts().size() > 0) {
                        changeStateActionDialog.setContracts(ticketActivity.getActiveContracts());
                        changeStateActionDialog.setTargetStatus(TicketStatus.Assigned);
                        changeStateActionDialog.show(ticketActivity.getSupportFragmentManager(), "");
                    } else {
                        // The dialog is created before the fetch and handed to the listener. The
                        // listener sets its target status and contracts, and shows it only if the
                        // request succeeds.
                        SearchResponseListIWebApiContractListener webApiListener = new SearchResponseListIWebApiContractListener(ticketActivity, changeStateActionDialog);
                        TicketActivity.BaseWebApiRequestSearchResponseListWebApiTask task = new TicketActivity.BaseWebApiRequestSearchResponseListWebApiTask(ticketActivity, webApiListener, wait, loading);
                        task.execute(new BaseWebApiRequest());
                    }
                }
                break;
            case TakingCharge:
                changeStateActionDialog = new ChangeTicketStateActionDialog();
                changeStateActionDialog.setTargetStatus(TicketStatus.TakingCharge);
                changeStateActionDialog.show(fragment.getActivity().getSupportFragmentManager(), "");
                break;
            case ActivityStarted:
                changeStateActionDialog = new ChangeTicketStateActionDialog();
                changeStateActionDialog.setTargetStatus(TicketStatus.ActivityStarted);
                // data[0] carries the tag read before starting. A button click with no tag, or a
                // null first argument, yields an empty tag code.
                if (data != null && data.length > 0 && data[0] != null) {
                    changeStateActionDialog.setTagCodeRead(data[0].toString());
                } else {
                    changeStateActionDialog.setTagCodeRead("");
                }
                // checkActivity is false, so once failures load the dialog is shown directly,
                // without checking operator activities in progress.
                ActivityPlanningWDH.LoadFailuresListener failuresListenerStart = new ActivityPlanningWDH.LoadFailuresListener(ticketActivity, changeStateActionDialog, false);
                // The current user's server id is sent when a user is logged in, and null
                // otherwise.
                TicketActivity.LoadFailuresWebApiTask taskFailuresStart = new TicketActivity.LoadFailuresWebApiTask(ticketActivity, failuresListenerStart, wait, loading, ticketActivity.getContentData().getServerOId(), LoginManager.getCurrentUser() != null ? LoginManager.getCurrentUser().serverOId : null);
                taskFailuresStart.execute(new BaseWebApiRequest());
                break;
            case ActivityStartedByOtherOperator:
                // No dialog is used here: the request goes straight to the server. true marks a
                // start, so the listener only refreshes the ticket and never offers the
                // suspend-or-close dialog.
                SearchResponseListIWebApiStopTicketListener listener = new SearchResponseListIWebApiStopTicketListener((TicketActivity) fragment.getActivity(), true);
                TicketActivity.BaseWebApiRequestTicketActivityWebApiTask taskActivity = new TicketActivity.BaseWebApiRequestTicketActivityWebApiTask((TicketActivity) fragment.getActivity(), listener, wait, loading, true);

                ActivityTicketRequest request = new ActivityTicketRequest();
                request.setTicketOId(((TicketActivity) fragment.getActivity()).getContentData().getServerOId());
                if (data != null && data.length > 0 && data[0] != null) {
                    request.setAssetTagRead(data[0].toString());
                } else {
                    request.setAssetTagRead("");
                }
                if (data != null && data.length > 1 && data[1] != null) {
                    // When no operator id is given, the request's operator field is left
                    // untouched. The ActivityEnded branch sets it to 0 in that case.
                    request.setOperatorOId((Long) data[1]);
                }
                if (data != null && data.length > 2 && data[2] != null) {
                    request.setOperatorTagRead(data[2].toString());
                }
                taskActivity.execute(request);
                break;
            case ActivityEnded:
                // false marks an end. After refreshing, the listener checks whether any work is
                // still in progress and, if none is, shows the suspend-or-close dialog.
                SearchResponseListIWebApiStopTicketListener webApiListener = new SearchResponseListIWebApiStopTicketListener((TicketActivity) fragment.getActivity(), false);
                TicketActivity.BaseWebApiRequestTicketActivityWebApiTask webApiTask = new TicketActivity.BaseWebApiRequestTicketActivityWebApiTask((TicketActivity) fragment.getActivity(), webApiListener, wait, loading, false);
                ActivityTicketRequest reqActivity = new ActivityTicketRequest();
                reqActivity.setTicketOId(((TicketActivity) fragment.getActivity()).getContentData().getServerOId());
                if (data != null && data.length > 0 && data[0] != null) {
                    reqActivity.setAssetTagRead(data[0].toString());
                } else {
                    reqActivity.setAssetTagRead("");
                }
                if (data != null && data.length > 1 && data[1] != null) {
                    reqActivity.setOperatorOId((Long) data[1]);
                } else {
                    // An absent operator id becomes 0L and an absent operator tag becomes null.
                    // Both are always set explicitly on this request.
                    reqActivity.setOperatorOId(0L);
                }
                if (data != null && data.length > 2 && data[2] != null) {
                    reqActivity.setOperatorTagRead(data[2].toString());
                } else {
                    reqActivity.setOperatorTagRead(null);
                }
                webApiTask.execute(reqActivity);
                break;
            case Canceled:
                changeStateActionDialog = new ChangeTicketStateActionDialog();
                changeStateActionDialog.setTargetStatus(TicketStatus.Canceled);
                // Canceled, Suspended and Closed share getFailureAndShowDialogs. Failures are
                // loaded first, and then checkActivityAndChangeState decides whether running
                // operator work must be stopped before the change dialog appears.
                getFailureAndShowDialogs(changeStateActionDialog, ticketActivity);

                break;
            case Suspended:
                changeStateActionDialog = new ChangeTicketStateActionDialog();
                changeStateActionDialog.setTargetStatus(TicketStatus.Suspended);
                getFailureAndShowDialogs(changeStateActionDialog, ticketActivity);
                break;
            case Closed:
                // The Closed dialog also gets its closing task types chosen by
                // getTicketClosedStateActionDialog before failures are loaded.
                changeStateActionDialog = getTicketClosedStateActionDialog(ticketActivity);
                getFailureAndShowDialogs(changeStateActionDialog, ticketActivity);
                break;
            // Any other log status is ignored and does nothing.
            default:
                break;
        }
    }

    private void getFailureAndShowDialogs(ChangeTicketStateActionDialog changeStateActionDialog, TicketActivity ticketActivity) {
        // true routes the loaded failures through checkActivityAndChangeState instead of showing
        // the dialog straight away.
        LoadFailuresListener failuresListener = new LoadFailuresListener(ticketActivity, changeStateActionDialog, true);

        String wait = App.getInstance().getString(R.string.wait);
        String loading = App.getInstance().getString(R.string.loading);

        TicketActivity.LoadFailuresWebApiTask taskFailures = new TicketActivity.LoadFailuresWebApiTask(ticketActivity, failuresListener, wait, loading, ticketActivity.getContentData().getServerOId(), LoginManager.getCurrentUser() != null ? LoginManager.getCurrentUser().serverOId : null);
        taskFailures.execute(new BaseWebApiRequest());
    }

    /**
     * The result depends on whether the ticket has a closing task type. With one, and the first
     * status-history entry's operator is the current user: an asset with a non-empty closing list
     * gets that list, an asset without one gets nothing set, and no asset sets the fill flag. With
     * one, for another operator: a one-element list of the ticket's own task type. Without one:
     * the asset type's non-empty list, else null, and no asset sets the fill flag.
     */
    static ChangeTicketStateActionDialog getTicketClosedStateActionDialog(TicketActivity ticketActivity) {
        ChangeTicketStateActionDialog changeStateActionDialog;
        changeStateActionDialog = new ChangeTicketStateActionDialog();
        changeStateActionDialog.setTargetStatus(TicketStatus.Closed);
        if (ticketActivity.getContentData().getClosingTicketTaskType() != null) {
            // Reads entry 0 of the status history and dereferences the current user. When a
            // closing task type is set, this needs a non-empty history and a logged-in user.
            if (((TicketHistory) ticketActivity.getContentData().getStatusHistory().get(0)).getOperatorOId() == LoginManager.getCurrentUser().serverOId) {
                if (ticketActivity.getContentData().getAsset() != null) {
                    if (ticketActivity.getContentData().getAsset().getAssetType() != null &&
                            ticketActivity.getContentData().getAsset().getAssetType().getTaskTypeCloseTickets() != null && ticketActivity.getContentData().getAsset().getAssetType().getTaskTypeCloseTickets().size() > 0) {
                        changeStateActionDialog.setClosingTaskTypeTicket(ticketActivity.getContentData().getAsset().getAssetType().getTaskTypeCloseTickets());
                    }

                } else {
                    changeStateActionDialog.setToFillTTT(true);
                }
            } else {
                List<TaskTypeTicket> listTTT = new ArrayList<>();
                listTTT.add(ticketActivity.getContentData().getClosingTicketTaskType());
                changeStateActionDialog.setClosingTaskTypeTicket(listTTT);
            }
        } else {
            if (ticketActivity.getContentData().getAsset() != null) {
                if (ticketActivity.getContentData().getAsset().getAssetType() != null &&
                        ticketActivity.getContentData().getAsset().getAssetType().getTaskTypeCloseTickets() != null && ticketActivity.getContentData().getAsset().getAssetType().getTaskTypeCloseTickets().size() > 0) {
                    changeStateActionDialog.setClosingTaskTypeTicket(ticketActivity.getContentData().getAsset().getAssetType().getTaskTypeCloseTickets());
                } else {
                    changeStateActionDialog.setClosingTaskTypeTicket(null);
                }
            } else {
                changeStateActionDialog.setToFillTTT(true);
            }
        }
        return changeStateActionDialog;
    }

    @Override
    public void onClick(View view) {
        // The whole panel is hidden on any button click, before the action is dispatched.
        container.setVisibility(View.GONE);
        //Workflow
        if (view.getId() == container.findViewById(R.id.ticket_workflow_button_assign).getId()) {
            excuteTransaction(Enums.TicketLogStatus.Assigned);
        } else if (view.getId() == container.findViewById(R.id.ticket_workflow_button_take).getId()) {
            excuteTransaction(Enums.TicketLogStatus.TakingCharge);
        } else if (view.getId() == container.findViewById(R.id.ticket_workflow_button_leave).getId()) {
            // Leave is sent as Assigned, the status the ticket returns to from TakingCharge.
            excuteTransaction(Enums.TicketLogStatus.Assigned);
        } else if (view.getId() == container.findViewById(R.id.ticket_workflow_button_cancel).getId()) {
            excuteTransaction(Enums.TicketLogStatus.Canceled);
        } else if (view.getId() == container.findViewById(R.id.ticket_workflow_button_suspend).getId()) {
            excuteTransaction(Enums.TicketLogStatus.Suspended);
        } else if (view.getId() == container.findViewById(R.id.ticket_workflow_button_reopen).getId()) {
            // Reopen is sent as Suspended, matching the permission check that enabled it.
            excuteTransaction(Enums.TicketLogStatus.Suspended);
        } else if (view.getId() == container.findViewById(R.id.ticket_workflow_button_close).getId()) {
            excuteTransaction(Enums.TicketLogStatus.Closed);
        } else if (view.getId() == container.findViewById(R.id.ticket_workflow_button_start).getId()) {
            // For asset-referred or tag-interaction tickets, starting needs the asset tag. An NFC
            // search is started instead, titled with the prompt and the asset code on a new line
            // and tagged with the starting-activity TagActions value. The asset must be non-null
            // here, since its code is read.
            if (((TicketActivity) fragment.getActivity()).getContentData().getAssetReferred() || ((TicketActivity) fragment.getActivity()).getContentData().isTagInteraction()) {
                String title = fragment.getActivity().getString(R.string.readAssetTicketActivity);
                title += System.getProperty("line.separator") + ((TicketActivity) fragment.getActivity()).getContentData().getAsset().getCode();
                StandardNfcSearchTagHandler nfcSearchTagHandler = new StandardNfcSearchTagHandler();
                nfcSearchTagHandler.searchTag(((TicketActivity) fragment.getActivity()), TagActions.TicketActivity_ReadTagForStartingActivity, title);
            } else {
                excuteTransaction(Enums.TicketLogStatus.ActivityStarted);
            }
        } else if (view.getId() == container.findViewById(R.id.ticket_workflow_button_start_operator).getId()) {
            if (((TicketActivity) fragment.getActivity()).getContentData().getAssetReferred() || ((TicketActivity) fragment.getActivity()).getContentData().isTagInteraction()) {
                String title = fragment.getActivity().getString(R.string.readAssetTicketActivity);
                title += System.getProperty("line.separator") + ((TicketActivity) fragment.getActivity()).getContentData().getAsset().getCode();
                StandardNfcSearchTagHandler nfcSearchTagHandler = new StandardNfcSearchTagHandler();
                // Same asset-tag requirement as start, but tagged with the operator-start
                // TagActions value so the follow-up is told apart from a plain start.
                nfcSearchTagHandler.searchTag(((TicketActivity) fragment.getActivity()), TagActions.TicketActivity_ReadTagForStartingOperatorActivity, title);
            } else {
                // If the current user already has an activity in progress, another operator must identify via tag
                for (TicketOperatorActivity op : ((Ticket) ((TicketActivity) fragment.getActivity()).getContentData()).getOperatorActivitiesInProgress()) {
                    // Finding the current user among the operators with work in progress means a
                    // different operator must identify by tag. The return stops the self-start
                    // below.
                    if (LoginManager.getCurrentUser() != null && op.getOperatorOId().longValue() == LoginManager.getCurrentUser().serverOId) {
                        String title = fragment.getActivity().getString(R.string.readOperatorTicketStartActivity);
                        StandardNfcSearchTagHandler nfcSearchTagHandler = new StandardNfcSearchTagHandler();
                        nfcSearchTagHandler.searchTag(((TicketActivity) fragment.getActivity()), TagActions.TicketActivity_ReadOperatorTagForStartingActivity, title);
                        return;
                    }
                }
                // The current user starts their own work with an empty asset tag and no operator
                // tag. A logged-in user is assumed here, because serverOId is read without a null
                // check.
                Long operatorOId = LoginManager.getCurrentUser().serverOId;
                excuteTransaction(Enums.TicketLogStatus.ActivityStartedByOtherOperator, "", operatorOId, null);
            }
        } else if (view.getId() == container.findViewById(R.id.ticket_workflow_button_end).getId()) {
            if (((TicketActivity) fragment.getActivity()).getContentData().getAssetReferred() || ((TicketActivity) fragment.getActivity()).getContentData().isTagInteraction()) {
                String title = fragment.getActivity().getString(R.string.readAssetTicketActivity);
                title += System.getProperty("line.separator") + ((TicketActivity) fragment.getActivity()).getContentData().getAsset().getCode();
                StandardNfcSearchTagHandler nfcSearchTagHandler = new StandardNfcSearchTagHandler();
                nfcSearchTagHandler.searchTag(((TicketActivity) fragment.getActivity()), TagActions.TicketActivity_ReadTagForStoppingActivity, title);
            } else {
                // The end is done directly only when exactly one activity is in progress and it
                // belongs to the current user. Zero, several, or another operator's activity asks
                // for an operator tag instead. Example: with two operators working, the end needs
                // a tag read.
                if (((Ticket) ((TicketActivity) fragment.getActivity()).getContentData()).getOperatorActivitiesInProgress().size() == 1 && LoginManager.getCurrentUser() != null && ((TicketOperatorActivity) ((Ticket) ((TicketActivity) fragment.getActivity()).getContentData()).getOperatorActivitiesInProgress().get(0)).getOperatorOId().longValue() == LoginManager.getCurrentUser().serverOId) {
                    Long operatorOId = LoginManager.getCurrentUser().serverOId;
                    excuteTransaction(Enums.TicketLogStatus.ActivityEnded, "", operatorOId);
                } else {
                    String title = fragment.getActivity().getString(R.string.readOperatorTicketEndActivity);
                    StandardNfcSearchTagHandler nfcSearchTagHandler = new StandardNfcSearchTagHandler();
                    nfcSearchTagHandler.searchTag(((TicketActivity) fragment.getActivity()), TagActions.TicketActivity_ReadOperatorTagForStoppingActivity, title);
                }
            }
        }
    }

    /**
     * Shows the change dialog directly if no operator activity has status WorkInProgress.
     * Otherwise it wraps the change dialog in StopActivityAndChangeStatusTicketDialog, which is
     * shown instead. The loop does not stop at the first match, but the outcome is the same. The
     * activity argument must be a TicketActivity.
     */
    static void checkActivityAndChangeState(ChangeTicketStateActionDialog changeStateActionDialog, FragmentActivity ticketActivity) {
        ArrayList<TicketOperatorActivity> operatorActivities = ((Ticket) ((TicketActivity) ticketActivity).getContentData()).getOperatorActivities();
        boolean activityInProgress = false;
        for (TicketOperatorActivity op : operatorActivities) {
            if (op.getStatus().equals(Enums.ActivityOperatorStatus.WorkInProgress)) {
                activityInProgress = true;
            }
        }
        if (!activityInProgress) {
            changeStateActionDialog.show(ticketActivity.getSupportFragmentManager(), "");
        } else {
            StopActivityAndChangeStatusTicketDialog dialog = new StopActivityAndChangeStatusTicketDialog();
            dialog.setChangeTicketStateActionDialog(changeStateActionDialog);
            dialog.show(ticketActivity.getSupportFragmentManager(), "");
        }
    }

    @Override
    public String getContainerViewId() {
        // Returns the same name as getWorkflowLayout.
        return TICKET_DETAIL_WORKFLOW_CONTAINER;
    }

    /**
     * Completes the assign flow after active contracts are fetched, caching them on the activity
     * so the next assign reuses them.
     */
    public static class SearchResponseListIWebApiContractListener implements IWebApiTaskListener<SearchResponseList<Contract>> {

        private TicketActivity ticketActivity;
        private ChangeTicketStateActionDialog changeStateActionDialog;

        public SearchResponseListIWebApiContractListener(TicketActivity ticketActivity, ChangeTicketStateActionDialog changeStateActionDialog) {
            this.ticketActivity = ticketActivity;
            this.changeStateActionDialog = changeStateActionDialog;
        }

        @Override
        public void onResult(SearchResponseList<Contract> result) {
            // On failure only an error toast appears, and the prepared dialog is never shown.
            if (result.isSuccess()) {
                ticketActivity.setActiveContracts(result.results);
                changeStateActionDialog.setTargetStatus(TicketStatus.Assigned);
                changeStateActionDialog.setContracts(result.results);
                changeStateActionDialog.show(ticketActivity.getSupportFragmentManager(), "");
            } else {
                ViewLib.showErrorToast(result.exitCodeMessage);
            }
        }
    }

    /**
     * Handles the server reply to both starting and ending operator work. The startActivity flag
     * chooses whether to check for a follow-up dialog.
     */
    public static class SearchResponseListIWebApiStopTicketListener implements IWebApiTaskListener<SearchResponseInstance<Ticket>> {

        private TicketActivity activity;
        private boolean startActivity;

        public SearchResponseListIWebApiStopTicketListener(TicketActivity ticketActivity, boolean start) {
            activity = ticketActivity;
            startActivity = start;
        }

        @Override
        public void onResult(SearchResponseInstance<Ticket> result) {
            if (result.isSuccess()) {
                // Replaces the activity's ticket with the one returned by the server, so later
                // status and operator checks see the new state.
                activity.setContentData(result.result);

                // The operator-task list is located by resource name and given a fresh adapter
                // over the refreshed operator activities, instead of updating the old adapter.
                ListView operatorTasks = (ListView) ResourcesLib.findViewByName(activity, "other_operator_task_list");
                int idRowView = ResourcesLib.findLayoutIdByName(activity, "ticket_activity_list_row");
                OperatorTaskRowViewUpdater rowViewUpdater = new OperatorTaskRowViewUpdater();
                DetailRowArrayAdapter adapter = new DetailRowArrayAdapter(operatorTasks.getContext(), 0, 0, ((Ticket) activity.getContentData()).getOperatorActivities(), idRowView, rowViewUpdater);
                operatorTasks.setAdapter(adapter);

                // Only an end (startActivity false) can lead to the suspend-or-close choice.
                if (!startActivity) {
                    ArrayList<TicketOperatorActivity> operatorActivities = result.result.getOperatorActivities();
                    boolean activityInProgress = false;
                    for (TicketOperatorActivity op : operatorActivities) {
                        if (op.getStatus().equals(Enums.ActivityOperatorStatus.WorkInProgress)) {
                            activityInProgress = true;
                        }
                    }
                    // Shown only once no operator work remains in progress on the refreshed
                    // ticket.
                    if (!activityInProgress) {
                        SuspendOrCloseTicketDialog dialog = new SuspendOrCloseTicketDialog();
                        dialog.show(activity.getSupportFragmentManager(), "");
                    }
                }
            } else {
                ViewLib.showErrorToast(result.exitCodeMessage);
            }
        }
    }

    /**
     * Finishes the failure-loading step shared by the start, cancel, suspend and close flows. It
     * fills the dialog's failures before it is shown.
     */
    public static class LoadFailuresListener implements IWebApiTaskListener<SearchResponseList<Failure>> {

        private FragmentActivity fragmentActivity;
        private ChangeTicketStateActionDialog changeStateActionDialog;
        private boolean checkActivity;

        public LoadFailuresListener(FragmentActivity fragmentActivity, ChangeTicketStateActionDialog changeStateActionDialog, boolean checkActivity) {
            this.fragmentActivity = fragmentActivity;
            this.changeStateActionDialog = changeStateActionDialog;
            this.checkActivity = checkActivity;
        }

        @Override
        public void onResult(SearchResponseList<Failure> result) {
            if (result.isSuccess()) {
                changeStateActionDialog.setFailures(result.results);
                // checkActivity is true for cancel, suspend and close, and false for starting an
                // activity.
                if (checkActivity) {
                    checkActivityAndChangeState(changeStateActionDialog, fragmentActivity);
                } else {
                    changeStateActionDialog.show(fragmentActivity.getSupportFragmentManager(), "");
                }
            } else {
                // On failure only a toast is shown, and the state change dialog never appears.
                ViewLib.showErrorToast(result.exitCodeMessage);
            }
        }
    }

}
