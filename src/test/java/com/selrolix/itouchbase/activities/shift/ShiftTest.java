package com.selrolix.itouchbase.activities.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrolix.common.nfc.search.SearchTagProgressDialog;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.shift.Shift;
import com.selrolix.itouchbase.formsObjects.shift.ShiftOperator;
import com.selrolix.itouchbase.webapi.Enums.ShiftOperatorStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import replacement.nfc.UltralightTag;

/** Shift checks from the drawer: the shifts, an operator verified by tag or by credentials, a note to an operator. */
@RunWith(RobolectricTestRunner.class)
public class ShiftTest {

    static final String MARCO_TAG = "04B7C6D5E4F3A2", LUCA_TAG = "04C1D2E3F4A5B6", SARA_TAG = "04D9E8F7A6B5C4";

    /** The shifts opened from the drawer. */
    static ActivityController<ShiftActivity> shifts(AppRun run) {
        ((NavigationView) run.main.findViewById(R.id.drawer_navigation)).getMenu().performIdentifierAction(R.id.menu_main_item_activity_shifts, 0);
        ActivityController<ShiftActivity> shifts = Robolectric.buildActivity(ShiftActivity.class, shadowOf(run.main).getNextStartedActivity()).setup();
        run.until("the shifts to check", () -> shifts.get().getViewNestingLevel() == 1);
        return shifts;
    }

    static List<String> descriptions(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((Shift) list.getAdapter().getItem(i)).getDescription());
        return texts;
    }

    /** The on-call shift, running since last night until tomorrow morning, opened. */
    static ShiftActivity onCall(AppRun run, ActivityController<ShiftActivity> shifts) {
        ListView list = shifts.get().findViewById(R.id.summaries_list);
        shadowOf(list).performItemClick(descriptions(list).indexOf("On-call maintenance"));
        run.until("the on-call shift", () -> shifts.get().getViewNestingLevel() == 2);
        return shifts.get();
    }

    static ShiftOperator operator(ShiftActivity shifts, String name) {
        for (ShiftOperator op : shifts.getContentData().getShiftOperators())
            if (op.getName().equals(name))
                return op;
        return null;
    }

    /** Taps a button on the operator's row in the detail. */
    static void tap(ShiftActivity shifts, String name, int buttonId) {
        ListView list = shifts.findViewById(R.id.summaries_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((ShiftOperator) list.getAdapter().getItem(i)).getName().equals(name))
                list.getAdapter().getView(i, null, list).findViewById(buttonId).performClick();
    }

    static <T extends DialogFragment> T dialog(AppRun run, ShiftActivity shifts, Class<T> type) {
        run.until("the " + type.getSimpleName(), () -> shifts.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()));
        return type.cast(shifts.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).reduce((a, b) -> b).get());
    }

    /** Anna, a controller, logged in. */
    static AppRun anna() throws Exception {
        AppRun run = AppRun.activated();
        try {
            run.loginByTag("04A3B2C1D0E1F2");
            return run;
        } catch (Throwable t) {
            run.close();
            throw t;
        }
    }

    @Test
    public void shiftNotStartedIsGreyedAndRefusesToOpen() throws Exception {
        try (AppRun run = anna()) {
            ActivityController<ShiftActivity> controller = shifts(run);
            ShiftActivity shifts = controller.get();
            ListView list = shifts.findViewById(R.id.summaries_list);
            int onCall = descriptions(list).indexOf("On-call maintenance"), next = descriptions(list).indexOf("Next morning shift");
            int gray = shifts.getResources().getColor(R.color.gray);
            assertEquals(gray, ((TextView) list.getAdapter().getView(next, null, list).findViewById(R.id.shift_detail_list_description)).getCurrentTextColor());
            assertNotEquals(gray, ((TextView) list.getAdapter().getView(onCall, null, list).findViewById(R.id.shift_detail_list_description)).getCurrentTextColor());

            shadowOf(list).performItemClick(next);
            assertEquals(shifts.getString(R.string.shift_not_started), AppRun.lastToast());
            assertEquals(1, shifts.getViewNestingLevel());

            onCall(run, controller);
        }
    }

    @Test
    public void operatorVerifiedByItsTagOnly() throws Exception {
        try (AppRun run = anna()) {
            ActivityController<ShiftActivity> controller = shifts(run);
            ShiftActivity shifts = onCall(run, controller);

            // Marco's row, Luca's tag: refused
            tap(shifts, "Marco Verdi", R.id.shift_detail_list_verify_tag);
            dialog(run, shifts, SearchTagProgressDialog.class);
            controller.newIntent(AppRun.tagIntent(LUCA_TAG));
            run.until("the refusal", () -> "Luca Neri is not the operator to check".equals(AppRun.lastToast()));
            assertEquals(ShiftOperatorStatus.ToCheck, operator(shifts, "Marco Verdi").getStatus());

            tap(shifts, "Marco Verdi", R.id.shift_detail_list_verify_tag);
            dialog(run, shifts, SearchTagProgressDialog.class);
            controller.newIntent(AppRun.tagIntent(MARCO_TAG));
            run.until("Marco checked", () -> operator(shifts, "Marco Verdi").getStatus() == ShiftOperatorStatus.CheckedByAController);
            assertEquals(ShiftOperatorStatus.ToCheck, operator(shifts, "Luca Neri").getStatus());

            // Sara's badge (a blank tag) read on the detail page with no row chosen: found, though not on the shift
            byte[] uid = AppRun.tagIntent(SARA_TAG).getByteArrayExtra(NfcAdapter.EXTRA_ID);
            controller.newIntent(new UltralightTag(uid, false).discover(NfcAdapter.ACTION_TAG_DISCOVERED));
            run.until("Sara found", () -> operator(shifts, "Sara Gallo") != null);
            assertEquals(ShiftOperatorStatus.CheckedButOperatorNotInShift, operator(shifts, "Sara Gallo").getStatus());
        }
    }

    @Test
    public void operatorVerifiedByCredentials() throws Exception {
        try (AppRun run = anna()) {
            ShiftActivity shifts = onCall(run, shifts(run));
            for (String password : new String[]{"", "luca-pass"}) {
                tap(shifts, "Luca Neri", R.id.shift_detail_list_verify_credentials);
                ShiftCredentialRequiredDialog credentials = dialog(run, shifts, ShiftCredentialRequiredDialog.class);
                EditText username = credentials.getDialog().findViewById(R.id.dialog_username_edittext);
                assertEquals("NWF\\", username.getText().toString());
                username.append("luca");
                ((EditText) credentials.getDialog().findViewById(R.id.dialog_password_edittext)).setText(password);
                run.press(credentials, DialogInterface.BUTTON_POSITIVE);
                if (password.isEmpty()) {
                    run.until("the refusal", () -> "Wrong username or password".equals(AppRun.lastToast()));
                    assertEquals(ShiftOperatorStatus.ToCheck, operator(shifts, "Luca Neri").getStatus());
                }
            }
            run.until("Luca checked", () -> operator(shifts, "Luca Neri").getStatus() == ShiftOperatorStatus.CheckedByAController);
        }
    }

    @Test
    public void noteToAShiftOperator() throws Exception {
        try (AppRun run = anna()) {
            ShiftActivity shifts = onCall(run, shifts(run));
            for (String note : new String[]{"Covers the night, leaves at 5", ""}) {
                tap(shifts, "Luca Neri", R.id.shift_detail_note);
                ShiftNoteDialog dialog = dialog(run, shifts, ShiftNoteDialog.class);
                ((EditText) dialog.getDialog().findViewById(R.id.dialog_text_edittext)).setText(note);
                run.press(dialog, DialogInterface.BUTTON_POSITIVE);
                run.until("the note kept", () -> note.equals(operator(shifts, "Luca Neri").getNote()));

                // the server keeps it: the shifts opened again show it
                ShiftActivity again = shifts(run).get();
                ListView list = again.findViewById(R.id.summaries_list);
                Shift onCall = (Shift) list.getAdapter().getItem(descriptions(list).indexOf("On-call maintenance"));
                assertEquals(note, onCall.getShiftOperators().get(1).getNote());
            }
        }
    }
}
