/*
 * Robolectric tests for ZativeAd and ZativeAdManager, driven through the SDK classes. Each test
 * queues ads with AdLoader.queueNativeAd, loads and shows them through the plug-in, then runs the
 * main looper with idle or advance. It then checks the decor view's asset views and the "method
 * data" strings that the test listener collects in messages. Timers in the ad only fire when
 * advance moves the looper's clock, so each countdown assertion follows an exact number of
 * seconds.
 */
package com.velsavan.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each test has its own placement key, used as its ad unit id too: the manager outlives a test. */
@RunWith(RobolectricTestRunner.class)
public class ZativeAdTest {
    /**
     * The layout resource passed to every load; a name with no resource gives OnAdFailedToLoad
     * instead.
     */
    static final String LAYOUT = "zative_native_ad";
    Activity activity;
    /**
     * Each entry is the method, a space, then the data, so a message without data reads like
     * "OnAdDestroyed " with its trailing space.
     */
    final List<String> messages = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * getOrCreateAdInstance hands back the live instance for a key, so calling ad again on a key
     * replaces that instance's listener.
     */
    ZativeAd ad(String key) {
        ZativeAd ad = ZativeAdManager.getInstance().getOrCreateAdInstance(key, activity);
        ad.setTestListener((method, data) -> messages.add(method + " " + data));
        return ad;
    }

    /** Queues an ad for the unit as the ad network would, and loads it in static-image mode. */
    ZativeAd loaded(String key, int showCloseDelaySecond, int canCloseDelaySecond) {
        // The ad must be queued before the loader's posted answer runs, and that answer only runs
        // inside idle().
        AdLoader.queueNativeAd(key, nativeAd(key));
        ZativeAd ad = ad(key);
        ad.loadAd(key, LAYOUT, 1, 0, showCloseDelaySecond, canCloseDelaySecond, 0, false, false);
        idle();
        return ad;
    }

    /**
     * The headline carries the key so an assertion can tell which ad filled. Icon and images share
     * one blue Image, and the media content returns a red drawable. AdValue(1, "USD", 1500)
     * becomes the OnAdPaid JSON in impressionPaidValueAndClickReachUnity.
     */
    static NativeAd nativeAd(String key) {
        NativeAd.Image image = new NativeAd.Image(new ColorDrawable(Color.BLUE));
        ColorDrawable mainImage = new ColorDrawable(Color.RED);
        return new NativeAd("Headline " + key, "Body", "Install", "Advertiser", image, 4.5, List.of(image),
                () -> mainImage, new ResponseInfo("response-" + key,
                new AdapterResponseInfo("source-1", "AdMob Network", "AdMobAdapter", "instance-1", "Default")),
                new AdValue(1, "USD", 1500));
    }

    <T extends View> T view(int id) {
        // Searches the whole decor view and returns null once the ad view has been removed, as the
        // destroy test relies on.
        return activity.getWindow().getDecorView().findViewById(id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs every message that falls due within the given seconds, which is how the countdown's
     * delayed steps fire.
     */
    static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void loadFillsTheLayoutAndReportsTheResponseInfo() {
        String key = "unit-load";
        NativeAd queued = nativeAd(key);
        AdLoader.queueNativeAd(key, queued);
        ZativeAd ad = ad(key);
        // With both delays 0 there is no countdown, which is why ad_time_group is GONE below.
        ad.loadAd(key, LAYOUT, 1, 0, 0, 0, 0, false, false);
        idle();

        // The response id comes from ResponseInfo and the five other fields from its loaded
        // AdapterResponseInfo, in this key order.
        assertEquals(List.of("OnAdLoaded {\"responseId\":\"response-unit-load\",\"adSourceId\":\"source-1\","
                + "\"adSourceName\":\"AdMob Network\",\"adapterClassName\":\"AdMobAdapter\","
                + "\"adSourceInstanceId\":\"instance-1\",\"adSourceInstanceName\":\"Default\"}"), messages);
        ad.showAd(0, 0, 300, 250);
        idle();
        assertEquals("Headline unit-load", this.<TextView>view(R.id.ad_headline).getText().toString());
        assertEquals("Install", this.<TextView>view(R.id.ad_call_to_action).getText().toString());
        // In static-image mode ad_image gets the first image's own drawable and the MediaView
        // stays GONE.
        assertSame(queued.getImages().get(0).getDrawable(), this.<ImageView>view(R.id.ad_image).getDrawable());
        assertEquals(View.GONE, view(R.id.ad_media).getVisibility());
        assertEquals(View.GONE, view(R.id.ad_time_group).getVisibility());
    }

    @Test
    public void initializeSdkDoesNothingOnceTheSdkHasInitialised() {
        int accelerated = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // The flag is cleared first so that the assertion below can only pass if initializeSdk
        // sets it.
        activity.getWindow().clearFlags(accelerated); // Robolectric's window starts with it
        ZativeAdManager.getInstance().initializeSdk(activity);
        // The flag is set at once, before the looper runs.
        assertEquals(accelerated, activity.getWindow().getAttributes().flags & accelerated);
        // Lets MobileAds' posted completion run; after it, a second initializeSdk must leave the
        // new window's flag clear.
        idle();
        Activity later = Robolectric.buildActivity(Activity.class).setup().get();
        later.getWindow().clearFlags(accelerated);
        ZativeAdManager.getInstance().initializeSdk(later);
        idle();
        assertEquals(0, later.getWindow().getAttributes().flags & accelerated);
    }

    @Test
    public void onePlacementKeyKeepsOneAdUntilTheManagerDestroysIt() {
        ZativeAd ad = loaded("unit-manager", 0, 0);
        assertSame(ad, ZativeAdManager.getInstance().getOrCreateAdInstance("unit-manager", activity));
        messages.clear();
        ZativeAdManager.getInstance().destroyAd("unit-manager");
        idle();
        // A destroy through the manager reaches Unity with empty data, and the key then yields a
        // new instance.
        assertEquals(List.of("OnAdDestroyed "), messages);
        assertNotSame(ad, ZativeAdManager.getInstance().getOrCreateAdInstance("unit-manager", activity));
    }

    @Test
    public void loadFailuresReachUnityAndALoadInFlightDropsTheNext() {
        ZativeAd missing = ad("unit-missing-layout");
        missing.loadAd("unit-missing-layout", "no_such_layout", 1, 0, 0, 0, 0, false, false);
        idle();
        ZativeAd ad = ad("unit-no-fill");
        ad.loadAd("unit-no-fill", LAYOUT, 1, 0, 0, 0, 0, false, false);
        idle();
        // The missing layout is reported with its resource file name. With nothing queued, the
        // loader's no-fill text comes through unchanged, in the order the loads were run.
        assertEquals(List.of("OnAdFailedToLoad Layout resource 'no_such_layout.xml' not found.",
                "OnAdFailedToLoad No fill for ad unit unit-no-fill."), messages);

        messages.clear();
        AdLoader.queueNativeAd("unit-no-fill", nativeAd("unit-no-fill"));
        // Only one ad is queued, so if the second load were not dropped it would get a no-fill and
        // messages would hold two entries.
        ad.loadAd("unit-no-fill", LAYOUT, 1, 0, 0, 0, 0, false, false);
        ad.loadAd("unit-no-fill", LAYOUT, 1, 0, 0, 0, 0, false, false);
        idle();
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).startsWith("OnAdLoaded {\"responseId\":\"response-unit-no-fill\""));
    }

    @Test
    public void mediaModePaddingAndScaleTypeReachTheViews() {
        String key = "unit-media";
        NativeAd queued = nativeAd(key);
        AdLoader.queueNativeAd(key, queued);
        ZativeAd ad = ad(key);
        // The 1 in fourth place selects media mode, 24 becomes ad_layout's top margin and true
        // gives CENTER_INSIDE.
        ad.loadAd(key, LAYOUT, 1, 1, 0, 0, 24, true, false);
        idle();
        ad.showAd(0, 0, 300, 250);
        idle();

        MediaView media = view(R.id.ad_media);
        ImageView image = view(R.id.ad_image);
        assertEquals(View.VISIBLE, media.getVisibility());
        assertSame(queued.getMediaContent().getMainImage(), image.getDrawable());
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, image.getScaleType());
        // The scale type has to reach the ImageView inside the MediaView, not just ad_image.
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, ((ImageView) media.getChildAt(0)).getScaleType());
        assertEquals(24, ((ViewGroup.MarginLayoutParams) view(R.id.ad_layout).getLayoutParams()).topMargin);
    }

    @Test
    public void showPlacesOnlyALoadedAdThatIsOnTheScreen() {
        ZativeAd ad = ad("unit-show");
        ad.showAd(0, 0, 300, 250);
        idle();
        // A show before any load is refused and names the current state.
        assertEquals(List.of("OnAdFailedToShow Ad is not loaded. Current state: NONE"), messages);

        // A negative x is accepted while part of the ad stays on screen: x and y become the
        // margins, and width and height the size.
        loaded("unit-show", 0, 0).showAd(-100, 20, 300, 250);
        idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view(R.id.native_ad_view).getLayoutParams();
        assertEquals(List.of(-100, 20, 300, 250), List.of(params.leftMargin, params.topMargin, params.width, params.height));

        loaded("unit-off-screen", 0, 0);
        messages.clear();
        ad("unit-off-screen").showAd(320, 0, 300, 250);
        idle();
        // Robolectric's screen is 320 by 470, so x = 320 puts the ad's left edge on the screen's
        // right edge, which counts as entirely off-screen; the refused ad is then destroyed.
        assertEquals(List.of("OnAdFailedToShow Ad placement is entirely off-screen. AdRect: [320,0][620,250], "
                + "ScreenRect: [0,0][320,470]", "OnAdDestroyed "), messages);
    }

    @Test
    public void closeCountdownOpensTheCloseButtonAfterItsDelaysAndRestartsOnTheNextShow() {
        // Trace with show delay 2 and can-close delay 4: at 0 s "15s remaining" and alpha 0.4, and
        // at 1 s "14s". At 2 s OnAdCanClose arrives and the alpha is 1. A tap makes the button
        // unclickable for 2 s, and after 15 s in all the text is GONE.
        ZativeAd ad = loaded("unit-countdown", 2, 4);
        ad.showAd(0, 0, 300, 250);
        idle();
        TextView remaining = view(R.id.ad_time_remaining);
        ImageView close = view(R.id.ad_time_close);
        assertEquals("15s remaining", remaining.getText().toString());
        assertEquals(0.4f, close.getAlpha(), 0);
        advance(1);
        assertEquals("14s remaining", remaining.getText().toString());
        assertFalse(messages.contains("OnAdCanClose "));
        advance(1);
        assertTrue(messages.contains("OnAdCanClose "));
        assertEquals(1f, close.getAlpha(), 0);
        close.performClick();
        assertFalse(close.isClickable());
        advance(2);
        assertTrue(close.isClickable());
        advance(11);
        assertEquals(View.GONE, remaining.getVisibility());

        messages.clear();
        close.performClick();
        idle();
        assertEquals(List.of("OnAdDestroyed "), messages);
        // A fresh load and show restarts the countdown at 15 s with the button unclickable again.
        loaded("unit-countdown", 2, 4).showAd(0, 0, 300, 250);
        idle();
        assertEquals("15s remaining", remaining.getText().toString());
        assertEquals(View.VISIBLE, remaining.getVisibility());
        assertFalse(close.isClickable());

        advance(1); // loading again while it shows drops the old countdown
        // An old countdown started 1 s earlier would send OnAdCanClose at the next second; its
        // absence after advance(1) shows it was dropped, and the text counts from the new show.
        loaded("unit-countdown", 2, 4).showAd(0, 0, 300, 250);
        idle();
        advance(1);
        assertEquals("14s remaining", remaining.getText().toString());
        assertFalse(messages.contains("OnAdCanClose "));
    }

    @Test
    public void destroyRemovesTheShownAdAndIsSilentWhenIdle() {
        // Destroying an instance that never loaded sends nothing to Unity.
        ad("unit-idle").destroyAd(true);
        idle();
        assertEquals(List.of(), messages);
        ZativeAd ad = loaded("unit-destroy", 0, 0);
        ad.showAd(0, 0, 300, 250);
        idle();
        messages.clear();
        ad.destroyAd(true);
        idle();
        assertEquals(List.of("OnAdDestroyed "), messages);
        assertNull(view(R.id.native_ad_view));
        assertEquals(ZativeAd.AdState.NONE, ad.state);
    }

    @Test
    public void impressionPaidValueAndClickReachUnity() {
        ZativeAd ad = loaded("unit-events", 0, 0);
        messages.clear();
        ad.showAd(0, 0, 300, 250);
        idle();
        // Attaching the ad view reports the impression and then the paid value. The tap on a
        // registered asset view reports the click, and OnAdLoaded was cleared beforehand.
        view(R.id.ad_call_to_action).performClick();
        idle();
        assertEquals(List.of("OnAdImpression ", "OnAdPaid {\"valueMicros\":1500,\"precision\":1,\"currencyCode\":\"USD\"}",
                "OnAdClicked "), messages);
    }

    @Test
    public void messagesReachUnityAndTheListenerOnTheUiThread() throws InterruptedException {
        ZativeAd ad = ad("unit-messages");
        List<Thread> threads = new ArrayList<>();
        // Replaces the message-collecting listener with one that records the calling thread.
        ad.setTestListener((method, data) -> threads.add(Thread.currentThread()));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures System.out so the line UnityPlayer prints can be read; the finally block
        // restores it even when an assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            Thread unity = new Thread(() -> ad.showAd(0, 0, 300, 250));
            unity.start();
            unity.join();
            // After join nothing has been delivered, so showAd called from another thread only
            // posts its message; the idle below delivers it on the main thread.
            assertTrue(threads.isEmpty());
            idle();
        } finally {
            System.setOut(out);
        }
        assertEquals(List.of(Looper.getMainLooper().getThread()), threads);
        // The placement key is the game object Unity receives, followed by the method and its
        // data.
        assertEquals("UnitySendMessage unit-messages OnAdFailedToShow Ad is not loaded. Current state: NONE",
                printed.toString().trim());
    }
}
