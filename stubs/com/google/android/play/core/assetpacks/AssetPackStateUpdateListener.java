package com.google.android.play.core.assetpacks;

/** Stand-in for Play Core's listener of asset pack state updates. */
public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
