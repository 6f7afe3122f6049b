// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the plug-in calls.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a native ad's asset views. After setNativeAd, a tap on a registered asset view is the ad's
 * click; the first attachment to a window with an ad is its impression.
 */
public class NativeAdView extends FrameLayout {
    private final Map<String, View> assetViews = new HashMap<>();
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        this(context, null);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) { assetViews.put("Headline", view); }

    public void setBodyView(View view) { assetViews.put("Body", view); }

    public void setCallToActionView(View view) { assetViews.put("CallToAction", view); }

    public void setIconView(View view) { assetViews.put("Icon", view); }

    public void setStarRatingView(View view) { assetViews.put("StarRating", view); }

    public void setAdvertiserView(View view) { assetViews.put("Advertiser", view); }

    public void setMediaView(MediaView view) { assetViews.put("Media", view); }

    public void setNativeAd(NativeAd ad) {
        this.nativeAd = ad;
        for (View view : assetViews.values()) {
            if (view != null) view.setOnClickListener(v -> ad.reportClick());
        }
        if (isAttachedToWindow()) ad.reportImpression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) nativeAd.reportImpression();
    }
}
