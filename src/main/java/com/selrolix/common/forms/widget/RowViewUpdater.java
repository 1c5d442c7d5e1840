/*
 * Fills an already inflated row view with the data of one row bean.
 */
package com.selrolix.common.forms.widget;

import android.view.View;
import android.widget.ListView;

public interface RowViewUpdater<T> {

	void update(ListView listView, int position, View rowView, T row);
}
