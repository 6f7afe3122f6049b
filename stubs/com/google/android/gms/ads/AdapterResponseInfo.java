// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the plug-in calls.
package com.google.android.gms.ads;

/** The ad source whose adapter filled a request. */
public final class AdapterResponseInfo {
    private final String adSourceId, adSourceName, adapterClassName, adSourceInstanceId, adSourceInstanceName;

    public AdapterResponseInfo(String adSourceId, String adSourceName, String adapterClassName,
                               String adSourceInstanceId, String adSourceInstanceName) {
        this.adSourceId = adSourceId;
        this.adSourceName = adSourceName;
        this.adapterClassName = adapterClassName;
        this.adSourceInstanceId = adSourceInstanceId;
        this.adSourceInstanceName = adSourceInstanceName;
    }

    public String getAdSourceId() { return adSourceId; }

    public String getAdSourceName() { return adSourceName; }

    public String getAdapterClassName() { return adapterClassName; }

    public String getAdSourceInstanceId() { return adSourceInstanceId; }

    public String getAdSourceInstanceName() { return adSourceInstanceName; }
}
