/*
 * Shows daily-task summaries from a search in the host DailyTaskActivity's list. The layout
 * depends on the activity's view nesting level. At any level other than 2 it shows grouped summary
 * rows, a switch that regroups by location or task type and reloads, and row taps handled by the
 * activity. At level 2 it shows detail rows whose checklist and asset labels each start a web
 * search. On success they open ChecklistActivity or AssetActivity for a result with request code
 * 1013. When the activity's activityResult flag is set, one rebuild is skipped and the flag is
 * then cleared.
 */
package com.selrolix.itouchbase.activities.daily.task;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.forms.fragments.SearchSummariesResult;
import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.activities.checklist.ChecklistActivity;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.tasks.DailyTask;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.ExitCodes;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;

import java.util.List;

import retrofit2.Call;

public class DailyTaskSummariesFragment extends WorkareaSummariesFragment<DailyTask>
{
    /**
     * Appended to getName() to give the detail row layout name, "today_task_detail_list_row".
     */
    protected static final String DETAIL_ROW_SUFFIX = "_detail_list_row";

    /**
     * Resource names that the row adapters look up with ResourcesLib.findViewByName inside each
     * inflated row.
     */
    public static final String TASK_SUMMARY = "task_summary";
    public static final String TASK_DETAIL_LIST_DESCRIPTION = "task_detail_list_description";
    public static final String TASK_DETAIL_LIST_ASSET_CODE = "task_detail_list_assetCode";
    public static final String TASK_DETAIL_ASSET_NAME = "task_detail_asset_name";
    public static final String TASK_LABEL_CHECKLIST = "task_label_checklist";
    public static final String TASK_LABEL_ASSET = "task_label_asset";

    @Override
    protected void showSummaries(SearchSummariesResult<DailyTask> getSummariesResult)
    {
        final DailyTaskActivity activity = (DailyTaskActivity)getActivity();
        final ListView list;
        final Switch groupSwitch;
        final LinearLayout layout;

        if (!activity.activityResult)
        {
            // Every level except 2 gets the grouped summary rows; level 2 gets the detail rows in
            // the else branch.
            if (activity.getViewNestingLevel() != 2) {
                layout = ((LinearLayout) activity.findViewById(R.id.switch_layout));
                // The grouping switch is shown only when there are summaries; an empty result
                // hides the whole switch layout.
                if (!getSummariesResult.getSummaries().isEmpty()) {
                    groupSwitch = (Switch) activity.findViewById(R.id.groupSwitch);
                    layout.setVisibility(View.VISIBLE);
                    groupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Checked groups by location and unchecked by task type. refresh()
                            // then runs the search again with the new type.
                            if (b)
                                activity.dailyTaskSearchType = Enums.DailyTaskSearchType.Location;
                            else
                                activity.dailyTaskSearchType = Enums.DailyTaskSearchType.TaskType;
                            activity.refresh();
                        }
                    });
                } else layout.setVisibility(View.GONE);


                list = (ListView) activity.findViewById(R.id.summaries_list);
                // The empty view shows when the adapter is null or has no rows, which is the case
                // after setAdapter(null) below.
                list.setEmptyView(ResourcesLib.findViewByName(activity, "summaries_list_empty"));
                // The summary row layout name is built from getName(), giving
                // "today_task_summary_row".
                final int rowLayoutId = ResourcesLib.findLayoutIdByName(activity, getName() + "_summary_row");
                // The adapter and click listener are set when the result has rows; none clears the list.
                if (!getSummariesResult.getSummaries().isEmpty()) {

                    // Taps on summary rows are forwarded to the DailyTaskActivity through
                    // getItemClickListener.
                    list.setAdapter(new DaylyTaskSummaryRowArrayAdapter(list.getContext(), rowLayoutId, getSummariesResult.getSummaries(), this));
                    list.setOnItemClickListener(getItemClickListener());
                } else list.setAdapter(null);
            } else {
                layout = ((LinearLayout) activity.findViewById(R.id.switch_layout));
                if (!getSummariesResult.getSummaries().isEmpty() && activity.getViewNestingLevel() == 1) {
                    groupSwitch = (Switch) activity.findViewById(R.id.groupSwitch);
                    layout.setVisibility(View.VISIBLE);
                    groupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b)
                                activity.dailyTaskSearchType = Enums.DailyTaskSearchType.Location;
                            else
                                activity.dailyTaskSearchType = Enums.DailyTaskSearchType.Location;
                            activity.refresh();
                        }
                    });

                } else layout.setVisibility(View.GONE);



                list = (ListView) activity.findViewById(R.id.summaries_list);
                list.setEmptyView(ResourcesLib.findViewByName(activity, "summaries_list_empty"));
                final int rowLayoutId = ResourcesLib.findLayoutIdByName(activity, getName() + DETAIL_ROW_SUFFIX);
                if (!getSummariesResult.getSummaries().isEmpty()) {

                    // Detail rows get no item click listener; the user acts through the checklist
                    // and asset labels inside each row.
                    list.setAdapter(new DaylyTaskSummaryActivityRowArrayAdapter(list.getContext(), rowLayoutId, getSummariesResult.getSummaries(), this));
                } else list.setAdapter(null);
            }
        }

        // The flag is cleared on both paths, whether or not the rebuild ran.
        activity.activityResult = false;

    }
    @Override
    protected String getName() {
        return "today_task";
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        // The host activity itself is the row click listener, so the host must be a
        // DailyTaskActivity implementing OnItemClickListener.
        return (DailyTaskActivity)getActivity();
    }



    /**
     * Adapter for detail rows. Each row shows the task description and the related asset's code
     * and description. It also wires two clickable labels that fetch data before opening another
     * screen.
     */
    private class DaylyTaskSummaryActivityRowArrayAdapter extends ArrayAdapter
    {
        private final int rowLayoutId;

        public DaylyTaskSummaryActivityRowArrayAdapter(Context context, int rowLayoutId, List<DailyTask> items, DailyTaskSummariesFragment fragment) {
            super(context, rowLayoutId, items);
            this.rowLayoutId = rowLayoutId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final ListView list = (ListView)parent;
            View v = convertView;

            // Recycled rows are reused as they are and only new rows are inflated. All texts and
            // listeners are therefore reset below for every position, so a reused view never shows
            // a previous item's data.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(rowLayoutId, null);
            }
            // The item is final so the click listeners below capture the row's own task and asset,
            // not the position.
            final DailyTask data = (DailyTask)getItem(position);

            TextView panel = (TextView) ResourcesLib.findViewByName(v, TASK_DETAIL_LIST_DESCRIPTION);
            panel.setText(data.getTask().getDescription());
            panel = (TextView) ResourcesLib.findViewByName(v, TASK_DETAIL_LIST_ASSET_CODE);
            panel.setText(data.getRelatedAsset().getCode());
            panel = (TextView) ResourcesLib.findViewByName(v, TASK_DETAIL_ASSET_NAME);
            panel.setText(data.getRelatedAsset().getDescription());

            panel = (TextView)ResourcesLib.findViewByName(v, TASK_LABEL_CHECKLIST);
            // The checklist is searched by the task's server OId. On success ChecklistActivity
            // opens in TASK fill mode with the row's existing asset and task objects, since only
            // the checklist is fetched. Unlike the task plan screen, there is no execution-window
            // check here and the host is not finished.
            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IWebApiTaskListener<SearchResponseInstance<Checklist>> listener = new IWebApiTaskListener<SearchResponseInstance<Checklist>>() {
                        @Override
                        public void onResult(SearchResponseInstance<Checklist> responseOfChecklist) {
                            if(responseOfChecklist.isSuccess()){
                                final Intent intent = new Intent(App.getInstance(), ChecklistActivity.class);
                                intent.putExtra("CHECKLIST_INFO", responseOfChecklist.result);
                                intent.putExtra("REFERRED_ASSET", data.getRelatedAsset());
                                intent.putExtra("SELECTED_TASK", data.getTask());
                                intent.putExtra("FILL_MODE", ChecklistActivity.FillMode.TASK);
                                // startActivityForResult is called on the host activity, so the
                                // result is delivered to DailyTaskActivity with request code 1013.
                                getActivity().startActivityForResult(intent , 1013);

                            }else {
                                ViewLib.showErrorToast(responseOfChecklist.exitCodeMessage);
                            }
                        }
                    };
                    String wait = getString(R.string.wait);
                    String loading = getString(R.string.loading);
                    BaseWebApiRequest request = new BaseWebApiRequest();
                    new WebApiTask<BaseWebApiRequest, SearchResponseInstance<Checklist>>((BaseActivity) DailyTaskSummariesFragment.this.getActivity(),
                            listener,
                            SearchResponseInstance.class,
                            null,
                            wait, loading, data.getTask().getServerOId()) {
                        @Override
                        public Call<SearchResponseInstance<Checklist>> makeWebAPICall(WebApiService service, BaseWebApiRequest request, Object[] args) {
                            return service.SearchCheckListByTaskOId(request.getAuthInfo(), (Long) args[0]);
                        }
                    }.execute(request);
                }});

            panel = (TextView)ResourcesLib.findViewByName(v, TASK_LABEL_ASSET);
            // The asset label fetches the asset again by the row asset's server OId rather than
            // opening the cached object. SearchResponseInstanceIWebApiTaskListener then opens the
            // asset screen from the server result.
            panel.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              SearchResponseInstanceIWebApiTaskListener listener = new SearchResponseInstanceIWebApiTaskListener((DailyTaskActivity)getActivity());
                                              Asset selectedResponse = data.getRelatedAsset();
                                              String wait = getString(R.string.wait);
                                              String loading = getString(R.string.search_asset_request);
                                              BaseWebApiRequest request = new BaseWebApiRequest();
                                              new BaseWebApiSearchAssetByOIdWebApiTask((BaseActivity)getActivity(), listener, wait, loading, selectedResponse.getServerOId()).execute(request);
                                          }
            }

            );

            return v;
        }
    }



    /**
     * Adapter for grouped summary rows; each row fills a single text view with a label chosen per
     * item.
     */
    private class DaylyTaskSummaryRowArrayAdapter extends ArrayAdapter
    {
        private final int rowLayoutId;

        public DaylyTaskSummaryRowArrayAdapter(Context context, int rowLayoutId, List<DailyTask> items, DailyTaskSummariesFragment fragment) {
            super(context, rowLayoutId, items);
            this.rowLayoutId = rowLayoutId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final ListView list = (ListView)parent;
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(rowLayoutId, null);
            }

            final DailyTask data = (DailyTask)getItem(position);
            TextView panel = (TextView) ResourcesLib.findViewByName(v, TASK_SUMMARY);
            // The label prefers the location description, then the task type description, then the
            // task description. For example, a summary with no location but with a task type shows
            // the task type's description.
            String desc = data.getLocation() != null ? data.getLocation().getDescription() : data.getTaskType() != null ? data.getTaskType().getDescription() : data.getTask().getDescription();
            panel.setText(desc);

            return v;
        }
    }


    /**
     * Reusable asset search task. The varargs given to the constructor are forwarded to
     * WebApiTask, so the first one, the asset server OId, arrives as args[0].
     */
    private static class BaseWebApiSearchAssetByOIdWebApiTask extends WebApiTask<BaseWebApiRequest, SearchResponseInstance<Asset>>
    {

        BaseActivity activity;

        public BaseWebApiSearchAssetByOIdWebApiTask(BaseActivity activity, IWebApiTaskListener<SearchResponseInstance<Asset>> listener, String wait, String loading, Object... objects)
        {
            super(activity, listener, SearchResponseInstance.class, null, wait, loading, objects);
        }

        @Override
        public Call<SearchResponseInstance<Asset>> makeWebAPICall(WebApiService service, BaseWebApiRequest request, Object[] args)
        {
            // When no user is logged in, -1 is sent as the user OId and the search still runs.
            Long userOId = (long)-1;
            if (LoginManager.getCurrentUser() != null)
                userOId = LoginManager.getCurrentUser().serverOId;
            return service.SearchAssetByServerOId(request.getAuthInfo(),(Long) args[0], userOId);
        }
    }


    /**
     * Handles the asset search result from the asset label. On success it opens AssetActivity for
     * the returned asset with request code 1013 on the daily task activity; on failure it shows an
     * error toast.
     */
    public static class SearchResponseInstanceIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Asset>>
    {
        private final DailyTaskActivity dailyTaskActivity;

        public SearchResponseInstanceIWebApiTaskListener(DailyTaskActivity dailyTaskActivity) {
            this.dailyTaskActivity = dailyTaskActivity;
        }

        @Override
        public void onResult(SearchResponseInstance<Asset> result)
        {
            if(result.isSuccess()){
                final Intent intent = new Intent(App.getInstance(), AssetActivity.class);
                // Only the server OId is passed, so AssetActivity works from that id rather than
                // from the fetched asset object.
                intent.putExtra("ID_ASSET_TO_DETAIL", result.result.getServerOId());
                dailyTaskActivity.startActivityForResult(intent, 1013);

                // The info toasts are shown after the activity is started. The ContractNotFound
                // check and the additional-info check are independent, so when both hold the same
                // message is shown twice.
                if(result.exitCode == ExitCodes.ContractNotFound) {
                    ViewLib.showInfoToast(result.exitCodeMessage);
                }

                if(result.isSuccessWithAdditionalInfoMessage())
                {
                    ViewLib.showInfoToast(result.exitCodeMessage);
                }
            }else {
                ViewLib.showErrorToast(result.exitCodeMessage);
            }

        }
    }



}
