/*
 * Base dialog fragment that keeps its whole configuration in the arguments bundle, which
 * getSafeArguments creates on first use. Setters store a resource either by name under key +
 * "argName" or by id under key + "argId". The getters resolve a key in the order name, then id,
 * then a plain value under the bare key, against the current activity. A task id can also be
 * stored so that cancelling the dialog cancels that task, and two empty NFC hooks are left for
 * subclasses.
 */
package com.selrolix.common.dialogs;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.BaseApp;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.nfc.search.ISearchTagListener;
import com.selrolix.common.nfc.write.IWriteTagListener;
import com.selrolix.common.tasks.BaseTask;

@SuppressWarnings("deprecation")
public abstract class BaseDialog extends DialogFragment {
	private static final String ARGUMENT_NAME = "argName";
	private static final String ARGUMENT_ID = "argId";
	private static final String TASK_ID = "taskId";

	/**
	 * No-op hooks that subclasses override to react to a tag being written or read.
	 */
	protected void onWriteTag(IWriteTagListener activity, Tag tag,
			NdefMessage[] messages) {
	}

	protected void onTagRead(ISearchTagListener activity, Tag tag,
			NdefMessage[] messages) {
	}

	public final void setTaskId(int taskId) {
		getSafeArguments().putInt(TASK_ID, taskId);
	}

	/**
	 * Returns 0 when no id was stored, which onCancel treats as "no linked task".
	 */
	protected final int getTaskId() {
		return getSafeArguments().getInt(TASK_ID, 0);
	}

	/**
	 * Starts non-cancelable and posts a switch to cancelable after the delay. The Handler binds to
	 * the calling thread's looper, so this must be called from a thread that has one. Returns this
	 * so the call can be chained.
	 */
	public final BaseDialog setCancelableAfterDelay(
			int cancelableAfterDelayInMillis) {
		setCancelable(false);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				BaseDialog.this.setCancelable(true);
			}

		}, cancelableAfterDelayInMillis);

		return this;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Checks getArguments directly so that a cancel does not create an empty bundle. Only
		// positive ids are looked up, and the task is cancelled with interruption. The casts
		// require the host to be a BaseActivity whose application is a BaseApp.
		if (this.getArguments() != null) {
			int taskId = getTaskId();
			if (taskId > 0) {
				BaseApp app = (BaseApp) ((BaseActivity) this.getActivity())
						.getApplication();
				BaseTask task = app.getTask(taskId);
				if (task != null) {
					task.cancel(true);
				}
			}
		}
	}

	/**
	 * Creates and attaches an empty bundle on first access, so setters work on a fresh fragment;
	 * later calls return that same bundle.
	 */
	public final Bundle getSafeArguments() {
		Bundle args = this.getArguments();
		if (args == null) {
			args = new Bundle();
			this.setArguments(args);
		}
		return args;
	}

	protected final void setResourceByName(String argument, String resourceName) {
		getSafeArguments().putString(argument + ARGUMENT_NAME, resourceName);
	}

	protected final void setResourceById(String argument, int resourceId) {
		getSafeArguments().putInt(argument + ARGUMENT_ID, resourceId);
	}

	/**
	 * For key "title" it reads "titleargName" first, then "titleargId", then "title", so a stored
	 * name wins over a stored id. Name and id lookups need an attached activity. The result is
	 * null when the fragment has no arguments at all.
	 */
	protected final String getResourceAsString(String argument) {
		String resourceName;
		int resourceId;
		Bundle arguments = this.getArguments();
		// Gestione solo da eventuale utilizzo ripristino dialog e mancanza di
		// valorizzazione argomenti.
		if (arguments == null) {
			return null;
		}

		resourceName = arguments.getString(argument + ARGUMENT_NAME);
		if (resourceName != null) {
			return ResourcesLib.findStringByName(this.getActivity(),
					resourceName);
		}
		// getInt yields 0 for a missing key, so id 0 means "not set" and falls through.
		resourceId = arguments.getInt(argument + ARGUMENT_ID);
		if (resourceId != 0) {
			return this.getActivity().getString(resourceId);
		}

		// Literal text stored under the bare key, as setTitle or setMessageAsString do.
		return arguments.getString(argument);
	}

	/**
	 * Same name-then-id order as getResourceAsString, but with no literal fallback; null when
	 * neither is set.
	 */
	protected final Drawable getResourceAsDrawable(String argument) {
		String resourceName;
		int resourceId;
		Bundle arguments = this.getArguments();
		if (arguments == null) {
			return null;
		}

		resourceName = arguments.getString(argument + ARGUMENT_NAME);
		if (resourceName != null) {
			return ResourcesLib.findDrawableByName(this.getActivity(),
					resourceName);
		}
		resourceId = arguments.getInt(argument + ARGUMENT_ID);
		if (resourceId != 0) {
			return this.getActivity().getResources().getDrawable(resourceId);
		}

		return null;
	}

	/**
	 * Yields 0 when nothing is set, because the missing-key default of getInt is returned
	 * unchanged.
	 */
	protected final int getResourceAsLayoutId(String argument) {
		String resourceName;
		int resourceId;
		Bundle arguments = this.getArguments();
		if (arguments == null) {
			return 0;
		}

		resourceName = arguments.getString(argument + ARGUMENT_NAME);
		if (resourceName != null) {
			return ResourcesLib
					.findLayoutIdByName(this.getActivity(), resourceName);
		}
		resourceId = arguments.getInt(argument + ARGUMENT_ID);

		return resourceId;
	}
}
