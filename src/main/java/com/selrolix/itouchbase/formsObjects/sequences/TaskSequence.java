/*
 * Adds no members to Task; the annotation names title as the property shown by default.
 */
package com.selrolix.itouchbase.formsObjects.sequences;

import com.selrolix.common.forms.WorkAreaViewItem;
import com.selrolix.itouchbase.formsObjects.tasks.Task;

@WorkAreaViewItem(defaultPropertyName = "title")
public class TaskSequence extends Task {

}
