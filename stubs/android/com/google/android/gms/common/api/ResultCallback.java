// Stand-in for Google Play services (a program on the phone), not available here: receives a request's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
