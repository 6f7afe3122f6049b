/*
 * Loads one AdMob native ad into a layout chosen by name, shows it as an overlay on the activity
 * window, and reports each step to a Unity object named by the tag. loadAd inflates the layout
 * once and caches its views in an AdViewHolder. It then starts an AdLoader on the UI thread, and
 * the loader's callback fills the views and moves state to LOADED. showAd attaches the cached root
 * to the decor view at the given pixel bounds and starts the close-button countdown, and destroyAd
 * detaches it and releases the ad. State, the view holder and the countdown handler are shared by
 * these calls, and every event leaves through sendMessageToUnity, which also feeds an optional
 * test listener.
 */
package com.velsavan.plugins;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to manage the lifecycle and display of a single Google AdMob Native Ad.
 */
public final class ZativeAd {
    /**
     * Set once in the static block from whether the UnityPlayer class can be loaded; when false,
     * messages go only to the test listener.
     */
    private static final boolean IS_UNITY_ENVIRONMENT;

    /**
     * An interface for tests to receive communication intended for Unity.
     */
    public interface ITestListener {
        /**
         * Receives the same method name and payload that would be passed to UnitySendMessage, and
         * is called on the UI thread.
         */
        void onSendMessage(String methodName, String message);
    }
    /**
     * Null unless setTestListener was called; it is read on the UI thread inside
     * sendMessageToUnity.
     */
    private ITestListener testListener;
    // Ad instances and configuration
    private NativeAd ad;
    /**
     * Root view inflated from the named layout and kept across loads, so a later loadAd with a
     * different layout name still reuses the first layout.
     */
    private ViewGroup adParentView;
    /**
     * Set together with adParentView and never cleared, so it is non-null whenever adParentView
     * is.
     */
    private AdViewHolder viewHolder;
    private LayoutInflater inflater;
    /**
     * Screen bounds in pixels from the system display metrics, computed on the first showAd and
     * reused afterwards.
     */
    private Rect screenRect;

    /**
     * Mapped from imageScaleMode in loadAd: 0 gives FIT_CENTER, 1 gives CENTER_INSIDE, and any
     * other value gives CENTER_CROP.
     */
    private ImageView.ScaleType requestedImageScaleType;
    /**
     * When true, the ad's MediaContent fills the MediaView; when false, only the first static
     * image is shown in adImage.
     */
    private boolean isSupportMedia = true;
    private boolean isDebug = false;

    /**
     * Delay after showAd before the close icon fades to full opacity; a value of zero or less
     * schedules no fade.
     */
    private int showCloseDelayMillis;
    /**
     * Delay after showAd before the close icon gets a click listener that destroys the ad; a value
     * of zero or less schedules no listener.
     */
    private int enableCloseDelayMillis;
    /**
     * countdownSeconds is reset to this value on each showAd, so the timer restarts when the ad is
     * shown again.
     */
    private int initialCountdownSeconds;
    /**
     * Decremented once a second by updateTimerTextRunnable until it reaches zero.
     */
    private int countdownSeconds;
    /**
     * Main-looper handler created by setupCountdown. Null means the current ad has no countdown,
     * and showAd checks this before posting the timer runnables. Nulling it also stops the timer
     * from reposting itself.
     */
    private Handler countdownHandler;

    // State and identifiers
    public enum AdState { NONE, LOADING, LOADED, SHOWING }
    /**
     * Volatile because loadAd and showAd read and set it on the caller's thread, while the UI
     * thread and SDK callbacks write it too.
     */
    public volatile AdState state = AdState.NONE;
    private final String TAG;
    /**
     * Same value as TAG; it is the receiving GameObject name for every UnitySendMessage call, so
     * the tag must match an object in the scene.
     */
    private final String UNITY_GAME_OBJECT_NAME;
    /**
     * Weak, so this object does not keep the activity alive; each entry point returns or reports a
     * failure once the reference has been cleared.
     */
    private final WeakReference<Activity> unityActivityRef;

    // Runnables
    private final Runnable showCloseButtonRunnable;
    private final Runnable enableCloseButtonRunnable;
    private final Runnable updateTimerTextRunnable;

    // View holder for cached views
    private static class AdViewHolder {
        /**
         * Filled by createAndCacheViewHolder; a field is null when the layout has no view with
         * that id.
         */
        NativeAdView adView;
        TextView headlineView, bodyView, callToActionView, advertiserView, timeRemainingText;
        ImageView iconView, adImage, timeClose;
        MediaView mediaView;
        RatingBar ratingBar;
        LinearLayout timeGroup;
    }

    /**
     * Builds the three countdown runnables once, so the same instances can be posted and later
     * removed from countdownHandler.
     */
    public ZativeAd(@NonNull String tag, @NonNull Activity activity) {
        this.TAG = tag;
        this.UNITY_GAME_OBJECT_NAME = tag;
        this.unityActivityRef = new WeakReference<>(activity);

        // Posted after showCloseDelayMillis. It fades the close icon from the 0.4 alpha set by
        // showAd to full over 300 ms and tells Unity the ad can be closed. It does not make the
        // icon clickable.
        this.showCloseButtonRunnable = () -> {
            AdViewHolder holder = getViewHolder();
            if (holder != null && holder.timeClose != null) {
                holder.timeClose.animate().alpha(1.0f).setDuration(300).start();
                sendMessageToUnity("OnAdCanClose", "");
            }
        };

        // Posted after enableCloseDelayMillis. Once it runs, a tap on the close icon destroys the
        // ad and sends OnAdDestroyed. setOnClickListener also makes the view clickable again,
        // undoing the setClickable(false) from showAd.
        this.enableCloseButtonRunnable = () -> {
            AdViewHolder holder = getViewHolder();
            if (holder != null && holder.timeClose != null) {
                holder.timeClose.setOnClickListener(v -> destroyAd(true));
            }
        };

        // Updates the label and reposts itself every second while countdownSeconds is positive.
        // Starting from 15, it shows 15 down to 1 and hides the label on the next run. It stops
        // early once countdownHandler is nulled, because nothing reposts it then.
        this.updateTimerTextRunnable = new Runnable() {
            @Override
            public void run() {
                AdViewHolder holder = getViewHolder();
                if (holder != null && holder.timeRemainingText != null && countdownSeconds > 0) {
                    holder.timeRemainingText.setText(String.format(Locale.US, "%ds remaining", countdownSeconds));
                    countdownSeconds--;
                    if (countdownHandler != null) countdownHandler.postDelayed(this, 1000);
                } else {
                    if (holder != null && holder.timeRemainingText != null) holder.timeRemainingText.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Removes every pending runnable from the handler, so the previous ad's timer, fade and
     * click-enable callbacks cannot fire after it is replaced or destroyed. It then nulls the
     * handler so showAd skips the countdown.
     */
    private void cancelAndDestroyCountdown() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
    }

    /**
     * Looks each view up once. ad_image and ad_media must exist in the layout, because loadAd sets
     * their scale type without a null check.
     */
    private AdViewHolder createAndCacheViewHolder(NativeAdView adView) {
        AdViewHolder holder = new AdViewHolder();
        holder.adView = adView;
        holder.headlineView = adView.findViewById(R.id.ad_headline);
        holder.bodyView = adView.findViewById(R.id.ad_body);
        holder.callToActionView = adView.findViewById(R.id.ad_call_to_action);
        holder.iconView = adView.findViewById(R.id.ad_app_icon);
        holder.adImage = adView.findViewById(R.id.ad_image);
        holder.mediaView = adView.findViewById(R.id.ad_media);
        holder.ratingBar = adView.findViewById(R.id.ad_stars);
        holder.advertiserView = adView.findViewById(R.id.ad_advertiser);
        holder.timeGroup = adView.findViewById(R.id.ad_time_group);
        holder.timeRemainingText = adView.findViewById(R.id.ad_time_remaining);
        holder.timeClose = adView.findViewById(R.id.ad_time_close);
        // The holder is also stored as the view's tag, but this class reads it back only through
        // the viewHolder field.
        adView.setTag(holder);
        return holder;
    }

    private Activity getActivity() {
        return unityActivityRef.get();
    }

    private AdViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Destroys the ad and its resources. Safe to call from native code.
     * @param isSendingMessage Whether to send a completion message back to Unity.
     */
    public void destroyAd(boolean isSendingMessage) {
        // Returns early only when nothing was loaded or requested; a LOADING state with no ad yet
        // still passes, so it is reset to NONE.
        if (state == AdState.NONE && this.ad == null) {
            return;
        }

        Activity activity = getActivity();
        // With no activity the UI work cannot be posted, so the state and the ad are left as they
        // are.
        if (activity == null) return;

        // Runs the view removal and handler cleanup on the UI thread that owns them; adParentView
        // itself is kept for reuse by the next load.
        activity.runOnUiThread(() -> {
            if (adParentView != null && adParentView.getParent() != null) {
                ((ViewGroup) adParentView.getParent()).removeView(adParentView);
            }
            cancelAndDestroyCountdown();
            if (ad != null) {
                ad.destroy();
                ad = null;
            }

            state = AdState.NONE;

            if (isSendingMessage) {
                sendMessageToUnity("OnAdDestroyed", "");
            }
        });
    }
    /**
     * Records the delays and scale mode on the caller's thread, then does all view and SDK work on
     * the UI thread; the result arrives later as OnAdLoaded or OnAdFailedToLoad. A call made while
     * LOADING is ignored, but a call in LOADED or SHOWING starts a new load whose ad replaces the
     * current one. paddingTop is in pixels and only takes effect when the layout is first
     * inflated.
     */
    public void loadAd(String adUnitId, String layoutName, int mediaAspectRatio, int imageScaleMode,
                       int showCloseDelaySecond, int canCloseDelaySecond,
                       int paddingTop, boolean isSupportMedia, boolean isDebug) {
        this.isDebug = isDebug;
        if (this.state == AdState.LOADING) {
            return;
        }
        // Set before the UI work is posted, so a call made in the meantime sees LOADING and
        // returns.
        this.state = AdState.LOADING;

        Activity activity = getActivity();
        if (activity == null) {
            sendMessageToUnity("OnAdFailedToLoad", "Activity is null");
            this.state = AdState.NONE;
            return;
        }
        if (imageScaleMode == 0) {
            this.requestedImageScaleType = ImageView.ScaleType.FIT_CENTER;
        } else if (imageScaleMode == 1) {
            this.requestedImageScaleType = ImageView.ScaleType.CENTER_INSIDE;
        } else {
            this.requestedImageScaleType = ImageView.ScaleType.CENTER_CROP;
        }
        // Example: showCloseDelaySecond 5 and canCloseDelaySecond 10 give 5000 and 10000 ms, both
        // measured from the moment showAd posts them.
        this.showCloseDelayMillis = showCloseDelaySecond * 1000;
        this.enableCloseDelayMillis = canCloseDelaySecond * 1000;
        this.isSupportMedia = isSupportMedia;
        activity.runOnUiThread(() -> {
            // The layout is inflated once and reused for later loads
            if (this.adParentView == null) {
                // Looks the layout up by name at run time; a result of 0 means no layout of that
                // name exists in the package.
                int layoutResourceId = activity.getResources().getIdentifier(layoutName, "layout", activity.getPackageName());
                if (layoutResourceId == 0) {
                    sendMessageToUnity("OnAdFailedToLoad", "Layout resource '" + layoutName + ".xml' not found.");
                    this.state = AdState.NONE;
                    return;
                }

                if (inflater == null) {
                    inflater = LayoutInflater.from(activity);
                }
                // Inflated with no parent, so showAd can attach it to the decor view with its own
                // FrameLayout params.
                this.adParentView = (ViewGroup) inflater.inflate(layoutResourceId, null);

                NativeAdView foundAdView = adParentView.findViewById(R.id.native_ad_view);
                if (foundAdView == null) {
                    // Cleared so the next loadAd tries inflation again instead of reusing a root
                    // that has no NativeAdView.
                    this.adParentView = null;
                    sendMessageToUnity("OnAdFailedToLoad", "CRITICAL: NativeAdView with ID 'native_ad_view' not found in layout '" + layoutName + ".xml'.");
                    this.state = AdState.NONE;
                    return;
                }

                // Shifts the ad_layout child down by setting its top margin to paddingTop; this is
                // skipped when ad_layout is absent or its parent gives it plain LayoutParams.
                if (paddingTop > 0) {
                    LinearLayout contentRoot = foundAdView.findViewById(R.id.ad_layout);
                    if (contentRoot != null) {
                        ViewGroup.LayoutParams layoutParams = contentRoot.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutParams;
                            mlp.topMargin = paddingTop;
                            contentRoot.setLayoutParams(mlp);
                        }
                    }
                }

                this.viewHolder = createAndCacheViewHolder(foundAdView);
            }
            // Applied on every load, since the scale mode may differ from the previous call even
            // when the layout is reused.
            this.viewHolder.adImage.setScaleType(this.requestedImageScaleType);
            this.viewHolder.mediaView.setImageScaleType(this.requestedImageScaleType);

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setMediaAspectRatio(mediaAspectRatio)
                    .build();

            AdLoader.Builder builder = new AdLoader.Builder(activity, adUnitId)
                    .withNativeAdOptions(adOptions);

            // Replaces any earlier ad and destroys it with its countdown, so only one native ad is
            // held at a time.
            builder.forNativeAd(nativeAd -> {
                if (this.ad != null) this.ad.destroy();
                cancelAndDestroyCountdown();
                this.ad = nativeAd;

                // Reports each paid event to Unity as JSON with valueMicros, precision and
                // currencyCode; a JSON error drops that event without sending a message.
                this.ad.setOnPaidEventListener(adValue -> {
                    try {
                        JSONObject paidEventData = new JSONObject();
                        paidEventData.put("valueMicros", adValue.getValueMicros());
                        paidEventData.put("precision", adValue.getPrecisionType());
                        paidEventData.put("currencyCode", adValue.getCurrencyCode());
                        sendMessageToUnity("OnAdPaid", paidEventData.toString());
                    } catch (JSONException e) {
                    }
                });

                // Any exception while filling the views, such as a dereferenced missing view, is
                // reported as OnAdFailedToLoad and resets state, while the new ad stays held in
                // this.ad.
                try {
                    populateNativeAdView(nativeAd, this.viewHolder);

                    // A countdown is set up when either delay is positive. Otherwise the timer row
                    // is hidden and countdownHandler stays null from the cleanup above, so showAd
                    // posts nothing.
                    if (showCloseDelayMillis > 0 || enableCloseDelayMillis > 0) {
                        setupCountdown(this.viewHolder);
                        if (this.viewHolder.timeGroup != null) this.viewHolder.timeGroup.setVisibility(View.VISIBLE);
                    } else {
                        if (this.viewHolder.timeGroup != null) this.viewHolder.timeGroup.setVisibility(View.GONE);
                    }

                    // Payload for OnAdLoaded. It stays an empty object when the SDK gives no
                    // response info, and holds only responseId when no loaded adapter is reported.
                    JSONObject adInfo = new JSONObject();
                    ResponseInfo responseInfo = this.ad.getResponseInfo();
                    if (responseInfo != null) {
                        adInfo.put("responseId", responseInfo.getResponseId());
                        final AdapterResponseInfo loadedAdapter = responseInfo.getLoadedAdapterResponseInfo();
                        if(loadedAdapter != null) {
                            adInfo.put("adSourceId", loadedAdapter.getAdSourceId());
                            adInfo.put("adSourceName", loadedAdapter.getAdSourceName());
                            adInfo.put("adSourceName", loadedAdapter.getAdSourceName());
                            adInfo.put("adapterClassName", loadedAdapter.getAdapterClassName());
                            adInfo.put("adSourceInstanceId", loadedAdapter.getAdSourceInstanceId());
                            adInfo.put("adSourceInstanceName", loadedAdapter.getAdSourceInstanceName());
                        }
                    }

                    // LOADED is set only after the views are filled, so showAd cannot attach a
                    // half-populated view.
                    this.state = AdState.LOADED;
                    sendMessageToUnity("OnAdLoaded", adInfo.toString());
                } catch (Exception e) {

                    sendMessageToUnity("OnAdFailedToLoad", "Layout inflation or view population failed. Check XML IDs.");
                    this.state = AdState.NONE;
                }
            });

            // A load failure resets state to NONE so loadAd can be retried; clicks and impressions
            // are forwarded to Unity with an empty payload.
            builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            state = AdState.NONE;

                            sendMessageToUnity("OnAdFailedToLoad", loadAdError.getMessage());
                        }

                        @Override
                        public void onAdClicked() { sendMessageToUnity("OnAdClicked", ""); }

                        @Override
                        public void onAdImpression() { sendMessageToUnity("OnAdImpression", ""); }
                    }).build()
                    .loadAd(new AdRequest.Builder().build());
        });
    }

    /**
     * The listener receives every message sent to Unity, including when no UnityPlayer class is
     * present; passing null stops forwarding.
     */
    public void setTestListener(ITestListener listener) {
        this.testListener = listener;
    }

    /**
     * Checks state on the caller's thread and sets SHOWING before posting, so a second call gets
     * OnAdFailedToShow because state is no longer LOADED. The offsets and size are pixels relative
     * to the decor view's top-left corner.
     */
    public void showAd(int offsetX, int offsetY, int width, int height) {
        if (state != AdState.LOADED) {
            sendMessageToUnity("OnAdFailedToShow", "Ad is not loaded. Current state: " + state);
            return;
        }
        if(state == AdState.SHOWING) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            sendMessageToUnity("OnAdFailedToShow", "Activity is null.");
            destroyAd(true); // Clean up if we can't show
            return;
        }
        state = AdState.SHOWING;
        activity.runOnUiThread(() -> {
            ViewGroup container = (ViewGroup) activity.getWindow().getDecorView();
            // Detaches the root first, since a view that already has a parent cannot be added to
            // another.
            if(adParentView.getParent() != null) {
                ((ViewGroup) adParentView.getParent()).removeView(adParentView);
            }

            // Example: offsets 100,200 with size 300x250 give the rect 100,200,400,450, which is
            // then tested against the screen bounds.
            Rect adRect = new Rect(offsetX, offsetY, offsetX + width, offsetY + height);
            if (screenRect == null) {
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                screenRect = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            }

            // Only a placement with no overlap at all is refused; an ad that is partly off-screen
            // is still added.
            if (!Rect.intersects(adRect, screenRect)) {
                String errorMessage = String.format(Locale.US, "Ad placement is entirely off-screen. AdRect: %s, ScreenRect: %s",
                        adRect.toShortString(), screenRect.toShortString());
                sendMessageToUnity("OnAdFailedToShow", errorMessage);
                destroyAd(true);
                return;
            }

            // The decor view is a FrameLayout, so leftMargin and topMargin place the ad at the
            // requested offsets.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.leftMargin = offsetX;
            layoutParams.topMargin = offsetY;
            container.addView(adParentView, layoutParams);


            // Restarts the countdown on each show: the close icon returns to dimmed and
            // unclickable, the timer text reappears, and the runnables are posted again, with the
            // label updating at once.
            if (countdownHandler != null) {
                countdownSeconds = initialCountdownSeconds;
                AdViewHolder holder = getViewHolder();
                if (holder != null && holder.timeClose != null) {
                    holder.timeClose.setClickable(false);
                    holder.timeClose.setAlpha(0.4f);
                    holder.timeRemainingText.setVisibility(View.VISIBLE);
                }

                if(showCloseDelayMillis > 0) countdownHandler.postDelayed(showCloseButtonRunnable, showCloseDelayMillis);
                if(enableCloseDelayMillis > 0) countdownHandler.postDelayed(enableCloseButtonRunnable, enableCloseDelayMillis);
                countdownHandler.post(updateTimerTextRunnable);
            }
        });
    }

    /**
     * Registers each asset view with the NativeAdView, then fills or hides it depending on whether
     * the ad supplies that asset. The headline is set unconditionally, while the other text views
     * are hidden for null or empty text.
     */
    private void populateNativeAdView(NativeAd nativeAd, AdViewHolder holder) {
        holder.adView.setHeadlineView(holder.headlineView);
        holder.adView.setBodyView(holder.bodyView);
        holder.adView.setCallToActionView(holder.callToActionView);
        holder.adView.setIconView(holder.iconView);
        holder.adView.setStarRatingView(holder.ratingBar);
        holder.adView.setAdvertiserView(holder.advertiserView);

        holder.headlineView.setText(nativeAd.getHeadline());

        setTextAndVisibility(holder.bodyView, nativeAd.getBody());
        setTextAndVisibility(holder.callToActionView, nativeAd.getCallToAction());
        setTextAndVisibility(holder.advertiserView, nativeAd.getAdvertiser());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageDrawable(icon.getDrawable());
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        Double starRating = nativeAd.getStarRating();
        if (starRating != null) {
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.ratingBar.setRating(starRating.floatValue());
        } else {
            holder.ratingBar.setVisibility(View.GONE);
        }
        // Both image views start hidden, so an asset missing from this ad does not leave the
        // previous ad's image visible.
        holder.adImage.setVisibility(View.GONE);
        holder.mediaView.setVisibility(View.GONE);

        MediaContent mediaContent = nativeAd.getMediaContent();
        // With media support, the MediaView shows the content and adImage also gets the main image
        // when there is one; without it, only the first entry from getImages is shown.
        if (this.isSupportMedia) {
            if (mediaContent != null) {
                holder.mediaView.setMediaContent(mediaContent);
                holder.mediaView.setVisibility(View.VISIBLE);
                holder.adView.setMediaView(holder.mediaView);

                Drawable mainImage = mediaContent.getMainImage();
                if (mainImage != null) {
                    holder.adImage.setImageDrawable(mainImage);
                    holder.adImage.setVisibility(View.VISIBLE);
                }
            }
        } else {
            List<NativeAd.Image> images = nativeAd.getImages();
            if (!images.isEmpty() && images.get(0) != null) {
                holder.adImage.setVisibility(View.VISIBLE);
                holder.adImage.setImageDrawable(images.get(0).getDrawable());
            }
        }

        // Binds the ad only after every asset view has been registered and filled.
        holder.adView.setNativeAd(nativeAd);
    }

    /**
     * Posts to the UI thread, so messages arrive after the caller returns; with no activity the
     * message is dropped.
     */
    private void sendMessageToUnity(String functionName, String data) {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            if (testListener != null) {
                testListener.onSendMessage(functionName, data);
            }

            if (IS_UNITY_ENVIRONMENT) {
                UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, functionName, data);
            }
        });
    }

    private void setTextAndVisibility(TextView textView, String text) {
        if (text != null && !text.isEmpty()) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs for each loaded ad that has a close delay. The timer always starts at 15 seconds,
     * whatever the two close delays are, and showAd is what posts the runnables.
     */
    private void setupCountdown(AdViewHolder holder) {
        countdownHandler = new Handler(Looper.getMainLooper());

        final int totalDelaySeconds = 15;
        this.initialCountdownSeconds = totalDelaySeconds;
        this.countdownSeconds = totalDelaySeconds;

        // ad_time_close and ad_time_remaining must exist here; if either is missing, the exception
        // is caught in loadAd's callback and reported as a load failure.
        holder.timeClose.setVisibility(View.VISIBLE);
        holder.timeClose.setAlpha(0.4f);
        holder.timeClose.setClickable(false);
        holder.timeRemainingText.setVisibility(View.VISIBLE);
        holder.timeRemainingText.setText(String.format(Locale.US, "%ds remaining", this.countdownSeconds));
    }

    static {
        // Probes for the Unity player class once when this class loads, so the same code also runs
        // without Unity and then reports only to the test listener.
        boolean unity = false;
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            unity = true;
        } catch (ClassNotFoundException ignored) {}
        IS_UNITY_ENVIRONMENT = unity;
    }
}
