/*
 * Base fragment for showing one object held by the hosting WorkareaActivity. It builds an optional
 * set of tabs from subclass tab codes and shows a select action on the bottom toolbar when the
 * object is selectable. It calls showObject on resume once content data exists. Selecting puts the
 * object in the activity result and finishes. The tab list and the selectable flag are kept across
 * recreation.
 */
package com.selrolix.common.forms.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.selrolix.common.forms.WorkareaActivity;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.itouchbase.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class WorkareaDetailFragment<O extends Serializable> extends WorkareaBaseFragment<O> {

	public static final String SELECTED_OBJECT = WorkareaActivity.class.getName() + ".result.selectedObject";

	private static final String SELECTABLE = "SELECTABLE";
	private static final String TABS = "TABS";
	private static final String TAB_PREFIX = "tab_";
	protected static final String DETAIL_TABHOST = "detail_tabhost";

	protected ArrayList<String> tabs;
	protected boolean objectSelectable = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first creation the tabs are copied from getTabs, with null giving an empty list. On
		// restore both the flag and the tabs come from the bundle, and getTabs is not called
		// again.
		if (savedInstanceState==null){
			List<String> tmpTabs = getTabs();
			if (tmpTabs == null) {
				this.tabs = new ArrayList<String>();
			}else{
				this.tabs = new ArrayList<String>(tmpTabs);
			}
		}else{
			this.objectSelectable = savedInstanceState.getBoolean(SELECTABLE, false);
			this.tabs = (ArrayList<String>)savedInstanceState.getSerializable(TABS);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		Toolbar t = (Toolbar) getActivity().findViewById(R.id.toolbar_bottom);
		// The menu is cleared every time, so a non-selectable object leaves the toolbar visible
		// but with no items.
		t.getMenu().clear();

		if (objectSelectable) {
			t.inflateMenu(R.menu.workarea_detail_selectable);
			t.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					// Items other than select are ignored but still reported as handled.
					if (menuItem.getItemId() == R.id.workarea_detail_select){
						onSelectedObject(getContentData());
					}
					return true;
				}
			});
		}

		t.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (isTabbedLayout()) {
			// For tab code "info" with getName() "asset", the label is the string "asset_tab_info"
			// and the content is the view named "tab_info". Both must exist or the lookups fail.
			TabHost tabHost = (TabHost) ResourcesLib.findViewByName(getView(), DETAIL_TABHOST);
			tabHost.setup();
			for (String tabCode : tabs) {
				TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabCode);
				tabSpec.setIndicator(ResourcesLib.findStringByName(getActivity(), getName() + "_" + TAB_PREFIX + tabCode));
				tabSpec.setContent(ResourcesLib.findViewIdByName(getView(), TAB_PREFIX + tabCode));
				tabHost.addTab(tabSpec);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Until the activity holds content data, nothing is drawn.
		if (getContentData() != null) {
			showObject();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(SELECTABLE,objectSelectable);
		outState.putSerializable(TABS,tabs);
	}

	protected void onSelectedObject(O object){
		Intent intent = new Intent();
		intent.putExtra(SELECTED_OBJECT, object);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	public final O getContentData(){
		// The host must be a WorkareaActivity, and its content must be of type O, or these casts
		// fail.
		return (O) ((WorkareaActivity)getActivity()).getContentData();
	}

	protected abstract List<String> getTabs();

	protected final boolean isTabbedLayout() {
		// The tabs list is never null after onCreate, so an empty list means a single-page layout.
		// This must not be called before onCreate.
		return !this.tabs.isEmpty();
	}

	protected abstract void showObject();

	protected abstract String getName();

	/**
	 * This only changes the toolbar if it is called before the options menu is created. The value
	 * is saved with the instance state.
	 */
	public void setObjectSelectable(boolean value) {
		objectSelectable = value;
	}
}
