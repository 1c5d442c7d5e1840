/*
 * Asks for a numeric PIN after a username-and-password login was answered with a PIN requirement,
 * then repeats that login with the PIN added. setUsername and setPassword store the credentials in
 * the dialog arguments and must be called before the dialog is shown. The OK action reads them
 * back and passes them, with the typed PIN, to LoginManager.operatorCredentialLogin.
 */
package com.selrolix.itouchbase.managers.login;

import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.common.dialogs.BaseTextDialog;
import com.selrolix.itouchbase.R;

public class LoginCredentialPinRequiredDialog extends BaseTextDialog {
    private static final String ARG_USERNAME = "username";
    private static final String ARG_PASSWORD = "password";

    public LoginCredentialPinRequiredDialog() {
        super(BaseAlertDialog.DialogConfig.OK_CANCEL_BUTTONS);
        setTitleById(R.string.pinRequiredLoginDialogTitle);
        setLabelById(R.string.pinRequiredLoginDialogLabel);
        setShowKeyboard(true);
        setImeOptions(EditorInfo.IME_ACTION_GO);
        setCancelable(true);
    }

    public void setUsername(String username) {
        getSafeArguments().putString(ARG_USERNAME, username);
    }

    public void setPassword(String password) {
        getSafeArguments().putString(ARG_PASSWORD, password);
    }

    @Override
    protected void configureEditText(EditText text) {
        // Digits only, masked and on one line; the length filter rejects any keystroke beyond the
        // tenth character.
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        text.setSingleLine(true);
        text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

    }

    @Override
    protected void onClick(BaseActivity activity, String pin, View view) {
        // If the response again carries the PIN-required exit code, the login opens a new instance
        // of this dialog with the same username and password.
        LoginManager.operatorCredentialLogin(activity, getSafeArguments().getString(ARG_USERNAME), getSafeArguments().getString(ARG_PASSWORD), pin);
    }
}
