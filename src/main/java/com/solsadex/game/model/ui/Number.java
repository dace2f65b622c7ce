/*
 * Shows a whole number as text on a non-shiftable sprite. Every constructor passes through the
 * full one, which stores the style fields and then calls setNumber. Each setNumber call builds a
 * new vertically centred TextInfo from the number, the suffix and the stored font type, size and
 * alignment, and hands it to the sprite.
 */
package com.solsadex.game.model.ui;

import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextInfo;

/**
 * A number written on the screen in a font type, vertically centred on its position, optionally
 * with thousands separators ("1,234") and a suffix ("12k", "45%").
 */
public class Number extends Playable {

	private long number;
	private final FontType fontType;
	private final int size;
	private final TextAlign align;
	private final boolean separated;
	private final String suffix;

	public Number(GameContext ctx, V2d position, long number, FontType fontType, int size, TextAlign align) {
		this(ctx, position, number, fontType, size, align, false, "");
	}

	public Number(GameContext ctx, V2d position, long number, FontType fontType, int size, TextAlign align,
			boolean separated) {
		this(ctx, position, number, fontType, size, align, separated, "");
	}

	/**
	 * A null suffix writes the number alone.
	 */
	public Number(GameContext ctx, V2d position, long number, FontType fontType, int size, TextAlign align,
			Character suffix) {
		this(ctx, position, number, fontType, size, align, false, suffix == null ? "" : suffix.toString());
	}

	public Number(GameContext ctx, V2d position, long number, FontType fontType, int size, TextAlign align,
			boolean separated, String suffix) {
		super(ctx);
		this.fontType = fontType;
		this.size = size;
		this.align = align;
		this.separated = separated;
		this.suffix = suffix;
		spriteModel = new SpriteModel((TextInfo) null, new V2d(position), true);
		spriteModel.setShiftable(false);
		// This call comes last because setNumber reads fontType, size, align, separated and
		// suffix, which must already be set.
		setNumber(number);
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
		// For example, 1234 with separated true and suffix "k" gives "1,234k", where "%,d" uses
		// the default locale's grouping sign. Unseparated, -5 with "%" gives "-5%".
		String text = (separated ? String.format("%,d", number) : String.valueOf(number)) + suffix;
		spriteModel.setTextInfo(new TextInfo(text, size, fontType.getColor(), fontType.getFont(), align, 0, true));
	}
}
