/*
 * Supplies a typeface: the platform default, the asset fonts/default.ttf, or a choice between them
 * by the locale's language.
 */
package com.solsadex.android.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontChooser {

    public static Typeface getDefaultFont(Context aContext) {
        return Typeface.DEFAULT;
    }

    public static Typeface getCustomFont(Context aContext) {
        return Typeface.createFromAsset(aContext.getAssets(), "fonts/default.ttf");
    }

    public static Typeface getCustomFontOnlyForEnglish(Context aContext) {
        String language = aContext.getResources().getConfiguration().locale.getLanguage();
        // Any English locale, such as en_GB, reports "en" and gets the asset font; every other
        // language gets Typeface.DEFAULT.
        return language.equals("en") ? getCustomFont(aContext) : getDefaultFont(aContext);
    }
}
