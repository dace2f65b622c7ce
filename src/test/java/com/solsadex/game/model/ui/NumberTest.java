/*
 * Checks the text that Number puts in its sprite for each constructor form, including after a
 * change to the number.
 */
package com.solsadex.game.model.ui;

import static org.junit.Assert.assertEquals;

import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.GameContext;
import com.solsadex.game.GameListenerStub;

import org.junit.Test;

public class NumberTest {

	private final GameContext ctx = new GameContext(null, new GameListenerStub());

	@Test
	public void numbersAreFormatted() {
		// The grouping flag gives locale grouping, so the check formats with the same default
		// locale.
		Number gold = new Number(ctx, V2d.V0, 1234567, FontType.BLACK, 20, TextAlign.LEFT, true, "");
		Number price = new Number(ctx, V2d.V0, 12, FontType.RED, 20, TextAlign.LEFT, 'k');
		// The cast picks the overload that takes a Character, and a null suffix leaves the bare
		// digits.
		Number plain = new Number(ctx, V2d.V0, 7, FontType.BLACK, 20, TextAlign.LEFT, (Character) null);
		// setNumber re-renders the text.
		gold.setNumber(gold.getNumber() + 1);
		assertEquals(String.format("%,d", 1234568), gold.getSpriteModel().getTextInfo().getText());
		assertEquals("12k", price.getSpriteModel().getTextInfo().getText());
		assertEquals("7", plain.getSpriteModel().getTextInfo().getText());
	}
}
