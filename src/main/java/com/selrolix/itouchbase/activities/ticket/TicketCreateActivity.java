/*
 * Collects the fields of a new ticket, optionally tied to an asset passed in the intent or found
 * by an NFC tag read, and sends them to the web API as a CreateTicketRequest. Without an asset,
 * onResume loads the generic ticket task types once and splits them into opening and closing
 * lists, which fill two spinners whose position 0 is a SELECT placeholder. Picking an opening task
 * type fetches its checklist; the filled checklist comes back through onActivityResult and is
 * attached only if it still matches the spinner choice. Location, photos, task types, checklist
 * and asset are kept across recreation through onSaveInstanceState. A successful create finishes
 * this screen and opens TicketActivity with the new ticket.
 */
package com.selrolix.itouchbase.activities.ticket;

import android.content.Intent;
import android.location.Location;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.forms.BindBeanUtil;
import com.selrolix.common.libs.InternetLib;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.nfc.search.ISearchTagListener;
import com.selrolix.common.nfc.search.StandardNfcSearchTagHandler;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.checklist.ChecklistActivity;
import com.selrolix.itouchbase.activities.location.LocationPointActivity;
import com.selrolix.itouchbase.activities.mainActivity.MainActivity;
import com.selrolix.itouchbase.activities.ticket.listeners.RequestChecklistWebApiTask;
import com.selrolix.itouchbase.activities.ticket.listeners.ResponseSearchChecklistWebApiTaskListener;
import com.selrolix.itouchbase.database.DbLocation;
import com.selrolix.itouchbase.database.enums.FileType;
import com.selrolix.itouchbase.formsObjects.GpsLocation;
import com.selrolix.itouchbase.formsObjects.SearchableByTag;
import com.selrolix.itouchbase.formsObjects.TupleXY;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.tasks.TaskTypeTicket;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.services.synchro.ISynchroReceiver;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.pojo.JSDbAttachment;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.request.CreateTicketRequest;
import com.selrolix.itouchbase.webapi.response.ExitCodes;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;
import com.selrolix.itouchbase.youtouch.TagActions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Activity che permette la creazione di un nuovo Ticket.
 * Se l'activity viene lanciata specificando un asset, il campo asset non e' modificabile.
 *
 * Eseguiti controlli sul tasktype/checklist di apertura in base al mandatory.
 *
 */

public class TicketCreateActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, ISearchTagListener<TagActions> {
    /**
     * Layout and view names are resolved at runtime through ResourcesLib lookups by name, not
     * through R ids.
     */
    private static final String TICKET_CREATE_LAYOUT = "ticket_create";
    private static final String TICKET_CREATE_ASSET_DESCRIPTION_TEXTVIEW = "view_assetDescription";
    private static final String TICKET_CREATE_ASSET_EDIT = "form_assetDescription";
    private static final String TICKET_TASKTYPES_OPEN = "TICKET_TASKTYPES_OPEN";
    private static final String TICKET_TASKTYPES_CLOSE = "TICKET_TASKTYPES_CLOSE";
    private static final String OPEN_CHECKLIST = "OPEN_CHECKLIST";
    private static final String CURRENT_TASKTYPE = "CURRENT_TASKTYPE";
    /**
     * Public intent extra carrying the Asset the ticket refers to; when present, the asset code is
     * shown read-only and the generic task type search is skipped.
     */
    public static final String TICKET_ON_ASSET = "TICKET_ON_ASSET";
    private static final String ASSET_REFERRED = "ASSET_REFERRED";
    private static final String IMG_ATTACHMENT = "IMG_ATTACHMENT";
    /**
     * Extra key under which the created Ticket is handed to TicketActivity after a successful
     * create.
     */
    public static final String CREATED_TICKET = "CREATED_TICKET";

    /**
     * Intent extra that turns on the tag-search icon in the asset field; it only has effect when
     * no asset was passed in.
     */
    public static final String ENABLE_TAG_SEARCH = "ENABLE_TAG_SEARCH";
    private static final String SAVED_LOCATION = "SAVED_LOCATION";

    /**
     * Intent extra with the server OId of a sequence; 0 or a missing value means no sequence is
     * sent with the ticket.
     */
    public static final String SEQUENCE_REFERRED = "SEQUENCE_REFERRED";

    /**
     * GPS position returned by the location picker (request 1020); it is cleared before each new
     * pick and sent only when not null.
     */
    private GpsLocation objectLocation;
    /**
     * Server OId of the location chosen in the picker; null when the picker returned no
     * UPDATED_LOCATION extra.
     */
    private Long locationOId;
    /**
     * Position handed in through saveGpsLocation; it is kept across recreation but not put into
     * the create request.
     */
    private Location savedLocation;

    /**
     * Set from the intent, from saved state, or from a successful tag search; when non-null only
     * its server OId identifies the asset in the request.
     */
    private Asset assetReferred;
    private boolean enableTagSearch = false;
    /**
     * Both lists hold a SELECT placeholder at index 0 once a spinner has been filled, so a spinner
     * position is also a list index.
     */
    private List<TaskTypeTicket> taskTypeTicket4OpenGeneric;
    private List<TaskTypeTicket> taskTypeTicket4CloseGeneric;

    /**
     * Checklist filled in ChecklistActivity for currentTaskType; it is sent only together with
     * that opening task type.
     */
    private Checklist openingChecklist;
    /**
     * Opening task type whose checklist was last requested; saveNewTicket compares it with the
     * spinner choice before sending the checklist.
     */
    private TaskTypeTicket currentTaskType;
    private Long sequenceOId;

    /**
     * Each pair holds an attachment reference (x) and its description (y); every pair becomes one
     * image attachment in the request.
     */
    private List<TupleXY<String, String>> imageAttachments = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any view lookup below, otherwise
        // ResourcesLib.findViewByName would find nothing.
        setContentView(ResourcesLib.findLayoutIdByName(this, TICKET_CREATE_LAYOUT));
        // Saved state takes priority over the intent, so an asset found by tag search survives
        // rotation even though the intent never carried it.
        if (savedInstanceState != null) {
            assetReferred = (Asset) savedInstanceState.getSerializable(ASSET_REFERRED);
            savedLocation = savedInstanceState.getParcelable(SAVED_LOCATION);
            imageAttachments = (List) savedInstanceState.getSerializable(IMG_ATTACHMENT);
            taskTypeTicket4OpenGeneric = (List) savedInstanceState.getSerializable(TICKET_TASKTYPES_OPEN);
            taskTypeTicket4CloseGeneric = (List) savedInstanceState.getSerializable(TICKET_TASKTYPES_CLOSE);
            openingChecklist = (Checklist) savedInstanceState.getSerializable(OPEN_CHECKLIST);
            currentTaskType = (TaskTypeTicket) savedInstanceState.getSerializable(CURRENT_TASKTYPE);
            enableTagSearch = savedInstanceState.getBoolean(ENABLE_TAG_SEARCH);
            // getLong returns 0 when the key is absent, which happens when sequenceOId was null at
            // save time; 0 is then treated as no sequence by saveNewTicket.
            sequenceOId = savedInstanceState.getLong(SEQUENCE_REFERRED);
        } else {
            assetReferred = (Asset) getIntent().getSerializableExtra(TICKET_ON_ASSET);
            enableTagSearch = getIntent().getBooleanExtra(ENABLE_TAG_SEARCH, false);
            // Defaults of false and 0L mean no tag search and no sequence when the caller omits
            // these extras.
            sequenceOId = getIntent().getLongExtra(SEQUENCE_REFERRED, 0L);
        }


        // Two widgets for the asset: a read-only text with the asset code and an editable
        // free-text description; exactly one of them is visible.
        TextView assetDescriptionView = (TextView) ResourcesLib.findViewByName(this, TICKET_CREATE_ASSET_DESCRIPTION_TEXTVIEW);
        final EditText assetDescriptionEdit = (EditText) ResourcesLib.findViewByName(this, TICKET_CREATE_ASSET_EDIT);

        if (assetReferred == null) { // Il ticket non è riferito ad un esercizio
            assetDescriptionView.setVisibility(View.GONE);
            assetDescriptionEdit.setVisibility(View.VISIBLE);

            // Without an asset the opening checklist starts empty, while a restored one is kept
            // after recreation.
            if (savedInstanceState == null) openingChecklist = null;

            if (enableTagSearch) { // Il ticket non è riferito ad un esercizio e può avvenire una search via TAG
                // Puts the tag-search icon in the right-hand compound drawable slot, which is slot
                // 2 read back by the touch listener.
                assetDescriptionEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tag_search, 0);

                assetDescriptionEdit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the finger lift counts, and only inside the icon width measured
                        // from the field's right edge; with a right of 1000 and a 48-wide icon, a
                        // raw x of 952 or more starts the tag search, anything less falls through
                        // so the field still edits normally.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Tocco sull'icona di ricerca a destra del campo
                            if (event.getRawX() >= (assetDescriptionEdit.getRight() - assetDescriptionEdit.getCompoundDrawables()[2].getBounds().width())) {
                                String tagSearchHint = getString(R.string.readAssetTicketActivity);
                                // The read tag comes back asynchronously in onSearchTagResult,
                                // tagged with this action so the result can be routed.
                                new StandardNfcSearchTagHandler<TagActions>().searchTag(TicketCreateActivity.this, TagActions.TicketCreateActivity_ReadTagForSearchAsset, tagSearchHint);

                                return true;
                            }
                        }
                        return false;
                    }
                });
            }

        } else { // Il ticket è riferito ad un esercizio
            assetDescriptionView.setVisibility(View.VISIBLE);
            assetDescriptionView.setText(assetReferred.getCode());
            assetDescriptionEdit.setVisibility(View.GONE);
        }

        View tasktype_required = findViewById(R.id.form_tasktype_required);
        // The required marker on the task type field follows the domain flag that also makes
        // checkCreateParam demand an opening checklist.
        if (DomainManager.getDomain().getTaskTypeTicketForTicketGenericMandatory()) { //Controllo su check plist apertura
            tasktype_required.setVisibility(View.VISIBLE);
        } else {
            tasktype_required.setVisibility(View.GONE);
        }
    }

    /**
     * Gestisce il result dela search TAG se la lettura è riuscita
     */
    @Override
    public void onSearchTagResult(String tag, Tag nfcTag, TagActions action) {
        // A null tag means the read produced no usable code, so no search request is made.
        if (tag == null) {
            ViewLib.showLongToast(getString(R.string.unknown_tag));
        } else {
            switch (action) {
                case TicketCreateActivity_ReadTagForSearchAsset: {
                    // The listener fills assetReferred and swaps the asset widgets when the server
                    // returns an asset for the tag.
                    SearchAssetResponseWebApiTaskListener listener = new SearchAssetResponseWebApiTaskListener(this);
                    String title = getString(R.string.wait);
                    String message = getString(R.string.search_asset_request);
                    // The request object only supplies auth info; the tag itself travels as the
                    // extra constructor argument and arrives as otherParams[0].
                    BaseWebApiRequest assetSearchTagcodeRequest = new BaseWebApiRequest();

                    WebApiTask<BaseWebApiRequest, SearchResponseInstance<SearchableByTag>> searchByTagcodeWorker =
                            new WebApiTask<BaseWebApiRequest, SearchResponseInstance<SearchableByTag>>(this, listener, SearchResponseInstance.class, null, title,
                                    message, tag) {
                                @Override
                                public Call<SearchResponseInstance<SearchableByTag>> makeWebAPICall(WebApiService service, BaseWebApiRequest request, Object[] otherParams) {
                                    // With no logged-in user the search is sent with -1 as the
                                    // user server OId instead of failing.
                                    Long currentUserServerOId = new Long(-1);
                                    if (LoginManager.getCurrentUser() != null) {
                                        currentUserServerOId = LoginManager.getCurrentUser().serverOId;
                                    }
                                    return service.SearchAssetByTagcode(request.getAuthInfo(), (String) otherParams[0], currentUserServerOId);
                                }
                            };
                    // Runs in the background; the response reaches
                    // SearchAssetResponseWebApiTaskListener.onResult.
                    searchByTagcodeWorker.execute(assetSearchTagcodeRequest);
                }
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable(ASSET_REFERRED, assetReferred);
        savedInstanceState.putParcelable(SAVED_LOCATION, savedLocation);
        savedInstanceState.putBoolean(ENABLE_TAG_SEARCH, enableTagSearch);
        // Only written when non-null; onCreate then reads 0 for a missing key, which is treated as
        // no sequence.
        if (sequenceOId != null) savedInstanceState.putLong(SEQUENCE_REFERRED, sequenceOId);

        // Lists are copied into ArrayList because putSerializable needs a Serializable value and
        // the List interface does not guarantee one.
        if (imageAttachments != null)
            savedInstanceState.putSerializable(IMG_ATTACHMENT, new ArrayList(imageAttachments));

        // The saved list already contains the SELECT placeholder if the spinner had been filled,
        // which is why onResume later calls showSpinnerClose without adding one.
        if (taskTypeTicket4OpenGeneric != null)
            savedInstanceState.putSerializable(TICKET_TASKTYPES_OPEN, new ArrayList(taskTypeTicket4OpenGeneric));

        if (taskTypeTicket4CloseGeneric != null)
            savedInstanceState.putSerializable(TICKET_TASKTYPES_CLOSE, new ArrayList(taskTypeTicket4CloseGeneric));

        // Missing keys restore as null, so an unfilled checklist or unselected task type stays
        // null after recreation.
        if (openingChecklist != null)
            savedInstanceState.putSerializable(OPEN_CHECKLIST, openingChecklist);

        if (currentTaskType != null)
            savedInstanceState.putSerializable(CURRENT_TASKTYPE, currentTaskType);

    }



    @Override
    protected void onResume() {
        super.onResume();

        // Connectivity decides whether the closing task type spinner is offered at all.
        boolean connected = InternetLib.isConnected(this);
        if (assetReferred == null) { // Il ticket non e' stato lanciato da un esercizio
            // The web request runs only when a list is missing, i.e. on first show or after a
            // failed load; returning from the checklist or location screens reuses the lists
            // already held.
            if (this.taskTypeTicket4OpenGeneric == null ||
                    this.taskTypeTicket4CloseGeneric == null) { // Se ho gia' i tasktype, non ricarico la webapi
                //search tasktype
                SearchResponseListTaskTypeTicketListener taskTypeTicketListener = new SearchResponseListTaskTypeTicketListener(this);
                String title = App.getInstance().getString(R.string.wait);
                String message = App.getInstance().getString(R.string.loading);
                WebApiRequestSearchTaskTypeTicketTask apiRequestTask =
                        new WebApiRequestSearchTaskTypeTicketTask(this, taskTypeTicketListener, title, message);
                apiRequestTask.execute(new BaseWebApiRequest());

            } else { //Se ho gia' i tasktype, imposto la selezione corrente
                if (taskTypeTicket4OpenGeneric != null) {
                    if (currentTaskType != null) {
                        // Searches from index 1 so the SELECT placeholder at 0 is never compared;
                        // -1 stays as the result when currentTaskType is no longer in the list.
                        int controlSelectedTaskTypeOId = -1;
                        int i = 1;

                        // Itero su tutta la lista di common
                        while (i < taskTypeTicket4OpenGeneric.size() && controlSelectedTaskTypeOId == -1) {
                            // Controllo se ho selezionato un common e se ho una opCheck corretta, avance recupero l'indice.
                            if (taskTypeTicket4OpenGeneric.get(i).getServerOId().compareTo(currentTaskType.getServerOId()) == 0) {
                                controlSelectedTaskTypeOId = i;
                            }
                            i++;
                        }

                        // Se ho un tasktype correttamente selezionato
                        if (controlSelectedTaskTypeOId != -1) {
                            // Imposto lo spinner con il tasktype selezionato
                            Spinner spinner = (Spinner) findViewById(R.id.form_tasktype);
                            // Passing false asks the spinner not to animate the change to the
                            // restored position.
                            spinner.setSelection(controlSelectedTaskTypeOId, false); // Imposto il default sull'opCheck corretto
                        }
                    }
                }

                // The restored close list already holds its placeholder, so showSpinnerClose is
                // told not to add a second one; when offline or empty the close field is hidden.
                if (this.taskTypeTicket4CloseGeneric != null && connected) {
                    if (this.taskTypeTicket4CloseGeneric.size() > 0) {
                        showSpinnerClose(this.taskTypeTicket4CloseGeneric, false);
                    } else {
                        findViewById(R.id.form_ticket_close_tasktype_layout).setVisibility(View.GONE);
                    }
                } else findViewById(R.id.form_ticket_close_tasktype_layout).setVisibility(View.GONE);
            }

        } else { // Il ticket e' stato lanciato a partire da un esercizio
            findViewById(R.id.form_ticket_create_tasktype_layout).setVisibility(View.GONE); // Nascondo sempre il campo common
            Toolbar toolbar = (Toolbar) findViewById(R.id.ticket_create_menu_toolbar);
            if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.menu_create_ticket_checklist) != null) {
                // The menu may not be inflated yet when onResume runs, hence the null checks;
                // onCreateOptionsMenu hides the item anyway when the task type layout is GONE.
                toolbar.getMenu().findItem(R.id.menu_create_ticket_checklist).setVisible(false);
            }
            List<TaskTypeTicket> assetCloseTypes = assetReferred.getAssetType().getTaskTypeCloseTickets();
            // A copy of the asset type's list is taken on each resume because showSpinnerClose
            // inserts a placeholder into the list it is given, and doing that on the asset type's
            // own list would stack placeholders there.
            this.taskTypeTicket4CloseGeneric = assetCloseTypes != null ? new ArrayList<TaskTypeTicket>(assetCloseTypes) : null;
            // With an asset the close spinner gets a fresh placeholder each time, because the list
            // was just rebuilt from the asset type.
            if (this.taskTypeTicket4CloseGeneric != null && this.taskTypeTicket4CloseGeneric.size() > 0 && connected) {
                showSpinnerClose(this.taskTypeTicket4CloseGeneric, true);
            } else {
                findViewById(R.id.form_ticket_close_tasktype_layout).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.ticket_create_menu_toolbar);
        // The menu is inflated into the toolbar, not into the menu passed by the framework; item
        // clicks reach onMenuItemClick through the listener set next.
        myToolbar.inflateMenu(R.menu.ticket_create);
        myToolbar.setOnMenuItemClickListener(this);

        View lnOnCreate = findViewById(R.id.form_ticket_create_tasktype_layout);
        // Hides the checklist action when no opening task type field is shown, since the action
        // reads that spinner.
        if (lnOnCreate.getVisibility() == View.GONE) {
            myToolbar.getMenu().findItem(R.id.menu_create_ticket_checklist).setVisible(false);
        }

        return true;
    }

    // Listener della Action Bar
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Each item is checked in turn rather than with else branches; only one id can match, so
        // at most one action runs.
        int id = item.getItemId();
        if (id == R.id.menu_create_ticket_save) {
            saveNewTicket();
        }

        // Pulsante add image su MenuBar
        if (id == R.id.menu_create_ticket_add_image) {
            // Photos are added only while online; offline the user gets a warning toast lasting
            // the given 3.
            if (InternetLib.isConnected(this)) {
                this.addPhoto(true);
            } else ViewLib.showCustomToast(getString(R.string.offlineTicketMode),
                    ViewLib.ToastType.Warning, 3);
        }

        if (id == R.id.menu_create_ticket_search_gps) {
            if (InternetLib.isConnected(this)) {
                //Controllo che la sync sia terminata
                if (MainActivity.getSynchroStatus() != ISynchroReceiver.SynchroStatus.finished) {
                    ViewLib.showLongToast(getString(R.string.waitSynchro));
                    return true;
                }
                // Clears the previous choice so a cancelled pick leaves no stale location or GPS
                // position in the request.
                locationOId = null;
                objectLocation = null;
                Intent activity = new Intent(App.getInstance(), LocationPointActivity.class);
                // Request code 1020 routes the picker result to the location branch of
                // onActivityResult.
                startActivityForResult(activity, 1020);
            } else {
                ViewLib.showCustomToast(getString(R.string.offlineTicketMode),
                        ViewLib.ToastType.Warning, 3);
            }
        }

        if (id == R.id.menu_create_ticket_checklist) {
            Spinner spinner = (Spinner) findViewById(R.id.form_tasktype);
            int selectedItem = spinner.getSelectedItemPosition();
            // Position 0 is the SELECT placeholder and an empty spinner reports -1, so only a real
            // task type reaches the checklist request.
            if (selectedItem > 0) {
                // La lista contiene l'item SELECT in posizione 0, come lo spinner
                currentTaskType = taskTypeTicket4OpenGeneric.get(selectedItem);

                // The listener receives the task type and the GENERIC_TICKET fill mode for the
                // checklist screen that follows.
                ResponseSearchChecklistWebApiTaskListener listener = new ResponseSearchChecklistWebApiTaskListener(this, currentTaskType, ChecklistActivity.FillMode.GENERIC_TICKET);
                String title = getString(R.string.wait);
                String message = getString(R.string.loading);
                BaseWebApiRequest getChecklistRequest = new BaseWebApiRequest();

                // The task type's server OId is the extra argument identifying which checklist to
                // load.
                RequestChecklistWebApiTask task = new RequestChecklistWebApiTask(this, listener, title, message, currentTaskType.getServerOId());
                task.execute(getChecklistRequest);

            } else {
                ViewLib.showLongToast(App.getInstance().getString(R.string.fillMandatoryParam));
            }
        }
        // Delegates to the superclass so items this method does not handle still reach the base
        // activity.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Aggiorna il savedLocation con quello ottenuto in input
     */
    @Override
    protected boolean saveGpsLocation(Location newLocation) {
        // The position is only stored; showing the toast and returning true reports it as
        // accepted.
        savedLocation = newLocation;
        Toast.makeText(TicketCreateActivity.this, getResources().getString(R.string.gps_location_saved_message), Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Gestione result delle activity:
     * In caso di scelta dell'ubicazione effettuata con successo, salva ubicazione e posizione GPS.
     * Al termine della compilazione della checklist di apertura ne recupera il valore.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // 1020 carries the location picker result and 2408 the filled opening checklist; other
        // request codes are ignored here.
        switch (requestCode) {
            case 1020:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(TicketCreateActivity.this, getResources().getString(R.string.location_saved_message), Toast.LENGTH_LONG).show();
                    // The DbLocation extra is optional, so locationOId keeps the null set before
                    // the pick when none is returned.
                    if (data.getSerializableExtra("UPDATED_LOCATION") != null)
                        locationOId = ((DbLocation) data.getSerializableExtra("UPDATED_LOCATION")).getServerOId();
                    // The GPS extra is read without a null check and may leave objectLocation
                    // null, in which case saveNewTicket sends no GPS position.
                    objectLocation = ((GpsLocation) data.getSerializableExtra("UPDATED_GPS_LOCATION"));
                }
                break;
            case 2408: {
                if (resultCode == RESULT_OK) {
                    //ottengo la checklist
                    Checklist checklist = (Checklist) data.getSerializableExtra
                            ("FILLED_CHECKLIST");
                    // Replaces any earlier checklist; the value is sent only if currentTaskType
                    // still matches the opening spinner at save time.
                    openingChecklist = checklist;
                }
                break;
            }
        }
    }

    @Override
    public void updateUI() {

    }

    /**
     * Results delle activity per la selezione di una fotografia scattata o gia' stata pre-esistente
     */
    @Override
    public void saveAddedPicture(String reference, String description) {
        // Each picture reported by the base activity becomes one entry in imageAttachments.
        addAttachment(reference, description);
    }

    /**
     * Effettua un controllo sui campi che possono avere restrizioni di mandatory definite nel common/checklist.
     * Recupera inoltre tutte le informazioni specificate nella view,
     * effettua il fill della request impostando l'operatore corrente.
     * Se il controllo sui campi e' positivo, si procede all'invocazione del background worker
     * per la creazione del nuovo ticket passando la request.
     */
    private void saveNewTicket() {
        /* Crea la request ed esegue il binding dei dati */
        CreateTicketRequest request = new CreateTicketRequest();


        try {
            // Fills the request from the form views by reflection on CreateTicketRequest; any
            // exception stops the save with a toast.
            BindBeanUtil.fillSearchObj(request, CreateTicketRequest.class, TicketCreateActivity.this);
        } catch (Exception e) {
            Toast.makeText(TicketCreateActivity.this, getResources().getString(R.string.error_in_search), Toast.LENGTH_LONG).show();
            return;
        }

        // With a known asset the typed description is dropped so the server receives only the
        // asset OId.
        if (assetReferred != null) { // Specifico solo l'ServerOId se il ticket riguarda un esercizio
            request.setAssetServerOId(assetReferred.getServerOId());
            request.setAssetDescription(null);
        }

        // An empty asset description only fails here when no asset OId is set; a null description
        // is not rejected here and is caught later by checkCreateParam, e.g. no asset and a null
        // asset description passes this test but fails there.
        if ((request.getAssetServerOId() == null && "".equals(request.getAssetDescription())) ||
                request.getDescription() == null || "".equals(request.getDescription())) {
            ViewLib.showLongToast(App.getInstance().getString(R.string.fillMandatoryParam));
            return;
        }

        if (objectLocation != null) {// Specifico l'ubicazione solo se è stato scelto
            request.setGpsLocation(objectLocation);
        }

        if (locationOId != null) {// Specifico l'ubicazione solo se è stato scelto
            request.setLocationServerOId(locationOId);
        }

        // Every ticket created here gets Medium priority; the form offers no choice.
        request.setPriority(Enums.Priority.Medium); //impostata priorità Medium

        // The operator is left unset when no user is logged in.
        if (LoginManager.getCurrentUser() != null) {
            request.setOperatorServerOId(LoginManager.getCurrentUser().serverOId);
        }


        // Attachments are rebuilt from imageAttachments on each save, all typed as images.
        ArrayList<JSDbAttachment> listaAllegati = new ArrayList<JSDbAttachment>();
        // Inserisco ogni allegato
        for (TupleXY<String, String> attachment : imageAttachments) {
            JSDbAttachment allegato = new JSDbAttachment();
            allegato.setAttachmentReference(attachment.x);
            allegato.setDescription(attachment.y);
            allegato.setType(FileType.Image);
            listaAllegati.add(allegato);
        }
        request.setAttachments(listaAllegati);

        // Se ho selezionato uno spinner di aperutra con common
        Spinner spinner = (Spinner) findViewById(R.id.form_tasktype);
        // A spinner without an adapter reports -1, so the > 0 test also covers a field that was
        // never filled.
        if (spinner.getVisibility() == View.VISIBLE) {
            int selectedTaskType = spinner.getSelectedItemPosition();
            if (selectedTaskType > 0) {
                if (taskTypeTicket4OpenGeneric != null && taskTypeTicket4OpenGeneric.size() > 0) {
                    selectedTaskType = spinner.getSelectedItemPosition();
                    TaskTypeTicket opCheckSelected = taskTypeTicket4OpenGeneric.get(selectedTaskType);
                    // The checklist is attached only when the type it was fetched for equals the
                    // spinner choice; if they differ or the type has no server OId, neither the
                    // opening type nor the checklist is sent.
                    if (currentTaskType != null && opCheckSelected != null && currentTaskType.getServerOId() != null &&
                            currentTaskType.getServerOId().equals(opCheckSelected.getServerOId())) {
                        request.setOpeningTaskTypeServerOId(currentTaskType.getServerOId());
                        request.setOpeningChecklist(openingChecklist);
                    }
                }
            }
        }

        // Se ho selezionato uno spinner di chiusura con common
        Spinner closeSpinner = (Spinner) findViewById(R.id.form_tasktype_to_close);
        // Position maps straight to the list index because the list carries the same placeholder
        // at 0 as the spinner.
        if (closeSpinner.getVisibility() == View.VISIBLE) {
            int selectedTaskType4CloseTicket = closeSpinner.getSelectedItemPosition();
            if (selectedTaskType4CloseTicket > 0) {
                if (taskTypeTicket4CloseGeneric != null && taskTypeTicket4CloseGeneric.size() > 0) {
                    selectedTaskType4CloseTicket = closeSpinner.getSelectedItemPosition() ;
                    request.setClosingTaskTypeServerOId(taskTypeTicket4CloseGeneric.get(selectedTaskType4CloseTicket).getServerOId());
                }
            }
        }

        // Zero, negative and null all mean no sequence.
        if (sequenceOId != null && sequenceOId > 0) request.setSequenceServerOId(sequenceOId);

        //Esegue il controllo sul valore request senza viene fornita la description o nessuna tra
        // assetServerOId e assetDescription
        if (checkCreateParam(request)) {
            // The create result is handled by SearchResponseIWebApiTaskListener, which opens the
            // new ticket or shows the server error.
            SearchResponseIWebApiTaskListener listener = new SearchResponseIWebApiTaskListener(this);
            String title = getString(R.string.wait);
            String message = getString(R.string.loading);

            CreateTicketRequestSearchResponseInstanceWebApiTask createTicketRequestSearchResponseInstanceWebApiTask =
                    new CreateTicketRequestSearchResponseInstanceWebApiTask(this, listener, title, message);
            createTicketRequestSearchResponseInstanceWebApiTask.execute(request);
        }
    }

    /**
     * Ritorna false se manca la description o se mancano sia assetServerOId che assetDescription,
     * oppure se la checklist di apertura e' obbligatoria e non e' stata compilata.
     */
    private boolean checkCreateParam(CreateTicketRequest request) {
        // Repeats the asset and description test for null values; here a null asset description
        // also counts as missing.
        if ((request.getAssetServerOId() == null && (request.getAssetDescription() == null || request.getAssetDescription().isEmpty())) ||
                request.getDescription() == null) {
            ViewLib.showLongToast(getResources().getString(R.string.fillMandatoryParam));
            return false;
        }
        // With the domain flag set, a ticket cannot be created without an opening checklist, which
        // requires a matching opening task type to have been chosen and filled.
        if (DomainManager.getDomain().getTaskTypeTicketForTicketGenericMandatory()) { //Controllo su check plist apertura
            if (request.getOpeningChecklist() == null) {
                ViewLib.showLongToast(getResources().getString(R.string.fillMandatoryChecklist));
                return false;
            }
        }

        return true;
    }

    /**
     * Aggiunge un nuovo allegato alla lista di allegati per il ticket in creazione
     */
    public void addAttachment(String reference, String description) {
        // Appended without duplicate checks; the same reference added twice becomes two
        // attachments.
        TupleXY<String, String> immagine = new TupleXY<String, String>(reference, description);
        imageAttachments.add(immagine);
        ViewLib.showLongToast(getResources().getString(R.string.add_attachment_success));
    }

    /**
     * Riempe lo spinner type to close:
     * se richiesto crea un tasktype con desc=SELECT e lo inserisce come item 0.
     */
    private void showSpinnerClose(List<TaskTypeTicket> list, boolean selectFirstItem) {
        // The layout is made visible before filling, as callers hide it when there is nothing to
        // show.
        findViewById(R.id.form_ticket_close_tasktype_layout).setVisibility(View.VISIBLE);
        Spinner closeSpinner = (Spinner) findViewById(R.id.form_tasktype_to_close);
        // The placeholder is inserted into the caller's list itself, keeping list indices equal to
        // spinner positions for saveNewTicket.
        if (selectFirstItem) {
            TaskTypeTicket selectItem = new TaskTypeTicket();
            selectItem.setDescription(getString(R.string.spinner_item_SELECT));
            list.add(0, selectItem);
        }


        // Views show the task type description instead of relying on the item's toString.
        ArrayAdapter<TaskTypeTicket> adapter = new
                ArrayAdapter<TaskTypeTicket>(this, R.layout.location_spinner_item,
                list) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        TaskTypeTicket item = getItem(position);
                        TextView textView = (TextView) v;
                        textView.setText(item.getDescription());
                        return v;
                    }

                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        TaskTypeTicket item = getItem(position);
                        TextView textView = (TextView) view;
                        // Drop-down rows alternate colours: odd positions use colorPrimary, even
                        // ones spinnerPairItemBackground.
                        if (position % 2 == 1) {
                            textView.setBackgroundColor(getResources()
                                    .getColor(R.color.colorPrimary));
                        } else {
                            textView.setBackgroundColor(getResources()
                                    .getColor(R.color.spinnerPairItemBackground));
                        }
                        textView.setText(item.getDescription());
                        return view;
                    }
                };

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        closeSpinner.setAdapter(adapter);

    }


    /**
     * Static task that loads the generic ticket task types with the request's auth info; its
     * result goes to SearchResponseListTaskTypeTicketListener.
     */
    public static class WebApiRequestSearchTaskTypeTicketTask extends WebApiTask<BaseWebApiRequest, SearchResponseList<TaskTypeTicket>> {

        public WebApiRequestSearchTaskTypeTicketTask(BaseActivity activity, IWebApiTaskListener<SearchResponseList<TaskTypeTicket>> listener, String title, String message) {
            super(activity, listener, SearchResponseList.class, null, title, message);
        }

        @Override
        public Call<SearchResponseList<TaskTypeTicket>> makeWebAPICall(WebApiService service, BaseWebApiRequest request, Object[] otherParams) {
            Call<SearchResponseList<TaskTypeTicket>> taskTypeList = service.LoadTaskTypeTicketGeneric(request.getAuthInfo());
            return taskTypeList;
        }
    }

    /**
     * Builds both task type spinners from the web result and handles a failed or empty load.
     */
    private class SearchResponseListTaskTypeTicketListener implements IWebApiTaskListener<SearchResponseList<TaskTypeTicket>> {
        TicketCreateActivity ticketCreateActivity;

        public SearchResponseListTaskTypeTicketListener(TicketCreateActivity ticketCreateActivity) {
            this.ticketCreateActivity = ticketCreateActivity;
        }

        @Override
        public void onResult(SearchResponseList<TaskTypeTicket> response) {
            // Both lists are recreated on success, so a repeated load does not append to earlier
            // results.
            if (response.isSuccess()) {
                ticketCreateActivity.taskTypeTicket4OpenGeneric = new ArrayList<>();
                ticketCreateActivity.taskTypeTicket4CloseGeneric = new ArrayList<>();

                /* Aggiunge la lista in result */
                for (TaskTypeTicket tykt : response.results) {
                    // Types filed on neither OPEN_TICKET nor CLOSE_TICKET are skipped.
                    switch (tykt.getFilingOn()) {
                        case OPEN_TICKET:
                            ticketCreateActivity.taskTypeTicket4OpenGeneric.add(tykt);
                            break;
                        case CLOSE_TICKET:
                            ticketCreateActivity.taskTypeTicket4CloseGeneric.add(tykt);
                            break;
                    }
                }

                // Riempio lo spinner con la lista dei common per l'open ticket, se ce n'e almeno uno o se il tasktype di apertura e' obbligatorio
                if (ticketCreateActivity.taskTypeTicket4OpenGeneric.size() > 0 || DomainManager.getDomain().getTaskTypeTicketForTicketGenericMandatory()) {
                    // The field is shown even with no opening types when the domain flag makes it
                    // mandatory, leaving only the SELECT entry so the user sees the requirement.
                    findViewById(R.id.form_ticket_create_tasktype_layout).setVisibility(View.VISIBLE);
                    Spinner spinner = (Spinner) findViewById(R.id.form_tasktype);

                    // The placeholder is added after sorting, so index 0 in the list always lines
                    // up with spinner position 0.
                    TaskTypeTicket selectItem = new TaskTypeTicket();
                    selectItem.setDescription(getString(R.string.spinner_item_SELECT));
                    ticketCreateActivity.taskTypeTicket4OpenGeneric.add(0, selectItem);

                    ArrayAdapter<TaskTypeTicket> adapter = new
                            ArrayAdapter<TaskTypeTicket>(TicketCreateActivity.this, R.layout.location_spinner_item,
                            ticketCreateActivity.taskTypeTicket4OpenGeneric) {

                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View v = super.getView(position, convertView, parent);
                                    TaskTypeTicket item = getItem(position);
                                    TextView textView = (TextView) v;
                                    textView.setText(item.getDescription());
                                    return v;
                                }

                                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getDropDownView(position, convertView, parent);
                                    TaskTypeTicket item = getItem(position);
                                    TextView textView = (TextView) view;
                                    if (position % 2 == 1) {
                                        textView.setBackgroundColor(getResources()
                                                .getColor(R.color.colorPrimary));
                                    } else {
                                        textView.setBackgroundColor(getResources()
                                                .getColor(R.color.spinnerPairItemBackground));
                                    }
                                    textView.setText(item.getDescription());
                                    return view;
                                }
                            };

                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    // Restores the previously chosen type when it is still offered, using the same
                    // search from index 1 as onResume.
                    if (currentTaskType != null) {
                        int controlSelectedTaskTypeOId = -1;
                        int i = 1;
                        // Itero su tutta la lista di common
                        while (i < taskTypeTicket4OpenGeneric.size() && controlSelectedTaskTypeOId == -1) {
                            // Controllo se ho selezionato un common e se ho una opCheck corretta, avance recupero l'indice.
                            if (taskTypeTicket4OpenGeneric.get(i).getServerOId().compareTo(currentTaskType.getServerOId()) == 0) {
                                controlSelectedTaskTypeOId = i;
                            }
                            i++;
                        }

                        // Se ho un tasktype correttamente selezionato
                        if (controlSelectedTaskTypeOId != -1) {
                            // The selection is applied before the item-selected listener below is
                            // attached.
                            spinner.setSelection(controlSelectedTaskTypeOId, false); // Imposto il default sull'opCheck corretto
                        }
                    }
                    // Each pick of a real type replaces currentTaskType and requests its
                    // checklist; choosing SELECT leaves currentTaskType as it was.
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (position > 0) {
                                currentTaskType = ticketCreateActivity.taskTypeTicket4OpenGeneric.get(position);
                                ResponseSearchChecklistWebApiTaskListener listener = new ResponseSearchChecklistWebApiTaskListener(TicketCreateActivity.this, currentTaskType, ChecklistActivity.FillMode.GENERIC_TICKET);
                                String title = getString(R.string.wait);
                                String message = getString(R.string.loading);
                                BaseWebApiRequest getChecklistRequest = new BaseWebApiRequest();

                                // The listener of this task receives the GENERIC_TICKET fill mode;
                                // a filled checklist returns to onActivityResult under request
                                // code 2408.
                                RequestChecklistWebApiTask task = new RequestChecklistWebApiTask(TicketCreateActivity.this, listener, title, message, currentTaskType.getServerOId());
                                task.execute(getChecklistRequest);
                            }
                        }

                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Shows the checklist action only when the opening spinner is shown; the null
                    // checks cover a menu not yet inflated.
                    Toolbar toolbar = (Toolbar) findViewById(R.id.ticket_create_menu_toolbar);
                    if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.menu_create_ticket_checklist) != null) {
                        toolbar.getMenu().findItem(R.id.menu_create_ticket_checklist).setVisible(true);
                    }
                } else {
                    hideSpinnerOpen();
                }

                // Connectivity is checked again because the answer may arrive after conditions
                // changed since onResume.
                boolean connected = InternetLib.isConnected(ticketCreateActivity);
                // Riempio lo spinner con la lista dei common per il close ticket, se ce n'e almeno uno e si e' connessi
                if (ticketCreateActivity.taskTypeTicket4CloseGeneric.size() > 0 && connected) {
                    showSpinnerClose(ticketCreateActivity.taskTypeTicket4CloseGeneric, true);
                } else {
                    findViewById(R.id.form_ticket_close_tasktype_layout).setVisibility(View.GONE);
                }

            } else { //in caso di fallimento (lista vuota, non sono riuscito a caricare la lista ecc..)

                // When the opening type is mandatory the field stays visible after a failed load,
                // even though its spinner has no entries.
                if (!DomainManager.getDomain().getTaskTypeTicketForTicketGenericMandatory()) {
                    hideSpinnerOpen();
                }
                findViewById(R.id.form_ticket_close_tasktype_layout).setVisibility(View.GONE);

                // An empty result is not reported as an error; any other failure shows the
                // server's message.
                if (response.exitCode != ExitCodes.SearchReturnedNoResults) {
                    ViewLib.showErrorToast(response.exitCodeMessage);
                }
             }
        }

        /**
         * Hides the opening task type field together with the checklist action that depends on it.
         */
        private void hideSpinnerOpen() {
            findViewById(R.id.form_ticket_create_tasktype_layout).setVisibility(View.GONE);
            Toolbar toolbar = (Toolbar) findViewById(R.id.ticket_create_menu_toolbar);

            //se c'è il menu item checklist nel toolbar, lo nasconde
            if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.menu_create_ticket_checklist) != null) {
                toolbar.getMenu().findItem(R.id.menu_create_ticket_checklist).setVisible(false);
            }
        }
    }

    // Listener della ricerca dell'asset via tag
    private class SearchAssetResponseWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<SearchableByTag>> {
        /**
         * Applies the asset found by a tag read to the form.
         */
        private TicketCreateActivity activity;

        public SearchAssetResponseWebApiTaskListener(TicketCreateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(SearchResponseInstance<SearchableByTag> response) {

            // A successful call can still report no results through the exit code, which gets its
            // own not-found message.
            if (response.isSuccess()) {
                //Effettua il controllo sull'exitcode in modo da mostrare un errore appropriato se il tag non è valido
                if (response.exitCode != null && response.exitCode.equals(ExitCodes.SearchReturnedNoResults)) {
                    ViewLib.showErrorToast(getString(R.string.search_oggetto_not_found_message));
                } else {
                    // A tag that resolves to something other than an asset is rejected as not
                    // valid.
                    if(response.result.getAsset()!=null) {
                        // Once set, saveNewTicket sends this asset's OId and any later onResume
                        // takes the asset branch, hiding the opening task type field.
                        activity.assetReferred = response.result.getAsset();

                        TextView assetDescriptionView = (TextView) ResourcesLib.findViewByName(activity, TICKET_CREATE_ASSET_DESCRIPTION_TEXTVIEW);
                        EditText assetDescriptionEdit = (EditText) ResourcesLib.findViewByName(activity, TICKET_CREATE_ASSET_EDIT);
                        assetDescriptionView.setVisibility(View.VISIBLE);
                        // Reads the outer field, which was just set through activity, so the shown
                        // code is the new asset's.
                        assetDescriptionView.setText(assetReferred.getCode());
                        assetDescriptionEdit.setVisibility(View.GONE);
                    }else{
                        ViewLib.showErrorToast(getString(R.string.tag_not_valid));
                    }
                }
            } else {
                // A failed call shows the server's exit message.
                ViewLib.showErrorToast(response.exitCodeMessage);
            }
        }


    }


    /**
     * WebApiTask per l'esecuiozne della request di creazione ticket
     */
    private static class CreateTicketRequestSearchResponseInstanceWebApiTask
                extends WebApiTask<CreateTicketRequest, SearchResponseInstance<Ticket>>{
        /**
         * Static task that sends the complete CreateTicketRequest to the CreateTicket endpoint.
         */
        public CreateTicketRequestSearchResponseInstanceWebApiTask(TicketCreateActivity activity,
                                                                   SearchResponseIWebApiTaskListener listener, String title, String message ) {
            super(activity, listener, SearchResponseInstance.class, null, title, message);
        }
        @Override
        public Call<SearchResponseInstance<Ticket>> makeWebAPICall(WebApiService service,
                                                                   CreateTicketRequest request, Object[] otherParams) {
            return service.CreateTicket(request);
        }

    }

    /**
     * Listener per la creazione del ticket a partire da ticketCreate
     */
    private static class SearchResponseIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Ticket>> {
        /**
         * Holds the activity to finish and to launch TicketActivity from.
         */
        private TicketCreateActivity activity;

        public SearchResponseIWebApiTaskListener(TicketCreateActivity activity) {
            this.activity=activity;
        }
        /**
         * Se la WebApi ha creato il nuovo ticket, recupera il ticket in response e lo invia in input
         * alla TicketActivity.
         * Se la WebApi invece ha riportato un errore, viene mostrato il messaggio di errore in risposta.
         */
        @Override
        public void onResult(SearchResponseInstance<Ticket> response) {
            if (response.isSuccess()) {
                Ticket createdTicket = response.result;
                Intent intent = new Intent(activity, TicketActivity.class);
                // FLAG_ACTIVITY_PREVIOUS_IS_TOP lets the finishing create screen count as the top
                // of the stack while TicketActivity starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                intent.putExtra(CREATED_TICKET, createdTicket);
                ViewLib.showLongToast(App.getInstance().getString(R.string.ticket_create_success_message));
                // finish is called before startActivity, so going back from TicketActivity does
                // not return to this form.
                activity.finish();
                activity.startActivity(intent);
            } else {
                //restituisce il messaggio di errore in risposta
                ViewLib.showErrorToast(response.exitCodeMessage);
            }

        }
    }
}
