/*
 * Shows a dialog that moves the ticket of a hosting TicketActivity to a target status, collecting
 * an optional contract or failure, a free-text note and, when closing, a closing task type.
 * Callers set the target status, lists and flags before showing it. configureView fills the shared
 * spinner and, for closing, either shows the closing-type spinner at once or first fetches task
 * types through a web request whose listener calls showSpinnerClosing. On OK the static listener
 * checks the choices and either requests the closing checklist or sends a
 * ChangeTicketStatusRequest. The chosen closing type lives on the activity's Ticket object, which
 * showSpinnerClosing, the selection listener and the OK handler all read and write.
 */
package com.selrolix.itouchbase.activities.ticket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.checklist.ChecklistActivity;
import com.selrolix.itouchbase.activities.ticket.activityplanning.SuspendOrCloseTicketDialog;
import com.selrolix.itouchbase.activities.ticket.listeners.BaseWebApiRequestSearchResponseInstanceWebApiTask;
import com.selrolix.itouchbase.activities.ticket.listeners.RequestChecklistWebApiTask;
import com.selrolix.itouchbase.activities.ticket.listeners.ResponseSearchChecklistWebApiTaskListener;
import com.selrolix.itouchbase.activities.ticket.listeners.SearchResponseInstanceIWebApiChangeStatusListener;
import com.selrolix.itouchbase.formsObjects.tasks.TaskTypeTicket;
import com.selrolix.itouchbase.formsObjects.tickets.Contract;
import com.selrolix.itouchbase.formsObjects.tickets.Failure;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.request.ChangeTicketStatusRequest;
import com.selrolix.itouchbase.webapi.response.ExitCodes;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class ChangeTicketStateActionDialog extends BaseAlertDialog implements Serializable {

    /**
     * Key under which the base class stores the layout resource, set by name in the constructor
     * and read back by getLayoutId.
     */
    private static final String LAYOUT = "layout";

    /**
     * Default layout name; whatever layout is used must contain the views named by the constants
     * below.
     */
    private static final String TICKET_STATE_CHANGE_ASSIGN = "ticket_state_change_assign";

    /**
     * This label and spinner are shared: they show either the contracts or the failures.
     */
    private static final String TICKET_DATA_LABEL = "ticket_data_label";
    private static final String TICKET_DATA_SPINNER = "ticket_data_spinner";

    /**
     * Closing task type label and spinner, shown only when the target is Closed and closing types
     * are available.
     */
    private static final String TICKET_CLOSE_CHECKLIST_LABEL = "ticket_close_checklist_label";
    private static final String TICKET_CLOSE_CHECKLIST_SPINNER = "ticket_close_checklist_spinner";

    /**
     * Free-text field whose content becomes the request message or, on the checklist path, the
     * activity's closing note.
     */
    private static final String TICKET_ASSIGN_TEXT_EDITTEXT = "ticket_status_text_edittext";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String TARGET_STATUS = "TARGET_STATUS";

    private static final String TAG_CODE = "TAG_CODE";

    private static final String TO_FILL = "TO_FILL";

    private Enums.TicketStatus targetStatus;

    private String tagCodeRead;

    /**
     * When true, Cancel opens a suspend-or-close dialog instead of only dismissing.
     */
    private boolean forced;

    /**
     * When true and the target is Closed, configureView fetches the closing task types from the
     * server instead of using closingTaskTypeTicket.
     */
    private boolean toFillTTT = false;

    public boolean isForced() {
        return forced;
    }

    /**
     * When non-null, even if empty, the shared spinner shows these contracts after a placeholder,
     * and choosing a real one is mandatory on OK.
     */
    private List<Contract> contracts;

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public String getTagCodeRead() {
        return tagCodeRead;
    }

    public void setTagCodeRead(String tagCodeRead) {
        this.tagCodeRead = tagCodeRead;
    }

    public boolean isToFillTTT() {
        return toFillTTT;
    }

    public void setToFillTTT(boolean toFillTTT) {
        this.toFillTTT = toFillTTT;
    }

    /**
     * Shown in the shared spinner only when non-empty; choosing one is optional.
     */
    private List<Failure> failures;

    public List<Contract> getContracts() {
        return contracts;
    }

    public void setContracts(List<Contract> contracts) {
        this.contracts = contracts;
    }

    public List<Failure> getFailures() {
        return failures;
    }

    public void setFailures(List<Failure> failures) {
        this.failures = failures;
    }

    private static final String CONTRACTS = "CONTRACTS";

    private static final String FAILURES = "FAILURES";

    private static final String CLOSING_TASK_TYPES = "CLOSING_TASK_TYPES";

    /**
     * Fixes the OK and Cancel buttons and the default layout; the title comes later from
     * setTargetStatus.
     */
    public ChangeTicketStateActionDialog() {
        super(DialogConfig.OK_CANCEL_BUTTONS);

        setLayoutByName(TICKET_STATE_CHANGE_ASSIGN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores state after recreation. onSaveInstanceState stores failures as an empty list
        // rather than null, so after a restore they are never null. The contracts and closing
        // task types can come back as null.
        if (savedInstanceState != null) {
            contracts = (List<Contract>) savedInstanceState.getSerializable(CONTRACTS);
            failures = (List<Failure>) savedInstanceState.getSerializable(FAILURES);
            targetStatus = (Enums.TicketStatus) savedInstanceState.getSerializable(TARGET_STATUS);
            tagCodeRead = (String) savedInstanceState.getSerializable(TAG_CODE);
            closingTaskTypeTicket = (List<TaskTypeTicket>) savedInstanceState.getSerializable(CLOSING_TASK_TYPES);
            toFillTTT = (boolean) savedInstanceState.getBoolean(TO_FILL);
        }
    }

    public final void setLayoutByName(String name) {
        setResourceByName(LAYOUT, name);
    }

    public final void setLayoutById(int id) {
        setResourceById(LAYOUT, id);
    }

    public Enums.TicketStatus getTargetStatus() {
        return targetStatus;
    }

    /**
     * Must not be called with null, since a switch on a null enum throws NullPointerException.
     * Closed and ToBeClosed share the close title, both start variants share the start title, and
     * statuses not listed keep the current title.
     */
    public void setTargetStatus(Enums.TicketStatus targetStatus) {
        this.targetStatus = targetStatus;

        switch (targetStatus) {
            case ActivityStarted:
                setTitle(App.getInstance().getString(R.string.ticket_workflow_label_start));
                break;
            case Suspended:
                setTitle(App.getInstance().getString(R.string.ticket_workflow_label_suspend));
                break;
            case Assigned:
                setTitle(App.getInstance().getString(R.string.ticket_workflow_label_assign));
                break;
            case ToBeClosed:
                setTitle(App.getInstance().getString(R.string.ticket_workflow_label_close));
                break;
            case Closed:
                setTitle(App.getInstance().getString(R.string.ticket_workflow_label_close));
                break;
            case Canceled:
                setTitle(App.getInstance().getString(R.string.ticket_workflow_label_cancel));
                break;
            case TakingCharge:
                setTitle(App.getInstance().getString(R.string.ticket_workflow_label_take));
                break;
            case ActivityStartedExternal:
                setTitle(App.getInstance().getString(R.string.ticket_workflow_label_start));
                break;
            case AssignedExternal:
                setTitle(App.getInstance().getString(R.string.ticket_workflow_label_assignExternal));
                break;
            default:
                break;
        }
    }

    protected final int getLayoutId() {
        return getResourceAsLayoutId(LAYOUT);
    }

    /**
     * Closing task types shown in the closing spinner; showSpinnerClosing may insert a placeholder
     * at index 0, so list indexes match spinner positions.
     */
    private List<TaskTypeTicket> closingTaskTypeTicket;

    /**
     * The placeholder inserted by showSpinnerClosing, kept by identity so onSaveInstanceState can
     * strip it and a restored dialog does not get a second one.
     */
    private TaskTypeTicket closingSelectionItem;

    public List<TaskTypeTicket> getClosingTaskTypeTicket() {
        return closingTaskTypeTicket;
    }

    public void setClosingTaskTypeTicket(List<TaskTypeTicket> closingTaskTypeTicket) {
        // Copies the list so that the placeholder added later goes into the dialog's own mutable
        // list, not the caller's.
        this.closingTaskTypeTicket = closingTaskTypeTicket != null ? new ArrayList<>(closingTaskTypeTicket) : null;
    }

    /**
     * Inflated content view, also used by the fetch listener to fill the closing spinner once
     * results arrive.
     */
    private View dialogView;

    @Override
    protected AlertDialog.Builder getAlertDialogBuilder() {
        AlertDialog.Builder builder = super.getAlertDialogBuilder();

        // Inflated without a parent because the builder attaches it as the dialog content.
        dialogView = getActivity().getLayoutInflater().inflate(getLayoutId(), null);
        builder.setView(dialogView);

        // Fills the spinners before the buttons are wired, so the OK listener later reads this
        // same view instance.
        configureView(dialogView);

        // The hosting activity must be a TicketActivity, or this cast throws ClassCastException.
        builder.setPositiveButton(getPositiveButton(), new ChangeTicketStateListener(dialogView, (TicketActivity) getActivity(), this));

        builder.setNegativeButton(getNegativeButton(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A forced state change cannot simply be dismissed: offer suspend/close instead
                if(forced){
                    SuspendOrCloseTicketDialog dialogue=new SuspendOrCloseTicketDialog();
                    dialogue.show(getActivity().getSupportFragmentManager(), "" );
                }
            }
        });

        return builder;
    }

    protected void configureView(View dialogView) {

        // Contracts and failures share this single spinner and label; if both lists are set, the
        // failures adapter set later replaces the contracts one.
        Spinner contractsSpinner = (Spinner) ResourcesLib.findViewByName(dialogView, TICKET_DATA_SPINNER);
        TextView contractsLabel = (TextView) ResourcesLib.findViewByName(dialogView, TICKET_DATA_LABEL);

        // The input list is copied so the placeholder does not end up in the caller's list.
        if (contracts != null) {
            List<Contract> filteredContracts = new ArrayList<>(contracts);
            // Placeholder entry (id -1) prompting the user to make a choice
            Contract selectionContract = new Contract();
            selectionContract.setServerOId(-1L);
            selectionContract.setDescription(getActivity().getString(R.string.ticket_assign_contract_label_spinner));

            filteredContracts.add(0, selectionContract);

            ArrayAdapter<Contract> adapter = new ArrayAdapter<Contract>(getActivity(), android.R.layout.simple_spinner_item, filteredContracts);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            contractsSpinner.setAdapter(adapter);

            contractsSpinner.setVisibility(View.VISIBLE);
            contractsLabel.setText(getActivity().getString(R.string.ticket_assign_contract_label));
            contractsLabel.setVisibility(View.VISIBLE);
        }

        // Failures also get a placeholder with id -1; unlike contracts, leaving it selected on OK
        // just sends no failure.
        if (failures != null && failures.size() > 0) {
            List<Failure> filteredfailures = new ArrayList<>(failures);
            Failure selectionFailure = new Failure();
            selectionFailure.setServerOId(-1L);
            selectionFailure.setDescription(getActivity().getString(R.string.ticket_failure_label_spinner));

            filteredfailures.add(0, selectionFailure);

            ArrayAdapter<Failure> adapter = new ArrayAdapter<Failure>(getActivity(), android.R.layout.simple_spinner_item, filteredfailures);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            contractsSpinner.setAdapter(adapter);

            contractsSpinner.setVisibility(View.VISIBLE);
            contractsLabel.setText(getActivity().getString(R.string.ticket_failure_label));
            contractsLabel.setVisibility(View.VISIBLE);
        }

        // Fetch path: returns at once and leaves the closing views as the layout declares them;
        // the listener shows them once CLOSE_TICKET types come back.
        if (targetStatus == Enums.TicketStatus.Closed && toFillTTT) {

            SearchResponseListTaskTypeTicketListener listener = new SearchResponseListTaskTypeTicketListener(this);
            String message = App.getInstance().getString(R.string.wait);
            String description = App.getInstance().getString(R.string.loading);
            // Reuses the task-type search task from TicketCreateActivity with an empty request;
            // the result goes to SearchResponseListTaskTypeTicketListener.
            WebApiTask<BaseWebApiRequest, SearchResponseList<TaskTypeTicket>> task = new TicketCreateActivity.WebApiRequestSearchTaskTypeTicketTask((BaseActivity) getActivity(), listener, message, description);
            BaseWebApiRequest request = new BaseWebApiRequest();
            task.execute(request);

            return;
        } else if (targetStatus == Enums.TicketStatus.Closed && closingTaskTypeTicket != null && closingTaskTypeTicket.size() > 0) {
            showSpinnerClosing(dialogView);
            return;
        }

        // In every other case the closing label and spinner are hidden, and the OK handler then
        // skips the closing-type check.
        Spinner closingSpinner = (Spinner) ResourcesLib.findViewByName(dialogView, TICKET_CLOSE_CHECKLIST_SPINNER);
        View closingLabel = ResourcesLib.findViewByName(dialogView, TICKET_CLOSE_CHECKLIST_LABEL);

        closingLabel.setVisibility(View.GONE);
        closingSpinner.setVisibility(View.GONE);
    }

    /**
     * Both callers in this class pass a non-empty list.
     */
    private void showSpinnerClosing(View dialogView) {
        Spinner closingSpinner = (Spinner) ResourcesLib.findViewByName(dialogView, TICKET_CLOSE_CHECKLIST_SPINNER);
        View closingLabel = ResourcesLib.findViewByName(dialogView, TICKET_CLOSE_CHECKLIST_LABEL);

        closingSpinner.setEnabled(true);
        // The chosen closing type is stored on the activity's Ticket rather than in the dialog, so
        // the OK handler and the selection listener read it from there.
        final Ticket ticket = ((TicketActivity) this.getActivity()).getContentData();
        // With a single closing task type it is preselected and the spinner locked
        if (closingTaskTypeTicket.size() > 1 || closingTaskTypeTicket.size() == 0) {
            TaskTypeTicket selectionCheckList = new TaskTypeTicket();
            selectionCheckList.setDescription(getString(R.string.spinner_item_SELECT));
            // For example, types A and B give the spinner items placeholder, A, B, with the
            // placeholder initially selected.
            closingTaskTypeTicket.add(0, selectionCheckList);
            closingSelectionItem = selectionCheckList;
        } else {
            closingSpinner.setEnabled(false);
            if (closingTaskTypeTicket.size() > 0) {
                ticket.setClosingTicketTaskType(closingTaskTypeTicket.get(0));
            }
        }

        // The adapter wraps the same list, so spinner position n maps to
        // closingTaskTypeTicket.get(n) in the selection listener.
        ArrayAdapter<TaskTypeTicket> adapter = new ArrayAdapter<TaskTypeTicket>(getActivity(), android.R.layout.simple_spinner_item,
                closingTaskTypeTicket);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        closingSpinner.setAdapter(adapter);
        // Restores an earlier choice held on the ticket; adapter.getPosition finds it by equals.
        if (closingTaskTypeTicket.size() > 1 && ticket.getClosingTicketTaskType() != null) {
            int locationOfClosingTaskType = adapter.getPosition((ticket.getClosingTicketTaskType()));
            closingSpinner.setSelection(locationOfClosingTaskType);
        }

        closingSpinner.setOnItemSelectedListener(new OnTaskTypeTicketSelectedListener());

        closingSpinner.setVisibility(View.VISIBLE);
        closingLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Integer division happens before multiplying: a 1080 by 1920 screen gives 1080 / 6 * 5 =
        // 900 wide and 1920 / 7 * 4 = 274 * 4 = 1096 high.
        window.setLayout(getResources().getDisplayMetrics().widthPixels / 6 * 5, getResources().getDisplayMetrics().heightPixels / 7 * 4);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(CONTRACTS, contracts != null ? new ArrayList<>(contracts) : null);
        outState.putSerializable(FAILURES, failures != null ? new ArrayList<>(failures) : new ArrayList<Failure>());
        outState.putSerializable(TARGET_STATUS, targetStatus);
        outState.putSerializable(TAG_CODE, tagCodeRead);
        // Saves a copy without the placeholder, found by identity at index 0, so
        // showSpinnerClosing after a restore adds just one.
        ArrayList<TaskTypeTicket> closingToSave = closingTaskTypeTicket != null ? new ArrayList<>(closingTaskTypeTicket) : null;
        if (closingToSave != null && !closingToSave.isEmpty() && closingToSave.get(0) == closingSelectionItem) {
            closingToSave.remove(0);
        }
        outState.putSerializable(CLOSING_TASK_TYPES, closingToSave);
        outState.putBoolean(TO_FILL, toFillTTT);
    }

    /**
     * Static, so it gets the view, activity and dialog through its constructor; being nested, it
     * can still read the dialog's private fields.
     */
    private static class ChangeTicketStateListener implements DialogInterface.OnClickListener, Serializable {

        private final View dialogView;
        private TicketActivity ticketActivity;
        private ChangeTicketStateActionDialog changeTicketStateActionDialog;


        public ChangeTicketStateListener(View dialogView, TicketActivity ticketActivity, ChangeTicketStateActionDialog changeTicketStateActionDialog) {
            this.dialogView = dialogView;
            this.ticketActivity = ticketActivity;
            this.changeTicketStateActionDialog = changeTicketStateActionDialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Spinner contractsSpinner = (Spinner) ResourcesLib.findViewByName(dialogView, TICKET_DATA_SPINNER);
            Contract selectedContract = null;
            Failure selectedFailure = null;
            // Spinner choices count only when the shared spinner is visible, which configureView
            // makes it when contracts or non-empty failures were supplied.
            if (contractsSpinner.getVisibility() == View.VISIBLE) {

                if (contractsSpinner.getSelectedItem() instanceof Contract) {

                    selectedContract = (Contract) contractsSpinner.getSelectedItem();

                    // A missing or placeholder contract blocks the change with a toast, and
                    // nothing is sent.
                    if (selectedContract == null || selectedContract.getServerOId() == -1L) {
                        ViewLib.showErrorToast(ticketActivity.getResources().getString(R.string.contractMandatory));
                        return;
                    }
                }

                if (contractsSpinner.getSelectedItem() instanceof Failure) {

                    // The failure placeholder leaves selectedFailure null, so no failure id is
                    // sent.
                    if (((Failure) contractsSpinner.getSelectedItem()).getServerOId() != -1L) {
                        selectedFailure = (Failure) contractsSpinner.getSelectedItem();
                    }
                }
            }

            EditText statusTextEdittext = (EditText) ResourcesLib.findViewByName(dialogView, TICKET_ASSIGN_TEXT_EDITTEXT);


            Ticket toWorkOn = ticketActivity.getContentData();

            Spinner closingSpinner = (Spinner) ResourcesLib.findViewByName(dialogView, TICKET_CLOSE_CHECKLIST_SPINNER);

            // When closing types are shown, one must be chosen; the placeholder leaves the
            // ticket's closing type null, which triggers this toast.
            if (closingSpinner.getVisibility() == View.VISIBLE && changeTicketStateActionDialog.closingTaskTypeTicket.size() >= 1) {

                if (toWorkOn.getClosingTicketTaskType() == null) {
                    ViewLib.showErrorToast(ticketActivity.getResources().getString(R.string.fillMandatoryChecklist));
                    return;
                }
            }

            // Closing with a task type goes through the closing checklist first
            if (changeTicketStateActionDialog.targetStatus == Enums.TicketStatus.Closed && toWorkOn.getClosingTicketTaskType() != null) {
                // The tag, note and closing type are handed to the activity and the checklist
                // listener; no status request is sent on this path.
                ticketActivity.setAssetUid(changeTicketStateActionDialog.getTagCodeRead());
                ticketActivity.setClosingNote(statusTextEdittext.getText().toString());

                ResponseSearchChecklistWebApiTaskListener asyncResponseSearchChecklistWorkOrderWebApiTaskListener = new ResponseSearchChecklistWebApiTaskListener(ticketActivity, toWorkOn.getClosingTicketTaskType(), ChecklistActivity.FillMode.TICKET_CLOSING);
                String message = App.getInstance().getString(R.string.wait);
                String description = App.getInstance().getString(R.string.loading);
                // Requests the checklist of the chosen closing task type by its server id.
                RequestChecklistWebApiTask task = new RequestChecklistWebApiTask(ticketActivity, asyncResponseSearchChecklistWorkOrderWebApiTaskListener, message, description, toWorkOn.getClosingTicketTaskType().getServerOId());

                BaseWebApiRequest request = new BaseWebApiRequest();
                task.execute(request);
            } else {
                SearchResponseInstanceIWebApiChangeStatusListener listener = new SearchResponseInstanceIWebApiChangeStatusListener(ticketActivity);
                String message = App.getInstance().getString(R.string.wait);
                String description = App.getInstance().getString(R.string.loading);
                WebApiTask<ChangeTicketStatusRequest, SearchResponseInstance<Ticket>> task = new BaseWebApiRequestSearchResponseInstanceWebApiTask(ticketActivity, listener, message, description);



                ChangeTicketStatusRequest request = new ChangeTicketStatusRequest();
                request.setTicketOId(toWorkOn.getServerOId());
                request.setStatus(changeTicketStateActionDialog.targetStatus);

                // Contract and failure go into the same additional-data field; a failure id would
                // overwrite a contract id if both were set.
                if (selectedContract != null) {
                    request.setAdditionalData(selectedContract.getServerOId());
                }

                if (selectedFailure != null) {
                    request.setAdditionalData(selectedFailure.getServerOId());
                }

                if (statusTextEdittext != null && statusTextEdittext.getText() != null) {
                    request.setMessage(statusTextEdittext.getText().toString());
                }

                request.setCheckTaskNotStoppedConfirmed(true);
                request.setTagRead(changeTicketStateActionDialog.getTagCodeRead());

                // -1 is sent as the operator id when nobody is logged in.
                Long loggedUserId = new Long(-1L);

                if (LoginManager.getCurrentUser() != null) {
                    loggedUserId = Long.valueOf(LoginManager.getCurrentUser().serverOId);
                }

                request.setOperatorOId(loggedUserId);

                task.execute(request);
            }
        }
    }

    /**
     * Inner class, so it reads the dialog's closingTaskTypeTicket and hosting activity directly.
     */
    private class OnTaskTypeTicketSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // With several types, position 0 is the placeholder and any later position maps
            // straight into the list. Returning to position 0 clears the ticket's closing type
            // only while the selected item view is enabled.
            if (position > 0) {
                TaskTypeTicket chosen = closingTaskTypeTicket.get(position);
                Ticket ticket = ((TicketActivity) getActivity()).getContentData();
                ticket.setClosingTicketTaskType(chosen);
            } else if (view.isEnabled()) {
                Ticket ticket = ((TicketActivity) getActivity()).getContentData();
                ticket.setClosingTicketTaskType(null);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Receives the closing task types fetched in configureView.
     */
    private class SearchResponseListTaskTypeTicketListener implements IWebApiTaskListener<SearchResponseList<TaskTypeTicket>> {

        ChangeTicketStateActionDialog dialog;

        public SearchResponseListTaskTypeTicketListener(ChangeTicketStateActionDialog changeTicketStateActionDialog) {
            this.dialog = changeTicketStateActionDialog;
        }

        @Override
        public void onResult(SearchResponseList<TaskTypeTicket> result) {
            List<TaskTypeTicket> taskTypeTicketsFiltered = new ArrayList<>();
            // Keeps only the types filed on CLOSE_TICKET.
            if (result.isSuccess()) {

                for (TaskTypeTicket taskType : result.results) {
                    switch (taskType.getFilingOn()) {
                        case CLOSE_TICKET:
                            taskTypeTicketsFiltered.add(taskType);
                            break;
                        default:
                            break;
                    }
                }
            } else if (result.exitCode != ExitCodes.SearchReturnedNoResults) {
                ViewLib.showErrorToast(result.exitCodeMessage);
            }

            // On failure or with no match, nothing is shown and the closing views stay as the
            // layout left them.
            if (taskTypeTicketsFiltered.size() > 0) {
                dialog.setClosingTaskTypeTicket(taskTypeTicketsFiltered);
                dialogView.invalidate();
                dialog.showSpinnerClosing(dialogView);
            }
        }
    }

}
