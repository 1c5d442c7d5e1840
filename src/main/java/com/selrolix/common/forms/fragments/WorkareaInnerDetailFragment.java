/*
 * Shows the host's content object as a list of label/value rows. Subclasses supply the rows
 * through getValues and may adjust each row's view through configureView, which does nothing by
 * default. showObject finds the list and the row layout by resource name and binds them with a
 * DetailRowArrayAdapter.
 */
package com.selrolix.common.forms.fragments;

import android.view.View;
import android.widget.ListView;

import com.selrolix.common.forms.LabelValue;
import com.selrolix.common.forms.widget.DetailRowArrayAdapter;
import com.selrolix.common.forms.widget.LabelValueRowViewUpdater;
import com.selrolix.common.libs.ResourcesLib;

import java.io.Serializable;
import java.util.List;

public abstract class WorkareaInnerDetailFragment<O extends Serializable> extends WorkareaDetailFragment<O> {

	protected static final String STYLE_DETAIL_CODE = "detail_code";
	protected static final String STYLE_DETAIL_TEXT = "detail_text";
	private static final String WORKAREA_STANDARD_DETAIL_LIST = "detail_list";
	private static final String WORKAREA_STANDARD_DETAIL_LIST_ROW_LAYOUT = "workarea_standard_detail_list_row";

	protected abstract List<LabelValue> getValues(O object);

	protected void configureView(View view, String label, Object value, O object) {}

	@Override
	protected void showObject() {
		O object = getContentData();
		List<LabelValue> values = getValues(object);

		ListView listView = (ListView)ResourcesLib.findViewByName(getActivity(), WORKAREA_STANDARD_DETAIL_LIST);

		int rowLayout = ResourcesLib.findLayoutIdByName(getActivity(), WORKAREA_STANDARD_DETAIL_LIST_ROW_LAYOUT);
		// The updater sends each row to this fragment's configureView. It passes the current
		// content data again instead of the object captured above.
		LabelValueRowViewUpdater updater = new LabelValueRowViewUpdater("detail_", getActivity()) {
			@Override
			protected void configureView(View view, String labelCode, Object valueObj) {
				WorkareaInnerDetailFragment.this.configureView(view,labelCode,valueObj,getContentData());
			}
		};

		// The adapter is rebuilt on every showObject call, so each resume fully replaces the shown
		// rows.
		DetailRowArrayAdapter adapter = new DetailRowArrayAdapter(listView.getContext(), 0, 0, values, rowLayout, updater);

		listView.setAdapter(adapter);
	}
}
