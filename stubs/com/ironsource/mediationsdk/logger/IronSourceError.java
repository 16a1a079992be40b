package com.ironsource.mediationsdk.logger;

/** Stand-in for IronSource's error report; only a show that a test's own call makes fail gives one. */
public class IronSourceError {
}
