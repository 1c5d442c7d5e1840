/*
 * Runs one pass through a task sequence: a map shows the assets of the chosen step, and a spinner
 * lists the steps the user may start now. Picking a step clears the map and loads that step's
 * asset markers. Starting a step asks for an NFC tag, looks up the sequenced task for the scanned
 * asset, and opens a checklist for result; when it returns, the plan and currentStep are reloaded
 * and the spinner and markers are rebuilt. Server calls run as WebApiTask subclasses whose
 * listeners write back into shared fields such as mMap, taskSequence, taskPlanSequenced,
 * currentStep and spinnerSelection. The spinner is built only once mMap is set, because its
 * selection handler clears the map.
 */
package com.selrolix.itouchbase.activities.sequence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.GoToLocationSettingMandatoryDialog;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.nfc.search.ISearchTagListener;
import com.selrolix.common.nfc.search.StandardNfcSearchTagHandler;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.activities.checklist.ChecklistActivity;
import com.selrolix.itouchbase.activities.sequence.map.marker.MapWrapperLayout;
import com.selrolix.itouchbase.activities.sequence.map.marker.OnInfoWindowElemTouchListener;
import com.selrolix.itouchbase.activities.ticket.TicketActivity;
import com.selrolix.itouchbase.activities.ticket.TicketCreateActivity;
import com.selrolix.itouchbase.formsObjects.MapMarker;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.sequences.SequencedChecklist;
import com.selrolix.itouchbase.formsObjects.sequences.TaskPlanSequenced;
import com.selrolix.itouchbase.formsObjects.sequences.TaskSequence;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.services.sequence.SequenceLocationService;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.request.SearchTaskSequencedRequest;
import com.selrolix.itouchbase.webapi.request.TaskPlanAssetMapLocationRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;
import com.selrolix.itouchbase.webapi.response.SearchTaskSequencedResponse;
import com.selrolix.itouchbase.youtouch.TagActions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SequenceActivity extends BaseActivity implements OnMapReadyCallback, Toolbar.OnMenuItemClickListener,ISearchTagListener<TagActions> {


    /**
     * Last position reported to this activity. It is null until a fix arrives, and onResume resets
     * it when GPS logging is on.
     */
    private Location ownerLocation;

    /**
     * Keys shared by the launching intent and the saved-instance bundle, so onCreate reads both
     * sources the same way.
     */
    public static final String TASK_SEQUENCE_TYPE = "TASK_SEQUENCE_TYPE";
    public static final String SELECTED_TASK_SEQUENCE = "SELECTED_TASK_SEQUENCE";
    public static final String CALLING_ASSET_OID="CALLING_ASSET_OID";
    public static final String CURRENT_STEP="CURRENT_STEP";
    /**
     * SEQUENCE_CHECKLIST_CODE is the request code that onActivityResult checks to reload the plan
     * after a checklist.
     */
    public static final int TASKSEQUENCE_CODE = 1021;
    public static final int SEQUENCE_CHECKLIST_CODE = 1407;
    private TaskSequence taskSequence;
    private TaskPlanSequenced taskPlanSequenced;
    /**
     * The step chosen in the spinner, or null while the placeholder entry (server OId -1) is
     * selected.
     */
    private  SequencedChecklist spinnerSelection = null;
    /**
     * Spinner position of the last selection. It is used to reselect by position after the spinner
     * is rebuilt.
     */
    private int spinnerSelectionIndex = 0;
    /**
     * Null until onMapReady. Map-touching code either checks it or runs only after the spinner
     * exists, and the spinner is built after the map.
     */
    private GoogleMap mMap;
    /**
     * Order of the step the sequence has reached; 0 means no step has been done yet. It decides
     * which steps the spinner offers and blocks ticket creation while it is 0.
     */
    private int currentStep;

    /**
     * Server OId of the asset that opened this sequence, or 0 when none was passed. A positive
     * value makes back-press reload that asset before finishing.
     */
    private Long callingAssetServerOId;

    /**
     * Shared by every marker: the info-window adapter points it at whichever marker's window is
     * being drawn.
     */
    private OnInfoWindowElemTouchListener infoButtonListener;

    /**
     * A single inflated view reused as the content of every marker info window; only its title and
     * the listener's marker change.
     */
    private ViewGroup infoMarkerWindow;
    private TextView markerTitle;
    private Button infoMarkerButton;

    public TaskSequence getTaskSequence() {
        return taskSequence;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sequence);

        currentStep=0;

        if( savedInstanceState != null )
        {
            // On re-creation the bundle wins over the intent, so progress made in this screen,
            // such as currentStep, survives a restart.
            taskPlanSequenced = (TaskPlanSequenced) savedInstanceState.getSerializable(TASK_SEQUENCE_TYPE);
            taskSequence = (TaskSequence)savedInstanceState.getSerializable(SELECTED_TASK_SEQUENCE);
            callingAssetServerOId= savedInstanceState.getLong(CALLING_ASSET_OID,0);
            currentStep = savedInstanceState.getInt(CURRENT_STEP);

        }
        else
        {
            // The intent must carry TASK_SEQUENCE_TYPE, because taskPlanSequenced is dereferenced
            // a few lines later.
            taskPlanSequenced=(TaskPlanSequenced) getIntent().getSerializableExtra(TASK_SEQUENCE_TYPE);
            taskSequence=(TaskSequence) getIntent().getSerializableExtra(SELECTED_TASK_SEQUENCE);
            callingAssetServerOId= getIntent().getLongExtra(CALLING_ASSET_OID,0);
            // A fresh start takes the step from the plan itself; later changes come from the
            // checklist reload listener.
            currentStep = taskPlanSequenced.getCurrentStep();
        }


        mMap = null;

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // The map arrives asynchronously in onMapReady, which also builds the spinner, so nothing
        // here may use mMap.
        mapFragment.getMapAsync(this);

        infoMarkerWindow = (ViewGroup) getLayoutInflater().inflate(R.layout.sequence_marker_info, null);
        markerTitle = (TextView) infoMarkerWindow.findViewById(R.id.title);
        infoMarkerButton = (Button) infoMarkerWindow.findViewById(R.id.button);


        // Setting custom OnTouchListener which deals with the pressed state
        // so it shows up
        infoButtonListener = new MarkerElemTouchListener(this);


        // The listener was built from infoMarkerButton, so the button must be found before the
        // listener is created.
        infoMarkerButton.setOnTouchListener(infoButtonListener);


        TextView view = (TextView) findViewById(R.id.sequence_title);

        view.setText(taskPlanSequenced.getDescription());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // With GPS logging on, a new fix is requested on each resume; onLocationChanged then
        // starts the location service.
        if( taskPlanSequenced.isGpsLogEnabled() ) {
            ownerLocation = null;
            handleGPSPosition();
        }
    }

    @Override
    protected void onStartGpsDisabled() {

        // Shown in place of the base class's handling when GPS is off, so the user is sent to the
        // location settings.
        GoToLocationSettingMandatoryDialog frag = new GoToLocationSettingMandatoryDialog();
        frag.show(getSupportFragmentManager(), "");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TASK_SEQUENCE_TYPE, taskPlanSequenced);
        outState.putSerializable(SELECTED_TASK_SEQUENCE, taskSequence);
        // callingAssetServerOId is always set in onCreate from a primitive getter with default 0,
        // so unboxing it here does not meet null.
        outState.putLong(CALLING_ASSET_OID, callingAssetServerOId);
        outState.putInt(CURRENT_STEP, currentStep);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {



        // The menu is inflated into the layout's own toolbar rather than into the passed Menu, and
        // clicks come back through onMenuItemClick.
        Toolbar toolbar = (Toolbar) findViewById(R.id.sequence_menu_toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.inflateMenu(R.menu.sequence_main_menu);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.bringToFront();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        boolean ret = super.onPrepareOptionsMenu( menu );

        Toolbar toolbar = (Toolbar) findViewById(R.id.sequence_menu_toolbar);

        return ret;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();

        // Each item id is tested in its own if, but only one id can match a given item.
        if (id == R.id.sequence_step_start  ) {

            startNextStep();

        }
        if (id == R.id.sequence_save  ) {

            saveExecutedSequence();

        }

        if (id == R.id.sequence_current_gps  ) {
            super.handleGPSPosition();

        }

        if (id == R.id.sequence_open_ticket  ) {

            // A ticket can only be opened once at least one step has been reached; the same rule
            // guards ticket creation from a map marker.
            if( currentStep == 0 )
            {
                ViewLib.showErrorToast(getString(R.string.noStep));
            }
            else {

                Intent intent = new Intent(App.getInstance(), TicketCreateActivity.class);
                intent.putExtra("ENABLE_TAG_SEARCH", true);

                startActivity(intent);
            }
        }

        if (id == R.id.sequence_list_ticket  ) {
            searchSequenceTicket();
        }

        // After handling, the item is still passed to the base options handling, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server for tickets tied to this sequence and the current user, then opens
     * TicketActivity with the list.
     */
    private void searchSequenceTicket() {



        SearchSequenceTicketWebApiTaskListener listener = new SearchSequenceTicketWebApiTaskListener(this);
        String loginLabel = getString(R.string.wait);
        String operationName = getString(R.string.loading);

        BaseWebApiRequest request = new BaseWebApiRequest();

        Object[] params = new Object[2];
        // Parameters travel as an untyped array; makeWebAPICall casts each one back to Long, so
        // every slot must hold a Long. 0L stands for no logged-in user.
        params[0] = taskSequence.getServerOId();

        if( LoginManager.getCurrentUser() != null )
            params[1] = LoginManager.getCurrentUser().serverOId;
        else
            params[1] = 0L;

        WebApiTask<BaseWebApiRequest,  SearchResponseList<Ticket>> task = new WebApiTask<BaseWebApiRequest,  SearchResponseList<Ticket>>(
                this, listener, SearchResponseList.class, null, loginLabel, operationName, params) {
            @Override
            public Call<SearchResponseList<Ticket>> makeWebAPICall(WebApiService apiService, BaseWebApiRequest params, Object[] objectsParameter) {
                return apiService.SearchSequenceTicket(params.getAuthInfo(), (Long)objectsParameter[0], (Long)objectsParameter[1]);
            }
        };
        task.execute(request);

    }


    /**
     * Sends the finished sequence to the server with the sequence, user and calling-asset OIds. On
     * success the listener returns the updated asset as this activity's result and finishes.
     */
    private void saveExecutedSequence() {


        SaveExecutedSequenceWebApiTaskListener listener = new SaveExecutedSequenceWebApiTaskListener(this);
        String loginLabel = getString(R.string.wait);
        String operationName = getString(R.string.loading);

        BaseWebApiRequest request = new BaseWebApiRequest();

        Object[] params = new Object[3];
        params[0] = taskSequence.getServerOId();

        if( LoginManager.getCurrentUser() != null )
            params[1] = LoginManager.getCurrentUser().serverOId;
        else
            params[1] = 0L;

        params[2] = callingAssetServerOId;

        WebApiTask<BaseWebApiRequest,  SearchResponseInstance<Asset>> task = new WebApiTask<BaseWebApiRequest,  SearchResponseInstance<Asset>>(
                this, listener, SearchResponseInstance.class, null, loginLabel, operationName, params) {
            @Override
            public Call<SearchResponseInstance<Asset>> makeWebAPICall(WebApiService apiService, BaseWebApiRequest params, Object[] objectsParameter) {
                return apiService.SaveExecutedSequence(params.getAuthInfo(), (Long)objectsParameter[0], (Long)objectsParameter[1], (Long)objectsParameter[2]);
            }
        };
        task.execute(request);

    }

    /**
     * Static and holding the activity explicitly, so the web task keeps only the reference given
     * here.
     */
    private static class SearchSequenceTicketWebApiTaskListener implements IWebApiTaskListener<SearchResponseList<Ticket>>
    {
        SequenceActivity sequenceActivity;

        public SearchSequenceTicketWebApiTaskListener(SequenceActivity sequenceActivity)
        {
            this.sequenceActivity = sequenceActivity;
        }
        @Override
        public void onResult(SearchResponseList<Ticket> searchResponseList) {

            if (searchResponseList.isSuccess()) {


                Intent intent = new Intent(sequenceActivity, TicketActivity.class);
                // The results are copied into an ArrayList so they can be placed in the intent
                // extra.
                intent.putExtra("LIST_TICKETS",new ArrayList<Ticket>(searchResponseList.results));
                sequenceActivity.startActivity(intent);


            } else {

                ViewLib.showErrorToast(searchResponseList.exitCodeMessage);
            }
        }
    }
    /**
     * Also used by refreshOpeningAsset. Either way, a successful call becomes RESULT_OK with
     * UPDATED_OBJECT, stops the location service and closes the activity.
     */
    private class SaveExecutedSequenceWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Asset>>
    {
        SequenceActivity sequenceActivity;

        public SaveExecutedSequenceWebApiTaskListener(SequenceActivity sequenceActivity)
        {
            this.sequenceActivity = sequenceActivity;
        }
        @Override
        public void onResult(SearchResponseInstance<Asset> searchResponseInstance) {

            if (searchResponseInstance.isSuccess()) {

                Intent resultIntent = new Intent();
                resultIntent.putExtra("UPDATED_OBJECT", searchResponseInstance.result);

                sequenceActivity.setResult(Activity.RESULT_OK, resultIntent);



                // The location service is stopped before finishing, so GPS logging does not
                // outlive the sequence.
                SequenceLocationService.stop(sequenceActivity);

                sequenceActivity.finish();


            } else {

                // On failure only a toast is shown, and the activity stays open.
                ViewLib.showErrorToast(searchResponseInstance.exitCodeMessage);
            }
        }
    }
    @Override
    public void onBackPressed() {

        // With a calling asset, back-press does not close the screen directly: it reloads the
        // asset, and the shared save listener finishes the activity on success. A failed reload
        // leaves the screen open.
        if( callingAssetServerOId > 0)
            refreshOpeningAsset();

        else
            {

                SequenceLocationService.stop(this);

                super.onBackPressed();
            }
    }

    /**
     * Reuses AssetActivity's lookup-by-OId task with the save listener, so the reloaded asset is
     * handed back to the caller as the result.
     */
    private void refreshOpeningAsset() {

        SaveExecutedSequenceWebApiTaskListener listener = new SaveExecutedSequenceWebApiTaskListener(this);
        String loginLabel = getString(R.string.wait);
        String operationName = getString(R.string.loading);

        BaseWebApiRequest request = new BaseWebApiRequest();

        Object[] params = new Object[1];

        params[0] = callingAssetServerOId;


        AssetActivity.BaseWebApiSearchAssetByOIdWebApiTask task = new AssetActivity.BaseWebApiSearchAssetByOIdWebApiTask( this, listener, loginLabel, operationName, params);

        task.execute(request);


    }

    @Override
    public void updateUI() {

    }


    /**
     * Invoked for each fix while this activity is registered for updates; removeUpdates(this) in
     * this file stops it.
     */
    @Override
    public void onLocationChanged(Location location) {

        hideGpsProgressDialog();
        ownerLocation = location;

        // With GPS logging, each fix starts the location service unless the activity is finishing.
        // Without it, one fix centres the map and updates stop, since only the initial position is
        // needed.
        if( taskPlanSequenced.isGpsLogEnabled() ) {
            if( !this.isFinishing() )
                SequenceLocationService.start( this  );

        }
        else {
            moveMapCameraToOwnerLocation();

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(this);
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A hybrid map with all gestures, no map toolbar and no indoor maps.
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setIndoorEnabled(false);

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The last network fix may be null. moveMapCameraToOwnerLocation then leaves the camera
        // alone until onLocationChanged supplies a position.
        ownerLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        moveMapCameraToOwnerLocation();


        final MapWrapperLayout mapWrapperLayout = (MapWrapperLayout)this.findViewById(R.id.map_wrapper_layout);
        // MapWrapperLayout initialization
        // 39 - default marker height
        // 20 - offset between the default InfoWindow bottom edge and it's content bottom edge
        mapWrapperLayout.init(mMap, getPixelsFromDp(this, 39 + 20));

        final MarkerInfoWindowAdapter w = new MarkerInfoWindowAdapter(mapWrapperLayout);
        // Info windows are drawn by MarkerInfoWindowAdapter, which fills the shared
        // infoMarkerWindow.
        mMap.setInfoWindowAdapter(w);

        // The steps are listed once the map is ready, since choosing one clears and fills the map.
        populateSequenceSpinner();
    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating. For example, 59
     * dp at density 1.5 gives 88.5 + 0.5 = 89.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    /**
     * Does nothing until both the map and a position exist, so it is safe to call from either
     * onMapReady or a location fix.
     */
    private void moveMapCameraToOwnerLocation() {


        if( mMap != null ) {
            if( ownerLocation != null ) {
                LatLng myCoordinates;
                myCoordinates = new LatLng(ownerLocation.getLatitude(), ownerLocation.getLongitude());



                // Centring and zooming are two separate camera moves: the first keeps the zoom,
                // the second sets zoom 18 around the new centre.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(myCoordinates));

                mMap.moveCamera(CameraUpdateFactory.zoomTo((float) 18));


            }
        }
    }

    /**
     * Builds the list of steps the user may pick and attaches it, with a selection handler, to the
     * spinner. The steps are read in the order getSequence() returns them.
     */
    private void populateSequenceSpinner() {

        List<SequencedChecklist> spinnerArray =  new ArrayList<SequencedChecklist>();

        for(SequencedChecklist sequencedChecklist : taskPlanSequenced.getSequence() ) {

            // Once a step has been reached, no step with a higher order than currentStep is
            // offered; the loop stops at the first one.
            if( currentStep > 0 )
                if( sequencedChecklist.getOrder() > currentStep )
                    break;

            spinnerArray.add(sequencedChecklist);

            // A blocking mandatory step at or after currentStep is still offered, but nothing
            // after it. Example with currentStep 0 and orders 1 (optional), 2 (mandatory,
            // BlockIfMissingTasks), 3: steps 1 and 2 are listed and the loop stops before 3.
            if( currentStep <= sequencedChecklist.getOrder() )
                if( sequencedChecklist.isMandatory() && sequencedChecklist.getMandatoryBehaviour() == Enums.TaskPlanSequenceMandatoryBehaviour.BlockIfMissingTasks )
                    break;
        }

        // Placeholder entry at position 0. A server OId of -1 marks it as no step, both here and
        // in every later check.
        SequencedChecklist selectSequencedChecklist = new SequencedChecklist();
        selectSequencedChecklist.setChecklistTitle(getString(R.string.spinner_item_SELECT));
        selectSequencedChecklist.setCheckListServerOId(-1L);

        spinnerArray.add(0,selectSequencedChecklist);

        ArrayAdapter<SequencedChecklist> adapter =
            new ArrayAdapter<SequencedChecklist>(this,
                    R.layout.location_spinner_item, spinnerArray){

                // Each row shows the checklist title rather than the object's toString.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v =  super.getView(position, convertView, parent);

                    SequencedChecklist location = getItem(position);

                    TextView textView = (TextView) v ;

                    textView.setText( location.getChecklistTitle() );

                    return v;
                }


                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v =  super.getDropDownView(position, convertView, parent);
                    SequencedChecklist sequencedChecklist = getItem(position);

                    TextView item = (TextView) v;

                    // Dropdown colours: red for mandatory steps, green for optional ones, white
                    // for the placeholder.
                    if( sequencedChecklist.getCheckListServerOId() != -1L )
                        if( sequencedChecklist.isMandatory() )
                            item.setBackgroundColor( getResources().getColor( R.color.lightred ) );
                        else
                            item.setBackgroundColor( getResources().getColor(R.color.lightgreen ));
                    else
                            item.setBackgroundColor( getResources().getColor(R.color.white));

                    item.setText(sequencedChecklist.getChecklistTitle());

                    final TextView finalItem1 = item;
                    // setSingleLine(false) is posted rather than called directly, so it runs after
                    // this view has been returned and laid out, letting long titles wrap.
                    item.post(new Runnable() {
                        @Override
                        public void run() {
                            finalItem1.setSingleLine(false);
                        }
                    });

                    return v;
                }

            };
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        Spinner itemSpinner = (Spinner) findViewById(R.id.next_task_spinner);
        itemSpinner.setAdapter(adapter);
        itemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                spinnerSelectionIndex = position;
                SequencedChecklist selection = (SequencedChecklist) parent.getItemAtPosition(position);

                // The placeholder clears spinnerSelection, so startNextStep refuses to start
                // anything.
                if( selection.getCheckListServerOId() != -1L )
                    spinnerSelection = selection;
                else
                    spinnerSelection = null;

                // Each selection removes all markers first, so only the chosen step's assets are
                // shown. This requires mMap to be non-null, which is why the spinner is built
                // after the map.
                mMap.clear();

                if( selection.getCheckListServerOId() != -1L )
                    addMarkers(selection.getTaskPlanServerOId(),taskSequence.getServerOId());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Reselects by the stored position, not by the step object, so after a rebuild it picks
        // whatever step now sits at that index.
        if( spinnerSelection != null )
         if( spinnerSelection.getCheckListServerOId() != -1L )
            itemSpinner.setSelection(spinnerSelectionIndex);

    }

    /**
     * Fetches the map locations of the assets in a task plan within this sequence. The request
     * object carries both OIds, so no extra parameter array is passed.
     */
    private void addMarkers( Long taskPlanOid,Long taskSequenceOid ) {



        SearchResponseListMapMarker listener = new SearchResponseListMapMarker(this);



        String loginLabel = getString(R.string.wait);
        String operationName = getString(R.string.search_asset_request);

        TaskPlanAssetMapLocationRequest request = new TaskPlanAssetMapLocationRequest();

        request.setTaskPlanOid(taskPlanOid);
        request.setTaskSequenceOid(taskSequenceOid);

        WebApiTask<TaskPlanAssetMapLocationRequest,  SearchResponseList<MapMarker>> task = new WebApiTask<TaskPlanAssetMapLocationRequest,  SearchResponseList<MapMarker>>(
                this, listener, SearchResponseList.class, null, loginLabel, operationName, null) {
            @Override
            public Call<SearchResponseList<MapMarker>> makeWebAPICall(WebApiService apiService, TaskPlanAssetMapLocationRequest params, Object[] objectsParameter) {
                return apiService.GetTaskPlanAssetMapLocation(params);
            }
        };
        task.execute(request);
    }

    private static class SearchResponseListMapMarker implements IWebApiTaskListener<SearchResponseList<MapMarker>> {

        SequenceActivity sequenceActivity;
        public SearchResponseListMapMarker(SequenceActivity sequenceActivity) {
            this.sequenceActivity = sequenceActivity;
        }

        @Override
        public void onResult(SearchResponseList<MapMarker> searchResponseList) {
            // A successful but empty list is handled like a failure, except that no server message
            // is added to the warning.
            if (searchResponseList.isSuccess() && searchResponseList.results.size() > 0) {

                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (MapMarker mapMarker : searchResponseList.results) {

                    LatLng coordinates = new LatLng(mapMarker.getCoordinate().getLatitude(), mapMarker.getCoordinate().getLongitude());

                    sequenceActivity.mMap.addMarker(new MarkerOptions()
                            .position(coordinates)
                            .title(" " + mapMarker.getDescription())
                            .snippet( "" + mapMarker.getServerOId())
                            .icon(BitmapDescriptorFactory.defaultMarker(mapMarker.getColor()*30)));
                    builder.include(coordinates);
                }
                final LatLngBounds bounds = builder.build();
                // The camera animates to fit every marker, with 200 px of padding around the
                // bounds.
                final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
                sequenceActivity.mMap.animateCamera(cu);
            }
            else
            {
                String errMsg = sequenceActivity.getString(R.string.bom_not_available);
                ViewLib.showWarningToast(searchResponseList.isSuccess() ?  errMsg  : (errMsg + " - " + searchResponseList.exitCodeMessage));

            }
        }
    }

    /**
     * Needs a real step selected. It then starts an NFC tag search whose result arrives in
     * onSearchTagResult with the action SequenceActivity_ReadTagForStartingChecklist.
     */
    public void startNextStep() {

        if( spinnerSelection == null ) {
            ViewLib.showErrorToast(getString(R.string.select_next_task));
            return;
        }

        String message = getString(R.string.read_to_start_sequence) + spinnerSelection.getChecklistTitle();

        StandardNfcSearchTagHandler<TagActions> searchTagHandler = new StandardNfcSearchTagHandler<TagActions>();

        searchTagHandler.searchTag(this, TagActions.SequenceActivity_ReadTagForStartingChecklist,message);

    }

    /**
     * Only the checklist-start action is handled. spinnerSelection is read here because
     * startNextStep checked it was non-null before starting the search.
     */
    @Override
    public void onSearchTagResult(final String searchedUuid, Tag tag, TagActions actionObjectParam) {

        switch (actionObjectParam ) {
            case SequenceActivity_ReadTagForStartingChecklist: {
                SearchResponseInstanceIWebApiTaskListener listener = new SearchResponseInstanceIWebApiTaskListener(this);

                String loginLabel = getString(R.string.wait);
                String operationName = getString(R.string.search_asset_request);

                SearchTaskSequencedRequest request = new SearchTaskSequencedRequest();
                request.setAssetUUid(searchedUuid);
                request.setTaskPlanOid(spinnerSelection.getTaskPlanServerOId());
                // The sequenced task is identified by the scanned asset UUID, the selected step's
                // task plan, the sequence's next execution time and the sequence OId.
                request.setSequenceTime(taskSequence.getNextExecution());
                request.setTaskSequenceOid(taskSequence.getServerOId());

                WebApiTask<SearchTaskSequencedRequest, SearchTaskSequencedResponse> task = new WebApiTask<SearchTaskSequencedRequest, SearchTaskSequencedResponse>(
                        this, listener, SearchTaskSequencedResponse.class, null, loginLabel, operationName, null) {
                    @Override
                    public Call<SearchTaskSequencedResponse> makeWebAPICall(WebApiService apiService, SearchTaskSequencedRequest params, Object[] objectsParameter) {
                        return apiService.SearchTaskSequencedByAssetOId(params);
                    }
                };
                task.execute(request);
                break;
            }
        }
    }

    private static class SearchResponseInstanceIWebApiTaskListener implements IWebApiTaskListener<SearchTaskSequencedResponse> {
        SequenceActivity sequenceActivity;
        public SearchResponseInstanceIWebApiTaskListener(SequenceActivity sequenceActivity){
            this.sequenceActivity = sequenceActivity;
        }
        @Override
        public void onResult(SearchTaskSequencedResponse searchTaskSequencedResponse) {
            if( searchTaskSequencedResponse.isSuccess() ) {

                // A sequence with server OId 0 takes the OId of the task the server returned.
                // Later calls such as save, ticket listing and the reload then address that
                // sequence.
                if( sequenceActivity.taskSequence.getServerOId() == 0L ) {
                    sequenceActivity.taskSequence.setServerOId(searchTaskSequencedResponse.task.getTaskSequenceServerOId());
                }

                Intent intent = new Intent(App.getInstance(), ChecklistActivity.class);
                intent.putExtra("CHECKLIST_INFO", searchTaskSequencedResponse.checklist);
                intent.putExtra("REFERRED_ASSET", searchTaskSequencedResponse.referredAsset);
                intent.putExtra("SELECTED_TASK", searchTaskSequencedResponse.task);
                intent.putExtra("FILL_MODE", ChecklistActivity.FillMode.TASK_SEQUENCE);
                intent.putExtra("CHECKLIST_INFO_INITIAL", searchTaskSequencedResponse.initialStepChecklistTask);
                intent.putExtra("CHECKLIST_INFO_FINAL", searchTaskSequencedResponse.finalStepChecklistTask);
                // Started for result with SEQUENCE_CHECKLIST_CODE, so returning from the checklist
                // triggers the plan reload in onActivityResult.
                sequenceActivity.startActivityForResult(intent, SEQUENCE_CHECKLIST_CODE);
            }
            else
                ViewLib.showErrorToast(searchTaskSequencedResponse.exitCodeMessage);
        }
    }







    /**
     * Returning null from getInfoWindow makes the map keep its default window frame and ask
     * getInfoContents for the inner view.
     */
    private class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final MapWrapperLayout mapWrapperLayout;
        public MarkerInfoWindowAdapter(MapWrapperLayout mapWrapperLayout) {
            this.mapWrapperLayout = mapWrapperLayout;
        }

        @Override
        public View getInfoWindow(Marker marker) {

            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            // The shared content view is refilled for this marker, and the touch listener is
            // pointed at it, so the button acts on the marker whose window is open.
            markerTitle.setText(marker.getTitle());
            infoButtonListener.setMarker(marker);

            mapWrapperLayout.setMarkerWithInfoWindow(marker, infoMarkerWindow);

            return infoMarkerWindow;
        }

    }

    /**
     * Handles the info-window button, which creates a ticket on the asset behind the marker. The
     * asset is looked up by the OId stored in the marker snippet.
     */
    private static class MarkerElemTouchListener extends OnInfoWindowElemTouchListener {
        SequenceActivity activity;


        public MarkerElemTouchListener(SequenceActivity activity) {
            super(activity.infoMarkerButton, activity.getResources().getDrawable(R.color.lightgray), activity.getResources().getDrawable(R.color.gray));
            this.activity = activity;
        }

        @Override
        protected void onClickConfirmed(View v, Marker marker) {



            // As with the toolbar ticket item, tickets are refused until the sequence has reached
            // a step.
            if( activity.currentStep == 0 )
            {
                ViewLib.showErrorToast(activity.getString(R.string.noStep));
                return;
            }

            SearchAssetResponseListener listener = new SearchAssetResponseListener(activity);
            String loginLabel = activity.getString(R.string.wait);
            String operationName = activity.getString(R.string.loading);

            BaseWebApiRequest request = new BaseWebApiRequest();

            Object[] params = new Object[1];

            params[0] = Long.parseLong(marker.getSnippet());


            AssetActivity.BaseWebApiSearchAssetByOIdWebApiTask task = new AssetActivity.BaseWebApiSearchAssetByOIdWebApiTask(activity, listener, loginLabel, operationName, params);

            task.execute(request);
        }
    }

    /**
     * Opens ticket creation for the found asset and passes this sequence's server OId with it.
     */
    private static class SearchAssetResponseListener implements IWebApiTaskListener<SearchResponseInstance<Asset>>
    {
        SequenceActivity activity;

        public SearchAssetResponseListener(SequenceActivity  activity)
        {
            this.activity = activity;
        }
        @Override
        public void onResult(SearchResponseInstance<Asset> searchResponseInstance) {

            if( searchResponseInstance.isSuccess() ) {
                Intent intent = new Intent(App.getInstance(), TicketCreateActivity.class);

                intent.putExtra( "TICKET_ON_ASSET", searchResponseInstance.result);


                intent.putExtra( "SEQUENCE_REFERRED", activity.taskSequence.getServerOId());

                activity.startActivity(intent);
            }
            else
                ViewLib.showErrorToast(searchResponseInstance.exitCodeMessage);

        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Location updates stop while paused; onResume asks for a position again only when GPS
        // logging is on.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(this);
    }

    /**
     * Reports only failures; a successful result gives no visible feedback.
     */
    public  static class HiddenResponseWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Boolean>>
    {
        public HiddenResponseWebApiTaskListener()
        {

        }

        @Override
        public void onResult(SearchResponseInstance<Boolean> searchResponseResult) {

            if( !searchResponseResult.isSuccess() )
                ViewLib.showErrorToast(searchResponseResult.exitCodeMessage);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Runs on any return from the checklist, whatever the result code, and reloads the plan so
        // currentStep follows the server's state.
        if( requestCode ==  SEQUENCE_CHECKLIST_CODE  ) {

            SearchSequenceTaskResponseListener listener = new SearchSequenceTaskResponseListener(this);

            String loginLabel = getString(R.string.wait);
            String operationName = getString(R.string.loading);

            BaseWebApiRequest request = new BaseWebApiRequest();

            Object[] params = new Object[1];

            params[0] = taskSequence.getServerOId();

            WebApiTask<BaseWebApiRequest, SearchResponseInstance<TaskPlanSequenced>> task = new WebApiTask<BaseWebApiRequest, SearchResponseInstance<TaskPlanSequenced>>(
                    this, listener, SearchResponseInstance.class, null, loginLabel, operationName, params) {
                @Override
                public Call<SearchResponseInstance<TaskPlanSequenced>> makeWebAPICall(WebApiService apiService, BaseWebApiRequest params, Object[] objectsParameter) {
                    // The current user's OId is read when the call is built, not when the task is
                    // created.
                    return apiService.SearchTaskSequencedByOId(params.getAuthInfo(), (Long) objectsParameter[0], LoginManager.getCurrentUser().serverOId);
                }
            };
            task.execute(request);
        }


    }

    private static class SearchSequenceTaskResponseListener implements IWebApiTaskListener<SearchResponseInstance<TaskPlanSequenced>> {
        SequenceActivity activity;
        public SearchSequenceTaskResponseListener(SequenceActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onResult(SearchResponseInstance<TaskPlanSequenced> objectsResult) {

            if( objectsResult.isSuccess() ) {
                // On success, the server's plan and its current step replace the local ones.
                activity.taskPlanSequenced = objectsResult.result;
                activity.currentStep = objectsResult.result.getCurrentStep();
            }
            else {
                ViewLib.showErrorToast(objectsResult.exitCodeMessage);
                // Without the server's answer, the step is advanced locally from the selection: if
                // currentStep equals the selected order it moves one past it, otherwise it jumps
                // to that order. For example, currentStep 2 with order 2 selected becomes 3, and
                // currentStep 0 with order 3 selected becomes 3.
                if( activity.spinnerSelection != null ) {
                    if( activity.currentStep == activity.spinnerSelection.getOrder() )
                        activity.currentStep++;
                    else
                        activity.currentStep = activity.spinnerSelection.getOrder();
                }
            }

            // Old markers are cleared and the spinner rebuilt, so the list reflects the new
            // currentStep. Markers for the previous selection are then requested again. Before the
            // map is ready there is neither: onMapReady builds the spinner from the new step.
            if( activity.mMap != null ) {
                activity.mMap.clear();
                activity.populateSequenceSpinner();

                if( activity.spinnerSelection != null && activity.spinnerSelection.getCheckListServerOId() != -1L )
                    activity.addMarkers(activity.spinnerSelection.getTaskPlanServerOId(),activity.taskSequence.getServerOId());
            }


        }
    }
}
