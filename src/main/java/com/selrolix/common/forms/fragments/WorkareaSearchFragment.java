/*
 * Base fragment for a search form whose bean is a web API request. A search can start from the
 * bottom toolbar item, the options menu item or the keyboard's search action. search fills the
 * subclass's bean from the form through BindBeanUtil and runs validateObj. It then gives the bean
 * to the hosting WorkareaActivity and starts that activity's search.
 */
package com.selrolix.common.forms.fragments;

import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.selrolix.common.forms.BindBeanUtil;
import com.selrolix.common.forms.WorkareaActivity;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;

import java.io.Serializable;

public abstract class WorkareaSearchFragment<SearchBean extends BaseWebApiRequest & Serializable> extends WorkareaBaseFragment<SearchBean> implements OnEditorActionListener {
	
	protected abstract Class<SearchBean> getSearchObjectClass();

	protected abstract SearchBean getSearchObject();

	protected abstract void validateObj(SearchBean searchBean);

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		Toolbar t = (Toolbar) getActivity().findViewById(R.id.toolbar_bottom);
		// The listener is set first and the menu is cleared and reinflated after. This replaces
		// whatever another fragment left on the shared toolbar.
		t.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				if (menuItem.getItemId() == R.id.workarea_standard_search){
					search();
				}
				return true;
			}
		});
		t.setVisibility(View.VISIBLE);
		t.bringToFront();

		t.getMenu().clear();
		t.inflateMenu(R.menu.workarea_standard_search);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.workarea_standard_search){
			search();
		}
		return true;
	}

	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean actionHandled = false;
		// Only the IME search action is consumed. Returning false lets other editor actions fall
		// through to default handling.
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			search();
			actionHandled = true;
		}
		return actionHandled;
	}

	protected void search(){
		Class<SearchBean> searchObjectClass = getSearchObjectClass();
		SearchBean searchObject = getSearchObject();
		// Any exception while binding the form shows an error toast and stops, so validateObj and
		// the activity search do not run.
		try{
			BindBeanUtil.fillSearchObj(searchObject, searchObjectClass, getActivity());
		}catch (Exception e) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_in_search), Toast.LENGTH_LONG).show();
			return;
		}

		// The bean goes on to the activity unless validateObj throws.
		validateObj(searchObject);

		((WorkareaActivity)getActivity()).setSearchBean(searchObject);
		((WorkareaActivity)getActivity()).search();
	}
}
