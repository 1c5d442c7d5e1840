/*
 * Runs the ticket screens of a workarea: a search form, a summary list and a detail view, with NFC
 * tag reads that drive the ticket workflow. onCreate picks the first screen in a fixed order:
 * restored state first, then a ticket id, a ticket list or a created ticket from the intent, and
 * finally either a preset search or the empty form. Each server call is a WebApiTask subclass
 * paired with a listener that pushes the result back into the activity as summaries or as the
 * current ticket. The flags modified, editTicket, createdTicket and fcmTicket are shared between
 * these paths and decide what the back button does. assetUid carries the first tag between the two
 * reads of the operator start and stop flows.
 */
package com.selrolix.itouchbase.activities.ticket;

import android.content.Intent;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.forms.WorkareaActivity;
import com.selrolix.common.forms.fragments.SearchSummariesResult;
import com.selrolix.common.forms.fragments.WorkareaDetailFragment;
import com.selrolix.common.forms.fragments.WorkareaSearchFragment;
import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.nfc.search.ISearchTagListener;
import com.selrolix.common.nfc.search.StandardNfcSearchTagHandler;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.ticket.listeners.BaseWebApiRequestSearchResponseInstanceWebApiTask;
import com.selrolix.itouchbase.activities.ticket.listeners.SearchResponseInstanceIWebApiChangeStatusListener;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.spareparts.SparePartReference;
import com.selrolix.itouchbase.formsObjects.tickets.Contract;
import com.selrolix.itouchbase.formsObjects.tickets.Failure;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.formsObjects.tickets.TicketOperatorActivity;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.Enums.DataType;
import com.selrolix.itouchbase.webapi.Enums.TicketLogStatus;
import com.selrolix.itouchbase.webapi.Enums.TicketStatus;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.ActivityTicketRequest;
import com.selrolix.itouchbase.webapi.request.AddSPTicketRequest;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.request.ChangeTicketStatusRequest;
import com.selrolix.itouchbase.webapi.request.SavePositionRequest;
import com.selrolix.itouchbase.webapi.request.SearchTicketRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;
import com.selrolix.itouchbase.youtouch.TagActions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The workarea base class is parameterised with Ticket as the content shown in detail and
 * SearchTicketRequest as the search bean. Tag results come back through onSearchTagResult with a
 * TagActions value that says which read was requested.
 */
public class TicketActivity extends WorkareaActivity<Ticket, SearchTicketRequest> implements ISearchTagListener<TagActions> {
    /**
     * These are Bundle keys. onSaveInstanceState writes them and onCreate reads them back under
     * the same names, so renaming one means changing both places.
     */
    private static final String CREATED= "CREATED";
    private static final String MODFIED = "MODFIED";
    private static final String EDIT = "EDIT";
    private static final String CONTRACTS = "CONTRACTS";
    private static final String ASSET_UID = "ASSET_UID";
    private static final String CLOSING_NOTE = "CLOSING_NOTE";
    /**
     * Set only from the FCM_TICKET intent extra or from saved state. When true, back always
     * finishes the activity, and closing a hidden container in the detail view no longer absorbs
     * the back press.
     */
    private  boolean fcmTicket;
    /**
     * Holds the first tag of a two-read start or stop flow until the operator tag arrives. The two
     * follow-up cases clear it after use. Its current value is also sent as the tag read in the
     * close request.
     */
    private String assetUid = null;
    /**
     * Sent as the message of the Closed status request built in onActivityResult, so it must be
     * set before the checklist screen returns.
     */
    private String closingNote = null;
    public final static String NAME ="ticket";
    /**
     * Serves two roles. As an intent extra it is a Boolean that, together with CREATED_TICKET,
     * marks the ticket as being edited. As a Bundle key it holds the current ticket across
     * recreation.
     */
    public final static String INTENT_KEY_ASSET_TICKET = "INTENT_KEY_ASSET_TICKET";
    public final static String INTENT_KEY_FCM_TICKET = "FCM_TICKET";
    /**
     * An ArrayList of tickets passed through the intent. It is shown as summaries with no server
     * call, and search() falls back to it when there is no search bean.
     */
    public final static String LIST_TICKETS = "LIST_TICKETS";
    /**
     * Its value must be a numeric string, because onCreate turns it into a Long. A value such as
     * "42" becomes oid 42, and a non-numeric value throws NumberFormatException.
     */
    public final static String INTENT_KEY_TICKET_TO_SEARCH = "TICKET_TO_SEARCH";
    /**
     * This list is copied into an ArrayList when saved, and restored in onCreate from the
     * CONTRACTS key.
     */
    private List<Contract> activeContracts;
    public final static int WORK_TICKET_CODE = 1050;
    public List<Contract> getActiveContracts() {
        return activeContracts;
    }
    public void setActiveContracts(List<Contract> activeContracts) {
        this.activeContracts = activeContracts;
    }
    /**
     * Set to true by the attachment and spare-part listeners after the server returns an updated
     * ticket. On back, it decides whether the list is refreshed or the updated ticket is returned
     * to the caller.
     */
    private boolean modified;
    /**
     * Exactly one of editTicket and createdTicket is set in onCreate when a CREATED_TICKET extra
     * is present. Neither is set on the other start paths.
     */
    private boolean editTicket;

    private boolean createdTicket;

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
    public String getAssetUid() {
        return assetUid;
    }

    public void setAssetUid(String assetUid) {
        this.assetUid = assetUid;
    }

    public String getClosingNote() {
        return closingNote;
    }

    public void setClosingNote(String closingNote) {
        this.closingNote = closingNote;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the app's meta-data with a default of false. It chooses between running the
        // preset status search and showing the empty search form whenever no ticket or list is
        // available.
        boolean showLastRequest = App.getInstance().getMetaData().getBoolean("showLastTicket", false);


        // Restoring after recreation: the flags and strings come back first. If a ticket was
        // saved, the detail view reopens directly. Otherwise the same search-or-form choice as a
        // fresh start is made.
        if (savedInstanceState !=null){
            activeContracts = (List<Contract>) savedInstanceState.getSerializable(CONTRACTS);
            modified = savedInstanceState.getBoolean(MODFIED);
            editTicket = savedInstanceState.getBoolean(EDIT);
            createdTicket = savedInstanceState.getBoolean(CREATED);
            fcmTicket = savedInstanceState.getBoolean(INTENT_KEY_FCM_TICKET);
            assetUid = savedInstanceState.getString(ASSET_UID);
            closingNote = savedInstanceState.getString(CLOSING_NOTE);
            Ticket temp = (Ticket) savedInstanceState.getSerializable(INTENT_KEY_ASSET_TICKET);
            if (temp != null){
                setContentData(temp);
                showDetailFragment();

            }else{


                if (showLastRequest){
                    firstSearch();
                }else
                    prepareToSearch();
            }

        }else {

            // Intent extras are checked in priority order: a ticket id to load, then a ready list,
            // then a created ticket, then the default search or form.
            String ticketToSearch = (String) this.getIntent().getSerializableExtra(INTENT_KEY_TICKET_TO_SEARCH);
            // The FCM extra is cast to Boolean only when present; when it is absent, fcmTicket
            // keeps its default of false.
            if (this.getIntent().getSerializableExtra(INTENT_KEY_FCM_TICKET) != null)
                fcmTicket =   (Boolean) this.getIntent().getSerializableExtra(INTENT_KEY_FCM_TICKET);

            // A non-empty id triggers a full detail request (summary search false). Its result
            // goes through SearchDetailIWebApiTaskListener, which opens the detail view.
            if (ticketToSearch != null && !"".equals(ticketToSearch)) {
                SearchTicketRequest serchBean = new SearchTicketRequest();
                IWebApiTaskListener<SearchResponseList<Ticket>> listener = new SearchDetailIWebApiTaskListener( this );
                String waitMessage = this.getString(R.string.wait);
                String errorMessage = this.getString(R.string.loading);
                serchBean.setTicketOid(new Long(ticketToSearch));
                serchBean.setSummarySearch(false);
                LoginManager.User user = LoginManager.getCurrentUser();
                // The operator id is only attached when a user is logged in; otherwise the request
                // goes out without it.
                if (null !=user ){
                    serchBean.setOperatorServerOId(user.serverOId);
                }
                SearchTicketRequestSearchResponseListWebApiTask task = new SearchTicketRequestSearchResponseListWebApiTask( this,listener,waitMessage,errorMessage);
                task.execute(serchBean);
            } else {
                // A list handed over by the caller is shown as summaries straight away, with no
                // server call.
                final ArrayList<Ticket> searched= (ArrayList<Ticket>) this.getIntent().getSerializableExtra(LIST_TICKETS);

                if (searched != null) {
                    onSearchSummariesResult( new SearchSummariesResult<Ticket>() {
                        @Override
                        public List<Ticket> getSummaries() {
                            return searched;
                        }
                    } );
                } else {
                    // A ticket passed under CREATED_TICKET opens in detail at once. If
                    // INTENT_KEY_ASSET_TICKET is true, editTicket is set, and back then returns
                    // UPDATED_TICKET. If it is missing or false, createdTicket is set, and back
                    // falls through to the normal base behaviour.
                    Ticket temp = (Ticket) this.getIntent().getSerializableExtra("CREATED_TICKET");
                    if (temp != null){
                        setContentData(temp);
                        showDetailFragment();
                        if (this.getIntent().getSerializableExtra(INTENT_KEY_ASSET_TICKET) != null && (Boolean)this.getIntent().getSerializableExtra(INTENT_KEY_ASSET_TICKET)){
                            editTicket = true;
                        }else createdTicket = true;
                    }else{
                        if (showLastRequest){
                            firstSearch();
                        }else
                            prepareToSearch();
                    }
                }
            }
        }
    }

    /**
     * Builds a summary search limited to three statuses: taking charge, to be assigned and
     * assigned. The bean is stored through setSearchBean before searching, so later back presses
     * can re-run the same search.
     */
    protected void firstSearch() {
        SearchTicketRequest serchBean = new SearchTicketRequest();
        serchBean.setSummarySearch(true);
        serchBean.setTicketStatusesTakingCharge(true);
        serchBean.setTicketStatusesToBeAssigned(true);
        serchBean.setTicketStatusesAssigned(true);

        LoginManager.User user = LoginManager.getCurrentUser();
        if (null !=user ){
            serchBean.setOperatorServerOId(user.serverOId);
        }

        setSearchBean(serchBean);
        search();
    }

    /**
     * No extra setup is needed here; the screens are chosen in onCreate.
     */
    @Override
    protected void init() {

    }

    /**
     * The base class gets its three screens from these factories. The detail fragment must stay a
     * TicketInnerDetailFragment, because onBackPressed and onSearchTagResult cast to that type.
     */
    @Override
    protected WorkareaSearchFragment<SearchTicketRequest> getWorkareaSearchFragmentInstance() {
        return new TicketSearchFragment();
    }

    @Override
    protected WorkareaSummariesFragment<Ticket> getWorkareaSummariesFragmentInstance() {
        return new TicketSummariesFragment();

    }

    @Override
    protected WorkareaDetailFragment<Ticket> getWorkareaDetailFragmentInstance() {
        return new TicketInnerDetailFragment();
    }

    @Override
    public void search() {
        // With no search bean, this falls back to the intent's LIST_TICKETS. If that is also
        // absent, nothing happens.
        final SearchTicketRequest serchBean = getSearchBean();
        if (serchBean == null) {
            final ArrayList<Ticket> searched= (ArrayList<Ticket>) this.getIntent().getSerializableExtra(LIST_TICKETS);
            if (searched != null) {
                onSearchSummariesResult( new SearchSummariesResult<Ticket>() {
                    @Override
                    public List<Ticket> getSummaries() {
                        return searched;
                    }
                } );
            }
        } else {
            LoginManager.User user = LoginManager.getCurrentUser();
            if (null !=user ){
                serchBean.setOperatorServerOId(user.serverOId);
            }
            // Results go to SearchResponseListIWebApiTaskListener. On success it shows summaries;
            // on failure it returns to the search form.
            IWebApiTaskListener<SearchResponseList<Ticket>> listener = new  SearchResponseListIWebApiTaskListener( this);
            String waitMessage = this.getString(R.string.wait);
            String errorMessage = this.getString(R.string.loading);
            // The summary flag is forced to true here, so a bean that was used for a detail lookup
            // still produces a list.
            serchBean.setSummarySearch(true);
            SearchTicketRequestSearchResponseListWebApiTask task = new SearchTicketRequestSearchResponseListWebApiTask( this,listener,waitMessage,errorMessage);
            task.execute(serchBean);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to request code 2408 with RESULT_OK, and expects the returned intent to
        // carry FILLED_CHECKLIST. The checklist is stored on the ticket first, so it is both kept
        // on the ticket and sent in the request below.
        if (requestCode == 2408 && resultCode == RESULT_OK){
            getContentData().setClosingTicketCheckList((Checklist)data.getSerializableExtra("FILLED_CHECKLIST"));
            IWebApiTaskListener<SearchResponseInstance<Ticket>> listener = new SearchResponseInstanceIWebApiChangeStatusListener( this);
            String waitMessage = App.getInstance().getString(R.string.wait);
            String errorMessage = App.getInstance().getString(R.string.loading);
            WebApiTask<ChangeTicketStatusRequest,SearchResponseInstance<Ticket>> task = new BaseWebApiRequestSearchResponseInstanceWebApiTask( this,listener,waitMessage,errorMessage);
            ChangeTicketStatusRequest request = new ChangeTicketStatusRequest();
            // The close request combines the current ticket's oid, closingNote, the tag held in
            // assetUid and the checklist. The not-stopped confirmation is preset to true.
            request.setTicketOId(getContentData().getServerOId());
            request.setStatus(TicketStatus.Closed);
            request.setMessage(closingNote);
            request.setCheckTaskNotStoppedConfirmed(true);
            request.setTagRead(assetUid);
            // When no user is logged in, the operator id sent is -1; otherwise it is the logged-in
            // user's server oid.
            Long ope = new Long(-1);
            ope = LoginManager.getCurrentUser() !=null ? LoginManager.getCurrentUser().serverOId : ope;
            request.setOperatorOId(ope);
            request.setClosingChecklist(getContentData().getClosingTicketCheckList());
            task.execute(request);
        }

    }
    /**
     * Handles summary searches. On success the results become the list; on failure the screen
     * returns to the search form and the server's exit message is shown. It keeps a direct
     * reference to the activity it updates.
     */
    private  static class SearchResponseListIWebApiTaskListener implements IWebApiTaskListener<SearchResponseList<Ticket>> {
        TicketActivity ticketActivity;
        public SearchResponseListIWebApiTaskListener(TicketActivity ticketActivity) {
            this.ticketActivity = ticketActivity;
        }
        @Override
        public void onResult( final SearchResponseList<Ticket> response ) {
            if (response.isSuccess()) {
                ticketActivity.onSearchSummariesResult( new SearchSummariesResult<Ticket>() {
                    @Override
                    public List<Ticket> getSummaries() {
                        return response.results;
                    }
                } );
            }
            else {
                ticketActivity.prepareToSearch();
                ViewLib.showErrorToast( response.exitCodeMessage );
            }
        }
    }

    /**
     * A summary row only provides the ticket's server oid, so the full ticket is fetched with a
     * non-summary search. The result opens in detail through SearchDetailIWebApiTaskListener.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final SearchTicketRequest serchBean = new SearchTicketRequest();
        IWebApiTaskListener<SearchResponseList<Ticket>> listener = new SearchDetailIWebApiTaskListener( this );
        String waitMessage = this.getString(R.string.wait);
        String errorMessage = this.getString(R.string.loading);
        // The adapter item at the clicked position must be a Ticket, or this cast throws.
        serchBean.setTicketOid(((Ticket) adapterView.getItemAtPosition(i)).getServerOId());
        serchBean.setSummarySearch(false);
        LoginManager.User user = LoginManager.getCurrentUser();
        if (null !=user ){
            serchBean.setOperatorServerOId(user.serverOId);
        }
        SearchTicketRequestSearchResponseListWebApiTask task = new SearchTicketRequestSearchResponseListWebApiTask( this,listener,waitMessage,errorMessage);
        task.execute(serchBean);
    }

    /**
     * Marks the GPS position save as belonging to a Ticket with the current ticket's oid, so
     * content data must be set when this is called.
     */
    @Override
    protected void defineSaveGPSParam( SavePositionRequest req ) {
        req.setTypeObj( DataType.Ticket );
        req.setServerOId( getContentData().getServerOId() );
    }

    /**
     * On success the first ticket of the list is shown. An empty list leaves the screen as it is.
     */
    private static class SearchDetailIWebApiTaskListener implements IWebApiTaskListener<SearchResponseList<Ticket>> {

        TicketActivity ticketActivity;
        public SearchDetailIWebApiTaskListener(TicketActivity ticketActivity) {
            this.ticketActivity = ticketActivity;
        }
        @Override
        public void onResult( final SearchResponseList<Ticket> response ) {
            // Unlike the summary listener, a failure here only shows the error toast and does not
            // go back to the search form.
            if (response.isSuccess()) {
                if (response.results != null && !response.results.isEmpty()) {
                    ticketActivity.setContentData( response.results.get(0) );
                    ticketActivity.showDetailFragment();
                }
            }
            else {
                ViewLib.showErrorToast( response.exitCodeMessage );
            }
        }
    }

    /**
     * The checks run in order: hidden containers in the detail view, then the modified-from-search
     * path, the edit path, FCM tickets, and a visible search form. After these,
     * super.onBackPressed() still runs.
     */
    @Override
    public void onBackPressed() {

        Fragment fragment=  getSupportFragmentManager().findFragmentById(
                R.id.workarea_fragment_container);
        if (fragment != null ){
            if (fragment instanceof TicketInnerDetailFragment){
                // When the detail fragment reports that it closed a hidden container, the back
                // press ends there, unless this is an FCM ticket.
                boolean ret = ((TicketInnerDetailFragment)fragment).hideHiddenContainers();
                if (ret && !fcmTicket){
                    return;
                }
            }

        }
        // Example: modified is true and the other three flags are false. modified is reset and
        // viewNestingLevel drops by one. The summary search is then re-run so the list shows the
        // change, or the activity finishes if there is no search bean. Execution then continues to
        // the checks below.
        if (modified && !createdTicket && !editTicket && !fcmTicket){

            modified = false;
            viewNestingLevel--;
            if (searchBean == null)
                finish();
            else
                search();
        }
        // For a ticket opened for editing, the caller receives RESULT_OK with the current ticket
        // under UPDATED_TICKET.
        if (modified && editTicket && !fcmTicket){
            Intent returnIntent = new Intent();
            returnIntent.putExtra("UPDATED_TICKET",getContentData());
            setResult(RESULT_OK,returnIntent);
            finish();
        }

        // An FCM ticket always finishes on back, whatever else is set.
        if (fcmTicket)
            finish();
        WorkareaSearchFragment<SearchTicketRequest> searchTicketRequestWorkareaSearchFragment =  getWorkareaSearchFragment();
        // Back from a visible search form leaves the activity.
        if (searchTicketRequestWorkareaSearchFragment != null && searchTicketRequestWorkareaSearchFragment.isVisible()){
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Each action corresponds to the read that was requested, and maps to a transition on the
     * detail fragment's workflow descriptor. A null tag only shows the unknown-tag toast.
     */
    @Override
    public void onSearchTagResult( String tag, Tag rawTag, TagActions action ) {
        if (tag !=null){
            switch (action) {
                case  TicketActivity_ReadTagForStartingActivity:
                   ((TicketInnerDetailFragment)this.getWorkareaDetailFragment()).getWorkflowDescriptor().excuteTransaction(TicketLogStatus.ActivityStarted, tag);
                    break;
                // The effect depends on the ticket status. Assigned starts the activity and
                // AssignedExternal starts it as external. Any other status ignores the tag.
                case  TicketActivity_ReadTagForStartingActivityTT:
                    if (getContentData().getStatus() == TicketStatus.Assigned )
                    ((TicketInnerDetailFragment)this.getWorkareaDetailFragment()).getWorkflowDescriptor().excuteTransaction(TicketLogStatus.ActivityStarted, tag);
                    if (getContentData().getStatus() == TicketStatus.AssignedExternal )
                        ((TicketInnerDetailFragment)this.getWorkareaDetailFragment()).getWorkflowDescriptor().excuteTransaction(TicketLogStatus.ActivityStartedExternal, tag);

                    break;
                // First read of the two-read start: the tag is kept in assetUid, and a second NFC
                // read is requested. That read returns here as ReadOperatorTagForStartingActivity.
                case  TicketActivity_ReadTagForStartingOperatorActivity:
                    assetUid = tag;
                    String msg = getString(R.string.readOperatorTicketStartActivity);
                    StandardNfcSearchTagHandler<TagActions> serch = new StandardNfcSearchTagHandler<TagActions>();
                    serch.searchTag(this,TagActions.TicketActivity_ReadOperatorTagForStartingActivity,msg);
                    break;
                case  TicketActivity_ReadTagForStoppingActivity:
                    // If exactly one activity is in progress and the logged-in user owns it, that
                    // activity ends at once under the user's oid. Otherwise the tag is kept and an
                    // operator tag is requested, as in the start flow.
                    if (((Ticket)getContentData()).getOperatorActivitiesInProgress().size() == 1 && LoginManager.getCurrentUser() != null && ((TicketOperatorActivity)((Ticket) getContentData()).getOperatorActivitiesInProgress().get(0)).getOperatorOId()== LoginManager.getCurrentUser().serverOId ){
                        Long operatorOId = LoginManager.getCurrentUser().serverOId;
                        ((TicketInnerDetailFragment)this.getWorkareaDetailFragment()).getWorkflowDescriptor().excuteTransaction(TicketLogStatus.ActivityEnded, tag, operatorOId);
                    }else {
                        assetUid = tag;
                        String msg1 = this.getString(R.string.readOperatorTicketEndActivity);
                        StandardNfcSearchTagHandler<TagActions> serch1 = new StandardNfcSearchTagHandler<TagActions>();
                        serch1.searchTag(this,TagActions.TicketActivity_ReadOperatorTagForStoppingActivity,msg1);
                    }
                    break;
                // Second read of the start flow: the asset tag comes from assetUid, the operator
                // tag is passed last, and the operator id is null. assetUid is then cleared so a
                // later read cannot reuse it.
                case  TicketActivity_ReadOperatorTagForStartingActivity:
                    ((TicketInnerDetailFragment)this.getWorkareaDetailFragment()).getWorkflowDescriptor().excuteTransaction(TicketLogStatus.ActivityStartedByOtherOperator, assetUid, null,tag);
                    assetUid = null;
                    break;
                // Second read of the stop flow: the activity ends with the stored asset tag,
                // operator id 0 and the operator tag, and assetUid is cleared.
                case  TicketActivity_ReadOperatorTagForStoppingActivity:
                    ((TicketInnerDetailFragment)this.getWorkareaDetailFragment()).getWorkflowDescriptor().excuteTransaction(TicketLogStatus.ActivityEnded, assetUid, 0L,tag);
                    assetUid = null;
                    break;
                // The effect depends on the status. ActivityStarted closes the ticket,
                // ActivityStartedExternal moves it to ToBeClosed, and other statuses ignore the
                // tag.
                case  TicketActivity_ReadTagForStoppingActivityTT:
                    if (getContentData().getStatus() == TicketStatus.ActivityStarted)
                        ((TicketInnerDetailFragment)this.getWorkareaDetailFragment()).getWorkflowDescriptor().excuteTransaction(TicketLogStatus.Closed, tag);
                    if (getContentData().getStatus() == TicketStatus.ActivityStartedExternal)
                        ((TicketInnerDetailFragment)this.getWorkareaDetailFragment()).getWorkflowDescriptor().excuteTransaction(TicketLogStatus.ToBeClosed, tag);
                    break;
                // This read closes the ticket without checking its status.
                case  TicketActivity_ReadTagForStoppingWorkToBeClosedTT:
                    ((TicketInnerDetailFragment)this.getWorkareaDetailFragment()).getWorkflowDescriptor().excuteTransaction(TicketLogStatus.Closed, tag);
                    break;
                // Actions not listed here are ignored.
                default:
                    break;
            }
        }else {
            ViewLib.showLongToast(this.getString(R.string.unknown_tag));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is copied into an ArrayList because putSerializable needs a Serializable value
        // and the List type does not guarantee one.
        if (activeContracts!= null)
            outState.putSerializable(CONTRACTS, new ArrayList<Contract>(activeContracts));
        outState.putSerializable(MODFIED,Boolean.valueOf(modified));
        outState.putSerializable(EDIT,Boolean.valueOf(editTicket));
        outState.putSerializable(CREATED,Boolean.valueOf(createdTicket));
        outState.putBoolean(INTENT_KEY_FCM_TICKET, fcmTicket);
        outState.putString(ASSET_UID, assetUid);
        outState.putString(CLOSING_NOTE, closingNote);
        // The current ticket is saved under INTENT_KEY_ASSET_TICKET, so onCreate can reopen the
        // detail view after recreation. If no ticket is set, the search path runs instead.
        outState.putSerializable(INTENT_KEY_ASSET_TICKET,getContentData());

    }

    @Override
    public void saveAddedPicture(String fileName, String image_str) {
        IWebApiTaskListener<SearchResponseInstance<Ticket>>  listener = new SearchResponseInstanceIWebApiAddAttachmentListener(this);

        String waitMessage = App.getInstance().getString(R.string.wait);
        String errorMessage = App.getInstance().getString(R.string.loading);
        // The positional order of oid, file name and image string must match the casts in
        // BaseWebApiRequestSearchResponseInstanceWebApiAddAttachmentTask.makeWebAPICall. The
        // request object itself only supplies auth info.
        Object[] params ={getContentData().getServerOId(),fileName,image_str};
        BaseWebApiRequest request = new BaseWebApiRequest();
        WebApiTask<BaseWebApiRequest,SearchResponseInstance<Ticket>> task = new BaseWebApiRequestSearchResponseInstanceWebApiAddAttachmentTask( this,listener,waitMessage,errorMessage,params);
        task.execute(request);
    }

    @Override
    public void handleSparePartReference(ArrayList<SparePartReference> sparePartReferenceList) {
        // The base class handles the list first, then the same references are sent to the server
        // against the current ticket's oid.
        super.handleSparePartReference(sparePartReferenceList);
        IWebApiTaskListener<SearchResponseInstance<Ticket>>  listener = new SearchResponseInstanceIWebApiAddSparePartListener(this);

        String waitMessage = App.getInstance().getString(R.string.wait);
        String errorMessage = App.getInstance().getString(R.string.loading);

        AddSPTicketRequest ticketRequest = new AddSPTicketRequest();
        ticketRequest.setTicketOId(this.getContentData().getServerOId());
        ticketRequest.setSparePartReferences(sparePartReferenceList);

        WebApiTask<AddSPTicketRequest ,SearchResponseInstance<Ticket>> searchResponseInstanceWebApiTask =
                new BaseWebApiRequestSearchResponseInstanceWebApiAddSparePartTask(this,listener,waitMessage,errorMessage);
        searchResponseInstanceWebApiTask.execute(ticketRequest);

    }

    /**
     * On success, the server's ticket replaces the shown one and modified is set, so a later back
     * press refreshes the list or returns the updated ticket to the caller.
     */
    private static class SearchResponseInstanceIWebApiAddSparePartListener  implements IWebApiTaskListener<SearchResponseInstance<Ticket>> {

        private TicketActivity ticketActivity;
        public SearchResponseInstanceIWebApiAddSparePartListener(TicketActivity ticketActivity) {
            this.ticketActivity = ticketActivity;
        }
        @Override
        public void onResult( final SearchResponseInstance<Ticket> response ) {
            if (response.isSuccess()) {
                ticketActivity.setContentData(response.result);
                ticketActivity.setModified(true);
                // Detach and reattach the detail fragment to refresh it
                ticketActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .detach(ticketActivity.getWorkareaDetailFragment())
                        .attach(ticketActivity.getWorkareaDetailFragment())
                        .commit();
                ViewLib.showLongToast( App.getInstance().getString(R.string.operation_done)  );
            }else{
                ViewLib.showErrorToast( response.exitCodeMessage );
            }
        }
    }
    /**
     * Sends the spare-part request as-is. SearchResponseInstance.class is passed as the response
     * type the base task uses for the result.
     */
    private static class BaseWebApiRequestSearchResponseInstanceWebApiAddSparePartTask extends WebApiTask <AddSPTicketRequest,SearchResponseInstance<Ticket>> {
        public BaseWebApiRequestSearchResponseInstanceWebApiAddSparePartTask(BaseActivity baseActivity, IWebApiTaskListener<SearchResponseInstance<Ticket>> iWebApiTaskListener, String waitMessage, String errorMessage) {
            super(baseActivity, iWebApiTaskListener,SearchResponseInstance.class,null, waitMessage, errorMessage);
        }
        @Override
        public Call<SearchResponseInstance<Ticket>> makeWebAPICall(WebApiService webApiService, AddSPTicketRequest request, Object[] params) {
            return webApiService.AddSparePartsToTicket(request);
        }
    }

    /**
     * This follows the same refresh flow as the spare-part listener; only the success message
     * differs.
     */
    private static class SearchResponseInstanceIWebApiAddAttachmentListener implements IWebApiTaskListener<SearchResponseInstance<Ticket>> {
        private TicketActivity ticketActivity;
        public SearchResponseInstanceIWebApiAddAttachmentListener(TicketActivity ticketActivity) {
            this.ticketActivity = ticketActivity;
        }
        @Override
        public void onResult( final SearchResponseInstance<Ticket> response ) {
            if (response.isSuccess()) {
                ticketActivity.setContentData(response.result);
                ticketActivity.setModified(true);
                // Detach and reattach the detail fragment to refresh it
                ticketActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .detach(ticketActivity.getWorkareaDetailFragment())
                        .attach(ticketActivity.getWorkareaDetailFragment())
                        .commit();

                ViewLib.showLongToast( ticketActivity.getResources().getString(R.string.add_attachment_success)  );
            }
            else {
                ViewLib.showErrorToast( response.exitCodeMessage );
            }
        }

    }

    private static class BaseWebApiRequestSearchResponseInstanceWebApiAddAttachmentTask extends WebApiTask <BaseWebApiRequest,SearchResponseInstance<Ticket>> {
        public BaseWebApiRequestSearchResponseInstanceWebApiAddAttachmentTask(BaseActivity baseActivity, IWebApiTaskListener<SearchResponseInstance<Ticket>> iWebApiTaskListener, String waitMessage, String errorMessage,Object[] objects) {
            super(baseActivity, iWebApiTaskListener,SearchResponseInstance.class,null, waitMessage, errorMessage,objects);
        }

        @Override
        public Call<SearchResponseInstance<Ticket>> makeWebAPICall(WebApiService webApiService, BaseWebApiRequest request, Object[] params) {
            // params must hold a Long followed by two Strings in this order, otherwise these casts
            // throw ClassCastException.
            return  webApiService.AddAttachmentToTicket(request.getAuthInfo(),(Long)params[0], (String)params[1], (String)params[2]);
        }
    }


    /**
     * Loads the active contracts for the logged-in user, whose server oid is read directly, so a
     * user must be logged in when the call is made.
     */
    public static class BaseWebApiRequestSearchResponseListWebApiTask extends WebApiTask <BaseWebApiRequest,SearchResponseList<Contract>> {
        public BaseWebApiRequestSearchResponseListWebApiTask(BaseActivity baseActivity, IWebApiTaskListener<SearchResponseList<Contract>> iWebApiTaskListener, String waitMessage, String errorMessage) {
            super(baseActivity, iWebApiTaskListener,SearchResponseList.class,null, waitMessage, errorMessage);
        }

        @Override
        public Call<SearchResponseList<Contract>> makeWebAPICall(WebApiService webApiService, BaseWebApiRequest request, Object[] params) {
            return  webApiService.LoadActiveContracts(request.getAuthInfo(), LoginManager.getCurrentUser().serverOId);
        }
    }



    /**
     * The same task serves both summary and detail searches; the bean's summary flag decides what
     * the server returns.
     */
    private static class SearchTicketRequestSearchResponseListWebApiTask extends WebApiTask <SearchTicketRequest,SearchResponseList<Ticket>> {

        static TicketActivity ticketActivity;
        public SearchTicketRequestSearchResponseListWebApiTask(TicketActivity ticketActivity, IWebApiTaskListener<SearchResponseList<Ticket>> iWebApiTaskListener, String waitMessage, String errorMessage) {
            super(ticketActivity, iWebApiTaskListener,SearchResponseList.class,null, waitMessage, errorMessage);
        }

        @Override
        public Call<SearchResponseList<Ticket>> makeWebAPICall(WebApiService webApiService, SearchTicketRequest searchBean, Object[] params) {
            return  webApiService.SearchTickets(searchBean);
        }
    }






    /**
     * Callers pass two Long values as varargs; they arrive as params[0] and params[1] of the
     * failures call.
     */
    public static class LoadFailuresWebApiTask extends WebApiTask <BaseWebApiRequest,SearchResponseList<Failure>> {
        public LoadFailuresWebApiTask(BaseActivity baseActivity, IWebApiTaskListener<SearchResponseList<Failure>> iWebApiTaskListener, String waitMessage, String errorMessage, Object... objects ) {
            super(baseActivity, iWebApiTaskListener,SearchResponseList.class,null, waitMessage, errorMessage,objects);
        }

        @Override
        public Call<SearchResponseList<Failure>> makeWebAPICall(WebApiService webApiService, BaseWebApiRequest request, Object[] params) {
            return  webApiService.LoadFailures(request.getAuthInfo(),(Long)params[0], (Long)params[1]);
        }
    }

    /**
     * One task class covers both directions: a true flag calls StartOperatorActivity and false
     * calls EndOperatorActivity with the same request.
     */
    public static class BaseWebApiRequestTicketActivityWebApiTask extends WebApiTask <ActivityTicketRequest,SearchResponseInstance<Ticket>> {

        private  boolean startistartActivity;
        public BaseWebApiRequestTicketActivityWebApiTask(BaseActivity baseActivity, IWebApiTaskListener<SearchResponseInstance<Ticket>> iWebApiTaskListener, String waitMessage, String errorMessage, boolean startistartActivity) {
            super(baseActivity, iWebApiTaskListener,SearchResponseInstance.class,null, waitMessage, errorMessage);
            this.startistartActivity = startistartActivity;
        }
        @Override
        public Call<SearchResponseInstance<Ticket>> makeWebAPICall(WebApiService webApiService, ActivityTicketRequest request, Object[] params) {
            if (startistartActivity)
                return  webApiService.StartOperatorActivity(request);
            return  webApiService.EndOperatorActivity(request);
        }
    }

}
