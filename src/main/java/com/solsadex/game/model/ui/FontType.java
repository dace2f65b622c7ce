package com.solsadex.game.model.ui;

/**
 * How a Number is written: its colour and font (a name under fonts/, "" for the default font).
 */
public enum FontType {
	BLACK(0xff000000, ""),
	RED(0xffcc0000, ""),
	OMEGA(0xff709A52, "notosans"),
	OMEGA_BOLD(0xff709A52, "notosansbold"),
	OMEGA_YELLOW_BOLD(0xffffd200, "notosansbold");

	private final int color;
	private final String font;

	FontType(int color, String font) {
		this.color = color;
		this.font = font;
	}

	public int getColor() {
		return color;
	}

	public String getFont() {
		return font;
	}
}
