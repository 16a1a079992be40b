package com.firebase.ui.auth.data.model;

import com.firebase.ui.auth.IdpResponse;

/** Stand-in for FirebaseUI's sign-in result: the result code and the response, if any. */
public class FirebaseAuthUIAuthenticationResult {
    private final Integer resultCode;
    private final IdpResponse idpResponse;

    public FirebaseAuthUIAuthenticationResult(Integer resultCode, IdpResponse idpResponse) {
        this.resultCode = resultCode;
        this.idpResponse = idpResponse;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public IdpResponse getIdpResponse() {
        return idpResponse;
    }
}
