/*
 * Entry screen with two banner ads and a continue button that leads on to SecondStepStart.
 * onCreate loads a TradPlus native banner and an IronSource banner, starts an interstitial load
 * and registers its listener. The continue button calls onInterstitialReady. If an interstitial is
 * ready, it opens a progress dialog and shows the ad two seconds later. Otherwise it destroys the
 * banner and moves on at once. The dialog and banner fields tie the click path to the listener
 * callbacks, which dismiss the dialog and perform the same destroy-and-navigate step when the ad
 * closes or fails to show.
 */
package com.victor.mylipsync;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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

public class FirstStepStart extends AppCompatActivity implements View.OnClickListener{

    private Button cntBtn;
    /**
     * Created in onCreate and destroyed before each navigation to SecondStepStart and again in
     * onDestroy.
     */
    IronSourceBannerLayout banner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_first_step_start);

        // adContainer and tpNativeBanner are fields declared further down so onDestroy can release
        // the banner.
        adContainer = findViewById(R.id.native_banner);
        tpNativeBanner = new TPNativeBanner(this);

        // Every callback is empty, so a failed native load is neither retried nor reported.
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
        // The view is attached before loadAd so the ad renders inside the container once it
        // arrives.
        adContainer.addView(tpNativeBanner);
        tpNativeBanner.loadAd("7D74636C3470BB15D6A5736F89932DDB");

        cntBtn = findViewById(R.id.continueBtnSecond);
        // The activity itself implements View.OnClickListener, so clicks are routed to onClick
        // below.
        cntBtn.setOnClickListener(FirstStepStart.this);

        ConstraintLayout bannerContainer = findViewById(R.id.bannerContainer);
        banner = IronSource.createBanner(this,ISBannerSize.BANNER);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 makes the banner the first child of the container, at full width and content
        // height.
        bannerContainer.addView(banner,0,layoutParams);

        // The listener is set before the loadBanner call below so the first load result reaches
        // it.
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                // A failed load immediately requests another one with the same placement name,
                // with no delay or attempt limit.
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

        topAppBar = findViewById(R.id.toolbar);
        // The navigation icon click is deliberately handled with an empty body, so it does
        // nothing.
        topAppBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        topAppBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int menu_item = item.getItemId();
                // Only the "more" item signs the user out. Any other item falls through and is
                // still reported as handled.
                if(menu_item==R.id.more){
                    // Signing out happens before LoginActivity starts, so that screen sees no
                    // current Firebase user.
                    FirebaseAuth.getInstance().signOut();
                    startActivity(new Intent(FirstStepStart.this,LoginActivity.class));
                }
                return true;
            }
        });

        // The load starts before the listener is attached. The listener is registered through the
        // static IronSource API rather than on a view.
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
                // Each load failure triggers a new load, so an ad can still become ready before
                // the user taps continue.
                IronSource.loadInterstitial();
            }

            /**
             * Invoked when the Interstitial ad view has opened.
             */
            @Override
            public void onInterstitialAdOpened() {
                // Closes the progress dialog that onInterstitialReady opened before calling
                // showInterstitial.
                dialog.dismiss();
            }

            /**
             * Invoked when the Interstitial ad view is about to be closed.
             */
            @Override
            public void onInterstitialAdClosed() {
                // The banner is released before leaving, as on every path that starts
                // SecondStepStart.
                IronSource.destroyBanner(banner);
                startActivity(new Intent(FirstStepStart.this,SecondStepStart.class));

            }

            /**
             * Invoked when the Interstitial could not be shown.
             * @param ironSourceError - An object which represents the reason of show failure.
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                // A failed show still dismisses the dialog and continues to the next screen, so
                // the user is not left on the progress dialog.
                dialog.dismiss();
                IronSource.destroyBanner(banner);
                startActivity(new Intent(FirstStepStart.this,SecondStepStart.class));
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

    @Override
    protected void onResume() {
        super.onResume();
        // IronSource is told about the activity's resume and pause so it can track the foreground
        // activity.
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    /**
     * Assigned only in onInterstitialReady, on the path where an ad is ready.
     */
    AlertDialog dialog;
    /**
     * Decides how the continue button proceeds. With an ad ready, it shows a dialog now and the ad
     * after a 2000 ms delay, and the listener then handles navigation. With no ad ready, it
     * navigates directly.
     */
    public void onInterstitialReady(){
        if(IronSource.isInterstitialReady()){
            dialog = new ProgressDialogMain().setProgressDialog(this);
            // The no-argument Handler binds to the calling thread's Looper. Here that is the main
            // thread, because this runs from a click.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 2000 ms after the dialog appears, so a tap at time 0 shows the ad at
                    // about 2 s.
                    IronSource.showInterstitial("DefaultInterstitial");
                }
            },2000);

        }else{
            // With no ad ready, the banner is destroyed and SecondStepStart starts right away,
            // skipping the dialog.
            IronSource.destroyBanner(banner);
            startActivity(new Intent(FirstStepStart.this,SecondStepStart.class));
        }
    }

    Toolbar topAppBar;
    @Override
    public void onClick(View v) {
        // Only the continue button is handled. Clicks from any other view are ignored.
        if(v.getId()==R.id.continueBtnSecond){
            onInterstitialReady();
        }
    }

    TPNativeBanner tpNativeBanner;
    ViewGroup adContainer;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both banner ads when the activity is destroyed.
        tpNativeBanner.onDestroy();
        IronSource.destroyBanner(banner);
    }

    /**
     * super is not called, so the back button has no effect on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
