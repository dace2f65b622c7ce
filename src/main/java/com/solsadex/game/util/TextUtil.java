package com.solsadex.game.util;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class TextUtil {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");

    /**
     * Breaks text into lines of at most length characters at the line-break points of the
     * locale; a word longer than a line stays whole on its own line.
     */
    public static String wrapText(String text, int length, Locale locale) {
        BreakIterator breaks = BreakIterator.getLineInstance(locale);
        breaks.setText(text);
        StringBuilder result = new StringBuilder();
        StringBuilder line = new StringBuilder();
        int start = breaks.first();
        for (int end = breaks.next(); end != BreakIterator.DONE; start = end, end = breaks.next()) {
            String word = text.substring(start, end);
            if (line.length() > 0 && line.length() + word.trim().length() > length) {
                result.append(line.toString().trim()).append('\n');
                line.setLength(0);
            }
            line.append(word);
        }
        return result.append(line.toString().trim()).toString();
    }

    /**
     * The numbers joined by ':', e.g. [3, 7] gives "3:7".
     */
    public static String joinString(ArrayList<Integer> numbers) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numbers.size(); i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(numbers.get(i));
        }
        return sb.toString();
    }

    public static boolean isValidEmailAddress(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
