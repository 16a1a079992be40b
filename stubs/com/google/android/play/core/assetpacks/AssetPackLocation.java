package com.google.android.play.core.assetpacks;

/** Stand-in for Play Core's AssetPackLocation: where a fetched pack's assets lie. */
public class AssetPackLocation {
    private final String assetsPath;

    AssetPackLocation(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String assetsPath() {
        return assetsPath;
    }
}
