package com.fenrivo.mmo.client;

import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.TextUtil;

/**
 * Text helpers shared by the client's views.
 */
public class ClientHelper {

    /**
     * Shortens big values: 9999 and below show in full, 12345 shows "12k" and 2500000 "2m".
     */
    public static String roundValue(long value) {
        if (value <= 9999) {
            return String.valueOf(value);
        }
        value /= 1000;
        return value > 999 ? value / 1000 + "m" : value + "k";
    }

    /**
     * Wraps at length characters, or half of it for wide (Chinese, Japanese, Korean) text; a
     * literal "\n" in the text is a line break.
     */
    public static String wrapText(int length, String text) {
        text = text.replace("\\n", "\n");
        return TextUtil.wrapText(text, wideCharacters(text) ? length / 2 : length);
    }

    public static boolean wideCharacters(String text) {
        return text.codePoints().anyMatch(c -> {
            Character.UnicodeScript script = Character.UnicodeScript.of(c);
            return script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                    || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL;
        });
    }

    /**
     * The asset name of a configuration file; the configuration files sit at the root of the
     * assets for every game type.
     */
    public static String getConfigFile(FilesManager filesManager, String name) {
        return name;
    }
}
