/*
 * Provides the spare part search form. It names the layout and supplies an empty
 * SearchSparePartRequest and its class to the base search fragment. It also registers itself as
 * the editor action listener of the code, description and brand fields, so the keyboard action key
 * on any of them is handled by this fragment.
 */
package com.selrolix.itouchbase.activities.sparepart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrolix.common.forms.fragments.WorkareaSearchFragment;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.webapi.request.SearchSparePartRequest;

public class SpareSearchFragment extends WorkareaSearchFragment<SearchSparePartRequest> {

    public static final String SEARCH_LAYOUT = "spare_part_search";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TextView code = view.findViewById(R.id.form_spare_part_code);
        code.setOnEditorActionListener(this);
        TextView description = view.findViewById(R.id.form_spare_part_description);
        description.setOnEditorActionListener(this);
        TextView brand = view.findViewById(R.id.form_spare_part_brand);
        brand.setOnEditorActionListener(this);
        return view;
    }

    @Override
    protected SearchSparePartRequest getSearchObject() {
        return new SearchSparePartRequest();
    }

    @Override
    protected Class<SearchSparePartRequest> getSearchObjectClass() {
        return SearchSparePartRequest.class;
    }

    @Override
    protected String getLayoutName() {
        return SEARCH_LAYOUT;
    }

    /**
     * No checks are added here, so any request passes validation unchanged.
     */
    @Override
    protected void validateObj(SearchSparePartRequest obj) {
    }

}
