package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for the IronSource ad SDK (an ad service, not rebuilt). Nothing loads and no ad is
 * ready unless a test's own call makes it so (the ...ForTest methods); a shown interstitial reports
 * opened then closed (or its show failed, when the test's call said so), a shown rewarded video its
 * reward and a shown offerwall its credits.
 */
public class IronSource {
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static OfferwallListener offerwallListener;
    private static boolean interstitialReady;
    private static boolean interstitialShowFails;
    private static int rewardAmount;
    private static int offerwallCredits;

    public static void init(Activity activity, String appKey) {
    }

    public static void setConsent(boolean consent) {
    }

    public static void setUserId(String id) {
    }

    public static void setDynamicUserId(String id) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    /** No banner ad is ever served, and no load-failed call is made from here. */
    public static void loadBanner(IronSourceBannerLayout banner, String placement) {
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /** Nothing loads, and no load-failed call is made from here. */
    public static void loadInterstitial() {
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial(String placement) {
        if (!interstitialReady) {
            return;
        }
        interstitialReady = false;
        if (interstitialShowFails) {
            interstitialShowFails = false;
            interstitialListener.onInterstitialAdShowFailed(new IronSourceError());
            return;
        }
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdClosed();
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardAmount > 0;
    }

    public static void showRewardedVideo(String placement) {
        if (rewardAmount == 0) {
            return;
        }
        Placement reward = new Placement(rewardAmount);
        rewardAmount = 0;
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdRewarded(reward);
        rewardedVideoListener.onRewardedVideoAdClosed();
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static boolean isOfferwallAvailable() {
        return offerwallCredits > 0;
    }

    public static void showOfferwall(String placement) {
        if (offerwallCredits == 0) {
            return;
        }
        int credits = offerwallCredits;
        offerwallCredits = 0;
        offerwallListener.onOfferwallOpened();
        offerwallListener.onOfferwallAdCredited(credits, credits, false);
        offerwallListener.onOfferwallClosed();
    }

    /** For tests only: the next interstitial is ready. */
    public static void makeInterstitialReadyForTest() {
        interstitialReady = true;
    }

    /** For tests only: the next interstitial is ready, but showing it fails. */
    public static void makeInterstitialReadyButFailingToShowForTest() {
        interstitialReady = true;
        interstitialShowFails = true;
    }

    /** For tests only: a rewarded video giving this many is available. */
    public static void makeRewardedVideoAvailableForTest(int amount) {
        rewardAmount = amount;
    }

    /** For tests only: an offerwall crediting this many is available. */
    public static void makeOfferwallAvailableForTest(int credits) {
        offerwallCredits = credits;
    }
}
