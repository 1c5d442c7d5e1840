package com.selrolix.itouchbase.activities.mainActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.DbDomain;
import com.selrolix.itouchbase.database.enums.AppLoginType;
import com.selrolix.itouchbase.managers.domain.DomainManager;

import java.io.Serializable;

/**
 * Dialog that lets the user choose between tag and credentials login. Its positive button writes
 * the choice to the domain record and saves it.
 */
public class ChangeLoginMethodActionDialog extends BaseAlertDialog implements Serializable {

    private static final String LAYOUT = "layout";

    private static final String CHANGE_LOGIN_TYPE_DIALOG = "change_login_method_dialog";
    public static final String CHANGE_LOGIN_TYPE_SPINNER = "change_login_type_spinner";
    public static final String CHANGE_LOGIN_TYPE_LABEL= "change_login_type_label";

    public static Spinner spinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Initializes an instance of ChangeLoginMethodActionDialog.
     */
    public ChangeLoginMethodActionDialog() {
        super(DialogConfig.OK_CANCEL_BUTTONS);
        // Set default layout
        setLayoutByName(CHANGE_LOGIN_TYPE_DIALOG);
    }

    /**
     * Sets the layout to be inflated for this dialog using the layout's resource name
     *
     * @param layoutName resource name of layout
     */
    public final void setLayoutByName(String layoutName) {
        setResourceByName(LAYOUT, layoutName);
    }

    /**
     * @param layoutId The resource identifier of the desired view.
     */
    public final void setLayoutById(int layoutId) {
        setResourceById(LAYOUT, layoutId);
    }


    /**
     * Returns the actual layout to inflate for this dialog
     */
    protected final int getLayoutId() {
        return getResourceAsLayoutId(LAYOUT);
    }

    @Override
    protected AlertDialog.Builder getAlertDialogBuilder() {
        AlertDialog.Builder builder = super.getAlertDialogBuilder();
        // The view is inflated with no parent because the builder's setView supplies the
        // container.
        View ll = getActivity().getLayoutInflater().inflate(getLayoutId(), null);
        builder.setView(ll);
        configureView(ll);

        // set the listeners to the new buttons
        builder.setPositiveButton(getPositiveButton(), new ChangeLoginMethodListener(ll, (MainActivity) getActivity(), this));
        builder.setNegativeButton(getNegativeButton(), (dialog, which) -> {});

        return builder;
    }

    /**
     * Configures this view.
     *
     * @param view the view.
     */
    protected void configureView(final View view) {

        final Spinner spinner = (Spinner) ResourcesLib.findViewByName(view, CHANGE_LOGIN_TYPE_SPINNER);
        final View spinnerLabel = ResourcesLib.findViewByName(view, CHANGE_LOGIN_TYPE_LABEL);

        // The item order matters: position 0 is the tag entry and position 1 the credentials
        // entry.
        String[] items = new String[]{getString(R.string.login_tag), getString(R.string.login_credentials)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The current login type's value is used directly as the spinner position, so it must line
        // up with the item order above.
        spinner.setSelection(DomainManager.getDomain().getClientLoginType().getValue());
        spinner.setVisibility(View.VISIBLE);
        spinnerLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The size is set in onResume, after super, so the dialog and its window already exist,
        // and it is applied again each time the dialog resumes.
        Window window = getDialog().getWindow();
        // The division runs first and drops the remainder. For example, 1080 px wide gives 1080 /
        // 5 * 4 = 864, and 1920 px high gives 1920 / 7 * 3 = 274 * 3 = 822.
        int width = getResources().getDisplayMetrics().widthPixels / 5 * 4;
        int height = getResources().getDisplayMetrics().heightPixels / 7 * 3;
        window.setLayout(width, height);

        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The listener called by the dialog's positive button to save the selected login method on the domain.
     */
    private static class ChangeLoginMethodListener implements DialogInterface.OnClickListener, Serializable {
        /**
         * The view of this dialog.
         */
        private final View dialogView;

        private MainActivity mainActivity;

        private ChangeLoginMethodActionDialog changeTicketStateActionDialog;

        /**
         * Instantiates a new change login method listener.
         *
         * @param ll                     the view.
         * @param mainActivity           the main activity.
         * @param changeTicketStateActionDialog the change login method action dialog.
         */
        public ChangeLoginMethodListener(final View ll,
                                        final MainActivity mainActivity,
                                        final ChangeLoginMethodActionDialog changeTicketStateActionDialog) {
            dialogView = ll;
            this.mainActivity = mainActivity;
            this.changeTicketStateActionDialog = changeTicketStateActionDialog;
        }

        @Override
        public void onClick(final DialogInterface dlg, final int which) {
            // recover spinner
            final Spinner spinner = (Spinner) ResourcesLib.findViewByName(dialogView, CHANGE_LOGIN_TYPE_SPINNER);
            AppLoginType loginTypeSelected = null;
            // When the spinner is not visible, loginTypeSelected stays null and null is written as
            // the login type.
            if (spinner.getVisibility() == View.VISIBLE) {
                //recovers only the selected field of a spinner
                String selectedItem = (String) spinner.getSelectedItem();

                String tagPrompt = changeTicketStateActionDialog.getString(R.string.login_tag);

                // The match is on the displayed text, so any item other than the tag string maps
                // to Credentials.
                loginTypeSelected = selectedItem.equals(tagPrompt) ? AppLoginType.Tag : AppLoginType.Credentials;
            }

            final DbDomain domain = DomainManager.getDomain();
            domain.setClientLoginType(loginTypeSelected);
            // Saving through the DAO makes the choice persist beyond this dialog.
            App.getInstance().getDaoSession().getDbDomainDao().save(domain);
        }
    }
}
