/*
 * Handles taps in the main activity's navigation drawer. A selected menu item first closes the
 * drawer, then either starts the matching screen or, for login and logout, hands the main activity
 * to LoginManager. A separate click handler covers the add-ticket view and opens ticket creation
 * with tag search enabled. The listener keeps the MainActivity given to its constructor and uses
 * it both to reach the drawer and to start activities.
 */
package com.selrolix.itouchbase.activities.mainActivity;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.activities.daily.sequence.DailySequencesActivity;
import com.selrolix.itouchbase.activities.daily.task.DailyTaskActivity;
import com.selrolix.itouchbase.activities.shift.ShiftActivity;
import com.selrolix.itouchbase.activities.sparepart.SpareActivity;
import com.selrolix.itouchbase.activities.taskplan.TaskplanActivity;
import com.selrolix.itouchbase.activities.ticket.TicketActivity;
import com.selrolix.itouchbase.activities.ticket.TicketCreateActivity;
import com.selrolix.itouchbase.managers.login.LoginManager;

/**
 * The type define all listener which are on the navigation menu
 * such as assets, tickets, create ticket and others.
 *
 */

final class MenuNavigationViewListener implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Package-private and not final; it is set once by the constructor and used for the drawer and
     * every startActivity call.
     */
    MainActivity containerActivity;

    public MenuNavigationViewListener( MainActivity containerActivity) {
        this.containerActivity = containerActivity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes before the id is checked, so it closes for every item, including ids
        // matched by none of the checks below.
        containerActivity.getDrawerLayout().closeDrawer(Gravity.START);

        int id = item.getItemId();

        // These are separate ifs rather than else-if; each menu id matches at most one branch, and
        // an id that matches none falls through to the final return true.
        if (id == R.id.main_menu_item_asset) {
            // The Intent is built with the application context but started from the activity, so
            // the new screen joins the activity's task without needing FLAG_ACTIVITY_NEW_TASK.
            containerActivity.startActivity(new Intent(App.getInstance(), AssetActivity.class));
        }

        if (id == R.id.main_menu_item_tickets) {
            containerActivity.startActivity(new Intent(App.getInstance(), TicketActivity.class));
        }

        if (id == R.id.main_menu_item_task_plans) {
            containerActivity.startActivity(new Intent(App.getInstance(), TaskplanActivity.class));
        }

        if (id == R.id.main_menu_item_daily_task) {
            containerActivity.startActivity(new Intent(App.getInstance(), DailyTaskActivity.class));
        }

        if (id == R.id.main_menu_item_daily_sequences) {
            containerActivity.startActivity(new Intent(App.getInstance(), DailySequencesActivity.class));
        }

        if (id == R.id.main_menu_item_spare_parts) {
            containerActivity.startActivity(new Intent(App.getInstance(), SpareActivity.class));
        }

        if(id == R.id.menu_main_item_activity_shifts){
            containerActivity.startActivity(new Intent(App.getInstance(), ShiftActivity.class));
        }

        if(id == R.id.menu_main_item_activity_login){
            // Login and logout start no screen here; they delegate to LoginManager with the
            // activity and return at once.
            LoginManager.readTag(containerActivity);
            return true;
        }

        if(id == R.id.menu_main_item_activity_logout){
            LoginManager.operatorLogout(containerActivity);
            return true;
        }

        // Returning true for every id marks the tapped item as handled, so NavigationView shows it
        // as the selected item.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the add-ticket view is handled; a click on any other view does nothing and leaves
        // the drawer open.
        if (view.getId() == R.id.main_menu_item_add_ticket) {
            containerActivity.getDrawerLayout().closeDrawer(Gravity.START);
            Intent createTicketIntent = new Intent(App.getInstance(), TicketCreateActivity.class);
            // Only this path passes ENABLE_TAG_SEARCH as true to the create-ticket screen; the
            // menu entries above start their screens with no extras.
            createTicketIntent.putExtra("ENABLE_TAG_SEARCH", true);
            containerActivity.startActivity(createTicketIntent);
            return;
        }
    }
}
