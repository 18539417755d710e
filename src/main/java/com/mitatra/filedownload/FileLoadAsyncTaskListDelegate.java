package com.mitatra.filedownload;

/**
 * Progress of a FileLoadAsynkTask, reported on the main thread.
 */
public interface FileLoadAsyncTaskListDelegate {

    /**
     * A file was saved at localPath.
     */
    void imageLoadAsyncTaskListUpdates(String localPath);

    /**
     * The task finished and the file is in place.
     */
    void imageLoadAsyncTaskListOnComplete();
}
