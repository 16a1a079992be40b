package com.kochava.base;

import android.content.Context;

/** Stand-in for the Kochava tracking SDK (a tracking service, not rebuilt): it records nothing. */
public class Tracker {
    public static void configure(Configuration configuration) {
    }

    public static class Configuration {
        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            return this;
        }
    }
}
