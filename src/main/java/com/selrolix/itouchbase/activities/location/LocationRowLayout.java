/*
 * A list row view that inflates the location_list_row layout into itself. It carries the location
 * definition and the location chosen for that row, plus a flag marking the row as one to add.
 * Every constructor calls initView, so the inflated content exists whether the row is built in
 * code or from XML. The selection fields are plain holders that callers set and read.
 */
package com.selrolix.itouchbase.activities.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.DbLocation;
import com.selrolix.itouchbase.database.DbLocationDefinition;

import java.io.Serializable;

/**
 * The layout representing a row of the location list
 */

public class LocationRowLayout extends LinearLayout implements Serializable {

    /**
     * Package-private, so classes in this package can read it directly as well as through the
     * getter; null until a setter is called.
     */
    DbLocationDefinition locationDefinitionSelected;
    DbLocation locationSelected;
    /**
     * Defaults to false, so a row is not marked for adding until setToAdd(true) is called.
     */
    private boolean toAdd = false;

    //--------------------------------------------------------------------
    // CONSTRUCTORS
    //--------------------------------------------------------------------
    public LocationRowLayout(Context context) {
        super(context);
        initView();
    }

    public LocationRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LocationRowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LocationRowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    //---------------------------------------------------------------------------------------------
    // PRIVATE METHODS
    //---------------------------------------------------------------------------------------------

    /**
     * Init the UI elements
     */
    private void initView() {

        //Retrieve the contained view
        LinearLayout myView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.location_list_row, null, false);
        // Both this row and the inflated child fill the parent's width and wrap their height. The
        // child was inflated with a null parent, so the layout params of its XML root are not
        // applied and must be set here.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.layout(0, 0, 0, 0);
        myView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        myView.layout(0, 0, 0, 0);
        addView(myView);

        // The definition spinner is stretched to fill its parent in both directions, overriding
        // the size given in the row layout.
        Spinner locationDefinitionSpinner = (Spinner)myView.findViewById(R.id.location_definition_spinner);
        locationDefinitionSpinner.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        locationDefinitionSpinner.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

    }

    public boolean isToAdd() {
        return toAdd;
    }

    public void setToAdd(boolean toAdd) {
        this.toAdd = toAdd;
    }

    public DbLocationDefinition getLocationDefinitionSelected() {
        return locationDefinitionSelected;
    }

    public void setLocationDefinitionSelected(DbLocationDefinition locationDefinitionSelected) {
        this.locationDefinitionSelected = locationDefinitionSelected;
    }

    public DbLocation getLocationSelected() {
        return locationSelected;
    }

    public void setLocationSelected(DbLocation locationSelected) {
        this.locationSelected = locationSelected;
    }
}
