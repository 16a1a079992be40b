package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Stand-in for FirebaseUI's result contract. The sign-in screen is not rebuilt: its result comes
 * back as a host delivers it; RESULT_OK with an IdpResponse signs that user in.
 */
public class FirebaseAuthUIActivityResultContract
        extends ActivityResultContract<Intent, FirebaseAuthUIAuthenticationResult> {
    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public FirebaseAuthUIAuthenticationResult parseResult(int resultCode, Intent intent) {
        IdpResponse response = IdpResponse.fromResultIntent(intent);
        if (resultCode == Activity.RESULT_OK && response != null) {
            FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(response.getUid()));
        }
        return new FirebaseAuthUIAuthenticationResult(resultCode, response);
    }
}
