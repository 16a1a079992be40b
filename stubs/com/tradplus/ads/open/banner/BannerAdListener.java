package com.tradplus.ads.open.banner;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

/** Stand-in for TradPlus's banner listener. */
public interface BannerAdListener {
    void onAdLoaded(TPAdInfo info);

    void onAdLoadFailed(TPAdError error);

    void onAdClicked(TPAdInfo info);

    void onAdImpression(TPAdInfo info);

    void onAdClosed(TPAdInfo info);
}
