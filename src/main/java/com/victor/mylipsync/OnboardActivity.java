/*
 * Runs the onboarding screen. It shows a TradPlus native banner and an ironSource banner and
 * preloads an ironSource interstitial. On the continue tap it either shows that interstitial after
 * a two-second countdown dialog or goes straight to FirstStepStart. Every path to FirstStepStart
 * first destroys the ironSource banner. The interstitial listener's callbacks share the dialog
 * field set by onInterstitialReady.
 */
package com.victor.mylipsync;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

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

public class OnboardActivity extends AppCompatActivity {

    TPNativeBanner tpNativeBanner;
    ViewGroup adContainer;
    /**
     * Assigned only in the ready branch of onInterstitialReady, and dismissed when the
     * interstitial opens or fails to show.
     */
    AlertDialog dialog;
    IronSourceBannerLayout banner;
    Button continueBtnSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_activity);

        continueBtnSecond = findViewById(R.id.continueBtnSecond);
        continueBtnSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInterstitialReady();
            }
        });

        adContainer = findViewById(R.id.native_banner);
        tpNativeBanner = new TPNativeBanner(this);
        tpNativeBanner.setAdListener(new BannerAdListener() {
            @Override
            public void onAdLoadFailed(TPAdError tpAdError) { }
            @Override public void onAdLoaded(TPAdInfo tpAdInfo) { }
            @Override public void onAdImpression(TPAdInfo tpAdInfo) {}
            @Override public void onAdClicked(TPAdInfo tpAdInfo) { }
            @Override public void onAdClosed(TPAdInfo tpAdInfo) { }
        });
        adContainer.addView(tpNativeBanner);
        // The banner is added to its container before loading, so the ad renders in place when it
        // arrives; the listener callbacks take no action.
        tpNativeBanner.loadAd("YOUR_TRADPLUS_NATIVE_BANNER_AD_UNIT_ID");

        ConstraintLayout constraintLayout = findViewById(R.id.bannerContainer);

        banner = IronSource.createBanner(this, ISBannerSize.BANNER);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 makes the banner the container's first child, drawn beneath its other children,
        // at full width and its own height.
        constraintLayout.addView(banner, 0, layoutParams);
        banner.setBannerListener(new BannerListener() {
            @Override public void onBannerAdLoaded() { banner.setVisibility(View.VISIBLE); }
            @Override public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                // A failed load requests the same placement again at once, with no delay or count.
                IronSource.loadBanner(banner,"DefaultBanner");
            }

            @Override public void onBannerAdClicked() { }
            @Override public void onBannerAdScreenPresented() { }
            @Override public void onBannerAdScreenDismissed() { }
            @Override public void onBannerAdLeftApplication() { }
        });
        IronSource.loadBanner(banner,"DefaultBanner");


        // Loading starts when the screen is created, so the ad may already be ready by the
        // continue tap; a failed load triggers a new load from the listener below.
        IronSource.loadInterstitial();
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {IronSource.loadInterstitial();}
            @Override public void onInterstitialAdOpened() {dialog.dismiss();}
            @Override public void onInterstitialAdClosed() { IronSource.destroyBanner(banner);startActivity(new Intent(OnboardActivity.this, FirstStepStart.class));}
            @Override public void onInterstitialAdShowSucceeded() {}
            // If the ad cannot be shown, the countdown dialog is closed and the flow takes the
            // same exit as a closed ad.
            @Override public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {dialog.dismiss();IronSource.destroyBanner(banner);startActivity(new Intent(OnboardActivity.this, FirstStepStart.class));}

            @Override public void onInterstitialAdReady() {}
            @Override public void onInterstitialAdClicked() {}
        });

    }

    /**
     * Returns without calling super, so the back action never finishes this screen.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Checks readiness at tap time. When the ad is ready, it shows the countdown dialog and
     * schedules showInterstitial 2000 ms later, matching the dialog's 2000 ms timer. Otherwise it
     * skips the ad and navigates immediately.
     */
    public void onInterstitialReady() {
        if (IronSource.isInterstitialReady()) {
            dialog = new ProgressDialogMain().setProgressDialog(OnboardActivity.this);
            // The no-argument Handler posts to the calling thread's looper, here the main thread
            // running the click.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    IronSource.showInterstitial("DefaultInterstitial");
                }
            },2000);
        } else {
            IronSource.destroyBanner(banner); startActivity(new Intent(OnboardActivity.this, FirstStepStart.class));}
    }
    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ironSource banner may already have been destroyed on the navigation path.
        tpNativeBanner.onDestroy();
        IronSource.destroyBanner(banner);
    }
}
