/*
 * Runs one scripted session of the plug-in from the command line. main turns its arguments into
 * system properties, runs the nested Run test through JUnit, prints each failure's trace and exits
 * with 0 or 1. Run builds an Activity and initialises the SDK through ZativeAdManager. It queues
 * one native ad for the chosen unit and loads it, and a test listener posts showAd once OnAdLoaded
 * arrives. After the main looper runs, it prints the shown texts, taps the call to action, steps
 * the clock until the close button opens and then taps it.
 */
package com.velsavan.plugins.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.velsavan.plugins.R;
import com.velsavan.plugins.ZativeAd;
import com.velsavan.plugins.ZativeAdManager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays a Unity game's side of the plug-in, under Robolectric with its Activity in place of Unity's.
 * Arguments, each optional: adUnitId layoutName showCloseDelaySecond canCloseDelaySecond x y width height.
 */
public class UnityExample {
    /**
     * Indexed like the arguments: 0 ad unit id, 1 layout name, 2 showCloseDelaySecond, 3
     * canCloseDelaySecond, 4 to 7 x, y, width and height; with no arguments the ad is 320 by 400
     * at the top left.
     */
    private static final String[] DEFAULTS = {"example/native", "zative_native_ad", "3", "5", "0", "0", "320", "400"};

    public static void main(String[] args) {
        // Robolectric loads the run in its own class loader: the arguments cross as system properties.
        for (int i = 0; i < args.length; i++) System.setProperty("example.arg" + i, args[i]);
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Robolectric leaves its main thread running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * DEFAULTS[index] is evaluated even when the property is set, so index must lie in 0 to 7.
     */
    static String arg(int index) {
        return System.getProperty("example.arg" + index, DEFAULTS[index]);
    }

    /**
     * A non-numeric argument throws NumberFormatException here.
     */
    static int intArg(int index) {
        return Integer.parseInt(arg(index));
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void play() {
            // setup() takes the Activity through create, start and resume, so its window's decor
            // view exists for the lookups below.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ZativeAdManager.getInstance().initializeSdk(activity);
            ZativeAd ad = ZativeAdManager.getInstance().getOrCreateAdInstance("ZativeAdExample", activity);

            // The ad network's side: one ad for the unit.
            NativeAd.Image image = new NativeAd.Image(new ColorDrawable(Color.rgb(40, 120, 200)));
            // Queued under arg(0) before loadAd, so the loader's poll for that unit finds it
            // instead of answering with no fill.
            AdLoader.queueNativeAd(arg(0), new NativeAd("Tower Stacker", "Stack floors as high as you dare.",
                    "Install", "Velsavan Games", null, 4.5, List.of(image), image::getDrawable,
                    new ResponseInfo("example-response-1", new AdapterResponseInfo("example-source-1",
                            "AdMob Network", "ExampleAdapter", "example-instance-1",
                            "AdMob (default)")),
                    new AdValue(3, "USD", 1500)));

            // As a Unity script: show the ad once it has loaded.
            Handler unity = new Handler(Looper.getMainLooper());
            // The listener sees every message but acts only on OnAdLoaded. Posting the show puts
            // it behind the load callback on the main looper rather than inside it.
            ad.setTestListener((method, data) -> {
                if (method.equals("OnAdLoaded")) {
                    unity.post(() -> ad.showAd(intArg(4), intArg(5), intArg(6), intArg(7)));
                }
            });
            int canCloseDelaySecond = intArg(3);
            // The 0 after the 1 keeps static-image mode, as in ZativeAdTest's loaded helper; the
            // three zero and false values after the delays are left at their defaults.
            ad.loadAd(arg(0), arg(1), 1, 0, intArg(2), canCloseDelaySecond, 0, false, false);
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // Runs the posted SDK initialisation, the loader's answer and the posted showAd, in
            // that order.
            looper.idle();
            if (ad.state != ZativeAd.AdState.SHOWING) return; // the messages above say why

            View screen = activity.getWindow().getDecorView();
            TextView callToAction = screen.findViewById(R.id.ad_call_to_action);
            System.out.println("headline: " + ((TextView) screen.findViewById(R.id.ad_headline)).getText());
            System.out.println("body: " + ((TextView) screen.findViewById(R.id.ad_body)).getText());
            System.out.println("call to action: " + callToAction.getText());

            // As a player: tap the call to action, wait for the close button, then tap it.
            callToAction.performClick();
            TextView remaining = screen.findViewById(R.id.ad_time_remaining);
            View close = screen.findViewById(R.id.ad_time_close);
            // At most canCloseDelaySecond + 1 one-second steps, stopping early once the button is
            // clickable; with the default 5 that is up to six countdown lines.
            for (int second = 0; second <= canCloseDelaySecond && !close.isClickable(); second++) {
                if (remaining.isShown()) System.out.println("countdown: " + remaining.getText());
                looper.idleFor(Duration.ofSeconds(1));
            }
            // With no close delay nothing is checked or tapped.
            if (canCloseDelaySecond <= 0) return;
            assertTrue("the close button never became clickable", close.isClickable());
            close.performClick();
            // Runs whatever the close tap posted to the main looper.
            looper.idle();
        }
    }
}
