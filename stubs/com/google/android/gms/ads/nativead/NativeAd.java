// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the plug-in calls.
// An ad holds its assets, so that the example and the tests build one to queue on the ad network.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Collections;
import java.util.List;

public final class NativeAd {
    private final String headline, body, callToAction, advertiser;
    private final Image icon;
    private final Double starRating;
    private final List<Image> images;
    private final MediaContent mediaContent;
    private final ResponseInfo responseInfo;
    private final AdValue paidValue;
    private AdListener adListener;
    private OnPaidEventListener paidEventListener;
    private boolean impressionReported;
    private boolean destroyed;

    /** Any asset may be null; paidValue is what the impression earns. */
    public NativeAd(String headline, String body, String callToAction, String advertiser, Image icon,
                    Double starRating, List<Image> images, MediaContent mediaContent,
                    ResponseInfo responseInfo, AdValue paidValue) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.icon = icon;
        this.starRating = starRating;
        this.images = images == null ? Collections.emptyList() : images;
        this.mediaContent = mediaContent;
        this.responseInfo = responseInfo;
        this.paidValue = paidValue;
    }

    public String getHeadline() { return headline; }

    public String getBody() { return body; }

    public String getCallToAction() { return callToAction; }

    public String getAdvertiser() { return advertiser; }

    public Image getIcon() { return icon; }

    public Double getStarRating() { return starRating; }

    public List<Image> getImages() { return images; }

    public MediaContent getMediaContent() { return mediaContent; }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidEventListener = listener;
    }

    public void destroy() {
        destroyed = true;
    }

    /** The loader hands on the AdListener of the request that this ad filled. */
    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    void reportClick() {
        if (!destroyed && adListener != null) adListener.onAdClicked();
    }

    /** One impression per ad, followed by what it earned. */
    void reportImpression() {
        if (destroyed || impressionReported) return;
        impressionReported = true;
        if (adListener != null) adListener.onAdImpression();
        if (paidEventListener != null && paidValue != null) paidEventListener.onPaidEvent(paidValue);
    }

    public static final class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() { return drawable; }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
