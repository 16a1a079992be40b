package com.tradplus.ads.base.bean;

/** Stand-in for TradPlus's ad info (no ad is ever served). */
public class TPAdInfo {
}
