/*
 * Clears the FirebaseAuth stub's user on signOut and builds a sign-in Intent whose extras carry
 * each builder setting; build returns a copy.
 */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FirebaseUI Auth (sign-in screens, not served): signs out through the FirebaseAuth
 * stand-in and builds the sign-in Intent carrying its settings; the screen itself is not rebuilt.
 */
public class AuthUI {
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike FirebaseUI, which also signs out of the Google and Facebook providers, this stub only
     * clears the current Firebase user.
     */
    public Task<Void> signOut(Context context) {
        return FirebaseAuth.getInstance().updateCurrentUser(null);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {
        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig("facebook.com");
            }
        }
    }

    public class SignInIntentBuilder {
        private final Intent intent = new Intent(ACTION_SIGN_IN);

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            intent.putExtra("tosUrl", tosUrl).putExtra("privacyPolicyUrl", privacyPolicyUrl);
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            ArrayList<String> ids = new ArrayList<>();
            for (IdpConfig config : providers) {
                ids.add(config.providerId);
            }
            intent.putStringArrayListExtra("providers", ids);
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            intent.putExtra("logo", logo);
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            intent.putExtra("theme", theme);
            return this;
        }

        public SignInIntentBuilder setLockOrientation(boolean lockOrientation) {
            intent.putExtra("lockOrientation", lockOrientation);
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            intent.putExtra("smartLockEnabled", enabled);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
