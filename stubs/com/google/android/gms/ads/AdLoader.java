// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the plug-in calls.
// It also plays the ad network: queueNativeAd stores an ad that the next load for its unit gets.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public final class AdLoader {
    private static final Map<String, Queue<NativeAd>> NETWORK = new ConcurrentHashMap<>();

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /** The ad network's side: the next load for adUnitId is filled with nativeAd. */
    public static void queueNativeAd(String adUnitId, NativeAd nativeAd) {
        NETWORK.computeIfAbsent(adUnitId, key -> new ArrayDeque<>()).add(nativeAd);
    }

    /** Answers on the main thread: the next queued ad for the unit, or a no-fill error. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Queue<NativeAd> queued = NETWORK.get(builder.adUnitId);
            NativeAd nativeAd = queued == null ? null : queued.poll();
            if (nativeAd == null) {
                if (builder.adListener != null) {
                    builder.adListener.onAdFailedToLoad(new LoadAdError("No fill for ad unit " + builder.adUnitId + "."));
                }
                return;
            }
            nativeAd.setAdListener(builder.adListener);
            if (builder.nativeAdListener != null) builder.nativeAdListener.onNativeAdLoaded(nativeAd);
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /** The options shape what a real network sends; the queued ads are taken as they are. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
