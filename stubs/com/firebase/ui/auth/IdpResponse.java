package com.firebase.ui.auth;

import android.content.Intent;

import java.io.Serializable;

/**
 * Stand-in for FirebaseUI's IdpResponse: what the sign-in screen hands back in its result Intent,
 * the signed-in user's id or the error.
 */
public class IdpResponse implements Serializable {
    private static final String EXTRA = "extra_idp_response";
    private final String uid;
    private final FirebaseUiException error;

    public IdpResponse(String uid) {
        this(uid, null);
    }

    private IdpResponse(String uid, FirebaseUiException error) {
        this.uid = uid;
        this.error = error;
    }

    public static IdpResponse from(Exception e) {
        return new IdpResponse(null, new FirebaseUiException(e.getMessage(), e));
    }

    public static IdpResponse fromResultIntent(Intent intent) {
        return intent == null ? null : (IdpResponse) intent.getSerializableExtra(EXTRA);
    }

    public Intent toIntent() {
        return new Intent().putExtra(EXTRA, this);
    }

    public FirebaseUiException getError() {
        return error;
    }

    String getUid() {
        return uid;
    }
}
