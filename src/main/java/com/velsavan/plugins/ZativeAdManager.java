package com.velsavan.plugins;

import android.app.Activity;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A singleton manager responsible for managing the lifecycle of all ZativeAd instances
 * and the AdMob SDK initialization.
 */
public final class ZativeAdManager {
    private static final String TAG = "ZativeAdManager";
    /**
     * Created eagerly when the class initializes.
     */
    private static final ZativeAdManager instance = new ZativeAdManager();
    /**
     * One ZativeAd per placement key. The concurrent map lets lookups and removals from different
     * threads go without extra locking.
     */
    private final Map<String, ZativeAd> adInstances = new ConcurrentHashMap<>();
    private volatile boolean isSdkInitialized = false;
    private ZativeAdManager() {}
    public static ZativeAdManager getInstance() {
        return instance;
    }

    /**
     * Destroys all resources associated with a specific ad instance and removes it from management.
     * Safe to call from native code.
     *
     * @param placementKey The unique key for the ad instance.
     */
    public void destroyAd(@NonNull final String placementKey) {
        // Removed before destroying, so a later getOrCreateAdInstance for the same key builds a
        // fresh instance.
        ZativeAd adToDestroy = adInstances.remove(placementKey);
        if (adToDestroy != null) {
            adToDestroy.destroyAd(true);
        }
    }

    /**
     * Gets an existing ZativeAd instance for a placement key or creates a new one if it doesn't exist.
     */
    public ZativeAd getOrCreateAdInstance(@NonNull final String placementKey, @NonNull final Activity activity) {
        // The activity is used only when the key is new. An existing instance keeps the Activity
        // it was created with.
        return adInstances.computeIfAbsent(placementKey, key -> {
            return new ZativeAd(key, activity);
        });
    }

    /**
     * Initializes the Google Mobile Ads SDK on the UI thread.
     * Does nothing once initialization has completed.
     */
    public void initializeSdk(@NonNull final Activity activity) {
        // The flag is set only in the completion callback, so calls made before completion each
        // call MobileAds.initialize again.
        if (isSdkInitialized) {
            return;
        }
        activity.runOnUiThread(() -> {
            try {
                // Enable hardware acceleration for the window
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            } catch (Exception ignored) {}

            // Given the application context, so the SDK holds no reference to the Activity.
            MobileAds.initialize(activity.getApplicationContext(),
                    (InitializationStatus status) -> {
                        isSdkInitialized = true;
                    });
        });
    }
}
