/*
 * Asks for a numeric PIN after a tag login was answered with a PIN requirement, then repeats the
 * tag login with the same UID and the typed PIN. setAuthUid stores the UID in the dialog arguments
 * before the dialog is shown, and the OK action reads it back.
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

public class LoginPinRequiredDialog extends BaseTextDialog {
    private static final String ARG_AUTHUID = "authUid";

    public LoginPinRequiredDialog() {
        super(BaseAlertDialog.DialogConfig.OK_CANCEL_BUTTONS);
        setTitleById(R.string.pinRequiredLoginDialogTitle);
        setLabelById(R.string.pinRequiredLoginDialogLabel);
        setShowKeyboard(true);
        setImeOptions(EditorInfo.IME_ACTION_GO);
        setCancelable(true);
    }

    public void setAuthUid(String authUid) {
        getSafeArguments().putString(ARG_AUTHUID, authUid);
    }

    @Override
    protected void configureEditText(EditText text) {
        // Digits only, masked and on one line, with at most ten characters accepted.
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        text.setSingleLine(true);
        text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

    }

    @Override
    protected void onClick(BaseActivity activity, String pin, View dialog) {
        // A further PIN-required answer opens a new instance of this dialog for the same UID.
        LoginManager.operatorLogin(activity, getSafeArguments().getString(ARG_AUTHUID), pin);
    }
}
