/*
 * Builds the summaries list view for task types and adjusts how it looks, then wires item clicks
 * back to the host activity. onCreateView takes the base fragment's view and styles its list, and
 * onCreateOptionsMenu hides the activity's bottom toolbar.
 */
package com.selrolix.itouchbase.activities.tasktype;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.tasks.TaskType;

public class TaskTypeSummariesFragment extends WorkareaSummariesFragment<TaskType> {

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View view = super.onCreateView(layoutInflater, viewGroup, bundle);

        // The list is looked up by resource name. Dividers are removed, and an empty
        // StateListDrawable replaces the selector so pressed rows get no highlight.
        ListView listView = (ListView) ResourcesLib.findViewByName(view, "summaries_list");
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(new StateListDrawable());

        // Keeps the width and height the view already has but sets all margins to 0. The view must
        // already have layout params from the base class.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
        params.setMargins(0, 0, 0, 0);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The bottom toolbar is hidden each time the options menu is created.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_bottom);
        toolbar.setVisibility(View.GONE);
    }

    @Override
    protected String getName() {
        return TaskTypeActivity.NAME;
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        // The host activity acts as the item click listener; the cast fails if the fragment sits
        // in any activity other than TaskTypeActivity.
        return (TaskTypeActivity) getActivity();
    }
}
