/*
 * Binds the daily sequence search results to the activity's summaries_list view through a
 * DetailRowArrayAdapter and sends row clicks back to DailySequencesActivity.
 */
package com.selrolix.itouchbase.activities.daily.sequence;

import android.widget.AdapterView;
import android.widget.ListView;

import com.selrolix.common.forms.fragments.SearchSummariesResult;
import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.common.forms.widget.DetailRowArrayAdapter;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.sequences.TaskSequenceRowViewUpdater;
import com.selrolix.itouchbase.formsObjects.sequences.TaskSequence;

public final class DailySequencesSummariesFragment extends WorkareaSummariesFragment<TaskSequence> {

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        // The host must be a DailySequencesActivity, which handles the row clicks.
        return (DailySequencesActivity)getActivity();
    }

    @Override
    protected String getName() {
        return DailySequencesActivity.NAME;
    }

    @Override
    protected void showSummaries(final SearchSummariesResult<TaskSequence> result) {
        final ListView summariesList = (ListView) getActivity().findViewById(R.id.summaries_list);
        // If the activity layout has no summaries_list, the results are not shown and no error is
        // raised.
        if (summariesList != null) {
            // The row layout is looked up by name: with NAME set to today_sequence, this resolves
            // today_sequence_summary_row.
            int listViewResId = ResourcesLib.findLayoutIdByName(getActivity(), getName() + "_summary_row");
            final TaskSequenceRowViewUpdater detailRowViewUpdater = new TaskSequenceRowViewUpdater();
            // The adapter wraps the results list directly, and TaskSequenceRowViewUpdater fills
            // each row.
            summariesList.setAdapter(new DetailRowArrayAdapter<TaskSequence>(summariesList.getContext(), 0, 0, result.getSummaries(), listViewResId, detailRowViewUpdater));
            summariesList.setOnItemClickListener(getItemClickListener());
        }
    }
}
