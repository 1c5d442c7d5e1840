package com.selrolix.itouchbase.activities.shift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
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

/**
 * Asks for operator username and password. OK forwards them to the hosting activity, which must be
 * a ShiftActivity, or the cast in onClick fails.
 */
public class ShiftCredentialRequiredDialog extends BaseAlertDialog {

    /**
     * Keys into the dialog's argument bundle, where all settings below are stored.
     */
    private static final String LAYOUT = "layout";
    private static final String USERNAME_LABEL = "username_label";
    private static final String PASSWORD_LABEL = "password_label";
    private static final String SHOW_KEYBOARD = "showKeyboard";
    private static final String IME_OPTIONS = "imeOptions";
    private static final String DEFAULT_VALUE = "defaultValue";

    /**
     * When an IME action is set, the username is prefilled as this code plus a backslash, e.g.
     * "ORG" gives "ORG\". If the code was never set, the prefill reads "null\".
     */
    private static final String ARG_ORGANIZATION_CODE = "organizationCode";


    /**
     * Layout and view resources are looked up by name at runtime, so renaming them in XML breaks
     * the lookup without a compile error.
     */
    private static final String LYT_CREDENTIAL = "dialog_credentials_dialog";
    private static final String LYT_USERNAME_LABEL = "dialog_username_label";
    private static final String LYT_USERNAME_EDIT = "dialog_username_edittext";
    private static final String LYT_PASSWORD_LABEL = "dialog_password_label";
    private static final String LYT_PASSWORD_EDIT = "dialog_password_edittext";

    /**
     * Public constructor.
     */
    public ShiftCredentialRequiredDialog() {
        // Defaults: OK and Cancel buttons, keyboard shown, and the GO action, which enables the
        // prefill and the submit-from-keyboard path.
        super(DialogConfig.OK_CANCEL_BUTTONS);
        setLayoutByName(LYT_CREDENTIAL);
        setTitleById(R.string.credentialsRequiredLoginDialogTitle);
        setUsernameLabelById(R.string.usernameRequiredLoginDialogLabel);
        setPasswordLabelById(R.string.passwordRequiredLoginDialogLabel);
        setShowKeyboard(true);
        setImeOptions(EditorInfo.IME_ACTION_GO);
        setCancelable(true);
    }

    /**
     * Sets a different, derived layout.
     *
     * @param name The name of layout.
     */
    public final void setLayoutByName(final String name) {
        setResourceByName(LAYOUT, name);
    }

    /**
     * Sets a different, derived layout.
     *
     * @param id The Id of layout.
     */
    public final void setLayoutById(final int id) {
        setResourceById(LAYOUT, id);
    }

    /**
     * Gets the resource id of layout.
     *
     * @return The resource.
     */
    protected final int getLayoutId() {
        return getResourceAsLayoutId(LAYOUT);
    }

    /**
     * Sets the username label.
     *
     * @param name The name of label.
     */
    public final void setUsernameLabelByName(final String name) {
        setResourceByName(USERNAME_LABEL, name);
    }

    /**
     * Sets the username label.
     *
     * @param id The Id of label.
     */
    public final void setUsernameLabelById(final int id) {
        setResourceById(USERNAME_LABEL, id);
    }

    /**
     * Sets the username label.
     *
     * @param label The value of label.
     */
    public final void setUsernameLabelAsString(final String label) {
        getSafeArguments().putString(USERNAME_LABEL, label);
    }

    /**
     * Sets the password label.
     *
     * @param name The name of label.
     */
    public final void setPasswordLabelByName(final String name) {
        setResourceByName(PASSWORD_LABEL, name);
    }

    /**
     * Sets the password label.
     *
     * @param id The Id of label.
     */
    public final void setPasswordLabelById(final int id) {
        setResourceById(PASSWORD_LABEL, id);
    }

    /**
     * Sets the password label.
     *
     * @param label The value of label.
     */
    public final void setPasswordLabelAsString(final String label) {
        getSafeArguments().putString(PASSWORD_LABEL, label);
    }

    /**
     * Gets the username label.
     *
     * @return The label.
     */
    protected final String getUsernameLabel() {
        return getResourceAsString(USERNAME_LABEL);
    }

    /**
     * Gets the password label.
     *
     * @return The label.
     */
    protected final String getPasswordLabel() {
        return getResourceAsString(PASSWORD_LABEL);
    }

    /**
     * Sets the shows the keyboard info.
     *
     * @param showKeyboard The show the keyboard info.
     */
    public final void setShowKeyboard(final boolean showKeyboard) {
        getSafeArguments().putBoolean(SHOW_KEYBOARD, showKeyboard);
    }

    /**
     * Gets the shows the keyboard info.
     *
     * @return The show the keyboard info.
     */
    protected final boolean isShowKeyboard() {
        return getSafeArguments().getBoolean(SHOW_KEYBOARD);
    }

    /**
     * Sets the IME action.
     *
     * @param imeOptions The action.
     */
    public final void setImeOptions(final int imeOptions) {
        getSafeArguments().putInt(IME_OPTIONS, imeOptions);
    }

    /**
     * Gets the IME action.
     *
     * @return The action.
     */
    protected final int getImeOptions() {
        // Zero means no IME action. Then there is no editor listener and no organization prefill.
        return getSafeArguments().getInt(IME_OPTIONS, 0);
    }

    /**
     * Sets the default value.
     *
     * @param defaultValue The value.
     */
    public final void setDefaultValue(final String defaultValue) {
        getSafeArguments().putString(DEFAULT_VALUE, defaultValue);
    }

    /**
     * Gets the default value.
     *
     * @return The value.
     */
    protected final String getDefaultValue() {
        return getSafeArguments().getString(DEFAULT_VALUE);
    }

    @SuppressLint("InflateParams")
    @Override
    protected AlertDialog.Builder getAlertDialogBuilder() {
        // Get the default dialog builder
        final AlertDialog.Builder dialogBuilder = super.getAlertDialogBuilder();

        // Get the activity
        final Activity activity = getActivity();

        // Inflate the custom layout and set as the dialog's view
        final View dialogView = activity.getLayoutInflater().inflate(getLayoutId(), null);
        dialogBuilder.setView(dialogView);

        //Username
        TextView usernameLabel = (TextView) ResourcesLib.findViewByName(dialogView, LYT_USERNAME_LABEL);
        // Label views are optional and skipped if absent. The two edit texts below are used
        // without a null check and must exist in the layout.
        if (usernameLabel != null) {
            usernameLabel.setText(StringLib.safe(getUsernameLabel()));
        }

        //Password
        TextView passwordLabel = (TextView) ResourcesLib.findViewByName(dialogView, LYT_PASSWORD_LABEL);
        if (passwordLabel != null) {
            passwordLabel.setText(StringLib.safe(getPasswordLabel()));
        }

        final EditText userEditText = (EditText) ResourcesLib.findViewByName(dialogView, LYT_USERNAME_EDIT);
        final EditText passEditText = (EditText) ResourcesLib.findViewByName(dialogView, LYT_PASSWORD_EDIT);

        final int imeOptions = getImeOptions();
        // The options go on both fields, and the listener sits on the password field. It
        // fires only when the reported action id equals the configured value.
        if(imeOptions != 0) {
            userEditText.setImeOptions(imeOptions);
            passEditText.setImeOptions(imeOptions);
            userEditText.setText(getSafeArguments().getString(ARG_ORGANIZATION_CODE) + "\\");
            passEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if(actionId == imeOptions) {
                        performAction(userEditText, passEditText, dialogView);
                        // Submitting from the keyboard bypasses the dialog button, so the dialog
                        // must be dismissed explicitly.
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }

        final String defaultValue = getDefaultValue();
        // A non-blank default value replaces the organization prefill, because it is set
        // afterwards.
        if(!StringLib.isBlank(defaultValue)) {
            // Set default value
            userEditText.setText(defaultValue);
        }

        // Configure the editText incapsulated into the custom layout
        configureEditText(passEditText);

        // Configure the custom layout
        configureView(dialogView);

        // Handle the clicks
        dialogBuilder.setPositiveButton(getPositiveButton(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                performAction(userEditText, passEditText, dialogView);
            }
        });

        // Handle the negative clicks
        if (isNegativeButtonEnabled()) {
            dialogBuilder.setNegativeButton(getNegativeButton(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    performActionNegative(userEditText, dialogView);
                }
            });
        }

        if(isShowKeyboard()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the soft keyboard as the dialog is built. It is hidden again in
            // performAction and performActionNegative.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        return dialogBuilder;
    }

    final void performAction(EditText usernameEditText, EditText passwordEditText, View view) {
        // Hide the keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before handing off, so it does not stay open after the dialog
        // closes.
        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);

        // Invoke the correct listener method
        final String username = usernameEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        onClick((BaseActivity) getActivity(), username, password, view);
    }

    final void performActionNegative(EditText editText, View view) {
        // Hide the keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the username field is needed here, just for its window token.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        // Invoke the correct listener method
        onClickCancel((BaseActivity) getActivity(), view);
    }

    public void setOrganizationCode(String organizationCode) {
        // Must be called before the dialog is shown, because the prefill is read while building
        // it.
        getSafeArguments().putString(ARG_ORGANIZATION_CODE, organizationCode);
    }

    /**
     * Configures the editText before showing it to the user.
     *
     * @param editText The EditText.
     */
    protected void configureEditText(final EditText editText) {
        // Set editText to accept text
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        // Make editText single lined
        editText.setSingleLine(true);

        // Hide the password
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // setFilters replaces any filters the layout declared for this field.
        editText.setFilters(new InputFilter[0]);
    }

    /**
     * Override if you want to configure your custom layout.
     *
     * @param view The View.
     */
    protected void configureView(final View view) {
        // Override if you want to configure your custom layout
    }

    /**
     * Override this if you want your own click-on positive button handling.
     *
     * @param activity The activity.
     */
    protected void onClick(final BaseActivity activity, final String username, final String password, final View view) {
        // Verifies the operator through the owning ShiftActivity
        ((ShiftActivity) activity).verifyOperatorByCredentials(username, password);
    }

    /**
     * Override this if you want your own click-on cancel button handling.
     *
     * @param activity The activity.
     */
    protected void onClickCancel(final BaseActivity activity, final View view) {
        // Override if you want your own click-on cancel button handling
    }
}
