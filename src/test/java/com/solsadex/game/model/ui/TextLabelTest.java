package com.solsadex.game.model.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.GameContext;
import com.solsadex.game.GameListenerStub;
import com.solsadex.game.view.texture.TextInfo;

import org.junit.Test;

public class TextLabelTest {

	private final GameContext ctx = new GameContext(null, new GameListenerStub());

	@Test
	public void textChangesKeepTheStyle() {
		TextInfo style = new TextInfo("old", 18, 0xff00ff00, "bold", TextAlign.CENTER, 0xff000000, true);
		TextLabel label = new TextLabel(ctx, style, V2d.V0);
		label.setText("new");
		label.setColor(0xffff0000);
		label.getSpriteModel().getPosition().add(5, 5);

		TextInfo shown = label.getSpriteModel().getTextInfo();
		assertEquals("new", label.getText());
		assertEquals(0xffff0000, shown.getColor());
		assertEquals("bold", shown.getFont());
		assertEquals(18, shown.getFontSize());
		assertEquals(TextAlign.CENTER, shown.getAlign());
		assertTrue(shown.isVCentered());
		assertEquals(new V2d(5, 5), label.getSpriteModel().getPosition());

		TextButton button = new TextButton(ctx, null, new TextInfo("", 12, -1));
		button.setText("2/3");
		TextLabel buttonText = (TextLabel) button.getContainedPlayables().get(0);
		assertEquals("2/3", buttonText.getText());
		assertEquals(TextAlign.CENTER, buttonText.getSpriteModel().getTextInfo().getAlign());

		Number gold = new Number(ctx, V2d.V0, 1234567, FontType.BLACK, 20, TextAlign.LEFT, true, "");
		Number price = new Number(ctx, V2d.V0, 12, FontType.RED, 20, TextAlign.LEFT, 'k');
		Number plain = new Number(ctx, V2d.V0, 7, FontType.BLACK, 20, TextAlign.LEFT, (Character) null);
		gold.setNumber(gold.getNumber() + 1);
		assertEquals(String.format("%,d", 1234568), gold.getSpriteModel().getTextInfo().getText());
		assertEquals("12k", price.getSpriteModel().getTextInfo().getText());
		assertEquals("7", plain.getSpriteModel().getTextInfo().getText());
	}
}
