/*
 * Renders one Asset as a row of the BOM tree, filling the row layout's views from the asset's
 * mapped output properties through ViewLib and BindBeanUtil. When built with highlight set to
 * true, as BomFragment does for the current asset, the code text is drawn in light red.
 */
package com.selrolix.itouchbase.activities.asset.summary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selrolix.common.forms.BindBeanUtil;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.unnamed.b.atv.model.TreeNode;

public class BomItemHolder extends TreeNode.BaseNodeViewHolder<Asset> {

    private boolean highlight = false;

    public BomItemHolder(Context context) {
        super(context);
    }

    public BomItemHolder(Context context, boolean highlight) {

        super(context);
        this.highlight = highlight;

    }

    @Override
    public View createNodeView(TreeNode node, Asset value) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.asset_bom_list_row, null, false);
        Class clazz = value.getClass();

        // The property-to-view mapping is taken from the value's runtime class, not from the
        // declared Asset type.
        ViewLib.fillViewByMappedMethods(view, BindBeanUtil.getOutputIdProperties(clazz), value);

        // highlight row if needed
        if(this.highlight){

            // Only the code text view is recolored; the rest of the row keeps its layout colors.
            TextView rowTv = (TextView) view.findViewById(R.id.asset_summary_code);
            rowTv.setTextColor(view.getResources().getColor(R.color.lightred));
        }


        return view;
    }
}
