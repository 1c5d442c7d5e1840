/*
 * Marks a task search for WorkAreaViewItem, with an empty default property and a single summary
 * flag.
 */
package com.selrolix.itouchbase.webapi.request;

import com.selrolix.common.forms.WorkAreaViewItem;

import java.io.Serializable;

@WorkAreaViewItem(defaultPropertyName = "")
public class SearchTaskRequest extends BaseWebApiRequest implements Serializable {
  private boolean isSummarySearch;
}
