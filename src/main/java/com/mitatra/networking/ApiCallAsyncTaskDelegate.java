package com.mitatra.networking;

/**
 * Receives the body of an ApiCallAsyncTask answer on the main thread (an error answer when none
 * came).
 */
public interface ApiCallAsyncTaskDelegate {

    void apiCallResult(String result);
}
