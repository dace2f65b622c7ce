package com.fenrivo.mmo.rtl;

import java.text.Bidi;

/**
 * Right-to-left (Arabic) text for fonts that draw glyphs left to right: the letters are joined into
 * their contextual presentation forms and the text is put into the order it is seen in.
 */
public class RtlController {
    private static final RtlController instance = new RtlController();

    /**
     * The first presentation form of each letter U+0621..U+064A, 0 for those without, and its
     * number of forms: 4 (isolated, final, initial, medial), 2 (isolated, final: it does not join
     * the next letter) or 1.
     */
    private final char[] firstForm = new char[0x64B - 0x621];
    private final int[] forms = new int[0x64B - 0x621];
    private final String allRtlChars;

    private RtlController() {
        final int[] counts = {1, 2, 2, 2, 2, 4, 2, 4, 2, 4, 4, 4, 4, 4, 2, 2, 2, 2, 4, 4, 4, 4, 4, 4, 4, 4,
                0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 4, 2, 2, 4};
        char form = 0xFE80;
        for (int i = 0; i < counts.length; i++) {
            forms[i] = counts[i];
            firstForm[i] = counts[i] > 0 ? form : 0;
            form += counts[i];
        }
        StringBuilder chars = new StringBuilder();
        for (char c = 0x600; c <= 0x6FF; c++) {
            chars.append(c);
        }
        for (char c = 0xFE70; c < 0xFEFF; c++) {
            chars.append(c);
        }
        allRtlChars = chars.toString();
    }

    public static RtlController getInstance() {
        return instance;
    }

    /**
     * Every character an Arabic text can be drawn with: the Arabic letters and their presentation
     * forms.
     */
    public String getAllRtlChars() {
        return allRtlChars;
    }

    /**
     * The text as it is drawn from left to right: letters in their joined forms, right-to-left runs
     * reversed, numbers and Latin words kept as they read.
     */
    public String toVisual(String text) {
        StringBuilder shaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            int forms = formsOf(text.charAt(i));
            if (forms == 0) {
                shaped.append(text.charAt(i));
                continue;
            }
            boolean joinsPrevious = i > 0 && formsOf(text.charAt(i - 1)) == 4;
            boolean joinsNext = forms == 4 && i + 1 < text.length() && formsOf(text.charAt(i + 1)) > 1;
            int form = joinsPrevious ? (joinsNext ? 3 : 1) : (joinsNext ? 2 : 0);
            shaped.append((char) (firstForm[text.charAt(i) - 0x621] + Math.min(form, forms - 1)));
        }
        Bidi bidi = new Bidi(shaped.toString(), Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
        int runs = bidi.getRunCount();
        byte[] levels = new byte[runs];
        String[] texts = new String[runs];
        for (int i = 0; i < runs; i++) {
            levels[i] = (byte) bidi.getRunLevel(i);
            String run = shaped.substring(bidi.getRunStart(i), bidi.getRunLimit(i));
            texts[i] = levels[i] % 2 == 1 ? new StringBuilder(run).reverse().toString() : run;
        }
        Bidi.reorderVisually(levels, 0, texts, 0, runs);
        return String.join("", texts);
    }

    private int formsOf(char c) {
        return c >= 0x621 && c <= 0x64A ? forms[c - 0x621] : 0;
    }
}
