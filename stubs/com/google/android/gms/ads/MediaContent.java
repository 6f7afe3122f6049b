// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the plug-in calls.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

/** An ad's media; here its main image. */
public interface MediaContent {
    Drawable getMainImage();
}
