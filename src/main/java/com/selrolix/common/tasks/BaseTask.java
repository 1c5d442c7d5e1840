package com.selrolix.common.tasks;

import android.os.AsyncTask;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.BaseApp;
import com.selrolix.common.dialogs.BaseProgressDialog;
import com.selrolix.common.libs.CommonsLib;

public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	public static final String DIALOG_FRAGMENT_WAITING 		= "dialogWaiting";

	/**
	 * Shared id counter. ++ on a volatile is not atomic, so ids stay unique only while tasks are
	 * created on one thread.
	 */
	private static volatile int lastTaskId					= 0;
	private BaseActivity activity;
	private int id;
	private Result savedResult;
	private int executionDelay;
	private int minDuration;

	/**
	 * Constructor. Also assigns a new task id to this task.
	 */
	public BaseTask() {
		this.id = ++lastTaskId;
	}

	/**
	 * Returns the task id
	 * @return The task id
	 */
	public final int getId() {
		return this.id;
	}

	/**
	 * Attach a new activity to this task
	 */
	public final void setActivity(BaseActivity activity) {
		this.activity = activity;
		// A result saved while no activity was attached is delivered as soon as one is set, after
		// the new activity's waiting dialog is dismissed.
		if(this.savedResult != null && activity != null) {
			getBaseApplication().removeTask(this);
			if(this instanceof IProgressDialogProvider) {
				BaseProgressDialog progressDialog = (BaseProgressDialog) getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_WAITING);
				if(progressDialog != null)
					progressDialog.dismiss();
			}
			this.onResult(this.savedResult);
		}
	}

	/**
	 * Returns the attached activity
	 */
	protected final BaseActivity getActivity() {
		return this.activity;
	}

	/**
	 * Sets the minimum execution duration of the task
	 * @param minDuration The minimum execution duration in milliseconds
	 */
	public void setMinDuration(int minDuration) {
		this.minDuration = minDuration;
	}

	// Execution life cycle
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		getBaseApplication().addTask(this.activity, this);
		if(this instanceof IProgressDialogProvider) {
			BaseProgressDialog progressDialog = ((IProgressDialogProvider) this).getProgressDialog();
			if(progressDialog != null) {
				progressDialog.setTaskId(getId());
				progressDialog.show(getActivity().getSupportFragmentManager(), DIALOG_FRAGMENT_WAITING);
				// When a waiting dialog is shown, work starts 200 ms later. The delay counts
				// toward minDuration because startTime is taken before it.
				this.executionDelay = 200;
			}
		}
	}

	@Override
	protected final Result doInBackground(Params... params) {
		long startTime = System.currentTimeMillis();

		// Preliminary sleep
		CommonsLib.sleep(this.executionDelay);

		// Task execution
		Result result = executeInBackground(params);

		// Post execution sleep
		int executionDuration = (int) (System.currentTimeMillis() - startTime);
		// Pads the run up to minDuration. For example, minDuration 1000 with a 200 ms delay and
		// 500 ms of work sleeps 300 ms more.
		if(this.minDuration > 0)
			CommonsLib.sleep(this.minDuration - executionDuration);

		// Returns the result
		return result;
	}

	/**
	 * onResult runs before the dialog is dismissed. If the activity is no longer active, the
	 * dialog is left open and the activity is flagged with setCancelTaskProgress(true). With no
	 * activity attached, the result waits for setActivity.
	 */
	@Override
	protected final void onPostExecute(Result result) {
		// If the activity reference is set
		if(this.activity != null) {
			// Remove the task from the base application
			getBaseApplication().removeTask(this);

			// Process the result
			onResult(result);

			// If the activity is still active
			if(this.activity.isActive()) {
				// Checks if the activity has a progress dialog attached ...
				if(this instanceof IProgressDialogProvider) {
					BaseProgressDialog progressDialog = (BaseProgressDialog) getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_WAITING);
					// and dismiss the dialog
					if(progressDialog != null)
						progressDialog.dismiss();
				}
			}
			else
				this.activity.setCancelTaskProgress(true);
		}
		// Otherwise keep a reference for the result to be applied later
		else
			this.savedResult = result;
	}

	@Override
	protected void onCancelled() {
		getBaseApplication().removeTask(this);
	}

	// Private members
	private BaseApp getBaseApplication() {
		// Needs an attached activity, so setActivity must be called before execute.
		return (BaseApp) this.activity.getApplication();
	}

	// Abstract members for implementation
	protected abstract Result executeInBackground(Params... params);

	protected abstract void onResult(Result result);
}
