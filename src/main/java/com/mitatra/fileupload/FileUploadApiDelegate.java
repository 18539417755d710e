package com.mitatra.fileupload;

/**
 * Progress and outcome of a ProfileImageUploadAsyncTask, reported on the main thread.
 */
public interface FileUploadApiDelegate {

    void preExecute();

    /**
     * values[0] is the share of the file sent so far, 0 to 100.
     */
    void publishProgress(Integer[] values);

    /**
     * The server's answer body (error answers included).
     */
    void postExecute(String result);

    /**
     * The upload could not be done (file unreadable, no connection).
     */
    void onError(String error);
}
