package com.velsavan.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;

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
    static final String LAYOUT = "zative_native_ad";
    Activity activity;
    final List<String> messages = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    ZativeAd ad(String key) {
        ZativeAd ad = ZativeAdManager.getInstance().getOrCreateAdInstance(key, activity);
        ad.setTestListener((method, data) -> messages.add(method + " " + data));
        return ad;
    }

    /** Queues an ad for the unit as the ad network would, and loads it in static-image mode. */
    ZativeAd loaded(String key, int showCloseDelaySecond, int canCloseDelaySecond) {
        AdLoader.queueNativeAd(key, nativeAd(key));
        ZativeAd ad = ad(key);
        ad.loadAd(key, LAYOUT, 1, 0, showCloseDelaySecond, canCloseDelaySecond, 0, false, false);
        idle();
        return ad;
    }

    static NativeAd nativeAd(String key) {
        NativeAd.Image image = new NativeAd.Image(new ColorDrawable(Color.BLUE));
        ColorDrawable mainImage = new ColorDrawable(Color.RED);
        return new NativeAd("Headline " + key, "Body", "Install", "Advertiser", image, 4.5, List.of(image),
                () -> mainImage, new ResponseInfo("response-" + key,
                new AdapterResponseInfo("source-1", "AdMob Network", "AdMobAdapter", "instance-1", "Default")),
                new AdValue(1, "USD", 1500));
    }

    <T extends View> T view(int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadFillsTheLayoutAndReportsTheResponseInfo() {
        String key = "unit-load";
        NativeAd queued = nativeAd(key);
        AdLoader.queueNativeAd(key, queued);
        ZativeAd ad = ZativeAdManager.getInstance().getOrCreateAdInstance(key, activity);
        ad.setTestListener((method, data) -> messages.add(method + " " + data));
        ad.loadAd(key, LAYOUT, 1, 0, 0, 0, 0, false, false);
        idle();

        assertEquals(List.of("OnAdLoaded {\"responseId\":\"response-unit-load\",\"adSourceId\":\"source-1\","
                + "\"adSourceName\":\"AdMob Network\",\"adapterClassName\":\"AdMobAdapter\","
                + "\"adSourceInstanceId\":\"instance-1\",\"adSourceInstanceName\":\"Default\"}"), messages);
        ad.showAd(0, 0, 300, 250);
        idle();
        assertEquals("Headline unit-load", this.<TextView>view(R.id.ad_headline).getText().toString());
        assertEquals("Install", this.<TextView>view(R.id.ad_call_to_action).getText().toString());
        assertSame(queued.getImages().get(0).getDrawable(), this.<ImageView>view(R.id.ad_image).getDrawable());
        assertEquals(View.GONE, view(R.id.ad_media).getVisibility());
        assertEquals(View.GONE, view(R.id.ad_time_group).getVisibility());
    }
}
