/*
 * Search form for assets that builds a SearchAssetRequest for each search and runs no extra
 * validation on it. onCreateView takes the view from the base class, makes the code and
 * description fields report editor actions to this fragment, and reveals up to three extra
 * search-property rows whose captions come from the current user's searchProperty1 to
 * searchProperty3 settings.
 */
package com.selrolix.itouchbase.activities.asset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrolix.common.forms.fragments.WorkareaSearchFragment;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.webapi.request.SearchAssetRequest;

/**
 * Asset Search Data.
 */
public final class AssetSearchFragment extends WorkareaSearchFragment<SearchAssetRequest> {

	public final static String SEARCH_LAYOUT="asset_search";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		//add onEditorAction here
        TextView code = (TextView) v.findViewById(R.id.asset_search_code);
        // Passing this sends the keyboard action of both fields to the listener this fragment
        // provides, so submitting from either field takes the same path.
        code.setOnEditorActionListener(this);
        TextView description = (TextView) v.findViewById(R.id.asset_search_description);
        description.setOnEditorActionListener(this);
        
        // With no logged-in user the three property rows keep the visibility set in the layout.
        if (LoginManager.getCurrentUser() != null){
        	// A row is shown only when its setting is non-null and non-empty, and the setting text
        	// becomes the row caption; the same rule repeats for the second and third rows.
        	if (LoginManager.getCurrentUser().searchProperty1 != null && !"".equals(LoginManager.getCurrentUser().searchProperty1)){
            	((RelativeLayout)v.findViewById(R.id.searchProp1Layout)).setVisibility(View.VISIBLE);
            	((TextView)v.findViewById(R.id.form_searchProp1_label)).setText(LoginManager.getCurrentUser().searchProperty1);
                ((EditText)v.findViewById(R.id.asset_search_searchProp1)).setVisibility(View.VISIBLE);
            }
            
            if (LoginManager.getCurrentUser().searchProperty2 != null && !"".equals(LoginManager.getCurrentUser().searchProperty2)){
            	((RelativeLayout)v.findViewById(R.id.searchProp2Layout)).setVisibility(View.VISIBLE);
            	((TextView)v.findViewById(R.id.form_searchProp2_label)).setText(LoginManager.getCurrentUser().searchProperty2);
            	((EditText)v.findViewById(R.id.asset_search_searchProp2)).setVisibility(View.VISIBLE);
            }
            
            if (LoginManager.getCurrentUser().searchProperty3 != null && !"".equals(LoginManager.getCurrentUser().searchProperty3)){
            	((RelativeLayout)v.findViewById(R.id.searchProp3Layout)).setVisibility(View.VISIBLE);
            	((TextView)v.findViewById(R.id.form_searchProp3_label)).setText(LoginManager.getCurrentUser().searchProperty3);
            	((EditText)v.findViewById(R.id.asset_search_searchProp3)).setVisibility(View.VISIBLE);
            }
        }
        
        return v;
	}
	@Override
	protected SearchAssetRequest getSearchObject() {
		return new SearchAssetRequest();
	}

	@Override
	protected String getLayoutName() {
		return SEARCH_LAYOUT;
	}
		
	@Override
	protected void validateObj(SearchAssetRequest obj) {
	}
	@Override
	protected Class<SearchAssetRequest> getSearchObjectClass() {
		return SearchAssetRequest.class;
	}
}
