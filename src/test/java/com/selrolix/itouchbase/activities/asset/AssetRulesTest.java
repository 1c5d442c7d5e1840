package com.selrolix.itouchbase.activities.asset;

import static com.selrolix.itouchbase.activities.asset.AssetScreens.ANNA;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.PAOLA;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.byCode;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.codes;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.fromDrawer;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.info;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.rows;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.search;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.shown;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.tickets.TicketPageFragment;
import com.selrolix.itouchbase.database.enums.AssetStatus;
import com.selrolix.itouchbase.webapi.Enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.webapi.WebApiServer;

/** The rules the asset jobs rest on: search filters, the status moves and rights the menus offer, the detail pages. */
@RunWith(RobolectricTestRunner.class)
public class AssetRulesTest {

    @Before
    public void newProcess() throws Exception {
        AssetScreens.newProcess();
    }

    private static void back(AppRun run, AssetActivity screen) {
        screen.onBackPressed();
        shown(run, screen, AssetSearchFragment.class);
    }

    @Test
    public void searchFiltersEachFieldGivenAndANoMatchKeepsTheForm() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            AssetActivity screen = fromDrawer(run);
            shown(run, screen, AssetSearchFragment.class);
            // Anna's first search property is "Wing": its row shows, the unnamed ones stay hidden
            assertEquals("Wing", text(screen, R.id.form_searchProp1_label));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.searchProp1Layout).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.searchProp2Layout).getVisibility());

            search(screen, R.id.asset_search_searchProp1, "south");
            assertEquals(Collections.singletonList("AHU-02"), codes(rows(run, screen)));
            back(run, screen);
            search(screen, R.id.asset_search_searchProp1, "", R.id.asset_search_serialNumber, "fan-sn-200");
            assertEquals(Arrays.asList("FAN-01", "FAN-02", "FAN-03", "FAN-04"), codes(rows(run, screen)));
            back(run, screen);
            search(screen, R.id.asset_search_serialNumber, "fan", R.id.asset_search_description, "spare");
            assertEquals(Collections.singletonList("FAN-03"), codes(rows(run, screen)));
            back(run, screen);

            // no match: the server's message, and the form stays for another try
            search(screen, R.id.asset_search_serialNumber, "", R.id.asset_search_description, "", R.id.asset_search_code, "ZZZ");
            run.until("the refusal", () -> "No asset matches the search".equals(AppRun.lastToast()));
            shown(run, screen, AssetSearchFragment.class);
            // nothing given: every asset
            search(screen, R.id.asset_search_code, "");
            assertEquals(new ObjectMapper().readTree(WebApiServer.DEFAULT_SEED.toFile()).get("assets").size(), rows(run, screen).getCount());
        }
    }

    private static boolean has(AssetActivity screen, int item) {
        Menu menu = shadowOf(screen).getOptionsMenu();
        return menu.findItem(item) != null && menu.findItem(item).isVisible();
    }

    @Test
    public void menusOfferTheStatusMovesAllowedToWhoMayChangeAssets() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            AssetActivity active = byCode(run, "EXT-01", "EXT-01");
            assertTrue(has(active, R.id.dismiss_asset_tag) && has(active, R.id.outoforder_asset) && !has(active, R.id.active_asset));
            AssetActivity outOfService = byCode(run, "PNL-01", "PNL-01");
            assertEquals(AssetStatus.OutOfService, outOfService.getContentData().getStatus());
            assertTrue(has(outOfService, R.id.dismiss_asset_tag) && has(outOfService, R.id.active_asset) && !has(outOfService, R.id.outoforder_asset));
            info(run, outOfService);
            assertTrue(has(outOfService, R.id.asset_detach_tag_action) && !has(outOfService, R.id.asset_link_tag_action));

            // Paola may only read assets: no status move, no tag link or unlink
            run.options(R.id.menu_main_activity_logout);
            run.loginByTag(PAOLA);
            AssetActivity readOnly = byCode(run, "PNL-01", "PNL-01");
            for (int item : new int[]{R.id.dismiss_asset_tag, R.id.active_asset, R.id.outoforder_asset, R.id.asset_main_mapGps})
                assertFalse(has(readOnly, item));
            info(run, readOnly);
            assertFalse(has(readOnly, R.id.asset_detach_tag_action) || has(readOnly, R.id.asset_link_tag_action));
        }
    }

    @Test
    public void pagesFollowTheRightsAndTheTicketLinkOpensTheTickets() throws Exception {
        try (AppRun run = AppRun.activated()) {
            // Paola reads sequences and tickets but not task plans: summary, sequences (EXT-01 is a
            // step of the fire-safety round), tickets
            run.loginByTag(PAOLA);
            AssetActivity screen = byCode(run, "EXT-01", "EXT-01");
            assertTrue(screen.getContentData().hasSequences());
            ViewPager pages = screen.findViewById(R.id.asset_detail_viewPager);
            assertEquals(3, pages.getAdapter().getCount());

            screen.findViewById(R.id.container_asset_detail_LL_tickets).performClick();
            assertEquals(2, pages.getCurrentItem());
            assertTrue(((FragmentStatePagerAdapter) pages.getAdapter()).getItem(2) instanceof TicketPageFragment);
        }
    }

    @Test
    public void withNoToleranceOnlyTodayIsInRange() {
        Date tomorrow = new Date(System.currentTimeMillis() + 24 * 3600 * 1000L);
        assertTrue(AssetDetailFragment.isTodayOutOfRange(Enums.TimeToleranceUnit.DAY, 0, tomorrow));
        assertFalse(AssetDetailFragment.isTodayOutOfRange(Enums.TimeToleranceUnit.DAY, 0, new Date()));
    }
}
