/*
 * Application subclass that runs once per process before any activity starts. It configures the
 * Kochava tracker with an app GUID, initializes the TradPlus ad SDK, then initializes the Facebook
 * SDK and activates app-event logging.
 */
package com.victor.mylipsync;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.kochava.base.Tracker;
import com.tradplus.ads.open.TradPlusSdk;

public class MyLipSync extends Application {
    private static final String TAG = "MyLipSync";

    @Override
    public void onCreate() {
        super.onCreate();


        Tracker.Configuration configuration =
                new Tracker.Configuration(getApplicationContext())
                        .setAppGuid("YOUR_KOCHAVA_APP_GUID");
        Tracker.configure(configuration);

        //Tradplus
        TradPlusSdk.initSdk(getApplicationContext(), "YOUR_TRADPLUS_APP_ID");

        // The Facebook SDK is initialized before activateApp, so the logger has a set-up SDK to
        // report to.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }
}
