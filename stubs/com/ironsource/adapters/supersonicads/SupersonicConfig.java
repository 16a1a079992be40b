package com.ironsource.adapters.supersonicads;

/** Stand-in for IronSource's offerwall configuration. */
public class SupersonicConfig {
    private static final SupersonicConfig CONFIG = new SupersonicConfig();

    public static SupersonicConfig getConfigObj() {
        return CONFIG;
    }

    /**
     * Ignored here; IronSource uses it to choose client-side offerwall credit callbacks.
     */
    public void setClientSideCallbacks(boolean clientSideCallbacks) {
    }
}
