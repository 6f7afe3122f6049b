// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the plug-in calls.
package com.google.android.gms.ads.initialization;

/** Handed to the completion listener; the plug-in reads nothing from it. */
public final class InitializationStatus {
}
