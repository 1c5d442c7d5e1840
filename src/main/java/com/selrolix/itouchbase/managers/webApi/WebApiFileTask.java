package com.selrolix.itouchbase.managers.webApi;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.BaseProgressDialog;
import com.selrolix.common.libs.StringLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.tasks.BaseTask;
import com.selrolix.common.tasks.IProgressDialogProvider;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.managers.offline.exception.MissingConnectionException;
import com.selrolix.itouchbase.managers.offline.exception.OfflineFileOperationException;
import com.selrolix.itouchbase.webapi.WebApiService;

import java.io.Serializable;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * This task executes an api call on the webApi
 *
 * @param <Request> The class representing the request sent to webApi
 * @param <Response> The class representing the response sent by webApi
 */
public abstract class WebApiFileTask<Request, Response extends ResponseBody> extends BaseTask<Request, Void, Response> implements IProgressDialogProvider, Serializable {
    private IWebApiFileTaskListener listener;
    private Object[] queryStringParams;
    private BaseProgressDialog progressDialog;
    private Class responseClass;
    private boolean hideProgress;

    /**
     * Creates the WebApiFileTask
     * @param context The activity that called the task
     * @param listener The IWebApiFileTaskListener that should be called on result
     */
    public WebApiFileTask(BaseActivity context, IWebApiFileTaskListener listener) {
        // No response class or dialog texts; the defaults set in the main constructor apply.
        this(context, listener, null, null, null, null);
    }

    /**
     * Creates the WebApiFileTask
     *
     * @param context The activity that called the task
     * @param listener The IWebApiFileTaskListener that should be called on result
     * @param iconName The name of the icon
     * @param title The title of the progress dialog
     * @param message The message of the progress dialog
     * @param responseClass The class representing the response sent by webApi
     */
    public WebApiFileTask(BaseActivity context, IWebApiFileTaskListener listener, Class responseClass, String iconName, String title, String message) {
        this(context, listener, responseClass, iconName, title, message, null);
    }

    /**
     * Once hidden the dialog will never again showed for the same task (even with success result)
     */
    public void hideProgressDialog() {
        hideProgress = true;
    }

    /**
     * Creates the WebApiFileTask
     *
     * @param context The activity that called the task
     * @param listener The IWebApiFileTaskListener that should be called on result
     * @param iconName The name of the icon
     * @param title The title of the progress dialog
     * @param message The message of the progress dialog
     * @param responseClass The class representing the response sent by webApi
     * @param queryStringParams queryString params used to Retrofit generate dynamic uri for service call
     */
    public WebApiFileTask(BaseActivity context, IWebApiFileTaskListener listener, Class responseClass, String iconName, String title, String message, Object[] queryStringParams) {
        this.listener = listener;
        this.setActivity(context);
        this.queryStringParams = queryStringParams;
        this.responseClass = responseClass;
        progressDialog = new BaseProgressDialog();

        // Defaults first. Each non-empty argument below overrides its default, so null or "" keeps
        // it.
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
     * Executes the actual webApiFileCall method on the WebApiManager
     *
     * @param models The models to  send to the webApi
     * @return The response from the webApi
     */
    @Override
    protected Response executeInBackground(Request... models) {
        // Online or offline is decided per call. Offline cases arrive as the two exceptions caught
        // below.
        WebApiService apiService = WebApiManager.getApiService(getActivity());

        Call<Response> call;

        try {
            // Only the first model is used; an empty argument list throws
            // ArrayIndexOutOfBoundsException.
            call = makeWebAPIFileCall(apiService, models[0], queryStringParams);
        }
        catch (MissingConnectionException mce) {
            // No connection becomes a body of type application/a4w holding the message. That media
            // type is what sets it apart from a real file.
            return (Response) ResponseBody.create(MediaType.parse("application/a4w"), mce.getMessage());
        }
        catch (OfflineFileOperationException offline) {
            // The offline path already supplied the body, so no network call is made.
            return (Response) offline.getResponse();
        }

        // Does not throw on failure; an empty body comes back instead.
        Response response = (Response) WebApiManager.webApiFileCall(call, responseClass);
        return response;
    }

    /**
     * Runs a command after the result is received
     *
     * @param result The loaded result
     */
    @Override
    protected void onResult(Response result) {
        try {
            // Listener errors are logged, reported to Crashlytics and shown as a generic error
            // toast. They never propagate out of the task.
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
        // Null once hideProgressDialog was called, meaning no dialog is offered.
        if (!hideProgress) {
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
    public abstract Call<Response> makeWebAPIFileCall(WebApiService apiService, Request request, Object[] params);


}
