/*
 * Handles the result of a checklist template search and opens ChecklistActivity for the given task
 * type. It builds a temporary Task from the task type so the checklist screen has the checklist
 * and task references. It also passes the fill mode chosen by the caller, and a failed response
 * only shows an error toast.
 */
package com.selrolix.itouchbase.activities.ticket.listeners;

import android.content.Intent;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.activities.checklist.ChecklistActivity;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.tasks.Task;
import com.selrolix.itouchbase.formsObjects.tasks.TaskTypeTicket;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;

public class ResponseSearchChecklistWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Checklist>> {

    private final TaskTypeTicket currentTaskType;
    private ChecklistActivity.FillMode fillMode;
    private BaseActivity activity;

    public ResponseSearchChecklistWebApiTaskListener(BaseActivity activity, TaskTypeTicket currenttask, ChecklistActivity.FillMode fillMode) {
        this.activity = activity;
        this.currentTaskType = currenttask;
        this.fillMode = fillMode;
    }

    @Override
    public void onResult(SearchResponseInstance<Checklist> result) {
        // On success, result.result is assumed to hold the checklist.
        if (result.isSuccess()) {
            Intent intent = new Intent(App.getInstance(), ChecklistActivity.class);
            Checklist checklist = result.result;
            // The template is populated before the checklist is added to the intent, so the extra
            // carries the populated form.
            checklist.populateChecklistTemplate();
            intent.putExtra("CHECKLIST_INFO", checklist);
            // An empty Asset is passed, so the checklist is not tied to an existing asset.
            intent.putExtra("REFERRED_ASSET", new Asset());
            // The temporary task carries the checklist OId and revision plus the task type OId.
            // Its server OId is set to the task type's server id.
            Task tempTask = new Task();
            tempTask.setCheckListServerOId(currentTaskType.getCheckListOId());
            tempTask.setCheckListRevision(currentTaskType.getCheckListRevision());
            tempTask.setTaskTypeServerOId(currentTaskType.getServerOId());
            tempTask.setServerOId(currentTaskType.getServerOId());
            intent.putExtra("SELECTED_TASK", tempTask);
            intent.putExtra("FILL_MODE", fillMode);
            // The host activity's onActivityResult must check request code 2408 to receive the
            // checklist result.
            activity.startActivityForResult(intent, 2408);
        } else {
            ViewLib.showErrorToast(result.exitCodeMessage);
        }

    }
}
