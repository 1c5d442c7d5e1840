/*
 * Shows a spare part's fields as label-value rows and styles them. getValues lists code,
 * description, brand, type and measure unit in that order. Only the code entry carries a property,
 * which configureView uses to give it the code text style, while every other value gets the plain
 * detail style. The bottom toolbar is hidden if it ends up with no menu items.
 */
package com.selrolix.itouchbase.activities.sparepart;

import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.selrolix.common.forms.LabelValue;
import com.selrolix.common.forms.fragments.WorkareaInnerDetailFragment;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.spareparts.SparePart;

import java.util.ArrayList;
import java.util.List;

public class SpareDetailFragment extends WorkareaInnerDetailFragment<SparePart> {

    private static final String LAYOUT = "workarea_standard_detail";
    /**
     * Property tag that marks the code row so configureView can tell it apart.
     */
    private static final String SPARE_CODE = "code";

    @Override
    protected String getName() {
        return SpareActivity.NAME;
    }

    @Override
    protected String getLayoutName() {
        return LAYOUT;
    }

    @Override
    protected List<LabelValue> getValues(SparePart obj) {
        List<LabelValue> values = new ArrayList<>();
        LabelValue code = new LabelValue(
                getResources().getString(R.string.spare_part_code_label),
                obj.getCode());
        // This is the only entry given a property, so it alone is matched by SPARE_CODE in
        // configureView.
        code.setProperty(SPARE_CODE);
        values.add(code);
        LabelValue type = new LabelValue(
                getResources().getString(R.string.spare_part_description_label),
                obj.getDescription());
        values.add(type);
        LabelValue brand = new LabelValue(
                getResources().getString(R.string.spare_part_brand_label),
                obj.getBrand());
        values.add(brand);
        LabelValue model = new LabelValue(
                getResources().getString(R.string.spare_part_type_label),
                obj.getType());
        values.add(model);
        LabelValue year = new LabelValue(
                getResources().getString(R.string.spare_part_measureUnit_label),
                obj.getMeasureUnit());
        values.add(year);
        return values;
    }

    @Override
    protected void configureView(View viewToConfigure, String property, Object value, SparePart obj) {
        TextView txt = ((TextView)viewToConfigure);
        if (SPARE_CODE.equals(property)){
            // The style is looked up by name at runtime from the view's own context.
            TextViewCompat.setTextAppearance(txt, ResourcesLib.findStyleIdByName(txt.getContext(), "detail_code"));
        } else{
            TextViewCompat.setTextAppearance(txt, ResourcesLib.findStyleIdByName(txt.getContext(), "detail_text"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Toolbar bottomToolbar = getActivity().findViewById(R.id.toolbar_bottom);
        // The check runs after the base menu setup, so the toolbar stays visible whenever any item
        // was added to it.
        if (bottomToolbar.getMenu().size() == 0) {
            bottomToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected List<String> getTabs() {
        return null;
    }
}
