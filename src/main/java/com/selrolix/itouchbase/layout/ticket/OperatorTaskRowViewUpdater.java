/*
 * Fills a ticket operator activity row with a status-dependent user image, the operator
 * identifier, start and end timestamps, a duration in minutes and an optional warning icon.
 * getValues decides which entries exist; updateView skips the base handling, disables the row and
 * hands each value to ViewLib.updateView.
 */
package com.selrolix.itouchbase.layout.ticket;

import android.view.View;
import android.widget.ListView;

import com.selrolix.common.forms.widget.RowViewUpdaterSupport;
import com.selrolix.common.libs.DateLib;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.views.ImgData;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.formsObjects.tickets.TicketOperatorActivity;
import com.selrolix.itouchbase.webapi.Enums;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OperatorTaskRowViewUpdater extends RowViewUpdaterSupport<TicketOperatorActivity> {

    private static final String TICKET_ACTIVITY_LIST_ROW_PREFIX = "ticket_activity_list_row_";
    private static final String OPERATORE = "operator";
    private static final String USER_IMG = "userImg";
    private static final String COLOR_LIGHTGREEN = "lightgreen";
    private static final String COLOR_LIGHTGRAY = "lightgray";

    private static final String INIZIO_TS = "startTimestamp";
    private static final String FINE_TS = "endTimestamp";
    private static final String FINE_TS_CREATO_DA = "endTimestampCreatedBy";
    private static final String DURATA = "duration";

    public OperatorTaskRowViewUpdater() {
        super(TICKET_ACTIVITY_LIST_ROW_PREFIX);
    }

    @Override
    protected Map<String, Object> getValues(TicketOperatorActivity source) {
        final Map<String, Object> values = new HashMap<>();
        String src = "ic_summary_user_white";
        String background = COLOR_LIGHTGREEN;
        // A Completed activity gets the dark user icon on light gray; every other status keeps the
        // white icon on light green.
        if(source.getStatus().equals(Enums.ActivityOperatorStatus.Completed)) {
            src="ic_summary_user";
            background = COLOR_LIGHTGRAY;
        }

        values.put(USER_IMG, new ImgData(ResourcesLib.findDrawableIdByName(App.getInstance(), src)).
                setBackgroundColor(ResourcesLib.findColorIdByName(App.getInstance(), background)));
        values.put(OPERATORE, source.getOperatorIdentifier());
        values.put(INIZIO_TS, source.getStartDate());
        // The end timestamp and duration are put only when an end date exists, so an open activity
        // has neither key in the map.
        if (source.getEndDate() != null) {
            values.put(FINE_TS, source.getEndDate());
            // The duration text is the minute count from DateLib.getDateDiff followed by " m.", so
            // a result of 90 becomes "90 m.".
            long diff = DateLib.getDateDiff(source.getStartDate(), source.getEndDate(), TimeUnit.MINUTES);
            values.put(DURATA, diff + " m.");
        }


        // The value is the drawable name of a warning icon, added only for an ended activity whose
        // end is not verified; open activities never get it.
        if (!source.isEndVerified() && source.getEndDate() != null) {
            values.put(FINE_TS_CREATO_DA, "ic_warning_small");
        }

        return values;
    }

    @Override
    protected void updateView(ListView view, int pos, View target, View component, String key, Object value, TicketOperatorActivity bean) {
        // Called once per key, so the row is disabled however many entries the map holds.
        target.setEnabled(false);
        ViewLib.updateView(component, value);

    }
}
