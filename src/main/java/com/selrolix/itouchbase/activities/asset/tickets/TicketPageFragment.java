/*
 * Shows the tickets of one asset inside AssetActivity and opens a ticket's detail when its row is
 * tapped. The asset comes from setReferredAsset or is restored from saved state in onCreate, and
 * onStart wraps it in a summaries source that sorts its tickets. A row click sends a non-summary
 * ticket search through a web API task, and the listener then starts TicketActivity with the first
 * ticket returned. When the user may create tickets, the options menu adds a create item that
 * starts TicketCreateActivity and closes the host activity.
 */
package com.selrolix.itouchbase.activities.asset.tickets;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.selrolix.common.forms.fragments.SearchSummariesResult;
import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.activities.asset.AssetDetailFragment;
import com.selrolix.itouchbase.activities.ticket.TicketActivity;
import com.selrolix.itouchbase.activities.ticket.TicketCreateActivity;
import com.selrolix.itouchbase.activities.ticket.TicketSummariesFragment;
import com.selrolix.itouchbase.database.enums.AssetStatus;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.login.ObjectPermission;
import com.selrolix.itouchbase.managers.login.TypePermission;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.SearchTicketRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;

public final class TicketPageFragment extends WorkareaSummariesFragment<Ticket> implements AdapterView.OnItemClickListener {
    private static final String SELECTED_ASSET = "SELECTED_ASSET";
    /**
     * Asset whose tickets are listed; it must be set before the options menu is built, because the
     * menu condition reads it without a null check.
     */
    protected Asset referredAsset;

    public Asset getReferredAsset() {
        return referredAsset;
    }

    public void setReferredAsset(Asset referredAsset) {
        this.referredAsset = referredAsset;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            referredAsset = (Asset) savedInstanceState.getSerializable(SELECTED_ASSET);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The create item appears only if the asset is initialized, the user has ticket create
        // permission, and the asset type has no task types for opening tickets.
        if (((AssetActivity)getActivity()).getContentData().getStatus() != AssetStatus.Uninitialized && LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Create)
                 && !(referredAsset.getAssetType() != null && referredAsset.getAssetType().getTaskTypeOpenTickets() != null && referredAsset.getAssetType().getTaskTypeOpenTickets().size() > 0)) {
            // The item id Menu.FIRST is the id that onOptionsItemSelected matches.
            MenuItem itemOpenTicket = menu.add(Menu.NONE, Menu.FIRST, 1, R.string.menu_main_ticket_create);
            itemOpenTicket.setIcon(R.drawable.ic_drawer_menu_create_enabled);
            itemOpenTicket.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // The bottom toolbar is hidden each time this menu is built, whether or not the create
        // item was added.
        Toolbar toolbarBottom = (Toolbar) getActivity().findViewById(R.id.toolbar_bottom);
        toolbarBottom.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST:
                Intent i = new Intent(App.getInstance(), TicketCreateActivity.class);
                i.putExtra("TICKET_ON_ASSET", referredAsset);
                getActivity().startActivity(i);
                // The host activity is finished after the create screen starts, so it is not left
                // underneath.
                getActivity().finish();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout containerSummaries = (LinearLayout) rootView.findViewById(R.id.container_summaries_LL);
        LinearLayoutCompat.LayoutParams pa = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        // Margins are set in raw pixels: 25 on the left and 50 on the top.
        pa.setMargins(25, 50, 0, 0);
        containerSummaries.setLayoutParams(pa);
        containerSummaries.requestLayout();

        return rootView;
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        // The fragment handles row clicks itself through onItemClick.
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The source is built here rather than in onCreate, so it uses the asset as last set,
        // whether by the setter or by restored state.
        setSearchSummariesResult(new TicketSearchSummariesResult(referredAsset));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        SearchTicketRequest req = new SearchTicketRequest();

        // The listener opens the ticket screen once the detail search returns.
        IWebApiTaskListener<SearchResponseList<Ticket>> listener = new SearchDetailIWebApiTaskListener((AssetActivity) getActivity());
        String wait = getString(R.string.wait);
        String send = getString(R.string.loading);

        // Only the server id of the tapped ticket is sent; its full data comes back in the
        // response.
        req.setTicketOid(((Ticket) adapterView.getItemAtPosition(i)).getServerOId());
        req.setSummarySearch(false);

        LoginManager.User currentUser = LoginManager.getCurrentUser();
        // The operator id is sent only when a user is logged in.
        if (currentUser !=null)
            req.setOperatorServerOId(currentUser.serverOId);

        new SearchTicketRequestSearchResponseListWebApiTask((AssetActivity) getActivity(), listener, wait, send).execute(req);
    }


    @Override
    protected String getName() {
        return "ticket";
    }

    @Override
    public void customizeSummaryView(View rowView, Ticket detail) {
        super.customizeSummaryView(rowView, detail);
        // Shared row styling from TicketSummariesFragment is applied after the base customisation.
        TicketSummariesFragment.customizeTicketRow(rowView, detail);
    }

    private static class TicketSearchSummariesResult implements SearchSummariesResult<Ticket> {

        Asset referredAsset;

        public TicketSearchSummariesResult(Asset assetParam) {
            referredAsset = assetParam;
        }

        @Override
        public List<Ticket> getSummaries() {
            ArrayList<Ticket> tickets = new ArrayList<>();

            // A missing asset or ticket list gives an empty, still sortable list.
            if (referredAsset != null && referredAsset.getTickets() != null)
                tickets.addAll(referredAsset.getTickets());

            Collections.sort(tickets, new Comparator<Ticket>() {
                @Override
                public int compare(Ticket lhs, Ticket rhs) {
                    // Canceled tickets always go to the end of the list.
                    if (lhs.getStatus() == Enums.TicketStatus.Canceled)
                        return 1;
                    if (rhs.getStatus() == Enums.TicketStatus.Canceled)
                        return -1;

                    // Other tickets sort by ascending status value, so a status value of 2 comes
                    // before 5.
                    int result = new Integer(lhs.getStatus().getValue()).compareTo(rhs.getStatus().getValue());
                    if (result == 0) {
                        // Reversing the alert date comparison puts the later alert date first
                        // among tickets with the same status.
                        return lhs.getAlertDate().compareTo(rhs.getAlertDate()) * -1;
                    }
                    return result;
                }
            });
            return tickets;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the asset under the same key lets onCreate restore it when the fragment is
        // recreated.
        outState.putSerializable(SELECTED_ASSET, referredAsset);
    }

    private static class SearchDetailIWebApiTaskListener implements IWebApiTaskListener<SearchResponseList<Ticket>> {

        /**
         * Activity that opens the returned ticket, held by this listener instance only.
         */
        AssetActivity assetActivity;

        public SearchDetailIWebApiTaskListener(AssetActivity p) {
            assetActivity = p;
        }

        @Override
        public void onResult(SearchResponseList<Ticket> result) {
            // A successful response with no results does nothing; a failed one shows its exit
            // message as an error toast.
            if (result.isSuccess()) {
                if (result.results == null || result.results.isEmpty())
                    return;
                Intent intent = new Intent(assetActivity, TicketActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                // Only the first returned ticket is passed on to TicketActivity.
                intent.putExtra("CREATED_TICKET", result.results.get(0));
                intent.putExtra("INTENT_KEY_ASSET_TICKET", true);
                AssetDetailFragment d = (AssetDetailFragment) assetActivity.getWorkareaDetailFragment();
                // The detail fragment's current pager page is applied again before the ticket
                // screen opens.
                d.setCurrentViewPagerItem(d.getCurrentViewPagerItem());
                // The ticket screen's result goes back to the asset activity under request code
                // 1050.
                assetActivity.startActivityForResult(intent, 1050);
            } else
                ViewLib.showErrorToast(result.exitCodeMessage);
        }
    }

    private static class SearchTicketRequestSearchResponseListWebApiTask extends WebApiTask<SearchTicketRequest, SearchResponseList<Ticket>> {

        static AssetActivity assetActivity;

        public SearchTicketRequestSearchResponseListWebApiTask(AssetActivity activity, IWebApiTaskListener<SearchResponseList<Ticket>> listener, String wait, String send) {
            super(activity, listener, SearchResponseList.class, null, wait, send);
        }

        @Override
        public Call<SearchResponseList<Ticket>> makeWebAPICall(WebApiService service, SearchTicketRequest paramSearchTicketRequest, Object[] search) {
            // The call is built from the request alone; the extra search arguments are not used.
            return service.SearchTickets(paramSearchTicketRequest);
        }
    }
}
