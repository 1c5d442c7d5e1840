/*
 * Prompts for the device PIN, with the device id in the title, and on OK passes the entered text
 * to DomainManager as the last device PIN before resuming SynchroService. DomainManager keeps the
 * PIN in a static field, so the next entry replaces it.
 */
package com.selrolix.itouchbase.managers.domain;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.common.dialogs.BaseTextDialog;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.services.synchro.SynchroService;

/**
 * A dialog that prompts the user to input 
 * the device PIN. The title shows the device id;
 * the entered PIN is stored and synchronization is resumed.
 */
public class DeviceLoginPinRequiredDialog extends BaseTextDialog
{

	public DeviceLoginPinRequiredDialog()
	{
		// The dialog is set up with the OK button configuration.
		super(BaseAlertDialog.DialogConfig.OK_BUTTON);
		
		TelephonyManager telephonyManager = (TelephonyManager)App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		
		// The device id is read from TelephonyManager while the dialog is constructed and appended
		// after the localized title.
		setTitle(App.getInstance().getString(R.string.pinRequiredLoginDialogTitle) + " - Device id:"+telephonyManager.getDeviceId());
		setLabelById(R.string.pinRequiredDeviceLoginDialogLabel);
		setShowKeyboard(true);
		setImeOptions(EditorInfo.IME_ACTION_GO);
	}

	@Override
	protected void configureEditText(EditText editText)
	{
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setSingleLine(true);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Together these give a masked, single-line digits field, and the length filter cuts input
        // beyond 10 characters.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10)});
	}

	@Override
	protected void onClick(BaseActivity activity, String message, View buttonClicked)
	{
		// The PIN is set before synchronization resumes, so getLastDevicePIN already returns it by
		// the time SynchroService continues.
		DomainManager.setLastDevicePIN(message);
		
		SynchroService.resume();
	}
	
}
