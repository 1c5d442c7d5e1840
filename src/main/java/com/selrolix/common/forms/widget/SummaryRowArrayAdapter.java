/*
 * Array adapter for summary lists. It fills each row by calling the bean getters in a property map
 * against views in the row, then lets the owning WorkareaSummariesFragment customize the row.
 */
package com.selrolix.common.forms.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.common.libs.ViewLib;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class SummaryRowArrayAdapter<T extends Serializable> extends ArrayAdapter<T> {
	/**
	 * Built by the caller from the class of the first summary and used for every row.
	 */
	private final Map<String, Method> propertiesMap;
	private final int rowLayoutId;
    /**
     * Receives customizeSummaryView for each row, so it must not be null.
     */
    private WorkareaSummariesFragment fragmentContainer;
	
	public SummaryRowArrayAdapter(Context context, int layoutId, List<T> objects, int rowLayoutId, Map<String, Method> propertiesMap, WorkareaSummariesFragment fragmentContainer) {
		super(context, layoutId, objects);

		this.rowLayoutId = rowLayoutId;
		this.propertiesMap = propertiesMap;
        this.fragmentContainer = fragmentContainer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Requires a ListView parent; the cast fails for any other container.
		ListView listView = (ListView) parent;
		
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// New rows come from rowLayoutId, not from the layout id given to the superclass.
			convertView = inflater.inflate(rowLayoutId, null);
        }
		
		// Get the data item for this position
		T row = getItem(position);
		ViewLib.fillViewByMappedMethods(convertView, propertiesMap, row);

        // Runs after filling, so changes made by the fragment win over the mapped values.
        fragmentContainer.customizeSummaryView(convertView, row);
		 
		// Return the completed view to render on screen
		return convertView;
	}
}
