package com.selrolix.itouchbase.managers.webApi;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.BaseProgressDialog;
import com.selrolix.common.libs.ReflectionLib;
import com.selrolix.common.libs.StringLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.tasks.BaseTask;
import com.selrolix.common.tasks.IProgressDialogProvider;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.managers.offline.exception.MissingConnectionException;
import com.selrolix.itouchbase.managers.offline.exception.OfflineOperationException;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.BaseWebApiResponse;
import com.selrolix.itouchbase.webapi.response.ExitCodes;

import java.io.Serializable;

import retrofit2.Call;

/**
 * This task executes an api call on the webApi
 *
 * @param <Request> The class representing the request sent to webApi
 * @param <Response> The class representing the response sent by webApi
 */
public abstract class WebApiTask<Request extends BaseWebApiRequest, Response extends BaseWebApiResponse> extends BaseTask<Request, Void, Response> implements IProgressDialogProvider, Serializable {
    private IWebApiTaskListener listener;
    private Object[] queryStringParams;
    private BaseProgressDialog progressDialog;
    private Class responseClass;
    private boolean hideProgress;

    /**
     * Creates the WebApiTask
     *  @param context The activity that called the task
     * @param listener The IWebApiTaskListener that should be called on result
     * @param iconName The name of the icon
     * @param title The title of the progress dialog
     * @param message The message of the progress dialog
     * @param responseClass The class representing the response sent by webApi
     */
    public WebApiTask(BaseActivity context, IWebApiTaskListener listener, Class responseClass, String iconName, String title, String message) {
        // Passes null query parameters.
        this(context, listener, responseClass, iconName, title, message, null);
    }

    /**
     * Once hidden the dialog will never again showed for the same task (even with success result)
     */
    public void hideProgressDialog() {
        hideProgress = true;
    }

    /**
     * Creates the WebApiTask
     *  @param context The activity that called the task
     * @param listener The IWebApiTaskListener that should be called on result
     * @param iconName the icon name to show on the progress dialog
     * @param title The title of the progress dialog
     * @param message The message of the progress dialog
     * @param responseClass The class representing the response sent by webApi
     * @param queryStringParams queryString params used to Retrofit generate dynamic uri for service call
     */
    public WebApiTask(BaseActivity context, IWebApiTaskListener listener, Class responseClass, String iconName, String title, String message, Object... queryStringParams) {
        this.listener = listener;
        this.setActivity(context);
        this.queryStringParams = queryStringParams;
        this.responseClass = responseClass;
        progressDialog = new BaseProgressDialog();

        // Defaults first; only non-empty arguments override them.
        progressDialog.setIconByName("ic_sync");
        progressDialog.setTitle(context.getString(R.string.wait));
        progressDialog.setMessage(context.getString(R.string.sendingServerRequest));

        if (!StringLib.isEmpty(iconName)) {
            progressDialog.setIconByName(iconName);
        }
        if (!StringLib.isEmpty(title)) {
            progressDialog.setTitle(title);
        }
        if (!StringLib.isEmpty(message)) {
            progressDialog.setMessage(message);
        }

    }

    /**
     * Executes the actual webApiCall method on the WebApiManager
     *
     * @param models The models to  send to the webApi
     * @return The response from the webApi
     */
    @Override
    protected Response executeInBackground(Request... models) {
        // Chosen per call. In offline mode, the calls built from this service may throw the
        // exceptions caught below.
        WebApiService apiService = WebApiManager.getApiService(getActivity());

        Call<Response> call;

        try {
            // Only models[0] is sent; an empty argument list throws
            // ArrayIndexOutOfBoundsException.
            call = makeWebAPICall(apiService, models[0], queryStringParams);
        }
        catch (MissingConnectionException mce) {
            // No connection becomes an Error response carrying the exception's exit code and
            // message, so the listener still receives a result.
            Response response = (Response) ReflectionLib.newInstance(responseClass);
            response.outcome = BaseWebApiResponse.Outcomes.Error;
            response.exitCode = mce.getExitCode();
            response.exitCodeMessage = mce.getMessage();

            return response;
        }
        catch (OfflineOperationException offline) {
            // The response was already built by the offline path and is returned unchanged.
            return (Response) offline.getResponse();
        }

        // Does not throw on call failures; returns an Error response instead.
        Response response = (Response) WebApiManager.webApiCall(call,responseClass);
        return response;
    }

    /**
     * Runs a command after the result is received
     *
     * @param result The loaded result
     */
    @Override
    protected void onResult(Response result) {
        // The info toast does not stop processing; the listener is still called.
        if (result.isSuccessWithAdditionalInfoMessage()) ViewLib.showInfoToast(result.exitCodeMessage);
        // UserNotAllowed ends here. The message is shown and the listener is never called.
        if (result.outcome == BaseWebApiResponse.Outcomes.Error && result.exitCode == ExitCodes.UserNotAllowed){
            ViewLib.showErrorToast(result.exitCodeMessage);
            return;
        }

        try {
            // Listener exceptions are logged, sent to Crashlytics and shown as a generic error
            // toast, never rethrown.
            listener.onResult(result);
        } catch (Exception ex) {
            Log.e("A2w", ex.getMessage(), ex);
            Crashlytics.logException(ex);
            ViewLib.showErrorToast(getActivity().getResources().getString(R.string.system_error));
        }
    }

    /**
     * @return The progress dialog build in the constructor
     */
    @Override
    public BaseProgressDialog getProgressDialog() {
        // Null after hideProgressDialog, meaning no dialog is offered.
        if(!hideProgress){
            return progressDialog;
        }
        return null;
    }

    /**
     * Must be overridden to return the actual api call
     * @param apiService The Retrofit api service
     * @param request The models to send
     * @param params The queryString params
     * @return The apiCall
     */
    public abstract Call<Response> makeWebAPICall(WebApiService apiService, Request request, Object[] params);


}
