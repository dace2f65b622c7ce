/*
 * Checks TextUtil against fixed inputs and expected outputs: word wrapping, float-array round
 * trips, time formatting, stripping colour markup, de-duplicating characters and Cyrillic
 * transliteration.
 */
package com.fenrivo.mmo.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextUtilTest {

    @Test
    public void wrapsAtWordsKeepingLinesAndLongWords() {
        // "the quick brown" is 15 characters, over the width of 10, so the break falls after
        // "quick", whose line is 9.
        assertEquals("the quick\nbrown fox", TextUtil.wrapText("the quick brown fox", 10));
        assertEquals("one\ntwo\nthree", TextUtil.wrapText("one\ntwo three", 5));
        // A word longer than the width keeps a line of its own and is not split.
        assertEquals("a\nextraordinary\nb", TextUtil.wrapText("a extraordinary b", 5));
        assertEquals("your\noffer", TextUtil.wrapLine("your offer", 5));
        // Colour markup takes no room in wrapText2.
        assertEquals("[#FF0000]quick[] brown", TextUtil.wrapText2("[#FF0000]quick[] brown", 11));
    }

    @Test
    public void convertsValuesToTextAndBack() {
        float[] matrix = {1f, 0.5f, -2f};
        // Joining then parsing must give back each value exactly (delta 0).
        assertArrayEquals(matrix, TextUtil.parseMatrix(TextUtil.joinFloat(matrix)), 0f);
        assertEquals("1:05", TextUtil.secondsToText(65));
        // 3725 seconds is 1 h 2 min 5 s, so an hours field appears. At 65 seconds there is none.
        assertEquals("1:02:05", TextUtil.secondsToText(3725));
        assertEquals("Ann", TextUtil.stripColors("[#00FF00]A[RED]n[]n"));
        assertEquals("abc", TextUtil.uniqueString("abcabca"));
        assertEquals("Zhuk i Chayka", TextUtil.convertCyrillic("Жук и Чайка"));
    }
}
