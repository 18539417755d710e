// Stand-in for the Crashlytics crash-report kit: the crash-report service is not available here, so it reports nothing.
package com.crashlytics.android;

/**
 * The crash-report kit handed to Fabric.with.
 */
public class Crashlytics {
}
