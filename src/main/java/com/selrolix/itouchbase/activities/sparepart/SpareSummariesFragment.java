/*
 * Lists spare part summaries under the spare_part name and sends item clicks to the hosting
 * SpareActivity, so that activity must be the host or the cast fails.
 */
package com.selrolix.itouchbase.activities.sparepart;

import android.widget.AdapterView;

import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.itouchbase.formsObjects.spareparts.SparePart;

public final class SpareSummariesFragment extends WorkareaSummariesFragment<SparePart> {

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        return (SpareActivity) getActivity();
    }

    @Override
    protected String getName() {
        return SpareActivity.NAME;
    }
}
