/*
 * Runs at launch: shows the splash screen, signs out any current user, and checks whether the Play
 * asset pack "asset_pack_0" is present, fetching it if not. A registered listener logs download
 * progress and asks once for cellular-data consent. It then starts loading an IronSource
 * interstitial and launches the FirebaseUI sign-in screen. A successful sign-in goes to
 * onInterstitialReady, which shows a progress dialog and then the ad; the ad listener dismisses
 * that shared dialog and opens FrontStartPage, or FrontStartPage opens at once when no ad is
 * loaded. onDestroy unregisters the asset pack listener.
 */
package com.victor.mylipsync;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.io.FilenameUtils;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoginActivity extends AppCompatActivity {



    private static final String TAG = "assetPackTest";
    /**
     * Keeps the cellular-data confirmation to at most one prompt per activity instance.
     */
    private boolean waitForWifiConfirmationShown;
    /**
     * Held in a field so onDestroy can unregister the same listener object.
     */
    private AssetPackStateUpdateListener assetPackListener;

    /**
     * Assigned only in onInterstitialReady when an ad is ready; the ad callbacks that dismiss it
     * rely on that assignment having happened.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen library requires this call before super.onCreate.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        // Sign out any previously signed-in user before showing the sign-in flow
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.getCurrentUser()!=null){
            AuthUI.getInstance().signOut(this);
        }

        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(getApplicationContext());
        // A null location means the pack is not yet available on the device, which triggers the
        // state query and fetch below.
        AssetPackLocation assetPackPath = assetPackManager.getPackLocation("asset_pack_0");

        if(assetPackPath == null){
            Task<AssetPackStates> getpacks = assetPackManager.getPackStates(Collections.singletonList("asset_pack_0"));
                getpacks
                .addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
                    @Override
                    public void onComplete(Task<AssetPackStates> task) {
                        // getResult throws RuntimeExecutionException when the task failed; the
                        // message is only logged.
                        try {
                            AssetPackState assetPackState = task.getResult().packStates().get("asset_pack_0");
                        } catch (RuntimeExecutionException e) {
                            Log.d("LoginActivity", e.getMessage());
                        }
                    }
                });



            // fetch starts the download; its progress arrives through the listener registered
            // below.
            Task<AssetPackStates> fetPacks = assetPackManager.fetch(Collections.singletonList("asset_pack_0"));
            fetPacks
                    .addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
                        @Override
                        public void onComplete(Task<AssetPackStates> task) {
                            try {
                                AssetPackState assetPackState = task.getResult().packStates().get("asset_pack_0");
                            } catch (RuntimeExecutionException e) {
                                Log.d("LoginActivity", e.getMessage());
                            }
                        }
                    });
        } else {
            Log.d("filesExists","assetPack");
        }
        // Registered on every launch, even when the pack is already present, and removed in
        // onDestroy.
        assetPackManager.registerListener(assetPackListener = new AssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(AssetPackState assetPackState) {
                switch (assetPackState.status()) {
                    case AssetPackStatus.PENDING:
                        Log.d(TAG, "Pending");
                        break;
                    case AssetPackStatus.DOWNLOADING:
                        long downloaded = assetPackState.bytesDownloaded();
                        long totalSize = assetPackState.totalBytesToDownload();
                        // Computed in double arithmetic, e.g. 5,000,000 of 20,000,000 bytes logs
                        // "PercentDone=25.00".
                        double percent = 100.0 * downloaded / totalSize;
                        Log.d(TAG, "PercentDone=" + String.format("%.2f", percent));
                        break;
                    case AssetPackStatus.COMPLETED:
                        break;
                    case AssetPackStatus.FAILED:
                        Log.e(TAG, String.valueOf(assetPackState.errorCode()));
                        break;
                    case AssetPackStatus.CANCELED:
                        break;
                    case AssetPackStatus.WAITING_FOR_WIFI:
                        if (!waitForWifiConfirmationShown) {
                            // The dialog needs an Activity to display over; its result code is
                            // only logged.
                            assetPackManager.showCellularDataConfirmation(LoginActivity.this)
                                    .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                        @Override
                                        public void onSuccess(Integer resultCode) {
                                            if (resultCode == RESULT_OK) {
                                                Log.d(TAG, "Confirmation dialog has been accepted.");
                                            } else if (resultCode == RESULT_CANCELED) {
                                                Log.d(TAG, "Confirmation dialog has been denied by the user.");
                                            }
                                        }
                                    });
                            waitForWifiConfirmationShown = true;
                        }
                    case AssetPackStatus.NOT_INSTALLED:
                        // Asset pack is not downloaded yet.
                        break;
                    case AssetPackStatus.UNKNOWN:
                        Log.wtf(TAG, "Asset pack status unknown");

                }
            }
        });




        Button btnOk = new Button(this);
        btnOk.setText("Ok");
        btnOk.setOnClickListener(it -> {
            });

        Button btnCancel = new Button(this);
        btnCancel.setText("Cancel");
        btnCancel.setOnClickListener(it -> {
        });

        IronSource.init(this,"YOUR_IRONSOURCE_APP_KEY");
        IronSource.setConsent(true);
        // Loading starts here, before sign-in, so an ad may already be ready once the user signs
        // in.
        IronSource.loadInterstitial();

        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {

            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                // Each failed load immediately requests another load.
                IronSource.loadInterstitial();
            }

            @Override
            public void onInterstitialAdOpened() {
                // The progress dialog is dismissed only once the ad has actually opened.
                dialog.dismiss();
            }

            @Override
            public void onInterstitialAdClosed() {
                // Navigation to FrontStartPage happens only after the user closes the ad.
                startActivity(new Intent(LoginActivity.this,FrontStartPage.class));
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                // A failed show still moves on to FrontStartPage so the user is not left on this
                // screen.
                dialog.dismiss();
                startActivity(new Intent(LoginActivity.this,FrontStartPage.class));
            }

            @Override
            public void onInterstitialAdClicked() {

            }
        });



        // Choose authentication providers
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build(),
                new AuthUI.IdpConfig.GoogleBuilder().build(),
                new AuthUI.IdpConfig.FacebookBuilder().build());


        // Create and launch sign-in intent
        Intent signInIntent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setTosAndPrivacyPolicyUrls("http://app.example/terms-and-conditions/",
                        "http://app.example/privacy-policy/")
                .setAvailableProviders(providers)
                .setLogo(R.drawable.logoforlogin)
                .setTheme(R.style.LoginTheme)
                .setLockOrientation(true)
                .setIsSmartLockEnabled(false)
                .build();
        // The outcome arrives in signInLauncher's callback, which hands it to onSignInResult.
        signInLauncher.launch(signInIntent);

    }


    /**
     * Called after a successful sign-in; shows the ad if one is loaded, otherwise goes straight to
     * FrontStartPage.
     */
    public void onInterstitialReady() {
        if(IronSource.isInterstitialReady()) {
            dialog = new ProgressDialogMain().setProgressDialog(LoginActivity.this);
            // A Handler built without a Looper posts to the current thread, here the main thread;
            // the 2000 ms delay keeps the progress dialog on screen before the ad appears.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IronSource.showInterstitial("DefaultInterstitial");
                }
            }, 2000);
        } else
        {
            startActivity(new Intent(LoginActivity.this,FrontStartPage.class));
        }
    }






    @Override
    protected void onDestroy() {
        super.onDestroy();
        AssetPackManagerFactory.getInstance(getApplicationContext()).unregisterListener(assetPackListener);
    }

    /**
     * Initialised as a field so registration happens while the activity is constructed, before it
     * starts, as registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new FirebaseAuthUIActivityResultContract(), new ActivityResultCallback<FirebaseAuthUIAuthenticationResult>() {
                @Override
                public void onActivityResult(FirebaseAuthUIAuthenticationResult result) {
                    onSignInResult(result);
                }
            }

    );

    /**
     * Returns null when the pack has no location yet; otherwise joins the pack's assets folder
     * with the relative path.
     */
    private String getAbsoluteAssetPath(String packName, String relativeAssetPath)  {
        AssetPackManager assetPackManager =
                AssetPackManagerFactory.getInstance(getApplicationContext());
        AssetPackLocation packLocation = assetPackManager.getPackLocation(packName);

        if (packLocation == null) {
            return null;
        }

        String assetsFolderPath = packLocation.assetsPath();
        return FilenameUtils.concat(assetsFolderPath, relativeAssetPath);
    }

    /**
     * Only RESULT_OK leads on to the ad and the next screen; any other code keeps the user on this
     * screen.
     */
    private void onSignInResult(FirebaseAuthUIAuthenticationResult result) {
        IdpResponse response = result.getIdpResponse();
        if (result.getResultCode() == RESULT_OK) {
            // Successfully signed in
            onInterstitialReady();

        } else {
            // Sign in failed; log the cause when a response is available
            if (response!=null){
                Log.d("Error",response.getError().getCause() +"");
            }
        }
    }



}
