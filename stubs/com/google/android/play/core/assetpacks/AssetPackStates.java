package com.google.android.play.core.assetpacks;

import java.util.Map;

/** Stand-in for Play Core's AssetPackStates: the state of each asked-for pack. */
public class AssetPackStates {
    private final Map<String, AssetPackState> packStates;

    AssetPackStates(Map<String, AssetPackState> packStates) {
        this.packStates = packStates;
    }

    public Map<String, AssetPackState> packStates() {
        return packStates;
    }
}
