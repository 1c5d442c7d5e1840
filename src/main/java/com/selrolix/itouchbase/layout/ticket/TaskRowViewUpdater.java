/*
 * Maps a Task to its title and description for a ticket task list row and shows each value through
 * ViewLib.updateView.
 */
package com.selrolix.itouchbase.layout.ticket;

import android.view.View;
import android.widget.ListView;

import com.selrolix.common.forms.widget.RowViewUpdaterSupport;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.formsObjects.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class TaskRowViewUpdater extends RowViewUpdaterSupport<Task> {

    private static final String LIST_ROW_PREFIX = "ticket_tasks_list_row_";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";

    public TaskRowViewUpdater() {
        super(LIST_ROW_PREFIX);
    }

    @Override
    protected Map<String, Object> getValues(Task source) {
        final Map<String, Object> values = new HashMap<>();
        // A null title or description is stored as is and passed to the helper unchanged.
        values.put(TITLE, source.getTitle());
        values.put(DESCRIPTION, source.getDescription());

        return values;
    }

    @Override
    protected void updateView(ListView view, int pos, View target, View component, String key, Object value, Task bean) {
        // The base updateView is not called, so each value is shown only by the generic helper,
        // with no key-specific handling.
        ViewLib.updateView(component, value);

    }
}
