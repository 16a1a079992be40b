package com.tradplus.ads.open.nativead;

import android.content.Context;
import android.widget.FrameLayout;

import com.tradplus.ads.open.banner.BannerAdListener;

/**
 * Stand-in for TradPlus's native banner (an ad service, not rebuilt): a View that stays empty;
 * nothing loads, and no load-failed call is made from loadAd.
 */
public class TPNativeBanner extends FrameLayout {
    public TPNativeBanner(Context context) {
        super(context);
    }

    public void setAdListener(BannerAdListener listener) {
    }

    public void loadAd(String adUnitId) {
    }

    /** Nothing was loaded, so there is nothing to release. */
    public void onDestroy() {
    }
}
