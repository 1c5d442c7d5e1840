/*
 * Fills label, value and section rows from LabelValue beans. getValues turns each bean into three
 * keyed values, and RowViewUpdaterSupport matches those keys, prefixed by the bean name, to views
 * in the row.
 */
package com.selrolix.common.forms.widget;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.selrolix.common.forms.LabelValue;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.StringLib;
import com.selrolix.common.libs.ViewLib;

import java.util.HashMap;
import java.util.Map;

public class LabelValueRowViewUpdater extends RowViewUpdaterSupport<LabelValue> {

	private static final String VALUE = "value";
	private static final String LABEL = "label";
	private static final String SECTION = "section";
	
	private Activity refActivity;
	
	public LabelValueRowViewUpdater(String beanName, Activity activity) {
		super(beanName);
		
		this.refActivity = activity;
	}

	@Override
	protected final Map<String, Object> getValues(LabelValue labelValue) {
		Map<String, Object> values = new HashMap<String, Object>();

		try {
			// The label is tried first as a string resource name so it can be localized; if no
			// string is found, or the lookup throws, the raw label is shown instead.
			String resourceName = labelValue.getLabel();
			
			String localizedLabel = null;
			localizedLabel = ResourcesLib.findStringByName(refActivity, resourceName);
			if(localizedLabel != null) {
				values.put(LABEL, localizedLabel);
			}
			else {
				values.put(LABEL, labelValue.getLabel());
			}
		}
		catch(Exception e) {
			Log.e(e.getMessage(), e.getLocalizedMessage(), e);
			values.put(LABEL, labelValue.getLabel());
		}
		
		values.put(VALUE, labelValue.getValue());
		values.put(SECTION, labelValue.getSection());

		return values;
	}
	
	@Override
	protected final void updateView(ListView listView, int position, View rowView, View view, String key, Object value, LabelValue labelValue) {
		// The view is always filled first, then adjusted by key.
		updateView(view, value);
		
		//se la chiave corrisponde al nome del gruppo...
		if(SECTION.equals(key)) {
			// A blank section hides its header view, so no empty gap is left.
			view.setVisibility(StringLib.isBlank((String) value) ? View.GONE : View.VISIBLE);
		}
		else if(VALUE.equals(key)) {
			String fieldName = labelValue.getProperty();
			// Passes the bean's property name with the value view to the subclass hook.
			configureView(view, fieldName, value);
		}
	}

	protected void updateView(View view, Object value) {
		ViewLib.updateView(view, value);
	}

	/**
	 * Hook for subclasses, called only for the value view; it is empty by default.
	 */
	protected void configureView(View inputView, String name, Object value) {

	}
}
