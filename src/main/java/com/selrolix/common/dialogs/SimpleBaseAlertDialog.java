/*
 * Shows a message-only alert by reusing the custom text dialog layout. The edit field is hidden
 * and the message goes into the label. The constructor registers a layout under the key "layout".
 * getAlertDialogBuilder extends the base builder, places the custom view in the title area and
 * adds a positive button whose listener does nothing, so pressing it simply dismisses the dialog.
 */
package com.selrolix.common.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selrolix.itouchbase.R;

import java.io.Serializable;

public class SimpleBaseAlertDialog extends BaseAlertDialog implements Serializable{
	private static final String LAYOUT = "layout";
	private String title = "";
	private String message = "";

	public SimpleBaseAlertDialog() {
		super(BaseAlertDialog.DialogConfig.OK_BUTTON);
		setLayoutByName(LAYOUT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public final void setLayoutByName(String name) {setResourceByName(LAYOUT, name);}

	public final void setLayoutById(int id) {setResourceById(LAYOUT, id);}

	/**
	 * The message is read only when the builder is created, so it has to be set before the dialog
	 * is built to appear.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected AlertDialog.Builder getAlertDialogBuilder() {
		AlertDialog.Builder builder = super.getAlertDialogBuilder();

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View customLayout = inflater.inflate(R.layout.dialog_custom_text_dialog, null);

		View et = customLayout.findViewById(R.id.dialog_custom_text_edittext);
		// GONE rather than INVISIBLE, so the unused input takes no space and the label sits alone.
		et.setVisibility(View.GONE);

		TextView tv = (TextView)customLayout.findViewById(R.id.dialog_custom_text_label);
		tv.setText(message);

		builder.setCustomTitle(customLayout);

		builder.setPositiveButton(getPositiveButton(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}
		);

		return builder;
	}
}
