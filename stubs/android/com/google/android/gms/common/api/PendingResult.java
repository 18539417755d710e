// Stand-in for Google Play services (a program on the phone), not available here: a result still being worked out.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Works out its result on a background thread once the maker calls start(). await blocks for it;
 * setResultCallback delivers it on the main looper.
 */
public abstract class PendingResult<R> {
    private final CountDownLatch done = new CountDownLatch(1);
    private R result;
    private ResultCallback<? super R> callback;

    /** Starts the work; the maker calls it once its own fields are set. */
    protected final void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                R answer;
                try {
                    answer = compute();
                } catch (RuntimeException e) {
                    answer = failure(new Status(false, e.toString()));
                }
                finish(answer);
            }
        }).start();
    }

    /** Works out the result; runs off the main thread. */
    protected abstract R compute();

    /** The result to hand back when the work failed or took too long. */
    protected abstract R failure(Status status);

    private void finish(R answer) {
        ResultCallback<? super R> target;
        synchronized (this) {
            result = answer;
            target = callback;
        }
        done.countDown();
        if (target != null) {
            deliver(target, answer);
        }
    }

    /** Blocks until the result is ready or the time is up; then a failed result is returned. */
    public R await(long time, TimeUnit unit) {
        try {
            if (done.await(time, unit)) {
                return result;
            }
            return failure(new Status(false, "Timed out"));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return failure(new Status(false, "Interrupted"));
        }
    }

    /** Hands the result to the callback on the main looper once it is ready. */
    public void setResultCallback(ResultCallback<? super R> resultCallback) {
        R ready;
        synchronized (this) {
            callback = resultCallback;
            ready = result;
        }
        if (ready != null) {
            deliver(resultCallback, ready);
        }
    }

    private void deliver(final ResultCallback<? super R> target, final R answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onResult(answer);
            }
        });
    }
}
