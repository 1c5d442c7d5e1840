package com.selrolix.itouchbase.activities.ticket;

import android.support.v4.widget.TextViewCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.forms.LabelValue;
import com.selrolix.common.forms.attachment.AttachmentLib;
import com.selrolix.common.forms.fragments.WorkareaInnerDetailFragment;
import com.selrolix.common.forms.widget.DetailRowArrayAdapter;
import com.selrolix.common.forms.widget.RowViewUpdater;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.sparepart.used.ISparePartReferenceHolder;
import com.selrolix.itouchbase.activities.ticket.activityplanning.ActivityPlanningWDH;
import com.selrolix.itouchbase.activities.ticket.troubleticket.TroubleTicketWDH;
import com.selrolix.itouchbase.formsObjects.spareparts.SparePartReference;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.layout.ticket.OperatorTaskRowViewUpdater;
import com.selrolix.itouchbase.layout.ticket.TaskRowViewUpdater;
import com.selrolix.itouchbase.layout.ticket.TicketHistoryRowViewUpdater;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.login.ObjectPermission;
import com.selrolix.itouchbase.managers.login.TypePermission;
import com.selrolix.itouchbase.webapi.Enums;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Detail page of TicketActivity: the ticket's data as label/value rows and, below them, the
 * buttons of its workflow (ActivityPlanningWDH or TroubleTicketWDH, by the ticket's workflow
 * type). Operator activities, status history, tasks and attachments are hidden containers that
 * the menu opens over the page; back closes them first.
 */
public class TicketInnerDetailFragment extends WorkareaInnerDetailFragment<Ticket> {

    private static final String LAYOUT = "ticket_inner_detail";
    public static final String NAME = "ticket";

    private static final String MAIN_SECTION_LABEL = "ticket_section_label";
    private static final String CODE = "ticket_code";
    private static final String STATUS = "ticket_status";
    private static final String PRIORITY = "ticket_priority";
    private static final String ALERT_DATE = "ticket_alertDate";
    private static final String DESCRIPTION = "ticket_description";
    private static final String MESSAGE = "ticket_message";
    private static final String ASSET = "ticket_asset";
    private static final String ASSET_TYPE = "ticket_assetType";
    private static final String LOCATION = "ticket_location";
    private static final String CONTRACTOR = "ticket_contractor";
    private static final String CONTRACT = "ticket_contract";
    private static final String REPORTED_BY = "ticket_reportedBy";
    private static final String ASSIGNEE = "ticket_assignee";
    private static final String FAILURE = "ticket_failure";

    private static final String OPERATOR_TASKS_CONTAINER = "ticket_operator_tasks_container";
    private static final String OPERATOR_TASKS_LIST = "other_operator_task_list";
    private static final String OPERATOR_TASKS_ROW_LAYOUT = "ticket_activity_list_row";
    private static final String HISTORY_CONTAINER = "ticket_history_container";
    private static final String HISTORY_LIST = "ticket_history_list";
    private static final String HISTORY_ROW_LAYOUT = "ticket_history_row";
    private static final String TASKS_CONTAINER = "ticket_tasks_container";
    private static final String TASKS_LIST = "ticket_tasks_list";
    private static final String TASKS_ROW_LAYOUT = "ticket_tasks_list_row";
    private static final String ATTACHMENTS_CONTAINER = "ticket_attachments_container";
    private static final String ATTACHMENTS_LIST = "ticket_attachments_list";

    private static final String[] HIDDEN_CONTAINERS = {OPERATOR_TASKS_CONTAINER, HISTORY_CONTAINER, TASKS_CONTAINER, ATTACHMENTS_CONTAINER};

    private TicketWorkflowDescriptor workflowDescriptor;

    public TicketWorkflowDescriptor getWorkflowDescriptor() {
        return workflowDescriptor;
    }

    @Override
    protected List<String> getTabs() {
        return new LinkedList<String>();
    }

    @Override
    protected String getLayoutName() {
        return LAYOUT;
    }

    @Override
    protected String getName() {
        return NAME;
    }

    @Override
    protected void showObject() {
        super.showObject();
        Ticket ticket = getContentData();

        // The workflow buttons are built again for the ticket now shown, inside the container that
        // the descriptor names.
        if (ticket.getWorkflowType() == Enums.TicketWorkflowType.TroubleTicket) {
            workflowDescriptor = new TroubleTicketWDH(this);
        } else {
            workflowDescriptor = new ActivityPlanningWDH(this);
        }
        ViewGroup workflowContainer = (ViewGroup) ResourcesLib.findViewByName(getView(), workflowDescriptor.getContainerViewId());
        workflowContainer.removeAllViews();
        workflowContainer.addView(workflowDescriptor.getTransactionContainerView(ticket));

        showList(OPERATOR_TASKS_LIST, OPERATOR_TASKS_ROW_LAYOUT, ticket.getOperatorActivities(), new OperatorTaskRowViewUpdater());
        showList(HISTORY_LIST, HISTORY_ROW_LAYOUT, ticket.getStatusHistory(), new TicketHistoryRowViewUpdater(getActivity()));
        showList(TASKS_LIST, TASKS_ROW_LAYOUT, ticket.getTicketTasks(), new TaskRowViewUpdater());
        AttachmentLib.showAttachments((BaseActivity) getActivity(), ticket.getAttachments(), ATTACHMENTS_LIST, Enums.DataType.Ticket, ticket);
    }

    private <T> void showList(String listName, String rowLayoutName, List<T> rows, RowViewUpdater<T> updater) {
        ListView listView = (ListView) ResourcesLib.findViewByName(getView(), listName);
        int rowLayout = ResourcesLib.findLayoutIdByName(getActivity(), rowLayoutName);
        listView.setAdapter(new DetailRowArrayAdapter<T>(listView.getContext(), 0, 0, rows, rowLayout, updater));
    }

    /**
     * Closes every hidden container that is open.
     *
     * @return true when one was open, so the back press is used up
     */
    public boolean hideHiddenContainers() {
        if (getView() == null) {
            return false;
        }
        boolean closed = false;
        for (String containerName : HIDDEN_CONTAINERS) {
            View container = ResourcesLib.findViewByName(getView(), containerName);
            if (container != null && container.getVisibility() == View.VISIBLE) {
                container.setVisibility(View.GONE);
                closed = true;
            }
        }
        return closed;
    }

    /**
     * Opens the container, closing any other one open over the page; a second choice of the same
     * item closes it.
     */
    private void toggleHiddenContainer(String containerName) {
        View container = ResourcesLib.findViewByName(getView(), containerName);
        boolean open = container.getVisibility() == View.VISIBLE;
        hideHiddenContainers();
        if (!open) {
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.ticket_inner_detail_menu, menu);

        Ticket ticket = getContentData();
        boolean writable = LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Write);

        menu.findItem(R.id.ticket_detail_operator_tasks).setVisible(ticket != null && ticket.isWorkflowHaveOperatorActivites());
        menu.findItem(R.id.ticket_detail_add_photo).setVisible(writable);
        menu.findItem(R.id.ticket_detail_spare_parts).setVisible(writable);
        menu.findItem(R.id.ticket_detail_gps).setVisible(writable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        TicketActivity ticketActivity = (TicketActivity) getActivity();

        if (id == R.id.ticket_detail_operator_tasks) {
            toggleHiddenContainer(OPERATOR_TASKS_CONTAINER);
        } else if (id == R.id.ticket_detail_history) {
            toggleHiddenContainer(HISTORY_CONTAINER);
        } else if (id == R.id.ticket_detail_tasks) {
            toggleHiddenContainer(TASKS_CONTAINER);
        } else if (id == R.id.ticket_detail_attachments) {
            toggleHiddenContainer(ATTACHMENTS_CONTAINER);
        } else if (id == R.id.ticket_detail_add_photo) {
            // The picture comes back through TicketActivity.saveAddedPicture.
            ticketActivity.addPhoto(true);
        } else if (id == R.id.ticket_detail_spare_parts) {
            // The chosen list comes back through TicketActivity.handleSparePartReference.
            ticketActivity.setSparePartReferenceHolder(new TicketSparePartReferenceHolder(getContentData()));
            ticketActivity.addSparepart(getContentData().getContractServerOId());
        } else if (id == R.id.ticket_detail_gps) {
            // The position is saved on the ticket through TicketActivity.defineSaveGPSParam.
            ticketActivity.handleGPSPosition();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected List<LabelValue> getValues(Ticket ticket) {
        List<LabelValue> ret = new ArrayList<>();

        LabelValue codeLV = new LabelValue(CODE, ticket.getServerOId());
        codeLV.setSection(ResourcesLib.findStringByName(getActivity(), MAIN_SECTION_LABEL));
        codeLV.setProperty(CODE);
        ret.add(codeLV);

        LabelValue statusLV = new LabelValue(STATUS, ResourcesLib.findStringByName(getActivity(), Ticket.TICKET_STATUS_LABEL_PREFIX + ticket.getStatus().getValue()));
        statusLV.setProperty(STATUS);
        ret.add(statusLV);

        ret.add(new LabelValue(PRIORITY, ResourcesLib.findStringByName(getActivity(), Ticket.TICKET_PRIORITY_LABEL_PREFIX + ticket.getPriority().getValue())));
        ret.add(new LabelValue(ALERT_DATE, ticket.getAlertDate()));
        ret.add(new LabelValue(DESCRIPTION, ticket.getDescription()));
        ret.add(new LabelValue(MESSAGE, ticket.getMessage()));
        ret.add(new LabelValue(ASSET, ticket.getAsset() != null ? ticket.getAsset().getCode() : ticket.getAssetDescription()));
        ret.add(new LabelValue(ASSET_TYPE, ticket.getAssetType()));
        ret.add(new LabelValue(LOCATION, ticket.getLocationDescription()));
        ret.add(new LabelValue(CONTRACTOR, ticket.getContractor()));
        ret.add(new LabelValue(CONTRACT, ticket.getContractDescription()));
        ret.add(new LabelValue(REPORTED_BY, ticket.getReportedBy()));
        ret.add(new LabelValue(ASSIGNEE, ticket.getAssignee()));
        ret.add(new LabelValue(FAILURE, ticket.getFailure()));

        return ret;
    }

    /**
     * The code and the status stand out; the status takes the colour of its value, as in the
     * summary rows.
     */
    @Override
    protected void configureView(View view, String property, Object value, Ticket content) {
        TextView textView = (TextView) view;

        if (CODE.equals(property)) {
            TextViewCompat.setTextAppearance(textView, ResourcesLib.findStyleIdByName(textView.getContext(), STYLE_DETAIL_CODE));
        } else if (STATUS.equals(property)) {
            TextViewCompat.setTextAppearance(textView, ResourcesLib.findStyleIdByName(textView.getContext(), STYLE_DETAIL_CODE));
            ViewLib.setTextColor(textView, Ticket.TICKET_STATUS_COLOR_PREFIX + content.getStatus().getValue());
        } else {
            TextViewCompat.setTextAppearance(textView, ResourcesLib.findStyleIdByName(textView.getContext(), STYLE_DETAIL_TEXT));
        }
    }

    /**
     * Holds the spare parts of the ticket shown when the spare-part list was opened.
     */
    private static class TicketSparePartReferenceHolder implements ISparePartReferenceHolder, Serializable {
        private final Ticket ticket;

        TicketSparePartReferenceHolder(Ticket ticket) {
            this.ticket = ticket;
        }

        @Override
        public ArrayList<SparePartReference> getSparePartReferences() {
            return ticket.getSparePartReferences() != null ? ticket.getSparePartReferences() : new ArrayList<SparePartReference>();
        }

        @Override
        public void setSparePartReferences(ArrayList<SparePartReference> referenceList) {
            ticket.setSparePartReferences(referenceList);
        }
    }
}
