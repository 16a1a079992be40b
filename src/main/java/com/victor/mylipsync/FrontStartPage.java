/*
 * Start page with a terms text containing clickable links, two banner ads and a "get started"
 * button that leads on to OnboardActivity. onCreate loads a TradPlus native banner and an
 * IronSource banner, starts an interstitial load and registers its listener. Tapping the button
 * calls onInterstitialReady. With an ad ready, it shows a progress dialog and the interstitial two
 * seconds later. Otherwise it destroys the banner and opens OnboardActivity at once. The dialog
 * and banner fields connect that path to the listener callbacks, which dismiss the dialog and move
 * on when the ad closes or fails to show.
 */
package com.victor.mylipsync;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.nativead.TPNativeBanner;

public class FrontStartPage extends AppCompatActivity {
    private Button getStarted;

    /**
     * Initialised when the activity object is constructed, before onCreate runs.
     */
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private TextView terms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_front_start_page);

        getStarted = findViewById(R.id.getStarted);
        terms = findViewById(R.id.terms);
        // LinkMovementMethod lets link spans inside the terms text respond to taps.
        terms.setMovementMethod(LinkMovementMethod.getInstance());

        adContainer = findViewById(R.id.native_banner);
        tpNativeBanner = new TPNativeBanner(this);

        // Every callback is empty, so native banner failures are not retried.
        tpNativeBanner.setAdListener(new BannerAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {

            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {

            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {

            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {

            }
        });
        // Added before loadAd so the ad renders inside the container.
        adContainer.addView(tpNativeBanner);
        tpNativeBanner.loadAd("7D74636C3470BB15D6A5736F89932DDB");

        getStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the click to onInterstitialReady, which chooses between showing an ad and
                // navigating directly.
                onInterstitialReady();
            }
        });

        ConstraintLayout bannerContainer = findViewById(R.id.bannerContainer);
        banner = IronSource.createBanner(this,ISBannerSize.BANNER);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 places the banner first in the container, at full width and content height.
        bannerContainer.addView(banner,0,layoutParams);

        // Set before the loadBanner call below so the first load result is delivered here.
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                // Reveals the banner only after a successful load.
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                // Each failure immediately requests another load with the same placement name.
                IronSource.loadBanner(banner,"DefaultBanner");
            }

            @Override
            public void onBannerAdClicked() {

            }

            @Override
            public void onBannerAdScreenPresented() {

            }

            @Override
            public void onBannerAdScreenDismissed() {

            }

            @Override
            public void onBannerAdLeftApplication() {

            }
        });
        IronSource.loadBanner(banner,"DefaultBanner");

        // The load starts before the listener is attached. Callbacks arrive through the static
        // IronSource API.
        IronSource.loadInterstitial();
        IronSource.setInterstitialListener(new InterstitialListener() {
            /**
             * Invoked when the interstitial ad is ready to be shown after load function was called.
             */
            @Override
            public void onInterstitialAdReady() {
            }

            /**
             * Invoked when load Interstitial is failed.
             * @param ironSourceError - An object which represents the reason of load failure.
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                // Retries on every load failure, so an ad may still be ready by the time the
                // button is tapped.
                IronSource.loadInterstitial();
            }

            /**
             * Invoked when the Interstitial ad view has opened.
             */
            @Override
            public void onInterstitialAdOpened() {
                // Dismisses the dialog opened in onInterstitialReady just before the ad was shown.
                dialog.dismiss();
            }

            /**
             * Invoked when the Interstitial ad view is about to be closed.
             */
            @Override
            public void onInterstitialAdClosed() {
                // The banner is destroyed on every path that opens OnboardActivity.
                IronSource.destroyBanner(banner);
                startActivity(new Intent(FrontStartPage.this,OnboardActivity.class));

            }

            /**
             * Invoked when the Interstitial could not be shown.
             * @param ironSourceError - An object which represents the reason of show failure.
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                // A failed show still dismisses the dialog and continues, so the user is not stuck
                // behind it.
                dialog.dismiss();
                IronSource.destroyBanner(banner);
                startActivity(new Intent(FrontStartPage.this,OnboardActivity.class));
            }

            /**
             * Invoked when the end user clicked on the interstitial ad.
             */
            @Override
            public void onInterstitialAdClicked() {
            }
            @Override
            public void onInterstitialAdShowSucceeded() {
            }

        });

    }

    /**
     * Assigned only when an interstitial is ready, just before the delayed show.
     */
    AlertDialog dialog;
    /**
     * With an ad ready, it shows a dialog and posts showInterstitial 2000 ms later, and the
     * listener then navigates. With no ad ready, it navigates to OnboardActivity immediately.
     */
    public void onInterstitialReady(){
        if(IronSource.isInterstitialReady()){
            dialog = new ProgressDialogMain().setProgressDialog(this);
            // The no-argument Handler uses the calling thread's Looper, which is the main thread
            // for a click.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IronSource.showInterstitial("DefaultInterstitial");
                }
            },2000);
        }else{
            IronSource.destroyBanner(banner);
            // With no ad ready, the dialog and delay are skipped entirely.
            startActivity(new Intent(FrontStartPage.this,OnboardActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume and pause to IronSource so it tracks which activity is in the
        // foreground.
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    TPNativeBanner tpNativeBanner;
    ViewGroup adContainer;
    IronSourceBannerLayout banner;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both banner ads when the activity is destroyed.
        tpNativeBanner.onDestroy();
        IronSource.destroyBanner(banner);
    }

    /**
     * super is not called, so the back button has no effect here.
     */
    @Override
    public void onBackPressed() {
    }
}
