/*
 * Lets the user view and edit a list of spare part references, each with a quantity, and hands the
 * edited list back to the launching screen. The list comes from the launching intent, or from
 * saved state after re-creation. It is shown through a row adapter that updateUI rebuilds on each
 * resume. The toolbar's add action opens SpareActivity to pick a part, and onActivityResult merges
 * the pick into the list. Tapping a row opens QuantityDialog, and the contextual delete action
 * removes the selected rows. The list goes back as an extra under SPARE_PART_REFERENCES, through
 * the save action or, when saving is disabled, through back.
 */
package com.selrolix.itouchbase.activities.sparepart.used;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.common.dialogs.BaseTextDialog;
import com.selrolix.common.forms.fragments.WorkareaDetailFragment;
import com.selrolix.common.forms.widget.DetailRowArrayAdapter;
import com.selrolix.common.forms.widget.RowViewUpdaterSupport;
import com.selrolix.common.libs.CommonsLib;
import com.selrolix.common.libs.ParseException;
import com.selrolix.common.libs.ParseLib;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.widgets.ContextualActionBarMenuItem;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.sparepart.SpareActivity;
import com.selrolix.itouchbase.formsObjects.spareparts.SparePart;
import com.selrolix.itouchbase.formsObjects.spareparts.SparePartReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the toolbar's menu listener, because the menu is inflated into the layout's toolbar
 * rather than into the menu the framework passes in.
 */
public class UsedSparePartActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Request code for the part picker opened by the add action; onActivityResult handles only
     * this code.
     */
    public static final int REQUEST_REFERENCE = 1001;
    public static final int REQUEST_CODE_SELECT = 1002;
    /**
     * Extra key used both to read the initial list from the launching intent and to return the
     * edited list as a result.
     */
    public static final String SPARE_PART_REFERENCES = "sparePartReferences";
    private static final String SPAREPART_USING = "sparepart_using";
    private static final String SPAREPART_USING_LIST_ROW = "sparepart_using_list_row";
    private static final String SPAREPART_USING_LIST_EMPTY = "sparepart_using_list_empty";
    private static final String SPAREPART_USING_LIST = "sparepart_using_list";
    /**
     * Saved-state key for the list; it differs from SPARE_PART_REFERENCES, which is used only for
     * intents.
     */
    private static final String SPARE_PART_REFERENCE = "SPARE_PART_REFERENCE";
    private static final String SPARE_PARTS_CONTEXTUAL = "spare_parts_contextual";
    private static final String MENU_SPAREPART_CONTEXTUAL_DELETE = "menu_sparepart_contextual_delete";
    private static final String CHECKBOX_ITEM_CHECKED = "checkbox_item_checked";
    /**
     * Intent extra naming whether an explicit save action is offered; when absent it is false.
     */
    public static final String SAVE_ENABLED = "saveEnabled";
    /**
     * Passed on to the part picker so it can scope its choices; it is saved and restored with the
     * instance state.
     */
    private Long contractOId;
    /**
     * Shared by the adapter, the merge in onActivityResult, the delete action and the result
     * intents, so changes made through any of them show up in the others.
     */
    private ArrayList<SparePartReference> sparePartReferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesLib.findLayoutIdByName(this, SPAREPART_USING));

        contractOId = (Long) getIntent().getSerializableExtra("contractOIdReferences");
        // Reread from the intent on each creation, which is why onSaveInstanceState does not store
        // it.
        saveEnabled = getIntent().getBooleanExtra(SAVE_ENABLED, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("contractOIdReferences", contractOId);
        // Keeps edits across re-creation; the list must be Serializable for this to work.
        outState.putSerializable(SPARE_PART_REFERENCE, sparePartReferences);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        contractOId = (Long) savedInstanceState.getSerializable("contractOIdReferences");
        sparePartReferences = (ArrayList<SparePartReference>) savedInstanceState.getSerializable(SPARE_PART_REFERENCE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.sparepart_using_toolbar);
        // Cleared first so that calling this method again does not add the menu items a second
        // time.
        toolbar.getMenu().clear();
        toolbar.setVisibility(View.VISIBLE);
        toolbar.inflateMenu(R.menu.spare_parts_using);
        toolbar.setOnMenuItemClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.sparepart_using_toolbar);
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_sparepart_using_save);
        // The save item is only ever hidden here and never shown again, so its visibility follows
        // the flag read in onCreate.
        if (!isSaveEnabled()) {
            menuItem.setEnabled(false).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sparepart_using_add:
                Intent intent = new Intent(App.getInstance(), SpareActivity.class);
                intent.putExtra("OBJECT_SELECTABLE", true);
                intent.putExtra("contractOIdReferences", contractOId);
                startActivityForResult(intent, REQUEST_CODE_SELECT);
                break;
            case R.id.menu_sparepart_using_save:
                Intent result = new Intent();
                // Returns the list in its current state, including quantity edits and deletions,
                // then closes the screen.
                result.putExtra(SPARE_PART_REFERENCES, sparePartReferences);
                setResult(RESULT_OK, result);
                finish();
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Without a save action, back is how the edits are confirmed. With one, back leaves
        // without setting a result, so the edits are dropped.
        if (!saveEnabled) {
            Intent result = new Intent();
            result.putExtra(SPARE_PART_REFERENCES, sparePartReferences);
            setResult(RESULT_OK, result);
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the picker is cancelled, or returns any other request code, the list is left as it
        // was.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == RESULT_OK) {
            SparePart sparePart = (SparePart) data.getSerializableExtra(WorkareaDetailFragment.SELECTED_OBJECT);
            boolean found = false;
            for (SparePartReference sparePartReference : sparePartReferences) {
                // Codes match without regard to case. For example, if "AB12" is held with quantity
                // 2 and "ab12" is picked, the quantity becomes 3 and no row is added.
                if (sparePartReference.getCode().equalsIgnoreCase(sparePart.getCode())) {
                    sparePartReference.setQuantity(sparePartReference.getQuantity() + 1);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // An unmatched part becomes a new reference built from the picked SparePart. The
                // adapter shown on the next resume picks up the new row.
                SparePartReference sparePartReference = new SparePartReference(sparePart);
                sparePartReferences.add(sparePartReference);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    /**
     * Declared here but first set in onCreate; only the setter changes it afterwards.
     */
    private boolean saveEnabled = false;

    public void setSaveEnabled(boolean saveEnabled) {
        this.saveEnabled = saveEnabled;
    }

    public boolean isSaveEnabled() {
        return saveEnabled;
    }

    @Override
    public void updateUI() {
        // This runs on every resume. The list is loaded from the launching intent only when none
        // is held yet, so whatever onRestoreInstanceState set is kept. The adapter and listeners
        // are rebuilt each time.
        if (sparePartReferences == null) {
            sparePartReferences = (ArrayList<SparePartReference>) this.getIntent().getSerializableExtra(SPARE_PART_REFERENCES);
        }
        final ListView listView = (ListView) ResourcesLib.findViewByName(this, SPAREPART_USING_LIST);
        listView.setEmptyView(ResourcesLib.findViewByName(this, SPAREPART_USING_LIST_EMPTY));

        int layoutId = ResourcesLib.findLayoutIdByName(this, SPAREPART_USING_LIST_ROW);
        final SparePartReferenceRowViewUpdater rowViewUpdater = new SparePartReferenceRowViewUpdater();
        // The adapter is given the activity's own list, so adding to or removing from that list
        // plus notifyDataSetChanged is enough to update the view.
        final DetailRowArrayAdapter<SparePartReference> adapter = new DetailRowArrayAdapter<>(this, 0, 0, sparePartReferences, layoutId, rowViewUpdater);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SparePartReference sparePartReference = (SparePartReference) parent.getItemAtPosition(position);

                QuantityDialog dialog = new QuantityDialog();
                // These fields are set directly. Only the row's position goes in the fragment
                // arguments, so a dialog re-created after rotation finds its row again.
                dialog.sparePartReference = sparePartReference;
                dialog.adapter = adapter;
                dialog.getSafeArguments().putInt(QuantityDialog.POSITION, position);
                // The current quantity as text, for example "3", so the dialog opens showing the
                // value already held.
                String defaultValue = new String("" + sparePartReference.getQuantity());
                dialog.setDefaultValue(defaultValue);
                dialog.show(getSupportFragmentManager(), "");
            }
        });

        setMultiChoiceModeModal(listView, ResourcesLib.findMenuIdByName(this, SPARE_PARTS_CONTEXTUAL),
                Arrays.asList(
                        new ContextualActionBarMenuItem<SparePartReference>(MENU_SPAREPART_CONTEXTUAL_DELETE) {
                            @Override
                            public boolean performAction(BaseActivity activity, ListView listView, List<SparePartReference> sparePartReferences) {
                                // Iterates the activity's list through UsedSparePartActivity.this,
                                // because the parameter of the same name holds only the selected
                                // items. Any element equal to a selected one is removed.
                                Iterator<SparePartReference> iterator = UsedSparePartActivity.this.sparePartReferences.iterator();
                                while (iterator.hasNext()) {
                                    SparePartReference sparePartReference = iterator.next();
                                    for (SparePartReference sparePartReferenceToDelete : sparePartReferences) {
                                        if (CommonsLib.equals(sparePartReference, sparePartReferenceToDelete)) {
                                            iterator.remove();
                                            // Stops after the first match so that remove is never
                                            // called twice on the same element, which the iterator
                                            // would reject.
                                            break;
                                        }
                                    }
                                }
                                // The deletion changed the backing list directly, so the adapter
                                // must be told that its data changed.
                                adapter.notifyDataSetChanged();
                                return true;
                            }

                            @Override
                            public void onCloseActionMode(BaseActivity activity, ListView listView, List<SparePartReference> selectedItems) {

                            }
                        }
                )
        );

    }

    /**
     * Maps one SparePartReference to named values for a list row and links each row's checkbox to
     * the list's checked state. The base class is given the prefix used for the row's view names.
     */
    static class SparePartReferenceRowViewUpdater extends RowViewUpdaterSupport<SparePartReference> {

        private static final String TRADEMARK = "trademark";
        private static final String CODE      = "code";
        private static final String DESCRIPTION = "description";
        private static final String MEASURE_UNIT = "measureUnit";
        private static final String QUANTITY = "quantity";
        private static final String TYPE = "type";

        SparePartReferenceRowViewUpdater() {
            super("sparepart_using_list_row_");
        }

        @Override
        protected Map<String, Object> getValues(SparePartReference sparePartReference) {
            // The keys are the names under which the values are handed to the base class.
            // TRADEMARK is filled from the brand.
            Map<String, Object> values = new HashMap<>();
            values.put(CODE, sparePartReference.getCode());
            values.put(DESCRIPTION, sparePartReference.getDescription());
            values.put(TRADEMARK, sparePartReference.getBrand());
            values.put(TYPE, sparePartReference.getType());
            values.put(MEASURE_UNIT, sparePartReference.getMeasureUnit());
            values.put(QUANTITY, sparePartReference.getQuantity());
            return values;
        }

        @Override
        protected void updateView(final ListView listView, final int position, View rowView, View detailRowView, String colName, Object colValue, SparePartReference sparePartReference) {
            super.updateView(listView, position, rowView, detailRowView, colName, colValue, sparePartReference);

            // Rows without a view of this name, or where it is not a CheckBox, get no listener.
            View viewByName = ResourcesLib.findViewByName(rowView, CHECKBOX_ITEM_CHECKED);
            if (viewByName instanceof CheckBox) {
                final CheckBox checkBox = (CheckBox) viewByName;
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the box's state into the ListView's checked state for this row,
                        // so the multi-choice mode set up in updateUI sees the selection.
                        listView.setItemChecked(position, checkBox.isChecked());
                    }
                });
            }
        }
    }

    /**
     * Collects a new quantity for one row. It is public, static and has a no-argument constructor,
     * so the framework can re-create it.
     */
    public static class QuantityDialog extends BaseTextDialog {

        static final String POSITION = "position";
        /**
         * Set by the row click handler; it is null when the framework re-created the dialog.
         */
        SparePartReference sparePartReference;
        ArrayAdapter adapter;

        public QuantityDialog() {
            // OK and Cancel buttons; Cancel and dismissal leave the quantity unchanged.
            super(BaseAlertDialog.DialogConfig.OK_CANCEL_BUTTONS);
            this.setShowKeyboard(true);
            // Shows a Go key on the soft keyboard.
            this.setImeOptions(EditorInfo.IME_ACTION_GO);
            this.setCancelable(true);
        }

        @Override
        protected void onClick(BaseActivity activity, String value, View v) {
            // Re-created after rotation, the dialog takes its row and adapter from the new list.
            if (sparePartReference == null) {
                ListView listView = (ListView) ResourcesLib.findViewByName(activity, SPAREPART_USING_LIST);
                sparePartReference = (SparePartReference) listView.getItemAtPosition(getSafeArguments().getInt(POSITION));
                adapter = (ArrayAdapter) listView.getAdapter();
            }
            try {
                // Only whole numbers above zero are applied. For example, "5" sets 5, while "0" or
                // a null parse result leaves the quantity as it was. Text that fails to parse
                // throws, so the refresh below is skipped and nothing changes.
                Integer quantity = ParseLib.parse(value, Integer.class);
                if (quantity != null && quantity > 0) {
                    sparePartReference.setQuantity(quantity);
                }
                adapter.notifyDataSetChanged();
            } catch (ParseException e) {
            }
        }

        @Override
        protected void configureEditText(EditText editText) {
            super.configureEditText(editText);
            // Limits the keyboard to digits, which also keeps a minus sign from being typed.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }
}
