/*
 * Adds icon and title entries to the arguments, each settable by resource name or id, and the
 * title also as literal text. Subclasses read them back, resolved through BaseDialog, when they
 * build their dialog.
 */
package com.selrolix.common.dialogs;

import android.graphics.drawable.Drawable;

@SuppressWarnings("deprecation")
public abstract class BaseIconTitleDialog extends BaseDialog {

	private static final String ICON = "icon";
	private static final String TITLE = "title";

	public final void setIconByName(String resourceName) {
		setResourceByName(ICON, resourceName);
	}

	public final void setIconById(int resourceId) {
		setResourceById(ICON, resourceId);
	}

	protected final Drawable getIcon() {
		return getResourceAsDrawable(ICON);
	}

	public final void setTitleByName(String resourceName) {
		setResourceByName(TITLE, resourceName);
	}

	public final void setTitleById(int resourceId) {
		setResourceById(TITLE, resourceId);
	}

	/**
	 * Stored under the bare key, so getTitle returns this text only when no title name or id is
	 * also stored.
	 */
	public final void setTitle(String title) {
		getSafeArguments().putString(TITLE, title);
	}

	protected final String getTitle() {
		return getResourceAsString(TITLE);
	}

}
