/*
 * Checks word wrapping, joining ids, and email validation in TextUtil.
 */
package com.solsadex.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class TextUtilTest {

	@Test
	public void wrapsAtWordsAndJoinsIds() {
		// At width 10, "iron blade" fills a line exactly.
		assertEquals("A plain\niron blade\nof old.", TextUtil.wrapText("A plain iron blade of old.", 10, Locale.ENGLISH));
		// A word longer than the width stays whole on its own line.
		assertEquals("Unbreakable\nsword", TextUtil.wrapText("Unbreakable sword", 5, Locale.ENGLISH));
		assertEquals("3:7:12", TextUtil.joinString(new ArrayList<Integer>(Arrays.asList(3, 7, 12))));
		assertTrue(TextUtil.isValidEmailAddress("hero@example.org"));
		// An address whose domain has no dot is rejected, as is one with a space.
		assertFalse(TextUtil.isValidEmailAddress("hero@example"));
		assertFalse(TextUtil.isValidEmailAddress("he ro@example.org"));
	}
}
