/*
 * Shows a username and password prompt and hands the typed values to onClick, which by default
 * starts a credential login. The setters keep every option in the dialog arguments, so they must
 * run before the dialog builds its view. getAlertDialogBuilder then inflates the layout, fills the
 * labels, prefills the username, and wires the keyboard action and the buttons. Both the keyboard
 * action and the OK button go through performAction. Subclasses can reshape the password field
 * through configureEditText, the whole view through configureView, and cancel handling through
 * onClickCancel.
 */
package com.selrolix.itouchbase.managers.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.StringLib;
import com.selrolix.itouchbase.R;

public class LoginCredentialRequiredDialog extends BaseAlertDialog {
    /**
     * Argument keys under which the setters store the dialog options.
     */
    private static final String LAYOUT = "layout";
    private static final String USERNAME_LABEL = "username_label";
    private static final String PASSWORD_LABEL = "password_label";
    private static final String SHOW_KEYBOARD = "showKeyboard";
    private static final String IME_OPTIONS = "imeOptions";
    private static final String DEFAULT_VALUE = "defaultValue";

    /**
     * Resource names resolved at runtime: the layout to inflate and four views inside it. The
     * label views may be missing from the layout, but both edit fields must exist, because they
     * are used without a null check.
     */
    private static final String LYT_CREDENTIAL = "dialog_credentials_dialog";
    private static final String LYT_USERNAME_LABEL = "dialog_username_label";
    private static final String LYT_PASSWORD_LABEL = "dialog_password_label";
    private static final String LYT_USERNAME_EDIT = "dialog_username_edittext";
    private static final String LYT_PASSWORD_EDIT = "dialog_password_edittext";

    private static final String ARG_ORGANIZATION_CODE = "organizationCode";


    /**
     * Defaults are OK and Cancel, the credential layout and labels, the keyboard shown, and the Go
     * key submitting from the password field.
     */
    public LoginCredentialRequiredDialog() {
        super(BaseAlertDialog.DialogConfig.OK_CANCEL_BUTTONS);
        setLayoutByName(LYT_CREDENTIAL);
        setTitleById(R.string.credentialsRequiredLoginDialogTitle);
        setUsernameLabelById(R.string.usernameRequiredLoginDialogLabel);
        setPasswordLabelById(R.string.passwordRequiredLoginDialogLabel);
        setShowKeyboard(true);
        setImeOptions(EditorInfo.IME_ACTION_GO);
        setCancelable(true);
    }

    public final void setLayoutByName(String name) {
        setResourceByName(LAYOUT, name);
    }

    public final void setLayoutById(int id) {
        setResourceById(LAYOUT, id);
    }

    protected final int getLayoutId() {
        return getResourceAsLayoutId(LAYOUT);
    }

    public final void setUsernameLabelByName(String name) {
        setResourceByName(USERNAME_LABEL, name);
    }

    public final void setUsernameLabelById(int id) {
        setResourceById(USERNAME_LABEL, id);
    }

    public final void setUsernameLabelAsString(String label) {
        getSafeArguments().putString(USERNAME_LABEL, label);
    }

    public final void setPasswordLabelByName(String name) {
        setResourceByName(PASSWORD_LABEL, name);
    }

    public final void setPasswordLabelById(int id) {
        setResourceById(PASSWORD_LABEL, id);
    }

    public final void setPasswordLabelAsString(String label) {
        getSafeArguments().putString(PASSWORD_LABEL, label);
    }

    protected final String getUsernameLabel() {
        return getResourceAsString(USERNAME_LABEL);
    }

    protected final String getPasswordLabel() {
        return getResourceAsString(PASSWORD_LABEL);
    }

    public final void setShowKeyboard(boolean showKeyboard) {
        getSafeArguments().putBoolean(SHOW_KEYBOARD, showKeyboard);
    }

    protected final boolean isShowKeyboard() {
        return getSafeArguments().getBoolean(SHOW_KEYBOARD);
    }

    public final void setImeOptions(int imeActionCode) {
        getSafeArguments().putInt(IME_OPTIONS, imeActionCode);
    }

    protected final int getImeOptions() {
        // Zero is also the value when nothing was set. It skips the organization-code prefill and
        // the Go-key wiring in getAlertDialogBuilder.
        return getSafeArguments().getInt(IME_OPTIONS, 0);
    }

    /**
     * A non-blank default username replaces the organization-code prefill, because
     * getAlertDialogBuilder applies it afterwards.
     */
    public final void setDefaultValue(String defaultValue) {
        getSafeArguments().putString(DEFAULT_VALUE, defaultValue);
    }

    protected final String getDefaultValue() {
        return getSafeArguments().getString(DEFAULT_VALUE);
    }

    /**
     * Read only when the IME options are non-zero, where it becomes the username prefix.
     */
    public void setOrganizationCode(String organizationCode) {
        getSafeArguments().putString(ARG_ORGANIZATION_CODE, organizationCode);
    }

    @Override
    protected AlertDialog.Builder getAlertDialogBuilder() {
        AlertDialog.Builder alertDialogBuilder = super.getAlertDialogBuilder();
        Activity activity = getActivity();

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent; setView then places it in the dialog.
        final View dialog = inflater.inflate(getLayoutId(), null);
        alertDialogBuilder.setView(dialog);

        TextView textView = (TextView) ResourcesLib.findViewByName(dialog, LYT_USERNAME_LABEL);
        // Each label is filled only when the layout contains that view.
        if (textView != null) {
            textView.setText(StringLib.safe(getUsernameLabel()));
        }
        TextView textViewPass = (TextView) ResourcesLib.findViewByName(dialog, LYT_PASSWORD_LABEL);
        if (textViewPass != null) {
            textViewPass.setText(StringLib.safe(getPasswordLabel()));
        }

        final EditText userEditText = (EditText) ResourcesLib.findViewByName(dialog, LYT_USERNAME_EDIT);
        final EditText passEditText = (EditText) ResourcesLib.findViewByName(dialog, LYT_PASSWORD_EDIT);

        final int imeOptions = getImeOptions();
        if (imeOptions != 0) {
            userEditText.setImeOptions(imeOptions);
            passEditText.setImeOptions(imeOptions);
            // Prefills the username with the organization code followed by one backslash. For
            // example, code ACME gives the text ACME\ in the field.
            userEditText.setText(getSafeArguments().getString(ARG_ORGANIZATION_CODE) + "\\");
            passEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the configured action submits. The dialog is dismissed here because no
                    // button click is involved. Returning false for any other action leaves it to
                    // the default editor handling.
                    if (actionId == imeOptions) {
                        performAction(userEditText, passEditText, dialog);
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }

        String defaultValue = getDefaultValue();
        if (!StringLib.isBlank(defaultValue)) {
            // For example, a default of "jdoe" overwrites the "ACME\" prefill, while a blank or
            // null default keeps it.
            userEditText.setText(defaultValue);
        }

        // Only the password field gets the masked setup. The username keeps
        // whatever the layout defines.
        configureEditText(passEditText);
        configureView(dialog);
        // AlertDialog closes itself after a button listener returns, so performAction does not
        // dismiss here.
        alertDialogBuilder.setPositiveButton(getPositiveButton(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                performAction(userEditText, passEditText, dialog);
            }
        });

        // The Cancel button is added only when the base dialog reports it enabled, and it routes
        // to the onClickCancel hook.
        if (isNegativeButtonEnabled()) {
            alertDialogBuilder.setNegativeButton(getNegativeButton(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int id) {
                    performActionNegative(userEditText, dialog);
                }
            });
        }

        // SHOW_FORCED toggles the soft keyboard while the builder is being made, before the dialog
        // is on screen.
        if (isShowKeyboard()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        return alertDialogBuilder;
    }

    /**
     * Hides the keyboard using the password field's window, then reads both fields exactly as
     * typed, without trimming, and passes them to onClick. The host activity must be a
     * BaseActivity, or the cast throws.
     */
    final void performAction(EditText userEditText, EditText passEditText, View dialog) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passEditText.getWindowToken(), 0);
        String user = userEditText.getText().toString();
        String pass = passEditText.getText().toString();

        onClick((BaseActivity) getActivity(), user, pass, dialog);
    }

    /**
     * Hides the keyboard using the username field's window, then calls the cancel hook; the typed
     * values are not read.
     */
    final void performActionNegative(EditText userEditText, View dialog) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userEditText.getWindowToken(), 0);
        onClickCancel((BaseActivity) getActivity(), dialog);
    }


    /**
     * Hook that runs after the fields are set up and before the buttons are attached; empty by
     * default.
     */
    protected void configureView(View dialog) {
    }

    /**
     * Default password field: plain text, masked, one line, no length limit. An override
     * replaces all of it.
     */
    protected void configureEditText(EditText text) {
        text.setInputType(InputType.TYPE_CLASS_TEXT);
        text.setSingleLine(true);
        text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        text.setFilters(new InputFilter[0]);
    }

    /**
     * The first attempt sends a null PIN. If the server then requires a PIN, the credential PIN
     * dialog opens carrying these username and password values.
     */
    protected void onClick(BaseActivity activity, String username, String password, View dialog) {
        LoginManager.operatorCredentialLogin(activity, username, password, null);
    }

    /**
     * Cancel hook; does nothing by default.
     */
    protected void onClickCancel(BaseActivity activity, View dialog) {

    }
}
