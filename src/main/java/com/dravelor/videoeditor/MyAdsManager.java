package com.dravelor.videoeditor;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdSize;

/**
 * Ad helpers shared by the screens that show banners.
 */
public class MyAdsManager {

    /**
     * The AdMob anchored banner size for the full width of this screen, in dp.
     */
    public static AdSize getAdSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int adWidth = (int) (metrics.widthPixels / metrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }
}
