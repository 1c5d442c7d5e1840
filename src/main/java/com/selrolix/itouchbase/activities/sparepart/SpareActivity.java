/*
 * Runs the spare part search screen: the factory methods supply the search, summaries and detail
 * fragments, and search sends the current search bean to the web API. An optional contract OID,
 * taken from the launching intent or restored from saved state, switches the search to the
 * contract-scoped endpoint. Results come back through a listener that passes a successful list to
 * onSearchSummariesResult and shows a toast on failure.
 */
package com.selrolix.itouchbase.activities.sparepart;

import android.os.Bundle;

import com.selrolix.common.forms.WorkareaActivity;
import com.selrolix.common.forms.fragments.SearchSummariesResult;
import com.selrolix.common.forms.fragments.WorkareaDetailFragment;
import com.selrolix.common.forms.fragments.WorkareaSearchFragment;
import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.spareparts.SparePart;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.SearchSparePartRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;

import java.util.List;

import retrofit2.Call;

public class SpareActivity extends WorkareaActivity<SparePart, SearchSparePartRequest> {

    public static final String NAME = "spare_part";
    /**
     * The same key is used for the launching intent extra and for the saved instance state.
     */
    public static final String CONTRACT_OID_REFERENCE = "contractOIdReferences";
    /**
     * Null means the search is not limited to a contract.
     */
    private Long contractOId;

    @Override
    protected void init() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the OID comes from saved state, and prepareToSearch is skipped so the
        // screen is not reset. On first creation a blank SparePart starts the search flow.
        if(savedInstanceState != null) {
            contractOId = (Long) savedInstanceState.getSerializable(CONTRACT_OID_REFERENCE);
        }else{
            contractOId = (Long) getIntent().getSerializableExtra(CONTRACT_OID_REFERENCE);
            prepareToSearch(new SparePart());
        }
    }

    @Override
    protected WorkareaSearchFragment<SearchSparePartRequest> getWorkareaSearchFragmentInstance() {
        return new SpareSearchFragment();
    }

    @Override
    protected WorkareaSummariesFragment<SparePart> getWorkareaSummariesFragmentInstance() {
        return new SpareSummariesFragment();
    }

    @Override
    protected WorkareaDetailFragment<SparePart> getWorkareaDetailFragmentInstance() {
        SpareDetailFragment sdf = new SpareDetailFragment();
        // An intent without this extra gives false, so the detail is not selectable.
        boolean selectable = getIntent().getBooleanExtra("OBJECT_SELECTABLE", false);
        sdf.setObjectSelectable(selectable);
        return sdf;
    }


    @Override
    public void search() {
        SearchSparePartRequest searcheRequest = getSearchBean();
        WebApiTask<SearchSparePartRequest, SearchResponseList<SparePart>> requestWebTask;
        SearchResponseListIWebApiSpareListener listener = new SearchResponseListIWebApiSpareListener(this);
        String waitMessage = getString(R.string.wait);
        String loadingMessage = getString(R.string.loading);

        // The endpoint is chosen here. Example: with no contract extra, SearchSpareParts gets only
        // the bean. With OID 42, SearchSparePartsOfContract gets the bean and 42.
        if (contractOId == null) {
            requestWebTask = new WebApiTask<SearchSparePartRequest, SearchResponseList<SparePart>>(
                    this, listener, SearchResponseList.class, null, waitMessage, loadingMessage) {
                @Override
                public Call<SearchResponseList<SparePart>> makeWebAPICall(WebApiService service, SearchSparePartRequest requestBean, Object[] params) {
                    return service.SearchSpareParts(requestBean);
                }
            };
        } else {
            requestWebTask = new WebApiTask<SearchSparePartRequest, SearchResponseList<SparePart>>(
                    this, listener, SearchResponseList.class, null, waitMessage, loadingMessage) {
                @Override
                public Call<SearchResponseList<SparePart>> makeWebAPICall(WebApiService service, SearchSparePartRequest requestBean, Object[] params) {
                    // The field is read when the call is built, not when the task object is
                    // created.
                    return service.SearchSparePartsOfContract(requestBean, contractOId);
                }
            };
        }
        requestWebTask.execute(searcheRequest);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the OID, including null, keeps the contract scope across activity re-creation.
        outState.putSerializable(CONTRACT_OID_REFERENCE, contractOId);
    }

    private static class SearchResponseListIWebApiSpareListener implements IWebApiTaskListener<SearchResponseList<SparePart>> {
        /**
         * Per-listener field, so each pending result goes to the activity that started its search.
         */
        private final SpareActivity spareActivity;

        public SearchResponseListIWebApiSpareListener(SpareActivity activity) {
            this.spareActivity = activity;
        }

        @Override
        public void onResult(SearchResponseList<SparePart> responseSparePartList) {
            // On failure only a toast appears, and the summaries already shown are left as they
            // are.
            if (responseSparePartList.isSuccess()) {
                spareActivity.onSearchSummariesResult(new SpareSearchSummariesResult(responseSparePartList));
            } else {
                ViewLib.showErrorToast(responseSparePartList.exitCodeMessage);
            }
        }
    }

    /**
     * Adapts a successful response to SearchSummariesResult. getSummaries returns the results list
     * of the response passed to the constructor.
     */
    private static class SpareSearchSummariesResult implements SearchSummariesResult<SparePart> {
        private SearchResponseList<SparePart> response;

        public SpareSearchSummariesResult(SearchResponseList<SparePart> response) {
            this.response = response;
        }

        public SpareSearchSummariesResult() {
        }

        @Override
        public List<SparePart> getSummaries() {
            return response.results;
        }
    }
}
