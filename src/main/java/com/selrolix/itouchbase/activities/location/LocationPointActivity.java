/*
 * Lets the user pick a location by walking a tree of location definitions and locations stored in
 * the local database. Each tree level is one row holding a definition spinner and a location
 * spinner. Choosing a location appends a row for the next level, and changing an earlier row drops
 * every row below it, so rows, levelCount and the container's children change together and each
 * row's level text holds its index. Coordinates and a tag orientation come from the launching
 * intent, the GPS handler or IndoorMapActivity, and any spinner change clears them. Saving returns
 * the chosen location, coordinates and orientation as the activity result.
 */
package com.selrolix.itouchbase.activities.location;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.DbLocation;
import com.selrolix.itouchbase.database.DbLocationDao;
import com.selrolix.itouchbase.database.DbLocationDefinition;
import com.selrolix.itouchbase.database.DbLocationDefinitionDao;
import com.selrolix.itouchbase.database.code.DbLocationDefinitionEx;
import com.selrolix.itouchbase.database.code.DbLocationEx;
import com.selrolix.itouchbase.database.enums.SelroLixLocationType;
import com.selrolix.itouchbase.database.enums.TagOrientation;
import com.selrolix.itouchbase.formsObjects.GpsLocation;
import com.selrolix.itouchbase.formsObjects.LocationPoint;
import com.selrolix.itouchbase.formsObjects.TupleXY;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.login.ObjectPermission;
import com.selrolix.itouchbase.managers.login.TypePermission;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.localization.map.MapHandler;
import com.selrolix.localization.map.MapHandlerHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LocationPointActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Saved point from the launching intent, used by onCreate to rebuild one row per level. In
     * each hierarchy entry, the Long in the outer X pair's X is a definition server id, and the
     * Long in the outer Y pair's X is a location server id; the String parts are not read here.
     */
    LocationPoint objectLocationPoint;
    /**
     * Built anew for each floor-map request in requestLocationMap and handed to MapHandler.
     */
    private MapHandlerHelper mapHandlerHelper;
    public static final String LOCATION_POINT = "locationPoint";
    public static final String SPATIAL_COORDINATE = "spatial_coordinate";
    /**
     * Result extra keys written by saveLocationAndFinish. ORIENTATION is used for the incoming
     * intent extra, for the result and for the IndoorMapActivity reply.
     */
    public static final String UPDATED_LOCATION = "UPDATED_LOCATION";
    public static final String UPDATED_GPS_LOCATION = "UPDATED_GPS_LOCATION";
    public static final String ORIENTATION = "orientation";
    public static final String TAG_PRESENT = "tagPresent";
    public static final int POSITION_CODE=1020;
    public static final String Object="object";
    /**
     * Bundle key written by onSaveInstanceState and checked in onCreate so that a recreated
     * instance closes.
     */
    private static final String BACKGROUND = "background";
    private DbLocationDefinitionDao dbLocationDefinitionDao;
    private DbLocationDao dbLocationDao;
    /**
     * Number of rows currently shown. It is also the level text given to the next row built, so a
     * new row's level equals the index it takes in the container once appended.
     */
    private Integer levelCount = 0;
    /**
     * Rows in the same order as the container's children; mapButtonEnabled and
     * saveLocationAndFinish scan it to read each row's chosen location.
     */
    private ArrayList<LocationRowLayout> rows = new ArrayList<LocationRowLayout>();
    /**
     * Location returned on save: the last row, in order, whose location spinner points past the
     * placeholder.
     */
    private DbLocation toSend;
    /**
     * Coordinates shown under the rows. After an indoor-map pick it holds floor x in latitude and
     * floor y in longitude, which is also how MyMapProcessCallBack sends them back to the map.
     */
    private GpsLocation objectLocation;
    /**
     * Recomputed on every mapButtonEnabled call; when non-null, the save-and-continue item opens
     * the indoor floor map instead of the GPS map.
     */
    private DbLocation locationWithIPSFloorMap;
    /**
     * NotAvailable hides the orientation text; any spinner change resets the field to it.
     */
    private TagOrientation orientation = TagOrientation.NotAvailable;
    /**
     * Four decimals, e.g. 45.123456 formats as 45.1235, with the default locale's decimal
     * separator.
     */
    public static final String LAT_LANG_FORMAT = "%.4f";
    private static final String LOCATION_DEF_LAYOUT = "location_definition";
    /**
     * Set by any spinner change or coordinate update; while true, onBackPressed asks for
     * confirmation instead of leaving.
     */
    private boolean modified;
    /**
     * Request code used to start IndoorMapActivity; onActivityResult accepts only results carrying
     * it.
     */
    private static final int POINT_SELECTION_REQUEST = 1000;
    /**
     * Forwarded to IndoorMapActivity, which also receives the current orientation only while this
     * is true.
     */
    private boolean tagged;


    /**
     * Builds the rows and the coordinate and orientation texts from the intent extras. With a
     * saved point, each hierarchy level becomes a row with both spinners preselected, plus one
     * empty row when the last definition has a child definition. Without a saved point, a single
     * root row is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by its resource name through ResourcesLib.
        setContentView(ResourcesLib.findLayoutIdByName(this, LOCATION_DEF_LAYOUT));
        final LinearLayout layoutContainerPoint = (LinearLayout) findViewById(R.id.container_location_point);
        final LinearLayout gpsContainer = (LinearLayout) findViewById(R.id.container_gps_descr);

        final TextView txtLat = (TextView) gpsContainer.findViewById(R.id.location_gps_lat);
        final TextView txtLog = (TextView) gpsContainer.findViewById(R.id.location_gps_long);
        final TextView txtOrientation = (TextView) findViewById(R.id.orientation_text);
        txtOrientation.setText(R.string.orientation_label);

        //Recreated after having been in background: close instead of restoring
        if ((savedInstanceState != null) && savedInstanceState.getBoolean(BACKGROUND, false)) {
            // finish() does not end this method, so the rest of onCreate still builds the screen
            // before the activity closes.
            finish();
        }

        // Any of these extras may be absent: the coordinates, the point and the orientation then
        // read as null, and tagged reads as false.
        objectLocation = (GpsLocation) (getIntent().getSerializableExtra(SPATIAL_COORDINATE));
        objectLocationPoint = (LocationPoint) (getIntent().getSerializableExtra(LOCATION_POINT));
        orientation = (TagOrientation) getIntent().getSerializableExtra(ORIENTATION);
        tagged = (boolean) getIntent().getBooleanExtra(TAG_PRESENT, false);

        // DAOs used by every query below and by the spinner listeners.
        dbLocationDefinitionDao = DbLocationDefinitionEx.getInstance().getDao();
        dbLocationDao = DbLocationEx.getInstance().getDao();

        //Definizione testo descrizione Gps
        if (objectLocation != null) {
            // With coordinates, each label is followed by its value, e.g. latitude 45.123456 shows
            // as the label plus " 45.1235". Without them, only the labels show; both texts stay
            // visible either way.
            txtLat.setText(getString(R.string.location_gps_lat_label) + " " + String.format(LAT_LANG_FORMAT, objectLocation.getLatitude()));
            txtLog.setText(getString(R.string.location_gps_log_label) + " " + String.format(LAT_LANG_FORMAT, objectLocation.getLongitude()));
            txtLat.setVisibility(View.VISIBLE);
            txtLog.setVisibility(View.VISIBLE);
        } else {
            txtLat.setText(getString(R.string.location_gps_lat_label));
            txtLog.setText(getString(R.string.location_gps_log_label));
            txtLat.setVisibility(View.VISIBLE);
            txtLog.setVisibility(View.VISIBLE);
        }

        //definizione orientamento
        if (orientation != null && orientation!=TagOrientation.NotAvailable) {
            // Each assignment below keeps the previous text unless its direction matches, so at
            // most one label is chosen; an unmatched value leaves the text empty.
            String orientationString = "";

            orientationString = (orientation == TagOrientation.North) ? getString(R.string.north_label) : orientationString;
            orientationString = (orientation == TagOrientation.NorthEast) ? getString(R.string.northEast_label) : orientationString;
            orientationString = (orientation == TagOrientation.East) ? getString(R.string.east_label) : orientationString;
            orientationString = (orientation == TagOrientation.SouthEast) ? getString(R.string.southEast_label) : orientationString;
            orientationString = (orientation == TagOrientation.South) ? getString(R.string.south_label) : orientationString;
            orientationString = (orientation == TagOrientation.SouthWest) ? getString(R.string.southWest_label) : orientationString;
            orientationString = (orientation == TagOrientation.West) ? getString(R.string.west_label) : orientationString;
            orientationString = (orientation == TagOrientation.NorthWest) ? getString(R.string.northWest_label) : orientationString;

            txtOrientation.setText(getString(R.string.orientation_label) + " " + orientationString);
            txtOrientation.setVisibility(View.VISIBLE);
        }else{
            // A null orientation from the intent also lands here and is normalised to
            // NotAvailable, so later comparisons need no null check.
            txtOrientation.setVisibility(View.GONE);
            orientation = TagOrientation.NotAvailable;
        }

        //Restore dei dati e costruzione della riga successiva
        if (objectLocationPoint != null) {

            // Entry i describes level i. Rows are built in order, so levelCount equals i on each
            // pass.
            List<TupleXY<TupleXY<Long, String>, TupleXY<Long, String>>>
                    locationHierarchy = objectLocationPoint.getLocationHierarchy();

            // A null or empty hierarchy builds no row in this branch.
            if (locationHierarchy != null && locationHierarchy.size() > 0) {

                for (int i = 0; i < locationHierarchy.size(); i++) {
                    final LocationRowLayout row = new LocationRowLayout(LocationPointActivity.this);
                    DbLocationDefinition locationDefinitionSelectedInitial = null;
                    DbLocation selectedLocationInitial = null;
                    // From level 1 on, the previous entry gives the parent definition, whose
                    // children fill the definition spinner, and the parent location, which filters
                    // this row's locations.
                    if (i != 0) {
                        locationDefinitionSelectedInitial = (DbLocationDefinition) dbLocationDefinitionDao.queryBuilder().
                                where(DbLocationDefinitionDao.Properties.ServerOId.eq(new Long(locationHierarchy.get(i - 1).getX().getX()))).unique();
                        selectedLocationInitial = (DbLocation) dbLocationDao.queryBuilder().
                                where(DbLocationDao.Properties.ServerOId.eq(new Long(locationHierarchy.get(i - 1).getY().getX()))).unique();
                    }
                    // unique() yields null when no record has that server id; a null definition
                    // leaves this row's location list empty.
                    DbLocationDefinition locationDefinitionSelectedFinal = (DbLocationDefinition) dbLocationDefinitionDao.queryBuilder().
                            where(DbLocationDefinitionDao.Properties.ServerOId.eq(new Long(locationHierarchy.get(i).getX().getX()))).unique();
                    DbLocation selectedLocationFinal = (DbLocation) dbLocationDao.queryBuilder().
                            where(DbLocationDao.Properties.ServerOId.eq(new Long(locationHierarchy.get(i).getY().getX()))).unique();

                    TextView rowLevel = (TextView) row.findViewById(R.id.location_level);
                    // The level text is the row's index; the listeners parse it back to find which
                    // rows lie below this one.
                    rowLevel.setText(levelCount.toString());

                    Spinner spinnerDef = (Spinner) row.findViewById(R.id.location_definition_spinner);
                    Spinner spinnerLoc;

                    spinnerLoc = (Spinner) row.findViewById(R.id.location_spinner);

                    List<DbLocationDefinition> locationDefinitions = new ArrayList<DbLocationDefinition>();

                    // Level 0 lists root definitions, those with no parent; deeper levels list the
                    // children of the previous level's definition.
                    if (locationDefinitionSelectedInitial != null) {
                        locationDefinitions = dbLocationDefinitionDao.queryBuilder().where(
                                DbLocationDefinitionDao.Properties.ParentLocationDefinitionIdFK.eq(locationDefinitionSelectedInitial.getId())).list();
                    } else {
                        locationDefinitions = dbLocationDefinitionDao.queryBuilder().where(
                                DbLocationDefinitionDao.Properties.ParentLocationDefinitionIdFK.isNull()).list();
                    }

                    // toAdd becomes true when any offered definition has at least one location. A
                    // placeholder is then put at index 0, so real entries start at position 1 and
                    // the listeners read position 0 as nothing chosen. An empty list gets no
                    // placeholder.
                    if (locationDefinitions.size() > 0) {
                        List<DbLocation> locationList;
                        for (DbLocationDefinition loc : locationDefinitions) {
                            locationList = dbLocationDao.queryBuilder().where(DbLocationDao.Properties.LocationDefinitionIdFK.eq(loc.getId())).list();
                            if (locationList != null && locationList.size() > 0) {
                                row.setToAdd(true);
                            }
                        }
                        DbLocationDefinition locationDefinitionSelect = new DbLocationDefinition();
                        // The placeholder is a new, unsaved entity whose only field set is its
                        // description.
                        locationDefinitionSelect.setDescription(getString(R.string.spinner_item_SELECT));
                        locationDefinitions.add(0, locationDefinitionSelect);
                    }

                    // Shows each entry's description. The drop-down alternates backgrounds: odd
                    // positions use colorPrimary, and even ones, including the placeholder at 0,
                    // use spinnerPairItemBackground.
                    ArrayAdapter<DbLocationDefinition> spinnerDefAdapter = new ArrayAdapter<DbLocationDefinition>(this, R.layout.location_spinner_item, locationDefinitions) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            DbLocationDefinition bd = getItem(position);
                            ((TextView) view).setText(bd.getDescription());
                            return view;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            DbLocationDefinition item = getItem(position);
                            TextView textView = (TextView) view;
                            if (position % 2 == 1) {
                                textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                textView.setBackgroundColor(getResources().getColor(R.color.spinnerPairItemBackground));
                            }
                            textView.setText(item.getDescription());
                            return view;
                        }
                    };

                    spinnerDefAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    spinnerDef.setAdapter(spinnerDefAdapter);

                    // Preselects the saved definition, found through the adapter's getPosition,
                    // before the listener is attached below.
                    spinnerDef.setSelection(spinnerDefAdapter.getPosition(locationDefinitionSelectedFinal), false);

                    // Final copies so the anonymous listeners can capture them.
                    final Spinner spinnerDefna = spinnerDef;
                    final Spinner finalSpinnerLoc = spinnerLoc;
                    // On a definition change, the coordinates and orientation are cleared, this
                    // row's location spinner is refilled for the new definition, and every row
                    // below is dropped.
                    spinnerDefna.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            modified = true;
                            objectLocation = null;
                            orientation = TagOrientation.NotAvailable;
                            txtLat.setText(getString(R.string.location_gps_lat_label));
                            txtLog.setText(getString(R.string.location_gps_log_label));
                            txtOrientation.setText(R.string.orientation_label);
                            txtOrientation.setVisibility(View.VISIBLE);
                            txtLat.setVisibility(View.VISIBLE);
                            txtLog.setVisibility(View.VISIBLE);
                            List<DbLocation> locations = new ArrayList<DbLocation>();
                            TextView level = (TextView) row.findViewById(R.id.location_level);
                            String currentLevel = (String) level.getText();
                            // Parses the level text back into this row's index; a non-numeric text
                            // would throw NumberFormatException here.
                            Integer actualLevel = new Integer(currentLevel);
                            if (position > 0) {
                                DbLocationDefinition locationDefinitionSelected = (DbLocationDefinition) parent.getItemAtPosition(position);
                                row.setLocationDefinitionSelected(locationDefinitionSelected);
                                DbLocation locationSelected = null;
                                // The parent location is whatever the location spinner of the
                                // container child just above currently holds; at level 0 no parent
                                // is used.
                                if (actualLevel > 0) {
                                    View precLayout = layoutContainerPoint.getChildAt(actualLevel - 1);
                                    Spinner precLocations = (Spinner) precLayout.findViewById(R.id.location_spinner);
                                    locationSelected = (DbLocation) precLocations.getSelectedItem();
                                }
                                // With a parent, only locations of this definition under that
                                // parent are offered; without one, every location of the
                                // definition is offered.
                                if (locationSelected != null) {
                                    locations = dbLocationDao.queryBuilder().where(
                                            DbLocationDao.Properties.LocationDefinitionIdFK.eq(locationDefinitionSelected.getId()),
                                            DbLocationDao.Properties.ParentLocationIdFK.eq(locationSelected.getId())).list();
                                } else {
                                    locations = dbLocationDao.queryBuilder().where(
                                            DbLocationDao.Properties.LocationDefinitionIdFK.eq(locationDefinitionSelected.getId())).list();
                                }

                                // The placeholder goes in at index 0 only when real locations
                                // exist, so an empty list stays empty.
                                if (locations.size() > 0) {
                                    DbLocation location = new DbLocation();
                                    location.setDescription(getString(R.string.spinner_item_SELECT));
                                    locations.add(0, location);
                                    row.setToAdd(true);
                                }

                                // Same description-and-alternating-colour adapter as the
                                // definition spinner, here over locations.
                                ArrayAdapter<DbLocation> spinnerLocAdapter = new ArrayAdapter<DbLocation>(LocationPointActivity.this, R.layout.location_spinner_item, locations) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        DbLocation bd = getItem(position);
                                        ((TextView) view).setText(bd.getDescription());
                                        return view;
                                    }

                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getDropDownView(position, convertView, parent);
                                        DbLocation item = getItem(position);
                                        TextView textView = (TextView) view;
                                        if (position % 2 == 1) {
                                            textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                        } else {
                                            textView.setBackgroundColor(getResources().getColor(R.color.spinnerPairItemBackground));
                                        }
                                        textView.setText(item.getDescription());
                                        return view;
                                    }
                                };

                                spinnerLocAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                                // Replacing the adapter keeps the location listener already
                                // attached to this spinner.
                                finalSpinnerLoc.setAdapter(spinnerLocAdapter);

                            } else {
                                // Position 0, the placeholder, sets an adapter over the
                                // still-empty list, which clears the location spinner.
                                ArrayAdapter<DbLocation> spinnerLocAdapter = new ArrayAdapter<DbLocation>(LocationPointActivity.this, R.layout.location_spinner_item, locations) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        DbLocation bd = getItem(position);
                                        ((TextView) view).setText(bd.getDescription());
                                        return view;
                                    }

                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getDropDownView(position, convertView, parent);
                                        DbLocation item = getItem(position);
                                        TextView textView = (TextView) view;
                                        if (position % 2 == 1) {
                                            textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                        } else {
                                            textView.setBackgroundColor(getResources().getColor(R.color.spinnerPairItemBackground));
                                        }
                                        textView.setText(item.getDescription());
                                        return view;
                                    }
                                };
                                spinnerLocAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                                finalSpinnerLoc.setAdapter(spinnerLocAdapter);
                                finalSpinnerLoc.setEnabled(true);
                            }
                            //eliminazione righe non valide
                            if (actualLevel < levelCount) {
                                // Removes every row after this one. Example: levelCount 4 and
                                // actualLevel 1 give viewNumber 2, so container children 2 and 3
                                // and the last two rows go, and levelCount becomes 2.
                                int viewNumber = levelCount - (actualLevel + 1);
                                layoutContainerPoint.removeViews(actualLevel + 1, viewNumber);
                                for (int j = 0; j < viewNumber; j++) {
                                    rows.remove(rows.size() - 1);
                                }
                                levelCount = levelCount - viewNumber;
                            }
                            // Rebuilds the options menu so the map item's visibility and the
                            // floor-map location are recomputed.
                            updateUI();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Same location query as in the listener, but the parent comes from the saved
                    // hierarchy instead of the row above.
                    List<DbLocation> locations = new ArrayList<DbLocation>();
                    if (locationDefinitionSelectedFinal != null) {
                        if (selectedLocationInitial != null) {
                            locations = dbLocationDao.queryBuilder().where(
                                    DbLocationDao.Properties.LocationDefinitionIdFK.eq(locationDefinitionSelectedFinal.getId()),
                                    DbLocationDao.Properties.ParentLocationIdFK.eq(selectedLocationInitial.getId())).list();
                        } else {
                            locations = dbLocationDao.queryBuilder().where(
                                    DbLocationDao.Properties.LocationDefinitionIdFK.eq(locationDefinitionSelectedFinal.getId())).list();
                        }
                    }
                    if (locations.size() > 0) {
                        DbLocation location = new DbLocation();
                        location.setDescription(getString(R.string.spinner_item_SELECT));
                        locations.add(0, location);
                        row.setToAdd(true);
                    }

                    ArrayAdapter<DbLocation> spinnerLocAdapter = new ArrayAdapter<DbLocation>(this, R.layout.location_spinner_item, locations) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            DbLocation bd = getItem(position);
                            ((TextView) view).setText(bd.getDescription());
                            return view;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            DbLocation item = getItem(position);
                            TextView textView = (TextView) view;
                            if (position % 2 == 1) {
                                textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                textView.setBackgroundColor(getResources().getColor(R.color.spinnerPairItemBackground));
                            }
                            textView.setText(item.getDescription());
                            return view;
                        }
                    };
                    spinnerLocAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    spinnerLoc = finalSpinnerLoc;
                    spinnerLoc.setAdapter(spinnerLocAdapter);
                    // Preselects the saved location; getPosition finds it only among the list just
                    // queried.
                    spinnerLoc.setSelection(spinnerLocAdapter.getPosition(selectedLocationFinal), false);

                    final LocationRowLayout finalRow = row;
                    // On a location change, the rows below are dropped first so the row for the
                    // next level lands right after this one. A real choice then builds that row
                    // from the children of the definition currently selected in this row.
                    spinnerLoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            modified = true;
                            objectLocation = null;
                            orientation = TagOrientation.NotAvailable;
                            txtLat.setText(getString(R.string.location_gps_lat_label));
                            txtLog.setText(getString(R.string.location_gps_log_label));
                            txtOrientation.setText(R.string.orientation_label);
                            txtOrientation.setVisibility(View.VISIBLE);
                            txtLat.setVisibility(View.VISIBLE);
                            txtLog.setVisibility(View.VISIBLE);
                            TextView level = (TextView) finalRow.findViewById(R.id.location_level);
                            String currentLevel = (String) level.getText();
                            Integer actualLevel = new Integer(currentLevel);
                            // Same truncation as in the definition listener; here it runs before
                            // any new row is appended.
                            if (actualLevel < levelCount) {
                                int viewNumber = levelCount - (actualLevel + 1);
                                layoutContainerPoint.removeViews(actualLevel + 1, viewNumber);
                                for (int j = 0; j < viewNumber; j++) {
                                    rows.remove(rows.size() - 1);
                                }
                                levelCount = levelCount - viewNumber;
                            }
                            if (position > 0) {
                                DbLocation location = (DbLocation) parent.getItemAtPosition(position);
                                finalRow.setLocationSelected(location);
                                final LocationRowLayout newRow = new LocationRowLayout(LocationPointActivity.this);
                                // defineRowContent gives the new row the level levelCount, which
                                // after truncation is actualLevel + 1. It does not add the row
                                // itself because levelCount is not 0, so the row is added here
                                // only when some child definition has locations.
                                defineRowContent(layoutContainerPoint, newRow, (DbLocationDefinition) spinnerDefna.getSelectedItem());
                                if (newRow.isToAdd()) {
                                    layoutContainerPoint.addView(newRow);
                                    rows.add(newRow);
                                    levelCount++;
                                }
                            }
                            // Posted so the scroll runs after the layout has measured the appended
                            // row.
                            final ScrollView scrollView = (ScrollView) findViewById(R.id.location_scroll_view);
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                            updateUI();
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Restored rows are always added, whatever the queries set toAdd to.
                    row.setToAdd(true);
                    rows.add(row);

                    layoutContainerPoint.addView(row);
                    levelCount += 1;
                }

                // After every saved level is restored, one more empty row is offered when the last
                // definition has a child definition. Only the first such child is looked up.
                if (levelCount == locationHierarchy.size()) {
                    // Definition of the deepest saved level; limit(1) below reduces unique() to
                    // its first child definition or null.
                    DbLocationDefinition locationDefinitionSelected = (DbLocationDefinition) dbLocationDefinitionDao.queryBuilder().
                            where(DbLocationDefinitionDao.Properties.ServerOId.eq(new Long(locationHierarchy.get(locationHierarchy.size()-1).getX().getX()))).unique();

                    DbLocationDefinition newDef = (DbLocationDefinition) dbLocationDefinitionDao.queryBuilder().
                            where(DbLocationDefinitionDao.Properties.ParentLocationDefinitionIdFK.eq(locationDefinitionSelected.getId())).limit(1).unique();

                    if (newDef != null) {
                        LocationRowLayout row = new LocationRowLayout(LocationPointActivity.this);
                        // The row gets the level levelCount, equal to the hierarchy size, and is
                        // added here regardless of its toAdd flag.
                        defineRowContent(layoutContainerPoint, row, locationDefinitionSelected);
                        layoutContainerPoint.addView(row);
                        rows.add(row);
                        levelCount += 1;
                    }
                }

            }

        } else {
            // No saved point: defineRowContent adds this root row itself because levelCount is 0.
            LocationRowLayout row = new LocationRowLayout(LocationPointActivity.this);
            defineRowContent(layoutContainerPoint, row, null);
        }

        // Called for its side effect of setting locationWithIPSFloorMap from the restored rows;
        // the return value is ignored here.
        mapButtonEnabled();

    }

    /**
     * Receives a GPS fix through the base class and shows it as the current coordinates.
     */
    @Override
    protected boolean saveGpsLocation(Location location) {
        setLatLongToUI(location.getLatitude(), location.getLongitude());
        return true;
    }

    /**
     * Replaces the coordinates with a new GpsLocation, marks the screen modified, shows both
     * values with four decimals and rebuilds the menu. The orientation is left as it is.
     */
    private void setLatLongToUI(double dLat, double dLng) {
        modified = true;
        GpsLocation oLocation = new GpsLocation();
        oLocation.setLatitude(dLat);
        oLocation.setLongitude(dLng);
        objectLocation = oLocation;

        LinearLayout gpsContainer = null;

        gpsContainer = (LinearLayout) findViewById(R.id.container_gps_descr);

        final TextView txtLat = (TextView) gpsContainer.findViewById(R.id.location_gps_lat);
        final TextView txtLog = (TextView) gpsContainer.findViewById(R.id.location_gps_long);

        //Definizione testo descrizione Gps
        txtLat.setText(getString(R.string.location_gps_lat_label) + " " + String.format(LAT_LANG_FORMAT, objectLocation.getLatitude()));
        txtLog.setText(getString(R.string.location_gps_log_label) + " " + String.format(LAT_LANG_FORMAT, objectLocation.getLongitude()));

        txtLat.setVisibility(View.VISIBLE);
        txtLog.setVisibility(View.VISIBLE);

        updateUI();
    }

    /**
     * Fills a row with the children of locationDefinitionSelected, or with root definitions when
     * it is null, and wires the row's listeners. The row is added to layoutView only when no row
     * exists yet; otherwise the caller adds it when isToAdd() is true. toAdd becomes true when
     * some offered definition has at least one location.
     */
    private void defineRowContent(LinearLayout layoutView, LocationRowLayout row, DbLocationDefinition locationDefinitionSelected) {
        TextView rowLevel = (TextView) row.findViewById(R.id.location_level);
        // levelCount is the index the row will take once appended.
        rowLevel.setText(levelCount.toString());

        final Spinner spinnerDef = (Spinner) row.findViewById(R.id.location_definition_spinner);
        final Spinner spinnerLoc = (Spinner) row.findViewById(R.id.location_spinner);
        // Looked up here because the listeners below update these views.
        final LinearLayout layoutContainerPoint = (LinearLayout) findViewById(R.id.container_location_point);
        final LinearLayout gpsContainer = (LinearLayout) findViewById(R.id.container_gps_descr);
        final TextView txtLat = (TextView) gpsContainer.findViewById(R.id.location_gps_lat);
        final TextView txtLog = (TextView) gpsContainer.findViewById(R.id.location_gps_long);
        final TextView txtOrientation = (TextView) findViewById(R.id.orientation_text);

        List<DbLocationDefinition> locationDefinitions = new ArrayList<DbLocationDefinition>();
        if (locationDefinitionSelected != null) {
            locationDefinitions = dbLocationDefinitionDao.queryBuilder().where(
                    DbLocationDefinitionDao.Properties.ParentLocationDefinitionIdFK.eq(locationDefinitionSelected.getId())).list();
        } else {
            locationDefinitions = dbLocationDefinitionDao.queryBuilder().where(
                    DbLocationDefinitionDao.Properties.ParentLocationDefinitionIdFK.isNull()).list();
        }
        if (locationDefinitions != null && locationDefinitions.size() > 0) {
            for (DbLocationDefinition loc : locationDefinitions) {
                List<DbLocation> locationList =
                        dbLocationDao.queryBuilder().where(DbLocationDao.Properties.LocationDefinitionIdFK.eq(loc.getId())).list();
                if (locationList != null && locationList.size() > 0) {
                    row.setToAdd(true);
                }
            }
            DbLocationDefinition locationDefinitionSelect = new DbLocationDefinition();
            locationDefinitionSelect.setDescription(getString(R.string.spinner_item_SELECT));
            locationDefinitions.add(0, locationDefinitionSelect);
        }
        // Same adapter as in onCreate: descriptions as text, and odd and even drop-down positions
        // in alternating colours.
        ArrayAdapter<DbLocationDefinition> spinnerDefAdapter = new ArrayAdapter<DbLocationDefinition>(this, R.layout.location_spinner_item, locationDefinitions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                DbLocationDefinition bd = getItem(position);
                ((TextView) view).setText(bd.getDescription());
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                DbLocationDefinition item = getItem(position);
                TextView textView = (TextView) view;
                if (position % 2 == 1) {
                    textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    textView.setBackgroundColor(getResources().getColor(R.color.spinnerPairItemBackground));
                }

                textView.setText(item.getDescription());
                return view;
            }
        };

        spinnerDefAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerDef.setAdapter(spinnerDefAdapter);

        // Starts on the placeholder, without animation, before the listener is attached.
        spinnerDef.setSelection(0, false);
        // Unlike the restored rows in onCreate, this row gets its location listener only once a
        // real definition is chosen.
        spinnerDef.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                modified = true;
                objectLocation = null;
                orientation = TagOrientation.NotAvailable;
                txtLat.setText(getString(R.string.location_gps_lat_label));
                txtLog.setText(getString(R.string.location_gps_log_label));
                txtOrientation.setText(R.string.orientation_label);
                txtOrientation.setVisibility(View.VISIBLE);
                txtLat.setVisibility(View.VISIBLE);
                txtLog.setVisibility(View.VISIBLE);
                List<DbLocation> locations = new ArrayList<DbLocation>();
                final TextView level = (TextView) row.findViewById(R.id.location_level);
                String currentLevel = (String) level.getText();
                Integer actualLevel = new Integer(currentLevel);
                if (position > 0) {
                    DbLocationDefinition locationDefinitionSelected = (DbLocationDefinition) parent.getItemAtPosition(position);
                    row.setLocationDefinitionSelected(locationDefinitionSelected);
                    DbLocation locationSelected = null;
                    // Reads the location spinner of the child just above in layoutView; at level 0
                    // no parent filters the query.
                    if (actualLevel > 0) {
                        View precLayout = layoutView.getChildAt(actualLevel - 1);
                        Spinner precLocations = (Spinner) precLayout.findViewById(R.id.location_spinner);
                        locationSelected = (DbLocation) precLocations.getSelectedItem();
                    }
                    if (locationSelected != null) {
                        locations = dbLocationDao.queryBuilder().where(
                                DbLocationDao.Properties.LocationDefinitionIdFK.eq(locationDefinitionSelected.getId()),
                                DbLocationDao.Properties.ParentLocationIdFK.eq(locationSelected.getId())).list();
                    } else {
                        locations = dbLocationDao.queryBuilder().where(
                                DbLocationDao.Properties.LocationDefinitionIdFK.eq(locationDefinitionSelected.getId())).list();
                    }

                    if (locations.size() > 0) {
                        DbLocation location = new DbLocation();
                        location.setDescription(getString(R.string.spinner_item_SELECT));
                        locations.add(0, location);
                        row.setToAdd(true);
                    }

                    ArrayAdapter<DbLocation> spinnerLocAdapter = new ArrayAdapter<DbLocation>(LocationPointActivity.this, R.layout.location_spinner_item, locations) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            DbLocation bd = getItem(position);
                            ((TextView) view).setText(bd.getDescription());
                            return view;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            DbLocation item = getItem(position);
                            TextView textView = (TextView) view;
                            if (position % 2 == 1) {
                                textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                textView.setBackgroundColor(getResources().getColor(R.color.spinnerPairItemBackground));
                            }
                            textView.setText(item.getDescription());
                            return view;
                        }
                    };
                    spinnerLocAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    spinnerLoc.setAdapter(spinnerLocAdapter);
                    spinnerLoc.setEnabled(true);
                    // A newly chosen definition resets the location spinner to its placeholder
                    // before the listener is attached.
                    spinnerLoc.setSelection(0, false);
                    // Same flow as the restored location listener, except that the parent
                    // definition for the next row is the one captured when this definition was
                    // chosen, not read from the spinner.
                    spinnerLoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent2, View view, int position2, long id) {
                            modified = true;
                            objectLocation = null;
                            orientation = TagOrientation.NotAvailable;
                            txtLat.setText(getString(R.string.location_gps_lat_label));
                            txtLog.setText(getString(R.string.location_gps_log_label));
                            txtOrientation.setText(R.string.orientation_label);
                            txtOrientation.setVisibility(View.VISIBLE);
                            txtLat.setVisibility(View.VISIBLE);
                            txtLog.setVisibility(View.VISIBLE);
                            TextView level2 = (TextView) row.findViewById(R.id.location_level);
                            String currentLevel2 = (String) level2.getText();
                            Integer actualLevel2 = new Integer(currentLevel2);
                            if (actualLevel2 < levelCount) {
                                int viewNumber2 = levelCount - (actualLevel2 + 1);
                                layoutView.removeViews(actualLevel2 + 1, viewNumber2);
                                for (int j = 0; j < viewNumber2; j++) {
                                    rows.remove(rows.size() - 1);
                                }
                                levelCount = levelCount - viewNumber2;
                            }
                            if (position2 > 0) {
                                DbLocation location2 = (DbLocation) parent2.getItemAtPosition(position2);
                                row.setLocationSelected(location2);
                                final LocationRowLayout newRow = new LocationRowLayout(LocationPointActivity.this);
                                // Recursive call: the new row gets its own listeners, so each
                                // chosen location can open one more level.
                                defineRowContent(layoutView, newRow, locationDefinitionSelected);
                                if (newRow.isToAdd()) {
                                    layoutView.addView(newRow);
                                    rows.add(newRow);
                                    levelCount++;
                                }
                            }
                            final ScrollView scrollView = (ScrollView) findViewById(R.id.location_scroll_view);
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                            updateUI();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    updateUI();
                } else {
                    // Placeholder chosen: the location spinner is emptied but keeps any listener
                    // set by an earlier choice.
                    ArrayAdapter<DbLocation> spinnerLocAdapter = new ArrayAdapter<DbLocation>(LocationPointActivity.this, R.layout.location_spinner_item, locations) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            DbLocation bd = getItem(position);
                            ((TextView) view).setText(bd.getDescription());
                            return view;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            DbLocation item = getItem(position);
                            TextView textView = (TextView) view;
                            if (position % 2 == 1) {
                                textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                textView.setBackgroundColor(getResources().getColor(R.color.spinnerPairItemBackground));
                            }
                            textView.setText(item.getDescription());
                            return view;
                        }
                    };
                    spinnerLocAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    spinnerLoc.setAdapter(spinnerLocAdapter);
                    spinnerLoc.setEnabled(true);
                }

                //eliminazione righe non valide
                if (actualLevel < levelCount) {
                    // Runs after the location spinner is refilled. Example: levelCount 3 and
                    // actualLevel 0 give viewNumber 2, removing rows 1 and 2.
                    int viewNumber = levelCount - (actualLevel + 1);
                    layoutView.removeViews(actualLevel + 1, viewNumber);
                    for (int i = 0; i < viewNumber; i++) {
                        rows.remove(rows.size() - 1);
                    }
                    levelCount = levelCount - viewNumber;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Only the first row of the screen is added here; later rows are added by their callers.
        if (levelCount == 0) {
            row.setToAdd(true);
            rows.add(row);
            layoutView.addView(row);
            levelCount += 1;
        }
    }


    /**
     * Recomputes locationWithIPSFloorMap and tells whether the save-and-continue map item should
     * show. Every row is scanned without stopping, so the deepest row whose chosen location is a
     * Floor with a map wins. Returns true when coordinates exist and no floor map was found, or
     * when a floor map was found and the domain enables mobile maps. Example: a floor with a map
     * but mobile maps disabled gives false even with coordinates set.
     */
    private boolean mapButtonEnabled() {
        //Definizione menuItem per richiesta IndoorMap
        this.locationWithIPSFloorMap = null;
        boolean floorMapEnabled = false;
        for (int i = 0; i < rows.size(); i++) {
            LocationRowLayout row = rows.get(i);
            Spinner spinnerLoc = (Spinner) row.findViewById(R.id.location_spinner);
            DbLocation locationSelected = (DbLocation) spinnerLoc.getSelectedItem();
            // Position 0 is the placeholder and never counts as a choice.
            if (locationSelected != null&&spinnerLoc.getSelectedItemPosition()!=0) {
                SelroLixLocationType type = locationSelected.getIPSLocationType();
                if (type == SelroLixLocationType.Floor) {
                    if (locationSelected.getIpsFloorHasMap()) {
                        this.locationWithIPSFloorMap = locationSelected;
                        floorMapEnabled = true;
                    }
                }
            }
        }

        boolean isEnabledManualPosition=false;

        if (!floorMapEnabled&&objectLocation!=null) {
            isEnabledManualPosition=true;
        }
        if (floorMapEnabled && DomainManager.getDomain().getMobileMapsEnabled()) {
            isEnabledManualPosition=true;
        }
        return isEnabledManualPosition;
    }

    /**
     * The activity menu gets the GPS and map items. The separate toolbar gets the save menu only
     * for users with write permission on assets, and its clicks go to onMenuItemClick. This reruns
     * after every updateUI.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.location_map_main_menu, menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.location_menu_toolbar);
        toolbar.setVisibility(View.VISIBLE);
        if (toolbar.getMenu() != null) {
            // Cleared first so each rebuild does not stack a second copy of the save items.
            toolbar.getMenu().clear();
        }
        if (LoginManager.checkCurrentUserPermission(TypePermission.Asset, ObjectPermission.Write))
            toolbar.inflateMenu(R.menu.save_general_menu);

        toolbar.setOnMenuItemClickListener(this);
        toolbar.bringToFront();

        //Definizione menuItem per GPS e per salvataggio posizione
        menu.findItem(R.id.location_main_gps).setVisible(true);
        // Visibility follows mapButtonEnabled, which also refreshes locationWithIPSFloorMap for
        // onOptionsItemSelected.
        menu.findItem(R.id.location_save_and_continue).setVisible(mapButtonEnabled());

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The GPS item asks the base class for a position. The map item opens the GPS map centred
        // on the current coordinates when no floor map is chosen, or loads the floor map
        // otherwise.
        final int id = item.getItemId();
        if (id == R.id.location_main_gps) {
            handleGPSPosition();
        }

        if (id == R.id.location_save_and_continue) {
            // Without a floor map, the item is only shown when coordinates exist, so
            // objectLocation is expected to be set here; GpsMapsActivity is started without
            // waiting for a result.
            if (locationWithIPSFloorMap == null) {
                final Intent intent = new Intent(App.getInstance(), GpsMapsActivity.class);
                intent.putExtra("target_point", new LatLng(objectLocation.getLatitude(), objectLocation.getLongitude()));
                startActivity(intent);
            } else {
                requestLocationMap();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Toolbar click handler. The save item validates and returns the result, and every item is
        // then passed on to the base class's onOptionsItemSelected.
        int id = item.getItemId();
        if (id == R.id.save_button) {
            saveLocationAndFinish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveLocationAndFinish() {
        // Keeps the last row, in order, whose location spinner is past the placeholder.
        for (int i = 0; i < rows.size(); i++) {
            LocationRowLayout row = rows.get(i);
            Spinner spinnerLoc = (Spinner) row.findViewById(R.id.location_spinner);
            DbLocation location = (DbLocation) spinnerLoc.getSelectedItem();

            if (location != null&&spinnerLoc.getSelectedItemPosition()!=0) {
                toSend = (DbLocation) spinnerLoc.getSelectedItem();
            }
        }
        // Fails with a toast only when neither a location nor coordinates exist. Otherwise it
        // returns both, either of which may be null, together with the orientation as RESULT_OK
        // and closes.
        if (toSend == null && objectLocation == null) {
            ViewLib.showErrorToast(getString(R.string.no_location_selected));
        } else {
            final Intent intent = new Intent();
            intent.putExtra(UPDATED_GPS_LOCATION, objectLocation);
            intent.putExtra(UPDATED_LOCATION, toSend);
            intent.putExtra(ORIENTATION, orientation);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void requestLocationMap() {
        // Shows a progress dialog, then hands MapHandler a helper carrying the callback, this
        // activity, the dialog and the chosen floor location. MyMapProcessCallBack continues once
        // the map is processed and dismisses the dialog.
        final MapBaseProgressDialog callbackPD = new MapBaseProgressDialog();
        callbackPD.setIconByName("ic_sync");
        callbackPD.setTitle(getString(R.string.wait));
        callbackPD.setMessage(getString(R.string.loading_map));
        callbackPD.show(getSupportFragmentManager(), "");
        callbackPD.setCancelableAfterDelay(1000);

        mapHandlerHelper = new MapHandlerHelper(new MyMapProcessCallBack(this));
        mapHandlerHelper.setCaller(this);
        mapHandlerHelper.setCallbackPD(callbackPD);
        mapHandlerHelper.setLocationWithIPSFloorMap(getLocationWithIPSFloorMap());

        MapHandler.getA2WFloorMap(mapHandlerHelper);

    }

    @Override
    public void updateUI() {
        // Every state change ends here; invalidating the menu reruns onCreateOptionsMenu and
        // therefore mapButtonEnabled.
        invalidateOptionsMenu();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Stores only the background flag, so a recreated instance finishes in onCreate instead of
        // restoring its rows.
        outState.putBoolean(BACKGROUND, true);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Result from IndoorMapActivity. The picked x and y (each -1 when missing) become the
        // coordinates, stored as latitude and longitude, and the returned orientation replaces the
        // current one.
        if (requestCode == POINT_SELECTION_REQUEST && resultCode == RESULT_OK) {
            double x = data.getDoubleExtra("x", -1);
            double y = data.getDoubleExtra("y", -1);
            TagOrientation tagOrientation = (TagOrientation) data.getSerializableExtra(ORIENTATION);

            setLatLongToUI(x,y);
            setOrientationToUI(tagOrientation);
        }
    }

    private void setOrientationToUI(TagOrientation tagOrientation) {
        // Stores the orientation first so that saveLocationAndFinish and the indoor map receive
        // it. The label mapping matches onCreate, NotAvailable hides the text, and the menu is
        // rebuilt at the end.
        orientation=tagOrientation;

        final TextView txtOrientation = (TextView) findViewById(R.id.orientation_text);

        if (orientation!=TagOrientation.NotAvailable) {
            String orientationString = "";

            orientationString = (orientation == TagOrientation.North) ? getString(R.string.north_label) : orientationString;
            orientationString = (orientation == TagOrientation.NorthEast) ? getString(R.string.northEast_label) : orientationString;
            orientationString = (orientation == TagOrientation.East) ? getString(R.string.east_label) : orientationString;
            orientationString = (orientation == TagOrientation.SouthEast) ? getString(R.string.southEast_label) : orientationString;
            orientationString = (orientation == TagOrientation.South) ? getString(R.string.south_label) : orientationString;
            orientationString = (orientation == TagOrientation.SouthWest) ? getString(R.string.southWest_label) : orientationString;
            orientationString = (orientation == TagOrientation.West) ? getString(R.string.west_label) : orientationString;
            orientationString = (orientation == TagOrientation.NorthWest) ? getString(R.string.northWest_label) : orientationString;

            txtOrientation.setText(getString(R.string.orientation_label) + " " + orientationString);
            txtOrientation.setVisibility(View.VISIBLE);
        }else{
            txtOrientation.setVisibility(View.GONE);
        }

        updateUI();
    }

    public void doOnBackPressed() {
        // Performs the default back behaviour without the modified check of onBackPressed; it is
        // public, so it can be called from outside this class.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes open ConfirmLocationBackActionDialog instead of leaving.
        if (modified) {
            new ConfirmLocationBackActionDialog().show(getSupportFragmentManager(), "");
        } else {
            doOnBackPressed();
        }
    }

    /**
     * Continues requestLocationMap once MapHandler has processed the floor map, working through
     * the activity reference it holds.
     */
    private static class MyMapProcessCallBack implements MapHandler.MapProcessCallBack {

        LocationPointActivity activity;

        public MyMapProcessCallBack(final LocationPointActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onMapProcessed(MapHandlerHelper helper) {
            // Starts IndoorMapActivity for a result with the map descriptors and the tagged flag.
            // The orientation is sent only when tagged. floorX carries the current latitude and
            // floorY the longitude, or -1.0 each when there are no coordinates; onActivityResult
            // then receives the picked point.
            Intent intent = new Intent(App.getInstance(), IndoorMapActivity.class);
            intent.putExtra("mapDescriptors", helper.getMapDescriptorPath());
            intent.putExtra("tagged", activity.tagged);
            if(activity.tagged)
                intent.putExtra("orientation", activity.orientation);
            if(activity.getObjectLocation()!=null){
                intent.putExtra("floorX", activity.getObjectLocation().getLatitude());
                intent.putExtra("floorY", activity.getObjectLocation().getLongitude());
            } else {
                intent.putExtra("floorX", -1.0);
                intent.putExtra("floorY", -1.0);
            }
            // Needs the floor location set by mapButtonEnabled; the dialog is dismissed just
            // before the map starts.
            intent.putExtra("ipsPublicId",activity.getLocationWithIPSFloorMap().getIpsPublicId());
            helper.getCallbackPD().dismiss();
            activity.startActivityForResult(intent, POINT_SELECTION_REQUEST);
        }

    }

    /**
     * Finishes the given activity with the searched asset as UPDATED_OBJECT when the response
     * succeeds; otherwise shows the response's exit message in a toast.
     */
    private static class SearchResponseInstanceIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Asset>> {

        private final BaseActivity assetActivity;

        public SearchResponseInstanceIWebApiTaskListener(final BaseActivity assetActivity) {
            super();
            this.assetActivity = assetActivity;
        }

        @Override
        public void onResult(final SearchResponseInstance<Asset> result) {
            if (result.isSuccess()) {
                final Intent intent = new Intent();
                intent.putExtra("UPDATED_OBJECT", result.result);
                assetActivity.setResult(Activity.RESULT_OK, intent);
                assetActivity.finish();
            } else {
                ViewLib.showErrorToast(result.exitCodeMessage);
            }
        }
    }

    /**
     * Read by requestLocationMap and MyMapProcessCallBack.
     */
    public DbLocation getLocationWithIPSFloorMap() {
        return locationWithIPSFloorMap;
    }

    /**
     * Read by MyMapProcessCallBack to send the current floor position.
     */
    public GpsLocation getObjectLocation() {
        return objectLocation;
    }
}
