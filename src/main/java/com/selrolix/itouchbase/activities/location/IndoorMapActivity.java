package com.selrolix.itouchbase.activities.location;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.enums.TagOrientation;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class IndoorMapActivity extends CordovaActivity {
    private static final String WEBVIEW_HOME_URL = "file:///android_asset/www/index.html";
    public static final int FAST_CALIBRATION_CODE = 1000;
    public static final int FULL_CALIBRATION_CODE = 1001;

    public static final String INDOOR_LOCALIZATION = "indoorLocalization";
    /**
     * Descriptor of the map files
     */
    public static final String MAP_DESCRIPTORS = "mapDescriptors";
    /**
     * Path of the map overview
     */
    public static final String FLOOR_OVERVIEW_PATH_PARAM = "floorOverviewPath";
    /**
     * Width of the map
     */
    public static final String FLOOR_WIDTH_PARAM = "floorWidth";
    /**
     * Height of the map
     */
    public static final String FLOOR_HEIGHT_PARAM = "floorHeight";
    /**
     * Abscissa of the point to be represented (if any)
     * Also allows to center the initial position on it
     */
    public static final String POSITION_WIDTH_PARAM = "floorX";
    /**
     * Ordinate of the point to be represented (if any)
     * Also allows to center the initial position on it
     */
    public static final String POSITION_HEIGHT_PARAM = "floorY";
    /**
     * The only point (if any) that can be selected
     */
    public static final String SHOW_ONLY_PARAM = "showOnly";
    /**
     * The orientation of the tag on the map
     */
    public static final String ORIENTATION = "orientation";
    /**
     * If the map is only to visualize or to modify
     */
    public static final String TAGGED = "tagged";
    public CordovaWebView webView;
    private String[] floorFilesDescriptors;
    private String gFloorId;
    private double xPointPX;
    private double yPointPX;
    private boolean showOnly;
    private TagOrientation orientation;
    private boolean tagged;
    public static final String IPS_PUBLIC_ID = "ipsPublicId";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();

        // show the logo
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);

        //Add the background color to the main horizontal toolbar
        actionBar.setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.theme_colorPrimary)));


        Bundle extras = getIntent().getExtras();
        String filesDescriptor = extras.getString(MAP_DESCRIPTORS);
        setFloorFilesDescriptors(new String[]{filesDescriptor});
        setxPointPX(extras.getDouble(POSITION_WIDTH_PARAM));
        setyPointPX(extras.getDouble(POSITION_HEIGHT_PARAM));
        setShowOnly(extras.getBoolean(SHOW_ONLY_PARAM, false));
        setOrientation((TagOrientation) extras.get(ORIENTATION));
        setTagged(extras.getBoolean(TAGGED));
        this.gFloorId = extras.getString(IPS_PUBLIC_ID);

        //set the HTML page to show on the WebView screen
        loadUrl(WEBVIEW_HOME_URL);
    }

    @Override
    public void onBackPressed() {
        onSelectionCancel();
    }

    public void onPointSelected(double xPointPX, double yPointPX, TagOrientation orientation) {

        Intent result = new Intent();
        result.putExtra("x", xPointPX);
        result.putExtra("y", yPointPX);
        result.putExtra("orientation", orientation);
        setResult(RESULT_OK, result);
        finish();
    }

    public void onSelectionCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public String[] getFloorFilesDescriptors() {
        return floorFilesDescriptors;
    }

    public void setFloorFilesDescriptors(String[] floorFilesDescriptors) {
        this.floorFilesDescriptors = floorFilesDescriptors;
    }

    public double getxPointPX() {
        return xPointPX;
    }

    public void setxPointPX(double xPointPX) {
        this.xPointPX = xPointPX;
    }

    public double getyPointPX() {
        return yPointPX;
    }

    public void setyPointPX(double yPointPX) {
        this.yPointPX = yPointPX;
    }

    public boolean isShowOnly() {
        return showOnly;
    }

    public void setShowOnly(boolean showOnly) {
        this.showOnly = showOnly;
    }

    public TagOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(TagOrientation orientation) {
        this.orientation = orientation;
    }

    public boolean isTagged() {
        return tagged;
    }

    public void setTagged(boolean tagged) {
        this.tagged = tagged;
    }

    public String getgFloorId() {
        return gFloorId;
    }

    public void setgFloorId(String gFloorId) {
        this.gFloorId = gFloorId;
    }

    /**
     * onActivityResult() -  when an activity exits, giving you the requestCode you
     * started it with, the resultCode it returned, and any additional data from it.
     * The resultCode will be RESULT_CANCELED if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     * You will receive this call immediately before onResume() when your activity
     * is re-starting.
     *
     * @param requestCode code for the operation to execute
     * @param resultCode  identifies the result of the launched activity
     * @param intent      contains the passed data from the (launched) child activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FULL_CALIBRATION_CODE || requestCode == FAST_CALIBRATION_CODE) {
            if (resultCode == RESULT_OK) {

                // reload the location localization if the webView is still active
                if (webView != null) {
                    webView.loadUrl("javascript:app.startLocalization();");
                } else {
                    ViewLib.showCustomToast(getResources().getString(R.string.calibration_executed), ViewLib.ToastType.Info, 5);
                }
            } else {
                // closes current activity without changes
                finish();
            }
        }
    }

}
