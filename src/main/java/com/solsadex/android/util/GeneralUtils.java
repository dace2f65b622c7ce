package com.solsadex.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.solsadex.android.engine.io.FilesManagerImpl;

import java.util.List;
import java.util.Locale;

public class GeneralUtils {
    private static final String PLAY_STORE = "com.android.vending";

    /**
     * Applies the language the player chose (setting "language", saved by
     * LanguageChooserActivity) to the context's resources; without one the device's stays.
     */
    public static void loadLanguage(Context context) {
        FilesManagerImpl filesManager = new FilesManagerImpl(context);
        String language = filesManager.readSetting("language", "");
        filesManager.release();
        if (language.equals("")) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The package of the named game under this app's publisher prefix, e.g. "ftmmorpg" from
     * com.belteza.ftmmorpg gives com.belteza.ftmmorpg.
     */
    public static String getGamePackage(Context context, String game) {
        String own = context.getPackageName();
        return own.substring(0, own.lastIndexOf('.') + 1) + game;
    }

    public static boolean isBlackBerry() {
        return "BlackBerry".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String join(List<String> parts, String separator) {
        return TextUtils.join(separator, parts);
    }

    // Questions about the Google Play store on the device.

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
