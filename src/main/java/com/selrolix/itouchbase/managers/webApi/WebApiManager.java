package com.selrolix.itouchbase.managers.webApi;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.selrolix.common.BaseApp;
import com.selrolix.common.libs.InternetLib;
import com.selrolix.common.libs.ReflectionLib;
import com.selrolix.common.libs.StringLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.exceptions.WebApiResponseException;
import com.selrolix.itouchbase.offline.OfflineApiService;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.response.BaseWebApiResponse;
import com.selrolix.itouchbase.webapi.response.ExitCodes;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * This class manages calls and services with the webapi
 */
public final class WebApiManager {

    /**
     * Cached service. It is replaced by an offline one whenever the device is disconnected, and
     * rebuilt on reconnection.
     */
    private static WebApiService apiService;

    //log level
    private static HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.NONE;

    /**
     * Read timeout: after this time without data the client considers that the
     * server is unable to respond.
     */
    private static int retrofitReadTimeOutSeconds = 720;
    //timeout when trying to connect
    private static int retrofitConnectTimeOutSeconds = 30;
    /**
     * With the 30 s connect and 720 s read limits, a silent server takes up to twelve minutes to
     * fail a call.
     */
    private static int retrofitWriteTimeOutSeconds = 120;

    /**
     * Returns the parsed body or throws. IOException is rethrown as is; any response without a
     * body becomes WebApiResponseException.
     */
    private static <T extends BaseWebApiResponse> T blockingExecute(Call<T> call) throws Exception {
        retrofit2.Response<T> retrofitResponse = null;
        String errMsg;

        try {
            retrofitResponse = call.execute();
        } catch (IOException err) {
            err.printStackTrace();

            /* Ex: java.net.UnknownHostException => will be managed by the caller */
            throw err;
        }

        // No body means an error status or an empty success body. The status code travels as a
        // string, e.g. "412", which webApiCall compares as text.
        if (retrofitResponse.body() == null) {
            //There is no information about the error type (only a message in this case)
            try {
                String addMsg = "";
                if (retrofitResponse.errorBody() != null) {
                    // the error body can only be read once
                    String responseBody = retrofitResponse.errorBody().string();
                    if (responseBody.length() > 0) {
                        //Json example: {"Message":"The request entity's media type 'application/x-www-form-urlencoded' is not supported for this resource."}
                        JSONObject obj = new JSONObject(responseBody);
                        if (obj.length() > 0) {
                            // Appends only the first JSON value. For example, message "Bad
                            // Request" with {"Message":"x"} gives "Bad Request (x)".
                            addMsg = " (" + obj.toJSONArray(obj.names()).get(0).toString() + ")";
                        }
                    }
                }
                errMsg = retrofitResponse.message() + addMsg;
            } catch (Exception ex) {
                // An unreadable or non-JSON error body falls back to the HTTP message alone.
                errMsg = retrofitResponse.message();
            }

            //raise a sub class of exception to be caught by webApiCall
            throw new WebApiResponseException(errMsg, "" + retrofitResponse.code());
        }

        return retrofitResponse.body();
    }


    /**
     * Same as blockingExecute, but I/O errors are wrapped in a plain Exception with the original
     * as cause.
     */
    private static <T extends ResponseBody> T blockingFileExecute(Call<T> call) throws Exception {
        retrofit2.Response<T> retrofitResponse = null;
        String errMsg;

        try {
            retrofitResponse = call.execute();
        } catch (IOException err) {
            err.printStackTrace();

            /* Ex: java.net.UnknownHostException => will be managed by the caller */
            throw new Exception(err);
        }

        if (retrofitResponse.body() == null) {
            //There is no information about the error type (only a message in this case)
            try {
                String addMsg = "";
                if (retrofitResponse.errorBody() != null) {
                    // the error body can only be read once
                    String responseBody = retrofitResponse.errorBody().string();
                    if (responseBody.length() > 0) {
                        //Json example: {"Message":"The request entity's media type 'application/x-www-form-urlencoded' is not supported for this resource."}
                        JSONObject obj = new JSONObject(responseBody);
                        if (obj.length() > 0) {
                            addMsg = " (" + obj.toJSONArray(obj.names()).get(0).toString() + ")";
                        }
                    }
                }
                errMsg = retrofitResponse.message() + addMsg;
            } catch (Exception ex) {
                errMsg = retrofitResponse.message();
            }

            //raise a sub class of exception to be caught by webApiFileCall
            throw new WebApiResponseException(errMsg, "" + retrofitResponse.code());
        }

        return retrofitResponse.body();
    }


    /**
     * Online, the Retrofit service is built once and reused. Offline, a fresh OfflineApiService is
     * returned on each call.
     */
    public static WebApiService getApiService(Context context) {
        if (InternetLib.isConnected(context)) {
            //if client currently in online mode
            if (apiService == null || apiService instanceof OfflineApiService) {

                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(logLevel);

                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

                //read
                httpClient.readTimeout(retrofitReadTimeOutSeconds, TimeUnit.SECONDS);
                //connect
                httpClient.connectTimeout(retrofitConnectTimeOutSeconds, TimeUnit.SECONDS);
                //write
                httpClient.writeTimeout(retrofitWriteTimeOutSeconds, TimeUnit.SECONDS);

                Bundle metaData = BaseApp.getInstance().getMetaData();
                // With the flag set, the logger is a network interceptor and sees the compressed
                // wire traffic. Otherwise it is an application interceptor and logs decoded
                // bodies.
                Boolean useGZip = metaData.getBoolean("domain_WebApiUseGZipIfAvailable", false);
                if (useGZip) {
                    httpClient.addNetworkInterceptor(logging);
                } else {
                    httpClient.addInterceptor(logging);
                }

                String url = metaData.getString("domain_WebApiUrl");
                // Checked before building, so a missing URL fails every online call with this
                // RuntimeException.
                if (StringLib.isEmpty(url)) {
                    throw new RuntimeException("Invalid WebAPI URL. Cannot connect to the server.");
                }

                Retrofit.Builder retrofit = new Retrofit.Builder();

                retrofit.baseUrl(url);

                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.registerModule(new SimpleModule());
                // Dates go out as ISO-8601 text, not epoch milliseconds.
                objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
                objectMapper.setDateFormat(new StdDateFormat());

                retrofit.addConverterFactory(JacksonConverterFactory.create(objectMapper));
                retrofit.client(httpClient.build());

                Retrofit retrofit2 = retrofit.build();
                apiService = retrofit2.create(WebApiService.class);
            }
        } else {
            //else client currently in offline mode
            apiService = new OfflineApiService();
        }

        return apiService;
    }

    /**
     * This method handles a single call to the webApi and turns exceptions into an error response
     */
    public static <Response extends BaseWebApiResponse> Response webApiCall(Call<Response> apiCall, Class responseClass) {
        // Call failures never throw here; they become a new responseClass instance with outcome
        // Error. responseClass must match Response, since the instance is cast to it.
        Response response;

        try {
            response = blockingExecute(apiCall);
        } catch (Exception ex) {
            Log.w("WebApiManager", "webApiCall exception" + ex.getMessage(), ex);

            String errMsg = "";
            // Timeout text is prepended to the system error text added below.
            if (ex instanceof SocketTimeoutException || ex.getCause() instanceof SocketTimeoutException) {
                errMsg += App.getInstance().getResources().getString(R.string.timeout_error);
            }

            response = (Response) ReflectionLib.newInstance(responseClass);
            response.outcome = BaseWebApiResponse.Outcomes.Error;
            response.exitCode = ExitCodes.UnknowError;

            // The reply no longer fits the model classes. This message replaces, rather than
            // appends to, any earlier text.
            if (ex instanceof JsonMappingException) {
                response.exitCode = ExitCodes.AppUpdateNeeded;
                errMsg = App.getInstance().getResources().getString(R.string.app_update_needed);
            } else if (ex instanceof WebApiResponseException) {
                // HTTP 412 maps to UserNotAllowed, which WebApiTask shows as a toast without
                // calling the listener.
                if (((WebApiResponseException) ex).getErrorCode().equals("412")) {
                    errMsg += App.getInstance().getResources().getString(R.string.user_not_allowed);
                    response.exitCode = ExitCodes.UserNotAllowed;
                } else {
                    errMsg += App.getInstance().getResources().getString(R.string.system_error) + ": " + ex.getMessage();
                }
            } else {
                errMsg += App.getInstance().getResources().getString(R.string.system_error) + ": " + ex.getMessage();
            }

            response.exitCodeMessage = errMsg;
        }

        return response;
    }




    /**
     * This method handles a single file call to the webApi and returns an empty body on failure
     */
    public static <Response extends ResponseBody> Response webApiFileCall(Call<Response> apiCall, Class responseClass) {
        // Any failure yields an empty text body, so listeners get no error details.
        Response response;

        try {
            response = blockingFileExecute(apiCall);
        } catch (Exception ex) {
            Log.w("WebApiManager", "webApiCall exception" + ex.getMessage());

            response = (Response) ResponseBody.create(MediaType.parse("text"), "");
        }

        return response;
    }
}
