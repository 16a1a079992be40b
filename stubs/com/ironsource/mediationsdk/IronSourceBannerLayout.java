package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/** Stand-in for IronSource's banner: a View that stays empty, since no ad ever loads. */
public class IronSourceBannerLayout extends FrameLayout {
    IronSourceBannerLayout(Activity activity) {
        super(activity);
    }

    public void setBannerListener(BannerListener listener) {
    }
}
