/*
 * Shows a checklist as form rows, one per sorted template, and lets the operator start, fill,
 * suspend or save it, returning the outcome to the caller or sending it to the server. The
 * FillMode passed in decides which toolbar items remain, whether compiling starts at creation and
 * which save route runs. When the referred asset needs tag interaction, start, suspend and save
 * first launch an NFC read, and onSearchTagResult routes the tag to the matching continuation.
 * Server calls run through nested WebApiTask subclasses whose listeners write back into the
 * activity's fields, then finish it with a result.
 */
package com.selrolix.itouchbase.activities.checklist;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.forms.dialog.DialogCheckboxesFormView;
import com.selrolix.common.forms.dialog.DialogDateFormView;
import com.selrolix.common.forms.dialog.DialogNumericDecimalTextFormView;
import com.selrolix.common.forms.dialog.DialogNumericIntTextFormView;
import com.selrolix.common.forms.dialog.DialogRadioButtonsFormView;
import com.selrolix.common.forms.dialog.DialogRelatedView;
import com.selrolix.common.forms.dialog.DialogStartTaskFormView;
import com.selrolix.common.forms.dialog.DialogTextFormView;
import com.selrolix.common.forms.widget.DetailRowArrayAdapter;
import com.selrolix.common.libs.InternetLib;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.nfc.search.ISearchTagListener;
import com.selrolix.common.nfc.search.StandardNfcSearchTagHandler;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.sparepart.used.ISparePartReferenceHolder;
import com.selrolix.itouchbase.database.enums.FileType;
import com.selrolix.itouchbase.formsObjects.GpsLocation;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyTemplate;
import com.selrolix.itouchbase.formsObjects.checklists.OperatorActivity;
import com.selrolix.itouchbase.formsObjects.checklists.PredefinedValue;
import com.selrolix.itouchbase.formsObjects.spareparts.SparePartReference;
import com.selrolix.itouchbase.formsObjects.tasks.Task;
import com.selrolix.itouchbase.layout.checklist.ChecklistRowArrayAdapter;
import com.selrolix.itouchbase.layout.ticket.ChecklistOperatorTaskRowViewUpdater;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.login.ObjectPermission;
import com.selrolix.itouchbase.managers.login.TypePermission;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.pojo.JSDbAttachment;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.request.ChecklistUndoOperatorRequest;
import com.selrolix.itouchbase.webapi.request.SaveChecklistAndCreateTaskRequest;
import com.selrolix.itouchbase.webapi.request.SaveChecklistRequest;
import com.selrolix.itouchbase.webapi.request.SaveTaskTypeChecklistAndOpenTicketRequest;
import com.selrolix.itouchbase.webapi.request.TaskOperatorActionRequest;
import com.selrolix.itouchbase.webapi.response.ExitCodes;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;
import com.selrolix.itouchbase.youtouch.TagActions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Acts as its own toolbar click listener and as the NFC search listener, so every searchTag call
 * made here with a TagActions value reports back through onSearchTagResult.
 */
public class ChecklistActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, ISearchTagListener<com.selrolix.itouchbase.youtouch.TagActions> {
    /**
     * Keys used both for the starting intent's extras and for the saved-instance bundle, so
     * onCreate reads the same names from either source; FILLED_CHECKLIST is instead the result
     * extra under which ticket modes hand back the filled checklist.
     */
    public static final String CHECKLIST_INFO = "CHECKLIST_INFO";
    public static final String CHECKLIST_INFO_INITIAL = "CHECKLIST_INFO_INITIAL";
    public static final String CHECKLIST_INFO_FINAL = "CHECKLIST_INFO_FINAL";
    public static final String FILLED_CHECKLIST = "FILLED_CHECKLIST";
    public static final String REFERRED_ASSET = "REFERRED_ASSET";
    public static final String SELECTED_TASK = "SELECTED_TASK";

    /**
     * Extra and bundle key for the task plan OId; when that value is non-null, activation stays
     * local instead of calling the server, and save or suspend send the asset OId and use the
     * create-task endpoints.
     */
    public static final String TASKPLAN_NOT_SCHEDULED = "TASKPLAN_NOT_SCHEDULED";
    public static final int TASKLIST_CODE = 1019;
    public static final int TICKET_CHECKLIST = 2408;
    public static final String FILL_MODE = "FILL_MODE";
    /**
     * In the bundle, TAGGED holds startedFill and ACTIVE holds active; the key names differ from
     * the fields they store.
     */
    private static final String TAGGED = "TAGGED";
    private static final String ACTIVE = "ACTIVE";
    private static final String START_COMPILE_CHECKLIST = "START_COMPILE_CHECKLIST";
    private static final String ATTACHMENTS = "ATTACHMENTS";
    /**
     * View and layout names resolved at runtime by name through ResourcesLib rather than through
     * generated R ids, so they must match the names in the layout resources exactly.
     */
    private static final String CHECKLIST_DETAIL_HIDDEN_CONTAINER = "checklist_detail_hidden_container";
    private static final String OPERATOR_TASK_LIST_EMPTY = "operator_task_list_empty";
    private static final String OTHER_OPERATOR_TASK_LIST = "other_operator_task_list";
    private static final String OTHER_OPERATOR_TASKS_CONTAINER = "other_operator_menu";
    public static final String CHECKLIST_OPERATOR_ACTIVITIES_LIST_ROW_LAYOUT = "checklist_activity_list_row";
    /**
     * Checklist being filled; its values map is keyed by template server OId, and that map is what
     * checkRequiredValues inspects and what the save requests send.
     */
    private Checklist checklist;
    /**
     * Optional earlier checklists supplying a related value shown next to each field; onCreate
     * prefers the final one when both exist.
     */
    private Checklist checklistInitial;
    private Checklist checklistFinal;
    private Asset referredAsset;
    /**
     * Chosen by the caller through the FILL_MODE extra; it governs toolbar items, the save route
     * and whether compiling starts in onCreate.
     */
    private FillMode fillMode;
    private ChecklistRowArrayAdapter checklistRowArrayAdapter;
    /**
     * One form view per template, built once in onCreate in sorted template order and reused by
     * every ChecklistRowArrayAdapter the activity creates later.
     */
    private ArrayList<DialogRelatedView> dialogRelatedViews = new ArrayList<>();
    /**
     * Gates every toolbar action except start, which instead refuses when it is already true; set
     * by local activation or by a successful server start.
     */
    private boolean startedFill = false;
    /**
     * Passed to each new row adapter; it is false for the adapter built in onCreate on a fresh
     * start and becomes true together with startedFill.
     */
    private boolean active = false;
    /**
     * Moment compiling was started, sent as the start date in the undo request.
     */
    private Date startCompilingChecklist;
    /**
     * Last position stored by saveGpsLocation; stays null until the operator uses the GPS item,
     * and is sent as it is with every save or open-ticket request.
     */
    private GpsLocation gpsLocation;
    private Task task;
    /**
     * Null for a normal task; see TASKPLAN_NOT_SCHEDULED for what a value changes.
     */
    private Long taskPlanNotScheduledOId;
    /**
     * Photos collected by saveAddedPicture; they are attached to the checklist only when a save or
     * open-ticket request is built.
     */
    private List<JSDbAttachment> attachments = new ArrayList<>();
    /**
     * Taken from the task in onCreate and handed to the spare-parts picker; null when no task was
     * supplied.
     */
    private Long contractOId;
    /**
     * True while a server start request is in flight; onResume checks it so TASK_SEQUENCE does not
     * send a second start, and the start listener clears it on any response.
     */
    private boolean startRequestPending = false;

    /**
     * Gets/Sets methods
     * =======================================================================================
     */
    public boolean isStartedFill() {
        return startedFill;
    }

    public void setStartedFill(boolean startedFill) {
        this.startedFill = startedFill;
    }

    public ChecklistRowArrayAdapter getChecklistRowArrayAdapter() {
        return checklistRowArrayAdapter;
    }

    public void setChecklistRowArrayAdapter(ChecklistRowArrayAdapter checklistRowArrayAdapter) {
        this.checklistRowArrayAdapter = checklistRowArrayAdapter;
    }

    public Checklist getChecklist() {
        return checklist;
    }

    public Asset getReferredAsset() {
        return referredAsset;
    }

    public void setReferredAsset(Asset referredAsset) {
        this.referredAsset = referredAsset;
    }

    /**
     * Create activity method
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ListView listView;

        setContentView(R.layout.checklist_activity_layout);
        // A saved bundle takes precedence over the intent, so after recreation startedFill, active
        // and the start time come back as they were; attachments are read only from the bundle, so
        // a fresh start keeps the empty list from the field initializer.
        if (savedInstanceState != null) {
            //recreating state
            checklist = (Checklist) savedInstanceState.getSerializable(CHECKLIST_INFO);
            startedFill = (Boolean) savedInstanceState.getBoolean(TAGGED);
            active = (Boolean) savedInstanceState.getBoolean(ACTIVE);
            referredAsset = (Asset) savedInstanceState.getSerializable(REFERRED_ASSET);
            task = (Task) savedInstanceState.getSerializable(SELECTED_TASK);
            startCompilingChecklist = (Date) savedInstanceState.getSerializable(START_COMPILE_CHECKLIST);
            attachments = (List<JSDbAttachment>) savedInstanceState.getSerializable(ATTACHMENTS);
            fillMode = (FillMode) savedInstanceState.getSerializable(FILL_MODE);
            taskPlanNotScheduledOId = (Long) savedInstanceState.getSerializable(TASKPLAN_NOT_SCHEDULED);
            fillMode = (FillMode) savedInstanceState.getSerializable(FILL_MODE);
            checklistInitial = (Checklist) savedInstanceState.getSerializable(CHECKLIST_INFO_INITIAL);
            checklistFinal = (Checklist) savedInstanceState.getSerializable(CHECKLIST_INFO_FINAL);


        } else {
            checklist = (Checklist) getIntent().getSerializableExtra(CHECKLIST_INFO);
            referredAsset = (Asset) getIntent().getSerializableExtra(REFERRED_ASSET);
            task = (Task) getIntent().getSerializableExtra(SELECTED_TASK);
            taskPlanNotScheduledOId = (Long) getIntent().getSerializableExtra(TASKPLAN_NOT_SCHEDULED);
            fillMode = (FillMode) getIntent().getSerializableExtra(FILL_MODE);
            checklistInitial = (Checklist) getIntent().getSerializableExtra(CHECKLIST_INFO_INITIAL);
            checklistFinal = (Checklist) getIntent().getSerializableExtra(CHECKLIST_INFO_FINAL);
        }
        // contractOId is derived here rather than saved, so it is recomputed after recreation too.
        if (task != null)
            contractOId = task.getContractServerOId();

        if (checklist != null) {
            HashMap<Long, DynamicPropertyInstance> dynamicPropertyInstanceHashMap = checklist.getValues();
            // Worked values: only an initial checklist gives -1, only a final one gives 1, both
            // give 0 with the final one as source, and neither leaves 0 with no related value set
            // at all.
            int typeInstanceIndex = 0;
            // Related values come from the final checklist if present, otherwise from the initial one
            Checklist checklist;
            // This local variable shadows the checklist field for the rest of the block, which is
            // why the template list and the adapter below go through this.checklist.
            if (checklistInitial != null) {
                typeInstanceIndex--;
                checklist = checklistInitial;
            } else {
                checklist = null;
            }
            if (checklistFinal != null) {
                typeInstanceIndex++;
                checklist = checklistFinal;
            }

            List<DynamicPropertyTemplate> template = this.checklist.getTemplates();
            // Sorts the list returned by getTemplates in place by DynamicPropertyTemplate's
            // natural ordering, so the form views, and therefore the rows, follow that order.
            Collections.sort(template);
            for (int j = 0; j < template.size(); j++) {
                DialogRelatedView dialogRelatedView;
                DynamicPropertyTemplate dynamicPropertyTemplate = template.get(j);
                // Each template type maps to one form view; Boolean, List and
                // AutoList_AvailableContracts all use radio buttons and MultiItemList uses
                // checkboxes. The instance passed in is null when the values map has no entry for
                // that template OId, and an unknown type throws, aborting onCreate.
                switch (dynamicPropertyTemplate.getType()) {
                    case Integer:
                        dialogRelatedView = new DialogNumericIntTextFormView(dynamicPropertyTemplate, dynamicPropertyInstanceHashMap.get(dynamicPropertyTemplate.getServerOId()));
                        break;

                    case Decimal:
                        dialogRelatedView = new DialogNumericDecimalTextFormView(dynamicPropertyTemplate, dynamicPropertyInstanceHashMap.get(dynamicPropertyTemplate.getServerOId()));
                        break;

                    case String:
                        dialogRelatedView = new DialogTextFormView(dynamicPropertyTemplate, dynamicPropertyInstanceHashMap.get(dynamicPropertyTemplate.getServerOId()));
                        break;

                    case Boolean:
                        dialogRelatedView = new DialogRadioButtonsFormView(dynamicPropertyTemplate, dynamicPropertyInstanceHashMap.get(dynamicPropertyTemplate.getServerOId()));
                        break;

                    case List:
                        dialogRelatedView = new DialogRadioButtonsFormView(dynamicPropertyTemplate, dynamicPropertyInstanceHashMap.get(dynamicPropertyTemplate.getServerOId()));
                        break;

                    case DateTime:
                        dialogRelatedView = new DialogDateFormView(dynamicPropertyTemplate, dynamicPropertyInstanceHashMap.get(dynamicPropertyTemplate.getServerOId()));
                        break;

                    case MultiItemList:
                        dialogRelatedView = new DialogCheckboxesFormView(dynamicPropertyTemplate, dynamicPropertyInstanceHashMap.get(dynamicPropertyTemplate.getServerOId()));
                        break;

                    case AutoList_AvailableContracts:
                        dialogRelatedView = new DialogRadioButtonsFormView(dynamicPropertyTemplate, dynamicPropertyInstanceHashMap.get(dynamicPropertyTemplate.getServerOId()));
                        break;

                    case OperatorTask_ReplaceBOMElement:
                        // Only this view receives the activity itself; the swapped components
                        // reach the checklist through onActivityResult, which copies them into the
                        // instance with this template's OId.
                        dialogRelatedView = new DialogStartTaskFormView(dynamicPropertyTemplate, dynamicPropertyInstanceHashMap.get(dynamicPropertyTemplate.getServerOId()), this);
                        break;

                    default:
                        throw new IllegalStateException();
                }
                // The related value is looked up by the same template server OId in the chosen
                // earlier checklist and may be null when that checklist has no entry for it.
                if (checklist != null) {
                    dialogRelatedView.setRelatedValue(checklist.getValues().get(dynamicPropertyTemplate.getServerOId()), typeInstanceIndex);
                }
                dialogRelatedViews.add(dialogRelatedView);

            }

            listView = (ListView) findViewById(R.id.checklist_titles_list);
            // Built with the current active flag, which is false on a fresh start; activation
            // later replaces this adapter with one built with true.
            checklistRowArrayAdapter = new ChecklistRowArrayAdapter(this, R.layout.checklist_activity_item_row, this.checklist, dialogRelatedViews, active);
            listView.setAdapter(checklistRowArrayAdapter);
            // The inherited sparePartReferenceHolder is wired to this checklist, so writes through
            // it land on the checklist's own spare-part list.
            sparePartReferenceHolder = new ChecklistSparePartReferenceHolder();
            sparePartReferenceHolder.setSparePartReferences(this.checklist.getSparePartReferences());

            // Every mode except TASK starts compiling right away, on recreation as well; in TASK
            // the operator starts it from the toolbar. For TASK_SEQUENCE with a server task and no
            // task plan this sends the server start request at once.
            if (fillMode != FillMode.TASK) {
                startCompileChecklist();
            }
        } else {
            // Without a checklist nothing is built, and onMenuItemClick then answers every item
            // with an inconsistency toast.
            ViewLib.showErrorToast(getString(R.string.system_error));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items live on a toolbar inside the layout, not on the activity's own menu, and are
        // inflated only for users with checklist write permission.
        Toolbar bar = (Toolbar) findViewById(R.id.checklist_menu_toolbar);

        bar.setVisibility(View.VISIBLE);
        if (LoginManager.checkCurrentUserPermission(TypePermission.Checklist, ObjectPermission.Write)) {
            bar.inflateMenu(R.menu.checklist_main_menu);
        }
        bar.setOnMenuItemClickListener(this);
        bar.bringToFront();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean prepareOptionsMenu = super.onPrepareOptionsMenu(menu);
        // Trims the inflated toolbar per mode. Worked result: TASK keeps start, operators,
        // operator tasks, suspend and spare parts, plus photo and GPS when the device has a camera
        // and GPS; ASSET_TICKET keeps only photo of these; TASK_SEQUENCE keeps operators and
        // operator tasks; TICKET_CLOSING keeps start; GENERIC_TICKET keeps none of them. Save is
        // never removed here.
        Toolbar bar = (Toolbar) findViewById(R.id.checklist_menu_toolbar);
        //Add photo on checklist of TASK and ASSET_TICKET
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) || (fillMode != FillMode.TASK && fillMode != FillMode.ASSET_TICKET)) {
            bar.getMenu().removeItem(R.id.checklist_add_photo);
        }
        //GPS on TASK
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) || fillMode != FillMode.TASK) {
            bar.getMenu().removeItem(R.id.checklist_gps);
        }

        if (fillMode == FillMode.GENERIC_TICKET || fillMode == FillMode.ASSET_TICKET || fillMode == FillMode.TASK_SEQUENCE) {
            bar.getMenu().removeItem(R.id.checklist_start);
        }

        if (fillMode != FillMode.TASK && fillMode != FillMode.TASK_SEQUENCE) {
            bar.getMenu().removeItem(R.id.checklist_operators);
            bar.getMenu().removeItem(R.id.checklist_menu_operator_tasks);
        }

        if (fillMode != FillMode.TASK) {
            bar.getMenu().removeItem(R.id.checklist_suspend);
            bar.getMenu().removeItem(R.id.checklist_spareparts);
        }

        return prepareOptionsMenu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each item is checked in a separate if rather than an else chain; since an item has one
        // id, at most one branch runs, and the result always comes from the superclass handler.
        int id = item.getItemId();
        // Guards the branches below, several of which read or change the checklist.
        if (checklist == null) {
            Toast.makeText(this, R.string.error_checklist_inconsistent, Toast.LENGTH_LONG).show();
            return super.onOptionsItemSelected(item);
        }

        if (id == R.id.checklist_start) {
            if (!startedFill) {
                startCompileChecklist();
            } else {
                Toast.makeText(this, R.string.error_checklist_already_started, Toast.LENGTH_LONG).show();
            }
        }

        if (id == R.id.checklist_save) {
            if (startedFill) {
                switch (fillMode) {
                    // TICKET_CLOSING runs both steps in order: the ticket step sets the result and
                    // calls finish, which does not stop this method, and the server save path then
                    // runs on the same checklist; each step repeats the required-value check.
                    case TICKET_CLOSING:
                        endCompileChecklistTicket();
                        saveCompiledChecklist();
                        break;
                    // GENERIC_TICKET only hands the checklist back to the caller, while
                    // ASSET_TICKET opens a ticket on the server.
                    case GENERIC_TICKET:
                        endCompileChecklistTicket();
                        break;
                    case ASSET_TICKET:
                        openTicketAssetFromChecklist();
                        break;
                    // TASK and TASK_SEQUENCE reach this default.
                    default:
                        //Task - End compile checklist
                        saveCompiledChecklist();
                        break;
                }

            } else {
                Toast.makeText(this, R.string.error_checklist_not_started, Toast.LENGTH_LONG).show();
            }
        }
        if (id == R.id.checklist_add_photo) {
            if (startedFill) {
                addPhoto(true);
            } else {
                Toast.makeText(this, R.string.error_checklist_not_started, Toast.LENGTH_LONG).show();
            }
        }
        if (id == R.id.checklist_gps) {
            if (startedFill) {
                handleGPSPosition();

            } else {
                Toast.makeText(this, R.string.error_checklist_not_started, Toast.LENGTH_LONG).show();
            }
        }
        if (id == R.id.checklist_operators) {
            if (startedFill) {
                addOtherOperators();
            } else {
                Toast.makeText(this, R.string.error_checklist_not_started, Toast.LENGTH_LONG).show();
            }
        }

        if (id == R.id.checklist_suspend) {
            if (startedFill) {
                supendCompilationChecklist();
            } else {
                Toast.makeText(this, R.string.error_checklist_not_started, Toast.LENGTH_LONG).show();
            }
        }

        if (id == R.id.checklist_spareparts) {
            if (startedFill) {
                // contractOId may be null when no task was given; it is passed on unchanged.
                addSparepart(contractOId);
            } else {
                Toast.makeText(this, R.string.error_checklist_not_started, Toast.LENGTH_LONG).show();
            }
        }

        if (id == R.id.checklist_menu_operator_tasks) {
            if (startedFill) {
                // Toggles the other-operators panel; isShown is false when the view or any
                // ancestor is hidden, so a panel inside a hidden parent is made VISIBLE rather
                // than GONE.
                View otherOperators = ResourcesLib.findViewByName(this, OTHER_OPERATOR_TASKS_CONTAINER);
                if (otherOperators != null && otherOperators.isShown()) {
                    otherOperators.setVisibility(View.GONE);
                } else {
                    otherOperators.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(this, R.string.error_checklist_not_started, Toast.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Used by the ticket modes: no server call is made, and the filled checklist goes back to the
     * caller as FILLED_CHECKLIST with RESULT_OK, but only after every required field passes
     * checkRequiredValues.
     */
    private void endCompileChecklistTicket() {
        if (!checkRequiredValues()) {
            Toast.makeText(this, this.getResources().getString(R.string.fillMandatoryParam), Toast.LENGTH_LONG).show();
            return;
        }
        Intent result = new Intent();

        result.putExtra(FILLED_CHECKLIST, checklist);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Unlike save and suspend, this asks for a tag whenever both the asset and the checklist
     * require it, without a connectivity or tagged check; the tag result arrives as
     * CheckListActivity_ReadTagForSaveTicket.
     */
    private void openTicketAssetFromChecklist() {
        if (!checkRequiredValues()) {
            Toast.makeText(this, this.getResources().getString(R.string.fillMandatoryParam), Toast.LENGTH_LONG).show();
            return;
        }
        if (referredAsset.isTagInteraction() && checklist.isTagConfirmation()) {
            checklist.setEndTime(new Date());
            new StandardNfcSearchTagHandler<com.selrolix.itouchbase.youtouch.TagActions>().searchTag(this, com.selrolix.itouchbase.youtouch.TagActions.CheckListActivity_ReadTagForSaveTicket);
        } else
            openTicketAssetUsingCompiledChecklist(null);
    }

    /**
     * Builds the open-ticket call from the task type OId and the task's checklist revision; tagOId
     * is null when no tag was read. The holder returns a new empty list when the checklist has
     * none, so the sent checklist then carries an empty spare-part list rather than null.
     */
    private void openTicketAssetUsingCompiledChecklist(String tagOId) {
        OpenTicketByChecklistIWebApiTaskListener listener = new OpenTicketByChecklistIWebApiTaskListener(this);
        String waitTitle = this.getString(R.string.wait);
        String message = this.getString(R.string.loading);
        BaseWebApiRequest baseWebApiRequest = new BaseWebApiRequest();
        checklist.setEndTime(new Date());
        checklist.setSparePartReferences(sparePartReferenceHolder.getSparePartReferences());
        OpenTicketByChecklistResponseInstanceWebApiTask apiTask = new OpenTicketByChecklistResponseInstanceWebApiTask(this, (IWebApiTaskListener<SearchResponseInstance<Asset>>) listener, waitTitle, message, task.getTaskTypeServerOId(), checklist, task.getCheckListRevision(), tagOId);
        apiTask.execute(baseWebApiRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1106 with RESULT_OK is handled. The instance is found by its template's
        // server OId (new instances all share server OId -1), compared as long values because ==
        // on two Long objects compares references. If no instance matches, nothing changes.
        if (resultCode == RESULT_OK && requestCode == 1106) {
            DynamicPropertyInstance replaceBOMElement = (DynamicPropertyInstance) data.getSerializableExtra("DYNAMIC_PROPERTY");
            for (DynamicPropertyInstance itm : checklist.getValues().values()) {
                if (itm.getTemplateServerOId().longValue() == replaceBOMElement.getTemplateServerOId().longValue()) {
                    // Only multipleValues is copied into the matched instance; this is what lets a
                    // required OperatorTask_ReplaceBOMElement field pass checkRequiredValues,
                    // which needs a non-empty list.
                    itm.setMultipleValues(replaceBOMElement.getMultipleValues());
                    break;
                }
            }
        }
        // Called for every result, so codes not handled here still reach BaseActivity.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startCompileChecklist() {
        // The start time goes both into the field, later sent by the undo request, and into the
        // checklist itself.
        startCompilingChecklist = new Date();
        checklist.setStartTime(startCompilingChecklist);
        boolean connected = InternetLib.isConnected(this);
        // A tag read is required only in TASK mode for an asset needing tag interaction, and only
        // when online or when the asset is tagged. Worked case: TASK, tag interaction, offline and
        // untagged skips the read and activates with a null tag.
        if (fillMode == FillMode.TASK && referredAsset != null && referredAsset.isTagInteraction())
            if (connected || referredAsset.isTagged()) {
                new StandardNfcSearchTagHandler<com.selrolix.itouchbase.youtouch.TagActions>().searchTag(this, com.selrolix.itouchbase.youtouch.TagActions.CheckListActivity_ReadTagForStartingActivity);
                return;
            }

        activeCompileChecklist(null);
    }

    private void saveCompiledChecklist() {
        // Required values are checked before anything else, so an incomplete checklist gets no end
        // time and no tag prompt here.
        if (!checkRequiredValues()) {
            Toast.makeText(this, this.getResources().getString(R.string.fillMandatoryParam), Toast.LENGTH_LONG).show();
            return;
        }
        if (referredAsset == null) {
            Toast.makeText(this, this.getResources().getString(R.string.error_checklist_inconsistent), Toast.LENGTH_LONG).show();
            return;
        }
        checklist.setEndTime(new Date());
        boolean connected = InternetLib.isConnected(this);
        // A tag is asked for only when asset and checklist both require it and the device is
        // online or the asset is tagged; every other case saves at once with a null tag.
        if (referredAsset.isTagInteraction() && checklist.isTagConfirmation()) {
            if (connected || referredAsset.isTagged()) {
                String title = this.getResources().getString(R.string.read_to_end_checklist);
                new StandardNfcSearchTagHandler<com.selrolix.itouchbase.youtouch.TagActions>()
                        .searchTag(this, com.selrolix.itouchbase.youtouch.TagActions.CheckListActivity_ReadTagForSaveActivity, title);
            } else
                deactiveSaveChecklist(null);
        } else
            deactiveSaveChecklist(null);
    }

    /**
     * Returns true when no required template exists. Once one required field fails, the flag stays
     * false because later required templates are skipped by the continue, so the first failure
     * decides the result.
     */
    private boolean checkRequiredValues() {
        boolean isRequiredAndFill = true;
        for (DynamicPropertyTemplate reqtemp : checklist.getTemplates()) {
            if (!reqtemp.isRequired() || isRequiredAndFill == false)
                continue;
            DynamicPropertyInstance valueObject = checklist.getValues().get(reqtemp.getServerOId());
            switch (reqtemp.getType()) {
                case Integer:
                    // Integer, Decimal, String and DateTime count as filled only with a non-null,
                    // non-empty value; an instance whose value is empty text fails.
                    isRequiredAndFill = (valueObject != null && valueObject.getValue() != null && !"".equals(checklist.getValues().get(reqtemp.getServerOId()).getValue())) ? true : false;
                    break;

                case Decimal:
                    isRequiredAndFill = (valueObject != null && valueObject.getValue() != null && !"".equals(checklist.getValues().get(reqtemp.getServerOId()).getValue())) ? true : false;
                    break;

                case String:
                    isRequiredAndFill = (valueObject != null && valueObject.getValue() != null && !"".equals(checklist.getValues().get(reqtemp.getServerOId()).getValue())) ? true : false;
                    break;

                case Boolean:
                    // Single-choice types need exactly one selected value: no selection and two
                    // selections both fail.
                    isRequiredAndFill = (valueObject != null && checklist.getValues().get(reqtemp.getServerOId()).getMultipleValues() != null && checklist.getValues().get(reqtemp.getServerOId()).getMultipleValues().size() == 1) ? true : false;
                    break;

                case List:
                    isRequiredAndFill = (valueObject != null && checklist.getValues().get(reqtemp.getServerOId()).getMultipleValues() != null && checklist.getValues().get(reqtemp.getServerOId()).getMultipleValues().size() == 1) ? true : false;
                    break;

                case DateTime:
                    isRequiredAndFill = (valueObject != null && valueObject.getValue() != null && !"".equals(checklist.getValues().get(reqtemp.getServerOId()).getValue())) ? true : false;
                    break;

                case MultiItemList:
                    String keys = "";// concatenation of the selected values
                    // The texts of the selected values are concatenated, so the field passes when
                    // at least one selected value has non-empty text; a selection whose values are
                    // all empty text still fails.
                    if (checklist.getValues().get(reqtemp.getServerOId()) != null && checklist.getValues().get(reqtemp.getServerOId()).getMultipleValues() != null && checklist.getValues().get(reqtemp.getServerOId()).getMultipleValues().size() > 0) {
                        for (PredefinedValue ps : checklist.getValues().get(reqtemp.getServerOId()).getMultipleValues()) {
                            keys += ps.getValue();
                        }
                    }
                    isRequiredAndFill = !"".equals(keys) ? true : false;

                    break;

                case AutoList_AvailableContracts:
                    isRequiredAndFill = (valueObject != null && checklist.getValues().get(reqtemp.getServerOId()).getMultipleValues() != null && checklist.getValues().get(reqtemp.getServerOId()).getMultipleValues().size() == 1) ? true : false;
                    break;

                case OperatorTask_ReplaceBOMElement:
                    // Done once SwitchInBomActivity has returned the swapped components.
                    isRequiredAndFill = (valueObject != null && valueObject.getMultipleValues() != null && !valueObject.getMultipleValues().isEmpty()) ? true : false;
                    break;

                // Reached by any required template whose type has no case above.
                default:
                    throw new IllegalStateException();
            }
        }

        return isRequiredAndFill;
    }

    /**
     * Suspends without a required-value check, so a partly filled checklist can be suspended; the
     * tag rules match saveCompiledChecklist and lead to deactiveStopCompileChecklist.
     */
    private void supendCompilationChecklist() {
        if (referredAsset == null) {
            Toast.makeText(this, this.getResources().getString(R.string.error_checklist_inconsistent), Toast.LENGTH_LONG).show();
            return;
        }
        checklist.setEndTime(new Date());
        boolean connected = InternetLib.isConnected(this);
        if (referredAsset.isTagInteraction() && checklist.isTagConfirmation()) {
            if (connected || referredAsset.isTagged()) {
                new StandardNfcSearchTagHandler<com.selrolix.itouchbase.youtouch.TagActions>().searchTag(this, com.selrolix.itouchbase.youtouch.TagActions.CheckListActivity_ReadTagForStoppingActivity);
            } else {
                deactiveStopCompileChecklist(null);
            }
        } else
            deactiveStopCompileChecklist(null);
    }

    @Override
    protected boolean saveGpsLocation(Location location) {
        gpsLocation = new GpsLocation();
        gpsLocation.setLatitude(location.getLatitude());
        gpsLocation.setLongitude(location.getLongitude());
        gpsLocation.setTimestamp(new Date(location.getTime()));
        Toast.makeText(this, this.getResources().getString(R.string.gps_location_saved_message), Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Reads another operator's tag; onSearchTagResult passes it to addOperatorChecklist.
     */
    private void addOtherOperators() {
        new StandardNfcSearchTagHandler<com.selrolix.itouchbase.youtouch.TagActions>().searchTag(this, com.selrolix.itouchbase.youtouch.TagActions.LoginManager_ReadTagForUser);
    }

    @Override
    public void onSearchTagResult(String tagUid, Tag tag, com.selrolix.itouchbase.youtouch.TagActions tagAction) {
        // A failed read yields a null tagUid and ends here with a toast, so none of the
        // continuations run; TagActions values not listed below are ignored.
        if (tagUid == null) {

            ViewLib.showLongToast(getString(R.string.tag_not_valid));
            return;
        }
        switch (tagAction) {
            case LoginManager_ReadTagForUser:
                addOperatorChecklist(tagUid);
                break;
            case CheckListActivity_ReadTagForStartingActivity:
                activeCompileChecklist(tagUid);
                break;
            case CheckListActivity_ReadTagForStoppingActivity:
                deactiveStopCompileChecklist(tagUid);
                break;
            case CheckListActivity_ReadTagForSaveActivity:
                deactiveSaveChecklist(tagUid);
                break;
            case CheckListActivity_ReadTagForSaveTicket:
                openTicketAssetUsingCompiledChecklist(tagUid);
                break;
        }
    }

    private void deactiveSaveChecklist(String tagUid) {
        boolean connected = InternetLib.isConnected(this);
        // Rejects only one case: offline with a read tag that differs from the asset's tag code.
        // Online, any tag passes; with no tag the check is skipped. Worked: offline, tag A and
        // asset code B give the invalid-tag toast and nothing is sent.
        if (!(connected || tagUid == null || tagUid.equals(referredAsset.getTagCode()))) {
            Toast.makeText(this, R.string.invalid_tag, Toast.LENGTH_LONG).show();
            return;
        }
        // The listener's tag action is what makes the web task choose the completed-checklist
        // endpoint rather than the suspended one.
        SearchResponseInstanceIWebApiTaskListener listener = new SearchResponseInstanceIWebApiTaskListener(this, com.selrolix.itouchbase.youtouch.TagActions.CheckListActivity_ReadTagForSaveActivity);

        String waitTitle = this.getString(R.string.wait);
        String message = this.getString(R.string.loading);
        BaseWebApiRequest baseWebApiRequest = new BaseWebApiRequest();
        checklist.setEndTime(new Date());
        checklist.setSparePartReferences(sparePartReferenceHolder.getSparePartReferences());

        // The first request parameter is the task OId normally, or the asset OId when a task plan
        // is set; makeWebAPICall decides the same way, by taskPlanNotScheduledOId, which request
        // type it fills.
        BaseWebApiRequestSearchResponseInstanceWebApiTask apiTask =
                taskPlanNotScheduledOId == null ?
                        new BaseWebApiRequestSearchResponseInstanceWebApiTask(this, (IWebApiTaskListener<SearchResponseInstance<Asset>>) listener, waitTitle, message, task.getServerOId(), checklist, task.getCheckListRevision(), tagUid) :
                        new BaseWebApiRequestSearchResponseInstanceWebApiTask(this, (IWebApiTaskListener<SearchResponseInstance<Asset>>) listener, waitTitle, message, referredAsset.getServerOId(), checklist, task.getCheckListRevision(), tagUid);
        apiTask.execute(baseWebApiRequest);
    }

    private void deactiveStopCompileChecklist(String tagUid) {
        boolean connected = InternetLib.isConnected(this);
        if (!(connected || tagUid == null || tagUid.equals(referredAsset.getTagCode()))) {
            Toast.makeText(this, R.string.invalid_tag, Toast.LENGTH_LONG).show();
            return;
        }
        // Same flow as deactiveSaveChecklist except for the stopping tag action, which sends the
        // checklist to the suspended endpoints.
        SearchResponseInstanceIWebApiTaskListener listener = new SearchResponseInstanceIWebApiTaskListener(this, com.selrolix.itouchbase.youtouch.TagActions.CheckListActivity_ReadTagForStoppingActivity);

        String waitTitle = this.getString(R.string.wait);
        String message = this.getString(R.string.loading);
        BaseWebApiRequest baseWebApiRequest = new BaseWebApiRequest();
        checklist.setEndTime(new Date());
        checklist.setSparePartReferences(sparePartReferenceHolder.getSparePartReferences());
        BaseWebApiRequestSearchResponseInstanceWebApiTask apiTask =
                taskPlanNotScheduledOId == null ?
                        new BaseWebApiRequestSearchResponseInstanceWebApiTask(this, (IWebApiTaskListener<SearchResponseInstance<Asset>>) listener, waitTitle, message, task.getServerOId(), checklist, task.getCheckListRevision(), tagUid) :
                        new BaseWebApiRequestSearchResponseInstanceWebApiTask(this, (IWebApiTaskListener<SearchResponseInstance<Asset>>) listener, waitTitle, message, referredAsset.getServerOId(), checklist, task.getCheckListRevision(), tagUid);
        apiTask.execute(baseWebApiRequest);
    }

    private void activeCompileChecklist(String tagUid) {
        boolean connected = InternetLib.isConnected(this);
        if (!(connected || tagUid == null || tagUid.equals(referredAsset.getTagCode()))) {
            Toast.makeText(this, R.string.invalid_tag, Toast.LENGTH_LONG).show();
            return;
        }
        // Server start only for a task with a server OId in TASK or TASK_SEQUENCE with no task
        // plan; any other case activates locally at once. Worked: TICKET_CLOSING goes to the else
        // branch and the rows become editable immediately.
        if (task.getServerOId() != null && (fillMode == FillMode.TASK || fillMode == FillMode.TASK_SEQUENCE) && taskPlanNotScheduledOId == null) {
            ChecklistStartOperatorIWebApiTaskListener listener = new ChecklistStartOperatorIWebApiTaskListener(this);
            String waitTitle = this.getString(R.string.wait);
            String message = this.getString(R.string.loading);
            BaseWebApiRequest baseWebApiRequest = new BaseWebApiRequest();
            checklist.setStartTime(new Date());

            // The operator OId defaults to -1 when nobody is logged in.
            Long problemCode = new Long(-1);
            if (LoginManager.getCurrentUser() != null)
                problemCode = LoginManager.getCurrentUser().serverOId;

            // Parameters in the order makeWebAPICall reads them: operator OId, no operator tag,
            // task OId, read tag.
            BaseWebApiChecklistStartOperatorWebApiTask apiTask =
                    new BaseWebApiChecklistStartOperatorWebApiTask(this, (IWebApiTaskListener<SearchResponseList<OperatorActivity>>) listener, waitTitle, message, problemCode, null, task.getServerOId(), tagUid);
            // Set before execute so an onResume during the request does not send another start.
            startRequestPending = true;
            apiTask.execute(baseWebApiRequest);
        } else {
            // Local activation sets both flags and swaps in a new adapter built with active true;
            // the editable rows come only from this new adapter.
            startedFill = true;
            ListView listView = (ListView) findViewById(R.id.checklist_titles_list);
            active = true;
            checklistRowArrayAdapter = new ChecklistRowArrayAdapter(this, R.layout.checklist_activity_item_row, checklist, dialogRelatedViews, active);
            listView.setAdapter(checklistRowArrayAdapter);
        }
    }


    /**
     * Uses the same start endpoint and listener as activation, but passes the scanned operator tag
     * and no read tag; a null operator OId here becomes 0 in makeWebAPICall. On success the
     * returned activities replace the checklist's and both lists are redrawn.
     */
    private void addOperatorChecklist(String tagUid) {
        ChecklistStartOperatorIWebApiTaskListener listener = new ChecklistStartOperatorIWebApiTaskListener(this);
        String waitTitle = this.getString(R.string.wait);
        String message = this.getString(R.string.loading);
        BaseWebApiRequest baseWebApiRequest = new BaseWebApiRequest();
        checklist.setEndTime(new Date());
        Long problemCode = null;
        if (LoginManager.getCurrentUser() != null)
            problemCode = LoginManager.getCurrentUser().serverOId;

        BaseWebApiChecklistStartOperatorWebApiTask apiTask =
                new BaseWebApiChecklistStartOperatorWebApiTask(this, (IWebApiTaskListener<SearchResponseList<OperatorActivity>>) listener, waitTitle, message, problemCode, tagUid, task.getServerOId(), null);
        apiTask.execute(baseWebApiRequest);
    }

    /**
     * Calls the default back handling directly, skipping this class's confirmation dialog; the
     * undo listener uses it once the server has accepted the undo.
     */
    private void doOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation when a started TASK has a server task, or at any time in
        // TASK_SEQUENCE; every other case leaves immediately.
        if ((startedFill && fillMode == FillMode.TASK && task.getServerOId() != null) || fillMode == FillMode.TASK_SEQUENCE) {
            ConfirmChecklistBackActionDialog fillChecklistFormDialogFragment = new ConfirmChecklistBackActionDialog();
            fillChecklistFormDialogFragment.show(getSupportFragmentManager(), "");
        } else
            super.onBackPressed();
    }

    /**
     * Sends the undo request with the task OId, the stored start time and the current user OId, 0
     * when nobody is logged in; the activity is left only after a successful response.
     */
    public void backPressConfirmed() {
        UndoChecklistInstanceIWebApiTaskListener listener = new UndoChecklistInstanceIWebApiTaskListener(this);
        String waitTitle = this.getString(R.string.wait);
        String message = this.getString(R.string.loading);
        BaseWebApiRequest baseWebApiRequest = new BaseWebApiRequest();
        Long user = 0l;
        if (LoginManager.getCurrentUser() != null)
            user = LoginManager.getCurrentUser().serverOId;
        UndoChecklistWebApiTask apiTask = new UndoChecklistWebApiTask(this, listener, waitTitle, message, task.getServerOId(), startCompilingChecklist,
                user);

        apiTask.execute(baseWebApiRequest);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the hidden container's transition and the operator task list are set up again on
        // each resume.
        enableHiddenContainerLayout();
        showOperatorTaskMenu();
        // In TASK_SEQUENCE mode this retries the start on every resume with no start request
        // pending, until the server has returned activities. It reads checklist without a null
        // check, so checklist must be set in this mode.
        if (fillMode == FillMode.TASK_SEQUENCE && !startRequestPending && (checklist.getActivities() == null || checklist.getActivities().size() == 0))
            activeCompileChecklist(null);
    }

    @TargetApi(16)
    private void enableHiddenContainerLayout() {
        // The display height is the slide distance, so an appearing child starts a full screen
        // below its place and a disappearing one ends there; each move lasts 400 ms.
        int maxHeight = this.getWindowManager().getDefaultDisplay().getHeight();

        PropertyValuesHolder pvhY =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, maxHeight, 0f);
        // The target is left null; LayoutTransition sets the animating child as target when it
        // runs the animator.
        ObjectAnimator showAnim = ObjectAnimator.ofPropertyValuesHolder((Object) null, pvhY);
        showAnim.setStartDelay(0);
        showAnim.setDuration(400);

        pvhY =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, maxHeight);
        ObjectAnimator hideAnim = ObjectAnimator.ofPropertyValuesHolder((Object) null, pvhY);
        hideAnim.setStartDelay(0);
        hideAnim.setDuration(400);

        // Create a LayoutTransition which uses the above two custom Animators
        // for APPEARING and DISAPPEARING, and disables the CHANGE_APPEARING
        // and CHANGE_DISAPPEARING animations
        LayoutTransition transitioner = new LayoutTransition();
        transitioner.setAnimator(LayoutTransition.APPEARING, showAnim);
        transitioner.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
        transitioner.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
        transitioner.setAnimator(LayoutTransition.DISAPPEARING, hideAnim);
        // The named view is cast to ViewGroup, so the layout must declare it as one.
        ViewGroup itemLayout = (ViewGroup) ResourcesLib.findViewByName(this, CHECKLIST_DETAIL_HIDDEN_CONTAINER);
        itemLayout.setLayoutTransition(transitioner);
    }

    private void showOperatorTaskMenu() {
        ListView listView = (ListView) ResourcesLib.findViewByName(this, OTHER_OPERATOR_TASK_LIST);
        int checklistActivitiesListRowType;
        ChecklistOperatorTaskRowViewUpdater rowViewUpdater = null;
        listView.setVisibility(View.VISIBLE);
        // The empty view is shown whenever the list has no adapter or an empty one, which covers
        // the case where checklist is null and no adapter is set.
        listView.setEmptyView(ResourcesLib.findViewByName(this, OPERATOR_TASK_LIST_EMPTY));
        checklistActivitiesListRowType = ResourcesLib.findLayoutIdByName(this, CHECKLIST_OPERATOR_ACTIVITIES_LIST_ROW_LAYOUT);
        rowViewUpdater = new ChecklistOperatorTaskRowViewUpdater();
        if (checklist != null)
            listView.setAdapter(new DetailRowArrayAdapter(listView.getContext(), 0, 0, checklist.getActivities(), checklistActivitiesListRowType, rowViewUpdater));
    }

    @Override
    public void saveAddedPicture(String path, String fileName) {
        // The path becomes the attachment reference and the file name its description; the list is
        // copied into the checklist only when a request is built, so photos taken before saving
        // are included.
        JSDbAttachment attachment = new JSDbAttachment();
        attachment.setAttachmentReference(path);
        attachment.setDescription(fileName);
        attachment.setType(FileType.Image);
        attachments.add(attachment);
        ViewLib.showLongToast(getResources().getString(R.string.add_attachment_success));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys mirror the restore branch of onCreate. attachments is copied into an ArrayList
        // because putSerializable needs a Serializable object and the List interface is not one;
        // the form views and contractOId are not stored, since onCreate rebuilds them.
        super.onSaveInstanceState(outState);
        outState.putSerializable(CHECKLIST_INFO, checklist);
        outState.putSerializable(TAGGED, startedFill);
        outState.putSerializable(ACTIVE, active);
        outState.putSerializable(REFERRED_ASSET, referredAsset);
        outState.putSerializable(SELECTED_TASK, task);
        outState.putSerializable(START_COMPILE_CHECKLIST, startCompilingChecklist);
        outState.putSerializable(ATTACHMENTS, new ArrayList<JSDbAttachment>(attachments));
        outState.putSerializable(FILL_MODE, fillMode);
        outState.putSerializable(TASKPLAN_NOT_SCHEDULED, taskPlanNotScheduledOId);
        outState.putSerializable(CHECKLIST_INFO_INITIAL, checklistInitial);
        outState.putSerializable(CHECKLIST_INFO_FINAL, checklistFinal);
    }

    /**
     * Set by the caller. TASK and TASK_SEQUENCE go through the server start and save paths,
     * ASSET_TICKET opens a ticket, GENERIC_TICKET returns the checklist to the caller, and
     * TICKET_CLOSING both returns it and runs the server save.
     */
    public enum FillMode implements Serializable {
        TASK, ASSET_TICKET, TICKET_CLOSING, GENERIC_TICKET, TASK_SEQUENCE
    }

    /**
     * Inner, non-static class that reads and writes the outer checklist field on each call, so it
     * follows whichever checklist object the activity holds; the empty list returned for a null
     * value is not stored back.
     */
    private class ChecklistSparePartReferenceHolder implements ISparePartReferenceHolder, Serializable {
        @Override
        public ArrayList<SparePartReference> getSparePartReferences() {
            return checklist.getSparePartReferences() != null ? checklist.getSparePartReferences() : new ArrayList<SparePartReference>();
        }

        @Override
        public void setSparePartReferences(ArrayList<SparePartReference> sparePartReferences) {
            checklist.setSparePartReferences(sparePartReferences);
        }
    }

    /**
     * Undo result: success leaves the activity through doOnBackPressed, failure shows the server's
     * message and stays.
     */
    private static class UndoChecklistInstanceIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Boolean>> {
        final ChecklistActivity mainActivity;

        public UndoChecklistInstanceIWebApiTaskListener(ChecklistActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        public void onResult(SearchResponseInstance<Boolean> content) {
            if (content.isSuccess()) {
                mainActivity.doOnBackPressed();
            } else
                Toast.makeText(mainActivity, content.exitCodeMessage, Toast.LENGTH_LONG).show();
        }
    }

    private static class UndoChecklistWebApiTask extends WebApiTask<BaseWebApiRequest, SearchResponseInstance<Boolean>> {
        private final IWebApiTaskListener<SearchResponseInstance<Boolean>> listener;
        ChecklistActivity checklistActivity;

        // params: task OId, start date, operator OId
        public UndoChecklistWebApiTask(ChecklistActivity checklistActivity, IWebApiTaskListener<SearchResponseInstance<Boolean>> listener, String waitTitle, String loadingMessage, Object... params) {
            super(checklistActivity, listener, SearchResponseInstance.class, null, waitTitle, loadingMessage, params);
            this.listener = listener;
            this.checklistActivity = checklistActivity;
        }

        @Override
        public Call<SearchResponseInstance<Boolean>> makeWebAPICall(WebApiService webApiService, BaseWebApiRequest request, Object[] params) {
            // Parameters are cast by position in the order backPressConfirmed passes them; another
            // order would fail with a ClassCastException.
            ChecklistUndoOperatorRequest callRequest = new ChecklistUndoOperatorRequest();
            callRequest.setTaskOId((Long) params[0]);
            callRequest.setStartDate((Date) params[1]);
            callRequest.setOperatorOId((Long) params[2]);

            Call<SearchResponseInstance<Boolean>> call = webApiService.ChecklistUndo(callRequest);
            return call;
        }
    }

    private static class ChecklistStartOperatorIWebApiTaskListener implements IWebApiTaskListener<SearchResponseList<OperatorActivity>> {
        ChecklistActivity checklistActivity;

        public ChecklistStartOperatorIWebApiTaskListener(ChecklistActivity mainActivity) {
            this.checklistActivity = mainActivity;
        }

        public void onResult(SearchResponseList<OperatorActivity> content) {
            // Cleared first so that any response, even one ignored below, lets onResume retry a
            // TASK_SEQUENCE start.
            checklistActivity.startRequestPending = false;
            // Nothing is touched while the activity is finishing or being recreated for a
            // configuration change.
            if (checklistActivity.isFinishing() || checklistActivity.isChangingConfigurations())
                return;
            if (content.isSuccess()) {
                // On success the server's activities replace the checklist's, compiling becomes
                // active and both lists are rebuilt. Worked case: a failed start in TASK_SEQUENCE
                // leaves the activities empty, so the next onResume sends the start again.
                checklistActivity.checklist.setActivities(content.results);
                checklistActivity.startedFill = true;
                ListView listView = (ListView) checklistActivity.findViewById(R.id.checklist_titles_list);
                checklistActivity.active = true;
                checklistActivity.checklistRowArrayAdapter = new ChecklistRowArrayAdapter(checklistActivity, R.layout.checklist_activity_item_row, checklistActivity.checklist, checklistActivity.dialogRelatedViews, checklistActivity.active);
                listView.setAdapter(checklistActivity.checklistRowArrayAdapter);
                checklistActivity.showOperatorTaskMenu();
            } else
                Toast.makeText(checklistActivity, content.exitCodeMessage, Toast.LENGTH_LONG).show();
        }
    }

    private static class BaseWebApiChecklistStartOperatorWebApiTask extends WebApiTask<BaseWebApiRequest, SearchResponseList<OperatorActivity>> {
        // params: operator OId, operator tag, task OId, read tag
        public BaseWebApiChecklistStartOperatorWebApiTask(ChecklistActivity context, IWebApiTaskListener<SearchResponseList<OperatorActivity>> listener, String waitTitle, String message, Object... params) {
            super(context, listener, SearchResponseList.class, null, waitTitle, message, params);
        }

        @Override
        public Call<SearchResponseList<OperatorActivity>> makeWebAPICall(WebApiService webApiService, BaseWebApiRequest request, Object[] params) {
            TaskOperatorActionRequest callRequest = new TaskOperatorActionRequest();
            // A null operator OId is sent as 0; the task OId and read tag are passed through, the
            // read tag possibly null.
            callRequest.setOperatorOId(params[0] != null ? (Long) params[0] : 0);
            callRequest.setTagOperator(params[1] != null ? (String) params[1] : null);
            callRequest.setTaskOId((Long) params[2]);
            callRequest.setReadUid((String) params[3]);
            Call<SearchResponseList<OperatorActivity>> call = webApiService.TaskStartOperator(callRequest);
            return call;
        }
    }


    private static class OpenTicketByChecklistResponseInstanceWebApiTask extends WebApiTask<BaseWebApiRequest, SearchResponseInstance<Asset>> {
        private final ChecklistActivity checklistActivity;

        // params: task type OId, checklist, checklist revision, read tag
        public OpenTicketByChecklistResponseInstanceWebApiTask(ChecklistActivity context, IWebApiTaskListener<SearchResponseInstance<Asset>> listener, String waitTitle, String loadingMessage, Object... params) {
            super(context, listener, SearchResponseInstance.class, null, waitTitle, loadingMessage, params);
            checklistActivity = context;
        }

        @Override
        public Call<SearchResponseInstance<Asset>> makeWebAPICall(WebApiService webApiService, BaseWebApiRequest request, Object[] params) {
            // The operator OId is -1 when nobody is logged in.
            Long operatorOId = new Long(-1);
            if (LoginManager.getCurrentUser() != null)
                operatorOId = LoginManager.getCurrentUser().serverOId;

            SaveTaskTypeChecklistAndOpenTicketRequest callRequest = new SaveTaskTypeChecklistAndOpenTicketRequest();
            callRequest.setOperatorServerOId(operatorOId);
            Checklist checkList = (Checklist) params[1];
            // Attachments are set on the checklist passed in, the activity's own checklist, when
            // the call is built; the asset OId and GPS position are also read from the activity at
            // that moment.
            checkList.setAttachments(checklistActivity.attachments);
            callRequest.setData(checkList);
            callRequest.setAssetServerOId(checklistActivity.referredAsset.getServerOId());
            callRequest.setTaskTypeServerOId((Long) params[0]);
            callRequest.setGpsLocation(checklistActivity.gpsLocation);
            callRequest.setReadUid((String) params[3]);
            Call<SearchResponseInstance<Asset>> call = webApiService.SaveTaskTypeChecklistAndOpenTicket(callRequest);
            return call;
        }
    }

    private static class OpenTicketByChecklistIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Asset>> {
        ChecklistActivity checklistActivity;

        public OpenTicketByChecklistIWebApiTaskListener(ChecklistActivity checklistActivity) {
            this.checklistActivity = checklistActivity;
        }

        public void onResult(SearchResponseInstance<Asset> content) {
            // Success shows a confirmation and returns the updated asset as UPDATED_OBJECT with
            // RESULT_OK. On failure the error toast always shows, and a lost connection also
            // closes the activity without setting a result.
            if (content.isSuccess()) {
                ViewLib.showLongToast(App.getInstance().getString(R.string.ticket_create_success_message));
                Intent intent = new Intent();
                intent.putExtra("UPDATED_OBJECT", content.result);
                checklistActivity.setResult(RESULT_OK, intent);
                checklistActivity.finish();
            } else {
                if (content.exitCode == ExitCodes.LostConnection)
                    checklistActivity.finish();
                ViewLib.showErrorToast(content.exitCodeMessage);
            }
        }
    }

    /**
     * Same result handling as the open-ticket listener minus the success toast; the stored tag
     * action also tells the web task which endpoint to call.
     */
    private static class SearchResponseInstanceIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Asset>> {
        private TagActions tagAction;
        ChecklistActivity checklistActivity;

        public TagActions getTagAction() {
            return tagAction;
        }

        public void setTagAction(TagActions tagAction) {
            this.tagAction = tagAction;
        }

        public SearchResponseInstanceIWebApiTaskListener(ChecklistActivity checklistActivity, TagActions tagAction) {
            this.tagAction = tagAction;
            this.checklistActivity = checklistActivity;
        }

        public void onResult(SearchResponseInstance<Asset> content) {
            if (content.isSuccess()) {
                Intent intent = new Intent();
                intent.putExtra("UPDATED_OBJECT", content.result);
                checklistActivity.setResult(RESULT_OK, intent);
                checklistActivity.finish();
            } else {
                if (content.exitCode == ExitCodes.LostConnection)
                    checklistActivity.finish();
                ViewLib.showErrorToast(content.exitCodeMessage);
            }
        }
    }

    private static class BaseWebApiRequestSearchResponseInstanceWebApiTask extends WebApiTask<BaseWebApiRequest, SearchResponseInstance<Asset>> {
        private final IWebApiTaskListener<SearchResponseInstance<Asset>> listener;
        private final ChecklistActivity checklistActivity;

        // params: task OId (or asset OId for a not scheduled task plan), checklist, checklist revision, read tag
        public BaseWebApiRequestSearchResponseInstanceWebApiTask(ChecklistActivity context, IWebApiTaskListener<SearchResponseInstance<Asset>> listener, String waitTitle, String loadingMessage, Object... params) {
            super(context, listener, SearchResponseInstance.class, null, waitTitle, loadingMessage, params);
            this.listener = listener;
            checklistActivity = context;
        }

        @Override
        public Call<SearchResponseInstance<Asset>> makeWebAPICall(WebApiService webApiService, BaseWebApiRequest request, Object[] params) {
            Long operatorOId = new Long(-1);
            if (LoginManager.getCurrentUser() != null)
                operatorOId = LoginManager.getCurrentUser().serverOId;
            // Endpoint choice: with no task plan, the save action calls SaveCompletedChecklist and
            // any other action SaveSuspendedChecklist; with a task plan the matching AndCreateTask
            // endpoints are used and the plan OId is sent too. The listener is cast to
            // SearchResponseInstanceIWebApiTaskListener, so only that listener type can be passed.
            if (checklistActivity.taskPlanNotScheduledOId == null) {
                SaveChecklistRequest callRequest = new SaveChecklistRequest();
                callRequest.setOperatorServerOId(operatorOId);
                Checklist checkList = (Checklist) params[1];
                checkList.setAttachments(checklistActivity.attachments);
                callRequest.setData(checkList);
                callRequest.setTaskServerOId((Long) params[0]);
                callRequest.setGpsLocation(checklistActivity.gpsLocation);
                // The revision comes from the task in both branches, while params[0] is the task
                // OId here and the asset OId in the task-plan branch.
                callRequest.setChecklistRevision((Long) params[2]);
                callRequest.setReadTagUUID((String) params[3]);
                Call<SearchResponseInstance<Asset>> call;
                if (((SearchResponseInstanceIWebApiTaskListener) listener).getTagAction() == TagActions.CheckListActivity_ReadTagForSaveActivity) {
                    call = webApiService.SaveCompletedChecklist(callRequest);
                } else {
                    call = webApiService.SaveSuspendedChecklist(callRequest);
                }
                return call;
            } else {
                SaveChecklistAndCreateTaskRequest callRequest = new SaveChecklistAndCreateTaskRequest();
                callRequest.setOperatorServerOId(operatorOId);
                Checklist checkList = (Checklist) params[1];
                checkList.setAttachments(checklistActivity.attachments);
                callRequest.setData(checkList);
                callRequest.setAssetServerOId((Long) params[0]);
                callRequest.setGpsLocation(checklistActivity.gpsLocation);
                callRequest.setChecklistRevision((Long) params[2]);
                callRequest.setReadTagUUID((String) params[3]);
                callRequest.setTaskPlanServerOId(checklistActivity.taskPlanNotScheduledOId);
                Call<SearchResponseInstance<Asset>> call;
                if (((SearchResponseInstanceIWebApiTaskListener) listener).getTagAction() == TagActions.CheckListActivity_ReadTagForSaveActivity) {
                    call = webApiService.SaveCompletedChecklistAndCreateTask(callRequest);
                } else {
                    call = webApiService.SaveSuspendedChecklistAndCreateTask(callRequest);
                }
                return call;
            }
        }
    }

}
