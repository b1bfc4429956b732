/*
 * Stand-in for com.google.android.gms.ads.AdSize (AdMob, play-services-ads, is not served here).
 * Only the members the app uses: BANNER, FULL_BANNER, getWidth(), getHeight(),
 * getWidthInPixels(Context), getHeightInPixels(Context). Sizes are in dp, as in the SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
