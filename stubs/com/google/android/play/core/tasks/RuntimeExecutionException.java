package com.google.android.play.core.tasks;

/** Stand-in for Play Core's RuntimeExecutionException: getResult of a failed Task throws it. */
public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
