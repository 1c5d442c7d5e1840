package com.selrolix.itouchbase.activities.sparepart;

import static com.selrolix.itouchbase.activities.checklist.Screens.asset;
import static com.selrolix.itouchbase.activities.checklist.Screens.back;
import static com.selrolix.itouchbase.activities.checklist.Screens.click;
import static com.selrolix.itouchbase.activities.checklist.Screens.list;
import static com.selrolix.itouchbase.activities.checklist.Screens.next;
import static com.selrolix.itouchbase.activities.checklist.Screens.open;
import static com.selrolix.itouchbase.activities.checklist.Screens.shown;
import static com.selrolix.itouchbase.activities.checklist.Screens.tag;
import static com.selrolix.itouchbase.activities.checklist.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrolix.common.nfc.search.SearchTagProgressDialog;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.activities.checklist.ChecklistActivity;
import com.selrolix.itouchbase.activities.sparepart.used.UsedSparePartActivity;
import com.selrolix.itouchbase.formsObjects.spareparts.SparePart;
import com.selrolix.itouchbase.formsObjects.spareparts.SparePartReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The spare parts used on a task, picked through the spare-part search of the task's contract. */
@RunWith(RobolectricTestRunner.class)
public class UsedSparePartTest {

    static final String PMP_01 = "040150A1B2C305";

    /** Types the first row's quantity; rotated, the screen and its open dialog are re-created first. */
    static void quantity(AppRun run, ActivityController<UsedSparePartActivity> used, String quantity, boolean rotated) {
        click(run, list(run, used.get(), R.id.sparepart_using_list), 0);
        if (rotated) {
            shown(run, used.get(), UsedSparePartActivity.QuantityDialog.class);
            used.recreate();
        }
        UsedSparePartActivity.QuantityDialog dialog = shown(run, used.get(), UsedSparePartActivity.QuantityDialog.class);
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_text_edittext)).setText(quantity);
        run.press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void sparePartsUsedAreRecordedWithTheirQuantities() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag("04A3B2C1D0E1F2");
            ActivityController<AssetActivity> asset = asset(run, "PMP-01");
            ActivityController<ChecklistActivity> checklist = open(run, asset, R.id.task_executable_menu_list, "PMP-01 overhaul");
            tap(run, checklist.get(), R.id.checklist_menu_toolbar, R.id.checklist_start);
            tag(run, checklist, SearchTagProgressDialog.class, PMP_01);
            run.until("the start", checklist.get()::isStartedFill);

            tap(run, checklist.get(), R.id.checklist_menu_toolbar, R.id.checklist_spareparts);
            ActivityController<UsedSparePartActivity> used = next(run, checklist, UsedSparePartActivity.class);
            tap(run, used.get(), R.id.sparepart_using_toolbar, R.id.menu_sparepart_using_add);
            ActivityController<SpareActivity> spare = next(run, used, SpareActivity.class);
            run.until("the search", () -> spare.get().findViewById(R.id.form_spare_part_description) != null);
            ((TextView) spare.get().findViewById(R.id.form_spare_part_description)).setText("seal");
            shadowOf(spare.get()).clickMenuItem(R.id.workarea_standard_search);
            ListView found = list(run, spare.get(), R.id.summaries_list);
            assertEquals("of the task's contract, only the seal", 1, found.getAdapter().getCount());
            assertEquals("SP-MSEAL-28", ((SparePart) found.getAdapter().getItem(0)).getCode());
            click(run, found, 0);
            run.until("the part", () -> ((android.support.v7.widget.Toolbar) spare.get().findViewById(R.id.toolbar_bottom)).getMenu().findItem(R.id.workarea_detail_select) != null);
            tap(run, spare.get(), R.id.toolbar_bottom, R.id.workarea_detail_select);
            back(run, used, spare);

            quantity(run, used, "0", false);
            assertEquals("no quantity below one", 1, ((SparePartReference) list(run, used.get(), R.id.sparepart_using_list).getAdapter().getItem(0)).getQuantity());
            quantity(run, used, "3", true);
            tap(run, used.get(), R.id.sparepart_using_toolbar, R.id.menu_sparepart_using_save);
            back(run, checklist, used);
            assertEquals(3, checklist.get().getChecklist().getSparePartReferences().get(0).getQuantity());

            // kept with the suspended task
            tap(run, checklist.get(), R.id.checklist_menu_toolbar, R.id.checklist_suspend);
            tag(run, checklist, SearchTagProgressDialog.class, PMP_01);
            back(run, asset, checklist);
            checklist = open(run, asset, R.id.task_suspended_list, "PMP-01 overhaul");
            SparePartReference seal = checklist.get().getChecklist().getSparePartReferences().get(0);
            assertEquals("Mechanical seal 28 mm", seal.getDescription());
            assertEquals(3, seal.getQuantity());
        }
    }
}
