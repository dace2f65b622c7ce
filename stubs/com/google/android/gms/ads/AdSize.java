/*
 * Stand-in for AdMob's ad sizes (the ad service is not rebuilt): the standard banner, 320x50 dp.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
