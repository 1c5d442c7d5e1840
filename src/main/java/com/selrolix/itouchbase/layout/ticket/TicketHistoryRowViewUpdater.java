/*
 * Turns a TicketHistory entry into display values for a history row: operator, formatted
 * timestamp, localized status text, contractor, contract and description. updateView first shows
 * each value through ViewLib.updateView. It then hides the status, contractor, contract and
 * description views when their text is blank, and colors the status text by status.
 */
package com.selrolix.itouchbase.layout.ticket;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrolix.common.forms.widget.RowViewUpdaterSupport;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.StringLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.formsObjects.tickets.TicketHistory;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class TicketHistoryRowViewUpdater extends RowViewUpdaterSupport<TicketHistory> {

    private static final String LIST_ROW_PREFIX = "ticket_history_row_";

    private static final String STATUS_DESCRIPTION = "statusDescription";
    private static final String TIMESTAMP = "timestamp";
    private static final String OPERATOR = "operator";
    private static final String CONTRACTOR = "contractor";
    private static final String CONTRACT = "contract";
    private static final String TEXT = "descriptionText";

    /**
     * Context used to look up the localized status text by resource name in getValues.
     */
    private final Context context;

    public TicketHistoryRowViewUpdater(Context context) {
        super(LIST_ROW_PREFIX);
        this.context = context;
    }

    @Override
    protected Map<String, Object> getValues(TicketHistory source) {
        final Map<String, Object> values = new HashMap<>();
        // A new formatter is created on each call, with two-digit day and month, a four-digit year
        // and 24-hour hours and minutes, in the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        values.put(OPERATOR, source.getOperatorName());
        values.put(TIMESTAMP, format.format(source.getTimeStamp()));
        // The string resource is named "ticket_status_" plus the status value; updateView uses the
        // same name for the text color.
        values.put(STATUS_DESCRIPTION, ResourcesLib.findStringByName(context, "ticket_status_" + source.getStatus().getValue()));
        values.put(CONTRACTOR, source.getContractorName());
        values.put(CONTRACT, source.getContractName());
        values.put(TEXT, source.getDescription());

        return values;
    }

    @Override
    protected void updateView(ListView view, int pos, View target, View component, String key, Object value, TicketHistory bean) {
        // The value is shown before the visibility checks below, so blank fields are filled first
        // and then hidden.
        ViewLib.updateView(component, value);

        if (STATUS_DESCRIPTION.equals(key)) {
            // Blank status text hides the view; the color is still applied from the bean's status.
            component.setVisibility(StringLib.isBlank((String) value) ? View.GONE : View.VISIBLE);
            ViewLib.setTextColor((TextView) component, "ticket_status_" + bean.getStatus().getValue());
        }

        // Operator and timestamp are never hidden; only these blank text fields collapse with
        // GONE.
        if(CONTRACTOR.equals(key)) {
            component.setVisibility(StringLib.isBlank((String) value) ? View.GONE : View.VISIBLE);
        }
        if(CONTRACT.equals(key)) {
            component.setVisibility(StringLib.isBlank((String) value) ? View.GONE : View.VISIBLE);
        }
        if(TEXT.equals(key)) {
            component.setVisibility(StringLib.isBlank((String) value) ? View.GONE : View.VISIBLE);
        }
    }
}
