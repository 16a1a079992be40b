/*
 * Keeps one shared manager and makes a new one when the application context changes.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

/** Stand-in for Play Core's AssetPackManagerFactory: one manager per application. */
public class AssetPackManagerFactory {
    private static AssetPackManager instance;

    public static synchronized AssetPackManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new AssetPackManager(application);
        }
        return instance;
    }
}
