/*
 * Lists assets for the "asset" work area and hands item clicks to the hosting AssetActivity, which
 * must therefore be an AdapterView.OnItemClickListener.
 */
package com.selrolix.itouchbase.activities.asset;

import android.widget.AdapterView;

import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.itouchbase.formsObjects.assets.Asset;

public final class AssetSummariesFragment extends WorkareaSummariesFragment<Asset> {

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        return (AssetActivity) getActivity();
    }

    @Override
    protected String getName() {
        return "asset";
    }

}
