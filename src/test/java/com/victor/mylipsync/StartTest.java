/*
 * Boots the application declared in the manifest, checks that it is MyLipSync and that its
 * launcher Intent names LoginActivity, then starts that activity while a user is still signed in.
 * After the main looper is idled, it expects the app theme in place, no current user, a location
 * for asset_pack_0, and a sign-in Intent started for a result that carries the providers, logo,
 * theme, and terms and privacy URLs.
 */
package com.victor.mylipsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.firebase.ui.auth.AuthUI;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The host starts the manifest's application and its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherSignsOutFetchesThePackAndLaunchesSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyLipSync);
        // A user is signed in before launch so that the null check after setup shows the launcher
        // signed them out, rather than that no one was ever signed in.
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("left-signed-in"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        try (ActivityController<LoginActivity> controller =
                     Robolectric.buildActivity(LoginActivity.class, launch).setup()) {
            // Runs the work posted to the main looper during setup before anything is checked.
            shadowOf(Looper.getMainLooper()).idle();
            LoginActivity activity = controller.get();
            assertEquals("splash installed, app theme applied", R.style.AppTheme, activity.getThemeResId());
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            assertNotNull("asset_pack_0 fetched",
                    AssetPackManagerFactory.getInstance(app).getPackLocation("asset_pack_0"));

            Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(AuthUI.ACTION_SIGN_IN, signIn.getAction());
            assertEquals(Arrays.asList("password", "google.com", "facebook.com"),
                    signIn.getStringArrayListExtra("providers"));
            // Resource ids are never 0, so the default of 0 makes a missing extra fail the check.
            assertEquals(R.drawable.logoforlogin, signIn.getIntExtra("logo", 0));
            assertEquals(R.style.LoginTheme, signIn.getIntExtra("theme", 0));
            assertEquals("http://app.example/terms-and-conditions/", signIn.getStringExtra("tosUrl"));
            assertEquals("http://app.example/privacy-policy/", signIn.getStringExtra("privacyPolicyUrl"));
        }
    }
}
