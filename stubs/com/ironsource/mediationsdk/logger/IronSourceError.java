package com.ironsource.mediationsdk.logger;

/** Stand-in for IronSource's error report; no ad call fails here, so none is made. */
public class IronSourceError {
}
