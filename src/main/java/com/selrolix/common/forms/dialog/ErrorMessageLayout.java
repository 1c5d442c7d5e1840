/*
 * Renders one form error message. setMessage inflates the form_error layout into a new
 * LinearLayout, puts the text in its form_error_message view, and adds that container as a child.
 * Each call adds another container rather than replacing the text.
 */
package com.selrolix.common.forms.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.StringLib;

public final class ErrorMessageLayout extends FrameLayout {
	
	private final String FORM_ERROR_LAYOUT = "form_error";
	private final String FORM_ERROR_TEXTVIEW = "form_error_message";

	public ErrorMessageLayout(Context context) {
		super(context);
	}
	
	public void setMessage(String message) {
		Context context = getContext();
		LinearLayout containerLayout = new LinearLayout(context);
		containerLayout.setVisibility(VISIBLE);

		/**
		 * Infla o layout de erro dentro do containerLayout.
		 */
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int resId = ResourcesLib.findLayoutIdByName(context, FORM_ERROR_LAYOUT);
		// Inflating with a root attaches the layout to containerLayout and returns that root, so
		// the lookup below searches the whole inflated tree.
		View result = inflater.inflate(resId, containerLayout);

		TextView tv = (TextView) ResourcesLib.findViewByName(result, FORM_ERROR_TEXTVIEW);
		tv.setText(StringLib.safe(message));

		addView(containerLayout);

	}

}
