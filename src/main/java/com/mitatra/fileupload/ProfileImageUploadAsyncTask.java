/*
 * Builds the multipart body by hand. Each added file becomes a part with its own boundary line and
 * headers, its bytes are streamed in 8 KB blocks while progress is published, and a closing
 * boundary ends the body. Files, URL and activity must be set before execute, and the progress
 * dialog needs initProgressDialog first. When a delegate is present it receives preExecute, then
 * progress, then either the answer body or the error text.
 */
package com.mitatra.fileupload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.mitatra.R;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.HeaderData;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Uploads files as a multipart/form-data POST to the upload URL (by default the server's
 * USER_IMAGE_UPLOAD) and reports through the FileUploadApiDelegate. The x-api-key (stored
 * session key) and x-language-code headers are sent, plus any headers given to the constructor.
 * Built with an Activity alone, the task serves as the holder of the upload's progress dialog.
 */
public class ProfileImageUploadAsyncTask extends AsyncTask<ProfileImageUploadAsyncTask, Integer, String> {

    /**
     * Used for both connect and read, so a stalled upload fails to onError after a minute without
     * progress.
     */
    private static final int TIMEOUT_MILLIS = 60 * 1000;

    private FileUploadApiDelegate fileUploadApiDelegate;
    private List<HeaderData> headers;
    private Activity activity;
    /**
     * Default target; setFileUploadUrl replaces it and must be called before execute.
     */
    private String fileUploadUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.USER_IMAGE_UPLOAD;
    /**
     * Each entry is {fieldName, filePath}, sent in the order added; a field name added twice gives
     * two parts.
     */
    private final List<String[]> fileParts = new ArrayList<String[]>();
    private ProgressDialog progressDialog;
    /**
     * Set only by the IOException path and handed on to onError.
     */
    private String errorMessage;

    /**
     * With this constructor the delegate and the extra headers stay null, so the task runs without
     * callbacks; the activity supplies the session key and the progress dialog.
     */
    public ProfileImageUploadAsyncTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * No activity is set here, so unless setActivity is called the x-api-key header is left out
     * and the progress dialog methods cannot be used.
     */
    public ProfileImageUploadAsyncTask(FileUploadApiDelegate fileUploadApiDelegate, List<HeaderData> headers) {
        this.fileUploadApiDelegate = fileUploadApiDelegate;
        this.headers = headers;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFileUploadUrl(String fileUploadUrl) {
        this.fileUploadUrl = fileUploadUrl;
    }

    /**
     * Adds the file at filePath as the form field fieldName.
     */
    public void addFilePart(String fieldName, String filePath) {
        fileParts.add(new String[]{fieldName, filePath});
    }

    /**
     * Needs a non-null activity and must run before showDialog, which does nothing while
     * progressDialog is null.
     */
    public void initProgressDialog(boolean cancelable) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.please_wait));
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void showDialog() {
        // A second show is skipped, and so is showing on an activity that is finishing.
        if (progressDialog != null && !progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.show();
        }
    }

    public boolean isProgressDialogVisible() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void dismissProgressDailog() {
        // Dismissal is skipped once the activity is destroyed.
        if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        if (fileUploadApiDelegate != null) {
            fileUploadApiDelegate.preExecute();
        }
    }

    @Override
    protected String doInBackground(ProfileImageUploadAsyncTask... params) {
        // A random boundary keeps the marker from plausibly appearing inside the file bytes, where
        // it would end a part early.
        String boundary = "----" + UUID.randomUUID().toString();
        HttpURLConnection connection = null;
        try {
            // Sum of the file sizes, used as the denominator for progress; part headers are not
            // counted, so progress measures file content only.
            long totalBytes = 0;
            for (String[] part : fileParts) {
                totalBytes += new File(part[1]).length();
            }
            Logger.debug("Upload " + fileUploadUrl);
            connection = (HttpURLConnection) new URL(fileUploadUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            // Chunk length 0 picks the default size. Streaming sends the body as it is written
            // instead of buffering all of it to learn its length, so memory stays flat and
            // progress follows the real writes.
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Runs after Content-Type is set, so a given header named Content-Type would replace
            // the boundary value.
            addHeaders(connection);

            OutputStream outputStream = connection.getOutputStream();
            long sentBytes = 0;
            byte[] buffer = new byte[8192];
            for (String[] part : fileParts) {
                File file = new File(part[1]);
                // Boundary line, then Content-Disposition with the field name and the file's own
                // name, then Content-Type, then a blank line before the bytes.
                String partHeader = "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + part[0] + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: " + getContentType(file.getName()) + "\r\n\r\n";
                outputStream.write(partHeader.getBytes(StandardCharsets.UTF_8));
                InputStream fileStream = new FileInputStream(file);
                try {
                    int read;
                    while ((read = fileStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                        sentBytes += read;
                        // Percent of all files sent so far. With 20000 bytes in total, reads of
                        // 8192, 8192 and 3616 publish 40, 81 and 100. Math.max stops a division by
                        // zero when the files total no bytes.
                        publishProgress((int) (sentBytes * 100 / Math.max(totalBytes, 1)));
                    }
                } finally {
                    fileStream.close();
                }
                // The CRLF ends this part's bytes before the next boundary line.
                outputStream.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The boundary followed by "--" closes the body, and closing the stream finishes the
            // chunked request.
            outputStream.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            outputStream.close();

            int statusCode = connection.getResponseCode();
            // Status 400 and above is read from the error stream, so the server's error body still
            // reaches postExecute.
            InputStream inputStream = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String result = ApiCallAsyncTask.readStream(inputStream);
            Logger.debug("Upload answer " + statusCode + " " + result);
            return result;
        } catch (IOException e) {
            errorMessage = e.toString();
            Logger.error("Upload failed " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (fileUploadApiDelegate != null) {
            fileUploadApiDelegate.publishProgress(values);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (fileUploadApiDelegate == null) {
            return;
        }
        // A null result goes to onError with errorMessage, which only the IOException path sets.
        if (result == null) {
            fileUploadApiDelegate.onError(errorMessage);
        } else {
            fileUploadApiDelegate.postExecute(result);
        }
    }

    /**
     * The session headers as AsyncTaskForRequest sends them, then the ones given to the
     * constructor.
     */
    private void addHeaders(HttpURLConnection connection) {
        // The session key is read only when an activity is set, and it is left out when none is
        // stored.
        if (activity != null) {
            String sessionKey = new AppPreferenceManager(activity).getSessionKey();
            if (sessionKey != null) {
                connection.setRequestProperty(AbstractApiModel.X_API_KEY, sessionKey);
            }
        }
        String language = Locale.getDefault().getLanguage();
        // "en" and "sw" are sent as they are; e.g. "fr" is not in the list and gives "en".
        connection.setRequestProperty(AbstractApiModel.X_LANGUAGE_CODE, "en,sw,".contains(language + ",") ? language : "en");
        // These are set after the session headers, so a given header with the same key replaces
        // them. Entries with a null key or value are skipped.
        if (headers != null) {
            for (HeaderData headerData : headers) {
                if (headerData.getHeaderKey() != null && headerData.getHeaderValue() != null) {
                    connection.setRequestProperty(headerData.getHeaderKey(), headerData.getHeaderValue());
                }
            }
        }
    }

    /**
     * The type named by the file's extension; the cropped profile photo has none and is a JPEG.
     */
    private static String getContentType(String fileName) {
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        return contentType != null ? contentType : "image/jpeg";
    }
}
