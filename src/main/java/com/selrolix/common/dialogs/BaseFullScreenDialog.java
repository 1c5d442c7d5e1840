/*
 * Shows a layout, chosen by name or id through the arguments, in a plain titleless Dialog that
 * fills the window over a fully transparent background. The layout must be set before
 * onCreateDialog runs, because the view is inflated there from getLayoutId.
 */
package com.selrolix.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class BaseFullScreenDialog extends BaseDialog {

	private static final String LAYOUT = "layout";

	public final void setLayoutByName(String resourceName) {
		setResourceByName(LAYOUT, resourceName);
	}

	public final void setLayoutById(int resourceId) {
		setResourceById(LAYOUT, resourceId);
	}

	protected final int getLayoutId() {
		return getResourceAsLayoutId(LAYOUT);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog from super is discarded; a new plain Dialog is built instead.
		super.onCreateDialog(savedInstanceState);
		Activity activity = this.getActivity();
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated with no parent, so the XML root's layout parameters are not applied; full-size
		// parameters are set explicitly on the next line.
		View view = activity.getLayoutInflater().inflate(getLayoutId(), null);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.setContentView(view);
		// Black with alpha 0 makes the window background transparent, so only the inflated view is
		// visible.
		Drawable transparentDrawable = new ColorDrawable(Color.BLACK);
		transparentDrawable.setAlpha(0);
		dialog.getWindow().setBackgroundDrawable(transparentDrawable);
		// Applied after setContentView so the window itself is stretched to the full width and
		// height.
		dialog.getWindow().setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		return dialog;
	}
}
