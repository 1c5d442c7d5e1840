/*
 * Base screen for search, results and detail flows, which swaps fragments in one container and
 * tags each so it can be found again. Subclasses supply the three fragments, init and search.
 * Results arrive through onSearchSummariesResult, which shows the summaries list; a list tap
 * stores the chosen bean and shows the detail. The selected bean, search bean, step flag and a
 * nesting counter survive recreation through the instance-state bundle. Each show call executes
 * its transaction at once, so tag lookups right afterwards find the new fragment.
 */
package com.selrolix.common.forms;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.forms.fragments.SearchSummariesResult;
import com.selrolix.common.forms.fragments.WorkareaDetailFragment;
import com.selrolix.common.forms.fragments.WorkareaSearchFragment;
import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;

import java.io.Serializable;

/**
 * @param <BeanType>
 *            Bean used to show data and search summaries data
 * @param <SearchDataBeanType>
 *            Bean used to collect search data
 */
public abstract class WorkareaActivity<BeanType extends Serializable, SearchDataBeanType extends BaseWebApiRequest & Serializable>
	extends BaseActivity implements AdapterView.OnItemClickListener {
    protected static final String SEARCH_FRAGMENT_TAG = "searchFragment";
    protected static final String SUMMARIES_FRAGMENT_TAG = "summariesFragment";

    protected static final String DETAIL_FRAGMENT_TAG = "detailFragment";
    /**
     * Bundle keys under which the four state fields are saved and restored.
     */
    private static final String CONTENT_DATA = "CONTENT_DATA";
    private static final String VIEW_NESTING_LEVEL = "VIEW_NESTING_LEVEL";
    private static final String STEP_ENABLED = "STEP_ENABLED";
    private static final String SEARCH_BEAN = "SEARCH_BEAN";
    /**
     * Search criteria bean; it must be Serializable so it can be stored in the bundle.
     */
    protected SearchDataBeanType searchBean;

	public static final String OBJECT_SELECTABLE = "OBJECT_SELECTABLE";
    /**
     * Bean picked in the list, stored before the detail fragment is shown.
     */
    protected BeanType contentData;
    /**
     * When true, the next summaries or detail show is put on the back stack even if no earlier
     * search or summaries fragment exists. The flag is cleared after that single use.
     */
    protected boolean stepEnabled = false;
    /**
     * Depth counter raised by the show and result calls, lowered by back and refresh. For example:
     * prepareToSearch gives 1, a search result gives 2, a list tap gives 3, and back returns it to
     * 2.
     */
    protected int viewNestingLevel;


    @Override
    public void onBackPressed() {
        // Lowered before the back press is handled, even when that press closes the activity
        // rather than popping a fragment.
        viewNestingLevel--;
        super.onBackPressed();
    }

	@Override
	public void updateUI() {

	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset first so a fresh start begins at zero; any saved values then overwrite it.
        this.viewNestingLevel = 0;
        // Restored before setContentView and init, so the subclass init sees the previous
        // selection and search bean.
        if (savedInstanceState != null) {
            this.contentData = (BeanType) savedInstanceState.getSerializable(CONTENT_DATA);
            this.viewNestingLevel = savedInstanceState.getInt(VIEW_NESTING_LEVEL);
            this.searchBean = (SearchDataBeanType) savedInstanceState.getSerializable(SEARCH_BEAN);
            this.stepEnabled = savedInstanceState.getBoolean(STEP_ENABLED);
        }
        setContentView(R.layout.workarea);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the whole activity instead of popping fragments.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(CONTENT_DATA, this.contentData);
        outState.putInt(VIEW_NESTING_LEVEL, this.viewNestingLevel);
        outState.putSerializable(SEARCH_BEAN, this.searchBean);
        outState.putBoolean(STEP_ENABLED, this.stepEnabled);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        this.contentData = (BeanType) outState.getSerializable(CONTENT_DATA);
        this.viewNestingLevel = outState.getInt(VIEW_NESTING_LEVEL);
        this.searchBean = (SearchDataBeanType) outState.getSerializable(SEARCH_BEAN);
        this.stepEnabled = outState.getBoolean(STEP_ENABLED);
    }


    public BeanType getContentData() {
        return this.contentData;
    }
    public void setContentData(BeanType contentData) {
        this.contentData = contentData;
    }

    protected abstract void init();

    protected abstract WorkareaSummariesFragment<BeanType> getWorkareaSummariesFragmentInstance();

    protected abstract WorkareaSearchFragment<SearchDataBeanType> getWorkareaSearchFragmentInstance();

    /**
     * Returns null when no fragment with the search tag is in the manager. showSummaryFragment
     * relies on this to decide whether to add a back-stack entry.
     */
    public final WorkareaSearchFragment<SearchDataBeanType> getWorkareaSearchFragment() {
        FragmentManager manager = getSupportFragmentManager();
        WorkareaSearchFragment<SearchDataBeanType> searchCdoFragment =
            (WorkareaSearchFragment<SearchDataBeanType>) manager.findFragmentByTag(SEARCH_FRAGMENT_TAG);
        return searchCdoFragment;
    }

    protected abstract WorkareaDetailFragment<BeanType> getWorkareaDetailFragmentInstance();

    public final WorkareaSummariesFragment<BeanType> getWorkareaSummariesFragment() {
        FragmentManager manager = getSupportFragmentManager();
        WorkareaSummariesFragment<BeanType> searchResultsFragment =
            (WorkareaSummariesFragment<BeanType>) manager.findFragmentByTag(SUMMARIES_FRAGMENT_TAG);
        return searchResultsFragment;
    }

    public final WorkareaDetailFragment<BeanType> getWorkareaDetailFragment() {
        FragmentManager manager = getSupportFragmentManager();
        WorkareaDetailFragment<BeanType> detailFragment =
            (WorkareaDetailFragment<BeanType>) manager.findFragmentByTag(DETAIL_FRAGMENT_TAG);
        return detailFragment;
    }

    /**
     * Replaces whatever is in the container with a new search fragment, without a back-stack
     * entry.
     */
    protected final void prepareToSearch(BeanType filter) {
        this.viewNestingLevel++;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        WorkareaSearchFragment<SearchDataBeanType> fragment = getWorkareaSearchFragmentInstance();
        transaction.replace(R.id.workarea_fragment_container, fragment, SEARCH_FRAGMENT_TAG);
        transaction.commit();
        manager.executePendingTransactions();
    }

    public abstract void search();

    protected WorkareaSummariesFragment<BeanType> showSummaryFragment() {
        // Hides the soft keyboard when a focused view is attached to a window, so the list is not
        // covered.
        if ((getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null)) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        WorkareaSummariesFragment<BeanType> fragment = getWorkareaSummariesFragmentInstance();

        transaction.replace(R.id.workarea_fragment_container, fragment, SUMMARIES_FRAGMENT_TAG);
        // An entry is added only when coming from the search form or when a step was requested, so
        // back returns there. When the list is the first screen, back does not stop at an earlier
        // fragment.
        if ((this.getWorkareaSearchFragment() != null) || stepEnabled) {
            stepEnabled = false;
            transaction.addToBackStack(null);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }

        transaction.commit();
        manager.executePendingTransactions();

        return fragment;
    }

    /**
     * Reuses a detail fragment found by tag, otherwise asks the subclass for a new one. If the
     * subclass returns null, nothing is shown, but the counter has already been raised.
     */
    public void showDetailFragment() {
        this.viewNestingLevel++;
        WorkareaDetailFragment<BeanType> fragment = getWorkareaDetailFragment();
        if (fragment == null) {
            fragment = getWorkareaDetailFragmentInstance();
        }

        if (fragment == null) {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.workarea_fragment_container, fragment, DETAIL_FRAGMENT_TAG);
        // Same back-stack rule as the summaries: back returns to the list if one exists, or to any
        // screen when a step was requested.
        if ((this.getWorkareaSummariesFragment() != null) || stepEnabled) {
            stepEnabled = false;
            transaction.addToBackStack(null);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        transaction.commit();
        manager.executePendingTransactions();
    }

    /**
     * Detaching and reattaching in one transaction makes the existing detail fragment rebuild its
     * view. It expects a detail fragment to be present. The commit is not executed immediately
     * here.
     */
    public void refreshDetailFragment(){
        Fragment frg = null;
        frg = this.getSupportFragmentManager().findFragmentByTag(DETAIL_FRAGMENT_TAG);
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.detach(frg);
        ft.attach(frg);
        ft.commit();
    }

    /**
     * Tagged with the fragment's class name and always put on the back stack, so back returns to
     * the previous screen.
     */
    public void showExtraFragment(Fragment fragment) {
        this.viewNestingLevel++;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction
            .replace(R.id.workarea_fragment_container, fragment, fragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
        manager.executePendingTransactions();
    }

    public final void prepareToSearch() {
        prepareToSearch(null);
    }

    public SearchDataBeanType getSearchBean() {
        return this.searchBean;
    }

    public void setSearchBean(SearchDataBeanType data) {
        this.searchBean = data;
    }

    /**
     * Lowers the counter before searching. If search then delivers through
     * onSearchSummariesResult, that call's raise brings the counter back to its earlier level.
     */
    public void refresh() {
        this.viewNestingLevel--;
        search();
    }

    /**
     * A summaries fragment that is missing, or present but not visible, for example while the
     * detail is shown, is replaced by a fresh one. The result then goes to whichever fragment is
     * in use, and the toast covers the case where the subclass supplied no fragment.
     */
    protected final void onSearchSummariesResult(SearchSummariesResult<BeanType> result) {
        this.viewNestingLevel++;

        WorkareaSummariesFragment<BeanType> fragment = getWorkareaSummariesFragment();
        if ((fragment == null) || !fragment.isVisible()) {
            fragment = showSummaryFragment();
        }

        if (fragment != null) {
            fragment.setSearchSummariesResult(result);
        }
        else {
            ViewLib.showErrorToast(getString(R.string.system_error));
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The adapter item is cast unchecked to BeanType. It is stored before showDetailFragment,
        // so the detail is built with the new selection.
        BeanType cpt = (BeanType) parent.getItemAtPosition(position);
        invalidateOptionsMenu();
        setContentData(cpt);
        showDetailFragment();
    }

    public boolean isStepEnabled() {
        return this.stepEnabled;
    }

    /**
     * Set to true to force the next summaries or detail show onto the back stack.
     */
    public void setStepEnabled(boolean enabled) {
        this.stepEnabled = enabled;
    }

    public int getViewNestingLevel() {
        return this.viewNestingLevel;
    }
}
