/*
 * Base for row updaters that bind a map of named values to views found by name. A subclass
 * supplies the map in getValues. update looks up each key's view and optional container once per
 * row view and caches them in a ViewHolder stored as the view's tag. It then writes every value
 * and shows or hides the containers.
 */
package com.selrolix.common.forms.widget;

import android.view.View;
import android.widget.ListView;

import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.StringLib;
import com.selrolix.common.libs.ViewLib;

import java.util.HashMap;
import java.util.Map;

public abstract class RowViewUpdaterSupport<T> implements RowViewUpdater<T> {

	/**
	 * Cached lookups for one row view, keyed by the field name without the prefix.
	 */
	static final class ViewHolder {
		public Map<String, View> views;
		public Map<String, View> containers;

		public ViewHolder()
		{
			this.views = new HashMap<String, View>(8);
			this.containers = new HashMap<String, View>(4);
		}
	}
	
	/**
	 * Prepended to each field name to form view names; for example, prefix "item_" and key "label"
	 * give view "item_label" and container "container_item_label".
	 */
	private final String prefix;
	private static final String CONTAINER_PREFIX = "container_";
	
	public RowViewUpdaterSupport(String prefix) {
		this.prefix = StringLib.safe(prefix);
	}

	@Override
	public void update(ListView listView, int position, View rowView, T row) {
		Map<String, Object> values = getValues(row);
		// The tag must be empty or a ViewHolder; any other tag makes this cast fail.
		ViewHolder viewHolder = (ViewHolder) rowView.getTag();
		
		//se il ViewHolder e' uguale a null...
		if(viewHolder == null) {
			//creo il nuovo oggetto
			viewHolder = new ViewHolder();
			
			//...per ogni campo...
			for (String fieldName : values.keySet()) {
				//trovo la view con quel nome...
				View inputView = ResourcesLib.findViewByName(rowView, prefix+fieldName);
		        // Fields without a matching view are skipped. Because the holder is built from the
		        // keys of the first row bound to this view, keys that appear only in later rows
		        // are never bound.
		        if(inputView != null) {
		            viewHolder.views.put(fieldName, inputView);
		        }
			        
		        //trovo il gruppo della view...
				View containerView = ResourcesLib.findViewByName(rowView, CONTAINER_PREFIX+prefix+fieldName);
		        if(containerView != null) {
		            viewHolder.containers.put(fieldName, containerView);
		        }
			}
			
			//imposto l'oggetto come tag della view
			rowView.setTag(viewHolder);
		}
		
		//per ogni coppia chiave/valore...
		for (Map.Entry<String, Object> objects : values.entrySet()) {
			String key = objects.getKey();
			Object value = objects.getValue();

			//recupero la view associata all'id...
			View view = viewHolder.views.get(key);
            if(view != null) {
                updateView(listView, position, rowView, view, key, value, row);
            }
            
			//recupero il gruppo della view associata all'id...
			View container = viewHolder.containers.get(key);
            if(container != null) {
                // A container hides only for null or the empty string; any other value, including
                // a string of spaces or zero, shows it.
                if(value == null || (value instanceof String && "".equals(value))) {
                	container.setVisibility(View.GONE);
                }
                else {
                	container.setVisibility(View.VISIBLE);
                }
            }			
		}
	}
	
	/**
	 * The default just writes the value into the view; override it to react to specific keys.
	 */
	protected void updateView(ListView listView, int position, View rowView, View view, String key, Object value, T row) {
		ViewLib.updateView(view, value);
	}

	protected abstract Map<String, Object> getValues(T row);
}
