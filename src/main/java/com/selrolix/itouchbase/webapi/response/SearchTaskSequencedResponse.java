package com.selrolix.itouchbase.webapi.response;

import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.tasks.Task;

/**
 * Response for a sequenced task search: the task, its checklist, the referred asset, and
 * checklists for the initial and final steps. All fields are public and null until set.
 */
public class SearchTaskSequencedResponse extends BaseWebApiResponse {

    public Task task;
    public Checklist checklist;

    public Asset referredAsset;

    public Checklist initialStepChecklistTask;
    public Checklist finalStepChecklistTask;
}
