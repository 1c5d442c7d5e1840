package com.selrolix.common.forms.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrolix.common.TestScreenActivity;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.enums.DynamicPropertyType;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyTemplate;
import com.selrolix.itouchbase.formsObjects.checklists.PredefinedValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The checklist field dialogs: each takes a value into the field's result and refuses what its code checks. */
@RunWith(RobolectricTestRunner.class)
public class FormDialogTest {

    private TestScreenActivity activity;
    private DynamicPropertyInstance result;
    private TextView valueView;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(TestScreenActivity.class);
    }

    private DynamicPropertyTemplate template(DynamicPropertyType type, String... choices) {
        DynamicPropertyTemplate template = new DynamicPropertyTemplate();
        template.setCaption("Field");
        template.setType(type);
        List<PredefinedValue> values = new ArrayList<>();
        for (String choice : choices) {
            PredefinedValue value = new PredefinedValue();
            value.setValue(choice);
            values.add(value);
        }
        template.setMultipleValues(values);
        return template;
    }

    private DynamicPropertyInstance result(String value) {
        result = new DynamicPropertyInstance();
        result.setValue(value);
        result.setMultipleValues(new ArrayList<PredefinedValue>());
        return result;
    }

    /** Binds the field to a checklist row, as ChecklistRowArrayAdapter does, taps it and returns its dialog. */
    private AlertDialog open(DialogRelatedView field) {
        View row = activity.getLayoutInflater().inflate(R.layout.checklist_activity_item_row, null);
        valueView = row.findViewById(R.id.checklist_item_value);
        field.init("Field", true, (TextView) row.findViewById(R.id.checklist_item_title), valueView, row);
        row.performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edittext)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void textDialogTakesTheTypedText() {
        AlertDialog dialog = open(new DialogTextFormView(template(DynamicPropertyType.String), result(null)));
        ok(dialog, "Valve closed");

        assertEquals("Valve closed", result.getValue());
        assertEquals("Valve closed", valueView.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void decimalDialogRefusesEmptyAndMalformedNumbers() {
        AlertDialog dialog = open(new DialogNumericDecimalTextFormView(template(DynamicPropertyType.Decimal), result(null)));
        for (String wrong : new String[]{"", "1.234,5", "abc"}) {
            ok(dialog, wrong);
            assertTrue(dialog.isShowing());
            assertNull(result.getValue());
            assertEquals(activity.getString(R.string.decimal_format_not_matched), ShadowToast.getTextOfLatestToast());
        }

        ok(dialog, "1234,5");
        assertEquals("1,234.50", result.getValue());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void decimalDialogTakesBackItsOwnFormattedValue() {
        AlertDialog dialog = open(new DialogNumericDecimalTextFormView(template(DynamicPropertyType.Decimal), result("1,234.50")));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("1,234.50", result.getValue());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dateDialogStoresThePickedDateAndReadsItBack() {
        DatePickerDialog dialog = (DatePickerDialog) open(new DialogDateFormView(template(DynamicPropertyType.DateTime), result(null)));
        dialog.updateDate(2024, 2, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03/15/2024", result.getValue());

        DatePickerDialog reopened = (DatePickerDialog) open(new DialogDateFormView(template(DynamicPropertyType.DateTime), result));
        assertEquals(15, reopened.getDatePicker().getDayOfMonth());
        assertEquals(2, reopened.getDatePicker().getMonth());
    }

    @Test
    public void dateFieldRefusesAMalformedStoredDate() {
        new DialogDateFormView(template(DynamicPropertyType.DateTime), result("2024-03-15"));
        assertEquals("Invalid Date format", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void radioButtonsStoreTheChoice() {
        AlertDialog dialog = open(new DialogRadioButtonsFormView(template(DynamicPropertyType.Boolean), result(null)));
        dialog.getListView().performItemClick(null, 0, 0);

        assertEquals("true", result.getValue());
        assertEquals(activity.getString(R.string.task_done), valueView.getText().toString());
    }

    @Test
    public void checkboxesStoreEveryCheckedChoice() {
        AlertDialog dialog = open(new DialogCheckboxesFormView(template(DynamicPropertyType.MultiItemList, "Oil", "Filter", "Belt"), result(null)));
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 2, 2);

        assertEquals("Oil , Belt", valueView.getText().toString());
        assertEquals(2, result.getMultipleValues().size());
        assertEquals("Belt", result.getMultipleValues().get(1).getValue());
    }
}
