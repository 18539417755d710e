package com.mitatra.networking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.mitatra.utils.AppConstants;
import com.mitatra.utils.Logger;
import com.mitatra.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Performs one HTTP call configured by an AsyncTaskForRequest builder: the URL, headers and JSON
 * body of the AbstractApiModel, sent with method code 0 GET, 1 POST, 2 PUT or 3 DELETE. The body
 * of the answer, error answers (4xx/5xx) included, goes to the delegate on the main thread; null
 * when no answer arrived (no connection, timeout). A progress dialog is shown while the call runs
 * unless setProgressBarVisible(false) was called, and only when the context is an Activity.
 */
public class ApiCallAsyncTask extends AsyncTask<ApiCallAsyncTask, Void, String> {

    private static final int TIMEOUT_MILLIS = 30 * 1000;

    private Context context;
    private AbstractApiModel apiModel;
    private ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate;
    private int httpMethod = AppConstants.GET_METHOD;
    private boolean progressBarVisible = true;
    private boolean progressBarCancellable;
    private String progressBarMessage;
    private ProgressDialog progressDialog;

    public ApiCallAsyncTask(Context context) {
        this.context = context;
    }

    public void setApiModel(AbstractApiModel apiModel) {
        this.apiModel = apiModel;
    }

    public void setApiCallAsyncTaskDelegate(ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        this.apiCallAsyncTaskDelegate = apiCallAsyncTaskDelegate;
    }

    public void setHttpMethod(int httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setProgressBarVisible(boolean progressBarVisible) {
        this.progressBarVisible = progressBarVisible;
    }

    public void setProgressBarCancellable(boolean progressBarCancellable) {
        this.progressBarCancellable = progressBarCancellable;
    }

    public void setProgressBarMessage(String progressBarMessage) {
        this.progressBarMessage = progressBarMessage;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressBarVisible && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(progressBarMessage);
            progressDialog.setCancelable(progressBarCancellable);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new ProgressCancelListener());
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(ApiCallAsyncTask... params) {
        HttpURLConnection connection = null;
        try {
            Logger.debug("Request " + getMethodName() + " " + apiModel.getRequestUrl());
            connection = (HttpURLConnection) new URL(apiModel.getRequestUrl()).openConnection();
            connection.setRequestMethod(getMethodName());
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setUseCaches(false);
            if (apiModel.getHeader() != null) {
                for (HeaderData headerData : apiModel.getHeader()) {
                    // A header without a value (no session key stored yet) is left out.
                    if (headerData.getHeaderKey() != null && headerData.getHeaderValue() != null) {
                        connection.setRequestProperty(headerData.getHeaderKey(), headerData.getHeaderValue());
                    }
                }
            }
            // POST and PUT carry the JSON body, an empty one when the builder set none.
            if (httpMethod == AppConstants.POST_METHOD || httpMethod == AppConstants.PUT_METHOD) {
                String body = apiModel.getPostJsonString() == null ? "" : apiModel.getPostJsonString();
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(bytes);
                outputStream.close();
            }
            int statusCode = connection.getResponseCode();
            InputStream inputStream = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String result = readStream(inputStream);
            Logger.debug("Response " + statusCode + " " + result);
            if (statusCode >= 500 && result.trim().isEmpty()) {
                return getErrorAnswer(AppConstants.SERVER_EXCEPTION);
            }
            return result;
        } catch (IOException e) {
            Logger.error("Request failed " + e);
            boolean online = NetworkUtils.getInstance().isNetworkAvailable(context);
            return getErrorAnswer(online ? AppConstants.COMMUNICATION_PROBLEM : AppConstants.NETWORK_ERROR);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissProgressDialog();
        if (apiCallAsyncTaskDelegate != null) {
            apiCallAsyncTaskDelegate.apiCallResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissProgressDialog();
    }

    private String getMethodName() {
        switch (httpMethod) {
            case AppConstants.POST_METHOD:
                return "POST";
            case AppConstants.PUT_METHOD:
                return "PUT";
            case AppConstants.DELETE_METHOD:
                return "DELETE";
            default:
                return "GET";
        }
    }

    /**
     * An error answer as the server writes one, e.g. {"type":"ERROR","messages":["Network error!..."]}.
     */
    private static String getErrorAnswer(String message) {
        try {
            JSONObject errorAnswer = new JSONObject();
            errorAnswer.put("type", AppConstants.ERROR);
            errorAnswer.put("messages", new JSONArray().put(message));
            return errorAnswer.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the whole body as UTF-8 text; an answer without a body gives "". The upload task reads its answer with it
     * too.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        inputStream.close();
        return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !((Activity) context).isDestroyed()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Cancelling a cancellable progress dialog cancels the call; the delegate is then not called.
     */
    private class ProgressCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
        }
    }
}
