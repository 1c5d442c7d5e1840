/*
 * Lists shifts and greys out and disables every control in the summary row of any shift that is
 * not running now. Item clicks are passed to the hosting ShiftActivity.
 */
package com.selrolix.itouchbase.activities.shift;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.shift.Shift;

import java.util.Date;

public class ShiftSummariesFragment extends WorkareaSummariesFragment<Shift> {

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        return (ShiftActivity) getActivity();
    }

    @Override
    protected String getName() {
        return "shift";
    }

    @Override
    public void customizeSummaryView(View summaryView, Shift summary) {
        super.customizeSummaryView(summaryView, summary);

        Date now = new Date();
        // A shift counts as running only when its start is strictly before now and its end
        // strictly after. A start or end equal to the current millisecond leaves the row disabled.
        if  ((summary.getStart().compareTo(now)== -1) && (summary.getEnd().compareTo(now)== 1)){
            //rientra nelle attive
        }else{
            //non attiva
            disableEnableControls(false, (ViewGroup) summaryView);
        }
    }

    /**
     * Walks the view tree recursively, setting enabled and clickable on every descendant. Each
     * TextView is painted gray whatever the value of enable.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg){
        vg.setEnabled(enable);
        for (int i = 0; i < vg.getChildCount(); i++){
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            child.setClickable(enable);
            if (child instanceof TextView)  ((TextView) child).setTextColor(getResources().getColor(R.color.gray));
            if (child instanceof ViewGroup){
                disableEnableControls(enable, (ViewGroup)child);
            }
        }
    }

}
