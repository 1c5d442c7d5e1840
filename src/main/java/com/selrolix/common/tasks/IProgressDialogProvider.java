/*
 * Implemented by tasks whose progress dialog BaseTask shows and dismisses automatically.
 */
package com.selrolix.common.tasks;

import com.selrolix.common.dialogs.BaseProgressDialog;

public interface IProgressDialogProvider {
	public BaseProgressDialog getProgressDialog();
}
