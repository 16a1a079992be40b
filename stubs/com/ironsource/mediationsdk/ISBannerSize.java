package com.ironsource.mediationsdk;

/** Stand-in for IronSource's banner sizes. */
public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
}
