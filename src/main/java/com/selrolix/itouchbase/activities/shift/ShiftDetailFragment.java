/*
 * Shows the operators of the current shift as a list, one row per operator, with buttons to verify
 * each operator and to attach a note. showObject reads the Shift from the hosting ShiftActivity
 * and gives its operator list to the inner adapter, which fills each row. Every row action first
 * stores that operator's server OID in the activity through setTargetOperatorOid, so the NFC
 * search, credential dialog or note dialog that follows acts on that operator. When the fragment
 * is set up, its view's margins are cleared and the bottom toolbar is hidden.
 */
package com.selrolix.itouchbase.activities.shift;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selrolix.common.forms.fragments.WorkareaDetailFragment;
import com.selrolix.common.forms.widget.RowViewUpdater;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.nfc.search.StandardNfcSearchTagHandler;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.shift.Shift;
import com.selrolix.itouchbase.formsObjects.shift.ShiftOperator;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.youtouch.TagActions;

import java.util.List;

public class ShiftDetailFragment extends WorkareaDetailFragment<Shift> {

    /**
     * These are resource names, not ids: ResourcesLib resolves them at runtime, so renaming a
     * layout or view breaks the lookup when the screen runs, not when the app is built.
     */
    private static final String LAYOUT = "workarea_standard_summaries";
    private static final String SHIFT_DETAIL_LIST = "summaries_list";
    private static final String SHIFT_DETAIL_LIST_ROW = "shift_detail_list_row";
    /**
     * Names the row view whose background color shows the operator's status in getView.
     */
    private static final String SHIFT_DETAIL_LIST_VERIFIED = "shift_detail_list_operator";
    private static final String SHIFT_DETAIL_LIST_OPERATOR_NAME = "shift_detail_list_operator_name";
    private static final String SHIFT_DETAIL_LIST_VERIFY_TAG = "shift_detail_list_verify_tag";
    private static final String SHIFT_DETAIL_LIST_VERIFY_CREDENTIALS = "shift_detail_list_verify_credentials";
    private static final String SHIFT_DETAIL_LIST_NOTE = "shift_detail_note";

    @Override
    protected String getName() {
        return "shift";
    }

    @Override
    protected String getLayoutName() {
        return LAYOUT;
    }

    @Override
    protected void showObject() {
        // The casts to ShiftActivity here and below require that activity as the host.
        ListView listView = (ListView) ResourcesLib.findViewByName(getActivity(), SHIFT_DETAIL_LIST);
        int rowLayoutId = ResourcesLib.findLayoutIdByName(getActivity(), SHIFT_DETAIL_LIST_ROW);
        Shift shift = ((ShiftActivity) getActivity()).getContentData();

        // With no operators the method stops after the toast, so no adapter is set and the list
        // stays as it was.
        if (shift.getShiftOperators().size() == 0) {
            ViewLib.showLongToast(getResources().getString(R.string.no_operators_for_shift));
            return;
        }

        // The row layout id found above is what every row is inflated from. The activity is passed
        // so that row buttons can record their target operator in it.
        listView.setAdapter(new ShiftOperatorRowArrayAdapter(
                listView.getContext(),
                0, 0,
                shift.getShiftOperators(),
                rowLayoutId,
                null,
                (ShiftActivity) getActivity()
        ));
        // An empty StateListDrawable has no states, so rows show no highlight when pressed or
        // selected.
        listView.setSelector(new StateListDrawable());

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The cast requires the root view to sit in a FrameLayout. Zero margins let the list reach
        // every edge of its container.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The base menu is set up first, and then the bottom toolbar is always hidden on this
        // screen.
        Toolbar bottomToolbar = getActivity().findViewById(R.id.toolbar_bottom);
        bottomToolbar.setVisibility(View.GONE);
    }

    @Override
    protected List<String> getTabs() {
        return null;
    }

    /**
     * Builds one row per ShiftOperator: name, verify-by-tag and verify-by-credentials buttons
     * shown only for operators still to check, a status color, and a note button.
     */
    private class ShiftOperatorRowArrayAdapter extends ArrayAdapter {

        private final int rowLayoutId;
        private final ShiftActivity shiftActivity;

        public ShiftOperatorRowArrayAdapter(Context context,
                                            int resource,
                                            int textViewResourceId,
                                            List objects,
                                            int rowLayoutId,
                                            RowViewUpdater rowViewUpdater,
                                            ShiftActivity shiftActivity) {
            super(context, rowLayoutId, objects);
            this.rowLayoutId = rowLayoutId;
            this.shiftActivity = shiftActivity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListView listView = (ListView) parent;

            // A recycled row is reused as it is. Every text, listener and visibility below is set
            // again on each call, so nothing is carried over from the operator the row showed
            // before.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(rowLayoutId, null);
            }

            final ShiftOperator data = (ShiftOperator) getItem(position);

            TextView nameTextView = (TextView) ResourcesLib.findViewByName(convertView, SHIFT_DETAIL_LIST_OPERATOR_NAME);
            nameTextView.setText(data.getName());

            ImageButton verifyTagButton = (ImageButton) ResourcesLib.findViewByName(convertView, SHIFT_DETAIL_LIST_VERIFY_TAG);
            verifyTagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target OID is set before the tag search starts, so the
                    // ShiftActivity_CheckOperatorTag action knows which operator to check.
                    shiftActivity.setTargetOperatorOid(data.getOperatorServerOId());

                    (new StandardNfcSearchTagHandler<>())
                            .searchTag(shiftActivity, TagActions.ShiftActivity_CheckOperatorTag);
                }
            });

            // Visibility is applied to the button's parent, so the whole container is hidden
            // rather than just the icon.
            View verifyTagLayout = (View) verifyTagButton.getParent();
            verifyTagLayout.setVisibility(data.getStatus() == Enums.ShiftOperatorStatus.ToCheck ? View.VISIBLE : View.GONE);

            ImageButton verifyCredentialsButton = (ImageButton) ResourcesLib.findViewByName(convertView, SHIFT_DETAIL_LIST_VERIFY_CREDENTIALS);

            // The credentials button appears only when a domain is loaded and it enables
            // login-type change. With a null domain the container is hidden.
            if (DomainManager.getDomain()!= null && DomainManager.getDomain().getChangeLoginTypeEnabled()) {
                verifyCredentialsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShiftCredentialRequiredDialog dialog = new ShiftCredentialRequiredDialog();
                        dialog.setOrganizationCode(DomainManager.getDomain().getOrganizationCode());
                        dialog.show(shiftActivity.getSupportFragmentManager(), "");
                        // The OID is set right after the dialog is shown, still inside the same
                        // click, so it is in place before the user can answer the dialog.
                        shiftActivity.setTargetOperatorOid(data.getOperatorServerOId());
                    }
                });

                View verifyCredentialsLayout = (View) verifyCredentialsButton.getParent();
                verifyCredentialsLayout.setVisibility(data.getStatus() == Enums.ShiftOperatorStatus.ToCheck ? View.VISIBLE : View.GONE);

            }else {
                View verifyCredentialsLayout = (View) verifyCredentialsButton.getParent();
                verifyCredentialsLayout.setVisibility(View.GONE);
            }

            View operatorView = ResourcesLib.findViewByName(convertView, SHIFT_DETAIL_LIST_VERIFIED);
            // Example: CheckedByAController gives green. A status other than these three leaves
            // the row's background as it already is.
            switch (data.getStatus()) {
                case ToCheck:
                    operatorView.setBackgroundColor(getResources().getColor(R.color.lightgray));
                    break;
                case CheckedByAController:
                    operatorView.setBackgroundColor(getResources().getColor(R.color.green));
                    break;
                case CheckedButOperatorNotInShift:
                    operatorView.setBackgroundColor(getResources().getColor(R.color.yellow));
                    break;
            }

            ImageButton noteButton = (ImageButton) ResourcesLib.findViewByName(convertView, SHIFT_DETAIL_LIST_NOTE);
            noteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shiftActivity.setTargetOperatorOid(data.getOperatorServerOId());

                    ShiftNoteDialog dialog = new ShiftNoteDialog();
                    // The operator itself is the note holder, so the dialog reads and updates its
                    // note in place.
                    dialog.setNoteHolder(data);
                    dialog.show(getActivity().getSupportFragmentManager(), "");
                }
            });

            return convertView;
        }
    }
}
