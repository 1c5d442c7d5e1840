/*
 * Array adapter whose rows are inflated from a given layout and filled by a RowViewUpdater, which
 * also decides per position whether a row is enabled when it implements RowViewEnabler.
 */
package com.selrolix.common.forms.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrolix.common.libs.CollectionLib;

import java.util.List;

public class DetailRowArrayAdapter<T> extends ArrayAdapter<T> {

	private final int rowLayoutId;
	private final RowViewUpdater<T> rowViewUpdater;
	
	public DetailRowArrayAdapter(Context context, int rowLayoutId1, int textViewResourceId, List<T> objects, int rowLayoutId2, RowViewUpdater<T> rowViewUpdater) {
		super(context, rowLayoutId1, textViewResourceId, CollectionLib.safe(objects));

		this.rowLayoutId = rowLayoutId2;
		this.rowViewUpdater = rowViewUpdater;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// The cast requires the adapter to be attached to a ListView, which is passed on to the
		// updater.
		ListView listView = (ListView) parent;
		
		// A recycled row is reused as it is; the updater rewrites its contents for the new item.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = inflater.inflate(rowLayoutId, null);					
        }
		 
		T row = getItem(position);
		rowViewUpdater.update(listView, position, rowView, row);
		
		return rowView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Only an updater that also implements RowViewEnabler can disable rows; otherwise the
		// default applies.
		if(rowViewUpdater instanceof RowViewEnabler) {
			return ((RowViewEnabler) rowViewUpdater).isEnabled(position);
		}
		return super.isEnabled(position);
	}
}
