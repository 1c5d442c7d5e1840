package com.selrolix.itouchbase.activities.checklist;

import static com.selrolix.itouchbase.activities.checklist.ChecklistJobsTest.field;
import static com.selrolix.itouchbase.activities.checklist.ChecklistJobsTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.selrolix.common.forms.dialog.task.SwitchInBomActivity;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.enums.DynamicPropertyType;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyTemplate;
import com.selrolix.itouchbase.formsObjects.checklists.PredefinedValue;
import com.selrolix.itouchbase.formsObjects.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The checklist's own rules: required fields per type, the value checks of the fields, what saving does per fill mode. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistRulesTest {

    private static List<PredefinedValue> values(String... texts) {
        List<PredefinedValue> values = new ArrayList<>();
        for (String t : texts) {
            PredefinedValue v = new PredefinedValue();
            v.setServerOId((long) (values.size() + 1));
            v.setValue(t);
            values.add(v);
        }
        return values;
    }

    /** A checklist with one required field of each kind (template OId = type number), in a screen of this fill mode. */
    private static ActivityController<ChecklistActivity> checklist(ChecklistActivity.FillMode mode) {
        Checklist checklist = new Checklist();
        for (DynamicPropertyType type : new DynamicPropertyType[]{DynamicPropertyType.Integer, DynamicPropertyType.Decimal, DynamicPropertyType.String,
                DynamicPropertyType.DateTime, DynamicPropertyType.Boolean, DynamicPropertyType.List, DynamicPropertyType.MultiItemList,
                DynamicPropertyType.OperatorTask_ReplaceBOMElement}) {
            DynamicPropertyTemplate t = new DynamicPropertyTemplate();
            t.setServerOId((long) type.getValue());
            t.setOrder(type.getValue());
            t.setType(type);
            t.setCaption(type.name());
            t.setRequired(true);
            if (type == DynamicPropertyType.List || type == DynamicPropertyType.MultiItemList)
                t.setMultipleValues(values("A", "B", "C"));
            if (type == DynamicPropertyType.OperatorTask_ReplaceBOMElement)
                t.setValue("SwitchInBom");
            checklist.getTemplates().add(t);
        }
        checklist.populateChecklistTemplate();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChecklistActivity.class).putExtra(ChecklistActivity.CHECKLIST_INFO, checklist)
                .putExtra(ChecklistActivity.REFERRED_ASSET, new Asset()).putExtra(ChecklistActivity.SELECTED_TASK, new Task())
                .putExtra(ChecklistActivity.FILL_MODE, mode);
        return Robolectric.buildActivity(ChecklistActivity.class, intent).setup();
    }

    private static void save(ActivityController<ChecklistActivity> c) {
        c.get().onMenuItemClick(new RoboMenuItem(R.id.checklist_save));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void refused(ActivityController<ChecklistActivity> c) {
        ShadowToast.reset();
        save(c);
        assertEquals(c.get().getString(R.string.fillMandatoryParam), ShadowToast.getTextOfLatestToast());
        assertFalse(c.get().isFinishing());
    }

    private static void type(ActivityController<ChecklistActivity> c, int field, String text) {
        AlertDialog d = field(c, field);
        ((EditText) d.findViewById(R.id.edittext)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(ActivityController<ChecklistActivity> c, int field, int item) {
        AlertDialog d = field(c, field);
        shadowOf(d).clickOnItem(item);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void date(ActivityController<ChecklistActivity> c, int button) {
        DatePickerDialog d = (DatePickerDialog) field(c, 4);
        d.updateDate(2030, 0, 31);
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requiredFieldsAndValuesAreCheckedBeforeTheChecklistGoesBack() {
        ActivityController<ChecklistActivity> c = checklist(ChecklistActivity.FillMode.GENERIC_TICKET);
        assertTrue("a ticket's checklist is filled at once", c.get().isStartedFill());
        refused(c);

        type(c, 0, "7");
        type(c, 1, "text");
        pick(c, 2, 1);
        assertEquals("false", value(c, 3).getValue());
        pick(c, 3, 2);
        date(c, DialogInterface.BUTTON_POSITIVE);
        assertEquals("01/31/2030", value(c, 5).getValue());
        type(c, 5, "abc");
        assertEquals(c.get().getString(R.string.decimal_format_not_matched), ShadowToast.getTextOfLatestToast());
        assertNull("not a number: not taken", value(c, 6).getValue());
        type(c, 5, "3,5");
        assertEquals(String.format("%.2f", 3.5), value(c, 6).getValue());
        refused(c);
        pick(c, 6, 1);
        refused(c);

        // the bill-of-materials field is done once SwitchInBomActivity gives back the swap
        field(c, 7).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent swap = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(SwitchInBomActivity.class.getName(), swap.getComponent().getClassName());
        DynamicPropertyInstance swapped = (DynamicPropertyInstance) Screens.parcelled(swap).getSerializableExtra(SwitchInBomActivity.DYNAMIC_PROPERTY);
        swapped.setMultipleValues(values("PARENT_ASSET", "OLD_ASSET", "NEW_ASSET"));
        shadowOf(c.get()).receiveResult(swap, Activity.RESULT_OK, new Intent().putExtra(SwitchInBomActivity.DYNAMIC_PROPERTY, swapped));
        assertEquals(3, value(c, 9).getMultipleValues().size());

        // a field emptied again is refused: a number cleared, the date cancelled
        type(c, 0, "");
        refused(c);
        type(c, 0, "8");
        date(c, DialogInterface.BUTTON_NEGATIVE);
        assertNull(value(c, 5).getValue());
        refused(c);
        date(c, DialogInterface.BUTTON_POSITIVE);

        save(c);
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        Checklist filled = (Checklist) shadowOf(c.get()).getResultIntent().getSerializableExtra(ChecklistActivity.FILLED_CHECKLIST);
        assertEquals("8", filled.getValues().get(1L).getValue());
        assertEquals("B", filled.getValues().get(7L).getMultipleValues().get(0).getValue());
    }

    @Test
    public void aTaskIsSavedOnlyOnceStarted() {
        ActivityController<ChecklistActivity> c = checklist(ChecklistActivity.FillMode.TASK);
        save(c);
        assertEquals(c.get().getString(R.string.error_checklist_not_started), ShadowToast.getTextOfLatestToast());
        assertFalse(c.get().isStartedFill());
        assertFalse(c.get().isFinishing());
    }
}
