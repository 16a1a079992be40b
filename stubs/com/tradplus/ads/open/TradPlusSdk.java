package com.tradplus.ads.open;

import android.content.Context;

/** Stand-in for the TradPlus ad SDK set-up (an ad service, not rebuilt). */
public class TradPlusSdk {
    public static void initSdk(Context context, String appId) {
    }
}
