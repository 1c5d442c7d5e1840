/*
 * Shows one asset as swipeable pages: a summary page for every user, then tasks, sequences and
 * tickets pages depending on the logged-in user's read permissions, app mode and whether the asset
 * has sequences. Each onResume builds a new inner pager adapter that fixes the page list once in
 * setPages, and getItem later turns a position into the matching page fragment. The selected page
 * index survives recreation through the saved-instance bundle, is applied on the next resume and
 * is then reset.
 */
package com.selrolix.itouchbase.activities.asset;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.selrolix.common.forms.fragments.WorkareaDetailFragment;
import com.selrolix.common.libs.DateLib;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.sequences.SequencesPageFragment;
import com.selrolix.itouchbase.activities.asset.summary.SummaryPageFragment;
import com.selrolix.itouchbase.activities.asset.tasks.TaskPageFragment;
import com.selrolix.itouchbase.activities.asset.tickets.TicketPageFragment;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.login.ObjectPermission;
import com.selrolix.itouchbase.managers.login.TypePermission;
import com.selrolix.itouchbase.webapi.Enums;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Asset Detail Data.
 */
public final class AssetDetailFragment extends WorkareaDetailFragment<Asset> {

    private static final String CURRENT_VIEW_INDEX = "CURRENT_VIEW_INDEX";
    public static final String DETAIL_LAYOUT="asset_detail";
    
    /**
     * Page index to select on the next onResume, filled from saved state or
     * setCurrentViewPagerItem and cleared to 0 once applied.
     */
    private int currentViewPagerItem;
    /**
     * Position of the tasks page as set by setPages; stays 0, the summary position, when no tasks
     * page was added.
     */
    private int tasksViewPagerItem;
    /**
     * Position of the tickets page as set by setPages; stays 0 when no tickets page was added.
     */
    private int ticketViewPagerItem;

    private ViewPager viewPager;

    /**
     * Reads the live pager rather than the currentViewPagerItem field, and falls back to 0 before
     * onResume has found the pager.
     */
    public int getCurrentViewPagerItem() {

        if (viewPager != null) return viewPager.getCurrentItem();

        return 0;
    }

    public void setCurrentViewPagerItem(int currentViewPagerItem) {
        this.currentViewPagerItem = currentViewPagerItem;
    }

    public int getTasksViewPagerItem() {
        return tasksViewPagerItem;
    }

    public int getTicketViewPagerItem() {
        return ticketViewPagerItem;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // INVISIBLE rather than GONE, so the bottom toolbar keeps its layout space while this
        // detail is shown.
        Toolbar t = (Toolbar) getActivity().findViewById(R.id.toolbar_bottom);
        t.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a recreated fragment has a bundle; a new one keeps the value from
        // setCurrentViewPagerItem or 0.
        if (savedInstanceState != null) {
            currentViewPagerItem = savedInstanceState.getInt(CURRENT_VIEW_INDEX);
        }
    }
    
    @Override
    protected String getLayoutName() {
        return DETAIL_LAYOUT;
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // The pager is looked up among the activity's views, so the activity layout must contain
        // asset_detail_viewPager.
        viewPager = (ViewPager) getActivity().findViewById(R.id.asset_detail_viewPager);
        // A new adapter on each resume rereads the user's permissions and the asset's sequences,
        // so the page list is rebuilt every time the screen returns.
        AssetDetailPagerAdapter adapter = new AssetDetailPagerAdapter(
        		getChildFragmentManager(),
        		getContext());
        
        viewPager.setAdapter(adapter);
        // Keeps every page except the visible one alive, e.g. 4 pages give a limit of 3; with only
        // the summary page the limit 0 is raised by ViewPager to its minimum of 1.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        viewPager.setCurrentItem(currentViewPagerItem);
        // Clearing after use means a later resume opens the summary page unless
        // onSaveInstanceState or setCurrentViewPagerItem has stored a page in between.
        currentViewPagerItem = 0;
                
    }
    
    @Override
    protected void showObject(){};
    
    @Override
    protected List<String> getTabs(){
    	return null;
    };
    
    @Override
    protected String getName() {
        return "asset";
    }
    

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The field is updated too, so a resume without recreation after state saving returns to
        // the same page.
        currentViewPagerItem = getCurrentViewPagerItem();
        outState.putSerializable(CURRENT_VIEW_INDEX, getCurrentViewPagerItem());
    }
    
    public boolean onBackPressed(){
    	// Back first returns to the summary page and reports the press as handled; only on the
    	// summary page is it left to the caller.
    	if(viewPager.getCurrentItem() > 0) {
    		viewPager.setCurrentItem(0);
    		return true;
    	}
    	return false;
    }

    /**
     * Tells whether the given date lies outside the window of +/- tolerance units around now.
     * With no positive tolerance the date must fall on today.
     */
    public static boolean isTodayOutOfRange(Enums.TimeToleranceUnit unit, Integer tolerance, Date date) {
        // Unboxing means a null tolerance throws, and a null unit with a positive tolerance counts
        // as in range. E.g. tolerance 2 in days: dates from now+2 onward or up to now-2 are out of
        // range, and only dates strictly between pass.
        if (tolerance.intValue() > 0) {
            return unit != null && (!DateLib.add(new Date(), unit.getValue(), tolerance).after(date)
                    || !DateLib.add(new Date(), unit.getValue(), -tolerance.intValue()).before(date));
        }
        // With tolerance 0 or negative the dates are compared only through their DateLib.format
        // text, so any detail the format leaves out is ignored.
        return !DateLib.format(date).equals(DateLib.format(new Date()));
    }
 
    
    class AssetDetailPagerAdapter extends FragmentStatePagerAdapter {
    
        private static final String TAB_SWIPE_ASSET_PREFIX = "tab_swipe_asset_";
        /**
         * Starts at 1 for the summary page, which is added before any permission check.
         */
        private int pageCount = 1;
        /**
         * Titles by position, kept parallel to kinds so that getPageTitle and getItem agree on
         * each position.
         */
        private List<String> titles;
        /**
         * The kind of each counted page, in order: 0 summary, 1 tasks, 2 sequences, 3 tickets.
         */
        private List<Integer> kinds;
      

        AssetDetailPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            setPages(context);
        }
    
        /**
         * Builds kinds and titles in a fixed order while counting positions. E.g. a STANDARD user
         * with task and ticket read rights on an asset without sequences gets kinds [0,1,3],
         * tasksViewPagerItem 1, ticketViewPagerItem 2 and a count of 3.
         */
        void setPages(Context context) {
            titles = new ArrayList<String>();
            kinds = new ArrayList<Integer>();
            kinds.add(0);
            // Title strings are looked up by resource name, tab_swipe_asset_1 to
            // tab_swipe_asset_4, one per kind.
            titles.add(ResourcesLib.findStringByName(context, TAB_SWIPE_ASSET_PREFIX + 1));
        
            LoginManager.User user = LoginManager.getCurrentUser();
            // No user or a non-STANDARD app mode stops here, leaving only the summary page.
            if (user == null) return;
            if (user.userAppMode != Enums.AppMode.STANDARD) return;

            if (LoginManager.checkCurrentUserPermission(TypePermission.TaskPlan, ObjectPermission.Read)) {
                tasksViewPagerItem = pageCount++;
                kinds.add(1);
                titles.add(ResourcesLib.findStringByName(context, TAB_SWIPE_ASSET_PREFIX + 2));
            }

            // The sequences page also needs content data that has sequences; its position is not
            // kept in a field.
            if (LoginManager.checkCurrentUserPermission(TypePermission.SequenceTaskPlan, ObjectPermission.Read) && getContentData().hasSequences()) {
                pageCount++;
                kinds.add(2);
                titles.add(ResourcesLib.findStringByName(context, TAB_SWIPE_ASSET_PREFIX + 3));
            }

            if (LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Read)) {
                ticketViewPagerItem = pageCount++;
                kinds.add(3);
                titles.add(ResourcesLib.findStringByName(context, TAB_SWIPE_ASSET_PREFIX + 4));
            }


        }
        
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int i) {
       	
        	// The position is mapped to the kind of page setPages counted there. The cases still fall
        	// through in the same order, so a kind whose page is not permitted lands on a later one.
        	switch(kinds.get(i)) {
   	
        	// Summary tab
            case 0:
                // Each call creates a new fragment that is handed the same content data object.
                SummaryPageFragment fragment = new SummaryPageFragment();
                fragment.setContentData(getContentData());
          
                return fragment;
           
            // Tasks tab, falling back to the following tabs when not permitted
            case 1:
            	if (LoginManager.checkCurrentUserPermission(TypePermission.TaskPlan, ObjectPermission.Read)){
            		TaskPageFragment taskFragment = new TaskPageFragment();
            		taskFragment.setReferredAsset(getContentData());
            		return taskFragment;
            	}
            	// fall through
            case 2:
            	if(LoginManager.checkCurrentUserPermission(TypePermission.SequenceTaskPlan, ObjectPermission.Read)
                        && getContentData().hasSequences()) {
            		SequencesPageFragment seqFragment = new SequencesPageFragment();
            		seqFragment.setReferredAsset(getContentData());
            		return seqFragment;
        		}
            	// fall through
            case 3:
            	if(LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Read)){
                    TicketPageFragment tktFragment = new TicketPageFragment();
                    tktFragment.setReferredAsset(getContentData());
                    return tktFragment;
                }

                // When no later kind is permitted, this position yields null.
                return null;

            default: return null;
        	}
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
     
  }
}
