package com.selrolix.itouchbase.activities.mainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.ticket.TicketActivity;
import com.selrolix.itouchbase.database.DaoSession;
import com.selrolix.itouchbase.managers.domain.DeviceLoginPinRequiredDialog;
import com.selrolix.itouchbase.managers.domain.DomainManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.webapi.WebApiServer;

/** The program's start: MainActivity, the device activation, the first synchronisation, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void startActivatesTheDeviceWithItsPinAndSynchronises() throws Exception {
        try (AppRun run = AppRun.start()) {
            App app = run.app;
            assertArrayEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions, run.permissionsAsked);

            DeviceLoginPinRequiredDialog dialog = run.until("the PIN dialog", DeviceLoginPinRequiredDialog.class);
            assertEquals(app.getString(R.string.main_WaitingForActivationLabel), text(run.main, R.id.txtViewDevice));
            assertTrue(shadowOf((AlertDialog) dialog.getDialog()).getTitle().toString().endsWith("Device id:" + AppRun.DEVICE_ID));
            run.enterDevicePin(AppRun.DEVICE_PIN);
            run.until("the first synchronisation", run::synchronised);

            assertEquals("Northwind Facilities", text(run.main, R.id.txtViewOrganization));
            assertEquals("Northwind Maintenance Team", text(run.main, R.id.txtViewContractor));
            assertEquals("NWF-DEV-0001", text(run.main, R.id.txtViewDevice));
            assertNull(DomainManager.getLastDevicePIN());
            assertNotNull(DomainManager.getSummaryInformationResponse());
            JsonNode seed = new ObjectMapper().readTree(WebApiServer.DEFAULT_SEED.toFile());
            DaoSession db = app.getDaoSession();
            assertEquals(seed.get("assets").size(), db.getDbAssetDao().count());
            assertEquals(seed.get("assetTypes").size(), db.getDbAssetTypeDao().count());
            assertEquals(seed.get("locationDefinitions").size(), db.getDbLocationDefinitionDao().count());
            assertEquals(seed.get("locations").size(), db.getDbLocationDao().count());
            assertEquals(seed.get("navigationTags").size(), db.getDbNavigationTagDao().count());
        }
    }

    @Test
    public void wrongPinIsRefusedAndAskedAgain() throws Exception {
        try (AppRun run = AppRun.start()) {
            run.enterDevicePin("135799");
            run.until("the refusal", () -> AppRun.lastToast() != null && AppRun.lastToast().startsWith(run.app.getString(R.string.error)));
            assertNull(DomainManager.getDomain());

            run.until("the PIN dialog again", DeviceLoginPinRequiredDialog.class);
            assertEquals(run.app.getString(R.string.main_OrganizationNotFoundLabel), text(run.main, R.id.txtViewOrganization));
        }
    }

    @Test
    public void drawerEntryOpensItsScreenOnlyWithItsPermission() throws Exception {
        try (AppRun run = AppRun.activated()) {
            Menu drawer = ((NavigationView) run.main.findViewById(R.id.drawer_navigation)).getMenu();
            MenuItem tickets = drawer.findItem(R.id.main_menu_item_tickets);

            // nobody logged in: shown but disabled
            assertTrue(tickets.isVisible());
            assertFalse(drawer.performIdentifierAction(R.id.main_menu_item_tickets, 0));
            assertNull(shadowOf(run.main).getNextStartedActivity());

            // Anna may read tickets
            run.loginByTag("04A3B2C1D0E1F2");
            assertTrue(drawer.performIdentifierAction(R.id.main_menu_item_tickets, 0));
            assertEquals(TicketActivity.class.getName(), shadowOf(run.main).getNextStartedActivity().getComponent().getClassName());

            // Luca works in LITE mode without ticket rights: the entry is hidden, the LITE group shown
            run.options(R.id.menu_main_activity_logout);
            run.loginByCredentials("NWF\\luca", "luca-pass");
            assertFalse(tickets.isVisible());
            assertTrue(drawer.findItem(R.id.menu_main_item_activity_logout).isVisible());
        }
    }
}
