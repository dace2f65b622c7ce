package com.fenrivo.mmo.client.ui;

/**
 * The looks of numbers: the font (a name under fonts/, as TextInfo takes it) and its colours.
 */
public enum FontType {
    BLACK("black", 0xFFFFFFFF, 0xFF000000),
    OMEGA("omega", 0xFFFFFFFF, 0),
    OMEGA_BOLD("omega_bold", 0xFFFFFFFF, 0);

    public final String font;
    final int color;
    final int borderColor;

    FontType(String font, int color, int borderColor) {
        this.font = font;
        this.color = color;
        this.borderColor = borderColor;
    }
}
