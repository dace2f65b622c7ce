/*
 * Styles a button with white text in the given typeface and a dark shadow of radius 2, offset one
 * pixel right and down.
 */
package com.solsadex.android.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.Button;

public class UIHelper {

    public static void applyFontFormatting(Button textView, Typeface typeface) {
        textView.setShadowLayer(2, 1, 1, Color.parseColor("#101010"));
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setTypeface(typeface);
    }
}
