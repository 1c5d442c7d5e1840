/*
 * Shows a list of summary beans in the standard summaries layout and keeps the last result when
 * the fragment is recreated. A result arrives through setSearchSummariesResult, is kept in a
 * field, and showSummaries binds it to the list. onResume binds it again, and the field is written
 * to the saved-instance bundle and read back in onCreate. Row layouts are found by name from
 * getName(), rows are filled by SummaryRowArrayAdapter from mapped getter methods, and each row is
 * then passed back to customizeSummaryView. The bottom toolbar gets a refresh action that asks the
 * hosting WorkareaActivity to refresh.
 */
package com.selrolix.common.forms.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrolix.common.forms.BindBeanUtil;
import com.selrolix.common.forms.WorkareaActivity;
import com.selrolix.common.forms.widget.SummaryRowArrayAdapter;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.itouchbase.R;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class WorkareaSummariesFragment<Bean extends Serializable> extends WorkareaBaseFragment<Bean> {
	
	protected static final String WORKAREA_STANDARD_SUMMARIES_ROW_SUFFIX = "_summary_row";

    protected static final String WORKAREA_STANDARD_SUMMARIES_LIST = "summaries_list";
    protected static final String WORKAREA_STANDARD_SUMMARIES_LIST_EMPTY = "summaries_list_empty";
    protected static final String WORKAREA_STANDARD_SUMMARIES_LAYOUT = "workarea_standard_summaries";
	
	private static final String SUMMARIES_RESULT = "SUMMARIES_RESULT";

	/**
	 * Last result shown or waiting to be shown; while it is null, onResume binds nothing.
	 */
	private SearchSummariesResult<Bean> searchSummariesResult = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast is unchecked; the bundle holds whatever onSaveInstanceState stored, which may
		// be null.
		if (savedInstanceState != null) {
			this.searchSummariesResult = (SearchSummariesResult<Bean>) savedInstanceState.getSerializable(SUMMARIES_RESULT);
		}
	}


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The bottom toolbar belongs to the activity, so its menu is cleared first to drop actions
        // left there before the refresh action is added.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_bottom);
        toolbar.getMenu().clear();
        toolbar.setVisibility(View.VISIBLE);
		// Item id 1 is the only id the click listener below reacts to.
		final MenuItem refreshIcon = toolbar.getMenu().add(Menu.NONE, 1, 1, R.string.menu_standard_summaries_refresh);
		refreshIcon.setIcon(R.drawable.ic_action_refresh);
		refreshIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == 1) {
                    ((WorkareaActivity) getActivity()).refresh();
                }
                // Every click counts as handled, including items other than refresh.
                return true;
            }
        });
    }


    @Override
	protected final String getLayoutName() {
		return WORKAREA_STANDARD_SUMMARIES_LAYOUT;
	}
	

	
	protected abstract String getName();
	
	protected abstract AdapterView.OnItemClickListener getItemClickListener();
	
	/**
	 * Binds at once; result must not be null, since showSummaries reads its summaries without a
	 * check.
	 */
	public final void setSearchSummariesResult(SearchSummariesResult<Bean> searchSummariesResult) {
        this.searchSummariesResult = searchSummariesResult;
		showSummaries(searchSummariesResult);
    }

    public SearchSummariesResult<Bean> getSearchSummariesResult() {
        return searchSummariesResult;
    }

    protected void showSummaries(SearchSummariesResult<Bean> result) {
		WorkareaActivity activity = (WorkareaActivity) getActivity();

        // With no activity the fragment is not attached; the stored result is bound later by
        // onResume.
        if(activity == null) {
            return;
        }
		
		ListView summariesList = (ListView) activity.findViewById(R.id.summaries_list);
		if(summariesList != null) {
	        summariesList.setEmptyView(ResourcesLib.findViewByName(activity, WORKAREA_STANDARD_SUMMARIES_LIST_EMPTY));
	        
	        // The row layout is named after the subclass; for example, getName() "order" looks up
	        // the layout "order_summary_row".
	        int rowId = ResourcesLib.findLayoutIdByName(activity, getName()+WORKAREA_STANDARD_SUMMARIES_ROW_SUFFIX);
	        
	        // The adapter and click listener are set only when there is at least one summary;
	        // otherwise the list is cleared, so the empty view shows. The first element's class
	        // drives the property mapping, so all summaries are assumed to share it.
	        if(!result.getSummaries().isEmpty()) {
	        	//recupero le chiavi dell'oggetto da collegare agli id delle view
				Class<?> summaryClazz = result.getSummaries().get(0).getClass();
				Map<String,Method> propertiesMap = BindBeanUtil.getOutputIdProperties(summaryClazz);

	        			        	
	            // rowId serves both as the adapter's base layout and as the layout inflated for
	            // each row.
	            SummaryRowArrayAdapter<Bean> adapter = new SummaryRowArrayAdapter(
	            		summariesList.getContext(), 
	            		rowId, 
	            		result.getSummaries(), 
	            		rowId, 
	            		propertiesMap,
	            		WorkareaSummariesFragment.this
	            		);
	            
	            summariesList.setAdapter(adapter);
	            summariesList.setOnItemClickListener(getItemClickListener());
	        } else {
	            // Removing the adapter leaves the list without rows, so the empty view set above
	            // is shown.
	            summariesList.setAdapter(null);
	        }
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(searchSummariesResult != null) {
			showSummaries(searchSummariesResult);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable(SUMMARIES_RESULT, searchSummariesResult);		
	}

    /**
     * Hook called by SummaryRowArrayAdapter for each row after its fields are filled; it does
     * nothing by default.
     */
    public void customizeSummaryView(View rowView, Bean rowBean) {
    }

}
