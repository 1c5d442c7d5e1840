/*
 * Seeds the indoor localizer with the GPS position passed in the launching intent and a fixed
 * attitude, then lets the user open FindTagActivity, which gets the same image, coordinate and
 * location extras. The options menu reads and writes shared preferences: two on/off flags, where
 * only the item that flips the stored state is shown, plus a step length and a minimum distance
 * entered in dialogs. Static calibration runs as an activity started for a result, and the outcome
 * is saved in preferences or ends the app. NFC reader mode is switched on in onResume and off in
 * onPause. Tag checkpoints come from tags.json in the external files directory, either as a file
 * already there or as one extracted from a building's downloaded resources.zip.
 */
package com.selrolix.itouchbase.activities.tagNavigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selrolix.Building;
import com.selrolix.BuildingManager;
import com.selrolix.FileCallback;
import com.selrolix.SelroLix;
import com.selrolix.SelroLixError;
import com.selrolix.gel.Checkpoint;
import com.selrolix.gel.Utils;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.DbLocation;
import com.selrolix.itouchbase.formsObjects.GpsLocation;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Implementing ReaderCallback lets the activity pass itself as the callback to enableReaderMode in
 * onResume.
 */
public class TagNavigationActivity extends AppCompatActivity implements NfcAdapter.ReaderCallback{

    /**
     * Extra key whose string value is read from the launching intent and passed on to
     * FindTagActivity as "image", which is the same text.
     */
    public static final String IMAGE = "image";
    public static final String LOCATION_POINT = "locationPoint";
    ImageButton btFindCar;

    /**
     * Extra key for a serializable GpsLocation that the launching intent must supply; onCreate
     * reads it without a null check.
     */
    public static final String SPATIAL_COORDINATE = "spatial_coordinate";

    /**
     * Used when "pref_min_distance" has never been stored; it appears in the dialog as "2.0".
     */
    public static final float DEFAULT_MIN_DISTANCE = 2.0f;
    /**
     * Used when "pref_step_length" has never been stored; it appears in the dialog as "0.80".
     */
    public static final float DEFAULT_STEP_LENGTH = 0.8f;

    public static final String BG_CALIBRATION = "background_calibration";

    // Preferences for the app
    public static final String PREF_ORIENTATION_FREE = "pref_orientation_free";

    // Static calibration
    public static final String STATIC_CAL = "static_cal";
    /**
     * Request code that onActivityResult matches to handle the result of
     * StaticCalibrationActivity.
     */
    private static final int STATIC_CALIBRATION_CODE = 1001;
    private static final int FAST_CALIBRATION_CODE = 1003;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_navigation_layout);
        btFindCar = (ImageButton) findViewById(R.id.btNavigate);

        // The button stays disabled while the localizer is seeded and the click handler is
        // attached, and is enabled again at the end of onCreate.
        btFindCar.setEnabled(false);

        // get knownLocation info from the Activity

        GpsLocation gpsLocation = (GpsLocation) getIntent().getSerializableExtra(SPATIAL_COORDINATE);

        // If the SPATIAL_COORDINATE extra is missing, gpsLocation is null and this call throws, so
        // every caller must put the extra in the intent.
        SelroLix.getIndoorLocalizer().setKnownLocation(gpsLocation.getLatitude(), gpsLocation.getLongitude());
        // A four-component attitude with the first three components zero and the last set to 1.
        SelroLix.getIndoorLocalizer()
                .setKnownAttitude(new float[]{0.0f, 0.0f, 0.0f, 1.0f});

        btFindCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are read again from this activity's intent at click time, so
                // FindTagActivity gets whatever the launcher passed in, unchanged.
                Intent intent = new Intent(TagNavigationActivity.this, FindTagActivity.class);
                intent.putExtra("image",getIntent().getStringExtra(IMAGE));
                intent.putExtra(SPATIAL_COORDINATE, (GpsLocation) (getIntent().getSerializableExtra(SPATIAL_COORDINATE)));
                intent.putExtra("location", (DbLocation)getIntent().getSerializableExtra("location"));
                startActivity(intent);
            }
        });
        btFindCar.setEnabled(true);
    }



    /**
     * Prefers a cached tags.json and loads its checkpoints right away; only when the file is
     * absent does it start the asynchronous building download, which extracts the file itself.
     */
    void loadSettings() {
        String buildingID = "5F1C41E0F90430B8";

        File destDir = getExternalFilesDir(null);
        File tagFile = new File(destDir, "tags.json");
        if(tagFile.exists()) {
            Checkpoint.load(tagFile);
            btFindCar.setEnabled(true);
        }
        else{
            loadBuilding(buildingID);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tag_navigation_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both flags default to false, so on first run the "activate" item of each pair is the one
        // shown.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TagNavigationActivity.this);

        boolean orientationFree = sp.getBoolean(PREF_ORIENTATION_FREE, false);
        // Exactly one item of each activate/deactivate pair is visible, so the menu always offers
        // the opposite of the stored state.
        if (orientationFree) {
            menu.findItem(R.id.menu_orientation_free_deactivate).setVisible(true);
            menu.findItem(R.id.menu_orientation_free_activate).setVisible(false);
        } else {
            menu.findItem(R.id.menu_orientation_free_activate).setVisible(true);
            menu.findItem(R.id.menu_orientation_free_deactivate).setVisible(false);
        }

        boolean bgCalibration = sp.getBoolean(BG_CALIBRATION, false);
        if (bgCalibration) {
            menu.findItem(R.id.menu_bg_calibration_deactivate).setVisible(true);
            menu.findItem(R.id.menu_bg_calibration_activate).setVisible(false);
        } else {
            menu.findItem(R.id.menu_bg_calibration_activate).setVisible(true);
            menu.findItem(R.id.menu_bg_calibration_deactivate).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TagNavigationActivity.this);

        // Every handled item returns true to consume the event; any other id falls through to the
        // superclass.
        if (item.getItemId() == R.id.menu_change_sep) {
            changeStepLength();
            return true;
        } else if (item.getItemId() == R.id.menu_set_distance) {
            changeMinDistance();
            return true;
        } else if (item.getItemId() == R.id.menu_static_calibration) {
            Intent staticCalibration = new Intent(TagNavigationActivity.this, StaticCalibrationActivity.class);
            // The outcome arrives in onActivityResult under STATIC_CALIBRATION_CODE.
            startActivityForResult(staticCalibration, STATIC_CALIBRATION_CODE);
            return true;
        } else if (item.getItemId() == R.id.menu_orientation_free_activate) {
            // commit() writes synchronously, so the new value is already stored when
            // onPrepareOptionsMenu next reads it.
            sp.edit().putBoolean(PREF_ORIENTATION_FREE, true).commit();
            return true;
        } else if (item.getItemId() == R.id.menu_orientation_free_deactivate) {
            sp.edit().putBoolean(PREF_ORIENTATION_FREE, false).commit();
            return true;
        } else if (item.getItemId() == R.id.menu_bg_calibration_activate) {
            sp.edit().putBoolean(BG_CALIBRATION, true).commit();
            return true;
        } else if (item.getItemId() == R.id.menu_bg_calibration_deactivate) {
            sp.edit().putBoolean(BG_CALIBRATION, false).commit();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        // Reader mode polls only NFC-A tags and skips the NDEF check, and discovered tags go to
        // onTagDiscovered; the null argument supplies no extra options.
        adapter.enableReaderMode(this, this, NfcAdapter.FLAG_READER_NFC_A |
                        NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        // Must match the enable call in onResume, because reader mode is tied to the activity
        // while it is in the foreground.
        adapter.disableReaderMode(this);
    }

    // ----------------------------------------------------------------------- //
    // Internals
    // ----------------------------------------------------------------------- //

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TagNavigationActivity.this);

        // Request codes other than STATIC_CALIBRATION_CODE are ignored.
        if (requestCode == STATIC_CALIBRATION_CODE) {
            // Only RESULT_OK records STATIC_CAL; any other code, including the user backing out of
            // calibration, opens the dialog, which cannot be dismissed by touching outside it and
            // whose only button ends the process.
            if (resultCode == Activity.RESULT_OK) {
                sp.edit().putBoolean(STATIC_CAL, true).commit();
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(TagNavigationActivity.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setMessage("An error occurred while calibrating (maybe the device has been moved?). The app will close, try again restarting.");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        });
                alertDialog.show();
            }

        }
    }

    /**
     * Chains two asynchronous callbacks: the building request, then a request for that building's
     * "resources.zip". When the file arrives, only tags.json is extracted into the external files
     * directory, checked for existence and loaded as checkpoints. Each outcome is reported by a
     * toast posted with runOnUiThread, so it shows on the UI thread whichever thread delivers the
     * callback.
     */
    private void loadBuilding(String id) {
        // A null or empty id returns at once, with no request and no message.
        if (id == null || id.isEmpty())
            return;

        SelroLix.getBuildingManager().requestBuildingByID(id, new BuildingManager.BuildingCallback() {
            public void onBuildingReceived(Building building) {
                building.requestResourceFile("resources.zip", new com.selrolix.FileCallback() {
                    public void onError(SelroLixError selrolixError) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(TagNavigationActivity.this, "The building does not have a valid resource file", Toast.LENGTH_SHORT).show();

                            }
                        });
                    }

                    // Download progress is not shown.
                    public void onProgress(int progress) {
                    }

                    public void onFileReceived(String path) {
                        try {

                            // An IOException from the extraction goes to the catch block below and
                            // produces the "Unable to read resource file" toast.
                            Utils.extract(path, "tags.json", getExternalFilesDir(null).getPath());

                            File destDir = getExternalFilesDir(null);
                            File tagFile = new File(destDir, "tags.json");

                            // This check separates an archive that lacks tags.json, which gives
                            // "Invalid resource file", from a successful extraction.
                            if (!tagFile.exists())
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(TagNavigationActivity.this, "Invalid resource file", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            else {
                                Checkpoint.load(tagFile);
                                btFindCar.setEnabled(true);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(TagNavigationActivity.this, "Success", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(TagNavigationActivity.this, "Unable to read resource file", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }

            public void onError(SelroLixError selrolixError) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(TagNavigationActivity.this, "Unable to load the building", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onTagDiscovered(Tag tag) {

    }

    /**
     * The dialog is prefilled with the stored value at two decimals. Locale.US forces a dot
     * separator, which matches what Float.parseFloat accepts; for example 0.8 shows as "0.80".
     */
    private void changeStepLength() {
        final EditText etStepLength = new EditText(TagNavigationActivity.this);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TagNavigationActivity.this);

        float oldStepLength = sp.getFloat("pref_step_length", DEFAULT_STEP_LENGTH);
        etStepLength.setText(String.format(Locale.US, "%.2f", oldStepLength));

        new AlertDialog.Builder(TagNavigationActivity.this)
                .setTitle("Set step length")
                .setMessage("Please enter the desired length for each step")
                .setView(etStepLength)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Surrounding whitespace is trimmed before parsing. Any value
                        // Float.parseFloat accepts is stored as it is, with no range check, and
                        // text it rejects only shows a toast and leaves the old value in place.
                        String stepLength = etStepLength.getText().toString().trim();

                        try {
                            float f = Float.parseFloat(stepLength);
                            sp.edit().putFloat("pref_step_length", f).commit();
                        } catch (NumberFormatException e) {
                            Toast toast = Toast.makeText(TagNavigationActivity.this, "Invalid number", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }).show();
    }

    /**
     * Works the same way as changeStepLength but for "pref_min_distance", formatted to one
     * decimal, so 2.0 shows as "2.0". There is no cancel button; dismissing the dialog leaves the
     * preference unchanged.
     */
    private void changeMinDistance() {
        final EditText etMinDist = new EditText(TagNavigationActivity.this);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TagNavigationActivity.this);

        float oldMinDist = sp.getFloat("pref_min_distance", DEFAULT_MIN_DISTANCE);
        etMinDist.setText(String.format(Locale.US, "%.1f", oldMinDist));

        new AlertDialog.Builder(TagNavigationActivity.this)
                .setTitle("Set minimum distance")
                .setMessage("Please enter the minimum distance to the car")
                .setView(etMinDist)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String stepLength = etMinDist.getText().toString().trim();

                        try {
                            float f = Float.parseFloat(stepLength);
                            sp.edit().putFloat("pref_min_distance", f).commit();
                        } catch (NumberFormatException e) {
                            Toast toast = Toast.makeText(TagNavigationActivity.this, "Invalid value", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }).show();
    }
}
