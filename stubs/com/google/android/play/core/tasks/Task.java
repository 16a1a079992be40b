package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Core's Task (Play's download service is not served): a result or a failure,
 * handed to its listeners on the main thread.
 */
public class Task<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return whenComplete(() -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
    }

    /**
     * An unfinished task gives null here, where Play Core throws IllegalStateException.
     */
    public T getResult() {
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    /**
     * A second set is accepted and overwrites the first, where Play Core refuses to complete a
     * task twice.
     */
    public void setResult(T value) {
        result = value;
        finish();
    }

    public void setException(Exception e) {
        exception = e;
        finish();
    }

    private synchronized Task<T> whenComplete(Runnable call) {
        if (complete) {
            main.post(call);
        } else {
            waiting.add(call);
        }
        return this;
    }

    private synchronized void finish() {
        complete = true;
        for (Runnable call : waiting) {
            main.post(call);
        }
        waiting.clear();
    }
}
