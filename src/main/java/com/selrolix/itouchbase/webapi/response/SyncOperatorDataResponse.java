package com.selrolix.itouchbase.webapi.response;

import com.selrolix.itouchbase.webapi.pojo.JSDbChecklist;
import com.selrolix.itouchbase.webapi.pojo.JSDbDynamicPropertyInstance;
import com.selrolix.itouchbase.webapi.pojo.JSDbDynamicPropertyTemplate;
import com.selrolix.itouchbase.webapi.pojo.JSDbPredefinedValue;
import com.selrolix.itouchbase.webapi.pojo.JSDbTask;
import com.selrolix.itouchbase.webapi.pojo.JSDbTaskType;

import java.util.List;

/**
 * Sync payload of an operator's data: checklists, predefined values, dynamic property templates
 * and instances, tasks and task types. They are held in public lists that start null.
 */
public class SyncOperatorDataResponse extends BaseWebApiResponse {

    public List<JSDbChecklist> checklists;
    public List<JSDbPredefinedValue> predefinedValues;
    public List<JSDbDynamicPropertyTemplate> dynamicPropTemplates;
    public List<JSDbDynamicPropertyInstance> dynamicPropIstances;
    public List<JSDbTask> tasks;
    public List<JSDbTaskType> taskTypes;
}
