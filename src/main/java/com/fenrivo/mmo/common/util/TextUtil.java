package com.fenrivo.mmo.common.util;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

public class TextUtil {
    private static final String CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяіїєґђјљњћџ";
    private static final String[] LATIN = ("a b v g d e e zh z i y k l m n o p r s t u f h ts ch sh sch - y - e yu ya"
            + " i yi ye g dj j lj nj c dz").split(" ");

    /**
     * Wraps each line of the text at word breaks so that no line is longer than length
     * characters; a longer word keeps a line of its own.
     */
    public static String wrapText(String text, int length) {
        return wrapLines(text, length, false);
    }

    /**
     * wrapText for text with colour markup ("[#FF0000]", "[RED]", "[]"): the markup does not
     * count towards the length.
     */
    public static String wrapText2(String text, int length) {
        return wrapLines(text, length, true);
    }

    /**
     * Wraps one line; line breaks in it count as characters.
     */
    public static String wrapLine(String line, int length) {
        return wrap(line, length, false);
    }

    private static String wrapLines(String text, int length, boolean skipMarkup) {
        String[] lines = text.split("\n", -1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            out.append(i > 0 ? "\n" : "").append(wrap(lines[i], length, skipMarkup));
        }
        return out.toString();
    }

    private static String wrap(String line, int length, boolean skipMarkup) {
        BreakIterator breaks = BreakIterator.getLineInstance();
        breaks.setText(line);
        StringBuilder out = new StringBuilder();
        int lineLength = 0;
        for (int start = breaks.first(), end = breaks.next(); end != BreakIterator.DONE; start = end, end = breaks.next()) {
            String piece = line.substring(start, end);
            String visible = skipMarkup ? stripColors(piece) : piece;
            if (lineLength > 0 && lineLength + visible.trim().length() > length) {
                while (out.length() > 0 && out.charAt(out.length() - 1) == ' ') {
                    out.setLength(out.length() - 1);
                }
                out.append('\n');
                lineLength = 0;
            }
            out.append(piece);
            lineLength += visible.length();
        }
        return out.toString();
    }

    /**
     * Removes libGDX colour markup: "[#FF8000]", "[RED]" and "[]".
     */
    public static String stripColors(String text) {
        return text.replaceAll("\\[(#[0-9a-fA-F]{3,8}|[A-Za-z_]*)]", "");
    }

    /**
     * Reads comma-separated floats, as joinFloat writes them: "1,0,0.5" gives {1, 0, 0.5}.
     */
    public static float[] parseMatrix(String text) {
        String[] values = text.split(",");
        float[] matrix = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            matrix[i] = Float.parseFloat(values[i].trim());
        }
        return matrix;
    }

    public static String joinFloat(float[] values) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            out.append(i > 0 ? "," : "").append(values[i]);
        }
        return out.toString();
    }

    /**
     * The elements separated by single spaces.
     */
    public static String joinString(ArrayList<?> list) {
        return joinString(list.toArray());
    }

    public static String joinString(Object[] tokens) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tokens.length; i++) {
            out.append(i > 0 ? " " : "").append(tokens[i]);
        }
        return out.toString();
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on: 65 gives "1:05", 3725 gives "1:02:05".
     */
    public static String secondsToText(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds % 60);
    }

    /**
     * Each character of the text once, in the order of first appearance.
     */
    public static String uniqueString(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            String character = new String(Character.toChars(text.codePointAt(i)));
            if (out.indexOf(character) < 0) {
                out.append(character);
            }
        }
        return out.toString();
    }

    /**
     * Writes Russian, Ukrainian and Serbian Cyrillic letters in Latin ones ("Жук" gives "Zhuk");
     * hard and soft signs are dropped, other characters kept.
     */
    public static String convertCyrillic(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            int i = CYRILLIC.indexOf(Character.toLowerCase(c));
            if (i < 0) {
                out.append(c);
            } else if (!LATIN[i].equals("-")) {
                String latin = LATIN[i];
                out.append(Character.isUpperCase(c) ? Character.toUpperCase(latin.charAt(0)) + latin.substring(1) : latin);
            }
        }
        return out.toString();
    }

    /**
     * Equality that also holds for two nulls.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
