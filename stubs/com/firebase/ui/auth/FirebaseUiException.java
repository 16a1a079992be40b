package com.firebase.ui.auth;

/** Stand-in for FirebaseUI's sign-in error. */
public class FirebaseUiException extends Exception {
    public FirebaseUiException(String message, Throwable cause) {
        super(message, cause);
    }
}
