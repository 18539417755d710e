/*
 * Runs one download per task. The background step checks for a finished file, makes the directory,
 * streams the HTTP body into a side file and renames it into place. The main-thread callbacks then
 * pass the path and the completion to the delegate unless the activity is finishing. The model,
 * directory and activity are fixed at construction, and the arguments given to execute are never
 * read.
 */
package com.mitatra.filedownload;

import android.app.Activity;
import android.os.AsyncTask;

import com.mitatra.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the model's image URL into its local path (creating the directory), then reports
 * through the delegate. A file already at the local path is used as it is. Nothing is reported
 * when the download fails.
 */
public class FileLoadAsynkTask extends AsyncTask<FileLoadAsynkTask, String, Boolean> {

    /**
     * Applied separately to connecting and to each read, so a transfer that gets no data for 30
     * seconds fails instead of waiting on.
     */
    private static final int TIMEOUT_MILLIS = 30 * 1000;

    private final FileLoadAsyncTaskListDelegate delegate;
    private final FileDownloadModel fileDownloadModel;
    private final String directory;
    private final Activity activity;

    public FileLoadAsynkTask(FileLoadAsyncTaskListDelegate delegate, FileDownloadModel fileDownloadModel, String directory, Activity activity) {
        this.delegate = delegate;
        this.fileDownloadModel = fileDownloadModel;
        this.directory = directory;
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(FileLoadAsynkTask... params) {
        File localFile = new File(fileDownloadModel.getImageLocalPath());
        // A non-empty file at the path counts as done and skips the network; a zero-length file
        // there is fetched again.
        if (localFile.exists() && localFile.length() > 0) {
            publishProgress(localFile.getPath());
            return true;
        }
        File dir = new File(directory);
        // exists is checked first because mkdirs also returns false when the directory is already
        // there; only a real failure to create it ends the task.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.error("Cannot create " + directory);
            return false;
        }
        HttpURLConnection connection = null;
        // Sits beside the target, e.g. avatar.jpg is downloaded into avatar.jpg.part.
        File partFile = new File(localFile.getPath() + ".part");
        try {
            connection = (HttpURLConnection) new URL(fileDownloadModel.getImageUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Any status other than 200 is a failure, so the delegate hears nothing.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error("Download failed " + connection.getResponseCode() + " " + fileDownloadModel.getImageUrl());
                return false;
            }
            InputStream inputStream = connection.getInputStream();
            try {
                OutputStream outputStream = new FileOutputStream(partFile);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }
                } finally {
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }
            // Written under a temporary name first so a broken download never looks complete.
            if (!partFile.renameTo(localFile)) {
                return false;
            }
            publishProgress(localFile.getPath());
            return true;
        } catch (IOException e) {
            Logger.error("Download failed " + e);
            // Removes any partly written side file so the next attempt starts from nothing.
            partFile.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // The delegate is not called back once the activity is finishing.
        if (!activity.isFinishing()) {
            delegate.imageLoadAsyncTaskListUpdates(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Completion is reported only after a successful result, and not at all when the activity
        // is finishing.
        if (success && !activity.isFinishing()) {
            delegate.imageLoadAsyncTaskListOnComplete();
        }
    }
}
