package com.solsadex.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Questions about the Google Play store on the device.
 */
public class GeneralUtils2 {
    private static final String PLAY_STORE = "com.android.vending";

    public static boolean isGooglePlayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalledFromGooglePlay(Context context) {
        return PLAY_STORE.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}
