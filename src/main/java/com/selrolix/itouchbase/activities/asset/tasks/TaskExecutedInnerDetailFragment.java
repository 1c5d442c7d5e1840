/*
 * Shows an executed checklist as a list of label/value rows inside an asset's detail workarea.
 * getValues ignores the Asset it is given and builds its rows from the Checklist stored through
 * setData, so setData has to be called before the rows are requested. The row building lives in
 * the static fillValuesByChecklist, which turns each template and its stored answer into display
 * text. The fragment adds no tabs and no options-menu items.
 */
package com.selrolix.itouchbase.activities.asset.tasks;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.selrolix.common.forms.LabelValue;
import com.selrolix.common.forms.fragments.WorkareaInnerDetailFragment;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyTemplate;
import com.selrolix.itouchbase.formsObjects.checklists.PredefinedValue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TaskExecutedInnerDetailFragment extends WorkareaInnerDetailFragment<Asset> {
    private static final String LAYOUT = "task_inner_detail";
    public static final String NAME = "task";

    /**
     * Checklist whose templates and answers fill the rows; read by getValues.
     */
    private Checklist data;

    public Checklist getData() {
        return data;
   }

    public void setData(Checklist data) {
        this.data = data;
    }

    @Override
    protected List<LabelValue> getValues(Asset o) {
        List<LabelValue> ret = new ArrayList<LabelValue>();
        // Passes a null caption, so no row here gets a section.
        fillValuesByChecklist(this, ret, data, null);

        return ret;
    }

    @Override
    protected List<String> getTabs() {
        // An empty list gives the detail view no tabs.
        return new LinkedList<String>();
    }

    /**
     * Appends one row per template, in template order, looking each answer up by the template's
     * server id. A missing answer gives an empty value, but for Boolean it gives the "undone"
     * text. A bill-of-materials replacement shows its value text. Any unhandled type throws
     * IllegalStateException.
     */
    public static void fillValuesByChecklist(Fragment thisOne, List<LabelValue> ret, Checklist checklist, String caption) {
        // Ensures the caption is set as a section only on the first row, so the rows appear under
        // one heading.
        boolean captionDone = false;

        for (DynamicPropertyTemplate dpt : checklist.getTemplates()) {
            String value = "";
            LabelValue lv = null;

            switch (dpt.getType()) {
                case Boolean:
                    String dname = dpt.getCaption();
                    // The comparison is case-insensitive: a stored "TRUE" or "True" counts as
                    // done, while any other text, such as "yes" or "1", shows as undone.
                    if (checklist.getValues().get(dpt.getServerOId()) != null && checklist.getValues().get(dpt.getServerOId()).getValue().toLowerCase().equals(Boolean.toString(true)))
                        value = App.getInstance().getString(R.string.task_done);
                    else
                        value = App.getInstance().getString(R.string.task_undone);
                    lv = new LabelValue(dname, value);

                    break;
                case DateTime:
                case Decimal:
                case Integer:
                case String:
                case OperatorTask_ReplaceBOMElement:
                    dname = dpt.getCaption();
                    if (checklist.getValues().get(dpt.getServerOId()) != null)
                        value = checklist.getValues().get(dpt.getServerOId()).getValue();
                    lv = new LabelValue(dname, value);

                    break;
                case List:

                    dname = dpt.getCaption();
                    // Only a single selected value is shown; zero selections, or two or more, give
                    // an empty value.
                    if (checklist.getValues().get(dpt.getServerOId()) != null && checklist.getValues().get(dpt.getServerOId()).getMultipleValues() != null && checklist.getValues().get(dpt.getServerOId()).getMultipleValues().size() == 1)
                        value = checklist.getValues().get(dpt.getServerOId()).getMultipleValues().get(0).getValue();
                    lv = new LabelValue(dname, value);
                    break;

                // Handled like List: a contract's value shows only when exactly one is selected.
                case AutoList_AvailableContracts:
                    DynamicPropertyInstance dpv= checklist.getValues().get(dpt.getServerOId());
                    dname=dpt.getCaption();
                    if(dpv!=null && dpv.getMultipleValues()!=null&& dpv.getMultipleValues().size()==1){
                        value =dpv.getMultipleValues().get(0).getValue();
                    }
                    lv=new LabelValue(dname,value);

                    break;

                case MultiItemList:
                    // Joins every selected value with a comma; for values A and B the loop builds
                    // "A,B," and the trim below drops the last comma to give "A,B". With no
                    // selections the value stays empty and no trim runs.
                    if (checklist.getValues().get(dpt.getServerOId()) != null && checklist.getValues().get(dpt.getServerOId()).getMultipleValues() != null && checklist.getValues().get(dpt.getServerOId()).getMultipleValues().size() > 0) {
                        for (PredefinedValue pv : checklist.getValues().get(dpt.getServerOId()).getMultipleValues())
                            value = value + pv.getValue() + ",";
                    }
                    if (value.length() > 0)
                        value = value.substring(0, value.length() - 1);
                    dname=dpt.getCaption();
                    lv = new LabelValue(dname, value);

                    break;

                default:
                    throw new IllegalStateException();
            }

            if (caption != null && !captionDone) {
                lv.setSection(caption);
                captionDone = true;
            }

            // Rows are appended to the caller's list, so anything already in ret stays ahead of
            // them.
            ret.add(lv);
        }
    }

    @Override
    protected String getLayoutName() {
        return LAYOUT;
    }

    @Override
    protected String getName() {
        return NAME;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
}
