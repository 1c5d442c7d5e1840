/*
 * Fills a checklist operator activity row with a user image and the operator identifier, then
 * shows each value through the generic view helper while disabling the row. getValues builds only
 * these two entries; updateView skips the base handling and passes every value straight to
 * ViewLib.updateView.
 */
package com.selrolix.itouchbase.layout.ticket;

import android.view.View;
import android.widget.ListView;

import com.selrolix.common.forms.widget.RowViewUpdaterSupport;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.views.ImgData;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.formsObjects.checklists.OperatorActivity;

import java.util.HashMap;
import java.util.Map;

public class ChecklistOperatorTaskRowViewUpdater extends RowViewUpdaterSupport<OperatorActivity> {

    private static final String CHECKLIST_ACTIVITY_LIST_ROW_PREFIX = "checklist_activity_list_row_";
    private static final String OPERATORE = "operator";
    private static final String USER_IMG = "userImg";
    private static final String COLOR_LIGHTGREEN = "lightgreen";
    private static final String COLOR_LIGHTGRAY = "lightgray";

    private static final String INIZIO_TS = "startTimestamp";
    private static final String FINE_TS = "endTimestamp";
    private static final String FINE_TS_CREATO_DA = "endTimestampCreatedBy";
    private static final String DURATA = "duration";

    public ChecklistOperatorTaskRowViewUpdater() {
        super(CHECKLIST_ACTIVITY_LIST_ROW_PREFIX);
    }

    @Override
    protected Map<String, Object> getValues(OperatorActivity source) {
        final Map<String, Object> values = new HashMap<>();
        // Always the white user icon on a light green background, whatever the activity's state;
        // the drawable and the color are looked up by resource name in the application context.
        values.put(USER_IMG, new ImgData(ResourcesLib.findDrawableIdByName(App.getInstance(), "ic_summary_user_white")).
                setBackgroundColor(ResourcesLib.findColorIdByName(App.getInstance(), COLOR_LIGHTGREEN)));
        values.put(OPERATORE, source.getOperatorIdentifier());


        return values;
    }

    @Override
    protected void updateView(ListView view, int pos, View target, View component, String key, Object value, OperatorActivity bean) {
        // Runs for every key, so the row is disabled once per value; repeating the call has no
        // further effect.
        target.setEnabled(false);
        ViewLib.updateView(component, value);
    }
}
